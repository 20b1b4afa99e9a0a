/*
 * Carries a set of entity schema version strings as a JAXB-bindable, serializable response. The
 * no-argument constructor leaves the set null until the unmarshaller fills it through the setter.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllSchemaVersionsResponse implements Serializable {
	
	private Set<String> entitySchemaVersions;
	
	/**
	 * Keeps the caller's set by reference, so later changes to that set show here.
	 */
	public AllSchemaVersionsResponse( Set<String> entitySchemaVersions ) {
		
		this.entitySchemaVersions = entitySchemaVersions;
		
	}
	
	public AllSchemaVersionsResponse() {}

	public Set<String> getEntitySchemaVersions() {
		return entitySchemaVersions;
	}

	public void setEntitySchemaVersions(Set<String> entitySchemaVersions) {
		this.entitySchemaVersions = entitySchemaVersions;
	}
	
}
