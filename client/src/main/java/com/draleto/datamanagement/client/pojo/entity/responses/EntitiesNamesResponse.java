/*
 * Holds the set of entity names returned to a client, built either directly from a set or left
 * empty for JAXB to fill through the setter.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitiesNamesResponse implements Serializable {
	
	private Set<String> entitiesNames;
	
	public EntitiesNamesResponse( Set<String> entitiesNames ) {
		
		this.entitiesNames = entitiesNames;
		
	}
	
	public EntitiesNamesResponse() {}

	public Set<String> getEntitiesNames() {
		return entitiesNames;
	}

	public void setEntitiesNames(Set<String> entitiesNames) {
		this.entitiesNames = entitiesNames;
	}

}
