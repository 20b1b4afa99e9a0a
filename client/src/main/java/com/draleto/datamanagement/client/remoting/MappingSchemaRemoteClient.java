/*
 * Sends mapping-schema operations to the data-management service as POST requests. Every public
 * method builds a request object and hands it to the inherited doPostRequest, together with a path
 * under MAPPING and the class expected back, then unwraps or parses the reply. Calls that return
 * whole schemas get XML text and turn it into MappingSchema or MappingSchemasList objects through
 * SchemaUtil.fromXml. Name, version and entity lookups instead get typed response objects and
 * return one of their collections. The file-based add and validate methods read the file with
 * readXmlFile and delegate to their String overloads, so both forms reach the same endpoints.
 */
package com.draleto.datamanagement.client.remoting;

import com.draleto.base.model.EmptyReqRes;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.MappingSchemaClient;
import com.draleto.datamanagement.client.SchemaUtil;
import com.draleto.datamanagement.client.pojo.MappingSchema;
import com.draleto.datamanagement.client.pojo.MappingSchemasList;
import com.draleto.datamanagement.client.pojo.entity.requests.AddSchemaXMLRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.AllSchemaVersionsRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.LatestSchemaByNameRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.Request;
import com.draleto.datamanagement.client.pojo.mapping.requests.MappedEntitiesFromRawSchemaRequest;
import com.draleto.datamanagement.client.pojo.mapping.responses.MappedEntitiesFromRawSchemaResponse;
import com.draleto.datamanagement.client.pojo.requests.MappingRequest;
import com.draleto.datamanagement.client.pojo.requests.SchemaDeletionRequest;
import com.draleto.datamanagement.client.pojo.requests.SchemaRequestByName;
import com.draleto.datamanagement.client.pojo.responses.SchemaNamesResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemaVersionsResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemasNameAndVersionResponse;
import com.draleto.datamanagement.common.SchemaNameAndVersion;

import java.util.List;
import java.util.Set;

/**
 * Concrete implementation for MappingSchema REST client
 */
public class MappingSchemaRemoteClient extends BaseSchemaRemoteClient<MappingSchema> implements MappingSchemaClient {

	/**
	 * Schema path in the service
	 */
	protected static final String MAPPING = "/mapping";
	
	/**
	 * Versions path in the service
	 */
	private static final String VERSIONS = "/versions";
	
	/**
	 * Validate path in the service
	 */
	private static final String VALIDATE = "/validate";
		
	@Override
	public void addNewMapping(MappingSchema mappingSchema) throws PlatformException {
		// The schema object is serialized with toXml and sent to the same /mapping/addSchema
		// endpoint as the String overload; the reply type is EmptyReqRes, so nothing is returned
		// to the caller.
		final AddSchemaXMLRequest request = new AddSchemaXMLRequest(mappingSchema.toXml());
		doPostRequest(MAPPING + "/addSchema", request, AddSchemaXMLRequest.class, EmptyReqRes.class);		
	}

	@Override
	public void addNewMapping(String XML) throws PlatformException {				
		final AddSchemaXMLRequest request = new AddSchemaXMLRequest(XML);
		doPostRequest(MAPPING + "/addSchema", request, AddSchemaXMLRequest.class, EmptyReqRes.class);				
	}

	@Override
	public void addNewMappingFromFile(String xmlFilePath) throws PlatformException {				
		// The file is read into a string before anything is sent; the String overload then builds
		// and posts the request.
		final String xmlString = readXmlFile(xmlFilePath);
		addNewMapping(xmlString);
	}	

	@Override
	public boolean validateNewMapping(String xmlSchema) throws PlatformException {
		final AddSchemaXMLRequest request = new AddSchemaXMLRequest(xmlSchema);
		// The answer from /mapping/validate is read as a Boolean and returned as the primitive
		// result.
		return doPostRequest(MAPPING + VALIDATE, request, AddSchemaXMLRequest.class, Boolean.class);
	}

	@Override
	public boolean validateNewMappingFromFile(String xmlFilePath) throws PlatformException {
		final String xmlString = readXmlFile(xmlFilePath);
		return validateNewMapping(xmlString);			
	}
	
