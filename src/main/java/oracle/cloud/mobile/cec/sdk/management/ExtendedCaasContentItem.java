package oracle.cloud.mobile.cec.sdk.management;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasContentItemFields;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasDigitalAsset;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReference;
import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItemFieldReferenceList;
import oracle.cloud.mobile.cec.sdk.management.model.type.ContentTypeCustomTile;
import oracle.cloud.mobile.cec.sdk.management.model.type.TileLayout;
import oracle.cloud.mobile.oce.sdk.ContentClient;
import oracle.cloud.mobile.oce.sdk.model.field.ContentField;

/**
 * An ExtendedCaasContentItem is a wrapper for a CaasContentItem which allows
 * for more types of fields and associates content type definitions with each field.
 */
public class ExtendedCaasContentItem extends ExtendedCaasItem {
    static final String TAG = "ExtendedCaasContentItem";
    CaasContentItem contentItem;

    /**
     * A null item is accepted. getId then returns "" and getItemFields returns null, so
     * createExtendedItemFieldsFromTypes stops before building any map.
     */
    public ExtendedCaasContentItem(CaasContentItem contentItem) {
        this.contentItem = contentItem;
    }

    @Override
    public void setFieldMap(Map<String, ContentField> fieldMap) {
        // With no item, or an item without fields, the map is not stored anywhere and the call has
        // no effect.
        if (contentItem != null && contentItem.getFields() != null) {
            contentItem.getFields().setFieldsMap(fieldMap);
        }
    }

    /**
     * Returns the Caas Content Item for this Extended Item
     * @return the content item
     */
    public CaasContentItem getContentItem() {
        return contentItem;
    }

    public String getId() {
        // Returns an empty string rather than null when no item is wrapped.
        return contentItem == null ? "" : contentItem.getId();
    }

    @Override
    void logTest(String msg) {
        ContentClient.log(TAG, "[test]"+msg);
    }

    @Override
    public CaasContentItemFields getItemFields() {
       if (getContentItem() != null) {
           return getContentItem().getFields();
       } else {
           return null;
       }
    }

    /**
     * Returns null on every path, just as the base class does.
     */
    @Override
    public CaasDigitalAsset findFirstAssetForThumbnail() {
        Map<String, ExtendedContentItemField> allFieldsMap = getExtendedContentItemFieldMap();
        if (allFieldsMap == null) {
            return null;
        }

        for (Map.Entry<String, ExtendedContentItemField> e : allFieldsMap.entrySet()) {
            ExtendedContentItemField eField = allFieldsMap.get(e.getKey());
            ContentField cField = eField.getContentField();
        }

        return null;
    }

    public boolean isEditable() {
        return false;
    }

    /**
     * Returns the layout for this content item's custom tile type
     * @return the layout
     */
    public TileLayout getTileViewLayout() {
        // Needs a content type set by createExtendedItemFieldsFromTypes. A type without a custom
        // tile falls back to the default layout.
        ContentTypeCustomTile tile = getContentType().getCustomTile();
        if (tile != null) {
            return tile.getTileLayout();
        }
        return TileLayout.TILE_DEFAULT;
    }

    /**
     * Returns the content item field associated with tile text field
     * @return a field
     */
    public ExtendedContentItemField getTileViewTextField() {
        ContentTypeCustomTile tile = getContentType().getCustomTile();
        if (tile == null) {
            return null;
        }
        // Null when the type has no custom tile or when no extended field has the tile's text
        // field name.
        return getExtendedContentItemField(tile.getTextField());
    }

    /**
     * Returns the content item field associated with tile title field
     * @return a field
     */
    public ExtendedContentItemField getTileViewTitleField() {
        ContentTypeCustomTile tile = getContentType().getCustomTile();
        if (tile == null) {
            return null;
        }
        return getExtendedContentItemField(tile.getTitleField());
    }

    /**
     * Returns the first digital asset associated with the tile media field
     * @return an asset
     */
    public CaasItem getTileViewMediaFieldAsset() {
        // Only one reference is examined, so the list holds at most one asset. The result is null
        // when that reference is not a digital asset.
        List<CaasItem> assetList = getTileViewMediaFieldAssetList(1);
        return assetList.size() > 0 ? assetList.get(0) : null;
    }

    /**
     * Returns the digital assets referenced by the tile media field,
     * checking at most maxItemCount references (always at least one)
     * @return the list of assets
     */
    public List<CaasItem> getTileViewMediaFieldAssetList(int maxItemCount) {
        // For a reference list, maxItemCount counts references checked, not assets added. With
        // maxItemCount 2 and references [content item, asset, asset], only the first asset is
        // added. A value of 0 or less still checks one reference, because the counter is tested
        // only after the first decrement.
        List<CaasItem> caasAssetList = new ArrayList<>();

        ContentTypeCustomTile tile = getContentType().getCustomTile();
        if (tile != null) {
            ContentField f = contentItem.getField(tile.getMediaField());
            // A single reference adds at most one asset whatever maxItemCount is. Any other kind
            // of media field gives an empty list.
            if (f instanceof CaasItemFieldReference) {
                CaasItemFieldReference ref = (CaasItemFieldReference) f;
                if (ref.getValue().isDigitalAsset()) {
                    caasAssetList.add(ref.getCaasItem());
                }
            } else if (f instanceof CaasItemFieldReferenceList) {
                List<CaasItemFieldReference> refs = ((CaasItemFieldReferenceList) f).getValue();
                for (CaasItemFieldReference cr : refs) {
                    if (cr.getValue().isDigitalAsset()) {
                        caasAssetList.add(cr.getCaasItem());
                    }
                    maxItemCount--;
                    if (maxItemCount <= 0) {
                        break;
                    }
                }
            }
        }
        return caasAssetList;
    }
}
