/*
 * Sends one member type as XML together with a numeric id, on top of the base Request fields.
 * Client code builds it through the constructors, or JAXB builds it through the no-argument
 * constructor and setters.
 */
package com.draleto.datamanagement.client.pojo.membertypes.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberTypeRequest extends Request implements Serializable {

	/**
	 * XML to be passed
	 */
	private String memberTypeXML;

	/**
	 * Id of the MemberType
	 */
	private short id;

	public MemberTypeRequest() {
	}

	/**
	 * The Request base is built by its no-argument constructor here. Because id is a primitive
	 * short, it ranges from -32768 to 32767 and reads 0 when never set.
	 */
	public MemberTypeRequest(String memberTypeXML, short id) {
		this.memberTypeXML = memberTypeXML;
		this.id = id;
	}

	public MemberTypeRequest(String memberTypeXML, short id, Boolean isNewDataModel) {
		
		super( isNewDataModel );
		
		this.memberTypeXML = memberTypeXML;
		this.id = id;
	}

	public String getMemberTypeXML() {
		return memberTypeXML;
	}

	public void setMemberTypeXML(String memberTypeXML) {
		this.memberTypeXML = memberTypeXML;
	}

	public short getId() {
		return id;
	}

	public void setId(short id) {
		this.id = id;
	}
}
