package com.draleto.datamanagement.client.remoting;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.SchemaUtil;
import com.draleto.datamanagement.client.pojo.BaseSchema;
import com.draleto.datamanagement.client.pojo.Schema;
import com.draleto.datamanagement.client.pojo.requests.SchemaRequestByName;

import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Base class for remote clients that involve schemas
 *
 *
 */
public class BaseSchemaRemoteClient<SchemaType extends Schema> extends DataManagementRemoteClient {

	/**
	 * Fetches a Schema that has specified baseSchemas recursively
	 * 
	 * @param entitySchema
	 *            - The entity where baseEntities should be filled
	 * @throws PlatformException
	 */
	protected void fetchRecursive(SchemaType entitySchema) throws PlatformException{
		// Walks the baseSchema chain with one server call per link and attaches each fetched base
		// to its child. It stops at the first schema that has no baseSchema.
		BaseSchema baseEntity = null;
		SchemaType innerEntity = entitySchema;
		// One request object is reused for every call. Its name and version are overwritten before
		// each post.
		SchemaRequestByName schemaRequest = new SchemaRequestByName("", ""); // Will be replaced in loop iterations
		SchemaType base;
		do {
			baseEntity = innerEntity.getBaseSchema();
			if (baseEntity == null)
				break; // Base entity does not have a base entity, exit loop
			
			// Goes to server to fetch baseEntity
			schemaRequest.setSchemaName(baseEntity.getName());
			schemaRequest.setSchemaVersion(baseEntity.getVersion());
			String responseXml = this.doPostRequest(ENTITY + "/getSchema", schemaRequest, SchemaRequestByName.class, String.class);
			// A null response ends the walk with an exception. Links attached in earlier
			// iterations stay attached.
			if (responseXml == null){
				throw new PlatformException(String.format("Base schema was not found- [%s:%s]", baseEntity.getName(), baseEntity.getVersion()));
			}
			
			// Backs down the entity chain, i.e. the baseEntity forms the chain base and will be the next entity to add
			//  it's baseEntity
			base = SchemaUtil.fromXml(responseXml, entitySchema.getClass());
			// Each base is parsed as the runtime class of the starting schema, so every schema in
			// the chain must unmarshal to that same type.
			innerEntity.getBaseSchema().setEntitySchema(base);
			innerEntity = base;
		} while (true);
	}

	public static String toXml(Object obj) throws PlatformException {
		try {
			// The context is built per call from the runtime class. A null obj throws
			// NullPointerException here, outside the catch.
			JAXBContext jc = JAXBContext.newInstance(obj.getClass());
	
			// create marshaller
			Marshaller marshaller = jc.createMarshaller();
			// Produces indented output.
			marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
	
			// marshal to string
			StringWriter writer = new StringWriter();
			marshaller.marshal(obj, writer);
			String xml = writer.getBuffer().toString();
			return xml;
		} catch (JAXBException e) {
			logger.error("Fail marshaling object to xml- {0}", e, obj);
			throw new PlatformException("Fail marshalling object to xml", e);
		}
	}

}
