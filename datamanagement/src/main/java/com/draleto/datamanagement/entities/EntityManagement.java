/*
 * Stores, loads, validates and deletes entity schemas that arrive as XML, turning each stored XML
 * document into an EntitySchema through its builder and resolving the base schema, member types
 * and references on the way. Reads and writes go through the EntityHBaseDAL in hbaseDAL. Member
 * types come from the MemberTypeManager that init must supply before any schema with members is
 * parsed. Mapping lookups come from a MappingManagement created lazily on first use. Adding or
 * updating a schema runs parse, then validate, then store, then publishes one broker message per
 * entity in the new schema's hierarchy; deletion first checks mappings, the base group and
 * references from every other stored schema.
 */
package com.draleto.datamanagement.entities;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.messaging.MessagePublisher;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.StatelessStaticMethods;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.common.Constants;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.common.PlatformSchemaMessage;
import com.draleto.datamanagement.common.SchemaManagement;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamanagement.common.SchemaXmlAndId;
import com.draleto.datamanagement.common.xml.EntitySchemaXML;
import com.draleto.datamanagement.mappings.MappingManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManager;
import com.draleto.datamodel.schemas.EntitySchema;
import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;
import com.draleto.datamodel.schemas.types.PropertyValueType;
import com.draleto.unified.data.model.code.EntityCodeGenerator;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.jms.JMSException;

import org.javatuples.Pair;

/**
 * The messageBroker used by getMappingManagement, finishGroupUpdate and notifyConsumers is
 * inherited from SchemaManagement and set through the super constructor calls below.
 */
public class EntityManagement extends SchemaManagement implements EntityManager {
	
	protected static final BaseLogger logger = BaseLoggerFactory.getLogger(EntityManagement.class);
	
	/**
	 * Id handed to the builder for a schema that has not been read back from storage;
	 * parseEntitySchema(EntitySchemaXML) and the create branch of updateEntitySchemaXML both
	 * produce schemas carrying it.
	 */
	public static final short NOT_ALLOCATED_ID = -1;
	/**
	 * Group value that validateEntitySchemaCanBeDeleted refuses to delete.
	 */
	private static final String BASE_ENTITY_GROUP = "CCIH";
	/**
	 * This name and the next three constants are compared exactly against referenced entity names,
	 * base-schema names and referenced member names in the reference and enriched-member
	 * validations.
	 */
	private static final String BASE_EXTERNAL_CUSTOMER = "BaseExternalCustomer";
	private static final String PLATFORM_CUSTOMER_ID = "PlatformCustomerID";
	private static final String BASE_REFERENCE_DATA = "BaseReferenceData";
	private static final String PLATFORM_REFERENCE_DATA_ID = "PlatformRefernceDataID";
	/**
	 * Public so that other code can use the same names; here only validateReferenceNameAndField
	 * uses the pair, as its third accepted reference target.
	 */
	public static final String BASE_UUA_AGENT_SCHEMA_NAME = "BaseUUAAgent";
	public static final String UNIFIED_ADMIN_ID_MEMBER_NAME = "UnifiedAdminID";
	/**
	 * validateInheritance rejects a schema whose own name equals this value.
	 */
	private static final String BASE_PLATFORM_CATEGORY = "BasePlatformCategory";
	
	/**
	 * Every read, write and delete in this class goes through this DAL; all constructors set it
	 * except the two that call innerInitialize only after super returns.
	 */
	protected EntityHBaseDAL hbaseDAL;
	/**
	 * Stays null until init is called; member parsing dereferences it without a check, and
	 * getEntityMemberTypesXML checks it explicitly.
	 */
	protected MemberTypeManager memberTypeManager;
	/**
	 * May be injected or left null; getMappingManagement creates it on first use.
	 */
	private MappingManagement mappingManagement;
	/**
	 * When still null at first mapping access, getMappingManagement fills it with
	 * Constants.SCHEMAS_TABLE_NAME.
	 */
	private String schemaTableName = null;

	public EntityManagement() throws Exception {
		// The cast is needed because a bare null would match both the MessageBroker and the String
		// constructors and the call would not compile.
		this((MessageBroker)null);
	}
	
	public EntityManagement(String schemaTableName) throws Exception {
		// The delegate already stores schemaTableName and builds a DAL on that table, so the
		// assignment that follows writes the same value again.
		this(null, schemaTableName);
		this.schemaTableName = schemaTableName;
	}

	public EntityManagement(MessageBroker messageBroker) throws Exception {
		// Builds a DAL with its default table; mappingManagement stays null and is created lazily.
		super(messageBroker);
		innerInitialize();
	}
	
	public EntityManagement(MessageBroker messageBroker, String schemaTableName) throws Exception {
		super(messageBroker);
		this.schemaTableName = schemaTableName;
		// The DAL is bound to the given table, and the same name is reused later when
		// MappingManagement is created lazily.
		innerInitialize(schemaTableName);
	}
	
	public EntityManagement(MessageBroker messageBroker, EntityHBaseDAL entityDAL) {
		super(messageBroker);
		// Takes a ready DAL; schemaTableName stays null, so lazy MappingManagement creation falls
		// back to the default table.
		hbaseDAL = entityDAL;
	}
	
	public EntityManagement(MessageBroker messageBroker, EntityHBaseDAL entityDAL, MappingManagement mappingManagement) {
		super(messageBroker);
		hbaseDAL = entityDAL;
		// Both collaborators injected, so getMappingManagement returns this instance without
		// creating one.
		this.mappingManagement = mappingManagement;
	}
	
	public EntityManagement(MessageBroker messageBroker, EntityHBaseDAL entityDAL, MappingManagement mappingManagement, 
			String schemaTableName) {
		super(messageBroker);
		hbaseDAL = entityDAL;
		this.mappingManagement = mappingManagement;
		this.schemaTableName = schemaTableName;
	}

	/**
	 * Creates MappingManagement at most once and caches it in the field. The broker-taking
	 * constructor is used only when a broker exists; otherwise the table-only constructor is used.
	 */
	public MappingManagement getMappingManagement() throws PlatformException {
		if (mappingManagement == null) {
			if (schemaTableName == null) {
				// Writes the default into the field itself, so later calls see the same table
				// name.
				schemaTableName = Constants.SCHEMAS_TABLE_NAME;
			}
			if (messageBroker == null) {
				mappingManagement = new MappingManagement(schemaTableName);
			} else {
				mappingManagement = new MappingManagement(messageBroker, schemaTableName);
			}
		}
		return mappingManagement;
	}
	
	@Override
	public void init(MemberTypeManager memberTypeManager) throws PlatformException {
		// Only stores the manager; nothing is loaded here, and mappingManagement is left as it
		// was.
		this.memberTypeManager = memberTypeManager;
	}
	
	public void init(MemberTypeManager memberTypeManager, MappingManagement mappingManagement) throws PlatformException {
		this.memberTypeManager = memberTypeManager;
		// Replaces any MappingManagement created earlier or injected through a constructor.
		this.mappingManagement = mappingManagement;
	}

	public void addEntitySchemaXML(String entityXML) throws PlatformException {
		// Passes a null id through to storage.
		addEntitySchemaXML(entityXML, null);
	}
	
	public void addEntitySchemaXML(String entityXML, Short id) throws PlatformException {
		
		// The XML is parsed once here; the same object feeds the duplicate check, schema parsing
		// and the logged version.
		EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(entityXML);
		
		// validate entity does not already exist
		String entityName = entitySchemaXML.getName();
		// Storage keys use the numeric form of the version string, so two spellings that convert
		// to the same long count as the same version.
		long version = Version.convertToLong(entitySchemaXML.getVersion());
		String group = entitySchemaXML.getGroup();
		// Rejects an exact name-and-version duplicate before any member types or base schema are
		// resolved, so a duplicate fails fast with SCHEMA_VERSION_ALREADY_EXIST.
		SchemaXmlAndId existingSchema = hbaseDAL.getSchema(entityName, version);
		if (existingSchema != null) {
			String msg = String.format("The entity %s:%s already exist. ", entityName, entitySchemaXML.getVersion());
			logger.error(msg);
			throw new PlatformException(msg, DataManagement.SCHEMA_VERSION_ALREADY_EXIST);
		}
		
		// The parsed schema carries NOT_ALLOCATED_ID, not the id argument; the argument only
		// reaches storeSchemaNFlush. Parsing throws BASE_CLASS_DOES_NOT_EXIST when a declared base
		// schema is not stored.
		EntitySchema newEntitySchema = parseEntitySchema(entitySchemaXML);
		
		// validation entity before storing in hbase
		validateEntitySchema(newEntitySchema);
		
		// storing in hbase
		try {
			// The original XML string is stored, not a re-serialised form of the parsed object. A
			// storage failure is rethrown with DATA_ACCESS_UPDATE_FAILED, and no notification is
			// sent.
			hbaseDAL.storeSchemaNFlush(entityName, version, entityXML, group, id);
		} catch (PlatformException e) {
			String msg = String.format("Error while trying to store entity schema %s in DB. ", entityName);
			logger.error(msg);
			throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
		}
		
		// notify consumers
		notifyConsumers(newEntitySchema);

		// The logger fills {0}-style positional placeholders, unlike the String.format messages
		// elsewhere.
		logger.info("The new entity schema {0}:{1} stored in the system", entityName, entitySchemaXML.getVersion());
	}
	
