/*
 * Raw-schema operations as remote calls: each method builds a request object, sends it with the
 * inherited doPostRequest or doPutRequest to a path made of a prefix constant plus an endpoint
 * name, and returns a field of the typed response. Schema reads get XML text back, parse it into a
 * RawSchema and pass it to fetchRecursive before returning it. Schema writes take XML directly,
 * from RawSchema.toXml or from a file read with readXmlFile. Storage methods turn optional
 * DateTime bounds into epoch milliseconds and optional filter lists into JSON strings, keeping
 * null for absent ones. The class has no fields of its own beyond static path constants.
 */
package com.draleto.datamanagement.client.remoting;

import com.draleto.base.model.EmptyReqRes;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.RawSchemaClient;
import com.draleto.datamanagement.client.SchemaUtil;
import com.draleto.datamanagement.client.pojo.RawSchema;
import com.draleto.datamanagement.client.pojo.SchemaRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.AddSchemaXMLRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.AllSchemaVersionsRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.LatestSchemaByNameRequest;
import com.draleto.datamanagement.client.pojo.entity.requests.Request;
import com.draleto.datamanagement.client.pojo.requests.AddTableRequest;
import com.draleto.datamanagement.client.pojo.requests.DssSchemaRequest;
import com.draleto.datamanagement.client.pojo.requests.GetFileRequest;
import com.draleto.datamanagement.client.pojo.requests.SchemaDeletionRequest;
import com.draleto.datamanagement.client.pojo.requests.StoreFileRequest;
import com.draleto.datamanagement.client.pojo.requests.XsdSchemaRequest;
import com.draleto.datamanagement.client.pojo.responses.FileNamesResponse;
import com.draleto.datamanagement.client.pojo.responses.PlatformFilesResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemaNamesResponse;
import com.draleto.datamanagement.client.pojo.responses.SchemaVersionsResponse;
import com.draleto.datamanagement.client.storemanagement.PlatformFile;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsEquals;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsRange;
import com.draleto.datamanagement.common.DynamicParams;

import java.util.List;

import org.joda.time.DateTime;

/**
 * The Base Raw Schema Client extends the Base Schema Client with the methods that are unique only to the Raw Schema type
 * and therefore don't belong to the Base Schema Client.
 */
public class RawSchemaRemoteClient extends BaseSchemaRemoteClient<RawSchema> implements RawSchemaClient {

	/**
	 * Prefix for every raw-schema endpoint, so RAW + "/getSchemasNames" gives
	 * "/raw/getSchemasNames"; it is protected so subclasses can build paths under the same prefix.
	 */
	protected static final String RAW = "/raw";
	/**
	 * Joined with RAW to give "/raw/versions", used only by getAllSchemaVersions.
	 */
	private static final String VERSIONS = "/versions";

	/**
	 * Joined with RAW to give "/raw/validate", used only by validateNewSchema.
	 */
	private static final String VALIDATE = "/validate";

	@Override
	public List<String> getSchemasList() throws PlatformException {

		// The request carries no filter; the endpoint path alone selects the list of schema names.
		Request request = new Request();

		SchemaNamesResponse response = doPostRequest(RAW + "/getSchemasNames", request, Request.class,
				SchemaNamesResponse.class);

		return response.getSchemasNames();
	}

	@Override
	public List<String> getArchivedSchemasList() throws PlatformException {

		Request request = new Request();


		// Same empty request as getSchemasList; only the endpoint differs, so the result lists
		// archived schemas.
		SchemaNamesResponse response = doPostRequest(RAW + "/getArchivedSchemasNames", request, Request.class,
				SchemaNamesResponse.class);

		return response.getSchemasNames();
	}

	@Override
	public RawSchema getLatestSchema(String schemaName) throws PlatformException {

		LatestSchemaByNameRequest latestSchemaByNameRequest = new LatestSchemaByNameRequest(schemaName);
		// The response type is String because the body is schema XML, which is parsed locally just
		// below.
		String responseXml = doPostRequest(RAW + "/getLatestSchema", latestSchemaByNameRequest, LatestSchemaByNameRequest.class,
				String.class);

		// Parsing must come before fetchRecursive, which works on the RawSchema object and not on
		// the XML text.
		RawSchema rawSchema = SchemaUtil.fromXml(responseXml, RawSchema.class);


		// Fetch recursive entities
		fetchRecursive(rawSchema);

		// Returned only after fetchRecursive has run, so callers always get the schema after that
		// step.
		return rawSchema;
	}

