/*
 * Turns an XML string into an object of a given JAXB-bound class. It does this with a StAX reader
 * that has external entity and DTD support turned off, and wraps any parse failure in
 * PlatformException.
 */
package com.draleto.datamanagement.client;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

public class SchemaUtil
{
	static BaseLogger logger = BaseLoggerFactory.getLogger(SchemaUtil.class);
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static <T> T fromXml(final String xml, Class clazz) throws PlatformException {
		try {
			// This PlatformException is not one of the caught types, so it propagates unwrapped.
			if (xml == null || xml.isEmpty()) {
				throw new PlatformException ("Illegal XML argument for parsing");
			}

			// A new JAXBContext is created on every call.
			JAXBContext jc = JAXBContext.newInstance(clazz);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			// DTDs and external entities are disabled to prevent XXE
			XMLInputFactory inputFactory = XMLInputFactory.newFactory();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, false);
			XMLStreamReader reader = inputFactory.createXMLStreamReader(new StringReader(xml));
			T obj = (T) unmarshaller.unmarshal(reader);
			return obj;
		} catch (JAXBException | XMLStreamException e) {
			// The failing XML text itself is passed to the logger with the exception.
			logger.error("Fail unmarshaling xml to object- {0}", e, xml);
			throw new PlatformException("Fail unmarshaling object from xml", e);
		}
	}
}