	public EntitySchema parseEntitySchema (EntitySchemaXML entitySchemaXML) throws PlatformException {
		// Public entry for callers holding parsed XML; no caches are passed, so the base schema is
		// always fetched from storage.
		return parseEntitySchema(entitySchemaXML, NOT_ALLOCATED_ID);
	}

	public void validateEntitySchema (EntitySchema entitySchema) throws PlatformException {
		// TODO think about the validations performed when processing the schema XML!!
		try {
			// The checks run in this order and the first failure stops the rest. Inheritance and
			// member-name checks are cheap; the reference and enriched-member checks load further
			// schemas from storage.
			validateInheritance(entitySchema);
			validateNoDuplicateMemberNames(entitySchema);
			validateReferences(entitySchema);
			validateEnrichedMembers(entitySchema);
		} catch (EntitySchemaValidationException e) {
			// Only EntitySchemaValidationException gets the entity name attached; plain
			// PlatformExceptions, such as those from validateExternalEntityReferences or
			// validateNoDuplicatedReference, pass through without it.
			e.setEntityName(entitySchema.getName());
			throw e;
		}
	}

	@Override
	public Set<EntitySchemaNameAndVersion> getMappedEntitiesNamesAndVersions(String rawSchemaName,
																   String rawSchemaVersion) throws PlatformException {
		// One name, version and group triple is added for each mapped entity.
		Set<EntitySchemaNameAndVersion> entityNamesAndVersions = new HashSet<>();
		
		// Initiate Mapping management and get all entities mapped to a specific raw entity
		Set<EntitySchema> mappedEntities = getMappingManagement().getMappedEntitiesFromRawSchema(rawSchemaName, rawSchemaVersion);
		for (EntitySchema mappedEntity : mappedEntities) {
			EntitySchemaNameAndVersion currentNamesAndVersions = new EntitySchemaNameAndVersion(mappedEntity.getName(), mappedEntity.getVersion(), mappedEntity.getGroup());
			entityNamesAndVersions.add(currentNamesAndVersions);
		}
		
		return entityNamesAndVersions;
	}

	@Override
	public Set<String> getEntitiesXMLsInGroup(String group) throws PlatformException {
		logger.debug("get all entities schemas xml for group {0}", group);
		
		try {
			List<String> allEntitiesXMLsList = hbaseDAL.getAllEntities(group);
			// A null list from the DAL is returned as null, not as an empty set; callers such as
			// finishGroupUpdate test for that.
			return allEntitiesXMLsList == null? null: new HashSet<String>(allEntitiesXMLsList);
		} catch (Exception e) {
			// Catches every Exception, runtime ones included, and rethrows with
			// DATA_ACCESS_GET_FAILED.
			throw new PlatformException("Error on trying to get all entities of group " + group + ". ", e, DataManagement.DATA_ACCESS_GET_FAILED);
		}
	}
	
	@Override
	public Set<String> getAllEntitiesNames(String group) throws PlatformException {
		logger.debug("get all entities schemas names for group {0}", group);
		
		try {
			List<String> allEntitiesNamesList = hbaseDAL.getAllEntitiesNames(group); 
			// Same null pass-through as the XML listing above; duplicate names collapse in the
			// set.
			return allEntitiesNamesList == null? null: new HashSet<String>(allEntitiesNamesList);
		} catch (Exception e) {
			throw new PlatformException("Error on trying to get all entities names of group " + group + ". ", e, DataManagement.DATA_ACCESS_GET_FAILED);
		}
	}
	
	@Override
	public EntitySchema getEntitySchema(String entityName) throws PlatformException {
		
		EntitySchema entitySchema = null;

		// Picks the latest stored version of the name; the stored id is carried into the parsed
		// schema so it matches the storage row.
		SchemaXmlAndId schemaXmlAndId = hbaseDAL.getLatestSchema(entityName);
		if (schemaXmlAndId != null) {
			EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(schemaXmlAndId.getXml());
			entitySchema = parseEntitySchema(entitySchemaXML, schemaXmlAndId.getId());
		}
		
		return entitySchema;
	}

	@Override
	public EntitySchema getEntitySchema(String entityName, String entityVersion) throws PlatformException {
		
		EntitySchema entitySchema = null;

		// Exact-version lookup using the numeric version form; null when that version is not
		// stored.
		SchemaXmlAndId schemaXmlAndId = hbaseDAL.getSchema(entityName, Version.convertToLong(entityVersion));
		entitySchema = getEntitySchema(schemaXmlAndId);
		
		return entitySchema;
	}

	@Override
	public EntitySchema getArchivedEntitySchema(String entityName, String entityVersion) throws PlatformException {

		logger.debug("Get archived entity schema {0}:{1}", entityName, entityVersion);

		// Reads from the archive store rather than the live schemas; forceDeleteEntity uses this
		// so archived versions can be removed.
		SchemaXmlAndId schemaXmlAndId = hbaseDAL.getArchivedSchema(entityName, Version.convertToLong(entityVersion));
		return getEntitySchema(schemaXmlAndId);
	}

	/**
	 * Shared by the exact-version and archived lookups: null in gives null out, otherwise the
	 * stored XML is parsed with the stored id.
	 */
	private EntitySchema getEntitySchema(SchemaXmlAndId schemaXmlAndId) throws PlatformException {
		EntitySchema entitySchema = null;
		if (schemaXmlAndId != null) {
			EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(schemaXmlAndId.getXml());
			entitySchema = parseEntitySchema(entitySchemaXML, schemaXmlAndId.getId());
		}

		return entitySchema;
	}

	@Override
	public EntitySchema getEntitySchema(short entityId) throws PlatformException {
		
		EntitySchema entitySchema = null;

		// Lookup by numeric entity id instead of name, returning the latest version for that id.
		SchemaXmlAndId schemaXmlAndId = hbaseDAL.getLatestSchema(entityId);
		
		if (schemaXmlAndId != null) {
			EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(schemaXmlAndId.getXml());
			entitySchema = parseEntitySchema(entitySchemaXML, schemaXmlAndId.getId());
		}
		
		return entitySchema;
	}
	

	@Override
	public EntitySchema getEntitySchema(short entityId, String entityVersion) throws PlatformException {
		
		EntitySchema entitySchema = null;

		// Combines the numeric id with the numeric version form.
		SchemaXmlAndId schemaXmlAndId = hbaseDAL.getSchema(entityId, Version.convertToLong(entityVersion));
		if (schemaXmlAndId != null) {
			EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(schemaXmlAndId.getXml());
			entitySchema = parseEntitySchema(entitySchemaXML, schemaXmlAndId.getId());
		}		
		
		return entitySchema;
	}
	
	public String getEntityMemberTypesXML(String entityName, String entityVersion ) throws PlatformException {
		// Fails fast with a readable message instead of failing later when memberTypeManager is
		// dereferenced.
		if (memberTypeManager == null) {
			throw new PlatformException("You have to call init method of EntityManager before calling getEntityMemberTypesXML");
		}
		
		EntitySchema entitySchema;
		
		// Null or empty version means the latest stored version; any other value must match
		// exactly.
		if (entityVersion != null && !entityVersion.isEmpty()) {
			entitySchema = this.getEntitySchema(entityName, entityVersion);
		} else {
			entitySchema = this.getEntitySchema(entityName);
		}
		if (entitySchema == null) {
			throw new PlatformException("Entity schema " + entityName + " does not exist.", DataManagement.SCHEMA_DOES_NOT_EXIST);
		}
		
		// Only member names declared on this schema are sent, not inherited ones, so the returned
		// XML covers this level of the hierarchy.
		List<String> membersNames = entitySchema.getNamesOfAllDeclaredMembers();
		String memberTypesXML = memberTypeManager.getMemberTypesXML(membersNames);
		return memberTypesXML;
	}
	
