/*
 * Collects shared string constants for the data-management code: three topic prefixes that end in
 * a dot, three parameter keys, and two URL path segments for assignable-to lookups.
 */
package com.draleto.datamanagement.common;

public class DataManagementConsts {
	public static final String NEW_ENTITY_TOPIC = "dataType:Entity.";
	public static final String NEW_MAPPING_TOPIC = "dataType:Mapping.";
	public static final String NEW_SCHEMA_TOPIC = "dataType:Schema.";
	public static final String VERSION = "version";
	public static final String SCHEMA_NAME = "schemaName";
	public static final String GROUP = "group";
	public static final String GET_ASSIGNABLE_TO_BY_NAME_AND_VERSION_URL = "getAssignableToByNameAndVersion";
	public static final String GET_ASSIGNABLE_TO_BY_NAME_URL = "getAssignableToByName";
}
