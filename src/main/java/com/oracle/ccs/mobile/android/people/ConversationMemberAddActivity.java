/*
 * Lets the user pick users or groups to add to an existing conversation, then starts the request
 * that adds them. onCreate reads the conversation id and existing member ids from the intent and
 * loads the config settings before setContentView, because setContentView triggers
 * onContentChanged, which needs both to build the search adapter for the members field. Every text
 * change scans the chips and posts either showing or hiding an external-user banner, which is
 * inflated lazily from a ViewStub. Done turns the chips into a Bundle of ids and login names and
 * runs AddConversationMembersTask. It then finishes at once with RESULT_OK and the count, or
 * finishes as cancelled when no usable chips exist.
 */
package com.oracle.ccs.mobile.android.people;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.oracle.ccs.documents.android.users.MembershipSettings;
import com.oracle.ccs.documents.android.DoneDiscardActivity;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.mobile.android.async.IAsyncTaskCallback;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.conversation.async.AddConversationMembersTask;
import com.oracle.ccs.mobile.android.ui.widgets.ClickSpan;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.system.ConfigSettingList;
import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

/**
 * This activity allows the user the select one or more users or groups to add to a conversation.
 */
public class ConversationMemberAddActivity extends DoneDiscardActivity
		implements IAsyncTaskCallback, TextWatcher {

	/**
	 * Static and created without a looper, so it is bound to the looper of the thread that loads
	 * this class and is shared by every instance; banner changes are posted through it instead of
	 * being run inside the text and click callbacks.
	 */
	protected final static Handler m_handler = new Handler();

	/**
	 * Inflated at most once; once inflated, the stub leaves the view hierarchy, which is why later
	 * calls go through externalUserBanner instead.
	 */
	ViewStub externalUserBannerStub;
	protected View externalUserBanner = null;

	/**
	 * Posted on the bus by ConversationMembersEditTextView when an external user is picked from
	 * the suggestions.
	 */
	public static final class ExternalUserWarningEvent {
	}

	protected ConversationMembersEditTextView members;

	protected List<Long> m_existingMemberIDs;

	private long m_lConversationId;

	protected ConfigSettingList systemSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		// Without extras, the conversation id stays 0 and m_existingMemberIDs stays null when it
		// is handed to the adapter.
		if (intent != null && intent.getExtras() != null) {
			initializeIntentExtras(intent.getExtras());
		}
		// Must run before setContentView, since onContentChanged reads systemSettings.
		systemSettings = CloudDocumentsApplication.getCurrentConfigSettings(this);
		setContentView(R.layout.people_add_members);
		initializeActionBar();
		initializeViews();

		// Paired with the unregister in onDestroy; onExternalUserWarningEvent is the subscriber.
		BusProvider.eventBus().register(this);
	}

	@Override
	protected int getHomeUpIconDrawableResId() {
		return R.drawable.ic_ico_multiply_white;
	}

	@Override
	protected int getHomeUpContentDescription() {
		return R.string.screen_reader_navigation_cancel;
	}

	@Override
	protected boolean showHomeAsUpEnabled() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		BusProvider.eventBus().unregister(this);
	}

	protected void initializeViews() {
		externalUserBannerStub = (ViewStub) findViewById(R.id.external_user_stub);
	}

	/**
	 * Shows the banner that warns the user that he is selecting external users.
	 */
	public void showExternalUserWarning() {
		if(externalUserBannerStub == null) {
			return;
		}
		if (externalUserBanner == null) {
			// ViewStub.inflate can only succeed once, so the null check above keeps repeated
			// warnings reusing the same banner view.
			externalUserBanner = externalUserBannerStub.inflate();
			if(externalUserBanner == null) {
				return;
			}
			ImageView closeBanner = (ImageView) externalUserBanner.findViewById(R.id.external_user_close);
			closeBanner.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					externalUserBanner.setVisibility(View.GONE);
				}
			});

			TextView text = (TextView) externalUserBanner.findViewById(R.id.external_user_banner_text);
			ConfigSettingList settings = CloudDocumentsApplication.getCurrentConfigSettings(this);
			String membershipList = settings.getCustomMembershipListMessage();
			// A custom membership message from the settings wins over the built-in text; the
			// removal sentence is always appended, and ClickSpan makes the text clickable.
			membershipList = StringUtil.isNotEmpty(membershipList)
					? membershipList
					: getText(R.string.external_user_conversation_add_member).toString();
			membershipList += " " + getString(R.string.external_user_conversation_add_member_remove);
			ClickSpan.clickify(text, membershipList, new ClickSpan.OnClickListener() {
				@Override
				public void onClick() {
					// Removing the external chips edits the text, so afterTextChanged runs again,
					// finds no external user and hides the banner.
					m_handler.post(() -> members.removeExternalUserChips());
				}
			});
		}
		externalUserBanner.setVisibility(View.VISIBLE);
	}

	@Override
	public Context getContext() {
		return this;
	}

	@Override
	public void onContentChanged() {
		super.onContentChanged();
		members = (ConversationMembersEditTextView) findViewById(R.id.members_field);
		ProgressBar progressBar = (ProgressBar) findViewById(R.id.osn_progressbar);
		final boolean allowExternalUsers = systemSettings.getExternalUsersEnabled();
		final boolean typeAheadSearchEnabled = systemSettings.getTypeAheadSearchEnabled();

		final boolean performExternalUserSearch = allowExternalUsers && typeAheadSearchEnabled;
		// The edit view later takes this progress bar as its loading indicator in setAdapter.
		ConversationMemberSearchAddAdapter adapter = new ConversationMemberSearchAddAdapter(this, m_existingMemberIDs,
				progressBar, new MembershipSettings(this));

		members.setAdapter(adapter);
		members.setHint(R.string.conversation_members_field_hint);

		// add a listener to handle displaying warning for external user contacts.
		members.addTextChangedListener(this);

		LabelFocusListener.install(members);
	}

	@Override
	public void onDone() {
		performAdd();
	}

	@Override
	protected int getActionBarTitleResourceId() {
		return R.string.titlebar_add_members;
	}

	@Override
	protected int getDoneButtonText() {
		return R.string.button_add;
	}

	protected void initializeIntentExtras(Bundle extras) {
		m_lConversationId = extras.getLong("osn.intent.conversation.id");
		long[] members = extras.getLongArray("osn.intent.conversation.member.ids");

		m_existingMemberIDs = new ArrayList<Long>();
		for (long id : members) {
			m_existingMemberIDs.add(id);
		}

	}

	protected Bundle getExtrasForAdd() {
		Bundle extras = new Bundle();

		// getUsers returns null if any chip has the invalid id, so a single typed name that
		// matched nothing cancels the whole add; for example, two picked users plus one free-text
		// name cancel it.
		SearchMember[] users = members.getUsers();
		if (users != null && users.length != 0) {
			long userIds[] = new long[users.length];
			String names[] = new String[users.length];

			for (int i = 0; i < users.length; i++) {
				SearchMember user = users[i];

				userIds[i] = user.Id;
				names[i] = user.LoginName;

				ConversationMemberSearchAddAdapter.log(user.toString());
			}

			extras.putLongArray("osn.intent.conversation.member.ids.add", userIds);
			extras.putStringArray("osn.intent.conversation.member.names.add", names);
			return extras;
		} else {
			// Returning null tells performAdd to stop, since the activity is already finishing.
			setResult(DoneDiscardActivity.RESULT_CANCELED);
			finish();
			return null;
		}

	}

	private void performAdd() {
		Bundle extras = getExtrasForAdd();
		if (extras == null) {
			return;
		}

		extras.putLong("osn.intent.conversation.id", m_lConversationId);

		// The activity does not wait for the task: returnResults finishes right away, and the
		// async callbacks below do nothing.
		AddConversationMembersTask task = new AddConversationMembersTask(this);
		task.execute(extras);

		returnResults();
	}

	protected void returnResults() {
		Intent intent = new Intent();
		// Not null here, because getExtrasForAdd has just succeeded with the same chips.
		intent.putExtra("osn.intent.conversation.member.added.size", members.getUsers().length);
		setResult(RESULT_OK, intent);

		finish();
	}

	@Override
	public void onAsyncTaskError(int taskId, ResultType errorCode, Bundle data, Exception error,
			int statusCode) {
	}

	@Override
	public void onAsyncTaskResponse(int taskId, Bundle responseData) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// A null result (no chips, or any unmatched chip) also counts as no external user, so the
		// banner is hidden in that case.
		SearchMember[] users = members.getUsers();
		boolean showExternalUserWarning = false;
		if (users != null && users.length > 0) {
			for (SearchMember user : users) {
				if (user.ExternalUser) {
					showExternalUserWarning = true;
					break;
				}
			}
		}
		if (showExternalUserWarning) {
			m_handler.post(() -> showExternalUserWarning());
		} else if (externalUserBanner != null) {
			m_handler.post(new Runnable() {
				@Override
				public void run() {
					externalUserBanner.setVisibility(View.GONE);
				}
			});
		}
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	};

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	};

	/**
	 * Called by otto with the event that is raised when an external user is selected. The warning itself is handled
	 * in {@link #afterTextChanged(Editable)}, so nothing is done here.
	 * 
	 * @param event
	 */
	@Subscribe
	public void onExternalUserWarningEvent(ExternalUserWarningEvent event) {
	}
}
