/*
 * Immutable holder that wraps one sync-layer file reference and exposes it through a single
 * getter.
 */
package com.oracle.ccs.documents.android.download;

import oracle.webcenter.sync.data.File;

public final class InfectedFileFound
{
   private final File file;

   public InfectedFileFound(final File file)
   {
      this.file = file;
   }

   public File getFile()
   {
      return file;
   }
}
