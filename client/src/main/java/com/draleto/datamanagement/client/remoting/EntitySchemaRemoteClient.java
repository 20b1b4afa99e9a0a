/*
 * Implements the writable entity-schema client by turning each call into a request object, posting
 * it through the inherited doPostRequest to a path under ENTITY, and unwrapping the typed
 * response. Lookups by name or by short id take a fixed-version path when a non-empty version is
 * given and a latest-version path otherwise. The exceptionIfMissing overloads turn a
 * schema-does-not-exist status into a null result. Add and update send schema XML and then read
 * the schema back with the strict getSchema; addNewEntity first converts a model EntitySchema into
 * this package's JAXB EntitySchema and marshals it to XML. A deprecated nested cache keeps
 * versions per name and per id under a read/write lock.
 */
package com.draleto.datamanagement.client.remoting;

import com.draleto.base.model.EmptyReqRes;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.client.Updatable;
import com.draleto.datamanagement.client.WritableEntitySchemaClient;
import com.draleto.datamanagement.client.pojo.entity.requests.AddSchemaRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.AddSchemaXMLRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.AllSchemaVersionsRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.DeleteSchemaRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.EntitiesByGroupRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.EntitiesForRawSchemaRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.LatestSchemaByIdRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.LatestSchemaByNameRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.Request;
import com.draleto.datamanagement.client.pojo.entity.requests.SchemaByIdRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.SchemaByNameRequest;
import com.draleto.datamanagement.client.pojo.entity.responses.AllSchemaVersionsResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntitiesForRawSchemaResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntitiesNamesResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntityMemberTypesResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntitySchemaResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntitySchemaXMLResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntitySchemaXMLsResponse;
import com.draleto.datamanagement.client.pojo.entity.responses.EntitySchemasResponse;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.common.xml.EntitySchemaXML;
import com.draleto.datamodel.schemas.EntitySchema;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Each client method that gets past its null checks issues at least one doPostRequest, except
 * registerForUpdates, which always throws.
 */
public class EntitySchemaRemoteClient extends DataManagementRemoteClient implements WritableEntitySchemaClient {

    /**
     * Common route prefix for every path built here; group routes insert the inherited GROUP
     * segment between it and the suffix, e.g. ENTITY + GROUP + ALL.
     */
    protected static final String ENTITY = "/entity";

    /**
     * Route suffixes appended to ENTITY; one suffix can serve two routes, as ALL does for ENTITY +
     * ALL and ENTITY + GROUP + ALL.
     */
    private static final String VERSIONS = "/versions";
    private static final String VALIDATE = "/validate";
    private static final String ALL = "/all";
    private static final String ALL_ARCHIVED = "/allArchived";
    private static final String GET_SCHEMA_BY_NAME = "/getSchemaByName";
    private static final String GET_LATEST_SCHEMA_BY_NAME = "/getLatestSchemaByName";
    private static final String GET_SCHEMA_XML_BY_NAME = "/getSchemaXMLByName";
    private static final String GET_LATEST_SCHEMA_XML_BY_NAME = "/getLatestSchemaXMLByName";
    private static final String GET_ENTITY_MEMBER_TYPES_XML = "/getEntityMemberTypesXML";
    private static final String GET_SCHEMA_BY_ID = "/getSchemaById";
    private static final String GET_LATEST_SCHEMA_BY_ID = "/getLatestSchemaById";
    private static final String GET_ALL_ENTITIES_NAME = "/getAllEntitiesNames";
    private static final String GET_SCHEMAS_NAMES = "/getSchemasNames";
    private static final String ALL_XMLS = "/allXMLs";
    private static final String GET_MAPPED_ENTITIES_FOR_RAW_SCHEMA = "/getMappedEntitiesForRawSchema";
    private static final String ADD_ENTITY_SCHEMA_XML = "/addEntitySchemaXML";
    private static final String ADD_SCHEMA = "/addSchema";
    private static final String DELETE_SCHEMA = "/deleteSchema";
    private static final String FORCE_DELETE_SCHEMA = "/forceDeleteSchema";
    private static final String UPDATE_ENTITY_SCHEMA_XML = "/updateEntitySchemaXML";

