/*
 * Wraps a list of file names as a serializable XML root element. The list is held as given, and it
 * stays null when built with the no-argument constructor.
 */
package com.draleto.datamanagement.client.pojo.responses;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class FileNamesResponse implements Serializable {

	private List<String> fileNameList;

	public FileNamesResponse() {
	}

	public FileNamesResponse(List<String> fileNameList) {
		this.fileNameList = fileNameList;
	}

	public List<String> getFileNameList() {
		return fileNameList;
	}

	public void setFileNameList(List<String> fileNameList) {
		this.fileNameList = fileNameList;
	}
}
