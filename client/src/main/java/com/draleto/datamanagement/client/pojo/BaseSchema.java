package com.draleto.datamanagement.client.pojo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * The baseSchema element of a schema: the name and version of the schema it derives from, and, once fetched,
 * that schema itself.
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "")
public class BaseSchema<T extends Schema> implements Serializable {

	/**
	 * Both name and version are required attributes of the baseSchema element.
	 */
	@XmlAttribute(name = "name", required = true)
	protected String name;

	@XmlAttribute(name = "version", required = true)
	protected String version;

	/**
	 * Marked transient, so Java serialization skips it, and JAXB field binding does too. It stays
	 * null until fetchRecursive sets it.
	 */
	protected transient T entitySchema;

	public String getName() {
		return name;
	}

	public void setName(String value) {
		this.name = value;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String value) {
		this.version = value;
	}

	public T getEntitySchema() {
		return entitySchema;
	}

	public void setEntitySchema(T entitySchema) {
		this.entitySchema = entitySchema;
	}
}
