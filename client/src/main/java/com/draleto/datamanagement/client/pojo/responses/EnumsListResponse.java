package com.draleto.datamanagement.client.pojo.responses;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * The Class EnumsListResponse.
 *
 */
@XmlRootElement
public class EnumsListResponse implements Serializable {

	/**
	 * Names returned by the enumerator getAll call; stored by reference as given, and null after
	 * the no-argument constructor until set.
	 */
	private List<String> enumsList;
	
	/**
	 * Instantiates a new enums list response.
	 */
	public EnumsListResponse() {
	}

	/**
	 * Instantiates a new enums list response.
	 *
	 * @param enumsList
	 *            the enum names
	 */
	public EnumsListResponse(List<String> enumsList) {
		this.enumsList = enumsList;
	}

	/**
	 * Gets the enum names.
	 *
	 * @return the enum names
	 */
	public List<String> getEnumsList() {
		return enumsList;
	}

	/**
	 * Sets the enum names.
	 *
	 * @param enumsList
	 *            the new enum names
	 */
	public void setEnumsList(List<String> enumsList) {
		this.enumsList = enumsList;
	}
}
