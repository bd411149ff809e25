/*
 * Adds people to an existing conversation. The intent supplies the conversation id and the current
 * member ids, and the search adapter receives both. Done gathers chip ids and login names into a
 * Bundle and starts AddConversationMembersTask. It then returns RESULT_OK with the chip count at
 * once, without waiting for the task. The warning text says whether external users may join and
 * keeps Add enabled only when they may.
 */
package com.oracle.ccs.documents.android.users;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.widget.ProgressBar;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.conversation.async.AddConversationMembersTask;
import com.oracle.ccs.mobile.android.people.ConversationMemberSearchAddAdapter;
import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class ConversationAddMembersActivity extends AddMembersActivity
  implements IAsyncTaskCallback
{

  public ConversationAddMembersActivity()
  {
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Extras are read before super.onCreate because it triggers onContentChanged, which passes
    // m_existingMemberIDs to the adapter.
    Intent intent = getIntent();
    if(intent != null && intent.getExtras() != null)
      initializeIntentExtras(intent.getExtras());
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy()
  {
    super.onDestroy();
    BusProvider.eventBus().unregister(this);
  }

  /**
   * With external users disabled, the custom disabled message is used, or the built-in one when
   * that is empty, and Add becomes false. Otherwise the custom or default membership message gets
   * a space and the removal sentence appended, and Add stays true.
   */
  public Pair<String, Boolean> getWarningText()
  {
    String warningText;
    boolean addEnabled;
    if(!membershipSettings.isExternalUsersEnabled())
    {
      warningText = membershipSettings.getCustomExternalDisabledMessage();
      if(!StringUtils.isNotEmpty(warningText))
        warningText = getString(R.string.external_user_conversation_disabled);
      addEnabled = false;
    } else
    {
      warningText = membershipSettings.getCustomMembershipMessage();
      if(!StringUtil.isNotEmpty(warningText))
        warningText = getText(R.string.external_user_folder_add_member).toString();
      warningText = (new StringBuilder()).append(warningText).append(" ").append(getString(R.string.external_user_conversation_add_member_remove)).toString();
      addEnabled = true;
    }
    return new Pair<>(warningText, Boolean.valueOf(addEnabled));
  }

  public void onContentChanged()
  {
    super.onContentChanged();
    ProgressBar progressBar = (ProgressBar)findViewById(R.id.osn_progressbar);
    // The adapter gets the existing member ids and the settings along with the progress bar.
    members.setAdapter(new ConversationMemberSearchAddAdapter(this, m_existingMemberIDs, progressBar, membershipSettings));
    members.setHint(R.string.conversation_members_field_hint);
    // Registers this activity as the TextWatcher, so edits reach afterTextChanged in the base
    // class.
    members.addTextChangedListener(this);
    LabelFocusListener.install(members);
  }

  public Context getContext()
  {
    return this;
  }

  /**
   * Task responses and errors are ignored; the activity has already finished by then.
   */
  public void onAsyncTaskResponse(int requestCode, Bundle extras)
  {
  }

  public void onAsyncTaskError(int requestCode, ResultType resultType, Bundle extras, Exception ex, int messageId)
  {
  }

  public void onDone()
  {
    performAdd();
  }

  protected void initializeIntentExtras(Bundle extras)
  {
    m_lConversationId = extras.getLong("osn.intent.conversation.id");
    // The intent must carry this array, because the loop below reads it directly.
    long memberIds[] = extras.getLongArray("osn.intent.conversation.member.ids");
    m_existingMemberIDs = new ArrayList<>();
    for(long memberId : memberIds)
    {
      m_existingMemberIDs.add(Long.valueOf(memberId));
    }
  }

  protected Bundle getExtrasForAdd()
  {
    Bundle extras = new Bundle();
    SearchMember members[] = this.members.getUsers();
    // With nothing selected, the activity closes with RESULT_CANCELED and no add runs.
    if(members == null || members.length == 0)
    {
      setResult(RESULT_CANCELED);
      finish();
      return null;
    }
    // Parallel arrays, where index i in both describes the same chip.
    long addIds[] = new long[members.length];
    String addNames[] = new String[members.length];
    for(int i = 0; i < members.length; i++)
    {
      SearchMember user = members[i];
      addIds[i] = user.Id;
      addNames[i] = user.LoginName;
      MembershipSettings.log(user.toString());
    }

    extras.putLongArray("osn.intent.conversation.member.ids.add", addIds);
    extras.putStringArray("osn.intent.conversation.member.names.add", addNames);
    return extras;
  }

  private void performAdd()
  {
    Bundle extras = getExtrasForAdd();
    if(extras == null)
      return;
    // The conversation id joins the extras here, so the task receives the target together with the
    // ids and names.
    extras.putLong("osn.intent.conversation.id", m_lConversationId);
    (new AddConversationMembersTask(this)).execute(new Bundle[] {
        extras
    });
    // Results go back immediately after the task starts, not after it completes.
    returnResults();
  }

  protected void returnResults()
  {
    Intent retIntent = new Intent();
    // The result is RESULT_OK, and the extra carries the number of chips submitted.
    retIntent.putExtra("osn.intent.conversation.member.added.size", members.getUsers().length);
    setResult(RESULT_OK, retIntent);
    finish();
  }

  public int getLayout()
  {
    return R.layout.conversation_add_members;
  }

  protected List<Long> m_existingMemberIDs;
  private long m_lConversationId;
}
