/*
 * Manages raw data schemas kept as XML text: it validates them, stores and deletes them through a
 * RawHBaseDAL, tells subscribers about new ones, and exports them as flattened XML, XSD or DSS
 * record text. A new schema is parsed against the raw structure XSD and checked for an existing
 * version, a resolvable base and unique member names. It is then stored, and one message is
 * published for each level of its base-schema hierarchy. Schemas can inherit from a base named in
 * a baseSchema element, and the flatten and flat-export paths visit bases recursively so that
 * ancestor members come first. Deletion checks mappings (through a lazily built MappingManagement)
 * and every other stored schema for references.
 */
package com.draleto.datamanagement.rawschemas;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.messaging.MessagePublisher;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.StatelessStaticMethods;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.common.util.statuses.General;
import com.draleto.datamanagement.common.Constants;
import com.draleto.datamanagement.common.PlatformSchemaMessage;
import com.draleto.datamanagement.common.SchemaManagement;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamanagement.mappings.MappingManagement;

import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class RawSchemaManagement extends SchemaManagement {

	private static final BaseLogger logger = BaseLoggerFactory.getLogger(RawSchemaManagement.class);

	private static final String DATA_SCHEMA = "DataSchema";
	private static final String MEMBERS_ATTR = "members";
	private static final String XML_VERSION_HEADER = "<?xml version=\"1.0\"?>\n";
	private static final String MEMBER_ATTR = "member";
	private static final String NAME_ATTR = "name";
	private static final String VERSION_ATTR = "version";
	private static final String BASE_ATTR = "baseSchema";
	private static final String TYPE_ATTR = "type";
	private static final String NULLABLE_ATTR = "nullable";
	private static final String DELIMITER_ATTR = "delimiter";
	private static final String IMPORT_EXPORT_ATTR = "importExport";
	private static final String RAW_SCHEMA_NAME_ATTR = "raw_schema_name";
	private static final String RAW_SCHEMA_VERSION_ATTR = "raw_schema_version";
	private static final String RAW_SCHEMA_STRUCTURE_XSD_XML = "RawSchemaStructure.xsd.xml";

	
	/**
	 * Every storage call goes through this field. Every constructor sets it, either through
	 * innerInitialize or by direct injection.
	 */
	protected RawHBaseDAL dal;

	/**
	 * Stays null in the constructors that take no table name, and getMappingManagement then falls
	 * back to Constants.SCHEMAS_TABLE_NAME.
	 */
	private String schemaTableName = null;
	private MappingManagement mappingManagement;
	

	/**
	 * Built on the first call and cached afterwards. The four-argument constructor can supply it
	 * up front, and then the table name given here is not used for it.
	 */
	public MappingManagement getMappingManagement() throws PlatformException, Exception {
		if(mappingManagement==null)
		{
			if(schemaTableName == null) schemaTableName = Constants.SCHEMAS_TABLE_NAME;
			
			mappingManagement = new MappingManagement(schemaTableName);
		}
		
		return mappingManagement;
	}
	
	public RawSchemaManagement() throws Exception {
		innerInitialize();
	}

	public RawSchemaManagement(String schemaTableName) throws PlatformException {
		this.schemaTableName = schemaTableName;
		innerInitialize(schemaTableName);
	}


	public RawSchemaManagement(MessageBroker messageBroker) throws PlatformException {
		super(messageBroker);

		innerInitialize();
	}
      
	public RawSchemaManagement(MessageBroker messageBroker, String schemaTableName) throws PlatformException {
		super(messageBroker);
		this.schemaTableName = schemaTableName;
		innerInitialize(schemaTableName);
	}
	
	
	/**
	 * Skips innerInitialize, so the given dal and mappingManagement are used exactly as passed,
	 * including null.
	 */
	public RawSchemaManagement(MessageBroker messageBroker, RawHBaseDAL dal,MappingManagement mappingManagement,String schemaTableName) throws PlatformException {
		super(messageBroker);
		this.schemaTableName = schemaTableName;
		this.dal = dal;
		this.mappingManagement = mappingManagement;

		
	}

	/**
	 * Any failure while constructing the DAL is wrapped in a PlatformException, so callers see a
	 * single exception type.
	 */
	protected void innerInitialize() throws PlatformException {
		try	{
			dal = new RawHBaseDAL();
		}
		catch (Exception e) {
			throw new PlatformException("Failed to instantiate RawSchemaManagement due to familiar to instantiate RawHBaseDAL.", e);
		}
	}

	protected void innerInitialize(String schemaTableName) throws PlatformException {
		try	{
			dal = new RawHBaseDAL(schemaTableName);
		}
		catch (Exception e) {
			throw new PlatformException("Failed to instantiate RawSchemaManagement due to familiar to instantiate RawHBaseDAL.", e);
		}
	}

	/**
	 * The steps run in order: validate, store, notify. If notification fails after storeNFlush
	 * succeeded, the schema stays stored and the MESSAGE_QUEUE_EXCEPTION still reaches the caller.
	 * On success the method returns 0, and every failure is an exception.
	 */
	public int addNewRawSchema(String xml) throws PlatformException {
		logger.info("add new raw schema");

		// The returned document has already passed every insertion check, so reading its name and
		// version below cannot hit a missing schema.
		Document newSchema = validateRawSchemaForInsertion(xml);

		String strVersion = getVersion(newSchema, DATA_SCHEMA);
		String schemaName = getRawSchemaName(newSchema);
		long version = Version.convertToLong(strVersion);
		try
		{
			// The original xml string is stored, not a re-serialized document, so formatting is
			// kept for the text-based flattening later.
			dal.storeNFlush(schemaName, version, xml);
		}
		catch (PlatformException e)
		{
			String msg = String.format("Error while trying to store schema %s in DB. ", schemaName);

			logger.error(msg);

			throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
		}

		notifyConsumers(strVersion, schemaName, version);

		logger.info("The new schema {0}:{1} stored in the system", schemaName, strVersion);

		return 0;
	}

	/**
	 * The existence check runs on a first parse, before validateRawSchema parses the text again
	 * for base and member checks. A duplicate name and version therefore fails with
	 * SCHEMA_VERSION_ALREADY_EXIST even if its base is missing.
	 */
	private Document validateRawSchemaForInsertion(String xml) throws PlatformException {
		Document newSchema = createXMLDoc(xml, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));
		// validate schema

		if (null == newSchema) {
			String msg = String.format("Could not add Raw schema to data management. XML is not valid. ");

			logger.error(msg);

			throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
		}

		// check versions don't exist for the raw schema
		String strVersion = getVersion(newSchema, DATA_SCHEMA);
		String schemaName = getRawSchemaName(newSchema);
		long version = Version.convertToLong(strVersion);
		// A non-null result means this exact name and version is already stored.
		String strExistingSchema = dal.getRawSchema(schemaName, version);

		if (null != strExistingSchema) {
			String msg = String.format("the raw schema %s:%s already exist. ", schemaName, strVersion);

			logger.error(msg);

			throw new PlatformException(msg, DataManagement.SCHEMA_VERSION_ALREADY_EXIST);
		}

		return validateRawSchema(xml);
	}

	/**
	 * Public entry point for validation without the insertion-only version check. A null document
	 * from createXMLDoc is treated as invalid XML.
	 */
	public Document validateRawSchema(String xml) throws PlatformException {
		Document newSchema = createXMLDoc(xml, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));
		// validate schema

		if (null == newSchema) {
			String msg = String.format("Could not add Raw schema to data management. XML is not valid. ");

			logger.error(msg);

			throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
		}

		// The returned base XML is discarded. The call is made only so that a named but unstored
		// base fails with BASE_CLASS_DOES_NOT_EXIST.
		getBaseClassSchema(newSchema);

		validateNoDuplicateMemberNames(newSchema);

		return newSchema;
	}

	/**
	 * Only direct children of the first members element are checked. Text nodes and children
	 * without a name attribute are skipped. For example, two children named "id" make the second
	 * one throw SCHEMA_VALIDATION_ERROR.
	 */
	private void validateNoDuplicateMemberNames(Document newSchema) throws PlatformException {
		List<String> memberNamesList = new ArrayList<String>();

		NodeList nodes = newSchema.getElementsByTagName(MEMBERS_ATTR);
		Element members = (Element) nodes.item(0);

		NodeList membersNodes = members.getChildNodes();

		for (int i = 0; i < membersNodes.getLength(); i++) {
			if (membersNodes.item(i).hasAttributes()) {
				Node nameAttr = membersNodes.item(i).getAttributes().getNamedItem(NAME_ATTR);

				if (nameAttr != null) {
					String memberName = nameAttr.getNodeValue();

					if (memberNamesList.contains(memberName)) {
						String msg = String.format("Raw Schema validation failed. Member name (%s) defined more than once in schema. ", memberName);

						logger.error(msg);

						throw new PlatformException(msg, DataManagement.SCHEMA_VALIDATION_ERROR);
					}

					memberNamesList.add(memberName);
				}
			}
		}
	}

	/**
	 * The JSON message is built once and sent unchanged to one topic per entry of the hierarchy,
	 * starting with the schema itself. For example, Order with base Entity produces two sends, one
	 * to the Order topic and one to the Entity topic. Any exception here, including from the
	 * hierarchy lookup, becomes MESSAGE_QUEUE_EXCEPTION. The publisher is closed in the finally
	 * block whether or not sending failed.
	 */
	private void notifyConsumers(String strVersion, String schemaName, long version) throws PlatformException {
		PlatformSchemaMessage platformSchemaMessage = new PlatformSchemaMessage(schemaName, strVersion);

		String msg = JsonHelper.convertToJson(platformSchemaMessage);

		MessagePublisher publisher = null;
		try
		{
			publisher = messageBroker.createPublisher();

			List<String> schemaHierarchy = getRawSchemaHierarchy(schemaName, Long.valueOf(version));

			for (String schemaAndVersion : schemaHierarchy) {
				// Each entry has the form "name:version" as built by getRawSchemaHierarchy. Index
				// 0 is the name and index 1 is the version.
				String[] schemaAndVersionArray = schemaAndVersion.split(":");
				String topicName = "dataType:Schema.schemaName:" + schemaAndVersionArray[0] + ".version:" + schemaAndVersionArray[1];

				publisher.send(topicName, msg);
			}
		} catch (Exception e) {
			logger.error("Message Queue failure");

			throw new PlatformException("Message Queue failure. ", e, DataManagement.MESSAGE_QUEUE_EXCEPTION);
		}
		finally {
			StatelessStaticMethods.closeIfNotNullAndLogErrorIfHadOne(publisher, logger);
		}
	}

	public List<String> getAllRawSchemaNames() throws PlatformException {
		return this.dal.getAllRawSchemaNames();
	}
	public List<String> getAllArchivedRawSchemaNames() throws PlatformException {
		return this.dal.getAllArchivedRawSchemaNames();
	}

	/**
	 * A null list from the DAL is reported as DATA_ACCESS_GET_FAILED, while an empty list is
	 * returned as is.
	 */
	public List<String> getRawSchemaVersions(String rawSchemaName) throws PlatformException {
		logger.debug("get raw schema versions for {0}", rawSchemaName);

		List<String> versions = this.dal.getAllSchemaVersions(rawSchemaName);

		if (null == versions)
		{
			String msg = String.format("Error while trying to get all version of raw schema %s from DB. ", rawSchemaName);

			logger.error(msg);

			throw new PlatformException(msg, DataManagement.DATA_ACCESS_GET_FAILED);
		}

		return versions;
	}

	/**
	 * Reads the name attribute of the first DataSchema element. DOM getAttribute gives an empty
	 * string when the attribute is absent.
	 */
	private String getRawSchemaName(Document xmlDoc)
	{
		return ((Element)xmlDoc.getElementsByTagName(DATA_SCHEMA).item(0)).getAttribute(NAME_ATTR);
	}

	/**
	 * A null version selects the latest stored content for the name. Otherwise that exact version
	 * is looked up.
	 */
	public String getRawSchemaXml(String schemaName, String strVersion) throws PlatformException
	{
		if (strVersion != null)
		{
			long version = Version.convertToLong(strVersion);

			return getRawSchemaXml(schemaName, version);
		}

		return this.dal.getLatestSchemaContent(schemaName);
	}

	/**
	 * Deletion happens only after validateRawSchemaCanBeDeleted passes its three checks: the
	 * schema exists, no mapping uses it, and no schema uses it as a base.
	 */
	public void deleteRawSchemaXml(String schemaName, String schemaVersion)
    	throws PlatformException
    {
    	logger.debug(" delete raw schema {0}", schemaName);

    	validateRawSchemaCanBeDeleted(schemaName, schemaVersion);

    	long version = Version.convertToLong(schemaVersion);
    	try
    	{
    		this.dal.deleteRawSchema(schemaName, version);
    	} catch (PlatformException e) {
    		String msg = String.format("Error while trying to delete raw schema %s:%s from DB. ", schemaName, schemaVersion);

    		logger.error(msg);

    		throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
    	}
    }

	/**
	 * Only an archived copy of the schema is required. Unlike deleteRawSchemaXml, no mapping or
	 * base-schema reference checks are made.
	 */
	public void forceDeleteRawSchemaXml(String schemaName, String schemaVersion)
    	throws PlatformException
    {
    	logger.debug("Force delete raw schema {0}", schemaName);

    	String schema = this.dal.getArchivedRawSchema(schemaName, Version.convertToLong(schemaVersion));

    	if (null == schema) {
    		String msg = String.format("Raw schema %s can't be force deleted because it does not exist. ", schemaName);

    		logger.error(msg);

    		throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
    	}

    	long version = Version.convertToLong(schemaVersion);
    	try
    	{
    		this.dal.forceDeleteRawSchema(schemaName, version);
    	}
    	catch (PlatformException e)
    	{
    		String msg = String.format("Error while trying to force delete raw schema %s:%s from DB. ", schemaName, schemaVersion);

    		logger.error(msg);

    		throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
    	}
    }

	/**
	 * Parses every stored mapping against the mapping structure XSD and collects the
	 * raw_schema_name and raw_schema_version attributes of its first RAW_ENTITY_MAP element. A
	 * null mapping list yields an empty result.
	 */
	public List<SchemaNameAndVersion> getAllRawSchemasWithMappings() throws PlatformException
	{
		List<SchemaNameAndVersion> rawSchemaNamesAndVersions = new ArrayList<>();
		List<String> allMaps;

		try
		{
			allMaps = getMappingManagement().getAllMappings();
		}
		catch (Exception e) {
			String msg = String.format("Error in getting all mapping schemas. ");

			logger.error(msg);

			throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_GET_FAILED);
		}

		if (null != allMaps)
		{
			for (String map : allMaps)
			{
				Document xmlDoc = createXMLDoc(map, MappingManagement.RAW_ENTITY_MAP, getSchema(MappingManagement.MAPPING_STRUCTURE_XSD_XML));

				String rawSchemaName = ((Element)xmlDoc.getElementsByTagName(MappingManagement.RAW_ENTITY_MAP).item(0)).getAttribute(RAW_SCHEMA_NAME_ATTR);

				String rawSchemaVersion = ((Element)xmlDoc.getElementsByTagName(MappingManagement.RAW_ENTITY_MAP).item(0)).getAttribute(RAW_SCHEMA_VERSION_ATTR);

				rawSchemaNamesAndVersions.add(new SchemaNameAndVersion(rawSchemaName, rawSchemaVersion));
			}
		}
		return rawSchemaNamesAndVersions;
	}

	/**
	 * The checks run in this order: existence, mapping reference, then base reference. The first
	 * failing check determines the status code thrown.
	 */
	private void validateRawSchemaCanBeDeleted(String rawSchemaName, String rawSchemaVersion) throws PlatformException
	{
		// Passing a null version here checks that the latest version exists.
		String schema = getRawSchemaXml(rawSchemaName, rawSchemaVersion);

		if (null == schema) {
			String msg = String.format("Raw schema %s can't be deleted because it does not exist. ", rawSchemaName);

			logger.error(msg);

			throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
		}

		List<SchemaNameAndVersion> rawSchemaNamesAndVersions = getAllRawSchemasWithMappings();

		// The match depends on SchemaNameAndVersion equality over the name and the version string
		// exactly as given.
		if (rawSchemaNamesAndVersions.contains(new SchemaNameAndVersion(rawSchemaName, rawSchemaVersion))) {
			String msg = String.format("Raw schema %s can't be deleted because it has mapping from it. ", rawSchemaName);

			logger.error(msg);

			throw new PlatformException(msg, DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED);
		}

		// Scans every stored raw schema. Any schema whose first baseSchema element names this
		// schema with an identical version string blocks the delete.
		List<String> allRawSchemas = getAllRawSchemas();

		for (String rawXml : allRawSchemas) {
			Document doc = createXMLDoc(rawXml, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));

			String currentRawSchemaName = ((Element)doc.getElementsByTagName(DATA_SCHEMA).item(0)).getAttribute(NAME_ATTR);

			Element baseElement = (Element)doc.getElementsByTagName(BASE_ATTR).item(0);

			if (baseElement != null) {
				String baseSchemaName = baseElement.getAttribute(NAME_ATTR);
				String baseSchemaVersion = baseElement.getAttribute(VERSION_ATTR);

				if ((baseSchemaName.equals(rawSchemaName)) && (baseSchemaVersion.equals(rawSchemaVersion))) {
					String msg = String.format("Raw schema %s can't be deleted because it is base schema for another schema %s. ", rawSchemaName, currentRawSchemaName);

					logger.error(msg);

					throw new PlatformException(msg, DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED);
				}
			}
		}
	}

	private List<String> getAllRawSchemas() throws PlatformException {
		return this.dal.getAllRawSchemas();
	}

	/**
	 * The version is boxed so that getSchema performs an exact-version lookup and never falls back
	 * to the latest.
	 */
	public String getRawSchemaXml(String schemaName, long version) throws PlatformException {
		return getSchema(schemaName, Long.valueOf(version));
	}

	/**
	 * Built by text slicing rather than DOM serialization. The output is an XML header, then the
	 * original text from "<DataSchema" through the end of the opening members tag, then the member
	 * text of every ancestor (root first) followed by this schema's own members, then literal
	 * closing tags. For example, Order extending Entity yields Entity's members then Order's
	 * inside Order's DataSchema wrapper.
	 */
	public String getFlattenRawSchemaXml(String schemaName, String version)
    	throws PlatformException
    {
    	StringBuffer schemaSBuff = new StringBuffer();
    	String schemaXML = getRawSchemaXml(schemaName, version);

    	if (null != schemaXML) {
    		schemaSBuff.append(XML_VERSION_HEADER);

    		// Only the first occurrence counts. Any text between the DataSchema start and the
    		// members tag is copied verbatim, including a baseSchema element if one lies there.
    		int idxStart = schemaXML.indexOf("<DataSchema");

    		if (idxStart < 0) throw new PlatformException(General.INTERNAL_EXCEPTION);

    		int idxEnds = schemaXML.indexOf("<members");

    		if (idxEnds < 0) throw new PlatformException(General.INTERNAL_EXCEPTION);

    		// Moving one past the '>' keeps the complete opening members tag, with its attributes,
    		// in the copied header.
    		idxEnds = schemaXML.indexOf(">", idxEnds) + 1;

    		schemaSBuff.append(schemaXML.substring(idxStart, idxEnds));

    		flattenSchemaRec(schemaXML, schemaSBuff);

    		// Closing tags are appended literally, so they do not follow the source's indentation.
    		schemaSBuff.append("</members>\n    </DataSchema>\n");

    		return schemaSBuff.toString();
    	}

    	String msg = String.format("Error while trying to get flat schema of raw schema %s from DB. ", schemaName);

    	logger.error(msg);

    	throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
    }

	/**
	 * A null version means the latest stored content, and a non-null version means that exact
	 * version.
	 */
	private String getSchema(String schemaName, Long version)
			throws PlatformException {
		if (version != null) {
			return this.dal.getRawSchema(schemaName, version);
		}
		else {
			return this.dal.getLatestSchemaContent(schemaName);
		}
	}

	/**
	 * The first entry uses the requested name and version, so version must not be null. Each later
	 * entry takes its name and version from a base document, up to the first schema without a
	 * base. Example: ["Order:v1", "Entity:v0"] for Order based on Entity.
	 */
	public List<String> getRawSchemaHierarchy(String schemaName, Long version)
			throws FileNotFoundException, UnsupportedEncodingException, PlatformException {
		List<String> res = new ArrayList<String>();

		res.add(schemaName + ":"
				+ Version.convertToString(version.longValue()));

		String schemaXml = getSchema(schemaName, version);

		Document doc = createXMLDoc(schemaXml, DATA_SCHEMA,
				getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));

		String parent = getBaseClassSchema(doc);

		while (null != parent) {
			doc = createXMLDoc(parent, DATA_SCHEMA,
					getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));

			String name = getName(doc, DATA_SCHEMA);

			String schemaVersion = getVersion(doc, DATA_SCHEMA);

			res.add(name + ":" + schemaVersion);

			parent = getBaseClassSchema(doc);
		}

		return res;
	}

	/**
	 * Returns the base schema's XML text, or null when no base name is present. A null base
	 * version resolves to the latest stored base.
	 */
	private String getBaseClassSchema(Document schemaDoc)
			throws PlatformException {
		String strBaseClassVersion = getBaseVersion(schemaDoc);

		String strBaseClassName = getBaseName(schemaDoc);

		if (strBaseClassName != null) {
			String baseSchemaXml = getRawSchemaXml(strBaseClassName,
					strBaseClassVersion);

			if (null == baseSchemaXml) {
				String msg = String
						.format("Base Entity schema %s doesn't exist. ",
								strBaseClassName);

				logger.error(msg);

				throw new PlatformException(msg, DataManagement.BASE_CLASS_DOES_NOT_EXIST);
			}

			return baseSchemaXml;
		}

		return null;
	}
	
