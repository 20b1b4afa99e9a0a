/*
 * Identifies a member type by name alone, as a serializable XML root element. The no-argument
 * constructor leaves the name null until a setter or XML binding fills it in.
 */
package com.draleto.datamanagement.client.pojo.membertypes.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberTypeRequestByName extends Request implements Serializable {

	private String memberTypeName;

	public MemberTypeRequestByName() {
	}

	public MemberTypeRequestByName(String memberTypeName) {
		this.memberTypeName = memberTypeName;
	}

	public String getMemberTypeName() {
		return memberTypeName;
	}

	public void setMemberTypeName(String memberTypeName) {
		this.memberTypeName = memberTypeName;
	}
}
