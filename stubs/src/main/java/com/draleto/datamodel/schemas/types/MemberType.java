// Stand-in for the maker's data model: a member type, the named and typed attribute that entity schemas are made of.
package com.draleto.datamodel.schemas.types;

import java.io.Serializable;

public class MemberType implements Serializable {

	private String name;
	private short id;
	private MemberDataType dataType;
	private boolean canHaveMultipleValues;
	private String displayName;
	private String description;
	private boolean personallyIdentifiableData;
	private String enumTypeName;
	private boolean textual;
	private boolean indexed;
	private boolean stored;
	private Boolean canUseForVariableClassification;
	private Boolean hasInfrequentlySharedValues;
	private boolean identifier;
	private String identifierTypeClass;
	private Integer maxCooccurringIdentifiers;
	private boolean optionProperty;
	private RetentionPolicy retentionPolicy;
	private Boolean storedToCDS;
	private Boolean resolvable;
	private boolean refData;
	private String refDataName;
	private RefDataMode refDataMode;
	private Long lastModified;
	private String lastModifiedBy;

	private MemberType() {
	}

	public String getName() { return name; }
	public short getId() { return id; }
	public MemberDataType getDataType() { return dataType; }
	public boolean isCanHaveMultipleValues() { return canHaveMultipleValues; }
	public String getDisplayName() { return displayName; }
	public String getDescription() { return description; }
	public boolean isPersonallyIdentifiableData() { return personallyIdentifiableData; }
	public String getEnumTypeName() { return enumTypeName; }
	public boolean isTextual() { return textual; }
	public boolean isIndexed() { return indexed; }
	public boolean isStored() { return stored; }
	public Boolean getCanUseForVariableClassification() { return canUseForVariableClassification; }
	public Boolean getHasInfrequentlySharedValues() { return hasInfrequentlySharedValues; }
	public boolean isIdentifier() { return identifier; }
	public String getIdentifierTypeClass() { return identifierTypeClass; }
	public Integer getMaxCooccurringIdentifiers() { return maxCooccurringIdentifiers; }
	public boolean isOptionProperty() { return optionProperty; }
	public RetentionPolicy getRetentionPolicy() { return retentionPolicy; }
	public Boolean isStoredToCDS() { return storedToCDS; }
	public Boolean isResolvable() { return resolvable; }
	public Long getLastModified() { return lastModified; }
	public String getLastModifiedBy() { return lastModifiedBy; }

	public static class Builder {

		private final MemberType memberType = new MemberType();

		public Builder(String name, short id, MemberDataType dataType, boolean canHaveMultipleValues) {
			memberType.name = name;
			memberType.id = id;
			memberType.dataType = dataType;
			memberType.canHaveMultipleValues = canHaveMultipleValues;
			memberType.displayName = name;
			memberType.retentionPolicy = RetentionPolicy.RETAIN_EVERY_CHANGE;
		}

		public Builder setDisplayName(String displayName) { memberType.displayName = displayName; return this; }
		public Builder setDescription(String description) { memberType.description = description; return this; }
		public Builder setPersonalIdentifiableData(boolean value) { memberType.personallyIdentifiableData = value; return this; }
		public Builder setEnumTypeName(String enumTypeName) { memberType.enumTypeName = enumTypeName; return this; }
		public Builder setTextual(boolean textual) { memberType.textual = textual; return this; }
		public Builder setIndexed(boolean indexed) { memberType.indexed = indexed; return this; }
		public Builder setStored(boolean stored) { memberType.stored = stored; return this; }
		public Builder setCanUseForVariableClassification(Boolean value) { memberType.canUseForVariableClassification = value; return this; }
		public Builder setHasInfrequentlySharedValues(Boolean value) { memberType.hasInfrequentlySharedValues = value; return this; }
		public Builder setIdentifier(boolean identifier) { memberType.identifier = identifier; return this; }
		public Builder setIdentifierTypeClass(String value) { memberType.identifierTypeClass = value; return this; }
		public Builder setIsOptionProperty(boolean value) { memberType.optionProperty = value; return this; }
		public Builder setRetentionPolicy(RetentionPolicy value) { memberType.retentionPolicy = value; return this; }
		public Builder setIsStoredToCDS(Boolean value) { memberType.storedToCDS = value; return this; }
		public Builder setIsResolvable(Boolean value) { memberType.resolvable = value; return this; }
		public Builder setRefData(boolean value) { memberType.refData = value; return this; }
		public Builder setRefDataName(String value) { memberType.refDataName = value; return this; }
		public Builder setRefDataMode(RefDataMode value) { memberType.refDataMode = value; return this; }
		public Builder setLastModifiedTS(long value) { memberType.lastModified = value; return this; }
		public Builder setLastModifiedBy(String value) { memberType.lastModifiedBy = value; return this; }

		public MemberType build() {
			return memberType;
		}
	}
}
