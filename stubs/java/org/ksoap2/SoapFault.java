// Stand-in for ksoap2-android (org.ksoap2): a SOAP 1.1 or 1.2 Fault read from a response body.
package org.ksoap2;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapFault extends IOException {

    public String faultcode;
    public String faultstring;

    /** Reads faultcode/faultstring (1.1) or Code/Value and Reason/Text (1.2), from the Fault start tag to its end tag. */
    public void parse(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.nextTag() == XmlPullParser.START_TAG) {
            String name = parser.getName();
            if (name.equals("faultcode")) {
                faultcode = parser.nextText();
            } else if (name.equals("faultstring")) {
                faultstring = parser.nextText();
            } else if (name.equals("Code") || name.equals("Reason")) {
                while (parser.nextTag() == XmlPullParser.START_TAG) {
                    if (faultcode == null && name.equals("Code") && parser.getName().equals("Value")) {
                        faultcode = parser.nextText();
                    } else if (faultstring == null && name.equals("Reason") && parser.getName().equals("Text")) {
                        faultstring = parser.nextText();
                    } else {
                        SoapEnvelope.skip(parser);
                    }
                }
            } else {
                // Other children are skipped here, whereas ksoap2's SoapFault stores faultactor
                // and detail in fields of those names and throws on any other tag.
                SoapEnvelope.skip(parser);
            }
        }
    }

    @Override
    public String getMessage() {
        return faultstring;
    }
}
