/*
 * Plain holder of tax account ids and rates. DoesNotPostToSalesAccount is an int that starts at 0.
 */
package m_com.com.takeaway.Model;

public class TaxesData {
    public String TaxClassId = "";
    public String STAccId = "";
    public String VATAccId = "";
    public String CESSAccId = "";
    public double FromValue = 0;
    public double VATRate = 0;
    public double STRate = 0;
    public double EdCessRate = 0;
    public int DoesNotPostToSalesAccount = 0;
}
