/*
 * Exercises the preview's annotation mode under Robolectric, using servers started for a signed-in
 * session. The first test has a second user pin the picture over HTTP. The signed-in user then
 * places a pin with a comment and reads the stored pin back from the server. The test narrows the
 * shown pins with the author filter, replies through the pin's popup, and deletes the pin by
 * deleting its post in the conversation screen. The other two tests check which page editor enters
 * annotating mode on a two-page scan, and that the pin tool toggles on a drawing.
 */
package com.oracle.ccs.documents.android.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.item.DocsHost;
import com.oracle.ccs.documents.android.preview.document.annotations.AnnotationsFilterDialog;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationEditView;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.PushPinAnnotationView;
import com.oracle.ccs.documents.android.preview.document.bitmap.PreviewImageView;
import com.oracle.ccs.mobile.android.conversation.ConvHost;
import com.oracle.ccs.mobile.android.conversation.ConversationFragmentActivity;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import oracle.webcenter.sync.data.Annotation;
import oracle.webcenter.sync.data.AnnotationInfoOIT;
import standin.StandInServers;
import standin.social.SocialServer;

/**
 * A pin with a comment is put at a point of a picture in the preview's annotation mode; it starts the file's
 * conversation. The annotations are then filtered by their author; a reply is written on the pin, and the pin is deleted
 * by deleting its post in the conversation. On a two-page scan only the shown page takes a pin; on a drawing the pin
 * tool's second tap stops the pin.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class AnnotationsTest {

    private StandInServers m_servers;

    @After
    public void stop() {
        if (m_servers != null) {
            m_servers.stop();
        }
    }

    @Test
    public void pinsACommentOnAPicture() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        String guid = m_servers.content().addFile("casey", null, "photo.png", AppHost.picture("png", 200, 150));
        // robin, who may view the picture, pinned it first
        m_servers.content().share(guid, "robin", "viewer");
        // The second user's annotation is created on page 1 directly through the server's
        // IdcService endpoint, so the preview later reads two annotations, that one and the one
        // placed here; its info string is sent as it stands.
        HttpURLConnection robin = (HttpURLConnection) new URL(m_servers.url() + "/documents/mobile/android?IdcService=CREATE_ANNOTATION"
                + "&item=fFileGUID:" + guid + "&dPageNumber=1&dAnnotationInfo=OIT;PUSHPIN;0,150,150,150,150").openConnection();
        // HTTP Basic authentication: the header carries user:password in Base64; getResponseCode
        // is what sends the request.
        robin.setRequestProperty("Authorization", "Basic " + Base64.getEncoder().encodeToString("robin:robin-pass-2".getBytes("UTF-8")));
        assertEquals(200, robin.getResponseCode());
        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "photo.png");

        // annotation mode is offered once the file's annotations are read, then the pin tool
        assertTrue(AppHost.waitFor(() -> visible(preview, R.id.athena_id_action_annotation_mode)));
        AppHost.clickMenu(preview, R.id.athena_id_action_annotation_mode);
        AppHost.waitFor(() -> AppHost.shown(preview, R.id.annotations_bottom_toolbar_create_pushpin_annotation));
        preview.findViewById(R.id.annotations_bottom_toolbar_create_pushpin_annotation).performClick();
        // The editor is looked up anew on each poll, because it may not be in the view tree until
        // the pin tool is on.
        AppHost.waitFor(() -> editor(preview.getWindow().getDecorView()) != null && editor(preview.getWindow().getDecorView()).isInAnnotatingMode());

        // a tap at the picture's point (50, 100) places the pin and asks for its comment
        AnnotationEditView editor = editor(preview.getWindow().getDecorView());
        float[] point = {50, 100};
        Matrix shown = PreviewHost.views(preview, PreviewImageView.class).get(0).getImageMatrix();
        // mapPoints rewrites the array in place through the image matrix, turning picture pixels
        // into view coordinates; for example, a matrix scaling by 2 and shifting by (10, 0) turns
        // (50, 100) into (110, 200), so the tap lands on the same spot of the picture however it
        // is fitted.
        shown.mapPoints(point);
        // A down and an up at the same point make one tap, which the editor takes as the pin's
        // place.
        touch(editor, MotionEvent.ACTION_DOWN, point);
        touch(editor, MotionEvent.ACTION_UP, point);
        // popup() returns the latest popup window, so it is read again on each use; here it is the
        // new pin's comment box.
        AppHost.waitFor(() -> popup() != null && popup().isShowing());
        ((TextView) popup().getContentView().findViewById(R.id.comment_text)).setText("look here");
        popup().getContentView().findViewById(R.id.button_post).performClick();

        TextView count = preview.findViewById(R.id.annotations_stepper_count);
        // The count reads 2: the second user's pin and the one just posted.
        assertTrue(AppHost.waitFor(() -> preview.getString(R.string.annotations_count_string, "2").equals(count.getText().toString())));
        // Posting the first pin's comment started a conversation for the file on the social
        // server.
        assertTrue(SocialServer.of(m_servers.server()).conversations("casey").contains("photo"));
        // stored at that point of the picture, in twips (15 a pixel at 96 dpi)
        Annotation mine = caseys(guid);
        AnnotationInfoOIT pin = (AnnotationInfoOIT) mine.getAnnotationInfo();
        // 50 px × 15 = 750 and 100 px × 15 = 1500; the delta of 15 allows one pixel of rounding
        // through the matrix.
        assertEquals(750, pin.getLeft(), 15);
        assertEquals(1500, pin.getTop(), 15);

        // the filter keeps casey's pins alone
        preview.findViewById(R.id.annotations_bottom_toolbar).findViewById(R.id.annotation_action_view_filters).performClick();
        // The dialog's view is made after the click, so both the fragment and its view are polled
        // for.
        AppHost.waitFor(() -> filter(preview) != null && filter(preview).getView() != null);
        View dialog = filter(preview).getView();
        RecyclerView authors = dialog.findViewById(android.R.id.list);
        AppHost.waitFor(() -> authors.getChildCount() == 2);
        for (int i = 0; i < authors.getChildCount(); i++) {
            View row = authors.getChildAt(i);
            // The second user's row is matched by the start of its displayed name; clicking it is
            // what leaves only the signed-in user's pins shown once OK is pressed.
            if (((TextView) row.findViewById(R.id.item_list_row_name)).getText().toString().startsWith("Robin Lee")) {
                row.performClick();
            }
        }
        dialog.findViewById(R.id.oracle_button_ok_docs).performClick();
        // With the filter applied, the count falls to 1 and a single pin view remains.
        assertTrue(AppHost.waitFor(() -> preview.getString(R.string.annotations_count_string, "1").equals(count.getText().toString())));
        assertEquals(1, PreviewHost.views(preview, PushPinAnnotationView.class).size());

        // a reply to the tapped pin's post joins the pin's conversation
        PreviewHost.views(preview, PushPinAnnotationView.class).get(0).performClick();
        // The tap on the pin opens a popup with its post; it is polled until that popup offers the
        // reply action.
        AppHost.waitFor(() -> popup().isShowing() && popup().getContentView().findViewById(R.id.osn_row_action_reply) != null);
        popup().getContentView().findViewById(R.id.osn_row_action_reply).performClick();
        ((TextView) popup().getContentView().findViewById(R.id.comment_text)).setText("agreed");
        popup().getContentView().findViewById(R.id.button_post).performClick();
        // The conversation id stored with the annotation is numeric text, parsed into the key the
        // social server's replies are looked up by.
        long conversation = Long.parseLong(mine.getConversationId());
        assertTrue(AppHost.waitFor(() -> SocialServer.of(m_servers.server()).replies(conversation).contains("agreed")));

        // in the post's conversation, deleting the post deletes the pin
        popup().getContentView().findViewById(R.id.osn_row_action_goto_conversation).performClick();
        // The conversation action starts a ConversationFragmentActivity from the preview; its
        // posts fragment is taken so the post can be acted on.
        BaseConversationFragment posts = ConvHost.posts(ConvHost.next(preview, ConversationFragmentActivity.class));
        AppHost.waitFor(() -> ConvHost.texts(posts).contains("look here"));
        posts.handleDeleteAction(ConvHost.texts(posts).indexOf("look here"));
        DocsHost.confirm();
        // Once the server no longer lists an annotation by the signed-in user, caseys returns
        // null.
        assertTrue(AppHost.waitFor(() -> caseys(guid) == null));
        // back in the preview, which still shows casey's pins alone, none is left
        PreviewHost.back(preview);
        // The filter still hides the second user's pin, so the count reads 0 rather than 1.
        assertTrue(AppHost.waitFor(() -> preview.getString(R.string.annotations_count_string, "0").equals(count.getText().toString())));
        assertTrue(PreviewHost.views(preview, PushPinAnnotationView.class).isEmpty());
    }

    @Test
    public void pinsOnTheShownPageAlone() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        // Two 40 by 30 pages, written as one TIFF by FilePreviewTest's helper in this package.
        m_servers.content().addFile("casey", null, "scan.tiff", FilePreviewTest.tiff(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB),
                new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB)));
        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "scan.tiff");
        View screen = preview.getWindow().getDecorView();
        // the pager holds the second page beside the first, each with its own editor
        assertTrue(AppHost.waitFor(() -> visible(preview, R.id.athena_id_action_annotation_mode) && editors(screen, new ArrayList<>()).size() == 2));

        AppHost.clickMenu(preview, R.id.athena_id_action_annotation_mode);
        AppHost.waitFor(() -> AppHost.shown(preview, R.id.annotations_bottom_toolbar_create_pushpin_annotation));
        preview.findViewById(R.id.annotations_bottom_toolbar_create_pushpin_annotation).performClick();
        // editor returns the first editor in depth-first order, which is enough to show the pin
        // tool took effect somewhere.
        assertTrue(AppHost.waitFor(() -> editor(screen) != null && editor(screen).isInAnnotatingMode()));
        // the first page, shown, takes the pin; the second does not
        List<AnnotationEditView> editors = editors(screen, new ArrayList<>());
        assertEquals(1, editors.stream().filter(AnnotationEditView::isInAnnotatingMode).count());
    }

    @Test
    public void thePinToolStartsAndStopsThePinOnADrawing() throws Exception {
        AppHost.Session session = AppHost.startSignedIn("casey", "casey-pass-1");
        m_servers = session.servers;
        m_servers.content().addFile("casey", null, "vector.svg", ("<svg xmlns=\"http://www.w3.org/2000/svg\" width=\"40\" height=\"10\">"
                + "<rect width=\"40\" height=\"10\" fill=\"red\"/></svg>").getBytes("UTF-8"));
        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "vector.svg");
        View screen = preview.getWindow().getDecorView();
        // Waits for both the menu item and an editor, since the tool is clicked only once the
        // drawing's editor is in place.
        assertTrue(AppHost.waitFor(() -> visible(preview, R.id.athena_id_action_annotation_mode) && editor(screen) != null));
        AppHost.clickMenu(preview, R.id.athena_id_action_annotation_mode);
        AppHost.waitFor(() -> AppHost.shown(preview, R.id.annotations_bottom_toolbar_create_pushpin_annotation));

        // the pin tool starts a pin on the drawing, and a second tap on it stops the pin
        View pin = preview.findViewById(R.id.annotations_bottom_toolbar_create_pushpin_annotation);
        pin.performClick();
        assertTrue(AppHost.waitFor(() -> editor(screen).isInAnnotatingMode()));
        pin.performClick();
        assertTrue(AppHost.waitFor(() -> !editor(screen).isInAnnotatingMode()));
    }

    /** The page editors on the screen, those of pages held beside the shown one too. */
    private static List<AnnotationEditView> editors(View view, List<AnnotationEditView> found) {
        // Depth-first walk that adds every AnnotationEditView, including one nested in another, to
        // the list passed in, and returns that same list.
        if (view instanceof AnnotationEditView) {
            found.add((AnnotationEditView) view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            editors(((ViewGroup) view).getChildAt(i), found);
        }
        return found;
    }

    /** casey's annotation of the file, as the server lists it; null when there is none. */
    private static Annotation caseys(String guid) {
        // Annotations are listed per revision, so the file's current revision id is read with a
        // second call; the first annotation whose creator login matches is returned.
        return DocsHost.client().getAnnotationsService().getAnnotations("fFileGUID:" + guid,
                DocsHost.client().getItemsService().getFile("fFileGUID:" + guid).getRevisionId())
                .stream().filter(a -> "casey".equals(a.getAnnotationCreatorLoginName())).findFirst().orElse(null);
    }

    private static DialogFragment filter(Activity preview) {
        // Null while no filter dialog is added, so callers poll until it is.
        return (DialogFragment) ((FragmentActivity) preview).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof AnnotationsFilterDialog).findFirst().orElse(null);
    }

    /**
     * Depth-first search that checks a view before its children and returns the first
     * AnnotationEditView met; null when there is none.
     */
    private static AnnotationEditView editor(View view) {
        if (view instanceof AnnotationEditView) {
            return (AnnotationEditView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            AnnotationEditView found = editor(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static PopupWindow popup() {
        // The most recent popup window the application has shown, whichever screen opened it.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View view, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; a zero meta state means no modifier keys.
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean visible(Activity activity, int id) {
        // The options menu is null until it has been created; the item then counts as not visible,
        // so callers keep polling.
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        MenuItem item = menu == null ? null : menu.findItem(id);
        return item != null && item.isVisible();
    }
}
