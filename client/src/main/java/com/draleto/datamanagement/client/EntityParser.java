/*
 * Converts between raw delimited rows and entity member maps, using a mapping schema that pairs
 * raw field names with entity field names. The inbound path is parseEntity: the raw schema parses
 * the row into a field-to-value map, and each mapping member copies its value under its entity
 * name. The outbound path first calls createMapFromRawToEntity once to build and check the
 * raw-to-entity name map. It then calls parseLine for each record, which emits values in the raw
 * schema's member order joined by that schema's delimiter. All three methods are static and share
 * only the logger.
 */
package com.draleto.datamanagement.client;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.client.pojo.MappingSchema;
import com.draleto.datamanagement.client.pojo.RawSchema;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;

public class EntityParser
{
	static final BaseLogger logger = BaseLoggerFactory.getLogger(EntityParser.class);
	private static final String EMPTY_VALUE = "";

	/**
	 * Any PlatformException from rawSchema.parse or from the missing-field check below is wrapped
	 * in a new one that names the entity schema. Raw fields that no mapping member names are
	 * dropped. If two mapping members target the same entity field, the later one's value wins.
	 * Example: mapping {a->x, b->y} with parsed raw values {a:1, b:2, c:3} yields {x:1, y:2}.
	 */
	public static Map<String, String> parseEntity(String[] rowValues, RawSchema rawSchema, MappingSchema mappingSchema) throws PlatformException {
		Map<String, String> entityMembersValues = new HashMap<String, String>();
		try
		{
			Map<String, String> rawSchemaValues = rawSchema.parse(rowValues);
	        
			for (MappingSchema.Members.Member mappingMember : mappingSchema.getMembers().getMember()) {
				String rawFieldName = mappingMember.getRawField();
				String entityFieldName = mappingMember.getEntityField();
				
				// A mapping member whose raw field the parsed row lacks fails the whole row,
				// rather than leaving that entity member absent.
				if(!rawSchemaValues.containsKey(rawFieldName))
				{
					logger.error("The mapping does not match the raw file " + mappingSchema.getEntitySchemaName());
					throw new PlatformException("The mapping does not match the raw file " + mappingSchema.getEntitySchemaName(), DataManagement.NUMBER_OF_VALUES_MISMATCH_NUMBER_OF_MEMBERS);
				}
				String value = rawSchemaValues.get(rawFieldName);
	        	entityMembersValues.put(entityFieldName, value);
	        }
		}
		catch (PlatformException platformException)
		{
			String msg = "Failed to parse row to entity " + mappingSchema.getEntitySchemaName();
			logger.error(msg, platformException);
			throw new PlatformException(msg, platformException);
		}
		
		return entityMembersValues;
	}

	/**
	 * Expects mapFromRawToEntity as built by createMapFromRawToEntity. Iterating the raw members
	 * keeps the output columns in schema order, whatever the maps' order. Example: members [id,
	 * name], delimiter ",", map {id->ID, name->NAME} and data {ID:7} give "7,CCIH_NULL".
	 */
	public static String parseLine(RawSchema rawSchema, Map<String, String> mapFromRawToEntity, Map<String, String> entityDataMap)
	{
		logger.info("rawSchema=" + rawSchema.getName());

		List<String> exportValues = new ArrayList<String>(rawSchema.getMembers().getMember().size());

		for (RawSchema.Members.Member rawMember : rawSchema.getMembers().getMember())
		{
			String entityMemberName = mapFromRawToEntity.get(rawMember.getName());
			String exportFieldValue = entityDataMap.get(entityMemberName);

			logger.debug("rawMember=" + rawMember.getName() +
					", entityMemberName: " + entityMemberName +
					", exportFieldValue: " + exportFieldValue);
			
			// A missing entity value becomes the literal CCIH_NULL instead of being skipped, so
			// the output always has one column per raw member.
			if (exportFieldValue == null) {
				exportValues.add("CCIH_NULL");
				continue;
			}
			
			exportValues.add(exportFieldValue);
		}

		logger.info("exportValues=" + exportValues);

		return StringUtils.join(exportValues, rawSchema.getDelimiter());
	}

	/**
	 * Fills the name map from every mapping member, then fails if any raw export member lacks an
	 * entry, so parseLine never looks up a null entity name. Entries for raw fields outside the
	 * export schema stay in the map, but parseLine never reads them.
	 */
	public static Map<String, String> createMapFromRawToEntity(RawSchema rawExportSchema, MappingSchema mappingSchema) throws PlatformException
	{
		logger.info("rawExportSchema=" + rawExportSchema.getName() + ", mappingSchema=" + mappingSchema.getName());

		Map<String, String> mapFromRawToEntity = new HashMap<String, String>(rawExportSchema.getMembers().getMember().size());

		for (MappingSchema.Members.Member mappingMember : mappingSchema.getMembers().getMember())
		{
			mapFromRawToEntity.put(mappingMember.getRawField(), mappingMember.getEntityField());
		}

		for (RawSchema.Members.Member rawField : rawExportSchema.getMembers().getMember()) {
			String entityMemberName = mapFromRawToEntity.get(rawField.getName());
			if(entityMemberName == null)
			{
				// MessageFormat treats a single quote as an escape, so the doubled quote renders
				// as one apostrophe.
				String errMsg = MessageFormat.format("Can''t populate export schema \"{0}\" from entity schema \"{1}\", because the raw field \"{2}\" is not mapped to any entity member with mapping schema \"{3}\".",
						rawExportSchema.getName(),
						mappingSchema.getEntitySchemaName(),
						rawField.getName(),
						mappingSchema.getName());
				
				throw new PlatformException(errMsg);
			}
		}
		
		return mapFromRawToEntity;
	}

}