	@Override
	public MappingSchema getSchema(String mapName, String mapVersion) throws PlatformException {
		
		String responseXml;
				
		// A null or empty version selects the latest stored version: getSchema("orders", "") posts
		// a LatestSchemaByNameRequest to /mapping/getLatestSchema, while getSchema("orders", "2")
		// posts both name and version to /mapping/getSchema.
		if (mapVersion == null || mapVersion.isEmpty()) {
			
			// No version was specified, so fetch the latest
			final LatestSchemaByNameRequest schemaByNameRequest = new LatestSchemaByNameRequest(mapName);									
			responseXml = doPostRequest(MAPPING + "/getLatestSchema", schemaByNameRequest, LatestSchemaByNameRequest.class, String.class);
			
		} else {		
			final SchemaRequestByName requestBody = new SchemaRequestByName(mapName, mapVersion);	
			responseXml = doPostRequest(MAPPING + "/getSchema", requestBody, SchemaRequestByName.class, String.class);
			logger.info("request body {0}", requestBody);
		}			
		
		// A null reply from either endpoint is returned to the caller as null instead of being
		// handed to the XML parser.
		if (responseXml == null) return null;
		
		// The reply is schema XML, which SchemaUtil.fromXml unmarshals into a MappingSchema
		// object.
		final MappingSchema mappingSchema = SchemaUtil.fromXml(responseXml, MappingSchema.class);
				
		return mappingSchema;
	}
	
	@Override
	public void deleteSchema(String mapName, String mapVersion) throws PlatformException {
		// Unlike getSchema, both name and version are required here: if either is null, the
		// message is logged at error level and a PlatformException is thrown before any request is
		// built. Empty strings pass this check.
		if (null == mapName || null == mapVersion) {
            String errorMsg = String.format("Could not delete schema for parameters: schemaName=%s, schemaName=%s." + " both can't be null.", mapName, mapVersion);
            logger.error(errorMsg);
            throw new PlatformException(errorMsg);
		}
		logger.debug("Delete schema {0}:{1}", mapName, mapVersion);
		final SchemaDeletionRequest requestBody = new SchemaDeletionRequest(mapName, mapVersion);
		doPostRequest(MAPPING + "/deleteSchema", requestBody, SchemaDeletionRequest.class, EmptyReqRes.class);
	}
	
	@Override
	public void forceDeleteSchema(String mapName, String mapVersion) throws PlatformException {
		// Same null guard as deleteSchema; this method differs from it only in the
		// /forceDeleteSchema path it posts to.
		if (null == mapName || null == mapVersion) {
            String errorMsg = String.format("Could not force delete schema for parameters: schemaName=%s, schemaName=%s." + " both can't be null.", mapName, mapVersion);
            logger.error(errorMsg);
            throw new PlatformException(errorMsg);
		}
		logger.debug("Force delete schema {0}:{1}", mapName, mapVersion);
		final SchemaDeletionRequest requestBody = new SchemaDeletionRequest(mapName, mapVersion);
		doPostRequest(MAPPING + "/forceDeleteSchema", requestBody, SchemaDeletionRequest.class, EmptyReqRes.class);
		
	}	
	
	@Override
	public MappingSchema getSchemaForMapping(String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		
		// The mapping is identified by a pair of schemas, raw and entity, each given by name and
		// version, and the XML reply is parsed straight into a MappingSchema.
		final MappingRequest requestBody = new MappingRequest(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion);
		final String responseXml = doPostRequest(MAPPING + "/getByRawAndEntity", requestBody, MappingRequest.class, String.class);
		final MappingSchema mappingSchema = SchemaUtil.fromXml(responseXml, MappingSchema.class);
				
		return mappingSchema;		
	}
	
	@Override
	public List<String> getAllSchemaVersions(String mappingSchemaName) throws PlatformException {
		final AllSchemaVersionsRequest allSchemaVersionsRequest = new AllSchemaVersionsRequest(mappingSchemaName);
		// VERSIONS yields the path /mapping/versions; the version strings come back inside
		// SchemaVersionsResponse and its list is returned.
		final SchemaVersionsResponse response = doPostRequest(MAPPING + VERSIONS, allSchemaVersionsRequest, AllSchemaVersionsRequest.class, SchemaVersionsResponse.class);		
		return response.getSchemaVersions();				
	}