    @Override
    public EntitySchema getSchema(String schemaName, String schemaVersion, boolean exceptionIfMissing) throws PlatformException {
        // Checked before the try block, so this exception is thrown even when exceptionIfMissing
        // is false.
        if (schemaName == null){
            throw new PlatformException("Schema name should not be null! retrieved schemaName="+schemaName);
        }

        // Stays null only when the missing-schema case below is swallowed; that null is what
        // callers passing exceptionIfMissing=false receive.
        EntitySchema returnedEntitySchema = null;
        try {
            // Null and empty versions both pick the latest route: getSchema("Order", "") posts a
            // LatestSchemaByNameRequest to ENTITY + GET_LATEST_SCHEMA_BY_NAME, while
            // getSchema("Order", "2") posts a SchemaByNameRequest to ENTITY + GET_SCHEMA_BY_NAME.
            if ((schemaVersion != null) && (!schemaVersion.isEmpty())){
                SchemaByNameRequest requestBody = new SchemaByNameRequest(schemaName, schemaVersion);
                EntitySchemaResponse responseBody = doPostRequest(ENTITY + GET_SCHEMA_BY_NAME, requestBody, SchemaByNameRequest.class, EntitySchemaResponse.class);
                returnedEntitySchema = responseBody.getEntitySchema();
            } else {
                LatestSchemaByNameRequest requestBody = new LatestSchemaByNameRequest(schemaName);
                EntitySchemaResponse responseBody = doPostRequest(ENTITY + GET_LATEST_SCHEMA_BY_NAME, requestBody, LatestSchemaByNameRequest.class, EntitySchemaResponse.class);
                returnedEntitySchema = responseBody.getEntitySchema();
            }
            logger.info("Retrieved entity: {0}:{1}", returnedEntitySchema.getName(), returnedEntitySchema.getVersion());
        } catch (PlatformException e){
            // Only the SCHEMA_DOES_NOT_EXIST status is softened, and only when the caller opted
            // out; any other status, or any status with exceptionIfMissing true, is rethrown
            // unchanged.
            if (!exceptionIfMissing && e.getStatus() == DataManagement.SCHEMA_DOES_NOT_EXIST){
                // The log shows "Latest" when no version was given; an empty version string prints
                // as empty.
                logger.error("Error on trying to get schema name = {0} , version = {1}.", schemaName, (schemaVersion != null)? schemaVersion : "Latest");
            } else {
                throw e;
            }
        }
        return returnedEntitySchema;
    }
    
    /**
     * Strict form: a missing schema raises the PlatformException instead of returning null.
     */
    @Override
    public EntitySchema getSchema(String schemaName, String schemaVersion) throws PlatformException {
        return getSchema(schemaName, schemaVersion, true);
    }

    /**
     * Passing null sends the lookup down the latest-version route of the three-argument getSchema.
     */
    @Override
    public EntitySchema getLatestSchema(String schemaName, boolean exceptionIfMissing) throws PlatformException {
        return getSchema(schemaName, null, exceptionIfMissing);
    }

    @Override
    public EntitySchema getLatestSchema(String schemaName) throws PlatformException {
        return getLatestSchema(schemaName,true);
    }

    @Override
    public String getSchemaXML(String schemaName, String schemaVersion) throws PlatformException {
        if (schemaName == null){
            throw new PlatformException("Schema name should not be null! retrieved schemaName="+schemaName);
        }

        String returnedEntitySchemaXML = null;
        // Same version rule as getSchema, but with no try/catch, so a missing schema always
        // propagates as PlatformException rather than yielding null.
        if ((schemaVersion != null) && (!schemaVersion.isEmpty())){
            SchemaByNameRequest requestBody = new SchemaByNameRequest(schemaName, schemaVersion);
            EntitySchemaXMLResponse responseBody = doPostRequest(ENTITY + GET_SCHEMA_XML_BY_NAME, requestBody, SchemaByNameRequest.class, EntitySchemaXMLResponse.class);
            returnedEntitySchemaXML = responseBody.getXML();
        } else {
            LatestSchemaByNameRequest requestBody = new LatestSchemaByNameRequest(schemaName);
            EntitySchemaXMLResponse responseBody = doPostRequest(ENTITY + GET_LATEST_SCHEMA_XML_BY_NAME, requestBody, LatestSchemaByNameRequest.class, EntitySchemaXMLResponse.class);
            returnedEntitySchemaXML = responseBody.getXML();
        }
        return returnedEntitySchemaXML;
    }

