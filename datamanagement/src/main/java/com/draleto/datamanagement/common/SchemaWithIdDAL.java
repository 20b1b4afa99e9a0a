package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.hbase.TableFacade;
import com.draleto.common.util.PlatformException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.FilterList;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * Base class for all schema table data access methods associated with entities
 * that are identified with short IDs. This class encapsulates the assignment
 * of IDs to schema objects, and provides methods to access schema objects
 * by their associated IDs.
 */
public abstract class SchemaWithIdDAL extends VersionedSchemaDAL {
    /** {@link BaseLogger} instance */
    protected static final BaseLogger logger = BaseLoggerFactory.getLogger(SchemaWithIdDAL.class);
    /**
     * The ID counter's row key is this prefix followed by the schema type name, so each schema
     * type draws IDs from its own counter.
     */
    private static final String ID_GENERATOR_KEY_PREFIX = "schemaIdGenerator";
    /** Auto-generated IDs are assigned values greater than this constant; IDs less
     *  than or equal to this constant may be provided externally.
     */
    private static final short INITIAL_ID = 5000;

    /**
     * Creates a {@link SchemaWithIdDAL} instance with the specified schema type name. Uses the default schema table
     * name.
     *
     * @param schemaTypeName the schema type name
     * @throws PlatformException if the superclass constructor throws
     */
    public SchemaWithIdDAL(String schemaTypeName) throws PlatformException {
        super(schemaTypeName);
    }

    /**
     * Creates a {@link SchemaWithIdDAL} instance with the specified schema type name and table name.
     *
     * @param schemaTypeName the schema type name
     * @param schemaTableName the schema table name
     * @throws PlatformException if the superclass constructor throws
     */
    public SchemaWithIdDAL(String schemaTypeName, String schemaTableName) throws PlatformException {
        super(schemaTypeName, schemaTableName);
    }

    /**
     * Stores a schema and flushes the writes, reusing the existing ID of the schema or
     * automatically assigning a new one.
     * @param schemaName the name of the schema to be stored
     * @param schemaVersion The version of the schema.
     * @param schemaXML The XML representation of the schema.
     * @param group The schema group to whom this schema belongs.
     * @throws PlatformException if storing the schema fails
     */
    public void storeSchemaNFlush(String schemaName, long schemaVersion, String schemaXML, String group) throws PlatformException {
        storeSchemaNFlush(schemaName, schemaVersion, schemaXML, group, null);
    }

    /**
     * Stores a schema and flushes the writes using the passed-in id
     * or generating a new one if needed. If the id exists the id should match; if it doesn't exist it will be inserted and stored in the schema
     * @param schemaName the name of the schema to be stored
     * @param schemaVersion The version of the schema.
     * @param schemaXML The XML representation of the schema.
     * @param group The schema group to whom this schema belongs.
     * @param providedSchemaId id for the schema or null if it should be assigned automatically
     * @throws PlatformException if storing the schema fails
     */
    public void storeSchemaNFlush(String schemaName, long schemaVersion, String schemaXML, String group, Short providedSchemaId) throws PlatformException {
        logger.debug("store {0} schema {1} schemaVersion {2} group {3} id {4}", getSchemaTypeName(), schemaName, schemaVersion, group, providedSchemaId);
        // First check to see if we already have an ID assigned to a prior
        // schema with this name. If so, reuse that ID for the current schema.
        // Otherwise, supply the provided or a generated value for ID.
        Short id = null;
        // The ID of the latest stored version of this name takes precedence, so a name keeps one
        // ID across its versions.
        try {
            id = getSchemaId(schemaName);
        } catch (PlatformException e) {
            throw new PlatformException(MessageFormat.format("Failed to get ID for schema {0}:{1}.", schemaName,
                    schemaVersion), e);
        }
        // A provided ID above INITIAL_ID is refused only for a name not yet stored; 5000 itself is
        // accepted. This throws IllegalStateException, not PlatformException.
        if (providedSchemaId != null && id == null && providedSchemaId > INITIAL_ID) {
            // provided id must be within the 'external' range
            throw new IllegalStateException("Cannot add schema with id [" + providedSchemaId + "] greater than " + INITIAL_ID);
        }
        // A new name with no ID gets a generated one above INITIAL_ID. A new name with an ID keeps
        // it. An existing name given a different ID fails. The IDs are compared with equals
        // because Short objects outside the boxing cache (-128..127) are distinct instances, so ==
        // would fail for a value such as 5001.
        if (id == null) {
            id = providedSchemaId != null ? providedSchemaId : generateSchemaId();
        } else if (providedSchemaId != null && !id.equals(providedSchemaId)) {
            throw new PlatformException("Cannot specify new id ["+ providedSchemaId + "] that is inconsistent with existing id [" + id + "]");
        }

        VersionedSchemaDescriptorWithID versionedSchemaDescriptorWithID =
                new VersionedSchemaDescriptorWithID(schemaName, schemaVersion, id);

        // The main row is written first, then a group index row with the same descriptor and XML.
        // If the second write fails, the main row stays stored.
        super.storeSchemaNFlush(versionedSchemaDescriptorWithID, schemaXML);
        if (group != null) {
            String key = createSecondaryIndexByGroup(schemaName, schemaVersion, group);
            super.storeSchemaNFlush(key, versionedSchemaDescriptorWithID, schemaXML);
        }
    }