	@Override
	public List<MappingSchema> getAllSchemas(String rawSchemaName, String rawSchemaVersion) throws PlatformException {
	
		final SchemaRequestByName request = new SchemaRequestByName(rawSchemaName, rawSchemaVersion);
		// SchemaRequestByName is reused to carry the raw schema's name and version. The XML reply
		// is a list wrapper, parsed as MappingSchemasList, whose getMappingSchema list is
		// returned.
		final String responseXml = doPostRequest(MAPPING + "/getAllForRaw", request, SchemaRequestByName.class, String.class);
		final MappingSchemasList mappingSchemas = SchemaUtil.fromXml(responseXml, MappingSchemasList.class);
		return mappingSchemas.getMappingSchema();	
					
	}
	
	@Override
	public List<MappingSchema> getAllSchemasByEntity(String entitySchemaName, String entitySchemaVersion) throws PlatformException {
	
		final SchemaRequestByName request = new SchemaRequestByName(entitySchemaName, entitySchemaVersion);
		// Same flow as getAllSchemas, except that the name and version identify an entity schema
		// and the path is /getAllForEntity.
		final String responseXml = doPostRequest(MAPPING + "/getAllForEntity", request, SchemaRequestByName.class, String.class);
		final MappingSchemasList mappingSchemas = SchemaUtil.fromXml(responseXml, MappingSchemasList.class);
		return mappingSchemas.getMappingSchema();	
					
	}

	@Override
	public List<MappingSchema> getAllMappings() throws PlatformException {
	
		// The no-argument SchemaRequestByName is used because /getAll is called without a name or
		// version to filter on.
		final SchemaRequestByName request = new SchemaRequestByName();
		final String responseXml = doPostRequest(MAPPING + "/getAll", request, SchemaRequestByName.class, String.class);
		final MappingSchemasList mappingSchemas = SchemaUtil.fromXml(responseXml, MappingSchemasList.class);
		return mappingSchemas.getMappingSchema();
	}

	@Override
	public List<SchemaNameAndVersion> getMappingNamesAndVersions(String rawSchemaName, String rawSchemaVersion) throws PlatformException {
			
		final SchemaRequestByName request = new SchemaRequestByName(rawSchemaName, rawSchemaVersion);
		// Unlike the getAll methods, this endpoint replies with a typed
		// SchemasNameAndVersionResponse instead of XML, so only the names and versions of mappings
		// for the given raw schema come back, not full schemas.
		final SchemasNameAndVersionResponse response = doPostRequest(MAPPING + "/raw/getSchemasNameAndVersion", request, 
				SchemaRequestByName.class, SchemasNameAndVersionResponse.class);
		return response.getSchemaNameAndVersionList();				
	}

	@Override
	public List<String> getAllMappingNames() throws PlatformException {
		
		Request request = new Request();
		// A plain Request is the body; the names are taken from the SchemaNamesResponse.
		final SchemaNamesResponse response = doPostRequest(MAPPING + "/getSchemasNames", request, Request.class, SchemaNamesResponse.class);
		return response.getSchemasNames();
	}
	
	@Override
	public List<String> getAllArchivedMappingNames() throws PlatformException {
		final Request request = new Request();
		// Uses the same request and response types as getAllMappingNames and differs only in the
		// archived-names path.
		final SchemaNamesResponse response = doPostRequest(MAPPING + "/getArchivedSchemasNames", request, Request.class, SchemaNamesResponse.class);
		return response.getSchemasNames();
	}

	@Override
	public Set<com.draleto.datamodel.schemas.EntitySchema> getMappedEntitiesFromRawSchema(String rawSchemaName, String rawSchemaVersion) throws PlatformException {
		
		// Posts the raw schema name and version, then returns the set of EntitySchema objects
		// carried by the typed reply.
		final MappedEntitiesFromRawSchemaRequest request = new MappedEntitiesFromRawSchemaRequest(rawSchemaName, rawSchemaVersion);
		final MappedEntitiesFromRawSchemaResponse response = doPostRequest(MAPPING + "/getMappedEntitiesForRawSchema", request, MappedEntitiesFromRawSchemaRequest.class,
				MappedEntitiesFromRawSchemaResponse.class);
		
		return response.getMappedEntitiesFromRawSchema();
	}

	
}
