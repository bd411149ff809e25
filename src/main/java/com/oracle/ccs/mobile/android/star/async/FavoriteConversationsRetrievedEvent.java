/*
 * Immutable carrier for the favorite conversations count produced by
 * FavoriteConversationsCountTask.
 */
package com.oracle.ccs.mobile.android.star.async;

public class FavoriteConversationsRetrievedEvent 
{
  public final int favoriteConversationsCount;
  
  public FavoriteConversationsRetrievedEvent(final int favoriteConversationsCount)
  {
    this.favoriteConversationsCount = favoriteConversationsCount;
  }
}
