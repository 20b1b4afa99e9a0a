/*
 * Runs StoreManager against real storage and messaging: a one-time setup registers member types,
 * two entity schemas, three raw schemas and a mapping under a table name unique to the run, and
 * then each test inserts files or tables through one shared StoreManager. The tests check topic
 * messages, search results or the status of a refusal. Nothing inserted is ever deleted, so
 * searches that must match exactly are narrowed by a batch or serial parameter or by creation
 * dates that no other test uses.
 */
package com.draleto.datamanagement.storemanagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.draleto.common.monitoring.DataFlowAnalysisProxy;
import com.draleto.common.monitoring.EventRecord;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.common.util.statuses.General;
import com.draleto.datamanagement.TestSchemas;
import com.draleto.datamanagement.client.storemanagement.PlatformFile;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsEquals;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsRange;
import com.draleto.datamanagement.common.DynamicParams;
import com.draleto.datamanagement.common.PlatformFileMessage;
import com.draleto.datamanagement.entities.EntityManagement;
import com.draleto.datamanagement.mappings.MappingManagement;
import com.draleto.datamanagement.membertypes.MemberTypeManagement;
import com.draleto.datamanagement.rawschemas.RawSchemaManagement;
import com.draleto.entity.repository.HBaseRepository;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class StoreManagerTest {

	/** The repository of files is shared by every run: each run has its own raw schema name. */
	private static final String RAW = "RawCustomer" + System.currentTimeMillis();
	/**
	 * The schema version as a long, passed to every insert and compared with the version stored
	 * for a file.
	 */
	private static final long V1 = Version.convertToLong(TestSchemas.V1);

	/**
	 * Created once for the class, so every test writes into the same root; file names must differ
	 * between tests unless the content is the same.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Shared by all tests; built last in addSchemas, after every schema it uses has been
	 * registered.
	 */
	private static StoreManager store;
	/**
	 * Unique per run through nanoTime, and passed to every management class so they all work on
	 * the same table.
	 */
	private static String table;

	@BeforeClass
	public static void addSchemas() throws Exception {
		table = "StoreManagerTest" + System.nanoTime();
		MemberTypeManagement memberTypes = new MemberTypeManagement(table);
		memberTypes.addNewMemberTypes(TestSchemas.MEMBER_TYPES);
		EntityManagement entities = new EntityManagement(table);
		entities.init(memberTypes);
		entities.addEntitySchemaXML(TestSchemas.PERSON);
		entities.addEntitySchemaXML(TestSchemas.CUSTOMER);
		RawSchemaManagement rawSchemas = new RawSchemaManagement(table);
		rawSchemas.addNewRawSchema(TestSchemas.BASE_RAW);
		rawSchemas.addNewRawSchema(TestSchemas.RAW_CUSTOMER.replace("RawCustomer", RAW));
		// A comma-delimited schema with a non-nullable boolean and a nullable datetime, used only
		// by the refusal test.
		rawSchemas.addNewRawSchema("<DataSchema name=\"" + RAW + "Flags\" type=\"file\" version=\"1.0.0.0\" delimiter=\",\"><members>"
				+ "<member name=\"flag\" type=\"boolean\" description=\"flag\" nullable=\"false\"/>"
				+ "<member name=\"at\" type=\"datetime\" description=\"at\" nullable=\"true\"/></members></DataSchema>");
		new MappingManagement(table).addNewMapping(TestSchemas.MAPPING.replace("RawCustomer", RAW));
		store = new StoreManager(table);
	}

	/**
	 * Creates parent folders first, so names such as "folder/a.txt" work, then writes the content
	 * as UTF-8 and returns the path that StoreManager is given.
	 */
	private static String file(String name, String content) throws Exception {
		File file = new File(folder.getRoot(), name);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), content.getBytes("UTF-8"));
		return file.getPath();
	}

	/**
	 * Noon UTC on the given month and day of a fixed year, so creation dates compare the same
	 * wherever the test runs.
	 */
	private static DateTime day(int month, int day) {
		return new DateTime(2020, month, day, 12, 0, DateTimeZone.UTC);
	}

	@Test
	public void insertNewFileIsIndexedAndNotifiesTheSchemasAndEntitiesTopics() throws Exception {
		// The second row has CCIH_NULL in the second column and empty last columns, and the file
		// must still be accepted.
		String path = file("customers.txt", "c1|Ann|42|1.5\nc2|CCIH_NULL||\n");
		List<DynamicParams> params = Collections.singletonList(new DynamicParams("batch", "1"));
		// Besides RAW's own topic, the insert is expected to notify BaseRaw, Customer and Person.
		String[] topics = {"dataType:RawData.schemaName:" + RAW + ".version:1.0.0.0", "dataType:RawData.schemaName:BaseRaw.version:1.0.0.0",
				"dataType:RawData.entitySchemaName:Customer.version:1.0.0.0", "dataType:RawData.entitySchemaName:Person.version:1.0.0.0"};
		// The four listeners are created before insertNewFile is called and are closed by
		// try-with-resources once all four messages have been read.
		try (TestSchemas.TopicListener raw = new TestSchemas.TopicListener(topics[0]);
				TestSchemas.TopicListener base = new TestSchemas.TopicListener(topics[1]);
				TestSchemas.TopicListener entity = new TestSchemas.TopicListener(topics[2]);
				TestSchemas.TopicListener parent = new TestSchemas.TopicListener(topics[3])) {
			store.insertNewFile(path, RAW, V1, day(1, 1), params);

			// Each topic must carry the same message; even the Person topic reports Customer as
			// the first entity and CustomerMap as the first mapping.
			for (TestSchemas.TopicListener listener : new TestSchemas.TopicListener[] {raw, base, entity, parent}) {
				PlatformFileMessage message = JsonHelper.convertFromJson(listener.receive(), PlatformFileMessage.class);
				assertEquals(path, message.getFilePath());
				assertEquals(RAW, message.getRawSchemaName());
				assertEquals("1", message.findStringDynamicParam("batch"));
				assertEquals("CustomerMap", message.getMappings().get(0).getName());
				assertEquals("Customer", message.getEntities().get(0).getName());
			}
		}
		// Batch "1" is used by this test alone and RAW is unique to the run, so exactly one file
		// can match.
		PlatformFileDynamicParamsEquals batch = new PlatformFileDynamicParamsEquals("1");
		batch.setName("batch");
		List<PlatformFile> files = store.getFiles(RAW, null, null, Collections.singletonList(batch), null);
		assertEquals(1, files.size());
		assertEquals(path, files.get(0).getFilepath());
		assertEquals(V1, files.get(0).getVersion().longValue());
		assertEquals("1", files.get(0).getDynamicparams().get(0).getValue());

		// A second StoreManager built from its parts: the same broker, a raw schema management on
		// this table, the repository named by StoreManager.STORE_MANAGER and a data flow proxy.
		// Nothing is asserted; the insert only must not throw when the creation date and the
		// parameters are null.
		StoreManager injected = new StoreManager(store.getMessageBroker(), new RawSchemaManagement(table),
				new HBaseRepository(StoreManager.STORE_MANAGER), new DataFlowAnalysisProxy(StoreManager.class, EventRecord.class));
		injected.insertNewFile(file("injected.txt", "c5|Dan|50|3.0\n"), RAW, V1, null, null);
	}

	@Test
	public void folderIsCheckedFileByFileSkippingHiddenAndEmptyFiles() throws Exception {
		// The empty file and the "_hidden" file, whose row has five fields, would be refused if
		// they were checked; the folder insert passing shows that they are skipped.
		file("folder/a.txt", "c1|Ann|42|1.5\n");
		file("folder/empty.txt", "");
		file("folder/_hidden", "not|a|valid|row|at all\n");
		String folderPath = new File(folder.getRoot(), "folder").getPath();
		store.insertNewFile(folderPath, RAW, V1, day(1, 2), Collections.singletonList(new DynamicParams("batch", "2")));

		// The folder is listed under its own path with a trailing "/".
		assertTrue(store.getFilesNames(RAW, null, null, null, null).contains(folderPath + "/"));
	}

	@Test
	public void tablesAreInTheStorageInfoButNotInTheFiles() throws Exception {
		// Registers a table, not a file, under batch "3", which no other test uses.
		store.newTable(null, "test", "customers_table", RAW, V1, day(1, 3), Collections.singletonList(new DynamicParams("batch", "3")));
		PlatformFileDynamicParamsEquals batch = new PlatformFileDynamicParamsEquals("3");
		batch.setName("batch");
		List<PlatformFile> info = store.getStorageInfo(null, RAW, null, null, Collections.singletonList(batch), null);
		assertEquals(1, info.size());
		assertEquals("customers_table", info.get(0).getFilepath());
		assertEquals("TYPE_TABLE", info.get(0).getType());
		// The same criteria that find the table in the storage info find nothing among the files.
		assertTrue(store.getFiles(RAW, null, null, Collections.singletonList(batch), null).isEmpty());
	}

	@Test
	public void filesAreFoundByCreationDateAndDynamicParameterRanges() throws Exception {
		String march = file("march.txt", "c3|Bob|30|2.0\n");
		String june = file("june.txt", "c4|Eve|31|2.5\n");
		store.insertNewFile(march, RAW, V1, day(3, 10), Collections.singletonList(new DynamicParams("serial", "0004")));
		store.insertNewFile(june, RAW, V1, day(6, 10), Collections.singletonList(new DynamicParams("serial", "0009")));

		// The result must equal the March file alone, so any other insert into RAW with a creation
		// date inside this window would break this test.
		assertEquals(Collections.singletonList(march), store.getFilesNames(RAW, day(3, 1), day(4, 1), null, null));
		// The serials are zero-padded to four digits, so they compare the same as text or as
		// numbers. "0004" lies below the range, and "0009" must match, so the upper bound counts
		// as inside.
		PlatformFileDynamicParamsRange serial = new PlatformFileDynamicParamsRange("0005", "0009");
		serial.setName("serial");
		assertEquals(Collections.singletonList(june), store.getFilesNames(RAW, null, null, null, Collections.singletonList(serial)));
	}

	@Test
	public void filesThatBreakTheSchemaAreRefused() throws Exception {
		String flags = RAW + "Flags";
		// Each row holds a schema, a path and the status expected. In order: three fields instead
		// of four; "old" where a number such as 42 belongs; CCIH_NULL in the first column, which,
		// unlike the second, may not be null; the boolean "2"; a datetime with month 13; a path
		// never written; and an unknown schema. The last case reuses a malformed file and still
		// expects SCHEMA_DOES_NOT_EXIST, so the missing schema is reported ahead of the content.
		Object[][] refused = {
				{RAW, file("bad/count.txt", "c1|Ann|42\n"), DataManagement.SCHEMA_INCOMPATIBLE},
				{RAW, file("bad/type.txt", "c1|Ann|old|1.5\n"), DataManagement.SCHEMA_INCOMPATIBLE},
				{RAW, file("bad/null.txt", "CCIH_NULL|Ann|42|1.5\n"), DataManagement.SCHEMA_INCOMPATIBLE},
				{flags, file("bad/bool.txt", "2,CCIH_NULL\n"), DataManagement.SCHEMA_INCOMPATIBLE},
				{flags, file("bad/date.txt", "1,2020-13-01\n"), DataManagement.SCHEMA_INCOMPATIBLE},
				{RAW, file("bad/").replace("bad", "missing"), DataManagement.RAW_FILE_DOES_NOT_EXIST},
				{"NoSuchSchema", file("bad/count.txt", "c1|Ann|42\n"), DataManagement.SCHEMA_DOES_NOT_EXIST}};
		for (Object[] file : refused) {
			try {
				store.insertNewFile((String) file[1], (String) file[0], V1, null, null);
				// fail throws an AssertionError, which the catch below does not take, so an
				// accepted file fails the test.
				fail("accepted " + file[1]);
			} catch (PlatformException e) {
				// The path and the exception message head the assertion text, so a failure names
				// its case.
				assertEquals(file[1] + ": " + e.getMessage(), file[2], e.getStatus());
			}
		}
		// The counterpart to the refusals: "1" is accepted as a boolean, and this is the datetime
		// form the schema takes.
		store.insertNewFile(file("good/flags.txt", "1,2020-01-31 10:00:00.000\n"), flags, V1, null, null);
		try {
			store.getFiles(null, null, null, null, null);
			fail("a search with no criteria was run");
		} catch (PlatformException e) {
			assertEquals(General.INVALID_PARAMS, e.getStatus());
		}
	}

	/**
	 * Builds a path under the root without creating anything, for the case of a file that does not
	 * exist.
	 */
	private static String file(String name) {
		return new File(folder.getRoot(), name).getPath();
	}
}
