/*
 * Tests member type management over a fresh table for each test. Setup wires member types, entity
 * management and an enum store holding Levels to one another, through init on the entities and the
 * two setters, before the five shared member types are added, so that rules that consult entities
 * or enums can run. Tests cover lookups by name and id, XML output, validation without storing,
 * updates that keep the id but refuse unmodifiable changes, deletion blocked while an entity uses
 * the type, and a table of refusal rules matched by message text.
 */
package com.draleto.datamanagement.membertypes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.PlatformException;
import com.draleto.datamanagement.TestSchemas;
import com.draleto.datamanagement.common.MemberTypeUtils;
import com.draleto.datamanagement.entities.EntityManagement;
import com.draleto.datamanagement.enums.EnumManagement;
import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

public class MemberTypeManagementTest {

	private MemberTypeManagement memberTypes;
	private EntityManagement entities;

	@Before
	public void addMemberTypes() throws Exception {
		String table = "MemberTypeManagementTest" + System.nanoTime();
		memberTypes = new MemberTypeManagement(table);
		entities = new EntityManagement(table);
		entities.init(memberTypes);
		EnumManagement enums = new EnumManagement(table);
		enums.addNewEnum("<enum name=\"Levels\"><entry name=\"LOW\" value=\"1\"/></enum>");
		memberTypes.setEntityManager(entities);
		memberTypes.setEnumManager(enums);
		memberTypes.addNewMemberTypes(TestSchemas.MEMBER_TYPES);
	}

	/**
	 * Wraps one membertype element's attributes in the membertypes root that the add, update and
	 * validate calls take.
	 */
	private static String memberType(String attributes) {
		return "<membertypes><membertype " + attributes + "/></membertypes>";
	}

	@Test
	public void addStoresEveryMemberTypeOfTheXml() throws Exception {
		MemberType customerId = memberTypes.getMemberTypeByName("CustomerId", true);
		assertEquals(MemberDataType.STRING, customerId.getDataType());
		assertTrue(customerId.isIdentifier());
		assertEquals("customer", customerId.getIdentifierTypeClass());
		assertEquals("CustomerId", customerId.getDisplayName());
		assertEquals("Full name", memberTypes.getMemberTypeByName("Name", true).getDisplayName());
		// When false is passed, a name that is not stored gives null.
		assertNull(memberTypes.getMemberTypeByName("Missing", false));
	}

	@Test
	public void addWithIdKeepsTheIdAndGetByIdFindsIt() throws Exception {
		// The given id is kept, and an enum-typed member names an existing enum, Levels, with
		// integer data.
		memberTypes.addMemberTypeWithId(memberType("name=\"Level\" dataType=\"integer\" enumTypeName=\"Levels\""), (short) 77);
		MemberType level = memberTypes.getMemberTypeById((short) 77, true);
		assertEquals("Level", level.getName());
		assertEquals("Levels", level.getEnumTypeName());
		// Age, added without an id, is expected to hold an id above 5000.
		assertTrue(memberTypes.getMemberTypeByName("Age", true).getId() > 5000);
		assertNull(memberTypes.getMemberTypeById((short) 78, false));
	}

