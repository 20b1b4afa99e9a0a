package com.draleto.datamanagement.storemanagement;

import com.draleto.base.log.BaseLogger;
import com.draleto.base.log.BaseLoggerFactory;
import com.draleto.base.messaging.MessageBroker;
import com.draleto.base.messaging.MessagePublisher;
import com.draleto.base.service.ServiceUtils;
import com.draleto.common.exceptions.ParseException;
import com.draleto.common.hdfs.HDFSClient;
import com.draleto.common.monitoring.DataFlowAnalysisProxy;
import com.draleto.common.monitoring.DataFlowRecord;
import com.draleto.common.monitoring.EventRecord;
import com.draleto.common.monitoring.ServiceStatusDao;
import com.draleto.common.monitoring.Status;
import com.draleto.common.util.JsonHelper;
import com.draleto.common.util.PlatformException;
import com.draleto.common.util.StatelessStaticMethods;
import com.draleto.common.util.Version;
import com.draleto.common.util.statuses.DataManagement;
import com.draleto.common.util.statuses.General;
import com.draleto.datamanagement.client.storemanagement.PlatformFile;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsEquals;
import com.draleto.datamanagement.client.storemanagement.PlatformFileDynamicParamsRange;
import com.draleto.datamanagement.common.Constants;
import com.draleto.datamanagement.common.DataManagementDataTypes;
import com.draleto.datamanagement.common.DynamicParams;
import com.draleto.datamanagement.common.EntitySchemaNameAndVersion;
import com.draleto.datamanagement.common.PlatformFileMessage;
import com.draleto.datamanagement.common.SchemaNameAndVersion;
import com.draleto.datamanagement.mappings.MappingManagement;
import com.draleto.datamanagement.rawschemas.RawSchemaField;
import com.draleto.datamanagement.rawschemas.RawSchemaManagement;
import com.draleto.datamodel.schemas.EntitySchema;
import com.draleto.entity.common.beans.PlatformEntityId;
import com.draleto.entity.common.util.DataTypesConverter;
import com.draleto.entity.repository.HBaseRepository;
import com.draleto.entity.repository.api.Exceptions.InvalidIdentifierValueException;
import com.draleto.entity.repository.api.query.EntityQuery;
import com.draleto.entity.repository.api.query.IdentifierQuery;
import com.draleto.entity.repository.api.query.IdentifierQueryEquals;
import com.draleto.entity.repository.api.query.IdentifierQueryRange;
import com.draleto.entity.repository.api.result.EntityResult;
import com.draleto.entity.repository.api.store.EntityStore;
import com.draleto.entity.repository.api.store.IdentifierStore;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Pattern;

import org.apache.hadoop.fs.Path;
import org.apache.hadoop.fs.PathFilter;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

/**
 * Records raw files and tables as repository entities of type FILES_ENTITY_TYPE, indexed by
 * identifiers. New files are validated first, and consumers are notified about them.
 */
public class StoreManager {

    private static final String RAW_DATA_SCHEMA_TOPIC = "dataType:RawData.schemaName:";

    private static final String RAW_DATA_ENTITY_TOPIC = "dataType:RawData.entitySchemaName:";

    /**
     * The hashCode of each identifier-name constant is used as the identifier type in the
     * repository. Renaming a constant changes its key, and entries stored under the old key are no
     * longer found by queries.
     */
    private static final String FILE_PATH = "filePath";

    private static final String SCHEMA_NAME = "schemaName";

    private static final String CONTEXT_ID = "contextID";

    private static final String ORIGIN_COMPONENT = "originComponent";

    private static final String TYPE = "type";

    private static final String SCHEMA_VERSION = "schemaVersion";

    /**
     * Only the day is indexed. The pattern is zero-padded and ordered from year to day, so
     * comparing the strings gives the same order as comparing the dates, which the range query
     * relies on.
     */
    public static final String DATE_FORMAT  = "yyyy/MM/dd";

    public static final String SCHEMA_DATE_TIME_FORMAT  = "yyyy-MM-dd HH:mm:ss.SSS";

    private static final String TIMESTAMP = "timestamp";

    public static final String STORE_MANAGER = "StoreManager";

    /**
     * Stored as the TYPE identifier. getStorageInfo filters records by these exact strings.
     */
    private static final String TYPE_TABLE = "TYPE_TABLE";