	/**
	 * Resolves each name listed in the schema's assignableTo attribute to that schema's latest
	 * version; an unknown name fails the whole call.
	 */
	public Set<EntitySchema> getAssignableToByNameAndVersion(String entityName, String entityVersion) throws PlatformException {
		Set<EntitySchema> entities = new HashSet<EntitySchema>();
		EntitySchema entitySchema = getEntitySchema(entityName, entityVersion);
		
		// Safe: Exit if entity schema not found
		if (entitySchema == null) {
			throw new PlatformException("getAssignableToByNameAndVersion(): could not find schema " + entityName +
					"; " + DataManagement.SCHEMA_DOES_NOT_EXIST);
		}
		
		Set<String> result = entitySchema.getAssignableTo();
		for (String schemaName : result) {
			logger.info("Schema " + entityName + ": found 'assignableTo': " + schemaName);

			// Reuses the entitySchema variable, so from here on it holds the assignable schema,
			// not the one that was asked for.
			entitySchema = getEntitySchema(schemaName);

			// Safe: Exit if entity schema not found
			if (entitySchema == null) {
				throw new PlatformException("getAssignableToByNameAndVersion(): could not find 'assignableTo' schema " + entityName + 
						"; " + DataManagement.SCHEMA_DOES_NOT_EXIST);
			}

			entities.add(entitySchema);
		}
		
		return entities;
	}
	
	@Override
	public Set<String> getAllEntitiesNames() throws PlatformException {
		logger.debug("get all entities names");
		
		List<String> allEntitiesNamesList = hbaseDAL.getAllEntitiesNames();
		// Unlike the group variant, DAL exceptions are not wrapped here.
		return allEntitiesNamesList == null? null: new HashSet<String>(allEntitiesNamesList);
	}

	public String getEntitySchemaXml(String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		logger.debug("get entity schema xml {0}:{1}", entitySchemaName, entitySchemaVersion);
		
		// Returns the raw XML without parsing, so no base schema or member types are resolved.
		return hbaseDAL.getEntitySchema(entitySchemaName, Version.convertToLong(entitySchemaVersion));
	}

	@Override
	public void deleteEntity(String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		logger.debug("delete entity schema xml {0}:{1}", entitySchemaName, entitySchemaVersion);
		
		try {
			// Loading the full schema resolves its base schema and members; the group used for
			// deletion comes from this stored copy, not from the caller.
			EntitySchema entityToDelete = getEntitySchema(entitySchemaName, entitySchemaVersion);
			if (null == entityToDelete) {				
				String msg = String.format("Entity does not exist.", entitySchemaName);
				logger.error(msg);
				throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
			}
			
			// Throws when mappings use the schema, it is in the base group, or another stored
			// schema references or derives from it; the DAL delete is reached only if all of these
			// pass.
			validateEntitySchemaCanBeDeleted(entityToDelete);				
			hbaseDAL.deleteEntitySchema(entitySchemaName, Version.convertToLong(entitySchemaVersion), entityToDelete.getGroup());
		} catch (PlatformException e) {
			// Every PlatformException, validation failures included, is rethrown with the original
			// status and its message appended after the name and version.
			String msg = String.format("Error while trying to delete entity schema %s:%s. %s", entitySchemaName, entitySchemaVersion, e.getMessage());
			logger.error(msg, e);
			throw new PlatformException(msg, e, e.getStatus());
		}
	}

	@Override
	public void forceDeleteEntity(String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		logger.debug("force delete entity schema xml {0}:{1}", entitySchemaName, entitySchemaVersion);

		try {
			// Looks only in the archive store and skips validateEntitySchemaCanBeDeleted entirely,
			// so mappings and references are not checked.
			EntitySchema entityToDelete = getArchivedEntitySchema(entitySchemaName, entitySchemaVersion);
			if (null == entityToDelete) {
				String msg = String.format("Entity does not exist.", entitySchemaName);
				logger.error(msg);
				throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
			}

			hbaseDAL.forceDeleteEntitySchema(entitySchemaName, Version.convertToLong(entitySchemaVersion), entityToDelete.getGroup());
		} catch (PlatformException e) {
			String msg = String.format("Error while trying to force delete entity schema %s:%s. %s", entitySchemaName, entitySchemaVersion, e.getMessage());
			logger.error(msg, e);
			throw new PlatformException(msg, e, e.getStatus());
		}
	}
	
	public Set<EntitySchema> getEntitiesInGroup(String groupName) throws PlatformException {
		// An empty set is returned when the DAL gives null, unlike getEntitiesXMLsInGroup which
		// returns null.
		Set<EntitySchema> entitiesInGroup = new HashSet<>();
		try {
			List<SchemaXmlAndId> allSchemaXMLs = hbaseDAL.getAll(groupName);
			if (allSchemaXMLs == null) {
				return entitiesInGroup;
			}
			for (SchemaXmlAndId schemaXmlAndId : allSchemaXMLs) {
				EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(schemaXmlAndId.getXml());
				// Each schema is parsed without shared caches, so every base schema and member
				// type is resolved again for every entry.
				EntitySchema entitySchema = parseEntitySchema(entitySchemaXML, schemaXmlAndId.getId());
				entitiesInGroup.add(entitySchema);
			}
		} catch (PlatformException e) {
			throw new PlatformException("Failed to get all entities XML's from HBase", e);
		}
		return entitiesInGroup;
	}
	
