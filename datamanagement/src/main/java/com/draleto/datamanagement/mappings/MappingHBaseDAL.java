/*
 * Stores, reads, archives and deletes mapping XML documents through the versioned-schema base
 * class under the schema type "mapping", and keeps a second row for each mapping keyed by its raw
 * and entity schema identifiers. storeMapNFlush writes the primary versioned row first and then
 * the secondary row holding the same XML. deleteMapping and forceDeleteMapping act on both rows in
 * that same order, rebuilding the secondary key from the caller's arguments. The raw and entity
 * lookups scan by key prefix, so the three key builders at the bottom must stay consistent with
 * one another.
 */
package com.draleto.datamanagement.mappings;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.hbase.TableFacade;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.VersionedSchemaDAL;
import com.draleto.datamanagement.common.VersionedSchemaDescriptor;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class MappingHBaseDAL extends VersionedSchemaDAL{
	protected final static BaseLogger logger = BaseLoggerFactory.getLogger(MappingHBaseDAL.class);
    private final static String MAPPING_SCHEMA_TYPE_NAME = "mapping";
    /**
     * Fixed lead of every secondary key, so all mapping index rows share one prefix whatever the
     * raw schema.
     */
    private final static String SECONDARY_INDEX_PREFIX = "mappingByRaw";
    
    public MappingHBaseDAL() throws PlatformException {
    	super(MAPPING_SCHEMA_TYPE_NAME);
	}

	public MappingHBaseDAL(String schemaTableName) throws PlatformException {
		super(MAPPING_SCHEMA_TYPE_NAME, schemaTableName);
	}

	/**
	 * The secondary key is derived from these arguments and not stored anywhere else, so later
	 * deleteMapping or forceDeleteMapping calls must pass the same raw and entity names and
	 * versions.
	 */
	public void storeMapNFlush(String mapName, Long mapVersion, String xml,
			String rawSchemaName, String rawSchemaVersion,
			String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		VersionedSchemaDescriptor versionedSchemaDescriptor = new VersionedSchemaDescriptor(mapName, mapVersion);		
		try {
			super.storeSchemaNFlush(versionedSchemaDescriptor, xml);
		} catch (PlatformException e) {
			throw new PlatformException(MessageFormat.format("Error while trying to store mapping schema {0}:{1}.", mapName, mapVersion), e);
		}
		
		// Reached only after the primary store succeeded; if that store throws, no index row is
		// written.
		String secondaryKey = createSecondaryKey(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion, mapName, mapVersion);
		TableFacade schemasTable = null;
		try {
			// A new table handle is opened on each call against the inherited schemaTableName and
			// is closed in the finally block.
			schemasTable = new TableFacade(schemaTableName);
			putInSchemasTable(schemasTable, secondaryKey, versionedSchemaDescriptor, xml);
			schemasTable.savePuts();
		}
		catch (Exception e) {
			// Any exception from opening, putting or saving, not only PlatformException, is
			// wrapped here with the secondary key in the message.
			throw new PlatformException(MessageFormat.format("Error while trying to store mapping schema {0}:{1} by secondary key {2}.", mapName, mapVersion, secondaryKey), e);
		}
		finally {
			try {
				// The null check covers a TableFacade constructor that threw; a close failure is
				// only logged, so it neither hides the original exception nor fails a store that
				// already completed.
				if(schemasTable != null)
					schemasTable.close();
			}  catch (IOException ioe) {
				logger.error("Fail to close table", ioe);
			}
		}

	}

	public String getMapping(String mapName, long mapVersion) throws PlatformException {
		logger.debug("Get mapping {0}:{1}", mapName, mapVersion);
		try {
			// Looks up only by map name and version, so the raw and entity identifiers play no
			// part here.
			return super.getSchemaContent(new VersionedSchemaDescriptor(mapName, mapVersion));
		} catch (PlatformException e) {
			String msg = MessageFormat.format("Error on attempt to get mapping schema {0}:{1}", mapName, mapVersion);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
	}
	
	public String getArchivedMapping(String mapName, long mapVersion) throws PlatformException {
		logger.debug("Get archived mapping {0}:{1}", mapName, mapVersion);
		try {
			return super.getArchivedSchemaContent(new VersionedSchemaDescriptor(mapName, mapVersion));
		} catch (PlatformException e) {
			String msg = MessageFormat.format("Error on attempt to get archived mapping schema {0}:{1}", mapName, mapVersion);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
	}

	public void deleteMapping(String mapName, long mapVersion, String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		logger.debug("Delete mapping {0}:{1}", mapName, mapVersion);
		try {
			// Archives the primary row first; if that throws, the secondary row is left as it was.
			super.archiveSchema(new VersionedSchemaDescriptor(mapName, mapVersion));
		} catch (PlatformException e) {
			String msg = MessageFormat.format("Failed to delete mapping {0}:{1}.", mapName, mapVersion);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
		
		// If these arguments differ from those used at store time, the rebuilt key names a
		// different row and the original index row is not archived.
		String secondaryRowKey = createSecondaryKey(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion, mapName, mapVersion);
		try {
			archiveRow(secondaryRowKey);
		} catch (PlatformException e) {
			String msg = MessageFormat.format("Failed to delete mapping {0}:{1} by secondary key {2}.", mapName, mapVersion, secondaryRowKey);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}		
	}
	
	public void forceDeleteMapping(String mapName, long mapVersion, String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion) throws PlatformException {
		logger.debug("Force delete mapping {0}:{1}", mapName, mapVersion);
		try {
			// Unlike deleteMapping, this removes rows instead of archiving them, keeping the same
			// primary-then-secondary order.
			super.deleteSchema(new VersionedSchemaDescriptor(mapName, mapVersion));
		} catch (PlatformException e) {
			String msg = MessageFormat.format("Failed to force delete mapping {0}:{1}.", mapName, mapVersion);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
		
		String secondaryRowKey = createSecondaryKey(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion, mapName, mapVersion);
		try {
			deleteRow(secondaryRowKey);
		} catch (PlatformException e) {
			String msg = MessageFormat.format("Failed to force delete mapping {0}:{1} by secondary key {2}.", mapName, mapVersion, secondaryRowKey);
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
	}
	
	
	public List<String> getAllMaps() throws PlatformException{
		logger.debug("get all maps");
		Set<String> mappingSchemasXMLsSet;
		try {
			mappingSchemasXMLsSet = super.getAllSchemasContents();
		} catch (PlatformException e) {
			throw new PlatformException("Failed to retrieve all mapping schemas.", e);
		}
		// The list follows the set's iteration order; nothing here sorts it.
		List<String> mappingSchemasXMLsList = new ArrayList<String>(mappingSchemasXMLsSet);
		return mappingSchemasXMLsList;
	}

	/**
	 * IOException is declared, but only PlatformException is caught and rewrapped below.
	 */
	public List<String> getAllMapNames() throws IOException, PlatformException {
		logger.debug("get all map names");
		Set<String> mappingSchemasNamesSet;
		try {
			mappingSchemasNamesSet = super.getAllSchemasNames();
		} catch (PlatformException e) {
			throw new PlatformException("Failed to retrieve all mapping schemas names.", e);
		}
		List<String> mappingSchemasNamesList = new ArrayList<String>(mappingSchemasNamesSet);
		return mappingSchemasNamesList;
	}
	
	public List<String> getAllArchivedMapNames() throws IOException, PlatformException {
		logger.debug("get all archived map names");
		Set<String> mappingSchemasNamesSet;
		try {
			mappingSchemasNamesSet = super.getAllArchivedSchemasNames();
		} catch (PlatformException e) {
			String msg = "Failed to retrieve all archived mapping schemas names.";
			logger.error(msg, e);
			throw new PlatformException(msg, e);
		}
		List<String> mappingSchemasNamesList = new ArrayList<String>(mappingSchemasNamesSet);
		return mappingSchemasNamesList;
	}
	
	/** Get mapping by raw schema and entity schema IDs
	 * @throws PlatformException **/
	public String getMapping(String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion) throws PlatformException{
		// The lookup key stops after the entity part, so a row for any map name and version stored
		// under this raw and entity pair can match.
		logger.info("get mapping by raw schema {0} and entity {1}", rawSchemaName, entitySchemaName);
		// For raw "r" version "1" and entity "e" version "2", the prefix is
		// "mappingByRaw###r1###e2###".
		String secondaryKeyPrefix = createSecondaryKeyPrefix(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion);
		try {
			return super.getSchemaContentByKeyPrefix(secondaryKeyPrefix);
		} catch (PlatformException e) {
			throw new PlatformException(MessageFormat.format("Error while trying to get mapping by raw schema {0} and entity {1}.", rawSchemaName, entitySchemaName), e);
		}
	}
	
	
	public List<String> getAllMapsForRawSchema(String rawSchemaName, String rawSchemaVersion) throws PlatformException{
		// For raw "r" version "1", the prefix "mappingByRaw###r1###" covers every entity and map
		// stored under that raw schema.
		String secondaryKeyPrefixByRaw = createSecondaryKeyPrefixByRaw(rawSchemaName, rawSchemaVersion);
		Set<String> mappingSchemasXMLsSet = null;
		try {
			mappingSchemasXMLsSet = super.getAllSchemasContentsByKeyPrefix(secondaryKeyPrefixByRaw);
		} catch (PlatformException e) {
			throw new PlatformException(MessageFormat.format("Failed to retrieve all mapping schemas for raw schema {0}:{1}.", rawSchemaName, rawSchemaVersion), e);
		}
		List<String> mappingSchemasXMLsList = new ArrayList<String>(mappingSchemasXMLsSet);
		return mappingSchemasXMLsList;
	}

	public List<String> getAllMapNamesForRawSchema(String rawSchemaName, String rawSchemaVersion) throws PlatformException{
		String secondaryKeyPrefixByRaw = createSecondaryKeyPrefixByRaw(rawSchemaName, rawSchemaVersion);
		Set<String> mappingSchemasNamesSet = null;
		try {
			mappingSchemasNamesSet = super.getAllSchemasNamesByKeyPrefix(secondaryKeyPrefixByRaw);
		} catch (PlatformException e) {
			throw new PlatformException(MessageFormat.format("Failed to retrieve all mapping names for raw schema {0}:{1}.", rawSchemaName, rawSchemaVersion), e);
		}
		List<String> mappingSchemasNamesList = new ArrayList<String>(mappingSchemasNamesSet);
		return mappingSchemasNamesList;
	}
	
	/* Secondary key patterns
	 * ----------------------
	 * by raw:				mappingByRaw###<raw_name><raw_version>###
	 * by raw and entity:	mappingByRaw###<raw_name><raw_version>###<entity_name><entity_version>###<map_name><max_long - version>
	 * 
	 * MappingByRaw - is static  for all mapping by raw 
	 */
	private String createSecondaryKey(String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion, String mapSchemaName, Long mapSchemaVersion){
		// Subtracting the version from Long.MAX_VALUE gives newer versions smaller numbers: map
		// "m" version 5 appends "m9223372036854775802" and version 6 appends
		// "m9223372036854775801". While the result keeps 19 digits, the newer key sorts first
		// under the same prefix. A null mapSchemaVersion throws NullPointerException when it is
		// unboxed here.
		return createSecondaryKeyPrefix(rawSchemaName, rawSchemaVersion, entitySchemaName, entitySchemaVersion) + mapSchemaName + (Long.MAX_VALUE - mapSchemaVersion);
	}
	
	private String createSecondaryKeyPrefix(String rawSchemaName, String rawSchemaVersion, String entitySchemaName, String entitySchemaVersion){
		// A name and its version are joined with no separator; only "###" closes each name-version
		// pair.
		return createSecondaryKeyPrefixByRaw(rawSchemaName, rawSchemaVersion) + entitySchemaName + entitySchemaVersion + "###";
	}
	
	private String createSecondaryKeyPrefixByRaw(String rawSchemaName, String rawSchemaVersion){
		// The trailing "###" keeps the prefix for raw "r1" from also matching raw "r12" in a
		// prefix scan.
		return SECONDARY_INDEX_PREFIX + "###" + rawSchemaName + rawSchemaVersion + "###";
	}
}