    private static final String TYPE_FILE = "FILE";

    private static final String SERVICE_ID = "DataManagement";

    /**
     * Splits hierarchy entries of the form "name:version".
     */
    private static final Pattern COLON_PATTERN = Pattern.compile(":");

    MessageBroker messageBroker;

    RawSchemaManagement schemaManagement;

    MappingManagement mappingManagement;

    HBaseRepository hBaseRepository;

    static final BaseLogger logger = BaseLoggerFactory.getLogger(StoreManager.class);

    ServiceStatusDao statusLogger;

    /**
     * File records and table records share this entity type, so only the TYPE identifier tells
     * them apart.
     */
    private static final int FILES_ENTITY_TYPE = 3;

    public StoreManager() throws PlatformException {
        this(Constants.SCHEMAS_TABLE_NAME);
    }

    /**
     * Schemas and mappings are read from the same table.
     */
    public StoreManager(String schemaTableName) throws PlatformException {

        messageBroker = ServiceUtils.getService(MessageBroker.class);
        schemaManagement = new RawSchemaManagement(schemaTableName);
        mappingManagement = new MappingManagement(schemaTableName);
        hBaseRepository = new HBaseRepository(STORE_MANAGER);
        statusLogger = new DataFlowAnalysisProxy(StoreManager.class, EventRecord.class);

    }

    /**
     * constructor with externally supplied dependencies.
     *
     * @param messageBroker
     * @param schemaManagement
     * @param hBaseRepository
     * @param statusLogger
     */
    public StoreManager(MessageBroker messageBroker, RawSchemaManagement schemaManagement, HBaseRepository hBaseRepository, ServiceStatusDao statusLogger) throws Exception {
        this.messageBroker = messageBroker;
        this.schemaManagement = schemaManagement;
        // Taken from schemaManagement so that mappings and schemas come from the same store.
        this.mappingManagement = schemaManagement.getMappingManagement();
        this.hBaseRepository = hBaseRepository;
        this.statusLogger = statusLogger;
    }

    /**
     * @return the message broker
     */
    public MessageBroker getMessageBroker() {
        return messageBroker;
    }

    /**
     * insert a new raw file with timestamp. The time stamp is used for indexing the metadata of the file so it can
     * be retrieved from the repository.
     *
     * @param filePath a full path of the file
     * @param schemaName The schema name.
     * @param version the schema version.
     * @param timestamp the time stamp that will be stored if for indexing some metadata of the file.
     */
    public void insertNewFile(String filePath, String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicParams) throws PlatformException {
        // No context id is passed, so one is generated, and no origin component is recorded.
        insertNewFileInternal(null, null, filePath, schemaName, version, timestamp, dynamicParams);
    }

    /**
     * insert a new raw file with timestamp. The time stamp is used for indexing the metadata of the file so it can
     * be retrieved from the repository.
     *
     * @param contextId       the context Id for data flow traceability.
     * @param originComponent  the name of the component that called this method.
     * @param filePath        the full path of the file
     * @param schemaName      the schema name
     * @param version         the schema version
     * @param timestamp       optional time stamp that will be used to index the data
     * @param dynamicParams   optional parameters list.
     * @throws PlatformException
     */
    public void insertNewFile(String contextId, String originComponent, String filePath, String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicParams) throws PlatformException {
        insertNewFileInternal(contextId, originComponent, filePath, schemaName, version, timestamp, dynamicParams);
    }

