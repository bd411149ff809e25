/*
 * Asks the server's preview service, on a background task, which PDF preview type a file has, and
 * polls while the answer is unknown. createAndExecute builds the task, attaches the request
 * context and runs it concurrently. performOperation picks the account, from the file's resource
 * id for DOCS items and otherwise the last accessed one, then requests the type and repeats once a
 * second. After 30 retries, or if the thread is interrupted, it throws
 * PreviewGenerationTimedOutException. Failures reach onPostExecuteFailure, which posts an event
 * carrying the file id, revision, DOCS flag and failure on the shared bus.
 */
package com.oracle.ccs.documents.android.preview;

import com.oracle.ccs.documents.android.api.SyncAsyncTaskFailure;
import com.oracle.ccs.documents.android.api.SyncClientAsyncTask;
import com.oracle.ccs.documents.android.api.SyncClientManager;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.preview.document.html.PreviewFragmentHTML5;
import com.oracle.ccs.documents.android.session.ServerAccountManager;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.FilePreviewService;
import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.PreviewTypeEnum;
import oracle.webcenter.sync.data.PreviewTypeResponse;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.exception.PreviewGenerationTimedOutException;
import oracle.webcenter.sync.exception.SyncException;

public final class GetPreviewTypeTask extends SyncClientAsyncTask<PreviewTypeResponse> {

	/**
	 * versionId carries the task's revisionId.
	 */
	public class PDFPreviewTypeFailedToBeObtainedEvent
	{
		public ResourceId fileResourceId;
		public String versionId;
		public boolean isDocsItem;
		public SyncAsyncTaskFailure failure;
		
		public PDFPreviewTypeFailedToBeObtainedEvent(ResourceId fileResourceId, String versionId, boolean isDocsItem,
		        SyncAsyncTaskFailure failure)
		{
			this.fileResourceId = fileResourceId;
			this.versionId = versionId;
			this.isDocsItem = isDocsItem;
			this.failure = failure;
		}
	}
	
	private final ResourceId fileResourceId;
	private final String revisionId;
	private final boolean isDOCSItem;
	
	/**
	 * The request context is set before executeConcurrent so performOperation runs with it.
	 */
	public static void createAndExecute(PreviewObject previewObject, RequestContext requestContext) {
		
		GetPreviewTypeTask getPreviewTypeTask = new GetPreviewTypeTask(previewObject);

		// Pass the RequestContext on to the task
		getPreviewTypeTask.setRequestContext(requestContext);
		getPreviewTypeTask.executeConcurrent();
	}
	
    private GetPreviewTypeTask(PreviewObject previewObject) {
       // The error string resource is passed to the superclass.
       super(R.string.file_preview_type_error);
       this.fileResourceId = previewObject.getResourceId();
       this.revisionId = previewObject.getRevisionId();
       this.isDOCSItem = previewObject.isDocsItem();
    }


	@Override
	protected PreviewTypeResponse performOperation() throws SyncException
	{
		String serverAccountId;
		// For non-DOCS items only the id part of fileResourceId is used; its account is not.
		if(this.isDOCSItem)
			serverAccountId = this.fileResourceId.serverAccountId;
		else
			serverAccountId = ServerAccountManager.getLastAccessedAccountId();
		FilePreviewService service = SyncClientManager.getClient(serverAccountId).getPreviewService();
		PreviewTypeResponse previewTypeResponse = service.getPDFPreviewType(fileResourceId.id, revisionId, this.isDOCSItem);

        /* 
         * While the preview type is still unknown, poll for it once a second;
         * give up with a timeout after 30 attempts.
         */  
        try
        {
            int i = 0;
	        while (previewTypeResponse.getPreviewTypeEnum() == PreviewTypeEnum.unknown) 
	        {
                PreviewFragmentHTML5.log("i = " + i);
	        	
	        	// The count is checked before each sleep: the first unknown response gives i = 0,
	        	// and retries raise i to 30, so the 31st unknown response throws after about 30
	        	// seconds.
	        	if (i == 30)
	        	{
	 				// Throw an timed out exception so we react NOT passThrough
	                PreviewFragmentHTML5.log("Hit time out whilst determining the viewer for a PDF file");
	        		PreviewGenerationTimedOutException e = new PreviewGenerationTimedOutException();
	        		e.setMessageArgs(new Object[]{fileResourceId.id, revisionId});
	        		throw e;
	        	}
	        	Thread.sleep(1000); // Wait a second
                previewTypeResponse = service.getPDFPreviewType(fileResourceId.id, revisionId);
                i ++;
	        }
        }
        catch (InterruptedException e)
        {
            // Restores the interrupt flag that catching InterruptedException cleared, so the
            // thread still reports being interrupted.
            Thread.currentThread().interrupt();
            PreviewGenerationTimedOutException timedOut = new PreviewGenerationTimedOutException();
            timedOut.setMessageArgs(new Object[]{fileResourceId.id, revisionId});
            throw timedOut;
        }
        
        // If the thread is interrupted, polling stops and the task fails as it does on a
        // timeout.
        return previewTypeResponse;
	}

	@Override
	protected void onPostExecuteFailure(SyncAsyncTaskFailure failure) {
		
		// Timeouts thrown above also end up here, wrapped in the failure.
		BusProvider.eventBus().post(new PDFPreviewTypeFailedToBeObtainedEvent(fileResourceId, revisionId, isDOCSItem, failure));
	}
	
}
