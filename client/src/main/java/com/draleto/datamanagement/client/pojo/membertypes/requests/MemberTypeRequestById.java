/*
 * Looks up a member type by its id, kept as a boxed Short, so an instance built by the no-argument
 * constructor returns null from getId rather than 0.
 */
package com.draleto.datamanagement.client.pojo.membertypes.requests;

import com.draleto.datamanagement.client.pojo.entity.requests.Request;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class MemberTypeRequestById extends Request implements Serializable {

	/**
	 * Id of member type to look for
	 */
	private Short memberTypeId;

	public MemberTypeRequestById() {
	}

	/**
	 * The primitive argument is autoboxed into the Short field, so instances made here never hold
	 * null.
	 */
	public MemberTypeRequestById(short memberTypeId) {

		this.memberTypeId = memberTypeId;
	}

	public MemberTypeRequestById(short memberTypeId, Boolean isNewDataModel) {

		super( isNewDataModel);
		
		this.memberTypeId = memberTypeId;
	}
	/**
	 * The accessors are named getId and setId rather than after the field, so the bean property
	 * seen through them is id.
	 */
	public Short getId() {
		return memberTypeId;
	}

	public void setId(Short memberTypeId) {
		this.memberTypeId = memberTypeId;
	}

}
