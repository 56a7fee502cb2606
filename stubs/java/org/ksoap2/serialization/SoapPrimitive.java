// Stand-in for ksoap2-android (org.ksoap2.serialization): an element with text content (and attributes).
package org.ksoap2.serialization;

public class SoapPrimitive extends AttributeContainer {

    final String namespace;
    final String name;
    final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    @Override
    public String toString() {
        return value;
    }
}
