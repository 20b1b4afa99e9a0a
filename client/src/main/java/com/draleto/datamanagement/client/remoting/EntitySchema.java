package com.draleto.datamanagement.client.remoting;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for anonymous complex type.
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = { "baseSchema", "dynamicProperties", "members" })
@XmlRootElement(name = "EntitySchema")
public class EntitySchema {

	// Field access means JAXB reads and writes these fields directly, bypassing the getters;
	// propOrder fixes the child element order as baseSchema, dynamicProperties, then members.
	protected EntitySchema.BaseSchema baseSchema;
	// Optional child element; null when the document has none, and a null value is left out when
	// marshalling.
	protected EntitySchema.DynamicProperties dynamicProperties;
	// Required in the generated schema, but without schema validation an input lacking members
	// still unmarshals, leaving this null.
	@XmlElement(required = true)
	protected EntitySchema.Members members;
	// The name, version and group attributes are null on an instance built in code until they are
	// set.
	@XmlAttribute(required = true)
	protected String name;
	@XmlAttribute(required = true)
	protected String version;
	@XmlAttribute(required = true)
	protected String group;
	// Optional attributes; null when absent, and a null attribute is not written on output.
	@XmlAttribute
	protected String description;
	@XmlAttribute
	protected String displayName;

	/**
	 * Gets the value of the baseSchema property.
	 * 
	 * @return possible object is {@link EntitySchema.BaseSchema }
	 * 
	 */
	public EntitySchema.BaseSchema getBaseSchema() {
		// Null when the document names no base schema.
		return baseSchema;
	}

	/**
	 * Sets the value of the baseSchema property.
	 * 
	 * @param value
	 *            allowed object is {@link EntitySchema.BaseSchema }
	 * 
	 */
	public void setBaseSchema(EntitySchema.BaseSchema value) {
		// Setting null removes the baseSchema element from later output.
		this.baseSchema = value;
	}

	/**
	 * Gets the value of the dynamicProperties property.
	 * 
	 * @return possible object is {@link EntitySchema.DynamicProperties }
	 * 
	 */
	public EntitySchema.DynamicProperties getDynamicProperties() {
		// Null when no dynamicProperties element was read or set.
		return dynamicProperties;
	}

	/**
	 * Sets the value of the dynamicProperties property.
	 * 
	 * @param value
	 *            allowed object is {@link EntitySchema.DynamicProperties }
	 * 
	 */
	public void setDynamicProperties(EntitySchema.DynamicProperties value) {
		// Stored by reference; a later getDynamicProperty().add on the same object changes this
		// schema.
		this.dynamicProperties = value;
	}

	/**
	 * Gets the value of the members property.
	 * 
	 * @return possible object is {@link EntitySchema.Members }
	 * 
	 */
	public EntitySchema.Members getMembers() {
		// May be null on an instance built in code, even though the element is required.
		return members;
	}

	/**
	 * Sets the value of the members property.
	 * 
	 * @param value
	 *            allowed object is {@link EntitySchema.Members }
	 * 
	 */
	public void setMembers(EntitySchema.Members value) {
		// The Members object is stored by reference, so later changes to its list show in this
		// schema.
		this.members = value;
	}

	/**
	 * Gets the value of the name property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getName() {
		return name;
	}

	/**
	 * Sets the value of the name property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setName(String value) {
		// Null is accepted; the required name attribute is then left out of marshalled output.
		this.name = value;
	}

	/**
	 * Gets the value of the version property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getVersion() {
		return version;
	}

	/**
	 * Sets the value of the version property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setVersion(String value) {
		this.version = value;
	}

	/**
	 * Gets the value of the group property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getGroup() {
		return group;
	}

	/**
	 * Sets the value of the group property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setGroup(String value) {
		this.group = value;
	}

	/**
	 * Gets the value of the description property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDescription() {
		return description;
	}

	/**
	 * Sets the value of the description property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDescription(String value) {
		this.description = value;
	}

	/**
	 * Gets the value of the displayName property.
	 * 
	 * @return possible object is {@link String }
	 * 
	 */
	public String getDisplayName() {
		return displayName;
	}

