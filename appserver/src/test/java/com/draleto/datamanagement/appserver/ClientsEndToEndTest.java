/*
 * Tests every client from SchemaClientFactory against one DataManagementServer started for the
 * class. The server uses a free port and a fresh schemas table per run. The shared member types
 * are loaded once, before any test. Each test names its schemas with its own prefix, since all
 * tests share the table, and checks both successful calls and refusals by their PlatformException
 * status.
 */
package com.draleto.datamanagement.appserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.util.PlatformException;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.common.util.statuses.General;
import com.draleto.datamanagement.TestSchemas;
import com.draleto.datamanagement.client.EntitySchemaClient;
import com.draleto.datamanagement.client.MappingSchemaClient;
import com.draleto.datamanagement.client.RawSchemaClient;
import com.draleto.datamanagement.client.SchemaClientFactory;
import com.draleto.datamanagement.client.SchemaUtil;
import com.draleto.datamanagement.client.WritableEntitySchemaClient;
import com.draleto.datamanagement.client.WritableMemberTypeRepository;
import com.draleto.datamanagement.client.pojo.MappingSchema;
import com.draleto.datamanagement.client.pojo.RawSchema;
import com.draleto.datamanagement.client.remoting.EnumRemoteClient;
import com.draleto.datamanagement.client.remoting.RawSchemaRemoteClient;
import com.draleto.datamanagement.client.storemanagement.PlatformFile;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsEquals;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsRange;
import com.draleto.datamanagement.common.DynamicParams;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamodel.schemas.EntitySchema;
import com.draleto.datamodel.schemas.types.MemberDataType;
import com.draleto.datamodel.schemas.types.MemberType;
import com.draleto.datamodel.schemas.types.PropertyValueType;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.joda.time.DateTime;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Every client that SchemaClientFactory creates, against the service started here on the real HBase.
 */
public class ClientsEndToEndTest {

	/**
	 * The version used for every schema and lookup in these tests.
	 */
	private static final String V1 = TestSchemas.V1;

