/*
 * Carries a single member type as an XML string, built directly by its one-argument constructor or
 * by JAXB through the no-argument constructor and setter.
 */
package com.draleto.datamanagement.client.pojo.membertypes.responses;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberTypeXMLResponse implements Serializable {
	
	private String memberTypeXML;
	
	public MemberTypeXMLResponse() {}

	public MemberTypeXMLResponse(String memberTypeXML) {
		this.memberTypeXML = memberTypeXML;
	}

	public String getMemberTypeXML() {
		return memberTypeXML;
	}

	public void setMemberTypeXML(String memberTypeXML) {
		this.memberTypeXML = memberTypeXML;
	}

}
