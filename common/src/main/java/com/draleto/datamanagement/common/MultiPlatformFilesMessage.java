/*
 * Carries a group id and a list of file messages, so that several PlatformFileMessage entries can
 * travel as one platform message.
 */
package com.draleto.datamanagement.common;

import com.draleto.common.messaging.messageobjects.AbstractPlatformMessage;
import com.draleto.common.util.PlatformException;

import java.util.ArrayList;

public class MultiPlatformFilesMessage extends AbstractPlatformMessage {
    /**
     * Starts as an empty list so that addFile works without a prior setFileList; setFileList
     * replaces it with the caller's own list.
     */
    private ArrayList<PlatformFileMessage> fileList = new ArrayList<PlatformFileMessage>();
    private String groupId;


    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public ArrayList<PlatformFileMessage> getFileList() {
        return fileList;
    }

    public void setFileList(ArrayList<PlatformFileMessage> fileList) {
        this.fileList = fileList;
    }

    public void addFile(PlatformFileMessage file) {
        this.fileList.add(file);
    }

	/**
	 * Returns null for any attribute name.
	 */
	@Override
	public String getAttributeByName(String attributeName) throws PlatformException {
		return null;
	}
}
