/*
 * Returns full MemberType objects in a set. For Java serialization to work, each MemberType must
 * be serializable as well, since the field is not transient.
 */
package com.draleto.datamanagement.client.pojo.membertypes.responses;

import com.draleto.datamodel.schemas.types.MemberType;

import java.io.Serializable;
import java.util.Set;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllMemberTypeResponse implements Serializable {
	
	private Set<MemberType> memberTypes;
	
	public AllMemberTypeResponse() {}
	
	public AllMemberTypeResponse(Set<MemberType> memberTypes) {
		super();
		this.memberTypes = memberTypes;
	}

	public Set<MemberType> getMemberTypes() {
		return memberTypes;
	}

	/**
	 * The parameter is named memberType but holds the whole set, and it replaces the previous set
	 * by reference.
	 */
	public void setMemberTypes(Set<MemberType> memberType) {
		this.memberTypes = memberType;
	}
	
}
