/*
 * Maps the EntitySchema XML document onto Java objects with JAXB and builds those objects from a
 * string. parseXML first validates the text against EntityStructure.xsd.xml, loaded from the
 * classpath. It then unmarshals the text through SchemaUtilConverter into this class and its
 * nested types: an optional base schema reference, optional dynamic properties, and a required
 * members list that mixes four member kinds. The compiled XSD is cached in a static field after
 * the first successful load, and every failure comes back as a PlatformException tagged
 * SCHEMA_VALIDATION_ERROR.
 */
package com.draleto.datamanagement.common.xml;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.common.SchemaUtilConverter;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.SAXException;

/**
 * Binds the fields directly rather than going through the getters, and the empty type name makes
 * this an anonymous type. propOrder fixes the child element order as baseSchema,
 * dynamicProperties, members, and the root element is named EntitySchema.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"baseSchema",
		"dynamicProperties",
		"members"
})
@XmlRootElement(name = "EntitySchema")
public class EntitySchemaXML {

	// Static logger that parseXML uses to record a failure before it rethrows.
	protected static final BaseLogger logger = BaseLoggerFactory.getLogger(EntitySchemaXML.class);

	// Bound by field name to the element baseSchema. With no annotation it is optional and stays
	// null when the element is absent, as does dynamicProperties.
	protected BaseSchema baseSchema;

	protected DynamicProperties dynamicProperties;

	// JAXB unmarshalling does not itself reject a missing element, so whether members must be
	// present depends on the XSD check that parseXML runs first.
	@XmlElement(required = true)
	protected Members members;

	// Name, version and group are required attributes; the remaining attributes may be absent and
	// then stay null.
	@XmlAttribute(name = "name", required = true)
	protected String name;

	@XmlAttribute(name = "version", required = true)
	protected String version;
	@XmlAttribute(name = "group", required = true)
	protected String group;
	@XmlAttribute (name = "description")
	protected String description;
	@XmlAttribute (name = "displayName")
	protected String displayName;
	@XmlAttribute(name = "assignableTo")
	protected String assignableTo;
	@XmlAttribute(name = "refDataName")
	protected String refDataName;

	// Boxed so that an absent attribute stays null instead of defaulting to 0.
	@XmlAttribute(name = "lastModified")
	protected Long lastModified;
	@XmlAttribute(name = "lastModifiedBy")
	protected String lastModifiedBy;

	public String getLastModifiedBy() {
		return lastModifiedBy;
	}

	public void setLastModifiedBy(String lastModifiedBy) {
		this.lastModifiedBy = lastModifiedBy;
	}

	public Long getLastModified() {
		return lastModified;
	}

	public void setLastModified(Long lastModified) {
		this.lastModified = lastModified;
	}

	public BaseSchema getBaseSchema() {
		return baseSchema;
	}

	public void setBaseSchema(BaseSchema value) {
		this.baseSchema = value;
	}

	public DynamicProperties getDynamicProperties() {
		return dynamicProperties;
	}

	public void setDynamicProperties(DynamicProperties value) {
		this.dynamicProperties = value;
	}

	public Members getMembers() {
		return members;
	}

	public void setMembers(Members value) {
		this.members = value;
	}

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

	public String getGroup() {
		return group;
	}

	public void setGroup(String value) {
		this.group = value;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String value) {
		this.description = value;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String value) {
		this.displayName = value;
	}

	public String getAssignableTo() {
		return assignableTo;
	}

	public void setAssignableTo(final String assignableTo) {
		this.assignableTo = assignableTo;
	}

	public String getRefDataName() {
		return refDataName;
	}

	public void setRefDataName(final String refDataName) {
		this.refDataName = refDataName;
	}

	// Names and versions another schema as the base; both attributes are required.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class BaseSchema {

		@XmlAttribute(name = "name", required = true)
		protected String name;

		@XmlAttribute(name = "version", required = true)
		protected String version;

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

	}

	// Wrapper element whose repeated dynamicProperty children form a list.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"dynamicProperty"
	})
	public static class DynamicProperties {

		protected List<DynamicProperty> dynamicProperty;

		// Creates the list on first access and never returns null. There is no setter, so callers
		// add properties by changing the returned list.
		public List<DynamicProperty> getDynamicProperty() {
			if (dynamicProperty == null) {
				dynamicProperty = new ArrayList<DynamicProperty>();
			}
			return this.dynamicProperty;
		}

		// One property given as name, value and valueType strings, all of them required
		// attributes; the value is kept as text and not converted here.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class DynamicProperty {

			@XmlAttribute(name = "name", required = true)
			protected String name;

			@XmlAttribute(name = "value", required = true)
			protected String value;

			@XmlAttribute(name = "valueType", required = true)
			protected String valueType;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getValue() {
				return value;
			}

			public void setValue(String value) {
				this.value = value;
			}

			public String getValueType() {
				return valueType;
			}

			public void setValueType(String value) {
				this.valueType = value;
			}

		}

	}

	// Wrapper for the members element; its children may be any of the four member kinds,
	// interleaved in any order.
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"allMemberList"
	})
	public static class Members {

		// Each child element becomes an instance of the class mapped to its tag. The list
		// therefore holds EnrichedMember, Key, ComputedMember and Member objects in document
		// order, and callers must check the type of each entry.
		@XmlElements({
				@XmlElement(name = "enrichedMember", type = EnrichedMember.class),
				@XmlElement(name = "key", type = Key.class),
				@XmlElement(name = "computedMember", type = ComputedMember.class),
				@XmlElement(name = "member", type = Member.class)
		})
		protected List<Object> allMemberList;

		// Creates the list lazily and never returns null, so a members element with no children
		// yields an empty list.
		public List<Object> getAllMemberList() {
			if (allMemberList == null) {
				allMemberList = new ArrayList<Object>();
			}
			return this.allMemberList;
		}

		// Member tied to a required ruleId, with an optional ruleOrder and overwriteExisting flag,
		// plus optional references to another entity's member.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class ComputedMember {

			@XmlAttribute(name = "name", required = true)
			protected String name;

			@XmlAttribute(name = "referencedEntityName")
			protected String referencedEntityName;

			@XmlAttribute(name = "referencedEntityVersion")
			protected String referencedEntityVersion;

			@XmlAttribute(name = "referencedMemberName")
			protected String referencedMemberName;

			@XmlAttribute(name = "overwriteExisting")
			protected Boolean overwriteExisting;

			@XmlAttribute(name = "ruleId", required = true)
			protected String ruleId;

			@XmlAttribute(name = "ruleOrder")
			protected Integer ruleOrder;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

			/**
			 * An absent overwriteExisting attribute reads as false.
			 */
			public boolean isOverwriteExisting() {
				if (overwriteExisting == null) {
					return false;
				} else {
					return overwriteExisting;
				}
			}

			public void setOverwriteExisting(Boolean value) {
				this.overwriteExisting = value;
			}

			public String getRuleId() {
				return ruleId;
			}

			public void setRuleId(String value) {
				this.ruleId = value;
			}

			/**
			 * An absent ruleOrder reads as 0, so callers cannot tell a missing order from an
			 * explicit 0.
			 */
			public int getRuleOrder() {
				if (ruleOrder == null) {
					return 0;
				} else {
					return ruleOrder;
				}
			}

			public void setRuleOrder(Integer value) {
				this.ruleOrder = value;
			}

		}

		// Member with a required lookupKey and an optional targetMemberName, overwrite flag and
		// reference fields.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class EnrichedMember {

			@XmlAttribute(name = "name", required = true)
			protected String name;

			@XmlAttribute(name = "referencedEntityName")
			protected String referencedEntityName;

			@XmlAttribute(name = "referencedEntityVersion")
			protected String referencedEntityVersion;

			@XmlAttribute(name = "referencedMemberName")
			protected String referencedMemberName;

			@XmlAttribute(name = "overwriteExisting")
			protected Boolean overwriteExisting;

			@XmlAttribute(name = "lookupKey", required = true)
			protected String lookupKey;

			@XmlAttribute(name = "targetMemberName")
			protected String targetMemberName;


			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

			/**
			 * Same rule as in ComputedMember: a null flag reads as false.
			 */
			public boolean isOverwriteExisting() {
				if (overwriteExisting == null) {
					return false;
				} else {
					return overwriteExisting;
				}
			}

			public void setOverwriteExisting(Boolean value) {
				this.overwriteExisting = value;
			}

			public String getLookupKey() {
				return lookupKey;
			}

			public void setLookupKey(String value) {
				this.lookupKey = value;
			}

			public String getTargetMemberName() {
				return targetMemberName;
			}

			public void setTargetMemberName(String value) {
				this.targetMemberName = value;
			}

		}

		// Key member holding only a required name and three optional reference attributes, with no
		// overwrite or rule data.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Key {

			@XmlAttribute(name = "name", required = true)
			protected String name;

			@XmlAttribute(name = "referencedEntityName")
			protected String referencedEntityName;

			@XmlAttribute(name = "referencedEntityVersion")
			protected String referencedEntityVersion;

			@XmlAttribute(name = "referencedMemberName")
			protected String referencedMemberName;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

		}

		// Member with the same four attributes as Key; the two differ only in the element tag that
		// produced them.
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Member {

			@XmlAttribute(name = "name", required = true)
			protected String name;

			@XmlAttribute(name = "referencedEntityName")
			protected String referencedEntityName;

			@XmlAttribute(name = "referencedEntityVersion")
			protected String referencedEntityVersion;

			@XmlAttribute(name = "referencedMemberName")
			protected String referencedMemberName;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

		}

	}

	// Validation runs before unmarshalling, so XML that is malformed or breaks the schema is
	// rejected before any object is built. A PlatformException from fromXml is rewrapped with the
	// XML and its message. Any other exception is wrapped the same way, including SAXException or
	// IOException from validation and the NullPointerException raised for null input. Both paths
	// carry SCHEMA_VALIDATION_ERROR.
	public static EntitySchemaXML parseXML(String entityXML) throws PlatformException {
		try {
			validateSchemaWithXSDSchema(entityXML);
			EntitySchemaXML entitySchemaXML = SchemaUtilConverter.fromXml(entityXML, EntitySchemaXML.class);
			return entitySchemaXML;
		}
		catch(PlatformException e) {
			String msg = String.format("Could not parse entity schema xml to  EntitySchemaXML object. XML is not valid. %s. Exception: %s", entityXML, e.getMessage());
			logger.error(msg);
			throw new PlatformException(msg, e, DataManagement.SCHEMA_VALIDATION_ERROR);
		}
		catch(Exception e){
			String msg = String.format("Fail to validate entity schema xml. XML is not valid. Exception: %s. %s", e.getMessage(), entityXML);
			logger.error(msg);
			throw new PlatformException(msg, e, DataManagement.SCHEMA_VALIDATION_ERROR);
		}
	}

	// Compiled XSD shared by all callers; getSchema sets it once and reuses it afterward.
	private static Schema schema;

	// Synchronized so that concurrent first calls compile the XSD only once; later calls return
	// the cached instance without reloading the resource.
	private static synchronized Schema getSchema() throws SAXException, IOException
	{
		// cache the schema
		if (schema != null)
		{
			return schema;
		}
		// Loads the XSD through the thread's context class loader, and try-with-resources closes
		// the stream once the schema has been compiled.
		try (InputStream xsdSchema = Thread.currentThread().getContextClassLoader().getResourceAsStream("EntityStructure.xsd.xml")) {
			SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			// If compilation throws, schema stays null and the next call tries again.
			schema = factory.newSchema(new StreamSource(xsdSchema));
		}

		return schema;
	}

	// Throws SAXException when the XML is not well-formed or breaks the XSD, and returns normally
	// when the XML conforms.
	protected static void validateSchemaWithXSDSchema(String schemaXML) throws IOException, SAXException
	{
		// Encodes the string as UTF-8 bytes for the validator to parse.
		InputStream inputSource = new ByteArrayInputStream(schemaXML.getBytes("UTF-8"));

		// Creates a new Validator on each call because a Validator is not thread-safe, while the
		// cached Schema is shared.
		Validator validator = getSchema().newValidator();
		// block external DTDs and entity references in the validated document
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		validator.validate(new StreamSource(inputSource));
	}

}
