/*
 * Works in two static steps. ReadStringDataToXMLFormat wraps a string in a non-namespace pull
 * parser and returns null if setup fails. SetIpPortNo then walks that parser to the end of the
 * document and copies attributes into the shared static IpConstants fields.
 */
package myapplication.com.m_fusilsolutions.com.ipportlib;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Reads the app-pool answer, one Data element with the IpAddress and PortNo attributes, into
 * IpConstants.
 */
public class IpXmlConverter {

    /**
     * Only parser setup errors are caught here. Malformed XML surfaces later, when SetIpPortNo
     * walks it.
     */
    public static XmlPullParser ReadStringDataToXMLFormat(String data) {
        try {
            XmlPullParser parser = XmlPullParserFactory.newInstance().newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            parser.setInput(new StringReader(data));
            return parser;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static void SetIpPortNo(XmlPullParser parser) {
        try {
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                // Each Data start tag overwrites both fields, so if several appear the last one
                // wins. A missing attribute stores null, and a document with no Data tag leaves
                // the old values in place.
                if (event == XmlPullParser.START_TAG && parser.getName().equals("Data")) {
                    IpConstants.IpAddress = parser.getAttributeValue(null, "IpAddress");
                    IpConstants.PortNo = parser.getAttributeValue(null, "PortNo");
                }
                event = parser.next();
            }
        } catch (Exception e) {
            // A parse error ends the walk but keeps whatever values earlier Data tags already
            // wrote.
            e.printStackTrace();
        }
    }
}