    /**
     * Fetches a schema by name / version. The ID column is populated in the result set.
     * @param schemaName schema name
     * @param schemaVersion schema version
     * @return a {@link SchemaXmlAndId} instance containing the schema content and ID, or null if
     * the schema is not found
     */
    public SchemaXmlAndId getSchema(String schemaName, long schemaVersion) throws PlatformException {
        try {
            Result schemaRow = super.getSchemaRow(new VersionedSchemaDescriptor(schemaName, schemaVersion));
            return convertResultToSchemaXmlAndId(schemaRow);
        } catch (PlatformException e) {
            logger.error("Exception while trying to get row for {0} schema {1}:{2}.", e, getSchemaTypeName(),
                    schemaName, schemaVersion);
            throw e;
        }
    }

     /**
     * Fetches an archived schema by name / version. The ID column is populated in the result set.
     * @param schemaName schema name
     * @param schemaVersion schema version
     * @return a {@link SchemaXmlAndId} instance containing the schema content and ID, or null if
     * the schema is not found
     */
    public SchemaXmlAndId getArchivedSchema(String schemaName, long schemaVersion) throws PlatformException {
        try {
            logger.debug("Get archived schema {0}:{1}", schemaName, schemaVersion);
            Result schemaRow = super.getArchivedSchemaRow(new VersionedSchemaDescriptor(schemaName, schemaVersion));
            return convertResultToSchemaXmlAndId(schemaRow);
        } catch (PlatformException e) {
            logger.error("Exception while trying to get row for {0} schema {1}:{2}.", e, getSchemaTypeName(),
                schemaName, schemaVersion);
            throw e;
        }
    }

    /**
     * Fetches the latest schema having the specified schema name. The ID column is populated in the result set.
     * @param schemaName schema name
     * @return a {@link SchemaXmlAndId} instance containing the schema content and ID, or null if
     * the schema is not found
     * @throws PlatformException on error retrieving the latest schema row
     */
    public SchemaXmlAndId getLatestSchema(String schemaName) throws PlatformException {
        Result schemaRow = super.getLatestSchemaRow(schemaName);
        if (schemaRow != null) {
            return convertResultToSchemaXmlAndId(schemaRow);
        } else {
            return null;
        }
    }

