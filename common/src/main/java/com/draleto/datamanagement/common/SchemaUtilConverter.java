/*
 * Turns an XML string into an object of a class that is bound with JAXB.
 */
package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;

import java.io.StringReader;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.transform.stream.StreamSource;

public class SchemaUtilConverter {
	
	
	/**
	 * Rejects null or empty input with a PlatformException before JAXB is touched. It builds a
	 * fresh JAXBContext for the given class on every call and casts the unmarshalled result to the
	 * caller's type without a check, so a mismatched T fails only where the caller assigns the
	 * result. JAXB errors are logged together with the whole XML and rethrown wrapped in a
	 * PlatformException.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T fromXml(String xml, Class clazz) throws PlatformException {
		try {
			if (xml == null || xml.isEmpty())
				throw new PlatformException("Illegal XML argument for parsing");
        	
			JAXBContext jc = JAXBContext.newInstance(clazz);
			Unmarshaller unmarshaller = jc.createUnmarshaller();
			T obj = (T) unmarshaller.unmarshal(new StreamSource(new StringReader(xml)));
			return obj;
		}
		catch (JAXBException e)
		{
			logger.error("Fail unmarshaling xml to object- {0}",e,xml);
			throw new PlatformException("Fail unmarshaling object from xml",e);
		}
	}
	
	
	static BaseLogger logger = BaseLoggerFactory.getLogger(SchemaUtilConverter.class);
	
}
