package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.hbase.TableFacade;
import com.draleto.common.util.PlatformException;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.hadoop.hbase.client.Result;
import org.apache.hadoop.hbase.filter.CompareFilter;
import org.apache.hadoop.hbase.filter.Filter;
import org.apache.hadoop.hbase.filter.SingleColumnValueFilter;
import org.apache.hadoop.hbase.util.Bytes;

/**
 * <b>SchemaDAL</b> is the abstraction of the Data Access Layer for Schemas. You can extend it to create new types of Schemas.
 *
 * @param <SD> The SchemaDescriptor that will contain the schema content and identification. <b>Note:</b> The Descriptor must extend SchemaDescriptor because we need it to store the data in the Schemas
 *             table
 */
public class SchemaDAL<SD extends SchemaDescriptor> {
	protected static final BaseLogger logger = BaseLoggerFactory
			.getLogger(SchemaDAL.class);

	// This is the type we want to work with. It is used as the row key prefix.
	protected String schemaTypeName;
	/**
	 * The one-argument constructor defaults this to Constants.SCHEMAS_TABLE_NAME.
	 */
	protected String schemaTableName;

	protected SchemaDAL(String schemaTypeName) throws PlatformException {
		this(schemaTypeName, Constants.SCHEMAS_TABLE_NAME);
	}

	protected SchemaDAL(String schemaTypeName, String schemaTableName)
			throws PlatformException {
		this.schemaTypeName = schemaTypeName;
		this.schemaTableName = schemaTableName;

	}

	// This method defined how the key will look like.
	protected String createRowKey(SD schemaDescriptor) throws PlatformException {
		// Key is type name, separator, schema name, separator. The trailing separator keeps one
		// schema's key from being a prefix of another's: schema "abc" does not match the scan for
		// "abcd", provided names never contain the separator.
		return getSchemaTypeName() + Constants.KEY_PARTS_SEPARATOR + schemaDescriptor.getSchemaName()
				+ Constants.KEY_PARTS_SEPARATOR;
	}

	protected String getSchemaNameFromRow(Result schemaRow) {
		String schemaName = getResultStringValue(schemaRow,
				Constants.SCHEMA_COLUMN_FAMILY_BYTES,
				Constants.SCHEMA_NAME_COLUMN_BYTES);
		return schemaName;
	}

	protected String getSchemaContentFromRow(Result schemaRow) {
		String schemaContent = getResultStringValue(schemaRow,
				Constants.SCHEMA_COLUMN_FAMILY_BYTES,
				Constants.SCHEMA_CONTENT_COLUMN_BYTES);
		return schemaContent;
	}

	/**
	 * Null for a null result or a missing or empty cell. Bytes.toLong expects exactly 8 bytes.
	 */
	protected Long getResultLongValue(Result result, byte[] columnName,
			byte[] columnFamily) {
		if (result == null)
			return null;

		byte[] bytes = result.getValue(columnFamily, columnName);
		if (bytes != null && bytes.length > 0) {
			return Bytes.toLong(bytes);
		}

		return null;
	}

	public String getSchemaTypeName() {
		return schemaTypeName;
	}

	/*************************************************************************/
	/*** StorageManagement methods ***/
	/*************************************************************************/
	protected final void storeSchemaNFlush(SD schemaDescriptor,
			String schemaContent) throws PlatformException {
		String rowKey = createRowKey(schemaDescriptor);
		storeSchemaNFlush(rowKey, schemaDescriptor, schemaContent);
	}

