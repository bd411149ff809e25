package com.oracle.ccs.documents.android.upload;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;

import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.documents.android.documentsprovider.FilesProvider;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.async.CreatePostTask;
import com.oracle.ccs.mobile.android.service.BackChannelService;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.ResourceId;

import welvatec.common.modules.artifact.enums.XArtifactConflict;
import welvatec.common.modules.document.XDocumentModule;
import welvatec.common.modules.document.infos.XContentServerDocumentUploadInfo;

/**
 * A subclass of UploadService used for the file uploads from a conversation post.
 * @see UploadService - which this subclasses
 *
  */
public class ConversationPostFileUploadService extends UploadService {
  private static final Logger LOG = LogUtil.getLogger(ConversationPostFileUploadService.class);
  private long m_lConversationId;
  /**
   * The conversation of each upload, by its file data, which the upload hands back on completion.
   */
  private final Map<UploadFileData, Long> m_conversationIds = new ConcurrentHashMap<>();
  
  /**
   * Starts the upload service. The extra keys here must match the ones read in onStartCommand and
   * by the base service.
   */
  public static void startUpload(Context context, UploadFileData uploadFileData, long conversationId) {
    Intent intent = new Intent(context, ConversationPostFileUploadService.class);
    intent.putExtra("athena.intent.upload.file", uploadFileData);
    intent.putExtra("osn.intent.conversation.id", conversationId);
    context.startService(intent);
  }
  
  
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    Bundle extras = intent.getExtras();
    // Read before the base class starts the upload, so upload can record the id for this
    // command's file. A missing extra yields 0.
    m_lConversationId = extras.getLong("osn.intent.conversation.id");
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public UploadTask upload(UploadFileData data, RequestContext reqContext) {
    // Recorded before the upload is queued, so its completion finds it.
    m_conversationIds.put(data, m_lConversationId);
    return super.upload(data, reqContext);
  }
  
  @Override
  public void onRunCompletion(UploadResult result, UploadFileData uploadFileData, File newFile) {
    // The base completion handling always runs first, whatever the result.
    super.onRunCompletion(result, uploadFileData, newFile);
    long conversationId = m_conversationIds.remove(uploadFileData);
    if (result.getResultType() == ResultType.SUCCESS) {
      //Successful upload, can now associate the new file with the conversation
      LOG.log(Level.FINEST, "New file has been uploaded, now associating it with the conversation");
      // The document is addressed through this app's files provider URI, built from the server
      // account id and the file id.
      ResourceId resourceId = new ResourceId(newFile.getServerAccountId(), newFile.getId());
      Uri uri = DocumentsContract.buildDocumentUri(FilesProvider.getAuthority(), resourceId.toString());
      try {
        // Conflicts are resolved as VERSION. A failure here is only logged, and the completed
        // upload is left in place.
        XContentServerDocumentUploadInfo docInfo = CreatePostTask.createDocumentUploadInfo(conversationId, newFile.getDescription(), uri, XArtifactConflict.VERSION);
        Welvatec.getAPI().call(XDocumentModule.Server.class).associateDocumentWithoutStream(docInfo);
        // Wakes the back channel after the association succeeds.
        BackChannelService.wakeupBackchannel();
      } catch (Exception e) {
        LOG.log(Level.SEVERE, "ConversationPostFileUploadService. Unable to associate the newly uploaded file with the conversation: " + e.getMessage());
      } 
    } 
  }

}
