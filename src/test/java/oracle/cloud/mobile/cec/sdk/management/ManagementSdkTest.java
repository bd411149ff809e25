package oracle.cloud.mobile.cec.sdk.management;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.Single;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.time.Instant;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.ApprovalStatus;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReference;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReferenceList;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemSearchResult;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowAction;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.BulkItemOperationWorkflowActionStart;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowActionOperation;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTask;
import oracle.cloud.mobile.cec.sdk.management.model.workflow.WorkflowTaskList;
import oracle.cloud.mobile.cec.sdk.management.request.ObservableStatusPolicy;
import oracle.cloud.mobile.cec.sdk.management.request.item.BulkItemOperation;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetCaasItem;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetContentItemsInReview;
import oracle.cloud.mobile.cec.sdk.management.request.item.GetExtendedContentItem;
import oracle.cloud.mobile.cec.sdk.management.request.workflow.GetWorkflowTasks;
import oracle.cloud.mobile.oce.sdk.ContentException;
import oracle.cloud.mobile.oce.sdk.model.date.ContentDate;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldBoolean;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDate;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldDecimal;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldInteger;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldLargeText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldText;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldTextList;
import oracle.cloud.mobile.oce.sdk.model.field.FieldName;

import org.junit.Test;

/**
 * The management SDK against a throw-away local server: lists, the token before a mutation, bulk
 * jobs and their polling, field and date decoding, errors.
 */
public class ManagementSdkTest {
    static final String M = LocalManagementServer.M;
    static final String IN_REVIEW = "{\"items\":["
            + "{\"id\":\"A1\",\"name\":\"beach.jpg\",\"type\":\"Image\",\"typeCategory\":\"DigitalAssetType\",\"status\":\"inreview\","
            + "\"repositoryId\":\"R1\",\"version\":\"2\",\"fileGroup\":\"Images\",\"fields\":{\"size\":1234,\"mimeType\":\"image/jpeg\"}},"
            + "{\"id\":\"C1\",\"name\":\"Welcome\",\"type\":\"Article\",\"typeCategory\":\"ContentType\",\"status\":\"inreview\","
            + "\"repositoryId\":\"R1\",\"language\":\"en-US\",\"fields\":{\"title\":\"Hi\"}}],"
            + "\"count\":2,\"offset\":0,\"limit\":2,\"hasMore\":true,\"totalResults\":5}";
    static final String JOB_RUNNING = "{\"id\":\"J7\",\"progress\":\"processing\",\"completed\":false,\"completedPercentage\":50}";

    @Test
    public void listsItemsInReviewAndApprovesOneThroughJob() throws Exception {
        try (LocalManagementServer server = new LocalManagementServer()) {
            server.on("GET " + M + "items", 200, IN_REVIEW)
                    .on("GET " + M + "repositories/R1", 200, "{\"id\":\"R1\",\"name\":\"Marketing\"}")
                    .on("GET " + M + "token", 200, "{\"token\":\"T1\"}")
                    .on("POST " + M + "bulkItemsOperations", new LocalManagementServer.Reply(202, null, M.substring(1) + "bulkItemsOperations/J7"))
                    .on("GET " + M + "bulkItemsOperations/J7", 200, JOB_RUNNING)
                    .on("GET " + M + "bulkItemsOperations/J7", 200, "{\"id\":\"J7\",\"progress\":\"succeeded\",\"completed\":true,"
                            + "\"result\":{\"items\":[{\"id\":\"A1\",\"message\":\"approved\"}]}}");
            ContentManagementClient client = server.client();

            CaasItemSearchResult page = Single.create(new GetContentItemsInReview(client).offset(0).limit(2)).blockingGet();
            List<CaasItem> items = page.getItems();
            assertEquals(2, items.size());
            assertTrue(items.get(0) instanceof CaasDigitalAsset);
            assertTrue(items.get(1) instanceof CaasContentItem);
            assertEquals(ApprovalStatus.InReview, items.get(0).getApprovalStatus());
            assertEquals("Marketing", items.get(0).getRepositoryName());
            assertEquals(server.url() + M.substring(1) + "assets/A1/thumbnail", items.get(0).getThumbnailImageUrl());
            assertEquals(Integer.valueOf(1234), ((CaasDigitalAsset) items.get(0)).getSize());
            assertEquals(5, page.getTotalResultCount());
            assertTrue(page.hasMore());
            LocalManagementServer.Recorded list = server.last("GET " + M + "items");
            assertTrue(list.query, list.query.contains("q=status eq \"inreview\"") && list.query.contains("limit=2") && list.query.contains("totalResults=true"));
            assertTrue(list.headers.get("authorization").startsWith("Basic "));

            BulkItemOperation approve = new BulkItemOperation(client, Collections.singletonList("A1"), BulkItemOperation.Operation.Approve);
            approve.setStatusPolicy(new ObservableStatusPolicy(20, 5));
            assertEquals("id eq \"A1\"", Single.create(approve).blockingGet().getQ());

            // reads need no token; the token is fetched right before the first mutation and sent with it
            assertEquals(Arrays.asList("GET " + M + "items", "GET " + M + "repositories/R1", "GET " + M + "token",
                    "POST " + M + "bulkItemsOperations", "GET " + M + "bulkItemsOperations/J7", "GET " + M + "bulkItemsOperations/J7"),
                    server.calls());
            LocalManagementServer.Recorded post = server.last("POST " + M + "bulkItemsOperations");
            assertEquals("T1", post.headers.get("x-management-token"));
            assertTrue(post.body, post.body.contains("\"setStatus\":{\"status\":\"approved\"}"));
        }
    }