	/**
	 * Each call opens and closes its own TableFacade, and save() is what writes the puts. Any
	 * exception, including one from the descriptor, is wrapped as "Failed to store data". Close
	 * failures are only logged, so they never replace the outcome.
	 */
	protected final void storeSchemaNFlush(String rowKey,
			SD schemaDescriptor, String schemaContent)
			throws PlatformException {
		TableFacade schemasTable = null;
		try {
			schemasTable = new TableFacade(schemaTableName);
			putInSchemasTable(schemasTable, rowKey, schemaDescriptor,
					schemaContent);
			schemasTable.save();
		} catch (Exception e) {
			throw new PlatformException("Failed to store data", e);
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

	protected final String getSchemaContent(SD schemaDescriptor)
			throws PlatformException {
		// Goes through getSchemaRow, so an archived schema yields null here.
		return getSchemaContentFromRow(getSchemaRow(schemaDescriptor));
	}

	/**
	 * It gets the content of an archived schema.
	 * 
	 * @param <b>schemaDescriptor:</b>
	 *            The SchemaDescriptor that contains the data used to find the
	 *            schema.
	 * 
	 * @return The content of the archived schema.
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong
	 */
	protected final String getArchivedSchemaContent(SD schemaDescriptor)
			throws PlatformException {
		return getSchemaContentFromRow(getArchivedSchemaRow(schemaDescriptor));
	}

	protected final Result getSchemaRow(SD schemaDescriptor)
			throws PlatformException {
		String rowKey = createRowKey(schemaDescriptor);
		logger.debug("Get schema raw with key {0}", rowKey);
		// With NOT_EQUAL and the default filterIfMissing of false, rows that have no archived
		// column also pass. This means schemas that were never archived are returned.
		SingleColumnValueFilter filterArchived = new SingleColumnValueFilter(
				Constants.SCHEMA_COLUMN_FAMILY_BYTES,
				Constants.SCHEMA_ARCHIVED_COLUMN_BYTES,
				CompareFilter.CompareOp.NOT_EQUAL, Bytes.toBytes(Constants.ARCHIVED_TRUE));
		return getRow(rowKey, filterArchived);
	}

	protected final Result getArchivedSchemaRow(SD schemaDescriptor)
			throws PlatformException {
		String rowKey = createRowKey(schemaDescriptor);
		logger.debug("Get archived schema raw with key {0}", rowKey);
		SingleColumnValueFilter filterArchived = new SingleColumnValueFilter(
				Constants.SCHEMA_COLUMN_FAMILY_BYTES,
				Constants.SCHEMA_ARCHIVED_COLUMN_BYTES, CompareFilter.CompareOp.EQUAL,
				Bytes.toBytes(Constants.ARCHIVED_TRUE));
		// filterIfMissing is true here, so rows lacking the archived column are dropped and only
		// explicitly archived rows match.
		filterArchived.setFilterIfMissing(true);
		return getRow(rowKey, filterArchived);
	}

	protected final Result getRow(String key, Filter filter)
			throws PlatformException {
		logger.debug("Get row form table {0}, with key {1}", schemaTableName,
				key);
		TableFacade schemasTable = null;
		try {
			schemasTable = new TableFacade(schemaTableName);
			Result schemaRow = schemasTable.getRow(key, filter);

			// An empty Result is normalised to null, so callers only test for null;
			// getSchemaContentFromRow then returns null as well.
			if (schemaRow == null || schemaRow.isEmpty()) {
				return null;
			} else {
				return schemaRow;
			}
		} catch (Exception e) {
			String msg = MessageFormat.format(
					"Error while trying to get row with key {0}", key);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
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

	protected final void deleteSchema(SD schemaDescriptor)
			throws PlatformException {
		String rowKey = createRowKey(schemaDescriptor);
		logger.debug("delete schema with key {0}.", rowKey);
		deleteRow(rowKey);
	}

	/**
	 * Archiving keeps the row but hides it from getSchemaRow and prefix scans, whereas
	 * deleteSchema removes the row entirely.
	 */
	protected final void archiveSchema(SD schemaDescriptor)
			throws PlatformException {
		String rowKey = createRowKey(schemaDescriptor);
		logger.debug("archive schema with key {0}.", rowKey);
		archiveRow(rowKey);
	}

	protected final void archiveRow(String key) throws PlatformException {
		logger.debug("Archive row with key {0} in table {1}", key,
				schemaTableName);
		TableFacade schemasTable = null;
		try {
			schemasTable = new TableFacade(schemaTableName);
			// Only the archived marker is written. Content and other columns stay, which is why
			// archived content remains readable through getArchivedSchemaContent.
			schemasTable.put(key, Constants.SCHEMA_COLUMN_FAMILY, Constants.SCHEMA_ARCHIVED_COLUMN, Constants.ARCHIVED_TRUE);
			schemasTable.savePuts();
		} catch (IOException e) {
			String msg = MessageFormat.format(
					"Failed to archive row with key {0}", key);
			logger.error(msg, e);
			throw new PlatformException(msg);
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

	protected final void deleteRow(String key) throws PlatformException {
		logger.debug("Delete row with key {0} in table {1}", key,
				schemaTableName);
		TableFacade schemasTable = null;
		try {
			schemasTable = new TableFacade(schemaTableName);
			schemasTable.delete(key);
			schemasTable.saveDeletes();
		} catch (IOException e) {
			String msg = MessageFormat.format(
					"Failed to delete row with key {0}", key);
			logger.error(msg, e);
			throw new PlatformException(msg);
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

	/**
	 * Descriptor columns and the content column are added to the row. Nothing is cleared first, so
	 * columns from an earlier store that the descriptor no longer returns remain.
	 */
	protected void putInSchemasTable(TableFacade schemasTable, String rowKey,
			SD schemaDescriptor, String schemaContent) throws PlatformException {
		for (Map.Entry<String, byte[]> column : schemaDescriptor
				.getColumnsToStore().entrySet()) {
			schemasTable.put(rowKey, Constants.SCHEMA_COLUMN_FAMILY,
					column.getKey(), column.getValue());
		}
		schemasTable.put(rowKey, Constants.SCHEMA_COLUMN_FAMILY,
				Constants.SCHEMA_CONTENT_COLUMN, Bytes.toBytes(schemaContent));
	}

	/**
	 * It gets the names of all schemas stored in the table.
	 * 
	 * @return The names of the schemas found. You can see it as the list of
	 *         Virtual Table Names if they were normal tables found in regular
	 *         HBase table.
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected Set<String> getAllSchemasNames() throws PlatformException {
		List<Result> schemaRows = getAllSchemasRows();
		return getSchemasNames(schemaRows);
	}

	/**
	 * It gets the names of all archived schemas stored in the table.
	 * 
	 * @return The names of the archived schemas found. You can see it as the
	 *         list of Virtual Table Names if they were normal tables found in
	 *         regular HBase table.
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected Set<String> getAllArchivedSchemasNames() throws PlatformException {
		List<Result> schemaRows = getAllArchivedSchemasRows();
		return getSchemasNames(schemaRows);
	}

	/**
	 * gets a list of Results. These Results contain the row data in the
	 * database.
	 * 
	 * @return a List of Results that contain row data for each schema ofthese
	 *         type found in the database
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected List<Result> getAllSchemasRows() throws PlatformException {
		// Type name plus separator limits the scan to this schema type; archived rows are filtered
		// out in the scan.
		return getAllSchemasRowsByKeyPrefix(getSchemaTypeName() + Constants.KEY_PARTS_SEPARATOR);
	}

	/**
	 * gets a list of Results. These Results contain the row data in the
	 * database.
	 * 
	 * @return a List of Results that contain row data for the archived schemas
	 *         of these type found in the database
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected List<Result> getAllArchivedSchemasRows() throws PlatformException {
		// Same prefix as getAllSchemasRows, but only rows marked archived are returned.
		return getAllArchivedSchemasRowsByKeyPrefix(getSchemaTypeName() + Constants.KEY_PARTS_SEPARATOR);
	}

	/**
	 * It gets all the contents of the schemas stored in the database.
	 * <p>
	 * Each r the set is an XML or JSON representation of the schema content in
	 * in the table. This content can later be parsed and created the Entities
	 * and Descriptors.
	 * </p>
	 * 
	 * @return It returns a set of the schema contends.
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected Set<String> getAllSchemasContents() throws PlatformException {
		// LinkedHashSet keeps scan order, which is row key order. Two schemas with identical
		// content collapse into one entry.
		Set<String> contents = new LinkedHashSet<String>();
		List<Result> schemaRows = getAllSchemasRows();
		for (Result schemaRow : schemaRows) {
			String schemaContent = getSchemaContentFromRow(schemaRow);
			contents.add(schemaContent);
		}
		return contents;
	}

	/**
	 * It gets all the schemas stored in the database that match the given key
	 * prefix. <b>Note:</b> The prefix must be ended with ###, otherwise, the
	 * results will be wrong.
	 * 
	 * @param keyPrefix
	 *            : The row prefix that all the rows must match to be in the
	 *            result set
	 * @return It returns the contents (XML or JSON) of the schemas that match
	 *         the given prefix
	 * 
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected Set<String> getAllSchemasContentsByKeyPrefix(String keyPrefix)
			throws PlatformException {
		// Same as getAllSchemasContents: key order is kept and duplicate contents are merged.
		Set<String> schemaContentsSet = new LinkedHashSet<String>();
		List<Result> schemaRows = getAllSchemasRowsByKeyPrefix(keyPrefix);
		for (Result schemaRow : schemaRows) {
			String schemaContent = getSchemaContentFromRow(schemaRow);
			schemaContentsSet.add(schemaContent);
		}
		return schemaContentsSet;
	}

	/**
	 * It gets the content of the first schema stored in the database that
	 * matches the given key prefix. <b>Note:</b> The prefix must be ended with
	 * ###, otherwise, the results will be wrong.
	 * 
	 * @param keyPrefix
	 *            : The row prefix that all the rows must match to be in the
	 *            result set
	 * @return The content of the first schema that matches the given prefix,
	 *         or null if none matches
	 * 
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected String getSchemaContentByKeyPrefix(String keyPrefix)
			throws PlatformException {
		Result schemaRowReturned = getSchemaRowByKeyPrefix(keyPrefix);
		if (schemaRowReturned != null) {
			return getSchemaContentFromRow(schemaRowReturned);
		}
		return null;
	}

	/**
	 * It gets the rows of the schemas stored in the database that match the
	 * given key prefix. <b>Note:</b> The prefix must be ended with ###,
	 * otherwise, the results will be wrong.
	 * 
	 * @param keyPrefix
	 *            : The row prefix that all the rows must match to be in the
	 *            result set
	 * @return The row of the first schemas that matches the given prefix
	 * 
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected Result getSchemaRowByKeyPrefix(String keyPrefix)
			throws PlatformException {
		List<Result> schemas = getAllSchemasRowsByKeyPrefix(keyPrefix);
		if (schemas != null && schemas.size() > 0) {
			// Takes the first row in key order, so when a prefix matches several schemas the
			// lexicographically smallest key wins.
			return schemas.get(0);
		}
		return null;
	}

	/**
	 * It gets the row keys, the schema names, contained in the schema table for
	 * the given key prefix. <b>Note:</b> The prefix must be ended with ###,
	 * other wise, the results will be wrong.
	 * 
	 * @param keyPrefix
	 *            : The row prefix that all the rows must match to be in the
	 *            result set
	 * @return returns the schema names for all the row that match the given
	 *         prefix.
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected Set<String> getAllSchemasNamesByKeyPrefix(String keyPrefix)
			throws PlatformException {
		Set<String> names = new LinkedHashSet<String>();
		List<Result> schemaRows = getAllSchemasRowsByKeyPrefix(keyPrefix);
		for (Result schemaRow : schemaRows) {
			String schemaName = getSchemaNameFromRow(schemaRow);
			names.add(schemaName);
		}
		return names;
	}

	/**
	 * It gets the row keys, containing the schema names, contained in the
	 * schema table for the given key prefix. <b>Note:</b> The prefix must be
	 * ended with ###, other wise, the results will be wrong.
	 * 
	 * @param keyPrefix
	 *            : The row prefix that all the r in the result set
	 * @return A list of Results, containing row data,
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected List<Result> getAllSchemasRowsByKeyPrefix(String keyPrefix)
			throws PlatformException {
		logger.debug("getAllSchemasRowsByKeyPrefix with key prefix",
				keyPrefix);
		TableFacade schemasTable = null;
		
		try {
			schemasTable = new TableFacade(schemaTableName);
			// Mirrors getSchemaRow: rows with no archived column count as live and are included.
			SingleColumnValueFilter filterArchived = new SingleColumnValueFilter(
					Constants.SCHEMA_COLUMN_FAMILY_BYTES,
					Constants.SCHEMA_ARCHIVED_COLUMN_BYTES,
					CompareFilter.CompareOp.NOT_EQUAL, Bytes.toBytes(Constants.ARCHIVED_TRUE));
			return schemasTable
					.getRowsWithPrefix(Constants.SCHEMA_COLUMN_FAMILY,
							Bytes.toBytes(keyPrefix), -1, filterArchived);
		} catch (Exception e) {
			String msg = MessageFormat.format(
					"Error getting rows from table with prefix {0}",
					getSchemaTypeName());
			logger.error(msg, e);
			throw new PlatformException(msg, e);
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

	/**
	 * It gets the row keys, containing the schema names, contained in the
	 * schema table for the given key prefix. <b>Note:</b> The prefix must be
	 * ended with ###, other wise, the results will be wrong.
	 * 
	 * @param keyPrefix
	 *            : The row prefix that all the r in the result set
	 * @return A list of Results, containing row data,
	 * @throws An
	 *             PlatformException will be thrown if anything goes wrong.
	 */
	protected List<Result> getAllArchivedSchemasRowsByKeyPrefix(
			String keyPrefix) throws PlatformException {
		logger.debug("getAllArchivedSchemasRowsByKeyPrefix with key prefix",
				keyPrefix);
		TableFacade schemasTable = null;
		try {
			schemasTable = new TableFacade(schemaTableName);
			SingleColumnValueFilter filterArchived = new SingleColumnValueFilter(
					Constants.SCHEMA_COLUMN_FAMILY_BYTES,
					Constants.SCHEMA_ARCHIVED_COLUMN_BYTES, CompareFilter.CompareOp.EQUAL,
					Bytes.toBytes(Constants.ARCHIVED_TRUE));
			// Same rule as getArchivedSchemaRow: rows without an archived marker are excluded from
			// the archived scan.
			filterArchived.setFilterIfMissing(true);
			return schemasTable
					.getRowsWithPrefix(Constants.SCHEMA_COLUMN_FAMILY,
							Bytes.toBytes(keyPrefix), -1, filterArchived);
		} catch (Exception e) {
			String msg = MessageFormat.format(
					"Error getting archived rows from table with prefix {0}",
					getSchemaTypeName());
			logger.error(msg, e);
			throw new PlatformException(msg, e);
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

	private String getResultStringValue(Result result, byte[] columnFamily,
			byte[] columnName) {
		if (result == null)
			return null;

		byte[] bytes = result.getValue(columnFamily, columnName);
		// An empty cell is treated as missing and gives null; Bytes.toString decodes UTF-8.
		if (bytes != null && bytes.length > 0) {
			return Bytes.toString(bytes);
		}

		return null;
	}

	private Set<String> getSchemasNames(List<Result> results) {
		Set<String> names = new LinkedHashSet<String>();
		// Rows without a name column contribute null, and the set keeps at most one null.
		for (Result schemaRow : results) {
			String schemaName = getSchemaNameFromRow(schemaRow);
			names.add(schemaName);
		}
		return names;
	}
}
