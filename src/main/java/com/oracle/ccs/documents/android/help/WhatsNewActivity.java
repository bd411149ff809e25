package com.oracle.ccs.documents.android.help;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.oracle.ccs.documents.android.BaseFragmentActivity;
import com.oracle.ccs.documents.android.application.PreferenceKeys;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Arrays;

/**
 * Activity to show the 'What's New' list.
 */
public class WhatsNewActivity extends BaseFragmentActivity {

    /*
     * Are there any What's New items to display?
     */
    public static boolean areThereWhatsNewItems(final Context context) {
        // The array is looked up by name at runtime, so a build without whats_new_labels still
        // compiles and reports no items. getIdentifier returns 0 when the name is not found.
        String[] items = null;

        final int id = context.getResources().getIdentifier("whats_new_labels", "array", context.getPackageName());
        if (id != 0) { //0 id means 'not found'
            items = context.getResources().getStringArray(id);
        }

        return items != null && items.length > 0;
    }

    /**
     * False if the user turned the list off or no labels exist; true only when both checks pass.
     */
    public static boolean displayWhatsNewItems(final Context context) {
        //check to see if the display-ability has been turned off
        if (!PreferenceKeys.getDisplayWhatsNewList(context)) {
            return false;
        }

        //check to see if there are any items in the list
        return areThereWhatsNewItems(context);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whats_new);

        // Starts empty rather than null so Arrays.asList still works when the array resource is
        // missing.
        String[] items = {};

        //Is there a what's new labels array?
        final int id = getResources().getIdentifier("whats_new_labels", "array", getPackageName());
        if (id != 0) { //0 id means 'not found'
            items = getResources().getStringArray(id);
        }

        // This is the only place the list gets switched off. It is attached to the button on the
        // last row.
        final View.OnClickListener onBtnListener = new View.OnClickListener() {

            @Override
            public void onClick(final View view) {
                PreferenceKeys.setDisplayWhatsNewList(WhatsNewActivity.this, false);
                finish();
            }

        };

        final ListView whatsNewList = (ListView) findViewById(R.id.whats_new_list);
        // Lets the button inside a row take focus even though the rows themselves are not
        // selectable.
        whatsNewList.setItemsCanFocus(true);
        whatsNewList.setAdapter(new WhatsNewListAdapter(this, onBtnListener, Arrays.asList(items)));

        /*
         * Note: we need to prevent the user from being able to dismiss this activity by touching outside its bounds.
         * If we don't do this then the user will not be able to set its preference to not display any more.
         */
        setFinishOnTouchOutside(false);
    }

}
