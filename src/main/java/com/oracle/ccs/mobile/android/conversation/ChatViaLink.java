/*
 * Builds the label and decides the tap behaviour for a chat link that points at either a document
 * item or a content item. getFullDisplayName composes a localized name from the ItemInfo and adds
 * optional rendition, language and version suffixes. isClickable checks the link's rendition, then
 * compares the link target with the item given at construction, so a link to the item already
 * being previewed is not clickable. At most one of the two item fields is set; each constructor
 * nulls the other.
 */
package com.oracle.ccs.mobile.android.conversation;

import android.content.Context;

import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.cloud.mobile.cec.sdk.management.model.item.CaasItem;
import oracle.webcenter.sync.data.Asset;
import oracle.webcenter.sync.data.Item;
import oracle.webcenter.sync.impl.IdMapper;

public class ChatViaLink {
    /**
     * Maps the rendition names a link can carry to localized label resources; Empty and Custom
     * have no resource (id 0), so callers fall back to the raw name.
     */
    private enum RenditionName {
        Preview("Preview", R.string.asset_rendition_preview),
        Original("Original", R.string.asset_rendition_original),
        Large("Large", R.string.asset_rendition_large),
        Medium("Medium", R.string.asset_rendition_medium),
        Small("Small", R.string.asset_rendition_small),
        Thumbnail("Thumbnail", R.string.asset_rendition_thumbnail),
        Empty("", 0),
        Custom("", 0);

        private int id;
        private String name;

        RenditionName(String name, int id) {
            this.id = id;
            this.name = name;
        }

        /**
         * Matches case-sensitively on the enum constant name, since toString is not overridden; a
         * blank name yields the given default and any unmatched name yields Custom, e.g. "Large"
         * gives Large while "thumb" gives Custom.
         */
        public static RenditionName getRenditionName(String name, RenditionName defaultRenditionName) {
            if (StringUtil.isBlank(name)) {
                return defaultRenditionName;
            }
            for (RenditionName rendition : RenditionName.values()) {
                if (rendition.toString().equals(name)) {
                    return rendition;
                }
            }
            return Custom;
        }
    }

    public interface ItemInfo {
        public String getObjectName();
        public String getObjectId();
        public boolean isAsset();
        public String getLanguage();
        public String getObjectVersion();
        public String getRenditionName();
        public boolean isAnnotation();
        public String getIdType();
    }

    private final ItemInfo info;
    /**
     * The {@link Item} associated with the link, or null
     */
    private final Item docsItem;
    /**
     * The {@link CaasItem} associated with the link, or null
     */
    private final CaasItem caasItem;
    private final boolean displayInPreview;


    public ChatViaLink(ItemInfo item, Item docsItem, boolean inPreview) {
        this.info = item;
        this.docsItem = docsItem;
        this.caasItem = null;
        this.displayInPreview = inPreview;
    }

    public ChatViaLink(ItemInfo item, CaasItem caasItem, boolean inPreview) {
        this.info = item;
        this.caasItem = caasItem;
        this.docsItem = null;
        this.displayInPreview = inPreview;
    }

    /**
     * Example: object "Report", rendition "Large", language "en", version "3" gives the localized
     * base string, then " | " with the Large label, then " en" and " v3".
     */
    public String getFullDisplayName(Context context) {
        String defaultName = context.getResources().getString(
                info.isAnnotation() ? R.string.annotation_document : R.string.conversation_name_via_on,
                info.getObjectName());
        StringBuilder sb = new StringBuilder(defaultName);
        if (info.isAsset()) {
            String displayRenditionName = StringUtil.stripToEmpty(info.getRenditionName());
            // A blank rendition defaults to Preview, so an asset without a rendition still shows
            // the Preview label; an unknown name maps to Custom, whose id 0 keeps the stripped raw
            // name.
            RenditionName renditionName = RenditionName.getRenditionName(info.getRenditionName(), RenditionName.Preview);
            if (renditionName.id != 0) {
                displayRenditionName = context.getResources().getString(renditionName.id);
            }
            if (StringUtil.isNotBlank(displayRenditionName)) {
                sb.append(" | ").append(displayRenditionName);
            }
        }
        // The language tag "und" is skipped, as are blank values.
        if (StringUtil.isNotBlank(info.getLanguage()) && !info.getLanguage().equals("und")) {
            sb.append(" ").append(info.getLanguage());
        }
        // Versions beginning with "-" are omitted along with blank ones.
        if (StringUtil.isNotBlank(info.getObjectVersion()) && !info.getObjectVersion().startsWith("-")) {
            sb.append(" v").append(info.getObjectVersion());
        }
        return sb.toString();
    }

    public boolean isClickable() {
    	// Only links with no rendition, or with exactly "Preview" (case-sensitive), can be
    	// followed.
    	boolean isRenditionOk = StringUtil.isEmpty(info.getRenditionName()) || info.getRenditionName().equals(RenditionName.Preview.name);
        boolean currentItem = false;
        // The current-item check runs only when the link is shown in preview; otherwise
        // currentItem stays false.
        if (displayInPreview) {
            if (docsItem != null && docsItem.getId() != null) {
                if (docsItem instanceof Asset) {
                    // Assets are matched through getARCaaSGUID rather than their getId value.
                    currentItem = info.getObjectId().equals(((Asset)docsItem).getARCaaSGUID());
                } else {
                    String id = docsItem.getId();
                    // Ids that IdMapper classifies as folder or file ids lose their leading 12 or
                    // 10 characters before the comparison; other ids are compared whole.
                    if (IdMapper.isFolderId(id)) {
                        id = id.substring(12);
                    } else if (IdMapper.isFileId(id)) {
                        id = id.substring(10);
                    }
                    currentItem = id.equals(info.getObjectId());
                }
            } else if (caasItem != null && caasItem.getId() != null) {
                currentItem = caasItem.getId().equals(info.getObjectId());
            }
        }
        // Clickable only if the rendition passes and the link does not point at the item currently
        // displayed.
        if (!isRenditionOk) {
            return false;
        }
        if (currentItem) {
            return false;
        }
        return true;
    }
}
