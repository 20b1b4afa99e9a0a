/*
 * Describes the layout of a delimited raw data row, bound from an XML element named DataSchema. It
 * holds a name, type, version, delimiter, optional import or export direction, and an ordered list
 * of typed members. A schema may extend a base schema, and getAllMembers flattens that chain so
 * the base's members come first. parse pairs a row's already split values with those flattened
 * members by position, checks the count and each member's nullability, and returns the values
 * keyed by member name. The import or export attribute is kept as raw text and turned into an enum
 * only on request.
 */
package com.draleto.datamanagement.client.pojo;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "", propOrder = {
		"baseSchema",
		"members"
})
@XmlRootElement(name = "DataSchema")
public class RawSchema extends Schema {

	// Optional parent schema; when set, getAllMembers places its members ahead of this schema's
	// own.
	protected BaseSchema<RawSchema> baseSchema;

	@XmlElement(required = true)
	protected Members members;
	@XmlAttribute(name = "name", required = true)
	protected String name;
	@XmlAttribute(name = "type", required = true)
	protected String type;
	@XmlAttribute(name = "version", required = true)
	protected String version;
	@XmlAttribute(name = "delimiter", required = true)
	protected String delimiter;
	@XmlAttribute(name = "importExport", required = false)
	protected String importExport;

	@Override
	@SuppressWarnings("rawtypes")
	public BaseSchema getBaseSchema() {
		return baseSchema;
	}

	/**
	 * Sets the value of the baseSchema property.
	 *
	 * @param value allowed object is
	 * {@link BaseSchema }
	 */
	public void setBaseSchema(BaseSchema value) {
		baseSchema = value;
	}


	public Members getMembers() {
		return members;
	}

	// Walks up the base chain recursively. With no base it returns this schema's own Members
	// object itself; otherwise it builds a new Members holding the base's flattened members
	// followed by this schema's own. For example, a base with members id and time and a child with
	// value gives id, time, value, which is the column order parse expects.
	public Members getAllMembers() {
		RawSchema innerEntity = this;
		BaseSchema<RawSchema> baseEntity = null;


		if (innerEntity.getBaseSchema() == null)
			return getMembers();

		baseEntity = innerEntity.getBaseSchema();
		// Recursion ends at the first schema in the chain whose base is null.
		Members baseMembers = baseEntity.getEntitySchema().getAllMembers();
		Members allMembers = new Members();

		// Base members are added first; the order of these two calls fixes the column order used
		// by parse.
		allMembers.getMember().addAll(baseMembers.getMember());
		allMembers.getMember().addAll(members.getMember());

		return allMembers;
	}


	public void setMembers(Members value) {
		members = value;
	}

	@Override
	public String getName() {
		return name;
	}

	public void setName(String value) {
		name = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String value) {
		type = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		version = value;
	}

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String value) {
		delimiter = value;
	}

	public String getImportExport() {
		return importExport;
	}

	// Maps the attribute text to the enum ignoring case, so "Export" gives EXPORT and an empty
	// string gives NONE; a missing attribute or any other text gives null, not NONE.
	public importExportType getImportExportType() {
		return importExportType.getTypeFromString(this.getImportExport());
	}

	public void setImportExport(String value) {
		importExport = value;
	}

	public enum importExportType {

		NONE(""),
		IMPORT("import"),
		EXPORT("export");

		private String value;

		importExportType(String value) {
			this.value = value;
		}

		/**
		 * Compares against each constant's stored text, not its name; a null argument skips the
		 * loop and returns null.
		 */
		static importExportType getTypeFromString(String value) {
			if (value != null)
				for (importExportType item : importExportType.values()) {
					if (value.equalsIgnoreCase(item.value))
						return item;
				}
			return null;
		}
	}


	// Expects the row already split into one string per column, in the order given by
	// getAllMembers. For members id, name and age with name nullable, the row 7, CCIH_NULL, 30
	// yields the map id=7, name=CCIH_NULL, age=30; the null marker is stored unchanged. The same
	// row with name non-nullable throws instead.
	public LinkedHashMap<String, String> parse(String[] rowValues) throws PlatformException {
		// Flattened once per call, so the base chain is walked again for every row parsed.
		RawSchema.Members.Member[] membersArray = this.getAllMembers().getMember().toArray(new RawSchema.Members.Member[0]);
		String message;
		// Check number of values is the same as number of expected members to parse
		if (rowValues.length != membersArray.length) {
			message = String.format("The number of values provided (%s), isn't equals to the number of members in schema %s %s (%s)",
					rowValues.length,
					this.getName(),
					this.getVersion(),
					membersArray.length);

			throw new PlatformException(message, DataManagement.NUMBER_OF_VALUES_MISMATCH_NUMBER_OF_MEMBERS);
		}

		// LinkedHashMap keeps entries in schema column order; if two members share a name, the
		// later value replaces the earlier and the map ends up with fewer entries than columns.
		LinkedHashMap<String, String> membersValuesMap = new LinkedHashMap<>(membersArray.length);

		//foreach member in schema
		for (int i = 0; i < membersArray.length; i++) {
			Members.Member currMember = membersArray[i];
			String currValue = rowValues[i];
			// Check if value exists for Non-Nullable member
			if (currValue.equals("CCIH_NULL")) {
				if (!(currMember).getNullable()) {
					message = String.format("No value provided for Non-Nullable member \"%s\"", currMember.name);
					throw new PlatformException(message, DataManagement.NON_NULLABLE_MEMBER_VALUE_IS_MISSING);
				}
			}
			membersValuesMap.put(currMember.name, currValue);
		}
		return membersValuesMap;
	}

	@XmlAccessorType(XmlAccessType.FIELD)
	@XmlType(name = "", propOrder = {
			"member"
	})
	public static class Members {

		@XmlElement(required = true)
		protected List<Members.Member> member;

		// Created on first access and returned live; on a schema with no base, getAllMembers hands
		// out this same list, so changes through either path affect it.
		public List<Members.Member> getMember() {
			if (member == null) {
				member = new ArrayList<Members.Member>();
			}
			return this.member;
		}


		@XmlAccessorType(XmlAccessType.FIELD)
		@XmlType(name = "")
		public static class Member implements Serializable {

			@XmlAttribute(name = "name", required = true)
			protected String name;
			@XmlAttribute(name = "type", required = true)
			protected String type;
			@XmlAttribute(name = "description", required = true)
			protected String description;
			/**
			 * No name is given, so the XML attribute name is the field name itself; this and
			 * defaultValue are optional.
			 */
			@XmlAttribute
			protected String complexType;
			/**
			 * A primitive, so an absent attribute leaves it false and parse then treats the member
			 * as non-nullable.
			 */
			@XmlAttribute(name = "nullable", required = true)
			protected boolean nullable;
			@XmlAttribute
			protected String defaultValue;

			public String getName() {
				return name;
			}

			public void setName(String value) {
				this.name = value;
			}

			public String getType() {
				return type;
			}

			public void setType(String value) {
				this.type = value;
			}

			public String getDescription() {
				return description;
			}

			public void setDescription(String value) {
				this.description = value;
			}

			public String getComplexType() {
				return complexType;
			}

			public void setComplexType(String value) {
				this.complexType = value;
			}

			public String getDefaultValue() {
				return defaultValue;
			}

			public void setDefaultValue(String value) {
				this.defaultValue = value;
			}

			public boolean getNullable() {
				return nullable;
			}

			public void setNullable(boolean value) {
				this.nullable = value;
			}
		}

	}


}
