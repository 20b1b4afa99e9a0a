/*
 * Remote repository client for member types. Each public operation first checks its arguments
 * locally, throwing PlatformException for null, blank or negative input, then posts a request
 * object to a path under MEMBERTYPE through the inherited doPostRequest. Adds and updates travel
 * as XML strings, which are read from a file with readXmlFile, passed in directly, or produced
 * from a MemberType object by memberTypeToXmlSchema; that method copies fields into the
 * Membertypes/Membertype JAXB classes and marshals them. Lookups by id or name go through private
 * retrieve helpers, and the two-argument getters decide whether a failure is rethrown or logged
 * and turned into null. The deprecated nested MemberTypeCache keeps name, id and XML maps behind a
 * read-write lock.
 */
package com.draleto.datamanagement.client.remoting;

import com.draleto.base.model.EmptyReqRes;
import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.client.WritableMemberTypeRepository;
import com.draleto.datamanagement.client.pojo.entity.requests.Request;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequest;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequestById;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequestByName;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypesXMLRequest;
import com.draleto.datamanagement.client.pojo.membertypes.responses.AllMemberTypeNamesResponse;
import com.draleto.datamanagement.client.pojo.membertypes.responses.AllMemberTypeResponse;
import com.draleto.datamanagement.client.pojo.membertypes.responses.MemberTypeResponse;
import com.draleto.datamanagement.client.pojo.membertypes.responses.MemberTypeXMLResponse;
import com.draleto.datamodel.schemas.types.MemberType;
import com.draleto.datamodel.schemas.types.RetentionPolicy;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;

/**
 * Concrete implementation of a remote repository for {@link MemberType} objects.
 */
public class MemberTypeRemoteClient extends DataManagementRemoteClient implements WritableMemberTypeRepository {

	/**
	 * Member Type path in the service
	 */
	protected static final String MEMBERTYPE = "/membertype";

	@Override
	public void addNewMemberType(MemberType memberType, short id) throws PlatformException {
		if (memberType == null) {
			throw new PlatformException("Member Type should not be null!");
		}
		// Zero is accepted, so an id of 0 is sent while -1 fails here, before any XML is built.
		if (id < 0) {
			throw new PlatformException("Member Type ID cannot be negative");
		}
		// Delegates to the private overload, which converts the object to XML and posts it
		// together with the id to /addMemberTypeWithId.
		addMemberType(memberType, id);
	}

	@Override
	public void addNewMemberTypeFromFile(String xmlFilePath) throws PlatformException {
		// The trim() call makes a path consisting only of spaces count as empty.
		if (xmlFilePath == null || xmlFilePath.trim().isEmpty()) {
			throw new PlatformException("File path empty or null. Please choose a file");
		}
		final String memberTypeXmlString = readXmlFile(xmlFilePath);
		// Unlike addNewMemberType(MemberType, short), the XML string is posted to
		// /addNewMemberType without an id.
		addMemberType(memberTypeXmlString);
		
	}

	@Override
	public void addNewMemberTypeXML(String xml) throws PlatformException {
		// The XML is passed on without any local check and posted to /addNewMemberType by the
		// private string overload.
		addMemberType(xml);
		
	}

	@Override
	public void deleteMemberType(String memberTypeName) throws PlatformException {
		if (memberTypeName == null || memberTypeName.trim().isEmpty()) {
			throw new PlatformException("Member Type name empty. Please insert a Member Type name first");
		}
		final MemberTypeRequestByName requestBody = new MemberTypeRequestByName(memberTypeName);
		doPostRequest(MEMBERTYPE + "/deleteMemberType", requestBody, MemberTypeRequestByName.class, EmptyReqRes.class);				
	}