    /**
     * Fetches a non-archived schema by ID / version.
     * @param schemaId schema ID
     * @param schemaVersion schema version
     * @return a {@link SchemaXmlAndId} instance containing the schema content and ID, or null if
     * the schema is not found
     */
    public SchemaXmlAndId getSchema(short schemaId, long schemaVersion) throws PlatformException {
        logger.debug("get row with ID {0} and version {1}.", schemaId, schemaVersion);

        List<Result> schemas = null;

        try {
            // Filter values must match the stored byte widths. The version is compared as an
            // 8-byte long and the ID as a 2-byte short, so EQUAL matches only values written with
            // the same types.
            Filter versionFilter = new SingleColumnValueFilter(
                    Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                    Constants.SCHEMA_VERSION_COLUMN_BYTES,
                    CompareFilter.CompareOp.EQUAL, Bytes.toBytes(schemaVersion));
            Filter idFilter = new SingleColumnValueFilter(
                    Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                    Constants.SCHEMA_ID_COLUMN_BYTES,
                    CompareFilter.CompareOp.EQUAL, Bytes.toBytes(schemaId));

            // SingleColumnValueFilter passes rows that lack the tested column by default, so rows
            // with no archived column count as non-archived.
            Filter filterArchived = new SingleColumnValueFilter(Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                    Constants.SCHEMA_ARCHIVED_COLUMN_BYTES, CompareFilter.CompareOp.NOT_EQUAL,
                    Bytes.toBytes(Constants.ARCHIVED_TRUE));

            FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ALL, versionFilter, idFilter, filterArchived);

            TableFacade schemasTable = null;
            try {
                schemasTable = new TableFacade(schemaTableName);
                // Scans only keys that start with the schema type name and separator; -1 removes
                // the row limit. The first match in key order is returned.
                schemas = schemasTable.getRowsWithPrefix(Constants.SCHEMA_COLUMN_FAMILY,
                        Bytes.toBytes(getSchemaTypeName() + Constants.KEY_PARTS_SEPARATOR), -1, filterList);
            } finally {
                // Close failures are logged, not thrown, so they do not replace the result or the
                // exception from the scan.
                try {
                    if (schemasTable != null) {
                        schemasTable.close();
                    }
                } catch (IOException ioe) {
                    logger.error("Fail to close table", ioe);
                }
            }
        } catch (IOException e) {
            logger.error("Exception while trying to get row for {0} schema {1}:{2}.", e, getSchemaTypeName(),
                    schemaId, schemaVersion);
            throw new PlatformException(e.getMessage(), e);
        }

