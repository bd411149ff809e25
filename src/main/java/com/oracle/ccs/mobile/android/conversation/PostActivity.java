/*
 * An editor screen for writing a new post or reply in a conversation, or for editing an existing
 * one. Intent extras set its mode, title and starting text, and initializeViews relies on values
 * that initializeIntentExtras stores. Submitting reads the field through getPostText, shows a
 * blocking progress dialog and runs a create or edit task; the task callbacks then dismiss the
 * dialog and close the screen. Whether the conversation has outside participants comes from an
 * extra or from a background retrieval that shows a warning banner when it finishes. Back with
 * text in the field asks before discarding, and references come back as a result from another
 * activity.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.URLSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.MultiAutoCompleteTextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.async.ResultType;
import com.oracle.ccs.mobile.android.autocomplete.AutoCompleteTextUploadActivity;
import com.oracle.ccs.mobile.android.conversation.async.CreatePostTask;
import com.oracle.ccs.mobile.android.conversation.async.EditChatTask;
import com.oracle.ccs.mobile.android.conversation.ui.OutsidersWarningBanner;
import com.oracle.ccs.mobile.android.conversation.util.ChatHtml;
import com.oracle.ccs.mobile.android.ui.OsnTagHandler;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.ccs.mobile.android.ui.overlaymenu.Overlay;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;

public final class PostActivity extends AutoCompleteTextUploadActivity implements Overlay.OnActionItemClickListener
{
	/**
	 * Both groups are lazy, so group 1 is the first opening paragraph tag with its attributes and
	 * group 2 its content up to the first closing tag. Replacing with $2 unwraps only that
	 * paragraph, e.g. <p dir="ltr">a</p><p dir="ltr">b</p> becomes a<p dir="ltr">b</p>.
	 */
	private final static String pRegex = "(<p.*?>)(.*?)(</p>)";

	/**
	 * Plain starting text from the chat text extra; onCreate puts it in the field only when it is
	 * not blank.
	 */
	private String m_existingText;
	/**
	 * Set from an extra; when true, onCreate opens the reference picker at once.
	 */
	private boolean m_launchInsertReference;
	/**
	 * Only chooses between the new-message title and the reply title when not editing.
	 */
	private boolean m_bIsTopLevelPost;
	/**
	 * Switches to the edit path: HTML text loaded in initializeViews, HTML output from
	 * getPostText, EditChatTask instead of CreatePostTask, and edit wording in the discard dialog.
	 */
	private boolean m_bEditingExistingPost;
	private XPropertyInfo m_propertyInfo;
	/**
	 * One string resource used for both the action bar title and the window title.
	 */
	private int m_iActionBarTitleResource;

	/**
	 * Read from extras and sent back in the cancelled result when the user confirms a discard.
	 */
	private boolean m_isLongPressRectangle = false;

	/**
	 * Hides the connection status view when the layout has one, then rebuilds the options menu.
	 */
	@Override
	public void onConnectionRestored()
	{
		View vw = findViewById(R.id.osn_text_connection_status);
		if (vw != null)
		{
			vw.setVisibility(View.GONE);
		}
		invalidateOptionsMenu();
	}

	@Override
	protected final void addActionBarActions(final Menu menu)
	{
		// Submit is the only action this screen adds, and isActionVisible always reports it as
		// visible.
		this.addAction(menu, ActionButton.POST_SUBMIT, 2);
	}

	@Override
	protected final boolean isActionVisible(final ActionButton actionBarButton)
	{
		switch (actionBarButton)
		{
		case POST_SUBMIT:
			return true;
		default:
			return super.isActionVisible(actionBarButton);
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuItem, final ActionButton actionBarButton)
	{
		switch (actionBarButton)
		{
		case POST_SUBMIT:
			// While not connected, submitting raises the connection error instead of posting; in
			// both cases the menu event counts as handled.
			if (m_osnConnectionState != ConnectionState.CONNECTED)
			{
				this.raiseConnectionException();
			}
			else
			{
				this.onPostAttempt();
			}
			return true;
		default:
			return super.onOptionsItemSelected(menuItem, actionBarButton);
		}
	}

	/**
	 * Serves both buttons of the discard dialog: only Yes ends the screen with a cancelled result,
	 * and any button then dismisses the dialog.
	 */
	private final class DiscardPostListener implements DialogInterface.OnClickListener
	{

		@Override
		public void onClick(DialogInterface dialog, int which)
		{
			switch (which)
			{
			case DialogInterface.BUTTON_POSITIVE:
				if (m_isLongPressRectangle)
				{
					Intent returnIntent = new Intent();
					returnIntent.putExtra("osn.intent.annotation.long.press.rectangle", true);
					setResult(RESULT_CANCELED, returnIntent);
				}
				else
				{
					setResult(RESULT_CANCELED);
				}

				finish();
				break;
			default:
				break;
			}
			dialog.cancel();
		}

	}

	/**
	 * A nonzero title extra wins; otherwise edit mode gets the edit title, a top-level post the
	 * message title and a reply the reply title. It reads both mode flags, so they must already be
	 * set, and it also writes the field itself.
	 */
	private int getActionBarTitleResourceId(final Bundle extras)
	{
		m_iActionBarTitleResource = extras.getInt("osn.intent.title", 0);
		if (m_iActionBarTitleResource != 0)
		{
			return m_iActionBarTitleResource;
		}

		if (m_bIsTopLevelPost)
		{
			m_iActionBarTitleResource = (m_bEditingExistingPost) ? R.string.titlebar_chat_message_edit : R.string.titlebar_chat_message;
		}
		else
		{
			m_iActionBarTitleResource = (m_bEditingExistingPost) ? R.string.titlebar_chat_message_edit : R.string.titlebar_chat_reply;
		}

		return m_iActionBarTitleResource;
	}

	private void onPostAttempt()
	{
		final String commentText = getPostText();

		String commentWithoutSpace;
		if (m_bEditingExistingPost)
		{
			// In edit mode the text is HTML. It is reduced to plain text with non-breaking spaces
			// removed, so a post holding only "&nbsp;" still counts as blank.
			commentWithoutSpace = Html.fromHtml(commentText).toString().replace("\u00A0", "");
		}
		else
		{
			commentWithoutSpace = commentText;
		}
		// Blank input only shows a toast; nothing is sent and the screen stays open.
		if (StringUtil.isBlank(commentWithoutSpace))
		{
			Toast.makeText(PostActivity.this, R.string.post_blank_warning, Toast.LENGTH_LONG).show();
		}
		else
		{
			// The bundle gets the text as returned by getPostText, with markup and spaces intact;
			// only the blank check used the stripped copy.
			final Bundle postExtra = getBundleForAsyncTask(commentText);

			// The dialog cannot be cancelled, so it blocks further input until one of the async
			// callbacks dismisses it.
			m_progressDialog = ProgressDialog.show(PostActivity.this, // context
					null, // title
					getString(R.string.post_progress_message), // message
					true,// indeterminate
					false);// cancellable

			hideSoftKeyboard(m_commentText);
			onPost(postExtra);
		}
	}

	/**
	 * Returns the text to post. When editing an existing post, or when links remain in the text,
	 * it returns HTML; otherwise plain text. Mention links are removed when the mentions feature
	 * is disabled.
	 */
	private String getPostText()
	{
		String strText = null;
		if (m_bEditingExistingPost)
		{
			final Spannable span = m_commentText.getText();
			final URLSpan[] urls = span.getSpans(0, m_commentText.getText().length(), URLSpan.class);
			if (!FeatureFlag.isMentionsFeatureEnabled())
			{
				if ((urls != null) && (urls.length > 0))
				{
					for (final URLSpan urlSpan : urls)
					{
						if ((urlSpan.getURL() != null)
								&& ((urlSpan.getURL().contains("wag:mentions:user")) || (urlSpan.getURL().contains("wag:mentions:members"))))
						{
							// Removing the span keeps the visible mention text but drops its link,
							// so the mention is posted as plain words.
							span.removeSpan(urlSpan);
						}
					}
				}
			}

			strText = Html.toHtml(m_commentText.getText());

			// The length check keeps substring from failing on output shorter than two characters;
			// the unwrap runs only when the HTML starts with a paragraph tag.
			if (strText.length() > 1 && strText.substring(0, 2).equals("<p"))
			{
				final Pattern p = Pattern.compile(pRegex);
				final Matcher m = p.matcher(strText);

				strText = m.replaceFirst("$2");
			}
		}
		else
		{
			final Spannable span = m_commentText.getText();
			final URLSpan[] urls = span.getSpans(0, m_commentText.getText().length(), URLSpan.class);
			if (!FeatureFlag.isMentionsFeatureEnabled())
			{
				if ((urls != null) && (urls.length > 0))
				{
					for (URLSpan urlSpan : urls)
					{
						if ((urlSpan.getURL() != null)
								&& ((urlSpan.getURL().contains("wag:mentions:user")) || (urlSpan.getURL().contains("wag:mentions:members"))))
						{
							span.removeSpan(urlSpan);
						}
					}
				}
			}
			// Spans are queried again after any removals, so only links that remain decide between
			// HTML and plain text.
			final URLSpan[] allUrls = span.getSpans(0, m_commentText.getText().length(), URLSpan.class);
			if ((allUrls != null) && (allUrls.length > 0))
			{
				strText = Html.toHtml(m_commentText.getText());
			}
			else
			{
				strText = m_commentText.getText().toString();
			}
		}
		return strText;
	}

	/**
	 * The mode flag alone picks the task; both receive the same bundle.
	 */
	private void onPost(final Bundle bundle)
	{
		if (!m_bEditingExistingPost)
		{
			new CreatePostTask(this).execute(bundle);
		}
		else
		{
			new EditChatTask(this).execute(bundle);
		}
	}

	/**
	 * Base handling runs first; for the two post tasks the progress dialog is dismissed and the
	 * screen stays open with the text intact.
	 */
	@Override
	public void onAsyncTaskError(final int identifier, final ResultType resultType, final Bundle inputExtra, final Exception exception, final int responseCode)
	{
		super.onAsyncTaskError(identifier, resultType, inputExtra, exception, responseCode);

		if (identifier == R.id.osn_callback_id_asynctask_edit_post || identifier == R.id.osn_callback_id_asynctask_new_post)
		{
			if (m_progressDialog != null && m_progressDialog.isShowing())
			{
				m_progressDialog.dismiss();
				m_progressDialog = null;
			}
		}
	}

	/**
	 * A successful create or edit closes the screen without setting a result; responses from other
	 * tasks go to the base class.
	 */
	@Override
	public void onAsyncTaskResponse(final int identifier, final Bundle extras)
	{
		if (identifier == R.id.osn_callback_id_asynctask_edit_post || identifier == R.id.osn_callback_id_asynctask_new_post)
		{
			if (m_progressDialog != null && m_progressDialog.isShowing())
			{
				m_progressDialog.dismiss();
				m_progressDialog = null;
			}

			finish();
		}
		else
		{
			super.onAsyncTaskResponse(identifier, extras);
		}
	}

	@Override
	protected void initializeSavedInstanceState(Bundle savedInstanceState)
	{
		super.initializeSavedInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// When given, the plain chat text replaces whatever the field holds.
		if (StringUtil.isNotBlank(m_existingText))
		{
			m_commentText.setText(m_existingText);
		}
		if (m_launchInsertReference)
		{
			startInsertReference();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// show the keyboard when the activity is resumed
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}

	/**
	 * The keyboard is shown on resume and hidden here using the comment field's window token.
	 */
	@Override
	protected void onPause()
	{
		super.onPause();
		((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(m_commentText.getWindowToken(), 0);
	}

	@Override
	protected final boolean isEditor()
	{
		return true;
	}

	@Override
	protected final void initializeIntentExtras(final Bundle extras)
	{
		super.initializeIntentExtras(extras);
		m_existingText = extras.getString("osn.intent.chat.text");
		m_launchInsertReference = extras.getBoolean("osn.intent.chat.insert.reference", false);
		// Ids default to 0 when absent; a zero conversation id makes the retrieval task skip the
		// server call.
		m_lChatId = extras.getLong("osn.intent.chat.id", 0L);
		m_propertyInfo = (XPropertyInfo) extras.getSerializable("osn.intent.property.info");
		m_bIsTopLevelPost = extras.getBoolean("osn.intent.conversation.is.top.level.chat", false);
		m_bEditingExistingPost = extras.getBoolean("osn.intent.conversation.is.post.edit", false);
		m_lConversationId = extras.getLong("osn.intent.conversation.id", 0L);
		// Must follow the reads of the two mode flags, because the title derivation uses them.
		m_iActionBarTitleResource = this.getActionBarTitleResourceId(extras);

		// Use the outsiders flag if it was passed in; otherwise retrieve the conversation
		// in the background to find out.
		if (extras.containsKey("osn.intent.conversation.has.outsiders"))
		{
			m_outsidersLurking = extras.getBoolean("osn.intent.conversation.has.outsiders");
		}

		// Null means the outsiders state is still unknown, so the conversation is fetched in the
		// background to learn it.
		if ((m_outsidersLurking == null))
		{
			final XObjectID conversationId = XObjectID.valueOf(m_lConversationId);
			final ConversationRetrievalTask conversationAsyncTask = new ConversationRetrievalTask(conversationId);
			conversationAsyncTask.execute();
		}

		m_isLongPressRectangle = extras.getBoolean("osn.intent.annotation.long.press.rectangle", false);
	}

	@Override
	protected final void initializeViews()
	{
		// set the action bar title
		m_actionBar.setTitle(m_iActionBarTitleResource);

		// set the activity title as well
		setTitle(m_iActionBarTitleResource);

		// The field must be found before the autocomplete setup and the edit text loading below
		// use it.
		m_commentText = (MultiAutoCompleteTextView) findViewById(R.id.comment_text);

		initializeAutoCompleteCommentText();

		if (m_bEditingExistingPost)
		{
			String htmlText = getIntent().getExtras().getString("osn.intent.chat.edit.text.html");
			// OsnTagHandler is passed to the HTML parser for tags it does not handle on its own.
			Spanned spanned = Html.fromHtml(htmlText, null, new OsnTagHandler());
			m_commentText.setText(spanned);
			// Placing the cursor at the end lets the user keep typing after the loaded text.
			m_commentText.setSelection(m_commentText.getText().length());

			// When the original holds markup, a warning dialog is shown with a single OK button.
			if (ChatHtml.hasHtmlMarkup(htmlText))
			{
				showRichTextEditAlert();
			}
		}

		m_commentText.requestFocus();

		final InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Forces the keyboard up together with the focus request above.
		imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

		// Setup the warning about Outsiders lurking
		final View root = findViewById(R.id.comment_post_outsiders_warning);
		m_outsidersWarning = new OutsidersWarningBanner(root, m_lConversationId, true);

		// We already have that information, show the warning dialog
		if ((m_outsidersLurking != null) && m_outsidersLurking)
		{
			m_outsidersWarning.show(m_handler);
		}

		ImageButton mentionBtn = (ImageButton) this.findViewById(R.id.osn_actionbar_id_insert_reference);
		// Clicks on the insert-reference button go to this activity's click listener.
		mentionBtn.setOnClickListener(this);
	}

	private void showRichTextEditAlert()
	{
		new AlertDialog.Builder(PostActivity.this).setTitle(R.string.warning_dialog_title).setMessage(R.string.edit_richtext_warning)
				.setPositiveButton(R.string.button_ok, null).show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only a non-cancelled result for request code 950 is handled here; every other result
		// goes to the base class.
		if (resultCode == RESULT_CANCELED)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		if (requestCode != 950)
		{
			super.onActivityResult(requestCode, resultCode, data);
			return;
		}
		addReferenceToCommentText(data);
	}

	private String getSpannedString()
	{
		return ChatHelper.getSpannedString(m_commentText.getText(), true);
	}

	/**
	 * Rebuilds the whole field from HTML: the current content, then the reference with a trailing
	 * space, so the reference always goes at the end whatever the cursor position.
	 */
	private void addReferenceToCommentText(Intent data)
	{
		// keeping the trailing space
		String referenceText = data.getExtras().getString("osn.intent.internal.reference") + " ";
		String textInHtml = getSpannedString();
		// go for inserting it after the last reference
		boolean lastElementIsReference = textInHtml.endsWith("</a>");
		// If the text ends with a link, a space is added first so the new reference does not run
		// into it.
		if (lastElementIsReference)
		{
			textInHtml += " ";
		}
		Spanned preText = Html.fromHtml(textInHtml + referenceText, null, null);

		m_commentText.setText(preText);
		m_commentText.setSelection(m_commentText.getText().length());

		showSoftKeyboard();
	}

	/**
	 * A blank field closes straight away; otherwise a Yes/No dialog asks, worded for edit or new
	 * post.
	 */
	@Override
	public void onBackPressed()
	{
		if (StringUtil.isBlank(m_commentText.getText().toString()))
		{
			super.onBackPressed();
		}
		else
		{
			final DiscardPostListener discardPostListener = new DiscardPostListener();

			new AlertDialog.Builder(PostActivity.this).setTitle(R.string.warning_dialog_title)
					.setMessage(m_bEditingExistingPost ? R.string.conversation_post_edit_discard : R.string.conversation_post_discard)
					.setPositiveButton(R.string.button_yes, discardPostListener).setNegativeButton(R.string.button_no, discardPostListener).show();
		}
	}

	/**
	 * Returns 0; the title comes from m_iActionBarTitleResource, which initializeViews applies.
	 */
	@Override
	protected final int getActionBarTitleResourceId()
	{
		return 0;
	}

	@Override
	protected final boolean isNavigationMenuSupported()
	{
		return false;
	}

	@Override
	protected final int getLayoutResourceId()
	{
		return R.layout.comment_post;
	}

	/**
	 * Overlay item clicks are consumed and do nothing.
	 */
	@Override
	public final boolean onActionItemClick(final Overlay source, final int actionId, final int position)
	{
		return true;
	}

	@Override
	protected final boolean isDarkGrayDialogActivity()
	{
		return true;
	}

	/**
	 * Retrieves the conversation to find out whether it has outside participants, and shows the
	 * outsiders warning if so.
	 */
	private final class ConversationRetrievalTask extends PooledAsyncTask<Void, Void, XConversationGetInfo>
	{
		private final XObjectID m_conversationId;

		private ConversationRetrievalTask(final XObjectID conversationId)
		{
			m_conversationId = conversationId;
		}

		/**
		 * Returns null when the id is missing or zero, or when the call fails; the failure is
		 * logged and not rethrown.
		 */
		@Override
		protected XConversationGetInfo doInBackground(final Void... params)
		{
			XConversationGetInfo conversationResponse = null;
			if ((m_conversationId != null) && (m_conversationId.toLong() != 0L))
			{
				try
				{
					final XConversationModule.Server module = Welvatec.getAPI().call(XConversationModule.Server.class);
					conversationResponse = module.getConversation(m_conversationId);
				}
				catch (Exception e)
				{
					s_logger.log(Level.SEVERE, "Unable to retrieve the conversation in order to warn about Outsiders before posting", e);
				}
			}

			return conversationResponse;
		}

		/**
		 * A null result leaves m_outsidersLurking unchanged and shows nothing; otherwise it stores
		 * the flag and shows the banner when outsiders are present.
		 */
		@Override
		protected void onPostExecute(final XConversationGetInfo result)
		{
			super.onPostExecute(result);
			if (result == null)
			{
				return;
			}

			m_outsidersLurking = result.ConversationInfo.IsOutsideParticipants;

			if (result.ConversationInfo.IsOutsideParticipants)
			{
				m_outsidersWarning.show(m_handler);
			}
		}
	}

}