    @Override
    public String getEntityMemberTypes(String schemaName, String schemaVersion) throws PlatformException {

        if (schemaName == null){
            throw new PlatformException("Schema name should not be null! Retrieved schemaName="+schemaName);
        }

        // The version is passed through unchecked, so null or empty goes out as-is in the
        // SchemaByNameRequest; member types have no separate latest-version route.
        SchemaByNameRequest requestBody = new SchemaByNameRequest(schemaName, schemaVersion);
        EntityMemberTypesResponse responseBody = doPostRequest(ENTITY + GET_ENTITY_MEMBER_TYPES_XML, requestBody, SchemaByNameRequest.class, EntityMemberTypesResponse.class);
        String memberTypesXML = responseBody.getEntityMemberTypesXML();

        return memberTypesXML;
    }

    @Override
    public String getLatestSchemaXML(String schemaName) throws PlatformException {
        // A null version selects the latest-XML route inside getSchemaXML.
        return getSchemaXML(schemaName, null);
    }
    
    @Override
    public EntitySchema getSchema(short schemaId, String schemaVersion, boolean exceptionIfMissing) throws PlatformException {

        // Mirrors the name-based lookup with SchemaByIdRequest and LatestSchemaByIdRequest; a
        // short id needs no null check, and a swallowed missing schema is logged at warn level
        // together with the server message.
        EntitySchema returnedEntitySchema = null;
        try {
            if ((schemaVersion != null) && (!schemaVersion.isEmpty())){
                SchemaByIdRequest requestBody = new SchemaByIdRequest(schemaId, schemaVersion);
                EntitySchemaResponse responseBody = doPostRequest(ENTITY + GET_SCHEMA_BY_ID, requestBody, SchemaByIdRequest.class, EntitySchemaResponse.class);
                returnedEntitySchema = responseBody.getEntitySchema();
            } else {
                LatestSchemaByIdRequest requestBody = new LatestSchemaByIdRequest(schemaId);
                EntitySchemaResponse responseBody = doPostRequest(ENTITY + GET_LATEST_SCHEMA_BY_ID, requestBody, LatestSchemaByIdRequest.class, EntitySchemaResponse.class);
                returnedEntitySchema = responseBody.getEntitySchema();
            }
            logger.info("Retrieved entity: {0}:{1}", returnedEntitySchema.getName(), returnedEntitySchema.getVersion());
        } catch (PlatformException e){
            if (!exceptionIfMissing && e.getStatus() == DataManagement.SCHEMA_DOES_NOT_EXIST){
                logger.warn("Error [{0}] on trying to get schema id = {1} , version = {2}.", e.getMessage(), schemaId, (schemaVersion != null)? schemaVersion : "Latest");
            } else {
                throw e;
            }
        }
        return returnedEntitySchema;
    }

    @Override
    public EntitySchema getSchema(short schemaId, String schemaVersion) throws PlatformException {
        // Strict form: a missing schema raises the PlatformException instead of returning null.
        return getSchema(schemaId, schemaVersion, true);
    }

    @Override
    public EntitySchema getLatestSchema(short schemaId, boolean exceptionIfMissing) throws PlatformException {
        // Null version routes to ENTITY + GET_LATEST_SCHEMA_BY_ID in the three-argument overload.
        return getSchema(schemaId, null, exceptionIfMissing);
    }

    @Override
    public EntitySchema getLatestSchema(short schemaId) throws PlatformException {
        return getLatestSchema(schemaId, true);
    }
   
    @Override
    public Set<String> getAllSchemaVersions(String entitySchemaName) throws PlatformException {
        if (entitySchemaName == null){
            throw new PlatformException("Schema name should not be null! retrieved schemaName="+entitySchemaName);
        }
        AllSchemaVersionsRequest requestBody = new AllSchemaVersionsRequest(entitySchemaName);
        AllSchemaVersionsResponse responseBody = doPostRequest(ENTITY + VERSIONS, requestBody, AllSchemaVersionsRequest.class, AllSchemaVersionsResponse.class);
        
        // The set is returned straight from the response object, with no copy or null check made
        // here.
        return responseBody.getEntitySchemaVersions();
    }
    
