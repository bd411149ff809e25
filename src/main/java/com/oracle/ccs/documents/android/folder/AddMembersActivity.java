/*
 * Runs the screen that adds people to a folder: the user picks people from suggestions, picks a
 * role and edits a message, and Done hands these to AddMembersTask. show() packs the folder, a
 * list of people to leave out of the suggestions, the default role and the folder's external-user
 * flag into the launching intent. onCreate reads these extras before setContentView, because
 * setContentView triggers onContentChanged, which builds the suggestion adapter and role spinner
 * from them. When external access is on, member edits and role changes both go through
 * afterTextChanged, which shows or hides the warning banner and enables or disables the Done
 * button.
 */
package com.oracle.ccs.documents.android.folder;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.documents.android.users.FolderMemberUserSuggestAdapter;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.ccs.mobile.android.people.ConversationMemberSearchAddAdapter;
import com.oracle.ccs.mobile.android.people.ConversationMembersEditTextView;
import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.ccs.mobile.android.ui.widgets.ClickSpan;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import oracle.cloud.mobile.cec.sdk.management.model.system.ConfigSettingList;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;
import oracle.webcenter.sync.data.Folder;
import oracle.webcenter.sync.data.Member;
import oracle.webcenter.sync.data.Membership;
import oracle.webcenter.sync.data.ShareRole;
import oracle.webcenter.sync.data.User;

import org.apache.commons.lang3.StringUtils;

/**
 * Class that manages the activity that adds new members.
 * Allows the user to select new members, choose their role and add them 
 */
