package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.client.Result;

/**
 * Base class for all versioned schema table objects.
 */
public abstract class VersionedSchemaDAL extends SchemaDAL<VersionedSchemaDescriptor> {
    
    /**
     * Shared by every subclass, since the field is static and protected.
     */
    protected static final BaseLogger logger = BaseLoggerFactory.getLogger(VersionedSchemaDAL.class);

    /**
     * Creates a {@link VersionedSchemaDAL} instance with the specified schema type name. Uses the default schema table
     * name.
     * 
     * @param schemaTypeName the schema type name
     * @throws PlatformException if the superclass constructor throws
     */
    protected VersionedSchemaDAL(String schemaTypeName) throws PlatformException {
        super(schemaTypeName);
    }

    /**
     * Creates a {@link VersionedSchemaDAL} instance with the specified schema type name and table name.
     * 
     * @param schemaTypeName the schema type name
     * @param schemaTableName the schema table name
     * @throws PlatformException if the superclass constructor throws
     */
    protected VersionedSchemaDAL(String schemaTypeName, String schemaTableName) throws PlatformException {
        super(schemaTypeName, schemaTableName);
    }
    
    /**
     * Override the base implementation; creates a row key containing the unversioned row key followed by a
     * reverse-version component (Long.MAX_VALUE - schemaVersion).
     */
    @Override
    protected String createRowKey(VersionedSchemaDescriptor schemaDescriptor) throws PlatformException {
        // Reverse the version so that newer versions sort first.
        String rowKey = createRowKeyWithNoVersion(schemaDescriptor);
        // Appends Long.MAX_VALUE - version as decimal text. Version 5 gives 9223372036854775802
        // and version 6 gives 9223372036854775801, so the higher version has the smaller suffix
        // and sorts first under the same prefix. String order matches numeric order only while
        // suffixes have equal digit counts, which holds for versions from 0 to
        // 8223372036854775807.
        rowKey += (Long.MAX_VALUE - schemaDescriptor.getSchemaVersion());
        return rowKey;
    }

    /**
     * Builds the key part shared by every version of one schema name. It delegates to a plain
     * SchemaDAL of the same type name. It must produce exactly the prefix that createRowKey
     * extends, or prefix lookups miss versioned rows.
     */
    protected String createRowKeyWithNoVersion(SchemaDescriptor schemaDescriptor) throws PlatformException {
        // first, create a parent schema DAL, then use it to create row key without version
        SchemaDAL<SchemaDescriptor> schemaDALWithoutVersion = new SchemaDAL<SchemaDescriptor>(getSchemaTypeName());
        String rowKey = schemaDALWithoutVersion.createRowKey(schemaDescriptor);
        return rowKey;
    }

    /**
     * Fetches the latest version of the specified schema.
     * @param schemaName {@inheritDoc}
     * @return the schema content
     * @throws PlatformException on a failure to retrieve the schema
     */
    public String getLatestSchemaContent(String schemaName) throws PlatformException {
        // The content comes from the first row under the name's key prefix, which is the highest
        // version.
        return getSchemaContentFromRow(getLatestSchemaRow(schemaName));
    }

    /**
     * Fetches the row of the most recent schema with the specified name.
     * @param schemaName schema name
     * @return the row of the latest schema version
     * @throws PlatformException on a failure to retrieve the row
     */
    protected Result getLatestSchemaRow(String schemaName) throws PlatformException {
        // The latest version of a given schema is the one that has the smallest reverse-version
        // computed from schema version (Long.MAX_VALUE - schemaVersion),
        // which means it will be the 'first' one found for the row key prefix without version.
        SchemaDAL<SchemaDescriptor> schemaDAL = new SchemaDAL<SchemaDescriptor>(getSchemaTypeName());

        // Only the name is set, so this key is the versionless prefix of every stored version of
        // the schema.
        String rowKeyWithoutVersion = schemaDAL.createRowKey(new SchemaDescriptor(schemaName));
        return super.getSchemaRowByKeyPrefix(rowKeyWithoutVersion);
    }

    /**
     * get all versions of the schema name
     * @param schemaName schema name
     * @return the versions as strings, or null if none were found
     * @throws PlatformException on a failure to retrieve the versions
     */
    public List<String> getAllSchemaVersions(String schemaName) throws PlatformException {
        // Versions are collected in row order under the prefix, so the newest comes first.
        List<String> versions = new ArrayList<String>();
        try {
        	super.getAllSchemasNamesByKeyPrefix(createRowKeyWithNoVersion(new SchemaDescriptor(schemaName)));
            List<Result> schemaRows = super.getAllSchemasRowsByKeyPrefix(createRowKeyWithNoVersion(new SchemaDescriptor(schemaName)));
            for (Result res : schemaRows) {
                logger.debug("getting all versions of schema {0}", schemaName);
                long version = super.getResultLongValue(res, Constants.SCHEMA_VERSION_COLUMN_BYTES, Constants.SCHEMA_COLUMN_FAMILY_BYTES);
                // A version that converts to null is skipped rather than added.
                String currentVersion = Version.convertToString(version);
                if (currentVersion != null) {
                    versions.add(currentVersion);
                }
            }
        } catch (PlatformException e) {
            // Rewraps with the schema name and keeps the cause.
            throw new PlatformException(MessageFormat.format("Error getting all versions of schema {0}.", schemaName), e);
        }
        // No versions gives null, not an empty list. Callers such as getEntitySchemaVersions treat
        // null as a failure.
        if (versions.size() == 0) {
            return null;
        }
        return versions;
    }

}
