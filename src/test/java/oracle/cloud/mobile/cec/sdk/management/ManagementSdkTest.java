/*
 * Runs the content management client against servers that StandInServers starts before each test
 * and stops after it. One test drives a workflow action through
 * BulkItemOperationWorkflowActionStart and the polling BulkItemOperationWorkflowAction, then takes
 * the error that ends the polled stream. The other reads a missing item with GetCaasItem and
 * checks the code, detail and error body of the ContentException. It then stops the server and
 * expects the same call to fail with reason generalError.
 */
package oracle.cloud.mobile.cec.sdk.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import oracle.cloud.mobile.cec.sdk.management.auth.AuthenticationBasicAuth;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowAction;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowActionStart;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.oce.sdk.ContentException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import standin.StandInServers;

/**
 * The management SDK against the management stand-in: a change is sent with the token fetched for it,
 * its job is polled until it ends and a failed job ends with the server's message; failed replies and
 * an unreachable server become ContentExceptions.
 */
public class ManagementSdkTest {

    private StandInServers servers;
    private ContentManagementClient client;

    @Before
    public void setUp() throws Exception {
        servers = StandInServers.start(0);
        // The base URL is the server URL plus a trailing slash, and requests authenticate with
        // basic auth.
        client = ContentManagementClient.createManagementClient(servers.url() + "/", new AuthenticationBasicAuth("casey", "casey-pass-1"));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void failedWorkflowActionJobEndsWithTheServersMessage() {
        // without the management token the server refuses the change itself, with another message
        WorkflowActionOperation operation = new WorkflowActionOperation("C1", "task1", "APPROVE", "fine");
        // Observable.create wraps the start request and the poller together, and errorOf blocks on
        // the last emission, so an error from either step reaches the catch.
        ContentException failure = errorOf(Observable.create(new BulkItemOperationWorkflowAction(client,
                new BulkItemOperationWorkflowActionStart(client, operation))));
        // The expected text is the one the failed job carries. The test passes only if the start
        // request went through with its token and polling surfaced the job's message.
        assertEquals("Item C1 not found", failure.getMessage());
    }

    @Test
    public void failedRepliesBecomeContentExceptions() {
        ContentException notFound = expectError();
        assertEquals(404, notFound.getResponseCode());
        assertEquals("Item X not found", notFound.getDetail());
        assertNotNull(notFound.getContentError());
        // Once the server is stopped, the same request fails on connection and must still arrive
        // as a ContentException, now classified by its reason.
        servers.stop();
        assertEquals(ContentException.REASON.generalError, expectError().getReason());
    }

    /**
     * Blocks until the stream completes or fails. A stream that completes normally reaches fail,
     * which throws, so the return null after it is never reached.
     */
    private static ContentException errorOf(Observable<?> polls) {
        try {
            polls.blockingLast();
        } catch (ContentException ex) {
            return ex;
        }
        fail("polling ended without error");
        return null;
    }

    /**
     * Has the same shape as errorOf, for a single GetCaasItem request for id X, blocking on its
     * one value.
     */
    private ContentException expectError() {
        try {
            Single.create(new GetCaasItem(client, "X")).blockingGet();
        } catch (ContentException ex) {
            return ex;
        }
        fail("no error");
        return null;
    }
}
