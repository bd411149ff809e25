/*
 * An event that carries only a preview object, in a public field set when it is constructed.
 */
package com.oracle.ccs.documents.android.preview.document.annotations;

import com.oracle.ccs.documents.android.preview.PreviewObject;

public class ViewConversationSelectedEvent {
    public PreviewObject previewObject;

    public ViewConversationSelectedEvent(PreviewObject previewObject) {
        this.previewObject = previewObject;
    }
}
