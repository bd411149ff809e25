/*
 * Base screen for picking members into a chip field. It warns when any chip is an external user
 * and turns the Add button on or off to match. onCreate builds MembershipSettings, sets the
 * subclass layout, finds the optional banner stub and registers an event-bus handler, all before
 * calling the superclass. Edits reach afterTextChanged, which scans the chips, posts banner
 * updates to a shared Handler and then checks for a newly typed invitee email. Subclasses supply
 * the layout, the warning text and whether Add stays enabled while the warning shows.
 */
package com.oracle.ccs.documents.android.users;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Pair;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.mobile.android.people.ConversationAndFolderMembersEditTextView;
import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.ccs.mobile.android.ui.widgets.ClickSpan;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

abstract class AddMembersActivity extends DoneDiscardActivity implements TextWatcher
{

  public AddMembersActivity()
  {
  }

  static void log(String s)
  {
    MembershipSettings.log(s);
  }

  /**
   * Logs the user's name, id and login name, then returns the login name, or the user's name when
   * StringUtil.isBlank reports the login name blank.
   */
  public static String getLoginName(User u)
  {
    log("userName=" + u.getName());
    log("userId=" + u.getId());
    log("userLoginName=" + u.getLoginName());
    String sLoginName = u.getLoginName();
    if(StringUtil.isBlank(sLoginName))
      sLoginName = u.getName();
    return sLoginName;
  }

  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    // Settings must exist before setContentView, since that triggers onContentChanged, where
    // subclasses hand membershipSettings to their search adapter.
    membershipSettings = new MembershipSettings(this);
    setContentView(getLayout());
    // A layout may lack this stub; showExternalUserWarning then does nothing.
    externalUserBannerStub = (ViewStub)findViewById(R.id.external_user_stub);
    initializeActionBar();
    // The handler stays registered until onDestroy; accepted invite events lead to
    // processExternalUserWarning.
    BusProvider.eventBus().register(eventHandler);
    super.onCreate(savedInstanceState);
  }

  @Override
  protected void onDestroy()
  {
    BusProvider.eventBus().unregister(eventHandler);
    super.onDestroy();
  }

  @Override
  protected void finalize()
      throws Throwable
  {
    BusProvider.eventBus().unregister(eventHandler);
    super.finalize();
  }

  @Override
  public void onContentChanged()
  {
    // Runs from setContentView, so the members field is resolved before subclass overrides attach
    // adapters and listeners to it.
    members = (ConversationAndFolderMembersEditTextView)findViewById(R.id.members_field);
    super.onContentChanged();
  }

  @Override
  protected int getHomeUpIconDrawableResId()
  {
    return R.drawable.ic_ico_multiply_white;
  }

  @Override
  protected int getHomeUpContentDescription()
  {
    return R.string.screen_reader_navigation_cancel;
  }

  @Override
  protected boolean showHomeAsUpEnabled()
  {
    return true;
  }

  public abstract int getLayout();

  public abstract android.util.Pair<String, Boolean> getWarningText();

  /**
   * Asks the subclass for the banner text and the Add-button state, and applies both; doneMenuItem
   * must already exist when this runs.
   */
  public void showExternalUserWarning()
  {
    // The banner is shown only when the layout has the stub and the members field has text. It is
    // inflated once on first use, and its close icon is hidden.
    if(externalUserBannerStub != null && !TextUtils.isEmpty(members.getText().toString()))
    {
      if(externalUserBanner == null)
      {
        externalUserBanner = externalUserBannerStub.inflate();
        if(externalUserBanner == null)
          return;
        ((ImageView)externalUserBanner.findViewById(R.id.external_user_close)).setVisibility(View.GONE);
      }
      // The first element is the banner text (null hides the banner), and the second says whether
      // Add stays enabled.
      android.util.Pair pair = getWarningText();
      String warningText = (String)pair.first;
      boolean addEnabled = ((Boolean)pair.second).booleanValue();
      doneMenuItem.setEnabled(addEnabled);
      if(warningText != null)
      {
        // Clicking the link in the banner removes all external user chips
        ClickSpan.clickify((TextView)externalUserBanner.findViewById(R.id.external_user_banner_text), warningText,
            () -> m_handler.post(() -> members.removeExternalUserChips()));
        externalUserBanner.setVisibility(View.VISIBLE);
      } else
      {
        externalUserBanner.setVisibility(View.GONE);
      }
    }
  }

  /**
   * Does nothing unless isExternalUserEnabled is set. When the field has chips, the passed flag is
   * replaced by whether any chip is external. With no chips, the passed flag alone decides between
   * posting the warning and posting a re-enable of Add plus hiding the banner.
   */
  private void processExternalUserWarning(boolean ifTrueShowWarning)
  {
    log("processExternalUserWarning");
    if(!isExternalUserEnabled)
      return;
    SearchMember members[] = this.members.getUsers();
    if(members != null && members.length > 0)
    {
      SearchMember all[] = members;
      int count = all.length;
      int index = 0;
      // Stops at the first external chip, so the flag is true if at least one chip is external.
      do
      {
        if(index >= count)
          break;
        SearchMember searchmember = all[index];
        ifTrueShowWarning = searchmember.ExternalUser;
        if(ifTrueShowWarning)
          break;
        index++;
      } while(true);
    }
    if(ifTrueShowWarning)
    {
      m_handler.post(() -> showExternalUserWarning());
    } else
    {
      m_handler.post(() -> doneMenuItem.setEnabled(true));
      if(externalUserBanner != null)
        m_handler.post(() -> externalUserBanner.setVisibility(View.GONE));
    }
  }

  /**
   * Every edit rescans the chips. If one is external, the warning is posted. Otherwise only the
   * banner is hidden, and the Add state is left to checkForNewInviteUser, which runs last.
   */
  public void afterTextChanged(Editable arg0)
  {
    SearchMember members[] = this.members.getUsers();
    boolean externalUserFound = false;
    if(members != null && members.length > 0)
    {
      SearchMember all[] = members;
      int count = all.length;
      int index = 0;
      do
      {
        if(index >= count)
          break;
        SearchMember searchmember = all[index];
        externalUserFound = searchmember.ExternalUser;
        if(externalUserFound)
          break;
        index++;
      } while(true);
    }
    if(externalUserFound)
    {
      m_handler.post(() -> showExternalUserWarning());
    } else
    {
      if(externalUserBanner != null)
        m_handler.post(() -> externalUserBanner.setVisibility(View.GONE));
    }
    checkForNewInviteUser();
  }

  /**
   * When inviting or external users is disabled, a typed new invitee email shows the warning; with
   * no such email, Add is re-enabled and the banner hidden at once. When both are enabled, a new
   * email opens InviteUserActivity if the role allows, otherwise the warning.
   */
  public void checkForNewInviteUser()
  {
    String newInvitedUserEmail = members.getNewInviteeEmail();
    if(!membershipSettings.isInviteUsersEnabled() || !membershipSettings.isExternalUsersEnabled())
    {
      if(StringUtils.isNotEmpty(newInvitedUserEmail))
      {
        showExternalUserWarning();
      } else
      {
        doneMenuItem.setEnabled(true);
        if(externalUserBanner != null)
          externalUserBanner.setVisibility(View.GONE);
      }
    } else
    if(StringUtils.isNotEmpty(newInvitedUserEmail))
      if(isRoleOkForExternalUser())
        InviteUserActivity.show(this, members.getNewInviteeEmail());
      else
        showExternalUserWarning();
  }

  public void beforeTextChanged(CharSequence s, int start, int count, int after)
  {
  }

  public void onTextChanged(CharSequence s, int start, int before, int count)
  {
  }

  /**
   * Every role passes here; subclasses can override this to route new invitees to the warning
   * instead.
   */
  public boolean isRoleOkForExternalUser()
  {
    return true;
  }

  protected int getDoneButtonText()
  {
    return R.string.button_add;
  }

  /**
   * Static, so all instances share it; a no-argument Handler posts to the looper of the thread
   * that loads this class.
   */
  protected static final Handler m_handler = new android.os.Handler();
  private final Object eventHandler = new Object()
  {
    @Subscribe
    public void onInviteUserEvent(InviteUserEvent event)
    {
      AddMembersActivity.log("AddMembersActivity:invite user event");
      // Only accepted invites re-run the warning check, passing true so an empty field still shows
      // it.
      if(event.accepted)
        processExternalUserWarning(true);
    }
  };
  protected boolean isExternalUserEnabled;
  protected MembershipSettings membershipSettings;
  protected ConversationAndFolderMembersEditTextView members;
  protected ViewStub externalUserBannerStub;
  protected View externalUserBanner;
}