	@Override
	public List<String> getAllMemberTypeNames() throws PlatformException {
		// A bare Request is the body; the names are unwrapped from AllMemberTypeNamesResponse.
		final AllMemberTypeNamesResponse responseBody = doPostRequest(MEMBERTYPE + "/getMemberTypeNames",
				new Request(), Request.class, AllMemberTypeNamesResponse.class);
		return responseBody.getMemberTypeNames();
	}

	@Override
	public Set<MemberType> getAllMemberTypes() throws PlatformException {
		final AllMemberTypeResponse responseBody = doPostRequest(MEMBERTYPE + "/all", new Request(), Request.class,
				AllMemberTypeResponse.class);
		return responseBody.getMemberTypes();
	}

	@Override
	public MemberType getById(short id) throws PlatformException {
		// Defaults exceptionIfNull to true, so a PlatformException from the lookup reaches the
		// caller.
		return getById(id, true);
	}
	
	@Override
	public MemberType getById(short id, boolean exceptionIfNull) throws PlatformException {
		// The negative-id check sits outside the try block, so it throws even when exceptionIfNull
		// is false; the flag affects only failures from the remote lookup.
		if (id < 0) {
			throw new PlatformException("Cannot get Member Type with Negative ID: " + id);
		}
		MemberType memberTypeToReturn = null;
		try {
			memberTypeToReturn = retrieveMemberTypeById(id);
		} catch (PlatformException e) {
			// With the flag false, a PlatformException from the lookup is logged and
			// memberTypeToReturn stays null, so the caller receives null. Exceptions of other
			// types are not caught here.
			if (exceptionIfNull) {
				throw e;
			} else {
				logger.error("Error on trying to get member type name = {0}", e);
			}
		}
		return memberTypeToReturn;
	}

	@Override
	public MemberType getByName(String name) throws PlatformException {
		return getByName(name, true);
	}

	@Override
	public MemberType getByName(String name, boolean exceptionIfNull) throws PlatformException {
		// A null or blank name throws whatever exceptionIfNull says, because this check runs
		// before the try block.
		if (name == null || name.trim().isEmpty()) {
			throw new PlatformException("Could not retrieve Member type. Name passed is null or empty");
		}

		MemberType memberTypeToReturn = null;
		try {
			memberTypeToReturn = retrieveMemberTypeByName(name);
		} catch (PlatformException e) {
			if (exceptionIfNull) {
				throw e;
			} else {
				// Here the failure is logged at warn level with only the exception message,
				// whereas getById logs at error level and passes the exception itself.
				logger.warn("Error on trying to get member type name = {0}", e.getMessage());
			}
		}
		return memberTypeToReturn;
	}

	@Override
	public void validateNewMemberType(String filePath) throws PlatformException {
		if (filePath == null || filePath.trim().isEmpty()) {
			throw new PlatformException("File path empty or null. Please choose a file");
		}
		// The file content is posted to /validate with an EmptyReqRes reply type, so the method
		// has no result of its own: it either completes or throws.
		final String memberTypeXMLString = readXmlFile(filePath);
		final MemberTypesXMLRequest requestBody = new MemberTypesXMLRequest(memberTypeXMLString);
		doPostRequest(MEMBERTYPE + "/validate", requestBody, MemberTypesXMLRequest.class, EmptyReqRes.class);
	}

	@Override
	public MemberTypeXMLResponse getXMLByName(String memberTypeName) throws PlatformException { 
		if (memberTypeName == null || memberTypeName.trim().isEmpty()) {
			throw new PlatformException("Member Type name empty or null. Please insert a Member Type name first");
		}
		final MemberTypeRequestByName requestBody = new MemberTypeRequestByName(memberTypeName);
		// The MemberTypeXMLResponse from the service is returned as it is, without unwrapping.
		final MemberTypeXMLResponse memberTypeXMLResponse = doPostRequest(MEMBERTYPE + "/getMemberTypeXMLByName",
				requestBody,MemberTypeRequestByName.class, MemberTypeXMLResponse.class);
		return memberTypeXMLResponse;
	}

