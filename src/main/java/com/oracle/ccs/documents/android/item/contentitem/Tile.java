/*
 * Holds the parts of a content item that a tile layout shows: the layout number, the title and
 * text, one main image and an image list. Both texts are normalised so that a null, a literal
 * "null" or an empty text list becomes "", and HTML fields are flattened to plain text.
 */
package com.oracle.ccs.documents.android.item.contentitem;

import androidx.core.text.HtmlCompat;

import java.util.List;

import oracle.cloud.mobile.cec.sdk.management.ExtendedCaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.ExtendedContentItemField;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.oce.sdk.model.field.ContentFieldTextList;

public class Tile {
    private int tileNumber;
    private String title;
    private String text;
    private CaasItem img;
    private List<CaasItem> images;

    public String getTitle()
    {
        return title;
    }

    public String getText()
    {
        return text;
    }

    public CaasItem getImg()
    {
        return img;
    }

    public int getTileNumber()
    {
        return tileNumber;
    }

    public List<CaasItem> getImages() {
        return images;
    }

    /**
     * For a text-list field only the first entry is used. A null field gives "".
     */
    private static String getTextForField(ExtendedContentItemField f) {
        String rtnText = "";
        if (f != null) {
            String fieldText;
            if (f.getContentField() instanceof ContentFieldTextList) {
                ContentFieldTextList textListField = (ContentFieldTextList) f.getContentField();
                List<String> textList = textListField.getValue();
                if (textList.size() > 0)
                    fieldText = textList.get(0);
                else
                    fieldText = "";
            } else
                fieldText = f.getValueAsString();

            if (fieldText != null && !fieldText.equals("null"))
                rtnText = fieldText;

            if (f.isHtml())
                rtnText = HtmlCompat.fromHtml(rtnText, HtmlCompat.FROM_HTML_MODE_LEGACY).toString();
        }

        return rtnText;
    }

    public Tile(ExtendedCaasContentItem contentItem) {
        // The layout's integer value becomes the TILE_NUMBER token in the rendered HTML.
        tileNumber = contentItem.getTileViewLayout().intValue();
        title = getTextForField(contentItem.getTileViewTitleField());
        text = getTextForField(contentItem.getTileViewTextField());
        img = contentItem.getTileViewMediaFieldAsset();
        // Asks the item for its media asset list with 3 as argument; renderTileView uses the
        // result only for layout 16.
        images = contentItem.getTileViewMediaFieldAssetList(3);
    }
}
