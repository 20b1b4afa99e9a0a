/*
 * Base for the request classes, holding one nullable Boolean data model flag that subclasses pass
 * up through the one-argument constructor.
 */
package com.draleto.datamanagement.client.pojo.entity.requests;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class Request implements Serializable {

    /**
     * A boxed Boolean, so null means the flag was never set, as distinct from false.
     */
    private Boolean isNewDataModel;

    public Request() {
    }

    public Request(Boolean isNewDataModel) {
        this.isNewDataModel = isNewDataModel;
    }

    public Boolean getNewDataModel() {
        return isNewDataModel;
    }

    public void setNewDataModel(Boolean newDataModel) {
        isNewDataModel = newDataModel;
    }
}
