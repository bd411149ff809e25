/*
 * Shows one person's profile page: the person's avatar, name and contact rows, plus actions to
 * edit the page or add the person to the device contacts. When the inherited connection state is
 * CONNECTED, a background task sends four server requests in one batch: profile, user, entered
 * conversations and entered documents. It matches each response to its request by position, stores
 * the user and profile in fields, and caches the person's location data. Back on the UI side, the
 * task shows an outsider banner if needed, rebuilds the detail rows and refreshes the options
 * menu. A separate listener fades the header image as the app bar collapses.
 */
package com.oracle.ccs.mobile.android.people;

import android.Manifest;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Data;
import android.telephony.PhoneNumberUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.accessibility.AccessibilityManager;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.appbar.AppBarLayout;
import com.oracle.ccs.mobile.BatchedRequestType;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.UserLocation;
import com.oracle.ccs.mobile.android.BaseActivity;
import com.oracle.ccs.mobile.android.application.IntentAvailability;
import com.oracle.ccs.mobile.android.application.OSNIntentGenerator;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.facade.AvatarImageFacade;
import com.oracle.ccs.mobile.android.facade.ViewFacade;
import com.oracle.ccs.mobile.android.image.AvatarImageDownloader;
import com.oracle.ccs.mobile.android.image.ImageKey;
import com.oracle.ccs.mobile.android.image.ImagePlaceholder;
import com.oracle.ccs.mobile.android.image.UserProfileImageDownloader;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.listview.ListViewFilter;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.document.XDocumentModule;
import welvatec.common.modules.user.XUserModule;
import welvatec.common.modules.user.infos.XUserAddressInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.common.modules.user.infos.XUserPhoneNumberInfo;
import welvatec.common.modules.user.infos.XUserProfileInfo;
import welvatec.common.modules.user.infos.XUserSessionInfo;
import welvatec.core.api.XAPI;
import welvatec.core.api.XAPIPackage;
import welvatec.core.exceptions.infos.XExceptionInfo;
import welvatec.core.id.XObjectID;

/**
 * Fields fill in stages: initializeIntentExtras sets the id, name and page flags from the intent,
 * then the fetch task replaces m_user, m_profile, m_sName and m_personId with server data.
 * Rendering and the action and contact methods read those fields afterwards, so most of them
 * expect a completed load.
 */
public final class PersonDetailActivity extends BaseActivity implements AppBarLayout.OnOffsetChangedListener {
    private View m_profileImageLayout;
    private TextView m_profileSubtitle;
    private ImageView m_profileImage;
    private ViewGroup m_actionTable;
    /**
     * Null until a fetch finishes and the location cache returns an entry for this user;
     * UserLocationClickListener reads it at click time.
     */
    private UserLocation m_activeLocation = null;
    private XUserInfo m_user;
    private XObjectID m_personId;
    private String m_sName;
    private XUserProfileInfo m_profile;
    private AvatarImageDownloader m_imageDownloader = null;
    /**
     * Starts fully opaque; initializeViews replaces it with the deprovisioned_alpha resource,
     * which renderUserInterface applies to the avatar of a deleted or disabled person.
     */
    private int m_iDeprovisionedAlpha = 255;
    /**
     * Set together with m_conversation only by setConversation.
     */
    private XConversationGetInfo m_conversationGet = null;
    private XConversationInfo m_conversation = null;
    /**
     * Computed in initializeIntentExtras from the raw intent id, before any server data arrives;
     * isActionVisible and renderUserInterface use them to gate the edit, add-contact, call and
     * mail controls.
     */
    private boolean m_bIsMyProfilePage, m_bIsSystemProfilePage, m_bPersonIsMyContact;
    private Button m_callButton;
    private Button m_mailButton;

    private ViewStub m_outsiderBannerStub;
    /**
     * Remembers the header's current state so handleAlpha starts a fade only when the scroll
     * fraction crosses the threshold, not on every offset callback.
     */
    private boolean mIsTheTitleContainerVisible = true;

    private static final int ALPHA_ANIMATIONS_DURATION = 200;
    /**
     * Fraction of the app bar's total scroll range at which the header image fades out.
     */
    private static final float PERCENTAGE_TO_HIDE_TITLE_DETAILS = 0.5f;

