package com.oracle.ccs.mobile.android.conversation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.AppHost;
import com.oracle.ccs.documents.android.item.BaseConversationFragment;
import com.oracle.ccs.documents.android.upload.ConversationPostFileUploadService;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.WelvatecObject;
import com.oracle.ccs.mobile.android.SelectMultiFileActivity;
import com.oracle.ccs.mobile.android.application.LinkHandlerActivity;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.bc.LiveJobs;
import com.oracle.ccs.mobile.android.contentprovider.conversation.ConversationProvider;
import com.oracle.ccs.mobile.android.filesystem.DeviceFileSystem;
import com.oracle.ccs.mobile.android.ui.actionbar.ActionButton;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import standin.management.ManagementServer;
import standin.social.SocialServer;
import welvatec.common.modules.chat.XChatModule;
import welvatec.common.modules.chat.infos.XChatCreateInfo;
import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationCreateInfo;
import welvatec.common.modules.conversation.infos.XConversationGetInfo;
import welvatec.common.modules.properties.infos.XPropertyInfo;
import welvatec.core.id.XObjectID;
import welvatec.core.info.XDTO;

/**
 * The conversation list, reading a conversation and posting to it, attaching a picture; a new conversation,
 * sorting; unread counts and stepping to an unread post; a reference inserted in a post, which links to its conversation,
 * and an empty reference row for a conversation whose info is missing; the asset of an asset conversation.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public class ConversationJobsTest {

    private AppHost.Session m_session;

    @After
    public void stop() {
        LiveJobs.stopStartedServices();
        if (m_session != null) {
            m_session.servers.stop();
        }
    }

    @Test
    public void listsConversationsOfTheServerAndPostsOneAnotherAccountSees() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "First post");

        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        Cursor row = (Cursor) list.getListAdapter().getItem(0);
        assertEquals("Launch plans", ConversationProvider.getConversationName(row));
        ListView rows = list.findViewById(R.id.osn_listview);
        ConvHost.layout(rows);
        assertEquals("First post", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.osn_post_content)).getText().toString());

        BaseConversationFragment posts = ConvHost.open(list, 0);
        assertTrue(ConvHost.texts(posts).toString(), ConvHost.texts(posts).contains("First post"));
        ConvHost.post(posts, "Hello from casey");
        AppHost.waitFor(() -> social.posts(id).contains("Hello from casey"));
        assertEquals(Arrays.asList("Casey Morgan joined", "First post", "Hello from casey"), social.posts(id));
    }

    @Test
    public void attachesAPictureFromTheGalleryThatShowsWhenReopened() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        Intent service = postPictureFromGallery();
        // the service the app starts uploads the picture to my folder, then attaches it to the conversation
        Robolectric.buildService(ConversationPostFileUploadService.class, service).create().startCommand(0, 1);
        assertTrue(AppHost.waitFor(() -> social.posts(id).size() == 2));
        assertEquals(Arrays.asList("beach.jpg"), m_session.servers.content().list("casey", null));

        // opened again, the conversation shows the attachment
        ListView rows = ConvHost.open(ConvHost.openList(m_session.screen), 0).getView().findViewById(R.id.osn_listview);
        ConvHost.layout(rows);
        TextView name = rows.getChildAt(rows.getChildCount() - 1).findViewById(R.id.osn_document_name);
        assertTrue(name.isShown());
        assertEquals("beach.jpg", name.getText().toString());
    }

    @Test
    public void picturesPostedToTwoConversationsAtOnceEachGoToTheirOwn() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        Intent service = postPictureFromGallery();

        // the same picture, posted to another conversation, reaches the service while the first still uploads
        long other = social.createConversation("robin", "Budget", "casey");
        int otherPosts = social.posts(other).size();
        Parcel parcel = Parcel.obtain(); // Android hands each start to the service unparcelled on its own
        new Intent(service).putExtra("osn.intent.conversation.id", other).writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        ConversationPostFileUploadService upload = Robolectric.buildService(ConversationPostFileUploadService.class, service).create().startCommand(0, 1).get();
        upload.onStartCommand(Intent.CREATOR.createFromParcel(parcel), 0, 2);
        assertTrue(AppHost.waitFor(() -> social.posts(id).size() == 2 && social.posts(other).size() == otherPosts + 1));
    }

    @Test
    public void returnsOnlyThePicturesCheckedAfterACancelledPhoto() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        social.createConversation("robin", "Launch plans", "casey");
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        posts.getView().findViewById(R.id.athena_id_action_take_photo).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(posts.getActivity()).getNextStartedActivityForResult();
        GallerySelectActivity gallery = Robolectric.buildActivity(GallerySelectActivity.class, pick.intent).setup().get();
        // FileProvider keeps the folders it read first, which in this JVM may be an earlier test's
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();

        // the gallery's camera is opened and left without taking a photo
        AppHost.clickMenu(gallery, ActionButton.GALLERY_TAKE_NEW_PHOTO.getId());
        ShadowActivity.IntentForResult camera;
        do {
            camera = Shadows.shadowOf(gallery).getNextStartedActivityForResult();
        } while (!MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
        Shadows.shadowOf(gallery).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);

        // the picture then checked is taken alone, with no photo file
        RecyclerView grid = gallery.findViewById(android.R.id.list);
        assertTrue(AppHost.waitFor(() -> { ConvHost.layout(grid); return grid.getChildCount() == 1; }));
        grid.getChildAt(0).findViewById(R.id.item_check).performClick();
        gallery.findViewById(R.id.osn_layout_button).performClick();
        Intent taken = Shadows.shadowOf(gallery).getResultIntent();
        assertEquals(Arrays.asList(7L), taken.getSerializableExtra("osn.intent.selected_ids"));
        assertEquals(null, taken.getData());
    }

    /** The device's media store, holding one picture (a 40 x 30 JPEG). */
    public static final class Pictures extends ContentProvider {
        static final byte[] BYTES = AppHost.picture("jpg", 40, 30);

        @Override
        public Cursor query(Uri uri, String[] columns, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(columns);
            MatrixCursor.RowBuilder row = cursor.newRow();
            for (String column : columns) {
                row.add(column.equals(MediaStore.Images.Media._ID) ? Long.valueOf(7) : column.equals(MediaStore.Images.Media.DISPLAY_NAME) ? "beach.jpg"
                        : column.equals(MediaStore.Images.Media.SIZE) ? Long.valueOf(BYTES.length) : null);
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Test
    public void startsANewConversationFromTheListAndSortsByName() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        social.createConversation("robin", "Budget", "casey");
        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);

        list.findViewById(R.id.athena_id_action_add).performClick();
        AppHost.waitFor(() -> list.getSupportFragmentManager().findFragmentByTag("new_conversation_dialog_fragment") != null);
        View dialog = ((DialogFragment) list.getSupportFragmentManager().findFragmentByTag("new_conversation_dialog_fragment")).getDialog().getWindow().getDecorView();
        ((TextView) dialog.findViewById(R.id.conversation_name)).setText("Zeta launch");
        dialog.findViewById(R.id.oracle_button_ok_docs).performClick();
        assertTrue(ConvHost.next(list, ConversationFragmentActivity.class) != null);
        assertTrue(social.conversations("casey").contains("Zeta launch"));

        // newest post first puts the new conversation on top; name ascending puts it last
        list.refreshListActivity();
        // the new conversation is listed before the refresh ends; its place comes with the refresh
        AppHost.waitFor(() -> list.getListAdapter().getCount() == 2
                && "Zeta launch".equals(ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0))));
        assertEquals("Zeta launch", ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0)));
        AppHost.clickMenu(list, ActionButton.SORT_BY.getId());
        ConvHost.pick(2); // the sorts offered: last post, unread posts, name ascending, name descending
        assertTrue(AppHost.waitFor(() -> "Budget".equals(ConversationProvider.getConversationName((Cursor) list.getListAdapter().getItem(0)))));
    }

    @Test
    public void countsUnreadPostsAndStepsDownToTheUnreadOne() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        long id = social.createConversation("robin", "Launch plans", "casey");
        long last = 0;
        for (int i = 1; i <= 15; i++) {
            last = social.post("robin", id, "Post " + i);
        }
        // casey has read all but the last post
        XChatModule.Server chats = Welvatec.getAPI().call(XChatModule.Server.class);
        chats.markChatsAllRead(XObjectID.valueOf(id), 0);
        chats.markChatsUnread(XObjectID.valueOf(id), Collections.singletonList(chats.getChat(XObjectID.valueOf(last)).Ordinal));

        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        ListView rows = list.findViewById(R.id.osn_listview);
        ConvHost.layout(rows);
        assertEquals("1", ((TextView) rows.getChildAt(rows.getHeaderViewsCount()).findViewById(R.id.osn_row_action_unread)).getText().toString());

        // the find bar set to unread posts counts them, and its down step scrolls to the one below the screen
        BaseConversationFragment posts = ConvHost.open(list, 0);
        View root = posts.getView();
        root.findViewById(R.id.findbar_options_layout).performClick();
        assertTrue(ConvHost.tap(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), list.getString(R.string.find_conv_unread)));
        assertEquals("1", ((TextView) root.findViewById(R.id.findbar_count)).getText().toString());
        ListView postRows = root.findViewById(R.id.osn_listview);
        ConvHost.layout(postRows);
        assertFalse(LiveJobs.shows(posts.getActivity(), "Post 15"));
        root.findViewById(R.id.findbar_down).performClick();
        assertEquals(ConvHost.texts(posts).indexOf("Post 15"), Shadows.shadowOf(postRows).getSmoothScrolledPosition());
    }

    @Test
    public void countsEachNewPostOfAnotherMemberInTheList() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = LiveJobs.social(m_session);
        long id = social.createConversation("robin", "Launch plans", "casey");
        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        LiveJobs.runStartedServices();
        ListView rows = list.findViewById(R.id.osn_listview);

        // robin's posts come over the back channel, and the row counts each one as the server does
        for (int i = 1; i <= 3; i++) {
            social.post("robin", id, "Post " + i);
        }
        String unread = String.valueOf(Welvatec.getAPI().call(XChatModule.Server.class).getChatsRead(XObjectID.valueOf(id)).NUnread);
        AppHost.waitFor(() -> unread.equals(unread(rows)));
        assertEquals(unread, unread(rows));
    }

    /**
     * Opens the first conversation and posts the one picture of the gallery (Pictures) through the photo button;
     * returns the start of the upload service that the app then asks for.
     */
    private Intent postPictureFromGallery() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Shadows.shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        Robolectric.buildContentProvider(Pictures.class).create(MediaStore.AUTHORITY);
        Shadows.shadowOf(app.getContentResolver()).registerInputStreamSupplier(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 7), () -> new ByteArrayInputStream(Pictures.BYTES));
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);

        // the photo button opens the app's gallery; one picture is checked and taken
        posts.getView().findViewById(R.id.athena_id_action_take_photo).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(posts.getActivity()).getNextStartedActivityForResult();
        GallerySelectActivity gallery = Robolectric.buildActivity(GallerySelectActivity.class, pick.intent).setup().get();
        RecyclerView grid = gallery.findViewById(android.R.id.list);
        assertTrue(AppHost.waitFor(() -> { ConvHost.layout(grid); return grid.getChildCount() == 1; }));
        // its cell shows the picture, cropped to 300 square (the placeholder is 96)
        ImageView cell = grid.getChildAt(0).findViewById(R.id.oracle_thumbnail_image);
        assertTrue(AppHost.waitFor(() -> cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 300));
        grid.getChildAt(0).findViewById(R.id.item_check).performClick();
        gallery.findViewById(R.id.osn_layout_button).performClick();
        Shadows.shadowOf(posts.getActivity()).receiveResult(pick.intent, Shadows.shadowOf(gallery).getResultCode(), Shadows.shadowOf(gallery).getResultIntent());
        SelectMultiFileActivity upload = ConvHost.next(posts.getActivity(), SelectMultiFileActivity.class);
        AppHost.clickMenu(upload, R.id.osn_menu_post_submit);

        Intent[] service = new Intent[1];
        assertTrue(AppHost.waitFor(() -> (service[0] = Shadows.shadowOf(app).getNextStartedService()) != null
                && service[0].getComponent().getClassName().equals(ConversationPostFileUploadService.class.getName())));
        return service[0];
    }

    /** The unread count the first row of the conversation list shows, or null while the list has no row yet. */
    private static String unread(ListView rows) {
        ConvHost.layout(rows);
        View row = rows.getChildAt(rows.getHeaderViewsCount());
        return row == null ? null : ((TextView) row.findViewById(R.id.osn_row_action_unread)).getText().toString();
    }

    @Test
    public void insertsAReferenceThatLinksToItsConversation() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        LiveJobs.runStartedServices();
        SocialServer social = LiveJobs.social(m_session);
        // Budget, which I started, is one of my recent conversations, which the reference picker offers
        long budget = social.createConversation("casey", "Budget", "robin");
        social.post("robin", budget, "Numbers");
        social.post("robin", social.createConversation("robin", "Launch plans", "casey"), "First post");

        ConversationListCursorActivity list = ConvHost.openList(m_session.screen);
        AppHost.waitFor(() -> list.getListAdapter().getCount() == 2);
        BaseConversationFragment posts = ConvHost.open(list, 0);
        LiveJobs.runStartedServices();
        View root = posts.getView();
        root.findViewById(R.id.athena_id_action_new_message).performClick();
        root.findViewById(R.id.button_insert_reference).performClick();
        ShadowActivity.IntentForResult pick = Shadows.shadowOf(posts.getActivity()).getNextStartedActivityForResult();
        InsertReferenceActivity reference = LiveJobs.start(InsertReferenceActivity.class, pick.intent);
        ListView rows = reference.findViewById(R.id.osn_listview);
        assertTrue(AppHost.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1));
        reference.onItemClick(rows, null, 0, 0);
        Shadows.shadowOf(posts.getActivity()).receiveResult(pick.intent, Shadows.shadowOf(reference).getResultCode(), Shadows.shadowOf(reference).getResultIntent());
        ((TextView) root.findViewById(R.id.comment_text)).append("is ready");
        root.findViewById(R.id.button_post).performClick();

        // the post shows the reference as a link, which Android hands to the app's link handler
        assertTrue(AppHost.waitFor(() -> ConvHost.texts(posts).stream().anyMatch(text -> text.trim().equals("Budget is ready"))));
        ListView postRows = root.findViewById(R.id.osn_listview);
        ConvHost.layout(postRows);
        TextView content = postRows.getChildAt(postRows.getChildCount() - 1).findViewById(R.id.conversation_post_content);
        ((Spanned) content.getText()).getSpans(0, content.length(), URLSpan.class)[0].onClick(content);
        Intent link = null;
        for (Intent started; (started = Shadows.shadowOf(posts.getActivity()).getNextStartedActivity()) != null; ) {
            link = started.getData() != null ? started : link;
        }
        assertEquals(LinkHandlerActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, 0).activityInfo.name);
        Intent detail = LiveJobs.next(LiveJobs.start(LinkHandlerActivity.class, link), ConversationFragmentActivity.class);
        assertEquals(budget, detail.getLongExtra("osn.intent.conversation.id", 0));
    }

    @Test
    public void showsAnEmptyReferenceRowForAConversationWhoseInfoIsMissing() {
        Application app = RuntimeEnvironment.getApplication();
        InsertReferenceListAdapter adapter = new InsertReferenceListAdapter(app,
                Collections.<XDTO>singletonList(WelvatecObject.wrap(new XConversationGetInfo(), ObjectType.CONVERSATION_GETINFO)));
        View row = adapter.getView(0, null, new FrameLayout(app));
        assertEquals("", ((TextView) row.findViewById(R.id.osn_text_row_main)).getText().toString());
    }

    @Test
    public void showsAPicturePostedBeforeTheServerHadItOnceItHasIt() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        Map<String, byte[]> pictures = new ConcurrentHashMap<>();
        AtomicInteger asked = servePictures(pictures);
        long id = social.createConversation("robin", "Launch plans", "casey");
        social.post("robin", id, "<p>Map <img src=\"" + m_session.servers.url() + "/pics/map.png\" width=\"40\"></p>");

        // the server has no picture yet: it answers 404 with a page
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        ConvHost.layout(posts.getView().findViewById(R.id.osn_listview));
        assertTrue(AppHost.waitFor(() -> asked.get() > 0));
        Thread.sleep(1000); // lets the failed load end

        // once the server has it, the conversation opened again shows it
        pictures.put("/pics/map.png", AppHost.picture("png", 40, 30));
        BaseConversationFragment again = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        assertTrue("the picture the server now has is not shown", AppHost.waitFor(() -> shownPicture(again, "Map", "map.png") != null
                && shownPicture(again, "Map", "map.png").getWidth() == 40));
    }

    @Test
    public void showsEachPictureOfAPostAtItsOwnDeclaredWidth() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        SocialServer social = SocialServer.of(m_session.servers.server());
        Map<String, byte[]> pictures = new ConcurrentHashMap<>();
        pictures.put("/pics/icon.png", AppHost.picture("png", 20, 15));
        pictures.put("/pics/chart.png", AppHost.picture("png", 400, 300));
        servePictures(pictures);
        long id = social.createConversation("robin", "Launch plans", "casey");
        String pics = m_session.servers.url() + "/pics/";
        social.post("robin", id, "<p>Chart <img src=\"" + pics + "icon.png\" width=\"20\"> <img src=\"" + pics + "chart.png\" width=\"200\"></p>");

        // the chart is decoded for its own 200 wide, not for the icon's 20
        BaseConversationFragment posts = ConvHost.open(ConvHost.openList(m_session.screen), 0);
        assertTrue(AppHost.waitFor(() -> shownPicture(posts, "Chart", "chart.png") != null));
        assertEquals(200, shownPicture(posts, "Chart", "chart.png").getWidth());
    }

    /** Serves pictures at /pics/ of the stand-in server, 404 for those it has not; returns how often it was asked. */
    private AtomicInteger servePictures(Map<String, byte[]> pictures) {
        // the app's folder for web pictures is made first: loads that start together race to make it (another fault)
        assertTrue(DeviceFileSystem.getRemoteImageDirectory() != null);
        AtomicInteger asked = new AtomicInteger();
        m_session.servers.server().createContext("/pics/", exchange -> {
            byte[] body = pictures.get(exchange.getRequestURI().getPath());
            int status = body == null ? 404 : 200;
            body = body == null ? "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8) : body;
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
            asked.incrementAndGet();
        });
        return asked;
    }

    /** The picture a post (found by the start of its text) shows for an image of that name, once loaded (not the loading placeholder); else null. */
    private static Bitmap shownPicture(BaseConversationFragment posts, String textStart, String name) {
        String text = ConvHost.texts(posts).stream().filter(t -> t.trim().startsWith(textStart)).findFirst().orElse(null);
        TextView content = text == null ? null : ConvHost.row(posts, text).findViewById(R.id.conversation_post_content);
        if (content == null || !(content.getText() instanceof Spanned)) {
            return null;
        }
        Bitmap loading = ((BitmapDrawable) content.getResources().getDrawable(R.drawable.loading_placeholder, null)).getBitmap();
        for (ImageSpan span : ((Spanned) content.getText()).getSpans(0, content.length(), ImageSpan.class)) {
            Bitmap shown = span.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) span.getDrawable()).getBitmap() : null;
            if (name.equals(Uri.parse(span.getSource()).getLastPathSegment()) && shown != null
                    && (shown.getWidth() != loading.getWidth() || shown.getHeight() != loading.getHeight())) {
                return shown;
            }
        }
        return null;
    }

    @Test
    public void viewAssetOfAnAssetConversationOpensThatAssetsPreview() throws Exception {
        m_session = AppHost.startSignedIn("casey", "casey-pass-1");
        ManagementServer assets = ManagementServer.of(m_session.servers.server());
        String asset = assets.addAsset(assets.repositoryId("Marketing"), "plan.png", "image/png", AppHost.picture("png", 40, 30), "casey");
        // the asset's conversation, whose post carries the asset's link-back context, as posts about an asset do
        XConversationCreateInfo info = new XConversationCreateInfo();
        info.Name = "plan.png";
        info.PrimaryExternalType = XConversationCreateInfo.TYPE_DIGITAL_ASSET;
        info.PrimaryExternalID = asset;
        XChatCreateInfo post = new XChatCreateInfo();
        post.ConversationID = Welvatec.getAPI().call(XConversationModule.Server.class).createConversationFromInfo(info).ID;
        post.ChatText = "Colours look right";
        XPropertyInfo context = new XPropertyInfo();
        context.PropertyName = "LinkBackContext";
        context.PropertyValue = "{\"objectId\":\"" + asset + "\",\"objectName\":\"plan\",\"objectType\":\"file\",\"idType\":\"caas\",\"assetType\":\"digitalasset\"}";
        post.ChatProperties = new ArrayList<>(Collections.singletonList(context));
        Welvatec.getAPI().call(XChatModule.Server.class).createChatFromInfo(post);

        Activity screen = ConvHost.open(ConvHost.openList(m_session.screen), 0).getActivity();
        AppHost.clickMenu(screen, ActionButton.VIEW_ASSET.getId());
        // until the asset has come from the server the action opens nothing, and the user taps it again
        Intent[] preview = new Intent[1];
        assertTrue(AppHost.waitFor(() -> {
            preview[0] = Shadows.shadowOf(screen).getNextStartedActivity();
            if (preview[0] == null) {
                Shadows.shadowOf(screen).getOptionsMenu().performIdentifierAction(ActionButton.VIEW_ASSET.getId(), 0);
            }
            return preview[0] != null;
        }));
        assertEquals(asset, preview[0].getStringExtra("oracle.wcc.intent.extra.EXTRA_CAAS_GUID"));
    }
}
