/*
 * Names a group whose entities are requested, with the optional data model flag from Request.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class EntitiesByGroupRequest extends Request implements Serializable {
	private String groupName;

	/**
	 * The inherited flag stays null here.
	 */
	public EntitiesByGroupRequest(String groupName) {
		this.groupName = groupName;
	}

	public EntitiesByGroupRequest(String groupName, Boolean isNewDataModel) {
		super(isNewDataModel);
		this.groupName = groupName;
	}

	/**
	 * Lets JAXB create an empty instance.
	 */
	public EntitiesByGroupRequest() {
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
