/*
 * Extends the read-only entity schema client with validation, addition from an object, file or
 * XML, update from a file or XML, normal and forced deletion by name and version, and finishing a
 * group update. SchemaClientFactory returns this through createWritableEntityClient.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;
import com.draleto.datamodel.schemas.EntitySchema;

public interface WritableEntitySchemaClient extends EntitySchemaClient {
    void validateNewEntity(String entityXml) throws PlatformException;

    void validateNewEntityFromFile(String filePath) throws PlatformException;

    void addNewEntity(EntitySchema entitySchema) throws PlatformException;
    
    void addEntitySchemaFromFile(String filePath) throws PlatformException;
    
    void addEntitySchemaXML(String entityXml) throws PlatformException;
    
    void deleteSchema(String entitySchemaName, String sourceVersion) throws PlatformException;

    void forceDeleteSchema(String entitySchemaName, String sourceVersion) throws PlatformException;

    void finishGroupUpdate(String group) throws PlatformException;

    void updateEntitySchemaFromFile(String filePath) throws PlatformException;
    
    void updateEntitySchemaXML(String entityXml) throws PlatformException;
}
