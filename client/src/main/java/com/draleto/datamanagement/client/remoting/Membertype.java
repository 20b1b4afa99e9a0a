package com.draleto.datamanagement.client.remoting;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * Fields are bound directly, so XML attributes map to the fields and not to the getters. Optional
 * attributes missing from the XML leave their field null, and most getters below turn that null
 * into a default.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "membertype")
public class Membertype {

  /**
   * Marked required only for schema generation. Unmarshalling without a schema set still accepts a
   * missing attribute, so this field can be null.
   */
  @XmlAttribute(required = true)
  protected String name;

  @XmlAttribute
  protected String displayName;

  @XmlAttribute(required = true)
  protected String dataType;

  @XmlAttribute
  protected Boolean canHaveMultipleValues;

  @XmlAttribute
  protected String description;

  @XmlAttribute
  protected Boolean isPersonallyIdentifiableData;

  @XmlAttribute
  protected String enumTypeName;

  @XmlAttribute
  protected Boolean isTextual;

  @XmlAttribute
  protected Boolean isIndexed;

  @XmlAttribute
  protected Boolean isStored;

  @XmlAttribute
  protected Boolean canUseForVariableClassification;

  @XmlAttribute
  protected Boolean hasInfrequentlySharedValues;

  @XmlAttribute
  protected Boolean isIdentifier;

  @XmlAttribute
  protected String identifierTypeClass;

  @XmlAttribute
  protected Integer maxCooccurringIdentifiers;

  @XmlAttribute
  protected Boolean isOptionProperty;

  @XmlAttribute
  protected String retentionPolicy;

  @XmlAttribute
  protected Boolean isStoredToCDS;

  @XmlAttribute
  protected Boolean isResolvable;

  /**
   * No getters exist for lastModified or lastModifiedBy. With field access they are still
   * marshalled from the fields declared below.
   */
  public void setLastModifiedBy(String lastModifiedBy) {
    this.lastModifiedBy = lastModifiedBy;
  }

  public void setLastModified(Long lastModified) {
    this.lastModified = lastModified;
  }

  @XmlAttribute
  protected Long lastModified;

  @XmlAttribute(name = "lastModifiedBy")
  protected String lastModifiedBy;

  @XmlAttribute
  protected Boolean isRefData;

  @XmlAttribute
  protected String refDataName;

  @XmlAttribute
  protected String refDataMode;

  /**
   * Gets the value of the name property.
   *
   */
  public String getName() {
    return name;
  }

  /**
   * Sets the value of the name property.
   *
   */
  public void setName(String value) {
    this.name = value;
  }

  /**
   * Gets the value of the displayName property.
   *
   */
  public String getDisplayName() {
    return displayName;
  }

  /**
   * Sets the value of the displayName property.
   *
   */
  public void setDisplayName(String value) {
    this.displayName = value;
  }

  /**
   * Gets the value of the dataType property.
   *
   */
  public String getDataType() {
    return dataType;
  }

  /**
   * Sets the value of the dataType property.
   *
   */
  public void setDataType(String value) {
    this.dataType = value;
  }

  /**
   * Gets the value of the canHaveMultipleValues property.
   *
   * @return possible object is
   *         {@link Boolean }
   *
   */
  public boolean isCanHaveMultipleValues() {
    // A missing attribute reads as false. The getter returns a primitive, so callers cannot tell
    // "absent" from an explicit false. The field itself stays null, so re-marshalling still omits
    // the attribute.
    if (canHaveMultipleValues == null) {
      return false;
    } else {
      return canHaveMultipleValues;
    }
  }

  /**
   * Sets the value of the canHaveMultipleValues property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setCanHaveMultipleValues(Boolean value) {
    this.canHaveMultipleValues = value;
  }

  /**
   * Gets the value of the description property.
   */
  public String getDescription() {
    // A missing description reads as "" and never null. The setter still accepts null, which
    // leaves the attribute out when marshalled.
    if (description == null) {
      return "";
    } else {
      return description;
    }
  }

