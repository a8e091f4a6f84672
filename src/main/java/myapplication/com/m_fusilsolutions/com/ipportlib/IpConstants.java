package myapplication.com.m_fusilsolutions.com.ipportlib;

public class IpConstants {
   public static int AppId=0;
   public static String IpAddress="127.0.0.1";
   public static String PortNo="8080";

   // mode 1 - fetch from web only,
   // mode 2 - file, fetched from web and saved to file when missing,
   // other modes - sqlite, fetched from web when missing

   public static int Mode= 0;

}
