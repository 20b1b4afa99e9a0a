/*
 * Adds write operations to the member type repository: adding from an object with an explicit
 * short id, from a file or from XML, updating from a file, and deleting by name.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;
import com.draleto.datamodel.schemas.types.MemberType;

public interface WritableMemberTypeRepository extends MemberTypeRepository
{
	public void addNewMemberType(MemberType memberType, short memberTypeId) throws PlatformException;

	public void addNewMemberTypeFromFile(String filePath) throws PlatformException;

	public void addNewMemberTypeXML(String memberTypeXml) throws PlatformException;

	public void deleteMemberType(String memberTypeName) throws PlatformException;

	void updateMemberTypeFromFile(String filePath) throws PlatformException;
}