    /**
     * Request code passed to requestPermissions for WRITE_CONTACTS; onRequestPermissionsResult
     * reacts only to this value.
     */
    private int CONTACTS_PERMISSIONS_CODE = 1;
    private int PHONE_PERMISSIONS_CODE = 2;
    /**
     * Read by addTableRow to make label and value views focusable for accessibility services; set
     * once in onCreate.
     */
    private boolean isAccessibilityEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fetch starts here only when connected; otherwise the page stays unrendered, because
        // onPostExecute is the path that calls renderUserInterface.
        if (m_osnConnectionState == ConnectionState.CONNECTED) {
            fetchData();
        }
        AccessibilityManager am = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        isAccessibilityEnabled = am.isEnabled();
    }

    @Override
    protected void fetchData() {
        // A new task is built for every fetch; its request and type lists belong to that one
        // instance.
        final PersonDetailsTask task = new PersonDetailsTask();
        task.execute(m_personId);
    }

    /**
     * Takes the person id, reports no progress, and yields the loaded profile, which onPostExecute
     * uses as its signal that loading worked.
     */
    private class PersonDetailsTask extends PooledAsyncTask<XObjectID, Void, XUserProfileInfo> {
        /**
         * Only the initial capacity of the two lists; four requests are added below.
         */
        private static final int BATCHED_REQUEST_SIZE = 6;
        /**
         * Parallel to m_batchedRequests: the entry at index i names the kind of the i-th package
         * and therefore of the i-th response.
         */
        private final List<BatchedRequestType> m_requestTypes = new ArrayList<>(BATCHED_REQUEST_SIZE);
        private final List<XAPIPackage> m_batchedRequests = new ArrayList<>(BATCHED_REQUEST_SIZE);

        @Override
        protected XUserProfileInfo doInBackground(XObjectID... arg0) {
            final XObjectID id = arg0[0];
            m_requestTypes.clear();
            m_batchedRequests.clear();
            try {
                // We synchronously fetch information about the user and
                // add certain additional information.
                final XAPI api = Welvatec.getAPI();
                id.toLong();

                int index = 0;
                final Object[] responses;
                List documents = null;
                List conversations = null;
                List<XUserSessionInfo> sessions = null;

                {
                    // Each request gets its own package, so the response array holds one slot per
                    // package in the order they were added: profile, user, conversations,
                    // documents.
                    XAPIPackage batch = new XAPIPackage();
                    m_batchedRequests.add(batch);
                    m_requestTypes.add(BatchedRequestType.USER_PROFILE);
                    batch.stuff(XUserModule.Server.class).getProfile(id);
                }
                {
                    XAPIPackage batch = new XAPIPackage();
                    m_batchedRequests.add(batch);
                    m_requestTypes.add(BatchedRequestType.USER);

                    batch.stuff(XUserModule.Server.class).getUser(id);
                }
                {
                    XAPIPackage batch = new XAPIPackage();
                    m_batchedRequests.add(batch);
                    m_requestTypes.add(BatchedRequestType.ENTERED_CONVERSATIONS);
                    batch.stuff(XConversationModule.Server.class).getConversationsUserEnteredPaged(id, 0, 20);
                }
                {
                    XAPIPackage batch = new XAPIPackage();
                    m_batchedRequests.add(batch);
                    m_requestTypes.add(BatchedRequestType.ENTERED_DOCUMENTS);
                    batch.stuff(XDocumentModule.Server.class).getEnteredVersionsForUser(id, 0, 50);
                }

                // A single call sends every package; responses[i] answers
                // m_batchedRequests.get(i), and that position is how the loop finds each type.
                responses = api.call(m_batchedRequests);
                for (index = 0; index < responses.length; ++index) {
                    final BatchedRequestType type = m_requestTypes.get(index);
                    final Object response = responses[index];

                    // A failed slot is reported through raiseBatchedError and the loop continues
                    // with the other slots, so one error leaves only its own field unset. If the
                    // USER slot fails, m_user can stay null, the next line then throws, and the
                    // catch below logs it.
                    if (response instanceof XExceptionInfo) {
                        final XExceptionInfo exception = (XExceptionInfo) response;
                        raiseBatchedError(exception, type);
                    } else { // Nope - we got a response...
                        switch (type) {
                            case USER: {
                                setUser((XUserInfo) response);
                                break;
                            }
                            case USER_PROFILE: {
                                setUserProfile((XUserProfileInfo) response);
                                break;
                            }
                            case ENTERED_CONVERSATIONS: {
                                conversations = (List) response;
                                break;
                            }
                            case ENTERED_DOCUMENTS: {
                                documents = (List) response;
                                break;
                            }
                            default: {
                                s_logger.log(Level.WARNING, "Unable to handle unknown response type of ''{0}'' when trying to retrieve a person's profile page.", type);
                            }
                        }
                    }
                }

                // Runs after setUser, so the DisplayName stored there is replaced by Name.
                m_sName = m_user.Name;
                sessions = m_user.UserSessionInfos;

                // Cache the user's location data and remember the last known location.
                s_locationCache.put(m_user.ID.toLong(), conversations, null, documents, sessions);
                m_activeLocation = s_locationCache.getLastLocation(m_user.ID.toLong());
            } catch (Exception ex) {
                s_logger.log(Level.SEVERE, ex.getMessage(), ex);
            }
            // Returns the field, not a local value, so a profile set by this run, or one set
            // earlier, is passed to onPostExecute.
            return m_profile;
        }

        @Override
        protected void onPostExecute(XUserProfileInfo result) {
            super.onPostExecute(result);

            // Without a loaded profile and user, the page stays unrendered.
            if (result == null || m_user == null) {
                return;
            }

            // The outsider banner is inflated from its stub only for outsider users; the other
            // pages never inflate it.
            if (m_user.IsOutsider) {
                final View outsiderBanner = m_outsiderBannerStub.inflate();
                outsiderBanner.setVisibility(View.VISIBLE);

                final TextView bannerTextView = (TextView) outsiderBanner.findViewById(R.id.osn_outsiders_warning);
                bannerTextView.setText(getString(R.string.outsider_profile_warning));

                // This is an Outsider profile. Keep only the first filter.
                final ListViewFilter allUpdateFilter = m_filters.get(0);
                m_filters.clear();
                m_filters.add(allUpdateFilter);
            }

            // The render comes first so the options menu, when rebuilt next, sees the loaded
            // m_user in isActionVisible.
            renderUserInterface();

            // Ok, we want to make sure that we get the options menu...
            invalidateOptionsMenu();
        }

    }

    @Override
    protected boolean isNavigationMenuSupported() {
        return false;
    }

    @Override
    protected void initializeIntentExtras(Bundle extras) {
        super.initializeIntentExtras(extras);

        // Get our main extras:
        final long personId = extras.getLong("osn.intent.person.id", 0);
        m_sName = extras.getString("osn.intent.person.name");
        m_personId = XObjectID.valueOf(personId);

        // Check the contacts cache to see if this person is a contact
        m_bPersonIsMyContact = s_contactsCache.isContact(m_personId);

        // cache our initial status
        final long myUserId = Welvatec.getUserId();
        // Both flags compare the intent id, not the server id, so they are known before the fetch
        // finishes.
        m_bIsMyProfilePage = (personId == myUserId);
        m_bIsSystemProfilePage = (personId == Welvatec.getSystemUserId());
    }

    @Override
    protected void initializeViews() {
        m_profileImage = (ImageView) findViewById(R.id.osn_image_avatar);

        m_actionTable = (ViewGroup) findViewById(R.id.person_detail_action_table);
        m_profileImageLayout = findViewById(R.id.osn_layout_profileimage);

        m_profileSubtitle = (TextView) findViewById(R.id.person_detail_subtitle);

        // initialize our action buttons
        m_callButton = (Button) findViewById(R.id.osn_person_detail_phone);
        // Reads m_profile at click time and dials only the first phone number in the list.
        m_callButton.setOnClickListener(view -> {
            List<XUserPhoneNumberInfo> phones = m_profile.PhoneNumbers;
            if (phones.size() > 0) {
                XUserPhoneNumberInfo phoneInfo = phones.get(0);
                callNumber(phoneInfo.Number);
            }

        });

        m_mailButton = (Button) findViewById(R.id.osn_person_detail_mail);
        // Uses the profile's address at click time to build a mailto: SENDTO intent shown through
        // a chooser.
        m_mailButton.setOnClickListener(view -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", m_profile.EMailAddress, null));
            startActivity(Intent.createChooser(emailIntent, getBaseContext().getString(R.string.person_detail_email_send_mail)));

        });

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.app_bar);
        // Makes this activity receive collapse offsets, which drive the header fade in
        // onOffsetChanged.
        appBarLayout.addOnOffsetChangedListener(this);

        // Downloads and caches avatars; its cache is read again when adding a contact photo and is
        // invalidated when the profile changes.
        m_imageDownloader = UserProfileImageDownloader.instanceOf(ImagePlaceholder.USER_PROFILE);
        m_iDeprovisionedAlpha = getResources().getInteger(
                R.integer.deprovisioned_alpha);

        m_outsiderBannerStub = (ViewStub) findViewById(R.id.osn_outsiders_warning_banner);

    }

    @Override
    public int getToolbarResourceId() {
        return 0;
    }

    @Override
    protected int getLayoutResourceId() {
        return 0;
    }

    @Override
    protected int getActionBarTitleResourceId() {
        return 0;
    }

    @Override
    protected int getActivityMainNoNavLayoutResourceId() {
        return R.layout.main_no_nav_profile;
    }

    @Override
    public int getActionbarColor() {
        return android.R.color.transparent;
    }

    @Override
    public boolean isFilterable() {
        // We do NOT support filters here....
        return false;
    }

    @Override
    protected void addActionBarActions(Menu menu) {
        // Add the actions that are supported by this generic page:
        super.addActionBarActions(menu);

        // Add those actions that are supported:
        addAction(menu, ActionButton.PROFILE_EDIT, MenuItem.SHOW_AS_ACTION_ALWAYS);
        // Added without an explicit show-as flag, unlike PROFILE_EDIT; isActionVisible decides
        // whether either one appears.
        addAction(menu, ActionButton.PHONE_CONTACT_ADD);
    }

    @Override
    protected boolean isActionVisible(ActionButton action_id) {
        // By default, we should call our parent to give it a stab at it
        boolean bVisible = false;
        // A null m_user counts as inactive, so both profile actions stay hidden until a load
        // finishes and the menu is rebuilt.
        final boolean isPersonInactive = ((m_user == null) || m_user.Deleted || !m_user.Enabled);

        switch (action_id) {
            // Profile Actions
            case PROFILE_EDIT: {
                // only on my own, active, non-system profile
                bVisible = m_bIsMyProfilePage && !m_bIsSystemProfilePage && !isPersonInactive;
                break;
            }
            // Profile Actions
            case PHONE_CONTACT_ADD: {
                // only on other active, non-system profiles
                bVisible = !m_bIsSystemProfilePage && !m_bIsMyProfilePage && !isPersonInactive;
                break;
            }
            // Default - handle as would universal actions allowed on every
            // activity.
            default: {
                bVisible = super.isActionVisible(action_id);
                break;
            }
        }
        return bVisible;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem, ActionButton action_id) {
        switch (action_id) {
            // Default handling of profile edit menu item clicks
            case PROFILE_EDIT: {
                // m_personId may already be the server id set by setUser rather than the intent
                // value.
                startActivity(OSNIntentGenerator.buildIntentForEditProfile(m_personId.toLong()));
                break;
            }
            case PHONE_CONTACT_ADD: {
                processAddToContactsClick();
                break;
            }
            default: {
                // Unhandled actions return whatever the base class returns; the two handled ones
                // return true.
                return super.onOptionsItemSelected(menuItem, action_id);
            }
        }
        return true;
    }

    @Override
    public void onUserProfileChanged(XUserInfo user, XUserProfileInfo profile) {
        // setUser dereferences the user, so a null user throws here.
        super.onUserProfileChanged(user, profile);
        setUser(user);
        setUserProfile(profile);

        // Drops the cached avatar for this key so the next render downloads the changed picture.
        final ImageKey key = AvatarImageFacade.getImageKey(m_user.ID, m_profile);
        m_imageDownloader.invalidate(key);
        // The render is posted through m_handler rather than run directly inside this callback.
        m_handler.post(new ProfileChangedRunnable());
    }

    private void processAddToContactsClick() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The current m_sName is formatted into the confirmation text.
        builder.setTitle(R.string.confirmation_dialog_title).setMessage(getString(R.string.person_detail_add_contact_confirm, m_sName))
                .setCancelable(true).setPositiveButton(R.string.button_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // Only the OK button continues; the cancel button has no listener and just closes
                // the dialog.
                confirmAddToContacts();
            }
        }).setNegativeButton(R.string.button_cancel, null).show();
    }

    /**
     * Null or empty values are left out so the insert intent carries only fields that have
     * content.
     */
    private void addContactField(Intent intent, String key, String value) {
        if (value == null || value.isEmpty())
            return;
        intent.putExtra(key, value);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // One permission is requested per call, so only the first result is checked; a denial does
        // nothing.
        if( requestCode ==  CONTACTS_PERMISSIONS_CODE && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
            confirmAddToContacts();
        }
    }

    private void confirmAddToContacts() {
        // Start adding the contact details to the contact provider..
        if(checkSelfPermission(Manifest.permission.WRITE_CONTACTS) != PackageManager.PERMISSION_GRANTED){
            requestPermissions(new String[] {Manifest.permission.WRITE_CONTACTS},CONTACTS_PERMISSIONS_CODE);
            return;
        }
        // Insert.ACTION opens the contacts app with the fields below filled in, so the user still
        // confirms the new contact there.
        final Intent contactIntent = new Intent(ContactsContract.Intents.Insert.ACTION);
        contactIntent.setType(ContactsContract.Contacts.CONTENT_TYPE);

        // Build up the name using the supported fields:
        addContactField(contactIntent, ContactsContract.Intents.Insert.NAME, m_profile.FullName);
        addContactField(contactIntent, ContactsContract.Intents.Insert.EMAIL, m_profile.EMailAddress);
        // Only the first phone number is copied, and its Name is passed as the phone type.
        List<XUserPhoneNumberInfo> phones = m_profile.PhoneNumbers;
        if (phones != null && phones.size() > 0) {
            XUserPhoneNumberInfo phoneInfo = phones.get(0);
            addContactField(contactIntent, ContactsContract.Intents.Insert.PHONE, phoneInfo.Number);
            addContactField(contactIntent, ContactsContract.Intents.Insert.PHONE_TYPE, phoneInfo.Name);
        }
        addContactField(contactIntent, ContactsContract.Intents.Insert.COMPANY, m_profile.Company);
        addContactField(contactIntent, ContactsContract.Intents.Insert.JOB_TITLE, m_profile.Title);

        // getAddress returns an empty string when there is no address, so addContactField leaves
        // it out.
        addContactField(contactIntent, ContactsContract.Intents.Insert.POSTAL, getAddress(m_profile));

        // The photo comes only from the downloader's cache; if the avatar isn't cached yet, the
        // contact is created without a picture.
        if (m_profile.ProfilePictureID != null) {
            // Now we try and add the person's picture where they appear:
            ArrayList<ContentValues> data = new ArrayList<>();

            final ContentValues photoValues = new ContentValues();
            photoValues.put(Data.MIMETYPE, ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            final ImageKey key = AvatarImageFacade.getImageKey(m_user.ID, m_profile);
            final Bitmap bitmap = m_imageDownloader.getCachedImage(key);

            if (bitmap != null) {
                final ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value of 100 has no effect on the output.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);

                final byte[] photo = stream.toByteArray();
                photoValues.put(ContactsContract.CommonDataKinds.Photo.PHOTO, photo);
                data.add(photoValues);

                // Insert.DATA takes a list of ContentValues rows; here it holds just the photo
                // row.
                contactIntent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
            }
        }

        startActivity(contactIntent);
    }

    @Override
    public void onAsyncTaskResponse(int code, Bundle data) {
        super.onAsyncTaskResponse(code, data);
    }

    @Override
    public Bundle getSearchBundle() {
        // People only
        Bundle searchData = new Bundle();
        // Limits search launched from this page to users.
        searchData.putStringArray("osn.intent.search.types", new String[]{"User"});
        searchData.putInt("osn.intent.search.actionbar.title.resource", R.string.titlebar_search_users);
        return searchData;
    }

    // **************************************************************
    // *                      PRIVATE METHODS                       *
    // **************************************************************
    private View getActionRow(ViewGroup root) {
        // Get the row that goes in the middle section
        return this.getLayoutInflater().inflate(R.layout.person_detail_row, root, false);
    }

    private void addDivider(ViewGroup tableLayout) {
        // Attaching immediately appends the divider as the last child of the table.
        this.getLayoutInflater().inflate(R.layout.divider, tableLayout, true);
    }

    /**
     * Joins the address parts with the given separators: newline before Line2, City and Country,
     * and a space before State and ZipCode. How empty parts and a leading separator are handled is
     * up to StringUtil.appendWithSeparator. The result is empty when the profile has no address.
     */
    private String getAddress(XUserProfileInfo profile) {
        StringBuffer addr = new StringBuffer();

        XUserAddressInfo address = profile.Address;
        if (address != null) {
            StringUtil.appendWithSeparator(addr, address.Line1, "");
            StringUtil.appendWithSeparator(addr, address.Line2, "\n");
            StringUtil.appendWithSeparator(addr, address.City, "\n");
            StringUtil.appendWithSeparator(addr, address.State, " ");
            StringUtil.appendWithSeparator(addr, address.ZipCode, " ");
            StringUtil.appendWithSeparator(addr, address.Country, "\n");
        }
        return addr.toString();
    }

    private int addActionRow(String label, String value, View.OnClickListener listener, int drawableId) {
        // The index is the current child count, so each row goes to the end, followed by its
        // divider.
        return addTableRow(label, value, listener, m_actionTable.getChildCount(), m_actionTable, drawableId);
    }

    /**
     * A drawable id of 0 means the row has no icon.
     */
    private int addActionRow(String label, String value, View.OnClickListener listener) {
        return addActionRow(label, value, listener, 0);
    }

    private int addActionRow(int labelId, String value, View.OnClickListener listener, int drawableId) {
        return addActionRow(getString(labelId), value, listener, drawableId);
    }

    private int addActionRow(int labelId, String value, View.OnClickListener listener) {
        return addActionRow(getString(labelId), value, listener);
    }

    private int addTableRow(String label, String value, View.OnClickListener clickListener, int index, ViewGroup tableLayout, int drawableId) {
        // Get the row that goes in the middle section
        View row = getActionRow(tableLayout);
        TextView lblView = (TextView) row.findViewById(R.id.person_detail_row_label);
        TextView valView = (TextView) row.findViewById(R.id.person_detail_row_value);

        if (isAccessibilityEnabled) {
            lblView.setFocusable(true);
            valView.setFocusable(true);
        }

        // An icon is drawn at 30 by 30 pixels to the left of the value, and the value gets a
        // leading space to separate the two.
        if (drawableId != 0) {
            BitmapDrawable sdCardImage = (BitmapDrawable) m_resources.getDrawable(drawableId);
            sdCardImage.setBounds(0, 0, 30, 30);
            valView.setCompoundDrawables(sdCardImage, null, null, null);
            value = " " + value;
        }

        // With an empty value the row is never added and 0 is returned; hiding valView only
        // affects the discarded row.
        if (value == null || value.isEmpty()) {
            valView.setVisibility(View.GONE);
            return 0;
        }

        // Establish listener for table row click item
        if (clickListener != null) {
            row.setFocusable(true);
            row.setOnClickListener(clickListener);
            valView.setTextColor(m_resources.getColor(R.color.oracle_link_blue));
        } else {
            valView.setTextIsSelectable(true);
        }
        lblView.setText(label);
        valView.setText(value);

        // Add row view to the table layout
        tableLayout.addView(row, index);

        // Add a divider to the table layout:
        addDivider(tableLayout);

        // Return the resource of the row added:
        return row.getId();
    }

    /**
     * A null argument is ignored; otherwise the conversation is kept in the fields and added to
     * the shared conversation cache.
     */
    private void setConversation(XConversationGetInfo info) {
        if (info == null) {
            return;
        }

        // cache it for reference later on
        m_conversationGet = info;
        m_conversation = m_conversationGet.ConversationInfo;
        s_conversationCache.put(m_conversation);
    }

    private void setUser(XUserInfo userInfo) {
        m_user = userInfo;
        // The display name set here is later replaced by Name inside the fetch task.
        m_sName = userInfo.DisplayName;
        m_personId = m_user.ID;
    }

    private void setUserProfile(XUserProfileInfo profileInfo) {
        m_profile = profileInfo;
    }

    private void renderUserInterface() {
        // Needs both the user and the profile; either one missing leaves the current views
        // untouched.
        if ((m_user == null) || (m_profile == null)) {
            return;
        }

        // Remove all existing buttons from the middle section
        m_actionTable.removeAllViews();

        // Are we active?
        final boolean isPersonInactive = ((m_user == null) || m_user.Deleted || !m_user.Enabled);

        // Set the profile image and cache thumbnail values
        m_profileImage.setVisibility(View.VISIBLE);
        // With no profile picture, a placeholder is picked in priority order: stub user, then
        // external user, then outsider, else the default profile image.
        if (m_profile.ProfilePictureID != null) {
            final ImageKey key = AvatarImageFacade.getImageKey(m_user.ID, m_profile);
            m_imageDownloader.download(key, m_profileImage);
        } else {
            // Use the default value...
            ImagePlaceholder placeHolder = ImagePlaceholder.USER_PROFILE;
            if (m_user.isStubUser()) {
                placeHolder = ImagePlaceholder.USER_PROFILE_STUB_56;
            } else if (m_user.IsExternalUser) {
                placeHolder = ImagePlaceholder.USER_PROFILE_EXTERNAL_56;
            } else if (m_user.IsOutsider) {
                placeHolder = ImagePlaceholder.OUTSIDER_PROFILE;
            }

            m_profileImage.setImageResource(placeHolder.getResourceId());
        }

        if (isPersonInactive) {
            ViewFacade.setAlpha(m_profileImage, m_iDeprovisionedAlpha);
        }

        // Set the name - taking into account the system user...
        if (m_bIsSystemProfilePage) {
            if (!StringUtil.isBlank(m_sName)) {
                m_sName = getString(R.string.system_user_name);
            }
        } else {
            if (!StringUtil.isBlank(m_profile.FullName)) {
                m_sName = m_profile.FullName;
            }
        }
        setActionBarTitle(m_sName);

        // Show/hide the guest user display
        m_profileSubtitle.setVisibility(m_user.IsExternalUser ? View.VISIBLE : View.GONE);

        // The call and mail buttons are configured only for another person's active, non-system
        // page; each hides when its phone list or email address is missing or empty.
        if (!isPersonInactive && !m_bIsMyProfilePage) {
            invalidateOptionsMenu();

            if (!m_bIsSystemProfilePage) {
                // Assume it is visible until we know otherwise...
                List<XUserPhoneNumberInfo> phones = m_profile.PhoneNumbers;
                m_callButton.setVisibility(View.VISIBLE);
                if ((phones == null) || phones.isEmpty()) {
                    m_callButton.setVisibility(View.GONE);
                }

                // Assume it is visible until we know otherwise...
                String email = m_profile.EMailAddress;
                m_mailButton.setVisibility(View.VISIBLE);
                if ((email == null) || email.isEmpty()) {
                    m_mailButton.setVisibility(View.GONE);
                }
            }
        }

        // On other people's pages, a divider goes in before the first row.
        if (!m_bIsMyProfilePage) {
            addDivider(m_actionTable);
        }

        // Rows are added in this order: phones, email, job title, department, description,
        // expertise, link, address. addTableRow skips any value that is empty.
        renderPhoneNumbers(m_profile.PhoneNumbers);
        configureEmail(m_profile);

        addActionRow(R.string.person_detail_job_title, m_profile.Title, null);
        addActionRow(R.string.person_detail_department, m_profile.Organization, null);
        addActionRow(R.string.person_detail_description, m_profile.Biography, null);
        addActionRow(R.string.person_detail_expertise, m_profile.Expertise, null);

        final String sLink = m_profile.Link;
        // A non-empty link row is always clickable; openExternalLink checks whether any app can
        // open it.
        addActionRow(R.string.person_detail_link, sLink, view -> openExternalLink(sLink));

        final String sAddress = getAddress(m_profile);
        configureMap(sAddress);

        // The table is only made visible here, never hidden, once at least one row or divider
        // exists.
        if (m_actionTable.getChildCount() > 0) {
            m_actionTable.setVisibility(View.VISIBLE);
        }

    }

    private void renderPhoneNumbers(List<XUserPhoneNumberInfo> phones) {
        // A null list adds no rows, and entries without a number are skipped.
        if (phones == null) {
            return;
        }
        // Add all other phone numbers
        for (XUserPhoneNumberInfo phone : phones) {
            if (phone.Number == null) {
                continue;
            }

            // Formats using US as the default country; PhoneNumberUtils returns null when it can't
            // format, and addTableRow then drops that row.
            final String number = PhoneNumberUtils.formatNumber(phone.Number,
                    Locale.US.getCountry());

            addActionRow(phone.Name, number, view -> callNumber(number));
        }
    }

    private void callNumber(String number) {
        Intent callIntent = OSNIntentGenerator.buildIntentForPhoneDial2(number);
        startActivity(callIntent);
    }

    private void openExternalLink(String sLink) {
        final Uri uri = Uri.parse(sLink);
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // As this is external url, so check if we have any package available which can take care of the web URLs
        if (IntentAvailability.isAvailable(intent)) {
            startActivity(intent);
        }
    }

    private void configureEmail(XUserProfileInfo profile) {
        final String sEmailAddr = profile.EMailAddress;
        // Only null is caught here; an empty address passes through and is dropped by addTableRow.
        if (sEmailAddr == null) {
            return;
        }

        // Establish listener for table row click item
        View.OnClickListener onClickListener = view -> {
            Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sEmailAddr, null));
            startActivity(Intent.createChooser(emailIntent, getBaseContext().getString(R.string.person_detail_email_send_mail)));

        };

        // Build up the email row
        addActionRow(R.string.person_detail_email, profile.EMailAddress, onClickListener);
    }

    private boolean configureMap(String sAddress) {
        if (StringUtil.isEmpty(sAddress)) {
            return false;
        }

        // Build up the map row
        String addrLabel = getBaseContext().getString(R.string.person_detail_address);

        final Intent mapIntent = new Intent(Intent.ACTION_VIEW);
        // Builds a geo: URI of the form geo:0,0?q=<encoded address>&z=19, searching for the
        // address text at zoom level 19.
        final String zoom = "z=" + 19;
        final String query = "q=" + Uri.encode(sAddress);
        mapIntent.setData(Uri.parse("geo:0,0?" + query + "&" + zoom));
        mapIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        View.OnClickListener addrClickLinstener = null;
        // With no app able to handle the map intent, the address row is still added but isn't
        // clickable.
        if (IntentAvailability.isAvailable(mapIntent)) {
            // Establish listener for table row click item
            addrClickLinstener = view -> startActivity(mapIntent);
        }

        addActionRow(addrLabel, sAddress, addrClickLinstener);

        // The caller ignores the result, which is true whenever a non-empty address was passed to
        // addActionRow.
        return true;
    }

    /**
     * Posted through m_handler by onUserProfileChanged so the page re-renders with the new user
     * and profile.
     */
    private final class ProfileChangedRunnable implements Runnable {

        @Override
        public void run() {
            renderUserInterface();
        }
    }

    /**
     * Opens the person's last known location from m_activeLocation; only the CONVERSATION type
     * leads to a screen, and other types are only logged.
     */
    private final class UserLocationClickListener implements View.OnClickListener {

        UserLocationClickListener() {
        }

        @Override
        public void onClick(View view) {
            // Check to see if the user location is still available
            final UserLocation location = m_activeLocation;
            if ((location == null) || (location.Type == null)) {
                return;
            }

            // See the type which we can link to...
            Intent intent = null;
            switch (location.Type) {
                case CONVERSATION: {
                    final Conversation conversation = location.EnteredConversation;
                    // Builds the conversation detail intent from the entered conversation's id,
                    // name and object type.
                    intent = OSNIntentGenerator.buildIntentForConversationDetail(conversation.getId(), conversation.getName(), conversation.getObjectType());
                    break;
                }
                default: {
                    s_logger.log(Level.WARNING, "Unable to handle click event for presence location for the type ''{0}''", location.Type);
                }
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    }

    @Override
    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
        // Turns the offset into a collapse fraction: a range of 400 with an offset of -250 gives
        // 0.625, which hides the header. A range of 0 with an offset of 0 gives NaN, which fails
        // the threshold test, so the header shows.
        int maxScroll = appBarLayout.getTotalScrollRange();
        float percentage = (float) Math.abs(verticalOffset) / (float) maxScroll;
        handleAlpha(percentage);
    }

    private void handleAlpha(float percentage) {
        // At or above half collapsed the header fades out, and below that it fades back in; the
        // flag keeps each fade from restarting.
        if (percentage >= PERCENTAGE_TO_HIDE_TITLE_DETAILS) {
            if(mIsTheTitleContainerVisible) {
                startAlphaAnimation(m_profileImageLayout, ALPHA_ANIMATIONS_DURATION, View.INVISIBLE);
                mIsTheTitleContainerVisible = false;
            }
        } else {
            if (!mIsTheTitleContainerVisible) {
                startAlphaAnimation(m_profileImageLayout , ALPHA_ANIMATIONS_DURATION, View.VISIBLE);
                mIsTheTitleContainerVisible = true;
            }
        }
    }

    /**
     * Only the animation alpha changes, not the view's visibility property; setFillAfter keeps the
     * final alpha once the animation ends.
     */
    public static void startAlphaAnimation (View v, long duration, int visibility) {
        AlphaAnimation alphaAnimation = (visibility == View.VISIBLE)
                ? new AlphaAnimation(0f, 1f)
                : new AlphaAnimation(1f, 0f);

        alphaAnimation.setDuration(duration);
        alphaAnimation.setFillAfter(true);
        v.startAnimation(alphaAnimation);
    }
}