    @Override
    public Set<EntitySchema> getAssignedToSchemas(String schemaName, String schemaVersion) throws PlatformException {
        if (schemaName == null){
            throw new PlatformException("Schema name should not be null!");
        }

        EntitySchemasResponse responseBody;
        // Version choice as in getSchema: a non-empty version posts name and version to the
        // by-name-and-version route, otherwise only the name goes to the by-name route; these two
        // routes are inline literals, not constants.
        if ((schemaVersion != null) && (!schemaVersion.isEmpty())){
            SchemaByNameRequest requestBody = new SchemaByNameRequest(schemaName, schemaVersion);
            responseBody = doPostRequest(ENTITY + "/getAssignableToByNameAndVersion", requestBody, SchemaByNameRequest.class, EntitySchemasResponse.class);
        } else {
            LatestSchemaByNameRequest requestBody = new LatestSchemaByNameRequest(schemaName);
            responseBody = doPostRequest(ENTITY + "/getAssignableToByName", requestBody, LatestSchemaByNameRequest.class, EntitySchemasResponse.class);
        }
        return responseBody.getEntitySchemas();
    }

    @Override
    public Set<String> getAllEntitiesNames() throws PlatformException {
        // A fresh default Request serves as the body, since the call takes no arguments to put in
        // it.
        Request emptyRequest = new Request();
        EntitiesNamesResponse responseBody = doPostRequest(ENTITY + GET_ALL_ENTITIES_NAME, emptyRequest, Request.class, EntitiesNamesResponse.class);
        return responseBody.getEntitiesNames();
    }

    @Override
    public Set<EntitySchema> getAllEntitySchemas() throws PlatformException {
        Request emptyRequest = new Request();
        EntitySchemasResponse responseBody = doPostRequest(ENTITY + ALL, emptyRequest, Request.class, EntitySchemasResponse.class);
        return responseBody.getEntitySchemas();
    }

    @Override
    public Set<EntitySchema> getAllArchivedEntitySchemas() throws PlatformException {
        Request emptyRequest = new Request();
        // Differs from getAllEntitySchemas only in the ALL_ARCHIVED route.
        EntitySchemasResponse responseBody = doPostRequest(ENTITY + ALL_ARCHIVED, emptyRequest, Request.class, EntitySchemasResponse.class);
        return responseBody.getEntitySchemas();
    }
    
    @Override
    public Set<String> getEntityNamesByGroup(String group) throws PlatformException {
        if (group == null){
            throw new PlatformException("Group name should not be null! retrieved groupName="+group);
        }
        EntitiesByGroupRequest requestBody = new EntitiesByGroupRequest(group);
        // The three group methods share the EntitiesByGroupRequest body and the ENTITY + GROUP
        // prefix, and differ only in suffix and response type.
        EntitiesNamesResponse responseBody = doPostRequest(ENTITY + GROUP + GET_SCHEMAS_NAMES, requestBody, EntitiesByGroupRequest.class, EntitiesNamesResponse.class);
        return responseBody.getEntitiesNames();
    }

    @Override
    public Set<EntitySchema> getEntitySchemasByGroup(String group) throws PlatformException {
        if (group == null){
            throw new PlatformException("Group name should not be null! retrieved groupName="+group);
        }
        EntitiesByGroupRequest requestBody = new EntitiesByGroupRequest(group);
        EntitySchemasResponse responseBody = doPostRequest(ENTITY + GROUP + ALL, requestBody, EntitiesByGroupRequest.class, EntitySchemasResponse.class);
        return responseBody.getEntitySchemas();
    }

    @Override
    public Set<String> getEntitySchemaXMLsByGroup(String group) throws PlatformException {
        if (group == null){
            throw new PlatformException("Group name should not be null! retrieved groupName="+group);
        }
        EntitiesByGroupRequest requestBody = new EntitiesByGroupRequest(group);
        EntitySchemaXMLsResponse responseBody = doPostRequest(ENTITY + GROUP + ALL_XMLS, requestBody, EntitiesByGroupRequest.class, EntitySchemaXMLsResponse.class);
        return responseBody.getXMLs();
    }

    @Override
    @Deprecated
    public Set<EntitySchemaNameAndVersion> getEntitiesForRawSchema(String rawSchemaName, String rawSchemaVersion) throws PlatformException {
        if (rawSchemaName == null){
            throw new PlatformException("Schema name should not be null! retrieved rawSchemaName="+rawSchemaName);
        }
        // Unlike the lookups above, the version is mandatory: there is no latest-version fallback,
        // a null version is rejected before any request, and an empty string is still sent.
        if (rawSchemaVersion == null){
            throw new PlatformException("Schema version should not be null! retrieved rawSchemaVersion="+rawSchemaVersion);
        }

        EntitiesForRawSchemaRequest requestBody = new EntitiesForRawSchemaRequest(rawSchemaName, rawSchemaVersion);
        EntitiesForRawSchemaResponse responseBody = doPostRequest(ENTITY + GET_MAPPED_ENTITIES_FOR_RAW_SCHEMA, requestBody, EntitiesForRawSchemaRequest.class, EntitiesForRawSchemaResponse.class);
        return responseBody.getMappedEntitiesFromRawSchema();
    }

