/*
 * Binds an XML element named RawEntityMap to Java objects through JAXB field access. The element
 * pairs a named, versioned raw schema with a named, versioned entity schema and lists
 * field-to-field links between them. Each nested Member links one raw field to one entity field,
 * with an optional conversion name, and Members holds these links in document order. An optional
 * base schema reference can be attached, and the toXml inherited from Schema marshals the whole
 * tree back to text using the annotations here.
 */
package com.draleto.datamanagement.client.pojo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSchemaType;
import javax.xml.bind.annotation.XmlType;

/**
 * Field access means JAXB reads and writes the fields directly, so every non-static field below,
 * including the unannotated baseSchema, takes part in binding; propOrder writes baseSchema before
 * members.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
    "baseSchema",
    "members"
})
@XmlRootElement(name = "RawEntityMap")
public class MappingSchema extends Schema implements Serializable{


    // Has no annotation, so it binds under the field's own name as an element; it stays null
    // unless set by setBaseSchema or by unmarshalling.
    protected BaseSchema<MappingSchema> baseSchema;
    
    // May still be null before it is set, so callers of getMembers should check for null.
    @XmlElement(required = true)
    protected MappingSchema.Members members;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "version", required = true)
    protected String version;
    // The XML names here use underscores while the fields use camel case; the document format is
    // fixed by the name values, so renaming a field does not change it.
    @XmlAttribute(name = "raw_schema_name", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String rawSchemaName;
    @XmlAttribute(name = "raw_schema_version", required = true)
    protected String rawSchemaVersion;
    @XmlAttribute(name = "entity_schema_name", required = true)
    @XmlSchemaType(name = "anySimpleType")
    protected String entitySchemaName;
    @XmlAttribute(name = "entity_schema_version", required = true)
    protected String entitySchemaVersion;

    @Override
    public BaseSchema<MappingSchema> getBaseSchema() {
        return baseSchema;
    }

    /**
     * Sets the value of the baseSchema property.
     * 
     * @param value
     *     allowed object is
     *     {@link BaseSchema }
     *     
     */
    public void setBaseSchema(BaseSchema value) {
        this.baseSchema = value;
    }

 
    public MappingSchema.Members getMembers() {
        return members;
    }

    public void setMembers(MappingSchema.Members value) {
        this.members = value;
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String value) {
        this.version = value;
    }

    public String getRawSchemaName() {
        return rawSchemaName;
    }

    public void setRawSchemaName(String value) {
        this.rawSchemaName = value;
    }

    public String getRawSchemaVersion() {
        return rawSchemaVersion;
    }

    public void setRawSchemaVersion(String value) {
        this.rawSchemaVersion = value;
    }

    public String getEntitySchemaName() {
        return entitySchemaName;
    }

    public void setEntitySchemaName(String value) {
        this.entitySchemaName = value;
    }

    public String getEntitySchemaVersion() {
        return entitySchemaVersion;
    }

    public void setEntitySchemaVersion(String value) {
        this.entitySchemaVersion = value;
    }


    @XmlAccessorType(XmlAccessType.FIELD)
    @XmlType(name = "", propOrder = {
        "member"
    })
    public static class Members implements Serializable {

        @XmlElement(required = true)
        protected List<MappingSchema.Members.Member> member;

        // Creates the list on first access and returns the live list, so adding to the result is
        // how members are added; there is no setter for it.
        public List<MappingSchema.Members.Member> getMember() {
            if (member == null) {
                member = new ArrayList<MappingSchema.Members.Member>();
            }
            return this.member;
        }


        @XmlAccessorType(XmlAccessType.FIELD)
        @XmlType(name = "")
        public static class Member implements Serializable {

            @XmlAttribute(name = "raw_field", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String rawField;
            @XmlAttribute(name = "entity_field", required = true)
            @XmlSchemaType(name = "anySimpleType")
            protected String entityField;
            /**
             * Optional, unlike the two attributes above; the XML name type_conversion maps to
             * conversionField, and the value stays null when the attribute is absent.
             */
            @XmlAttribute(name = "type_conversion", required = false)
            @XmlSchemaType(name = "anySimpleType")
            protected String conversionField;
            
            public String getRawField() {
                return rawField;
            }
            public void setRawField(String value) {
                this.rawField = value;
            }

            public String getEntityField() {
                return entityField;
            }
            public void setEntityField(String value) {
                this.entityField = value;
            }
            
            public String getConversionField() {
                return conversionField;
            }
            public void setConversionField(String value) {
                this.conversionField = value;
            }
        }

    }

}
