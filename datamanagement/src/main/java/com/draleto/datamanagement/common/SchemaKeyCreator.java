/*
 * Contract for turning a schema descriptor into its storage row key.
 */
package com.draleto.datamanagement.common;

import com.draleto.common.util.PlatformException;

public interface SchemaKeyCreator<SD extends SchemaDescriptor> {
	String createRowKey(SD schemaDescriptor) throws PlatformException;
}
