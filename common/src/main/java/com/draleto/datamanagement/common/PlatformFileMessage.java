/*
 * Describes one file to upload: its path, the raw schema name and version, its dynamic parameters,
 * the mapping and entity schemas it relates to, and an optional context id and origin component.
 * The shorter constructor delegates to the full one with a null context and origin.
 * getAttributeByName exposes only the file path. The two find methods look up dynamic parameters
 * by name, and the integer variant parses the result of the string variant.
 */
package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.messaging.messageobjects.AbstractPlatformMessage;
import com.draleto.common.util.PlatformException;

import java.io.Serializable;
import java.util.List;

public class PlatformFileMessage extends AbstractPlatformMessage implements Serializable{
	
	private String filePath;
	private String rawSchemaName;
	private String rawSchemaVersion;
	private List<DynamicParams> dynamicParams;
	private List<SchemaNameAndVersion> mappings;
	private List<EntitySchemaNameAndVersion> entities;
	
	/**
	 * Compared with the requested name without regard to case in getAttributeByName, so "filepath"
	 * also resolves.
	 */
	public static final String FILE_PATH_ATTRIBUTE_NAME = "FilePath";
	
	public PlatformFileMessage() {
	}
	
	public PlatformFileMessage(String filePath, String rawSchemaName, String rawSchemaVersion,
			List<DynamicParams> dynamicParams, List<SchemaNameAndVersion> mappings,
			List<EntitySchemaNameAndVersion> entities) {
		this(filePath, rawSchemaName, rawSchemaVersion, dynamicParams, mappings, entities, null, null);
	}
	
	/**
	 * Stores every argument as given, null lists included, and keeps the list references rather
	 * than copying them.
	 */
	public PlatformFileMessage(String filePath, String rawSchemaName, String rawSchemaVersion,
	                           List<DynamicParams> dynamicParams, List<SchemaNameAndVersion> mappings,
	                           List<EntitySchemaNameAndVersion> entities, String contextID, String originComponent) {
	
		this.filePath = filePath;
		this.rawSchemaName = rawSchemaName;
		this.rawSchemaVersion = rawSchemaVersion;
		this.dynamicParams = dynamicParams;
		this.mappings = mappings;
		this.entities = entities;
		this.contextID = contextID;
		this.originComponent = originComponent;
	}
	
	/**
	 *
	 * @return abs file path of the file to be uploaded
	 */
	public String getFilePath() {
		return filePath;
	}
	/**
	 *
	 * @param filePath abs file path of the file to be uploaded
	 */
	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}
	/**
	 *
	 * @return name of raw schema
	 */
	public String getRawSchemaName() {
		return rawSchemaName;
	}
	/**
	 *
	 * @param rawSchemaName name of raw schema
	 */
	public void setRawSchemaName(String rawSchemaName) {
		this.rawSchemaName = rawSchemaName;
	}
	/**
	 *
	 * @return version of raw schema
	 */
	public String getRawSchemaVersion() {
		return rawSchemaVersion;
	}
	/**
	 *
	 * @param rawSchemaVersion version of raw schema
	 */
	public void setRawSchemaVersion(String rawSchemaVersion) {
		this.rawSchemaVersion = rawSchemaVersion;
	}
	
	/**
	 *
	 * @return dynamic params intended for this upload
	 */
	public List<DynamicParams> getDynamicParams() {
		return dynamicParams;
	}
	/**
	 *
	 * @param dynamicParams dynamic params intended for this upload
	 */
	public void setDynamicParams(List<DynamicParams> dynamicParams) {
		this.dynamicParams = dynamicParams;
	}
	/**
	 *
	 * @return All mappings names and versions
	 */
	public List<SchemaNameAndVersion> getMappings() {
		return mappings;
	}
	/**
	 *
	 * @param mappings All mappings names and versions
	 */
	public void setMappings(List<SchemaNameAndVersion> mappings) {
		this.mappings = mappings;
	}
	/**
	 *
	 * @return All entities names and versions
	 */
	public List<EntitySchemaNameAndVersion> getEntities() {
		return entities;
	}
	/**
	 *
	 * @param entities All entities names and versions
	 */
	public void setEntities(List<EntitySchemaNameAndVersion> entities) {
		this.entities = entities;
	}

	private String contextID;

	public String getContextID()
	{
		return contextID;
	}

	public void setContextID(String contextID)
	{
		this.contextID = contextID;
	}
	
	private String originComponent;

	public String getOriginComponent()
	{
		return originComponent;
	}

	public void setOriginComponent(String originComponent)
	{
		this.originComponent = originComponent;
	}
	
	/**
	 * Supports only the file path attribute. Any other name is logged as an error and raised as a
	 * PlatformException instead of returning null.
	 */
	@Override
	public String getAttributeByName(String attributeName) throws PlatformException {
		if(attributeName.equalsIgnoreCase(FILE_PATH_ATTRIBUTE_NAME))
		{
			return this.getFilePath();
		}
		else
		{
			String message = String.format("The requested attribute with name %s is not supported currently", attributeName);
			logger.error(message);
			throw new PlatformException(message);
		}
	}
	
	/**
	 * Scans the list in order and returns the value of the first parameter whose name equals the
	 * argument exactly, with case counting. With duplicate names the first one wins, and a null
	 * list or no match gives null.
	 */
	public String findStringDynamicParam(final String dynamicParamName) {
		if (this.dynamicParams == null) {
			return null;
		}
		for (DynamicParams dynamicParam : this.dynamicParams) {
			if (dynamicParam.getName().equals(dynamicParamName)) {
				return dynamicParam.getValue();
			}
		}
		return null;
	}
	/**
	 * Returns null when the parameter is absent. Otherwise it parses with Integer.parseInt, so
	 * "42" gives 42, while " 42" or "4.2" throws NumberFormatException, which is logged and
	 * wrapped in a PlatformException.
	 */
	public Integer findIntDynamicParam(final String dynamicParamName) throws PlatformException {
		
		String paramValueString = findStringDynamicParam(dynamicParamName);
		if (paramValueString == null) {
			return null;
		}
		try {
			return Integer.parseInt(paramValueString);
		} catch (NumberFormatException e) {
			// The log entry records both the parameter name and its raw value; the exception
			// message thrown next carries neither.
			logger.error("Failed to parse {0} dynamic param with value {1} to Integer", e, dynamicParamName, paramValueString);
			throw new PlatformException("Failed to parse file serial number from dynamic params", e);
		}
	}
	
	/**
	 * Static and shared by all instances; getAttributeByName and findIntDynamicParam use it to log
	 * errors.
	 */
	static final BaseLogger logger = BaseLoggerFactory.getLogger(PlatformFileMessage.class);
}
