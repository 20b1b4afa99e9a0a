/*
 * Declares management of named enums held as XML: listing their names, fetching or adding enum
 * XML, deleting by name, and reading an enum's name from XML plus a version.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;

import java.util.List;

public interface EnumClient
{
	List<String> getEnumList() throws PlatformException;

	String getEnum(String enumName) throws PlatformException;

	void deleteEnum(String enumName) throws PlatformException;

	String getEnumName(String enumXML, String version) throws PlatformException;

	void addNewEnum(String enumXml) throws PlatformException;
}
