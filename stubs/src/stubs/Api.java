// Stand-in for the app's back ends, not the real servers: the lender's Fineract-style API under
// /fineract-provider/api/, answering from the data file and what it was sent (see Data).
package stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.Base64;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;

class Api {

    private static final String V1 = "/fineract-provider/api/v1/";

    private final Data data;
    private final KeyPair keys;
    private final SecureRandom random = new SecureRandom();

    Api(Data data) throws GeneralSecurityException {
        this.data = data;
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        this.keys = generator.generateKeyPair();
    }

    StandIn.Answer handle(StandIn.Call call) {
        if (call.path.equals("/fineract-provider/api/oauth/token")) {
            return call.method.equals("POST") ? token(call) : notAllowed(call);
        }
        if (!call.path.startsWith(V1)) {
            return error(404, "error.msg.resource.not.found", "Resource " + call.path + " does not exist");
        }
        String[] parts = call.path.substring(V1.length()).split("/");
        if (String.join("/", parts).equals("cryptography/login/publickey")) {
            return call.method.equals("GET") ? publicKey() : notAllowed(call);
        }
        String username = data.tokens.get(call.query.get("access_token"));
        if (username == null) {
            return error(401, "error.msg.not.authenticated", "Unauthenticated. Please login.");
        }
        switch (parts[0]) {
            case "userdetails": return get(call) ? userDetails(data.user(username)) : notAllowed(call);
            case "offices": return get(call) ? offices() : notAllowed(call);
            case "staff": return get(call) ? staff(call) : notAllowed(call);
            case "centers": return get(call) ? centres(call) : notAllowed(call);
            case "runreports": return get(call) && parts.length == 2 ? report(call, parts[1]) : notAllowed(call);
            case "datatables": return parts.length > 1 ? datatable(call, parts) : notAllowed(call);
            case "clients": return parts.length > 1 ? client(call, parts) : notAllowed(call);
            case "loans": return parts.length == 2 && call.method.equals("POST") ? loanCommand(call, parts[1]) : notAllowed(call);
            default: return error(404, "error.msg.resource.not.found", "Resource " + call.path + " does not exist");
        }
    }

    // ---- login ----