    @Override
    public void validateNewEntity(String XML) throws PlatformException {
        AddSchemaXMLRequest requestBody = new AddSchemaXMLRequest(XML);
        // The Boolean result is discarded, so the outcome reaches the caller only as a
        // PlatformException thrown from doPostRequest, or not at all on success.
        doPostRequest(ENTITY + VALIDATE, requestBody, AddSchemaXMLRequest.class, Boolean.class);
    }

    @Override
    public void validateNewEntityFromFile(String XMLFilePath) throws PlatformException {
        // The file is read through the inherited readXmlFile before validation, so a failure there
        // stops the call before any request is sent.
        String XML = readXmlFile(XMLFilePath);
        validateNewEntity(XML);
    }

    @Override
    public void addEntitySchemaFromFile(String XMLFilePath) throws PlatformException {
        // File contents go through the same path as addEntitySchemaXML, including its read-back.
        String XML = readXmlFile(XMLFilePath);
        addEntitySchemaXML(XML);
    }
    
    @Override
    public void addEntitySchemaXML(String XML) throws PlatformException {
        AddSchemaXMLRequest requestBody = new AddSchemaXMLRequest(XML);
        // The post must succeed before the XML is parsed locally, so a rejected add does nothing
        // further.
        doPostRequest(ENTITY + ADD_ENTITY_SCHEMA_XML, requestBody, AddSchemaXMLRequest.class, EmptyReqRes.class);
        
        // Name and version come from the submitted XML, not the server reply, whose EmptyReqRes
        // type carries nothing read here.
        EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(XML);
        logger.info("Retrieving back the new entity {0}:{1} and storing it into cache.", entitySchemaXML.getName(), entitySchemaXML.getVersion());
        // Read-back uses the strict getSchema, so if the server cannot return the schema just
        // added, the call fails with PlatformException even though the add was accepted; the
        // returned schema is dropped.
        getSchema(entitySchemaXML.getName(), entitySchemaXML.getVersion());
    }