	public Set<EntitySchema> getAllEntities() throws PlatformException {
		Set<EntitySchema> allEntities;
		
		try {
			List<SchemaXmlAndId> allSchemaXMLs = hbaseDAL.getAllXml();
			// Bulk parsing shares caches across the whole list, which matters because
			// validateEntitySchemaCanBeDeleted loads every schema this way.
			allEntities = getEntitiesFromSchemaXmlAndId(allSchemaXMLs);
		} catch (PlatformException e) {
			String msg = "Failed to get all entities XML's from HBase";
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
		
		return allEntities;
	}

	public Set<EntitySchema> getAllArchivedEntities() throws PlatformException {
		Set<EntitySchema> allArchivedEntities;

		try {
			// Same bulk path applied to the archive store.
			List<SchemaXmlAndId> allSchemaXMLs = hbaseDAL.getAllArchivedXml();
			allArchivedEntities = getEntitiesFromSchemaXmlAndId(allSchemaXMLs);
		} catch (PlatformException e) {
			String msg = "Failed to get all archived entities XML's from HBase";
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}

		return allArchivedEntities;
	}
	
	private Set<EntitySchema> getEntitiesFromSchemaXmlAndId(List<SchemaXmlAndId> schemasXmlAndId) throws PlatformException {
		Set<EntitySchema> entities = new HashSet<EntitySchema>();
		Map<String, MemberType> memberTypeMap = new HashMap<String, MemberType>();
		// Filled only after each schema is parsed, so a base schema is served from here only if
		// its XML came earlier in the list. Example: with [Child based on Parent:1.0, Parent:1.0],
		// Child's base is read from storage; in the reverse order it hits this cache.
		Map<Pair<String, String>, EntitySchema> entityNameToEntity = new HashMap<>(); // key is entity name and version
		
		for (SchemaXmlAndId schemaXmlAndId : schemasXmlAndId) {
			EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(schemaXmlAndId.getXml());
			// The member-type cache is shared across all schemas in the list, so a type used by
			// many schemas is fetched from the manager once; keys and enriched members do not use
			// it.
			EntitySchema entitySchema = parseEntitySchema(entitySchemaXML, schemaXmlAndId.getId(), entityNameToEntity, memberTypeMap);
			entityNameToEntity.put(new Pair<>(entitySchema.getName(), entitySchema.getVersion()), entitySchema);
			entities.add(entitySchema);
		}
		
		return entities;
	}
	
	private void validateEntitySchemaCanBeDeleted(EntitySchema entityToDelete) throws PlatformException {
		logger.debug("validate entity schema {0}:{1} can be deleted", entityToDelete.getName(), entityToDelete.getVersion());
		
		// check for mappings
		Map<SchemaNameAndVersion, List<String>> allEntitiesWithMappings = getMappingManagement().getAllEntitiesWithMappings();
		// Mappings are keyed by schema name and version; only the first mapping name is put in the
		// error, even when several exist.
		List<String> mappingNames = allEntitiesWithMappings.get(new SchemaNameAndVersion(entityToDelete.getName(), entityToDelete.getVersion()));
		if (mappingNames != null && mappingNames.size() > 0) {
			String errorStr = "There are mappings using this Entity, " + mappingNames.get(0);
			// Mapping use is reported with BASE_SCHEMA_DELETION_NOT_ALLOWED, the same status as
			// the base-group case.
			throw new PlatformException(errorStr, DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED);
		}

		// check this is not base entity 
		if (entityToDelete.getGroup().equals(BASE_ENTITY_GROUP)) {
			throw new PlatformException("Entity is a base entity in the system.", DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED);
		}
		
		// check is this schema is references in any other schema
		Set<EntitySchema> allEntities = getAllEntities();
		// The schema being deleted is taken out before the scan so it is not compared with itself.
		allEntities.remove(entityToDelete);
		for (EntitySchema entitySchema : allEntities) {
			// Only references declared directly on each other schema are checked, by exact name
			// and version; inherited references are reached when their declaring schema is
			// scanned.
			if (isEntityReferencingAnother(entitySchema, entityToDelete)) {
				String msg = String.format("Entity is being referenced from %s:%s.", entitySchema.getName(), entitySchema.getVersion());
				throw new PlatformException(msg, DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED);				
			}
			
			// Catches schemas that inherit from this exact name and version, anywhere in their
			// chain as isDerivedFrom defines it.
			if (entitySchema.isDerivedFrom(entityToDelete.getName(), entityToDelete.getVersion())) {
				String msg = String.format("Entity is a parent of %s:%s.", entitySchema.getName(), entitySchema.getVersion());
				throw new PlatformException(msg, DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED);								
			}
		}
		
		logger.debug("delete validation passed successfully");
	}

	@Override
	public String getEntitySchemaXml(String entitySchemaName)
			throws PlatformException {
		logger.debug("get latest entity schema XML {0}", entitySchemaName);
		
		String entitySchemaXml = null;
		
		// Latest version by name; returns the raw XML or null, without parsing it.
		SchemaXmlAndId schemaXmlAndId = hbaseDAL.getLatestSchema(entitySchemaName);
		if (schemaXmlAndId != null) {
			entitySchemaXml = schemaXmlAndId.getXml();
		}
		
		return entitySchemaXml;
	}
	
	public Set<String> getEntitySchemaVersions(String entitySchemaName) throws PlatformException {
		List<String> versionsList = hbaseDAL.getAllSchemaVersions(entitySchemaName);
		// A null list is treated as a storage failure rather than as a name with no versions.
		if (null == versionsList) {
			String msg = String.format("Error while trying to get all version of entity schema %s from DB. ", entitySchemaName);
			logger.error(msg);
			throw new PlatformException(msg, DataManagement.DATA_ACCESS_GET_FAILED);
		}

		return new HashSet<String>(versionsList);
	}

	public void finishGroupUpdate(String group) throws PlatformException {
		logger.info("finish group update for group {0}", group);
		
		try {	
			// When finishing a group update - need to generate the code
			Set<String> entities = getAllEntitiesNames(group);
			if (entities == null) {
				String msg = String.format("no entities found for group %s in update group finish. ", group);
				logger.error(msg);
				throw new PlatformException(msg, DataManagement.DATA_ACCESS_GET_FAILED);
			}
			
			EntityCodeGenerator codeGenerator = new EntityCodeGenerator();
			// Any failure here, code generation included, is reported as DATA_ACCESS_GET_FAILED.
			codeGenerator.generate(getAllEntities());

		} catch (Exception e) {
			String msg = String.format("Error while trying to get entities of group %s in update group finish. ", group);
			logger.error(msg, e);
			throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
		}
		
		try {	
			// notify others of group update
			String topicName = "dataType:Entity.group:" + group;
			
			MessagePublisher publisher = null;
			// Built before the publisher is created, so messageBroker.getJmsUrl is called first
			// and a null broker fails here; the outer catch turns that into
			// MESSAGE_QUEUE_EXCEPTION.
			String logMsgBase = MessageFormat.format(
					"sending group update to message queue. url [{0}], topic [{1}], message [{2}]",
					messageBroker.getJmsUrl(), topicName, group);
			try {
				publisher = messageBroker.createPublisher();
				
				publisher.send(topicName, group);
				logger.info("successful " + logMsgBase);

			} catch (JMSException e) {
				String msg = "failed " + logMsgBase;
				throw new PlatformException(msg, e);
	
			} finally {
				// Runs whether the send worked or not; close errors are logged, not thrown.
				StatelessStaticMethods.closeIfNotNullAndLogErrorIfHadOne(publisher, logger);
			}
			
		} catch (Exception e) {
			String msg = String.format("Error while trying to send event about group update finish for group %s. ", group);
			logger.error(msg);
			throw new PlatformException(msg, e, DataManagement.MESSAGE_QUEUE_EXCEPTION);
		}
	}

	public String getEntityGroup(String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		// Reads the group straight from the stored XML, skipping full schema parsing and its
		// base-schema and member-type lookups.
		String entitySchemaXMLStr = getEntitySchemaXml(entitySchemaName, entitySchemaVersion);
		if (entitySchemaXMLStr == null) {
			String msg = String.format("Error while trying to get group of entity schema %s from DB. ", entitySchemaName);
			logger.error(msg);
			throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);			
		}
		EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(entitySchemaXMLStr);
		String group = entitySchemaXML.getGroup();
		
		return group;
	}

	@Override
	public boolean isSchemaExist(String name, long version) throws PlatformException {
		// Existence means the DAL returned any XML for the name and numeric version.
		String entityXML = hbaseDAL.getEntitySchema(name, version);
		return entityXML != null;
	}

	@Override
	public void updateEntitySchemaXML(String entityXML) throws PlatformException {
		EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(entityXML);
		// Stays null on the create path, so storage receives a null id just as in
		// addEntitySchemaXML.
		Short oldSchemaId = null;
		
		String entityName = entitySchemaXML.getName();
		long version = Version.convertToLong(entitySchemaXML.getVersion());
		String group = entitySchemaXML.getGroup();
		
		// Acts as an upsert: a missing version is created, an existing one is overwritten in
		// place.
		SchemaXmlAndId existingSchema = hbaseDAL.getSchema(entityName, version);
		EntitySchema newEntitySchema;
		if (existingSchema == null) {
			// the schema does not exist yet, so it is created as a new one
			String msg = String.format("The entity %s:%s does not exist so it will be created. ", entityName, entitySchemaXML.getVersion());
			logger.debug(msg);
			// New schemas are parsed with NOT_ALLOCATED_ID, like addEntitySchemaXML.
			newEntitySchema = parseEntitySchema(entitySchemaXML);
			
			validateEntitySchema(newEntitySchema);
		}
		else {
			// Get the old schema id
			oldSchemaId = existingSchema.getId();
			
			// parse new schema, keeping the old schema id
			newEntitySchema  = parseEntitySchema(entitySchemaXML, oldSchemaId);
			
			// validate schema
			validateEntitySchema(newEntitySchema);
		}
		
		try {
			// On overwrite the stored id is passed back, so the parsed object and the stored row
			// keep the same id.
			hbaseDAL.storeSchemaNFlush(entityName, version, entityXML, group, oldSchemaId);
		} catch (PlatformException e) {
			String msg = String.format("Error while trying to store entity schema %s in DB. ", entityName);
			logger.error(msg);
			throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
		}
		
		// notify consumers
		notifyConsumers(newEntitySchema);

		logger.info("Updated entity schema {0}:{1} stored in the system", entityName, entitySchemaXML.getVersion());
	}

	protected void innerInitialize() throws Exception {
		// Called only from the constructors that take no DAL; subclasses can override to supply
		// another DAL.
		hbaseDAL = new EntityHBaseDAL();
	}
	
	protected void innerInitialize(String schemaTableName) throws Exception {
		// Binds the DAL to the given schemas table.
		hbaseDAL = new EntityHBaseDAL(schemaTableName);
	}
	
	/**
	 * Given an EntitySchemaXML, parse it into to an EntitySchema object.
	 * the method assumes the base entity is already present in the Schemas HBase table!
	 */
	private EntitySchema parseEntitySchema(EntitySchemaXML entitySchemaXML, short allocatedEntityId) throws PlatformException {
		// Passes null caches, so the base schema always comes from storage and member types always
		// come from the manager.
		return parseEntitySchema (entitySchemaXML, allocatedEntityId, null, null);
	}
	
