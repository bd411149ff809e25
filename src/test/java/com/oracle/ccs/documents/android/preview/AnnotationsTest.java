package com.oracle.ccs.documents.android.preview;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.preview.document.annotations.bitmap.AnnotationEditView;
import com.oracle.webcenter.cloud.documents.android.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

import standin.StandInServers;
import standin.social.SocialServer;

/** D15: a pin with a comment is put on a picture in the preview's annotation mode; it starts the file's conversation. */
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
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB), "png", png);
        m_servers.content().addFile("casey", null, "photo.png", png.toByteArray());
        Activity preview = PreviewHost.tap(PreviewHost.openFiles(session.screen, 1), "photo.png");

        // annotation mode is offered once the file's annotations are read, then the pin tool
        assertTrue(AppHost.waitFor(() -> visible(preview, R.id.athena_id_action_annotation_mode)));
        Shadows.shadowOf(preview).clickMenuItem(R.id.athena_id_action_annotation_mode);
        AppHost.waitFor(() -> AppHost.shown(preview, R.id.annotations_bottom_toolbar_create_pushpin_annotation));
        preview.findViewById(R.id.annotations_bottom_toolbar_create_pushpin_annotation).performClick();
        AppHost.waitFor(() -> editor(preview.getWindow().getDecorView()) != null && editor(preview.getWindow().getDecorView()).isInAnnotatingMode());

        // a tap on the picture places the pin and asks for its comment
        AnnotationEditView editor = editor(preview.getWindow().getDecorView());
        touch(editor, MotionEvent.ACTION_DOWN);
        touch(editor, MotionEvent.ACTION_UP);
        AppHost.waitFor(() -> popup() != null && popup().isShowing());
        ((TextView) popup().getContentView().findViewById(R.id.comment_text)).setText("look here");
        popup().getContentView().findViewById(R.id.button_post).performClick();

        String one = preview.getString(R.string.annotations_count_string, "1");
        TextView count = preview.findViewById(R.id.annotations_stepper_count);
        assertTrue(AppHost.waitFor(() -> one.equals(count.getText().toString())));
        assertTrue(SocialServer.of(m_servers.server()).conversations("casey").contains("photo"));
    }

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
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static void touch(View view, int action) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static boolean visible(Activity activity, int id) {
        Menu menu = Shadows.shadowOf(activity).getOptionsMenu();
        MenuItem item = menu == null ? null : menu.findItem(id);
        return item != null && item.isVisible();
    }
}