    /**
     * validates the new file, stores its metadata and notifies the consumers about it.
     * @param contextId
     * @param originComponent
     * @param filePath
     * @param schemaName
     * @param version
     * @param timestamp
     * @param dynamicParams
     * @throws PlatformException
     */
    protected void insertNewFileInternal(String contextId, String originComponent, String filePath, String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicParams) throws PlatformException
    {
        logger.debug("insert new file. file path= {0}", filePath);

        String strVer = Version.convertToString(version);

        // Checked before validation so that a missing path is reported as RAW_FILE_DOES_NOT_EXIST.
        checkFileExists(filePath); // throws exception if BAD!

        // validate that the file is according to the given schema.
        validateRawSchema(schemaName, version, filePath);

        // if time stamp is null, put DateTime.Now
        if (timestamp == null) {
            logger.info("time stamp was not received. using UTC NOW.");
            timestamp = new DateTime(DateTimeZone.UTC);
        }

        // if filePath is a directory, make sure it ends with '/'
        String toFilePath = filePath;
        try {
            // A directory path gets a trailing slash, e.g. "/data/in" becomes "/data/in/". This
            // slash form is what gets indexed and published, so lookups by path must use it.
            if ( (!HDFSClient.isFile(filePath)) && (filePath.charAt(filePath.length() - 1) != '/')) {
                toFilePath = filePath + '/';
            }
        }
        catch (Exception e) {
            logger.error("HDFS error while handling new directory", e.getStackTrace());
            throw new PlatformException("HDFS error while handling new directory. ", e ,DataManagement.HDFS_EXCEPTION);
        }

        if ((null == contextId) || contextId.isEmpty())
        {
            // generate context ID. this is the start of the data flow path.
            contextId = UUID.randomUUID().toString() + new Date().getTime();
            logger.debug("context Id is null- generating context Id = {0}", contextId);

        }

        storeFileInRepository(contextId, originComponent, schemaName, version, timestamp, dynamicParams, strVer, toFilePath);

        // The published message names this service as its origin, not the caller's
        // originComponent.
        notifyConsumersForFile(schemaName, version, strVer, toFilePath, dynamicParams, contextId, SERVICE_ID);

        String msg = "insert new file: " + toFilePath + " schema name: " + schemaName + " schema version: " + strVer;

        // we didn't throw exception (on failure) thus we succeeded. log success event in data flow analysis.
        DataFlowRecord dataFlowRecord = new DataFlowRecord(SERVICE_ID, contextId, originComponent, Status.SUCCESS, msg, null);
        statusLogger.logEventRecord(dataFlowRecord);
    }


    /**
     * @param contextId the context Id for data flow traceability.
     * @param originComponent the name of the component that called this method.
     * @param tableName the table name
     * @param schemaName the schema name
     * @param version the schema version
     * @param timestamp optional time stamp that will be used to index the data
     * @param dynamicParams optional parameters list.
     * @throws PlatformException
     */
    public void newTable (
            String contextId,
            String originComponent,
            String tableName,
            String schemaName,
            Long version,
            DateTime timestamp,
            List<DynamicParams> dynamicParams
        ) throws PlatformException
    {

        // Tables are neither checked nor validated, and no consumers are notified. A null version
        // leaves strVer null, so no version identifier is indexed.
        logger.info("newTable: contextId={0}, orign component={1}, table name={2}", contextId, originComponent, tableName);

        String strVer = null;
        if (null != version)
            strVer = Version.convertToString(version);

        storeTableInRepository(contextId, originComponent, schemaName, version, timestamp, dynamicParams, strVer, tableName);

        String msg = "new table completed";

        // we didn't throw exception (on failure) thus we succeeded. log success event in data flow analysis.
        DataFlowRecord dataFlowRecord = new DataFlowRecord(SERVICE_ID, contextId, originComponent, Status.SUCCESS, msg, null);

        statusLogger.logEventRecord(dataFlowRecord);
    }

    private void storeTableInRepository(String contextId, String originComponent, String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicParams, String strVer, String tableName) throws PlatformException
    {
        try {
            // create the list of the identifiers that we want to index
            List<IdentifierStore> entityIdentifierList = new ArrayList<IdentifierStore>();

            DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
            String formatStoredDate = formatter.print(timestamp);

            // note - we don't allow storing multiple file with the same path. thus path is unique

            addIdentifiersToIndex(contextId, originComponent, TYPE_TABLE, tableName, schemaName, strVer, formatStoredDate, dynamicParams, entityIdentifierList);

            //-----------------------------------------------------------------

            String entityData = createMetaDataJson(contextId, originComponent, TYPE_TABLE, tableName, schemaName, version, timestamp, dynamicParams);
            // The JSON metadata is stored as the entity data, alongside the identifiers it can be
            // found by.
            EntityStore entity = new EntityStore(FILES_ENTITY_TYPE, entityData, entityIdentifierList);
            PlatformEntityId id = hBaseRepository.storeEntityData(entity);

            logger.debug("saved Table info to repository. PlatformEntityId= {0}", id);
        }
        catch (PlatformException e) {
            logger.error("error while storing file data in repository", e.getStackTrace());
             throw e; // rethrow; no need to modify the message.
        }
    }


