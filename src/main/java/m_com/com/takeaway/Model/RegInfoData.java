/*
 * Plain public holder of two strings and an integer, all mutable.
 */
package m_com.com.takeaway.Model;

public class RegInfoData {
   public String MachineId="";
   public String SystemName="";
    public int Active=0;
}
