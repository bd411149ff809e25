/*
 * Shows the members of one shared folder and lets the user open a member's profile or group, edit
 * roles, remove members, leave or unshare the folder, and toggle external-user access. onResume
 * asks ItemCache for the folder; the result arrives on the event bus in onItemsRetrieved, which
 * stores the folder and starts the members loader. The loader result sets membership and the
 * adapter, then invalidates the options menu, whose entries and add button depend on canLeave and
 * canManageMembers. Changes are handed to task classes, and a MembersUpdatedEvent for the same
 * folder restarts the loader. The folder, membership, last clicked row and tapped user's identity
 * are shared between listeners and loader callbacks.
 */
package com.oracle.ccs.documents.android.folder;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.AbstractListViewActionModeHandler;
import com.oracle.ccs.documents.android.ContentApplication;
import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.documents.android.DocsBaseFragment;
import com.oracle.ccs.documents.android.api.SyncClientDataLoader;
import com.oracle.ccs.documents.android.item.ItemCache;
import com.oracle.ccs.documents.android.item.ItemsRetrievedCallback;
import com.oracle.ccs.documents.android.item.TabbedLayoutTabChangedEvent;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.ui.FloatingActionButton;
import com.oracle.ccs.documents.android.users.FolderAddMembersActivity;
import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.documents.android.util.MenuUtil;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.people.async.StartProfileTask;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.ccs.mobile.util.ViewUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.CapabilityEnum;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ResourceId;
import oracle.webcenter.sync.data.ShareRole;

import org.apache.commons.lang3.ObjectUtils;

import welvatec.common.modules.group.XGroupModule;
import welvatec.common.modules.group.infos.XGroupInfo;
import welvatec.core.api.exceptions.XAPIException;

public final class MembersFragment extends DocsBaseFragment implements PopupMenu.OnMenuItemClickListener{
  /**
   * Takes the first retrieved folder for which updateDisplayedMetadata returns true and skips
   * non-folder items. It replaces the folder, recomputes the external-access flag, gives the
   * folder to the adapter and starts the members loader. initLoader reuses a loader that already
   * exists with this id, so a later retrieval does not reload members; refreshMembers does that.
   */
  @Subscribe
  public void onItemsRetrieved(final ItemsRetrievedCallback result) {
    for (final Item item : result.items) {
      if (!item.isFolder())
        continue;
      if (updateDisplayedMetadata(folder, item)) {
        folder = (Folder) item;
        isExternalUserEnabled = isExternalUserAccessEnabled();
        adapter.setFolder(folder);
        // The switch and banner update is posted through m_handler rather than run inline here.
        m_handler.post(() -> updateUIForExternalUser());
        getLoaderManager().initLoader(MEMBERS_LOADER_ID, null, loaderCallbacks);
        break;
      }
    }
  }

  @Subscribe
  public void onExternalUserAccessUpdated(ExternalUserAccessChangedEvent event) {
  }

  /**
   * Drives the list's multi-choice action mode. A long press starts a selection only when the row
   * is enabled and the adapter allows editing roles.
   */
  private final class MemberListActionHandler
      extends AbstractListViewActionModeHandler {
    MemberListActionHandler(BaseActivity activity, int menuID) {
      super(activity, menuID);
    }

    @Override
    protected AbsListView getListView() {
      return listView;
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
      if (adapter.isEnabled(position) && adapter.isCanEditRoles()) {
        return super.onItemLongClick(parent, view, position, id);
      }
      return false;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
      // With one row selected, leave or remove depends on whether it is the current user. With
      // several, leave is hidden and remove follows canManageMembers.
      List<Member> selected = getCheckedObjects();

      if (selected.size() == 1) {
        showLeaveOrRemoveMenuOptions(menu, selected.get(0));
      }
      else {
        MenuUtil.setVisible(menu, R.id.action_members_leave, false);
        MenuUtil.setVisible(menu, R.id.action_members_remove, canManageMembers());
      }

      return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
      List<Member> members = getCheckedObjects();

      // Each action closes the mode after dispatching so the selection is cleared. Leave ignores
      // the selection and acts on the whole folder.
      switch (item.getItemId()) {
      case R.id.action_members_edit:
        editRoles(members);
        mode.finish();
        return true;

      case R.id.action_members_remove:
        removeMembers(members);
        mode.finish();
        return true;

      case R.id.action_members_leave:
        LeaveSharedFolderTask.leaveSharedFolder(getContext(), folder);
        mode.finish();
        return true;

      default:
        return false;
      }
    }
  }


