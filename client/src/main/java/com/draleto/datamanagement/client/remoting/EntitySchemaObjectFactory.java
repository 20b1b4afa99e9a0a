package com.draleto.datamanagement.client.remoting;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the com.draleto.datamanagement.client.remoting
 * package.
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class EntitySchemaObjectFactory {

	/**
	 * Create a new ObjectFactory that can be used to create new instances of
	 * schema derived classes for package:
	 * com.draleto.datamanagement.client.remoting
	 * 
	 */
	public EntitySchemaObjectFactory() {
	}

	/**
	 * Create an instance of
	 * {@link EntitySchema.Members.Member}
	 * 
	 */
	public EntitySchema.Members.Member createEntitySchemaMembersMember() {
		// Each create method returns a new instance with every field null; nothing is shared
		// between calls.
		return new EntitySchema.Members.Member();
	}

	/**
	 * Create an instance of {@link EntitySchema.Members.Key }
	 * 
	 */
	public EntitySchema.Members.Key createEntitySchemaMembersKey() {
		return new EntitySchema.Members.Key();
	}

	/**
	 * Create an instance of
	 * {@link EntitySchema.Members
	 * }
	 * 
	 */
	public EntitySchema.Members createEntitySchemaMembers() {
		// The list inside stays unallocated until getKeyOrMemberOrComputedMember is first called.
		return new EntitySchema.Members();
	}

	/**
	 * Create an instance of {@link EntitySchema.DynamicProperties }
	 * 
	 */
	public EntitySchema.DynamicProperties createEntitySchemaDynamicProperties() {
		// Its list is allocated on the first getDynamicProperty call.
		return new EntitySchema.DynamicProperties();
	}

	/**
	 * Create an instance of
	 * {@link EntitySchema }
	 * 
	 */
	public EntitySchema createEntitySchema() {
		// The new schema lacks the required members element and the name, version and group
		// attributes until they are set.
		return new EntitySchema();
	}

	/**
	 * Create an instance of
	 * {@link EntitySchema.DynamicProperties.DynamicProperty
	 * }
	 * 
	 */
	public EntitySchema.DynamicProperties.DynamicProperty createEntitySchemaDynamicPropertiesDynamicProperty() {
		return new EntitySchema.DynamicProperties.DynamicProperty();
	}

	/**
	 * Create an instance of
	 * {@link EntitySchema.Members
	 * .EnrichedMember }
	 * 
	 */
	public EntitySchema.Members.EnrichedMember createEntitySchemaMembersEnrichedMember() {
		return new EntitySchema.Members.EnrichedMember();
	}

	/**
	 * Create an instance of
	 * {@link EntitySchema.Members
	 * .ComputedMember }
	 * 
	 */
	public EntitySchema.Members.ComputedMember createEntitySchemaMembersComputedMember() {
		// Until set, this member reports overwriteExisting as false and ruleOrder as 0 while its
		// fields stay null.
		return new EntitySchema.Members.ComputedMember();
	}

	/**
	 * Create an instance of {@link EntitySchema.BaseSchema }
	 * 
	 */
	public EntitySchema.BaseSchema createEntitySchemaBaseSchema() {
		return new EntitySchema.BaseSchema();
	}

}
