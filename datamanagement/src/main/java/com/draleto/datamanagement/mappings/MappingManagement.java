/*
 * Validates, stores, queries and deletes mapping documents, which are XML files whose RawEntityMap
 * root ties a raw schema name and version to an entity schema name and version. A new mapping
 * flows from addNewMapping into validateMappingSchema, which parses the XML against the mapping
 * XSD, rejects a name and version already in use, checks that both schemas exist, and runs the
 * static compatibility and BaseReferenceData checks. Only after all checks pass is the XML stored
 * through the DAL and a JSON notice published on a topic built from the map name and version. The
 * query and delete methods read stored XML back from the DAL and parse the root attributes again
 * on each call. The DAL, the entity manager and the raw schema manager are either built by the
 * constructors in that order or injected.
 */
package com.draleto.datamanagement.mappings;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.messaging.MessagePublisher;
import com.draleto.common.exceptions.ParseException;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.StatelessStaticMethods;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.common.util.statuses.General;
import com.draleto.datamanagement.common.Constants;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.common.PlatformSchemaMessage;
import com.draleto.datamanagement.common.SchemaManagement;
import com.draleto.datamanagement.common.SchemaManagersFactory;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamanagement.entities.EntityManager;
import com.draleto.datamanagement.membertypes.MemberTypeManager;
import com.draleto.datamanagement.rawschemas.RawSchemaManagement;
import com.draleto.datamodel.schemas.EntitySchema;
import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Extends SchemaManagement, from which it inherits the messageBroker field and the createXMLDoc
 * and getSchema helpers used throughout; every parse of a mapping here goes through createXMLDoc
 * with the RawEntityMap root and the MappingStructure XSD.
 */
public class MappingManagement extends SchemaManagement {
    private static final BaseLogger logger = BaseLoggerFactory.getLogger(MappingManagement.class);

    /**
     * Tag of the root element of every mapping document; each method reads the map name, version
     * and both schema references from the first element with this tag.
     */
    public static final String RAW_ENTITY_MAP = "RawEntityMap";
    private static final String ENTITY_FIELD_ATTR = "entity_field";
    private static final String TYPE_ATTR = "type";
    private static final String RAW_FIELD_ATTR = "raw_field";
    /**
     * Used as an element tag, not an attribute: getElementsByTagName with this value returns the
     * field elements of both the mapping and the raw schema.
     */
    private static final String MEMBER_ATTR = "member";
    private static final String RAW_SCHEMA_NAME_ATTR = "raw_schema_name";
    private static final String RAW_SCHEMA_VERSION_ATTR = "raw_schema_version";
    private static final String ENTITY_SCHEMA_NAME_ATTR = "entity_schema_name";
    private static final String ENTITY_SCHEMA_VERSION_ATTR = "entity_schema_version";
    private static final String CONVERSION_ATTR = "type_conversion";
    private static final String NAME_ATTR = "name";
    private static final String VERSION_ATTR = "version";
    /**
     * Together with SYSTEM_ID, names the referenced entity and member that
     * validateMapRefToBaseComplete looks for in the entity schema's references.
     */
    private static final String BASE_REFERENCE_DATA = "BaseReferenceData";
    private static final String SYSTEM_ID = "SystemID";
    private static final String DATA_SCHEMA_TAG = "DataSchema";
    /**
     * Attribute on DataSchema elements of a raw schema; only the exact value "export" turns on the
     * relaxed export rules in checkMappingCompatibility.
     */
    private static final String IMPORT_EXPORT_ATTR = "importExport";

    /**
     * Resource name passed to getSchema to obtain the XSD that every mapping document is parsed
     * against.
     */
    public static final String MAPPING_STRUCTURE_XSD_XML = "MappingStructure.xsd.xml";

    /**
     * All persistence of mappings goes through this object; it is set either by initDAL or by the
     * injecting constructor, and no method here checks it for null.
     */
    protected MappingHBaseDAL dal;

    protected EntityManager entityManagement;
    protected RawSchemaManagement rawSchemaManagement;

    /**
     * Passes a null broker, so the collaborators are built without one as well.
     */
    public MappingManagement() throws PlatformException {
        this((MessageBroker) null);
    }

    /**
     * Uses the given table for the DAL, the entity manager and the raw schema manager, with a null
     * broker.
     */
    public MappingManagement(String schemaTableName) throws PlatformException {
        this(null, schemaTableName);
    }

    public MappingManagement(MessageBroker messageBroker) throws PlatformException {
        // The superclass must be set up first, because innerInitialize hands the same broker on to
        // every collaborator it builds.
        super(messageBroker);
        innerInitialize(messageBroker);
    }

    /**
     * Injecting constructor: it stores the three collaborators as given and, unlike the other
     * constructors, does not call init on the EntityManager, so the caller must pass one that is
     * ready for use.
     */
    public MappingManagement(MessageBroker messageBroker, RawSchemaManagement rawSchemaManagement,
                             EntityManager entityManagement, MappingHBaseDAL dal) {
        super(messageBroker);
        this.rawSchemaManagement = rawSchemaManagement;
        this.entityManagement = entityManagement;
        this.dal = dal;
    }

    public MessageBroker getMessageBroker() {
        return messageBroker;
    }