	/**
	 * Temporary files written by file, removed after the class.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static DataManagementServer server;
	private static final SchemaClientFactory factory = new SchemaClientFactory();

	/**
	 * Binding port 0 and closing the socket yields a free port. datamanagement.url must be set
	 * before any client call. The nanoTime suffix gives each run an empty table.
	 */
	@BeforeClass
	public static void startService() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty("datamanagement.url", "http://localhost:" + port);
		server = new DataManagementServer("ClientsEndToEndTest" + System.nanoTime());
		server.start(port);
		factory.createMemberTypeRepositoryClient().addNewMemberTypeXML(TestSchemas.MEMBER_TYPES);
	}

	@AfterClass
	public static void stopService() {
		server.stop();
	}

	/**
	 * Writes the content as UTF-8 to a new temporary file and returns its path, for the client
	 * methods that take a path instead of XML text.
	 */
	private static String file(String content) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Unlike Runnable, this lets a lambda throw checked exceptions from client calls.
	 */
	private interface Call {
		void run() throws Exception;
	}

	/**
	 * Passes only on a PlatformException with the given status. fail throws an AssertionError,
	 * which is not caught here, and any other exception type errors the test. The server's message
	 * is used as the assertion message.
	 */
	private static void assertRefused(int status, Call call) throws Exception {
		try {
			call.run();
			fail("not refused");
		} catch (PlatformException e) {
			assertEquals(e.getMessage(), status, e.getStatus());
		}
	}

	/** Entity schemas and raw schemas both named after the test, so that the tests do not meet. */
	private static void addEntities(String prefix) throws Exception {
		// Person goes in first because Customer derives from it, and Customer's text is renamed in
		// both places so its base points at the prefixed Person. With "E", that gives EPerson and
		// ECustomer.
		WritableEntitySchemaClient entities = factory.createWritableEntityClient();
		entities.addEntitySchemaXML(TestSchemas.PERSON.replace("Person", prefix + "Person"));
		entities.addEntitySchemaFromFile(file(TestSchemas.CUSTOMER.replace("Person", prefix + "Person").replace("Customer", prefix + "Customer")));
	}

	/**
	 * BaseRaw is added before RawCustomer, which names it as its base. Both are renamed the same
	 * way as the entity schemas.
	 */
	private static void addRawSchemas(String prefix) throws Exception {
		RawSchemaClient raws = factory.createRawClient();
		raws.addNewSchema(TestSchemas.BASE_RAW.replace("BaseRaw", prefix + "BaseRaw"));
		raws.addNewSchemaFromFile(file(TestSchemas.RAW_CUSTOMER.replace("BaseRaw", prefix + "BaseRaw").replace("RawCustomer", prefix + "RawCustomer")));
	}

	/**
	 * RawCustomer is renamed first. The quoted replace then changes only the attribute value
	 * exactly "Customer", leaving names such as CustomerId alone. With "M", that gives MMap,
	 * MRawCustomer and "MCustomer".
	 */
	private static String mapping(String prefix) {
		return TestSchemas.MAPPING.replace("CustomerMap", prefix + "Map").replace("RawCustomer", prefix + "RawCustomer")
				.replace("\"Customer\"", "\"" + prefix + "Customer\"");
	}

	@Test
	public void entitySchemaClient() throws Exception {
		addEntities("E");
		WritableEntitySchemaClient entities = factory.createWritableEntityClient();

		// The same schema is reached by name, by id and as the latest version; all must be equal.
		EntitySchema customer = entities.getSchema("ECustomer", V1);
		assertEquals("EPerson", customer.getBaseSchema().getName());
		assertEquals(customer, entities.getLatestSchema("ECustomer"));
		assertEquals(customer, entities.getSchema(customer.getId(), V1));
		assertEquals(customer, entities.getLatestSchema(customer.getId()));
		assertTrue(entities.getSchemaXML("ECustomer", V1).contains("ruleId=\"score\""));
		assertTrue(entities.getLatestSchemaXML("EPerson").contains("<key name=\"CustomerId\"/>"));
		assertTrue(entities.getEntityMemberTypes("ECustomer", V1).contains("name=\"Age\""));
		assertTrue(entities.getAllEntitiesNames().containsAll(Arrays.asList("EPerson", "ECustomer")));
		assertTrue(entities.getAllEntitySchemas().contains(customer));
		assertTrue(entities.getEntityNamesByGroup("Shop").contains("ECustomer"));
		assertTrue(entities.getEntitySchemasByGroup("Shop").contains(customer));
		assertTrue(entities.getEntitySchemaXMLsByGroup("Shop").contains(entities.getSchemaXML("EPerson", V1)));
		assertEquals(Collections.singleton(V1), entities.getAllSchemaVersions("ECustomer"));

		// Validation stores nothing. With the false argument a missing schema comes back as null,
		// while the two-argument getSchema for a missing name is refused below.
		entities.validateNewEntity(TestSchemas.PERSON.replace("Person", "EOther"));
		entities.validateNewEntityFromFile(file(TestSchemas.PERSON.replace("Person", "EOther")));
		assertNull(entities.getLatestSchema("EOther", false));
		// Replacing "Shop" with `Shop" assignableTo="ECustomer` adds an attribute after the group
		// value. Both update paths are used, and getAssignedToSchemas then finds ECustomer for V1
		// and for a null version.
		entities.updateEntitySchemaXML(TestSchemas.PERSON.replace("Person", "EPerson").replace("Shop", "Shop\" assignableTo=\"ECustomer"));
		entities.updateEntitySchemaFromFile(file(TestSchemas.PERSON.replace("Person", "EPerson").replace("Shop", "Shop\" assignableTo=\"ECustomer")));
		assertEquals(Collections.singleton(customer), entities.getAssignedToSchemas("EPerson", V1));
		assertEquals(Collections.singleton(customer), entities.getAssignedToSchemas("EPerson", null));

		EntitySchema person = entities.getSchema("EPerson", V1);
		// Built in code with id 300, so that id must then find it.
		entities.addNewEntity(new EntitySchema.Builder("EClone", (short) 300, V1, "Clones")
				.setDeclaredKeys(person.getDeclaredKeys()).setDeclaredMembers(person.getDeclaredMembers())
				.setDeclaredDynamicProperties(Collections.singletonMap("region",
						EntitySchema.DynamicProperty.build("region", PropertyValueType.STRING, "EU"))).build());
		EntitySchema clone = entities.getSchema((short) 300, V1);
		assertEquals("EClone", clone.getName());
		assertEquals("EU", clone.getDeclaredDynamicProperties().get("region").getValue());
		// The listener subscribes before finishGroupUpdate so that the group message is not
		// missed.
		try (TestSchemas.TopicListener group = new TestSchemas.TopicListener("dataType:Entity.group:Clones")) {
			entities.finishGroupUpdate("Clones");
			assertEquals("Clones", group.receive());
		}

		// Delete only archives the schema; forceDelete then removes it from the archive as well.
		entities.deleteSchema("EClone", V1);
		assertNull(entities.getSchema("EClone", V1, false));
		assertTrue(entities.getAllArchivedEntitySchemas().contains(clone));
		entities.forceDeleteSchema("EClone", V1);
		assertFalse(entities.getAllArchivedEntitySchemas().contains(clone));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> entities.getSchema("Missing", V1));
		assertRefused(DataManagement.SCHEMA_VERSION_ALREADY_EXIST, () -> entities.addEntitySchemaXML(entities.getSchemaXML("EPerson", V1)));
		// EPerson is still the base of ECustomer, so it cannot be deleted.
		assertRefused(DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED, () -> entities.deleteSchema("EPerson", V1));
	}

	@Test
	public void memberTypeClient() throws Exception {
		// Member types are added from a file and as an object. The object's builder id is 0, but
		// the second argument 321 is the id getById finds.
		WritableMemberTypeRepository memberTypes = factory.createMemberTypeRepositoryClient();
		memberTypes.addNewMemberTypeFromFile(file("<membertypes><membertype name=\"Weight\" dataType=\"float\"/></membertypes>"));
		memberTypes.addNewMemberType(new MemberType.Builder("Height", (short) 0, MemberDataType.FLOAT, false)
				.setDescription("in cm").setLastModifiedBy("tester").build(), (short) 321);

		MemberType height = memberTypes.getById((short) 321);
		assertEquals("Height", height.getName());
		assertEquals("in cm", height.getDescription());
		assertEquals("tester", height.getLastModifiedBy());
		assertEquals(height.getId(), memberTypes.getByName("Height", true).getId());
		assertTrue(memberTypes.getXMLByName("Weight").getMemberTypeXML().contains("dataType=\"float\""));
		assertTrue(memberTypes.getAllMemberTypeNames().containsAll(Arrays.asList("Height", "Weight", "Age")));
		// A lower bound only, since the shared member types are in the same table.
		assertTrue(memberTypes.getAllMemberTypes().size() >= 7);

		// Here validation takes a file path and stores nothing, so Width stays absent.
		memberTypes.validateNewMemberType(file("<membertypes><membertype name=\"Width\" dataType=\"float\"/></membertypes>"));
		assertNull(memberTypes.getByName("Width", false));
		memberTypes.updateMemberTypeFromFile(file("<membertypes><membertype name=\"Weight\" dataType=\"float\" description=\"kg\"/></membertypes>"));
		assertEquals("kg", memberTypes.getByName("Weight").getDescription());
		memberTypes.deleteMemberType("Weight");
		assertNull(memberTypes.getById((short) 4999, false));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> memberTypes.getByName("Weight"));
		// This refusal carries a General status, not a DataManagement one.
		assertRefused(General.INTERNAL_EXCEPTION, () -> memberTypes.addNewMemberTypeXML("<membertypes><membertype name=\"class\" dataType=\"string\"/></membertypes>"));
	}

	@Test
	public void rawSchemaClient() throws Exception {
		addRawSchemas("R");
		RawSchemaClient raws = factory.createRawClient();

		RawSchema customer = raws.getSchema("RRawCustomer", V1);
		assertEquals("RBaseRaw", customer.getBaseSchema().getEntitySchema().getName());
		assertEquals(4, customer.getAllMembers().getMember().size());
		assertEquals("|", raws.getLatestSchema("RRawCustomer").getDelimiter());
		assertTrue(raws.getSchemasList().containsAll(Arrays.asList("RBaseRaw", "RRawCustomer")));
		assertEquals(Collections.singletonList(V1), raws.getAllSchemaVersions("RRawCustomer"));
		// The boolean argument decides whether the id element appears in the XSD. The DSS output
		// is checked with both values as well.
		assertTrue(raws.getLatestSchemaXSD("RRawCustomer", true).contains("<xsd:element name=\"id\""));
		assertFalse(raws.getSchemaXSD("RRawCustomer", V1, false).contains("<xsd:element name=\"id\""));
		assertTrue(raws.getLatestSchemaDSS("RRawCustomer", true).contains("id:ustring[];"));
		assertTrue(raws.getSchemaDSS("RRawCustomer", V1, false).contains("age:nullable int32;"));

		// A copy of BaseRaw under a new name, validated as XML and from a file before being added
		// as an object.
		RawSchema copy = SchemaUtil.fromXml(TestSchemas.BASE_RAW, RawSchema.class);
		copy.setName("RCopy");
		raws.validateNewSchema(copy.toXml());
		raws.validateNewSchemaFromFile(file(copy.toXml()));
		raws.addNewSchema(copy);
		assertEquals(2, raws.getSchema("RCopy", V1).getMembers().getMember().size());
		raws.deleteSchema("RCopy", V1);
		assertTrue(raws.getArchivedSchemasList().contains("RCopy"));
		raws.forceDeleteSchema("RCopy", V1);
		assertFalse(raws.getArchivedSchemasList().contains("RCopy"));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> raws.getSchema("RCopy", V1));
		// RBaseRaw is the base of RRawCustomer, so deletion is refused.
		assertRefused(DataManagement.BASE_SCHEMA_DELETION_NOT_ALLOWED, () -> raws.deleteSchema("RBaseRaw", V1));
	}

	@Test
	public void mappingSchemaClient() throws Exception {
		// The mapping refers to MRawCustomer and MCustomer, so both schema kinds are added with
		// the same prefix first.
		addEntities("M");
		addRawSchemas("M");
		MappingSchemaClient mappings = factory.createMappingClient();
		EntitySchemaClient entities = factory.createEntityClient();

		assertTrue(mappings.validateNewMapping(mapping("M")));
		assertTrue(mappings.validateNewMappingFromFile(file(mapping("M"))));
		mappings.addNewMappingFromFile(file(mapping("M")));
		MappingSchema map = mappings.getSchema("MMap", V1);
		assertEquals("MRawCustomer", map.getRawSchemaName());
		assertEquals(3, map.getMembers().getMember().size());
		// A null version still finds MMap.
		assertEquals("MMap", mappings.getSchema("MMap", null).getName());
		assertEquals("MMap", mappings.getSchemaForMapping("MRawCustomer", V1, "MCustomer", V1).getName());
		assertEquals(Collections.singletonList(V1), mappings.getAllSchemaVersions("MMap"));
		assertEquals("MMap", mappings.getAllSchemas("MRawCustomer", V1).get(0).getName());
		assertEquals("MMap", mappings.getAllSchemasByEntity("MCustomer", V1).get(0).getName());
		assertTrue(mappings.getAllMappingNames().contains("MMap"));
		assertEquals(Collections.singletonList(new SchemaNameAndVersion("MMap", V1)), mappings.getMappingNamesAndVersions("MRawCustomer", V1));
		assertEquals(Collections.singleton(entities.getSchema("MCustomer", V1)), mappings.getMappedEntitiesFromRawSchema("MRawCustomer", V1));
		assertEquals(Collections.singleton(new EntitySchemaNameAndVersion("MCustomer", V1, "Shop")), entities.getEntitiesForRawSchema("MRawCustomer", V1));

		// The fetched mapping is renamed and added as an object, and a third copy is added from
		// XML. The count filters on the MMap prefix because the table is shared.
		map.setName("MMap2");
		mappings.addNewMapping(map);
		mappings.addNewMapping(mapping("M").replace("MMap", "MMap3"));
		assertEquals(3, mappings.getAllMappings().stream().filter(m -> m.getName().startsWith("MMap")).count());
		// A raw schema that mappings still use cannot be deleted.
		assertRefused(DataManagement.REFERENCED_SCHEMA_DELETION_NOT_ALLOWED, () -> factory.createRawClient().deleteSchema("MRawCustomer", V1));
		mappings.deleteSchema("MMap2", V1);
		// After deletion this lookup gives null rather than a refusal.
		assertNull(mappings.getSchema("MMap2", V1));
		assertTrue(mappings.getAllArchivedMappingNames().contains("MMap2"));
		mappings.forceDeleteSchema("MMap2", V1);
		assertFalse(mappings.getAllArchivedMappingNames().contains("MMap2"));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> mappings.deleteSchema("MMap2", V1));
		// The mapping points at the entity field Nick in place of Age, and it is refused as
		// invalid.
		assertRefused(DataManagement.SCHEMA_VALIDATION_ERROR,
				() -> mappings.addNewMapping(mapping("M").replace("MMap", "MBad").replace("entity_field=\"Age\"", "entity_field=\"Nick\"")));
	}

	@Test
	public void enumClient() throws Exception {
		// addNewEnum takes a file path. getEnumName turns the value "3" into the entry name "L",
		// and gives null for "2", which no entry has.
		EnumRemoteClient enums = factory.createEnumClient();
		enums.addNewEnum(file("<enum name=\"Sizes\"><entry name=\"S\" value=\"1\"/><entry name=\"L\" value=\"3\"/></enum>"));

		assertTrue(enums.getEnumList().contains("Sizes"));
		assertTrue(enums.getEnum("Sizes").contains("name=\"L\""));
		assertEquals("L", enums.getEnumName("Sizes", "3"));
		assertNull(enums.getEnumName("Sizes", "2"));
		enums.deleteEnum("Sizes");
		assertNull(enums.getEnum("Sizes"));
		assertRefused(DataManagement.SCHEMA_DOES_NOT_EXIST, () -> enums.deleteEnum("Sizes"));
	}

	@Test
	public void storageClient() throws Exception {
		// The "S" prefix plus the time keeps these names apart from the other tests.
		String prefix = "S" + System.currentTimeMillis();
		addEntities(prefix);
		addRawSchemas(prefix);
		factory.createMappingClient().addNewMapping(mapping(prefix));
		RawSchemaClient storage = factory.createRawClient();
		String raw = prefix + "RawCustomer";
		((RawSchemaRemoteClient) storage).pingService();

		// Pipe-delimited rows with four fields. The second row has CCIH_NULL in place of the age.
		// The files are dated January and February, each with its own serial parameter, and the
		// table is dated March.
		String january = file("c1|Ann|42|1.5\n");
		String february = file("c2|Bob|CCIH_NULL|2.5\n");
		storage.insertNewFile(january, raw, V1, new DateTime(2020, 1, 15, 0, 0), Collections.singletonList(new DynamicParams("serial", "01")));
		storage.insertNewFile(february, raw, V1, new DateTime(2020, 2, 15, 0, 0), Collections.singletonList(new DynamicParams("serial", "02")), "ctx", "test");
		storage.newTable("customers_table", raw, V1, new DateTime(2020, 3, 15, 0, 0), null, "ctx", "test");

		// With no filters, the name list holds both files but not the table.
		assertEquals(new HashSet<>(Arrays.asList(january, february)), new HashSet<>(storage.getFilesNames(raw, null, null, null, null)));
		// An equals condition on serial "02" matches only the February file, which keeps its
		// context id.
		PlatformFileDynamicParamsEquals serial = new PlatformFileDynamicParamsEquals("02");
		serial.setName("serial");
		List<PlatformFile> files = storage.getFiles(raw, null, null, Collections.singletonList(serial), null);
		assertEquals(1, files.size());
		assertEquals(february, files.get(0).getFilepath());
		assertEquals("ctx", files.get(0).getContextID());
		// The range "00" to "01" matches serial "01", so January alone is returned.
		PlatformFileDynamicParamsRange serials = new PlatformFileDynamicParamsRange("00", "01");
		serials.setName("serial");
		assertEquals(Collections.singletonList(january), storage.getFilesNames(raw, null, null, null, Collections.singletonList(serials)));
		// From March onward no file names remain; the March table does not count here.
		assertTrue(storage.getFilesNames(raw, new DateTime(2020, 3, 1, 0, 0), null, null, null).isEmpty());
		// February through March yields the February file and the table. They are compared as a
		// set because their order is not asserted.
		List<PlatformFile> info = storage.getStorageInfo(raw, new DateTime(2020, 2, 1, 0, 0), new DateTime(2020, 3, 31, 0, 0), null, null);
		assertEquals(new HashSet<>(Arrays.asList(february, "customers_table")), new HashSet<>(Arrays.asList(info.get(0).getFilepath(), info.get(1).getFilepath())));

		assertRefused(DataManagement.RAW_FILE_DOES_NOT_EXIST, () -> storage.insertNewFile(january + ".missing", raw, V1, new DateTime(), null));
		// A row with two fields does not fit the raw schema and is refused as incompatible.
		assertRefused(DataManagement.SCHEMA_INCOMPATIBLE, () -> storage.insertNewFile(file("c3|Eve\n"), raw, V1, new DateTime(), null));
	}
}
