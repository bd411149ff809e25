/*
 * Lets the user create a new public link for a content item or edit an existing one, and then
 * passes the result to CreateOrEditPublicLinkTask. The static create and edit methods put the
 * item, the links configuration and either the existing links or the link to edit into intent
 * extras. onCreate reads those extras into fields before setContentView, because setContentView
 * triggers onContentChanged, which builds the form from those fields. onContentChanged fills the
 * spinners from the configuration and derives a midnight-based maximum expiry when a link lifetime
 * is set; for an edited link it loads the link's values last. onDone checks the name, access code
 * and expiry against that maximum, copies only changed values into the link and sends it.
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
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.api.SyncClientManager;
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
import oracle.webcenter.sync.data.Feature;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.LinkRole;
import oracle.webcenter.sync.data.PublicLink;
import oracle.webcenter.sync.data.PublicLinkList;
import oracle.webcenter.sync.data.PublicLinkScope;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.DateUtils;

/**
 * Creates/edits public link for a folder/file.
 *
 * New link is created if {@link CreateEditPublicLinkActivity#EXTRA_PUBLIC_LINK} is not present in {@link Intent} extras
 * when activity is started. Editing existing link is supported if {@link CreateEditPublicLinkActivity#EXTRA_PUBLIC_LINK}
 * is present in {@link Intent} extras when activity is started.
 */
public final class CreateEditPublicLinkActivity extends DoneDiscardActivity {

    private static final Logger LOGGER = LogUtil.getLogger(CreateEditPublicLinkActivity.class);

    /**
     * Extra key for the item's links configuration, which both create() and edit() set;
     * onContentChanged dereferences it without a null check.
     */
    private static final String EXTRA_CONTENT_ITEM_LINKS_CONFIG = "oracle.ccs.intent.extra.ITEM_PUBLIC_LINKS_CONFIG";

    /**
     * Extra key for the item's existing links, set only by create(); when editing, the field it
     * fills stays null and is not read.
     */
    private static final String EXTRA_CONTENT_ITEM_LINKS_LIST = "oracle.ccs.intent.extra.ITEM_PUBLIC_LINKS_LIST";

    /**
     * If present (as a {@link PublicLink} instance), an existing link with this data will be edited.
     */
    public static final String EXTRA_PUBLIC_LINK = "oracle.ccs.intent.extra.PUBLIC_LINK";

    /**
     * When this extra is missing, as with edit(), onCreate reads it as true, so the go-to-list
     * button stays hidden.
     */
    public static final String EXTRA_CALLED_FROM_LINKS_LISTING = "oracle.ccs.intent.extra.EXTRA_CALLED_FROM_LINKS_LISTING";

    /** Public link being created or edited. */
    private PublicLink publicLink;

    /**
     * Null unless create() was given a request context; it is forwarded to the links listing when
     * the go-to-list button is pressed.
     */
    private RequestContext requestContext = null;

    private PublicLinksScopeAdapter scopeSelectionAdapter;

    /** Adapter for the role selection spinner. */
    private PublicLinksPermissionsAdapter roleSelectionAdapter;

    /**
     * Set by onCreate from the presence of EXTRA_PUBLIC_LINK; it chooses the title and button
     * text, whether a default name is generated, and whether an unchanged link skips the task in
     * onDone.
     */
    private boolean editingLink;

    /**
     * Attached to the name field after any default name is written; onDone stops early when it
     * reports the name invalid.
     */
    private ItemNameValidator nameValidator;

    private EditText nameEditText;

    private Spinner roleSpinner;

    private Spinner scopeSpinner;

    private EditText accessCodeEditText;

    private Button expirationDateButton;

    private ImageButton expirationDeleteButton;

    private TextView maxExpiryInfoTextView;

    private TextView disclaimerTextView;

    private Button goToLinkListButton;

    /** Content item to share. */
    private Item item;

    /**
     * Source of the allowed roles and scopes, the default role, the disclaimer flags and the
     * maximum link lifetime.
     */
    private PublicLinkList.LinksConfiguration linksConfig;

    /**
     * False only when the screen was opened from the item menu; then the go-to-list button is
     * shown and the keyboard starts hidden.
     */
    private boolean calledFromLinksListing;

