/*
 * Declares read access to entity schemas, looked up by name or by short id with a given or latest
 * version, plus listings of names, schemas, XML, versions, groups and archived schemas. Extending
 * Updatable<EntitySchema> lets callers register listeners for entity schema changes through the
 * same client. Lookups come in pairs: one overload takes an exceptionIfMissing flag and the other
 * omits it.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamodel.schemas.EntitySchema;

import java.util.Set;

public interface EntitySchemaClient extends Updatable<EntitySchema>
{

	/**
	 * exceptionIfMissing selects whether an absent schema or version raises PlatformException.
	 */
	EntitySchema getSchema(String schemaName, String version, boolean exceptionIfMissing) throws PlatformException;

	EntitySchema getSchema(String schemaName, String version) throws PlatformException;

	EntitySchema getLatestSchema(String schemaName, boolean exceptionIfMissing) throws PlatformException;
	
	EntitySchema getLatestSchema(String schemaName) throws PlatformException;

	String getSchemaXML(String schemaName, String version) throws PlatformException;

	String getEntityMemberTypes(String schemaName, String version) throws PlatformException;

	String getLatestSchemaXML(String schemaName) throws PlatformException;

	/**
	 * The short schemaId overloads mirror the name-based lookups, for callers that hold only the
	 * numeric id.
	 */
	EntitySchema getSchema(short schemaId, String version, boolean exceptionIfMissing) throws PlatformException;

	EntitySchema getSchema(short schemaId, String version) throws PlatformException;

	EntitySchema getLatestSchema(short schemaId, boolean exceptionIfMissing) throws PlatformException;

	EntitySchema getLatestSchema(short schemaId) throws PlatformException;

	Set<String> getAllEntitiesNames() throws PlatformException;

	Set<EntitySchema> getAllEntitySchemas() throws PlatformException;
	
	Set<EntitySchema> getAllArchivedEntitySchemas() throws PlatformException;

	Set<String> getEntityNamesByGroup(String group) throws PlatformException;

	Set<EntitySchema> getEntitySchemasByGroup(String group) throws PlatformException;
	
	Set<String> getEntitySchemaXMLsByGroup(String group) throws PlatformException;

	@SuppressWarnings("unused")
	Set<String> getAllSchemaVersions(String schemaName) throws PlatformException;

	Set<EntitySchema> getAssignedToSchemas(String schemaName, String version) throws PlatformException;
	
	@Deprecated
	Set<EntitySchemaNameAndVersion> getEntitiesForRawSchema(String rawSchemaName, String rawSchemaVersion) throws PlatformException;
}
