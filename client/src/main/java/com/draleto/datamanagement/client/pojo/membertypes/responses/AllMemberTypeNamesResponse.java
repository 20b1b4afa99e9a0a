/*
 * Returns member type names as a List, so unlike the set-based responses it keeps the order and
 * any duplicates the producer put in.
 */
package com.draleto.datamanagement.client.pojo.membertypes.responses;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class AllMemberTypeNamesResponse implements Serializable {

	private List<String> memberTypeNames;

	public AllMemberTypeNamesResponse() {
	}

	public AllMemberTypeNamesResponse(List<String> memberTypeNames) {
		// Explicitly calls Object's constructor, which has no effect beyond the implicit call.
		super();
		this.memberTypeNames = memberTypeNames;
	}

	public List<String> getMemberTypeNames() {
		return memberTypeNames;
	}

	public void setMemberTypeNames(List<String> memberTypeNames) {
		this.memberTypeNames = memberTypeNames;
	}

}
