package oracle.webcenter.sync.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.stellent.ridc.protocol.http.httpurlconnection.impl.HttpURLConnectionFactory;

import oracle.webcenter.sync.client.CheckinRequest;
import oracle.webcenter.sync.client.FolderBrowseRequest;
import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientConfig;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.data.ChunkData;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.ItemList;
import oracle.webcenter.sync.exception.ResourceNotFoundException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The documents SDK against a local HTTP server: the calls as the app makes them, the HTTP
 * requests they become (query string, form, multipart, headers) and how the answers are mapped.
 */
public class ContentServerClientTest {

    private FakeContentServer server;
    private SyncClient client;

    @Before
    public void setUp() throws Exception {
        server = new FakeContentServer();
        client = SyncClientFactory.instance().createSyncClient(server.uri(), "alice", "secret".toCharArray());
    }

    @After
    public void tearDown() {
        server.close();
    }

    @Test
    public void browsesFolderAndReportsMissingFolder() {
        String folder = "{\"fields\":[{\"name\":\"fFolderGUID\"},{\"name\":\"fFolderName\"},{\"name\":\"fFolderDescription\"},{\"name\":\"fParentGUID\"}],"
                + "\"rows\":[[\"ROOT\",\"Projects\",\"\",\"TOP\"]]}";
        String children = "{\"fields\":[{\"name\":\"fItemType\"},{\"name\":\"fFolderGUID\"},{\"name\":\"fFolderName\"},{\"name\":\"fFolderDescription\"},"
                + "{\"name\":\"fFileGUID\"},{\"name\":\"fFileName\"},{\"name\":\"fParentGUID\"},{\"name\":\"dFileSize\"},{\"name\":\"fLastModifiedDate\"},{\"name\":\"fFlags\"},{\"name\":\"dRevLabel\"}],"
                + "\"rows\":[[\"Folder\",\"F1\",\"Docs\",\"d\",\"\",\"\",\"ROOT\",\"\",\"\",\"0\",\"\"],"
                + "[\"File\",\"\",\"\",\"\",\"D1\",\"a.txt\",\"ROOT\",\"5\",\"2026-01-31T17:05:00.000Z\",\"64\",\"1\"]]}";
        server.on("FLD_BROWSE", 200, "{\"TotalChildItemsCount\":\"2\",\"TotalChildFilesCount\":\"1\",\"TotalChildFoldersCount\":\"1\"}",
                "{\"FolderInfo\":" + folder + ",\"ChildItems\":" + children + "}");
        server.on("FLD_INFO", 200, "{\"StatusCode\":\"-16\",\"StatusMessage\":\"Not found\",\"StatusMessageKey\":\"!csFldDoesNotExist,fFolderGUID:MISSING\"}", "{}");

        FolderBrowseRequest request = FolderBrowseRequest.browse().pagination(0, 50);
        request.parentId = "fFolderGUID:ROOT";
        ItemList list = client.getItemsService().getFolderItems(request);

        assertEquals(2, list.getTotalCount());
        assertEquals(1, list.getTotalFileCount());
        assertEquals("Projects", list.getParentFolder().getName());
        Folder docs = (Folder) list.getItems().get(0);
        assertEquals("fFolderGUID:F1", docs.getId());
        assertEquals("Docs", docs.getName());
        File file = (File) list.getItems().get(1);
        assertEquals("fFileGUID:D1", file.getId());
        assertEquals("a.txt", file.getName());
        assertEquals(5, file.getSize());
        assertTrue(file.isInTrash());
        Calendar expected = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        expected.clear();
        expected.set(2026, Calendar.JANUARY, 31, 17, 5, 0);
        assertEquals(expected.getTimeInMillis(), file.getModifiedTime().getTimeInMillis());

        try {
            client.getItemsService().getFolder("fFolderGUID:MISSING");
            fail();
        } catch (ResourceNotFoundException e) {
            assertEquals("fFolderGUID:MISSING", e.getResourceId());
        }
    }

