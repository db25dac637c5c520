/*
 * Reads an XML string with Android's pull parser and collects one PrintItem per Print element,
 * filling its code, entity type id and Text lines from the child tags. The current item and its
 * lines list live in locals across parser events. They are committed to the result when the Print
 * end tag arrives.
 */
package app.print;

import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

public class PrintItemParser
{
    /**
     * Any exception during parsing returns null, and a document with no Print elements gives an
     * empty list. A Code, EntityTypeId or Text tag outside a Print element meets a null item,
     * which also ends in null.
     */
    public static List<PrintItem> parsePrintItems(String xmlString)
    {
        List<PrintItem> printItems = null;
        PrintItem printItem = null;
        List<String> lines = null;

        XmlPullParser parser = Xml.newPullParser();
        try
        {
            InputStream is = new ByteArrayInputStream(xmlString.getBytes("UTF-8"));
            parser.setInput(is, "UTF-8");
            int eventType = parser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT)
            {
                switch (eventType)
                {
                    case XmlPullParser.START_DOCUMENT:
                        printItems = new ArrayList<>();
                        break;
                    case XmlPullParser.START_TAG:
                        if ("Print".equals(parser.getName()))
                        {
                            // A fresh list per Print keeps each item's lines separate.
                            printItem = new PrintItem();
                            lines = new ArrayList<>();
                        }
                        else if ("Code".equals(parser.getName())) printItem.setCode(parser.nextText());
                        else if ("EntityTypeId".equals(parser.getName())) printItem.setEntityTypeId(parser.nextText());
                        else if ("Text".equals(parser.getName())) lines.add(parser.nextText());
                        break;
                    // nextText consumes an element's text and stops on its end tag, which this
                    // case then ignores because it is not Print.
                    case XmlPullParser.END_TAG:
                        if ("Print".equals(parser.getName()))
                        {
                            printItem.setLines(lines);
                            printItems.add(printItem);
                            printItem = null;
                        }
                        break;
                }
                eventType = parser.next();
            }
            is.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return null;
        }
        return printItems;
    }
}
