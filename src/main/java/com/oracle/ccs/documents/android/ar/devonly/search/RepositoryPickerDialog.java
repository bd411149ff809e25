/*
 * Shows a dialog that lists repositories for the user to pick one. It runs in one of two modes,
 * set by which createInstance built its arguments. Given only a repository id, it runs in
 * selection-only mode and marks that repository. Given a list of files, it runs in add-items mode:
 * repositories already selected are greyed out and disabled, and the files are passed back with
 * the choice. onCreate reads the arguments, and onCreateView creates the RepositoryListManager and
 * RepositoryPickerListAdapter and attaches them to the recycler view. A row click reports the
 * repository to the hosting activity through Callback and closes the dialog, and a cancel is
 * reported through the same Callback.
 */
package com.oracle.ccs.documents.android.ar.devonly.search;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.ui.BoilerplateView;
import com.oracle.ccs.documents.android.ui.CustomRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewDataManagerAdapter;
import com.oracle.webcenter.cloud.documents.android.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Repository;
import oracle.webcenter.sync.data.ShareRole;

import org.apache.commons.lang3.StringUtils;

public class RepositoryPickerDialog extends BaseDialogFragment
{
    /**
     * Implemented by the hosting activity; getCallback finds it by casting the activity, so a host
     * that does not implement it gets no notifications.
     */
    public interface Callback
    {
        void onRepositorySelected(Repository reposSelected);

        void onRepositorySelectedForItems(Repository reposSelected, List<File> itemsToStore);

        void onRepositoryPickerCancelled(boolean justUpdateParent);
    }

    /**
     * Carries row clicks from the view holder back to the dialog, with the clicked adapter
     * position.
     */
    protected interface ReposItemClickListener
    {
        void onItemClicked(View v, int position);
    }

    private final static String DIALOG_TAG = "repository.select.dialog";
    private static final String REPOSITORY_SELECTED_ON_INVOKE = "REPOSITORY_SELECTED_ON_INVOKE";
    private static final String REPOSITORY_MIN_ROLE = "REPOSITORY_MIN_ROLE";
    private static final String CURRENTLY_SELECTED_REPOSITORIES = "CURRENTLY_SELECTED_REPOSITORIES";

    /**
     * Selection-only mode: no content items are stored, so onCreate sets dialogSelectionOnly, and
     * the given repository id gets the selected mark.
     */
    public static RepositoryPickerDialog createInstance(String repositorySelected)
    {
        Bundle bundle = new Bundle();
        bundle.putString(REPOSITORY_SELECTED_ON_INVOKE, repositorySelected);

        RepositoryPickerDialog dialog = new RepositoryPickerDialog();

        dialog.setArguments(bundle);

        return dialog;
    }

    public static RepositoryPickerDialog createInstance(List<File> items, ShareRole minRole, List<Repository> currentlySelectedRepositories)
    {
        Bundle bundle = new Bundle();
        // The list is cast to Serializable, so the caller must pass a serializable List such as
        // ArrayList; even a null list creates the key, which switches onCreate to add-items mode.
        bundle.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", (Serializable)items);

        if (currentlySelectedRepositories != null)
        {
            final ArrayList<Repository> list;
            // Bundle needs a Serializable value, so a list that is not an ArrayList is copied into
            // one, while an ArrayList is stored as is.
            if (currentlySelectedRepositories instanceof ArrayList)
                list = (ArrayList<Repository>)currentlySelectedRepositories;
            else
            {
                list = new ArrayList<>();
                list.addAll(currentlySelectedRepositories);
            }

            bundle.putSerializable(CURRENTLY_SELECTED_REPOSITORIES, list);
        }

        // Stored even when null, in which case onCreate reads back null and the list manager gets
        // no role filter.
        bundle.putSerializable(REPOSITORY_MIN_ROLE, minRole);

        RepositoryPickerDialog dialog = new RepositoryPickerDialog();

        dialog.setArguments(bundle);

        return dialog;
    }

    protected CustomRecyclerView listView;

    protected RepositoryPickerListAdapter listAdapter;

    private RepositoryListManager listManager;

    /**
     * These argument values are copied out of the bundle in onCreate and read when rows are bound
     * and clicked.
     */
    private String repositorySelectedOnInvoke = null;
    private List<File> itemsToAddToRepository = null;
    private List<CollectionFolder> currentlySelectedRepositories = null;
    private ShareRole minRole = null;

    /**
     * True when no content items were passed; it decides which callback method a pick uses and how
     * rows are marked.
     */
    private boolean dialogSelectionOnly;

    public static String getDialogTag()
    {
        return DIALOG_TAG;
    }

