package com.draleto.datamanagement.common;

/**
 * A tuple of schema XML and the ID assigned to the schema.
 */
public class SchemaXmlAndId {
    private final String xml;
    private final short id;

    /**
     * @param xml the schema XML
     * @param id the assigned ID associated with the schema
     * @return a new SchemaXmlAndId, or null if xml is null
     */
    public static SchemaXmlAndId create(String xml, Short id) {
        if (xml != null) {
            // XML without an id is a malformed result; checking here also keeps the short unboxing
            // below from throwing NullPointerException.
            if (id == null) {
                throw new IllegalStateException("Schema result does not contain an id field: " + xml);
            } else {
                return new SchemaXmlAndId(xml, id);
            }
        } else {
            // No XML means no schema; any id is ignored.
            return null;
        }
    }

    private SchemaXmlAndId(String xml, short id) {
        this.xml = xml;
        this.id = id;
    }

    /**
     * @return the xml
     */
    public String getXml() {
        return xml;
    }

    /**
     * @return the id
     */
    public short getId() {
        return id;
    }
}
