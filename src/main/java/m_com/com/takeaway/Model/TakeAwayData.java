/*
 * Plain public holder of item and location values, with no logic. Several of its strings start as
 * a copy of their own field name.
 */
package m_com.com.takeaway.Model;

public class TakeAwayData {
    public String Name="Name";
    public long MstId= 0;
    public String TypeId="TypeId";
    public String Code="Code";
    public String Description="Description";
    public String GroupId="GroupId";
    public String TransId="TransId";
    public String PendingId="PendingId";

    public long PriceListId;
    public int Id = 0;
    /**
     * Qty and RNo start at 1, while PriceListId and Inactive have no initializer and start at 0.
     */
    public int Qty = 1;

    public String Branch="Branch";
    public String Location="Location";
    public String BinId="BinId";

    public int RNo = 1;
    public String Narration = "";

    public int Inactive;
}