  /**
   * Static, so every instance of the fragment shares this handler.
   */
  protected final static Handler m_handler = new Handler();

  /**
   * Separate ids let the members loader and the login-name loader run independently under the same
   * LoaderManager.
   */
  private final static int MEMBERS_LOADER_ID = 11;
  private final static int LOGIN_NAME_LOADER_ID = 12;
  private Folder folder;
  private ResourceId folderResourceId;
  private MembersAdapter adapter;
  private ListView listView;
  private Membership membership;
  private AbstractListViewActionModeHandler actionModeHandler;
  /**
   * Set by the row's details button and read back in onMenuItemClick, which has no view to get the
   * position from.
   */
  protected int m_lastSelectedPosition;
  private String ownerId;
  /**
   * loginName, userName and userEmail hold the tapped member's identity between onListItemClick
   * and the login-name loader callback.
   */
  private String loginName;
  protected Switch externalUserSwitch;
  protected View externalUserBanner = null;
  private FloatingActionButton addMembersFab;
  private String userEmail;
  private String userName;
  private String userType;
  private long userId;
  protected View externalUserSwitchContainer;
  /**
   * Cached in onItemsRetrieved; editRoles reads it when deciding whether to drop the Manager role.
   */
  protected boolean isExternalUserEnabled;
  protected ViewStub externalUserBannerStub;
  private boolean isCurrentUser;

  /**
   * The resource id goes under the same key that onCreate reads, so the two strings must stay
   * identical.
   */
  public static MembersFragment newInstance(ResourceId folderResourceId) {
    final Bundle args = new Bundle();
    args.putSerializable("oracle.wcc.intent.extra.ITEM_ID", folderResourceId);
    final MembersFragment fragment = new MembersFragment();
    fragment.setArguments(args);
    return fragment;
  }

  static void log(final String message) {
    MembershipSettings.log(message);
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);

    // Created at attach time so it exists before onCreateView wires it into the list. The cast
    // requires the host to be a DocsBaseActivity.
    actionModeHandler =
        new MemberListActionHandler((DocsBaseActivity) activity, R.menu.docs_members_context_longclick_menu);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // Registering is what lets the @Subscribe methods here receive items, member updates and tab
    // changes.
    scopedBus.register(this);

    folderResourceId = (ResourceId) getArguments().getSerializable("oracle.wcc.intent.extra.ITEM_ID");

    // The adapter is created once per fragment, so it survives view recreation. Its details-button
    // clicks open the row popup menu.
    adapter = new MembersAdapter(getActivity());
    adapter.setMoreViewClickListener(detailsButtonClickListener);

    setHasOptionsMenu(true);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    final View view = inflater.inflate(R.layout.docs_item_details_members_tab, container, false);

    final BoilerplateView emptyView = view.findViewById(android.R.id.empty);
    // The empty view reads its state from the adapter; its button opens the add-members screen
    // like the floating button does.
    emptyView.setData(adapter);
    emptyView.setOnButtonClickListener(boilerplateButtonClickListener);

