/*
 * Lets the user share an item either by sending one of its existing member links (view online or
 * download) or by creating or editing a public link with role, scope, expiry and access code. The
 * static edit and create launchers first run shareLinkBlocked, then pack the item, link,
 * configuration and flags into intent extras. onCreate reads them, computes today and the maximum
 * expiry, decides which link types are offered and seeds publicLink, all before setContentView,
 * whose onContentChanged callback builds the UI once. Public options appear either as a short
 * read-only summary or as an editable form, toggled by the edit button. onDone copies form values
 * into publicLink through checkIfPublicLinkOptionsChanged, then either starts
 * CreateOrEditPublicLinkTask or sends an existing URL, using the updateRequired flag those steps
 * share.
 */
package com.oracle.ccs.documents.android.item;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.log.LogUtil;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.documents.android.ui.OnEditorActionListeners;
import com.oracle.ccs.mobile.android.util.DateUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.client.SyncClientUtils;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.LinkType;
import oracle.webcenter.sync.data.MemberLink;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.PublicLinkScope;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Final activity; its behaviour depends on intent extras that only the static edit and create
 * methods below put together.
 */
public final class ShareLinkActivity extends DoneDiscardActivity {

    private static final Logger LOGGER = LogUtil.getLogger(ShareLinkActivity.class);

    /**
     * Extra keys used only inside this class; the links list is put only by create, so an edit
     * launch reads it back as null.
     */
    private static final String EXTRA_CONTENT_ITEM_LINKS_CONFIG = "oracle.ccs.intent.extra.ITEM_PUBLIC_LINKS_CONFIG";
    private static final String EXTRA_CONTENT_ITEM_LINKS_LIST = "oracle.ccs.intent.extra.ITEM_PUBLIC_LINKS_LIST";

    /**
     * Public key; when the public link extra is present the activity edits that link (isEdit),
     * otherwise a new default link is built.
     */
    public static final String EXTRA_PUBLIC_LINK = "oracle.ccs.intent.extra.PUBLIC_LINK";
    /**
     * When this flag is absent, as in an edit launch, onCreate reads it as true, which selects the
     * Save button and the editable options form.
     */
    public static final String EXTRA_CALLED_FROM_LINKS_LISTING = "oracle.ccs.intent.extra.EXTRA_CALLED_FROM_LINKS_LISTING";

    // Intent with EXTRA_PUBLIC_LINK non-null indicates editing mode of created PL
    // Intent with EXTRA_PUBLIC_LINK null indicates creating new PL
    public static void edit(Context context, Item item, PublicLink PL, PublicLinkList.LinksConfiguration linksConfig) {
        // A blocked item gets an explanatory dialog from shareLinkBlocked and the activity is
        // never started.
        if (shareLinkBlocked(context, item, linksConfig)) {
            return;
        }
        Intent intent = new Intent(context, ShareLinkActivity.class);
        // This key string is repeated literally in onCreate and must stay identical there.
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", item);
        intent.putExtra(EXTRA_PUBLIC_LINK, PL);
        // No links list or listing flag is put here, so onCreate treats the launch as coming from
        // the links listing.
        intent.putExtra(EXTRA_CONTENT_ITEM_LINKS_CONFIG, linksConfig);
        context.startActivity(intent);
    }


