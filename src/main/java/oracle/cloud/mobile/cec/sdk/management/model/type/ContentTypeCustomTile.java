/*
 * Holds a content type's custom tile as read from JSON: an integer layout id and a nested Fields
 * object with title, text and media strings. Callers read the nested values through the outer
 * getters, which return null when no fields object was supplied. getTileLayout maps the raw layout
 * id through TileLayout.fromInteger.
 */
package oracle.cloud.mobile.cec.sdk.management.model.type;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ContentTypeCustomTile {

    /**
     * A non-static inner class. Its private accessors can still be called from the enclosing
     * class, which is how the outer getters reach the nested values.
     */
    public class Fields {

        @Expose
        @SerializedName("title")
        private String title;

        @Expose
        @SerializedName("text")
        private String text;

        @Expose
        @SerializedName("media")
        private String media;

        private String getTitle() {
            return title;
        }

        private void setTitle(String title) {
            this.title = title;
        }

        private String getText() {
            return text;
        }

        private void setText(String text) {
            this.text = text;
        }

        private String getMedia() {
            return media;
        }

        public void setMedia(String media) {
            this.media = media;
        }
    }

    @Expose
    @SerializedName("layoutId")
    private Integer layoutId;

    @Expose
    @SerializedName("fields")
    private Fields fields;

    private void setLayoutId(Integer layoutId) {
        this.layoutId = layoutId;
    }

    private Fields getFields() {
        return fields;
    }

    private void setFields(Fields fields) {
        this.fields = fields;
    }

    public Integer getLayoutId() {
        return layoutId;
    }

    public TileLayout getTileLayout() {
        return TileLayout.fromInteger(layoutId);
    }

    public String getTextField() {
        // Guards against a tile whose JSON had no fields object. The result is null in that case,
        // and also when the text itself is absent.
        if (fields != null) {
            return fields.getText();
        }
        return null;
    }

    public String getMediaField() {
        if (fields != null) {
            return fields.getMedia();
        }
        return null;
    }

    public String getTitleField() {
        if (fields != null) {
            return fields.getTitle();
        }
        return null;
    }
}
