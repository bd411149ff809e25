package com.oracle.ccs.documents.android;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.HashMap;
import java.util.Map;

import oracle.webcenter.sync.client.RequestContext;

/**
 * The base class for the pager adapter for the properties/links/chat activity.
 */
public abstract class AbstractTabbedDetailsPagerAdapter extends FragmentPagerAdapter {

    /**
     * Tab ids, which are separate from page positions.
     */
    public static final int PROPERTIES = 0;
    public static final int LINKS = 1;
    public static final int CONVERSATION = 2;

    /**
     * Maps page position to tab id. Keys must run 0..size()-1, because lookups go by position and
     * are unboxed.
     */
    protected Map<Integer, Integer> tabs = new HashMap<Integer, Integer>();
    protected int tabCount;
    protected final RequestContext requestContext;

    protected long conversationId;
    protected String conversationName;
    protected long lChatId;

    public AbstractTabbedDetailsPagerAdapter(FragmentManager fm, RequestContext requestContext) {
        super(fm);
        this.requestContext = requestContext;
    }

    public int getTabIndexId(int tabId) {
        // -1 is the "no tab requested" id.
        if (tabId == -1) {
            return -1;
        }

        for (int i = 0; i < tabs.size(); i++) {
            if (tabs.get(i) == tabId) return i;
        }
        return -1;
    }

    @Override
    public int getCount() {
        return tabCount;
    }

    /**
     * Sets the conversationId of the conversation.
     *
     * @param conversationId - The conversationId of the conversation.
     * @param name           - The name of the conversation.
     * @param lChatId        - The local chat id.
     */
    public void setConversationIdAndName(long conversationId, String name, long lChatId) {
        this.conversationId = conversationId;
        this.conversationName = name;
        this.lChatId = lChatId;

        if (getConversationTabId() > -1) {
            // add the conversation tab and notify that the data set has been changed.
            tabs.put(tabCount++, getConversationTabId());
            notifyDataSetChanged();
        }
    }

    /**
     * -1 means no conversation tab; subclasses override to enable it.
     */
    protected int getConversationTabId(){
        return -1;
    }
}
