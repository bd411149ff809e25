/*
 * Activity listing the people who liked one chat, with like and unlike actions for the current
 * user. onCreate starts one batched request for up to 100 likers. handleBatchedResponse turns the
 * reply into sorted Person entries, notes whether the current user is among them, and posts list
 * and title refreshes. Live like events for the same chat update the list and that flag as they
 * arrive, and the flag decides which action button shows. On back, the chat ID is returned as the
 * result.
 */
package com.oracle.ccs.mobile.android.conversation.likers;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.Person;
import com.oracle.ccs.mobile.android.LiveDataListActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.conversation.async.LikeTagableTask;
import com.oracle.ccs.mobile.android.people.PeopleComparator;
import com.oracle.ccs.mobile.android.people.PeopleListAdapter;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;

import welvatec.common.modules.like.XLikeModule;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

public class LikersActivity extends LiveDataListActivity<XDTO>
{
  private static final PeopleComparator s_peopleComparator = new PeopleComparator();
  
  private long m_lChatId;
  private long m_lConversationId;

  private boolean m_bLikeable;

  /**
   * Set at once when the user taps like or unlike, before the server task finishes, and recomputed
   * from the list on each full load.
   */
  private boolean m_bLikedByYou;
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    getListItemsAsynchronously(0, NUM_ITEMS);
  }

  @Override
  protected void initializeIntentExtras(Bundle extras)
  {
    super.initializeIntentExtras(extras);
    m_lChatId = extras.getLong("osn.intent.chat.id");
    // Defaults to true when the extra is absent; false hides both like actions.
    m_bLikeable = extras.getBoolean("osn.intent.chat.likeable", true);
    m_lConversationId = extras.getLong("osn.intent.conversation.id");
  }

  @Override
  protected void initializeViews()
  {
    super.initializeViews();
  }

  @Override
  protected ArrayAdapter<XDTO> initializeListAdapter()
  {
    return new PeopleListAdapter(this, m_backingList);
  }

  @Override
  protected String getActionBarTitle()
  {
    // The first title shows a count of zero until UpdateTitlebarRunnable replaces it after
    // loading.
    return getString(R.string.titlebar_chat_likes, 0);
  }

  @Override
  protected void addActionBarActions(Menu menu)
  {
    super.addActionBarActions(menu);
    addAction(menu, ActionButton.POST_LIKE, MenuItem.SHOW_AS_ACTION_ALWAYS);
    addAction(menu, ActionButton.POST_UNLIKE, MenuItem.SHOW_AS_ACTION_ALWAYS);
  }
  
  @Override
  protected boolean isActionVisible(ActionButton actionButton)
  {
    if(!m_bLikeable)
    {
      return false;
    }
    
    switch(actionButton)
    {
      case POST_LIKE:
        return !m_bLikedByYou;
      case POST_UNLIKE:
        return m_bLikedByYou;
      default:
        return super.isActionVisible(actionButton);
    }
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item, ActionButton actionButton)
  {
    XObjectID chatId = XObjectID.valueOf(m_lChatId);
    
    switch (actionButton)
    {
      case POST_LIKE:
        // The flag changes and the menu is refreshed before the task starts, so the buttons swap
        // at once; the task's result is not checked here.
        m_bLikedByYou = true;
        invalidateOptionsMenu();
        new LikeTagableTask(chatId, true).execute();
        return true;
      case POST_UNLIKE:
        m_bLikedByYou = false;
        invalidateOptionsMenu();
        new LikeTagableTask(chatId, false).execute();
        return true;
      default:
        return super.onOptionsItemSelected(item, actionButton);
    }
  }
  
  @Override
  protected void getListItemsAsynchronously(int startingIndex, int numItems)
  { 
    super.getListItemsAsynchronously(startingIndex, numItems);
    List<XAPIPackage> apiList = createBatchedRequest(startingIndex, numItems);
    queueVolleyRequest(apiList);
  }
  
  @Override
  protected void handleBatchedResponse(Object[] responses)
  {
    // Only one package was queued, so its reply is the first element.
    Object list = responses[0];
    
    if (list instanceof XExceptionInfo)
    {
      raiseBatchedError((XExceptionInfo) list, BatchedRequestType.CONVERSATION_LIKES);
    }
    else
    {
      @SuppressWarnings("unchecked")
      List<XUserInfo> userList = (List<XUserInfo>) list;
      Runnable uiRunnable;
      
      // Reset before scanning, so a reload where the user no longer appears clears the flag.
      m_bLikedByYou = false;
      
      // A null or empty reply posts the no-more-items runnable instead of a list update; the title
      // is refreshed either way.
      if (userList != null && userList.size() != 0)
      {
        m_startingIndex.addAndGet(userList.size());
        List<Person> people = new ArrayList<Person>(userList.size());
        for (XUserInfo userInfo : userList)
        {
          Person person = Person.buildPerson(userInfo);
          people.add(person);
          
          if (userInfo.ID.toLong() == Welvatec.getUserId())
          {
            m_bLikedByYou = true;
          }
          
        }
        m_backingList.addAll(people);
        // Sorting after every addition keeps the list in PeopleComparator order.
        Collections.sort(m_backingList, s_peopleComparator);
        uiRunnable = m_updateListRunnable;
      }
      else
      {
        uiRunnable = m_noMoreItemsRunnable;
      }
      m_handler.post(uiRunnable);
      
      m_handler.post(new UpdateTitlebarRunnable());
    }
  }
  
  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id)
  {
    // The cast relies on the list holding only Person entries, which is what both load paths add.
    XDTO person = m_backingList.get(position);
    Intent intent = OSNIntentGenerator.buildIntentForPersonDetail((Person) person);
    
    startActivity(intent);
  }

  @Override
  public void onBackPressed()
  {
    // Pass the chat ID back to the caller
    Intent returnIntent = new Intent();
    returnIntent.putExtra("osn.intent.chat.id", m_lChatId);
    setResult(RESULT_OK, returnIntent);
    finish();
  }
  
  @Override
  public void onLikeChanged(XTagableInfo tagableInfo, XObjectID userId, boolean bLike)
  {
    // Events for any other chat or conversation are ignored; both IDs must match.
    if (m_lConversationId != tagableInfo.ConversationID.toLong() || m_lChatId != tagableInfo.ID.toLong())
    {
      return;
    }
    
    if (bLike == false)
    {
      // Built from the user ID alone and passed to remove, so the list entry is matched through
      // Person equality.
      Person person = new Person(userId.toLong());
      m_backingList.remove(person);
    }
    else
    {
      XUserInfo userInfo = null;
      
      try
      {
        // The event gives only the user ID, so the full user record is fetched to build the list
        // entry.
        XUserModule.Server userApi = Welvatec.getAPI().call(XUserModule.Server.class);
        userInfo = userApi.getUser(userId);
      }
      catch (Exception e)
      {
        s_logger.log(Level.SEVERE, "Unable to retrieve the user who liked this item", e);
      }
      
      // Without a user record the event is dropped, with no list change, flag update or refresh.
      if (userInfo == null)
      {
        return;
      }
      
      Person person = Person.buildPerson(userInfo);
      // The contains check keeps a repeated like event from adding the same person twice.
      if (!m_backingList.contains(person))
      {
        m_backingList.add(person);
        Collections.sort(m_backingList, s_peopleComparator);  
      }
    }
    
    // Track our own like state if we liked or unliked it
    if (userId.toLong() == Welvatec.getUserId())
    {
      m_bLikedByYou = bLike;
    }
    
    m_handler.post(m_updateListRunnable);
    m_handler.post(new UpdateTitlebarRunnable());
  }  

  @Override
  protected int getActionBarTitleResourceId()
  {
    return 0;
  }

  @Override
  protected int getLayoutResourceId()
  {
    return R.layout.generic_list;
  }

  @Override
  protected boolean isNavigationMenuSupported()
  {
    return false;
  }

  @Override
  protected boolean isPaginatedList()
  {
    return false;
  }

  @Override
  protected List<XAPIPackage> createBatchedRequest(int startingIndex, int numItems)
  {
    // This is not paginated
    m_startingIndex.set(0);
    
    // Empty the dirty list
    m_backingList.clear();
    
    XAPIPackage pkg = new XAPIPackage();
    XLikeModule.Server server = pkg.stuff(XLikeModule.Server.class);
    // Asks for the first 100 likers from offset 0, whatever startingIndex and numItems were
    // passed.
    server.getLikersPaged(XObjectID.valueOf(m_lChatId), 0, 100);
    
    return Collections.singletonList(pkg);
  }

  protected class UpdateTitlebarRunnable implements Runnable
  {
    @Override
    public void run()
    {
      // Refreshes the menu so the like and unlike buttons follow m_bLikedByYou.
      invalidateOptionsMenu();
      // For example, one liker gives the singular title string with 1, and three likers give the
      // plural string with 3.
      int numItems = m_backingList == null ? 0 : m_backingList.size();
      int likeResourceId = numItems == 1 ? R.string.titlebar_chat_like : R.string.titlebar_chat_likes;
      setActionBarTitle(getString(likeResourceId, numItems));
    }

  }
}
