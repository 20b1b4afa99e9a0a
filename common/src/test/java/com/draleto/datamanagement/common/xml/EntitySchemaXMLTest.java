/*
 * Tests EntitySchemaXML.parseXML against one sample schema that uses every part: root attributes,
 * a base schema, a dynamic property and the four member kinds. A second test feeds it variants
 * that break either the schema rules or the XML itself, and expects each one to be refused with
 * SCHEMA_VALIDATION_ERROR.
 */
package com.draleto.datamanagement.common.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;

import java.util.List;

import org.junit.Test;

public class EntitySchemaXMLTest {

	/**
	 * Members appear in the order key, member, computedMember, enrichedMember; the first test
	 * relies on that order when it casts each list entry.
	 */
	private static final String ENTITY_XML = "<?xml version=\"1.0\"?>"
			+ "<EntitySchema name=\"Customer\" version=\"1.0.0.0\" group=\"Shop\" displayName=\"Client\" assignableTo=\"A,B\">"
			+ "<baseSchema name=\"Person\" version=\"1.0.0.0\"/>"
			+ "<dynamicProperties><dynamicProperty name=\"region\" value=\"EU\" valueType=\"string\"/></dynamicProperties>"
			+ "<members>"
			+ "<key name=\"CustomerId\"/>"
			+ "<member name=\"Name\" referencedEntityName=\"Person\" referencedEntityVersion=\"1.0.0.0\" referencedMemberName=\"Name\"/>"
			+ "<computedMember name=\"Score\" ruleId=\"rule1\" ruleOrder=\"2\" overwriteExisting=\"true\"/>"
			+ "<enrichedMember name=\"LevelName\" lookupKey=\"Level\" targetMemberName=\"Title\"/>"
			+ "</members></EntitySchema>";

	@Test
	public void parseXMLReadsEveryPartOfTheSchema() throws Exception {
		EntitySchemaXML schema = EntitySchemaXML.parseXML(ENTITY_XML);

		assertEquals("Customer", schema.getName());
		assertEquals("1.0.0.0", schema.getVersion());
		assertEquals("Shop", schema.getGroup());
		assertEquals("Client", schema.getDisplayName());
		assertEquals("A,B", schema.getAssignableTo());
		assertEquals("Person", schema.getBaseSchema().getName());
		EntitySchemaXML.DynamicProperties.DynamicProperty property = schema.getDynamicProperties().getDynamicProperty().get(0);
		assertEquals("region", property.getName());
		assertEquals("EU", property.getValue());
		assertEquals("string", property.getValueType());

		// getAllMemberList holds all member kinds in one list in document order, so index 0 is the
		// key and index 3 the enriched member.
		List<Object> members = schema.getMembers().getAllMemberList();
		assertEquals(4, members.size());
		assertEquals("CustomerId", ((EntitySchemaXML.Members.Key) members.get(0)).getName());
		EntitySchemaXML.Members.Member member = (EntitySchemaXML.Members.Member) members.get(1);
		assertEquals("Person", member.getReferencedEntityName());
		assertEquals("Name", member.getReferencedMemberName());
		EntitySchemaXML.Members.ComputedMember computed = (EntitySchemaXML.Members.ComputedMember) members.get(2);
		assertEquals("rule1", computed.getRuleId());
		// ruleOrder and overwriteExisting come back as a number and a boolean, not as text.
		assertEquals(2, computed.getRuleOrder());
		assertTrue(computed.isOverwriteExisting());
		EntitySchemaXML.Members.EnrichedMember enriched = (EntitySchemaXML.Members.EnrichedMember) members.get(3);
		assertEquals("Level", enriched.getLookupKey());
		assertEquals("Title", enriched.getTargetMemberName());
	}

	@Test
	public void parseXMLRefusesXmlThatBreaksTheSchema() {
		// The four variants drop a member's required name, drop the group attribute, use an
		// element not allowed inside members, and cut the document off so it is not well-formed
		// XML.
		String[] invalid = {
				ENTITY_XML.replace("<member name=\"Name\"", "<member"),
				ENTITY_XML.replace(" group=\"Shop\"", ""),
				ENTITY_XML.replace("<key name=\"CustomerId\"/>", "<attribute name=\"CustomerId\"/>"),
				"<EntitySchema name=\"x\""};
		for (String xml : invalid) {
			try {
				EntitySchemaXML.parseXML(xml);
				fail("accepted " + xml);
			} catch (PlatformException e) {
				assertEquals(DataManagement.SCHEMA_VALIDATION_ERROR, e.getStatus());
			}
		}
	}
}
