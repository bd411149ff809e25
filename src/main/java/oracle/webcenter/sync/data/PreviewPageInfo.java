package oracle.webcenter.sync.data;

import java.io.Serializable;

import oracle.webcenter.sync.impl.IdcDataObjectWrapper;

/**
 * One preview page or thumbnail: its 1-based page number (column pageId) and the rendition name
 * to ask GET_RENDITION for (column renditionName).
 */
public class PreviewPageInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int pageId;
    public String renditionName;

    public PreviewPageInfo(IdcDataObjectWrapper row) {
        this.pageId = row.getInteger("pageId", 0);
        this.renditionName = row.getString("renditionName");
    }
}
