/*
 * Tests EntityManagement against a fresh table for each test, with an enum and member types set up
 * first and PERSON already stored. It covers adding with notifications, lookups by name, id and
 * version, group listing, update, archiving and forced deletion, and the validation rules for
 * members, keys, references and enriched members, checked by message text and status.
 */
package com.draleto.datamanagement.entities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.TestSchemas;
import com.draleto.datamanagement.common.PlatformSchemaMessage;
import com.draleto.datamanagement.common.xml.EntitySchemaXML;
import com.draleto.datamanagement.enums.EnumManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManagement;
import com.draleto.datamodel.schemas.EntitySchema;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

public class EntityManagementTest {

	/**
	 * ROOT has no base schema and sits in group CCIH, apart from the Shop schemas, so the group
	 * listings can be told apart.
	 */
	private static final String ROOT = "<EntitySchema name=\"Root\" version=\"1.0.0.0\" group=\"CCIH\"><members><member name=\"Nick\"/></members></EntitySchema>";

	private EntityManagement entities;

	@Before
	public void addEntities() throws Exception {
		// nanoTime gives each test its own table, so no test sees another test's schemas.
		String table = "EntityManagementTest" + System.nanoTime();
		MemberTypeManagement memberTypes = new MemberTypeManagement(table);
		EnumManagement enums = new EnumManagement(table);
		// The enum Levels is added and attached to memberTypes before the member types that name
		// it as enumTypeName.
		enums.addNewEnum("<enum name=\"Levels\"><entry name=\"LOW\" value=\"1\"/></enum>");
		memberTypes.setEnumManager(enums);
		memberTypes.addNewMemberTypes(TestSchemas.MEMBER_TYPES);
		// Tags is multi-valued, Level is backed by the enum, and LevelName and LevelCode are
		// string and integer targets for the enriched-member tests.
		memberTypes.addNewMemberTypes("<membertypes><membertype name=\"Tags\" dataType=\"string\" canHaveMultipleValues=\"true\"/>"
				+ "<membertype name=\"Level\" dataType=\"integer\" enumTypeName=\"Levels\"/>"
				+ "<membertype name=\"LevelName\" dataType=\"string\"/><membertype name=\"LevelCode\" dataType=\"integer\"/></membertypes>");
		entities = new EntityManagement(table);
		// init and setEntityManager link the two managers both ways; PERSON is added only after
		// that link exists.
		entities.init(memberTypes);
		memberTypes.setEntityManager(entities);
		entities.addEntitySchemaXML(TestSchemas.PERSON);
	}

	@Test
	public void addNotifiesTheTopicsOfTheEntityAndItsParents() throws Exception {
		// Both listeners open before the add, since their topics deliver only messages published
		// after subscription; the parent Person topic also receives Customer's notification.
		try (TestSchemas.TopicListener own = new TestSchemas.TopicListener("dataType:Entity.schemaName:Customer.version:1.0.0.0");
				TestSchemas.TopicListener parent = new TestSchemas.TopicListener("dataType:Entity.schemaName:Person.version:1.0.0.0")) {
			entities.addEntitySchemaXML(TestSchemas.CUSTOMER);

			// Each topic gets one message, and both carry Customer's name and version, not the
			// parent's.
			for (String text : new String[] {own.receive(), parent.receive()}) {
				PlatformSchemaMessage message = JsonHelper.convertFromJson(text, PlatformSchemaMessage.class);
				assertEquals("Customer", message.getSchemaname());
				assertEquals("1.0.0.0", message.getSchemaversion());
			}
		}
		EntitySchema customer = entities.getEntitySchema("Customer", "1.0.0.0");
		assertEquals("Person", customer.getBaseSchema().getName());
		// All members include the inherited CustomerId and Name, while the key set holds only the
		// inherited CustomerId.
		assertEquals(new HashSet<>(Arrays.asList("CustomerId", "Name", "Age", "Score", "Nick")), customer.getAllMembers().keySet());
		assertEquals(Collections.singleton("CustomerId"), customer.getKeys().keySet());
		assertEquals("EU", customer.getDeclaredDynamicProperties().get("region").getValue());
	}