	/**
	 * A cache used to store member types.
	 * 
	 * @deprecated Not caching anymore
	 */
	@Deprecated
	protected static class MemberTypeCache {
		/**
		 * One lock guards all three maps, so a reader never sees an add in progress: it sees the
		 * maps either before or after all three puts of that add.
		 */
		private ReadWriteLock rwlock = new ReentrantReadWriteLock();

		// Hash: map of memberType unique name and memberType instance
		private HashMap<String, MemberType> nameToMemberTypeInstances = Maps.newHashMap();

		// Hash: map of memberType id and memberType instance
		private HashMap<Short, MemberType> idToMemberTypeInstances = Maps.newHashMap();

		// hash map of issued member type XML strings mapped to member type names
		private HashMap<String, String> nameToMemberTypeXML = Maps.newHashMap();

		/**
		 * Adds a memberType to the cache.
		 * 
		 * @param memberType
		 *            the memberType instance to be added to the cache.
		 * @param memberTypeXml
		 *            the XML of the memberType.
		 */
		public void addMemberType(MemberType memberType, String memberTypeXml) {
			// The write lock excludes every reader while the name, id and XML maps are updated;
			// adding again under the same name or id replaces the earlier entry for that key.
			rwlock.writeLock().lock();
			try {
				nameToMemberTypeInstances.put(memberType.getName(), memberType);
				idToMemberTypeInstances.put(memberType.getId(), memberType);
				nameToMemberTypeXML.put(memberType.getName(), memberTypeXml);
			} finally {
				rwlock.writeLock().unlock();
			}
		}

		/**
		 * Retrieves a memberType from the cache.
		 * 
		 * @param memberTypeName
		 *            the memberType unique name.
		 * @return the memberType instance matching the memberType name.
		 */
		public MemberType getMemberTypeByName(String memberTypeName) {
			// Several threads can hold the read lock at once, so lookups run alongside each other
			// but wait while an add holds the write lock.
			rwlock.readLock().lock();
			try {
				return nameToMemberTypeInstances.get(memberTypeName);
			} finally {
				rwlock.readLock().unlock();
			}
		}

		/**
		 * Retrieves a memberTypeXML model from the cache.
		 * 
		 * @param memberTypeName
		 *            the memberType unique name.
		 * @return the memberTypeXML instance matching the memberType name.
		 */
		public String getMemberTypeXMLByName(String memberTypeName) {
			rwlock.readLock().lock();
			try {
				return nameToMemberTypeXML.get(memberTypeName);
			} finally {
				rwlock.readLock().unlock();
			}
		}

		/**
		 * Retrieves a memberType from the cache.
		 * 
		 * @param id
		 *            the memberType identifier.
		 * @return the memberType instance matching the memberType identifier.
		 */
		public MemberType getMemberTypeByID(short id) {
			rwlock.readLock().lock();
			try {
				return idToMemberTypeInstances.get(id);
			} finally {
				rwlock.readLock().unlock();
			}
		}

		/**
		 * @return the memberType instances in the cache.
		 */
		public HashMap<String, MemberType> getNameToMemberTypeInstances() {
			// Returns the map field itself, not a copy.
			return nameToMemberTypeInstances;
		}

		/**
		 * @return the memberType instances in the cache.
		 */
		public HashMap<Short, MemberType> getIdToMemberTypeInstances() {
			return idToMemberTypeInstances;
		}

		public HashMap<String, String> getNameToMemberTypeXML() {
			return nameToMemberTypeXML;
		}
	}
	
	private MemberType retrieveMemberTypeByName (String memberTypeName) throws PlatformException {
		
		// Posts the name to /getMemberTypeByName and unwraps the MemberType from the response; the
		// public getByName decides what happens if this throws.
		final MemberTypeRequestByName requestBody = new MemberTypeRequestByName(memberTypeName);
		final MemberTypeResponse response = doPostRequest(MEMBERTYPE + "/getMemberTypeByName", requestBody,
				MemberTypeRequestByName.class, MemberTypeResponse.class);
		return response.getMemberType();
	}