	/**
	 * Sets the value of the displayName property.
	 * 
	 * @param value
	 *            allowed object is {@link String }
	 * 
	 */
	public void setDisplayName(String value) {
		this.displayName = value;
	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "")
	public static class BaseSchema {

		/**
		 * Both attributes are required and are held as plain strings; no lookup of the named
		 * schema happens here.
		 */
		@XmlAttribute(required = true)
		protected String name;
		@XmlAttribute(required = true)
		protected String version;

		/**
		 * Gets the value of the name property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getName() {
			return name;
		}

		/**
		 * Sets the value of the name property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setName(String value) {
			this.name = value;
		}

		/**
		 * Gets the value of the version property.
		 * 
		 * @return possible object is {@link String }
		 * 
		 */
		public String getVersion() {
			return version;
		}

		/**
		 * Sets the value of the version property.
		 * 
		 * @param value
		 *            allowed object is {@link String }
		 * 
		 */
		public void setVersion(String value) {
			this.version = value;
		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "dynamicProperty" })
	public static class DynamicProperties {

		// Left null until the getter first runs or JAXB reads a dynamicProperty element. There is
		// no setter, so changes go through the list returned by the getter.
		protected List<EntitySchema.DynamicProperties.DynamicProperty> dynamicProperty;

		/**
		 * Gets the value of the dynamicProperty property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the dynamicProperty property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getDynamicProperty().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link EntitySchema.DynamicProperties.DynamicProperty }
		 * 
		 * 
		 */
		public List<EntitySchema.DynamicProperties.DynamicProperty> getDynamicProperty() {
			// Allocating on first access means callers never get null; an empty list marshals to a
			// dynamicProperties element with no children.
			if (dynamicProperty == null) {
				dynamicProperty = new ArrayList<EntitySchema.DynamicProperties.DynamicProperty>();
			}
			return this.dynamicProperty;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class DynamicProperty {

			/**
			 * All three attributes are required; value is held as text whatever valueType says, so
			 * any conversion is left to the caller.
			 */
			@XmlAttribute(required = true)
			protected String name;
			@XmlAttribute(required = true)
			protected String value;
			@XmlAttribute(required = true)
			protected String valueType;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the value property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getValue() {
				return value;
			}

			/**
			 * Sets the value of the value property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setValue(String value) {
				this.value = value;
			}

			/**
			 * Gets the value of the valueType property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getValueType() {
				return valueType;
			}

			/**
			 * Sets the value of the valueType property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setValueType(String value) {
				this.valueType = value;
			}

		}

	}

	/**
	 * <p>
	 * Java class for anonymous complex type.
	 * 
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = { "keyOrMemberOrComputedMember" })
	public static class Members {

		// Each element name maps to one class, so the list holds EnrichedMember, ComputedMember,
		// Member and Key objects mixed, in document order. Readers need instanceof checks, and the
		// class of each entry decides which element name is written.
		@XmlElements({ @XmlElement(name = "enrichedMember", type = EntitySchema.Members.EnrichedMember.class),
				@XmlElement(name = "computedMember", type = EntitySchema.Members.ComputedMember.class),
				@XmlElement(name = "member", type = EntitySchema.Members.Member.class),
				@XmlElement(name = "key", type = EntitySchema.Members.Key.class) })
		protected List<Object> keyOrMemberOrComputedMember;

		/**
		 * Gets the value of the keyOrMemberOrComputedMember property.
		 * 
		 * <p>
		 * This accessor method returns a reference to the live list, not a
		 * snapshot. Therefore any modification you make to the returned list
		 * will be present inside the JAXB object. This is why there is not a
		 * <CODE>set</CODE> method for the keyOrMemberOrComputedMember property.
		 * 
		 * <p>
		 * For example, to add a new item, do as follows:
		 * 
		 * <pre>
		 * getKeyOrMemberOrComputedMember().add(newItem);
		 * </pre>
		 * 
		 * 
		 * <p>
		 * Objects of the following type(s) are allowed in the list
		 * {@link EntitySchema.Members.EnrichedMember }
		 * {@link EntitySchema.Members.ComputedMember }
		 * {@link EntitySchema.Members.Member } {@link EntitySchema.Members.Key }
		 * 
		 * 
		 */
		public List<Object> getKeyOrMemberOrComputedMember() {
			// Same lazy allocation as getDynamicProperty: never returns null, and the returned
			// list is the one JAXB marshals.
			if (keyOrMemberOrComputedMember == null) {
				keyOrMemberOrComputedMember = new ArrayList<Object>();
			}
			return this.keyOrMemberOrComputedMember;
		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class ComputedMember {

			/**
			 * Only name and ruleId are required; the referenced attributes are optional and null
			 * when absent.
			 */
			@XmlAttribute(required = true)
			protected String name;
			/**
			 * The three referenced attributes are independent; nothing here checks that they are
			 * set together.
			 */
			@XmlAttribute
			protected String referencedEntityName;
			@XmlAttribute
			protected String referencedEntityVersion;
			@XmlAttribute
			protected String referencedMemberName;
			/**
			 * Boxed so an absent attribute stays null and is not written back; isOverwriteExisting
			 * hides the difference between absent and false.
			 */
			@XmlAttribute
			protected Boolean overwriteExisting;
			@XmlAttribute(required = true)
			protected String ruleId;
			/**
			 * Boxed for the same reason; an absent ruleOrder stays null here.
			 */
			@XmlAttribute
			protected Integer ruleOrder;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the referencedEntityName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			/**
			 * Sets the value of the referencedEntityName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			/**
			 * Gets the value of the referencedEntityVersion property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			/**
			 * Sets the value of the referencedEntityVersion property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			/**
			 * Gets the value of the referencedMemberName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			/**
			 * Sets the value of the referencedMemberName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

			/**
			 * Gets the value of the overwriteExisting property.
			 * 
			 * @return the value, or false when it is not set
			 * 
			 */
			public boolean isOverwriteExisting() {
				// Only the getter defaults; the field keeps null, so marshalling still omits the
				// attribute.
				if (overwriteExisting == null) {
					return false;
				} else {
					return overwriteExisting;
				}
			}

			/**
			 * Sets the value of the overwriteExisting property.
			 * 
			 * @param value
			 *            allowed object is {@link Boolean }
			 * 
			 */
			public void setOverwriteExisting(Boolean value) {
				// Passing null clears the attribute rather than setting false.
				this.overwriteExisting = value;
			}

			/**
			 * Gets the value of the ruleId property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getRuleId() {
				return ruleId;
			}

			/**
			 * Sets the value of the ruleId property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setRuleId(String value) {
				// Null is accepted here even though ruleId is required; nothing in this class
				// checks it.
				this.ruleId = value;
			}

			/**
			 * Gets the value of the ruleOrder property.
			 * 
			 * @return the value, or 0 when it is not set
			 * 
			 */
			public int getRuleOrder() {
				// Through this getter an absent ruleOrder and an explicit 0 look the same. For
				// example, one member without ruleOrder and one with 0 both report 0.
				if (ruleOrder == null) {
					return 0;
				} else {
					return ruleOrder;
				}
			}

			/**
			 * Sets the value of the ruleOrder property.
			 * 
			 * @param value
			 *            allowed object is {@link Integer }
			 * 
			 */
			public void setRuleOrder(Integer value) {
				// Null clears the attribute; the getter then reports 0.
				this.ruleOrder = value;
			}

		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class EnrichedMember {

			/**
			 * Shares name, the referenced attributes and overwriteExisting with ComputedMember,
			 * but requires lookupKey instead of ruleId and adds an optional targetMemberName.
			 */
			@XmlAttribute(required = true)
			protected String name;
			@XmlAttribute
			protected String referencedEntityName;
			@XmlAttribute
			protected String referencedEntityVersion;
			@XmlAttribute
			protected String referencedMemberName;
			/**
			 * Boxed so an absent attribute stays null; isOverwriteExisting reads null as false.
			 */
			@XmlAttribute
			protected Boolean overwriteExisting;
			@XmlAttribute(required = true)
			protected String lookupKey;
			@XmlAttribute
			protected String targetMemberName;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the referencedEntityName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			/**
			 * Sets the value of the referencedEntityName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			/**
			 * Gets the value of the referencedEntityVersion property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			/**
			 * Sets the value of the referencedEntityVersion property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			/**
			 * Gets the value of the referencedMemberName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			/**
			 * Sets the value of the referencedMemberName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

			/**
			 * Gets the value of the overwriteExisting property.
			 * 
			 * @return the value, or false when it is not set
			 * 
			 */
			public boolean isOverwriteExisting() {
				// The default applies only here; the field stays null and the attribute is still
				// omitted on output.
				if (overwriteExisting == null) {
					return false;
				} else {
					return overwriteExisting;
				}
			}

			/**
			 * Sets the value of the overwriteExisting property.
			 * 
			 * @param value
			 *            allowed object is {@link Boolean }
			 * 
			 */
			public void setOverwriteExisting(Boolean value) {
				this.overwriteExisting = value;
			}

			/**
			 * Gets the value of the lookupKey property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getLookupKey() {
				// May be null on an instance built in code or read without validation, though the
				// attribute is required.
				return lookupKey;
			}

			/**
			 * Sets the value of the lookupKey property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setLookupKey(String value) {
				// No check here; a null lookupKey is kept and, though the attribute is required,
				// is left out when marshalling.
				this.lookupKey = value;
			}

			/**
			 * Gets the value of the targetMemberName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getTargetMemberName() {
				return targetMemberName;
			}

			/**
			 * Sets the value of the targetMemberName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setTargetMemberName(String value) {
				this.targetMemberName = value;
			}

		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Key {

			/**
			 * Key and Member carry the same four attributes. Only the element name differs, and
			 * that name comes from the class of the list entry, not from any field.
			 */
			@XmlAttribute(required = true)
			protected String name;
			@XmlAttribute
			protected String referencedEntityName;
			@XmlAttribute
			protected String referencedEntityVersion;
			@XmlAttribute
			protected String referencedMemberName;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the referencedEntityName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			/**
			 * Sets the value of the referencedEntityName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			/**
			 * Gets the value of the referencedEntityVersion property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			/**
			 * Sets the value of the referencedEntityVersion property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			/**
			 * Gets the value of the referencedMemberName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			/**
			 * Sets the value of the referencedMemberName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

		}

		/**
		 * <p>
		 * Java class for anonymous complex type.
		 * 
		 */
		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Member {

			/**
			 * Same attributes as Key; choosing this class instead writes a member element.
			 */
			@XmlAttribute(required = true)
			protected String name;
			@XmlAttribute
			protected String referencedEntityName;
			@XmlAttribute
			protected String referencedEntityVersion;
			@XmlAttribute
			protected String referencedMemberName;

			/**
			 * Gets the value of the name property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getName() {
				return name;
			}

			/**
			 * Sets the value of the name property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setName(String value) {
				this.name = value;
			}

			/**
			 * Gets the value of the referencedEntityName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityName() {
				return referencedEntityName;
			}

			/**
			 * Sets the value of the referencedEntityName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityName(String value) {
				this.referencedEntityName = value;
			}

			/**
			 * Gets the value of the referencedEntityVersion property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedEntityVersion() {
				return referencedEntityVersion;
			}

			/**
			 * Sets the value of the referencedEntityVersion property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedEntityVersion(String value) {
				this.referencedEntityVersion = value;
			}

			/**
			 * Gets the value of the referencedMemberName property.
			 * 
			 * @return possible object is {@link String }
			 * 
			 */
			public String getReferencedMemberName() {
				return referencedMemberName;
			}

			/**
			 * Sets the value of the referencedMemberName property.
			 * 
			 * @param value
			 *            allowed object is {@link String }
			 * 
			 */
			public void setReferencedMemberName(String value) {
				this.referencedMemberName = value;
			}

		}

	}

}