	@Test
	public void schemaIsGotByNameIdAndVersion() throws Exception {
		entities.addEntitySchemaXML(TestSchemas.PERSON.replace("1.0.0.0", "1.1.0.0"));
		EntitySchema latest = entities.getEntitySchema("Person");
		assertEquals("1.1.0.0", latest.getVersion());
		// By id alone the newest version comes back; id plus version picks an older one.
		assertEquals(latest, entities.getEntitySchema(latest.getId()));
		assertEquals("1.0.0.0", entities.getEntitySchema(latest.getId(), "1.0.0.0").getVersion());
		assertEquals(new HashSet<>(Arrays.asList("1.0.0.0", "1.1.0.0")), entities.getEntitySchemaVersions("Person"));
		assertTrue(entities.getEntitySchemaXml("Person").contains("1.1.0.0"));
		// The stored XML comes back exactly as it was added.
		assertEquals(TestSchemas.PERSON, entities.getEntitySchemaXml("Person", "1.0.0.0"));
		assertEquals("Shop", entities.getEntityGroup("Person", "1.0.0.0"));
		// A missing name yields null, not an exception.
		assertNull(entities.getEntitySchema("Missing"));
	}

	@Test
	public void addWithIdKeepsTheId() throws Exception {
		// A caller-chosen id of 12 is kept instead of a generated one.
		entities.addEntitySchemaXML(ROOT, (short) 12);
		assertEquals(12, entities.getEntitySchema("Root").getId());
	}

	@Test
	public void entitiesAreListedAllAndByGroup() throws Exception {
		entities.addEntitySchemaXML(TestSchemas.CUSTOMER);
		entities.addEntitySchemaXML(ROOT);

		assertEquals(new HashSet<>(Arrays.asList("Person", "Customer", "Root")), entities.getAllEntitiesNames());
		assertEquals(3, entities.getAllEntities().size());
		assertEquals(new HashSet<>(Arrays.asList("Person", "Customer")), entities.getAllEntitiesNames("Shop"));
		assertEquals(Collections.singleton(ROOT), entities.getEntitiesXMLsInGroup("CCIH"));
		assertEquals(Collections.singleton(entities.getEntitySchema("Root")), entities.getEntitiesInGroup("CCIH"));
		assertEquals(entities.getEntitySchema("Root").getId(), entities.getEntitiesInGroup("CCIH").iterator().next().getId());
		// A group with no schemas gives an empty set here, not null.
		assertTrue(entities.getEntitiesInGroup("Empty").isEmpty());
	}

