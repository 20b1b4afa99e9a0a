/*
 * Stores, reads, archives and deletes raw schemas by name and version, passing each request to the
 * inherited versioned schema store under the schema type name "raw". Each method builds a
 * VersionedSchemaDescriptor from the name and version and calls the matching inherited operation.
 * On PlatformException it rethrows a new one whose message names the schema and version and keeps
 * the cause. The list methods copy the inherited sets into new ArrayLists, so callers get
 * modifiable lists in the set's iteration order.
 */
package com.draleto.datamanagement.rawschemas;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.common.VersionedSchemaDAL;
import com.draleto.datamanagement.common.VersionedSchemaDescriptor;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class RawHBaseDAL extends VersionedSchemaDAL{

	protected static final BaseLogger logger = BaseLoggerFactory.getLogger(RawHBaseDAL.class);
	/**
	 * Passed to both superclass constructors as the schema type name.
	 */
	private static final String RAW_SCHEMA_TYPE_NAME = "raw";
	
	public RawHBaseDAL() throws Exception 
	{
		super(RAW_SCHEMA_TYPE_NAME);
	}

	/**
	 * Same as the no-argument constructor, but also passes schemaTableName to the superclass.
	 */
	public RawHBaseDAL(String schemaTableName) throws Exception 
	{
		super(RAW_SCHEMA_TYPE_NAME, schemaTableName);
	}
	
	/**
	 * The version appears in the error text through MessageFormat, which groups digits by locale,
	 * so version 1234 reads as 1,234 in an English locale.
	 */
	public void storeNFlush(String schemaName, long version, String schema) throws PlatformException 
	{
		try
		{
			super.storeSchemaNFlush(new VersionedSchemaDescriptor(schemaName, version), schema);
		}
		catch (PlatformException e)
		{
			throw new PlatformException(
					MessageFormat.format("Error on attempt to store raw schema {0}:{1}","" + schemaName, version) , e);
			
		}
	}
	
	/**
	 * Calls archiveSchema rather than deleteSchema; forceDeleteRawSchema is the variant that calls
	 * deleteSchema. Failures here are logged at error level before the rethrow, unlike storeNFlush
	 * and getRawSchema, which only rethrow.
	 */
	public void deleteRawSchema(String schemaName, long schemaVersion) throws PlatformException
	{
		logger.debug("Delete raw schema {0}:{1}", schemaName, schemaVersion);
		
		try 
		{
			super.archiveSchema(new VersionedSchemaDescriptor(schemaName, schemaVersion));
		}
		catch (PlatformException e) 
		{
			String msg = MessageFormat.format("Error on attempt to delete raw schema {0}:{1}", schemaName, schemaVersion);
			logger.error(msg, e);
			
			throw new PlatformException(msg, e);
		}
	}

	public void forceDeleteRawSchema(String schemaName, long schemaVersion) throws PlatformException
	{
		logger.debug("Force delete raw schema {0}:{1}", schemaName, schemaVersion);
		
		try 
		{
			super.deleteSchema(new VersionedSchemaDescriptor(schemaName, schemaVersion));
		} 
		catch (PlatformException e) 
		{
			String msg = MessageFormat.format("Error on attempt to force delete raw schema {0}:{1}", schemaName, schemaVersion);
			logger.error(msg, e);
			
			throw new PlatformException(msg, e);
		}
	}
	
	public String getRawSchema(String schemaName, long version) throws PlatformException
	{
		try
		{
			return super.getSchemaContent(new VersionedSchemaDescriptor(schemaName, version));
		}
		catch (PlatformException e)
		{
			throw new PlatformException(
					MessageFormat.format("Error on attempt to get raw schema {0}:{1}", schemaName, version), e);
		}
	}
	
	public String getArchivedRawSchema(String schemaName, long schemaVersion) throws PlatformException
	{
		logger.debug("Get archived raw schema {0}:{1}", schemaName, schemaVersion);
		
		try 
		{
			return super.getArchivedSchemaContent(new VersionedSchemaDescriptor(schemaName, schemaVersion));
		} 
		catch (PlatformException e) 
		{
			String msg = MessageFormat.format("Error on attempt to get raw schema {0}:{1}", schemaName, schemaVersion);
			logger.error(msg, e);
			
			throw new PlatformException(msg, e);
		}
	}

	public List<String> getAllRawSchemaNames() throws PlatformException
	{
		Set<String> rawSchemasNamesSet;
		try 
		{
			rawSchemasNamesSet = super.getAllSchemasNames();
		} 
		catch (PlatformException e) 
		{
			throw new PlatformException("Failed to retrieve all raw schemas names.", e);
		}
		// The names come from a Set, so each name appears at most once in the returned list.
		List<String> rawSchemasNamesList = new ArrayList<String>(rawSchemasNamesSet);
		return rawSchemasNamesList;
	}

	public List<String> getAllArchivedRawSchemaNames() throws PlatformException
	{
		Set<String> rawSchemasNamesSet;
		try 
		{
			rawSchemasNamesSet = super.getAllArchivedSchemasNames();
		} 
		catch (PlatformException e) 
		{
			String msg = "Failed to retrieve all archived raw schemas names.";
			logger.error(msg, e);
			
			throw new PlatformException(msg, e);
		}
		List<String> rawSchemasNamesList = new ArrayList<String>(rawSchemasNamesSet);
		return rawSchemasNamesList;
	}

	public List<String> getAllRawSchemas() throws PlatformException
	{
		Set<String> rawSchemasXMLsSet;
		try 
		{
			rawSchemasXMLsSet = super.getAllSchemasContents();
		} 
		catch (PlatformException e) 
		{
			throw new PlatformException("Failed to retrieve all raw schemas.", e);
		}
		// The contents are collected in a Set, so two schemas with identical XML text yield one
		// entry, and the list can be shorter than the number of stored schemas.
		List<String> rawSchemasXMLsList = new ArrayList<String>(rawSchemasXMLsSet);
		return rawSchemasXMLsList;
	}

}
