/*
 * Stores entity schemas through SchemaWithIdDAL under the type name entity and turns its results
 * into plain XML strings. deleteEntitySchema archives a schema, while forceDeleteEntitySchema
 * deletes it.
 */
package com.draleto.datamanagement.entities;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.SchemaWithIdDAL;
import com.draleto.datamanagement.common.SchemaXmlAndId;

import java.util.ArrayList;
import java.util.List;

//Data Access Layer for entity schemas

public class EntityHBaseDAL extends SchemaWithIdDAL {

	private final static String ENTITY_SCHEMA_TYPE_NAME = "entity";

	public EntityHBaseDAL() throws PlatformException {
		super(ENTITY_SCHEMA_TYPE_NAME);
	}

	public EntityHBaseDAL(String schemaTableName) throws PlatformException {
		super(ENTITY_SCHEMA_TYPE_NAME, schemaTableName);
	}

	/**
	 * Passes on the superclass's null instead of an empty list; SchemaDALTest expects null for a
	 * group whose only schema was archived. Otherwise the XMLs keep the order in which
	 * super.getAll returns them.
	 */
	public List<String> getAllEntities(String group) throws PlatformException {
		List<SchemaXmlAndId> schemas = super.getAll(group);
		if (schemas == null) {
			return null;
		}
		List<String> xmls = new ArrayList<String>();
		for (SchemaXmlAndId schema : schemas) {
			xmls.add(schema.getXml());
		}
		return xmls;
	}

	public List<String> getAllEntitiesNames(String group) throws PlatformException {
		return super.getAllNames(group);
	}

	public List<String> getAllEntitiesNames() throws PlatformException {
		return super.getAllNames();
	}

	public String getEntitySchema(String entityName, long entityVersion) throws PlatformException {
		SchemaXmlAndId schema = super.getSchema(entityName, entityVersion);
		// A missing or archived version yields null, not an exception.
		return schema == null ? null : schema.getXml();
	}

	public void deleteEntitySchema(String entityName, long entityVersion, String group) throws PlatformException {
		super.archiveSchema(entityName, entityVersion, group);
	}

	public void forceDeleteEntitySchema(String entityName, long entityVersion, String group) throws PlatformException {
		super.deleteSchema(entityName, entityVersion, group);
	}
}