	@Test
	public void memberTypesXmlHoldsTheDeclaredMembers() throws Exception {
		entities.addEntitySchemaXML(TestSchemas.CUSTOMER);
		String xml = entities.getEntityMemberTypesXML("Customer", "1.0.0.0");
		// Only Customer's declared members appear; the inherited CustomerId is left out.
		assertTrue(xml.contains("name=\"Age\"") && xml.contains("name=\"Score\"") && xml.contains("name=\"Nick\""));
		assertTrue(!xml.contains("name=\"CustomerId\""));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> entities.getEntityMemberTypesXML("Missing", "1.0.0.0"));
	}

	@Test
	public void assignableToSchemasAreGot() throws Exception {
		// Root is moved to group Shop and made assignable to Person.
		entities.addEntitySchemaXML(ROOT.replace("group=\"CCIH\"", "group=\"Shop\" assignableTo=\"Person\""));
		assertEquals(Collections.singleton(entities.getEntitySchema("Person")),
				entities.getAssignableToByNameAndVersion("Root", "1.0.0.0"));
	}

	@Test
	public void validateAndUpdateKeepTheId() throws Exception {
		// Validation alone stores nothing, so Customer is still absent afterwards.
		entities.validateEntitySchema(entities.parseEntitySchema(EntitySchemaXML.parseXML(TestSchemas.CUSTOMER)));
		assertNull(entities.getEntitySchema("Customer"));

		short id = entities.getEntitySchema("Person").getId();
		// Updating Person at the same version adds Age and keeps the schema's id.
		entities.updateEntitySchemaXML(TestSchemas.PERSON.replace("<member name=\"Name\"/>", "<member name=\"Name\"/><member name=\"Age\"/>"));
		EntitySchema person = entities.getEntitySchema("Person", "1.0.0.0");
		assertEquals(id, person.getId());
		assertTrue(person.getAllMembers().containsKey("Age"));
	}

	@Test
	public void deleteArchivesAndForceDeleteRemoves() throws Exception {
		entities.addEntitySchemaXML(TestSchemas.CUSTOMER);
		entities.deleteEntity("Customer", "1.0.0.0");
		assertNull(entities.getEntitySchema("Customer", "1.0.0.0"));
		// After deletion the live lookup is null, and the archived copy is the only archived
		// entity.
		assertEquals(Collections.singleton(entities.getArchivedEntitySchema("Customer", "1.0.0.0")), entities.getAllArchivedEntities());

		// Forced deletion after archiving removes the archived copy as well.
		entities.forceDeleteEntity("Customer", "1.0.0.0");
		assertNull(entities.getArchivedEntitySchema("Customer", "1.0.0.0"));
	}

	@Test
	public void deleteIsRefusedForBaseAndReferencedEntities() throws Exception {
		entities.addEntitySchemaXML(TestSchemas.CUSTOMER);
		entities.addEntitySchemaXML(ROOT);
		// Person is both Customer's base and the target of Nick's reference; the test expects the
		// reference status.
		assertRefused(DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED, () -> entities.deleteEntity("Person", "1.0.0.0"));
		assertRefused(DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED, () -> entities.deleteEntity("Root", "1.0.0.0"));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> entities.deleteEntity("Missing", "1.0.0.0"));
		// Force-deleting Person while it is still live is expected to fail with
		// SCHEMA_DOES_NOT_EXIST.
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> entities.forceDeleteEntity("Person", "1.0.0.0"));
	}

	@Test
	public void finishGroupUpdateNotifiesTheGroupTopic() throws Exception {
		try (TestSchemas.TopicListener group = new TestSchemas.TopicListener("dataType:Entity.group:Shop")) {
			// The group topic's message text is just the group name.
			entities.finishGroupUpdate("Shop");
			assertEquals("Shop", group.receive());
		}
		// A group with no schemas is refused with DATA_ACCESS_GET_FAILED.
		assertRefused(DataManagement.DATA_ACCESS_GET_FAILED, () -> entities.finishGroupUpdate("Empty"));
	}

	@Test
	public void validationRulesRefuseWhatTheyName() throws Exception {
		String customer = TestSchemas.CUSTOMER;
		// Each row pairs a variant of CUSTOMER or ROOT with a fragment its error message must
		// contain, and statuses holds the expected status at the same index. The variants are:
		// Name declared again although it is inherited, an unknown base, the multi-valued Tags as
		// a key, an unknown referenced entity, a referenced member Person lacks, and ROOT renamed
		// BasePlatformCategory.
		String[][] refused = {
				{customer.replace("<member name=\"Age\"/>", "<member name=\"Name\"/>"), "defined more than once"},
				{customer.replace("\"Person\" version", "\"Nobody\" version"), "Base Entity schema Nobody"},
				{customer.replace("<member name=\"Age\"/>", "<key name=\"Tags\"/>"), "Failed to handle key: Tags"},
				{customer.replace("referencedEntityName=\"Person\"", "referencedEntityName=\"Nobody\""), "Referenced entity Nobody"},
				{customer.replace("referencedMemberName=\"Name\"", "referencedMemberName=\"Age\""), "doesn't have referenced member Age"},
				{ROOT.replace("Root", "BasePlatformCategory"), "cannot be inherited"}};
		int[] statuses = {DataManagement.SCHEMA_VALIDATION_ERROR, DataManagement.BASE_CLASS_DOES_NOT_EXIST,
				DataManagement.SCHEMA_VALIDATION_ERROR, DataManagement.SCHEMA_VALIDATION_ERROR,
				DataManagement.REFERENCED_ENTITY_MEMBER_DOES_NOT_EXIST, DataManagement.SCHEMA_VALIDATION_ERROR};
		for (int i = 0; i < refused.length; i++) {
			try {
				entities.addEntitySchemaXML(refused[i][0]);
				fail("accepted " + refused[i][0]);
			} catch (PlatformException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(refused[i][1]));
				assertEquals(e.getMessage(), statuses[i], e.getStatus());
			}
		}
		// Refused adds store nothing, so Person is still the only entity.
		assertEquals(Collections.singleton("Person"), entities.getAllEntitiesNames());
	}

	@Test
	public void enrichedMemberRulesRefuseWhatTheyName() throws Exception {
		// ENRICHED is replaced by one enrichedMember per case; the schema declares Level (backed
		// by the enum), Nick (a reference to Person's Name) and Age (a plain integer), and
		// inherits Name and CustomerId.
		String enriched = "<EntitySchema name=\"Enriched\" version=\"1.0.0.0\" group=\"Shop\"><baseSchema name=\"Person\" version=\"1.0.0.0\"/>"
				+ "<members><member name=\"Level\"/><member name=\"Nick\" referencedEntityName=\"Person\" referencedEntityVersion=\"1.0.0.0\""
				+ " referencedMemberName=\"Name\"/><member name=\"Age\"/>ENRICHED</members></EntitySchema>";
		// The cases by lookup key: Level with a targetMemberName, Level with the integer LevelCode
		// as the enriched member, Age with no enum or reference, Nick without and then with
		// targetMemberName Name, and Score, which Enriched neither declares nor inherits.
		Object[][] refused = {
				{"<enrichedMember name=\"LevelName\" lookupKey=\"Level\" targetMemberName=\"Name\"/>", DataManagement.TARGET_MEMBER_NAME_ATTR_EXIST},
				{"<enrichedMember name=\"LevelCode\" lookupKey=\"Level\"/>", DataManagement.TYPE_ERROR},
				{"<enrichedMember name=\"LevelName\" lookupKey=\"Age\"/>", DataManagement.ENUM_OR_REF_ATTR_MISSING},
				{"<enrichedMember name=\"LevelName\" lookupKey=\"Nick\"/>", DataManagement.TARGET_MEMBER_NAME_ATTR_MISSING},
				{"<enrichedMember name=\"LevelName\" lookupKey=\"Nick\" targetMemberName=\"Name\"/>", DataManagement.REFERENCE_NAME_AND_FIELD_ERROR},
				{"<enrichedMember name=\"LevelName\" lookupKey=\"Score\"/>", DataManagement.SCHEMA_VALIDATION_ERROR}};
		for (Object[] rule : refused) {
			// The lambda uses the loop variable directly, which compiles because each iteration's
			// rule is effectively final.
			assertRefused((Integer) rule[1], () -> entities.addEntitySchemaXML(enriched.replace("ENRICHED", (String) rule[0])));
		}
		// The accepted form uses the enum-backed Level as lookup key, a string member and no
		// targetMemberName.
		entities.addEntitySchemaXML(enriched.replace("ENRICHED", "<enrichedMember name=\"LevelName\" lookupKey=\"Level\"/>"));
		assertEquals("Level", entities.getEntitySchema("Enriched").getDeclaredEnrichedMembers().get("LevelName").getLookupKey().getName());
		// The same enriched member is also accepted in a schema with no base schema.
		entities.addEntitySchemaXML("<EntitySchema name=\"NoBase\" version=\"1.0.0.0\" group=\"Shop\"><members><member name=\"Level\"/>"
				+ "<enrichedMember name=\"LevelName\" lookupKey=\"Level\"/></members></EntitySchema>");
		assertEquals("Level", entities.getEntitySchema("NoBase").getDeclaredEnrichedMembers().get("LevelName").getLookupKey().getName());
	}

	/**
	 * Unlike Runnable, run may throw checked exceptions, so calls that declare PlatformException
	 * fit in a lambda.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * fail throws AssertionError, which the PlatformException catch does not take, so a call that
	 * is not refused fails the test; the message is passed to assertEquals so it shows in a
	 * failure.
	 */
	private static void assertRefused(int status, Call call) throws Exception {
		try {
			call.run();
			fail("not refused");
		} catch (PlatformException e) {
			assertEquals(e.getMessage(), status, e.getStatus());
		}
	}
}