    private void storeFileInRepository(String contextId, String originComponent, String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicParams, String strVer, String toFilePath) throws PlatformException
    {
        try {
            // create the list of the identifiers that we want to index
            List<IdentifierStore> entityIdentifierList = new ArrayList<IdentifierStore>();

            DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
            String formatStoredDate = formatter.print(timestamp);

            // note - we don't allow storing multiple file with the same path. thus path is unique

            addIdentifiersToIndex(contextId, originComponent , TYPE_FILE, toFilePath, schemaName, strVer, formatStoredDate, dynamicParams, entityIdentifierList);


            //-----------------------------------------------------------------

            String entityData = createMetaDataJson(contextId, originComponent, TYPE_FILE, toFilePath, schemaName, version, timestamp, dynamicParams);
            EntityStore entity = new EntityStore(FILES_ENTITY_TYPE, entityData, entityIdentifierList);
            PlatformEntityId id = hBaseRepository.storeEntityData(entity);

            logger.debug("saved file info to repository. PlatformEntityId= {0}" , id);
        }
        catch (PlatformException e) {
            logger.error("error while storing file data in repository", e.getStackTrace());
            throw e; // rethrow; no need to modify the message.
        }
    }

    protected void notifyConsumersForFile(String schemaName, Long version, String strVer, String toFilePath,
                                          List<DynamicParams> dynamicParams, String contextId, String originComponent) throws PlatformException {
        MessagePublisher publisher = null;
        try {
            // A new publisher is created for each call and closed in the finally block.
            publisher = messageBroker.createPublisher();

            String message = buildMessageJson(toFilePath, schemaName, strVer, dynamicParams, contextId, originComponent);

            // once we create the Json string, we can also use it for the log.
            String beautyMessage = JsonHelper.beautifyJson(message);

            /**
             * publishing the message to the bus using the raw schema hierarchy
             */
            // TODO: filter messages based on the subscriber and the mapping.
            // for example: if a subscriber get a message based on a schema and he is allowed to get just some
            // fields of the file, we need to send him a view and not the file itself...
                List<String> schemaHierarchy = schemaManagement.getRawSchemaHierarchy(schemaName, version);

                for (String schemaAndVersion : schemaHierarchy) {
                    String[] schemaAndVersionArray = COLON_PATTERN.split(schemaAndVersion);
                    String topicName = RAW_DATA_SCHEMA_TOPIC + schemaAndVersionArray[0] + ".version:" + schemaAndVersionArray[1];
                    logger.info("Sending new raw file message: {0}.\n Topic Name: {1}", beautyMessage, topicName);
                    publisher.send(topicName, message);
                }

                /**
                 * publishing the message to the bus using the entity hierarchy.
                 */
                Collection<EntitySchema> entitiesToPublish = new HashSet<>();
                // get all the mapped entities to the current raw schema
                Set<EntitySchema> mappedEntities = mappingManagement.getMappedEntitiesFromRawSchema(schemaName, strVer);

                // get entities from the current mapped entities list and their parents.
                for (EntitySchema entity : mappedEntities) {
                    entitiesToPublish.add(entity);
                    for (EntitySchema schemaInHierarchy : entity.getAllParents()) {
                        entitiesToPublish.add(schemaInHierarchy);
                    }
                }

                for (EntitySchema entityToPublish : entitiesToPublish) {
                    String topicName = RAW_DATA_ENTITY_TOPIC + entityToPublish.getName() + ".version:" + entityToPublish.getVersion();
                    // the numbers in the format are the order of the pairs of variables (brackets).
                    logger.info("Sending new entity file message: {0}./n Topic Name: {1}\"", beautyMessage ,topicName);
                     publisher.send(topicName, message);
                }
        } catch (Exception e) {
            logger.error("An error occured while notifing consumers about the new file",e.getStackTrace());
            throw new PlatformException("An error occured while notifing consumers about the new file", e, DataManagement.INTERNAL_ERROR);
        }
        finally {
            StatelessStaticMethods.closeIfNotNullAndLogErrorIfHadOne(publisher, logger);
        }
    }

