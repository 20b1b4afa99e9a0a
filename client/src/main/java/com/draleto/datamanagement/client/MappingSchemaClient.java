/*
 * Declares the client for mapping schemas, which link a raw schema version to an entity schema
 * version. A mapping can be added from an object, an XML string or a file path, and can be
 * validated without being stored. Mappings can be found by name and version, by the raw or entity
 * side, or by the full four-part raw/entity pair. They can also be deleted normally or by force.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.pojo.MappingSchema;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamodel.schemas.EntitySchema;

import java.util.List;
import java.util.Set;

public interface MappingSchemaClient
{
	void addNewMapping(MappingSchema mappingSchema) throws PlatformException;

	void addNewMapping(String mappingXml) throws PlatformException;

	void addNewMappingFromFile(String filePath) throws PlatformException;

	/**
	 * Unlike RawSchemaClient's validation methods, these return a boolean result as well as
	 * declaring PlatformException.
	 */
	boolean validateNewMapping(String mappingXml) throws PlatformException;

	boolean validateNewMappingFromFile(String filePath) throws PlatformException;

	MappingSchema getSchema(String schemaName, String version) throws PlatformException;

	void deleteSchema(String schemaName, String version) throws PlatformException;

	void forceDeleteSchema(String schemaName, String version) throws PlatformException;

	/**
	 * Looks up the single mapping that joins one exact raw schema version to one exact entity
	 * schema version.
	 */
	MappingSchema getSchemaForMapping(String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion) throws PlatformException;

	List<String> getAllSchemaVersions(String schemaName) throws PlatformException;

	List<MappingSchema> getAllSchemas(String rawSchemaName, String rawSchemaVersion) throws PlatformException;

	List<MappingSchema> getAllSchemasByEntity(String entitySchemaName, String entitySchemaVersion) throws PlatformException;

	List<MappingSchema> getAllMappings() throws PlatformException;

	List<SchemaNameAndVersion> getMappingNamesAndVersions(String rawSchemaName, String rawSchemaVersion) throws PlatformException;

	List<String> getAllMappingNames() throws PlatformException;
	
	List<String> getAllArchivedMappingNames() throws PlatformException;

	/**
	 * Returns entity schemas rather than mappings: the entity side of each mapping for the given
	 * raw schema version.
	 */
	Set<EntitySchema> getMappedEntitiesFromRawSchema(String rawSchemaName, String rawSchemaVersion) throws PlatformException;
}