  /**
   * Sets the value of the description property.
   *
   * @param value allowed object is
   *              {@link String }
   * 
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the isPersonallyIdentifiableData property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isIsPersonallyIdentifiableData() {
    // Null reads as false, as with the other boolean getters.
    if (isPersonallyIdentifiableData == null) {
      return false;
    } else {
      return isPersonallyIdentifiableData;
    }
  }

  /**
   * Sets the value of the isPersonallyIdentifiableData property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsPersonallyIdentifiableData(Boolean value) {
    this.isPersonallyIdentifiableData = value;
  }

  /**
   * Gets the value of the enumTypeName property.
   */
  public String getEnumTypeName() {
    // Null reads as "", so callers compare against the empty string rather than null.
    if (enumTypeName == null) {
      return "";
    } else {
      return enumTypeName;
    }
  }

  /**
   * Sets the value of the enumTypeName property.
   *
   * @param value allowed object is
   *              {@link String }
   * 
   */
  public void setEnumTypeName(String value) {
    this.enumTypeName = value;
  }

  /**
   * Gets the value of the isTextual property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isIsTextual() {
    if (isTextual == null) {
      return false;
    } else {
      return isTextual;
    }
  }

  /**
   * Sets the value of the isTextual property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsTextual(Boolean value) {
    this.isTextual = value;
  }

  /**
   * Gets the value of the isIndexed property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isIsIndexed() {
    if (isIndexed == null) {
      return false;
    } else {
      return isIndexed;
    }
  }

  /**
   * Sets the value of the isIndexed property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsIndexed(Boolean value) {
    this.isIndexed = value;
  }

  /**
   * Gets the value of the isStored property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isIsStored() {
    if (isStored == null) {
      return false;
    } else {
      return isStored;
    }
  }

  /**
   * Sets the value of the isStored property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsStored(Boolean value) {
    this.isStored = value;
  }

  /**
   * Gets the value of the canUseForVariableClassification property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isCanUseForVariableClassification() {
    if (canUseForVariableClassification == null) {
      return false;
    } else {
      return canUseForVariableClassification;
    }
  }

  /**
   * Sets the value of the canUseForVariableClassification property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setCanUseForVariableClassification(Boolean value) {
    this.canUseForVariableClassification = value;
  }

  /**
   * Gets the value of the hasInfrequentlySharedValues property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isHasInfrequentlySharedValues() {
    if (hasInfrequentlySharedValues == null) {
      return false;
    } else {
      return hasInfrequentlySharedValues;
    }
  }

  /**
   * Sets the value of the hasInfrequentlySharedValues property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setHasInfrequentlySharedValues(Boolean value) {
    this.hasInfrequentlySharedValues = value;
  }

  /**
   * Gets the value of the isStoredToCDS property.
   *
   * @return
   * possible object is
   * {@link Boolean }
   * 
   */
  public boolean isStoredToCDS() {
    // This getter drops the doubled "Is" prefix used by the other boolean getters, so its name
    // does not match setIsStoredToCDS. Null reads as false.
    if (isStoredToCDS == null) {
      return false;
    } else {
      return isStoredToCDS;
    }
  }

  /**
   * Sets the value of the isStoredToCDS property.
   *
   * @param value
   * allowed object is
   * {@link Boolean }
   * 
   */
  public void setIsStoredToCDS(Boolean value) {
    this.isStoredToCDS = value;
  }

  /**
   * Gets the value of the isResolvable property.
   *
   * @return
   * possible object is
   * {@link Boolean }
   * 
   */
  public boolean isResolvable() {
    // Same naming pattern as isStoredToCDS. Null reads as false.
    if (isResolvable == null) {
      return false;
    } else {
      return isResolvable;
    }
  }

