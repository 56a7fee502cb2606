// Stand-in for ksoap2-android (org.ksoap2.serialization): an element with attributes and child properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject extends AttributeContainer {

    /** A child: name is null for a SoapObject added with addSoapObject (its own name is used). */
    static final class Property {
        final String namespace;
        final String name;
        final Object value;

        Property(String namespace, String name, Object value) {
            this.namespace = namespace;
            this.name = name;
            this.value = value;
        }

        String name() {
            return name != null ? name : ((SoapObject) value).name;
        }
    }

    final String namespace;
    final String name;
    final List<Property> properties = new ArrayList<>();

    public SoapObject() {
        this("", "");
    }

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public SoapObject addProperty(String name, Object value) {
        properties.add(new Property(null, name, value));
        return this;
    }

    SoapObject addProperty(String namespace, String name, Object value) {
        properties.add(new Property(namespace, name, value));
        return this;
    }

    public SoapObject addSoapObject(SoapObject soapObject) {
        properties.add(new Property(null, null, soapObject));
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    /** Throws as ksoap2 does when no property has this name. */
    public Object getProperty(String name) {
        int index = indexOf(name);
        if (index < 0) {
            throw new RuntimeException("illegal property: " + name);
        }
        return getProperty(index);
    }

    public String getPropertyAsString(String name) {
        return getProperty(name).toString();
    }

    public boolean hasProperty(String name) {
        return indexOf(name) >= 0;
    }

    private int indexOf(String name) {
        for (int i = 0; i < properties.size(); i++) {
            if (name.equals(properties.get(i).name())) {
                return i;
            }
        }
        return -1;
    }

    /** As ksoap2: name{child=value; ...} */
    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder(name).append('{');
        for (Property property : properties) {
            if (property.name == null) {
                buf.append(property.value);
            } else {
                buf.append(property.name).append('=').append(property.value).append("; ");
            }
        }
        return buf.append('}').toString();
    }
}