    listView = view.findViewById(R.id.osn_listview);
    listView.setEmptyView(emptyView);
    listView.setAdapter(adapter);
    listView.setItemsCanFocus(true);
    listView.setOnItemClickListener(onItemClickListener);
    listView.setMultiChoiceModeListener(actionModeHandler);
    listView.setOnItemLongClickListener(actionModeHandler);
    externalUserSwitchContainer = view.findViewById(R.id.external_user_switch_container);
    externalUserSwitch = view.findViewById(R.id.external_user_switch);
    externalUserBannerStub = view.findViewById(R.id.external_user_stub);
    addMembersFab = view.findViewById(R.id.action_members_add);
    // Tints the button's background with the host's action bar colour. The background must be a
    // GradientDrawable and the host a BaseActivity.
    GradientDrawable shape = (GradientDrawable) addMembersFab.getBackground();
    int colorRes = ((BaseActivity) getActivity()).getActionbarColor();
    int color = getResources().getColor(colorRes);
    shape.setColor(color);
    addMembersFab.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View view) {
        FolderAddMembersActivity.show(getActivity(), folder, membership,externalUserSwitch.isChecked());
      }
    });

    // Hidden until onCreateOptionsMenu finds a loaded membership that the user can manage.
    addMembersFab.setVisibility(View.GONE);

    if(addMembersFab!=null)
    {
      // Keyboard or D-pad focus leaving the button in any direction goes back to the list.
      addMembersFab.setNextFocusUpId(R.id.osn_listview);
      addMembersFab.setNextFocusDownId(R.id.osn_listview);
      addMembersFab.setNextFocusLeftId(R.id.osn_listview);
      addMembersFab.setNextFocusRightId(R.id.osn_listview);
    }

    return view;
  }

  @ Override public void onResume() {
    super.onResume();

    // The folder is fetched again on every resume; the result comes back through onItemsRetrieved,
    // not as a return value.
    ItemCache.instance().getItemAsync(folderResourceId, 0, 8);
  }

  protected void updateUIForExternalUser() {
    // Does nothing unless the server configuration enables external users. The switch is checked
    // only when neither this folder nor its parent disables external access, and toggling it asks
    // the task to disable access when unchecked. A disabled parent shows the warning banner and
    // locks the switch.
    if (CloudDocumentsApplication.getCurrentConfigSettings(getActivity()).getExternalUsersEnabled()) {
      final boolean isExternalUserDisabled = folder.getItemStatus().hasExternalUserAccessDisabled();
      final boolean isParentDisabled = folder.getParentExternalUsersDisabled();
      externalUserSwitchContainer.setVisibility(View.VISIBLE);
      externalUserSwitch.setChecked(!isExternalUserDisabled && !isParentDisabled);
      externalUserSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
          EditFolderExternalUserAccessTask.disableExternalAcccess(folder, !isChecked);
        }
      });
      if (isParentDisabled) {
        showExternalUserParentFolderWarning();
        externalUserSwitch.setEnabled(false);
      } else
        externalUserSwitch.setEnabled(true);
    }
  }

  /**
   * Used when external users are enabled AND parent folder is disabled for external users itself
   * so that we can disable control in the current folder as well and only show warning as parent
   * folder is disabled.
   */
  public void showExternalUserParentFolderWarning() {
    // The banner is inflated from its stub only on the first call, since a ViewStub can be
    // inflated once; later calls reuse it and just show it again after the user closed it.
    if (externalUserBanner == null) {
      externalUserBanner = externalUserBannerStub.inflate();
      if (externalUserBanner == null)
        return;
      ImageView closeBtn = (ImageView) externalUserBanner.findViewById(R.id.external_user_close);
      closeBtn.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          externalUserBanner.setVisibility(View.GONE);
        }
      });
      TextView warningText = (TextView) externalUserBanner.findViewById(R.id.external_user_banner_text);
      warningText.setText(R.string.external_user_folder_parent_folder_disabled_warning);
    }
    externalUserBanner.setVisibility(View.VISIBLE);
  }

  private boolean isExternalUserAccessEnabled() {
    // True only when the configuration enables external users and neither the folder nor its
    // parent disables them. folder must already be set.
    boolean externalUserEnabled = CloudDocumentsApplication.getCurrentConfigSettings(getActivity())
        .getExternalUsersEnabled();
    final boolean isExternalUserDisabled = folder.getItemStatus().hasExternalUserAccessDisabled();
    final boolean isParentDisabled = folder.getParentExternalUsersDisabled();
    return (externalUserEnabled && !isExternalUserDisabled && !isParentDisabled);
  }

  private void refreshMembers() {
    // restartLoader drops any earlier result and loads again, unlike initLoader.
    getLoaderManager().restartLoader(MEMBERS_LOADER_ID, null, loaderCallbacks);
  }

  private final SyncClientDataLoader.Callbacks<MembersInfo> loaderCallbacks =
      new SyncClientDataLoader.Callbacks<MembersInfo>() {
        @ Override
        public MembersLoader onCreateLoader(int id, Bundle args) {
          return new MembersLoader(getActivity(), folderResourceId);
        }

        @ Override
        public void onLoadFinished(SyncClientDataLoader.Result<MembersInfo> result) {
          // A reload that returns the very same membership object skips the adapter and menu
          // updates. If the loaded shared state differs from the folder's cached status, the
          // folder is fetched again and returns through onItemsRetrieved.
          if (result.isSuccess()) {
            if (membership == result.data.membership) {
              // same object so nothing to do
              return;
            }

            membership = result.data.membership;

            if (folder != null && membership.isShared() != folder.getItemStatus().isShared()) {
              ContentApplication.appCtx().getItemCache().getItemAsync(folder.getResourceId(), 0, 8);
            }
          }

          // The adapter receives failed results too, not only successful ones.
          adapter.setMembers(result);

          // Rebuilds the menu so leave, unshare and the add button reflect the new membership.
          invalidateOptionsMenu();
        }
      };

  private boolean canLeave() {
    return membership != null && membership.canLeave();
  }

  private boolean canManageMembers() {
    // True when the folder grants DIRECT_SHARE_WRITE or the membership allows editing; false while
    // neither has loaded.
    return (folder != null && folder.getCapability(CapabilityEnum.DIRECT_SHARE_WRITE)) || (membership != null
        && membership.canEdit());
  }

  @ Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);
    inflater.inflate(R.menu.docs_members_menu, menu);

    menu.findItem(R.id.action_members_leave).setVisible(canLeave());

    menu.findItem(R.id.action_members_unshare).setVisible(canManageMembers());

    // The add button also needs a default role, since new members are added with one.
    boolean visible = canManageMembers() && membership != null && membership.getDefaultRole() != null;
    ViewUtil.setVisible(addMembersFab,visible);
  }

  @ Override
  protected boolean isActionVisible(ActionButton action) {
    // Refresh is always offered; onOptionsItemSelected answers it by restarting the members
    // loader.
    if (action == ActionButton.REFRESH)
      return true;

    return super.isActionVisible(action);
  }

  @ Override
  public boolean onOptionsItemSelected(MenuItem item, ActionButton action) {
    final FragmentActivity activity = getActivity();

    switch (item.getItemId()) {
    case R.id.action_refresh:
      refreshMembers();
      return true;

    case R.id.action_members_unshare:
      RemoveAllMembersTask.removeAllMembers(activity, folder);
      return true;

    case R.id.action_members_leave:
      LeaveSharedFolderTask.leaveSharedFolder(activity, folder);
      return true;
    }

    return super.onOptionsItemSelected(item, action);
  }

  /**
   * The current user's own row offers leave when allowed, never remove; other rows offer remove
   * only to someone who can manage members. Needs a loaded membership.
   */
  private void showLeaveOrRemoveMenuOptions(Menu menu, Member member) {
    if (member.getUser().equals(membership.getCurrentUser())) {
      MenuUtil.setVisible(menu, R.id.action_members_leave, canLeave());
      MenuUtil.setVisible(menu, R.id.action_members_remove, false);
    }
    else {
      MenuUtil.setVisible(menu, R.id.action_members_leave, false);
      MenuUtil.setVisible(menu, R.id.action_members_remove, canManageMembers());
    }
  }

  private final View.OnClickListener detailsButtonClickListener = new View.OnClickListener() {
    @ Override
    public void onClick(View view) {
      // The position is stored so onMenuItemClick can find the same member later. The popup is
      // shown only when that position holds a member.
      int position = listView.getPositionForView(view);

      m_lastSelectedPosition = listView.getPositionForView(view);
      PopupMenu menu = new PopupMenu(getActivity(), view);
      menu.setOnMenuItemClickListener(MembersFragment.this);
      menu.inflate(getRowContextMenuId());

      Menu contextMenu = menu.getMenu();
      Member member = (Member) listView.getItemAtPosition(position);
      showLeaveOrRemoveMenuOptions(contextMenu, member);

      if (member != null) {
        menu.show();
      }
    }
  };

  @ Override
  public boolean onMenuItemClick(MenuItem item) {
    // The single clicked member is wrapped in a list so the same editRoles and removeMembers used
    // by the action mode apply; with one member editRoles opens the single-member dialog.
    Member selected = (Member) listView.getItemAtPosition(m_lastSelectedPosition);
    ArrayList<Member> members = new ArrayList<Member>();
    members.add(selected);

    switch (item.getItemId()) {
    case R.id.action_members_edit:
      editRoles(members);
      return true;

    case R.id.action_members_remove:
      removeMembers(members);
      return true;

    case R.id.action_members_leave:
      LeaveSharedFolderTask.leaveSharedFolder(getContext(), folder);
      return true;
    }

    return false;
  }

  protected int getRowContextMenuId() {
    return R.menu.docs_members_context_longclick_menu;
  }

  private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
    @ Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      onListItemClick((ListView) parent, view, position, id);
    }
  };

  protected void onListItemClick(ListView l, View v, int position, long id) {
    // A group opens its detail screen using the user id. For a person, a known login name opens
    // the profile directly; otherwise an email starts the login-name lookup, and with neither a
    // toast names the member.
    Member member = (Member) l.getItemAtPosition(position);
    if (member.getUser().isGroup()) {
      new GoToGroupDetail(member.getUser().getId()).execute();
      return;
    } else {
      userEmail = member.getUser().getEmail();
      userName = member.getUser().getName();
      loginName = member.getUser().getLoginName();
      log("name="+userName);
      log("email="+userEmail);
      log("loginName="+loginName);

      if (member.getUser().equals(adapter.getCurrentUser())) {
        isCurrentUser = true;
      } else {
        isCurrentUser = false;
      }
      if (StringUtil.isNotEmpty(loginName)) {
        new StartProfileTask(getContext(), loginName).execute();
      } else if (StringUtil.isNotEmpty(userEmail)) {
        // No login name: look it up by the email address
        getLoaderManager().restartLoader(LOGIN_NAME_LOADER_ID, null, loginNameCallbacks);
      } else {
        // Neither a login name nor an email address is specified
        Toast.makeText(getContext(), getContext().getString(R.string.folder_member_no_email, userName), Toast.LENGTH_LONG).show();
      }
    }
  }

  private final View.OnClickListener boilerplateButtonClickListener = new View.OnClickListener() {
    @ Override
    public void onClick(View view) {
      FolderAddMembersActivity.show(getActivity(), folder, membership,externalUserSwitch.isChecked());
    }
  };

  /**
   * Resolves a login name from the tapped member's email, keyed by the folder's server account id.
   */
  private final SyncClientDataLoader.Callbacks<String> loginNameCallbacks = new SyncClientDataLoader.Callbacks<String>() {
    @ Override
    public LoginNameLoader onCreateLoader(int id, Bundle args) {
      log("LoginNameLoader for email:"+userEmail);
      log("LoginNameLoader for loginname="+userName);
      return new LoginNameLoader(getActivity(), new ResourceId(folderResourceId.serverAccountId, userEmail));
    }

    @ Override
    public void onLoadFinished(SyncClientDataLoader.Result<String> result) {
      // A found login name also fills in a missing user name before the profile opens. Failed
      // results are ignored.
      if (result.isSuccess()) {
        loginName = result.data;
        log("LoginNameLoader result, loginName="+loginName);
        log("LoginNameLoader result, userName="+userName);
        if (StringUtil.isEmpty(userName)) {
          userName = loginName;
        }

        if (StringUtil.isNotEmpty(loginName)) {
          new StartProfileTask(getContext(), loginName).execute();
        } else {
          log("login name empty, unable to go to direct message conversation from folder members!");
        }
      }
    }
  };

  /**
   * With edit rights the dialog lists the assignable roles and preselects the member's current
   * one; without them it lists only the current role plus a null entry, preselecting index 0. The
   * role ordinal is turned into a list index by subtracting 2 for external users and 1 otherwise:
   * ordinal 3 gives index 2 for an internal member and 1 for an external one. Manager is removed
   * for external users.
   */
  private void editRole(Member member) {
    final Context context = getActivity();
    // Local copies are captured by the dialog listener, so it acts on the folder and member as
    // they were when the dialog opened.
    final Folder folder = this.folder;
    final ShareRole[] roles;
    final int checkedItem;
    final RoleAdapter adapter;
    final boolean isEdit = membership.canEdit();
    final boolean isCurrentUser = member.getUser().equals(membership.getCurrentUser());

    if (isEdit) {
      roles = ShareRole.assignableRoles(true);
      checkedItem =
          member.getUser().isExternalUser() ? member.getRole().ordinal() - 2 : member.getRole().ordinal() - 1;
    }
    else {
      roles = new ShareRole[] {member.getRole(), (ShareRole) null};
      checkedItem = 0;
    }
    ShareRole[] rolesForAdapter = roles;
    if(member.getUser().isExternalUser()){
      List<ShareRole> roleList = new ArrayList<>(Arrays.asList(rolesForAdapter));
      roleList.remove(ShareRole.Manager);
      rolesForAdapter = roleList.toArray(new ShareRole[roleList.size()]);
    }
    adapter = new RoleAdapter(context, R.layout.docs_role_list_item, rolesForAdapter);
    // Tells the adapter that the null entry is the current user's own row.
    adapter.setEmptyLeave(isCurrentUser);

    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
      @ Override
      public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

        ShareRole role = adapter.getItem(which);

        // A real role is applied to the member; the null entry means leaving when it is the
        // current user's row and removing the member otherwise.
        if (role != null) {
          EditMemberTask.editMember(folder, member, role);
        }
        else {
          if (isCurrentUser) {
            LeaveSharedFolderTask.leaveSharedFolder(context, folder);
          }
          else {
            RemoveMembersTask.removeMember(context, folder, member);
          }
        }
      }
    };

    new AlertDialog.Builder(context).setTitle(R.string.member_select_role_dialog_title)
        .setSingleChoiceItems(adapter, checkedItem, listener).show();
  }

  /**
   * A single member uses the per-member dialog. For several, Manager is dropped only when external
   * users are enabled and at least one selected member is external. The chosen role is applied to
   * every selected member.
   */
  private void editRoles(final List<Member> members) {
    int nbMembers = members.size();

    if (nbMembers == 1) {
      editRole(members.get(0));
    }
    else {
      final FragmentActivity activity = getActivity();
      final Folder folder = this.folder;
      ShareRole[] roles = ShareRole.assignableRoles(false);
      final RoleAdapter adapter;
      boolean atLeastOneExternalUser = false;
      if(isExternalUserEnabled){
        for(Member member:members){
          if(member.getUser().isExternalUser()){
            atLeastOneExternalUser = true;
            break;
          }
        }
        if(atLeastOneExternalUser){
          List<ShareRole> rolesList = new ArrayList<>(Arrays.asList(roles));
          rolesList.remove(ShareRole.Manager);
          roles = rolesList.toArray(new ShareRole[rolesList.size()]);
        }
      }
      adapter = new RoleAdapter(activity, R.layout.docs_role_list_item, roles);

      ShareRole role = members.get(0).getRole();

      boolean sameRole = true;

      for (Member member : members) {
        if (member.getRole() != role) {
          sameRole = false;
          break;
        }
      }

      int checkedItem;

      // The current role is preselected only if every member shares it: three internal members at
      // ordinal 2 give index 1. Mixed roles give -1, so no item starts checked.
      if (sameRole) {
        checkedItem = atLeastOneExternalUser ? role.ordinal() - 2 : role.ordinal() - 1;
      }
      else {
        checkedItem = -1;
      }

      DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
        @ Override
        public void onClick(DialogInterface dialog, int which) {
          dialog.dismiss();

          ShareRole role = adapter.getItem(which);

          EditMemberTask.editMembers(folder, members, role);
        }
      };

      new AlertDialog.Builder(activity).setTitle(R.string.member_select_role_dialog_title)
          .setSingleChoiceItems(adapter, checkedItem, listener).show();
    }
  }

  private void removeMembers(List<Member> members) {
    RemoveMembersTask.removeMembers(getActivity(), folder, members);
  }

  @ Subscribe
  public void onMembersUpdated(MembersUpdatedEvent event) {
    // ObjectUtils.equals handles null on either side; events for other folders are ignored.
    if (!ObjectUtils.equals(folder, event.folder))
      return;

    refreshMembers();
  }

  @ Subscribe
  public void onTabChanged(TabbedLayoutTabChangedEvent event) {
    // if another tab is selected, finish the action mode if active
    if (event.fragmentId != 3L && actionModeHandler != null) {
      actionModeHandler.finish();
    }
  }

  /**
   * Looks up a group by its external id on a pooled background thread and opens the group detail
   * screen on success. A blank id returns null without a server call; an XAPIException is logged
   * and also yields null.
   */
  private class GoToGroupDetail extends PooledAsyncTask<Void, Void, XGroupInfo> {
    private final String m_externalID;

    private GoToGroupDetail(String externalID) {
      m_externalID = externalID;
    }

    @ Override
    protected XGroupInfo doInBackground(Void... params) {
      XGroupInfo gi = null;

      if (StringUtil.isBlank(m_externalID)) {
        return gi;
      }

      try {
        XGroupModule.Server groupServer = Welvatec.getAPI().call(XGroupModule.Server.class);
        gi = groupServer.getGroupByExternalID(m_externalID);
      }
      catch (XAPIException e) {
        MembersFragment.s_logger.warning("[groups]Error getting group info by externalID=" + m_externalID);
        MembersFragment.s_logger.warning("[groups]e=" + e);
        MembersFragment.s_logger.warning("[groups]reason=" + e.getMessage());
      }

      return gi;
    }

    @ Override
    protected void onPostExecute(XGroupInfo result) {
      // A null result, whether from a blank id or a failed lookup, leaves the screen unchanged
      // with no message.
      if (result != null) {
        Intent intent = OSNIntentGenerator.buildIntentForGroupDetail(result);
        startActivity(intent);
      }
    }
  };

}