	/**
	 * Given an EntitySchemaXML, parse it into to an EntitySchema object.
	 * the method assumes the base entity is already present in the Schemas HBase table!
	 * 
	 * @param entityNameToEntityMap - for optimization reuse - if mulitple entities are parsed together, it can be useful to pass an entities cache to quickly access base entity schemas
	 * @param memberTypeMap -  for optimization reuse - if mulitple entities are parsed together, it can be useful to pass a memberTypeMap to quickly access previously parsed  member types
	*/
	private EntitySchema parseEntitySchema (EntitySchemaXML entitySchemaXML, short allocatedEntityId, 
												Map<Pair<String, String>, EntitySchema> entityNameToEntityMap, Map<String, MemberType> memberTypeMap)
																												throws PlatformException {
		
		// The id given here ends up in the built schema; callers pass either NOT_ALLOCATED_ID or
		// the id read from storage.
		EntitySchema.Builder builder = new EntitySchema.Builder(entitySchemaXML.getName(), allocatedEntityId, entitySchemaXML.getVersion(), entitySchemaXML.getGroup());
		
		// setting display name. if it is empty, setting the name as display name.
		if (entitySchemaXML.getDisplayName() != null) {
			builder.setDisplayName(entitySchemaXML.getDisplayName());
		} else {
			builder.setDisplayName(entitySchemaXML.getName());
		}
		
		builder.setDescription(entitySchemaXML.getDescription());
		builder.setLastModifiedBy(entitySchemaXML.getLastModifiedBy());
		builder.setLastModified(entitySchemaXML.getLastModified());
		
		String assignableToStr = entitySchemaXML.getAssignableTo();
		
		// Null when the XML has no assignableTo attribute; the builder receives that null
		// unchanged.
		Set<String> assignableTo = parseAssignableToSchemas(assignableToStr);
		
		builder.setAssignableTo(assignableTo);
		
		builder.setRefDataName(entitySchemaXML.getRefDataName());

		EntitySchema tempBaseSchema = null;
		EntitySchemaXML.BaseSchema baseXML = entitySchemaXML.getBaseSchema();
		
		// Optimized way to find base entity schema, using entityNameToEntityMap in case this parameter is not null
		if (entityNameToEntityMap != null && baseXML != null) {
			// The key is name plus version string as written in the XML, matching how
			// getEntitiesFromSchemaXmlAndId fills the map.
			tempBaseSchema = entityNameToEntityMap.get(new Pair<>(baseXML.getName(), baseXML.getVersion()));
		}
		
		// if no match found in previous step, try to find baseSchema in the normal way (from XML string to hbase)
		if (tempBaseSchema == null) {
			// Throws BASE_CLASS_DOES_NOT_EXIST when a declared base schema is not stored; a schema
			// with no base element gets a null base.
			tempBaseSchema = getBaseSchemaFromXML(entitySchemaXML);
		}
		
		// A final copy is needed because the anonymous map below captures it, and tempBaseSchema
		// itself is reassigned so it cannot be captured.
		final EntitySchema baseSchema = tempBaseSchema;
		builder.setBaseSchema(baseSchema);
		
		// process dynamic properties
		Map<String,  EntitySchema.DynamicProperty> dynamicProperties = getDynamicPropertiesFromXML(entitySchemaXML);
		
		builder.setDeclaredDynamicProperties(dynamicProperties);
		
		// process members
				
		// members maps
		Map<String,  EntitySchema.Member> declaredMembers = new HashMap<String,  EntitySchema.Member>();
		Map<String, EntitySchema.Key> declaredKeys = new HashMap<String, EntitySchema.Key>();
		Map<String,  EntitySchema.ComputedMember> declaredComputedMembers = new HashMap<String,  EntitySchema.ComputedMember>();
		Map<String, EntitySchema.EnrichedMember> declaredEnrichedMembers = new HashMap<String, EntitySchema.EnrichedMember>();
				
		// Note: when handling the enriched members, you must have reachable reference to all previously declared members in this entity
		for (Object schemaMember : entitySchemaXML.getMembers().getAllMemberList()) {
			// TODO handle members perspectives
			if (schemaMember instanceof EntitySchemaXML.Members.Member) {
				EntitySchema.Member declaredMember = getMemberFromXML(memberTypeMap, ((EntitySchemaXML.Members.Member) schemaMember));
				declaredMembers.put(declaredMember.getName(), declaredMember);
			}
			else if (schemaMember instanceof EntitySchemaXML.Members.Key) {
				EntitySchema.Key declaredKey = getKeyFromXML((EntitySchemaXML.Members.Key) schemaMember);
				declaredKeys.put(declaredKey.getName(), declaredKey);
			}
			else if (schemaMember instanceof EntitySchemaXML.Members.ComputedMember) {
				EntitySchema.ComputedMember declaredComputedMember = getComputedMemberFromXML(memberTypeMap, ((EntitySchemaXML.Members.ComputedMember) schemaMember));
				declaredComputedMembers.put(declaredComputedMember.getName(), declaredComputedMember);
			}
			else if (schemaMember instanceof EntitySchemaXML.Members.EnrichedMember) {
				EntitySchema.EnrichedMember declaredEnrichedMember = getEnrichedMemberFromXML(
						((EntitySchemaXML.Members.EnrichedMember) schemaMember),
						new HashMap<String, EntitySchema.Member>() {{
							if (baseSchema != null) {
								putAll(baseSchema.getAllMembers());
							}
							putAll(declaredMembers);
							putAll(declaredKeys);
							putAll(declaredComputedMembers);
							putAll(declaredEnrichedMembers);
						}});
				declaredEnrichedMembers.put(declaredEnrichedMember.getName(), declaredEnrichedMember);
			}
		}
		
		// Each setter returns the builder, so the four member maps are set in one chain before
		// build.
		builder.setDeclaredMembers(declaredMembers)
				.setDeclaredKeys(declaredKeys)
				.setDeclaredComputedMembers(declaredComputedMembers)
				.setDeclaredEnrichedMembers(declaredEnrichedMembers);
		
		return builder.build();
	}

	Set<String> parseAssignableToSchemas(String assignableToStr) {
		// A missing attribute yields null, not an empty set; EntitySchema receives that null
		// through the builder.
		if (assignableToStr == null) {
			// This means that the parent class does not support sub-schemas
			return null;
		}
		
		Set<String> assignableTo = new HashSet<String>();
		// Parts are not trimmed, so "A, B" yields "A" and " B"; an empty string yields a set
		// holding one empty string, because String.split returns a single empty element for it.
		String[] parts = assignableToStr.split(",");
		for (String part : parts) {
			assignableTo.add(part);
		}
		return assignableTo;
	}

	private EntitySchema.EnrichedMember getEnrichedMemberFromXML(EntitySchemaXML.Members.EnrichedMember schemaXMLEnrichedMember, HashMap<String, EntitySchema.Member> alreadyDeclaredMembers) throws PlatformException {
		try {

			// Enriched members skip the memberTypeMap cache and always ask the manager.
			MemberType memberTypeObject = memberTypeManager.getMemberTypeByName(schemaXMLEnrichedMember.getName(), true);
			
			// validate member has reference properties (entityName, member name, and version)
			EntitySchema.Member.ReferencedMember referencedMember = getReferencedMemberFromXML(schemaXMLEnrichedMember.getReferencedEntityName(),
					schemaXMLEnrichedMember.getReferencedEntityVersion(), schemaXMLEnrichedMember.getReferencedMemberName());
			
			
			// find the lookup key among the members already declared in this entity hierarchy
			EntitySchema.Member lookUpKeyMember = alreadyDeclaredMembers.get(schemaXMLEnrichedMember.getLookupKey());
			
			if (lookUpKeyMember == null) {
				//TODO better exception
				throw new EntitySchemaValidationException("LookupKey member " + schemaXMLEnrichedMember.getLookupKey()
					+ " wasn't defined in in this entity hierarchy before!");
			}
			 
			EntitySchema.EnrichedMember enrichedMember = new EntitySchema.EnrichedMember(memberTypeObject, lookUpKeyMember,
					schemaXMLEnrichedMember.getTargetMemberName(), 
					schemaXMLEnrichedMember.isOverwriteExisting(), 
					referencedMember);

			return enrichedMember;
		} catch (PlatformException e) {
			// Keeps the original status, so a validation status from the cause survives the
			// rewrap.
			throw new PlatformException("Failed to handle enriched member: " + schemaXMLEnrichedMember.getName() + e.getMessage() , e, e.getStatus());
		}
	}

	private EntitySchema.ComputedMember getComputedMemberFromXML(Map<String, MemberType> memberTypeMap, EntitySchemaXML.Members.ComputedMember schemaXMLComputedMember) throws PlatformException {
		try {
			MemberType memberTypeObject;
			
			// Squeezing a bit more efficiency here
			if (memberTypeMap != null && memberTypeMap.containsKey(schemaXMLComputedMember.getName())) {
				memberTypeObject = memberTypeMap.get(schemaXMLComputedMember.getName());
			}
			else {				
				memberTypeObject = memberTypeManager.getMemberTypeByName(schemaXMLComputedMember.getName(), true);
				
				if (memberTypeMap != null) {
					memberTypeMap.put(schemaXMLComputedMember.getName(), memberTypeObject);
				}
			}
			
			// validate member has reference properties (entityName, member name and version)
			EntitySchema.Member.ReferencedMember referencedMember = getReferencedMemberFromXML(schemaXMLComputedMember.getReferencedEntityName(),
					schemaXMLComputedMember.getReferencedEntityVersion(), schemaXMLComputedMember.getReferencedMemberName());
			
			// Rule id and order come straight from the XML.
			EntitySchema.ComputedMember computedMember = new EntitySchema.ComputedMember(memberTypeObject, 
					schemaXMLComputedMember.getRuleId(), 
					schemaXMLComputedMember.getRuleOrder(),
					schemaXMLComputedMember.isOverwriteExisting(),
					referencedMember);
			
			return computedMember;
		} catch (PlatformException e) {
			// The rewrap uses the two-argument constructor, so no status is passed on explicitly.
			throw new PlatformException("Failed to handle computed member: " + schemaXMLComputedMember.getName(), e);
		}
	}