    @Override
    public void addNewEntity(EntitySchema entitySchema) throws PlatformException {
        // Builds this package's JAXB-bound EntitySchema, distinct from the model EntitySchema
        // parameter, hence the fully qualified names, through its object factory, copying the
        // header fields first.
        EntitySchemaObjectFactory entitySchemaObjectFactory = new EntitySchemaObjectFactory();
        com.draleto.datamanagement.client.remoting.EntitySchema jaxbSchema = entitySchemaObjectFactory.createEntitySchema();
        jaxbSchema.setName(entitySchema.getName());
        jaxbSchema.setVersion(entitySchema.getVersion());
        jaxbSchema.setGroup(entitySchema.getGroup());
        jaxbSchema.setDisplayName(entitySchema.getDisplayName());
        jaxbSchema.setDescription(entitySchema.getDescription());

        // The base schema is written only when present, and only as a name and version reference.
        if (entitySchema.getBaseSchema() != null){
            com.draleto.datamanagement.client.remoting.EntitySchema.BaseSchema baseSchema = entitySchemaObjectFactory.createEntitySchemaBaseSchema();
            baseSchema.setName(entitySchema.getBaseSchema().getName());
            baseSchema.setVersion(entitySchema.getBaseSchema().getVersion());
            jaxbSchema.setBaseSchema(baseSchema);
        }
        
        // Each dynamic property keeps its name and value; its value type is reduced to its name.
        if (entitySchema.getDeclaredDynamicProperties() != null){
            com.draleto.datamanagement.client.remoting.EntitySchema.DynamicProperties dynamicProperties = entitySchemaObjectFactory.createEntitySchemaDynamicProperties();
            for (EntitySchema.DynamicProperty property : entitySchema.getDeclaredDynamicProperties().values()){
                com.draleto.datamanagement.client.remoting.EntitySchema.DynamicProperties.DynamicProperty dynamic = entitySchemaObjectFactory.createEntitySchemaDynamicPropertiesDynamicProperty();
                dynamic.setName(property.getName());
                dynamic.setValue(property.getValue());
                dynamic.setValueType(property.getValueType().getName());
                dynamicProperties.getDynamicProperty().add(dynamic);
            }
            jaxbSchema.setDynamicProperties(dynamicProperties);
        }

        // The members container is created and set even when every declared collection is null, so
        // jaxbSchema never ends up with null members.
        com.draleto.datamanagement.client.remoting.EntitySchema.Members members = entitySchemaObjectFactory.createEntitySchemaMembers();
        // Plain members, keys, computed members and enriched members all go into one mixed list in
        // that order; within each kind the order is that of the source map's values().
        if (entitySchema.getDeclaredMembers() != null){
            for (EntitySchema.Member member : entitySchema.getDeclaredMembers().values()){
                com.draleto.datamanagement.client.remoting.EntitySchema.Members.Member memb = entitySchemaObjectFactory.createEntitySchemaMembersMember();
                memb.setName(member.getName());
                // Reference fields are filled only when the member points at another entity's
                // member; otherwise they stay unset.
                if (member.getReferencedMember() != null){
                    memb.setReferencedEntityName(member.getReferencedMember().getEntityName());
                    memb.setReferencedEntityVersion(member.getReferencedMember().getEntityVersion());
                    memb.setReferencedMemberName(member.getReferencedMember().getMemberName());
                }
                members.getKeyOrMemberOrComputedMember().add(memb);
            }
        }
        if (entitySchema.getDeclaredKeys() != null){
            for (EntitySchema.Member member : entitySchema.getDeclaredKeys().values()){
                com.draleto.datamanagement.client.remoting.EntitySchema.Members.Key key = entitySchemaObjectFactory.createEntitySchemaMembersKey();
                key.setName(member.getName());
                if (member.getReferencedMember() != null){
                    key.setReferencedEntityName(member.getReferencedMember().getEntityName());
                    key.setReferencedEntityVersion(member.getReferencedMember().getEntityVersion());
                    key.setReferencedMemberName(member.getReferencedMember().getMemberName());
                }
                members.getKeyOrMemberOrComputedMember().add(key);
            }
        }
        if (entitySchema.getDeclaredComputedMembers() != null){
            for (EntitySchema.ComputedMember member : entitySchema.getDeclaredComputedMembers().values()){
                com.draleto.datamanagement.client.remoting.EntitySchema.Members.ComputedMember memb = entitySchemaObjectFactory.createEntitySchemaMembersComputedMember();
                memb.setName(member.getName());
                // Computed members also carry the overwrite flag, rule id and rule order from the
                // model member.
                memb.setOverwriteExisting(member.getOverWriteExisting());
                memb.setRuleId(member.getRuleID());
                memb.setRuleOrder(member.getRuleOrder());
                if (member.getReferencedMember() != null){
                    memb.setReferencedEntityName(member.getReferencedMember().getEntityName());
                    memb.setReferencedEntityVersion(member.getReferencedMember().getEntityVersion());
                    memb.setReferencedMemberName(member.getReferencedMember().getMemberName());
                }
                members.getKeyOrMemberOrComputedMember().add(memb);
            }
        }
        if (entitySchema.getDeclaredEnrichedMembers() != null){
            for (EntitySchema.EnrichedMember member : entitySchema.getDeclaredEnrichedMembers().values()){
                com.draleto.datamanagement.client.remoting.EntitySchema.Members.EnrichedMember memb = entitySchemaObjectFactory.createEntitySchemaMembersEnrichedMember();
                memb.setName(member.getName());
                memb.setOverwriteExisting(member.getOverWriteExisting());
                // The lookup key is sent by name only, so getLookupKey() must be non-null for
                // every enriched member.
                memb.setLookupKey(member.getLookupKey().getName());
                memb.setTargetMemberName(member.getTargetMemberName());
                if (member.getReferencedMember() != null){
                    memb.setReferencedEntityName(member.getReferencedMember().getEntityName());
                    memb.setReferencedEntityVersion(member.getReferencedMember().getEntityVersion());
                    memb.setReferencedMemberName(member.getReferencedMember().getMemberName());
                }
                members.getKeyOrMemberOrComputedMember().add(memb);
            }
        }
        jaxbSchema.setMembers(members);
        
        String XML;
        try {
            // A new JAXBContext bound to the JAXB EntitySchema class alone is built on each call.
            JAXBContext context = JAXBContext.newInstance(com.draleto.datamanagement.client.remoting.EntitySchema.class);
            StringWriter stringWriter = new StringWriter();
            Marshaller marshaller = context.createMarshaller();
            // omit the XML declaration from the marshalled output
            marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", java.lang.Boolean.FALSE);
            marshaller.marshal(jaxbSchema, stringWriter);
            XML = stringWriter.toString();
        } catch (JAXBException e) {
            // The JAXB failure is rewrapped keeping only its message; the cause is not attached.
            throw new PlatformException(e.getMessage());
        }
        
        // Unlike addEntitySchemaXML, the model schema's id travels with the XML in an
        // AddSchemaRequest.
        AddSchemaRequest requestBody = new AddSchemaRequest(XML,entitySchema.getId());
        doPostRequest(ENTITY + ADD_SCHEMA, requestBody, AddSchemaRequest.class, EmptyReqRes.class);

        logger.info("Retrieving back the new entity {0}:{1} and storing it into cache.", entitySchema.getName(), entitySchema.getVersion());
        // Strict read-back as in addEntitySchemaXML, keyed by the model's name and version rather
        // than parsed XML.
        getSchema(entitySchema.getName(), entitySchema.getVersion());
    }

