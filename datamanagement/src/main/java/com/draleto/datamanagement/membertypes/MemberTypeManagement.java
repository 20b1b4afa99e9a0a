/*
 * Manages member type definitions, which are kept as XML schema strings through an HBase data
 * access layer. Incoming XML is checked against the member type XSD and split into membertype
 * elements. Each element passes per-element rules and, if a stored type of the same name exists, a
 * comparison with it; it is then serialized and stored under one fixed version. A lazily built map
 * from display name to name is shared across calls: it is filled from every stored type on first
 * validation and set back to null after deletes and updates so it is read again. The entity
 * manager and enum manager come only from setters, and deletion or enum validation uses them.
 */
package com.draleto.datamanagement.membertypes;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.common.MemberTypeUtils;
import com.draleto.datamanagement.common.SchemaManagement;
import com.draleto.datamanagement.common.SchemaXmlAndId;
import com.draleto.datamanagement.entities.EntityManager;
import com.draleto.datamanagement.enums.EnumManagement;
import com.draleto.datamodel.schemas.EntitySchema;
import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;
import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class MemberTypeManagement extends SchemaManagement implements MemberTypeManager {

  private static final BaseLogger logger = BaseLoggerFactory.getLogger(MemberTypeManagement.class);

  private MemberTypeHBaseDAL hBaseDataAccessLayer;
  private EntityManager entityManager;
  private EnumManagement enumManager;
  /**
   * Cache from display name to member type name, used to keep display names unique. Null means not
   * loaded; validateDisplayNameIsUniqueMandatory fills it on first use through setDisplayNameList.
   */
  private Map<String, String> mapOfDisplayNameAndName = null;

  /**
   * Passes a null broker and a null DAL, so innerInitialize builds a default MemberTypeHBaseDAL.
   */
  public MemberTypeManagement() throws Exception {
    this(null, (MemberTypeHBaseDAL) null);
  }

  /**
   * Same as the no-argument form, but the default DAL that gets built is bound to the given schema
   * table name.
   */
  public MemberTypeManagement(String schemaTableName) throws Exception {
    this(null, (MemberTypeHBaseDAL) null, schemaTableName);
  }

  public MemberTypeManagement(MessageBroker messageBroker, MemberTypeHBaseDAL hBaseDAL)
      throws Exception {
    super(messageBroker);
    this.hBaseDataAccessLayer = hBaseDAL;
    this.innerInitialize();
  }

  public MemberTypeManagement(MessageBroker messageBroker, MemberTypeHBaseDAL hBaseDAL,
      String schemaTableName) throws Exception {
    super(messageBroker);
    this.hBaseDataAccessLayer = hBaseDAL;
    this.innerInitialize(schemaTableName);
  }

  public MemberTypeManagement(MessageBroker messageBroker) throws Exception {
    this(messageBroker, (MemberTypeHBaseDAL) null);
  }

  public MemberTypeManagement(MessageBroker messageBroker, String schemaTableName)
      throws Exception {
    this(messageBroker, (MemberTypeHBaseDAL) null, schemaTableName);
  }

  public void setEntityManager(EntityManager entityManager) {
    this.entityManager = entityManager;
  }

  public void setEnumManager(EnumManagement enumManager) {
    this.enumManager = enumManager;
  }

  /**
   * Replaces whatever DAL the constructor put in place, including a default one it created.
   */
  public void sethBaseDataAccessLayer(MemberTypeHBaseDAL hBaseDataAccessLayer) {
    this.hBaseDataAccessLayer = hBaseDataAccessLayer;
  }

  /**
   * A DAL given to the constructor wins; a default one is created only when none was supplied.
   */
  private void innerInitialize() throws Exception {
    if (this.hBaseDataAccessLayer == null) {
      this.hBaseDataAccessLayer = new MemberTypeHBaseDAL();
    }
  }

  private void innerInitialize(String schemaTableName) throws Exception {
    if (this.hBaseDataAccessLayer == null) {
      this.hBaseDataAccessLayer = new MemberTypeHBaseDAL(schemaTableName);
    }

  }

  @Override
  public void addNewMemberTypes(String memberTypeXMLs) throws PlatformException {
    // Delegates with a null id, so the id handed to storeMemberTypeNFlush is null.
    this.addMemberTypeWithId(memberTypeXMLs, null);
  }

  /**
   * validate, add the new Member Types into the System under the given id
   */
  @Override
  public void addMemberTypeWithId(String memberTypeXMLs, Short id) throws PlatformException {
    // Whitespace-only input counts as empty and is rejected before any parsing.
    if ((memberTypeXMLs != null) && !memberTypeXMLs.trim().isEmpty()) {
      Document document = this.performBasicValidationAndReturnDocument(memberTypeXMLs);
      NodeList memberTypeList = document.getElementsByTagName("membertype");
      if (memberTypeList != null) {
        // Elements are handled one by one in document order, and each is stored inside the loop.
        // If a later element fails, the earlier ones in the same call are already stored.
        for (int i = 0; i < memberTypeList.getLength(); i++) {
          Element newMemberType = (Element) memberTypeList.item(i);
          // Runs before the display name is read at 148. Validation may write the name into a
          // missing displayName attribute, and it loads the display name map that the put at 151
          // relies on.
          this.validateMemberType(newMemberType);
          // Check if it exists an already stored member type
          MemberType existingMemberType =
              this.getMemberTypeByName(newMemberType.getAttribute("name"), false);
          // Only a stored type with the same name triggers the comparison of fields that may not
          // change; a new name skips it.
          if (existingMemberType != null) {
            validateAgainstExistingMemberType(newMemberType, existingMemberType);
          }
          // Add member type
          if (existingMemberType != null) {
            logger.info(
                "Updating member type '" + newMemberType.getAttribute("name")
                    + "' into system");
          } else {
            logger.info(
                "Adding member type '" + newMemberType.getAttribute("name")
                    + "' into system");
          }

          // Store new Member Type
          String memberTypeName = this.addMemberTypeToHBase(newMemberType, id);
          String displayName = newMemberType.getAttribute("displayName");

          // Recording the mapping right away lets later elements in the same batch be checked
          // against it. For example, elements named a and b that both use displayName Age: b fails
          // in validateDisplayNameIsUniqueMandatory.
          if (!displayName.trim().isEmpty()) {
            mapOfDisplayNameAndName.put(displayName, memberTypeName);
          }
          logger.debug("The new member type {0} stored in the system with Id : " + id,
              memberTypeName);
        }
      } else {
        throw new PlatformException("Cannot get member type elements");
      }
    } else {
      throw new PlatformException("Member Type XML Schema null or Empty");
    }
  }

  private void validateMemberType(Element newMemberType) throws PlatformException {
    // Boolean.valueOf gives true only for the text true in any case; an absent attribute (empty
    // string) gives false.
    Boolean isIdentifier =
        Boolean.valueOf(newMemberType.getAttribute("isIdentifier"));
    Boolean hasInfrequentlySharedValues =
        Boolean.valueOf(newMemberType.getAttribute("hasInfrequentlySharedValues"));
    String dataType = newMemberType.getAttribute("dataType");

    // Example: isIdentifier="true" with hasInfrequentlySharedValues missing evaluates to true &&
    // !false, so the element is rejected.
    if (isIdentifier && !hasInfrequentlySharedValues) {
      throw new PlatformException(
          "When creating a member type which is an identifier the hasInfrequentlySharedValues "
              + "must be true. Found false, creating " + newMemberType
              .getAttribute("name"));
    }
    // Identifier MT can be only on STRING data types
    if (isIdentifier && !"string".equalsIgnoreCase(dataType)) {
      throw new PlatformException(
          "The MemberType '" + newMemberType.getAttribute("name") + "' is an "
              + "Identifier but it's not a STRING dataType. Found '" + newMemberType
              .getAttribute("dataType") + "'");
    }

    // Order matters: the display name check puts the name into an empty displayName before the
    // length and forbidden-name checks read that attribute.
    this.validateIdentifierTypeClass(isIdentifier, newMemberType);
    this.validateIsTextual(newMemberType);
    this.validateDisplayNameIsUniqueMandatory(newMemberType);
    this.validateSystemNameAndDisplayName(newMemberType);
    this.validateForbiddenNamesAndDisplayNames(newMemberType);
    this.validateEnumName(newMemberType);
  }

  private void validateIdentifierTypeClass(Boolean isIdentifier, Element newMemberType)
      throws PlatformException {
    String identifierTypeClass =
        newMemberType.getAttribute("identifierTypeClass");

    // The two checks together require that an identifier type class is set exactly when
    // isIdentifier is true. A missing attribute reads as an empty string, so it counts as unset.
    if (!isIdentifier && ((identifierTypeClass != null) && !"".equals(identifierTypeClass))) {
      throw new PlatformException(
          "A non-Identifier Attribute cannot have an identifier type class set");
    }
    if (isIdentifier && ((identifierTypeClass == null) || "".equals(identifierTypeClass))) {
      throw new PlatformException(
          "An Identifier Attribute must have an identifier type class set");
    }
  }

  private void validateIsTextual(Element newMemberType) throws PlatformException {

    String memberTypeName = newMemberType.getAttribute("name");

    String isTextualString = newMemberType.getAttribute("isTextual");
    Boolean isTextual = Boolean.valueOf(isTextualString);
    String dataTypeString = newMemberType.getAttribute("dataType");
    // The dataType text is mapped through MemberDataType.valueByName; the textual flag is accepted
    // only when the result is STRING.
    MemberDataType memberDataType = MemberDataType.valueByName(dataTypeString);

    if (isTextual && !memberDataType.equals(MemberDataType.STRING)) {
      throw new PlatformException(
          "Trying to set the Member Type '" + memberTypeName + "' as Textual but with a NON-string type");
    }

  }

  @Override
  public MemberType getMemberTypeByName(String memberTypeName, boolean exceptionIfNull)
      throws PlatformException {
    // Blank names are rejected before the store is touched.
    if (( memberTypeName != null) && !memberTypeName.trim().isEmpty()) {
      // retrieve schema XML string by member type name
      SchemaXmlAndId memberTypeSchema =
          this.hBaseDataAccessLayer.getSchema(memberTypeName, MemberTypeUtils.FIXED_VERSION);

      if (exceptionIfNull && (memberTypeSchema == null)) {
        throw new PlatformException("Could not find MemberType '" + memberTypeName + "'");
      }
      try {
        // A missing schema gives null when exceptionIfNull is false. IO and SAX parse errors are
        // rethrown as PlatformException keeping only the message.
        return (memberTypeSchema == null) ? null : MemberTypeUtils
            .buildMemberTypeFromXMLSchema(memberTypeSchema);
      } catch (IOException e) {
        throw new PlatformException(e.getMessage());
      } catch (SAXException e) {
        throw new PlatformException(e.getMessage());
      }
    } else {
      throw new PlatformException("Member Type name null or Empty");
    }
  }

  @Override
  public String getMemberTypeXMLByName(String memberTypeName, boolean exceptionIfNull)
      throws PlatformException {
    if (( memberTypeName != null) && !memberTypeName.trim().isEmpty()) {
      // retrieve schema XML string by member type name
      SchemaXmlAndId schema =
          this.hBaseDataAccessLayer.getSchema(memberTypeName, MemberTypeUtils.FIXED_VERSION);
      if ((schema == null) && exceptionIfNull) {
        throw new PlatformException("Could not retrieve member type '" + memberTypeName + "'");
      }
      if (schema != null) {
        // The single stored XML string is wrapped in a document by MemberTypeUtils and serialized
        // without indentation.
        Document document = MemberTypeUtils.buildDocumentFromMemberTypesXml(Lists
            .newArrayList(schema.getXml()));
        return this.transformXmlToString(document, false);
      }

      return null;
    } else {
      throw new PlatformException("Member Type name null or Empty");
    }
  }

  @Override
  public String getMemberTypesXML(List<String> memberTypesNames) throws PlatformException {
    if ((memberTypesNames != null) && !memberTypesNames.isEmpty()) {
      // Retrieve Member Type Schemas
      List<String> memberTypeSchemas = Lists.newArrayList();
      // All or nothing: the first name with no stored schema aborts the call before any document
      // is built.
      for (String memberTypeName : memberTypesNames) {
        SchemaXmlAndId schema =
            this.hBaseDataAccessLayer.getSchema(memberTypeName, MemberTypeUtils.FIXED_VERSION);
        if (schema == null) {
          throw new PlatformException(
              "Could not find Member Type with name '" + memberTypeName + "'");
        }
        memberTypeSchemas.add(schema.getXml());
      }
      // create Document
      Document memberTypesDocument =
          MemberTypeUtils.buildDocumentFromMemberTypesXml(memberTypeSchemas);
      // transform to String
      return this.transformXmlToString(memberTypesDocument, false);
    } else {
      throw new PlatformException(
          "Member type Names list is null or empty. Nothing to lookup. Aborted");
    }
  }

  private void validateEnumName(Element newMemberType) throws PlatformException {
    String enumName = newMemberType.getAttribute("enumTypeName");

    // An empty enumTypeName means no enum reference. Otherwise the enum must be found through
    // enumManager and the data type must be INTEGER.
    if (!enumName.isEmpty()) {
      String fetchedEnum = this.enumManager.getEnum(enumName);
      if (fetchedEnum == null) {
        throw new PlatformException(
            "Could not validate the member type '" + newMemberType
                .getAttribute("name") + "' as enum type name '" + enumName
                + "' could not be found");
      }
      String dataType = newMemberType.getAttribute("dataType");
      MemberDataType memberDataType = MemberDataType.valueByName(dataType);

      if (!memberDataType.equals(MemberDataType.INTEGER)) {
        throw new PlatformException(
            "Could not validate the member type '" + newMemberType
                .getAttribute("name")
                + "' as the data type must be integer when EnumTypeName is specified. Found '"
                + dataType + "'");
      }
    }
  }

  private void validateSystemNameAndDisplayName(Element newMemberType) throws PlatformException {
    String systemName = newMemberType.getAttribute("name");
    // The limit is inclusive: a name of 100 characters passes and one of 101 fails. The display
    // name below uses the same rule.
    if (systemName.length() > 100) {
      throw new PlatformException(
          "Max allowed chars number for member type name is 100. The inserted name is "
              + systemName.length() + "' long");
    }

    String displayName = newMemberType.getAttribute("displayName");
    if (displayName.length() > 100) {
      throw new PlatformException(
          "Max allowed chars number for member type display name is 100. The inserted name is "
              + displayName.length() + "' long");
    }
  }

  private void validateForbiddenNamesAndDisplayNames(Element newMemberType)
      throws PlatformException {

    String name = newMemberType.getAttribute("name");

    // Name and display name are each tested for membership in their own forbidden set in
    // MemberTypeUtils.
    if (MemberTypeUtils.forbiddenNames.contains(name)) {
      throw new PlatformException(
          "Could not add a member type with name '" + name + "'. Forbidden Name");
    }

    String displayName = newMemberType.getAttribute("displayName");

    if (MemberTypeUtils.forbiddenDisplayNames.contains(displayName)) {
      throw new PlatformException(
          "Could not add a member type with Display Name '" + displayName + "'. Forbidden Display Name");
    }

  }

  private void validateDisplayNameIsUniqueMandatory(Element newMemberType)
      throws PlatformException {
    String displayName = newMemberType.getAttribute("displayName");
    String name = newMemberType.getAttribute("name");
    // The fallback changes the DOM element itself, so the XML stored later carries a displayName
    // equal to the name.
    if (displayName == null || displayName.isEmpty()) {
      logger
          .info("Display name is mandatory, trying to set the name as the display name.");
      newMemberType.setAttribute("displayName", name);
      displayName = name;
    }

    if (this.mapOfDisplayNameAndName == null) {
      this.setDisplayNameList();
    }

    // A conflict needs the display name to map to a different name. With the map {Age -> age}, a
    // type named age2 with displayName Age is rejected, while resending age with Age passes, which
    // lets updates keep their display name.
    if (( !displayName.trim().isEmpty() ) && mapOfDisplayNameAndName.containsKey(displayName)
        && !mapOfDisplayNameAndName.get(displayName).equals(name)) {
      String msg = String.format(
          "The Display name: %s in memberType:"
              + " %s already exist in another memberType: %s", displayName, name,
          mapOfDisplayNameAndName.get(displayName));
      logger.error(msg);
      throw new PlatformException(msg);
    }
  }

  /**
   * Reads every stored member type and skips blank display names. If two stored types share a
   * display name, the one iterated later overwrites the earlier entry.
   */
  private void setDisplayNameList() throws PlatformException {
    mapOfDisplayNameAndName = new HashMap<>();
    List<MemberType> memberTypeList = this.getAllMemberTypes();

    for (MemberType memberType : memberTypeList) {
      if (( !memberType.getDisplayName().trim().isEmpty() )) {
        mapOfDisplayNameAndName.put(memberType.getDisplayName(), memberType.getName());
      }
    }
    logger.debug("memberTypeList size is: " + memberTypeList.size());
  }

  @Override
  public void deleteMemberType(String memberTypeName) throws PlatformException {
    if ((memberTypeName != null) && !memberTypeName.trim().isEmpty()) {
      try {
        // Existence check only; a missing type throws, and the catch below adds the member type
        // name to the message.
        this.getMemberTypeByName(memberTypeName, true);

        // Done before deleting: any entity whose schema has a member with this name blocks the
        // deletion.
        List<String> referencedByEntityNames =
            this.getEntityNamesWithMemberTypeReference(memberTypeName);
        if (!referencedByEntityNames.isEmpty()) {
          throw new PlatformException("The Member Type '" + memberTypeName
              + "' cannot be deleted because referenced by the following entities : " + referencedByEntityNames);
        }

        this.hBaseDataAccessLayer.deleteSchema(memberTypeName, MemberTypeUtils.FIXED_VERSION);
        // the display names are read again on the next validation
        mapOfDisplayNameAndName = null;
      } catch (PlatformException e) {
        throw new PlatformException(
            "Error when deleting member type '" + memberTypeName + "' : " + e.getMessage());
      }
    } else {
      throw new PlatformException("Member Type name null or Empty");
    }
  }

  @Override
  public List<String> getAllMemberTypeNames() throws PlatformException {
    // The list returned by the DAL is sorted in place in natural String order before it is
    // returned.
    List<String> allNames = this.hBaseDataAccessLayer.getAllNames();
    Collections.sort(allNames);
    return allNames;
  }

  @Override
  public List<MemberType> getAllMemberTypes() throws PlatformException {
    // get all member type schema XML strings
    List<SchemaXmlAndId> allXml;
    try {
      allXml = this.hBaseDataAccessLayer.getAllXml();
    } catch (PlatformException e) {
      throw new PlatformException(e.getMessage());
    }
    List<MemberType> memberTypes = Lists.newArrayList();
    try {
      // for each XML string instantiate and add a Member Type object
      for (SchemaXmlAndId schemaXmlAndId : allXml) {
        memberTypes.add(MemberTypeUtils.buildMemberTypeFromXMLSchema(schemaXmlAndId));
      }
    } catch (IOException e) {
      throw new PlatformException(e.getMessage());
    } catch (SAXException e) {
      throw new PlatformException(e.getMessage());
    }
    return memberTypes;
  }

  @Override
  public void validateMemberTypeSchema(String memberTypesXmlSchema) throws PlatformException {
    // Runs the same checks as adding but stores nothing. The display name check may still load the
    // shared map and fill displayName on the parsed document.
    if ((memberTypesXmlSchema != null) && !memberTypesXmlSchema.trim().isEmpty()) {
      try {
        this.validateSchemaWithXSDSchema(memberTypesXmlSchema, this.getSchema(MemberTypeUtils.MEMBER_TYPE_XSD_FILE_NAME));

        // The builder has the XSD attached, so parsing the string validates it again against the
        // schema.
        DocumentBuilder documentBuilder =
            this.buildDocumentFromXSD(MemberTypeUtils.getMemberTypeXSDSchema());
        // Parse the member types xml into a document
        Document document =
            MemberTypeUtils.parseDocumentFromString(documentBuilder, memberTypesXmlSchema);

        NodeList memberTypes = document.getElementsByTagName("membertype");
        for (int i = 0; i < memberTypes.getLength(); i++) {
          Element memberType = (Element) memberTypes.item(i);
          this.validateMemberType(memberType);

          MemberType existingMemberType =
              this.getMemberTypeByName(memberType.getAttribute("name"), false);
          if (existingMemberType != null) {
            validateAgainstExistingMemberType(memberType, existingMemberType);
          }
        }
      } catch (IOException e) {
        throw new PlatformException(e.getMessage());
      } catch (SAXException e) {
        throw new PlatformException(e.getMessage());
      } catch (ParserConfigurationException e) {
        throw new PlatformException(e.getMessage());
      }
    } else {
      throw new PlatformException("Member Type Schema null or Empty");
    }
  }

  @Override
  public MemberType getMemberTypeById(Short memberTypeId, boolean exceptionIfNull)
      throws PlatformException {
    logger.debug("getMemberTypeById(" + memberTypeId + ")");
    // Negative ids are rejected. A valid id is found by loading every stored schema and scanning
    // it, so the cost grows with the number of member types.
    if ((memberTypeId.shortValue() >= 0)) {
      // retrieve all schema XML strings and look up the one with the given id
      try {
        List<SchemaXmlAndId> allMemberTypeSchemasAndIds = this.hBaseDataAccessLayer.getAllXml();
        logger.debug("getMemberTypeById - got all XMLs");
        SchemaXmlAndId memberTypeSchema =
            getMemberTypeSchemaById(memberTypeId, allMemberTypeSchemasAndIds);
        logger.debug("getMemberTypeById - found memberType: " + memberTypeSchema);
        if (memberTypeSchema == null && exceptionIfNull) {
          logger.debug("getMemberTypeById - memberType is null");
          throw new PlatformException("Member Type not found by ID");
        }

        return ( memberTypeSchema == null ) ? null : MemberTypeUtils
            .buildMemberTypeFromXMLSchema(memberTypeSchema);
      } catch (IOException e) {
        throw new PlatformException(e.getMessage());
      } catch (SAXException e) {
        throw new PlatformException(e.getMessage());
      }
    } else {
      throw new PlatformException("Member Type name null or Empty");
    }
  }

  private List<String> getEntityNamesWithMemberTypeReference(String memberTypeName)
      throws PlatformException {
    List<String> entityNames = Lists.newArrayList();
    Set<EntitySchema> allEntities = this.entityManager.getAllEntities();
    if (allEntities != null) {
      for (EntitySchema entity : allEntities) {
        EntitySchema.Member memberByName = entity.getMemberByName(memberTypeName);
        if (memberByName != null) {
          entityNames.add(entity.getName());
        }
      }
    }
    return entityNames;
  }

  private DocumentBuilder buildDocumentFromXSD(InputStream xsdSchema)
      throws SAXException, ParserConfigurationException {
    DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
    // Reject DOCTYPE declarations to prevent external entity resolution
    documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
    // Together with the feature above, parsing does not expand entity references.
    documentBuilderFactory.setExpandEntityReferences(false);

    SchemaFactory schemaFactory =
        SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

    StreamSource streamSource = new StreamSource(xsdSchema);
    // The XSD stream is compiled into a Schema and attached to the factory, so every builder it
    // makes validates while parsing.
    Schema schema = schemaFactory.newSchema(streamSource);

    documentBuilderFactory.setSchema(schema);
    return documentBuilderFactory.newDocumentBuilder();
  }

  private String transformXmlToString(Document document, boolean indent) throws PlatformException {
    try {
      // Indentation is controlled by the flag; every caller in this class passes false.
      Transformer transformer = MemberTypeUtils.createTransformer(indent);

      StringWriter writer = new StringWriter();
      transformer.transform(new DOMSource(document), new StreamResult(writer));

      return writer.getBuffer().toString();
    } catch (TransformerException e) {

      throw new PlatformException(e.getMessage());
    }
  }

  private SchemaXmlAndId getMemberTypeSchemaById(Short memberTypeId,
      List<SchemaXmlAndId> allMemberTypeSchemasAndIds) {
    for (SchemaXmlAndId schemaAndId : allMemberTypeSchemasAndIds) {

      // Compares primitive short values; the first schema with a matching id is returned.
      if (schemaAndId.getId() == memberTypeId.shortValue()) {
        return schemaAndId;
      }
    }
    return null;
  }

  private Document performBasicValidationAndReturnDocument(String memberTypesXmlSchema)
      throws PlatformException {

    try {//validate the memberTypesXmlSchema against the XSD and transform it to a document
      // The XSD is fetched once for this validation and again for createXMLDoc, whose expected
      // root element is membertypes. IO and SAX errors become PlatformException with only the
      // message.
      this.validateSchemaWithXSDSchema(memberTypesXmlSchema, this.getSchema(MemberTypeUtils.MEMBER_TYPE_XSD_FILE_NAME));
    } catch (IOException e) {
      throw new PlatformException(e.getMessage());
    } catch (SAXException e) {
      throw new PlatformException(e.getMessage());
    }
    return this.createXMLDoc(memberTypesXmlSchema, "membertypes", this.getSchema(MemberTypeUtils.MEMBER_TYPE_XSD_FILE_NAME));
  }

  private void validateAgainstExistingMemberType(Element newMemberTypeElement,
      MemberType existingMemberType) throws PlatformException {
    // The new element is serialized and wrapped with id 0 so that MemberTypeUtils can build a
    // MemberType object from it for comparison.
    String newMemberTypeXmlString = getNodeXmlString(newMemberTypeElement);
    SchemaXmlAndId schemaXmlAndId = SchemaXmlAndId.create(newMemberTypeXmlString, (short) 0);
    try {
      // build new Member Type POJO
      MemberType newMemberType =
          MemberTypeUtils.buildMemberTypeFromXMLSchema(schemaXmlAndId);

      // Checks fields which cannot be modified
      MemberTypeUtils.MemberTypeValidationUtils.validateUnmodifiableMemberTypeAttributes(newMemberType, existingMemberType);

      MemberTypeUtils.MemberTypeValidationUtils.validateIsTextual(newMemberType, existingMemberType);

      MemberTypeUtils.MemberTypeValidationUtils.validateIsOptionProperty(newMemberType, existingMemberType);

      MemberTypeUtils.MemberTypeValidationUtils.validateMemberTypeHasNotBecomeIndexed(newMemberType, existingMemberType);
    } catch (IOException e) {

      throw new PlatformException(e.getMessage());
    } catch (SAXException e) {
      throw new PlatformException(e.getMessage());
    }

  }

  private String addMemberTypeToHBase(Element item, Short id) throws PlatformException {
    String memberTypeName = item.getAttribute("name");

    String memberTypeString = getNodeXmlString(item);
    // Store into HBase
    try {
      // The id may be null, as addNewMemberTypes and updateMemberType for a new name both pass
      // null.
      this.hBaseDataAccessLayer.storeMemberTypeNFlush(memberTypeName, MemberTypeUtils.FIXED_VERSION,
          memberTypeString, id);
    } catch (PlatformException e) {
      String msg = String.format("Error while trying to store member type %s in DB. ", memberTypeName);
      logger.error(msg);
      // Rethrown with status DATA_ACCESS_UPDATE_FAILED; the original exception is kept as the
      // cause.
      throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
    }

    return memberTypeName;
  }

  private String getNodeXmlString(Element item) throws PlatformException {
    StringWriter sw = new StringWriter();
    try {
      // A new transformer is made on each call. The XML declaration is omitted, so the stored
      // string starts at the membertype element.
      Transformer t = TransformerFactory.newInstance().newTransformer();
      t.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
      t.transform(new DOMSource(item), new StreamResult(sw));
    } catch (TransformerException te) {
      logger.debug("nodeToString Transformer Exception");
      throw new PlatformException(te.getMessage(), te);
    }
    return sw.toString();
  }

  /**
   * Unlike addMemberTypeWithId, this reuses the stored id of an existing type, and it clears the
   * display name cache after each store instead of adding to it.
   */
  @Override
  public void updateMemberType(String memberTypeXML) throws PlatformException {
    Short memberTypeId = null;
    if (( (memberTypeXML != null) && !memberTypeXML.trim().isEmpty() )) {
      Document document = this.performBasicValidationAndReturnDocument(memberTypeXML);
      NodeList memberTypeList = document.getElementsByTagName("membertype");
      if (memberTypeList != null) {
        for (int i = 0; i < memberTypeList.getLength(); i++) {
          Element newMemberType = (Element) memberTypeList.item(i);
          this.validateMemberType(newMemberType);

          // Check if it exists an already stored member type
          MemberType existingMemberType =
              this.getMemberTypeByName(newMemberType.getAttribute("name"), false);
          if (existingMemberType != null) {
            validateAgainstExistingMemberType(newMemberType, existingMemberType);

            logger.info(
                "Updating member type '" + newMemberType.getAttribute("name")
                    + "' into system");
            // Reusing the existing id keeps the stored id of the member type unchanged across the
            // update.
            memberTypeId = existingMemberType.getId();
          } else {
            // A name not yet stored is created with a null id, the same way addNewMemberTypes
            // does.
            memberTypeId = null;
            String msg = String.format("MemberType does not exists so it will be created.");
            logger.debug(msg);
          }

          // Override existing member type with the same id
          String memberTypeName = this.addMemberTypeToHBase(newMemberType, memberTypeId);
          // Clearing the cache here means the next element's validation reloads all stored types,
          // including the one just written, before checking display names.
          mapOfDisplayNameAndName = null;
          logger.debug("The  member type {0} stored in the system with Id : " + memberTypeId,
              memberTypeName);
        }
      } else {
        throw new PlatformException("Cannot get member type elements");
      }
    } else {
      throw new PlatformException("Member Type XML Schema null or Empty");
    }

  }
}
