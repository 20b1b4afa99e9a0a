/*
 * Declares the operations on entity schemas: init with a MemberTypeManager, lookups by name, by
 * name and version or by short id, listing by group, group and existence queries, archiving and
 * forced deletion, and update; every method may throw PlatformException.
 */
package com.draleto.datamanagement.entities;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.membertypes.MemberTypeManager;
import com.draleto.datamodel.schemas.EntitySchema;

import java.util.Set;

/**
 * Interface of the entity schema manager. This defines APIs supported by the manager to allow management
 * of entity schemas.
 */
public interface EntityManager {

	void init(MemberTypeManager memberTypeManager) throws PlatformException;

	/**
	 * Gives the entity names, versions and groups mapped from the given raw schema name and
	 * version.
	 */
	Set<EntitySchemaNameAndVersion> getMappedEntitiesNamesAndVersions(String rawSchemaName, String rawSchemaVersion) throws PlatformException;

	Set<String> getEntitiesXMLsInGroup(String group) throws PlatformException;

	Set<String> getAllEntitiesNames(String group) throws PlatformException;

	Set<String> getAllEntitiesNames() throws PlatformException;

	Set<EntitySchema> getAllEntities() throws PlatformException;

	EntitySchema getEntitySchema(String entityName) throws PlatformException;

	EntitySchema getEntitySchema(String entityName, String entityVersion) throws PlatformException;

	EntitySchema getArchivedEntitySchema(String entityName, String entityVersion) throws PlatformException;

	EntitySchema getEntitySchema(short entityId) throws PlatformException;

	EntitySchema getEntitySchema(short entityId, String entityVersion) throws PlatformException;

	String getEntitySchemaXml(String entitySchemaName) throws PlatformException;

	String getEntityGroup(String entitySchemaName, String entitySchemaVersion) throws PlatformException;

	/**
	 * Takes the version as a long, while the other methods take version strings.
	 */
	boolean isSchemaExist(String name, long version) throws PlatformException;

	void deleteEntity(String entitySchemaName, String entitySchemaVersion) throws PlatformException;

	void forceDeleteEntity(String entitySchemaName, String entitySchemaVersion) throws PlatformException;

	/**
	 * Takes only the XML, so the schema to replace is found from the name and version written
	 * inside it.
	 */
	void updateEntitySchemaXML(String entityXML) throws PlatformException;
}
