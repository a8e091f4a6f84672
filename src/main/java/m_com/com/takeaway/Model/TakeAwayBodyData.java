/*
 * Serializable holder of quantity, rate, discount, tax and payment values in public mutable
 * fields, with no logic. No serialVersionUID is declared, so Java derives one from the class
 * shape, and adding or removing a field changes it.
 */
package m_com.com.takeaway.Model;

import java.io.Serializable;

public class TakeAwayBodyData implements Serializable {

    public String Date="";
    public String ProductName="";
    public String cName ="";
    public String Narration="";

    public String ProductType="";
    public double PendingValue=0;
    /**
     * IsNonInventory and TaxTypeId default to the text "0" rather than a number, so comparisons on
     * them must be string comparisons.
     */
    public String IsNonInventory="0";

    public String TaxTypeId= "0";
    public int RNo = 1;
    public long MstId = 0;
    public long Unit = 0;
    public int Qty = 0;
    public double Rate = 0;
    public double Gross = 0;

    public double Payment = 0;
    public double Balance= 0;

    public double DiscRate = 0;
    public double Disc = 0;
    public double GrossMinusDisc = 0;
    public double AssVal = 0;
    public double VATRate = 0;
    public double VAT = 0;
    public double STRate = 0;
    public double ST = 0;
    public double SHEdCess = 0;
    public double EdCessRate = 0;
    public double EdCess = 0;
    public double Net = 0;

    public double RoundOff = 0;
    public double BillValue = 0;
    public double Cash = 0;
    public  double Card = 0;
    public double Refund = 0;
    public double CGSTRate = 0;

    public int VN = 0;
    public String VS = "";
    public double ServiceCharge = 0;

    public String STAccId = "";
    public String VATAccId = "";
    public String CESSAccId = "";
    public double FromValue = 0;

    /**
     * This field has no initializer, but as a primitive double it still starts at 0.0.
     */
    public double RawQty;
}
