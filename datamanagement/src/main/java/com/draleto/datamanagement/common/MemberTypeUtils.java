/*
 * Turns member type XML fragments into MemberType beans and checks changes between two versions of
 * one. buildMemberTypeFromXMLSchema drives the path: each fragment is re-serialized without an XML
 * declaration, and all are joined under a membertypes root. The joined text is parsed with a
 * DocumentBuilder that validates against an XSD read from the classpath, and a blank displayName
 * is filled from the name. Then the first membertype element's attributes are copied into a
 * MemberType.Builder. The compiled XSD is cached in one static field shared by all threads, and
 * the nested validation class compares a new member type with an existing one, throwing
 * PlatformException on a disallowed change.
 */
package com.draleto.datamanagement.common;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;
import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;
import com.draleto.datamodel.schemas.types.RefDataMode;
import com.draleto.datamodel.schemas.types.RetentionPolicy;
import com.google.common.collect.Lists;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;
import org.xml.sax.helpers.DefaultHandler;

public class MemberTypeUtils {
	
	protected final static BaseLogger logger = BaseLoggerFactory.getLogger(MemberTypeUtils.class);
	
	/**
	 * Root element name that wraps every batch of fragments before validation; the literal open
	 * and close tags below are built from it.
	 */
	public final static String MEMBER_TYPES_SCHEMA = "membertypes";
	
	/**
	 * Element and attribute names read from each membertype element; getAttribute is called with
	 * these exact strings, so a rename here must match the XSD and the stored XML.
	 */
	public final static String MEMBER_TYPE = "membertype";
	public final static String NAME = "name";
	public final static String DISPLAY_NAME = "displayName";
	public final static String DATA_TYPE = "dataType";
	private final static String CAN_HAVE_MULTIPLE_VALUES = "canHaveMultipleValues";
	private final static String DESCRIPTION = "description";
	private final static String IS_PERSONALLY_IDENTIFIABLE_DATA = "isPersonallyIdentifiableData";
	public final static String ENUM_TYPE_NAME = "enumTypeName";
	public final static String IS_TEXTUAL = "isTextual";
    private final static String IS_INDEXED = "isIndexed";
    private final static String IS_STORED = "isStored";
    private final static String CAN_USE_FOR_VARIABLE_CLASSIFICATION = "canUseForVariableClassification";
    public final static String HAS_INFREQUENTLY_SHARED_VALUES = "hasInfrequentlySharedValues";
    public final static String IS_IDENTIFIER = "isIdentifier";
    public final static String IDENTIFIER_TYPE_CLASS = "identifierTypeClass";
    private final static String IS_OPTION_PROPERTY = "isOptionProperty";
    private final static String RETENTION_POLICY = "retentionPolicy";
    
    /**
     * Used by addMemberTypesRootElement, e.g. two fragments become <membertypes><membertype
     * .../><membertype .../></membertypes>.
     */
    private final static String MEMBER_TYPES_ROOT_ELEMENT = "<" + MEMBER_TYPES_SCHEMA + ">";
	private final static String MEMBER_TYPES_END_ROOT_ELEMENT = "</" + MEMBER_TYPES_SCHEMA + ">";
	
    /**
     * Classpath resource name of the XSD, resolved through the current thread's context class
     * loader.
     */
    public final static String MEMBER_TYPE_XSD_FILE_NAME = "MemberTypesStructure.xsd.xml";
    
	// member type definition constants

    private final static String IS_STORED_TO_CDS = "isStoredToCDS";
    private final static String IS_RESOLVABLE = "isResolvable";
    private final static String LAST_MODIFIED_BY = "lastModifiedBy";
    private final static String LAST_MODIFIED = "lastModified";

    private final static String IS_REF_DATA = "isRefData";
    private final static String REF_DATA_NAME = "refDataName";
    private final static String REF_DATA_MODE = "refDataMode";
    
    public final static long FIXED_VERSION = Version.convertToLong("1.0.0.0");
	public final static List<String> forbiddenNames = Lists.newArrayList("class", "campaign",
		"name", "displayName", "location", "externalName");	
	public final static List<String> forbiddenDisplayNames = Lists.newArrayList("Description",
		"Campaign Name", "Location Name");

	
    // Schema validation for Member Types


