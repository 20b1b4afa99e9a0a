/*
 * Base type for the JAXB-bound schema classes, giving each a name, an optional base schema and a
 * shared toXml that marshals the concrete object to formatted XML text.
 */
package com.draleto.datamanagement.client.pojo;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

public abstract class Schema {

	static BaseLogger logger = BaseLoggerFactory.getLogger(Schema.class);


	public abstract String getName();

	/**
	 * The caller's target type fixes T, so implementations may return either a parameterized or a
	 * raw BaseSchema.
	 */
	public abstract <T extends BaseSchema> T getBaseSchema();

	/**
	 * Builds a JAXBContext from the runtime subclass on every call, so that subclass's own
	 * annotations drive the output. A JAXBException is logged together with this object and
	 * rethrown wrapped in a PlatformException.
	 */
	public String toXml() throws PlatformException {

		try {
            JAXBContext jc = JAXBContext.newInstance(this.getClass());
            Marshaller marshaller = null;
            marshaller = jc.createMarshaller();
            marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
            StringWriter writer = new StringWriter();
            marshaller.marshal(this, writer);
			String xml = writer.getBuffer().toString();
			return xml;
		} catch (JAXBException e) {
			logger.error("Fail marshaling object to xml- {0}", e, this);
			throw new PlatformException("Fail marshalling object to xml", e);
		}
	}
}
