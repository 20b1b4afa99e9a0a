/*
 * Pairs a schema's XML text with its numeric id. The factory returns null when there is no XML,
 * and throws when XML arrives without an id, so callers get either nothing or a complete pair.
 */
package com.draleto.datamanagement.client.schema;

public class SchemaXmlAndId
{
    public static SchemaXmlAndId create(String xml, Short id)
    {
        if (xml == null)
        {
            return null;
        }

        if (id == null)
        {
            throw new IllegalStateException("Schema result does not contain an id field: " + xml);
        }

        return new SchemaXmlAndId(xml, id);
    }

    private final String xml;
    /**
     * Stored as a primitive, because create has already rejected a null id.
     */
    private final short id;

    private SchemaXmlAndId(String xml, short id)
    {
        this.xml = xml;
        this.id = id;
    }

    public String getXml()
    {
        return xml;
    }

    public short getId()
    {
        return id;
    }
}