    private StandIn.Answer publicKey() {
        JsonObject key = new JsonObject();
        key.addProperty("keyValue", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        return StandIn.Answer.json(200, key);
    }

    /** Takes {"username", "password"}, the password RSA-encrypted with the public key and in Base64. */
    private StandIn.Answer token(StandIn.Call call) {
        JsonObject body = StandIn.jsonObject(call.body);
        Data.User user = body == null || !body.has("username") ? null : data.user(body.get("username").getAsString());
        String password = null;
        try {
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
            // The app sends Base64 with line breaks, which the MIME decoder takes.
            byte[] sent = Base64.getMimeDecoder().decode(body.get("password").getAsString());
            password = new String(cipher.doFinal(sent), StandardCharsets.UTF_8);
        } catch (RuntimeException | GeneralSecurityException e) {
            // an unreadable password is a wrong one
        }
        if (user == null || !user.password.equals(password)) {
            JsonObject refusal = new JsonObject();
            refusal.addProperty("error", "invalid_grant");
            refusal.addProperty("error_description", "Bad credentials");
            return StandIn.Answer.json(401, refusal);
        }
        String token = String.format("%032x", new BigInteger(1, randomBytes()));
        data.tokens.put(token, user.username);
        JsonObject answer = new JsonObject();
        answer.addProperty("access_token", token);
        answer.addProperty("token_type", "bearer");
        return StandIn.Answer.json(200, answer);
    }

    private byte[] randomBytes() {
        byte[] bytes = new byte[16];
        random.nextBytes(bytes);
        return bytes;
    }

    private StandIn.Answer userDetails(Data.User user) {
        JsonObject details = new JsonObject();
        details.addProperty("username", user.username);
        details.addProperty("userId", user.id);
        details.addProperty("authenticated", true);
        details.addProperty("officeId", user.officeId);
        details.addProperty("officeName", data.office(user.officeId).name);
        Data.Staff staff = data.staff(user.staffId);
        if (staff != null) {
            details.addProperty("staffId", staff.id);
            details.addProperty("staffDisplayName", Data.staffDisplayName(staff));
        }
        return StandIn.Answer.json(200, details);
    }

    // ---- offices, staff, centres ----

    private StandIn.Answer offices() {
        JsonArray list = new JsonArray();
        for (Data.Office office : data.offices) {
            JsonObject o = new JsonObject();
            o.addProperty("id", office.id);
            o.addProperty("name", office.name);
            o.addProperty("nameDecorated", data.nameDecorated(office));
            if (office.parentId != null) {
                o.addProperty("parentId", office.parentId);
            }
            list.add(o);
        }
        return StandIn.Answer.json(200, list);
    }

    private StandIn.Answer staff(StandIn.Call call) {
        Integer officeId = number(call.query.get("officeId"));
        JsonArray items = new JsonArray();
        for (Data.Staff s : data.staff) {
            if (officeId != null && s.officeId != officeId) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", s.id);
            o.addProperty("firstname", s.firstname);
            o.addProperty("lastname", s.lastname);
            o.addProperty("displayName", Data.staffDisplayName(s));
            o.addProperty("officeId", s.officeId);
            o.addProperty("officeName", data.office(s.officeId).name);
            o.addProperty("isLoanOfficer", s.isLoanOfficer);
            o.addProperty("isActive", s.isActive);
            items.add(o);
        }
        JsonObject page = new JsonObject();
        page.addProperty("totalFilteredRecords", items.size());
        page.add("pageItems", items);
        return StandIn.Answer.json(200, page);
    }

    /** The centres (of the office and staff member, when given) whose meeting calendar falls on meetingDate. */
    private StandIn.Answer centres(StandIn.Call call) {
        LocalDate day = date(call.query.get("meetingDate"), call.query.get("dateFormat"), call.query.get("locale"));
        if (day == null) {
            return error(400, "validation.msg.meetingDate.invalid", "meetingDate must be a date in the given dateFormat and locale");
        }
        Integer officeId = number(call.query.get("officeId"));
        Integer staffId = number(call.query.get("staffId"));
        JsonArray meeting = new JsonArray();
        for (Data.Centre centre : data.centres) {
            if ((officeId != null && centre.officeId != officeId) || (staffId != null && centre.staffId != staffId)
                    || !Data.meetsOn(centre.calendar, day)) {
                continue;
            }
            JsonObject calendar = new JsonObject();
            calendar.addProperty("id", centre.calendar.id);
            calendar.addProperty("calendarInstanceId", centre.calendar.calendarInstanceId);
            JsonObject o = new JsonObject();
            o.addProperty("id", centre.id);
            o.addProperty("name", centre.name);
            o.addProperty("officeId", centre.officeId);
            o.addProperty("staffId", centre.staffId);
            o.add("collectionMeetingCalendar", calendar);
            meeting.add(o);
        }
        JsonObject wrapper = new JsonObject();
        wrapper.add("meetingFallCenters", meeting);
        JsonArray answer = new JsonArray();
        answer.add(wrapper);
        return StandIn.Answer.json(200, answer);
    }

    // ---- reports ----

    private static final List<String> MAPPING_COLUMNS = List.of("user_id", "office_id");

    private static final List<String> OVERDUE_COLUMNS = List.of("Branch Name", "Centre Name", "Client Name", "Client Id",
            "Spouse Name", "Last Repayment Date", "Loan Id", "Due Date", "Principal Outstanding", "Interest Outstanding",
            "Principal Overdue", "Interest Overdue", "DPD", "Source of Funds", "Loan Product", "Loan Purpose", "OD Counter",
            "Instalment Size");

    private static final List<String> DD_COLUMNS = List.of("BranchName", "CenterName", "ClientId", "ClientName",
            "ClientVoterID", "ClientAdhaarCardNo", "ClientRationCardNo", "ClientAge", "Husband_Name", "Husband_Age",
            "Husband_VoterID", "Husband_Adhaar",
            "Name_of_Other_MFI1", "EMI_of_Other_MFI1_Monthly", "Outstanding_MFI1",
            "Name_of_Other_MFI2", "EMI_of_Other_MFI2_Monthly", "Outstanding_MFI2",
            "Name_of_Other_MFI3", "EMI_of_Other_MFI3_Monthly", "Outstanding_MFI3",
            "Name_of_Other_MFI4", "EMI_of_Other_MFI4_Monthly", "Outstanding_MFI4",
            "Light_Vintage_Month", "Light_OS", "Existing_EMI_of_Light", "New_EMI_of_Light", "LoanFrequency",
            "Existing_Loan_purpose", "New_Loan_purpose", "New_Loan_ProductId", "Earning_or_total_members",
            "No_of_cows_or_buffaloes", "Daily_Milk_Quantity_in_lts", "Avg_Milk_Price", "Monthly_milk_income",
            "Husband_Income_source", "Husband_Income", "Income_source_family_members", "Income_from_family_members",
            "Land_in_Bigha", "Other_Income", "Monthly_Income", "Savings", "Eligible_Loan_amount", "Date_of_Disbursal",
            "DD_conducted_by", "Contact_number", "Remarks", "PrepaymentAmount", "New_Loan_Amount", "DBT_Amount",
            "Total_EMI_Others_MFI", "Total_Members", "Client_Income_Source", "Client_Income", "New_Loan_Id",
            "bank_name", "ifsc_code", "bank_account_number", "family_details");

    private StandIn.Answer report(StandIn.Call call, String name) {
        Integer officeId = number(call.query.get("R_officeId"));
        switch (name) {
            case "Office Staff Mapping - API":
                return resultSet(MAPPING_COLUMNS, data.officeStaffRows());
            case "Overdue Report - API":
            case "Door to Door - API":
                LocalDate endDate = date(call.query.get("R_endDate"), "yyyy-MM-dd", "en");
                if (endDate == null || officeId == null || data.office(officeId) == null) {
                    return error(400, "error.msg.report.parameter.invalid", "R_endDate (yyyy-MM-dd) and R_officeId of an office are required");
                }
                return resultSet(OVERDUE_COLUMNS, data.overdueRows(officeId, endDate));
            case "DD Form - API":
                if (officeId == null || data.office(officeId) == null) {
                    return error(400, "error.msg.report.parameter.invalid", "R_officeId of an office is required");
                }
                return resultSet(DD_COLUMNS, data.ddRows(officeId, LocalDate.now()));
            default:
                return error(404, "error.msg.report.name.not.found", "Reporting meta data entry not found: " + name);
        }
    }

    /** A report in Fineract's form: {"columnHeaders":[{columnName}], "data":[{"row":[...]}]}, values in column order. */
    private static StandIn.Answer resultSet(List<String> columns, List<Map<String, Object>> rows) {
        // Each column header here has only columnName. Fineract's run-report headers also carry
        // the column's type, display type and other metadata.
        JsonArray headers = new JsonArray();
        for (String column : columns) {
            JsonObject header = new JsonObject();
            header.addProperty("columnName", column);
            headers.add(header);
        }
        JsonArray lines = new JsonArray();
        for (Map<String, Object> row : rows) {
            JsonArray values = new JsonArray();
            for (String column : columns) {
                Object value = row.get(column);
                if (value instanceof Number) {
                    values.add((Number) value);
                } else {
                    values.add((String) value);
                }
            }
            JsonObject line = new JsonObject();
            line.add("row", values);
            lines.add(line);
        }
        JsonObject answer = new JsonObject();
        answer.add("columnHeaders", headers);
        answer.add("data", lines);
        return StandIn.Answer.json(200, answer);
    }

    // ---- datatables ----

    private StandIn.Answer datatable(StandIn.Call call, String[] parts) {
        Data.Datatable table = data.datatable(parts[1]);
        if (table == null) {
            return error(404, "error.msg.invalid.datatable", "Datatable not found: " + parts[1]);
        }
        if (parts.length == 2) {
            if (!get(call)) {
                return notAllowed(call);
            }
            JsonObject definition = new JsonObject();
            definition.addProperty("applicationTableName", table.appTable);
            definition.addProperty("registeredTableName", table.name);
            definition.add("columnHeaderData", table.columnHeaderData == null ? new JsonArray() : table.columnHeaderData);
            return StandIn.Answer.json(200, definition);
        }
        boolean ofClient = table.appTable.equals("m_client");
        Integer id = number(parts[2]);
        int officeId;
        if (ofClient && id != null && data.client(id) != null) {
            officeId = data.client(id).officeId;
        } else if (!ofClient && id != null && data.centre(id) != null) {
            officeId = data.centre(id).officeId;
        } else {
            return ofClient ? unknownClient(parts[2]) : error(404, "error.msg.group.id.invalid", "Center with identifier " + parts[2] + " does not exist");
        }
        if (get(call)) {
            JsonArray rows = new JsonArray();
            data.entriesOf(table.name, id).forEach(rows::add);
            return StandIn.Answer.json(200, rows);
        }
        if (!call.method.equals("POST")) {
            return notAllowed(call);
        }
        JsonObject entry = StandIn.jsonObject(call.body);
        if (entry == null) {
            return error(400, "error.msg.invalid.request.body", "The request body is not a JSON object");
        }
        entry.remove("locale");
        entry.remove("dateFormat");
        String refused = refusal(table, entry);
        if (refused != null) {
            return error(400, "validation.msg.datatable.entry.invalid", refused);
        }
        data.addEntry(table.name, ofClient ? "client_id" : "center_id", id, entry);
        JsonObject answer = new JsonObject();
        answer.addProperty("officeId", officeId);
        answer.addProperty(ofClient ? "clientId" : "groupId", id);
        answer.addProperty("resourceId", id);
        return StandIn.Answer.json(200, answer);
    }

    /** For a datatable with a column definition: a column it does not have, or a code id its column does not list. */
    private static String refusal(Data.Datatable table, JsonObject entry) {
        if (table.columnHeaderData == null) {
            return null;
        }
        for (Map.Entry<String, JsonElement> field : entry.entrySet()) {
            JsonObject column = null;
            for (JsonElement c : table.columnHeaderData) {
                if (c.getAsJsonObject().get("columnName").getAsString().equals(field.getKey())) {
                    column = c.getAsJsonObject();
                }
            }
            if (column == null) {
                return "Unknown column " + field.getKey() + " in datatable " + table.name;
            }
            if (column.get("columnDisplayType").getAsString().equals("CODELOOKUP")) {
                boolean listed = false;
                for (JsonElement value : column.getAsJsonArray("columnValues")) {
                    listed |= value.getAsJsonObject().get("id").getAsString().equals(field.getValue().getAsString());
                }
                if (!listed) {
                    return "Code value " + field.getValue().getAsString() + " is not one of column " + field.getKey();
                }
            }
        }
        return null;
    }

    // ---- clients ----

    private static final Map<String, Integer> CLIENT_STATUS_IDS = Map.of("Pending", 100, "Active", 300, "Closed", 600, "Rejected", 700);

    private StandIn.Answer client(StandIn.Call call, String[] parts) {
        Integer id = number(parts[1]);
        Data.Client client = id == null ? null : data.client(id);
        if (client == null) {
            return unknownClient(parts[1]);
        }
        if (parts.length == 3 && parts[2].equals("identifiers") && get(call)) {
            JsonArray list = new JsonArray();
            for (Data.Identifier identifier : client.identifiers) {
                JsonObject type = new JsonObject();
                type.addProperty("id", identifier.documentTypeId);
                type.addProperty("name", identifier.documentType);
                JsonObject o = new JsonObject();
                o.addProperty("id", identifier.id);
                o.addProperty("clientId", client.id);
                o.add("documentType", type);
                o.addProperty("documentKey", identifier.documentKey);
                list.add(o);
            }
            return StandIn.Answer.json(200, list);
        }
        if (parts.length != 2) {
            return notAllowed(call);
        }
        if (get(call)) {
            JsonObject status = new JsonObject();
            status.addProperty("id", CLIENT_STATUS_IDS.get(client.status));
            status.addProperty("code", "clientStatusType." + client.status.toLowerCase(Locale.ROOT));
            status.addProperty("value", client.status);
            JsonObject o = new JsonObject();
            o.addProperty("id", client.id);
            o.addProperty("accountNo", String.format("%09d", client.id));
            o.add("status", status);
            o.addProperty("active", client.status.equals("Active"));
            o.addProperty("displayName", client.displayName);
            o.addProperty("officeId", client.officeId);
            o.addProperty("officeName", data.office(client.officeId).name);
            o.addProperty("mobileNo", client.mobileNo);
            String fields = call.query.get("fields");
            if (fields != null) {
                JsonObject only = new JsonObject();
                for (String field : fields.split(",")) {
                    if (o.has(field.trim())) {
                        only.add(field.trim(), o.get(field.trim()));
                    }
                }
                o = only;
            }
            return StandIn.Answer.json(200, o);
        }
        if (!call.method.equals("PUT")) {
            return notAllowed(call);
        }
        JsonObject body = StandIn.jsonObject(call.body);
        if (body == null) {
            return error(400, "error.msg.invalid.request.body", "The request body is not a JSON object");
        }
        JsonObject changes = new JsonObject();
        if (body.has("mobileNo")) {
            client.mobileNo = body.get("mobileNo").getAsString();
            changes.addProperty("mobileNo", client.mobileNo);
        }
        JsonObject answer = new JsonObject();
        answer.addProperty("officeId", client.officeId);
        answer.addProperty("clientId", client.id);
        answer.addProperty("resourceId", client.id);
        answer.add("changes", changes);
        return StandIn.Answer.json(200, answer);
    }

    private static StandIn.Answer unknownClient(String id) {
        return error(404, "error.msg.client.id.invalid", "Client with identifier " + id + " does not exist");
    }

    // ---- loans ----

    /** undoapproval takes an approved loan back to pending approval; reject refuses a pending one. */
    private StandIn.Answer loanCommand(StandIn.Call call, String idText) {
        Integer id = number(idText);
        Data.Loan loan = id == null ? null : data.loan(id);
        if (loan == null) {
            return error(404, "error.msg.loan.id.invalid", "Loan with identifier " + idText + " does not exist");
        }
        String command = String.valueOf(call.query.get("command"));
        JsonObject body = StandIn.jsonObject(call.body);
        if (command.equals("undoapproval")) {
            if (!loan.status.equals("Approved")) {
                return error(400, "error.msg.loan.undo.approval.not.allowed",
                        "Loan Account Approval Undo is not allowed. Loan Account is not in approved and not disbursed state.");
            }
            loan.status = "Submitted and pending approval";
        } else if (command.equals("reject")) {
            if (!loan.status.equals("Submitted and pending approval")) {
                return error(400, "error.msg.loan.reject.not.allowed",
                        "Loan application cannot be rejected. Loan Account is not in Submitted and Pending approval state.");
            }
            LocalDate rejectedOn = body == null || !body.has("rejectedOnDate") ? null
                    : date(body.get("rejectedOnDate").getAsString(), text(body, "dateFormat", "dd MMMM yyyy"), text(body, "locale", "en"));
            if (rejectedOn == null) {
                return error(400, "validation.msg.loan.rejectedOnDate.invalid", "The parameter rejectedOnDate must be a date in the given dateFormat and locale");
            }
            loan.status = "Rejected";
            loan.rejectedOnDate = rejectedOn.toString();
            loan.note = text(body, "note", "");
        } else {
            return error(400, "error.msg.loan.command.unsupported", "Unrecognized query string parameter command: " + command);
        }
        JsonObject changes = new JsonObject();
        changes.addProperty("status", loan.status);
        JsonObject answer = new JsonObject();
        answer.addProperty("officeId", data.client(loan.clientId).officeId);
        answer.addProperty("clientId", loan.clientId);
        answer.addProperty("loanId", loan.id);
        answer.addProperty("resourceId", loan.id);
        answer.add("changes", changes);
        return StandIn.Answer.json(200, answer);
    }

    // ---- helpers ----

    private static boolean get(StandIn.Call call) { return call.method.equals("GET"); }

    private static StandIn.Answer notAllowed(StandIn.Call call) {
        return error(405, "error.msg.method.not.allowed", call.method + " is not supported on " + call.path);
    }

    /** Fineract's error body: the message on top and once more in "errors". */
    static StandIn.Answer error(int code, String globalisationCode, String message) {
        JsonObject detail = new JsonObject();
        detail.addProperty("developerMessage", message);
        detail.addProperty("defaultUserMessage", message);
        detail.addProperty("userMessageGlobalisationCode", globalisationCode);
        // Each entry in errors here has only the three message fields. Fineract's parameter errors
        // also carry parameterName, value and args.
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject body = detail.deepCopy();
        body.addProperty("httpStatusCode", String.valueOf(code));
        body.add("errors", errors);
        return StandIn.Answer.json(code, body);
    }

    private static Integer number(String text) {
        try {
            return text == null ? null : Integer.valueOf(text.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static LocalDate date(String text, String pattern, String locale) {
        try {
            Locale where = locale == null ? Locale.ENGLISH : Locale.forLanguageTag(locale);
            return LocalDate.parse(text.trim(), DateTimeFormatter.ofPattern(pattern, where));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static String text(JsonObject body, String key, String fallback) {
        return body.has(key) ? body.get(key).getAsString() : fallback;
    }
}
