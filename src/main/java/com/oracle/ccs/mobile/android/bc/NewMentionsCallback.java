/*
 * Turns the mentions-created event into an application-wide flag through
 * CloudDocumentsApplication.setHasNewMentions. Deleted and read events are ignored, so nothing
 * here ever clears the flag.
 */
package com.oracle.ccs.mobile.android.bc;

import android.app.Application;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.client.modules.mentions.XMentionsModuleClientEvents;

public final class NewMentionsCallback
  extends BaseCallback
  implements XMentionsModuleClientEvents
{
  /**
   * Package-private, so only classes in this package can create it.
   */
  NewMentionsCallback(Application application)
  {
    super(application);
  }
  
  @Override
  public void notifyMentionsCreated()
  {
    CloudDocumentsApplication.setHasNewMentions(true);
  }

  @Override
  public void notifyMentionDeleted()
  {
  }

  @Override
  public void notifyMentionsRead()
  {
  }
}
