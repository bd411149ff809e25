package com.oracle.ccs.documents.android;

import android.os.Bundle;

import oracle.webcenter.sync.data.Item;

/**
 * Details screen for the documents item passed as the extra "oracle.wcc.intent.extra.CONTENT_ITEM";
 * the item's name is the title.
 */
public abstract class AbstractDocsBaseDetailsActivity extends AbstractBaseDetailsActivity {

    protected Item item;

    @Override
    protected void initializeIntentExtras(Bundle extras) {
        super.initializeIntentExtras(extras);
        item = (Item) extras.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
    }

    @Override
    protected String getScreenTitle() {
        return item != null ? item.getName() : null;
    }
}