    /**
     * Read once from the AccessibilityManager; when true, access-code errors are shown as a toast
     * instead of as an inline field error.
     */
    private boolean accessible = false;

    /**
     * Today's date at 00:00:00.000 local time, set in onContentChanged. It is the date picker's
     * minimum and the base for the maximum expiry.
     */
    private Calendar today;

    /**
     * True when the server supports the R5 links feature. It gates the scope spinner, the
     * disclaimer setup and the scope handling in populate and onDone, so scopeSpinner is only read
     * while this is true.
     */
    boolean r5LinksSettings = false;

    /**
     * Stays null when no positive maximum link lifetime is configured; otherwise it is the last
     * allowed expiry date, and onDone then refuses an empty expiry.
     */
    private Calendar defaultMaxExpiryCal = null;

    /**
     * Only read by generateDefaultLinkName, which tolerates null.
     */
    private ArrayList<PublicLink> existingLinks;

    /**
     * Starts the activity to create a new public link for the given {@code contentItem}.
     *
     * @param context Context that starts the activity.
     * @param contentItem Content item to share.
     * @param existingLinks The existing links for {@code contentItem}. Used to compute a default name for a new link.
     * @param linksConfig The existing links configuration for {@code contentItem}. Passed to the activity as
     *            an extra in the intent.
     * @param requestContext The request context used on a version server or {@code null} on a regular server. If
     *            present, passed to the activity as an extra in the intent.
     * @param fromLinkListingScreen True indicates that CreateEditPublicLink activity is opened from publicLinksListing screen.
     *            False indicates that it is opened from item context menu
     */
    public static void create(final Context context, final Item contentItem, final ArrayList<PublicLink> existingLinks,
                                        final PublicLinkList.LinksConfiguration linksConfig, final RequestContext requestContext, 
                                        final boolean fromLinkListingScreen) {
        // create() puts no EXTRA_PUBLIC_LINK, so onCreate builds a fresh PublicLink and treats the
        // screen as creating.
        final Intent intent = new Intent(context, CreateEditPublicLinkActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", contentItem);
        intent.putExtra(EXTRA_CONTENT_ITEM_LINKS_CONFIG, linksConfig);
        intent.putExtra(EXTRA_CONTENT_ITEM_LINKS_LIST, existingLinks);
        // The request context extra is optional; onCreate's getSerializable then yields null.
        if (null != requestContext) {
            intent.putExtra("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        }
        intent.putExtra(EXTRA_CALLED_FROM_LINKS_LISTING, fromLinkListingScreen);
        context.startActivity(intent);
    }

    /**
     * Starts the CreateEditPublicLinkActivity populated with the data for editing {@code publicLink}.
     *
     * @param context The context to start the new activity.
     * @param contentItem Content item being shared.
     * @param publicLink Public link to edit.
     * @param linksConfig Public links configuration for {@code contentItem}.
     */
    public static void edit(
            final Context context, final Item contentItem, final PublicLink publicLink,
            final PublicLinkList.LinksConfiguration linksConfig
    ) {
        // edit() passes neither the existing links nor the called-from-listing flag, so those
        // fields fall back to null and true.
        Intent intent = new Intent(context, CreateEditPublicLinkActivity.class);
        intent.putExtra("oracle.wcc.intent.extra.CONTENT_ITEM", contentItem);
        intent.putExtra(EXTRA_PUBLIC_LINK, publicLink);
        intent.putExtra(EXTRA_CONTENT_ITEM_LINKS_CONFIG, linksConfig);
        context.startActivity(intent);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // All fields that onContentChanged needs are filled here before super.onCreate and
        // setContentView, because setContentView calls onContentChanged straight away.
        final Bundle extras = getIntent().getExtras();

        this.item = (Item) extras.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        this.linksConfig = (PublicLinkList.LinksConfiguration) extras.getSerializable(EXTRA_CONTENT_ITEM_LINKS_CONFIG);
        this.existingLinks =(ArrayList<PublicLink>) extras.getSerializable(EXTRA_CONTENT_ITEM_LINKS_LIST);
        if (extras.containsKey(EXTRA_PUBLIC_LINK)) {
            this.publicLink = (PublicLink) extras.getSerializable(EXTRA_PUBLIC_LINK);
            this.editingLink = true;
        } else {
            // A new link starts with only the item's resolved id; its name, role, scope, expiry
            // and code are filled in by onDone.
            this.publicLink = new PublicLink(item.getResolvedId());
            this.editingLink = false;
        }
        // The default true makes edit() launches behave as if opened from the links listing.
        calledFromLinksListing = extras.getBoolean(EXTRA_CALLED_FROM_LINKS_LISTING, true);
        requestContext = (RequestContext) extras.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.docs_create_or_edit_public_links);
        initializeActionBar();
    }

    @Override
    protected int getDoneButtonText() {
        return editingLink ? R.string.public_link_update_button : R.string.public_link_create_button;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();

        // Re-evaluated on each content change, and read by later methods rather than queried
        // again.
        r5LinksSettings = SyncClientManager.supportsFeature(Feature.LINKS_R5);

        // Clearing the hour, minute, second and millisecond makes today's midnight the base, so
        // the maximum expiry does not depend on the time of day the screen opened.
        today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);

        setTitle(editingLink ? R.string.public_link_edit_screen_title : R.string.public_link_create_screen_title);
        nameEditText = (EditText) findViewById(R.id.public_link_name_value);
        // Only new links get a generated name; an edited link's name is written later by
        // populateFieldsWithExistingLinkInfo.
        if (!editingLink) {
            nameEditText.setText(generateDefaultLinkName());
        }
        nameValidator = ItemNameValidator.attach(nameEditText, true);

        roleSpinner = (Spinner) findViewById(R.id.public_link_role_spinner);
        // The role list is limited to what the configuration's maximum link role allows, so the
        // default or existing role must appear in it for getPosition to find it.
        roleSelectionAdapter = new PublicLinksPermissionsAdapter(
                this, R.layout.docs_spinner_item, 
                PublicLinksPermissionsAdapter.getAvailableRoles(linksConfig.getMaxLinkRole()));
        roleSelectionAdapter.setDropDownLayout(R.layout.docs_spinner_dropdown_item);
        roleSpinner.setAdapter(roleSelectionAdapter);

		// A new link starts on the configuration's default role; an edited link's role is selected
		// during population.
		if (!editingLink) {
            int defaultRolesplinnerSelection = roleSelectionAdapter.getPosition(linksConfig.getDefaultLinkRole());
            roleSpinner.setSelection(defaultRolesplinnerSelection);
        }

        expirationDateButton = (Button) findViewById(R.id.public_link_expiration_value);
        // TYPE_NULL keeps a soft keyboard from opening on the expiry control; dates are only
        // entered through the picker dialog.
        expirationDateButton.setInputType(InputType.TYPE_NULL);
        expirationDateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog(v);
            }
        });
        expirationDeleteButton = (ImageButton) findViewById(R.id.public_link_row_delete_expiry_icon);
        expirationDeleteButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty expiry text is what onDone reads as "no expiry": it removes an existing
                // expiry, or is refused when a maximum lifetime applies.
                expirationDateButton.setText("");
            }
        });
        
        accessCodeEditText = (EditText) findViewById(R.id.public_link_access_code_value);
        AccessibilityManager accessibilityManager = (AccessibilityManager) accessCodeEditText.getContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
        accessible = accessibilityManager.isEnabled();
        // The keyboard's done action on the access-code field is routed back to this activity
        // through the shared listener factory.
        accessCodeEditText.setOnEditorActionListener(OnEditorActionListeners.onDoneInvokeCallback(this));

		if (r5LinksSettings) {
            // set up configuration fields.
            if (linksConfig.isDisplayDisclaimer()) {
                // disclaimerTextView is assigned only here, under isDisplayDisclaimer; the scope
                // listener below is installed only when the same flag holds, so it never sees a
                // null view.
                disclaimerTextView = (TextView) findViewById(R.id.public_link_disclaimer);
                // The custom disclaimer text replaces the layout's text only when it is both
                // enabled and present.
                if (linksConfig.isDisplayCustomDisclaimer() && linksConfig.hasCustomDisclaimer())
                    disclaimerTextView.setText(linksConfig.getCustomDisclaimer());
            }
            scopeSpinner = (Spinner) findViewById(R.id.public_link_scope_spinner);
            // The scope spinner is made visible only for R5 servers.
            scopeSpinner.setVisibility(View.VISIBLE);
            List<PublicLinkScope> availableScopes = PublicLinksScopeAdapter.getAvailableScopes(linksConfig.getScopeRestriction());
            scopeSelectionAdapter = new PublicLinksScopeAdapter(
                    this, R.layout.docs_spinner_item, availableScopes);
            scopeSelectionAdapter.setDropDownLayout(R.layout.docs_spinner_dropdown_item);
            scopeSpinner.setAdapter(scopeSelectionAdapter);
            // Anyone is preselected only when the scope restriction still offers it; otherwise the
            // adapter's first scope stays selected.
            if (availableScopes.contains(PublicLinkScope.Anyone)) {
                int defaultScopeSpinnerSelection = scopeSelectionAdapter.getPosition(PublicLinkScope.Anyone);
                scopeSpinner.setSelection(defaultScopeSpinnerSelection);
            }
            // The listener is installed only when the restriction is Anyone and a disclaimer is
            // shown; each selection then shows the disclaimer for Anyone and hides it for any
            // other scope.
            if (linksConfig.getScopeRestriction() == PublicLinkScope.Anyone && linksConfig.isDisplayDisclaimer()) {
                scopeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view,
                                               int position, long id) {
                        PublicLinkScope scope = scopeSelectionAdapter.getItem(position);
                        if (linksConfig.isDisplayDisclaimer()) {
                            disclaimerTextView.setVisibility(
                                    scope == PublicLinkScope.Anyone ? View.VISIBLE : View.GONE);
                        }
                    }
                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {
                    }
                });
            }
        }

        maxExpiryInfoTextView = (TextView) findViewById(R.id.max_expiry_info);
        // A null or non-positive maximum lifetime means there is no cap, no maximum-expiry
        // message, and the delete-expiry button stays usable.
        if (linksConfig.getMaxLinkLife() != null && linksConfig.getMaxLinkLife() > 0) {
            // With a cap in force an expiry is required, so the control that clears it is hidden.
            expirationDeleteButton.setVisibility(View.GONE);
            defaultMaxExpiryCal = (Calendar) today.clone();
            // maximum Expiry needs to be set after deducting 24 hours from max lifetime specified by customer
            // and not factor in current time
            defaultMaxExpiryCal.setTimeInMillis(today.getTimeInMillis() + (linksConfig.getMaxLinkLife() - (1000*60*60*24)));
            LOGGER.log(Level.FINEST, "default max expiry = " + getDateAndTimeAsString(defaultMaxExpiryCal));
            // New links start with the maximum date already entered; for an edited link,
            // population may overwrite it.
            setExpirationDateButtonString(defaultMaxExpiryCal);
            maxExpiryInfoTextView.setVisibility(View.VISIBLE);
            maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_info, getDateAsString(defaultMaxExpiryCal)));
        } else {
            maxExpiryInfoTextView.setVisibility(View.GONE);
        }
        LabelFocusListener.install(nameEditText, accessCodeEditText);
        
        goToLinkListButton = (Button) findViewById(R.id.athena_id_share_link_existing_list);
        // Opened from the item menu: the button leads to the item's links listing, and the
        // keyboard starts hidden.
        if (!calledFromLinksListing) {
            goToLinkListButton.setVisibility(View.VISIBLE);
            goToLinkListButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ItemActions.handleGoToLinksListing(CreateEditPublicLinkActivity.this, null, item,
                            requestContext);
                }
            });
            getWindow().setSoftInputMode(
                    WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        } else {
            goToLinkListButton.setVisibility(View.GONE);
        }
        // Runs last so that the spinners, adapters and defaultMaxExpiryCal already exist when the
        // link's values are applied.
        if (editingLink) {
            populateFieldsWithExistingLinkInfo();            
        }
    }

    /**
     * Uses "Android - " plus today's date, adding " #2", " #3" and so on while the name matches an
     * existing link name. For example, if the base name and the base name with " #2" both exist,
     * the result is the base name with " #3". A null or empty list leaves the base name unchanged.
     */
    private String generateDefaultLinkName() {
        final String base = "Android - " + new SimpleDateFormat("dd MMMM yyyy").format(new Date());

        final Set<String> existingLinkNames = new HashSet<String>();
        if (existingLinks != null && existingLinks.size() > 0) {
            for (PublicLink existingLink : existingLinks) {
                existingLinkNames.add(existingLink.getName());
            }
        }
        int counter = 2;
        String result = base;
        while (existingLinkNames.contains(result)) {
            result = base + " #" + counter;
            counter++;
        }
        return result;
    }
    
    private void populateFieldsWithExistingLinkInfo() {
        nameEditText.setText(publicLink.getName());
        // Selects the link's role in the adapter built from the maximum role; a role missing from
        // it gives a position of -1.
        roleSpinner.setSelection(roleSelectionAdapter.getPosition(publicLink.getRole()));
        if(r5LinksSettings) {
            scopeSpinner.setSelection(scopeSelectionAdapter.getPosition(publicLink.getScope()));
        }
        // A link without an expiry leaves the expiry text untouched, so the maximum date set in
        // onContentChanged may remain when a lifetime cap exists.
        if (publicLink.getExpirationTime() != null) {
            LOGGER.log(Level.FINEST, "Existing Link : expiration time = " + getDateAndTimeAsString(publicLink.getExpirationTime()));

            // The cap is applied to existing links only on R5 servers, although
            // defaultMaxExpiryCal is computed whenever a positive lifetime is configured.
            if (r5LinksSettings && linksConfig.getMaxLinkLife() != null && linksConfig.getMaxLinkLife() > 0) {
                maxExpiryInfoTextView.setVisibility(View.VISIBLE);

                Calendar expiryDate = publicLink.getExpirationTime();

                // set the time to midnight as we only need to compare date against default max lifetime
                expiryDate.set(Calendar.HOUR, 0);
                // HOUR and AM_PM together set the time to 00 in the morning, so the comparison
                // with the midnight-based maximum is date against date.
                expiryDate.set(Calendar.AM_PM, 0);
                expiryDate.set(Calendar.MINUTE, 0);
                expiryDate.set(Calendar.SECOND, 0);
                expiryDate.set(Calendar.MILLISECOND, 0);

                LOGGER.log(Level.FINEST, "Existing Link : adjusted expiration time = " + getDateAndTimeAsString(expiryDate));

                // An expiry later than the maximum is shown as the maximum date along with the
                // error text; an expiry on or before it is shown unchanged with the info text.
                if (expiryDate.after(defaultMaxExpiryCal)) {
                    setExpirationDateButtonString(defaultMaxExpiryCal);
                    maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_error, getDateAsString(defaultMaxExpiryCal)));
                } else {
                    setExpirationDateButtonString(publicLink.getExpirationTime());
                    maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_info, getDateAsString(defaultMaxExpiryCal)));
                }
            } else {
                // Without the R5 cap, the link's own expiry is shown and the maximum message is
                // hidden.
                setExpirationDateButtonString(publicLink.getExpirationTime());
                maxExpiryInfoTextView.setVisibility(View.GONE);
            }
        }
        // Shows the stored code; onDone compares the entered code against it, so an unchanged code
        // is not checked for length again.
        accessCodeEditText.setText(publicLink.getPassword());
    }

    private LinkRole getSelectedRole() {
        // The spinner holds LinkRole values from the permissions adapter, so the cast matches its
        // items.
        return (LinkRole) (roleSpinner.getSelectedItem());
    }

    private PublicLinkScope getLinkScope() {
        // Only called when r5LinksSettings is true, since scopeSpinner is set up only in that
        // case.
        return (PublicLinkScope) (scopeSpinner.getSelectedItem());
    }

    /**
     * The dialog opens on the first available date: the parsed expiry text, then the link's
     * expiry, then the maximum expiry, then today.
     */
    private void showDatePickerDialog(View dateEditText) {
        final String originalDate = expirationDateButton.getText().toString();
        Calendar date = createDateFromString(originalDate);
        Calendar temp = (Calendar) today.clone();
        DateUtils.truncate(temp, Calendar.DAY_OF_MONTH);
        if (date == null) {
            if (publicLink.getExpirationTime() != null) {
                date = publicLink.getExpirationTime();
            } else {
                date = defaultMaxExpiryCal != null ? defaultMaxExpiryCal : temp;
            }
        }
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                Calendar modCal = Calendar.getInstance();
                // Only the year, month and day change; the current time of day remains but is
                // dropped when formatted as a short date.
                modCal.set(year, month, day);
                // The same short date formatter is used by createDateFromString, so the text
                // written here parses back in onDone and in the next dialog.
                String date = DateUtil.getShortDateFormatter(CreateEditPublicLinkActivity.this).format(modCal.getTime());
                expirationDateButton.setText(date);
            }
        }, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        // Dates before today's midnight cannot be picked.
        datePickerDialog.getDatePicker().setMinDate(today.getTimeInMillis());
        // The upper limit matches the cap that onDone enforces, but is set here only for R5
        // servers.
        if (r5LinksSettings && linksConfig.getMaxLinkLife() != null && linksConfig.getMaxLinkLife() > 0) {
            datePickerDialog.getDatePicker().setMaxDate(defaultMaxExpiryCal.getTimeInMillis());
        }
        datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.button_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Cancel restores the text captured when the dialog opened.
                        expirationDateButton.setText(originalDate);
                    }
                }
        );
        datePickerDialog.show();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onDone() {
        // Passing true asks the validator to report the problem, and nothing is saved while the
        // name is invalid.
        if (!nameValidator.validate(true))
            return;

        // Whitespace-only or empty input becomes null, which later means the code is removed or
        // left unset.
        final String enteredPassword = (accessCodeEditText.getText() == null) ? null : StringUtils.stripToNull(accessCodeEditText.getText().toString());
        // Only a code that is non-null and differs from the stored one is length-checked;
        // re-entering the existing code skips the check.
        if (enteredPassword != null && !StringUtils.equals(publicLink.getPassword(), enteredPassword)
                && !isPasswordValid(enteredPassword)) {
            return;
        }

        boolean propertiesChanged = false;
        boolean shouldFinish = false;

        Calendar oldExpiration = publicLink.getExpirationTime();
        Calendar newExpiration = null;
        String expiration = StringUtils.stripToNull(expirationDateButton.getText().toString());
        if(StringUtils.stripToNull(expiration) != null) {
            newExpiration = createDateFromString(expiration);
        }
        // With a cap, an empty expiry is refused: the info message is shown and the screen stays
        // open.
        if (defaultMaxExpiryCal != null && expiration == null) {
            maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_info));
            maxExpiryInfoTextView.setVisibility(View.VISIBLE);
            shouldFinish = false;

        } else if (defaultMaxExpiryCal != null && newExpiration != null
                && defaultMaxExpiryCal.before(newExpiration)) {
            maxExpiryInfoTextView.setText(getString(R.string.public_link_max_expiry_error));
            maxExpiryInfoTextView.setVisibility(View.VISIBLE);
            shouldFinish= false;
        } else {
            maxExpiryInfoTextView.setVisibility(View.GONE);
            // Reached only when the expiry is acceptable, so shouldFinish becomes true on every
            // path in this branch.
            if (expiration == null && oldExpiration != null) {
                // user wants to remove expiration date only when the button has no text and the link previously had an
                // expiration date
                publicLink.setRemoveExpiry(true);
                propertiesChanged = true;
                shouldFinish = true;

            } else if (expiration != null || oldExpiration != null) {
                publicLink.setRemoveExpiry(false);
                // An expiry is stored if the link had none before, or if the day differs; times
                // are ignored, because the picker supplies only a date.
                if (oldExpiration == null || !DateUtils.isSameDay(newExpiration, oldExpiration)) {
                    // new or changed expiration date
                    publicLink.setExpirationTime(newExpiration);
                    propertiesChanged = true;
                    shouldFinish = true;

                } else {
                    // The date pickers have no info about time, and they return the moment when a date has been selected.
                    // Comparing the time info will always result in mismatch as new date has time set to 0
                    // so we compare the day info instead and set a flag to null expiration time in link

                    publicLink.setExpirationTime(null);
                    shouldFinish = true;
                }
            } else {
                // With no expiry before or now, the removal flag and expiry are both cleared, so
                // no expiry change is sent.
                publicLink.setRemoveExpiry(false);
                publicLink.setExpirationTime(null);
                shouldFinish = true;
            }
        }
        // While an expiry message is shown, nothing is changed or sent and the screen stays open.
        if (!shouldFinish) {
            return;
        }

        // The name, role, scope and code are copied only after the expiry passed, and each one
        // marks propertiesChanged only when it differs.
        String name = publicLink.getName();
        String newName = StringUtils.stripToNull(nameEditText.getText().toString());
        if (!StringUtils.equals(name, newName)) {
            publicLink.setName(newName);
            propertiesChanged = true;
        }

        LinkRole role = getSelectedRole();
        // Roles are compared by reference, which works for enum constants.
        if (publicLink.getRole() != role) {
            publicLink.setRole(role);
            propertiesChanged = true;
        }
        if(r5LinksSettings) {
            PublicLinkScope scope = getLinkScope();
            // Scope is compared and set only on R5 servers.
            if(publicLink.getScope() != scope ) {
                publicLink.setScope(scope);
                propertiesChanged = true;
            }
        }

        final String password = publicLink.getPassword();
        // A blank or whitespace-only code is null; a new code was checked at the top.
        final String newPassword = enteredPassword;
        // Three cases: a new non-null code is stored; a cleared code is stored as an empty string;
        // an unchanged code becomes null, which the existing comment below marks as leaving it
        // unaltered.
        if (!StringUtils.equals(password, newPassword)) {
            if (newPassword != null) {
                publicLink.setPassword(newPassword);
            } else {
                publicLink.setPassword("");
            }
            propertiesChanged = true;
        } else {
            // don't alter/change
            publicLink.setPassword(null);
        }

        // A new link is always sent; an edited link is sent only when something changed. The third
        // argument is true when the screen was opened from the item menu.
        if (!editingLink || propertiesChanged) {
            CreateOrEditPublicLinkTask.createAndExecuteTask(item, publicLink, !calledFromLinksListing);
        }
        LOGGER.log(Level.FINEST,"Saving Link : expiration = " + getDateAndTimeAsString(publicLink.getExpirationTime()));
        // Execution reaches here only when shouldFinish is true, because the false case returned
        // above.
        if (shouldFinish) {
            // close the screen unless an expiry message is being shown
            finish();
        }
    }

    private boolean isPasswordValid(String newPassword) {
        // Lengths from 1 to 7 and above 50 are rejected; for example, "abc123" (6 characters)
        // shows the error, while 8 to 50 characters pass. The caller never passes null or empty
        // text.
        if (StringUtils.length(newPassword) > 0 && (StringUtils.length(newPassword) < 8 || StringUtils.length(newPassword) > 50)) {
            addErrorMessageToTextView(accessCodeEditText, getString(R.string.public_link_password_error_wrong_length));
            return false;
        }
        return true;
    }

    private void addErrorMessageToTextView(TextView view, String errorMessage) {
        // Error delivery depends on the accessibility flag read in onContentChanged.
        if (!accessible) {
            view.setError(errorMessage);
        } else {
            Toast.makeText(accessCodeEditText.getContext(), errorMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns null if the text can't be parsed with the short date format, for example an empty
     * field, so the date picker falls back to the link's expiry or the maximum.
     */
    private Calendar createDateFromString(final String dateStr) {
        DateFormat dateFormatter = DateUtil.getShortDateFormatter(this);
        // The parsed Date replaces the whole calendar value, so the result is midnight of the
        // parsed day in the formatter's time zone.
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(dateFormatter.parse(dateStr));
        } catch (ParseException ignored) {
            return null;
        }
        return calendar;
    }

    private void setExpirationDateButtonString(Calendar date) {
        // A null date leaves the button text as it is.
        if (getDateAsString(date) != null)
            expirationDateButton.setText(getDateAsString(date));
    }
    private String getDateAsString(Calendar date) {
        return date != null ? DateUtil.getShortDateFormatter(this).format(date.getTime()) : null;
    }
    /**
     * Used only for FINEST logging; it returns null for a null calendar.
     */
    private String getDateAndTimeAsString(Calendar date) {
        return date != null ? DateUtil.getShortDateFormatter(this).format(date.getTime()) + 
                " " + DateUtil.getShortTimeFormatter(this).format(date.getTime()) : null;
    }

    @Override
    protected int getHomeUpContentDescription() {
        // The up button acts as cancel, matching the cancel icon below.
        return R.string.screen_reader_navigation_cancel;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean showHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected int getHomeUpIconDrawableResId() {
        return R.drawable.actionbar_cancel;
    }
}
