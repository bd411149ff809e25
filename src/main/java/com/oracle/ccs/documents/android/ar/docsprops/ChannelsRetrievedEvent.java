/*
 * Carries one page of channels returned by the channel listing task.
 */
package com.oracle.ccs.documents.android.ar.docsprops;

import oracle.webcenter.sync.data.ChannelList;

public class ChannelsRetrievedEvent {
    public final ChannelList channels;

    public ChannelsRetrievedEvent(ChannelList l) {
        channels = l;
    }
}
