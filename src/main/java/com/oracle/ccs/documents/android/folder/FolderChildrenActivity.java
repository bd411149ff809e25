/*
 * Hosts a FolderChildrenFragment and gives registered listeners first chance at the back key
 * before the normal activity back handling runs. Listeners are held through weak references, so
 * registration does not keep them alive, and a cleared reference is skipped but stays in the list.
 */
package com.oracle.ccs.documents.android.folder;

import android.os.Bundle;

import com.oracle.ccs.documents.android.AbstractRecyclerViewFragment;
import com.oracle.ccs.documents.android.DocsBaseListActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

public final class FolderChildrenActivity extends DocsBaseListActivity implements DocsBaseListActivity.BackButtonHandlerInterface
{
  /**
   * Listeners are weakly held so a registered fragment can still be garbage-collected if it never
   * calls removeBackClickListener.
   */
  private ArrayList<WeakReference<OnBackClickListener>> backClickListenersList = new ArrayList();
  
  @Override
  protected AbstractRecyclerViewFragment onCreateFragment(Bundle savedInstanceState)
  {
    return new FolderChildrenFragment();
  }
  
  @Override
  public void addBackClickListener(OnBackClickListener listener)
  {
    backClickListenersList.add(new WeakReference(listener));
  }
  
  @Override
  public void removeBackClickListener(OnBackClickListener listener)
  {
    Iterator iterator = backClickListenersList.iterator();
    while (iterator.hasNext())
    {
      WeakReference<OnBackClickListener> currentListenerWeakRef = (WeakReference)iterator.next();
      // Matches by identity and removes every entry for this listener, so a listener added twice
      // is fully removed.
      if (currentListenerWeakRef.get() == listener)
      {
        iterator.remove();
      }
    }
  }
  
  @Override
  public void onBackPressed()
  {
    if (!fragmentHandledBackKey()) {
      super.onBackPressed();
    }
  }
  
  private boolean fragmentHandledBackKey()
  {
    boolean listenerHandledBackKey = false;
    // Every live listener's onBackClick is called even after one has returned true; the result is
    // true if any of them handled the key.
    for (WeakReference<OnBackClickListener> listenerWeakRef : backClickListenersList)
    {
      OnBackClickListener listener = listenerWeakRef.get();
      if (listener != null)
      {
        boolean thisListenerHandledBack = listener.onBackClick();
        if (!listenerHandledBackKey) {
          listenerHandledBackKey = thisListenerHandledBack;
        }
      }
    }
    return listenerHandledBackKey;
  }
}