    /**
     * make sure the file exists in HDFS according to the file path.
     *
     * @param hdfsFilePath the full path of the file
     * @throws PlatformException if any HDFS error raised, or file path does not exist.
     */
    private static void checkFileExists(String hdfsFilePath) throws PlatformException {
        // Only IOException is caught here, so the missing-file exception thrown inside keeps its
        // own status.
        try {
            if (!HDFSClient.exists(hdfsFilePath)){
                logger.error("file {0} does not exist", hdfsFilePath);
                throw new PlatformException("file does not exist. ", DataManagement.RAW_FILE_DOES_NOT_EXIST);
            }
        }
        catch (IOException e) {
            logger.error("HDFS error while checking if file exist", e.getStackTrace());
            throw new PlatformException("HDFS error while checking if file exist. ", e, DataManagement.HDFS_EXCEPTION);
        }
    }

    /**
     * validate that the given file according to the given schema
     *
     * @return void. raise platform exception if the file is not according to the schema
     * @throws PlatformException if any problem occurred.
     */
    protected void validateRawSchema (String schemaName, Long version, String path) throws PlatformException {

        // The flattened schema includes the base fields, so a file's columns must list the base
        // fields first.
        String rawSchema = schemaManagement.getFlattenRawSchemaXml(schemaName, Version.convertToString(version));
        if (null == rawSchema){
            String msg = String.format("schema %s:%s does not exist. ", schemaName, version);
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_DOES_NOT_EXIST);
        }

        try {
            String rawFileDelimiter = schemaManagement.getRawSchemaDelimiter(rawSchema);
            List<RawSchemaField> schemaFields =  schemaManagement.getRawSchemaFieldsAttr(rawSchema);
            // An empty file, or an empty file inside a directory, is accepted without any check.
            if (HDFSClient.isFile(path)) {
                if (HDFSClient.isFileEmpty(path.toString())) {
                    logger.info("The file {0} is empty; skipping...", path);
                }
                else {
                    // If the passed input is simple path of type file
                    InputStream in = HDFSClient.open(path);
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        validateRawSchemaPerFile(bufferedReader, rawFileDelimiter, schemaFields);
                    }
                    finally {
                        in.close();
                    }
                }
            }