  /**
   * Sets the value of the isResolvable property.
   *
   * @param value
   * allowed object is
   * {@link Boolean }
   * 
   */
  public void setIsResolvable(Boolean value) {
    this.isResolvable = value;
  }

  /**
   * Gets the value of the isIdentifier property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isIsIdentifier() {
    if (isIdentifier == null) {
      return false;
    } else {
      return isIdentifier;
    }
  }

  /**
   * Sets the value of the isIdentifier property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsIdentifier(Boolean value) {
    this.isIdentifier = value;
  }

  /**
   * Gets the value of the identifierTypeClass property.
   */
  public String getIdentifierTypeClass() {
    // Null reads as "", even when isIsIdentifier() is false.
    if (identifierTypeClass == null) {
      return "";
    } else {
      return identifierTypeClass;
    }
  }

  /**
   * Sets the value of the identifierTypeClass property.
   *
   * @param value allowed object is
   *              {@link String }
   * 
   */
  public void setIdentifierTypeClass(String value) {
    this.identifierTypeClass = value;
  }

  /**
   * Gets the value of the maxCooccurringIdentifiers property.
   *
   * @return possible object is
   * {@link Integer }
   * 
   */
  public Integer getMaxCooccurringIdentifiers() {
    // Declared as Integer but never returns null: a missing attribute reads as 0.
    if (maxCooccurringIdentifiers == null) {
      return 0;
    } else {
      return maxCooccurringIdentifiers;
    }
  }

  /**
   * Sets the value of the maxCooccurringIdentifiers property.
   *
   * @param value allowed object is
   *              {@link Integer }
   * 
   */
  public void setMaxCooccurringIdentifiers(Integer value) {
    this.maxCooccurringIdentifiers = value;
  }

  /**
   * Gets the value of the isOptionProperty property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isIsOptionProperty() {
    if (isOptionProperty == null) {
      return false;
    } else {
      return isOptionProperty;
    }
  }

  /**
   * Sets the value of the isOptionProperty property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsOptionProperty(Boolean value) {
    this.isOptionProperty = value;
  }

  /**
   * Gets the value of the retentionPolicy property.
   *
   * @return possible object is
   * {@link String }
   * 
   */
  public String getRetentionPolicy() {
    // Unlike description, this returns the raw field, so it can be null when the attribute is
    // absent.
    return retentionPolicy;
  }

  /**
   * Sets the value of the retentionPolicy property.
   *
   * @param value allowed object is
   *              {@link String }
   * 
   */
  public void setRetentionPolicy(String value) {
    this.retentionPolicy = value;
  }

  /**
   * Gets the value of the isRefData property.
   *
   * @return possible object is
   * {@link Boolean }
   * 
   */
  public boolean isRefData() {
    // Null reads as false. refDataName and refDataMode are independent of this flag and can be
    // null either way.
    if (isRefData == null) {
      return false;
    } else {
      return isRefData;
    }
  }

  /**
   * Sets the value of the isRefData property.
   *
   * @param value allowed object is
   *              {@link Boolean }
   * 
   */
  public void setIsRefData(Boolean value) {
    this.isRefData = value;
  }

  /**
   * Gets the value of the refDataName property.
   *
   * @return possible object is
   * {@link String }
   * 
   */
  public String getRefDataName() {
    // Can be null, with no default substituted.
    return refDataName;
  }

  /**
   * Sets the value of the refDataName property.
   *
   * @param value allowed object is
   *              {@link String }
   * 
   */
  public void setRefDataName(String value) {
    this.refDataName = value;
  }

  /**
   * Gets the value of the refDataMode property.
   *
   * @return possible object is
   * {@link String }
   * 
   */
  public String getRefDataMode() {
    // Can be null, with no default substituted.
    return refDataMode;
  }

  /**
   * Sets the value of the refDataMode property.
   */
  public void setRefDataMode(String value) {
    this.refDataMode = value;
  }

}
