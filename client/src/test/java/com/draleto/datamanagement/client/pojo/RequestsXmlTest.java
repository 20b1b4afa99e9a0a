/*
 * Round-trips three request objects through BaseSchemaRemoteClient.toXml and back through
 * SchemaUtil.fromXml, then checks that one field of each survives, so the XML writer and reader
 * agree on these classes.
 */
package com.draleto.datamanagement.client.pojo;

import static org.junit.Assert.assertEquals;

import com.draleto.datamanagement.client.SchemaUtil;
import com.draleto.datamanagement.client.pojo.entity.requests.DeleteSchemaRequest;
import com.draleto.datamanagement.client.pojo.membertypes.requests.MemberTypeRequestById;
import com.draleto.datamanagement.client.pojo.requests.SchemaDeletionRequest;
import com.draleto.datamanagement.client.remoting.BaseSchemaRemoteClient;

import org.junit.Test;

/**
 * Requests bound to XML, as their root element annotations intend, and read back.
 */
public class RequestsXmlTest {

	@Test
	public void deleteAndByIdRequestsComeBackFromTheirXml() throws Exception {
		DeleteSchemaRequest delete = SchemaUtil.fromXml(BaseSchemaRemoteClient.toXml(new DeleteSchemaRequest("Person", "1.0.0.0")),
				DeleteSchemaRequest.class);
		assertEquals("1.0.0.0", delete.getSchemaVersion());
		SchemaDeletionRequest deletion = SchemaUtil.fromXml(BaseSchemaRemoteClient.toXml(new SchemaDeletionRequest("BaseRaw", "1.0.0.0")),
				SchemaDeletionRequest.class);
		assertEquals("BaseRaw", deletion.getSchemaName());
		// The int literal must be cast to short, because Java does not narrow an int argument in a
		// constructor call; the expected id is then boxed with Short.valueOf for the comparison.
		MemberTypeRequestById byId = SchemaUtil.fromXml(BaseSchemaRemoteClient.toXml(new MemberTypeRequestById((short) 7)),
				MemberTypeRequestById.class);
		assertEquals(Short.valueOf((short) 7), byId.getId());
	}
}