	private MemberType retrieveMemberTypeById (short id) throws PlatformException {
		
		// Posts the id to /getMemberTypeById and unwraps the MemberType; getById applies the
		// exceptionIfNull handling around this call.
		final MemberTypeRequestById requestBody = new MemberTypeRequestById(id);
		final MemberTypeResponse response = doPostRequest(MEMBERTYPE + "/getMemberTypeById", requestBody,
				MemberTypeRequestById.class, MemberTypeResponse.class);
		return response.getMemberType();
	}
	
	private void addMemberType (String memberTypeXmlString) throws PlatformException {
		
		final MemberTypesXMLRequest requestBody = new MemberTypesXMLRequest(memberTypeXmlString);
		doPostRequest(MEMBERTYPE + "/addNewMemberType", requestBody, MemberTypesXMLRequest.class, EmptyReqRes.class);
	}
	
	private void addMemberType(MemberType memberType, short id) throws PlatformException {
		
		// The XML sent is the marshalled Membertypes wrapper holding this single member type, and
		// the id travels alongside it in the MemberTypeRequest.
		final String memberTypeXml = MemberTypeRemoteClient.memberTypeToXmlSchema(memberType);		
		final MemberTypeRequest requestBody = new MemberTypeRequest(memberTypeXml, id);
		doPostRequest(MEMBERTYPE + "/addMemberTypeWithId", requestBody, MemberTypeRequest.class, EmptyReqRes.class);
	}
	
	/**
	 * @param memberType
	 *            the MemberType data model to convert to XML.
	 * 
	 */
	public static String memberTypeToXmlSchema(MemberType memberType) throws PlatformException {
		// A single member type is wrapped in a one-element list so that convertToJAXBObject can
		// produce the Membertypes container with one entry.
		Membertypes outputMemberTypes = convertToJAXBObject(Lists.newArrayList(memberType));

		try {
			// A new JAXBContext for the Membertypes class is created on each call.
			JAXBContext context = JAXBContext.newInstance(Membertypes.class);
			StringWriter stringWriter = new StringWriter();
			final Marshaller marshaller = context.createMarshaller();
			// This property of the JAXB reference implementation leaves out the leading XML
			// declaration, so the output starts directly with the root element.
			marshaller.setProperty("com.sun.xml.bind.xmlDeclaration", Boolean.FALSE);
			marshaller.marshal(outputMemberTypes, stringWriter);
			return stringWriter.toString();
		} catch (JAXBException e) {
			// Only the message of the JAXBException is kept in the PlatformException; the
			// exception itself is not attached as a cause.
			throw new PlatformException(e.getMessage());
		}
	}

	private static Membertypes convertToJAXBObject(List<MemberType> memberTypes) {

		// A fresh factory is made for each conversion, and the converted members are added through
		// getMembertype() in the order of the input list.
		final Membertypes outputMemberTypes = new MemberTypesObjectFactory().createMembertypes();
		for (MemberType memberType : memberTypes) {
			final Membertype convertedMemberType = convertMemberType(memberType);
			outputMemberTypes.getMembertype().add(convertedMemberType);
		}

		return outputMemberTypes;
	}

