/*
 * Tests the enum store. Each test starts from a fresh store holding two enums: Levels, with
 * entries at values 1 and 2, and Colors, with one entry at 10. The tests check listing, lookup by
 * name, finding an entry's name from its value, deletion, and the rejection of malformed enum XML
 * by the status its PlatformException carries.
 */
package com.draleto.datamanagement.enums;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;

public class EnumManagementTest {

	private static final String LEVELS = "<enum name=\"Levels\"><entry name=\"LOW\" value=\"1\"/><entry name=\"HIGH\" value=\"2\"/></enum>";
	private static final String COLORS = "<enum name=\"Colors\"><entry name=\"RED\" value=\"10\"/></enum>";

	private EnumManagement enums;

	@Before
	public void addEnums() throws Exception {
		// The nanosecond suffix gives each test its own table, so enums one test adds or deletes
		// are never seen by another.
		enums = new EnumManagement("EnumManagementTest" + System.nanoTime());
		enums.addNewEnum(LEVELS);
		enums.addNewEnum(COLORS);
	}

	@Test
	public void addedEnumsAreListed() throws Exception {
		assertEquals(new HashSet<>(Arrays.asList("Levels", "Colors")), new HashSet<>(enums.getAllEnumNames()));
	}

	@Test
	public void getGivesTheEnumXmlOrNull() throws Exception {
		assertEquals(LEVELS, enums.getEnum("Levels"));
		assertNull(enums.getEnum("Missing"));
	}

	@Test
	public void entryNameIsFoundByValue() throws Exception {
		assertEquals("HIGH", enums.getEnumName("Levels", "2"));
		assertEquals("RED", enums.getEnumName("Colors", "10"));
		// A value with no entry and an enum that does not exist both give null, not an exception.
		assertNull(enums.getEnumName("Levels", "3"));
		assertNull(enums.getEnumName("Missing", "1"));
	}

	@Test
	public void deleteRemovesTheEnumAndRefusesOneThatIsNotThere() throws Exception {
		enums.deleteEnum("Colors");
		assertNull(enums.getEnum("Colors"));
		assertEquals(Collections.singletonList("Levels"), enums.getAllEnumNames());
		try {
			enums.deleteEnum("Colors");
			fail("a missing enum was deleted");
		} catch (PlatformException e) {
			assertEquals(DataManagement.SCHEMA_DOES_NOT_EXIST, e.getStatus());
		}
	}

	@Test
	public void enumXmlIsValidated() {
		// The first XML has a non-numeric entry value and the second has no enum name; each must
		// fail with SCHEMA_INCOMPATIBLE.
		for (String xml : new String[] {"<enum name=\"E\"><entry name=\"A\" value=\"x\"/></enum>", "<enum><entry name=\"A\" value=\"1\"/></enum>"}) {
			try {
				enums.addNewEnum(xml);
				fail("accepted " + xml);
			} catch (PlatformException e) {
				assertTrue(e.getStatus() == DataManagement.SCHEMA_INCOMPATIBLE);
			}
		}
	}
}
