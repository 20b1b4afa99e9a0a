/*
 * Checks the natural ordering of MemberTypeNameAndVersion through a TreeSet: by name, then
 * version, then group, with none of the four elements dropped as a duplicate.
 */
package com.draleto.datamanagement.common;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.TreeSet;

import org.junit.Test;

public class MemberTypeNameAndVersionTest {

	@Test
	public void sortedSetKeepsEveryVersionAndGroupInNameOrder() {
		MemberTypeNameAndVersion age = new MemberTypeNameAndVersion("Age", "1.0.0.0", "Shop");
		MemberTypeNameAndVersion name = new MemberTypeNameAndVersion("Name", "1.0.0.0", "Shop");
		MemberTypeNameAndVersion nameV2 = new MemberTypeNameAndVersion("Name", "2.0.0.0", "Shop");
		MemberTypeNameAndVersion nameOtherGroup = new MemberTypeNameAndVersion("Name", "2.0.0.0", "Other");

		TreeSet<MemberTypeNameAndVersion> sorted = new TreeSet<>(Arrays.asList(nameV2, name, nameOtherGroup, age));
		assertEquals(Arrays.asList(age, name, nameOtherGroup, nameV2), Arrays.asList(sorted.toArray()));
	}
}
