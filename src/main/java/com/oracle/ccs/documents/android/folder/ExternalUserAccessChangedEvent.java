/*
 * Carries to listeners the folder whose external user access setting was changed.
 */
package com.oracle.ccs.documents.android.folder;

import oracle.webcenter.sync.data.Folder;

public final class ExternalUserAccessChangedEvent {
   public final Folder folder;

   public ExternalUserAccessChangedEvent(Folder folder) {
      this.folder = folder;
   }
}