    /**
     * The method deletes existing schema with the same name+version from server side.
     *
     * @param schemaName - name of the schema to delete
     * @param schemaVersion - version of the schema to delete
     * @throws PlatformException - if name or version are null.
     */
    @Override
    public void deleteSchema(String schemaName, String schemaVersion) throws PlatformException {
        // Both parts are required and there is no latest-version fallback; an empty version passes
        // this check and is sent.
        if (null != schemaName && null != schemaVersion) {
            logger.debug("Delete schema {0}:{1}", schemaName, schemaVersion);
            DeleteSchemaRequest requestBody = new DeleteSchemaRequest(schemaName, schemaVersion);
            doPostRequest(ENTITY + DELETE_SCHEMA, requestBody, DeleteSchemaRequest.class, EmptyReqRes.class);
        } else {
            String errorMsg = String.format("Could not delete schema for parameters: schemaName=%s, schemaName=%s. both can't be null.", schemaName, schemaVersion);
            logger.error(errorMsg);
            throw new PlatformException(errorMsg);
        }
    }

    @Override
    public void forceDeleteSchema(String schemaName, String schemaVersion) throws PlatformException {
        // Same checks and request body as deleteSchema; only the FORCE_DELETE_SCHEMA route
        // differs.
        if (null != schemaName && null != schemaVersion) {
            logger.debug("Force delete schema {0}:{1}", schemaName, schemaVersion);
            DeleteSchemaRequest requestBody = new DeleteSchemaRequest(schemaName, schemaVersion);
            doPostRequest(ENTITY + FORCE_DELETE_SCHEMA, requestBody, DeleteSchemaRequest.class, EmptyReqRes.class);
        } else {
            String errorMsg = String.format("Could not force delete schema for parameters: schemaName=%s, schemaName=%s. both can't be null.", schemaName, schemaVersion);
            logger.error(errorMsg);
            throw new PlatformException(errorMsg);
        }
    }


    @Override
    public void finishGroupUpdate(String group) throws PlatformException {
        // The group name itself is the body, typed as String, with no null check or wrapper
        // object, unlike the other group calls.
        doPostRequest(ENTITY + GROUP + UPDATE, group, String.class, EmptyReqRes.class);
    }

    @Override
    public void updateEntitySchemaFromFile(String XMLFilePath) throws PlatformException {
        String XML = readXmlFile(XMLFilePath);
        updateEntitySchemaXML(XML);
    }

    @Override
    public void updateEntitySchemaXML(String XML) throws PlatformException {
        // Same flow as addEntitySchemaXML on the update route: post, parse name and version from
        // the submitted XML, then strict read-back.
        AddSchemaXMLRequest requestBody = new AddSchemaXMLRequest(XML);
        doPostRequest(ENTITY + UPDATE_ENTITY_SCHEMA_XML, requestBody, AddSchemaXMLRequest.class, EmptyReqRes.class);

        EntitySchemaXML entitySchemaXML = EntitySchemaXML.parseXML(XML);
        logger.info("Updated schemas {0}:{1} -- storing it into cache.", entitySchemaXML.getName(), entitySchemaXML.getVersion());
        getSchema(entitySchemaXML.getName(), entitySchemaXML.getVersion());
    }

