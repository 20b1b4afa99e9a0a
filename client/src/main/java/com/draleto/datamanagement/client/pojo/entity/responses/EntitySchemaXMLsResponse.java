/*
 * Carries several entity schemas as XML strings in a set, so identical XML texts collapse into one
 * element, and the Set interface promises no order.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitySchemaXMLsResponse implements Serializable {
	
	private Set<String> XMLs;
	
	public EntitySchemaXMLsResponse(Set<String> XMLs) {
		
		this.XMLs = XMLs;
		
	}
	
	public EntitySchemaXMLsResponse() {}

	public Set<String> getXMLs() {
		return XMLs;
	}

	public void setXMLs(Set<String> xMLs) {
		XMLs = xMLs;
	}

}
