/*
 * Extends the versioned descriptor so a stored schema row also carries its short ID, by adding an
 * ID column to the columns the parent descriptor returns for storing.
 */
package com.draleto.datamanagement.common;

import java.util.Map;

import org.apache.hadoop.hbase.util.Bytes;

/**
 * A VersionedSchemaDescriptor that stores an ID in an additional column.
 */
public class VersionedSchemaDescriptorWithID extends VersionedSchemaDescriptor {
    private short id;

    public VersionedSchemaDescriptorWithID(String schemaName, long schemaVersion, short id) {
        super(schemaName, schemaVersion);
        this.id = id;
    }

    public short getId() {
        return id;
    }

    @Override
    protected Map<String, byte[]> getColumnsToStore() {
        Map<String, byte[]> columnsToStore = super.getColumnsToStore();
        // Bytes.toBytes on a short yields two bytes; getSchemaIdFromRow reads them back and throws
        // if fewer than two are present.
        columnsToStore.put(Constants.SCHEMA_ID_COLUMN, Bytes.toBytes(id));
        return columnsToStore;
    }
}
