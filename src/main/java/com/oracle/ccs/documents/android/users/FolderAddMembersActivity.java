/*
 * Lets the user pick people to add to a folder, choose their role and edit an invitation message,
 * then submits them. show packs into the Intent the folder, the default role, an external-user
 * flag and a list of [login name, origin type] pairs for people already tied to the folder.
 * onCreate unpacks these. onContentChanged then wires the suggestion adapter, which hides those
 * people, along with the message field and the role spinner. onDone turns the chosen users into
 * IDs and passes them, with the role and the message, to AddMembersTask.addMembers.
 */
package com.oracle.ccs.documents.android.users;

import android.content.Intent;
import android.os.Bundle;
import android.util.Pair;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.folder.AddMembersTask;
import com.oracle.ccs.documents.android.folder.RoleAdapter;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

public final class FolderAddMembersActivity extends AddMembersActivity
{
    private static final String EXTRA_EXCLUDED_LOGIN_NAMES = "extra.excludedMembers";
    private static final String EXTRA_DEFAULT_MEMBER_ROLE = "extra.defaultMemberRole";
    private static final String EXTRA_EXTERNAL_USER_ENABLED_FOR_FOLDER = "extra.externalUserEnabledForFolder";
    /**
     * Puts direct members, the current user and the folder owner in the exclusion list so they are
     * not offered as suggestions. With a null membership the list stays empty and the default role
     * extra is null.
     */
    public static void show( FragmentActivity activity, Folder folder, Membership membership, boolean isExternalUserEnabledForFolder )
    {
        log( "show" );
        final Intent intent = new Intent( activity, FolderAddMembersActivity.class );
        intent.putExtra( "oracle.wcc.intent.extra.CONTENT_ITEM", folder );
        final ArrayList<String[]> members = new ArrayList<>(  );
        if( membership != null )
        {
            List<Member> dirMembers = membership.getDirectMembers();
            members.ensureCapacity( dirMembers.size() + 2 );
            for( Member member : dirMembers )
            {
                members.add( new String[] {getLoginName(member.getUser()), member.getUser().getGroupOriginType()} );
            }
            log( "-currentuser-" );
            User currentUser = membership.getCurrentUser();
            members.add( new String[] {getLoginName(currentUser), currentUser.getGroupOriginType()} );
            log( "-owner-" );
            User owner = folder.getOwnedBy();
            if (owner != null)
            {
                String ownerLoginName = getLoginName(owner);
                String ownerOriginType = owner.getGroupOriginType();

                members.add( new String[] {ownerLoginName, ownerOriginType} );

            }

        }
        // ArrayList and String[] are both Serializable, so the pairs travel as one extra and are
        // read back with getSerializable in onCreate.
        intent.putExtra( EXTRA_EXCLUDED_LOGIN_NAMES, members );
        intent.putExtra( EXTRA_DEFAULT_MEMBER_ROLE, membership != null ? membership.getDefaultRole() : null );
        intent.putExtra( EXTRA_EXTERNAL_USER_ENABLED_FOR_FOLDER, isExternalUserEnabledForFolder );
        activity.startActivity( intent );
    }

    private boolean isExternalUserEnabledForFolder;
    private ArrayList <String[]> excludedMembers;
    private ShareRole defaultRole;
    private Folder folder;
    private EditText message;
    private Spinner roleSpinner;

    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        // The extras are restored before super.onCreate because onContentChanged reads folder,
        // excludedMembers and defaultRole and needs them set by the time the layout is installed.
        final Bundle extras = getIntent().getExtras();
        folder = (Folder)extras.getSerializable( "oracle.wcc.intent.extra.CONTENT_ITEM" );