	private EntitySchema.Key getKeyFromXML(EntitySchemaXML.Members.Key schemaXMLKey) throws PlatformException {
		try {
			// Keys always go to the manager; the cache is not used here.
			MemberType memberTypeObject = memberTypeManager.getMemberTypeByName(schemaXMLKey.getName(), true);
			
			// Keys must be single-valued; a multi-valued member type is rejected before the
			// reference is read.
			if (memberTypeObject.isCanHaveMultipleValues()) {
				throw new EntitySchemaValidationException("Key member cannot have multiple values: check schema definition.", DataManagement.SCHEMA_VALIDATION_ERROR);
			}
			
			// validate member has reference properties (entityName, member name and version)
			EntitySchema.Member.ReferencedMember referencedMember = getReferencedMemberFromXML(schemaXMLKey.getReferencedEntityName(),
					schemaXMLKey.getReferencedEntityVersion(), schemaXMLKey.getReferencedMemberName());

			EntitySchema.Key key = new EntitySchema.Key(memberTypeObject, referencedMember);
			
			return key;
		} catch (PlatformException e) {
			throw new PlatformException("Failed to handle key: " + schemaXMLKey.getName(), e);
		}
	}

	private EntitySchema.Member getMemberFromXML(Map<String, MemberType> memberTypeMap, EntitySchemaXML.Members.Member schemaXMLMember) throws PlatformException {
		try {
			MemberType memberTypeObject;
			
			// Squeezing a bit more efficiency here
			if (memberTypeMap != null && memberTypeMap.containsKey(schemaXMLMember.getName())) {
				memberTypeObject = memberTypeMap.get(schemaXMLMember.getName());
			}
			else {				
				memberTypeObject = memberTypeManager.getMemberTypeByName(schemaXMLMember.getName(), true);
				
				if (memberTypeMap != null) {
					memberTypeMap.put(schemaXMLMember.getName(), memberTypeObject);
				}
			}

			// validate member has reference properties (entityName, member name and version)
			EntitySchema.Member.ReferencedMember referencedMember = getReferencedMemberFromXML(schemaXMLMember.getReferencedEntityName(),
					schemaXMLMember.getReferencedEntityVersion(), schemaXMLMember.getReferencedMemberName());
			
			EntitySchema.Member member = new EntitySchema.Member(memberTypeObject, referencedMember);
			
			return member;
		} catch (PlatformException e) {
			// The cause message is appended, so the caller sees both the member name and the
			// underlying reason.
			throw new PlatformException("Failed to handle member: " + schemaXMLMember.getName() + ", " + e.getMessage(), e);
		}
	}

	private EntitySchema.Member.ReferencedMember getReferencedMemberFromXML(String referencedEntityName, String referencedEntityVersion,
			String referencedMemberName) throws EntitySchemaValidationException {
		
		EntitySchema.Member.ReferencedMember referencedMember = null;
		
		// The reference is keyed on entity name: without it the version and member name are
		// ignored and null is returned. With it, both must be present. Example: name "Customer"
		// with no version throws "referencedEntityVersion property is missing."
		if (referencedEntityName != null) {
			if (referencedEntityVersion == null) {
				throw new EntitySchemaValidationException("referencedEntityVersion property is missing.", DataManagement.SCHEMA_VALIDATION_ERROR);
			}
			if (referencedMemberName == null) {
				throw new EntitySchemaValidationException("referencedMemberName property is missing.", DataManagement.SCHEMA_VALIDATION_ERROR);
			}
			referencedMember = new EntitySchema.Member.ReferencedMember(referencedEntityName, referencedEntityVersion, referencedMemberName);
		}
		
		return referencedMember;
	}

	private Map<String,  EntitySchema.DynamicProperty> getDynamicPropertiesFromXML(EntitySchemaXML entitySchemaXML) throws PlatformException {
		Map<String,  EntitySchema.DynamicProperty> dynamicProperties = new HashMap<String,  EntitySchema.DynamicProperty>();
		// A missing section gives an empty map; a repeated property name keeps the last value.
		if (entitySchemaXML.getDynamicProperties() != null) {
			for (EntitySchemaXML.DynamicProperties.DynamicProperty dynamicPropertyElement : entitySchemaXML.getDynamicProperties().getDynamicProperty()) {
				String propName = dynamicPropertyElement.getName();
				String propValue = dynamicPropertyElement.getValue();
				// The value type string is resolved through PropertyValueType.valueByName before
				// the property is built.
				PropertyValueType propValueType = PropertyValueType.valueByName(dynamicPropertyElement.getValueType());
				dynamicProperties.put(propName, EntitySchema.DynamicProperty.build(propName, propValueType, propValue));
			}
		}

		return dynamicProperties;
	}

	private EntitySchema getBaseSchemaFromXML(EntitySchemaXML entitySchemaXML) throws PlatformException {

		EntitySchema baseSchema = null;

		if (entitySchemaXML.getBaseSchema() != null) {
			// The exact base name and version must be stored; bulk parsing reaches this only when
			// the cache missed.
			baseSchema = getEntitySchema(entitySchemaXML.getBaseSchema().getName(),
					entitySchemaXML.getBaseSchema().getVersion());
			if (null == baseSchema) {
				String msg = String.format("Base Entity schema %s %s doesn't exist. ", entitySchemaXML.getBaseSchema().getName(), entitySchemaXML.getBaseSchema().getVersion());
				logger.error(msg);
				throw new PlatformException(msg, DataManagement.BASE_CLASS_DOES_NOT_EXIST);
			}
		}
		
		return baseSchema;
	}


	private void validateReferences(EntitySchema entitySchema) throws PlatformException {
		// verify referenced entity name and version exist
		for (EntitySchema.Member member : entitySchema.getDeclaredReferences()) {

			String referencedEntityVersion = member.getReferencedMember().getEntityVersion();
			String referencedEntityName = member.getReferencedMember().getEntityName();
			String referencedMemberName = member.getReferencedMember().getMemberName();
			
			// Exact-version lookup, so a reference to an unstored version fails with
			// SCHEMA_VALIDATION_ERROR.
			EntitySchema referencedEntitySchema = getEntitySchema(referencedEntityName, referencedEntityVersion);
			if (referencedEntitySchema == null) {
				String msg = String.format("Referenced entity %s:%s (from member %s) does not exit.", referencedEntityName, referencedEntityVersion, member.getName());
				throw new EntitySchemaValidationException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
			}
			
			// getAllMembers includes inherited members, so the referenced member may come from the
			// target's base schemas.
			if (!referencedEntitySchema.getAllMembers().containsKey(referencedMemberName)) {
				String msg = String.format("Referenced entity %s:%s (from member %s) doesn't have referenced member %s.", referencedEntityName, referencedEntityVersion, member.getName(), referencedMemberName);
				throw new EntitySchemaValidationException(msg, DataManagement.REFERENCED_ENTITY_MEMBER_DOES_NOT_EXIST);
			}
			
			// check platform customer id
			if (isExternalCustomer(referencedEntitySchema) && 
					referencedMemberName.equals(PLATFORM_CUSTOMER_ID)) {
				// search in this entity hierarchy for a member that also references BaseExternalCustomer - if found => error
				validateNoDuplicatedReference(entitySchema, BASE_EXTERNAL_CUSTOMER, PLATFORM_CUSTOMER_ID);
			}
			
			// check platform referenceData entity.
			if (isReferenceData(referencedEntitySchema) && 
					referencedMemberName.equals(PLATFORM_REFERENCE_DATA_ID)) {
				// search in this entity hierarchy for a member that also references BaseReferenceData - if found => error
				validateNoDuplicatedReference(entitySchema, BASE_REFERENCE_DATA, PLATFORM_REFERENCE_DATA_ID);		
			}
		}
		
		{
			validateExternalEntityReferences(entitySchema);
			validateReferencesToReferenceDataEntitiesAreComplete(entitySchema);
		}
	}

