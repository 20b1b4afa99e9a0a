/*
 * Tests storing and querying raw-to-entity mappings. Before each test a fresh table gets member
 * types, then the Person and Customer entity schemas, then the BaseRaw and RawCustomer raw
 * schemas, because a mapping names a raw schema and an entity schema that are already stored.
 * Tests then add TestSchemas.MAPPING, named CustomerMap, and check the message on its topic,
 * lookups by name, version, raw schema and entity, archiving and forced deletion, and the guards
 * on deleting schemas it uses. They also check the status each validation rule gives, through
 * assertRefused, which turns a refusal into an assertion on its status.
 */
package com.draleto.datamanagement.mappings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.TestSchemas;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.common.PlatformSchemaMessage;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamanagement.entities.EntityHBaseDAL;
import com.draleto.datamanagement.entities.EntityManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManagement;
import com.draleto.datamanagement.rawschemas.RawSchemaManagement;

import java.util.Collections;

import org.junit.Before;
import org.junit.Test;

public class MappingManagementTest {

	/**
	 * The entity schema that TestSchemas.MAPPING maps into; it is the key expected in the map of
	 * entities with mappings.
	 */
	private static final SchemaNameAndVersion CUSTOMER = new SchemaNameAndVersion("Customer", TestSchemas.V1);

	private MappingManagement mappings;
	private RawSchemaManagement rawSchemas;
	private EntityManagement entities;
	private String table;

