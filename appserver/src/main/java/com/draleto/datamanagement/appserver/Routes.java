/*
 * Registers the data-management service's paths on a DataManagementServer, one static method per
 * area: entity schemas, member types, raw schemas, mappings, enumerators and storage. Each
 * server.route call binds a path to a request class and a lambda that calls one manager and wraps
 * its answer in a response object; mutating routes answer EmptyReqRes and most validate routes
 * answer Boolean.TRUE. The class keeps no state beyond the path prefixes, so the add methods are
 * independent of each other. Shared helpers turn a missing lookup into a SCHEMA_DOES_NOT_EXIST
 * error and convert between the request's wire forms (millis, JSON strings, XML fragments) and the
 * managers' arguments.
 */
package com.draleto.datamanagement.appserver;

import com.draleto.base.model.EmptyReqRes;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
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
import com.draleto.datamanagement.client.pojo.mapping.requests.MappedEntitiesFromRawSchemaRequest;
import com.draleto.datamanagement.client.pojo.mapping.responses.MappedEntitiesFromRawSchemaResponse;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequest;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequestById;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequestByName;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypesXMLRequest;
import com.draleto.datamanagement.client.pojo.membertypes.responses.AllMemberTypeNamesResponse;
import com.draleto.datamanagement.client.pojo.membertypes.responses.AllMemberTypeResponse;
import com.draleto.datamanagement.client.pojo.membertypes.responses.MemberTypeResponse;
import com.draleto.datamanagement.client.pojo.membertypes.responses.MemberTypeXMLResponse;
import com.draleto.datamanagement.client.pojo.requests.AddTableRequest;
import com.draleto.datamanagement.client.pojo.requests.DssSchemaRequest;
import com.draleto.datamanagement.client.pojo.requests.EnumRequest;
import com.draleto.datamanagement.client.pojo.requests.GetEnumNameRequest;
import com.draleto.datamanagement.client.pojo.requests.GetFileRequest;
import com.draleto.datamanagement.client.pojo.requests.MappingRequest;
import com.draleto.datamanagement.client.pojo.requests.SchemaDeletionRequest;
import com.draleto.datamanagement.client.pojo.requests.SchemaRequestByName;
import com.draleto.datamanagement.client.pojo.requests.StoreFileRequest;
import com.draleto.datamanagement.client.pojo.requests.XsdSchemaRequest;
import com.draleto.datamanagement.client.pojo.responses.EnumsListResponse;
import com.draleto.datamanagement.client.pojo.responses.FileNamesResponse;
import com.draleto.datamanagement.client.pojo.responses.PlatformFilesResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemaNamesResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemaVersionsResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemasNameAndVersionResponse;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsEquals;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsRange;
import com.draleto.datamanagement.common.xml.EntitySchemaXML;
import com.draleto.datamanagement.entities.EntityManagement;
import com.draleto.datamanagement.enums.EnumManagement;
import com.draleto.datamanagement.mappings.MappingManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManagement;
import com.draleto.datamanagement.rawschemas.RawSchemaManagement;
import com.draleto.datamanagement.storemanagement.StoreManager;
import com.draleto.datamodel.schemas.EntitySchema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;

/**
 * The service's paths, each answered by the managers' public methods.
 */
class Routes {

	/**
	 * Path prefixes joined to each route's suffix, so ENTITY + "/versions" is "/entity/versions";
	 * the XSD and DSS export routes use literal paths outside these prefixes.
	 */
	private static final String ENTITY = "/entity";
	private static final String MEMBERTYPE = "/membertype";
	private static final String RAW = "/raw";
	private static final String MAPPING = "/mapping";
	private static final String ENUMERATOR = "/enumerator";
	private static final String STORAGE = "/storage";

	/** A schema that is not there is answered with SCHEMA_DOES_NOT_EXIST. */
	static <T> T found(T schema, String name) throws PlatformException {
		// Returning the argument unchanged lets a lookup be wrapped inline in a response
		// constructor; the name only feeds the message, so a null lookup of "Orders" fails with
		// "Schema Orders does not exist" and no response object is built.
		if (schema == null) {
			throw new PlatformException("Schema " + name + " does not exist", DataManagement.SCHEMA_DOES_NOT_EXIST);
		}
		return schema;
	}

