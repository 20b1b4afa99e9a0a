/*
 * Holds the table names, the one column family, column qualifiers, a key-part separator and the
 * two archived flag values for schema storage, each with a precomputed HBase byte form where one
 * is needed.
 */
package com.draleto.datamanagement.common;

import org.apache.hadoop.hbase.util.Bytes;

public class Constants {
	public final static String SCHEMAS_TABLE_NAME = "Schemas";
	public final static String SCHEMAS_NEW_TABLE_NAME = "NewSchemas";
	public static final String SCHEMA_COLUMN_FAMILY = "d";
	/**
	 * Byte forms are built once at class load with Bytes.toBytes, which encodes as UTF-8, so
	 * callers can hand them to HBase calls without encoding again.
	 */
	public static final byte[] SCHEMA_COLUMN_FAMILY_BYTES = Bytes.toBytes(SCHEMA_COLUMN_FAMILY);
	public static final String KEY_PARTS_SEPARATOR = "###";
	public static final byte[] KEY_PARTS_SEPARATOR_BYTES = Bytes.toBytes(KEY_PARTS_SEPARATOR);
	public static final String SCHEMA_NAME_COLUMN = "name";
	public static final byte[] SCHEMA_NAME_COLUMN_BYTES = Bytes.toBytes(SCHEMA_NAME_COLUMN);
	public static final String SCHEMA_CONTENT_COLUMN = "content";
	public static final byte[] SCHEMA_CONTENT_COLUMN_BYTES = Bytes.toBytes(SCHEMA_CONTENT_COLUMN);
	public static final String SCHEMA_VERSION_COLUMN = "version";
	public static final byte[] SCHEMA_VERSION_COLUMN_BYTES = Bytes.toBytes(SCHEMA_VERSION_COLUMN);
	public static final String SCHEMA_ID_COLUMN = "id";
	public static final byte[] SCHEMA_ID_COLUMN_BYTES = Bytes.toBytes(SCHEMA_ID_COLUMN);
	public static final String SCHEMA_ARCHIVED_COLUMN = "archived";
	public static final byte[] SCHEMA_ARCHIVED_COLUMN_BYTES = Bytes.toBytes(SCHEMA_ARCHIVED_COLUMN);
	/**
	 * Archived state is written as the text digits "0" and "1", not as a boolean, so reads must
	 * compare against these strings.
	 */
	public static final String ARCHIVED_FALSE = "0";
	public static final String ARCHIVED_TRUE = "1";
}
