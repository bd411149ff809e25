/*
 * Points a SyncClient from SyncClientFactory at the documents path of servers that StandInServers
 * starts before each test and stops after. The folder test asks the items service for an id the
 * server does not hold and reads the id back from ResourceNotFoundException. The file test adds a
 * five-byte file and reads it once for its ETag. It then checks a conditional read, an
 * out-of-range read and a partial read through getFileContent.
 */
package oracle.webcenter.sync.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.net.URI;
import java.nio.charset.StandardCharsets;

import oracle.webcenter.sync.client.SyncClient;
import oracle.webcenter.sync.client.SyncClientFactory;
import oracle.webcenter.sync.data.FileContent;
import oracle.webcenter.sync.exception.NotModifiedException;
import oracle.webcenter.sync.exception.RangeNotSatisfiableException;
import oracle.webcenter.sync.exception.ResourceNotFoundException;
import oracle.webcenter.sync.rest.RangeHeader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServers;

/**
 * How the documents SDK turns the content stand-in's answers into results and exceptions: a service
 * error by its message key, with the id of the missing item, and the HTTP statuses of a file read.
 */
public class ContentServerErrorsTest {

    private StandInServers servers;
    private SyncClient client;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start(0);
        client = SyncClientFactory.instance().createSyncClient(URI.create(servers.url() + "/documents/mobile/android"),
                "casey", "casey-pass-1".toCharArray());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void missingFolderIsNotFoundWithItsId() {
        try {
            client.getItemsService().getFolder("fFolderGUID:MISSING");
            fail();
        } catch (ResourceNotFoundException e) {
            assertEquals("fFolderGUID:MISSING", e.getResourceId());
        }
    }

    @Test
    public void fileReadStatusesBecomeTheirResults() throws Exception {
        // addFile returns the bare id, so the fFileGUID: prefix is added to form the id that the
        // items service takes.
        String file = "fFileGUID:" + servers.content().addFile("casey", null, "a.txt", "hello".getBytes(StandardCharsets.UTF_8));
        String etag = client.getItemsService().getFileContent(file, null, null).getETag();
        try {
            // Passing back the ETag just received makes the read conditional. An unchanged file
            // must throw NotModifiedException instead of returning content.
            client.getItemsService().getFileContent(file, null, etag);
            fail();
        } catch (NotModifiedException expected) {
            // the cached copy is current
        }
        try {
            // "hello" has five bytes at offsets 0 to 4, so a range starting at 10 lies past the
            // end.
            client.getItemsService().getFileContent(file, null, null, new RangeHeader(10));
            fail();
        } catch (RangeNotSatisfiableException expected) {
            // the range starts past the content
        }
        // A range from offset 3 covers bytes 3 and 4 of "hello", that is "lo".
        FileContent part = client.getItemsService().getFileContent(file, null, null, new RangeHeader(3));
        assertArrayEquals("lo".getBytes(StandardCharsets.UTF_8), part.getBytes());
    }
}