	/**
	 * Entity-schema routes; rawSchemas is taken only for the /entity/getSchema path at the end,
	 * which serves raw schema XML under the entity prefix.
	 */
	static void addEntityRoutes(DataManagementServer server, final EntityManagement entities,
			final RawSchemaManagement rawSchemas) {
		server.route(ENTITY + "/versions", AllSchemaVersionsRequest.class,
				r -> new AllSchemaVersionsResponse(entities.getEntitySchemaVersions(r.getEntitySchemaName())));
		// Validation runs the same chain a real add would need, XML text to EntitySchemaXML to
		// EntitySchema to the manager's checks; any stage failing throws out of the lambda, so
		// TRUE is only ever returned for a schema that passed all three.
		server.route(ENTITY + "/validate", AddSchemaXMLRequest.class, r -> {
			entities.validateEntitySchema(entities.parseEntitySchema(EntitySchemaXML.parseXML(r.getXML())));
			return Boolean.TRUE;
		});
		server.route(ENTITY + "/all", Request.class, r -> new EntitySchemasResponse(entities.getAllEntities()));
		server.route(ENTITY + "/allArchived", Request.class,
				r -> new EntitySchemasResponse(entities.getAllArchivedEntities()));
		// Each by-name lookup comes in two forms: the versioned path passes the request's version,
		// and the "latest" path calls the overload without one.
		server.route(ENTITY + "/getSchemaByName", SchemaByNameRequest.class, r -> new EntitySchemaResponse(
				found(entities.getEntitySchema(r.getSchemaName(), r.getSchemaVersion()), r.getSchemaName())));
		server.route(ENTITY + "/getLatestSchemaByName", LatestSchemaByNameRequest.class, r -> new EntitySchemaResponse(
				found(entities.getEntitySchema(r.getSchemaName()), r.getSchemaName())));
		server.route(ENTITY + "/getSchemaXMLByName", SchemaByNameRequest.class, r -> new EntitySchemaXMLResponse(
				found(entities.getEntitySchemaXml(r.getSchemaName(), r.getSchemaVersion()), r.getSchemaName())));
		server.route(ENTITY + "/getLatestSchemaXMLByName", LatestSchemaByNameRequest.class, r -> new EntitySchemaXMLResponse(
				found(entities.getEntitySchemaXml(r.getSchemaName()), r.getSchemaName())));
		// Unlike the neighbouring lookups this result is not passed through found, so whatever the
		// manager returns, null included, goes into the response.
		server.route(ENTITY + "/getEntityMemberTypesXML", SchemaByNameRequest.class, r -> new EntityMemberTypesResponse(
				entities.getEntityMemberTypesXML(r.getSchemaName(), r.getSchemaVersion())));
		// Id lookups report the numeric id in the not-found message, so a missing id 42 gives
		// "Schema 42 does not exist".
		server.route(ENTITY + "/getSchemaById", SchemaByIdRequest.class, r -> new EntitySchemaResponse(
				found(entities.getEntitySchema(r.getSchemaId(), r.getSchemaVersion()), String.valueOf(r.getSchemaId()))));
		server.route(ENTITY + "/getLatestSchemaById", LatestSchemaByIdRequest.class, r -> new EntitySchemaResponse(
				found(entities.getEntitySchema(r.getSchemaId()), String.valueOf(r.getSchemaId()))));
		server.route(ENTITY + "/getAllEntitiesNames", Request.class,
				r -> new EntitiesNamesResponse(entities.getAllEntitiesNames()));
		server.route(ENTITY + "/group/getSchemasNames", EntitiesByGroupRequest.class,
				r -> new EntitiesNamesResponse(entities.getAllEntitiesNames(r.getGroupName())));
		server.route(ENTITY + "/group/all", EntitiesByGroupRequest.class,
				r -> new EntitySchemasResponse(entities.getEntitiesInGroup(r.getGroupName())));
		server.route(ENTITY + "/group/allXMLs", EntitiesByGroupRequest.class,
				r -> new EntitySchemaXMLsResponse(entities.getEntitiesXMLsInGroup(r.getGroupName())));
		server.route(ENTITY + "/getMappedEntitiesForRawSchema", EntitiesForRawSchemaRequest.class,
				r -> new EntitiesForRawSchemaResponse(
						entities.getMappedEntitiesNamesAndVersions(r.getRawSchemaName(), r.getRawSchemaVersion())));
		server.route(ENTITY + "/addEntitySchemaXML", AddSchemaXMLRequest.class, r -> {
			entities.addEntitySchemaXML(r.getXML());
			return new EmptyReqRes();
		});
		// Differs from addEntitySchemaXML by also handing the request's id to the manager.
		server.route(ENTITY + "/addSchema", AddSchemaRequest.class, r -> {
			entities.addEntitySchemaXML(r.getXML(), r.getId());
			return new EmptyReqRes();
		});
		server.route(ENTITY + "/deleteSchema", DeleteSchemaRequest.class, r -> {
			entities.deleteEntity(r.getSchemaName(), r.getSchemaVersion());
			return new EmptyReqRes();
		});
		server.route(ENTITY + "/forceDeleteSchema", DeleteSchemaRequest.class, r -> {
			entities.forceDeleteEntity(r.getSchemaName(), r.getSchemaVersion());
			return new EmptyReqRes();
		});
		server.route(ENTITY + "/updateEntitySchemaXML", AddSchemaXMLRequest.class, r -> {
			entities.updateEntitySchemaXML(r.getXML());
			return new EmptyReqRes();
		});
		// The request body is bound as a plain String and used directly as the group name, with no
		// request wrapper.
		server.route(ENTITY + "/group/update", String.class, group -> {
			entities.finishGroupUpdate(group);
			return new EmptyReqRes();
		});
		server.route(ENTITY + "/getAssignableToByNameAndVersion", SchemaByNameRequest.class, r -> new EntitySchemasResponse(
				entities.getAssignableToByNameAndVersion(r.getSchemaName(), r.getSchemaVersion())));
		server.route(ENTITY + "/getAssignableToByName", LatestSchemaByNameRequest.class, r -> {
			// Two steps: resolve the latest schema first so its concrete name and version can be
			// passed on; a missing schema fails here and the assignable query never runs.
			EntitySchema latest = found(entities.getEntitySchema(r.getSchemaName()), r.getSchemaName());
			return new EntitySchemasResponse(entities.getAssignableToByNameAndVersion(latest.getName(), latest.getVersion()));
		});
		// the base of a raw schema, fetched by BaseSchemaRemoteClient.fetchRecursive; null when it is not there
		server.route(ENTITY + "/getSchema", SchemaRequestByName.class,
				r -> rawSchemas.getRawSchemaXml(r.getSchemaName(), r.getSchemaVersion()));
	}

