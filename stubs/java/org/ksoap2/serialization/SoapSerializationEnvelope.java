// Stand-in for ksoap2-android (org.ksoap2.serialization): writes a SoapObject request and reads the response body
// into SoapObject/SoapPrimitive trees the way ksoap2 does.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class SoapSerializationEnvelope extends SoapEnvelope {

    /** Writes the method element with a default namespace declaration instead of a prefix. */
    public boolean dotNet;
    /** Leaves the xsi:type attributes off written values. */
    public boolean implicitTypes;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** The only child of the response element, a Vector of its children if it has several, null if none. */
    public Object getResponse() throws SoapFault {
        if (bodyIn == null) {
            return null;
        }
        if (bodyIn instanceof SoapFault) {
            throw (SoapFault) bodyIn;
        }
        SoapObject body = (SoapObject) bodyIn;
        if (body.getPropertyCount() == 0) {
            return null;
        }
        if (body.getPropertyCount() == 1) {
            return body.getProperty(0);
        }
        Vector<Object> all = new Vector<>();
        for (int i = 0; i < body.getPropertyCount(); i++) {
            all.add(body.getProperty(i));
        }
        return all;
    }

    @Override
    protected void writeBody(XmlSerializer writer) throws IOException {
        SoapObject body = (SoapObject) bodyOut;
        if (body == null) {
            return;
        }
        String namespace = dotNet ? "" : body.namespace;
        writer.startTag(namespace, body.name);
        if (dotNet) {
            writer.attribute(null, "xmlns", body.namespace);
        }
        writer.attribute(null, "id", "o0");
        writer.attribute(enc, "root", "1");
        writeObject(writer, body);
        writer.endTag(namespace, body.name);
    }

    private void writeObject(XmlSerializer writer, SoapObject object) throws IOException {
        object.writeAttributes(writer);
        for (SoapObject.Property property : object.properties) {
            String namespace = property.namespace;
            if ((namespace == null || namespace.isEmpty()) && property.value instanceof SoapObject) {
                namespace = ((SoapObject) property.value).namespace;
            }
            writer.startTag(namespace, property.name());
            writeValue(writer, property.value);
            writer.endTag(namespace, property.name());
        }
    }

    private void writeValue(XmlSerializer writer, Object value) throws IOException {
        if (value == null) {
            writer.attribute(xsi, version >= VER12 ? "nil" : "null", "true");
        } else if (value instanceof SoapObject) {
            writeObject(writer, (SoapObject) value);
        } else {
            if (value instanceof AttributeContainer) {
                ((AttributeContainer) value).writeAttributes(writer);
            } else if (!implicitTypes) {
                // Any value class other than Integer, Long and Boolean is typed d:string here and
                // written with toString(), whereas ksoap2 throws a RuntimeException ("Cannot
                // serialize") for a class it has no marshal or mapping for.
                writer.attribute(xsi, "type", "d:" + (value instanceof Integer ? "int" : value instanceof Long ? "long"
                        : value instanceof Boolean ? "boolean" : "string"));
            }
            writer.text(value.toString());
        }
    }

    @Override
    protected void parseBody(XmlPullParser parser) throws IOException, XmlPullParserException {
        while (parser.getEventType() == XmlPullParser.START_TAG) {
            String root = parser.getAttributeValue(enc, "root");
            Object object = read(parser, parser.getNamespace(), parser.getName());
            if ("1".equals(root) || bodyIn == null) {
                bodyIn = object;
            }
            parser.nextTag();
        }
    }

    /**
     * Reads one element, from its start tag to its end tag: xsi:nil gives null, xsi:type of a simple XSD type its Java
     * value; otherwise text gives a SoapPrimitive, child elements or no content a SoapObject, attributes kept.
     */
    private Object read(XmlPullParser parser, String namespace, String name) throws IOException, XmlPullParserException {
        // An href attribute pointing at a multi-ref element is not followed here, whereas ksoap2
        // resolves it through the id attributes it records while reading.
        String nil = parser.getAttributeValue(xsi, "nil");
        if (nil == null) {
            nil = parser.getAttributeValue(xsi, "null");
        }
        if ("true".equals(nil) || "1".equals(nil)) {
            skip(parser);
            return null;
        }
        String type = parser.getAttributeValue(xsi, "type");
        if (type != null) {
            int colon = type.indexOf(':');
            namespace = parser.getNamespace(colon < 0 ? null : type.substring(0, colon));
            name = type.substring(colon + 1);
            if (xsd.equals(namespace)) {
                switch (name) {
                    case "string":
                        return parser.nextText();
                    case "int":
                        return Integer.valueOf(parser.nextText().trim());
                    case "long":
                        return Long.valueOf(parser.nextText().trim());
                    case "boolean":
                        String text = parser.nextText().trim();
                        return "1".equals(text) || "true".equalsIgnoreCase(text);
                }
            }
        }
        List<String[]> attributes = new ArrayList<>();
        for (int i = 0; i < parser.getAttributeCount(); i++) {
            attributes.add(new String[] {parser.getAttributeName(i), parser.getAttributeValue(i)});
        }
        AttributeContainer result = null;
        String text = null;
        parser.next();
        if (parser.getEventType() == XmlPullParser.TEXT) {
            text = parser.getText();
            result = new SoapPrimitive(namespace, name, text);
            parser.next();
        } else if (parser.getEventType() == XmlPullParser.END_TAG) {
            result = new SoapObject(namespace, name);
        }
        if (parser.getEventType() == XmlPullParser.START_TAG) {
            if (text != null && !text.trim().isEmpty()) {
                throw new RuntimeException("Malformed input: Mixed content");
            }
            SoapObject object = new SoapObject(namespace, name);
            while (parser.getEventType() != XmlPullParser.END_TAG) {
                object.addProperty(parser.getNamespace(), parser.getName(), read(parser, xsd, "anyType"));
                parser.nextTag();
            }
            result = object;
        }
        for (String[] attribute : attributes) {
            result.addAttribute(attribute[0], attribute[1]);
        }
        return result;
    }
}
