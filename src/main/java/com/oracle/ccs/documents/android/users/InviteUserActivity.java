/*
 * A screen for inviting an outside user by email, with first name, last name and country fields.
 * The email arrives in the launch intent and appears in a warning banner that cannot be closed.
 * The country is picked through an autocomplete field that shows a flag and a clear icon. Done
 * checks the names and looks up the typed country by its display name, then hands the request to
 * InviteUserTask. The task's callbacks either show text in the single top message view, or post an
 * InviteUserEvent on the event bus and close the screen.
 */
package com.oracle.ccs.documents.android.users;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewStub;
import android.view.inputmethod.EditorInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Logger;

import oracle.cloud.mobile.oce.sdk.ContentException;

import org.apache.commons.lang.StringUtils;

/**
 * 'invite user' screen implementation.
 *  @see com.oracle.ccs.documents.android.DoneDiscardActivity for base implementation
 */
public final class InviteUserActivity extends DoneDiscardActivity implements InviteUserTask.TaskCallback {
    private static final Logger s_logger = Logger.getLogger( LogCategory.OSN.getCategory() );
    /**
     * Delegates to MembershipSettings.log, so every message from this screen carries the shared
     * "[member]" prefix.
     */
    static void log(String s) { MembershipSettings.log( s ); }

    protected static final Handler m_handler = new Handler();

    /**
     * Intent extra key: show writes the email under it, and onCreate reads it back.
     */
    private static final String EXTRA_INVITE_EMAIL = "extra.invite.email";
    ViewStub warningBannerStub;
    protected View warningBanner = null;
    private AutoCompleteTextView countryCodeAutoTextView;
    private ImageView countryFlag;
    private CountryItem selectedItem;
    private ImageView countryClear;
    private String inviteEmail;
    private EditText firstName;
    private EditText lastName;
    private TextView errorMessageText;
    public InviteUserTask inviteUserTask;

    /**
     * Starts this screen for the given email, which is the only data passed in the intent.
     */
    public static void show(FragmentActivity activity, String email) {
        InviteUserActivity.log("show");
        Intent intent = new Intent(activity, InviteUserActivity.class);
        intent.putExtra(EXTRA_INVITE_EMAIL, email);
        activity.startActivity(intent);
    }

    /**
     * Stores the chosen country, shows its flag and the clear icon, and writes its display name
     * into the field. countryFlag and countryClear must already be looked up before this runs.
     */
    private void setSelectedItem(CountryItem item) {
        selectedItem = item;
        countryFlag.setImageResource( item.resourceId );
        countryFlag.setVisibility( View.VISIBLE );
        countryClear.setVisibility( View.VISIBLE );
        countryCodeAutoTextView.setText(item.getDisplayName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.invite_external_user);

        // Expects the extras written by show; the email is needed by the banner text, the request
        // and the events.
        inviteEmail = getIntent().getExtras().getString(EXTRA_INVITE_EMAIL);
        inviteUserTask = new InviteUserTask(this);
        firstName = (EditText) findViewById(R.id.first_name_field);
        lastName = (EditText) findViewById(R.id.last_name_field);
        countryClear = (ImageView) findViewById(R.id.country_code_clear);
        countryFlag = (ImageView) findViewById(R.id.country_code_flag);
        errorMessageText = (TextView) findViewById(R.id.temp_top_message);

        warningBannerStub = (ViewStub) findViewById( R.id.invite_user_stub );

        // Must run after inviteEmail is read, because the banner text is formatted with it.
        showExternalUserWarning();
        countryClear.setOnClickListener(view -> {
            resetCountryCode();
        });

        // Runs after the flag and clear views are found, because a country taken from the locale
        // is applied through setSelectedItem.
        coungtryCodeAutoSetup();

        initializeActionBar();
    }

    public void coungtryCodeAutoSetup() {
        countryCodeAutoTextView = (AutoCompleteTextView) findViewById(R.id.country_code_auto);
        AutoCompleteCountryAdapter autoadapter = new AutoCompleteCountryAdapter(this);
        countryCodeAutoTextView.setAdapter(autoadapter);
        // When the field loses focus, performValidation runs the AutoCountryValidator set below
        // against the typed text.
        countryCodeAutoTextView.setOnFocusChangeListener( (view, hasFocus) -> {
            if (view.getId() == R.id.country_code_auto) {
                if (!hasFocus) {
                    ((AutoCompleteTextView) view).performValidation();
                }
            }
        });

        // Runs before the key is applied, so currentValue is the text as it was. If it still
        // equals the selected country's display name, any key press clears the field and the user
        // starts over. Otherwise the clear icon is shown once there is text. Returning false lets
        // the field handle the key as usual.
        countryCodeAutoTextView.setOnKeyListener((view,keyCode,event) -> {
            if (view instanceof AutoCompleteTextView) {
                CharSequence currentValue = ((AutoCompleteTextView) view).getText();
                if ((this.selectedItem != null) && (this.selectedItem.getDisplayName().equals(currentValue.toString()))) {
                    resetCountryCode();
                } else {
                    if (StringUtils.isNotEmpty(currentValue.toString()))
                        countryClear.setVisibility(View.VISIBLE);
                }
            }
            return false;
        });

        // The keyboard Done action takes the adapter's first entry, the top suggestion, as the
        // choice. The action is consumed even when there is no suggestion.
        countryCodeAutoTextView.setOnEditorActionListener((view,actionId,event) -> {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                if (countryCodeAutoTextView.getAdapter() != null && countryCodeAutoTextView.getAdapter().getCount() > 0) {
                    CountryItem item = (CountryItem) countryCodeAutoTextView.getAdapter().getItem(0);
                    if (item != null) {
                        countryCodeAutoTextView.setSelection(0);
                        setSelectedItem(item);
                    }
                }
                return true;
            }
            return false;
        });

