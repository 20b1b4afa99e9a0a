/*
 * Exercises the entity, raw schema and mapping DALs against a live table whose name carries the
 * current time, so each run starts empty. All tests share one EntityHBaseDAL and one table, so
 * each test uses its own schema names and groups. Together they cover version order, id assignment
 * and checking, archiving versus forced deletion, group listing and mapping lookups.
 */
package com.draleto.datamanagement.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;
import com.draleto.datamanagement.entities.EntityHBaseDAL;
import com.draleto.datamanagement.mappings.MappingHBaseDAL;
import com.draleto.datamanagement.rawschemas.RawHBaseDAL;

import java.util.Arrays;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The schema tables' data access rules, against the real HBase server.
 */
public class SchemaDALTest {

	private static final String TABLE = "SchemaDALTest" + System.currentTimeMillis();
	/**
	 * Versions are stored as longs from Version.convertToLong; the tests compare the string forms
	 * that come back.
	 */
	private static final long V1 = Version.convertToLong("1.0.0.0");
	private static final long V2 = Version.convertToLong("1.2.0.0");

	private static EntityHBaseDAL entities;

	@BeforeClass
	public static void createDAL() throws Exception {
		entities = new EntityHBaseDAL(TABLE);
	}

	@Test
	public void versionsComeBackLatestFirstAndKeepTheirId() throws Exception {
		entities.storeSchemaNFlush("Versioned", V1, "<v1/>", "G1");
		entities.storeSchemaNFlush("Versioned", V2, "<v2/>", "G1");

		assertEquals(Arrays.asList("1.2.0.0", "1.0.0.0"), entities.getAllSchemaVersions("Versioned"));
		assertEquals("<v2/>", entities.getLatestSchemaContent("Versioned"));
		SchemaXmlAndId first = entities.getSchema("Versioned", V1);
		SchemaXmlAndId latest = entities.getLatestSchema("Versioned");
		// An id generated for a new name is above 5000, and later versions of that name reuse it,
		// so id plus version picks one stored schema.
		assertTrue(latest.getId() > 5000);
		assertEquals(first.getId(), latest.getId());
		assertEquals("<v1/>", entities.getSchema(latest.getId(), V1).getXml());
		assertEquals("<v2/>", entities.getLatestSchema(latest.getId()).getXml());
	}

	@Test
	public void providedIdsAreChecked() throws Exception {
		entities.storeSchemaNFlush("WithId", V1, "<a/>", null, (short) 42);
		assertEquals(42, entities.getSchema("WithId", V1).getId());
		// Storing another version with the same id 42 is allowed; the next call's different id is
		// refused with a message containing inconsistent.
		entities.storeSchemaNFlush("WithId", V2, "<b/>", null, (short) 42);

		try {
			entities.storeSchemaNFlush("WithId", Version.convertToLong("2.0.0.0"), "<c/>", null, (short) 43);
			fail("an id that differs from the stored one was accepted");
		} catch (PlatformException e) {
			assertTrue(e.getMessage().contains("inconsistent"));
		}
		try {
			// 5001 is one above the ids a caller may give for a new name; it is refused with
			// IllegalStateException, not PlatformException, and nothing is stored.
			entities.storeSchemaNFlush("NewName", V1, "<d/>", null, (short) 5001);
			fail("a provided id above 5000 was accepted for a new name");
		} catch (IllegalStateException e) {
			assertNull(entities.getLatestSchema("NewName"));
		}
	}

	@Test
	public void archivedSchemaIsGoneUntilForceDeleted() throws Exception {
		RawHBaseDAL raws = new RawHBaseDAL(TABLE);
		raws.storeNFlush("Archived", V1, "<raw/>");
		// The single-element list assumes no other raw schema sits in this table.
		assertEquals(Collections.singletonList("<raw/>"), raws.getAllRawSchemas());

		// Deleting archives the schema: the live lookup and the name list lose it, while the
		// archived lookups still find it until forced deletion removes it from those too.
		raws.deleteRawSchema("Archived", V1);
		assertNull(raws.getRawSchema("Archived", V1));
		assertTrue(raws.getAllRawSchemaNames().isEmpty());
		assertEquals(Collections.singletonList("Archived"), raws.getAllArchivedRawSchemaNames());
		assertEquals("<raw/>", raws.getArchivedRawSchema("Archived", V1));

		raws.forceDeleteRawSchema("Archived", V1);
		assertNull(raws.getArchivedRawSchema("Archived", V1));
		assertTrue(raws.getAllArchivedRawSchemaNames().isEmpty());
	}

	@Test
	public void entitiesAreListedByGroupAndArchivedWithTheirGroup() throws Exception {
		entities.storeSchemaNFlush("InGroupA", V1, "<a/>", "GroupA");
		entities.storeSchemaNFlush("InGroupB", V1, "<b/>", "GroupB");

		assertEquals(Collections.singletonList("InGroupA"), entities.getAllEntitiesNames("GroupA"));
		assertEquals(Collections.singletonList("<b/>"), entities.getAllEntities("GroupB"));
		assertTrue(entities.getAllEntitiesNames().containsAll(Arrays.asList("InGroupA", "InGroupB")));
		entities.storeSchemaNFlush("InEntityGroup", V1, "<e/>", "entityGroup");
		// getAllXml is not limited to one group; the schema stored under the group entityGroup
		// must appear exactly once.
		assertEquals(1, entities.getAllXml().stream().filter(schema -> "<e/>".equals(schema.getXml())).count());

		entities.deleteEntitySchema("InGroupA", V1, "GroupA");
		assertNull(entities.getEntitySchema("InGroupA", V1));
		// With its only schema archived, the group's listing is null instead of an empty list.
		assertNull(entities.getAllEntities("GroupA"));
		assertNotNull(entities.getArchivedSchema("InGroupA", V1));

		entities.forceDeleteEntitySchema("InGroupA", V1, "GroupA");
		assertNull(entities.getArchivedSchema("InGroupA", V1));
	}

	@Test
	public void mappingsAreFoundByRawAndEntitySchemas() throws Exception {
		MappingHBaseDAL mappings = new MappingHBaseDAL(TABLE);
		mappings.storeMapNFlush("Map", V1, "<map/>", "Raw", "1.0.0.0", "Entity", "1.0.0.0");

		assertEquals("<map/>", mappings.getMapping("Raw", "1.0.0.0", "Entity", "1.0.0.0"));
		// A mapping is found only by the full pair of raw and entity names and versions.
		assertNull(mappings.getMapping("Raw", "1.0.0.0", "Other", "1.0.0.0"));
		assertEquals(Collections.singletonList("Map"), mappings.getAllMapNamesForRawSchema("Raw", "1.0.0.0"));

		mappings.deleteMapping("Map", V1, "Raw", "1.0.0.0", "Entity", "1.0.0.0");
		// Deleting a mapping archives it: it drops out of the raw schema's list and appears among
		// the archived map names.
		assertTrue(mappings.getAllMapsForRawSchema("Raw", "1.0.0.0").isEmpty());
		assertEquals(Collections.singletonList("Map"), mappings.getAllArchivedMapNames());
	}
}
