/*
 * Plain data holder of public, mutable values with no behaviour. Integer fields start at zero.
 * UserCodeId through Address2 start as a copy of their own field name, and the other strings start
 * empty, so what an unset value looks like depends on the field.
 */
package m_com.com.takeaway.Model;

public class LoginData {
    public String VS = "";
    public String UserCodeId = "UserCodeId";
    public String BranchCodeId = "BranchCodeId";

    public String BranchId = "BranchId";
    public String Location = "Location";

    public String BinId = "BinId";
    public String BranchName = "BranchName";
    public String CompanyName = "CompanyName";
    public String Address1 = "Address1";
    public String Address2 = "Address2";
    public String CashAccountId = "";
    public String CardAccountId = "";
    public String RoundoffAccountId = "";
    public String SalesAccountId = "";
    public String Party = "";
    public String VatAccountId = "";
    public String UserRoleId = "";
    public String TaxClassId = "";
    public String PriceListId = "";
    public String UserId = "";
    public String CustomerName="";
    public String MobileNo="";
    public String Vehicle="";

    public int IsCard=0;
    public int Enable=0;

    public int Id=0;


}
