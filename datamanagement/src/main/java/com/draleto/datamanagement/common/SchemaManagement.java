/*
 * Provides shared XML support for schema managers: it compiles XSD schemas from the classpath and
 * caches them, validates schema XML against them, parses that XML into a DOM document and reads
 * name and version attributes from it. Compiled schemas sit in one static map keyed by resource
 * name, so every instance and subclass shares them. Data flows from getSchema to createXMLDoc and
 * then to the attribute readers. Each instance holds a message broker, either passed in or looked
 * up as a service.
 */
package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.service.ServiceUtils;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.HashMap;
import java.util.Map;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public abstract class SchemaManagement {

	private static final BaseLogger logger = BaseLoggerFactory
			.getLogger(SchemaManagement.class);

	protected MessageBroker messageBroker;

	/**
	 * Shared by all instances and subclasses, and touched only inside the synchronized getSchema,
	 * so the plain HashMap is accessed by one thread at a time.
	 */
	private static Map<String, Schema> schemas = new HashMap<String, Schema>();

	public SchemaManagement() {
		this(null);
	}

	/**
	 * A null broker makes the constructor fetch the MessageBroker service from ServiceUtils, so
	 * the no-argument constructor always does that lookup.
	 */
	protected SchemaManagement(MessageBroker messageBroker) {
		if (messageBroker != null) {
			this.messageBroker = messageBroker;
		} else {
			this.messageBroker = ServiceUtils
					.getService(MessageBroker.class);
		}
	}

	/**
	 * Resolves name against the current thread's context class loader, so the XSD must be visible
	 * to that loader; the method returns null when no such resource exists.
	 */
	public static InputStream getXSDSchema(String name) {
		return Thread.currentThread().getContextClassLoader()
				.getResourceAsStream(name);
	}

	/**
	 * Compiles an XSD only on the first request for its name and reuses it after that. A failed
	 * load is not stored, so a later call tries again. The thrown exception carries only a
	 * message, and the cause is logged.
	 */
	public static synchronized Schema getSchema(String name)
			throws PlatformException {
		Schema schema = schemas.get(name);
		if (schema == null) {
			SchemaFactory factory = SchemaFactory
					.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
			try (InputStream xsdSchema = getXSDSchema(name)) {
				schema = factory.newSchema(new StreamSource(xsdSchema));
			} catch (Exception e) {
				logger.error("failed to load xsd", e);
				throw new PlatformException("failed to load xsd");
			}
			schemas.put(name, schema);
		}
		return schema;
	}

	/**
	 * Expects at least one element named schemaType and reads from the first one; DOM returns an
	 * empty string when the attribute is absent.
	 */
	protected String getVersion(Document xmlDoc, String schemaType) {
		return ((Element) xmlDoc.getElementsByTagName(schemaType).item(0))
				.getAttribute("version");
	}

	protected String getName(Document xmlDoc, String schemaType) {
		return ((Element) xmlDoc.getElementsByTagName(schemaType).item(0))
				.getAttribute("name");
	}

	@Deprecated
	protected void validateSchema(String xml, InputStream inputStream)
			throws IOException, SAXException {
		// Create a SchemaFactory capable of understanding WXS schemas
		SchemaFactory factory = SchemaFactory
				.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);

		// Create an XSD schema from the given stream
		Schema schema = factory.newSchema(new StreamSource(inputStream));

		Validator validator = schema.newValidator();
		InputStream inputSource = new ByteArrayInputStream(xml.getBytes("UTF-8"));
		validator.validate(new StreamSource(inputSource));
	}

	protected void validateSchemaWithXSDSchema(String schemaXML, Schema schema)
			throws IOException, SAXException {
		// A new Validator is made on each call while the Schema is cached. The empty access
		// properties allow no protocol, so validation fetches no external DTD or schema.
		Validator validator = schema.newValidator();
		// Do not resolve external DTDs or entities from the validated XML
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_DTD, "");
		validator.setProperty(XMLConstants.ACCESS_EXTERNAL_SCHEMA, "");
		InputStream inputSource = new ByteArrayInputStream(schemaXML.getBytes("UTF-8"));
		validator.validate(new StreamSource(inputSource));
	}

	public Document createXMLDoc(String xml, String xmlElementName, Schema schema) throws PlatformException {
		if (xml == null) {
			return null;
		}

		try {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			// Do not resolve external entities from the parsed XML
			dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
			dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			dbf.setExpandEntityReferences(false);
			DocumentBuilder db = dbf.newDocumentBuilder();

			InputSource inputSource = new InputSource();
			inputSource.setCharacterStream(new StringReader(xml));

			// Validation runs only when the text contains this tag prefix. For example, entity
			// matches '<entity name=' and also '<entityList'. XML without the prefix is parsed
			// without validation.
			int index = xml.indexOf("<" + xmlElementName);
			if (index >= 0) {
				validateSchemaWithXSDSchema(xml, schema);
			}
			return db.parse(inputSource);

		} catch (Exception e) {
			// Every parse or validation failure is reported with the SCHEMA_INCOMPATIBLE status
			// and the full XML in the message.
			String msg = String.format(
					"Invalid schema %s,  validation error=%s", xml,
					e.getMessage());
			logger.error(msg);
			throw new PlatformException(msg, e,
					DataManagement.SCHEMA_INCOMPATIBLE);
		}
	}

	protected String getBaseVersion(Document xmlDoc) {
		// Null means there is no baseSchema element, which is distinct from a base element that
		// has no version attribute (empty string).
		NodeList nlist = xmlDoc.getElementsByTagName("baseSchema");
		if (nlist.getLength() > 0) {
			return ((Element) nlist.item(0)).getAttribute("version");
		}

		return null;
	}

	protected String getBaseName(Document xmlDoc) {
		NodeList nlist = xmlDoc.getElementsByTagName("baseSchema");
		if (nlist.getLength() > 0) {
			return ((Element) nlist.item(0)).getAttribute("name");
		}

		return null;
	}

}