	/**
	 * Member-type routes; each lookup passes false as the manager's second argument and, apart
	 * from getMemberTypeNames and all, wraps the result in found.
	 */
	static void addMemberTypeRoutes(DataManagementServer server, final MemberTypeManagement memberTypes) {
		server.route(MEMBERTYPE + "/deleteMemberType", MemberTypeRequestByName.class, r -> {
			memberTypes.deleteMemberType(r.getMemberTypeName());
			return new EmptyReqRes();
		});
		server.route(MEMBERTYPE + "/getMemberTypeNames", Request.class,
				r -> new AllMemberTypeNamesResponse(memberTypes.getAllMemberTypeNames()));
		server.route(MEMBERTYPE + "/all", Request.class,
				r -> new AllMemberTypeResponse(new HashSet<>(memberTypes.getAllMemberTypes())));
		// Unlike the other validate routes this one answers EmptyReqRes rather than Boolean.TRUE.
		server.route(MEMBERTYPE + "/validate", MemberTypesXMLRequest.class, r -> {
			memberTypes.validateMemberTypeSchema(r.getMemberTypesXML());
			return new EmptyReqRes();
		});
		server.route(MEMBERTYPE + "/getMemberTypeXMLByName", MemberTypeRequestByName.class, r -> new MemberTypeXMLResponse(
				found(memberTypes.getMemberTypeXMLByName(r.getMemberTypeName(), false), r.getMemberTypeName())));
		server.route(MEMBERTYPE + "/getMemberTypeByName", MemberTypeRequestByName.class, r -> new MemberTypeResponse(
				found(memberTypes.getMemberTypeByName(r.getMemberTypeName(), false), r.getMemberTypeName())));
		server.route(MEMBERTYPE + "/getMemberTypeById", MemberTypeRequestById.class, r -> new MemberTypeResponse(
				found(memberTypes.getMemberTypeById(r.getId(), false), String.valueOf(r.getId()))));
		server.route(MEMBERTYPE + "/addNewMemberType", MemberTypesXMLRequest.class, r -> {
			memberTypes.addNewMemberTypes(r.getMemberTypesXML());
			return new EmptyReqRes();
		});
		server.route(MEMBERTYPE + "/addMemberTypeWithId", MemberTypeRequest.class, r -> {
			memberTypes.addMemberTypeWithId(r.getMemberTypeXML(), r.getId());
			return new EmptyReqRes();
		});
		server.route(MEMBERTYPE + "/updateMemberType", MemberTypesXMLRequest.class, r -> {
			memberTypes.updateMemberType(r.getMemberTypesXML());
			return new EmptyReqRes();
		});
	}