	private static Membertype convertMemberType(MemberType memberType) {

		final Membertype outputMemberType = new MemberTypesObjectFactory().createMembertype();

		outputMemberType.setName(memberType.getName());
		outputMemberType.setDisplayName(memberType.getDisplayName());
		// The data type is written as its lower-cased name: a data type whose getName() returns
		// Integer is written as integer.
		outputMemberType.setDataType(memberType.getDataType().getName().toLowerCase());
		
		// Optional fields held in wrapper types, such as the description and the Boolean flags,
		// are set only when non-null and are left unset otherwise.
		final String description = memberType.getDescription();
		if (description != null) {
			outputMemberType.setDescription(description);
		}
		
		final Boolean canUseForVariableClassification = memberType.getCanUseForVariableClassification();
		if (canUseForVariableClassification != null) {
			outputMemberType.setCanUseForVariableClassification(canUseForVariableClassification);
		}
		
		outputMemberType.setLastModifiedBy(memberType.getLastModifiedBy());
		outputMemberType.setLastModified(memberType.getLastModified());
		
		final Boolean isResolvable = memberType.isResolvable();
		if (isResolvable != null) {
			outputMemberType.setIsResolvable(isResolvable);
		}
		final Boolean isStoredToCDS = memberType.isStoredToCDS();
		if (isStoredToCDS != null) {
			outputMemberType.setIsStoredToCDS(isStoredToCDS);
		}
		
		final String enumTypeName = memberType.getEnumTypeName();
		// The enum type name is handled differently: a null value becomes the empty string, so
		// this field is always set.
		if (enumTypeName == null) {
			outputMemberType.setEnumTypeName("");
		} else {
			outputMemberType.setEnumTypeName(enumTypeName);
		}
				
		final Boolean shouldBeIndexed = memberType.isIndexed();
		if (shouldBeIndexed != null) {
			outputMemberType.setIsIndexed(shouldBeIndexed);
		}
		
		outputMemberType.setCanHaveMultipleValues(memberType.isCanHaveMultipleValues());
		
		final Boolean hasInfrequentlySharedValues = memberType.getHasInfrequentlySharedValues();
		if (hasInfrequentlySharedValues != null) {
			outputMemberType.setHasInfrequentlySharedValues(hasInfrequentlySharedValues);
		}
		
		final String identifierTypeClass = memberType.getIdentifierTypeClass();
		if (identifierTypeClass != null) {
			outputMemberType.setIdentifierTypeClass(identifierTypeClass);
		}
				
		// These flags, like canHaveMultipleValues above, are copied without a null test, unlike
		// the Boolean fields handled earlier.
		outputMemberType.setIsOptionProperty(memberType.isOptionProperty());
		outputMemberType.setIsIdentifier(memberType.isIdentifier());
		outputMemberType.setIsPersonallyIdentifiableData(memberType.isPersonallyIdentifiableData());
		outputMemberType.setIsStored(memberType.isStored());
		outputMemberType.setIsTextual(memberType.isTextual());
		
		final RetentionPolicy retentionPolicy = memberType.getRetentionPolicy();
		if (retentionPolicy != null) {
			// The retention policy is written with name(), so the text is exactly the
			// RetentionPolicy constant's identifier.
			outputMemberType.setRetentionPolicy(retentionPolicy.name());
		}
		
		// The Integer limit is copied only when present, following the same rule as the other
		// optional fields.
		final Integer maxCooccurringIdentifiers = memberType.getMaxCooccurringIdentifiers();
		if (maxCooccurringIdentifiers != null) {
			outputMemberType.setMaxCooccurringIdentifiers(maxCooccurringIdentifiers);
		}

		return outputMemberType;
	}

	@Override
	public void updateMemberTypeFromFile(String xmlFilePath) throws PlatformException {
		if (xmlFilePath == null || xmlFilePath.trim().isEmpty()) {
			throw new PlatformException("File path empty or null. Please choose a file");
		}
		final String memberTypeXmlString = readXmlFile(xmlFilePath);
		// Updates are posted as raw XML to /updateMemberType without an id, in the same way as the
		// file-based add.
		updateMemberType(memberTypeXmlString);
	}
	
	private void updateMemberType(String memberTypeXmlString) throws PlatformException {

		final MemberTypesXMLRequest requestBody = new MemberTypesXMLRequest(memberTypeXmlString);
		doPostRequest(MEMBERTYPE + "/updateMemberType", requestBody, MemberTypesXMLRequest.class, EmptyReqRes.class);		
	}
}
