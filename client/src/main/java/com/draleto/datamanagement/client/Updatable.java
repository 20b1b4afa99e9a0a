/*
 * Declares the listener mechanism that schema clients expose. A listener registers through
 * registerForUpdates with a varargs list of UpdateType interests. It then receives SchemaUpdate
 * objects that pair the changed schema with the kind of change.
 */
package com.draleto.datamanagement.client;

import com.draleto.common.util.PlatformException;

public interface Updatable<SCHEMA_TYPE>
{
	public interface SchemaUpdateListener<SCHEMA_TYPE>
	{
		class SchemaUpdate<SCHEMA_TYPE>
		{
			/**
			 * Public final fields with getters; both are set only in the constructor.
			 */
			public final SCHEMA_TYPE schema;
			public final UpdateType updateType;

			public SchemaUpdate(SCHEMA_TYPE schema, UpdateType updateType)
			{
				this.schema = schema;
				this.updateType = updateType;
			}

			public SCHEMA_TYPE getSchema()
			{
				return schema;
			}

			public UpdateType getUpdateType()
			{
				return updateType;
			}
		}

		void onSchemaUpdate(SchemaUpdate<SCHEMA_TYPE> update);
	}

	public enum UpdateType
	{
		NEW,
		NEW_VERSION,
		EDIT,
		DELETE
	}

	public void registerForUpdates(SchemaUpdateListener<SCHEMA_TYPE> listener, UpdateType... interests) throws PlatformException;

}
