/*
 * Tests EntityParser with a raw schema derived from a base, plus a mapping. parseEntity turns a
 * row of raw values into entity fields, and rows that break the raw schema are refused with a
 * specific status. createMapFromRawToEntity refuses export fields that the mapping does not map.
 * parseLine writes entity values in the raw schema's member order, with CCIH_NULL for a missing
 * value.
 */
package com.draleto.datamanagement.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.client.pojo.MappingSchema;
import com.draleto.datamanagement.client.pojo.RawSchema;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class EntityParserTest {

	private static final String BASE_RAW = "<DataSchema name=\"BaseRaw\" type=\"file\" version=\"1.0.0.0\" delimiter=\"|\">"
			+ "<members><member name=\"id\" type=\"string\" description=\"id\" nullable=\"false\"/>"
			+ "<member name=\"name\" type=\"string\" description=\"name\" nullable=\"true\"/></members></DataSchema>";

	private static final String RAW_CUSTOMER = "<DataSchema name=\"RawCustomer\" type=\"file\" version=\"1.0.0.0\" delimiter=\"|\">"
			+ "<baseSchema name=\"BaseRaw\" version=\"1.0.0.0\"/>"
			+ "<members><member name=\"age\" type=\"int\" description=\"age\" nullable=\"true\"/></members></DataSchema>";

	/**
	 * Maps id and age only; the base member name has no entity field.
	 */
	private static final String MAPPING = "<RawEntityMap name=\"CustomerMap\" version=\"1.0.0.0\" raw_schema_name=\"RawCustomer\""
			+ " raw_schema_version=\"1.0.0.0\" entity_schema_name=\"Customer\" entity_schema_version=\"1.0.0.0\"><members>"
			+ "<member raw_field=\"id\" entity_field=\"CustomerId\"/><member raw_field=\"age\" entity_field=\"Age\"/></members></RawEntityMap>";

	private RawSchema rawSchema;
	private MappingSchema mapping;

	@Before
	public void readSchemas() throws Exception {
		rawSchema = SchemaUtil.fromXml(RAW_CUSTOMER, RawSchema.class);
		// The XML only names the base schema, so the base schema object is attached by hand before
		// parsing.
		rawSchema.getBaseSchema().setEntitySchema(SchemaUtil.fromXml(BASE_RAW, RawSchema.class));
		mapping = SchemaUtil.fromXml(MAPPING, MappingSchema.class);
	}

	@Test
	public void parseEntityGivesTheMappedMembersValues() throws Exception {
		// The values follow base members first (id, name), then age. The unmapped name is dropped,
		// so only CustomerId and Age remain.
		Map<String, String> entity = EntityParser.parseEntity(new String[] {"c1", "CCIH_NULL", "42"}, rawSchema, mapping);

		Map<String, String> expected = new HashMap<>();
		expected.put("CustomerId", "c1");
		expected.put("Age", "42");
		assertEquals(expected, entity);
	}

	@Test
	public void parseEntityRefusesRowsThatBreakTheRawSchema() {
		// The first row has two values for three members. The second row gives CCIH_NULL for id,
		// which is not nullable.
		Object[][] rows = {
				{new String[] {"c1", "Ann"}, DataManagement.NUMBER_OF_VALUES_MISMATCH_NUMBER_OF_MEMBERS},
				{new String[] {"CCIH_NULL", "Ann", "42"}, DataManagement.NON_NULLABLE_MEMBER_VALUE_IS_MISSING}};
		for (Object[] row : rows) {
			try {
				EntityParser.parseEntity((String[]) row[0], rawSchema, mapping);
				fail("parsed a row that breaks the schema");
			} catch (PlatformException e) {
				assertEquals(row[1], e.getStatus());
			}
		}
	}

	@Test
	public void exportLineFollowsTheRawSchemaOrderAndRefusesAnUnmappedField() throws Exception {
		// The base schema with a comma delimiter has the member name, which the mapping does not
		// map, so it is refused and the message quotes "name".
		RawSchema export = SchemaUtil.fromXml(BASE_RAW.replace("delimiter=\"|\"", "delimiter=\",\""), RawSchema.class);
		try {
			EntityParser.createMapFromRawToEntity(export, mapping);
			fail("an export field that the mapping does not map was accepted");
		} catch (PlatformException e) {
			assertTrue(e.getMessage().contains("\"name\""));
		}

		// With name swapped for age, the members are id then age. That gives "c1,42", and
		// "c1,CCIH_NULL" once Age is removed from the entity.
		export.getMembers().getMember().remove(1);
		export.getMembers().getMember().add(rawSchema.getMembers().getMember().get(0));
		Map<String, String> rawToEntity = EntityParser.createMapFromRawToEntity(export, mapping);
		Map<String, String> entity = new HashMap<>();
		entity.put("Age", "42");
		entity.put("CustomerId", "c1");
		assertEquals("c1,42", EntityParser.parseLine(export, rawToEntity, entity));
		entity.remove("Age");
		assertEquals("c1,CCIH_NULL", EntityParser.parseLine(export, rawToEntity, entity));
	}
}