/**
 * Collects name, type and nullable from every member element anywhere in the given document,
 * including nested ones. Base schemas are not visited, so inherited members are not included.
 */
public List<RawSchemaField> getRawSchemaFieldsAttr(String rawSchemaXml) throws FileNotFoundException, UnsupportedEncodingException, PlatformException {
        
		Document schemaDoc = createXMLDoc(rawSchemaXml, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));
        
		List<RawSchemaField> fieldsAttributesList = new ArrayList<RawSchemaField>();
        
        NodeList nodes = schemaDoc.getElementsByTagName(MEMBER_ATTR);
        
        for (int i = 0; i < nodes.getLength(); i++) {
            
        	if (nodes.item(i).hasAttributes()){
        		
        		Node nameAttr = nodes.item(i).getAttributes().getNamedItem(NAME_ATTR);
        	    String fieldName = nameAttr.getNodeValue(); 
        	    
        	    Node typeAttr = nodes.item(i).getAttributes().getNamedItem(TYPE_ATTR);
        	    String fieldType = typeAttr.getNodeValue();
        	    
        	    Node nullableAttr = nodes.item(i).getAttributes().getNamedItem(NULLABLE_ATTR);
        	    String fieldNullable = nullableAttr.getNodeValue();
        	    
        		RawSchemaField rawSchemaField = new RawSchemaField(fieldName, fieldType, fieldNullable);
        		        	    
        	    fieldsAttributesList.add(rawSchemaField);
        	}
        }
        
        return fieldsAttributesList;
    }

