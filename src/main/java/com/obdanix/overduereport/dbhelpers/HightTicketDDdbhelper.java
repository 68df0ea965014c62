/*
 * Declares the 76 column-name constants of the highticketdd table, and the constructor appends
 * every one of them to a JSONArray whose order only the put calls decide. getCommonDbHelper then
 * builds a new CommonDbHelper from the stored Context, that array and the table name. Most
 * constants use their own name as the string value, but familyDetails, bankName, ifscCode and
 * bankAccountNumber map to lower-case strings with underscores, and it is those strings, not the
 * Java names, that go into the array.
 */
package com.obdanix.overduereport.dbhelpers;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONArray;

public class HightTicketDDdbhelper {
    CommonDbHelper commonDbHelper;
    private HashMap hp;
    public static final String DATABASE_NAME = "overdue.db";
    /**
     * Branch, centre, client and husband columns come first here and are also appended first, as
     * indices 0 to 11, in this same order.
     */
    public static final String BranchName = "BranchName";
    public static final String CenterName = "CenterName";
    public static final String ClientName = "ClientName";
    public static final String ClientVoterID = "ClientVoterID";
    public static final String ClientAdhaarCardNo = "ClientAdhaarCardNo";
    public static final String ClientRationCardNo = "ClientRationCardNo";
    public static final String ClientAge = "ClientAge";
    public static final String ClientId = "ClientId";
    public static final String Husband_Name = "Husband_Name";
    public static final String Husband_Age = "Husband_Age";
    public static final String Husband_VoterID = "Husband_VoterID";
    public static final String Husband_Adhaar = "Husband_Adhaar";
    /**
     * Four numbered slots with suffixes 1 to 4, each with a name, a monthly EMI and an outstanding
     * column, all appended slot by slot, so the three names of slot 2 directly follow the three of
     * slot 1.
     */
    public static final String Name_of_Other_MFI1 = "Name_of_Other_MFI1";
    public static final String EMI_of_Other_MFI1_Monthly = "EMI_of_Other_MFI1_Monthly";
    public static final String Outstanding_MFI1 = "Outstanding_MFI1";
    public static final String Name_of_Other_MFI2 = "Name_of_Other_MFI2";
    public static final String EMI_of_Other_MFI2_Monthly = "EMI_of_Other_MFI2_Monthly";
    public static final String Outstanding_MFI2 = "Outstanding_MFI2";
    public static final String Name_of_Other_MFI3 = "Name_of_Other_MFI3";
    public static final String EMI_of_Other_MFI3_Monthly = "EMI_of_Other_MFI3_Monthly";
    public static final String Outstanding_MFI3 = "Outstanding_MFI3";
    public static final String Name_of_Other_MFI4 = "Name_of_Other_MFI4";
    public static final String EMI_of_Other_MFI4_Monthly = "EMI_of_Other_MFI4_Monthly";
    public static final String Outstanding_MFI4 = "Outstanding_MFI4";
    /**
     * The four Light-named columns are appended together in this order, right after
     * Outstanding_MFI4, at indices 24 to 27.
     */
    public static final String Light_Vintage_Month = "Light_Vintage_Month";
    public static final String Light_OS = "Light_OS";
    public static final String Existing_EMI_of_Light = "Existing_EMI_of_Light";
    public static final String New_EMI_of_Light = "New_EMI_of_Light";
    public static final String LoanFrequency = "LoanFrequency";
    public static final String Existing_Loan_purpose = "Existing_Loan_purpose";
    public static final String New_Loan_purpose = "New_Loan_purpose";
    public static final String New_Loan_ProductId = "New_Loan_ProductId";
    /**
     * Only names are recorded for these income and livestock columns; nothing in this class fixes
     * their types or units or computes any of the monthly totals.
     */
    public static final String Earning_or_total_members = "Earning_or_total_members";
    public static final String No_of_cows_or_buffaloes = "No_of_cows_or_buffaloes";
    public static final String Daily_Milk_Quantity_in_lts = "Daily_Milk_Quantity_in_lts";
    public static final String Avg_Milk_Price = "Avg_Milk_Price";
    public static final String Monthly_milk_income = "Monthly_milk_income";
    public static final String Husband_Income_source = "Husband_Income_source";
    public static final String Husband_Income = "Husband_Income";
    public static final String Income_source_family_members = "Income_source_family_members";
    public static final String Income_from_family_members = "Income_from_family_members";
    public static final String Land_in_Bigha = "Land_in_Bigha";
    public static final String Other_Income = "Other_Income";
    public static final String Monthly_Income = "Monthly_Income";
    public static final String Savings = "Savings";
    public static final String Eligible_Loan_amount = "Eligible_Loan_amount";
    public static final String Date_of_Disbursal = "Date_of_Disbursal";
    public static final String DD_conducted_by = "DD_conducted_by";
    public static final String Contact_number = "Contact_number";
    public static final String Remarks = "Remarks";
    public static final String status = "status";
    public static final String New_Loan_Amount = "New_Loan_Amount";
    public static final String PrepaymentAmount = "PrepaymentAmount";
    public static final String DBT_Amount = "DBT_Amount";
    /**
     * Total_EMI_Others_MFI is its own column; this class does not add up the four EMI slots, it
     * only records the name.
     */
    public static final String Total_EMI_Others_MFI = "Total_EMI_Others_MFI";
    public static final String Total_Members = "Total_Members";
    /**
     * The Java name and the string differ here and in the three bank constants below, and the
     * string, for example family_details rather than familyDetails, is what the constructor
     * appends.
     */
    public static final String familyDetails = "family_details";
    public static final String Client_Income = "Client_Income";
    public static final String Client_Income_Source = "Client_Income_Source";
    public static final String DD_Date = "DD_Date";
    public static final String bankName = "bank_name";
    public static final String ifscCode = "ifsc_code";
    public static final String bankAccountNumber = "bank_account_number";
    public static final String New_Loan_Id = "New_Loan_Id";
    /**
     * These twelve columns, electiricity through mgtAttendance, are appended in declaration order
     * near the end of the array, at indices 63 to 74.
     */
    public static final String electiricity = "electiricity";
    public static final String electiricityBill = "electiricityBill";
    public static final String landIrrigation = "landIrrigation";
    public static final String yearsInBusiness = "yearsInBusiness";
    public static final String familyHealthEt = "familyHealthEt";
    public static final String houseOwnership = "houseOwnership";
    public static final String stayLocation = "stayLocation";
    public static final String transport = "transport";
    public static final String referenceCheck = "referenceCheck";
    public static final String centreMeetingAttendance = "centreMeetingAttendance";
    public static final String loanUtilization = "loanUtilization";
    public static final String mgtAttendance = "mgtAttendance";

