/*
 * Plain holder that pairs a schema name with a schema version. The no-argument constructor leaves
 * both null, and the two-argument constructor sets both.
 */
package com.draleto.datamanagement.common;

public class PlatformSchemaMessage {
	public String getSchemaname() {
		return schemaname;
	}

	public void setSchemaname(String schemaname) {
		this.schemaname = schemaname;
	}

	public String getSchemaversion() {
		return schemaversion;
	}

	public void setSchemaversion(String schemaversion) {
		this.schemaversion = schemaversion;
	}

	private String schemaname;
	private String schemaversion;
	
	public PlatformSchemaMessage() {
	}
	
	public PlatformSchemaMessage(String schemaname, String schemaversion) {
		super();
		this.schemaname = schemaname;
		this.schemaversion = schemaversion;
	}
}