    public MappingManagement(MessageBroker messageBroker, String schemaTableName)
            throws PlatformException {
        // Same flow as the broker-only constructor, but every collaborator is bound to
        // schemaTableName instead of its default table.
        super(messageBroker);
        innerInitialize(messageBroker, schemaTableName);
    }

    /**
     * Builds the DAL first, then the entity manager with its member type manager, then the raw
     * schema manager; the protected init methods can be overridden by a subclass to replace any
     * step.
     */
    private void innerInitialize(MessageBroker broker) throws PlatformException {
        initDAL();

        initEntityManagement(broker);
        initSchemaManagement(broker);
    }

    /**
     * Same order as the single-argument variant, with every step given the same table name.
     */
    private void innerInitialize(MessageBroker broker, String schemaTableName) throws PlatformException {
        initDAL(schemaTableName);

        initEntityManagement(broker, schemaTableName);
        initSchemaManagement(broker, schemaTableName);
    }

    protected void initDAL() throws PlatformException {
        dal = new MappingHBaseDAL();
    }

    protected void initDAL(String schemaTableName) throws PlatformException {
        dal = new MappingHBaseDAL(schemaTableName);
    }

    protected void initSchemaManagement(MessageBroker broker, String schemaTableName) throws PlatformException {
        rawSchemaManagement = new RawSchemaManagement(broker, schemaTableName);
    }

    protected void initSchemaManagement(MessageBroker broker) throws PlatformException {
        rawSchemaManagement = new RawSchemaManagement(broker);
    }

    /**
     * The entity manager defaults to Constants.SCHEMAS_TABLE_NAME, while the no-argument DAL and
     * raw schema manager constructors choose their own defaults.
     */
    protected void initEntityManagement(MessageBroker broker) throws PlatformException {
        initEntityManagement(broker, Constants.SCHEMAS_TABLE_NAME);
    }

    /**
     * The entity manager and the member type manager come from the factory on the same table, and
     * init must link them before the entity manager answers any schema lookup.
     */
    protected void initEntityManagement(MessageBroker broker, String schemaTableName) throws PlatformException {
        entityManagement = SchemaManagersFactory.createEntityManager(broker, schemaTableName);
        MemberTypeManager memberTypeManager = SchemaManagersFactory.createMemberTypeManagement(broker, schemaTableName);
        entityManagement.init(memberTypeManager);
    }

    public EntityManager getEntityManagement() {
        return entityManagement;
    }

    /**
     * Stores a new mapping only after validateMappingSchema has accepted it; any failed check
     * throws before anything is written. Consumers are notified only after the store succeeds, so
     * a failed store publishes nothing, while a failed publish leaves the mapping stored and still
     * throws.
     */
    public void addNewMapping(String mappingXML) throws PlatformException, ParseException {
        Document newMapping = validateMappingSchema(mappingXML);

        // The document returned by validation is known to have a RawEntityMap root, so the first
        // element with that tag holds all of the mapping's header attributes.
        Element element = (Element) newMapping.getElementsByTagName(RAW_ENTITY_MAP).item(0);

        String mapName = element.getAttribute(NAME_ATTR);
        logger.info("adding new mapping schema: " + mapName);
        String mapVersion = element.getAttribute(VERSION_ATTR);
        String rawSchemaName = element.getAttribute(RAW_SCHEMA_NAME_ATTR);
        String rawSchemaVersion = element.getAttribute(RAW_SCHEMA_VERSION_ATTR);
        String entitySchemaName = element.getAttribute(ENTITY_SCHEMA_NAME_ATTR);
        String entitySchemaVersion = element.getAttribute(ENTITY_SCHEMA_VERSION_ATTR);

        try {
            // The map version is stored as a long from Version.convertToLong, next to the original
            // XML text and the four schema reference strings; a DAL failure is rethrown with the
            // SCHEMA_INCOMPATIBLE status.
            dal.storeMapNFlush(mapName, Version.convertToLong(mapVersion), mappingXML, rawSchemaName, rawSchemaVersion,
                    entitySchemaName, entitySchemaVersion);
        } catch (PlatformException e) {
            logger.error("error while storing the map {0} in DB", mapName);
            throw new PlatformException("error while storing the map in DB. ", e, DataManagement.SCHEMA_INCOMPATIBLE);
        }

        notifyConsumers(mapName, mapVersion);
        logger.info("The new mapping schema {0}:{1} stored in the system", mapName, mapVersion);
    }

    /**
     * Runs the checks in a fixed order, and the first failure logs and throws: XSD parse, unused
     * map name and version, raw schema exists, entity schema exists, field compatibility, then the
     * BaseReferenceData SystemID rule. Public so that a caller can validate without storing; it
     * returns the parsed document.
     */
    public Document validateMappingSchema(String mappingXML) throws PlatformException {
        // createXMLDoc returning null stands for XML that failed to parse or failed the XSD; that
        // case is reported as INVALID_PARAMS.
        Document newMapping = createXMLDoc(mappingXML, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));

        // sanity check
        if (newMapping == null) {
            logger.error("the mapping didn't pass the validation or not a valid XML");
            throw new PlatformException("the enum didn't pass the validation or not a valid XML. ",
                    General.INVALID_PARAMS);
        }

