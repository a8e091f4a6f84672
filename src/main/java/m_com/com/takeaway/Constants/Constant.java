/*
 * Holds app-wide settings as static fields. All of them except MAIN_URL are non-final, so other
 * code can change them at run time, and CalculationHelper reads InclusiveInHotel.
 */
package m_com.com.takeaway.Constants;

public class Constant {
    public static final String MAIN_URL = "192.168.1.211:55662";

    public static String printerip = "192.168.1.201";

    public static String takeAwayprinterip="192.168.1.201";
    public static int takeawayprints = 1;


    public static int printerType = 1;

    public static int isVSConfig = 0;

    public static int InclusiveInHotel = 0;   //1.Enable  0.Disable
}