public final class AddMembersActivity extends DoneDiscardActivity implements TextWatcher
{
    private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());
    /**
     * Holds an ArrayList of two-element arrays: a login name (from getLoginName) and that user's
     * group origin type.
     */
    private static final String EXTRA_EXCLUDED_LOGIN_NAMES = "extra.excludedMembers";
    private static final String EXTRA_DEFAULT_MEMBER_ROLE = "extra.defaultMemberRole";
    private static final String EXTRA_EXTERNAL_USER_ENABLED_FOR_FOLDER = "extra.externalUserEnabledForFolder";

    private Folder folder;
    private Spinner  roleSpinner;
    private ConversationMembersEditTextView members;
    private EditText message;
    private ArrayList<String[]> excludedMembers;
    private ShareRole defaultRole;

    protected boolean isExternalUserEnabled;
    protected ConfigSettingList systemSettings;
    ViewStub externalUserBannerStub;
    protected View externalUserBanner = null;
    /**
     * A single handler shared by every instance. The listeners post view updates to it instead of
     * changing views inside their own callbacks.
     */
    protected static final Handler m_handler = new Handler();
    private boolean isExternalUserEnabledForFolder;

    static void log(String message) {
        ConversationMemberSearchAddAdapter.log(message);
    }

    public static void show(FragmentActivity activity, 
                            Folder folder, 
                            Membership membership,
                            boolean isExternalUserEnabledForFolder)
    {
        log("show");
        Intent intent = new Intent(activity, AddMembersActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", folder);
        // Two extra slots are reserved for the current user and the owner. These are appended
        // after the direct members and are not checked for duplicates, so one person can appear
        // twice.
        ArrayList<String[]> initMembers = new ArrayList<>();

        // With no membership, the exclusion list stays empty and the default-role extra is null.
        if(membership != null){
            List<Member> currentMembers = membership.getDirectMembers();
            initMembers.ensureCapacity(currentMembers.size() + 2);
            for(Member m : currentMembers)
                initMembers.add(new String[]{getLoginName(m.getUser()), m.getUser().getGroupOriginType()});
            log("-currentuser-");
            User currentUser = membership.getCurrentUser();
            initMembers.add(new String[]{getLoginName(currentUser), currentUser.getGroupOriginType()});
            log("-owner-");
            User owner = folder.getOwnedBy();
            if(owner != null)
                initMembers.add(new String[]{getLoginName(owner), owner.getGroupOriginType()});
        }
        intent.putExtra(EXTRA_EXCLUDED_LOGIN_NAMES, initMembers);
        // A null membership sends a null default role, and onContentChanged passes that to the
        // role adapter's getPosition.
        intent.putExtra(EXTRA_DEFAULT_MEMBER_ROLE, membership != null ? membership.getDefaultRole() : null);
        intent.putExtra(EXTRA_EXTERNAL_USER_ENABLED_FOR_FOLDER, isExternalUserEnabledForFolder);
        activity.startActivity(intent);
    }

    /**
     * Falls back to the display name when the login name is blank. For example, loginName "" with
     * name "pat" returns "pat". The log calls run before the lookup, so the user must be non-null.
     */
    public static String getLoginName(User user){
        log("userName=" + user.getName());
        log("userId=" + user.getId());
        log("userLoginName=" + user.getLoginName());
        String loginName = user.getLoginName();
        return StringUtil.isBlank(loginName) ? user.getName() : loginName;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);

        // Parse the intent
        Bundle extras = getIntent().getExtras();
        // Assumes the launching intent carries these extras, as the intent built by show() does.
        this.folder = (Folder)extras.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        this.excludedMembers = (ArrayList<String[]>)extras.getSerializable(EXTRA_EXCLUDED_LOGIN_NAMES);
        this.defaultRole = (ShareRole)extras.getSerializable(EXTRA_DEFAULT_MEMBER_ROLE);
        this.isExternalUserEnabledForFolder = extras.getBoolean(EXTRA_EXTERNAL_USER_ENABLED_FOR_FOLDER);
        this.systemSettings = CloudDocumentsApplication.getCurrentConfigSettings(this);

        // Must come after folder, systemSettings and isExternalUserEnabledForFolder are set, since
        // all three are read.
        this.isExternalUserEnabled = isExternalUserAccessEnabled();

        // setContentView triggers onContentChanged, which reads excludedMembers, defaultRole,
        // folder and isExternalUserEnabled. Those fields must be set above this line.
        setContentView(R.layout.docs_add_members);
        // The stub stays uninflated until the first warning. showExternalUserWarning does nothing
        // if the lookup finds no stub.
        externalUserBannerStub = (ViewStub) findViewById(R.id.external_user_stub);
        initializeActionBar();
    }

    private boolean isExternalUserAccessEnabled() {
        boolean isExternalUserEnabled = systemSettings.getExternalUsersEnabled();
        boolean isTypeaheadEnabled = systemSettings.getTypeAheadSearchEnabled();
        boolean isExternalUserDisabledForParent = folder.getParentExternalUsersDisabled();
        // All four conditions must hold. For example, if external users are on system-wide,
        // typeahead is on and the folder allows them, but the parent disables them, the result is
        // false.
        boolean externalUserAccessEnabled = isExternalUserEnabled && isTypeaheadEnabled && isExternalUserEnabledForFolder && !isExternalUserDisabledForParent;
        return externalUserAccessEnabled;
    }

    @Override
    protected int getDoneButtonText()
    {
        return R.string.button_add;
    }

    @Override
    protected int getHomeUpContentDescription()
    {
        return R.string.screen_reader_navigation_cancel;
    }

    @Override
    protected int getHomeUpIconDrawableResId()
    {
        return R.drawable.ic_ico_multiply_white;
    }

    @Override
    protected boolean showHomeAsUpEnabled()
    {
        return true;
    }

    @Override 
    public void onContentChanged() {
        super.onContentChanged();

        // Retrieve the views
        this.members = (ConversationMembersEditTextView) findViewById(R.id.members_field);
        ProgressBar progressBar = (ProgressBar) findViewById(R.id.osn_progressbar);

        FolderMemberUserSuggestAdapter folderMemberadapter = new FolderMemberUserSuggestAdapter(this, 
                                excludedMembers, progressBar, isExternalUserEnabled);
        members.setAdapter(folderMemberadapter);

        // The text listener is attached only in external mode, and afterTextChanged also checks
        // the flag, so non-external screens never run the banner logic.
        if (isExternalUserEnabled) {
            members.addTextChangedListener(this);
        }

        this.message = (EditText) findViewById(R.id.members_add_dialog_msg_field);
        // Pre-fills the editable invitation message with a string formatted with the folder's
        // name.
        this.message.setText(getString(R.string.members_add_dialog_msg, this.folder.getName()));

        // Retrieve assignable roles and populate spinner.
        ShareRole[] roles = ShareRole.assignableRoles(false);
        this.roleSpinner = (Spinner) findViewById(R.id.member_role_spinner);
        RoleAdapter roleAdapter = new RoleAdapter(this, R.layout.docs_spinner_item, roles);
        roleAdapter.setDropDownLayout(R.layout.docs_spinner_dropdown_item);
        this.roleSpinner.setAdapter(roleAdapter);
        // Starts the spinner on the membership's default role.
        int defaultRolePostion = roleAdapter.getPosition(defaultRole);
        this.roleSpinner.setSelection(defaultRolePostion);
        // A role change can alter the outcome, because Manager blocks external users. The check is
        // re-run through the handler, with the unused Editable argument passed as null.
        if(isExternalUserEnabled){
            this.roleSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener(){
                @Override
                public void onItemSelected(AdapterView<?> parentView, View view, int i, long l) {
                    m_handler.post(() -> afterTextChanged(null));
                }

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        }
        LabelFocusListener.install(this.members, this.message);
    }

    private ShareRole getSelectedRole(){
        return (ShareRole) roleSpinner.getSelectedItem();
    }

    public void showExternalUserWarning(){
        // Returns without showing anything if there is no stub in the layout or the members field
        // is empty.
        if (externalUserBannerStub == null) {
            return;
        }

        if(TextUtils.isEmpty(members.getText().toString())){
            // empty field for members
            return;
        }

        // A ViewStub can be inflated only once, so the inflated banner is cached in
        // externalUserBanner and reused. Its close button is hidden, so the banner goes away only
        // when no external members remain.
        if (externalUserBanner == null) {
            externalUserBanner = externalUserBannerStub.inflate();
            if (externalUserBanner == null){
                return;
            }
            final ImageView closeButton = (ImageView) externalUserBanner.findViewById(R.id.external_user_close);
            closeButton.setVisibility(View.GONE);
        }
        TextView externalUserTextView = (TextView) externalUserBanner.findViewById(R.id.external_user_banner_text);

        String combinedBannerText;
        ShareRole role = getSelectedRole();
        // With the Manager role selected, Done is disabled and a Manager-specific text is shown.
        // Any other role re-enables Done and shows the system's custom membership message, or the
        // default text if none is set, followed by a removal text.
        if (role == ShareRole.Manager) {
            combinedBannerText = getString(R.string.external_user_folder_add_member_manager);
            doneMenuItem.setEnabled(false);
        } else {
            doneMenuItem.setEnabled(true);
            String customizedExternalMessage = systemSettings.getCustomMembershipListMessage();
            CharSequence externalUserBannerText = StringUtil.isNotEmpty(customizedExternalMessage) ? customizedExternalMessage : getText(R.string.external_user_folder_add_member).toString();
            combinedBannerText = externalUserBannerText + " " + getString(R.string.external_user_conversation_add_member_remove);
        }

        // The clickable part of the banner text removes the external-user chips, posted through
        // the shared handler.
        ClickSpan.clickify(externalUserTextView, combinedBannerText, new ClickSpan.OnClickListener() {
            @Override
            public void onClick() {
                m_handler.post(()->members.removeExternalUserChips());
            }
        });
        externalUserBanner.setVisibility(View.VISIBLE);
    }



    @Override
    public void onDone()
    {
        // Parse the selected users
        int memberLength;
        // getUsers may return null; this is handled the same as an empty selection, so Done does
        // nothing and the screen stays open.
        SearchMember[] newMembers = this.members.getUsers();
        if(newMembers == null){
            memberLength = 0;
        }else{
            memberLength = newMembers.length;
        }
        log("onDone - add new users, length=" + memberLength);
        if(memberLength == 0)
            // Return if there are no members
            return;

        List<String> userLogins = new ArrayList<>(memberLength);
        if(newMembers != null)
        for (SearchMember user : newMembers)
        {
            log("name=" + user.Name);
            log("loginName=" + user.LoginName);
            log("Email=" + user.Email);
            log("externalID=" + user.GroupExternalID);

            String newMember;
            // Picks one identifier per member in this order: a non-blank group external ID, then
            // the login name stripped of surrounding whitespace, then the email. For example,
            // LoginName "  " strips to null, so the Email is used.
            if(StringUtil.isNotBlank(user.GroupExternalID))
                newMember = user.GroupExternalID;
            else{
                newMember = StringUtils.stripToNull(user.LoginName);
                if(newMember == null)
                    newMember = user.Email;
                log("user addID=" + newMember);
            }
            userLogins.add(newMember);
        }

        // Retrieve the selected role
        ShareRole role = getSelectedRole();

        // Retrieve the message
        String message = this.message.getText().toString();

        // The folder, role, identifiers and message go to AddMembersTask. The activity then
        // finishes right away, without waiting for that task's result.
        AddMembersTask.addMembers(this.folder, role, userLogins, message);
        finish();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Returns early outside external mode, which also covers calls made from the role
        // listener.
        if(!isExternalUserEnabled)
            return;
        // check current text in the field for external users
        SearchMember[] newMembers = this.members.getUsers();
        boolean hasExternalMembers = false;
        if(newMembers != null && newMembers.length>0){
            // check for external users in the list
            for (SearchMember user : newMembers) {
                if(user.ExternalUser) {
                    hasExternalMembers = true;
                    break;
                }
            }
        }

        // One external member is enough to show the warning. With none, Done is re-enabled and any
        // inflated banner is hidden, both through posted runnables.
        if(hasExternalMembers){
            m_handler.post(()->showExternalUserWarning());
        }
        else {
            m_handler.post(() -> doneMenuItem.setEnabled(true));
            if (externalUserBanner != null) {
                // hide warning banner
                m_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        externalUserBanner.setVisibility(View.GONE);
                    }
                });
            }
        }

    }

    /**
     * Only afterTextChanged is needed; the other two TextWatcher callbacks are intentionally
     * empty.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {}

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
}
