/*
 * Hosts a single ConversationFragment for one conversation and relays conversation callbacks to
 * the shared event bus. onCreate reads the conversation id, name, an optional linked document or
 * CaaS item, link-back contexts and a chat id from the intent extras. It builds a fragment only
 * when none is registered under LIST_FRAGMENT_TAG, so a recreated activity keeps the fragment the
 * FragmentManager restored. Each callback override wraps its arguments in a matching event object
 * and posts it through getHandler(), so bus subscribers receive it from the handler's queue rather
 * than on the caller's thread.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.oracle.ccs.documents.android.DocsBaseActivity;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.item.AssetLinkBackContext;
import com.oracle.ccs.documents.android.item.ConversationFragment;
import com.oracle.ccs.mobile.Conversation;
import com.oracle.ccs.mobile.ObjectType;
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
import com.oracle.ccs.mobile.android.navigation.NavigationCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Item;

import welvatec.common.modules.chat.infos.XChatInfo;
import welvatec.common.modules.conversation.enums.XConversationRole;
import welvatec.common.modules.conversation.infos.XConversationEnterExitInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;
import welvatec.common.modules.device.infos.XDeviceConversationNotificationSettingInfo;
import welvatec.common.modules.device.infos.XDeviceInfo;
import welvatec.common.modules.tag.infos.XTagableInfo;
import welvatec.common.modules.user.infos.XUserInfo;
import welvatec.core.id.XObjectID;

public final class ConversationFragmentActivity extends DocsBaseActivity
{
    /**
     * Turns off the navigation menu for this screen.
     */
    @Override
    protected boolean isNavigationMenuSupported()
    {
        return false;
    }

    /**
     * This activity can open without a login check.
     */
    @Override
    protected boolean isLoginRequiredForActivity()
    {
        return false;
    }

    /**
     * The docs_list_activity layout supplies the list_container view that onCreate adds the
     * fragment into.
     */
    @Override
    protected int getLayoutResourceId()
    {
        return R.layout.docs_list_activity;
    }

    @Override
    protected NavigationCategory getNavigationCategory()
    {
        return NavigationCategory.CONVERSATIONS;
    }

    /**
     * Tag used both to add the fragment and to find it again, which keeps recreation from stacking
     * a second fragment.
     */
    public static final String LIST_FRAGMENT_TAG = "list_fragment";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FragmentManager fragmentManager = getSupportFragmentManager();
        // After a configuration change the FragmentManager has already restored the fragment, so
        // this lookup is non-null and the whole build block is skipped.
        Fragment listFragment = fragmentManager.findFragmentByTag(LIST_FRAGMENT_TAG);

        // The extras bundle is dereferenced without a null check below, so any intent that reaches
        // a fresh build must carry extras.
        Bundle activityIntentBundle = getIntent().getExtras();

        if (listFragment == null)
        {
            // getLong yields 0 when the key is absent.
            long conversationId = activityIntentBundle.getLong("osn.intent.conversation.id");
            String conversationName = activityIntentBundle.getString("osn.intent.conversation.name");
            // When the intent has no usable name, the cached Conversation for this id supplies it;
            // if nothing is cached, conversationName stays null or empty and is passed on as is.
            if (conversationName == null || conversationName.isEmpty())
            {
                Conversation conv = s_conversationCache.get(conversationId);
                if (conv != null)
                {
                    conversationName = conv.getName();
                }
            }

            Item linkedDocumentItem = null;

            // getSerializable returns null when the extra is absent, which leaves
            // linkedDocumentItem null.
            Object linkedDocument = activityIntentBundle.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
            if (linkedDocument != null)
            {
                linkedDocumentItem = (Item) linkedDocument;
            }

            CaasItem itemCaas = null;
            String variationSetId = null;
            // The variation set id is read only alongside a CaaS item; without one it stays null.
            Object linkedCaasItem = activityIntentBundle.getSerializable("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM");
            if (linkedCaasItem != null)
            {
                itemCaas = (CaasItem) linkedCaasItem;
                variationSetId = activityIntentBundle.getString("oracle.wcc.intent.extra.EXTRA_CAAS_ITEM_VARIATION_SET_ID");
            }

            AssetLinkBackContext linkbackContext = null;
            Object assetLinkbackContext = activityIntentBundle.getSerializable("osn.intent.conversation.assetlinkbackcontext");
            if (assetLinkbackContext != null)
            {
                linkbackContext = (AssetLinkBackContext) assetLinkbackContext;
            }

            // A missing chat id defaults to 0.
            long chatId = activityIntentBundle.getLong("osn.intent.chat.id", 0);

            // Only the non-CaaS branch below passes this value on.
            String siteLinkBackContext = activityIntentBundle.getString("osn.intent.conversation.sitelinkbackcontext");

            // With no CaaS item, for example a plain document link, newInstance receives the
            // document item, both link-back contexts and true. With a CaaS item,
            // newInstanceCAASItem receives that item, its variation set id, the asset link-back
            // context and false, and both linkedDocumentItem and siteLinkBackContext are dropped.
            if (itemCaas == null)
            {
                listFragment = ConversationFragment.newInstance(
                        conversationId,
                        chatId,
                        conversationName,
                        true,
                        linkedDocumentItem,
                        linkbackContext,
                        siteLinkBackContext);
            }
            else
            {
                listFragment =  ConversationFragment.newInstanceCAASItem(
                        conversationId,
                        chatId,
                        conversationName,
                        false,
                        itemCaas,
                        variationSetId,
                        linkbackContext);
            }


            // The add uses the same tag that the lookup above checks, which is what makes the
            // reuse on recreation work.
            fragmentManager.beginTransaction()
                    .add(R.id.list_container, listFragment, LIST_FRAGMENT_TAG)
                    .commit();
        }
    }

    //
    // Event Handlers
    //

    @Override
    public void onLikeChanged(final XTagableInfo targetInfo, final XObjectID conversationId, final boolean isLiked)
    {
        // The event is built inside the posted lambda, so the bus post happens on the handler's
        // thread. Every handler below follows this pattern and passes its arguments unchanged and
        // in order.
        getHandler().post(() -> BusProvider.eventBus().post(new LikeChangedEvent(targetInfo, conversationId, isLiked)));
    }

    @Override
    public void onStarChanged(final XTagableInfo targetInfo, final ObjectType objectType, final boolean isStarred)
    {
        getHandler().post(() -> BusProvider.eventBus().post(new StarChangedEvent(targetInfo, objectType, isStarred)));
    }

    @Override
    public void onChatCreated(final XChatInfo chat)
    {
        getHandler().post(() -> BusProvider.eventBus().post(new ChatCreatedEvent(chat)));
    }

    @Override
    public void onChatUpdated(final XChatInfo chat)
    {
        getHandler().post(() -> BusProvider.eventBus().post(new ChatUpdatedEvent(chat)));
    }

    @Override
    public void onChatsRead(final XObjectID conversationId, final List<Integer> readChatIds)
    {
        // The readChatIds list goes to the event as the same reference, not a copy.
        getHandler().post(() -> BusProvider.eventBus().post(new ChatReadEvent(conversationId, readChatIds)));
    }

    @Override
    public void onChatUnread(final XObjectID chatId, final int conversationId)
    {
        // The arguments are forwarded as received, an XObjectID chatId and an int conversationId.
        getHandler().post(() -> BusProvider.eventBus().post(new ChatUnreadEvent(chatId, conversationId)));
    }

    @Override
    public void onFlagChanged(final FlagEvent flagEvent)
    {
        // The anonymous Runnable here and below behaves the same as the lambdas above.
        getHandler().post( new Runnable()
        {
            @Override
            public void run(){
                BusProvider.eventBus().post(new FlagChangedEvent(flagEvent));
            }
        });
    }

    @Override
    public void onAllChatsMarkedRead(final XObjectID conversationId)
    {
        // Takes only the conversation id, with no list of chat ids.
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                BusProvider.eventBus().post(new AllChatsMarkedReadEvent(conversationId));
            }
        });
    }

    @Override
    public void onConversationAccessibilityChanged(final XConversationInfo conversationInfo, final XConversationRole conversationRole)
    {

        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The role arrives with the info and is forwarded beside it.
                BusProvider.eventBus().post(new ConversationAccessibilityChangedEvent(conversationInfo, conversationRole));
            }
        });
    }

    @Override
    public void onConversationDeviceUpdated(final XConversationInfo conversationInfo, final XDeviceInfo deviceInfo, final List<XDeviceConversationNotificationSettingInfo> xDeviceConversationNotificationSettingInfos)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The settings list is passed to the event as the same reference.
                BusProvider.eventBus().post(new ConversationDeviceUpdatedEvent(conversationInfo, deviceInfo, xDeviceConversationNotificationSettingInfos));
            }
        });
    }

    @Override
    public void onConversationDiscoverableChanged(final XConversationInfo conversationInfo)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                BusProvider.eventBus().post(new ConversationDiscoverableChangedEvent(conversationInfo));
            }
        });
    }

    @Override
    public void onConversationMembershipChanged(final XConversationInfo conversationInfo, final List<XUserInfo> list, final List<XUserInfo> list2)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // list and list2 keep their order when passed to the event.
                BusProvider.eventBus().post(new ConversationMembershipChangedEvent(conversationInfo, list, list2));
            }
        });
    }

    @Override
    public void onConversationMembershipMessageVisibilityChanged(final XConversationInfo conversationInfo, final boolean bHidden)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // bHidden is forwarded unchanged.
                BusProvider.eventBus().post(new ConversationMembershipMessageVisibilityChangedEvent(conversationInfo, bHidden));
            }
        });
    }

    @Override
    public void onConversationNameChanged(final XConversationInfo conversationInfo)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                BusProvider.eventBus().post(new ConversationNameChangedEvent(conversationInfo));
            }
        });
    }

    @Override
    public void onConversationPresenceChanged(final XConversationEnterExitInfo xConversationEnterExitInfo, final IActivityCallback.EnterExitType enterExitType)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                // The enter/exit type travels with the presence info, so subscribers can tell the
                // two cases apart.
                BusProvider.eventBus().post(new ConversationPresenceChangedEvent(xConversationEnterExitInfo, enterExitType));
            }
        });
    }

    @Override
    public void onConversationStateChanged(final XConversationInfo conversationInfo)
    {
        getHandler().post(new Runnable()
        {
            @Override
            public void run()
            {
                BusProvider.eventBus().post(new ConversationStateChangedEvent(conversationInfo));
            }
        });
    }


}