            else {

                // If the passed input is a directory, then validate all the non-empty files in the directory
                List<Path> filePaths = HDFSClient.getFiles(path, new PathFilter(){

                    // Files whose names start with an underscore, e.g. "_SUCCESS", are not
                    // validated.
                    public boolean accept(Path file) {
                        // Filter out any hidden files (named with leading underscore)
                        return !(file.getName().startsWith("_"));
                    }
                });

                for (Path file : filePaths) {
                    logger.info("Validating file: {0}", file);
                    if (HDFSClient.isFileEmpty(file.toString())) {
                        logger.info("The file {0} is empty; skipping...", file);
                        continue;
                    }
                    // toUri().getPath() drops the scheme and authority and keeps only the path.
                    InputStream in = HDFSClient.open(file.toUri().getPath());
                    try {
                        BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(in));
                        validateRawSchemaPerFile(bufferedReader, rawFileDelimiter, schemaFields);
                    } finally {
                        in.close();
                    }
                }
            }
        }
        catch(IOException e) {
            String msg = String.format("error while validating raw schema %s:%s.", schemaName, version);
            logger.error(msg,e);
            throw new PlatformException(msg, e, DataManagement.SCHEMA_VALIDATION_ERROR);
        }
    }

    /**
     * Only the first line is read, so later lines are never checked. A first line that is blank is
     * refused.
     */
    protected static void validateRawSchemaPerFile(BufferedReader fileBufferedReader, String rawFileDelimiter, List<RawSchemaField> schemaFields) throws IOException, PlatformException {
        String firstLine = fileBufferedReader.readLine();
        if (firstLine == null || firstLine.isEmpty()) {
            String msg = "Raw file is empty.";
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_INCOMPATIBLE);
        }

        // the delimiter is quoted so regex characters such as '|' are matched literally.
        // Preserve trailing empty strings (If the limit parameter is non-positive, then the pattern will be applied as many times as possible and the array can have any length)
        String delimiter = Pattern.quote(rawFileDelimiter);
        // E.g. "a|b|" with "|" gives 3 tokens, the last one empty. Without the -1 limit it would
        // give 2 tokens and fail the count check.
        String[] tokens = firstLine.split(delimiter, -1);

        int numberOfFieldsInRawFile = tokens.length;
        // Fields are matched by position, so the count must be exactly equal.
        if (numberOfFieldsInRawFile != schemaFields.size()) {
            String msg = String.format("raw file does not match schema. different number of fields: raw file has %s and schema has %s. ", numberOfFieldsInRawFile, schemaFields.size());
            logger.error(msg);
            throw new PlatformException(msg, DataManagement.SCHEMA_INCOMPATIBLE);
        }

        for (int i = 0; i < numberOfFieldsInRawFile; i++) {
            String field = tokens[i];
            checkFieldCompatibleWithSchema(field, schemaFields.get(i));
        }
    }

    private static void checkFieldCompatibleWithSchema(String field, RawSchemaField rawSchemaField) throws PlatformException {

        // This sentinel marks a null value and is accepted only for nullable fields. An empty
        // value is accepted for every field, nullable or not.
        if (field.equals("CCIH_NULL")) {
            if ( ! rawSchemaField.isFieldNullable()) {
                String msg = String.format("raw file does not match schema. field %s is null but not nullable according the schema. ", rawSchemaField.getFieldName());
                logger.error(msg);
                throw new PlatformException(msg, DataManagement.SCHEMA_INCOMPATIBLE);
            }
            return;
        }
        else if (field.isEmpty()) {
            return;
        }

        String fieldType = rawSchemaField.getFieldType();
        DataManagementDataTypes type = DataManagementDataTypes.lookup(fieldType);

        try {
            switch (type) {

                case INT:
                    // Checks the 32-bit range, so "2147483648" is refused.
                    Integer.parseInt(field);
                    break;
                case LONG:
                    Long.parseLong(field);
                    break;
                case FLOAT:
                case DECIMAL:
                    // Accepts anything Double.parseDouble accepts, including "1e3" and "NaN".
                    Double.parseDouble(field);
                    break;
                case STRING:
                    break;
                case DATE:
                case DATETIME:
                    // Date fields must also carry the full time part of this pattern.
                    DateTimeFormatter datetimeFormatter = DateTimeFormat.forPattern(SCHEMA_DATE_TIME_FORMAT);
                    datetimeFormatter.parseDateTime(field);
                    break;
                case DURATION:
                    Long.parseLong(field);
                    break;
                case INTEGER:
                    Integer.parseInt(field);
                    break;
                case BOOLEAN:

                    logger.debug("Validating boolean field. given value: {0}", field);
                    //if i get here we that the field type is boolean but the expected value can vary. we will give it a try.
                    int boolNumber;
                    try {
                        boolNumber = Integer.parseInt(field);
                    } catch (Exception e) {
                        String msg = "unable to parse value. For boolean field only 0 or 1 is allowed.";
                        logger.error(msg);
                        throw new PlatformException(msg, e, DataManagement.SCHEMA_INCOMPATIBLE);
                    }
                    // "true" is refused when parsing, and "01" parses to 1 and is accepted.
                    if (!(boolNumber == 0) && !(boolNumber == 1)) {  // field is neither 0 nor 1
                        String msg = "For boolean field only 0 or 1 is allowed.";
                        logger.error(msg);
                        throw new PlatformException(msg, DataManagement.SCHEMA_INCOMPATIBLE);
                    }
                    break;

                case PLATFORM_ENTITY_ID:
                    if (!PlatformEntityId.isValid(field))
                        throw new PlatformException("PlatformEntityId field is not valid. ");
                    break;

                default:
                    throw new PlatformException("field type is not supported in Data Management. ");
            }
        }
        catch (Exception e){
            String msg = String.format("raw file does not match schema. fields %s type is incorrect. ", rawSchemaField.getFieldName());
            logger.error(msg, e.getStackTrace());
            throw new PlatformException(msg, e, DataManagement.SCHEMA_INCOMPATIBLE);
        }
    }

    /**
     * convert given parameters to Json string that contains the file meta data.
     */
    private static String createMetaDataJson(String contextId, String originComponent, String type, String path, String schemaName, Long version, DateTime timestamp, List<DynamicParams> dynamicParamsAsPairs) throws PlatformException {

        String metaDataJson;
        // create new platform file object (for json serialization)
        PlatformFile platformFile = new PlatformFile (contextId, originComponent, type, path,  schemaName, version,timestamp,dynamicParamsAsPairs);
        try {
            metaDataJson = JsonHelper.convertToJson(platformFile);
        }
        catch (PlatformException e) {
            logger.error("failed to convert the platform file to json. ", e.getStackTrace());
            throw e;  // rethrow - no need to change message
        }

        return metaDataJson;
    }

    /**
     * create the list of the identifiers that we want to index
     */
    private static void addIdentifiersToIndex(String contextId, String originComponent, String type, String path, String schemaName, String version, String timestamp, Iterable<DynamicParams> dynamicParams, Collection<IdentifierStore> entityIdentifierList) throws InvalidIdentifierValueException {
        // note - we don't allow storing multiple file with the same path. thus path is unique
        addIdentifierToIndex(entityIdentifierList, FILE_PATH.hashCode(), path, true);
        // Only the path is indexed as unique. The other identifiers may repeat across records.
        addIdentifierToIndex(entityIdentifierList, SCHEMA_NAME.hashCode(), schemaName, false);
        addIdentifierToIndex(entityIdentifierList, SCHEMA_VERSION.hashCode(),version, false);
        addIdentifierToIndex(entityIdentifierList, TIMESTAMP.hashCode(), timestamp, false);
        addIdentifierToIndex(entityIdentifierList, TYPE.hashCode(), type, false);
        addIdentifierToIndex(entityIdentifierList, CONTEXT_ID.hashCode(), contextId, false);
        addIdentifierToIndex(entityIdentifierList, ORIGIN_COMPONENT.hashCode(), originComponent, false);

        if (null != dynamicParams) {
            for (DynamicParams entry : dynamicParams) {
                String identifierName = entry.getName();
                // The parameter name's hashCode is used as the identifier type. A parameter named
                // "schemaName", for example, shares the built-in schema-name key.
                addIdentifierToIndex(entityIdentifierList, identifierName.hashCode(), entry.getValue(), false);
            }
        }
    }

    private static void addIdentifierToIndex(Collection<IdentifierStore> entityIdentifierList, int type, String value, boolean isUnique) throws InvalidIdentifierValueException {

        // Null, empty and sentinel values are not indexed, so records cannot be found by that
        // identifier.
        if ((null != value) &&  (!value.isEmpty()) &&  (!(value.equals("CCIH_NULL"))) ) {
            IdentifierStore entityIdentifier = new IdentifierStore (type,  DataTypesConverter.stringToBytes(value),  isUnique);
            entityIdentifierList.add(entityIdentifier);
        }
    }

    private String buildMessageJson(String toFilePath, String schemaName, String version,
                                          List<DynamicParams> dynamicParams, String contextId, String originComponent) throws PlatformException, ParseException {
        // create the message that will be sent to the topic
        logger.info("building message Json");

        logger.info("get all mapping names that are mapped from schema {0}", schemaName);
        // Each mapping's entity is added at the same position in the entities list, so the two
        // lists run in parallel.
        List<SchemaNameAndVersion> mappings = mappingManagement.getMappingNamesAndVersions(schemaName, version);

        logger.info("get all entities names that are mapped from schema {0}", schemaName);
        List<EntitySchemaNameAndVersion> entities = new ArrayList<EntitySchemaNameAndVersion>();
        for (SchemaNameAndVersion mapping : mappings) {
            entities.add(mappingManagement.getEntityNameAndVersion(mapping.getName(), mapping.getVersion()));
        }

        logger.info("build the dynamic params list");
        PlatformFileMessage  platformFileMessage = new PlatformFileMessage(toFilePath, schemaName, version, dynamicParams, mappings, entities, contextId, originComponent);

        return JsonHelper.convertToJson(platformFileMessage);
    }

    /**
     * the return string only contains the file names, matching the given criteria parameters.
     */
    public List<String> getFilesNames(String schemaName, DateTime fromCreationDate, DateTime toCreationDate, Iterable<PlatformFileDynamicParamsEquals> dynamicParamsExact, Iterable<PlatformFileDynamicParamsRange> dynamicParamsRange) throws PlatformException, InvalidIdentifierValueException, ParseException {
        // first run the regular getFiles()
        List<String> result = new ArrayList<String>();
        List<PlatformFile> platformFilesList = getFiles(schemaName, fromCreationDate, toCreationDate, dynamicParamsExact, dynamicParamsRange);

        // filter the list and leave only the file names.
        for (PlatformFile platformFile : platformFilesList) {
            result.add(platformFile.getFilepath());
        }

        return result;
    }

    /**
     * the returned list contains the PlatformFile objects, matching the given criteria parameters.
     */
    public List<PlatformFile> getFiles(String schemaName, DateTime fromCreationDate, DateTime toCreationDate, Iterable<PlatformFileDynamicParamsEquals> dynamicParamsExact, Iterable<PlatformFileDynamicParamsRange> dynamicParamsRange) throws PlatformException, InvalidIdentifierValueException, ParseException {
        return getStorageInfo(TYPE_FILE, schemaName, fromCreationDate, toCreationDate, dynamicParamsExact, dynamicParamsRange);
    }

    /**
     * the returned list contains the PlatformFile objects, matching the given criteria parameters.
     *
     * @param type indicating if the item is a file or a table (possible values: TYPE_TABLE or TYPE_FILE)
     */
    public List<PlatformFile> getStorageInfo (String type, String schemaName, DateTime fromCreationDate, DateTime toCreationDate, Iterable<PlatformFileDynamicParamsEquals> dynamicParamsExact, Iterable<PlatformFileDynamicParamsRange> dynamicParamsRange) throws PlatformException, InvalidIdentifierValueException, ParseException {

        logger.debug("searching for files with schema name {0} creation date from {1}", schemaName, fromCreationDate);

        List<PlatformFile> platformFilesList = new ArrayList<PlatformFile>();

        // prepare search criteria according to method params.
        List<IdentifierQuery> entityIdentifierList = new ArrayList<IdentifierQuery>();

        // At least a schema name, a start date or one of the parameter lists is required. Empty
        // lists pass this check, and neither toCreationDate nor type counts on its own.
        if ((null == schemaName) && (null == fromCreationDate) && (null == dynamicParamsExact) && (null == dynamicParamsRange)){
            logger.error("wrong search criteria");
            throw new PlatformException("wrong search criteria. ", General.INVALID_PARAMS);
        }

        if (null != schemaName) {
            IdentifierQuery entityIdentifier = new IdentifierQueryEquals(SCHEMA_NAME.hashCode(), DataTypesConverter.stringToBytes(schemaName));
            entityIdentifierList.add(entityIdentifier);
        }

        //add some time parameters if exist
        if ((null != fromCreationDate) && (toCreationDate == null)) {
            // A start date without an end date searches up to the current day in UTC.
            toCreationDate = new DateTime(DateTimeZone.UTC);
        }

        // Without a start date, toCreationDate is ignored.
        if (null != fromCreationDate) {
            DateTimeFormatter formatter = DateTimeFormat.forPattern(DATE_FORMAT);
            IdentifierQuery entityIdentifier = new IdentifierQueryRange(TIMESTAMP.hashCode(), DataTypesConverter.stringToBytes(formatter.print(fromCreationDate)), DataTypesConverter.stringToBytes(formatter.print(toCreationDate)));
            entityIdentifierList.add(entityIdentifier);
        }

        // A null type returns both file and table records.
        if (null != type) {
            IdentifierQuery entityIdentifier = new IdentifierQueryEquals(TYPE.hashCode(), DataTypesConverter.stringToBytes(type));
            entityIdentifierList.add(entityIdentifier);
        }

        //add exact dynamic parameters if exist
        if (null != dynamicParamsExact) {
            for (PlatformFileDynamicParamsEquals dynamicParam : dynamicParamsExact) {
                IdentifierQuery entityIdentifier = dynamicParam.createIdentifierQuery();
                entityIdentifierList.add(entityIdentifier);
            }
        }

        //add range dynamic parameters if exist
        if (null != dynamicParamsRange) {
            for (PlatformFileDynamicParamsRange dynamicParam : dynamicParamsRange) {
                IdentifierQuery entityIdentifier = dynamicParam.createIdentifierQuery();
                entityIdentifierList.add(entityIdentifier);
            }
        }

        EntityQuery entityQuery = new EntityQuery(FILES_ENTITY_TYPE, entityIdentifierList);

        // find the entities
        List<EntityResult> results = hBaseRepository.retrieveEntities(entityQuery);

        // for each entity convert the json string to PlatformFile object.
        for (EntityResult entityResult : results) {
            // Records are read back as PlatformFile, the class createMetaDataJson serialised them
            // from.
            PlatformFile platformFile = JsonHelper.convertFromJson(entityResult.getEntityData(), PlatformFile.class);
            platformFilesList.add(platformFile);
        }

        return platformFilesList;
    }
}
