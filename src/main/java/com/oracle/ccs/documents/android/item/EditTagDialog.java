/*
 * Shows a dialog that loads an item's current tags in the background and lets the user replace
 * them. The factory puts the item and request context into the fragment arguments, and onCreate
 * reads them back and registers on the event bus. onViewCreated hides the tag field behind a
 * progress bar and starts TagsFetchTask; onTagsFetchedEvent then fills the field and reveals it.
 * doOk sends the fetched and edited tags to TagsModifyTask and closes the dialog.
 */
package com.oracle.ccs.documents.android.item;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.Item;

/**
 * Dialog fragment for editing the tags of an item.
 *
 */
public final class EditTagDialog extends BaseDialogFragment
{
	
	
    private TagsEditTextView tagsField;
    private ProgressBar progressBar = null;
    private RequestContext requestContext;
    /**
     * Tags as fetched, passed as the previous value to TagsModifyTask; it stays null until the
     * fetch event arrives.
     */
    private String oldTag;
    private Item item;

    /**
     * Create a dialog fragment for editing tag on a given resourceId
     */
    public static EditTagDialog createEditTagDialog(final Item item, final RequestContext requestContext) {
        final EditTagDialog d = new EditTagDialog();

        // Values go into the arguments bundle rather than fields, so they are still available when
        // the system recreates the fragment.
        final Bundle args = new Bundle();
        args.putSerializable("item", item);
        args.putSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT", requestContext);
        d.setArguments(args);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration happens here, before onViewCreated starts the fetch, so the resulting
        // TagsFetchedEvent can reach this dialog.
        BusProvider.eventBus().register(this);

        final Bundle args = getArguments();
        this.requestContext = (RequestContext)args.getSerializable("oracle.wcc.intent.extra.REQUEST_CONTEXT");
        this.item = (Item)args.getSerializable("item");
        setTitle(R.string.action_edit_tag);
        setPositiveButton(R.string.button_ok);
        setNegativeButton(R.string.button_cancel);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering ends event delivery once the fragment is destroyed.
        BusProvider.eventBus().unregister(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.docs_item_edit_tags_dialog, container, false);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tagsField = (TagsEditTextView)view.findViewById(R.id.edit_tag_dialog);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        // The field stays hidden until tags arrive, so the user cannot edit an empty field that
        // would later be overwritten.
        progressBar.setVisibility(View.VISIBLE);
        tagsField.setVisibility(View.INVISIBLE);
        TagsFetchTask.createAndExecute(item, requestContext);


    }

    @Subscribe
    public void onTagsFetchedEvent(final TagsFetchedEvent event) {
        this.oldTag = event.tags;
        // With null tags the field is left empty but is still revealed below.
        if (oldTag != null) {
            tagsField.setTags(oldTag);
        }
        progressBar.setVisibility(View.GONE);
        tagsField.setVisibility(View.VISIBLE);
    }

    @Override
    public void doOk() {
        String newTag = tagsField.getTags();

        // If OK is pressed before the fetch event arrives, oldTag is still null here.
        TagsModifyTask.createAndExecute(item, oldTag, newTag);

        dismiss();
    }
}