        if (schemas != null && schemas.size() > 0) {
            return convertResultToSchemaXmlAndId(schemas.get(0));
        }
        return null;
    }

    /**
     * Fetches the latest non-archived version of a schema by ID.
     * @param schemaId schema ID
     * @return a {@link SchemaXmlAndId} instance containing the schema content and ID, or null if
     * the schema is not found
     */
    public SchemaXmlAndId getLatestSchema(short schemaId) throws PlatformException {
        logger.debug("get row with ID {0}", schemaId);

        List<Result> schemas = null;
        try {
            Filter idFilter = new SingleColumnValueFilter(
                    Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                    Constants.SCHEMA_ID_COLUMN_BYTES,
                    CompareFilter.CompareOp.EQUAL, Bytes.toBytes(schemaId));

            Filter filterArchived = new SingleColumnValueFilter(Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                    Constants.SCHEMA_ARCHIVED_COLUMN_BYTES, CompareFilter.CompareOp.NOT_EQUAL,
                    Bytes.toBytes(Constants.ARCHIVED_TRUE));

            FilterList filterList = new FilterList(FilterList.Operator.MUST_PASS_ALL, idFilter, filterArchived);

            TableFacade schemasTable = null;
            try {
                schemasTable = new TableFacade(schemaTableName);
                // Fetches every non-archived version with this ID and returns the first in row key
                // order as the latest.
                schemas = schemasTable.getRowsWithPrefix(Constants.SCHEMA_COLUMN_FAMILY,
                        Bytes.toBytes(getSchemaTypeName() + Constants.KEY_PARTS_SEPARATOR), -1/* return all schemas */, filterList);
            } finally {
                try {
                    if (schemasTable != null) {
                        schemasTable.close();
                    }
                } catch (IOException ioe) {
                    logger.error("Fail to close table", ioe);
                }
            }
        } catch (IOException e) {
            logger.error("Exception while trying to get row for latest {0} schema with ID {1}.", e,
                    getSchemaTypeName(), schemaId);
            throw new PlatformException(e.getMessage(), e);
        }

        if (schemas != null && schemas.size() > 0) {
            String xml = getSchemaContentFromRow(schemas.get(0));
            Short id = getSchemaIdFromRow(schemas.get(0));
            return SchemaXmlAndId.create(xml, id);
        }

        return null;
    }

    /**
     * Deletes a schema by name / version.
     * @param schemaName schema name
     * @param schemaVersion schema version
     * @param group schema group
     * @throws PlatformException on error deleting the schema
     */
    public void deleteSchema(String schemaName, long schemaVersion, String group) throws PlatformException {
        logger.debug("delete a the schema {0}:{1} with group {2}", schemaName, schemaVersion, group);

        super.deleteSchema(new VersionedSchemaDescriptor(schemaName, schemaVersion));
        // The index key is rebuilt from the group argument. A different group from the one used
        // when storing leaves the original index row in place.
        if (group != null) {
            String key = createSecondaryIndexByGroup(schemaName, schemaVersion, group);
            logger.debug("delete schema with key {0}", key);
            super.deleteRow(key);
        }
    }

    /**
     * Archives a schema by name / version.
     * @param schemaName schema name
     * @param schemaVersion schema version
     * @param group schema group
     * @throws PlatformException on error archiving the schema
     */
    public void archiveSchema(String schemaName, long schemaVersion, String group) throws PlatformException {
        logger.debug("archive a the schema {0}:{1} with group {2}", schemaName, schemaVersion, group);

        super.archiveSchema(new VersionedSchemaDescriptor(schemaName, schemaVersion));
        // The same group rule as deleteSchema applies: the index row is found only by rebuilding
        // its key from the group.
        if (group != null) {
            String key = createSecondaryIndexByGroup(schemaName, schemaVersion, group);
            logger.debug("archive schema with key {0}", key);
            super.archiveRow(key);
        }
    }

    /**
     * Fetches the names of all schemas of the schema type
     *
     * @return List of names
     * @throws PlatformException - if the superclass 'getAllSchemasNames' method throws
     */
    public List<String> getAllNames() throws PlatformException {
        // Copied into a new list, so callers can modify it without touching the superclass result.
        return new ArrayList<String>(super.getAllSchemasNames());
    }

    /**
     * Fetches all schemas of the schema type.
     *
     * @return List of {@link SchemaXmlAndId} objects, or an empty list if no
     *          matches were found
     * @throws PlatformException - if the superclass 'getAllSchemasRows' method throws
     */
    public List<SchemaXmlAndId> getAllXml() throws PlatformException {
        List<Result> results = super.getAllSchemasRows();
        return getXmlAndIdList(results);
    }

    /**
     * Fetches all archived schemas of the schema type.
     *
     * @return List of {@link SchemaXmlAndId} objects, or an empty list if no
     *          matches were found
     * @throws PlatformException - if the superclass 'getAllArchivedSchemasRows' method throws
     */
    public List<SchemaXmlAndId> getAllArchivedXml() throws PlatformException {
        List<Result> results = super.getAllArchivedSchemasRows();
        return getXmlAndIdList(results);
    }

    /**
     * Rows for which SchemaXmlAndId.create yields null are dropped, so the list may be shorter
     * than the rows. Returns an empty list, never null.
     */
    private List<SchemaXmlAndId> getXmlAndIdList(List<Result> results) {
        List<SchemaXmlAndId> allEntities = new ArrayList<SchemaXmlAndId>();
        for (Result result : results) {
            SchemaXmlAndId schemaXmlAndId = convertResultToSchemaXmlAndId(result);
            if (schemaXmlAndId != null) {
                allEntities.add(schemaXmlAndId);
            }
        }
        return allEntities;
    }

    /**
     * Gets the schema id (associated with the most recent version) for the given schema name.
     * @param schemaName schema name
     * @return schema id for the most recent schema version, or null if the schema is not found
     * @throws PlatformException on failure to get the schema ID
     */
    public Short getSchemaId(String schemaName) throws PlatformException {
        // The ID comes from the latest version row only; IDs on older versions are not consulted.
        Result schemaRow = super.getLatestSchemaRow(schemaName);
        if (schemaRow != null) {
            return getSchemaIdFromRow(schemaRow);
        } else {
            return null;
        }
    }

    /**
     * Fetches all schemas of the schema type belonging to the group.
     *
     * @param group
     *            the schema group
     * @return List of {@link SchemaXmlAndId} objects, or null if no
     *         matches were found
     * @throws PlatformException on error retrieving the schema rows
     */
    public List<SchemaXmlAndId> getAll(String group) throws PlatformException {
        // Reads group index rows, whose keys are group + type name + separator + schema name +
        // separator + (Long.MAX_VALUE - version). While the inverted numbers have equal digit
        // counts, newer versions sort first: version 1 gives 9223372036854775806 and version 2
        // gives 9223372036854775805. Keeping only the first row per name therefore keeps the
        // newest version.
        List<Result> results = super.getAllSchemasRowsByKeyPrefix(getKeyByGroupPrefix(group));

        List<SchemaXmlAndId> allSchemasByGroup = new ArrayList<SchemaXmlAndId>();
        List<String> allSchemasNamesByGroup = new ArrayList<String>();
        for (Result result : results) {
            String schemaXML = getSchemaContentFromRow(result);
            Short schemaId = getSchemaIdFromRow(result);
            String schemaName = getSchemaNameFromRow(result);
            // A name is marked as seen only when create returned a non-null result, so a later
            // version can still take its place.
            if (!allSchemasNamesByGroup.contains(schemaName)) {
                SchemaXmlAndId xmlAndId = SchemaXmlAndId.create(schemaXML, schemaId);
                if (xmlAndId != null) {
                    allSchemasByGroup.add(xmlAndId);
                    allSchemasNamesByGroup.add(schemaName);
                }
            }
        }
        // Returns null, not an empty list, when the group has no schemas, unlike getAllXml.
        if (allSchemasByGroup.size() == 0) {
            return null;
        }
        return allSchemasByGroup;
    }

    /**
     * Fetches the names of all schemas of the schema type belonging to the group.
     *
     * @param group
     *            the schema group
     * @return List of names, or null if no matches were found
     * @throws PlatformException on error retrieving the schema rows
     */
    public List<String> getAllNames(String group) throws PlatformException {
        List<Result> results = super.getAllSchemasRowsByKeyPrefix(getKeyByGroupPrefix(group));

        List<String> allEntitiesNames = new ArrayList<String>();

        for (Result result : results) {
            byte[] schemaNameBytes = result.getValue(
                Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                Constants.SCHEMA_NAME_COLUMN_BYTES);
            String schemaName = Bytes.toString(schemaNameBytes);
            // Duplicates arise because each version of a name has its own index row. The order of
            // first appearance is kept.
            if (!allEntitiesNames.contains(schemaName)) {
                allEntitiesNames.add(schemaName);
            }
        }

        // Returns null instead of an empty list, as getAll(group) does.
        if (allEntitiesNames.size() == 0) {
            return null;
        }

        return allEntitiesNames;
    }

    /**
     * Inverting the version makes newer versions sort before older ones under the same name; see
     * getAll(group).
     */
    private String createSecondaryIndexByGroup(String schemaName, long schemaVersion, String group) {
        return getKeyByGroupPrefix(group) + schemaName +
                Constants.KEY_PARTS_SEPARATOR + (Long.MAX_VALUE - schemaVersion);
    }

    /**
     * The group comes first in the key, so all index rows of one group and type share this prefix.
     */
    private String getKeyByGroupPrefix(String group) {
        return group + getSchemaTypeName() + Constants.KEY_PARTS_SEPARATOR;
    }

    private SchemaXmlAndId convertResultToSchemaXmlAndId(Result result) {
        String xml = getSchemaContentFromRow(result);
        Short id = getSchemaIdFromRow(result);
        return SchemaXmlAndId.create(xml, id);
    }

    private Short getSchemaIdFromRow(Result schemaRow) {
        // A null or empty row means no schema and yields null. A row that exists without a 2-byte
        // ID value is rejected with IllegalStateException.
        if (schemaRow != null && !schemaRow.isEmpty()) {
            byte[] val = schemaRow.getValue(Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                    Constants.SCHEMA_ID_COLUMN_BYTES);
            if (val != null && val.length >= 2) {
                // Bytes.toShort reads the first two bytes as a big-endian short.
                return Bytes.toShort(val);
            } else {
                throw new IllegalStateException("Schema result does not contain an id field: " +
                        schemaRow);
            }
        }
        return null;
    }

    /**
     * Gets a new schema id from a dedicated counter in the schema table in hbase.
     * @return the id associated with the new schema
     * @throws PlatformException on failure to generate a new ID
     */
    protected synchronized Short generateSchemaId() throws PlatformException {
        // synchronized guards only this instance within one JVM. The HBase increment itself is
        // atomic on the server, and that keeps IDs distinct across instances.
        TableFacade schemasTable = null;
        try {
            schemasTable = new TableFacade(schemaTableName);

            long lastId;
            try {
                // The per-type counter is advanced atomically in HBase, and the returned value is
                // used as the ID.
                lastId = schemasTable.increment(Bytes.toBytes
                        (ID_GENERATOR_KEY_PREFIX +
                                getSchemaTypeName()), Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                                Constants.SCHEMA_ID_COLUMN_BYTES);
            } catch (IOException e) {
                throw new PlatformException(MessageFormat.format(
                    "Failed to get next available id for schema type {0}.", getSchemaTypeName()), e);
            }

            Short id = (short) lastId;  // id is bumped to the next step by the increment
            // The cast keeps the low 16 bits, so counter values from 32768 to 65535 become
            // negative here and stop generation.
            if (id < 0) {
                throw new IllegalStateException("ID generation for " + getSchemaTypeName() + " schemas has overflowed!");
            }

            // IDs less than or equal to INITIAL_ID may be provided externally when
            // assigning schema IDs during a schema store operation. IDs greater
            // than INITIAL_ID are auto-generated. So when IDs fall below INITIAL_ID,
            // bump the increment so that auto-generated IDs will be values greater
            // than INITIAL_ID.
            if (id < INITIAL_ID) {
                try {
                    schemasTable.increment(Bytes.toBytes
                                    (ID_GENERATOR_KEY_PREFIX +
                                            getSchemaTypeName()), Constants.SCHEMA_COLUMN_FAMILY_BYTES,
                            Constants.SCHEMA_ID_COLUMN_BYTES, INITIAL_ID);
                } catch (IOException e) {
                    throw new PlatformException(MessageFormat.format(
                        "Failed to bump the increment version to the INITIAL_ID range for schema type {0}.", getSchemaTypeName()), e);
                }
                // For example, a fresh counter returns 1, is raised by 5000 to 5001, and 5001 is
                // returned. Later calls continue above 5000.
                id = (short)(INITIAL_ID + id);
            }
            return id;
        } catch (IOException e) {
            throw new PlatformException("Failed to get data from hbase", e);
        } finally {
            try {
                if (schemasTable != null) {
                    schemasTable.close();
                }
            } catch (IOException ioe) {
                logger.error("Fail to close table", ioe);
            }
        }
    }
}
