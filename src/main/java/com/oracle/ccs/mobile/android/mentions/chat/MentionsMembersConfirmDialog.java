/*
 * Shows a confirmation dialog with a Send button, an Edit message button and a don't-show-again
 * checkbox, and reports the user's choice to a registered Callback. Either button runs the same
 * sequence. The callback is notified first, if one is set. A checked box then stores false under
 * members_mention_show_warning_message in the default shared preferences. Finally the dialog is
 * dismissed. The checkbox is looked up in onViewCreated, so cancel and doOk expect the view to
 * exist already.
 */
package com.oracle.ccs.mobile.android.mentions.chat;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.webcenter.cloud.documents.android.R;

/**
 * Fragment which displays a confirm dialog to be shown to the users when a
 * mention is added within the context of the members of a document
 */
public class MentionsMembersConfirmDialog extends BaseDialogFragment {

    private Callback callback;
    private CheckBox dontShow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPositiveButton(R.string.mentions_warning_button_send);
        setNegativeButton(R.string.mentions_warning_button_edit_message);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mentions_members_dialog_fragment, container, false /* attachToRoot */);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        dontShow = (CheckBox) view.findViewById(R.id.mentions_members_modal_checkbox);
    }

    /**
     * Optional: with no handler set, both buttons still save the preference and dismiss the
     * dialog.
     */
    public void setDialogResultHandler(Callback callback) {
        this.callback = callback;
    }

    @Override
    public void cancel() {
        // The base cancel runs before the callback, so the handler sees the dialog already
        // cancelled but not yet dismissed.
        super.cancel();
        if (callback != null) {
            callback.onCancel();
        }
        updatePreferenceAndDismissDialog();
    }

    @Override
    public void doOk() {
        if (callback != null) {
            callback.onDone();
        }
        updatePreferenceAndDismissDialog();
    }

    private void updatePreferenceAndDismissDialog() {
        // An unchecked box writes nothing, which leaves any earlier preference value as it is.
        if (dontShow.isChecked()) {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("members_mention_show_warning_message", false).apply();
        }

        getDialog().dismiss();
    }

    // Receives the result of the dialog
    public interface Callback {

        public void onDone();
        public void onCancel();
    }
}
