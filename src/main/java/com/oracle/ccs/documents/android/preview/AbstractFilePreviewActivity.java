/*
 * Base screen for file previews: it sets up the shared preview layout, an action bar, a connection
 * status banner, a max-pages banner and a set of overlay views called the HUD, which fade and
 * slide in and out. Callbacks received after BaseCallback.registerActivityForCallbacks are each
 * re-posted through a static Handler onto the application-wide event bus, so subscribers get them
 * on that handler's looper rather than on the calling thread. Whether the HUD is showing is read
 * from the visibility of animatingView; ICSHUDController animates every registered
 * HUDControllerItem in one AnimatorSet and posts a HUDChangedEvent on the activity's own ScopedBus
 * when that set ends. onCreate must run before any HUD, bus or banner method, because it creates
 * the bus and finds the views those methods use.
 */
package com.oracle.ccs.documents.android.preview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.View;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ScopedBus;
import com.oracle.ccs.mobile.ConnectionState;
import com.oracle.ccs.mobile.ObjectType;
import com.oracle.ccs.mobile.android.ActivitySet;
import com.oracle.ccs.mobile.android.BaseCallbackStub;
import com.oracle.ccs.mobile.android.bc.BaseCallback;
import com.oracle.ccs.mobile.android.bc.FlagEvent;
import com.oracle.ccs.mobile.android.bc.IActivityCallback;
import com.oracle.ccs.mobile.android.events.AllChatsMarkedReadEvent;
import com.oracle.ccs.mobile.android.events.ChatCreatedEvent;
import com.oracle.ccs.mobile.android.events.ChatReadEvent;
import com.oracle.ccs.mobile.android.events.ChatUnreadEvent;
import com.oracle.ccs.mobile.android.events.ChatUpdatedEvent;
import com.oracle.ccs.mobile.android.events.ConversationAccessibilityChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationDeviceUpdatedEvent;
import com.oracle.ccs.mobile.android.events.ConversationDiscoverableChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationMembershipChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationMembershipMessageVisibilityChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationNameChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationPresenceChangedEvent;
import com.oracle.ccs.mobile.android.events.ConversationStateChangedEvent;
import com.oracle.ccs.mobile.android.events.FlagChangedEvent;
import com.oracle.ccs.mobile.android.events.LikeChangedEvent;
import com.oracle.ccs.mobile.android.events.StarChangedEvent;
import com.oracle.ccs.mobile.android.ui.ClickToHideViewListener;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Bus;

import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.cloud.documents.android.CloudDocumentsApplication;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

/**
 * Subclasses must implement handleInsertReference and may add more HUD items through
 * addItemToHUDItems; everything else about connection banners, the action bar and HUD animation is
 * handled here.
 */
public abstract class AbstractFilePreviewActivity extends BaseCallbackStub implements FilePreviewActivityInterface {

    /**
     * Banner for connection loss, found in onCreate; the connection methods null-check it so they
     * do nothing if the layout has no such view.
     */
    private TextView connectionStatusView;
    /**
     * Last connection state seen, seeded in onCreate from the application so that the first status
     * change is compared against a real earlier state.
     */
    private ConnectionState m_docsConnectionState;
    private TextView maxPagesWarning = null;
    /**
     * Views the HUD shows and hides together; onCreate puts animatingView in first as an UP item,
     * and addItemToHUDItems skips repeats of the same item.
     */
    private List<HUDControllerItem> hudItems = new ArrayList<HUDControllerItem>();
    /**
     * Its visibility is the single source for isHUDShowing, and the delayed auto-hide runnable is
     * posted on it.
     */
    protected View animatingView;
    /**
     * Created at the end of onCreate, so registerForHUDEvents, onPause and onResume must not run
     * before that.
     */
    public ScopedBus previewHUDEventsBus;
    /**
     * Read once in onCreate and not refreshed; while true, delayHideHUD does nothing, so the HUD
     * never hides itself on a timer.
     */
    protected boolean isAccessibilityEnabled = false;
    /**
     * Static, so every instance shares it; the no-argument Handler binds to the looper of the
     * thread that first initialises this class, and posted callbacks run there in the order they
     * were posted.
     */
    protected static final Handler m_handler = new Handler();
    /**
     * Carries no data; a subscriber that needs to know whether the HUD is now shown must query
     * isHUDShowing.
     */
    public class HUDChangedEvent {
        HUDChangedEvent() {}
    }