	/**
	 * Raw-schema routes; name lists go through names and schema lookups through found, so a
	 * missing raw schema is an error here while /entity/getSchema returns null for the same
	 * lookup.
	 */
	static void addRawSchemaRoutes(DataManagementServer server, final RawSchemaManagement rawSchemas) {
		server.route(RAW + "/getSchemasNames", Request.class, r -> names(rawSchemas.getAllRawSchemaNames()));
		server.route(RAW + "/getArchivedSchemasNames", Request.class,
				r -> names(rawSchemas.getAllArchivedRawSchemaNames()));
		server.route(RAW + "/getLatestSchema", LatestSchemaByNameRequest.class,
				r -> found(rawSchemas.getRawSchemaXml(r.getSchemaName(), (String) null), r.getSchemaName()));
		server.route(RAW + "/getSchema", SchemaRequestByName.class,
				r -> found(rawSchemas.getRawSchemaXml(r.getSchemaName(), r.getSchemaVersion()), r.getSchemaName()));
		server.route(RAW + "/deleteSchema", SchemaDeletionRequest.class, r -> {
			rawSchemas.deleteRawSchemaXml(r.getSchemaName(), r.getSchemaVersion());
			return new EmptyReqRes();
		});
		server.route(RAW + "/forceDeleteSchema", SchemaDeletionRequest.class, r -> {
			rawSchemas.forceDeleteRawSchemaXml(r.getSchemaName(), r.getSchemaVersion());
			return new EmptyReqRes();
		});
		server.route(RAW + "/addSchema", AddSchemaXMLRequest.class, r -> {
			rawSchemas.addNewRawSchema(r.getXML());
			return new EmptyReqRes();
		});
		server.route(RAW + "/validate", AddSchemaXMLRequest.class, r -> {
			rawSchemas.validateRawSchema(r.getXML());
			return Boolean.TRUE;
		});
		server.route(RAW + "/versions", AllSchemaVersionsRequest.class,
				r -> new SchemaVersionsResponse(rawSchemas.getRawSchemaVersions(r.getEntitySchemaName())));
		// The XSD and DSS exports share getRawSchemaXSD and differ only in the ExportFormat
		// passed; the flat flag comes from the request as is.
		server.route("/xsd/getSchema", XsdSchemaRequest.class, r -> rawSchemas.getRawSchemaXSD(r.getName(),
				r.getVersion(), r.isFlat(), RawSchemaManagement.ExportFormat.XSD));
		server.route("/dss/getSchema", DssSchemaRequest.class, r -> rawSchemas.getRawSchemaXSD(r.getName(),
				r.getVersion(), r.isFlat(), RawSchemaManagement.ExportFormat.DSS));
	}