	@Before
	public void addSchemas() throws Exception {
		table = "MappingManagementTest" + System.nanoTime();
		MemberTypeManagement memberTypes = new MemberTypeManagement(table);
		memberTypes.addNewMemberTypes(TestSchemas.MEMBER_TYPES);
		// The extra SystemID member type is there for the BaseReferenceData entity schema that the
		// last test declares with a SystemID member.
		memberTypes.addNewMemberTypes("<membertypes><membertype name=\"SystemID\" dataType=\"string\"/></membertypes>");
		entities = new EntityManagement(table);
		// init hands these member types to entity management before any entity schema is added.
		entities.init(memberTypes);
		entities.addEntitySchemaXML(TestSchemas.PERSON);
		entities.addEntitySchemaXML(TestSchemas.CUSTOMER);
		rawSchemas = new RawSchemaManagement(table);
		rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW);
		rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER);
		mappings = new MappingManagement(table);
	}

	@Test
	public void addStoresTheMappingAndNotifiesItsTopic() throws Exception {
		// The listener is opened before the add so that the message the add publishes on the topic
		// named by data type, schema name and version can be received.
		try (TestSchemas.TopicListener topic = new TestSchemas.TopicListener("dataType:Mapping.schemaName:CustomerMap.version:1.0.0.0")) {
			mappings.addNewMapping(TestSchemas.MAPPING);
			PlatformSchemaMessage message = JsonHelper.convertFromJson(topic.receive(), PlatformSchemaMessage.class);
			assertEquals("CustomerMap", message.getSchemaname());
		}
		assertEquals(TestSchemas.MAPPING, mappings.getMappingSchemaXml("CustomerMap", TestSchemas.V1));
		// A null version still finds the mapping, which here has only one stored version.
		assertEquals(TestSchemas.MAPPING, mappings.getMappingSchemaXml("CustomerMap", (CharSequence) null));
		// The mapping can also be found by the raw schema and entity schema it connects, each
		// given with its version.
		assertEquals(TestSchemas.MAPPING, mappings.getMappingSchemaXml("RawCustomer", TestSchemas.V1, "Customer", TestSchemas.V1));
		assertEquals(Collections.singletonList(TestSchemas.V1), mappings.getMappingSchemaVersions("CustomerMap"));
	}

	@Test
	public void validateChecksWithoutStoring() throws Exception {
		mappings.validateMappingSchema(TestSchemas.MAPPING);
		// Validation passes yet stores nothing, so the lookup gives null.
		assertNull(mappings.getMappingSchemaXml("CustomerMap", TestSchemas.V1));
	}

	@Test
	public void mappingsAreListedByRawSchemaEntityAndName() throws Exception {
		mappings.addNewMapping(TestSchemas.MAPPING);

		assertEquals(Collections.singletonList(TestSchemas.MAPPING), mappings.getAllMappingSchemaXml("RawCustomer", TestSchemas.V1));
		assertEquals(Collections.singletonList(TestSchemas.MAPPING), mappings.getAllMappingToEntitySchemaXml("Customer", TestSchemas.V1));
		assertEquals(Collections.singletonList(TestSchemas.MAPPING), mappings.getAllMappings());
		assertEquals(Collections.singletonList(new SchemaNameAndVersion("CustomerMap", TestSchemas.V1)),
				mappings.getMappingNamesAndVersions("RawCustomer", TestSchemas.V1));
		assertEquals(Collections.singletonList("CustomerMap"), mappings.getAllMappingNames());
		assertEquals(new EntitySchemaNameAndVersion("Customer", TestSchemas.V1, "Shop"),
				mappings.getEntityNameAndVersion("CustomerMap", TestSchemas.V1));
		// Entities with mappings are keyed by entity name and version, each holding the list of
		// mapping names that target it.
		assertEquals(Collections.singletonMap(CUSTOMER, Collections.singletonList("CustomerMap")), mappings.getAllEntitiesWithMappings());
		assertEquals(Collections.singleton(entities.getEntitySchema("Customer")),
				mappings.getMappedEntitiesFromRawSchema("RawCustomer", TestSchemas.V1));
		assertEquals(Collections.singleton(new EntitySchemaNameAndVersion("Customer", TestSchemas.V1, "Shop")),
				entities.getMappedEntitiesNamesAndVersions("RawCustomer", TestSchemas.V1));
	}

	@Test
	public void schemasThatAMappingUsesAreNotDeleted() throws Exception {
		mappings.addNewMapping(TestSchemas.MAPPING);
		assertRefused(DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED, TestSchemas.MAPPING,
				() -> rawSchemas.deleteRawSchemaXml("RawCustomer", TestSchemas.V1));
		assertRefused(DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED, TestSchemas.MAPPING,
				() -> entities.deleteEntity("Customer", TestSchemas.V1));
		// An EntityManagement built anew over the same table still sees the Customer mapping, so
		// the two refused deletions left it in place.
		assertTrue(new EntityManagement(null, new EntityHBaseDAL(table), null, table).getMappingManagement()
				.getAllEntitiesWithMappings().containsKey(CUSTOMER));
	}

	@Test
	public void deleteArchivesAndForceDeleteRemoves() throws Exception {
		mappings.addNewMapping(TestSchemas.MAPPING);
		// Deleting archives the mapping: it drops out of normal lookups and shows among archived
		// names until the forced delete removes it.
		mappings.deleteMappingSchemaXml("CustomerMap", TestSchemas.V1);
		assertNull(mappings.getMappingSchemaXml("CustomerMap", TestSchemas.V1));
		assertTrue(mappings.getAllMappingSchemaXml("RawCustomer", TestSchemas.V1).isEmpty());
		assertEquals(Collections.singletonList("CustomerMap"), mappings.getAllArchivedMappingNames());

		mappings.forceDeleteMappingSchemaXml("CustomerMap", TestSchemas.V1);
		assertTrue(mappings.getAllArchivedMappingNames().isEmpty());
		// Once the mapping is removed entirely, the raw schema it used can be deleted without a
		// refusal.
		rawSchemas.deleteRawSchemaXml("RawCustomer", TestSchemas.V1);
	}

	@Test
	public void validationRulesRefuseWhatTheyName() throws Exception {
		String map = TestSchemas.MAPPING;
		mappings.addNewMapping(map);
		// Adding the same name and version again fails; later cases rename the mapping to OtherMap
		// so that each fails for its own rule and not as a duplicate.
		assertRefused(DataManagement.SCHEMA_VERSION_ALREADY_EXIST, map, null);
		map = map.replace("CustomerMap", "OtherMap");
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, map.replace("\"RawCustomer\"", "\"Nothing\""), null);
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, map.replace("\"Customer\"", "\"Nothing\""), null);
		// Each case changes one attribute of the valid mapping, and the expected status ties that
		// change to its rule; for example, pointing Name's field at CustomerId, which id already
		// maps to, gives SCHEMA_VALIDATION_ERROR.
		assertRefused(DataManagement.SCHEMA_VALIDATION_ERROR, map.replace("entity_field=\"Age\"", "entity_field=\"Nick\""), null);
		assertRefused(DataManagement.SCHEMA_INCOMPATIBLE, map.replace("raw_field=\"age\"", "raw_field=\"unknown\""), null);
		// Dropping the member that maps id to CustomerId makes the mapping incompatible rather
		// than merely invalid.
		assertRefused(DataManagement.SCHEMA_INCOMPATIBLE, map.replace("<member raw_field=\"id\" entity_field=\"CustomerId\"/>", ""), null);
		assertRefused(DataManagement.SCHEMA_VALIDATION_ERROR, map.replace("</members>", "<member raw_field=\"score\" entity_field=\"Score\"/></members>"), null);
		assertRefused(DataManagement.SCHEMA_VALIDATION_ERROR, map.replace("entity_field=\"Name\"", "entity_field=\"CustomerId\""), null);
	}

	@Test
	public void exportRawSchemaFieldsAreConvertedWhenTheMappingSaysSo() throws Exception {
		rawSchemas.addNewRawSchema("<DataSchema name=\"Export\" type=\"file\" version=\"1.0.0.0\" delimiter=\",\" importExport=\"export\"><members>"
				+ "<member name=\"age\" type=\"string\" description=\"age\" nullable=\"true\"/></members></DataSchema>");
		String export = "<RawEntityMap name=\"ExportMap\" version=\"1.0.0.0\" raw_schema_name=\"Export\" raw_schema_version=\"1.0.0.0\""
				+ " entity_schema_name=\"Customer\" entity_schema_version=\"1.0.0.0\"><members>"
				+ "<member raw_field=\"age\" entity_field=\"Age\"/></members></RawEntityMap>";
		// Without type_conversion, mapping the export schema's string field age to Age is refused;
		// with type_conversion="true" the same mapping is stored and keeps the attribute.
		assertRefused(DataManagement.SCHEMA_VALIDATION_ERROR, export, null);
		mappings.addNewMapping(export.replace("entity_field=\"Age\"", "entity_field=\"Age\" type_conversion=\"true\""));
		assertTrue(mappings.getMappingSchemaXml("ExportMap", TestSchemas.V1).contains("type_conversion"));
	}

	@Test
	public void referenceToBaseReferenceDataMustHaveItsSystemIdMapped() throws Exception {
		entities.addEntitySchemaXML("<EntitySchema name=\"BaseReferenceData\" version=\"1.0.0.0\" group=\"Shop\"><members>"
				+ "<member name=\"SystemID\"/><member name=\"Age\"/></members></EntitySchema>");
		String order = "<EntitySchema name=\"Order\" version=\"1.0.0.0\" group=\"Shop\"><members><key name=\"CustomerId\"/>"
				+ "<member name=\"Nick\" referencedEntityName=\"BaseReferenceData\" referencedEntityVersion=\"1.0.0.0\" referencedMemberName=\"MEMBER\"/>"
				+ "</members></EntitySchema>";
		// Order refers to BaseReferenceData through its SystemID member and Order2 through its Age
		// member; the mappings below differ only in which of these two they target.
		entities.addEntitySchemaXML(order.replace("MEMBER", "SystemID"));
		entities.addEntitySchemaXML(order.replace("Order", "Order2").replace("MEMBER", "Age"));
		String map = "<RawEntityMap name=\"OrderMap\" version=\"1.0.0.0\" raw_schema_name=\"RawCustomer\" raw_schema_version=\"1.0.0.0\""
				+ " entity_schema_name=\"Order\" entity_schema_version=\"1.0.0.0\"><members>"
				+ "<member raw_field=\"id\" entity_field=\"CustomerId\"/></members></RawEntityMap>";

		// The Order mapping covers only CustomerId, so leaving Nick, the reference to SystemID,
		// unmapped gives INCOMPLETE_MAPPING. The same mapping to Order2, whose reference is to
		// Age, gives INTERNAL_ERROR. Adding name to Nick makes the Order mapping acceptable.
		assertRefused(DataManagement.INCOMPLETE_MAPPING, map, null);
		assertRefused(DataManagement.INTERNAL_ERROR, map.replace("\"Order\"", "\"Order2\""), null);
		mappings.addNewMapping(map.replace("</members>", "<member raw_field=\"name\" entity_field=\"Nick\"/></members>"));
	}

	/**
	 * Lets a refused call be passed as a lambda even when it throws checked exceptions.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/** The call, or adding the mapping when there is none, is refused with the status. */
	private void assertRefused(int status, String mappingXml, Call call) throws Exception {
		try {
			if (call == null) {
				mappings.addNewMapping(mappingXml);
			} else {
				call.run();
			}
			fail("not refused: " + mappingXml);
		} catch (PlatformException e) {
			// The exception's message is the assertion message, so a wrong status also shows why
			// the call was refused.
			assertEquals(e.getMessage(), status, e.getStatus());
		}
	}
}