        // Tapping a suggestion selects that row's CountryItem.
        countryCodeAutoTextView.setOnItemClickListener((parent, view, position, rowId) -> {
            CountryItem item = (CountryItem) parent.getItemAtPosition(position);
            if (item != null) {
                setSelectedItem(item);
            }
        });
        countryCodeAutoTextView.setValidator(new AutoCountryValidator());

        // Pre-selects the country of the device's first locale; for example, a locale of en_US
        // gives "US". Only two-letter codes are looked up, and when there is no match the field
        // stays empty.
        String loc = getResources().getConfiguration().getLocales().get(0).getCountry();
        if (StringUtils.isNotEmpty(loc) && loc.length() == 2) {
            CountryItem hint = CountryList.getInstance().getMatchForCode(loc);
            if (hint != null)
                setSelectedItem(hint);
        }
    }

    /**
     * Empties the field, restores its hint, hides the flag and the clear icon, and moves focus
     * back so a new country can be typed.
     */
    public void resetCountryCode() {
        countryCodeAutoTextView.setText("");
        countryCodeAutoTextView.setHint(R.string.invite_country_code_hint);
        countryClear.setVisibility(View.INVISIBLE);
        countryCodeAutoTextView.requestFocus();
        countryFlag.setVisibility( View.GONE );
    }

    /**
     * A ViewStub inflates only once, so the inflated banner is kept in warningBanner and reused on
     * later calls. Its close icon is hidden, so the user cannot dismiss the warning.
     */
    public void showExternalUserWarning() {
        if ( warningBannerStub == null )
            return;

        if ( warningBanner == null ) {
            warningBanner = warningBannerStub.inflate();
            if ( warningBanner == null )
                return;

            ImageView close = (ImageView) warningBanner.findViewById( R.id.external_user_close );
            close.setVisibility( View.GONE );
        }

        TextView text = (TextView) warningBanner.findViewById( R.id.external_user_banner_text );
        text.setText( getString(R.string.invite_user_header_msg, inviteEmail));
        warningBanner.setVisibility( View.VISIBLE );
    }

    @Override
    public void onDone() {
        inviteUsersServerCall();
    }

    /**
     * Returns true only when the request was started. Both names must be non-empty; for example,
     * "Ann" with an empty last name shows the missing-name error and returns false. The country
     * comes from the field's current text by exact display-name lookup, not from selectedItem, so
     * typed text that matches a display name also works.
     */
    public boolean inviteUsersServerCall() {
        String firstName = this.firstName.getText().toString();
        String lastName = this.lastName.getText().toString();

        if (!StringUtils.isEmpty(firstName) && ! StringUtils.isEmpty(lastName)){
            String userCountry = countryCodeAutoTextView.getText().toString();
            CountryItem locatedCountry = CountryList.getInstance().getMatchForDisplayName(userCountry);
            if (locatedCountry == null) {
                displayMessage(getString(R.string.invite_country_code_error));
                // An unknown country is cleared so the user has to pick a new one.
                resetCountryCode();
                return false;
            } else {
                // The server gets the country's code, not its display name.
                inviteUserTask.makeAsyncCall(firstName, lastName, locatedCountry.code, inviteEmail);
                return true;
            }
        } else {
            displayMessage(getString(R.string.invite_missing_name_error));
            return false;
        }

    }

    @Override
    public void onException(Throwable error) {
        // ContentException gives a more detailed message, which is shown instead of the plain one.
        if (error instanceof ContentException) {
            ContentException contentException = (ContentException) error;
            displayMessage(contentException.getVerboseErrorMessage());
        } else {
            displayMessage(error.getMessage());
        }
    }

    @Override
    protected void onCancel() {
        // Reports a failed invite for this email before the base class handles the cancel.
        sendEvent( false );
        super.onCancel();
    }

    // InviteUserTask.TaskCallback methods
    @Override
    public void onRejectedUser(InviteRejectReason rejectReason) {
        // Each reject reason has its own string resource, formatted with the invited email.
        String msg = getString(rejectReason.resourceId, inviteEmail );
        log( "user rejected:" + rejectReason.name() + " -- " + msg );
        displayMessage(msg);
    }

    /**
     * Every accept reason is handled the same way: a success event is posted and the screen
     * closes.
     */
    @Override
    public void onAcceptedUser(InviteAcceptReason reason) {
        sendEvent( true );
        finish();
    }

    /**
     * All errors share this one view, so each call replaces the message shown before.
     */
    public void displayMessage(String message) {
        errorMessageText.setVisibility(View.VISIBLE);
        errorMessageText.setText(message);
    }

    /**
     * Listeners on the app's event bus get the email together with the outcome.
     */
    public void sendEvent( boolean isSuccess ) {
        InviteUserEvent event = new InviteUserEvent(inviteEmail, isSuccess);
        BusProvider.eventBus().post( event );
    }

    /**
     * These overrides set the base screen's Done label, its up button, the up icon and the up
     * button's screen-reader text.
     */
    @Override
    protected int getDoneButtonText() { return R.string.button_invite; }
    @Override
    protected boolean showHomeAsUpEnabled() { return true; }
    @Override
    protected int getHomeUpIconDrawableResId() { return R.drawable.ic_ico_multiply_white; }
    @Override
    protected int getHomeUpContentDescription() { return R.string.screen_reader_navigation_cancel; }
}
