/*
 * Immutable value holding an item together with the PublicLinkList retrieved for it; both final
 * fields are set once in the constructor without null checks.
 */
package com.oracle.ccs.documents.android.item;

import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.data.PublicLinkList;

@SuppressWarnings("UnusedDeclaration")
public final class ItemLinksRetrievedEvent
    {
        public final Item item;
        public final PublicLinkList linksList;

        public ItemLinksRetrievedEvent(final Item item, final PublicLinkList linksList)
            {
                this.item = item;
                this.linksList = linksList;
            }
    }