    @Test
    public void getSendsQueryStringAndHeaders() {
        Calendar modified = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        modified.setTimeInMillis(1_700_000_000_000L);
        server.onStream("GET_FILE", 200, "text/plain", "hello".getBytes(StandardCharsets.UTF_8),
                map("Content-Disposition", "attachment; filename=a.txt", "ETag", "\"e2\"",
                        "Last-Modified", "Tue, 14 Nov 2023 22:13:20 GMT"));

        FileContent content = client.getItemsService().getFileContent("fFileGUID:D1", null, "\"e1\"");

        FakeContentServer.Request sent = server.last("GET_FILE");
        assertEquals("GET", sent.method);
        assertTrue(sent.query, sent.query.startsWith("IdcService=GET_FILE&"));
        assertEquals("D1", sent.params.get("item").replace("fFileGUID:", ""));
        assertFalse(sent.query.contains("ridc") || sent.query.contains("IdcHeader"));
        assertEquals("\"e1\"", sent.headers.getFirst("If-None-Match"));
        assertEquals("Basic " + Base64.getEncoder().encodeToString("alice:secret".getBytes(StandardCharsets.UTF_8)),
                sent.headers.getFirst("Authorization"));
        assertEquals(5, content.getSize());
        assertEquals("a.txt", content.getFileName());
        assertEquals(modified.getTimeInMillis(), content.getLastModified().getTimeInMillis());
    }

    @Test
    public void postSendsFormAndMultipart() throws Exception {
        server.on("FLD_CREATE_FOLDER", 200, "{}", "{\"FolderInfo\":{\"fields\":[{\"name\":\"fFolderGUID\"},{\"name\":\"fFolderName\"},"
                + "{\"name\":\"fFolderDescription\"}],\"rows\":[[\"N1\",\"New\",\"\"]]}}");
        server.on("CHECKIN_UNIVERSAL", 200, "{\"fFileGUID\":\"D2\",\"fFileName\":\"b.txt\",\"dFileSize\":\"5\",\"dRevLabel\":\"1\"}", "{}");

        Folder folder = new Folder();
        folder.setParentId("fFolderGUID:ROOT");
        folder.setName("New & more");
        assertEquals("fFolderGUID:N1", client.getItemsService().createFolder(folder, null).getId());
        FakeContentServer.Request form = server.last("FLD_CREATE_FOLDER");
        assertEquals("POST", form.method);
        assertTrue(form.headers.getFirst("Content-Type").startsWith("application/x-www-form-urlencoded"));
        assertEquals("New & more", form.params.get("fFolderName"));
        assertEquals("FailDuplicates", form.params.get("ConflictResolutionMethod"));

        File file = client.getItemsService().createFile(CheckinRequest.checkinNew().parentId("fFolderGUID:ROOT")
                .content(new FileContent(new ByteArrayInputStream("hello".getBytes(StandardCharsets.UTF_8)), "text/plain", 5, "b.txt")));
        assertEquals("b.txt", file.getName());
        FakeContentServer.Request upload = server.last("CHECKIN_UNIVERSAL");
        assertTrue(upload.headers.getFirst("Content-Type").startsWith("multipart/form-data; boundary="));
        assertTrue(upload.body.contains("name=\"primaryFile\"; filename=\"b.txt\"\r\nContent-Type: text/plain\r\n\r\nhello\r\n"));
        assertEquals("ROOT", upload.params.get("parent").replace("fFolderGUID:", ""));

        client.getItemsService().deleteChunks(Arrays.asList(new ChunkData("c1", "k1"), new ChunkData("c2", "k2")));
        FakeContentServer.Request table = server.last("CHUNK_BULK_DELETE");
        assertTrue(table.body, table.body.contains("name=\"ChunkData\"\r\nContent-Type: application/json\r\n\r\n"
                + "{\"fields\":[{\"name\":\"dObjectName\"},{\"name\":\"dContainerId\"}],\"rows\":[[\"c1\",\"k1\"],[\"c2\",\"k2\"]]}"));
        assertNull(table.params.get("ridc:http-method"));
    }

    @Test
    public void requestsGoThroughTheConfiguredConnectionFactory() {
        SyncClientConfig config = new SyncClientConfig(server.uri(), "alice", "secret".toCharArray());
        config.getIdcConfigProperties().put("httpurlconnection.httpURLConnectionFactory", CountingFactory.class.getName());
        int before = CountingFactory.s_opened.get();
        SyncClientFactory.instance().createSyncClient(config);
        assertEquals(before + 1, CountingFactory.s_opened.get());
    }

    /** Connection factory as the app plugs it in: named by class, reached through static instance(). */
    public static final class CountingFactory implements HttpURLConnectionFactory {
        static final AtomicInteger s_opened = new AtomicInteger();
        private static final CountingFactory s_instance = new CountingFactory();

        public static CountingFactory instance() {
            return s_instance;
        }

        @Override
        public void setProxy(Proxy proxy) {
        }

        @Override
        public HttpURLConnection openConnection(URL url) throws IOException {
            s_opened.incrementAndGet();
            return (HttpURLConnection) url.openConnection();
        }
    }

    static java.util.Map<String, String> map(String... keysAndValues) {
        java.util.Map<String, String> map = new java.util.HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
