package com.draleto.datamanagement.membertypes;

import com.draleto.common.util.PlatformException;
import com.draleto.datamodel.schemas.types.MemberType;

import java.util.List;

/**
 * Interface of the member type manager. This defines APIs supported by the manager to allow management
 * of member types.
 *
 */
public interface MemberTypeManager {

	/**
	 * Add a list of member types specified by the XML string. The list is limited to the maximum
	 * number of member types allowed in the configurable properties. If the number of member types
	 * in the XML exceeds the maximum, it will throw an exception.
	 * 
	 * @param memberTypesXML is a string containing the member type list encoded in XML format.
	 * @throws PlatformException exception if the member types XML does not follow the member 
	 * type XML schema, if the number of member types exceeds the maximum allowed, if any 
	 * of the specified member types already exists, or if any of the referenced data types 
	 * (e.g. raw or hybrid schemas) does not exist.
	 */
	void addNewMemberTypes(String memberTypesXML) throws PlatformException;

	/**
	 * Add a list of member types specified by the XML string. This variant of the API assigns
	 * member type IDs based on the ID provided as the second parameter. It is intended to be used
	 * in handling data migration to a new system. If a list of member types is specified, the ID
	 * specified is the starting point. Subsequent member types are assigned higher IDs than the 
	 * starting one.
	 * 
	 * @param memberTypesXML is a string containing the member type list encoded in XML format.
	 * @param firstId is the starting ID for the first member type in the list.
	 * @throws PlatformException exception if the member types XML does not follow the member 
	 * type XML schema, if the member type list includes more than one member type (only used
	 * to migrate one member type at a time), if any of the specified member types already exists, 
	 * or if any of the referenced data types (e.g. raw or hybrid schemas) does not exist.
	 */
	void addMemberTypeWithId(String memberTypesXML, Short firstId) throws PlatformException;

	/**
	 * Retrieve a member type specified by its name. The member type can be retrieved from the 
	 * cache or from underlying data store. 
	 *
	 * @param memberTypeName is the name of the member type to be retrieved. 
	 * @param exceptionIfNull is a flag for whether to throw an exception when the member type does not exist.  
	 * @return the member type.
	 * @throws PlatformException exception if the member type name is null, or if the 
	 * member type does not exist.
	 */
	MemberType getMemberTypeByName(String memberTypeName, boolean exceptionIfNull) 
			throws PlatformException;
	
	/**
	 * Retrieve a member type specified by its ID. The member type can be retrieved from the 
	 * cache or from underlying data store. 
	 *
	 * @param memberTypeId is the ID of the member type to be retrieved. 
	 * @param exceptionIfNull is a flag for whether to throw an exception when the member type does not exist.  
	 * @return the member type.
	 * @throws PlatformException exception if the member type ID is null, or if the 
	 * member type does not exist.
	 */
	MemberType getMemberTypeById(Short memberTypeId, boolean exceptionIfNull)
			throws PlatformException;
	
	/**
	 * Retrieve the XML content of a member type specified by its name. The member type can be 
	 * retrieved from the cache or from underlying data store. 
	 *
	 * @param memberTypeName is the name of the member type to be retrieved. 
	 * @param exceptionIfNull is a flag for whether to throw an exception when the member type does not exist.  
	 * @return the member type XML.
	 * @throws PlatformException exception if the member type name is null, or if the 
	 * member type does not exist.
	 */
	String getMemberTypeXMLByName(String memberTypeName, boolean exceptionIfNull) 
			throws PlatformException;

	/**
	 * Retrieve a list of member types specified by their names. The member types can be retrieved
	 * from the cache or from underlying data store.
	 *
	 * @param memberTypeNames is a list of names of the member types to be retrieved. 
	 * @return a member type list encoded in XML format. 
	 * @throws PlatformException if the member type names list is null, if any of the member type  
	 * names is null or empty, if the member type names list is empty, or if any of the 
	 * specified member types does not exist.
	 */
	String getMemberTypesXML(List<String> memberTypeNames) throws PlatformException;

	/**
	 * Retrieve a list of all member types in the system. The member types can be retrieved
	 * from the cache or from underlying data store.
	 *
	 * @return a list of all member types in the system.
	 * @throws PlatformException if any of errors occurs in retrieving the member types.
	 */
	List<MemberType> getAllMemberTypes() throws PlatformException;

	/**
	 * Retrieve a list of names of all member types in the system. The member type names can be 
	 * retrieved from the cache or from underlying data store.
	 *
	 * @return a list of names of all member types in the system.
	 * @throws PlatformException if any of errors occurs in retrieving the member types names.
	 */
	List<String> getAllMemberTypeNames() throws PlatformException;

	/**
	 * Delete a member type specified by its name.
	 *
	 * @param memberTypeName is the name of the member type to be deleted. 
	 * @throws PlatformException exception if the member type name is null, or if the 
	 * member type does not exist.
	 */
	void deleteMemberType(String memberTypeName) throws PlatformException;

	/**
	 * Validate a member type schema according to the member type XML schema.
	 *
	 * @param memberTypeXML is the member type XML string to be validated. 
	 * @throws PlatformException if any of errors occurs during the validation, or if the 
	 * schema is not valid according to the member type XML schema.
	 */
	void validateMemberTypeSchema(String memberTypeXML) throws PlatformException;

	/**
	 * Update a member type.
	 *
	 * @param memberTypeXML is the member type to be updated.
	 * @throws PlatformException exception if the member type xml is null, if the updated member type
	 * schema is not backward compatible with the current member type schema, if the member type
	 * does not exist, or if errors occur when updating the member type.
	 */
	void updateMemberType(String memberTypeXML) throws PlatformException;

}
