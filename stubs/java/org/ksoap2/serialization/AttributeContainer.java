// Stand-in for ksoap2-android (org.ksoap2.serialization): the attributes of an element, looked up by name.
package org.ksoap2.serialization;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class AttributeContainer {

    final List<String> attributeNames = new ArrayList<>();
    final List<Object> attributeValues = new ArrayList<>();

    public void addAttribute(String name, Object value) {
        attributeNames.add(name);
        attributeValues.add(value);
    }

    public boolean hasAttribute(String name) {
        return attributeNames.contains(name);
    }

    /** Throws as ksoap2 does when the attribute is absent. */
    public Object getAttribute(String name) {
        int index = attributeNames.indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return attributeValues.get(index);
    }

    public String getAttributeAsString(String name) {
        return getAttribute(name).toString();
    }

    void writeAttributes(XmlSerializer writer) throws IOException {
        for (int i = 0; i < attributeNames.size(); i++) {
            Object value = attributeValues.get(i);
            writer.attribute(null, attributeNames.get(i), value == null ? "" : value.toString());
        }
    }
}
