package com.solletor.dispatch.Soapv2.serialization;

import java.util.ArrayList;

/**
 * A complex element of a soap reply: its child elements, in order and by name. A child with text
 * is a String; a child with children is a SoapObject; an empty child is an empty SoapObject named
 * "anyType", which prints as "anyType{}".
 */
public class SoapObject {
    private final String name;
    /**
     * names and values are parallel lists: index i of one goes with index i of the other. Repeated
     * names are kept.
     */
    private final ArrayList<String> names = new ArrayList<>();
    private final ArrayList<Object> values = new ArrayList<>();

    public SoapObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void addProperty(String propertyName, Object value) {
        names.add(propertyName);
        values.add(value);
    }

    public boolean hasProperty(String propertyName) {
        return names.contains(propertyName);
    }

    /**
     * Returns the first child with this name; throws when there is none, so callers check
     * hasProperty first.
     */
    public Object getProperty(String propertyName) {
        // indexOf finds the first match, so a repeated name yields only its first value;
        // getProperty(int) reaches the others.
        int i = names.indexOf(propertyName);
        if (i < 0)
            throw new RuntimeException("illegal property: " + propertyName);
        return values.get(i);
    }

    public int getPropertyCount() {
        return values.size();
    }

    public Object getProperty(int index) {
        return values.get(index);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(name).append('{');
        // Prints "name{child=value; ...}". An object with no children prints "name{}", which is
        // how an empty "anyType" child becomes "anyType{}".
        for (int i = 0; i < names.size(); i++)
            sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
        return sb.append('}').toString();
    }
}
