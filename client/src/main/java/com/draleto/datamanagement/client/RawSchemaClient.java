/*
 * Declares the raw schema client, which has two roles. The first is schema management: listing,
 * getting the latest or a given version, adding from an object, XML or file, validation, and
 * normal or forced deletion. The second is exporting a schema as XSD or DSS text, each in flat or
 * non-flat form. It also records stored files and tables against a schema version, with a creation
 * time and dynamic parameters. Those records can then be queried by schema, time window, and
 * equality or range filters on the dynamic parameters.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.pojo.RawSchema;
import com.draleto.datamanagement.client.storemanagement.PlatformFile;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsEquals;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsRange;
import com.draleto.datamanagement.common.DynamicParams;

import java.util.List;

import org.joda.time.DateTime;

public interface RawSchemaClient
{
	List<String> getSchemasList() throws PlatformException;

	List<String> getArchivedSchemasList() throws PlatformException;

	RawSchema getLatestSchema(String schemaName) throws PlatformException;

	RawSchema getSchema(String schemaName, String version) throws PlatformException;

	void deleteSchema(String schemaName, String version) throws PlatformException;
	
	void forceDeleteSchema(String schemaName, String version) throws PlatformException;

	void addNewSchema(RawSchema rawSchema) throws PlatformException;

	void addNewSchemaFromFile(String filePath) throws PlatformException;

	void addNewSchema(String schemaXml) throws PlatformException;

	void validateNewSchema(String schemaXml) throws PlatformException;

	void validateNewSchemaFromFile(String filePath) throws PlatformException;
	
	List<String> getAllSchemaVersions(String schemaName) throws PlatformException;

	/**
	 * The latest-version variants take only the name; the versioned ones below take an explicit
	 * version string.
	 */
	String getLatestSchemaXSD(String schemaName, boolean flat) throws PlatformException;

	String getSchemaXSD(String schemaName, String schemaVersion, boolean flat) throws PlatformException;

	String getLatestSchemaDSS(String schemaName, boolean flat) throws PlatformException;

	String getSchemaDSS(String schemaName, String version, boolean flat) throws PlatformException;

	/**
	 * Registers a file path under a schema version. The longer overload also carries a context ID
	 * and origin.
	 */
	void insertNewFile(String hdfsFilePath, String schemaName, String schemaVersionStr, DateTime fileCreationDateTime, List<DynamicParams> dynamicParams) throws PlatformException;
	
	void insertNewFile(String hdfsFilePath, String schemaName, String schemaVersionStr, DateTime fileCreationDateTime, List<DynamicParams> dynamicParams, String contextID, String origin) throws PlatformException;

	/**
	 * Records a table instead of a file, with the same schema, time and parameter arguments as
	 * insertNewFile.
	 */
	void newTable(String tableName, String schemaName, String schemaVersionStr, DateTime fileCreationDateTime, List<DynamicParams> dynamicParams, String contextID, String origin) throws PlatformException;
	
	/**
	 * The three queries share one filter signature: schema name, start and end times, plus
	 * equality and range filters on dynamic parameters. getFilesNames returns names only, while
	 * getFiles and getStorageInfo return PlatformFile objects.
	 */
	List<String> getFilesNames(String schemaName,
							   DateTime startTime,
							   DateTime endTime,
							   List<PlatformFileDynamicParamsEquals> equalsDynamicParams,
							   List<PlatformFileDynamicParamsRange> rangeDynamicParams) throws PlatformException;

	List<PlatformFile> getFiles(String schemaName,
							    DateTime startTime,
							    DateTime endTime,
							    List<PlatformFileDynamicParamsEquals> equalsDynamicParams,
							    List<PlatformFileDynamicParamsRange> rangeDynamicParams) throws PlatformException;

	List<PlatformFile> getStorageInfo(String schemaName,
						     	      DateTime startTime,
							          DateTime endTime,
							          List<PlatformFileDynamicParamsEquals> equalsDynamicParams,
							          List<PlatformFileDynamicParamsRange> rangeDynamicParams) throws PlatformException;

}