    /**
     * Launches the activity to create a new public link or send a member link; linksList supplies
     * existing links for the spinner and for unique default naming.
     */
    public static void create(Context context, Item item, ArrayList<PublicLink> linksList,
                              PublicLinkList.LinksConfiguration linksConfig, RequestContext requestContext
            , boolean calledFromLinksListing) {

        if (shareLinkBlocked(context, item, linksConfig)) {
            return;
        }

        Intent intent = new Intent(context, ShareLinkActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", item);
        intent.putExtra(EXTRA_CONTENT_ITEM_LINKS_CONFIG, linksConfig);
        intent.putExtra(EXTRA_CONTENT_ITEM_LINKS_LIST, linksList);
        // The request context is optional; onCreate reads null when it was not put, and it is only
        // passed on to the links listing from the manage button.
        if (requestContext != null) {
            intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        }
        intent.putExtra(EXTRA_CALLED_FROM_LINKS_LISTING, calledFromLinksListing);
        context.startActivity(intent);
    }

    /**
     * Blocks only files directly in the root folder when there is no links configuration or it has
     * no maximum role; folders and nested files are never blocked here. Returns true after showing
     * an alert whose OK button just dismisses it.
     */
    public static boolean shareLinkBlocked(Context ctx, Item item, PublicLinkList.LinksConfiguration linksConfig) {
        if (isFileInRoot(item) && (linksConfig == null || linksConfig.getMaxLinkRole() == null)) {
            new AlertDialog.Builder(ctx)
                    .setTitle(R.string.action_public_link_share_link_disabled_title)
                    .setMessage(R.string.action_public_link_share_link_disabled)
                    .setPositiveButton(R.string.button_ok, (dialog, which) -> {
                    })
                    .show();
            return true;
        }
        return false;
    }

    /**
     * Null until the first onLinkTypeChanged call; that null state is what makes the first call
     * check the matching radio button.
     */
    private RequestContext requestContext = null;
    private LinkType linkType = null;
    private LinkType defaultLinkType = LinkType.Public;
    private Item item;
    /**
     * The public link the form works on: a new default link, the link being edited, or whichever
     * link is picked in the existing-links spinner.
     */
    private PublicLink publicLink;
    /**
     * Link passed in the intent; non-null means edit mode for isEdit, the role preselection and
     * the caption.
     */
    private PublicLink editingLink;
    /**
     * Starts null so the first onMemberLinkTypeChanged call is never skipped by its same-type
     * check.
     */
    private MemberLink.MemberLinkType memberLinkType = null;
    private boolean calledFromLinksListing;


    private EditText accessCodeEditText;

    private PublicLinksPermissionsAdapter roleSelectionAdapter;
    private Spinner roleSpinner;
    private Spinner scopeSpinner;
    private PublicLinksExistingAdapter existingLinksSelectionAdapter;
    private PublicLinksScopeAdapter scopeSelectionAdapter;
    private Calendar today;
    private TextView disclaimerTextView;
    private TextView maxExpiryInfoTextView;

    /**
     * Set from the system AccessibilityManager when the edit form is built; when true, validation
     * errors are shown as toasts instead of inline field errors.
     */
    private boolean accessible = false;

    /**
     * Items of the existing-links spinner; whenever public links are enabled, index 0 holds
     * publicLink, so the spinner's initial selection matches the current link.
     */
    private ArrayList<PublicLink> existingLinks;
    private Button expirationDateButton;
    private PublicLinkList.LinksConfiguration linksConfig;

    /**
     * Latest allowed expiry, or null when the configuration sets no positive maximum link life;
     * when set, an expiry is mandatory and the date picker is capped to it.
     */
    private Calendar defaultMaxExpiryCal = null;
    private boolean disableMembers = false;
    private boolean disablePublic = false;
    /**
     * These three flags make UI setup and listener installation run only once even though the
     * methods that check them are called repeatedly.
     */
    private boolean isUIInitialized = false;
    private boolean isPublicLinkEditUIInit = false;
    private boolean isPublicLinkShortUInit = false;
    /**
     * True shows the editable options form, false the short summary; starts from
     * calledFromLinksListing and is flipped by the edit options button.
     */
    private boolean editLinkOptionsMode = false;
    /**
     * Set to true by checkIfPublicLinkOptionsChanged and onDone when the server copy must be
     * created or changed; onDone uses it to choose between running the create/edit task and just
     * sending the existing URL.
     */
    private boolean updateRequired = false;
    private boolean createNewLink = false;

    /**
     * All fields must be set before setContentView, because that call triggers onContentChanged,
     * which builds the whole UI from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {


        // Read data we might have prepared before
        Bundle extras = getIntent().getExtras();
        // Extras are assumed non-null; both static launchers always put the item and
        // configuration.
        item = (Item) extras.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        linksConfig = (PublicLinkList.LinksConfiguration) extras.getSerializable(EXTRA_CONTENT_ITEM_LINKS_CONFIG);
        existingLinks = (ArrayList<PublicLink>) extras.getSerializable(EXTRA_CONTENT_ITEM_LINKS_LIST);
        editingLink = (PublicLink) extras.getSerializable(EXTRA_PUBLIC_LINK);
        requestContext = (RequestContext) extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        // Defaults to true when the extra is missing, which is the case for edit launches.
        calledFromLinksListing = extras.getBoolean(EXTRA_CALLED_FROM_LINKS_LISTING, true);

        // True only for a launch from the links listing that carries no link to edit.
        createNewLink = (calledFromLinksListing && editingLink == null);

        // calculate current date without any 'time' constrains (so we will setup only expiration dates)
        today = Calendar.getInstance();
        // Clearing the time fields makes today midnight, the lower bound of the date picker and
        // the reference for past-date checks.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        // maximalDate of link expiration
        if (linksConfig != null && linksConfig.getMaxLinkLife() != null && linksConfig.getMaxLinkLife() > 0) {
            defaultMaxExpiryCal = (Calendar) today.clone();
            defaultMaxExpiryCal.setTimeInMillis(today.getTimeInMillis() + linksConfig.getMaxLinkLife() - 1000 * 60);
            LOGGER.log(Level.FINEST, "default max expiry = " + getDateAndTimeAsString(defaultMaxExpiryCal));
        }
        // Decides the offered link types and seeds publicLink before the layout exists.
        enableAndDisableUIElements();
        super.onCreate(savedInstanceState);

        // Setting the layout fires onContentChanged, which runs initializeUIElements the first
        // time.
        setContentView(R.layout.docs_share_link_activity);

        initializeActionBar();
    }

    private boolean isEdit() {
        return editingLink != null;
    }

    /**
     * Folders never count as in the root; only a file whose parent is the root folder does.
     */
    public static boolean isFileInRoot(Item item) {
        return item.isFile() && SyncClientUtils.isItemInRootFolder(item.getParentId());
    }

    /**
     * Root files allow only public links, and only with a configuration; other items without a
     * configuration allow only member links; otherwise the configuration's default link type is
     * used, falling back to Public when it has none.
     */
    private void enableAndDisableUIElements() {
        editLinkOptionsMode = calledFromLinksListing;
        if (isFileInRoot(item)) {
            // disable member links types
            disableMembers = true;
            // Enforce public link type if /Folders/Public/...
            this.defaultLinkType = LinkType.Public;
            // disable public link types if scheduling policy is not configured
            if (linksConfig == null) {
                disablePublic = true;
            }
        } else {
            if (linksConfig == null) {
                disablePublic = true; // don't show public link options
                this.defaultLinkType = LinkType.Members;
            } else {
                // we might be interested in default link type if public links are enabled for this tenant
                // for single file dialog (linksConfig == null) means ITEM_LINKS not enabled
                this.defaultLinkType = linksConfig.getDefaultSharedLinkType();
                if (this.defaultLinkType == null) {
                    this.defaultLinkType = LinkType.Public;
                }
            }
        }
        // Public links are enabled here only when linksConfig is non-null, which
        // createNewDefaultPublicLink and the edit form rely on.
        if (!disablePublic) {
            if (editingLink == null) { // create default
                // The default name is checked against the passed-in list before that list may be
                // replaced below.
                createNewDefaultPublicLink();
            } else {
                publicLink = editingLink;
            }

            // From the links listing the spinner shows only the current link, so the passed list
            // is dropped.
            if (existingLinks == null || calledFromLinksListing) {
                // file w/o linksConfig
                existingLinks = new ArrayList<>();
            }
            // Putting the current link first keeps spinner position 0 and publicLink in step.
            existingLinks.add(0, publicLink);
        }
    }

    /**
     * Builds a new link for the item with a unique default name, the configuration's default role,
     * scope Anyone, and the expiry cap when one exists; assumes linksConfig is non-null.
     */
    private void createNewDefaultPublicLink() {
        publicLink = new PublicLink(item.getResolvedId());
        // Create default link with role, scope, expiration
        // selected according to tenancy needs
        publicLink.setName(generateDefaultLinkName());
        publicLink.setRole(linksConfig.getDefaultLinkRole());
        publicLink.setScope(PublicLinkScope.Anyone);

        if (defaultMaxExpiryCal != null) {
            publicLink.setExpirationTime(defaultMaxExpiryCal);
        }
    }

    /**
     * Runs once, from the first onContentChanged, after the layout is set.
     */
    private void initializeUIElements() {

        setTitle(getString(R.string.share_link_title_filename, item.getName()));

        TextView singleLinkTypeTextView = (TextView) findViewById(R.id.single_link_type);
        // With only one allowed type, the radio group is replaced by a fixed label naming that
        // type.
        if (disablePublic || disableMembers) {
            findViewById(R.id.radio_group_link_type).setVisibility(View.GONE);
            singleLinkTypeTextView.setText(disablePublic ? R.string.share_link_members_only : R.string.share_link_public);
        } else {
            singleLinkTypeTextView.setVisibility(View.GONE);
        }

        // Because linkType is still null, this also checks the matching radio button.
        onLinkTypeChanged(defaultLinkType);

        if (!disableMembers) {
            // Member links start as view-online; folders are forced to that type anyway.
            onMemberLinkTypeChanged(MemberLink.MemberLinkType.VIEW_ONLINE);
        }
        if (!disablePublic) {
            initializeWarnings();
            initPublicLinkOptions();
        }
    }

    /**
     * Shows the disclaimer only when the configuration asks for it, replacing the layout text only
     * when a custom disclaimer is both enabled and present; shows the maximum expiry note only
     * when a cap exists.
     */
    private void initializeWarnings() {
        disclaimerTextView = (TextView) findViewById(R.id.public_link_disclaimer);

        if (linksConfig.isDisplayDisclaimer()) {
            disclaimerTextView.setVisibility(View.VISIBLE);
            if (linksConfig.isDisplayCustomDisclaimer() && linksConfig.hasCustomDisclaimer()) {
                disclaimerTextView.setText(linksConfig.getCustomDisclaimer());
            }
        } else {
            disclaimerTextView.setVisibility(View.GONE);
        }

        maxExpiryInfoTextView = (TextView) findViewById(R.id.max_expiry_info);
        if (defaultMaxExpiryCal != null) {
            maxExpiryInfoTextView.setVisibility(View.VISIBLE);
            maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_info, getDateAsString(defaultMaxExpiryCal)));
        } else {
            maxExpiryInfoTextView.setVisibility(View.GONE);
        }
    }

    @Override
    protected int getDoneButtonText() {
        // From the links listing the button saves, otherwise it shares.
        return calledFromLinksListing ? R.string.button_save : R.string.public_link_share_button;
    }

    /**
     * Only the newly checked button acts, so the unchecking event of the other button in the group
     * changes nothing; onContentChanged then refreshes the manage-links button.
     */
    public void onRadioButtonClicked(View view) {

        boolean checked = ((RadioButton) view).isChecked();

        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.radio_member_link_online:
                if (checked) {
                    onMemberLinkTypeChanged(MemberLink.MemberLinkType.VIEW_ONLINE);
                }
                break;
            case R.id.radio_member_link_download:
                if (checked) {
                    onMemberLinkTypeChanged(MemberLink.MemberLinkType.DOWNLOAD);
                }
                break;
            case R.id.radio_share_link_members_only:
                if (checked) {
                    onLinkTypeChanged(LinkType.Members);
                }
                break;
            case R.id.radio_share_link_public:
                if (checked) {
                    onLinkTypeChanged(LinkType.Public);
                }
                break;
        }
        onContentChanged();
    }

    /**
     * A repeated type is ignored; radio buttons are set only on the first call, since later calls
     * come from the radio buttons themselves.
     */
    public void onLinkTypeChanged(LinkType newLinkType) {
        if (newLinkType == this.linkType) {
            return;
        }
        if (this.linkType == null) {
            if (newLinkType == LinkType.Public) {
                ((RadioButton) findViewById(R.id.radio_share_link_public)).setChecked(true);
            } else {
                ((RadioButton) findViewById(R.id.radio_share_link_members_only)).setChecked(true);
            }
        }

        this.linkType = newLinkType;

        // Public shows the warning and public options; members shows member options instead.
        boolean isPublic = (newLinkType == LinkType.Public);
        findViewById(R.id.public_link_warning).setVisibility(isPublic ? View.VISIBLE : View.GONE);
        View publicLinkOptions = findViewById(R.id.public_link_options);
        View memberLinkOptions = findViewById(R.id.member_link_options);

        memberLinkOptions.setVisibility(isPublic ? View.GONE : View.VISIBLE);
        publicLinkOptions.setVisibility(isPublic ? View.VISIBLE : View.GONE);
    }

    /**
     * Called by the framework after setContentView and manually after user changes; only the first
     * call builds the UI.
     */
    @Override
    public void onContentChanged() {
        super.onContentChanged();
        if (!isUIInitialized) {
            initializeUIElements();
            isUIInitialized = true;
        }
        showManageLinksButton();
    }

    /**
     * The manage button appears only outside the links listing, in the editable form, and when the
     * spinner holds at least one link besides the current one; the short-circuit order avoids
     * reading existingLinks when it may be null.
     */
    private void showManageLinksButton() {
        Button manageListButton = (Button) findViewById(R.id.share_link_manage_existing_list_button);

        if (!calledFromLinksListing && editLinkOptionsMode && existingLinks.size() > 1) {
            manageListButton.setVisibility(View.VISIBLE);
            manageListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ItemActions.handleGoToLinksListing(ShareLinkActivity.this, null, item, requestContext);
                }
            });
            // Keeps the soft keyboard hidden while the manage button is offered.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            manageListButton.setVisibility(View.GONE);
        }
    }

    /**
     * Folders are forced to view-online and lose the download choice; the description text is the
     * chosen option's description wrapped in a common template string.
     */
    private void onMemberLinkTypeChanged(MemberLink.MemberLinkType newLinkType) {
        if (newLinkType == this.memberLinkType) {
            return;
        }

        boolean isFolder = item.isFolder();
        if (isFolder) {
            newLinkType = MemberLink.MemberLinkType.VIEW_ONLINE;
        }
        this.memberLinkType = newLinkType;

        int descriptionResId;
        if (isFolder) {
            View memberOptions = findViewById(R.id.radio_group_member_options);
            memberOptions.setVisibility(View.GONE);
            descriptionResId = R.string.share_link_member_option_online_access_folder_description;
        } else {
            if (newLinkType == MemberLink.MemberLinkType.VIEW_ONLINE) {
                descriptionResId = R.string.share_link_member_option_online_access_file_description;
            } else {
                descriptionResId = R.string.share_link_member_option_direct_download_description;
            }
        }
        String description = getString(R.string.share_link_member_option_description, getString(descriptionResId));
        TextView descriptionTextView = (TextView) findViewById(R.id.member_link_description);
        descriptionTextView.setText(description);
    }

    /**
     * Shows exactly one of the two option panels; the edit button is hidden in the editable form
     * when editing or when called from the listing, so the user cannot return to the short form.
     */
    private void initPublicLinkOptions() {
        View shortPublicLinkOptions = findViewById(R.id.public_link_options_short);
        View editPublicLinkOptions = findViewById(R.id.public_link_options_edit);
        if (editLinkOptionsMode) {
            editPublicLinkOptions.setVisibility(View.VISIBLE);
            shortPublicLinkOptions.setVisibility(View.GONE);
            initPublicLinkOptionsEditOptions();
            if (isEdit() || calledFromLinksListing) {
                // hide Edit options button
                Button editButton = (Button) findViewById(R.id.share_link_edit_options_button);
                editButton.setVisibility(View.GONE);
            }
        } else {
            editPublicLinkOptions.setVisibility(View.GONE);
            shortPublicLinkOptions.setVisibility(View.VISIBLE);
            initPublicLinkOptionsShort();
            // The summary is refilled on every switch to the short form, so it reflects values
            // copied in when leaving the editable form.
            populateShortFieldsWithExistingLinkInfo();
        }
    }

    /**
     * Installs the edit button listener only once.
     */
    private void initPublicLinkOptionsShort() {

        if (isPublicLinkShortUInit) {
            return;
        }
        isPublicLinkShortUInit = true;

        Button editButton = (Button) findViewById(R.id.share_link_edit_options_button);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Read UI values - we might want to discard it so read and discard changes
                if (editLinkOptionsMode) {
                    // Leaving the editable form copies its values into publicLink; the validation
                    // result is ignored here, so the switch happens even on invalid input.
                    checkIfPublicLinkOptionsChanged();
                }
                // Change mode
                editLinkOptionsMode = !editLinkOptionsMode;
                // Init options (again)
                initPublicLinkOptions();
            }
        });
    }


    /**
     * Built only once; later switches only change panel visibility, so spinner and field values
     * survive toggling.
     */
    private void initPublicLinkOptionsEditOptions() {

        if (isPublicLinkEditUIInit) {
            return;
        }
        isPublicLinkEditUIInit = true;

        Spinner existingLinksSpinner = (Spinner) findViewById(R.id.public_link_existing_spinner);

        // The adapter is given the same list object that holds publicLink at index 0.
        existingLinksSelectionAdapter = new PublicLinksExistingAdapter(this, R.layout.docs_spinner_item_single_line, existingLinks);
        existingLinksSelectionAdapter.setDropDownLayout(R.layout.docs_spinner_dropdown_item_single_line);
        existingLinksSpinner.setAdapter(existingLinksSelectionAdapter);
        if (existingLinks.size() > 0) {
            existingLinksSpinner.setSelection(0);
        }
        existingLinksSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                PublicLink selectedLink = existingLinksSelectionAdapter.getItem(position);
                // Links are matched by name, so the initial callback for position 0 does nothing;
                // picking another link swaps publicLink and overwrites the form without copying
                // unsaved edits into the previous link.
                if (!publicLink.getName().equals(selectedLink.getName())) { // temporary  solution - discard changes
                    publicLink = selectedLink;
                    populateEditFieldsWithExistingLinkInfo();
                    onContentChanged();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        roleSpinner = (Spinner) findViewById(R.id.public_link_role_spinner);
        // Offered roles are limited by the configuration's maximum role.
        roleSelectionAdapter = new PublicLinksPermissionsAdapter(this, R.layout.docs_spinner_item,
                PublicLinksPermissionsAdapter.getAvailableRoles(linksConfig.getMaxLinkRole()));
        roleSelectionAdapter.setDropDownLayout(R.layout.docs_spinner_dropdown_item);
        roleSpinner.setAdapter(roleSelectionAdapter);
        // Select correct permission but NOT in edit mode
        if (!isEdit()) {
            int position = roleSelectionAdapter.getPosition(publicLink.getRole());
            roleSpinner.setSelection(position);
        }

        expirationDateButton = (Button) findViewById(R.id.public_link_expiration_value);
        // OnClickListener mimics the behavior of the spinner
        expirationDateButton.setInputType(InputType.TYPE_NULL);
        expirationDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog(view);
            }
        });
        ImageButton deleteDateIcon = (ImageButton) findViewById(R.id.public_link_row_delete_expiry_icon);
        deleteDateIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Empty text means no expiry, which checkIfPublicLinkOptionsChanged turns into
                // removing or omitting the expiry.
                expirationDateButton.setText("");
            }
        });
        accessCodeEditText = (EditText) findViewById(R.id.public_link_access_code_value);
        AccessibilityManager am = (AccessibilityManager) accessCodeEditText.getContext().getSystemService(
                Context.ACCESSIBILITY_SERVICE);
        accessible = am.isEnabled();
        accessCodeEditText.setOnEditorActionListener(OnEditorActionListeners.onDoneInvokeCallback(this));

        scopeSpinner = (Spinner) findViewById(R.id.public_link_scope_spinner);

        scopeSpinner.setVisibility(View.VISIBLE);

        // Offered scopes follow the configuration's scope restriction, and the current link's
        // scope is preselected.
        List<PublicLinkScope> availableScopes = PublicLinksScopeAdapter.getAvailableScopes(linksConfig.getScopeRestriction());
        scopeSelectionAdapter = new PublicLinksScopeAdapter(ShareLinkActivity.this, R.layout.docs_spinner_item, availableScopes);
        scopeSelectionAdapter.setDropDownLayout(R.layout.docs_spinner_dropdown_item);
        scopeSpinner.setAdapter(scopeSelectionAdapter);
        int position = scopeSelectionAdapter.getPosition(publicLink.getScope());
        scopeSpinner.setSelection(position);

        // The disclaimer is toggled only when the restriction is Anyone and disclaimers are on,
        // and it stays visible only while scope Anyone is selected.
        if ((linksConfig.getScopeRestriction() == PublicLinkScope.Anyone) && linksConfig.isDisplayDisclaimer()) {
            scopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    PublicLinkScope linkScope = scopeSelectionAdapter.getItem(position);
                    if (linksConfig.isDisplayDisclaimer()) {
                        disclaimerTextView.setVisibility(linkScope == PublicLinkScope.Anyone ? View.VISIBLE : View.GONE);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        }

        // With a cap an expiry is mandatory, so the clear icon is hidden and the button starts at
        // the cap; edit mode may overwrite it below.
        if (defaultMaxExpiryCal != null) {
            // disable 'remove expiry button'
            deleteDateIcon.setVisibility(View.GONE);
            setExpirationDateButtonString(defaultMaxExpiryCal);
        }

        LabelFocusListener.install(accessCodeEditText);

        // Edit mode sets the caption and fills the form from the link being edited.
        if (isEdit()) {

            TextView existingLinkCaption = (TextView) findViewById(R.id.public_link_existing_label);
            existingLinkCaption.setText(createNewLink ? R.string.public_link_create_new : R.string.public_link_edit_existing);

            // populate it
            populateEditFieldsWithExistingLinkInfo();
        }
    }

    /**
     * Returns the base name built from the current date in the default locale, or, if taken, the
     * base plus " #2", " #3" and so on; e.g. when the base and base " #2" both exist it returns
     * base " #3".
     */
    private String generateDefaultLinkName() {
        String result;

        String defaultName = "Android - " + new SimpleDateFormat("dd MMMM yyyy").format(new Date());
        Set<String> existingNames = new HashSet<>();

        if (existingLinks != null && existingLinks.size() > 0) {
            for (PublicLink existingLink : existingLinks) {
                existingNames.add(existingLink.getName());
            }
        }

        result = defaultName;
        int i = 2;

        while (existingNames.contains(result)) {
            result = defaultName + " #" + i;
            i++;
        }

        return result;
    }

    /**
     * The role and scope labels come from the adapters' static helpers; the expiry row is shown
     * only when the link has an expiry, using the first string of the array from LinksAdapter.
     */
    private void populateShortFieldsWithExistingLinkInfo() {
        // role
        TextView roleTextView = (TextView) findViewById(R.id.public_link_role_short);
        // scope
        TextView scopeTextView = (TextView) findViewById(R.id.public_link_scope_short);
        // expiration of PL
        TextView expiryValueTextView = (TextView) findViewById(R.id.public_link_expiration_short);
        TextView expiryLabelTextView = (TextView) findViewById(R.id.public_link_expiration_value_label_short);

        roleTextView.setText(PublicLinksPermissionsAdapter.getRoleName(publicLink.getRole()));
        scopeTextView.setText(PublicLinksScopeAdapter.getScope(publicLink.getScope()));

        if (publicLink.getExpirationTime() != null) {
            String date = LinksAdapter.getExpiredDateString(getApplicationContext(), publicLink)[0];
            expiryValueTextView.setText(date);

            expiryLabelTextView.setVisibility(View.VISIBLE);
            expiryValueTextView.setVisibility(View.VISIBLE);
        } else {
            expiryLabelTextView.setVisibility(View.GONE);
            expiryValueTextView.setVisibility(View.GONE);
        }
    }

    /**
     * Needs the editable form built, since it uses its spinners, button and access code field;
     * with no link expiry the expiry button text is left unchanged.
     */
    private void populateEditFieldsWithExistingLinkInfo() {
        int position;

        // role
        position = roleSelectionAdapter.getPosition(publicLink.getRole());
        roleSpinner.setSelection(position);

        // scope
        position = scopeSelectionAdapter.getPosition(publicLink.getScope());
        scopeSpinner.setSelection(position);

        // expiration time
        if (publicLink.getExpirationTime() != null) {
            LOGGER.log(Level.FINEST, "Existing Link : expiration time = " + getDateAndTimeAsString(publicLink.getExpirationTime()));
            // This is the same condition under which onCreate set defaultMaxExpiryCal, so the cap
            // is non-null here.
            if (linksConfig.getMaxLinkLife() != null && linksConfig.getMaxLinkLife() > 0) {
                maxExpiryInfoTextView.setVisibility(View.VISIBLE);
                // An expiry later than the cap is shown clamped to the cap together with the error
                // text instead of the info text.
                if (publicLink.getExpirationTime().after(defaultMaxExpiryCal)) {
                    setExpirationDateButtonString(defaultMaxExpiryCal);
                    maxExpiryInfoTextView
                            .setText(getString(R.string.public_link_max_expiry_error, getDateAsString(defaultMaxExpiryCal)));
                } else {
                    setExpirationDateButtonString(publicLink.getExpirationTime());
                    maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_info, getDateAsString(defaultMaxExpiryCal)));
                }
            } else {
                setExpirationDateButtonString(publicLink.getExpirationTime());
                maxExpiryInfoTextView.setVisibility(View.GONE);
            }
        }

        // access code
        accessCodeEditText.setText(publicLink.getPassword());
    }

    /**
     * Both getters cast the spinner items, which come from adapters built from LinkRole and
     * PublicLinkScope lists.
     */
    private LinkRole getSelectedRole() {
        return (LinkRole) roleSpinner.getSelectedItem();
    }

    private PublicLinkScope getLinkScope() {
        return (PublicLinkScope) scopeSpinner.getSelectedItem();
    }

    /**
     * The picker starts from the button's date, else the link's expiry, else the cap, else today;
     * it cannot go before today midnight or after the cap, and Cancel restores the text shown
     * before opening.
     */
    private void showDatePickerDialog(View view) {

        final String originalDate = expirationDateButton.getText().toString();

        // use original date - PL or default expiry ?
        Calendar calDateToDisplay = createDateFromString(originalDate);
        Calendar todayTruncated = (Calendar) today.clone();
        DateUtils.truncate(todayTruncated, Calendar.DATE);
        if (calDateToDisplay == null) {
            if (publicLink.getExpirationTime() != null) {
                calDateToDisplay = publicLink.getExpirationTime();
            } else {
                calDateToDisplay = this.defaultMaxExpiryCal != null ? this.defaultMaxExpiryCal : todayTruncated;
            }
        }

        final DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int day) {
                Calendar cal = Calendar.getInstance();
                cal.set(year, month, day);
                // Writing with the same short format that createDateFromString parses keeps the
                // text round-trippable.
                String stringDate = DateUtil.getShortDateFormatter(ShareLinkActivity.this).format(cal.getTime());
                expirationDateButton.setText(stringDate);
            }
        }, calDateToDisplay.get(Calendar.YEAR), calDateToDisplay.get(Calendar.MONTH), calDateToDisplay.get(Calendar.DATE));
        // Set date constraints -> can not set expiration in the past
        // or later than the maximal expiry
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
        if (defaultMaxExpiryCal != null) {
            datePickerDialog.getDatePicker().setMaxDate(defaultMaxExpiryCal.getTimeInMillis());
        }
        datePickerDialog.setButton(DatePickerDialog.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        dialogInterface.dismiss();
                        // revert to the date shown before the dialog was opened
                        expirationDateButton.setText(originalDate);
                    }
                });
        datePickerDialog.show();
    }

    /**
     * Copies role, scope, expiry and access code from the form into publicLink, setting
     * updateRequired for each change; returns false on invalid input, and role and scope are still
     * copied even when a later check fails.
     */
    public boolean checkIfPublicLinkOptionsChanged() {

        boolean result = true;

        // role
        LinkRole role = getSelectedRole();
        if (publicLink.getRole() != role) {
            publicLink.setRole(role);
            updateRequired = true;
        }
        // scope
        PublicLinkScope scope = getLinkScope();
        if (publicLink.getScope() != scope) {
            updateRequired = true;
            publicLink.setScope(scope);
        }

        // expiration time
        Calendar linkExpiration = publicLink.getExpirationTime();
        String expirationTimeText = expirationDateButton.getText().toString();

        expirationTimeText = StringUtils.stripToNull(expirationTimeText);
        Calendar selectedDate = null;
        if (StringUtils.stripToNull(expirationTimeText) != null) {
            selectedDate = createDateFromString(expirationTimeText);
        }
        // With a cap an empty expiry is rejected, but the method still goes on to check the access
        // code.
        if (defaultMaxExpiryCal != null && (expirationTimeText == null)) {
            maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_info, getDateAsString(defaultMaxExpiryCal)));
            maxExpiryInfoTextView.setVisibility(View.VISIBLE);
            result = false;
        } else if ((defaultMaxExpiryCal != null) && (selectedDate != null) && defaultMaxExpiryCal.before(selectedDate)) {
            maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_error, getDateAsString(defaultMaxExpiryCal)));
            maxExpiryInfoTextView.setVisibility(View.VISIBLE);
            result = false;
        } else {
            // Since parsed dates are 23:59, choosing today is never before midnight today; only
            // earlier days return false at once, with an inline error or toast plus a long toast.
            if ((selectedDate != null) && selectedDate.before(today)) {
                TextView expiryTextView = (TextView) findViewById(R.id.public_link_expiration_value_label);
                addErrorMessageToTextView(expiryTextView, getString(R.string.public_links_expiry_error));
                Toast.makeText(expiryTextView.getContext(), R.string.public_links_expiry_error, Toast.LENGTH_LONG).show();
                return false;
            }


            // Clearing the text of a link that had an expiry flags the expiry for removal.
            if ((expirationTimeText == null) && (linkExpiration != null)) {

                publicLink.setRemoveExpiry(true);
                updateRequired = true;

            } else if ((expirationTimeText == null) && (linkExpiration == null)) {
                publicLink.setRemoveExpiry(false);
                publicLink.setExpirationTime(null);
            } else if (expirationTimeText != null) {  // expiration (in represented format) read from TextView
                publicLink.setRemoveExpiry(false);
                // The chosen date counts as unchanged only when its millisecond value equals the
                // stored expiry exactly.
                if (linkExpiration != null && (linkExpiration.getTimeInMillis() == selectedDate.getTimeInMillis())) {
                    // same expiration choosen, do nothing
                } else {
                    publicLink.setExpirationTime(selectedDate);
                    updateRequired = true;
                }
            }
        }

        // access code
        String originalPwd = publicLink.getPassword();
        String choosenPwd = (accessCodeEditText.getText() == null) ? null : StringUtils
                .stripToNull(accessCodeEditText.getText().toString());

        // An empty string marks a cleared access code, a new code must pass the length check, and
        // an unchanged code is set to null on the link.
        if (!StringUtils.equals(originalPwd, choosenPwd)) {
            updateRequired = true;
            if (choosenPwd != null) {
                if (!isPasswordValid(choosenPwd)) {
                    return false;
                } else {
                    updateRequired = true;
                    publicLink.setPassword(choosenPwd);
                }
            } else {
                publicLink.setPassword("");
            }
        } else {
            // No change
            publicLink.setPassword(null);
        }

        return result;
    }


    /**
     * Member links send the first URL of the chosen member link type, and nothing is sent if none
     * matches; public links are validated from the editable form, then created or updated, or
     * their URL is sent directly when nothing changed outside the links listing. Failed validation
     * keeps the activity open so the errors stay visible.
     */
    @Override
    public void onDone() {
        boolean handled = true;
        if (linkType != LinkType.Public) {
            for (MemberLink memberLink : item.getMembersLinks()) {
                if (memberLink.getType() == memberLinkType) {
                    ItemActions.sendLink(this, item, memberLink.getURL());
                    break;
                }
            }
        } else {
            // In the short form no fields are read; publicLink already holds the values copied
            // when the editable form was last left.
            if (editLinkOptionsMode) {
                handled = checkIfPublicLinkOptionsChanged();
            }
            // A new link does not exist on the server yet, so it is always sent to the create task
            // even when nothing was edited.
            if (!isEdit() && publicLink.getId() == null) {
                updateRequired = true;
            }
            if (handled) {
                if (updateRequired) {
                    Toast.makeText(this, getString(isEdit() ? R.string.share_link_updating : R.string.share_link_creating, publicLink.getName()), Toast.LENGTH_LONG).show();
                    CreateOrEditPublicLinkTask.createAndExecuteTask(item, publicLink, !calledFromLinksListing);
                } else {
                    // From the links listing an unchanged link just closes the activity without
                    // sending anything.
                    if (!calledFromLinksListing) {
                        ItemActions.sendLink(this, item, publicLink.getURL());
                    }
                }
            }
        }
        if (handled) {
            finish();
        }
    }

    /**
     * Accepts codes of 8 to 50 characters inclusive, e.g. 7 characters are rejected and 8
     * accepted; the error goes to the access code field.
     */
    private boolean isPasswordValid(String choosenPwd) {
        if (StringUtils.length(choosenPwd) > 0) {
            if (StringUtils.length(choosenPwd) < 8 || StringUtils.length(choosenPwd) > 50) {

                addErrorMessageToTextView(accessCodeEditText, getString(R.string.public_link_password_error_wrong_length));
                return false;
            }
        }
        return true;
    }

    /**
     * Uses the access code field's context for the toast, so it must only run after the editable
     * form is built, which holds for both callers.
     */
    private void addErrorMessageToTextView(TextView textView, String error) {
        if (!this.accessible) {
            textView.setError(error);
        } else {
            Toast.makeText(accessCodeEditText.getContext(), error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Parses text in the locale's short date format and moves it to 23:59 of that day by adding 24
     * hours and subtracting one minute, e.g. a parsed midnight becomes 23:59 the same day.
     */
    private Calendar createDateFromString(String date) {
        Calendar cal = Calendar.getInstance();
        DateFormat dateFormat = DateUtil.getShortDateFormatter(this);
        try {
            Date d = dateFormat.parse(date);
            cal.setTime(d);
            cal.add(Calendar.HOUR, 24);
            cal.add(Calendar.MINUTE, -1);
        } catch (ParseException e) {
            // unparseable text yields no date
            return null;
        }
        // Empty or unparseable text returns null above, so only a parsed date reaches here.
        return cal;
    }

    /**
     * A null calendar leaves the button text unchanged.
     */
    private void setExpirationDateButtonString(Calendar calendar) {
        if (getDateAsString(calendar) != null) {
            expirationDateButton.setText(getDateAsString(calendar));
        }
    }

    private String getDateAsString(Calendar cal) {
        if (cal != null) {
            DateFormat dateFormat = DateUtil.getShortDateFormatter(this);
            return dateFormat.format(cal.getTime());
        }
        return null;
    }

    /**
     * Date and short time joined by a space; used only for finest-level log messages.
     */
    private String getDateAndTimeAsString(Calendar cal) {
        if (cal != null) {
            DateFormat dateFormat = DateUtil.getShortDateFormatter(this);
            String date = dateFormat.format(cal.getTime());
            DateFormat timeFormat = DateUtil.getShortTimeFormatter(this);
            date = date + " " + timeFormat.format(cal.getTime());
            return date;
        }
        return null;
    }

    /**
     * The home button acts as a cancel control, with a matching screen-reader description and a
     * close icon.
     */
    @Override
    protected int getHomeUpContentDescription() {
        return R.string.screen_reader_navigation_cancel;
    }

    @Override
    protected int getHomeUpIconDrawableResId() {
        return R.drawable.ic_ico_multiply_white;
    }

    @Override
    protected boolean showHomeAsUpEnabled() {
        return true;
    }
}
