/*
 * Every method builds a new remote client on each call and caches nothing, so two calls give two
 * separate instances. The read and writable entity methods construct the same class,
 * EntitySchemaRemoteClient, typed through different interfaces.
 */
package com.draleto.datamanagement.client;

import com.draleto.datamanagement.client.remoting.EntitySchemaRemoteClient;
import com.draleto.datamanagement.client.remoting.EnumRemoteClient;
import com.draleto.datamanagement.client.remoting.MappingSchemaRemoteClient;
import com.draleto.datamanagement.client.remoting.MemberTypeRemoteClient;
import com.draleto.datamanagement.client.remoting.RawSchemaRemoteClient;

/*
 * Creates clients for remote access to schemas, enums and member types.
 */
public class SchemaClientFactory
{

	public MappingSchemaClient createMappingClient()
	{
		return new MappingSchemaRemoteClient();
	}

	public EntitySchemaClient createEntityClient()
	{
		return new EntitySchemaRemoteClient();
	}

	public RawSchemaClient createRawClient()
	{
		return new RawSchemaRemoteClient();
	}

	/**
	 * Declared to return the concrete EnumRemoteClient, not the EnumClient interface.
	 */
	public EnumRemoteClient createEnumClient()
	{
		return new EnumRemoteClient();
	}

	/**
	 * Same class as createEntityClient, exposed through WritableEntitySchemaClient so callers get
	 * the add, update and delete methods.
	 */
	public WritableEntitySchemaClient createWritableEntityClient() {
		return new EntitySchemaRemoteClient();
	}

	public WritableMemberTypeRepository createMemberTypeRepositoryClient() {
		return new MemberTypeRemoteClient();
	}
}