    //Name of the table
    public static final String table_name = "highticketdd";

    Context context;
    /**
     * Empty until the constructor runs, then holds the 76 names; every getCommonDbHelper call
     * passes this same instance.
     */
    JSONArray fieldsArray = new JSONArray();

    /**
     * The append order differs from the declaration order in three places: the bank columns follow
     * familyDetails directly, Client_Income_Source comes before Client_Income, and DD_Date goes
     * last. Index 0 is BranchName and index 75 is DD_Date.
     */
    public HightTicketDDdbhelper(Context context) {
        fieldsArray.put(BranchName);
        fieldsArray.put(CenterName);
        fieldsArray.put(ClientName);
        fieldsArray.put(ClientVoterID);
        fieldsArray.put(ClientAdhaarCardNo);
        fieldsArray.put(ClientRationCardNo);
        fieldsArray.put(ClientAge);
        fieldsArray.put(ClientId);
        fieldsArray.put(Husband_Name);
        fieldsArray.put(Husband_Age);
        fieldsArray.put(Husband_VoterID);
        fieldsArray.put(Husband_Adhaar);
        // Indices 12 to 23 hold the four slots, and slot n starts at index 12 + 3*(n-1), so slot 3
        // begins at 18 with Name_of_Other_MFI3.
        fieldsArray.put(Name_of_Other_MFI1);
        fieldsArray.put(EMI_of_Other_MFI1_Monthly);
        fieldsArray.put(Outstanding_MFI1);
        fieldsArray.put(Name_of_Other_MFI2);
        fieldsArray.put(EMI_of_Other_MFI2_Monthly);
        fieldsArray.put(Outstanding_MFI2);
        fieldsArray.put(Name_of_Other_MFI3);
        fieldsArray.put(EMI_of_Other_MFI3_Monthly);
        fieldsArray.put(Outstanding_MFI3);
        fieldsArray.put(Name_of_Other_MFI4);
        fieldsArray.put(EMI_of_Other_MFI4_Monthly);
        fieldsArray.put(Outstanding_MFI4);
        fieldsArray.put(Light_Vintage_Month);
        fieldsArray.put(Light_OS);
        fieldsArray.put(Existing_EMI_of_Light);
        fieldsArray.put(New_EMI_of_Light);
        fieldsArray.put(LoanFrequency);
        fieldsArray.put(Existing_Loan_purpose);
        fieldsArray.put(New_Loan_purpose);
        fieldsArray.put(New_Loan_ProductId);
        fieldsArray.put(Earning_or_total_members);
        fieldsArray.put(No_of_cows_or_buffaloes);
        fieldsArray.put(Daily_Milk_Quantity_in_lts);
        fieldsArray.put(Avg_Milk_Price);
        fieldsArray.put(Monthly_milk_income);
        fieldsArray.put( Husband_Income_source);
        fieldsArray.put( Husband_Income);
        fieldsArray.put( Income_source_family_members);
        fieldsArray.put( Income_from_family_members);
        fieldsArray.put(Land_in_Bigha);
        fieldsArray.put(Other_Income);
        fieldsArray.put(Monthly_Income);
        fieldsArray.put(Savings);
        fieldsArray.put(Eligible_Loan_amount);
        fieldsArray.put(Date_of_Disbursal);
        fieldsArray.put(DD_conducted_by);
        fieldsArray.put(Contact_number);
        fieldsArray.put(Remarks);
        fieldsArray.put(status);
        fieldsArray.put(New_Loan_Amount);
        fieldsArray.put(PrepaymentAmount);
        fieldsArray.put(DBT_Amount);
        fieldsArray.put(Total_EMI_Others_MFI);
        fieldsArray.put(Total_Members);
        // familyDetails lands at index 56, followed by bank_name, ifsc_code and
        // bank_account_number at indices 57 to 59.
        fieldsArray.put(familyDetails);
        fieldsArray.put(bankName);
        fieldsArray.put(ifscCode);
        fieldsArray.put(bankAccountNumber);
        // Client_Income_Source at index 60 is put before Client_Income at 61, the reverse of their
        // declaration.
        fieldsArray.put(Client_Income_Source);
        fieldsArray.put(Client_Income);
        fieldsArray.put(New_Loan_Id);
        fieldsArray.put(electiricity);
        fieldsArray.put(electiricityBill);
        fieldsArray.put(landIrrigation);
        fieldsArray.put(yearsInBusiness);
        fieldsArray.put(familyHealthEt);
        fieldsArray.put(houseOwnership);
        fieldsArray.put(stayLocation);
        fieldsArray.put(transport);
        fieldsArray.put(referenceCheck);
        fieldsArray.put(centreMeetingAttendance);
        fieldsArray.put(loanUtilization);
        fieldsArray.put(mgtAttendance);
        // DD_Date is appended last, at index 75, although it is declared between
        // Client_Income_Source and bankName.
        fieldsArray.put(DD_Date);

        // The context is stored only after all appends and without a null check.
        this.context = context;

    }

    /**
     * Each call constructs a new CommonDbHelper from the same array and overwrites the field, so
     * no earlier instance is reused.
     */
    public CommonDbHelper getCommonDbHelper() {
        commonDbHelper = new CommonDbHelper(context, fieldsArray, table_name);

        return commonDbHelper;
    }
}