	/**
	 * Mapping routes; single lookups return the manager's XML directly, while the list routes
	 * gather many mapping documents into one RawEntityMaps document.
	 */
	static void addMappingRoutes(DataManagementServer server, final MappingManagement mappings) {
		server.route(MAPPING + "/addSchema", AddSchemaXMLRequest.class, r -> {
			mappings.addNewMapping(r.getXML());
			return new EmptyReqRes();
		});
		server.route(MAPPING + "/validate", AddSchemaXMLRequest.class, r -> {
			mappings.validateMappingSchema(r.getXML());
			return Boolean.TRUE;
		});
		// MappingSchemaRemoteClient.getSchema gives null for a mapping that is not there
		server.route(MAPPING + "/getLatestSchema", LatestSchemaByNameRequest.class,
				r -> mappings.getMappingSchemaXml(r.getSchemaName(), (CharSequence) null));
		// The version is cast to CharSequence so this call resolves to the same
		// getMappingSchemaXml overload as the latest route above.
		server.route(MAPPING + "/getSchema", SchemaRequestByName.class,
				r -> mappings.getMappingSchemaXml(r.getSchemaName(), (CharSequence) r.getSchemaVersion()));
		server.route(MAPPING + "/deleteSchema", SchemaDeletionRequest.class, r -> {
			mappings.deleteMappingSchemaXml(r.getSchemaName(), r.getSchemaVersion());
			return new EmptyReqRes();
		});
		server.route(MAPPING + "/forceDeleteSchema", SchemaDeletionRequest.class, r -> {
			mappings.forceDeleteMappingSchemaXml(r.getSchemaName(), r.getSchemaVersion());
			return new EmptyReqRes();
		});
		// The not-found name joins both sides, so a missing mapping from Sales to Orders fails
		// with "Schema Sales to Orders does not exist".
		server.route(MAPPING + "/getByRawAndEntity", MappingRequest.class, r -> found(mappings.getMappingSchemaXml(
				r.getRawSchemaName(), r.getRawSchemaVersion(), r.getEntitySchemaName(), r.getEntitySchemaVersion()),
				r.getRawSchemaName() + " to " + r.getEntitySchemaName()));
		server.route(MAPPING + "/versions", AllSchemaVersionsRequest.class,
				r -> new SchemaVersionsResponse(mappings.getMappingSchemaVersions(r.getEntitySchemaName())));
		server.route(MAPPING + "/getAllForRaw", SchemaRequestByName.class, r -> rawEntityMaps(
				mappings.getAllMappingSchemaXml(r.getSchemaName(), r.getSchemaVersion())));
		server.route(MAPPING + "/getAllForEntity", SchemaRequestByName.class, r -> rawEntityMaps(
				mappings.getAllMappingToEntitySchemaXml(r.getSchemaName(), r.getSchemaVersion())));
		// Takes a SchemaRequestByName like its neighbours but reads none of its fields.
		server.route(MAPPING + "/getAll", SchemaRequestByName.class, r -> rawEntityMaps(mappings.getAllMappings()));
		server.route(MAPPING + "/raw/getSchemasNameAndVersion", SchemaRequestByName.class,
				r -> new SchemasNameAndVersionResponse(
						mappings.getMappingNamesAndVersions(r.getSchemaName(), r.getSchemaVersion())));
		server.route(MAPPING + "/getSchemasNames", Request.class, r -> names(mappings.getAllMappingNames()));
		server.route(MAPPING + "/getArchivedSchemasNames", Request.class,
				r -> names(mappings.getAllArchivedMappingNames()));
		server.route(MAPPING + "/getMappedEntitiesForRawSchema", MappedEntitiesFromRawSchemaRequest.class,
				r -> new MappedEntitiesFromRawSchemaResponse(
						mappings.getMappedEntitiesFromRawSchema(r.getRawSchemaName(), r.getRawSchemaVersion())));
	}

	/**
	 * Enumerator routes; getEnum and getEnumName return the manager's result as is, with no found
	 * check.
	 */
	static void addEnumRoutes(DataManagementServer server, final EnumManagement enums) {
		server.route(ENUMERATOR + "/getAll", Request.class, r -> new EnumsListResponse(enums.getAllEnumNames()));
		server.route(ENUMERATOR + "/getEnum", GetEnumNameRequest.class, r -> enums.getEnum(r.getEnumName()));
		server.route(ENUMERATOR + "/deleteEnum", EnumRequest.class, r -> {
			enums.deleteEnum(r.getValue());
			return new EmptyReqRes();
		});
		server.route(ENUMERATOR + "/getEnumName", GetEnumNameRequest.class,
				r -> enums.getEnumName(r.getEnumName(), r.getValue()));
		server.route(ENUMERATOR + "/addEnum", EnumRequest.class, r -> {
			enums.addNewEnum(r.getValue());
			return new EmptyReqRes();
		});
	}