    @Override
    public void registerForUpdates(Updatable.SchemaUpdateListener<EntitySchema> schemaUpdateListener, Updatable.UpdateType... updateTypes) throws PlatformException {
        // Always throws, so callers cannot subscribe to schema updates through this client.
        throw new PlatformException("This method is not yet implemented!");
    }

    /**
     * Both indexes map to the same TreeMap of versions for a schema, so a version added under a
     * name is also visible by id; mutations take the write lock and lookups the read lock, so
     * readers share access but never overlap a writer.
     */
    @Deprecated
    protected static class EntitySchemaCache {

        private ReadWriteLock rwlock = new ReentrantReadWriteLock();
        /**
         * Orders the version keys, so lastEntry() yields the greatest version by this comparator
         * and get() matches keys the comparator treats as equal.
         */
        private Version.VersionComparator versionComparator = new Version.VersionComparator();
        /**
         * Name index; each value maps version string to schema.
         */
        private Map<String, TreeMap<String, EntitySchema>> nameToSchemaInstances = new HashMap<>();
        /**
         * The id entry is recorded only when a name is first seen, using that first schema's id;
         * later versions under the same name leave it unchanged.
         */
        private Map<Short, TreeMap<String, EntitySchema>> idToSchemaInstances = new HashMap<>();

        public void addSchema(EntitySchema entitySchema){
            rwlock.writeLock().lock();
            try {
                TreeMap<String, EntitySchema> existingSchemaInstances = nameToSchemaInstances.get(entitySchema.getName());
                if (existingSchemaInstances == null){
                    existingSchemaInstances = new TreeMap<>(versionComparator);
                    nameToSchemaInstances.put(entitySchema.getName(), existingSchemaInstances);
                    idToSchemaInstances.put(entitySchema.getId(), existingSchemaInstances);
                }
                // Re-adding the same name and version replaces the stored schema.
                existingSchemaInstances.put(entitySchema.getVersion(), entitySchema);
            } finally {
                rwlock.writeLock().unlock();
            }
        }

        public void deleteSchema(String schemaName, String schemaVersion){
            rwlock.writeLock().lock();
            try {
                TreeMap<String, EntitySchema> existingSchemaInstances = nameToSchemaInstances.get(schemaName);
                // An unknown name or version makes the call a no-op.
                if (existingSchemaInstances == null) {
                    return;
                }
                EntitySchema entitySchemaToDelete = existingSchemaInstances.get(schemaVersion);
                if (entitySchemaToDelete == null) {
                    return;
                }
                existingSchemaInstances.remove(schemaVersion);
                // When the last version goes, both index entries are dropped, the id one through
                // the deleted schema's id; this keeps every indexed TreeMap non-empty.
                if (existingSchemaInstances.isEmpty()) {
                    nameToSchemaInstances.remove(schemaName);
                    idToSchemaInstances.remove(entitySchemaToDelete.getId());
                }
            } finally {
                rwlock.writeLock().unlock();
            }
        }

        public EntitySchema getSchema(String schemaName, String schemaVersion){
            rwlock.readLock().lock();
            try {
                // The TreeMap is read by the private helper while the read lock is still held.
                return getSchema(nameToSchemaInstances.get(schemaName), schemaVersion);
            } finally {
                rwlock.readLock().unlock();
            }
        }

        public EntitySchema getSchema(short schemaId, String schemaVersion){
            rwlock.readLock().lock();
            try {
                return getSchema(idToSchemaInstances.get(schemaId), schemaVersion);
            } finally {
                rwlock.readLock().unlock();
            }
        }

        private EntitySchema getSchema(TreeMap<String, EntitySchema> versionToEntityMap, String schemaVersion){
            if (versionToEntityMap == null){
                return null;
            }
            // Same rule as the remote lookups: null or empty version means latest; an unknown
            // version or name returns null.
            if ((schemaVersion != null) && (!schemaVersion.isEmpty())) {
                return versionToEntityMap.get(schemaVersion);
            } else {
                return latestSchema(versionToEntityMap);
            }
        }

        private EntitySchema latestSchema(TreeMap<String, EntitySchema> versionToEntityMap){
            // lastEntry() is never null here because addSchema fills a new TreeMap in the same
            // locked step and deleteSchema removes emptied ones.
            return versionToEntityMap.lastEntry().getValue();
        }

    }

}
