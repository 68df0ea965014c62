// Stand-in for the app's back ends, not the real servers: the records of the stand-in's data
// file (stubs/data.json), what it was sent since it started, and the loan figures and report rows
// computed from them.
package stubs;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.Reader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Data {

    // Fields filled from data.json by Gson; the names are the keys of the file.
    String version;
    BigDecimal highTicketMinimum;
    List<Office> offices;
    List<Staff> staff;
    List<User> users;
    List<Centre> centres;
    List<Client> clients;
    List<Product> products;
    List<Loan> loans;
    List<Datatable> datatables;

    static class Office { int id; String name; Integer parentId; }

    static class Staff {
        int id; int officeId; String firstname; String lastname; boolean isLoanOfficer; boolean isActive; Receipts receipts;
    }

    static class Receipts { String series; String from; String to; }

    static class User {
        int id; String username; String password; int officeId; Integer staffId; List<Integer> branches = new ArrayList<>();
    }

    static class Centre { int id; String name; int officeId; int staffId; Calendar calendar; }

    static class Calendar { int id; int calendarInstanceId; String startDate; String frequency; int interval; }

    static class Client {
        int id; String displayName; int officeId; int centreId; String status; String mobileNo; String dateOfBirth;
        List<Identifier> identifiers = new ArrayList<>();
        List<JsonObject> family = new ArrayList<>();
        Household household;
        List<OtherMfi> otherMfi = new ArrayList<>();
    }

    static class Identifier { int id; int documentTypeId; String documentType; String documentKey; }

    static class Household {
        int earningMembers; int totalMembers; int cows;
        BigDecimal dailyMilkLitres; BigDecimal milkPrice; String husbandIncomeSource; BigDecimal husbandIncome;
        String familyIncomeSource; BigDecimal familyIncome; BigDecimal landBigha; BigDecimal otherIncome;
        String clientIncomeSource; BigDecimal clientIncome; String bankName; String ifsc; String bankAccount; String familyDetails;
    }

    static class OtherMfi { String name; BigDecimal emi; BigDecimal outstanding; }

    static class Product { int id; String name; }

    static class Loan {
        int id; int clientId; int productId; String purpose; String fund; String status;
        BigDecimal principal; BigDecimal interest; int instalments; String frequency;
        String disbursedOn; String expectedDisbursementOn; String firstRepaymentOn; BigDecimal paid; String lastRepaymentOn;
        String rejectedOnDate; String note;
    }

    static class Datatable { String name; String appTable; JsonArray columnHeaderData; }

    // What the stand-in was sent, kept in memory while it runs.
    final transient Map<String, String> tokens = new LinkedHashMap<>();        // access token -> username
    final transient Map<String, Map<Integer, List<JsonObject>>> entries = new LinkedHashMap<>(); // datatable -> entity id -> rows
    final transient Map<String, List<JsonObject>> submissions = new LinkedHashMap<>(); // portal / collector -> what was posted
    /**
     * Row ids come from this one counter, which is shared by every datatable and starts again at 1
     * on each run. Fineract keeps each datatable as its own database table with its own persisted
     * auto-increment id.
     */
    private transient int nextRowId = 1;

    static Data load(Path file) throws IOException {
        Data data;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            data = new Gson().fromJson(reader, Data.class);
        }
        // The clients' family information is the first content of that datatable.
        for (Client client : data.clients) {
            for (JsonObject member : client.family) {
                data.addEntry("family information", "client_id", client.id, member.deepCopy());
            }
        }
        return data;
    }

    JsonObject addEntry(String table, String foreignKey, int entityId, JsonObject row) {
        row.addProperty("id", nextRowId++);
        row.addProperty(foreignKey, entityId);
        entries.computeIfAbsent(table, t -> new LinkedHashMap<>()).computeIfAbsent(entityId, e -> new ArrayList<>()).add(row);
        return row;
    }

    List<JsonObject> entriesOf(String table, int entityId) {
        return entries.getOrDefault(table, Map.of()).getOrDefault(entityId, List.of());
    }

    int submit(String kind, JsonObject posted) {
        List<JsonObject> list = submissions.computeIfAbsent(kind, k -> new ArrayList<>());
        list.add(posted);
        return list.size();
    }

    // ---- look-ups ----

    Office office(int id) { return offices.stream().filter(o -> o.id == id).findFirst().orElse(null); }
    Staff staff(Integer id) { return id == null ? null : staff.stream().filter(s -> s.id == id).findFirst().orElse(null); }
    User user(String username) { return users.stream().filter(u -> u.username.equals(username)).findFirst().orElse(null); }
    Centre centre(int id) { return centres.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Client client(int id) { return clients.stream().filter(c -> c.id == id).findFirst().orElse(null); }
    Loan loan(int id) { return loans.stream().filter(l -> l.id == id).findFirst().orElse(null); }
    Product product(int id) { return products.stream().filter(p -> p.id == id).findFirst().orElse(null); }
    Datatable datatable(String name) { return datatables.stream().filter(d -> d.name.equals(name)).findFirst().orElse(null); }

    /** Fineract's decorated name: one dot per level below the head office. */
    String nameDecorated(Office office) {
        String dots = "";
        for (Office o = office; o.parentId != null; o = office(o.parentId)) {
            dots += ".";
        }
        return dots + office.name;
    }

    static String staffDisplayName(Staff s) { return s.lastname + ", " + s.firstname; }

    /** Whether the centre's meeting calendar has a meeting on that day. */
    static boolean meetsOn(Calendar calendar, LocalDate day) {
        LocalDate start = LocalDate.parse(calendar.startDate);
        if (day.isBefore(start)) {
            return false;
        }
        long days = ChronoUnit.DAYS.between(start, day);
        if (calendar.frequency.equals("DAILY")) {
            return days % calendar.interval == 0;
        }
        return days % (7L * calendar.interval) == 0; // WEEKLY: the start date's weekday, every interval weeks
    }

    // ---- loan figures ----

    /** A loan's position on a day: its equal instalments, repayments allocated interest first, in order. */
    static class Figures {
        BigDecimal instalment;
        BigDecimal principalOutstanding = BigDecimal.ZERO;
        BigDecimal interestOutstanding = BigDecimal.ZERO;
        BigDecimal principalOverdue = BigDecimal.ZERO;
        BigDecimal interestOverdue = BigDecimal.ZERO;
        int overdueInstalments;
        long daysPastDue;
        LocalDate nextDueDate;

        BigDecimal overdue() { return principalOverdue.add(interestOverdue); }
        BigDecimal outstanding() { return principalOutstanding.add(interestOutstanding); }
    }

    /**
     * Due dates here are plain calendar steps from the first repayment date. Fineract can move a
     * due date that falls on a holiday or a non-working day, and that is not done here.
     */
    static LocalDate dueDate(Loan loan, int k) {
        LocalDate first = LocalDate.parse(loan.firstRepaymentOn);
        switch (loan.frequency) {
            case "Weekly": return first.plusWeeks(k);
            case "Fortnightly": return first.plusWeeks(2L * k);
            default: return first.plusMonths(k);
        }
    }

    /** Instalments per month, to turn a loan's instalment into a monthly amount. */
    static int perMonth(String frequency) {
        switch (frequency) {
            case "Weekly": return 4;
            case "Fortnightly": return 2;
            default: return 1;
        }
    }

    static Figures figures(Loan loan, LocalDate asOf) {
        Figures f = new Figures();
        BigDecimal n = BigDecimal.valueOf(loan.instalments);
        BigDecimal principalPart = loan.principal.divide(n, 2, RoundingMode.HALF_UP);
        BigDecimal interestPart = loan.interest.divide(n, 2, RoundingMode.HALF_UP);
        f.instalment = principalPart.add(interestPart);
        BigDecimal left = loan.paid;
        LocalDate firstOverdue = null;
        for (int k = 0; k < loan.instalments; k++) {
            boolean last = k == loan.instalments - 1;
            BigDecimal p = last ? loan.principal.subtract(principalPart.multiply(BigDecimal.valueOf(k))) : principalPart;
            BigDecimal i = last ? loan.interest.subtract(interestPart.multiply(BigDecimal.valueOf(k))) : interestPart;
            BigDecimal paidInterest = left.min(i);
            left = left.subtract(paidInterest);
            BigDecimal paidPrincipal = left.min(p);
            left = left.subtract(paidPrincipal);
            BigDecimal unpaidP = p.subtract(paidPrincipal);
            BigDecimal unpaidI = i.subtract(paidInterest);
            f.principalOutstanding = f.principalOutstanding.add(unpaidP);
            f.interestOutstanding = f.interestOutstanding.add(unpaidI);
            LocalDate due = dueDate(loan, k);
            if (due.isBefore(asOf) && unpaidP.add(unpaidI).signum() > 0) {
                f.principalOverdue = f.principalOverdue.add(unpaidP);
                f.interestOverdue = f.interestOverdue.add(unpaidI);
                f.overdueInstalments++;
                if (firstOverdue == null) {
                    firstOverdue = due;
                }
            }
            if (f.nextDueDate == null && !due.isBefore(asOf)) {
                f.nextDueDate = due;
            }
        }
        if (f.nextDueDate == null) {
            f.nextDueDate = dueDate(loan, loan.instalments - 1);
        }
        f.daysPastDue = firstOverdue == null ? 0 : ChronoUnit.DAYS.between(firstOverdue, asOf);
        return f;
    }

    static String money(BigDecimal amount) { return amount.setScale(2, RoundingMode.HALF_UP).toPlainString(); }

    // ---- report rows, as named columns in the order the app reads them ----

    /** "Overdue Report - API" and "Door to Door - API": the office's active loans overdue on endDate. */
    List<Map<String, Object>> overdueRows(int officeId, LocalDate endDate) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Loan loan : loans) {
            Client client = client(loan.clientId);
            if (!loan.status.equals("Active") || client.officeId != officeId || LocalDate.parse(loan.disbursedOn).isAfter(endDate)) {
                continue;
            }
            Figures f = figures(loan, endDate);
            if (f.overdue().signum() == 0) {
                continue;
            }
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("Branch Name", office(officeId).name);
            row.put("Centre Name", centre(client.centreId).name);
            row.put("Client Name", client.displayName);
            row.put("Client Id", client.id);
            row.put("Spouse Name", familyValue(client, "Name"));
            row.put("Last Repayment Date", loan.lastRepaymentOn == null ? "" : loan.lastRepaymentOn);
            row.put("Loan Id", loan.id);
            row.put("Due Date", f.nextDueDate.toString());
            row.put("Principal Outstanding", money(f.principalOutstanding));
            row.put("Interest Outstanding", money(f.interestOutstanding));
            row.put("Principal Overdue", money(f.principalOverdue));
            row.put("Interest Overdue", money(f.interestOverdue));
            row.put("DPD", f.daysPastDue);
            row.put("Source of Funds", loan.fund);
            row.put("Loan Product", product(loan.productId).name);
            row.put("Loan Purpose", loan.purpose);
            row.put("OD Counter", f.overdueInstalments);
            row.put("Instalment Size", money(f.instalment));
            rows.add(row);
        }
        return rows;
    }

    /** "DD Form - API": one row per approved loan of at least highTicketMinimum for a client of the office. */
    List<Map<String, Object>> ddRows(int officeId, LocalDate today) {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Loan fresh : loans) {
            Client client = client(fresh.clientId);
            if (!fresh.status.equals("Approved") || client.officeId != officeId || fresh.principal.compareTo(highTicketMinimum) < 0) {
                continue;
            }
            Loan existing = loans.stream().filter(l -> l.clientId == client.id && l.status.equals("Active")).findFirst().orElse(null);
            LocalDate firstDisbursal = loans.stream().filter(l -> l.clientId == client.id && l.disbursedOn != null)
                    .map(l -> LocalDate.parse(l.disbursedOn)).min(LocalDate::compareTo).orElse(today);
            Figures old = existing == null ? null : figures(existing, today);
            BigDecimal existingEmi = old == null ? BigDecimal.ZERO : old.instalment;
            BigDecimal prepayment = old == null ? BigDecimal.ZERO : old.outstanding();
            Household h = client.household != null ? client.household : new Household();

            Map<String, Object> row = new LinkedHashMap<>();
            row.put("BranchName", office(officeId).name);
            row.put("CenterName", centre(client.centreId).name);
            row.put("ClientId", client.id);
            row.put("ClientName", client.displayName);
            row.put("ClientVoterID", identifier(client, 889));
            row.put("ClientAdhaarCardNo", identifier(client, 890));
            row.put("ClientRationCardNo", identifier(client, 888));
            row.put("ClientAge", client.dateOfBirth == null ? "" : ChronoUnit.YEARS.between(LocalDate.parse(client.dateOfBirth), today));
            row.put("Husband_Name", familyValue(client, "Name"));
            row.put("Husband_Age", familyValue(client, "Age"));
            row.put("Husband_VoterID", familyValue(client, "Voter ID"));
            row.put("Husband_Adhaar", familyValue(client, "Aadhaar No"));
            BigDecimal otherEmi = BigDecimal.ZERO;
            for (int m = 0; m < 4; m++) {
                OtherMfi other = m < client.otherMfi.size() ? client.otherMfi.get(m) : null;
                row.put("Name_of_Other_MFI" + (m + 1), other == null ? "" : other.name);
                row.put("EMI_of_Other_MFI" + (m + 1) + "_Monthly", other == null ? "" : money(other.emi));
                row.put("Outstanding_MFI" + (m + 1), other == null ? "" : money(other.outstanding));
                otherEmi = other == null ? otherEmi : otherEmi.add(other.emi);
            }
            row.put("Light_Vintage_Month", ChronoUnit.MONTHS.between(firstDisbursal, today));
            row.put("Light_OS", old == null ? money(BigDecimal.ZERO) : money(old.principalOutstanding));
            row.put("Existing_EMI_of_Light", money(existingEmi));
            row.put("New_EMI_of_Light", money(figures(fresh, today).instalment));
            row.put("LoanFrequency", fresh.frequency);
            row.put("Existing_Loan_purpose", existing == null ? "" : existing.purpose);
            row.put("New_Loan_purpose", fresh.purpose);
            row.put("New_Loan_ProductId", fresh.productId);
            BigDecimal milk = orZero(h.dailyMilkLitres).multiply(orZero(h.milkPrice)).multiply(BigDecimal.valueOf(30));
            BigDecimal income = orZero(h.husbandIncome).add(orZero(h.familyIncome)).add(milk).add(orZero(h.otherIncome)).add(orZero(h.clientIncome));
            BigDecimal monthlyEmis = otherEmi.add(existingEmi.multiply(BigDecimal.valueOf(perMonth(existing == null ? "Monthly" : existing.frequency))));
            row.put("Earning_or_total_members", h.earningMembers);
            row.put("No_of_cows_or_buffaloes", h.cows);
            row.put("Daily_Milk_Quantity_in_lts", money(orZero(h.dailyMilkLitres)));
            row.put("Avg_Milk_Price", money(orZero(h.milkPrice)));
            row.put("Monthly_milk_income", money(milk));
            row.put("Husband_Income_source", orEmpty(h.husbandIncomeSource));
            row.put("Husband_Income", money(orZero(h.husbandIncome)));
            row.put("Income_source_family_members", orEmpty(h.familyIncomeSource));
            row.put("Income_from_family_members", money(orZero(h.familyIncome)));
            row.put("Land_in_Bigha", money(orZero(h.landBigha)));
            row.put("Other_Income", money(orZero(h.otherIncome)));
            row.put("Monthly_Income", money(income));
            row.put("Savings", money(income.multiply(new BigDecimal("0.40")).subtract(monthlyEmis)));
            row.put("Eligible_Loan_amount", money(fresh.principal));
            row.put("Date_of_Disbursal", fresh.expectedDisbursementOn);
            row.put("DD_conducted_by", "");
            row.put("Contact_number", orEmpty(client.mobileNo));
            row.put("Remarks", "");
            row.put("PrepaymentAmount", money(prepayment));
            row.put("New_Loan_Amount", money(fresh.principal));
            row.put("DBT_Amount", money(fresh.principal.subtract(prepayment)));
            row.put("Total_EMI_Others_MFI", money(otherEmi));
            row.put("Total_Members", h.totalMembers);
            row.put("Client_Income_Source", orEmpty(h.clientIncomeSource));
            row.put("Client_Income", money(orZero(h.clientIncome)));
            row.put("New_Loan_Id", fresh.id);
            row.put("bank_name", orEmpty(h.bankName));
            row.put("ifsc_code", orEmpty(h.ifsc));
            row.put("bank_account_number", orEmpty(h.bankAccount));
            row.put("family_details", orEmpty(h.familyDetails));
            rows.add(row);
        }
        return rows;
    }

    /** "Office Staff Mapping - API": the offices each user may work for, as [userId, officeId]. */
    List<Map<String, Object>> officeStaffRows() {
        List<Map<String, Object>> rows = new ArrayList<>();
        for (User user : users) {
            for (int officeId : user.branches) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("user_id", user.id);
                row.put("office_id", officeId);
                rows.add(row);
            }
        }
        return rows;
    }

    private String familyValue(Client client, String column) {
        List<JsonObject> family = entriesOf("family information", client.id);
        return family.isEmpty() || !family.get(0).has(column) ? "" : family.get(0).get(column).getAsString();
    }

    private static String identifier(Client client, int documentTypeId) {
        return client.identifiers.stream().filter(i -> i.documentTypeId == documentTypeId).map(i -> i.documentKey).findFirst().orElse("");
    }

    private static BigDecimal orZero(BigDecimal value) { return value == null ? BigDecimal.ZERO : value; }
    private static String orEmpty(String value) { return value == null ? "" : value; }
}