	private void validateNoDuplicatedReference(EntitySchema entitySchema,
			String referencedEntityName, String referencedMemberName) throws PlatformException {
		
		int numOfAppearances = 0;
		// Counts references across the whole hierarchy whose target entity name matches exactly,
		// so references to subclasses of the base schema are not counted. Example: two members
		// both pointing at BaseExternalCustomer.PlatformCustomerID give a count of 2 and an error.
		for (EntitySchema.Member referencingMember : entitySchema.getAllReferences()) {
			if (referencingMember.getReferencedMember().getEntityName().equals(referencedEntityName) &&
				referencingMember.getReferencedMember().getMemberName().equals(referencedMemberName)) {
				numOfAppearances++;
			}
		}
		
		if (numOfAppearances > 1) {
			String msg = String.format("Reference to %s.%s is being defined twice in this entity hierarchy.",
					referencedEntityName, referencedMemberName); 
			// A plain PlatformException, so validateEntitySchema does not attach the entity name
			// to it.
			throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
		}
	}
	
	public void validateEnrichedMembers(EntitySchema entitySchema) throws PlatformException {
		// Only enriched members declared on this schema are checked; inherited ones were validated
		// with their own schema.
		for (EntitySchema.EnrichedMember enrichedMember : entitySchema.getDeclaredEnrichedMembers().values()) {
			
			try {
				validateEnrichedMember(enrichedMember);
			} catch (EntitySchemaValidationException e) {
				// Only validation exceptions are wrapped with the member name; other
				// PlatformExceptions propagate unchanged.
				throw new EntitySchemaValidationException("Validation failed for enriched member " + enrichedMember.getName(), e);
			}
		}
	}

	private void validateEnrichedMember(EntitySchema.EnrichedMember enrichedMember)  throws PlatformException {
		
		// verify that lookup member doesn't reference the enriched member itself
		if (enrichedMember.getLookupKey().equals(enrichedMember))  {
			throw new EntitySchemaValidationException("Lookup key of enriched member can not be the same member.");
		}
		
		// check if enriched field refers to enum type attribute, or ref
		boolean isLookupKeyHasEnumAProperty = validateIfLookupKeyFieldHasEnumOrRef(enrichedMember.getLookupKey());
		
		if (isLookupKeyHasEnumAProperty) {// enum type exists - targetMemberName must be absent and the enriched type must be a string
		
			if (enrichedMember.getTargetMemberName() != null){ // return error if targetMemberName not null
				String msg = String.format("lookupKey field  %s has enum attribute , but targetMemberName attribute exist", enrichedMember.getLookupKey().getName());
				throw new EntitySchemaValidationException(msg, DataManagement.TARGET_MEMBER_NAME_ATTR_EXIST );
			}
			
			//make sure data is a set only if the enriched object is a set
			if (enrichedMember.isCanHaveMultipleValues() != enrichedMember.getLookupKey().isCanHaveMultipleValues()){
				throw new EntitySchemaValidationException("EnrichedMember and lookupKey/targetMemberName canHaveMultipleValues property is not identical", DataManagement.IS_SET_ERROR);
			}
				
			
			//  make sure enriched data type is a string
			if (!enrichedMember.getDataType().equals(MemberDataType.STRING)) {
				String msg = String.format("Type is: %s and  not string as expected." , enrichedMember.getDataType().getName());
				throw new EntitySchemaValidationException(msg, DataManagement.TYPE_ERROR);
			}
			
		} else {// referenced member exists - validate targetMemberName and validate type and canHaveMultipleValues match the referenced target member
			
			//if targetMemberName is null
			if (enrichedMember.getTargetMemberName() == null){ 
				String msg = String.format("lookupKey field %s has referenced member, but targetMemberName attribute is missing", enrichedMember.getLookupKey().getName());
				throw new EntitySchemaValidationException(msg, DataManagement.TARGET_MEMBER_NAME_ATTR_MISSING);
			}
			
			// validate the lookup key references an allowed entity and member
			EntitySchema referencedEntity = validateLookupKeyFieldReferenceAndGetReferenceDocument(enrichedMember.getLookupKey().getReferencedMember());
				
			//validate target member existence and type
			validateEnrichedTargetMember(enrichedMember, referencedEntity);
		}
	}