	@Override
	public RawSchema getSchema(String schemaName, String schemaVersion) throws PlatformException {

		// Name and version together pick one stored version, unlike getLatestSchema, which sends
		// only the name.
		SchemaRequest requestBody = new SchemaRequest(schemaName, schemaVersion);
		String responseXml = doPostRequest(RAW + "/getSchema", requestBody, SchemaRequest.class, String.class);

		RawSchema rawSchema = SchemaUtil.fromXml(responseXml, RawSchema.class);

		// Fetch recursive entities
		fetchRecursive(rawSchema);

		return rawSchema;
	}

	public void deleteSchema(String schemaName, String schemaVersion) throws PlatformException {

		// Both values are required; the check runs before any request is built, so a null name or
		// version never reaches the server.
		if (null == schemaName || null == schemaVersion) {
			String errorMsg = String.format(
					"Could not delete schema for parameters: schemaName=%s, schemaName=%s. both can't be null.",
					schemaName, schemaVersion);
			logger.error(errorMsg);
			throw new PlatformException(errorMsg);
		}

		logger.debug("Delete schema {0}:{1}", schemaName, schemaVersion);

		// Reached only when both values are non-null.
		SchemaDeletionRequest request = new SchemaDeletionRequest(schemaName, schemaVersion);

		// The EmptyReqRes response type only gives the call a target type; the result is
		// discarded.
		doPostRequest(RAW + "/deleteSchema", request, SchemaDeletionRequest.class, EmptyReqRes.class);

	}

	@Override
	public void forceDeleteSchema(String schemaName, String schemaVersion) throws PlatformException {

		// Same null check as deleteSchema; the two methods differ only in the endpoint they call.
		if (null == schemaName || null == schemaVersion) {
			String errorMsg = String.format(
					"Could not force delete schema for parameters: schemaName=%s, schemaName=%s. both can't be null.",
					schemaName, schemaVersion);
			logger.error(errorMsg);
			throw new PlatformException(errorMsg);
		}

		logger.debug("Force delete schema {0}:{1}", schemaName, schemaVersion);

		SchemaDeletionRequest request = new SchemaDeletionRequest(schemaName, schemaVersion);

		doPostRequest(RAW + "/forceDeleteSchema", request, SchemaDeletionRequest.class, EmptyReqRes.class);

	}

	@Override
	public void addNewSchema(RawSchema rawSchema) throws PlatformException {
		// Serialises the schema and delegates, so both overloads send the same request to
		// "/raw/addSchema"; a null rawSchema throws NullPointerException here, before any request.
		addNewSchema(rawSchema.toXml());
	}

	@Override
	public void addNewSchema(String XML) throws PlatformException {

		// The XML is wrapped unchanged; nothing checks it locally before it is sent.
		AddSchemaXMLRequest addSchemaXMLRequest = new AddSchemaXMLRequest(XML);

		doPostRequest(RAW + "/addSchema", addSchemaXMLRequest, AddSchemaXMLRequest.class, EmptyReqRes.class);

	}

	/**
	 * Post a new Raw Schema
	 */
	@Override
	public void addNewSchemaFromFile(String filePath) throws PlatformException {

		// Reads the file text with the inherited readXmlFile, then follows the same path as
		// addNewSchema(String).
		addNewSchema(readXmlFile(filePath));

	}

	@Override
	public void validateNewSchemaFromFile(String filePath) throws PlatformException {

		// Same file handling as addNewSchemaFromFile, but the text goes to the validate endpoint
		// instead of addSchema.
		validateNewSchema(readXmlFile(filePath));

	}

	@Override
	public void validateNewSchema(String XML) throws PlatformException {

		// Reuses the add-schema request type, so validation and adding send the same body shape.
		AddSchemaXMLRequest addSchemaXMLRequest = new AddSchemaXMLRequest(XML);

		// The Boolean response is discarded and the method returns void, so a caller can learn of
		// a problem only through an exception.
		doPostRequest(RAW + VALIDATE, addSchemaXMLRequest, AddSchemaXMLRequest.class, Boolean.class);
	}

