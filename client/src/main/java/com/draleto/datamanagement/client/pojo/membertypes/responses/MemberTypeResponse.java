/*
 * Wraps a single MemberType as a serializable XML root element. The no-argument constructor leaves
 * it null until a setter or binding supplies one.
 */
package com.draleto.datamanagement.client.pojo.membertypes.responses;

import com.draleto.datamodel.schemas.types.MemberType;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberTypeResponse implements Serializable {

	private MemberType memberType;

	public MemberTypeResponse() {}

	public MemberTypeResponse(MemberType memberType) {
		this.memberType = memberType;
	}

	public MemberType getMemberType() {
		return memberType;
	}

	public void setMemberType(MemberType memberType) {
		this.memberType = memberType;
	}
}