    @Test
    public void workflowActionJobEndsOnFailureOrTimeOut() throws Exception {
        try (LocalManagementServer server = new LocalManagementServer()) {
            server.on("GET " + M + "token", 200, "{\"token\":\"T1\"}")
                    .on("POST " + M + "bulkItemsOperations", new LocalManagementServer.Reply(202, null, M.substring(1) + "bulkItemsOperations/J7"))
                    .on("GET " + M + "bulkItemsOperations/J7", 200, JOB_RUNNING)
                    .on("GET " + M + "bulkItemsOperations/J7", 200, "{\"progress\":\"failed\",\"completed\":true,\"error\":{\"detail\":\"Task was already completed\"}}");
            ContentManagementClient client = server.client();
            WorkflowActionOperation operation = new WorkflowActionOperation("C1", "task1", "APPROVE", "fine");

            ContentException failure = errorOf(Observable.create(new BulkItemOperationWorkflowAction(client, new BulkItemOperationWorkflowActionStart(client, operation))));
            assertEquals("Task was already completed", failure.getMessage());
            assertTrue(server.last("POST " + M + "bulkItemsOperations").body.contains("\"workflowAction\":{\"tasks\":[{\"itemId\":\"C1\",\"taskId\":\"task1\"}]"));

            server.on("GET " + M + "bulkItemsOperations/J7", 200, JOB_RUNNING);
            server.next("GET " + M + "bulkItemsOperations/J7"); // drop the failed reply: the job now never ends
            BulkItemOperationWorkflowAction polling = new BulkItemOperationWorkflowAction(client, new BulkItemOperationWorkflowActionStart(client, operation));
            polling.setStatusPolicy(new ObservableStatusPolicy(50, 1));
            long start = System.currentTimeMillis();
            List<Object> seen = new java.util.ArrayList<>();
            ContentException timeout = errorOf(Observable.create(polling).doOnNext(seen::add));
            long elapsed = System.currentTimeMillis() - start;
            assertTrue(timeout.getMessage(), timeout.getMessage().contains("timed out"));
            assertTrue(elapsed >= 1000 && elapsed < 5000);
            assertTrue(seen.size() > 5);
        }
    }

    @Test
    public void pagingParametersAndPageEnvelope() throws Exception {
        try (LocalManagementServer server = new LocalManagementServer()) {
            server.on("GET " + M + "workflowTasks", 200, "{\"items\":[{\"id\":\"task1\",\"name\":\"Review\","
                    + "\"dueDate\":{\"value\":\"2020-09-30T02:21:47.260Z\",\"timezone\":\"UTC\"},\"assignedTo\":[{\"id\":\"editors\",\"type\":\"group\"}],"
                    + "\"item\":{\"id\":\"A1\",\"name\":\"beach.jpg\",\"type\":\"Image\"},\"actions\":[{\"name\":\"APPROVE\"}]}],"
                    + "\"offset\":20,\"count\":1,\"limit\":10,\"hasMore\":false}");
            GetWorkflowTasks request = new GetWorkflowTasks(server.client()).offset(20).limit(10).totalResults(true)
                    .sortByField(FieldName.NAME.getValue()).sortOrderDescending(true);
            request.linksNone();
            WorkflowTaskList page = Single.create(request).blockingGet();

            String query = server.last("GET " + M + "workflowTasks").query;
            for (String parameter : new String[] {"offset=20", "limit=10", "totalResults=true", "orderBy=name:des", "links=none", "fields=all"}) {
                assertTrue(query, query.contains(parameter));
            }
            assertEquals(Integer.valueOf(20), page.getOffset());
            assertFalse(page.hasMore());
            assertNull(page.getTotalResults());
            assertEquals(1, page.getTotalResultCount());
            WorkflowTask task = page.getItems().get(0);
            assertEquals("editors", task.getAssignedToRoleName());
            assertEquals(Long.valueOf(Instant.parse("2020-09-30T02:21:47.260Z").toEpochMilli()), task.getDueDateForSorting());
            assertTrue(task.isDigitalAsset() && task.hasActions());
        }
    }

