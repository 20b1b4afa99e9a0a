// Stand-in for the maker's data management status codes.
package com.draleto.common.util.statuses;

public class DataManagement {
	public static final int BASE_CLASS_DOES_NOT_EXIST = 101;
	public static final int BASE_SCHEMA_DELETION_NOT_ALLOWED = 102;
	public static final int DATA_ACCESS_GET_FAILED = 103;
	public static final int DATA_ACCESS_UPDATE_FAILED = 104;
	public static final int ENUM_AND_REF_ATTR_EXIST = 105;
	public static final int ENUM_OR_REF_ATTR_MISSING = 106;
	public static final int HDFS_EXCEPTION = 107;
	public static final int INCOMPLETE_MAPPING = 108;
	public static final int INCOMPLETE_REFERENCE = 109;
	public static final int INTERNAL_ERROR = 110;
	public static final int IS_SET_ERROR = 111;
	public static final int MESSAGE_QUEUE_EXCEPTION = 112;
	public static final int NON_NULLABLE_MEMBER_VALUE_IS_MISSING = 113;
	public static final int NUMBER_OF_VALUES_MISMATCH_NUMBER_OF_MEMBERS = 114;
	public static final int RAW_FILE_DOES_NOT_EXIST = 115;
	public static final int REFERENCED_ENTITY_MEMBER_DOES_NOT_EXIST = 116;
	public static final int REFERENCED_SCHEMA_DELETION_NOT_ALLOWED = 117;
	public static final int REFERENCE_NAME_AND_FIELD_ERROR = 118;
	public static final int SCHEMA_DOES_NOT_EXIST = 119;
	public static final int SCHEMA_INCOMPATIBLE = 120;
	public static final int SCHEMA_VALIDATION_ERROR = 121;
	public static final int SCHEMA_VERSION_ALREADY_EXIST = 122;
	public static final int TARGET_MEMBER_NAME_ATTR_EXIST = 123;
	public static final int TARGET_MEMBER_NAME_ATTR_MISSING = 124;
	public static final int TARGET_MEMBER_NAME_MISSING = 125;
	public static final int TYPE_ERROR = 126;
}