    /**
     * Must be set before onCreateView, because setListManager passes it to the list manager only
     * when the manager is first created.
     */
    protected RequestContext requestContext;

    public void setRequestContext(RequestContext requestContext)
    {
        this.requestContext = requestContext;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        final Bundle bundle = getArguments();

        setTitle(R.string.ar_select_repository);
        setNegativeButton(R.string.button_cancel);

        // Null in add-items mode, because that createInstance does not store this key.
        repositorySelectedOnInvoke = bundle.getString(REPOSITORY_SELECTED_ON_INVOKE);

        // Selection only, unless items were passed in to be added to the chosen repository
        if (bundle.containsKey("oracle.wcc.intent.extra.CONTENT_ITEM"))
        {
            itemsToAddToRepository = (List<File>) bundle.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
            dialogSelectionOnly = false;
        } else
            dialogSelectionOnly = true;

        // Used in setRepository, where contains relies on equals to match the repository being
        // bound.
        if (bundle.containsKey(CURRENTLY_SELECTED_REPOSITORIES))
            currentlySelectedRepositories = (List<CollectionFolder>) bundle.getSerializable(CURRENTLY_SELECTED_REPOSITORIES);
        minRole = (ShareRole) bundle.getSerializable(REPOSITORY_MIN_ROLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // we inflate the view that contains information (boilerplate) as well as the list of items.
        final View v = inflater.inflate(R.layout.item_picker_dialog, container);

        // The manager is created before the adapter, so getListAdapter can pass it to the
        // adapter's constructor.
        setListManager();

        listView = (CustomRecyclerView) v.findViewById(android.R.id.list);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        listView.setLayoutManager(linearLayoutManager);
        listView.setItemAnimator( new DefaultItemAnimator() );

        listAdapter = getListAdapter();

        // listView is already assigned here, so setListAdapter also attaches the adapter to the
        // recycler view.
        setListAdapter(listAdapter);

        // hook up boilerplate
        final BoilerplateView boilerplate = (BoilerplateView) v.findViewById(android.R.id.empty);
        // The boilerplate view takes its data from the adapter, which is configured next with the
        // image and messages for its empty and error states.
        boilerplate.setData(listAdapter);

        listAdapter.setNoItemsImage(R.drawable.watermark_error);
        listAdapter.setNoItemsString(getString(R.string.ar_no_repositories));
        listAdapter.setNoNetworkString(getString(R.string.ar_unable_to_browse_repositories, getString(R.string.no_connection_no_internet)));
        listAdapter.setServerUnreachableString(getString(R.string.ar_unable_to_browse_repositories, getString(R.string.no_connection_server_unavailable)));

        listView.setEmptyView(boilerplate);

        return v;
    }

    public void setListManager( )
    {
        // Creates the manager only once; later calls keep the existing manager with its role and
        // request context.
        if ( listManager != null )
            return;

        listManager = new RepositoryListManager(getContext());

        listManager.setRequestContext(requestContext);

        if ( minRole != null )
        {
            listManager.setMinRepositoryRole(minRole);
        }

        // Only true if the adapter was built first; in onCreateView the adapter is still null at
        // this point, so getListAdapter links them instead.
        if (listAdapter != null)
            listAdapter.setRecyclerViewDataManager(listManager);
    }

    protected RepositoryPickerListAdapter getListAdapter()
    {
        if (listAdapter == null)
        {
            listAdapter = new RepositoryPickerListAdapter(getContext(), listManager, clickListener);
            if (listManager!=null)
                listAdapter.setRecyclerViewDataManager(listManager);
        }

        return listAdapter;
    }

    public void setListAdapter(RepositoryPickerListAdapter listAdapter)
    {
        this.listAdapter = listAdapter;
        if (listView != null)
            listView.setAdapter(listAdapter);
    }

    /**
     * A click first toggles the adapter's selection, then reads the repository at that position
     * and passes it to handleListRepoClicked.
     */
    ReposItemClickListener clickListener = new ReposItemClickListener()
    {
        @Override
        public void onItemClicked(View v, int position)
        {
            // Select this item in list
            listAdapter.toggleSelection(position);

            final Repository repos = (Repository)listAdapter.getItem(position);

            handleListRepoClicked(repos, v, position);
        }
    };

    protected  void handleListRepoClicked(Repository pickedRepository, View v, int position)
    {
        // Report the picked repository to the hosting activity, then close this picker
        if (getCallback() != null)
        {
            if (dialogSelectionOnly)
            {
                getCallback().onRepositorySelected(pickedRepository);
            } else
            {
                getCallback().onRepositorySelectedForItems(pickedRepository, itemsToAddToRepository);
            }
        }
        // The dialog closes on every pick, even when the host does not implement Callback.
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // Only the negative button is handled; other buttons never reach the base handler.
        if (which == DialogInterface.BUTTON_NEGATIVE)
        {
            onNegativeButtonClicked();
            super.onClick(dialog, which);
        }
    }

    protected void onNegativeButtonClicked()
    {
        if (getCallback() != null)
        {
            // Passes true in selection-only mode and false in add-items mode.
            getCallback().onRepositoryPickerCancelled(dialogSelectionOnly);
        }
    }

    private Callback getCallback()
    {
        final FragmentActivity activity = getActivity();
        if (activity instanceof Callback)
        {
            return (Callback) activity;
        }

        return null;
    }

    /**
     * <p>Adapter listing the repositories to pick from.</p>
     */
    protected final class RepositoryPickerListAdapter extends AbstractRecyclerViewDataManagerAdapter
    {
        private class RepositoryPickerViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener
        {
            private final View rowView;
            private final TextView  nameView;
            private final View rowSelectedImage;
            private ReposItemClickListener listener;

            public RepositoryPickerViewHolder(final View rowView, ReposItemClickListener listener )
            {
                super(rowView);
                this.listener = listener;
                this.rowView = rowView;

                nameView = (TextView) rowView.findViewById(R.id.item_list_row_name);
                rowSelectedImage = rowView.findViewById(R.id.item_list_row_selected);

                // setTag lets code that holds only the row view get back to this holder.
                rowView.setOnClickListener(this);
                rowView.setTag(this);

                View thumbLayout = rowView.findViewById(R.id.oracle_thumbnail_layout);
                // Repository rows have no thumbnail, so the thumbnail area is removed from the
                // layout.
                thumbLayout.setVisibility(View.GONE);
            }

            public void setRepository(Repository repos)
            {
                nameView.setText(repos.getName());

                // Only the repository whose id matches the one given at creation is marked, and
                // every row keeps the highlight text colour.
                if ( dialogSelectionOnly )
                {
                    boolean currentItem = StringUtils.equals(repos.getId(), repositorySelectedOnInvoke);
                    rowSelectedImage.setVisibility(currentItem ? View.VISIBLE : View.INVISIBLE);
                    nameView.setTextColor(RepositoryPickerDialog.this.getContext().getResources().getColor(R.color.osn_generic_row_item_main_text_highlight));
                }
                else
                {
                    // Repositories already in the current selection are marked, disabled and
                    // greyed out so they cannot be picked twice; a null selection list marks none.
                    final boolean containsRepository = (currentlySelectedRepositories != null) && currentlySelectedRepositories.contains(repos);
                    rowSelectedImage.setVisibility(containsRepository ? View.VISIBLE : View.INVISIBLE);
                    rowView.setEnabled(!containsRepository);
                    nameView.setTextColor(RepositoryPickerDialog.this.getContext().getResources().getColor(containsRepository ? R.color.oracle_label_gray : R.color.osn_generic_row_item_main_text_highlight));
                }

            }

            @Override
            public void onClick(final View v)
            {
                if ( listener != null)
                {
                    final int pos = getAdapterPosition();
                    // A holder whose item was removed, or is not yet laid out, reports
                    // NO_POSITION, so the click is dropped instead of passing an invalid index.
                    if (pos == RecyclerView.NO_POSITION)
                        return;
                    listener.onItemClicked(v, pos);
                }
            }
        }

        private ReposItemClickListener clickListener;

        public RepositoryPickerListAdapter(final Context context, RepositoryListManager repositoryListManager, ReposItemClickListener clickListener) {
            super(context, repositoryListManager);
            this.clickListener = clickListener;
        }

        protected RecyclerView.ViewHolder getListItemViewHolder( final ViewGroup parent ) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(getListLayoutResourceId(), parent, false);

            // Every holder gets the click listener that was passed through the adapter
            // constructor.
            return new RepositoryPickerViewHolder(v, clickListener);
        }

        @Override
        protected void populateViewHolder( final RecyclerView.ViewHolder holder, final int position, final int viewType )
        {
            final Repository repos = (Repository)getItem(position);
            ((RepositoryPickerViewHolder)holder).setRepository(repos);
        }

        @Override
        protected int getListLayoutResourceId() {
            return R.layout.item_picker_list_row_single_select;
        }

        @Override
        protected int getSpecificViewType(final int position) {
            // All rows use the single list-object view type.
            return VIEW_TYPE_LIST_OBJECT;
        }
    }
}
