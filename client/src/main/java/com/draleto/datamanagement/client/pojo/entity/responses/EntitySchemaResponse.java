/*
 * Wraps a single EntitySchema object for transport. Java serialization of this response succeeds
 * only if EntitySchema is itself serializable, since the field is not transient.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import com.draleto.datamodel.schemas.EntitySchema;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitySchemaResponse implements Serializable {
	
	private EntitySchema entitySchema;
	
	/**
	 * Used by JAXB during unmarshalling; the schema stays null until setEntitySchema is called.
	 */
	public EntitySchemaResponse() {}
	
	public EntitySchemaResponse( EntitySchema entitySchema ) {
		
		this.entitySchema = entitySchema;
		
	}
	
	public void setEntitySchema( EntitySchema entitySchema ) {
		
		this.entitySchema = entitySchema;
		
	}
	
	public EntitySchema getEntitySchema() {
		
		return this.entitySchema;
		
	}

}