	/**
	 * Storage routes; ping only answers an empty object, which lets a caller check the service is
	 * reachable.
	 */
	static void addStorageRoutes(DataManagementServer server, final StoreManager store) {
		server.route(STORAGE + "/ping", EmptyReqRes.class, r -> new EmptyReqRes());
		server.route(STORAGE + "/addFile", StoreFileRequest.class, r -> {
			// The schema version arrives as a string and is turned into a long by
			// Version.convertToLong, and the timestamp arrives as epoch millis turned into a
			// DateTime; the table route below does the same.
			store.insertNewFile(r.getContextID(), r.getOriginComponent(), r.getHdfsFilePath(), r.getSchemaName(),
					Version.convertToLong(r.getSchemaVersionStr()), dateTime(r.getTimeStamp()), r.getDynamicParams());
			return new EmptyReqRes();
		});
		server.route(STORAGE + "/addTable", AddTableRequest.class, r -> {
			store.newTable(r.getContextID(), r.getOriginComponent(), r.getTableName(), r.getSchemaName(),
					Version.convertToLong(r.getSchemaVersionStr()), dateTime(r.getTimeStamp()), r.getDynamicParams());
			return new EmptyReqRes();
		});
		// The names and files routes take identical filters: schema name, a creation-date window
		// and the two JSON-encoded dynamic-parameter lists, each of which may be absent and then
		// reaches the manager as null.
		server.route(STORAGE + "/getFilesNames", GetFileRequest.class, r -> new FileNamesResponse(store.getFilesNames(
				r.getSchemaName(), dateTime(r.getFromCreationDate()), dateTime(r.getToCreationDate()),
				equalsParams(r.getDynamicParamsExact()), rangeParams(r.getDynamicParamsRange()))));
		server.route(STORAGE + "/getFile", GetFileRequest.class, r -> new PlatformFilesResponse(store.getFiles(
				r.getSchemaName(), dateTime(r.getFromCreationDate()), dateTime(r.getToCreationDate()),
				equalsParams(r.getDynamicParamsExact()), rangeParams(r.getDynamicParamsRange()))));
		// the storage info of files and tables alike
		server.route(STORAGE + "/getStorageInfo", GetFileRequest.class, r -> new PlatformFilesResponse(
				store.getStorageInfo(null, r.getSchemaName(), dateTime(r.getFromCreationDate()),
						dateTime(r.getToCreationDate()), equalsParams(r.getDynamicParamsExact()),
						rangeParams(r.getDynamicParamsRange()))));
	}

	/**
	 * Wraps a name list in a SchemaNamesResponse; the list is set as given, not copied.
	 */
	private static SchemaNamesResponse names(List<String> names) {
		SchemaNamesResponse response = new SchemaNamesResponse();
		response.setSchemasNames(names);
		return response;
	}

	/** The RawEntityMaps document that MappingSchemasList reads. */
	private static String rawEntityMaps(List<String> mappingXmls) {
		StringBuilder document = new StringBuilder("<RawEntityMaps>");
		for (String mappingXml : mappingXmls) {
			// A declaration such as <?xml version="1.0"?> may only start a document, so it is
			// stripped from each fragment before concatenation; "<?xml version=\"1.0\"?><M/>"
			// becomes "<M/>". The ^ anchor with \s* removes only a declaration at the fragment's
			// start after optional whitespace, and fragments without one are appended untouched.
			document.append(mappingXml.replaceFirst("^\\s*<\\?xml[^>]*\\?>", ""));
		}
		// An empty list still yields a well-formed "<RawEntityMaps></RawEntityMaps>".
		return document.append("</RawEntityMaps>").toString();
	}

	private static DateTime dateTime(Long millis) {
		// A missing timestamp stays null; otherwise the value is epoch millis, so 0 becomes the
		// start of 1970 UTC, shown in Joda's default zone.
		return millis == null ? null : new DateTime(millis);
	}

	/**
	 * A JSON array such as [{...},{...}] is read as an array and copied into an ArrayList, so the
	 * caller gets a resizable list rather than the fixed-size Arrays.asList view; a conversion
	 * failure raises PlatformException out of the route's lambda.
	 */
	private static List<PlatformFileDynamicParamsEquals> equalsParams(String json) throws PlatformException {
		return json == null ? null : new ArrayList<>(Arrays.asList(
				JsonHelper.convertFromJson(json, PlatformFileDynamicParamsEquals[].class)));
	}

	/**
	 * Same conversion as equalsParams, for the range filters; a null string gives null, not an
	 * empty list.
	 */
	private static List<PlatformFileDynamicParamsRange> rangeParams(String json) throws PlatformException {
		return json == null ? null : new ArrayList<>(Arrays.asList(
				JsonHelper.convertFromJson(json, PlatformFileDynamicParamsRange[].class)));
	}
}
