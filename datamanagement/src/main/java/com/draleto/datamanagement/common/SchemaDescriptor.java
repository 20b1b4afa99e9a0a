package com.draleto.datamanagement.common;

import java.util.HashMap;
import java.util.Map;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * This is the base of a SchemaDescriptor. It is the encapsulation of the schema data identifier. We need this class to support creating different types of descriptor extending this one.
 */
public class SchemaDescriptor {

	/**
	 * Stored as column bytes by getColumnsToStore; subclasses read it through getSchemaName.
	 */
	private String schemaName;

	/**
	 * It creates the new descriptor based on the schema name.
	 * 
	 * @param schemaName:
	 *            The name of the schema for this descriptor.
	 */
	public SchemaDescriptor(String schemaName) {
		this.schemaName = schemaName;
	}

	/**
	 * It return the value of the schema name.
	 * 
	 * @return The name of the schema name in this descriptor.
	 */
	protected String getSchemaName() {
		return schemaName;
	}

	/**
	 * It generates list of column that will be stored in the descriptor under the column family <b>d</b>. <b>Note:</b> You can override this method to
	 * see more columns put.
	 * 
	 * @return tHe list of columns in the format Map[Column Name, Column Value]
	 */
	protected Map<String, byte[]> getColumnsToStore() {
		// A new map on each call, so an overriding method can call super and add its own columns.
		Map<String, byte[]> columnsToStore = new HashMap<String, byte[]>(2);
		// Bytes.toBytes encodes the name as UTF-8, so readers must decode it the same way.
		columnsToStore.put(Constants.SCHEMA_NAME_COLUMN,
				Bytes.toBytes(schemaName));
		return columnsToStore;
	}
}
