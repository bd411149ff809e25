package oracle.webcenter.sync.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.nio.charset.StandardCharsets;
import java.util.Collections;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.exception.MaxFileSizeExceededException;
import oracle.webcenter.sync.exception.NotModifiedException;
import oracle.webcenter.sync.exception.RangeNotSatisfiableException;
import oracle.webcenter.sync.exception.ResourceAlreadyExistsException;
import oracle.webcenter.sync.exception.ResourceIsInTrashException;
import oracle.webcenter.sync.exception.ServerTooBusyException;
import oracle.webcenter.sync.exception.SyncException;
import oracle.webcenter.sync.exception.SyncIOException;
import oracle.webcenter.sync.exception.SyncProtocolException;
import oracle.webcenter.sync.exception.UnauthorizedException;
import oracle.webcenter.sync.rest.RangeHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * How server answers become results and exceptions: service errors by message key, task list and
 * status code, response headers of errors, HTTP statuses and the accepted-status list.
 */
public class ContentServerErrorsTest {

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

    private SyncException folderInfoFails() {
        try {
            client.getItemsService().getFolder("fFolderGUID:F1");
        } catch (SyncException e) {
            return e;
        }
        throw new AssertionError("no exception");
    }

    @Test
    public void serviceErrorsMapByKeyTaskListAndCode() {
        server.on("FLD_INFO", 200, "{\"StatusCode\":\"-1\",\"StatusMessageKey\":\"!csUnableToCheckIn!csMaxFileSizeExceeded,2048,1024!syJavaExceptionWrapper\"}", "{}");
        MaxFileSizeExceededException tooBig = (MaxFileSizeExceededException) folderInfoFails();
        assertEquals(2048, tooBig.getFileSize());
        assertEquals(1024, tooBig.getMaxFileSize());

        server.on("FLD_INFO", 200, "{\"StatusCode\":\"-1\"}", "{\"TaskList\":{\"fields\":[{\"name\":\"taskWasSuccessful\"},{\"name\":\"taskMessage\"}],"
                + "\"rows\":[[\"1\",\"ok\"],[\"0\",\"!csFldItemInTrash\"]]}}");
        assertTrue(folderInfoFails() instanceof ResourceIsInTrashException);

        server.on("FLD_INFO", 500, "{\"StatusCode\":\"-17\",\"StatusMessage\":\"exists\"}", "{}");
        assertTrue(folderInfoFails() instanceof ResourceAlreadyExistsException);
    }

    @Test
    public void errorResponseHeadersReachTheException() {
        server.onStream("FLD_INFO", 503, "application/json",
                "{\"LocalData\":{\"StatusCode\":\"-1\",\"StatusMessageKey\":\"!csServerTooBusy\"}}".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Retry-After", "30"));
        SyncException e = folderInfoFails();
        assertTrue(e instanceof ServerTooBusyException);
        assertEquals("30", e.getMessageArguments()[0]);
    }

    @Test
    public void httpStatusesBecomeProtocolExceptions() {
        server.onStream("FLD_INFO", 401, "text/html", "denied".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("WWW-Authenticate", "Basic realm=\"x\""));
        assertTrue(folderInfoFails() instanceof UnauthorizedException);

        server.onStream("FLD_INFO", 500, "application/json", "{\"LocalData\":{\"StatusCode\":\"0\"}}".getBytes(StandardCharsets.UTF_8),
                Collections.<String, String>emptyMap());
        SyncException e = folderInfoFails();
        assertEquals(SyncProtocolException.class, e.getClass());
        assertEquals(500, SyncProtocolException.getHttpStatus((oracle.stellent.ridc.IdcClientException) e.getCause()));

        server.onStream("GET_FILE", 304, "text/plain", new byte[0], Collections.<String, String>emptyMap());
        try {
            client.getItemsService().getFileContent("fFileGUID:D1", null, "\"e1\"");
            fail();
        } catch (NotModifiedException expected) {
            // cached copy is current
        }

        server.onStream("GET_FILE", 416, "text/plain", new byte[0], Collections.<String, String>emptyMap());
        try {
            client.getItemsService().getFileContent("fFileGUID:D1", null, null, new RangeHeader(10));
            fail();
        } catch (RangeNotSatisfiableException expected) {
            // range beyond the content
        }

        server.onStream("GET_FILE", 206, "text/plain", "lo".getBytes(StandardCharsets.UTF_8),
                Collections.singletonMap("Content-Range", "bytes 3-4/5"));
        FileContent part = client.getItemsService().getFileContent("fFileGUID:D1", null, null, new RangeHeader(3));
        assertEquals(2, part.getSize());
        assertEquals("bytes=3-", server.last("GET_FILE").headers.getFirst("Range"));
    }

    @Test
    public void unreachableServerIsAnIOError() {
        server.close();
        assertTrue(folderInfoFails() instanceof SyncIOException);
    }
}
