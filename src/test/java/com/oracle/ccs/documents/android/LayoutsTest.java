package com.oracle.ccs.documents.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.android.material.navigation.NavigationView;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Screens' layouts hold the views the code looks up, of the classes it casts them to: the sign-in
 * forms (LoginAccountFragment, BaseProfileEditFragment), the dashboard's shell (BaseActivity with
 * slideout_main, docs_list_activity inflated into content_frame) and a document list row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class LayoutsTest {

    private Context context;
    private LayoutInflater inflater;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.Theme_Oracle);
        inflater = LayoutInflater.from(context);
    }

    private <T extends View> T find(View root, int id, Class<T> type) {
        View v = root.findViewById(id);
        assertNotNull(context.getResources().getResourceEntryName(id), v);
        assertTrue(context.getResources().getResourceEntryName(id) + " is " + v.getClass(), type.isInstance(v));
        return type.cast(v);
    }

    @Test
    public void signInFormsHoldTheProfileFields() {
        for (int layout : new int[] {R.layout.signin_initial_login_layout, R.layout.add_account_layout}) {
            View root = inflater.inflate(layout, new FrameLayout(context), false);
            find(root, R.id.account_settings_server_edittext, EditText.class);
            find(root, R.id.account_settings_username_edittext, TextView.class);
            find(root, R.id.account_settings_password_edittext, EditText.class);
            find(root, R.id.account_settings_error_textview, TextView.class);
            find(root, R.id.oracle_button_ok_docs, Button.class);
            find(root, R.id.login_progress, ProgressBar.class);
            // animateView slides the right pane found inside the container
            find(find(root, R.id.signin_layout, View.class), R.id.signin_right_pane, View.class);
        }
        View login = inflater.inflate(R.layout.signin_initial_login_layout, null);
        find(login, R.id.athena_id_account_switcher, Button.class);
        find(login, R.id.privacy_policy_button, View.class);
        View add = inflater.inflate(R.layout.add_account_layout, null);
        find(add, R.id.account_settings_account_name_edittext, EditText.class);
        assertNull(add.findViewById(R.id.privacy_policy_button));
    }

    @Test
    public void dashboardShellHostsToolbarDrawerAndListContainer() {
        View root = inflater.inflate(R.layout.slideout_main, null);
        DrawerLayout drawer = find(root, R.id.drawer_layout, DrawerLayout.class);
        NavigationView nav = find(drawer, R.id.slideout_menu, NavigationView.class);
        assertNotNull(nav.getMenu().findItem(R.id.nav_dam_assets));
        find(nav.getHeaderView(0), R.id.nav_profile_name, TextView.class);
        find(nav.getHeaderView(0), R.id.nav_profile_avatar, ImageView.class);
        find(drawer, R.id.nav_account_layout, View.class);
        find(drawer, R.id.nav_settings, View.class);

        // BaseActivity inflates the toolbar into its stub, then the screen into content_frame
        ViewStub stub = find(root, R.id.toolbar_stub, ViewStub.class);
        stub.setLayoutResource(R.layout.toolbar);
        stub.inflate();
        Toolbar toolbar = find(root, R.id.toolbar, Toolbar.class);
        find(toolbar, R.id.spinner_toolbar, Spinner.class);
        RelativeLayout frame = find(root, R.id.content_frame, RelativeLayout.class);
        inflater.inflate(R.layout.docs_list_activity, frame);
        find(frame, R.id.list_container, FrameLayout.class);
        find(frame, R.id.color_stripe, View.class);
        find(root, R.id.osn_text_connection_status, TextView.class);
    }

    @Test
    public void documentRowHasThumbnailNameAndMoreAction() {
        ViewGroup row = (ViewGroup) inflater.inflate(R.layout.docs_item_list_row_list, new FrameLayout(context), false);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, row.getLayoutParams().height);
        find(row, R.id.oracle_thumbnail_layout, FrameLayout.class);
        find(row, R.id.oracle_thumbnail_image, ImageView.class);
        find(row, R.id.oracle_thumbnail_text, TextView.class);
        find(row, R.id.item_list_row_name, TextView.class);
        find(row, R.id.item_list_row_last_action, TextView.class);
        find(row, R.id.item_list_row_status, TextView.class);
        find(row, R.id.osn_row_action_more, ImageView.class);
    }
}
