package com.draleto.datamanagement.common;

import java.util.Map;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * A SchemaDescriptor that stores the schema version in an additional column.
 */
public class VersionedSchemaDescriptor extends SchemaDescriptor {
    /**
     * The version is kept twice: in the row key suffix built by VersionedSchemaDAL, and as its own
     * column.
     */
    private long schemaVersion;

    /**
     * Fetches the schema version
     * @return the schemaVersion
     */
    protected long getSchemaVersion() {
        return schemaVersion;
    }
    
    public VersionedSchemaDescriptor(String schemaName, long schemaVersion) {
        super(schemaName);
        this.schemaVersion = schemaVersion;
    }

    @Override
    protected Map<String, byte[]> getColumnsToStore() {
        Map<String, byte[]> columnsToStore = super.getColumnsToStore();

        // Bytes.toBytes(long) writes 8 bytes, so readers must decode this column as a long, as
        // getAllSchemaVersions does.
        columnsToStore.put(Constants.SCHEMA_VERSION_COLUMN, Bytes.toBytes(schemaVersion));
        return columnsToStore;
    }
}
