package com.oracle.ccs.documents.android.folder;

import com.oracle.ccs.documents.android.ui.BreadcrumbControl;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.List;

import oracle.webcenter.sync.data.Folder;

/**
 * Breadcrumb data implementation that uses a list of folders.
 */
public final class FolderBreadcrumbData implements BreadcrumbControl.BreadcrumbData<Folder>
{
  // Fields
  private final List<Folder> m_path;

  /**
   * Constructor.
   *
   * @param path navigation path, cannot be {@code null}.
   */
  public FolderBreadcrumbData(List<Folder> path)
  {
    // Keeps the caller's list rather than a copy, so later changes to it show up in the
    // breadcrumb.
    m_path = path;
  }

  /** @see com.oracle.ccs.documents.android.ui.BreadcrumbControl.BreadcrumbData#size() */
  @Override
  public int size()
  {
    return m_path.size();
  }

  /** @see com.oracle.ccs.documents.android.ui.BreadcrumbControl.BreadcrumbData#getLabelAt(int) */
  @Override
  public String getLabelAt(int position)
  {
    return getItemAt(position).getName();
  }

  /** @see com.oracle.ccs.documents.android.ui.BreadcrumbControl.BreadcrumbData#getItemAt(int) */
  @Override
  public Folder getItemAt(int position)
  {
    // Position must be in 0..size()-1; otherwise List.get throws IndexOutOfBoundsException.
    return m_path.get(position);
  }

  @Override
  public int getRootIcon()
  {
    return R.drawable.ic_ico_documents;
  }
}