        Element element = (Element) newMapping.getElementsByTagName(RAW_ENTITY_MAP).item(0);

        String mapName = element.getAttribute(NAME_ATTR);
        String mapVersion = element.getAttribute(VERSION_ATTR);
        String rawSchemaName = element.getAttribute(RAW_SCHEMA_NAME_ATTR);
        String rawSchemaVersion = element.getAttribute(RAW_SCHEMA_VERSION_ATTR);
        String entitySchemaName = element.getAttribute(ENTITY_SCHEMA_NAME_ATTR);
        String entitySchemaVersion = element.getAttribute(ENTITY_SCHEMA_VERSION_ATTR);

        // check existing map version
        String strExistingSchema = dal.getMapping(mapName, Version.convertToLong(mapVersion));
        if (strExistingSchema != null) {
            String msg = String.format("The mapping %s:%s already exist. ", mapName, mapVersion);
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_VERSION_ALREADY_EXIST);
        }

        // Both referenced schemas must exist before their contents are read below, and the
        // versions are compared as longs from Version.convertToLong.
        if (!rawSchemaManagement.isSchemaExist(rawSchemaName, Version.convertToLong(rawSchemaVersion))) {
            String msg = "wrong mapping schema sources. raw schema " + rawSchemaName + ':' + rawSchemaVersion
                    + " doesn't exist";
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
        }

        if (!entityManagement.isSchemaExist(entitySchemaName, Version.convertToLong(entitySchemaVersion))) {
            String msg = "wrong mapping schema sources. entity schema " + entitySchemaName + ':' + entitySchemaVersion
                    + " doesn't exist";
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
        }

        // checking compatibility if both contain the same field names and the same type
        // 1. validate the RawSchema
        String rawSchema = rawSchemaManagement.getFlattenRawSchemaXml(rawSchemaName, rawSchemaVersion);
        Document rawDoc = createXMLDoc(rawSchema, DATA_SCHEMA_TAG, getSchema("RawSchemaStructure.xsd.xml"));

        // build entity doc
        EntitySchema entitySchema = entityManagement.getEntitySchema(entitySchemaName, entitySchemaVersion);

        checkMappingCompatibility(newMapping, rawDoc, entitySchema);

        // checking if mapping to BaseReferenceData.SystemID is complete
        validateMapRefToBaseComplete(newMapping, entitySchemaName, entitySchemaVersion);
        return newMapping;
    }

    // The system requires that if a field holds a reference to a refData then we should see mapping for the field that
    // held the refData.SystemID
    private void validateMapRefToBaseComplete(Document newMapping,
                                              String entitySchemaName, String entitySchemaVersion)
            throws PlatformException {
        // Scans the entity schema's reference members: any reference to BaseReferenceData sets the
        // first flag, and the first one found that targets its SystemID member sets the second
        // flag and records the referencing member's name. Example: with A referencing
        // BaseReferenceData.Code and B referencing BaseReferenceData.SystemID, the scan ends with
        // both flags true and memberNameSystemID set to B, so the mapping must map entity field B.
        // When several members reference SystemID, the one checked depends on the set's iteration
        // order.
        Boolean isRefToBaseExist = false;
        Boolean isSystemIDExist = false;
        String memberNameSystemID = null;

        EntitySchema entitySchema = entityManagement.getEntitySchema(entitySchemaName, entitySchemaVersion);
        Set<EntitySchema.Member> referencingMembers = entitySchema.getAllReferences();

        for (EntitySchema.Member member : referencingMembers) {
            EntitySchema.Member.ReferencedMember referencedMember = member.getReferencedMember();
            String refEntityName = referencedMember.getEntityName();
            if (!refEntityName.equals(BASE_REFERENCE_DATA)) {
                continue;
            } else {
                isRefToBaseExist = true;
            }

            String refMemberName = referencedMember.getMemberName();
            if (refMemberName.equals(SYSTEM_ID)) {
                isSystemIDExist = true;
                memberNameSystemID = member.getName();
                break;
            }
        }

        // An entity schema with no reference to BaseReferenceData needs no SystemID mapping, so
        // the mapping is accepted as is.
        if (!isRefToBaseExist) {
            return;
        }

        // This case is an error in the stored entity schema rather than in the mapping, so it is
        // reported with INTERNAL_ERROR.
        if (isRefToBaseExist & !isSystemIDExist) {
            String msg = new StringBuilder().append("existing entity schema [").append(entitySchemaName).append(':')
                    .append(entitySchemaVersion).append("] reference to ").append(BASE_REFERENCE_DATA)
                    .append(" is incomplete. It misses reference to ").append(SYSTEM_ID).toString();
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.INTERNAL_ERROR);
        }

        // Accepts as soon as any member element's entity_field equals the recorded member name
        // exactly, with case counting; otherwise the loop falls through to the INCOMPLETE_MAPPING
        // error.
        NodeList mappingNodes = newMapping.getElementsByTagName(MEMBER_ATTR);
        for (int i = 0; i < mappingNodes.getLength(); i++) {
            Node entityFieldAttr = mappingNodes.item(i).getAttributes().getNamedItem(ENTITY_FIELD_ATTR);

            if (memberNameSystemID != null && memberNameSystemID.equals(entityFieldAttr.getNodeValue())) {
                return;
            }
        }

        String msg = new StringBuilder().append("missing mapping to entity member ").append(memberNameSystemID)
                .append(" as it holds ").append("the reference to ").append(BASE_REFERENCE_DATA).append('.')
                .append(SYSTEM_ID).toString();
        logger.error(msg);
        throw new PlatformException(msg, DataManagement.INCOMPLETE_MAPPING);
    }

    /**
     * Publishes one JSON message built from the map name and version. JSON conversion runs before
     * the try block, so its ParseException propagates directly, while any exception from creating
     * the publisher or sending is wrapped as MESSAGE_QUEUE_EXCEPTION.
     */
    private void notifyConsumers(String mapName, String mapVersion) throws PlatformException, ParseException {
        PlatformSchemaMessage platformSchemaMessage = new PlatformSchemaMessage(mapName, mapVersion);

        String msg = JsonHelper.convertToJson(platformSchemaMessage);

        MessagePublisher publisher = null;
        try {
            // create topic URI
            String topicName = new StringBuilder().append("dataType:Mapping.schemaName:").append(mapName).append('.')
                    .append("version").append(':').append(mapVersion).toString();
            publisher = this.messageBroker.createPublisher();
            publisher.send(topicName, msg);
        } catch (Exception e) {
            logger.error("Message Queue failure");
            throw new PlatformException("Message Queue failure. ", e, DataManagement.MESSAGE_QUEUE_EXCEPTION);
        } finally {
            // A fresh publisher is made for each notification and closed here whether or not the
            // send worked; a close error is only logged.
            StatelessStaticMethods.closeIfNotNullAndLogErrorIfHadOne(publisher, logger);
        }
    }

    /**
     * Cross-checks the mapping against the raw schema and the entity schema. For an export raw
     * schema the duplicate, key and computed-member checks are skipped and the type check allows
     * type_conversion, but every mapped field must still exist on both sides with a known type.
     */
    private static void checkMappingCompatibility(Document newMapping, Document rawDoc, EntitySchema entitySchema)
            throws PlatformException {
        NodeList mappingNodes = newMapping.getElementsByTagName(MEMBER_ATTR);
        NodeList rawNodes = rawDoc.getElementsByTagName(MEMBER_ATTR);

        // The map name and raw schema name are read only to label error and debug messages.
        String mapName = ((Element) newMapping.getElementsByTagName(RAW_ENTITY_MAP).item(0)).getAttribute(NAME_ATTR);
        String rawName = ((Element) newMapping.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                .getAttribute(RAW_SCHEMA_NAME_ATTR);

        // check if this is export raw schema
        boolean isExportRawSchema = isExportRawSchema(rawDoc, rawName);

        if (!isExportRawSchema) {
            // check duplicate fields in mapping
            checkDuplicateFieldsInMapping(mapName, mappingNodes);
        }

        // check fields Element and type
        Map<String, MemberType> memberTypesMap = new HashMap<String, MemberType>();

        Map<String, EntitySchema.Member> members = entitySchema.getAllMembers();

        // build map of member name to its type
        for (EntitySchema.Member member : members.values()) {
            MemberType memberType = member.getType();
            memberTypesMap.put(memberType.getName(), memberType);
        }

        checkRawEntityFieldTypes(rawNodes, mappingNodes, memberTypesMap, isExportRawSchema);

        // check mandatory key fields
        Map<String, EntitySchema.Key> keys = entitySchema.getKeys();
        // An entity schema without keys imposes no mandatory fields, so the check is skipped as
        // well as for export schemas.
        if (!isExportRawSchema && !keys.isEmpty()) {
            checkMandatoryFields(mappingNodes, keys);
        }

        // check no mapping to computed members
        Map<String, EntitySchema.ComputedMember> computedMembers = entitySchema.getComputedMembers();

        if (!isExportRawSchema) {
            checkNoMappingToComputedMembers(mappingNodes, computedMembers);
        }
    }

    /**
     * Returns true at the first DataSchema element whose importExport attribute equals "export"
     * exactly. DOM's getAttribute yields an empty string for a missing attribute, so such elements
     * are skipped, and any other value, such as "import", lets the scan go on and ends in false.
     */
    private static boolean isExportRawSchema(Document rawDoc, String rawName) {
        NodeList nList = rawDoc.getElementsByTagName(DATA_SCHEMA_TAG);

        for (int i = 0; i < nList.getLength(); i++) {

            Element eElement = (Element) nList.item(i);

            String importExport = eElement.getAttribute(IMPORT_EXPORT_ATTR);

            if (importExport.isEmpty()) {
                continue;
            } else {
                if ("export".equals(importExport)) {
                    logger.debug("Raw schema: {0} is export", rawName);
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Rejects the mapping if any member element's entity_field matches a computed member name
     * ignoring case; for example, computed member Total and entity_field total fail. Elements
     * without attributes are skipped, and the first match throws.
     */
    private static void checkNoMappingToComputedMembers(NodeList mappingNodes,
                                                        Map<String, EntitySchema.ComputedMember> computedMembers)
            throws PlatformException {
        for (int i = 0; i < mappingNodes.getLength(); i++) {

            if (mappingNodes.item(i).hasAttributes()) {
                Node field = mappingNodes.item(i).getAttributes().getNamedItem(ENTITY_FIELD_ATTR);

                for (String computeMemberName : computedMembers.keySet()) {
                    if (field.getNodeValue().equalsIgnoreCase(computeMemberName)) {
                        String msg = String.format(
                                "Error in mapping validation. there is a mapping to a computed member field %s.",
                                computeMemberName);
                        logger.error(msg);
                        throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
                    }
                }
            }
        }
    }

    /**
     * Throws when the same entity_field value, compared exactly, appears on two member elements;
     * repeated raw_field values do not cause an error. Elements without attributes are ignored.
     */
    private static void checkDuplicateFieldsInMapping(String mapName, NodeList mappingNodes) throws PlatformException {
        Collection<String> rawFields = new ArrayList<String>();
        Collection<String> entityFields = new ArrayList<String>();

        for (int i = 0; i < mappingNodes.getLength(); i++) {

            if (mappingNodes.item(i).hasAttributes()) {
                Node rawFieldAttr = mappingNodes.item(i).getAttributes().getNamedItem(RAW_FIELD_ATTR);
                Node entityFieldAttr = mappingNodes.item(i).getAttributes().getNamedItem(ENTITY_FIELD_ATTR);

                String rawFieldName = rawFieldAttr.getNodeValue();
                String entityFieldName = entityFieldAttr.getNodeValue();

                rawFields.add(rawFieldName);
                if (entityFields.contains(entityFieldName)) {
                    String msg = String.format("Error in mapping validation. entity field %s is mapped twice",
                            entityFieldName);
                    logger.error(msg);
                    throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
                }
                entityFields.add(entityFieldName);
            }
        }
    }

    /**
     * Loads every stored mapping, parses each one and keeps the original XML strings whose entity
     * schema name and version equal the arguments as plain strings, so versions 1.0 and 1 count as
     * different. Any exception from the DAL or from parsing is wrapped as DATA_ACCESS_GET_FAILED.
     */
    public List<String> getAllMappingToEntitySchemaXml(String entitySchemaName, String entitySchemaVersion)
            throws PlatformException {
        List<String> allMappingsToEntity = new ArrayList<String>();
        try {
            List<String> allMappings = getAllMappings();
            for (String mapping : allMappings) {
                Document map = createXMLDoc(mapping, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));
                Element element = (Element) map.getElementsByTagName(RAW_ENTITY_MAP).item(0);
                String entityName = element.getAttribute(ENTITY_SCHEMA_NAME_ATTR);
                String entityVersion = element.getAttribute(ENTITY_SCHEMA_VERSION_ATTR);

                if (entitySchemaName.equals(entityName) && entitySchemaVersion.equals(entityVersion)) {
                    allMappingsToEntity.add(mapping);
                }
            }

        } catch (Exception e) {
            String msg = String.format("Error in getting all mappings to entity %s:%s. ", entitySchemaName,
                    entitySchemaVersion);
            logger.error(msg);
            throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
        }
        return allMappingsToEntity;
    }

    /**
     * Returns the DAL's list of all mapping XML strings unchanged; several callers here parse each
     * entry themselves.
     */
    public List<String> getAllMappings() throws PlatformException {
        return dal.getAllMaps();
    }

    /**
     * For each mapping member element: looks up the entity field's data type, then the raw field's
     * declared type, normalises the raw type name, and resolves it to a MemberDataType. The entity
     * lookup runs first, so an unknown entity field is reported before an unknown raw field.
     * Example: raw type decimal becomes float and passes only if valueByName("float") gives the
     * same constant as the entity member's data type.
     */
    private static void checkRawEntityFieldTypes(NodeList rawNodes, NodeList mappingNodes,
                                                 Map<String, MemberType> memberTypesMap, boolean isExportRawSchema)
            throws PlatformException {
        for (int i = 0; i < mappingNodes.getLength(); i++) {

            if (mappingNodes.item(i).hasAttributes()) {
                Node rawFieldAttr = mappingNodes.item(i).getAttributes().getNamedItem(RAW_FIELD_ATTR);
                Node entityFieldAttr = mappingNodes.item(i).getAttributes().getNamedItem(ENTITY_FIELD_ATTR);
                Node conversionAttr = mappingNodes.item(i).getAttributes().getNamedItem(CONVERSION_ATTR);

                MemberDataType entityMemberDataType = getFieldType(memberTypesMap, entityFieldAttr.getNodeValue());
                String rawFieldType = getFieldType(rawNodes, rawFieldAttr.getNodeValue());

                rawFieldType = fitRawFieldTypeToMemberType(rawFieldType);

                MemberDataType rawMemberDataType = MemberDataType.valueByName(rawFieldType);

                // A raw type name that no MemberDataType matches is always rejected, even for
                // export schemas with type_conversion set.
                if (rawMemberDataType == null) {
                    String msg = String.format(
                            "Error in mapping validation. %s of type %s is not compatible to any possible type of MemberDataType.",
                            rawFieldAttr, rawFieldType);
                    logger.error(msg);
                    throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
                } else if (rawMemberDataType != entityMemberDataType) {
                    // an export raw schema skips the type check for fields whose type_conversion property is true
                    if (!isExportRawSchema || conversionAttr == null || !"true".equals(conversionAttr.getNodeValue())) {
                        String msg = String.format(
                                "Error in mapping validation. %s of type %s is not compatible to %s of type %s. ",
                                rawFieldAttr, rawFieldType, entityFieldAttr, entityMemberDataType.getName());
                        logger.error(msg);
                        throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
                    }
                }
            }
        }
    }

    /**
     * Renames three raw type names, matched ignoring case, to the names MemberDataType uses:
     * decimal to float, int to integer, datetime to date; for example DateTime becomes date. Any
     * other name, such as String, is returned unchanged with its case intact.
     */
    private static String fitRawFieldTypeToMemberType(String rawFieldType) {
        String fieldType = rawFieldType;

        if ("decimal".equalsIgnoreCase(rawFieldType)) {
            fieldType = "float";
        }

        if ("int".equalsIgnoreCase(rawFieldType)) {
            fieldType = "integer";
        }

        if ("datetime".equalsIgnoreCase(rawFieldType)) {
            fieldType = "date";
        }

        return fieldType;
    }

    /**
     * Returns the type attribute of the first element whose name attribute equals fieldName
     * exactly; elements without a name are passed over. A matching element without a type gives
     * SCHEMA_VALIDATION_ERROR, while no matching element at all gives SCHEMA_INCOMPATIBLE.
     */
    private static String getFieldType(NodeList membersNodes, String fieldName) throws PlatformException {

        for (int i = 0; i < membersNodes.getLength(); i++) {
            if (membersNodes.item(i).hasAttributes()) {
                Node nameAttr = membersNodes.item(i).getAttributes().getNamedItem(NAME_ATTR);

                if (null != nameAttr && nameAttr.getNodeValue().equals(fieldName)) {
                    Node typeAttr = membersNodes.item(i).getAttributes().getNamedItem(TYPE_ATTR);

                    if (null != typeAttr) {
                        return typeAttr.getNodeValue();
                    } else {
                        String msg = String.format("Error while trying to get field type. type is missing for field %s. ",
                                fieldName);
                        logger.error(msg);
                        throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
                    }
                }
            }
        }
        String msg = String.format("Error while trying to get field type. field %s is missing in schema. ", fieldName);
        logger.error(msg);
        throw new PlatformException(msg, DataManagement.SCHEMA_INCOMPATIBLE);
    }

    /**
     * Overload for the entity side: a missing key throws SCHEMA_VALIDATION_ERROR, otherwise the
     * member type's data type is returned.
     */
    private static MemberDataType getFieldType(Map<String, MemberType> memberTypesMap, String fieldName)
            throws PlatformException {

        if (!memberTypesMap.containsKey(fieldName)) {
            String msg = String.format(
                    "Error while trying to get field type. Field: %s is missing in MemberDataType map . ", fieldName);
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
        }

        MemberType memberType = memberTypesMap.get(fieldName);
        return memberType.getDataType();
    }

    /**
     * Every key name must match some member element's entity_field ignoring case; the inner scan
     * stops at the first match. Example: keys Id and Region with entity fields id and Name fail on
     * Region. The error message does not say which key is missing.
     */
    private static void checkMandatoryFields(NodeList mappingNodes, Map<String, EntitySchema.Key> keys)
            throws PlatformException {

        for (String keyName : keys.keySet()) {
            Boolean isKeyExistInMapping = false;

            for (int j = 0; j < mappingNodes.getLength(); j++) {
                if (mappingNodes.item(j).hasAttributes()) {
                    Node field = mappingNodes.item(j).getAttributes().getNamedItem(ENTITY_FIELD_ATTR);

                    if (field.getNodeValue().equalsIgnoreCase(keyName)) {
                        isKeyExistInMapping = true;

                        break;
                    }
                }
            }

            if (!isKeyExistInMapping) {
                String msg = "Error in mapping validation. entity schema key fields are not all part of the mapping schema. ";
                logger.error(msg);
                throw new PlatformException(msg, DataManagement.SCHEMA_INCOMPATIBLE);
            }
        }
    }

    /**
     * Looks a mapping up by its raw and entity schema pair rather than by map name; the versions
     * are passed on as strings without conversion.
     */
    public String getMappingSchemaXml(String rawSchemaName, String rawSchemaVersion, String entitySchemaName,
                                      String entitySchemaVersion) throws PlatformException {
        return dal.getMapping(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion);
    }

    /**
     * A null list from the DAL is reported as DATA_ACCESS_GET_FAILED, while an empty list is
     * returned as is.
     */
    public List<String> getMappingSchemaVersions(String mappingSchemaName) throws PlatformException {
        List<String> versions = dal.getAllSchemaVersions(mappingSchemaName);
        if (null == versions) {
            String msg = String.format("Error while trying to get all version of mapping schema %s from DB. ",
                    mappingSchemaName);
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.DATA_ACCESS_GET_FAILED);
        }
        return versions;
    }

    /**
     * A null version selects the latest stored content for the name; otherwise the version is
     * converted to a long. A null result means the mapping was not found, as validateMappingSchema
     * relies on.
     */
    public String getMappingSchemaXml(String mapName, CharSequence mapVersion) throws PlatformException {
        if (null == mapVersion) {
            return dal.getLatestSchemaContent(mapName);
        } else {
            return dal.getMapping(mapName, Version.convertToLong(mapVersion));
        }
    }

    /**
     * Reads the mapping through the CharSequence overload so that deleteMappingSchema can recover
     * its schema references before the normal delete.
     */
    public void deleteMappingSchemaXml(String mapName, String mapVersion) throws PlatformException {
        logger.debug("delete mapping schema xml {0}:{1}", mapName, mapVersion);

        String mappingSchemaXml = getMappingSchemaXml(mapName, mapVersion);
        deleteMappingSchema(mapName, mapVersion, mappingSchemaXml, Boolean.FALSE);
    }

    /**
     * Reads the XML from the archived mappings rather than the active ones, so a force delete
     * targets an archived version.
     */
    public void forceDeleteMappingSchemaXml(String mapName, String mapVersion) throws PlatformException {
        logger.debug("force delete mapping schema xml {0}:{1}", mapName, mapVersion);

        String mappingSchemaXml = dal.getArchivedMapping(mapName, Version.convertToLong(mapVersion));
        deleteMappingSchema(mapName, mapVersion, mappingSchemaXml, Boolean.TRUE);
    }

    /**
     * A null XML means the mapping was not found and gives SCHEMA_DOES_NOT_EXIST. Otherwise the
     * stored XML is parsed again to recover the raw and entity schema names and versions that the
     * DAL delete needs along with the map key. Only a PlatformException from the DAL is wrapped,
     * as DATA_ACCESS_UPDATE_FAILED.
     */
    private void deleteMappingSchema(String mapName, String mapVersion, String mappingSchemaXml, boolean forceDelete)
            throws PlatformException {
        // sanity check - the map exist
        if (null == mappingSchemaXml) {
            String msg = String.format("Mapping schema %s can't be deleted because it does not exist. ", mapName);
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
        }

        Document doc = createXMLDoc(mappingSchemaXml, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));

        String rawSchema = ((Element) doc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                .getAttribute(RAW_SCHEMA_NAME_ATTR);
        String rawVersion = ((Element) doc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                .getAttribute(RAW_SCHEMA_VERSION_ATTR);
        String entitySchema = ((Element) doc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                .getAttribute(ENTITY_SCHEMA_NAME_ATTR);
        String entityVersion = ((Element) doc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                .getAttribute(ENTITY_SCHEMA_VERSION_ATTR);

        try {
            if (forceDelete) {
                dal.forceDeleteMapping(mapName, Version.convertToLong(mapVersion), rawSchema, rawVersion, entitySchema,
                        entityVersion);
            } else {
                dal.deleteMapping(mapName, Version.convertToLong(mapVersion), rawSchema, rawVersion, entitySchema,
                        entityVersion);
            }
        } catch (PlatformException e) {
            String msg = String.format("Error while trying to delete mapping schema %s:%s from DB. ", mapName, mapVersion);
            logger.error(msg);
            throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
        }
    }

    /**
     * Returns the DAL's mappings built on the given raw schema; a DAL failure is rewrapped as
     * DATA_ACCESS_GET_FAILED.
     */
    public List<String> getAllMappingSchemaXml(String rawSchemaName, String rawSchemaVersion) throws PlatformException {
        try {
            return dal.getAllMapsForRawSchema(rawSchemaName, rawSchemaVersion);
        } catch (PlatformException e) {
            String msg = String.format("Error in getting all mapping schema according the raw schema %s. ", rawSchemaName);
            logger.error(msg);
            throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
        }
    }

    /**
     * Removes duplicate names while keeping first-seen order; for example A, B, A gives A, B. An
     * IOException from the DAL is wrapped as DATA_ACCESS_GET_FAILED.
     */
    public List<String> getAllMappingNames() throws PlatformException {
        List<String> res = new ArrayList<String>();

        try {
            List<String> allMapNames = dal.getAllMapNames();
            for (String mapName : allMapNames) {
                if (!res.contains(mapName)) {
                    res.add(mapName);
                }
            }
        } catch (IOException e) {
            String msg = "Error in getting all mapping schema names.";
            logger.error(msg);
            throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
        }
        return res;
    }

    /**
     * Same de-duplication as getAllMappingNames, applied to the archived mapping names.
     */
    public List<String> getAllArchivedMappingNames() throws PlatformException {
        List<String> res = new ArrayList<String>();

        try {
            List<String> allMapNames = dal.getAllArchivedMapNames();
            for (String mapName : allMapNames) {
                if (!res.contains(mapName)) {
                    res.add(mapName);
                }
            }
        } catch (IOException e) {
            String msg = "Error in getting all archived mapping schema names.";
            logger.error(msg);
            throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
        }
        return res;
    }

    public List<SchemaNameAndVersion> getMappingNamesAndVersions(String rawSchemaName, String rawSchemaVersion)
            throws PlatformException {
        // first version found for each mapping name built on the given raw schema
        logger.debug("get mapping names and versions according raw schema {0}:{1}", rawSchemaName, rawSchemaVersion);
        // First means first in the order getAllMapsForRawSchema returns, not the highest version;
        // for example M v2, M v1, N v1 gives (M, 2) and (N, 1). A null list yields an empty
        // result.
        List<SchemaNameAndVersion> mapNamesAndVersions = new ArrayList<SchemaNameAndVersion>();
        List<String> allMaps = getAllMappingSchemaXml(rawSchemaName, rawSchemaVersion);
        Collection<String> allMappingNames = new ArrayList<String>();

        if (null != allMaps) {
            for (String map : allMaps) {
                Document xmlDoc = createXMLDoc(map, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));
                String mapName = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0)).getAttribute(NAME_ATTR);
                if (!allMappingNames.contains(mapName)) {
                    String version = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                            .getAttribute(VERSION_ATTR);
                    mapNamesAndVersions.add(new SchemaNameAndVersion(mapName, version));
                    allMappingNames.add(mapName);
                }
            }
        }
        return mapNamesAndVersions;
    }

    /**
     * A null mapVersion resolves to the latest mapping; the entity group is then looked up for the
     * entity schema named in that mapping.
     */
    public EntitySchemaNameAndVersion getEntityNameAndVersion(String mapName, CharSequence mapVersion)
            throws PlatformException {
        // get the map
        String mapXml = getMappingSchemaXml(mapName, mapVersion);

        Document doc = createXMLDoc(mapXml, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));
        Element element = (Element) doc.getElementsByTagName(RAW_ENTITY_MAP).item(0);
        String entitySchemaName = element.getAttribute(ENTITY_SCHEMA_NAME_ATTR);
        String entitySchemaVersion = element.getAttribute(ENTITY_SCHEMA_VERSION_ATTR);

        String entityGroup = entityManagement.getEntityGroup(entitySchemaName, entitySchemaVersion);
        return new EntitySchemaNameAndVersion(entitySchemaName, entitySchemaVersion, entityGroup);
    }

    public Map<SchemaNameAndVersion, List<String>> getAllEntitiesWithMappings() throws PlatformException {
        // group mapping names by the entity schema name and version they map to
        logger.debug("getting All Entities with mappings");

        // Each stored mapping adds its name to the list for its entity schema, so a map name
        // appears once for every stored version. Grouping depends on SchemaNameAndVersion's equals
        // and hashCode, since it is the HashMap key.
        Map<SchemaNameAndVersion, List<String>> entitySchemaNamesAndVersions = new HashMap<SchemaNameAndVersion, List<String>>();

        List<String> allMaps;
        try {
            // Any failure while listing the mappings is wrapped as DATA_ACCESS_GET_FAILED before
            // parsing starts.
            allMaps = getAllMappings();
        } catch (Exception e) {
            String msg = "Error in getting all mapping schemas.";
            logger.error(msg);
            throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
        }

        if (null != allMaps) {
            for (String map : allMaps) {
                Document xmlDoc = createXMLDoc(map, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));
                String entitySchemaName = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                        .getAttribute(ENTITY_SCHEMA_NAME_ATTR);
                String entitySchemaVersion = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                        .getAttribute(ENTITY_SCHEMA_VERSION_ATTR);
                String mapName = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0)).getAttribute(NAME_ATTR);

                SchemaNameAndVersion entityNameAndVersion = new SchemaNameAndVersion(entitySchemaName, entitySchemaVersion);
                List<String> maps = entitySchemaNamesAndVersions.get(entityNameAndVersion);
                if (maps == null) {
                    maps = new ArrayList<String>();
                }
                maps.add(mapName);
                entitySchemaNamesAndVersions.put(entityNameAndVersion, maps);
            }
        }
        logger.debug("returning All Entity Schema Names And Versions");
        return entitySchemaNamesAndVersions;
    }

    public Set<EntitySchema> getMappedEntitiesFromRawSchema(String rawSchemaName,
                                                            String rawSchemaVersion) throws PlatformException {
        // Collects the entity schemas of all mappings built on the raw schema; two mappings to the
        // same entity count once only as far as EntitySchema's equals and hashCode allow.
        Set<EntitySchema> mappedEntities = new HashSet<EntitySchema>();

        List<String> allMappingsFromRawSchema;
        try {
            // getAllMappingSchemaXml already wraps DAL failures, so an error here reaches the
            // caller wrapped twice, with no status code on the outer exception.
            allMappingsFromRawSchema = getAllMappingSchemaXml(rawSchemaName, rawSchemaVersion);
        } catch (Exception e) {
            logger.error("Error occurred while getting all mappings");
            throw new PlatformException("Error occurred while getting all mappings. ", e);
        }

        if (null != allMappingsFromRawSchema) {
            for (String map : allMappingsFromRawSchema) {
                Document xmlDoc = createXMLDoc(map, RAW_ENTITY_MAP, getSchema(MAPPING_STRUCTURE_XSD_XML));
                String entityName = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                        .getAttribute(ENTITY_SCHEMA_NAME_ATTR);
                String entityVersion = ((Element) xmlDoc.getElementsByTagName(RAW_ENTITY_MAP).item(0))
                        .getAttribute(ENTITY_SCHEMA_VERSION_ATTR);

                logger.debug("found mapped entity {0}:{1} from raw schema {2}", entityName, entityVersion, rawSchemaName);
                EntitySchema mappedEntitySchema = entityManagement.getEntitySchema(entityName, entityVersion);
                mappedEntities.add(mappedEntitySchema);
            }
        }
        return mappedEntities;
    }
}
