/*
 * Base for document preview fragments. getDataFromExtras reads three things from the argument
 * Bundle: the preview object, the invoked-from-DAM flag and the DAM collection folder. The other
 * overrides then use them to match file ids, decide whether annotations are allowed, and report
 * whether the server item is present. getDataFromExtras must run before those overrides, because
 * each of them dereferences previewObject.
 */
package com.oracle.ccs.documents.android.preview.document;

import android.os.Bundle;

import com.oracle.ccs.documents.android.item.ItemActions;
import com.oracle.ccs.documents.android.preview.AbstractPreviewFragmentAnnotations;
import com.oracle.ccs.documents.android.preview.PreviewObject;

import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;

public abstract class AbstractPreviewFragmentDocument extends AbstractPreviewFragmentAnnotations
{
    protected PreviewObject previewObject;
    private boolean invokedFromDAM;
    private CollectionFolder collectionFolder;

    @Override
    public boolean isFragmentForFile(String fileId, String versionId)
    {
        return previewObject.matchesIds(fileId, versionId);
    }

    @Override
    protected void getDataFromExtras(Bundle args)
    {
        previewObject = (PreviewObject) args.getSerializable("oracle.wcc.intent.extra.EXTRA_PREVIEW_OBJECT");
        invokedFromDAM = args.getBoolean("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM");
        // The collection folder may be absent from the Bundle, and
        // setIsAnnotationsEnabledForObject treats that null as meaningful.
        collectionFolder = (CollectionFolder) args.getSerializable("oracle.wcc.intent.extra.EXTRA_INVOKED_FROM_DAM_COLLECTION");
    }

    @Override
    protected void setIsAnnotationsEnabledForObject()
    {
        if (previewObject.isDocsItem())
        {
            File shortCutFile = previewObject.getDocsShortCutFileOrRealFile();
            // All four checks must pass: a file or asset type, previewer support, conversation
            // access, and no DAM launch that lacks a collection folder. For example, a DAM launch
            // with collectionFolder null turns annotations off even for a supported file.
            annotationsEnabledForFile =
                (("file".equals(shortCutFile.getType()) ||
                  "asset".equals(shortCutFile.getType())) &&
                 previewerSupportsAnnotationsOnFile(shortCutFile) &&
                 ItemActions.canGoToConversation(shortCutFile, requestContext) && !(invokedFromDAM && (collectionFolder == null)));
        }
        else
        {
            // Items that are not docs items skip every check and always allow annotations.
            annotationsEnabledForFile = true;
        }
    }

    @Override
    public boolean haveDataObjectFromServer()
    {
        // True once the preview object holds its item set.
        return previewObject.hasItemSet();
    }
}
