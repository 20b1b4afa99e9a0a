package com.draleto.datamanagement.rawschemas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.datamanagement.TestSchemas;
import com.draleto.datamanagement.common.PlatformSchemaMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

public class RawSchemaManagementTest {

	private RawSchemaManagement rawSchemas;

	@Before
	public void addSchemas() throws Exception {
		rawSchemas = new RawSchemaManagement("RawSchemaManagementTest" + System.nanoTime());
		rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW);
	}

	@Test
	public void addNotifiesTheTopicsOfTheSchemaAndItsBase() throws Exception {
		try (TestSchemas.TopicListener own = new TestSchemas.TopicListener("dataType:Schema.schemaName:RawCustomer.version:1.0.0.0");
				TestSchemas.TopicListener base = new TestSchemas.TopicListener("dataType:Schema.schemaName:BaseRaw.version:1.0.0.0")) {
			rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER);

			for (String text : new String[] {own.receive(), base.receive()}) {
				PlatformSchemaMessage message = JsonHelper.convertFromJson(text, PlatformSchemaMessage.class);
				assertEquals("RawCustomer", message.getSchemaname());
				assertEquals("1.0.0.0", message.getSchemaversion());
			}
		}
		assertEquals(TestSchemas.RAW_CUSTOMER, rawSchemas.getRawSchemaXml("RawCustomer", "1.0.0.0"));
	}

	@Test
	public void schemasAreListedWithTheirVersions() throws Exception {
		rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW.replace("1.0.0.0", "1.1.0.0").replace("name=\"name\"", "name=\"label\""));

		assertEquals(Collections.singletonList("BaseRaw"), rawSchemas.getAllRawSchemaNames());
		// Versions are listed newest first, and a null version gives the newest, the one
		// containing label.
		assertEquals(Arrays.asList("1.1.0.0", "1.0.0.0"), rawSchemas.getRawSchemaVersions("BaseRaw"));
		assertTrue(rawSchemas.getRawSchemaXml("BaseRaw", (String) null).contains("label"));
		assertTrue(rawSchemas.getRawSchemaXml("BaseRaw", "1.0.0.0").contains("\"name\""));
	}

	@Test
	public void validateChecksTheBaseWithoutStoring() throws Exception {
		// validateRawSchema returns the parsed document, whose root carries the schema name, but
		// stores nothing.
		assertEquals("RawCustomer", rawSchemas.validateRawSchema(TestSchemas.RAW_CUSTOMER)
				.getDocumentElement().getAttribute("name"));
		assertNull(rawSchemas.getRawSchemaXml("RawCustomer", (String) null));
	}

	@Test
	public void derivedSchemaIsFlattenedBaseMembersFirst() throws Exception {
		rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER);

		// Flattening puts BaseRaw's members ahead of RawCustomer's own, giving four fields, with
		// id at index 0 and score at index 3. The delimiter is read from the flat XML, and the
		// import/export value is expected to be empty.
		String flat = rawSchemas.getFlattenRawSchemaXml("RawCustomer", "1.0.0.0");
		List<RawSchemaField> fields = rawSchemas.getRawSchemaFieldsAttr(flat);
		assertEquals(4, fields.size());
		assertEquals("id", fields.get(0).getFieldName());
		assertFalse(fields.get(0).isFieldNullable());
		assertEquals("score", fields.get(3).getFieldName());
		assertEquals("decimal", fields.get(3).getFieldType());
		assertEquals("|", rawSchemas.getRawSchemaDelimiter(flat));
		assertEquals("", rawSchemas.getRawSchemaImportExport(flat));
		// The hierarchy runs from the schema itself up to its base, each given as name:version,
		// with the version passed in its long form.
		assertEquals(Arrays.asList("RawCustomer:1.0.0.0", "BaseRaw:1.0.0.0"), rawSchemas.getRawSchemaHierarchy("RawCustomer", Version.convertToLong("1.0.0.0")));
	}

	@Test
	public void derivedSchemaIsExportedAsXsdAndDss() throws Exception {
		rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER);

		// true exports the flattened schema, so the base field id appears before age; false
		// exports only RawCustomer's own members and leaves id out.
		String flatXsd = rawSchemas.getRawSchemaXSD("RawCustomer", "1.0.0.0", true, RawSchemaManagement.ExportFormat.XSD);
		assertTrue(flatXsd.contains("<xsd:element name=\"RawCustomer_1.0.0.0\">"));
		assertTrue(flatXsd.contains("<xsd:element name=\"id\" type=\"xsd:string\" nillable=\"false\" />"));
		assertTrue(flatXsd.indexOf("name=\"id\"") < flatXsd.indexOf("name=\"age\""));
		assertTrue(flatXsd.contains("<xsd:element name=\"age\" type=\"xsd:int\" nillable=\"true\" />"));
		assertTrue(flatXsd.endsWith("</xsd:schema>"));
		String ownXsd = rawSchemas.getRawSchemaXSD("RawCustomer", null, false, RawSchemaManagement.ExportFormat.XSD);
		assertFalse(ownXsd.contains("name=\"id\""));

		// DSS output is a record listing: a non-nullable string becomes ustring[] and a nullable
		// decimal becomes nullable sfloat.
		String flatDss = rawSchemas.getRawSchemaXSD("RawCustomer", "1.0.0.0", true, RawSchemaManagement.ExportFormat.DSS);
		assertTrue(flatDss.startsWith("record\n"));
		assertTrue(flatDss.contains("id:ustring[];\n"));
		assertTrue(flatDss.contains("score:nullable sfloat;\n"));
		assertFalse(rawSchemas.getRawSchemaXSD("RawCustomer", "1.0.0.0", false, RawSchemaManagement.ExportFormat.DSS).contains("id:"));

		// Copies of BaseRaw with their string fields retyped check the type mapping: float gives
		// xsd:float in XSD and float in DSS, and datetime gives xsd:dateTime.
		rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW.replace("BaseRaw", "Measures").replace("\"string\"", "\"float\""));
		assertTrue(rawSchemas.getRawSchemaXSD("Measures", null, true, RawSchemaManagement.ExportFormat.XSD).contains("type=\"xsd:float\""));
		assertTrue(rawSchemas.getRawSchemaXSD("Measures", null, true, RawSchemaManagement.ExportFormat.DSS).contains("id:float;"));
		rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW.replace("BaseRaw", "Stamps").replace("\"string\"", "\"datetime\""));
		assertTrue(rawSchemas.getRawSchemaXSD("Stamps", null, true, RawSchemaManagement.ExportFormat.XSD).contains("type=\"xsd:dateTime\""));
	}

	@Test
	public void deleteArchivesAndForceDeleteRemovesTheArchivedSchema() throws Exception {
		rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER);
		rawSchemas.deleteRawSchemaXml("RawCustomer", "1.0.0.0");

		assertNull(rawSchemas.getRawSchemaXml("RawCustomer", "1.0.0.0"));
		assertEquals(Collections.singletonList("RawCustomer"), rawSchemas.getAllArchivedRawSchemaNames());
		rawSchemas.forceDeleteRawSchemaXml("RawCustomer", "1.0.0.0");
		assertTrue(rawSchemas.getAllArchivedRawSchemaNames().isEmpty());
	}

	private void assertRefused(int status, Call call) throws Exception {
		try {
			call.run();
			fail("not refused");
		} catch (PlatformException e) {
			assertEquals(e.getMessage(), status, e.getStatus());
		}
	}

	interface Call {
		void run() throws Exception;
	}

	@Test
	public void refusalsHappenWithTheirStatuses() throws Exception {
		rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER);
		assertRefused(DataManagement.SCHEMA_VERSION_ALREADY_EXIST, () -> rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW));
		assertRefused(DataManagement.BASE_CLASS_DOES_NOT_EXIST,
				() -> rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER.replace("RawCustomer", "Orphan").replace("1.0.0.0\"/>", "9.0.0.0\"/>")));
		assertRefused(DataManagement.SCHEMA_VALIDATION_ERROR,
				() -> rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW.replace("1.0.0.0", "2.0.0.0").replace("\"name\"", "\"id\"")));
		assertRefused(DataManagement.SCHEMA_INCOMPATIBLE,
				() -> rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW.replace("1.0.0.0", "3.0.0.0").replace(" delimiter=\"|\"", "")));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> rawSchemas.deleteRawSchemaXml("Missing", "1.0.0.0"));
		// BaseRaw cannot be deleted while RawCustomer derives from it, and force-deleting a schema
		// that was never archived reports SCHEMA_DOES_NOT_EXIST.
		assertRefused(DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED, () -> rawSchemas.deleteRawSchemaXml("BaseRaw", "1.0.0.0"));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> rawSchemas.forceDeleteRawSchemaXml("BaseRaw", "1.0.0.0"));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST,
				() -> rawSchemas.getRawSchemaXSD("Missing", null, true, RawSchemaManagement.ExportFormat.XSD));
	}
}
