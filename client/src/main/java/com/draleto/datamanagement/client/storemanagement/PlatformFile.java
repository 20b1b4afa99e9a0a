/*
 * Serializable record of a platform-stored file: its path, schema name, version, creation time and
 * dynamic parameters, with an optional context id, type and originating component. It is marked as
 * a JAXB root element, and the no-argument constructor plus the setters let an empty instance be
 * created and then filled field by field. Each accessor reads or assigns its field directly, so
 * the dynamic parameter list is shared by reference with whoever passed it in.
 */
package com.draleto.datamanagement.client.storemanagement;

import com.draleto.datamanagement.common.DynamicParams;

import java.io.Serializable;
import java.util.List;

import javax.xml.bind.annotation.XmlRootElement;

import org.joda.time.DateTime;

@XmlRootElement
public class PlatformFile implements Serializable
{
    private String contextID;
    private String type;
    private String originComponent;

    private String filepath;
    private String schemaname;
    private Long version;
    /**
     * Two property pairs reach this single field: getTimestamp/setTimestamp and
     * getCreationdate/setCreationdate.
     */
    private DateTime creationdate;
    private List<DynamicParams> dynamicparams;

    public PlatformFile()
    {
        // Debe existir un constructor por defecto
    }

    /**
     * Leaves contextID, type and originComponent null.
     */
    public PlatformFile(String dfsFilePath, String schemaName, Long version, DateTime timestamp,
                        List<DynamicParams> dynamicparams)
    {
        this.filepath = dfsFilePath;
        this.schemaname = schemaName;
        this.version = version;
        this.creationdate = timestamp;
        this.dynamicparams = dynamicparams;
    }

    /**
     * Argument order is contextID, originComponent, type, which differs from the field declaration
     * order. Callers passing these positionally must follow the parameter list.
     */
    public PlatformFile(String contextID, String originComponent, String type, String dfsFilePath, 
                        String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicparams)
    {
        // Calls the five-argument constructor first to set the shared fields, then sets the three
        // extra ones.
        this(dfsFilePath, schemaName, version, timestamp, dynamicparams);
        this.contextID = contextID;
        this.type= type;
        this.originComponent = originComponent;
    }

    public String getSchemaname()
    {
        return schemaname;
    }

    public void setSchemaname(String schemaname)
    {
        this.schemaname = schemaname;
    }

    public String getFilepath()
    {
        return filepath;
    }

    public void setFilepath(String filepath)
    {
        this.filepath = filepath;
    }

    public Long getVersion()
    {
        return version;
    }

    public void setVersion(Long version)
    {
        this.version = version;
    }

    /**
     * Returns the same value as getCreationdate.
     */
    public DateTime getTimestamp()
    {
        return creationdate;
    }

    public void setTimestamp(DateTime dateTime)
    {
        this.creationdate = dateTime;
    }

    public List<DynamicParams> getDynamicparams()
    {
        return dynamicparams;
    }

    public void setDynamicparams(List<DynamicParams> dynamicparams)
    {
        this.dynamicparams = dynamicparams;
    }

    public String getContextID() {
        return contextID;
    }

    public void setContextID(String contextID) {
        this.contextID = contextID;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getOriginComponent() {
        return originComponent;
    }

    public void setOriginComponent(String originComponent) {
        this.originComponent = originComponent;
    }

    public DateTime getCreationdate() {
        return creationdate;
    }

    public void setCreationdate(DateTime creationdate) {
        this.creationdate = creationdate;
    }

}
