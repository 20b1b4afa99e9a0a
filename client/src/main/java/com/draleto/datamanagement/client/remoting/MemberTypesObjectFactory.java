package com.draleto.datamanagement.client.remoting;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each
 * Java content interface and Java element interface
 * generated in the generated package.
 * <p>An ObjectFactory allows you to programatically
 * construct new instances of the Java representation
 * for XML content. The Java representation of XML
 * content can consist of schema derived interfaces
 * and classes representing the binding of schema
 * type definitions, element declarations and model
 * groups.  Factory methods for each of these are
 * provided in this class.
 * 
 */
@XmlRegistry
public class MemberTypesObjectFactory {

    /**
     * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.draleto.datamanagement.client.remoting
     * 
     */
    public MemberTypesObjectFactory() {
    }

    /**
     * Create an instance of {@link Membertypes }
     * 
     */
    public Membertypes createMembertypes() {
        // JAXB may call this factory while unmarshalling, so it must return a new, empty instance
        // on every call; a shared instance would be overwritten by the next document.
        return new Membertypes();
    }

    /**
     * Create an instance of {@link Membertype }
     * 
     */
    public Membertype createMembertype() {
        // Same rule for each Membertype: one new object per call, because the unmarshaller fills
        // it in place.
        return new Membertype();
    }
}
