/*
 * Returns entity member types as one XML string rather than as objects, so the caller must parse
 * it. The no-argument constructor exists for JAXB and leaves the string null.
 */
package com.draleto.datamanagement.client.pojo.entity.responses;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntityMemberTypesResponse implements Serializable {

	private String entityMemberTypesXML;

	public EntityMemberTypesResponse(String entityMemberTypesXML) {
		this.entityMemberTypesXML = entityMemberTypesXML;
	}

	public EntityMemberTypesResponse() {
	}

	public String getEntityMemberTypesXML() {
		return entityMemberTypesXML;
	}

	public void setEntityMemberTypesXML(String entityMemberTypesXML) {
		this.entityMemberTypesXML = entityMemberTypesXML;
	}

}