	@Override
	public List<String> getAllSchemaVersions(String rawSchemaName) throws PlatformException {

		AllSchemaVersionsRequest allSchemaVersionsRequest = new AllSchemaVersionsRequest(rawSchemaName);
		// Takes the schema name only; the response holds the version strings that getSchema
		// accepts.
		SchemaVersionsResponse response = doPostRequest(RAW + VERSIONS, allSchemaVersionsRequest,
				AllSchemaVersionsRequest.class, SchemaVersionsResponse.class);

		return response.getSchemaVersions();
	}

	@Override
	public String getLatestSchemaXSD(final String schemaName, final boolean flat) throws PlatformException {

		// Without a version, the request targets the latest schema; flat is passed through
		// unchanged.
		XsdSchemaRequest request = new XsdSchemaRequest(schemaName, flat);

		// Uses the inherited XSD prefix rather than RAW; the XSD text is returned without parsing.
		String responseXml = doPostRequest(XSD + "/getSchema", request, XsdSchemaRequest.class, String.class);

		return responseXml;

	}

	@Override
	public String getSchemaXSD(String schemaName, String schemaVersion, boolean flat) throws PlatformException {

		// Same endpoint as getLatestSchemaXSD; only the added version in the request tells the two
		// calls apart.
		XsdSchemaRequest request = new XsdSchemaRequest(schemaName, schemaVersion, flat);
		String responseXml = doPostRequest(XSD + "/getSchema", request, XsdSchemaRequest.class, String.class);

		return responseXml;

	}

	@Override
	public String getLatestSchemaDSS(String schemaName, boolean flat) throws PlatformException {
		// Same pattern as the XSD methods but under the inherited DSS prefix.
		DssSchemaRequest request = new DssSchemaRequest(schemaName, flat);
		String response = doPostRequest(DSS + "/getSchema", request, DssSchemaRequest.class, String.class);

		return response;
	}

	@Override
	public String getSchemaDSS(String schemaName, String schemaVersion, boolean flat) throws PlatformException {

		// The version selects one schema version; otherwise the request matches
		// getLatestSchemaDSS.
		DssSchemaRequest request = new DssSchemaRequest(schemaName, schemaVersion, flat);

		String response = doPostRequest(DSS + "/getSchema", request, DssSchemaRequest.class, String.class);

		return response;

	}

	@Override
	public void insertNewFile(String hdfsFilePath, String schemaName, String schemaVersionStr,
			DateTime time, List<DynamicParams> dynamicParams) throws PlatformException {
		// The short overload passes null for contextID and origin, so both overloads build their
		// requests in one place.
		insertNewFileInternal( hdfsFilePath,  schemaName,  schemaVersionStr,
			 time,  dynamicParams,  null,  null);
	}

	@Override
	public void insertNewFile(String hdfsFilePath, String schemaName, String schemaVersionStr,
										 DateTime time, List<DynamicParams> dynamicParams,String contextID,
										 String origin) throws PlatformException {

		// Passes the caller's contextID and origin through unchanged.
		insertNewFileInternal( hdfsFilePath,  schemaName,  schemaVersionStr,
				 time,  dynamicParams,  contextID,  origin);

	}
	/**
	 * time must be non-null: time.getMillis() is called while the request is built, so a null time
	 * throws before anything is sent.
	 */
	private void insertNewFileInternal(String hdfsFilePath, String schemaName, String schemaVersionStr,
									   DateTime time, List<DynamicParams> dynamicParams,String contextID,
									   String origin) throws PlatformException {

		StoreFileRequest requestBody = new StoreFileRequest(hdfsFilePath, schemaName, schemaVersionStr,
				time.getMillis(), dynamicParams,contextID,origin);

		// Uses PUT, not POST, against the inherited STORAGE prefix.
		doPutRequest(STORAGE + "/addFile", requestBody, StoreFileRequest.class, EmptyReqRes.class);
	}


