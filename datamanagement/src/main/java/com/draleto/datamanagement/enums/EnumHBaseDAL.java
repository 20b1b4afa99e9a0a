/*
 * Stores each enum's XML in the given table under the type name enum, keyed by a SchemaDescriptor
 * built from the enum name alone, with no version.
 */
package com.draleto.datamanagement.enums;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.SchemaDAL;
import com.draleto.datamanagement.common.SchemaDescriptor;

import java.util.ArrayList;
import java.util.List;

//Data Access Layer for enums

public class EnumHBaseDAL extends SchemaDAL<SchemaDescriptor> {

	private final static String ENUM_SCHEMA_TYPE_NAME = "enum";

	public EnumHBaseDAL(String schemaTableName) throws PlatformException {
		super(ENUM_SCHEMA_TYPE_NAME, schemaTableName);
	}

	public void storeEnumNFlush(String enumName, String enumXml) throws PlatformException {
		super.storeSchemaNFlush(new SchemaDescriptor(enumName), enumXml);
	}

	public String getEnum(String enumName) throws PlatformException {
		return super.getSchemaContent(new SchemaDescriptor(enumName));
	}

	public void deleteEnum(String enumName) throws PlatformException {
		super.deleteSchema(new SchemaDescriptor(enumName));
	}

	public List<String> getAllEnumNames() throws PlatformException {
		// Copies the names into a new ArrayList, so the caller gets a list it can change without
		// touching what the superclass returned.
		return new ArrayList<String>(super.getAllSchemasNames());
	}
}
