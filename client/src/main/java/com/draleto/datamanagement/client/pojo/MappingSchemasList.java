/*
 * Wraps a sequence of RawEntityMap elements under a RawEntityMaps root so JAXB can read or write
 * several MappingSchema objects as one document.
 */
package com.draleto.datamanagement.client.pojo;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlSeeAlso;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement(name = "RawEntityMaps")
@XmlSeeAlso({MappingSchema.class})
public class MappingSchemasList {

	// The element name matches MappingSchema's root element name, so each entry has the same form
	// as a standalone mapping document.
	@XmlElement(name = "RawEntityMap", required = true)
	protected List<MappingSchema> mappingSchema;

	// Creates the list on first use and returns it live; callers add entries to the returned list.
	public List<MappingSchema> getMappingSchema() {
		if (mappingSchema == null) {
			mappingSchema = new ArrayList<MappingSchema>();
		}
		return this.mappingSchema;
	}
}