    /**
     * UP and DOWN slide an item vertically by its height; RIGHT slides it horizontally by its
     * width.
     */
    enum HudAnimationDirection {
        UP, DOWN, RIGHT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Seeds the stored state so onConnectionStatusChanged can tell a real reconnect from a
        // repeated CONNECTED report.
        m_docsConnectionState = CloudDocumentsApplication.getDOCSConnectionStatus();
        AccessibilityManager accessibilityManager = (AccessibilityManager) getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Sampled only here; turning a screen reader on or off later does not change the auto-hide
        // behaviour of this instance.
        isAccessibilityEnabled = accessibilityManager.isEnabled();
        setContentView(R.layout.file_preview_activity_layout);

        // Must follow setContentView because it looks up the toolbar inside the inflated layout.
        setupActionBar();

        animatingView = findViewById(R.id.preview_top_animating_view);
        // The top view is always the first HUD item, so hide and show always animate it, and its
        // visibility then drives isHUDShowing.
        hudItems.add(new HUDControllerItem(animatingView, true));
        connectionStatusView = (TextView) findViewById(R.id.osn_text_connection_status);

        maxPagesWarning = (TextView) findViewById(R.id.preview_issues);
        // Tapping the max-pages banner dismisses it, the same as calling hideMaxPagesWarning.
        maxPagesWarning.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMaxPagesWarning();
            }
        });

        // After this the activity receives the callback methods below, and each one re-posts its
        // arguments as an event.
        BaseCallback.registerActivityForCallbacks(this);
        ActivitySet.add(this);

        // A fresh Otto Bus per activity keeps HUD events local to this screen rather than on the
        // global BusProvider bus.
        previewHUDEventsBus = new ScopedBus(new Bus());


    }//--------------------------------------------------------------------------------------------

    /**
     * Every callback below posts through this method, so a subclass can override it to route
     * events to another Handler.
     */
    protected Handler getHandler() {
        return m_handler;
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onLikeChanged(final XTagableInfo infoObject, final XObjectID userID, final boolean isLiked) {
        // Posting through the handler moves the event onto that looper before it reaches the
        // global bus; the callbacks below all follow this pattern, each wrapping its arguments
        // unchanged in the matching event type.
        getHandler().post(() -> BusProvider.eventBus().post(new LikeChangedEvent(infoObject, userID, isLiked)));

    }//--------------------------------------------------------------------------------------------

    @Override
    public void onStarChanged(final XTagableInfo infoObject, final ObjectType objectType, final boolean isStarred) {

        getHandler().post(() -> BusProvider.eventBus().post(new StarChangedEvent(infoObject, objectType, isStarred)));
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onChatCreated(final XChatInfo infoObject) {

        getHandler().post(() -> BusProvider.eventBus().post(new ChatCreatedEvent(infoObject)));
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onChatUpdated(final XChatInfo infoObject) {

        getHandler().post(() -> BusProvider.eventBus().post(new ChatUpdatedEvent(infoObject)));
    }//--------------------------------------------------------------------------------------------


    @Override
    public void onChatsRead(final XObjectID conversationID, final List<Integer> chatIDs) {
        getHandler().post(() -> BusProvider.eventBus().post(new ChatReadEvent(conversationID, chatIDs)));
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onChatUnread(final XObjectID conversationID, final int chatID) {
        getHandler().post(() -> BusProvider.eventBus().post(new ChatUnreadEvent(conversationID, chatID)));
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onFlagChanged(FlagEvent flagEvent) {
        // Copied into a final local so the anonymous Runnable can capture it.
        final FlagEvent event = flagEvent;
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new FlagChangedEvent(event));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onAllChatsMarkedRead(final XObjectID conversationID) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new AllChatsMarkedReadEvent(conversationID));
            }});

    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationAccessibilityChanged(final XConversationInfo conversation, final XConversationRole conversationRole) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationAccessibilityChangedEvent(conversation, conversationRole));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationDeviceUpdated(final XConversationInfo conversation, final XDeviceInfo device,
                                            final List<XDeviceConversationNotificationSettingInfo> deviceConversationNotificationSettings) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationDeviceUpdatedEvent(conversation, device, deviceConversationNotificationSettings));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationDiscoverableChanged(final XConversationInfo conversation) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationDiscoverableChangedEvent(conversation));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationMembershipChanged(final XConversationInfo conversation, final List<XUserInfo> addedUsers, final List<XUserInfo> removedUsers) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationMembershipChangedEvent(conversation, addedUsers, removedUsers));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationMembershipMessageVisibilityChanged(final XConversationInfo conversation, final boolean hideMembershipMessage) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationMembershipMessageVisibilityChangedEvent(conversation, hideMembershipMessage));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationNameChanged(final XConversationInfo conversation) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationNameChangedEvent(conversation));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationPresenceChanged(final XConversationEnterExitInfo enterExitInfo, final IActivityCallback.EnterExitType type) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationPresenceChangedEvent(enterExitInfo, type));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onConversationStateChanged(final XConversationInfo conversation) {
        getHandler().post(new Runnable() {
            public void run() {
                BusProvider.eventBus().post(new ConversationStateChangedEvent(conversation));
            }});
    }//--------------------------------------------------------------------------------------------

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result goes straight to the superclass without touching data, which may
        // carry no extras in that case.
        if (resultCode == RESULT_CANCELED) {
            super.onActivityResult(requestCode, resultCode, data);
            return;
        }

        switch (requestCode) {
            // Request 950 returns a reference string in the extras; a trailing space is appended
            // before the text is passed on, e.g. "abc" becomes "abc ".
            case 950: {
                final String textToInsertInComment = data.getExtras().getString("osn.intent.internal.reference") + " ";
                handleInsertReference(textToInsertInComment);

                break;
            }
            default: {
                super.onActivityResult(requestCode, resultCode, data);
            }
        }
    }//--------------------------------------------------------------------------------------------

    /**
     * Receives the reference text from request 950 with one trailing space already added.
     */
    protected abstract void handleInsertReference(String inReference);

    @Override
    protected boolean showHomeAsUpEnabled() {
        return true;
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with resume in onResume so the HUD bus follows the activity's pause and resume
        // cycle.
        previewHUDEventsBus.pause();
    }//--------------------------------------------------------------------------------------------

    @Override
    public void onResume() {
        super.onResume();
        previewHUDEventsBus.resume();
    }//--------------------------------------------------------------------------------------------

    @Override
    public void registerForHUDEvents(Object inObject) {
        // Subscribers registered here receive the HUDChangedEvent posted when each show or hide
        // animation ends.
        previewHUDEventsBus.register(inObject);
    }//--------------------------------------------------------------------------------------------

    @Override
    public void unregisterForHUDEvents(Object inObject) {
        previewHUDEventsBus.unregister(inObject);
    }//--------------------------------------------------------------------------------------------

    protected void setupActionBar() {
        // Requires a toolbar with id toolbar in the layout set in onCreate; the action bar used
        // below is that toolbar.
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_ico_arrow_back_alt);
        // Gives the bar an opaque background colour from resources instead of relying on the
        // theme.
        actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.actionbar_background)));
    }//--------------------------------------------------------------------------------------------

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the up arrow is handled: it finishes the activity. Any other item returns false
        // without calling super, so subclasses must handle their own menu items.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
        }
        return false;
    }//--------------------------------------------------------------------------------------------

    @Override
    public void hideActionBarAndPaginationButtons() {
        // Only the support action bar is hidden here; nothing else is touched.
        getSupportActionBar().hide();
    }//--------------------------------------------------------------------------------------------

    @Override
    public void showActionBarAndPaginationButtons() {
        getSupportActionBar().show();
    }//--------------------------------------------------------------------------------------------

    /**
     * Final so subclasses react through onConnectionLost and onConnectionRestored instead. A
     * restore fires only on a move from a down state to CONNECTED: DISCONNECTED then CONNECTED
     * calls onConnectionRestored, while CONNECTED then CONNECTED does nothing.
     */
    final @Override
    public void onConnectionStatusChanged(ConnectionState connectedTo, ConnectionState connectedNow) {
        // Taken from the previous state before it is overwritten below; after the overwrite the
        // test could not see the transition.
        boolean isDisconnected = (m_docsConnectionState == ConnectionState.DISCONNECTED || m_docsConnectionState == ConnectionState.NETWORK_UNAVAILABLE ? true : false);

        m_docsConnectionState = connectedNow;

        switch (connectedNow) {
            case CONNECTED:
                if (isDisconnected) {
                    onConnectionRestored();
                }
                break;

            case DISCONNECTED:
            case NETWORK_UNAVAILABLE:
                // Both down states share one path; onConnectionLost picks the message from the
                // state just stored.
                onConnectionLost();
                break;

            default:
                break;
        }

    }//--------------------------------------------------------------------------------------------

    protected void onConnectionLost() {
        // The message depends on the stored state: NETWORK_UNAVAILABLE gives the no-internet text,
        // and any other state gives the server-unreachable text.
        if (connectionStatusView != null) {
            // Should we be more granular (Server Busy / Server Down) instead of just one message?
            int msgId = (m_docsConnectionState == ConnectionState.NETWORK_UNAVAILABLE)
                    ? R.string.error_connection_no_internet
                    : R.string.error_connection_server_unreachable;

            connectionStatusView.setText(msgId);
            connectionStatusView.setVisibility(View.VISIBLE);
            // The banner can be tapped away; it also hides again when the connection is restored.
            connectionStatusView.setOnClickListener(new ClickToHideViewListener(connectionStatusView));
            // Brings the HUD up so the connection problem is noticed even if the overlays were
            // hidden.
            showHUD();
        }
    }

    @Override
    public void onConnectionLost(ConnectionState connectedNow) {
        // Stored before the message is chosen, so the banner matches the state just reported.
        m_docsConnectionState = connectedNow;
        onConnectionLost();
    }

    public void onConnectionRestored() {
        // Hide the connection status view if it's already visible
        if (connectionStatusView != null) {
            // GONE rather than INVISIBLE, so the banner frees its layout space.
            connectionStatusView.setVisibility(View.GONE);
        }

    }//--------------------------------------------------------------------------------------------

    @Override
    public void onMaxPagesReached(final int bannerTextId) {
        // The argument is a string resource id. The banner stays visible until it is tapped or
        // hideMaxPagesWarning runs.
        maxPagesWarning.setText(bannerTextId);
        maxPagesWarning.setVisibility(View.VISIBLE);
    }//--------------------------------------------------------------------------------------------

    @Override
    public void hideMaxPagesWarning() {
        maxPagesWarning.setVisibility(View.GONE);
    }//--------------------------------------------------------------------------------------------

    @Override
    public void addItemToHUDItems(HUDControllerItem item) {
        // contains uses equals, which HUDControllerItem does not override, so only the same
        // instance is treated as a repeat; two items wrapping one view would both be animated.
        if (!this.hudItems.contains(item)) {
            this.hudItems.add(item);
        }
    }//--------------------------------------------------------------------------------------------

    @Override
    public boolean isHUDShowing() {
        // hudController comes from a field initializer and exists before onCreate, but its check
        // reads animatingView, which is only set in onCreate.
        return hudController.isShowing();
    }//--------------------------------------------------------------------------------------------

    @Override
    public void toggleHUD() {
        // Flips between the two states; each call starts a fresh 250 ms animation and ends any one
        // already running.
        if (isHUDShowing()) {
            hudController.hide();
        } else {
            hudController.show();
        }
    }//--------------------------------------------------------------------------------------------

    @Override
    public void showHUD() {
        // The guard stops a second show from resetting every item to its hidden offset and
        // replaying the slide.
        if (!isHUDShowing()) {
            hudController.show();
        }
    }//--------------------------------------------------------------------------------------------

    @Override
    public void hideHUD() {
        if (isHUDShowing()) {
            hudController.hide();
        }
    }//--------------------------------------------------------------------------------------------

    @Override
    public void delayHideHUD() {
        // With accessibility on, the HUD stays until the user hides it, so controls do not vanish
        // under a screen reader. Removing the pending runnable first restarts the timer, so the
        // hide happens 3000 ms after the latest call.
        if (!isAccessibilityEnabled) {
            animatingView.removeCallbacks(closeHudRunnable);
            animatingView.postDelayed(closeHudRunnable, 3000);
        }
    }//--------------------------------------------------------------------------------------------

    /**
     * One view the HUD animates, with its slide direction and the optional rule that it is
     * restored only if it was visible at the last hide.
     */
    public static class HUDControllerItem {
        View aView;
        /**
         * Filled in by animateView during a hide and read on the next show; only used when
         * checkVisibilityOnHideShow is set.
         */
        boolean visibleOnHide = false;
        HudAnimationDirection hudAnimationDirection;
        /**
         * When set, a view that was already hidden before the HUD hid stays hidden when the HUD
         * shows again, instead of being forced visible.
         */
        boolean checkVisibilityOnHideShow;

        public HUDControllerItem(View aView, HudAnimationDirection direction, boolean checkVisibilityOnHideShow) {
            this.aView = aView;
            this.hudAnimationDirection = direction;
            this.checkVisibilityOnHideShow = checkVisibilityOnHideShow;
        }

        /**
         * Short form for vertical items with no visibility check: true slides up, false slides
         * down.
         */
        public HUDControllerItem(View aView, boolean isUp) {
            this(aView, (isUp) ? HudAnimationDirection.UP : HudAnimationDirection.DOWN, false);
        }

    }//--------------------------------------------------------------------------------------------

    /**
     * Show and hide are expected to check nothing themselves; callers such as showHUD and hideHUD
     * test isShowing first.
     */
    protected interface HUDController {

        boolean isShowing();

        void show();

        void hide();
    }//--------------------------------------------------------------------------------------------


    /**
     * Runs from the animator end listeners, so the event is posted once an animation has finished
     * or been ended early.
     */
    private void hudChanged(boolean isShowing) {
        previewHUDEventsBus.post(new HUDChangedEvent());
    }//--------------------------------------------------------------------------------------------


    private final class ICSHUDController implements HUDController {

        /**
         * The set started by the last show or hide, cleared when it ends, so a new call can end it
         * first.
         */
        private Animator currentAnimator = null;

        /**
         * Animator.end jumps to the final values and calls onAnimationEnd, so an interrupted hide
         * still sets views GONE and posts its event before the new animation starts.
         */
        private void endCurrentAnimator() {
            if (currentAnimator != null) {
                currentAnimator.end();
            }

            currentAnimator = null;
        }//--------------------------------------------------------------------------------------------


        /**
         * Adds one item's alpha and translation animators to aSet. Both callers pass a null
         * builder, so each item starts its own play group, and the set runs all groups together.
         */
        private void animateView(AnimatorSet aSet, AnimatorSet.Builder builder, final HUDControllerItem item, boolean show) {
            // On hide, a view with the check that is not already visible is recorded and skipped;
            // on show, such a view is skipped unless it was visible at the last hide.
            if (item.checkVisibilityOnHideShow) {
                if (!show) {
                    item.visibleOnHide = (item.aView.getVisibility() == View.VISIBLE);
                    if (!item.visibleOnHide) {
                        return;
                    }
                } else {
                    if (!item.visibleOnHide) {
                        return;
                    }

                }
            }


            if (item.hudAnimationDirection == HudAnimationDirection.RIGHT) {
                int attrHidden = item.aView.getWidth();
                // A one-value ofFloat animates from the current value to this one, so it is the
                // target alpha: 1 when showing, 0 when hiding.
                final float startAlpha = ((show) ? 1 : 0);
                int startScrollPosition = 0;
                int endScrollPosition = attrHidden;

                // Showing first places the view off to the right and then slides it in; with a
                // width of 300, translationX is set to 300 and animates to 0, while hiding
                // animates 0 to 300.
                if (show) {
                    //Animating drawer in
                    startScrollPosition = attrHidden;
                    endScrollPosition = 0;
                    item.aView.setVisibility(View.VISIBLE);
                    item.aView.setTranslationX(startScrollPosition);
                }

                // Without a builder the alpha animator starts a new group in aSet, and the
                // translation is joined to it so both run together.
                if (builder == null) {
                    aSet.play(ObjectAnimator.ofFloat(item.aView, "alpha", startAlpha))
                            .with(ObjectAnimator.ofFloat(item.aView, "translationX", endScrollPosition));
                } else {
                    builder.with(ObjectAnimator.ofFloat(item.aView, "alpha", startAlpha))
                            .with(ObjectAnimator.ofFloat(item.aView, "translationX", endScrollPosition));
                }
            } else {
                boolean isUp = (item.hudAnimationDirection == HudAnimationDirection.UP);
                // UP hides above its place and DOWN below: an UP item 120 pixels high shows by
                // starting at translationY -120 and animating to 0, and hides by animating to
                // -120.
                int attrHidden = ((isUp) ? -item.aView.getHeight() : item.aView.getHeight());
                final int attrShown = 0;
                final float startAlpha = ((show) ? 1 : 0);
                int startScrollPosition = 0;
                int endScrollPosition = attrHidden;

                if (show) {
                    startScrollPosition = attrHidden;
                    endScrollPosition = attrShown;
                    // Made visible before the animation starts, which is what makes isShowing
                    // report true as soon as a show begins.
                    item.aView.setVisibility(View.VISIBLE);
                    item.aView.setTranslationY(startScrollPosition);
                }
                if (builder == null) {
                    aSet.play(ObjectAnimator.ofFloat(item.aView, "alpha", startAlpha))
                            .with(ObjectAnimator.ofFloat(item.aView, "translationY", endScrollPosition));
                } else {
                    builder.with(ObjectAnimator.ofFloat(item.aView, "alpha", startAlpha))
                            .with(ObjectAnimator.ofFloat(item.aView, "translationY", endScrollPosition));
                }
            }
        }//--------------------------------------------------------------------------------------------


        /**
         * At the end of a hide, every item becomes GONE, including those skipped for visibility.
         * Only translationY is reset; a RIGHT item keeps its translationX, which the next show
         * sets again anyway.
         */
        private final AnimatorListenerAdapter hideListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                List<HUDControllerItem> controlItemsList = getHudItems();
                if (controlItemsList != null) {
                    for (HUDControllerItem item : controlItemsList) {
                        item.aView.setVisibility(View.GONE);
                        item.aView.setTranslationY(0);
                    }

                }
                currentAnimator = null;
                hudChanged(false);
            }
        };


        /**
         * Only clears the running animator and posts the change, since show already made the views
         * visible at the start.
         */
        private final AnimatorListenerAdapter showListener = new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                currentAnimator = null;
                hudChanged(true);
            }
        };


        @Override
        public boolean isShowing() {
            // Reads only the top view, so it stays true for the whole of a hide animation until
            // the end listener sets the view GONE.
            return animatingView.getVisibility() == View.VISIBLE;
        }//--------------------------------------------------------------------------------------------


        @Override
        public void hide() {
            // End the current active animator
            endCurrentAnimator();
            // The live list is read, so items added since the last call are included.
            List<HUDControllerItem> controlItemsList = getHudItems();
            AnimatorSet aSet = new AnimatorSet();

            if (controlItemsList != null) {
                for (HUDControllerItem item : controlItemsList) {
                    animateView(aSet, null, item, false);
                }
            }

            aSet.addListener(hideListener);
            // A duration set on the AnimatorSet applies to every child animator, so all items move
            // over the same 250 ms.
            aSet.setDuration(250);

            // Kept so that the next show or hide can end this set before starting its own.
            currentAnimator = aSet;
            currentAnimator.start();
        }//--------------------------------------------------------------------------------------------


        @Override
        public void show() {
            // End the current active animator
            endCurrentAnimator();

            // Mirror of hide: end any running set, build one group per item, and start them
            // together under the show listener.
            final AnimatorSet aSet = new AnimatorSet();
            List<HUDControllerItem> controlItemsList = getHudItems();
            if (controlItemsList != null) {
                for (HUDControllerItem item : controlItemsList) {
                    animateView(aSet, null, item, true);
                }
            }

            aSet.addListener(showListener);
            aSet.setDuration(250);
            currentAnimator = aSet;
            currentAnimator.start();

        }
    }//--------------------------------------------------------------------------------------------

    /**
     * One controller per activity; the HUD methods above all go through it, so replacing it
     * changes every show and hide.
     */
    protected final HUDController hudController = new ICSHUDController();

    //Used to close the HUD if the user has not interacted with the Rendition or HUD after 3 seconds.
    protected final Runnable closeHudRunnable = new Runnable() {
        // Checked again when the timer fires, since the HUD may have been hidden by hand during
        // the delay.
        @Override
        public void run() {
            if (isHUDShowing()) {
                hudController.hide();
            }
        }
    };

    /**
     * Returns the live list rather than a copy, so callers can change the set of items that later
     * show and hide calls animate.
     */
    protected List<HUDControllerItem> getHudItems() {
        return this.hudItems;
    }
}
