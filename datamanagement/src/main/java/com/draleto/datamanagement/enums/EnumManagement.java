/*
 * Parses enum XML against the schema from EnumStructure.xsd.xml, stores it through EnumHBaseDAL
 * under the enum's own name, and answers lookups from the stored XML. getEnumName parses the
 * stored XML again on each call and searches its entry elements by value. Storage failures are
 * logged and rethrown with DATA_ACCESS_UPDATE_FAILED.
 */
package com.draleto.datamanagement.enums;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.common.Constants;
import com.draleto.datamanagement.common.SchemaManagement;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EnumManagement extends SchemaManagement {

	private static final BaseLogger logger = BaseLoggerFactory.getLogger(EnumManagement.class);

	private static final String ENUM = "enum";
	private static final String ENTRY = "entry";
	private static final String NAME_ATTR = "name";
	private static final String VALUE_ATTR = "value";
	private static final String ENUM_STRUCTURE_XSD_XML = "EnumStructure.xsd.xml";

	protected EnumHBaseDAL dal;

	public EnumManagement() throws PlatformException {
		// The cast selects the MessageBroker constructor; a bare null would match both
		// one-argument constructors and fail to compile.
		this((MessageBroker) null);
	}

	public EnumManagement(MessageBroker messageBroker) throws PlatformException {
		this(messageBroker, Constants.SCHEMAS_TABLE_NAME);
	}

	public EnumManagement(String schemaTableName) throws PlatformException {
		this(null, schemaTableName);
	}

	/**
	 * Every other constructor ends here; the default table is Constants.SCHEMAS_TABLE_NAME, and
	 * the broker may be null.
	 */
	public EnumManagement(MessageBroker messageBroker, String schemaTableName) throws PlatformException {
		super(messageBroker);
		dal = new EnumHBaseDAL(schemaTableName);
	}

	public void addNewEnum(String enumXML) throws PlatformException {
		Document enumDoc = createXMLDoc(enumXML, ENUM, getSchema(ENUM_STRUCTURE_XSD_XML));
		if (enumDoc == null) {
			throw new PlatformException("Enum XML is null or empty. ", DataManagement.SCHEMA_VALIDATION_ERROR);
		}
		// The name is read from the parsed document, so the stored key matches the name written in
		// the XML.
		String enumName = getName(enumDoc, ENUM);
		try {
			dal.storeEnumNFlush(enumName, enumXML);
		} catch (PlatformException e) {
			String msg = String.format("Error while trying to store enum %s in DB. ", enumName);
			logger.error(msg);
			// Wraps the DAL error with the enum name and the status DATA_ACCESS_UPDATE_FAILED,
			// keeping the original error as the cause.
			throw new PlatformException(msg, e, DataManagement.DATA_ACCESS_UPDATE_FAILED);
		}
		logger.info("The new enum {0} stored in the system", enumName);
	}

	/** The enum's XML, or null when there is no such enum. */
	public String getEnum(String enumName) throws PlatformException {
		return dal.getEnum(enumName);
	}

	public List<String> getAllEnumNames() throws PlatformException {
		return dal.getAllEnumNames();
	}

	public void deleteEnum(String enumName) throws PlatformException {
		logger.debug("delete enum {0}", enumName);
		// Checking first turns a missing enum into SCHEMA_DOES_NOT_EXIST instead of passing the
		// delete on to the DAL.
		if (getEnum(enumName) == null) {
			String msg = String.format("Enum %s can't be deleted because it does not exist. ", enumName);
			logger.error(msg);
			throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
		}
		dal.deleteEnum(enumName);
	}

	/** The name of the enum's entry with that value, or null when there is none. */
	public String getEnumName(String enumName, String value) throws PlatformException {
		// Reparses the stored XML on every call; this class caches nothing.
		Document enumDoc = createXMLDoc(getEnum(enumName), ENUM, getSchema(ENUM_STRUCTURE_XSD_XML));
		if (enumDoc == null) {
			return null;
		}
		NodeList entries = enumDoc.getElementsByTagName(ENTRY);
		// Entries are checked in document order and the first with a matching value wins; a null
		// value matches no entry, since equals(null) is false.
		for (int i = 0; i < entries.getLength(); i++) {
			Element entry = (Element) entries.item(i);
			if (entry.getAttribute(VALUE_ATTR).equals(value)) {
				return entry.getAttribute(NAME_ATTR);
			}
		}
		return null;
	}
}