	private boolean validateIfLookupKeyFieldHasEnumOrRef(EntitySchema.Member lookupKeyMember) throws EntitySchemaValidationException {
		
		// Having both properties and having neither are separate errors with different statuses.
		if (lookupKeyMember.getEnumTypeName() != null && lookupKeyMember.getReferencedMember() != null) { // check for 2 properties not null at the same time
			String msg = String.format("lookupKey member [%s] has both enum and referenced member properties." , lookupKeyMember.getName());
			throw new EntitySchemaValidationException(msg, DataManagement.ENUM_AND_REF_ATTR_EXIST );
		}
		
		if (lookupKeyMember.getEnumTypeName()== null && lookupKeyMember.getReferencedMember() == null) { // check for 2 properties null at the same time
			String msg = String.format("lookupKey member [%s]  doesn't have enum or referenced member properties." , lookupKeyMember.getName());
				throw new EntitySchemaValidationException(msg, DataManagement.ENUM_OR_REF_ATTR_MISSING);
		}
		
		// Reached only when exactly one property is set, so false here means a referenced member
		// is present.
		if (lookupKeyMember.getEnumTypeName() != null) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * validate lookup key field reference and return reference document. 
	 * In case lookupKey with enum to avoid another validation
	 */
	private EntitySchema validateLookupKeyFieldReferenceAndGetReferenceDocument(EntitySchema.Member.ReferencedMember referencedMember) throws PlatformException {
		// Exact-version load of the referenced entity from storage.
		EntitySchema referencedEntity = getEntitySchema(referencedMember.getEntityName(), referencedMember.getEntityVersion());
		// Throws unless the reference is one of the three allowed entity-and-member pairs.
		validateReferenceNameAndField(referencedEntity, referencedMember.getMemberName());
		return referencedEntity;
	}

	private void validateEnrichedTargetMember(EntitySchema.EnrichedMember enrichedMember, EntitySchema referencedEntity)throws PlatformException {
		
		// getMemberByName on the referenced entity; a null result means that entity has no member
		// of that name.
		EntitySchema.Member targetMember = referencedEntity.getMemberByName(enrichedMember.getTargetMemberName());
		if (targetMember == null) {
			String msg = String.format("TargetMemberName %s is missing from referenced entity schema ", enrichedMember.getTargetMemberName());
			throw new EntitySchemaValidationException(msg, DataManagement.TARGET_MEMBER_NAME_MISSING);
		}
		
		// Data types must be equal; there is no widening between types.
		if (!enrichedMember.getDataType().equals(targetMember.getDataType())){
			String msg = String.format("EnrichedMember dataType (%s) and targetMemberName dataType (%s) are not identical.",
					enrichedMember.getDataType().getName(), targetMember.getDataType().getName() );
			throw new EntitySchemaValidationException(msg, DataManagement.TYPE_ERROR);
		} 
		
		//make sure data is a set only if the enriched object is a set
		if (enrichedMember.isCanHaveMultipleValues() != targetMember.isCanHaveMultipleValues()){
			throw new EntitySchemaValidationException("enrichedMember and lookupKey/targetMemberName canHaveMultipleValues property is not identical.", DataManagement.IS_SET_ERROR);
		} 
	}
	
	private void validateReferenceNameAndField(EntitySchema referencedEntity, String entityField) throws PlatformException {
		// we need to validate that we have one of the reference names we allow
		
		if (isExternalCustomer(referencedEntity) && entityField.equals(PLATFORM_CUSTOMER_ID)) {
			return;
		}
		
		if (isReferenceData(referencedEntity) && entityField.equals(PLATFORM_REFERENCE_DATA_ID)) {
			return;
		}

		if (isUUAData(referencedEntity) && entityField.equals(UNIFIED_ADMIN_ID_MEMBER_NAME)) {
			return;
		}

		
		String msg = String.format("EnrichedMember: no reference to BaseReferenceData.PlatformReferenceDataID or " +
				"BaseReferenceData.PlatformReferenceDataID or BaseUUAAgent.UnifiedAdminID");
		
		throw new EntitySchemaValidationException(msg, DataManagement.REFERENCE_NAME_AND_FIELD_ERROR);
	}

	private void validateExternalEntityReferences(EntitySchema entitySchema) throws PlatformException {
		EntitySchema lastExternalCustomerReferences = null;
		EntitySchema lastReferenceData = null;
			
		// Walks every reference in the hierarchy and compares each external-customer target with
		// the previous one only. Example: targets A then B, both derived from
		// BaseExternalCustomer, fail when sameHierarchy(A, B) is false.
		for (EntitySchema.Member referencingMember : entitySchema.getAllReferences()) {
			
			// get referenced entity
			EntitySchema referencedEntity = getEntitySchema(referencingMember.getReferencedMember().getEntityName(),
					referencingMember.getReferencedMember().getEntityVersion());

			if (isExternalCustomer(referencedEntity)) {
				if (lastExternalCustomerReferences != null &&
						!EntitySchema.sameHierarchy(lastExternalCustomerReferences, referencedEntity)) {
					
					String msg = String.format("References of external customer entities are not in the same hierarchy." +
							"Member %s is referencing entity %s:%s, and there is another member that is referencing " +
							"entity %s:%s, but these two entities are not on the same hierarchy.",
							referencingMember.getName(), referencedEntity.getName(), referencedEntity.getVersion(), 
							lastExternalCustomerReferences.getName(), lastExternalCustomerReferences.getVersion());
					
					throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
				}
				
				lastExternalCustomerReferences = referencedEntity;
			}
			
			// Tested independently of the customer check, so one target can take part in both
			// chains.
			if (isReferenceData(referencedEntity)) {
				if (lastReferenceData != null &&
						!EntitySchema.sameHierarchy(lastReferenceData, referencedEntity)) {
					
					String msg = String.format("References of external reference data entities are not in the same hierarchy." +
							"Member %s is referencing entity %s:%s, and there is another member that is referencing " +
							"entity %s:%s, but these two entities are not on the same hierarchy.",
							referencingMember.getName(), referencedEntity.getName(), referencedEntity.getVersion(), 
							lastReferenceData.getName(), lastReferenceData.getVersion());
					
					throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
				}
				
				lastReferenceData = referencedEntity;
			}
		}
	}

	private void validateReferencesToReferenceDataEntitiesAreComplete(EntitySchema entitySchema) throws PlatformException {
		 // Holds one entry per reference whose target derives from BaseReferenceData, with its
		 // entity name, member name and version.
		 List <ReferenceEntity> referenceDataReferences = getAllMembersWithReferenceToBaseReferenceDataAndSubs(entitySchema); 
		 for (ReferenceEntity currReference : referenceDataReferences){
			
			// if reference to PlatformRefernceDataID must exist SystemID
			if (currReference.getEntityField().equals(PLATFORM_REFERENCE_DATA_ID) && !isReferenceExist("SystemID", currReference, referenceDataReferences) )
				{
					String msg = "Wherever there's a reference to " + PLATFORM_REFERENCE_DATA_ID + 
							", on entity/sub entity of " + BASE_REFERENCE_DATA + ", "
							+ "There must also be a reference to SystemID on the reference data entity." +
							" This reference is missing";
					throw new EntitySchemaValidationException(msg, DataManagement.INCOMPLETE_REFERENCE);
				}
		}
	}

	private boolean isReferenceData(EntitySchema entitySchema) throws PlatformException {
	    // Name-only ancestry check, so any version of the base schema counts.
	    return entitySchema.isDerivedFrom(BASE_REFERENCE_DATA); 
	}

    private boolean isExternalCustomer(EntitySchema entitySchema) throws PlatformException {
        // Name-only ancestry check, as for reference data.
        return entitySchema.isDerivedFrom(BASE_EXTERNAL_CUSTOMER);
    }

	private boolean isUUAData(EntitySchema entitySchema) throws PlatformException {
		// Name-only ancestry check for the agent base schema.
		return entitySchema.isDerivedFrom(BASE_UUA_AGENT_SCHEMA_NAME);
	}

	private void validateNoDuplicateMemberNames(EntitySchema entitySchema) throws PlatformException {
		List<String> memberNamesList = new ArrayList<String>();
		
		// Names are compared with List.contains, so the cost grows with the square of the member
		// count; getAllMembers includes inherited members.
		for (EntitySchema.Member member : entitySchema.getAllMembers().values()) {
			if (memberNamesList.contains(member.getName())) {
				String msg = String.format("Member name \"%s\" defined more than once for this entity. ", member.getName());
				logger.error(msg);
				throw new EntitySchemaValidationException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
			}
			else {
				memberNamesList.add(member.getName());
			}
		}		
	}

	private void validateInheritance(EntitySchema entitySchema) throws PlatformException {
	    // the entity must not be BasePlatformCategory itself
        if (BASE_PLATFORM_CATEGORY.equals(entitySchema.getName())) {
            String msg = String.format("Entity Schema validation failed. The entity %s cannot be inherited", BASE_PLATFORM_CATEGORY);
            logger.error(msg);
            throw new EntitySchemaValidationException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
        }
	}

	private void notifyConsumers(EntitySchema newEntitySchema) throws PlatformException {
		// The JSON body holds only the new schema's name and version; the same body goes to every
		// topic.
		PlatformSchemaMessage platformSchemaMessage = new PlatformSchemaMessage(newEntitySchema.getName()
				,newEntitySchema.getVersion());
		String msg = JsonHelper.convertToJson(platformSchemaMessage);
		MessagePublisher publisher = null;
		try {
			publisher = messageBroker.createPublisher();
			//Getting the entity and it's parents
			List<EntitySchema> newEntityHierarchy = newEntitySchema.getAllParents();
			//Sending a message only to consumers who register on a specific dataType:entityName
			for (EntitySchema entityInHierarchy: newEntityHierarchy) {
				// One topic per entity in the hierarchy. Example: schema "Order" version "1.0"
				// publishes to "dataType:Entity.schemaName:Order.version:1.0", and to one topic
				// per parent.
				String topicName = "dataType:Entity.schemaName:" + entityInHierarchy.getName() +
						".version:" + entityInHierarchy.getVersion();
				publisher.send(topicName,msg);
			}
		} catch (Exception e) {
			String message = "An exception has been thrown while adding message to the queue";
			logger.error(message, e);
			throw new PlatformException(message,e, DataManagement.MESSAGE_QUEUE_EXCEPTION );
		} finally {
			StatelessStaticMethods.closeIfNotNullAndLogErrorIfHadOne(publisher,logger);
		}
	}

	private boolean isEntityReferencingAnother(EntitySchema entitySchemaA	, EntitySchema entitySchemaB) throws PlatformException {
		// Declared references only; both entity name and version must match exactly.
		Set<EntitySchema.Member> references = entitySchemaA.getDeclaredReferences();
		for (EntitySchema.Member referencingMember : references) {
			
			if (referencingMember.getReferencedMember().getEntityName().equals(entitySchemaB.getName()) && 
				referencingMember.getReferencedMember().getEntityVersion().equals(entitySchemaB.getVersion()))
			{
				return true;
			}			
		}
		
		return false;
	}
		
	private boolean isReferenceExist (String referencedFieldName, ReferenceEntity referencedEntity, List <ReferenceEntity> references) throws PlatformException{
		boolean found;
		int i=0;
		found =false;
		// Linear scan that stops at the first reference whose member name matches and whose entity
		// is of the given type.
		while(i < references.size() && !found){
			ReferenceEntity currReference = references.get(i);
			found = currReference.getEntityField().equals(referencedFieldName) && isTypeOf(currReference.getEntityName(), currReference.getEntityVersion(),referencedEntity.getEntityName(),referencedEntity.getEntityVersion());
			i++;
		}
		return found;
	}
	
	private boolean isTypeOf(String entityNameA, String entityVersionA, String entityNameB, String entityVersionB) throws PlatformException {
		// Loads schema A by exact version from storage each time, so the scan above costs one read
		// per candidate.
		EntitySchema entitySchemaA = getEntitySchema(entityNameA, entityVersionA);
		return entitySchemaA.isDerivedFrom(entityNameB, entityVersionB);
	}
	
	
	private List<ReferenceEntity> getAllMembersWithReferenceToBaseReferenceDataAndSubs(EntitySchema entitySchema) throws PlatformException {
		List<ReferenceEntity> references = new ArrayList<ReferenceEntity>();
		// Covers inherited references too, loading each referenced schema by exact version to test
		// its ancestry.
		for (EntitySchema.Member referencingMember : entitySchema.getAllReferences()) {
			
			// Create referencingEntity
			String referencedEntityName = referencingMember.getReferencedMember().getEntityName();
			String referencedEntityVersion = referencingMember.getReferencedMember().getEntityVersion();
			String referencedMemberName = referencingMember.getReferencedMember().getMemberName();
			
			EntitySchema referencedEntity = getEntitySchema(referencedEntityName, referencedEntityVersion);
			if (isReferenceData(referencedEntity)) {
				//entity = BaseReferenceData or subclass
				//member = any member
				references.add(new ReferenceEntity(referencedEntityName, referencedMemberName, referencedEntityVersion));
			}
		}
		
		return references;
	}
}