        excludedMembers = (ArrayList<String[]>)extras.getSerializable( EXTRA_EXCLUDED_LOGIN_NAMES );
        defaultRole = (ShareRole) extras.getSerializable( EXTRA_DEFAULT_MEMBER_ROLE );
        isExternalUserEnabledForFolder = extras.getBoolean( EXTRA_EXTERNAL_USER_ENABLED_FOR_FOLDER );
        super.onCreate(savedInstanceState);
    }

    /**
     * External users are allowed only when the settings enable them, type-ahead search is on, the
     * caller enabled them for this folder and the parent folder has not disabled them; if any one
     * condition fails, the result is false.
     */
    public boolean isExternalUserAccessEnabled() {
        boolean isExternalAccessEnabledFromSettings = membershipSettings.isExternalUsersEnabled();
        boolean isExternalTypeAheadEnabled = membershipSettings.isTypeAheadSearchEnabled();
        boolean isExternalUsersDisabledForParent = folder.getParentExternalUsersDisabled();
        return isExternalAccessEnabledFromSettings && isExternalTypeAheadEnabled && isExternalUserEnabledForFolder && !isExternalUsersDisabledForParent;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onContentChanged()
    {
        super.onContentChanged();


        ProgressBar suggestSpinner = findViewById(R.id.osn_progressbar);

        // The adapter receives the same pairs built in show, so people already on the folder are
        // filtered out of search results.
        members.setAdapter(new FolderMemberUserSuggestAdapter(this, excludedMembers, suggestSpinner, membershipSettings));
        members.addTextChangedListener(this);

        message = (EditText) findViewById( R.id.members_add_dialog_msg_field );
        // The message field is prefilled with a default invitation naming the folder; whatever
        // text the user leaves there is sent in onDone.
        message.setText( getString( R.string.members_add_dialog_msg, folder.getName() ) );

        // The role choices come from ShareRole.assignableRoles(false), and the spinner starts on
        // the default role passed in from show.
        final ShareRole[] roles = ShareRole.assignableRoles( false );
        roleSpinner = (Spinner) findViewById( R.id.member_role_spinner );
        final RoleAdapter adapter = new RoleAdapter( this, R.layout.docs_spinner_item, roles );
        adapter.setDropDownLayout( R.layout.docs_spinner_dropdown_item );
        roleSpinner.setAdapter(adapter);
        int def = adapter.getPosition(defaultRole);
        roleSpinner.setSelection(def);
        roleSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(final AdapterView<?> parent, final View view, final int position, final long id)
            {
                // The external-member check re-runs with the newly selected role; it posts the
                // warning only when an external member is present, then re-runs the invite check.
                FolderAddMembersActivity.this.afterTextChanged(null);
            }

            @Override
            public void onNothingSelected(final AdapterView<?> parent)
            {
                // Intentionally blank
            }
        });

        LabelFocusListener.install( members, message );
    }

    private ShareRole getSelectedRole()
    {
        return (ShareRole)(roleSpinner.getSelectedItem());
    }
    /**
     * Chooses one of three warnings for an external user and says whether it may be dismissed. If
     * external users are off, the custom disabled message (or a built-in one when it is blank) is
     * shown and can't be dismissed. If Manager is selected, a manager-specific message is shown
     * and can't be dismissed. Otherwise the custom membership message (or the built-in one) gets a
     * removal note appended and may be dismissed. The first case wins, so Manager with external
     * users off still gets the disabled text.
     */
    @Override
    public Pair<String, Boolean> getWarningText() {
        String warningText = "";
        boolean doesDismissAllowed = false;

        if (!membershipSettings.isExternalUsersEnabled()) {
            warningText = membershipSettings.getCustomExternalDisabledMessage();
            if (!StringUtils.isNotEmpty(warningText)) {
                warningText = getString(R.string.external_user_folder_add_disabled);
            }
            doesDismissAllowed = false;
        } else if (!isRoleOkForExternalUser()) {
            warningText = getString(R.string.external_user_folder_add_member_manager);
            doesDismissAllowed = false;
        } else {
            warningText = membershipSettings.getCustomMembershipMessage();
            if (!StringUtil.isNotEmpty(warningText)) {
                warningText = getText(R.string.external_user_folder_add_member).toString();
            }
            warningText += " " + getString(R.string.external_user_conversation_add_member_remove);
            doesDismissAllowed = true;
        }
        return new Pair<>(warningText, doesDismissAllowed);
    }

    /**
     * Manager is the only role refused for external users; every other assignable role passes.
     */
    @Override
    public boolean isRoleOkForExternalUser() {
        ShareRole role = getSelectedRole();
        return role != ShareRole.Manager;
    }

    @Override
    public void onDone()
    {
        SearchMember[] userArray = members.getUsers();
        int userCount = userArray == null ? 0 : userArray.length;
        log( "onDone - add new users, length=" + userCount );
        // With no chosen users the method returns without finishing, so the screen stays open and
        // nothing is sent.
        if( userCount == 0 )
        {
            return;
        }
        List<String> loginList = new ArrayList<String>( userCount );
        if( userArray != null )
        {
            for( SearchMember user : userArray )
            {
                log( "name=" + user.Name );
                log( "loginName=" + user.LoginName );
                log( "Email=" + user.Email );
                log( "externalID=" + user.GroupExternalID );
                String addID;
                // Uses the external group ID as the member ID when it is present. Otherwise it
                // uses the trimmed login name, or the email if that is null or blank; for a login
                // of "  jdoe " the ID sent is "jdoe".
                if (StringUtil.isNotBlank(user.GroupExternalID))
                {
                    addID = user.GroupExternalID;
                    loginList.add(addID);

                }
                else
                {
                    addID = StringUtils.stripToNull( user.LoginName );
                    if( addID == null )
                    {
                        addID = user.Email;
                    }
                    log("user addID="+addID);
                    loginList.add(addID);
                }

            }
        }
        ShareRole role = getSelectedRole();
        String msg = message.getText().toString();
        // The role and message are read at submit time, and the activity finishes right after
        // handing the list to AddMembersTask.addMembers.
        AddMembersTask.addMembers( folder, role, loginList, msg );

        finish();
    }

    @Override
    public int getLayout()
    {
        return R.layout.docs_add_members;
    }

}