public String getRawSchemaDelimiter(String rawSchema) throws FileNotFoundException, UnsupportedEncodingException, PlatformException {
    

	Document schemaDoc = createXMLDoc(rawSchema, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));
    
     	 	    
   // Attribute of the first DataSchema element; an empty string when it is absent.
   return ((Element)schemaDoc.getElementsByTagName(DATA_SCHEMA).item(0)).getAttribute(DELIMITER_ATTR);
}


public String getRawSchemaImportExport(String rawSchema) throws FileNotFoundException, UnsupportedEncodingException, PlatformException {

	Document schemaDoc = createXMLDoc(rawSchema, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));
    
     	 	    
   // Attribute of the first DataSchema element; an empty string when it is absent.
   return ((Element)schemaDoc.getElementsByTagName(DATA_SCHEMA).item(0)).getAttribute(IMPORT_EXPORT_ATTR);
}




public enum ExportFormat { XML, XSD, DSS } 
	
/**
 * Maps an uppercased member type to its DSS and XSD type strings. With one argument, the XSD type
 * is the lowercase constant name: DECIMAL gives "sfloat" and "decimal". With two arguments, both
 * are explicit: DATETIME gives "timestamp[microseconds]" and "dateTime".
 */
private enum ExportTypeMapping{
		 STRING("ustring[]"),
		 PLATFORMENTITYID("ustring[]","string"),
		 DECIMAL("sfloat"),
		 INT("int32"),
		 INTEGER("int32"),
		 BOOLEAN("uint16"),
		 DATE("timestamp[microseconds]"),
		 TIME("timestamp[microseconds]"),
		 LONG("int64"),
		 DATETIME("timestamp[microseconds]","dateTime"),
		DURATION("int64","integer");
	
		
		String dssMappedType;
		String xsdMappedType;
		