	/**
	 * Builds its request the same way as insertNewFileInternal, but with a table name and the
	 * "/addTable" endpoint.
	 */
	public void newTable(String tableName, String schemaName, String schemaVersionStr,
									DateTime time,
									 List<DynamicParams> dynamicParams, String contextID,
									 String origin)
			throws PlatformException {
		AddTableRequest requestBody = new AddTableRequest(tableName, schemaName, schemaVersionStr,
				time.getMillis(), dynamicParams,contextID,origin);

		doPutRequest(STORAGE + "/addTable", requestBody, AddTableRequest.class, EmptyReqRes.class);

	}
	@Override
	public List<String> getFilesNames(final String schemaName, final DateTime fromCreationDate,
			final DateTime toCreationDate, final List<PlatformFileDynamicParamsEquals> dynamicParamsExact,
			final List<PlatformFileDynamicParamsRange> dynamicParamsRange)
			throws PlatformException {

		// A null bound stays null in the request; otherwise it becomes epoch milliseconds, so a
		// bound one second after the epoch is sent as 1000.
		final Long fromCreationDateMS = (fromCreationDate == null) ? null : fromCreationDate.getMillis();
		final Long toCreationDateMS = (toCreationDate == null) ? null : toCreationDate.getMillis();

		// Each filter list is sent as a JSON string rather than a list; a null list stays null.
		final String dynamicParamsExactStr = (dynamicParamsExact == null) ? null
				: JsonHelper.convertToJson(dynamicParamsExact);
		final String dynamicParamsRangeStr = (dynamicParamsRange == null) ? null
				: JsonHelper.convertToJson(dynamicParamsRange);

		GetFileRequest requestBody = new GetFileRequest(schemaName, fromCreationDateMS, toCreationDateMS,
				dynamicParamsExactStr, dynamicParamsRangeStr);

		// Returns file names only; getFiles sends the same request shape to get full entries.
		FileNamesResponse response = doPostRequest(STORAGE + "/getFilesNames", requestBody, GetFileRequest.class,
				FileNamesResponse.class);

		return response.getFileNameList();

	}

	@Override
	public List<PlatformFile> getFiles(final String schemaName, final DateTime fromCreationDate, final DateTime toCreationDate,
			final List<PlatformFileDynamicParamsEquals> dynamicParamsExact,
			final List<PlatformFileDynamicParamsRange> dynamicParamsRange) throws PlatformException {

		// The conversion matches getFilesNames; only the endpoint and response type differ.
		final Long fromCreationDateMS = (fromCreationDate == null) ? null : fromCreationDate.getMillis();
		final Long toCreationDateMS = (toCreationDate == null) ? null : toCreationDate.getMillis();

		final String dynamicParamsExactStr = (dynamicParamsExact == null) ? null
				: JsonHelper.convertToJson(dynamicParamsExact);
		final String dynamicParamsRangeStr = (dynamicParamsRange == null) ? null
				: JsonHelper.convertToJson(dynamicParamsRange);

		GetFileRequest requestBody = new GetFileRequest(schemaName, fromCreationDateMS, toCreationDateMS,
				dynamicParamsExactStr, dynamicParamsRangeStr);

		// Returns full PlatformFile entries from the "/getFile" endpoint.
		PlatformFilesResponse response = doPostRequest(STORAGE + "/getFile", requestBody, GetFileRequest.class,
				PlatformFilesResponse.class);

		return response.getPlatformFileList();
	}

	@Override
	public List<PlatformFile> getStorageInfo(final String schemaName, final DateTime fromCreationDate,
			final DateTime toCreationDate, final List<PlatformFileDynamicParamsEquals> dynamicParamsExact,
			final List<PlatformFileDynamicParamsRange> dynamicParamsRange) throws PlatformException {

		// Same null-preserving conversion of bounds and filters as getFiles.
		final Long fromCreationDateMS = (fromCreationDate == null) ? null : fromCreationDate.getMillis();
		final Long toCreationDateMS = (toCreationDate == null) ? null : toCreationDate.getMillis();

		final String dynamicParamsExactStr = (dynamicParamsExact == null) ? null
				: JsonHelper.convertToJson(dynamicParamsExact);
		final String dynamicParamsRangeStr = (dynamicParamsRange == null) ? null
				: JsonHelper.convertToJson(dynamicParamsRange);

		GetFileRequest requestBody = new GetFileRequest(schemaName, fromCreationDateMS, toCreationDateMS,
				dynamicParamsExactStr, dynamicParamsRangeStr);

		// Same request and response types as getFiles; only the "/getStorageInfo" endpoint
		// differs.
		PlatformFilesResponse response = doPostRequest(STORAGE + "/getStorageInfo", requestBody, GetFileRequest.class,
				PlatformFilesResponse.class);

		return response.getPlatformFileList();
	}
}