	@Test
	public void xmlIsGivenByNameAndForAListOfNames() throws Exception {
		String ageXml = memberTypes.getMemberTypeXMLByName("Age", true);
		assertTrue(ageXml.startsWith("<membertypes><membertype"));
		assertTrue(ageXml.contains("name=\"Age\""));
		String xml = memberTypes.getMemberTypesXML(Arrays.asList("Age", "Score"));
		assertTrue(xml.contains("name=\"Age\"") && xml.contains("name=\"Score\""));
		assertFalse(xml.contains("name=\"Nick\""));
		try {
			// A membertype with no name is rejected while the document is built, with a message
			// that names the missing attribute.
			MemberTypeUtils.buildDocumentFromMemberTypesXml(Arrays.asList("<membertype dataType=\"string\"/>"));
			fail("a member type without a name was read");
		} catch (PlatformException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("name"));
		}
	}

	@Test
	public void allMemberTypesAndTheirSortedNamesAreListed() throws Exception {
		// Names are expected back in sorted order.
		assertEquals(Arrays.asList("Age", "CustomerId", "Name", "Nick", "Score"), memberTypes.getAllMemberTypeNames());
		assertEquals(5, memberTypes.getAllMemberTypes().size());
	}

	@Test
	public void validateChecksWithoutStoring() throws Exception {
		memberTypes.validateMemberTypeSchema(memberType("name=\"Height\" dataType=\"float\""));
		assertNull(memberTypes.getMemberTypeByName("Height", false));
	}

	@Test
	public void updateKeepsTheIdAndRefusesUnmodifiableChanges() throws Exception {
		short id = memberTypes.getMemberTypeByName("Nick", true).getId();
		// Description and isTextual may change, and the id stays the one read before the update.
		memberTypes.updateMemberType(memberType("name=\"Nick\" dataType=\"string\" description=\"nickname\" isTextual=\"true\""));
		MemberType nick = memberTypes.getMemberTypeByName("Nick", true);
		assertEquals(id, nick.getId());
		assertEquals("nickname", nick.getDescription());
		assertTrue(nick.isTextual());

		// Changing the data type or isIndexed is refused, and after each refusal the stored data
		// type is checked to still be STRING.
		for (String changed : new String[] {"name=\"Nick\" dataType=\"integer\"", "name=\"Nick\" dataType=\"string\" isIndexed=\"true\""}) {
			try {
				memberTypes.updateMemberType(memberType(changed));
				fail("accepted " + changed);
			} catch (PlatformException e) {
				assertEquals(MemberDataType.STRING, memberTypes.getMemberTypeByName("Nick", true).getDataType());
			}
		}

		// Giving Name the display name Whole name frees Full name for Label and reserves Whole
		// name, so Title is refused with a message naming Name.
		memberTypes.updateMemberType(memberType("name=\"Name\" dataType=\"string\" displayName=\"Whole name\""));
		memberTypes.addNewMemberTypes(memberType("name=\"Label\" dataType=\"string\" displayName=\"Full name\""));
		try {
			memberTypes.addNewMemberTypes(memberType("name=\"Title\" dataType=\"string\" displayName=\"Whole name\""));
			fail("a display name that the update gave to Name was taken");
		} catch (PlatformException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("already exist in another memberType: Name"));
		}
	}

	@Test
	public void deleteRemovesAMemberTypeThatNoEntityUses() throws Exception {
		entities.addEntitySchemaXML(TestSchemas.PERSON);
		// No entity uses Score after PERSON is added, so Score is deleted; a new member type may
		// then take Score as its display name.
		memberTypes.deleteMemberType("Score");
		assertNull(memberTypes.getMemberTypeByName("Score", false));
		memberTypes.addNewMemberTypes(memberType("name=\"Points\" dataType=\"float\" displayName=\"Score\""));
		try {
			// Person uses Name, so the delete fails with a message naming that entity.
			memberTypes.deleteMemberType("Name");
			fail("a member type that an entity uses was deleted");
		} catch (PlatformException e) {
			assertTrue(e.getMessage().contains("Person"));
		}
	}

	@Test
	public void validationRulesRefuseWhatTheyName() throws Exception {
		// Each row pairs attributes that break one rule with a fragment the error message must
		// contain. For example, an identifier needs STRING data, hasInfrequentlySharedValues and
		// an identifier type class, and a name of 101 chars is over the limit.
		String[][] refused = {
				{"name=\"Id1\" dataType=\"string\" isIdentifier=\"true\" identifierTypeClass=\"c\"", "hasInfrequentlySharedValues must be true"},
				{"name=\"Id2\" dataType=\"integer\" isIdentifier=\"true\" hasInfrequentlySharedValues=\"true\" identifierTypeClass=\"c\"", "not a STRING"},
				{"name=\"Id3\" dataType=\"string\" isIdentifier=\"true\" hasInfrequentlySharedValues=\"true\"", "must have an identifier type class"},
				{"name=\"NotId\" dataType=\"string\" identifierTypeClass=\"c\"", "cannot have an identifier type class"},
				{"name=\"Count\" dataType=\"integer\" isTextual=\"true\"", "NON-string"},
				{"name=\"campaign\" dataType=\"string\"", "Forbidden Name"},
				{"name=\"Label\" dataType=\"string\" displayName=\"Description\"", "Forbidden Display Name"},
				{"name=\"" + "x".repeat(101) + "\" dataType=\"string\"", "Max allowed chars"},
				{"name=\"OtherName\" dataType=\"string\" displayName=\"Full name\"", "already exist in another memberType"},
				{"name=\"Color\" dataType=\"integer\" enumTypeName=\"Colors\"", "could not be found"},
				{"name=\"LevelText\" dataType=\"string\" enumTypeName=\"Levels\"", "must be integer"},
				{"dataType=\"string\"", "'name'"}};
		for (String[] rule : refused) {
			try {
				memberTypes.addNewMemberTypes(memberType(rule[0]));
				fail("accepted " + rule[0]);
			} catch (PlatformException e) {
				assertTrue(e.getMessage(), e.getMessage().contains(rule[1]));
			}
		}
		// Refused adds store nothing, so the count stays at the five shared member types.
		assertEquals(5, memberTypes.getAllMemberTypeNames().size());
	}
}
