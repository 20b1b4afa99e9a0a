/*
 * Sends a block of member types as one XML string. Only the two-argument constructor hands the
 * optional Boolean flag to the base Request.
 */
package com.draleto.datamanagement.client.pojo.membertypes.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberTypesXMLRequest extends Request implements Serializable {

	/**
	 * XML to be passed
	 */
	private String memberTypesXML;

	public MemberTypesXMLRequest() {
	}

	/**
	 * The parameter is named memberTypeXML but fills memberTypesXML. Nothing is parsed or checked
	 * here, so null or malformed XML passes through unchanged.
	 */
	public MemberTypesXMLRequest(String memberTypeXML) {
		this.memberTypesXML = memberTypeXML;
	}

	public MemberTypesXMLRequest(String memberTypeXML, Boolean isNewDataModel) {

		super(isNewDataModel);

		this.memberTypesXML = memberTypeXML;
	}

	public String getMemberTypesXML() {
		return memberTypesXML;
	}

	public void setMemberTypesXML(String memberTypeXML) {
		this.memberTypesXML = memberTypeXML;
	}

}
