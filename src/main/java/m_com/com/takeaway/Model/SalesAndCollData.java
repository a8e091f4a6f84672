/*
 * Plain record whose numeric fields are boxed Doubles that start null, so unboxing an unset one
 * throws.
 */
package m_com.com.takeaway.Model;

public class SalesAndCollData {
    public String Date="Date";
    public String Product="Product";
    public Double Qty;
    public Double Rate;
    public Double Gross;
    public Double Cash;
    public Double Card;
    public String VoucherNo;
    public String MobileNo;
}