    public static InputStream getMemberTypeXSDSchema() {
        // Returns null when the resource is absent, per ClassLoader.getResourceAsStream.
        return Thread.currentThread().getContextClassLoader().getResourceAsStream(MEMBER_TYPE_XSD_FILE_NAME);
    }
    
    
    /**
     * The single fragment is wrapped in a one-element list so it takes the same wrap-and-validate
     * path as a batch; the id comes from the SchemaXmlAndId, not from the XML.
     */
    public static MemberType buildMemberTypeFromXMLSchema (SchemaXmlAndId schemaAndId) throws PlatformException, IOException, SAXException {

        // validate
       Document document = buildDocumentFromMemberTypesXml(Lists.newArrayList(schemaAndId.getXml()));

       // transform to bean
       MemberType memberType = getMemberTypeFromXmlDocument( document, schemaAndId.getId() );
       return memberType;

    }

    
    
/**
     * Cached Schema Creation 
     */	
	private static volatile Schema schema;   
    /**
     * Double-checked locking: the volatile field makes a schema built inside the lock visible to
     * threads that read it without locking, and the second null check stops two threads that both
     * saw null from compiling the XSD twice. If newSchema throws, the field stays null and the
     * next call tries again.
     */
    private static Schema getMemberTypeSchema() throws SAXException {
		if (schema == null)
		{
			synchronized (MemberTypeUtils.class)
			{
				if (schema == null)
				{
					InputStream xsdSchema = getMemberTypeXSDSchema();
		    		// A W3C XML Schema factory, so the resource is read as an XSD.
		    		SchemaFactory factory = SchemaFactory.newInstance( XMLConstants.W3C_XML_SCHEMA_NS_URI );
		    		schema = factory.newSchema(new StreamSource(xsdSchema));
				}
			}
		}          
		return schema;
    }
    
    /**
     * Order matters: fragments are re-serialized without declarations first, so joining them never
     * puts an XML declaration inside the root, and the joined text is then parsed once against the
     * XSD. SAX, parser-setup and I/O failures, including validation errors, become a
     * PlatformException carrying only the message. An empty list makes addMemberTypesRootElement
     * return null, so parseDocumentFromString fails with a NullPointerException, which is not
     * wrapped.
     */
    public static Document buildDocumentFromMemberTypesXml(
    		List<String> memberTypeXMLs) throws PlatformException{
    	
		List<String> xmls = Lists.newArrayList();
		try {
			// Not indented
			for (String memberTypeXML : memberTypeXMLs)
			{
				// Identity transform with indent off; a malformed fragment fails here with a
				// PlatformException before any schema check.
				String convertedMemberTypeXml = transformXmlToString(memberTypeXML, false);
				xmls.add(convertedMemberTypeXml);
			}
			String memberTypes = addMemberTypesRootElement(xmls);

			// A new DocumentBuilder is made on each call; only the compiled Schema is shared.
			DocumentBuilder documentBuilder = buildDocumentFromXSD(getMemberTypeSchema());
			Document document = parseDocumentFromString(documentBuilder, memberTypes);

			return document;
		} catch (SAXException e){
			throw new PlatformException(e.getMessage());
		} catch (ParserConfigurationException e){
			throw new PlatformException(e.getMessage());
		} catch (IOException e){
			throw new PlatformException(e.getMessage());
		}

	}
    
    /**
     * Helper Method to simplify Transformer Creation During Transformations
     */
    public static Transformer createTransformer(boolean indent) throws TransformerConfigurationException {
    	
        // A fresh factory and transformer on each call, so no Transformer instance is shared
        // between callers or threads.
        TransformerFactory tf = TransformerFactory.newInstance(); 
        // Do not resolve external DTDs or stylesheets from the input
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_DTD, "");
        tf.setAttribute(XMLConstants.ACCESS_EXTERNAL_STYLESHEET, "");
        Transformer transformer = tf.newTransformer();   
        // Leaving out the declaration is what lets the outputs be joined under one root element.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        
        // Indenting is applied only on request; buildDocumentFromMemberTypesXml always passes
        // false.
        if (indent) {
        	transformer.setOutputProperty(OutputKeys.INDENT, "yes");
        }
        
