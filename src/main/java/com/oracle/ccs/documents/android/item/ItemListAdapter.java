package com.oracle.ccs.documents.android.item;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.oracle.ccs.documents.android.image.ThumbnailDownloader;
import com.oracle.ccs.documents.android.image.ThumbnailKey;
import com.oracle.ccs.documents.android.image.ThumbnailSize;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractRecyclerViewDataManagerAdapter;
import com.oracle.ccs.documents.android.ui.lists.AbstractViewHolderRecyclerView;
import com.oracle.ccs.documents.android.ui.lists.IListRowActionHandler;
import com.oracle.ccs.documents.android.util.FileType;
import com.oracle.ccs.documents.android.util.GraphicsUtil;
import com.oracle.ccs.mobile.annotations.FeatureFlag;
import com.oracle.webcenter.cloud.documents.android.R;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.CollectionFolder;
import oracle.webcenter.sync.data.File;
import oracle.webcenter.sync.data.Item;

import org.apache.commons.lang3.StringUtils;

/**
 * An adapter class for an item list manager which manages a data list of
 * Item objects.
 */
public class ItemListAdapter extends AbstractRecyclerViewDataManagerAdapter
    implements IListRowActionHandler {
  /**
   * Folder view types are 3 and 4, and file rows use the base types VIEW_TYPE_LIST_OBJECT (1)
   * and VIEW_TYPE_GRID_OBJECT (2). Any other
   * value goes to the base class in onCreateViewHolder, so new types here must not collide with
   * the base class's own types.
   */
  protected static final int VIEW_TYPE_LIST_FOLDER = 3;
  protected static final int VIEW_TYPE_GRID_FOLDER = 4;


  /**
   * On screen list type.
   */
  public enum ListType {
    ITEMS,
    DAM,
    AR_ASSETS,
    AR_APPROVALS
  }

  // An object of downloading thumbnails at Medium size, only instantiated if needed.
  private ThumbnailDownloader mediumThumbnailDownloader = null;

  // The collection folder, if any.
  private CollectionFolder collectionFolder = null;

  // List type.
  private ListType listType = ListType.ITEMS;

  private RequestContext requestContext;

  // constructor.
  public ItemListAdapter(Context context,
                         AbstractItemListManager itemListManager,
                         RequestContext requestContext,
                         AbstractViewHolderRecyclerView.ClickListener viewHolderclickListener,
                         boolean includeFABRow,
                         AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles thumbnailsForWhichFiles) {
    super(context, itemListManager, thumbnailsForWhichFiles, includeFABRow,
        viewHolderclickListener);
    this.requestContext = requestContext;

    // The medium downloader exists only when some files can show thumbnails.
    // getThumbnailForListView dereferences it whenever showThumbnail is true, so it must be
    // non-null for every list row that shows a thumbnail.
    if (thumbnailsForWhichFiles != AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.NONE) {
      this.mediumThumbnailDownloader = ThumbnailDownloader.instanceOf(context,
          ThumbnailSize.Medium,
          R.drawable.thumbnail_image_frame,
          FeatureFlag.DOC_THUMBNAIL_CENTER_SQUARE.Enabled ? GraphicsUtil.CropAndScaleMode.CENTER_SQUARE : GraphicsUtil.CropAndScaleMode.FILL
      );
    }
  }

  /**
   * Gets the on screen list type.
   *
   * @return the list type
   */
  public ListType getListType() {
    return this.listType;
  }

  /**
   * Sets the on screen list type.
   *
   * @param listType
   */
  public void setListType(ListType listType) {
    this.listType = listType;
  }

  /**
   * Gets collection folder.
   *
   * @return the collection folder
   */
  public CollectionFolder getCollectionFolder() {
    return this.collectionFolder;
  }

  /**
   * Sets collection folder.
   *
   * @param collectionFolder the collection folder
   */
  public void setCollectionFolder(CollectionFolder collectionFolder) {
    this.collectionFolder = collectionFolder;
  }

  /**
   * Checks if it's a dam listing.
   *
   * @return true if it's a dam listing
   */
  public boolean isDAMListing() {
    // This assumes the data manager is an AbstractItemListManager with a non-null parent folder.
    // StringUtils.equals still tolerates a null id. "@digitalAssets" is the same id that
    // ItemListManagersAdministrator uses for the digital assets list.
    return StringUtils.equals((
        (AbstractItemListManager) this.getRecyclerViewDataManager()).getParentFolder().getId(),
        "@digitalAssets");
  }

  /**
   * Gets the view type, which should match, now, on-to-one to layout ID.
   *
   * @param position Index into list.
   * @return View type integer.
   */
  @Override
  protected int getSpecificViewType(int position) {
    // Ensure what is at this position is the correct type.
    Item item = (Item) this.getItem(position);

    // The view type is composed of layout orientation and item type.
    // 1 is a list file, 2 is a grid file.
    int type;
    // Any mode other than LIST is treated as grid. For example, a folder in LIST mode is 3, and a
    // file in any other mode is 2.
    if (this.listViewMode == AbstractRecyclerViewAdapter.ListViewMode.LIST) {
      type = (item.isFile() ? VIEW_TYPE_LIST_OBJECT : VIEW_TYPE_LIST_FOLDER);
    } else {
      type = (item.isFile() ? VIEW_TYPE_GRID_OBJECT : VIEW_TYPE_GRID_FOLDER);
    }

    return type;
  }

  /**
   * Creates a view holder for each view element in recycler view.
   * Other view types are handled by the base class.
   *
   * @param viewGroup View holder create for this ViewGroup.
   * @param viewType  Type of the View needed.
   * @return ViewHolder object.
   */
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
    RecyclerView.ViewHolder viewHolder;

    // Files and folders of the same orientation share one holder class. Only the bound content
    // differs.
    switch (viewType) {
      case VIEW_TYPE_LIST_OBJECT:
      case VIEW_TYPE_LIST_FOLDER:
        viewHolder = this.getListItemViewHolder(viewGroup);
        break;

      case VIEW_TYPE_GRID_OBJECT:
      case VIEW_TYPE_GRID_FOLDER:
        viewHolder = this.getGridItemViewHolder(viewGroup);
        break;

      default:
        viewHolder = super.onCreateViewHolder(viewGroup, viewType);
        break;
    }

    return viewHolder;
  }

  /**
   * Binds the view holder by view type.
   */
  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
    // Folder rows are filled in here before the base call. File rows are left to the base class's
    // own bind handling.
    int viewType = this.getItemViewType(position);

    switch (viewType) {
      case VIEW_TYPE_LIST_FOLDER:
      case VIEW_TYPE_GRID_FOLDER:
        // for folder, populate its view holder immediately.
        this.populateViewHolder(viewHolder, position, viewType);
        break;

      default:
        break;
    }

    // go up to base on bind call.
    super.onBindViewHolder(viewHolder, position);
  }

  /**
   * Populates the content into view holder based on the view type and position.
   *
   * @param viewHolder ViewHolder.
   * @param position   Index into the list.
   * @param viewType   View type. Such as list file view, grid folder view ect.
   */
  @Override
  public void populateViewHolder(RecyclerView.ViewHolder viewHolder, int position, int viewType) {
    Item item = (Item) this.getItem(position);
    Drawable thumbnail = null;
    boolean showThumbnail = false;

    // Only files get a drawable. Folders reach setItem with a null thumbnail and showThumbnail
    // false.
    if (item.isFile()) {
      File file = (File) item;
      FileType type = FileType.getTypeForExtension(file.getExtension());
      AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles forItemFileType;

      // Grid rows always check thumbnail eligibility with ALL, whatever the adapter was configured
      // with. List rows honour the configured setting.
      if (viewType == VIEW_TYPE_GRID_OBJECT
          || viewType == VIEW_TYPE_GRID_FOLDER) {
        // grid view: show all
        forItemFileType = AbstractRecyclerViewAdapter.ThumbnailsForWhichFiles.ALL;
      } else {
        forItemFileType = this.thumbnailsForWhichFiles;
      }

      showThumbnail = ItemActions.displayingFileThumbnail(file, type, forItemFileType);

      ThumbnailKey thumbnailKey = new ThumbnailKey(file);
      // Only list types go through the downloader. Every other type takes the grid path.
      if ((viewType == VIEW_TYPE_LIST_OBJECT) || (viewType == VIEW_TYPE_LIST_FOLDER)) {
        thumbnail = this.getThumbnailForListView(type, thumbnailKey, showThumbnail);
      } else {
        thumbnail = this.getThumbnailForGridView(thumbnailKey, showThumbnail);
      }
    }

    // Selection is read at every bind, so a recycled holder never keeps a stale selected state.
    boolean selected = this.isSelected(position);
    ((IItemViewHolder) viewHolder).setItem(this, item, thumbnail, selected, showThumbnail);
  }

  /**
   * Gets the view holder for list view mode.
   *
   * @param viewGroup View yielding parent.
   * @return A new  inflated with the list view mode group view.
   */
  protected RecyclerView.ViewHolder getListItemViewHolder(ViewGroup viewGroup) {
    // The parent is passed only for layout params. attachToRoot is false because RecyclerView adds
    // the row view itself, and attaching it here as well would add it twice.
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    // Inflate the whole layout.
    View view = inflater.inflate(this.getListLayoutResourceId(), viewGroup, false);
    return new ItemViewHolderList(
        view,
        true,
        this.viewHolderClickListener
    );
  }

  /**
   * Gets view holder for grid view mode.
   *
   * @param viewGroup View yielding parent.
   * @return A new inflated with the grid view mode group view.
   */
  protected RecyclerView.ViewHolder getGridItemViewHolder(ViewGroup viewGroup) {
    LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
    // Inflate the whole layout.
    View view = inflater.inflate(this.getGridLayoutResourceId(), viewGroup, false);
    return new ItemViewHolderGrid(
        view,
        true,
        this.viewHolderClickListener
    );
  }

  // Get thumbnail/icon for list view.
  private Drawable getThumbnailForListView(FileType type, ThumbnailKey key,
                                           boolean showThumbnail) {
    // The file-type icon serves both as the placeholder given to the downloader and as the result
    // when no thumbnail is shown.
    Drawable thumbnail = ContextCompat.getDrawable(this.context, type.getIcon());
    return (showThumbnail)
        ? mediumThumbnailDownloader.getDrawable(this.context.getResources(), key, thumbnail, requestContext)
        : thumbnail;
  }

  // Get thumbnail/icon for grid view.
  private Drawable getThumbnailForGridView(ThumbnailKey key, boolean showThumbnail) {
    // Grid rows always get the blank placeholder, whatever the key or showThumbnail. showThumbnail
    // still reaches the holder separately through setItem.
    return ContextCompat.getDrawable(this.context, R.drawable.thumbnail_placeholder_blank);
  }
}