	    ExportTypeMapping() {
			this.dssMappedType = this.name().toLowerCase();
			this.xsdMappedType = this.name().toLowerCase();
		}
	    
		ExportTypeMapping(String mappedType, String xsdMappedType) {
			this.dssMappedType = mappedType;
			this.xsdMappedType = xsdMappedType;
		}

		ExportTypeMapping(String mappedType) {
			this.dssMappedType = mappedType;
			this.xsdMappedType = this.name().toLowerCase();
		}

		public String getDssMappedType() {
			if(dssMappedType != null)
			{
				return dssMappedType;
			}
			return this.name().toLowerCase();
		}
		
		/** The mapping of the type, or null for a type that has none (exported under its own name). */
		static ExportTypeMapping lookup(String typeName) {
			// Linear scan with an exact, case-sensitive match on the constant name. Callers
			// uppercase first, so "int" finds INT.
			for (ExportTypeMapping typeMapping : values()) {
				if (typeMapping.name().equals(typeName)) {
					return typeMapping;
				}
			}
			return null;
		}

		public String getXsdMappedType() {
			if(xsdMappedType != null)
			{
				return xsdMappedType;
			}
			return this.name().toLowerCase();
		}
		
	}

	/**
	 * XML and any other format fall to default and append nothing.
	 */
	private void finalizeExportSchema(StringBuffer schemaStringBuffer, ExportFormat exportFormat) {
		
		switch (exportFormat) {
			case XSD: 						
			finalizeXSD(schemaStringBuffer);
				break;

			case DSS: 						
				finalizeDSS(schemaStringBuffer);
				break;

			default:
		}
		
	}

	/**
	 * Closes, in reverse order, the sequence, complexType, element and schema tags opened by
	 * initializeXSD.
	 */
	private void finalizeXSD(StringBuffer xsdStringBuffer) {
		
		xsdStringBuffer.append("      </xsd:sequence>\n");
		xsdStringBuffer.append("    </xsd:complexType>\n");
		xsdStringBuffer.append("  </xsd:element>\n");
		xsdStringBuffer.append("</xsd:schema>");
		
	}
	
	private void finalizeDSS(StringBuffer dssStringBuffer) {
		
		dssStringBuffer.append(")\n");
		
	}

	/**
	 * Must be called before elements are written, and paired with finalizeExportSchema for the
	 * same format.
	 */
	private void initializeExportSchema(StringBuffer schemaStringBuffer, String schemaName, ExportFormat exportFormat) {
		
		switch (exportFormat) {
			case XSD: 						
				initializeXSD(schemaStringBuffer, schemaName);
				break;

			case DSS: 						
				initializeDSS(schemaStringBuffer,schemaName);
				break;

			default:
		}
	}

	/**
	 * The element name is the caller's schemaName joined to the version with "_", such as
	 * "Order_1.0". The utf-16 encoding appears only in the header text.
	 */
	private void initializeXSD(StringBuffer schemaStringBuffer, String schemaName) {
		schemaStringBuffer.append("<?xml version=\"1.0\" encoding=\"utf-16\"?>\n");
		schemaStringBuffer.append("<xsd:schema attributeFormDefault=\"unqualified\" elementFormDefault=\"qualified\" version=\"1.0\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\">\n");
		schemaStringBuffer.append("  <xsd:element name=\"");
		schemaStringBuffer.append(schemaName);
		schemaStringBuffer.append("\">\n");
		schemaStringBuffer.append("    <xsd:complexType>\n");
		schemaStringBuffer.append("      <xsd:sequence>\n");
		
	}
	
	/**
	 * Writes the record header with its default delimiters, quoting, charset and timestamp format,
	 * and opens the field list that finalizeDSS closes with ")".
	 */
	private void initializeDSS(StringBuffer schemaStringBuffer, String schemaName) {
		schemaStringBuffer.append("record\n");
		schemaStringBuffer.append(" {final_delim=end, delim=',', quote=double, timestamp_format='%yyyy-%mm-%dd %hh:%nn:%ss.3', charset='UTF8'}\n");
		schemaStringBuffer.append("(\n");
	}

	/**
	 * Appends the text between the end of the first opening members tag and the next "</members".
	 * The base is visited before this schema's text is added, so the root ancestor's members come
	 * first. A schema with no members tag returns before its base is visited, adding nothing for
	 * either.
	 */
	private void flattenSchemaRec(String schemaXML, StringBuffer schemaSBuff) throws PlatformException {
		// Parsed only to resolve the base schema; the members themselves are cut from the raw
		// text.
		Document schemaDoc = createXMLDoc(schemaXML, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));

		int idxStart = schemaXML.indexOf("<members");

		if (idxStart < 0) return;
		idxStart = schemaXML.indexOf(">", idxStart) + 1;

		int idxEnd = schemaXML.indexOf("</members", idxStart);
		if (idxEnd < 0) throw new PlatformException(General.INTERNAL_EXCEPTION);

		String baseClassSchema = getBaseClassSchema(schemaDoc);
		if (baseClassSchema != null) flattenSchemaRec(baseClassSchema, schemaSBuff);
		schemaSBuff.append(schemaXML.substring(idxStart, idxEnd));
	}



	/**
	 * A null version exports the latest stored schema. A PlatformException is rethrown unchanged,
	 * and any other exception is wrapped as SCHEMA_DOES_NOT_EXIST.
	 */
	public String getRawSchemaXSD(String schemaName, String strVersion, boolean flat, ExportFormat exportFormat)
			throws PlatformException {
		try {
			if (strVersion == null) {
				return getXSD(schemaName, null, flat, exportFormat);
			}

			long version = Version.convertToLong(strVersion);
			return getXSD(schemaName, version, flat, exportFormat);
		} catch (PlatformException e) {
		
			logger.error("Error while trying to get XSD. ");
			throw e;
		} catch (Exception e) {
			
			logger.error("Error while trying to get XSD. ");
			throw new PlatformException("Error while trying to get XSD. ", e, DataManagement.SCHEMA_DOES_NOT_EXIST);
		}
	}


	/**
	 * The element name uses the version read from the document, so a null version still shows the
	 * actual latest version. When flat is true, ancestors' members come first. Otherwise only this
	 * schema's member elements are written.
	 */
	public String getXSD(String schemaName, Long version, boolean flat, ExportFormat exportFormat)
			throws PlatformException, FileNotFoundException, UnsupportedEncodingException {
		String schemaXML = getSchema(schemaName, version);

		if (schemaXML == null) {
			throw new PlatformException("Schema does not exist", DataManagement.SCHEMA_DOES_NOT_EXIST);
		}

		Document schemaDoc = createXMLDoc(schemaXML, DATA_SCHEMA, getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));

		String verFromXML = getVersion(schemaDoc, DATA_SCHEMA);

		StringBuffer xsdSchemaSBuff = new StringBuffer();
		initializeExportSchema(xsdSchemaSBuff, schemaName + "_" + verFromXML,
				exportFormat);

		if (flat)
			translateToXSDRec(schemaDoc, xsdSchemaSBuff, exportFormat);
		else {
			NodeList nodes = schemaDoc.getElementsByTagName(MEMBER_ATTR);

			addXSDElements(xsdSchemaSBuff, nodes, exportFormat);
		}

		finalizeExportSchema(xsdSchemaSBuff, exportFormat);

		return xsdSchemaSBuff.toString();
	}

	/**
	 * Recursion depth equals the length of the base chain. Each level writes its members only
	 * after all of its ancestors have written theirs.
	 */
	private void translateToXSDRec(Document schemaDoc, StringBuffer xsdSchemaSBuff, ExportFormat exportFormat)
			throws FileNotFoundException, UnsupportedEncodingException, PlatformException {
		String baseClassSchemaXML = getBaseClassSchema(schemaDoc);

		Document baseClassSchema = null;
		if (baseClassSchemaXML != null) {
			baseClassSchema = createXMLDoc(baseClassSchemaXML,
					DATA_SCHEMA,
					getSchema(RAW_SCHEMA_STRUCTURE_XSD_XML));
		}

		if (baseClassSchema != null) {
			translateToXSDRec(baseClassSchema, xsdSchemaSBuff, exportFormat);
		}

		NodeList nodes = schemaDoc.getElementsByTagName(MEMBER_ATTR);
		addXSDElements(xsdSchemaSBuff, nodes, exportFormat);
	}

	/**
	 * Elements without a name or type are skipped, while nullable is optional. Each remaining
	 * element becomes one line in the chosen format.
	 */
	private void addXSDElements(StringBuffer schemaSBuff,
			NodeList nodes, ExportFormat exportFormat) {
		for (int i = 0; i < nodes.getLength(); i++) {

			if (nodes.item(i).hasAttributes()) {

				Node nameAttr = nodes.item(i).getAttributes()
						.getNamedItem(NAME_ATTR);

				Node nullableAttr = nodes.item(i).getAttributes()
						.getNamedItem(NULLABLE_ATTR);

				Node typeAttr = nodes.item(i).getAttributes()
						.getNamedItem(TYPE_ATTR);

				if ((nameAttr == null) || (typeAttr == null)) {
					continue;
				}

				switch (exportFormat) {
					case XSD: 						
						formatXSDElement(schemaSBuff, nameAttr, nullableAttr,
								typeAttr);
						break;
					case DSS: 						
						formatDSSElement(schemaSBuff, nameAttr, nullableAttr,
								typeAttr);
						break;
					default:
				}
			}

		}
	}

	private void formatXSDElement(StringBuffer elementSBuff,
			Node nameAttr, Node nullableAttr, Node typeAttr) {
		// Nillable is "true" unless nullable equals "false" ignoring case, and a missing nullable
		// also counts as "true". For example, nullable="FALSE" gives "false".
		String nillable = ((nullableAttr == null) || (!nullableAttr
				.getNodeValue().equalsIgnoreCase("false"))) == true ? "true"
				: "false";

		elementSBuff.append("        <xsd:element name=\"");
		elementSBuff.append(nameAttr.getNodeValue());
		elementSBuff.append("\" type=\"xsd:");


		// The type is uppercased for the lookup, and unmapped types are written as given. For
		// example, "boolean" gives xsd:boolean, "duration" gives xsd:integer, and "float" stays
		// xsd:float.
		ExportTypeMapping typeMap = ExportTypeMapping.lookup(typeAttr

				.getNodeValue().toUpperCase());


		if (typeMap == null)
			elementSBuff.append(typeAttr.getNodeValue());
		else {
			elementSBuff.append(typeMap.getXsdMappedType());
		}

		elementSBuff.append("\" nillable=\"");
		elementSBuff.append(nillable);
		elementSBuff.append("\" />\n");
	}

	/**
	 * Writes one field line of the form "name:[nullable ]type;". For example, name="created",
	 * type="date" with no nullable attribute gives "created:nullable
	 * timestamp[microseconds]{timestamp_format='%yyyy-%mm-%dd %hh:%nn:%ss.3'};".
	 */
	private void formatDSSElement(StringBuffer elementSBuff,
			Node nameAttr, Node nullableAttr, Node typeAttr) {
		boolean nillable = (nullableAttr == null)
				|| (!nullableAttr.getNodeValue().equalsIgnoreCase("false"));

		elementSBuff.append(nameAttr.getNodeValue()).append(":");

		if (nillable)
			{
			elementSBuff.append("nullable ");
			}
		
		ExportTypeMapping typeMap = ExportTypeMapping.lookup(typeAttr
				.getNodeValue().toUpperCase());
		if (typeMap != null) {
			elementSBuff.append(typeMap.getDssMappedType());

			// All three timestamp-mapped types carry an explicit per-field format identical to the
			// record-level default.
			if ((typeMap == ExportTypeMapping.DATE) ||
					(typeMap == ExportTypeMapping.TIME) ||
					(typeMap == ExportTypeMapping.DATETIME)) {
				elementSBuff
						.append("{timestamp_format='%yyyy-%mm-%dd %hh:%nn:%ss.3'}");
			}

		}
		else {
			elementSBuff.append(typeAttr.getNodeValue());
		}

		elementSBuff.append(";\n");
	}

	/**
	 * Looks up only the exact version. A DAL failure is rewrapped with the name and version in its
	 * message.
	 */
	public boolean isSchemaExist(String schemaName, long version) throws PlatformException {
		String rawSchemaXML = null;
		try {
			rawSchemaXML = dal.getRawSchema(schemaName, version);
		} catch (PlatformException e) {
			throw new PlatformException(MessageFormat.format("Error on attempt to get schema {0}:{1}",schemaName,version), e);
		}

		return rawSchemaXML != null;
	}

	/**
	 * Exposes the broker inherited from SchemaManagement, which is the same one used for
	 * publishing in notifyConsumers.
	 */
	public MessageBroker getMessageBroker() {
		return messageBroker;
	}
}
