/*
 * Holds a list of PlatformFile entries as a JAXB root element that is Serializable, so it meets
 * the bound that doRequest puts on response types.
 */
package com.draleto.datamanagement.client.pojo.responses;

import com.draleto.datamanagement.client.storemanagement.PlatformFile;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class PlatformFilesResponse implements Serializable {

	private List<PlatformFile> platformFileList;

	/**
	 * JAXB builds the object through this empty constructor; the list stays null until it is set.
	 */
	public PlatformFilesResponse() {
	}

	public PlatformFilesResponse(List<PlatformFile> platformFileList) {
		this.platformFileList = platformFileList;
	}
	
	/**
	 * Returns the stored list itself, which may be null.
	 */
	public List<PlatformFile> getPlatformFileList() {
		return platformFileList;
	}
	
	public void setPlatformFileList(List<PlatformFile> platformFileList) {
		this.platformFileList = platformFileList;
	}
}
