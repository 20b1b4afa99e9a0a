/*
 * Carries schema names as a JAXB root element; with only the default constructor, the list stays
 * null until setSchemasNames is called.
 */
package com.draleto.datamanagement.client.pojo.responses;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class SchemaNamesResponse implements Serializable{

	private List<String> schemasNames;
	

	public List<String> getSchemasNames() {
		return this.schemasNames;
	}
	
	public void setSchemasNames(List<String> schemaNames ) {
		this.schemasNames=schemaNames;
	}
}