    @Test
    public void decodesContentFieldsAgainstTheirTypeAndDates() throws Exception {
        try (LocalManagementServer server = new LocalManagementServer()) {
            server.on("GET " + M + "items/C2", 200, "{\"id\":\"C2\",\"name\":\"Story\",\"type\":\"Story\",\"typeCategory\":\"ContentType\",\"fields\":{"
                    + "\"title\":\"Hello\",\"body\":\"<p>Rich</p>\",\"count\":3,\"price\":4,\"ratio\":2.5,\"done\":true,"
                    + "\"published\":{\"value\":\"2021-03-04T05:06:07.000Z\",\"timezone\":\"UTC\"},\"tags\":[\"a\",\"b\"],"
                    + "\"hero\":{\"id\":\"A1\",\"type\":\"Image\",\"name\":\"beach.jpg\"},\"related\":[{\"id\":\"C9\",\"type\":\"Story\",\"name\":\"Other\"}],"
                    + "\"note\":null}}")
                    .on("GET " + M + "types/Story", 200, "{\"name\":\"Story\",\"fields\":["
                    + "{\"name\":\"title\",\"datatype\":\"text\"},{\"name\":\"body\",\"datatype\":\"largetext\"},"
                    + "{\"name\":\"count\",\"datatype\":\"number\"},{\"name\":\"price\",\"datatype\":\"decimal\"},{\"name\":\"ratio\",\"datatype\":\"decimal\"},"
                    + "{\"name\":\"done\",\"datatype\":\"boolean\"},{\"name\":\"published\",\"datatype\":\"datetime\"},"
                    + "{\"name\":\"tags\",\"datatype\":\"text\",\"valuecount\":\"list\"},"
                    + "{\"name\":\"hero\",\"datatype\":\"reference\",\"referenceType\":{\"type\":\"Image\",\"typeCategory\":\"DigitalAssetType\"}},"
                    + "{\"name\":\"related\",\"datatype\":\"reference\",\"valuecount\":\"list\"},{\"name\":\"note\",\"datatype\":\"text\"}]}");
            ExtendedCaasContentItem extended = Single.create(new GetExtendedContentItem(server.client(), "C2")).blockingGet();
            CaasContentItem item = extended.getContentItem();

            assertEquals("Hello", ((ContentFieldText) item.getField("title")).getValue());
            assertTrue(item.getField("body") instanceof ContentFieldLargeText && extended.getExtendedContentItemField("body").isHtml());
            assertEquals(Integer.valueOf(3), ((ContentFieldInteger) item.getField("count")).getValue());
            assertEquals(Double.valueOf(4.0), ((ContentFieldDecimal) item.getField("price")).getValue());
            assertEquals(Double.valueOf(2.5), ((ContentFieldDecimal) item.getField("ratio")).getValue());
            assertEquals(Boolean.TRUE, ((ContentFieldBoolean) item.getField("done")).getValue());
            assertEquals(Instant.parse("2021-03-04T05:06:07Z").toEpochMilli(),
                    ((ContentFieldDate) item.getField("published")).getValue().getDateParser().getTimeInMilliseconds());
            assertEquals(Arrays.asList("a", "b"), ((ContentFieldTextList) item.getField("tags")).getValue());
            assertNotNull(((CaasItemFieldReference) item.getField("hero")).getCaasDigitalAsset());
            assertEquals("Other", ((CaasItemFieldReferenceList) item.getField("related")).getValue().get(0).getCaasItem().getName());
            ContentField note = item.getField("note");
            assertTrue(note instanceof ContentFieldText && note.getValue() == null);
            assertNull(extended.getExtendedContentItemField("note").getValueAsString());

            // the app passes items in intents: they must survive Java serialization
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
                out.writeObject(item);
            }
            CaasContentItem copy = (CaasContentItem) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
            assertEquals("Hello", copy.getField("title").getValue());
        }
        // a value without offset is read in the date's own timezone
        assertEquals(Instant.parse("2020-09-30T06:21:47Z").toEpochMilli(),
                new ContentDate("2020-09-30T02:21:47", "America/New_York", null).getDateParser().getTimeInMilliseconds());
        assertEquals(0, new ContentDate("soon", "UTC", null).getDateParser().getTimeInMilliseconds());
    }

    @Test
    public void failedRepliesBecomeContentExceptions() throws Exception {
        try (LocalManagementServer server = new LocalManagementServer()) {
            server.on("GET " + M + "items/X", 404, "{\"title\":\"Not Found\",\"status\":404,\"detail\":\"Item X not found\"}")
                    .on("GET " + M + "items/Y", 500, "oops");
            ContentManagementClient client = server.client();
            ContentException notFound = expectError(client, "X");
            assertEquals(404, notFound.getResponseCode());
            assertEquals("Item X not found", notFound.getDetail());
            assertNotNull(notFound.getContentError());
            ContentException serverError = expectError(client, "Y");
            assertNull(serverError.getContentError());
            assertTrue(serverError.getVerboseErrorMessage(), serverError.getVerboseErrorMessage().contains("500") && serverError.getVerboseErrorMessage().contains("oops"));
            server.close();
            assertEquals(ContentException.REASON.generalError, expectError(client, "X").getReason());
        }
    }

    private static ContentException errorOf(Observable<?> polls) {
        try {
            polls.blockingLast();
        } catch (ContentException ex) {
            return ex;
        }
        fail("polling ended without error");
        return null;
    }

    private static ContentException expectError(ContentManagementClient client, String id) {
        try {
            Single.create(new GetCaasItem(client, id)).blockingGet();
        } catch (ContentException ex) {
            return ex;
        }
        fail("no error for " + id);
        return null;
    }
}
