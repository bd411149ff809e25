/*
 * Builds one row holding a TextView inside a ListView whose adapter always returns that row. It
 * checks that a click on the text, handled by ChatTextActionListener, reaches the list's
 * item-click listener with the row's position. setTags has to run before the click so the listener
 * has the row and position to report.
 */
package com.oracle.ccs.mobile.android.ui.listeners.rowactions;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A tap on a post's text in a list of posts (as the hashtag list has) opens that post, through the list's item click. */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ChatTextActionListenerTest {

    @Test
    public void tapOnAPostTextClicksItsRowAfterSetTags() {
        Application app = RuntimeEnvironment.getApplication();
        LinearLayout row = new LinearLayout(app);
        // The row carries the id and position tag that setTags and the listener work from.
        row.setId(R.id.osn_list_row);
        // Position 0 is what the item click is expected to report.
        row.setTag(R.id.osn_tag_position, 0);
        TextView text = new TextView(app);
        row.addView(text);
        ListView list = new ListView(app);
        list.setId(R.id.osn_listview);
        // The layout resource 0 is never used, because getView returns the prepared row.
        list.setAdapter(new ArrayAdapter<String>(app, 0, Collections.singletonList("Post")) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                return row;
            }
        });
        ConvHost.layout(list);
        // -1 means no item click has happened.
        int[] clicked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);

        // Must come before the click; it links the text view to its row.
        ChatTextActionListener.setTags(row, text);
        text.setOnClickListener(new ChatTextActionListener());
        text.performClick();
        // The click on the text must come back as an item click for position 0.
        assertEquals(0, clicked[0]);
    }
}
