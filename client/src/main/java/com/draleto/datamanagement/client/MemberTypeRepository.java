/*
 * Declares read access to member types by short id or name, name listings, validation of new
 * member type XML, and fetching a type's XML wrapped in a response object.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.pojo.membertypes.responses.MemberTypeXMLResponse;
import com.draleto.datamodel.schemas.types.MemberType;

import java.util.List;
import java.util.Set;

public interface MemberTypeRepository
{
	Set<MemberType> getAllMemberTypes() throws PlatformException;

	MemberType getById(short memberTypeId) throws PlatformException;

	/**
	 * exceptionIfNull chooses between raising PlatformException and returning null when no type
	 * matches.
	 */
	MemberType getById(short memberTypeId, boolean exceptionIfNull) throws PlatformException;

	MemberType getByName(String memberTypeName) throws PlatformException;

	MemberType getByName(String memberTypeName, boolean exceptionIfNull) throws PlatformException;

	List<String> getAllMemberTypeNames() throws PlatformException;
	
	void validateNewMemberType(String memberTypeXML) throws PlatformException;
	
	MemberTypeXMLResponse getXMLByName(String memberTypeName) throws PlatformException;
}