        return transformer;
    }
    
	/**
	 * Serializes a whole DOM with the same settings; TransformerConfigurationException is a
	 * TransformerException, so setup failures are also turned into PlatformException.
	 */
	public static String transformXmlToString(Document document, boolean indent) throws PlatformException{
		
		try {
			Transformer transformer = createTransformer(indent);
			StringWriter writer    = new StringWriter();
			transformer.transform(new DOMSource(document), new StreamResult(writer));
			return writer.getBuffer().toString();
		} catch (TransformerException e){
			throw new PlatformException(e.getMessage());
		}
	}
	
    public static String transformXmlToString(String XML, boolean indent) throws PlatformException{
		
		try {
			Transformer transformer = createTransformer(indent);
	        StringWriter writer    = new StringWriter();
			// The string is encoded as UTF-8 bytes and read back as a stream source.
			InputStream stream = new ByteArrayInputStream(XML.getBytes(Charset.forName("UTF-8")));
			transformer.transform(new StreamSource(stream), new StreamResult(writer));
			return writer.getBuffer().toString();
		} catch (TransformerException e){
			throw new PlatformException(e.getMessage());
		}
	}
	

    /**
     * Validation against the builder's schema happens during parse, so an invalid document throws
     * before the displayName defaults are applied.
     */
    public static Document parseDocumentFromString ( 
    		DocumentBuilder documentBuilder, 
    		String xml ) 
				throws SAXException, IOException 
    {
    	ByteArrayInputStream xmlBytes = new ByteArrayInputStream(xml.getBytes(Charset.forName("UTF-8")));
    	Document xmlDocument = documentBuilder.parse( xmlBytes );
    	// Adding a displayName based on name 
    	
    	Element docElem = xmlDocument.getDocumentElement();
    	// getElementsByTagName searches all descendants, not only direct children of the root.
    	NodeList memberTypesList = docElem.getElementsByTagName(MEMBER_TYPE);
    	for ( int i = 0; i < memberTypesList.getLength(); i++ ) {
    		Element memberTypeNode = (Element) memberTypesList.item(i);
    		String displayName = memberTypeNode.getAttribute(DISPLAY_NAME);
    		// DOM getAttribute returns an empty string for a missing attribute, so the trim check
    		// catches both absent and blank values; e.g. name="age" with displayName="  " ends
    		// with displayName="age".
    		if ( ( displayName == null ) || displayName.trim().isEmpty() ) {
    			String memberTypeName = memberTypeNode.getAttribute(NAME);
    			memberTypeNode.setAttribute(DISPLAY_NAME, memberTypeName);
    		}
    	}

    	return xmlDocument;
    }


    /**
     * Reads only the first membertype element, so further fragments in the document are ignored,
     * and the id is supplied by the caller. A document with no membertype element gives a null
     * element and a NullPointerException.
     */
    public static MemberType getMemberTypeFromXmlDocument ( 
    		Document xmlDocument, 
    		short memberTypeID) {
    	
    	Element element = (Element) xmlDocument.getElementsByTagName(MEMBER_TYPE).item(0);
    	String memberTypeName = element.getAttribute(NAME);
        String displayName = element.getAttribute(DISPLAY_NAME);
    	// Repeats the displayName default so documents not parsed through parseDocumentFromString
    	// also get one.
    	if ( ( displayName == null ) || displayName.trim().isEmpty() ) {
    		displayName = memberTypeName;
    	}
        MemberDataType memberDataType = MemberDataType.valueByName ( element.getAttribute(DATA_TYPE) );
        // Boolean.valueOf gives true only for a case-insensitive "true"; an absent attribute
        // (empty string) or any other text gives false.
        Boolean canHaveMultipleValues = Boolean.valueOf ( element.getAttribute(CAN_HAVE_MULTIPLE_VALUES) );
        String description = element.getAttribute(DESCRIPTION);
        Boolean isPersonallyIdentifiableData = Boolean.valueOf ( element.getAttribute (  IS_PERSONALLY_IDENTIFIABLE_DATA ) );
        String enumTypeName = element.getAttribute(ENUM_TYPE_NAME);
		// An empty enum type name becomes null, while identifierTypeClass and refDataName keep
		// empty strings when absent.
		if (enumTypeName.isEmpty())
			enumTypeName = null;
		Boolean isStoredToCDS = Boolean.valueOf(element.getAttribute(IS_STORED_TO_CDS));
		Boolean isResolvable = Boolean.valueOf(element.getAttribute(IS_RESOLVABLE));
		Boolean isTextual = Boolean.valueOf(element.getAttribute(IS_TEXTUAL));
		Boolean isIndexed = Boolean.valueOf(element.getAttribute(IS_INDEXED));
        Boolean isStored = Boolean.valueOf(element.getAttribute(IS_STORED));
        Boolean canUseForVariableClassification = Boolean.valueOf(element.getAttribute(CAN_USE_FOR_VARIABLE_CLASSIFICATION));
		Boolean hasInfrequentlySharedValues = Boolean.valueOf ( element.getAttribute (  HAS_INFREQUENTLY_SHARED_VALUES ));
		Boolean isIdentifier = Boolean.valueOf ( element.getAttribute (  IS_IDENTIFIER ));
		String identifierTypeClass = element.getAttribute(IDENTIFIER_TYPE_CLASS);
		Boolean isOptionProperty = Boolean.valueOf ( element.getAttribute (  IS_OPTION_PROPERTY ) );
		String retention = element.getAttribute(RETENTION_POLICY);
        Boolean isRefData = Boolean.valueOf ( element.getAttribute (  IS_REF_DATA ) );
        String refDataName = element.getAttribute(REF_DATA_NAME);
        RefDataMode refDataMode = RefDataMode.valueByName (element.getAttribute(REF_DATA_MODE) );
		RetentionPolicy retentionPolicy;
		// A missing retentionPolicy defaults to RETAIN_EVERY_CHANGE; a present value must match an
		// enum constant name exactly, or valueOf throws IllegalArgumentException.
		if(retention.isEmpty())
		{
			retentionPolicy = RetentionPolicy.RETAIN_EVERY_CHANGE;
		} else{
			retentionPolicy = RetentionPolicy.valueOf ( retention );
		}
		

        // The constructor takes the name, id, data type and multi-value flag; every other property
        // is set by the chained setters below.
        MemberType.Builder builder = new MemberType.Builder(memberTypeName, memberTypeID, memberDataType, canHaveMultipleValues);
        
        String lastModified = element.getAttribute(LAST_MODIFIED);
    	// Both last-modified fields are set only when present, leaving the builder's values
    	// otherwise; non-numeric lastModified text throws NumberFormatException.
    	if (lastModified != null && !lastModified.isEmpty())
    	{
    		builder.setLastModifiedTS(Long.parseLong(lastModified));
    	}
    	String lastModifiedBy = element.getAttribute(LAST_MODIFIED_BY);
    	if (lastModifiedBy != null && !lastModifiedBy.isEmpty())
    	{
    		builder.setLastModifiedBy(lastModifiedBy);
    	}

    	return builder.setDisplayName(displayName)
	    	  	.setDescription(description)
	    	  	.setPersonalIdentifiableData(isPersonallyIdentifiableData)
	    	  	.setEnumTypeName(enumTypeName)
				.setTextual(isTextual)
				.setIndexed(isIndexed)
                .setStored(isStored)
                .setCanUseForVariableClassification(canUseForVariableClassification)
				.setHasInfrequentlySharedValues(hasInfrequentlySharedValues)
				.setIdentifier(isIdentifier)
				.setIdentifierTypeClass(identifierTypeClass)
				.setIsOptionProperty(isOptionProperty)
				.setRetentionPolicy(retentionPolicy)
				.setIsStoredToCDS(isStoredToCDS)
				.setIsResolvable(isResolvable)
				.setRefData(isRefData)
                .setRefDataName(refDataName)
                .setRefDataMode(refDataMode)
	                .build();
	}
	
	public static class MemberTypeValidationUtils {
		
		/**
		 * Checks eight properties in order and stops at the first difference. The caught message
		 * is rewrapped, e.g. 'Failed to modify "age": DataType is an unmodifiable property. Only
		 * isTextual, isIndexed and IsStored can be changed on Member Types. '.
		 */
		public static void validateUnmodifiableMemberTypeAttributes(MemberType newMemberType, MemberType existingMemberType) throws PlatformException {

			// If any of these unmodifiable fields are different -> reject the importation
			
			try {
				
				verifyEquals(newMemberType.getName(), existingMemberType.getName(), "Name");
				verifyEquals(newMemberType.getDataType(), existingMemberType.getDataType(), "DataType");
				verifyEquals(newMemberType.getRetentionPolicy(), existingMemberType.getRetentionPolicy(), "RetentionPolicy");
				verifyEquals(newMemberType.getEnumTypeName(), existingMemberType.getEnumTypeName(), "EnumTypeName");
				verifyEquals(newMemberType.isIdentifier(), existingMemberType.isIdentifier(), "isIdentifier");
				verifyEquals(newMemberType.getIdentifierTypeClass(), existingMemberType.getIdentifierTypeClass(), "IdentifierTypeClass");
				verifyEquals(newMemberType.isCanHaveMultipleValues(), existingMemberType.isCanHaveMultipleValues(), "CanHaveMultipleValues");
				verifyEquals(newMemberType.isPersonallyIdentifiableData(), existingMemberType.isPersonallyIdentifiableData(), "PersonallyIdentifiableData");
				
			} catch (PlatformException e){
				throw new PlatformException("Failed to modify \"" + newMemberType.getName() + "\": " + e.getMessage() + 
						"Only isTextual, isIndexed and IsStored can be changed on Member Types. ");	
			}
			
		}
		
		/**
		 * Null-aware equality: two nulls match, null against non-null fails, otherwise
		 * obj1.equals(obj2) decides.
		 */
		private static void verifyEquals(Object obj1, Object obj2, String propertyName) throws PlatformException {
			
			if (obj1 == null){
				if (obj2 != null)
					throw new PlatformException(propertyName + " is an unmodifiable property. ");
			} else if (!obj1.equals(obj2)){
				throw new PlatformException(propertyName + " is an unmodifiable property. ");
			}
			
		}
		
		public static void validateMemberTypeHasNotBecomeIndexed(MemberType newMemberType, MemberType existingMemberType) throws PlatformException {
			

			// Only a false-to-true change is rejected; turning indexing off or leaving it
			// unchanged passes.
			if (((!existingMemberType.isIndexed()) && (newMemberType.isIndexed())))
				throw new PlatformException(
						"For member type \"" + newMemberType.getName() + "\" the isIndexed property has changed from " + 
						"false to true. It is not possible to change member types to be indexed after they have been created, " +
						"as retrospective indexing of existing data is not currently supported.");
			
		}
		
		public static void validateIsTextual(MemberType newMemberType, MemberType existingMemberType) throws PlatformException{

			// Looks only at the new type: it fails whenever isTextual is true and the data type is
			// not STRING, whether or not isTextual changed; the existing type only supplies the
			// name for the message.
			if((newMemberType.isTextual()) &&(!newMemberType.getDataType().equals( MemberDataType.STRING)) ){
				throw new PlatformException(
						"Cannot change isTextual to true as the existing member type '" + existingMemberType.getName() + "' type that is being updated is not String.");		}
		}
		
		public static void validateIsOptionProperty(MemberType newMemberType, MemberType existingMemberType) throws PlatformException {

			// Only a true-to-false change is rejected; a null existing type, as for a member type
			// with no earlier version, passes.
			if(existingMemberType != null && existingMemberType.isOptionProperty() && !newMemberType.isOptionProperty()){
				throw new PlatformException(
						"Cannot set the isOptionProperty to false when the MemberType has been created with true value. Not allowed");		}
		}
	}
	
    /**
     * An empty list yields null rather than an empty root; otherwise fragments are joined
     * unchanged between the root tags, with no separator or escaping.
     */
    public static String addMemberTypesRootElement ( List<String> membertypes ) {
    	if ( membertypes.isEmpty() )
    		return null;
    	
		StringBuilder memberTypesXML = new StringBuilder ( MEMBER_TYPES_ROOT_ELEMENT );
		for ( String membertype : membertypes )
			memberTypesXML.append( membertype );
		memberTypesXML.append ( MEMBER_TYPES_END_ROOT_ELEMENT );
		return memberTypesXML.toString();
    }
    
    

    public static DocumentBuilder buildDocumentFromXSD ( Schema xsdSchema ) 
        		throws SAXException, ParserConfigurationException 
    {
        // Each parse made by the returned builder is validated against the given schema.
        DocumentBuilderFactory documentBuilderFactory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations to prevent external entity resolution
        documentBuilderFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        documentBuilderFactory.setSchema( xsdSchema );
        DocumentBuilder documentBuilder = documentBuilderFactory.newDocumentBuilder();
        // Fail on XSD validation errors instead of only reporting them
        documentBuilder.setErrorHandler( new DefaultHandler() {
            @Override
            public void error( SAXParseException e ) throws SAXException {
                throw e;
            }
        });
        return documentBuilder;
    }

    
}
