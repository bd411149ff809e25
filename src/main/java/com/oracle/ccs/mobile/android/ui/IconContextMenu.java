/*
 * Shows a list dialog of icon-and-text rows for an Activity and routes taps to a listener along
 * with a position set by the caller. Items are added through the addItem overloads into
 * IconMenuAdapter. createMenu wraps that adapter in an AlertDialog and registers this object as
 * its click, cancel and dismiss listener, so the title, items and listener have to be set before
 * createMenu is called. A tap on an enabled row passes the row's action id and the stored position
 * to the listener, while disabled rows are drawn dimmed and ignore taps. The Activity is held only
 * weakly: once it is gone, createMenu returns null and the cancel and dismiss handlers do nothing.
 */
package com.oracle.ccs.mobile.android.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.webcenter.cloud.documents.android.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class IconContextMenu implements DialogInterface.OnCancelListener,
    DialogInterface.OnDismissListener, DialogInterface.OnClickListener
{
  /**
   * Receives the tapped item's action id (not a resource lookup) and the menu's stored position;
   * onClick ignores the returned boolean.
   */
  public interface IconContextMenuOnClickListener
  {
    boolean onIconContextMenuClick(final int iResId, int iPosition);
  }

  protected static class IconContextMenuItem
  {
    public IconContextMenuItem(final CharSequence text, final int imageId,
        final int actionId, final boolean bEnabled)
    {
      m_text = text;
      m_iImageId = imageId;
      m_iActionId = actionId;
      m_bEnabled = bEnabled;
    }

    public final CharSequence m_text;
    public final int m_iImageId;
    public final int m_iActionId;
    /**
     * Read in getView to dim the row and in onClick to ignore taps on it.
     */
    private boolean m_bEnabled;
  }

  /**
   * Inner class so that getView can read the enclosing menu's row layout and view ids.
   */
  protected class IconMenuAdapter extends BaseAdapter
  {
    private final ArrayList<IconContextMenuItem> m_menuItems =
        new ArrayList<IconContextMenuItem>();

    public IconMenuAdapter()
    {
    }

    public void addItem(final IconContextMenuItem menuItem)
    {
      m_menuItems.add(menuItem);
    }

    public void clear()
    {
      m_menuItems.clear();
      // Invalidating makes a list that is already showing redraw with no rows.
      this.notifyDataSetInvalidated();
    }

    @Override
    public int getCount()
    {
      return m_menuItems.size();
    }

    @Override
    public Object getItem(final int position)
    {
      return m_menuItems.get(position);
    }

    @Override
    public long getItemId(final int position)
    {
      // The item id is the action id, not the row index.
      return ((IconContextMenuItem) getItem(position)).m_iActionId;
    }

    @Override
    public View getView(final int position, View convertView,
        final ViewGroup parent)
    {
      final IconContextMenuItem item =
          (IconContextMenuItem) getItem(position);

      // make a new view to hold each row
      if (null == convertView) {
        // A new row is inflated only when the list supplies no view to recycle; recycled rows go
        // straight to being refilled.
        convertView =
            LayoutInflater.from(GlobalContext.getContext()).inflate(
                m_iRowLayoutId, null);
      }

      // set the text field
      final TextView tv = (TextView)
          convertView.findViewById(m_iRowTextViewId);
      tv.setText(item.m_text);
      // The text view's original ColorStateList is cached in a tag keyed by the text view id the
      // first time the view is seen, before any gray is applied. This lets an enabled item on a
      // recycled row restore that color.
      if (null == tv.getTag(m_iRowTextViewId)) {
        tv.setTag(m_iRowTextViewId, tv.getTextColors());
      }

      // set the icon
      final ImageView iv = (ImageView)
          convertView.findViewById(m_iRowImageViewId);
      iv.setImageResource(item.m_iImageId);
      if (!item.m_bEnabled) {
        iv.setAlpha(GlobalContext.getContext()
            .getResources()
            .getInteger(R.integer.alpha_image_disabled));
        tv.setTextColor(
            GlobalContext.getContext().getResources().getColor(
                R.color.oracle_text_gray));
      } else {
        // Full opacity undoes the disabled alpha a recycled row may still carry.
        iv.setAlpha(255);
        tv.setTextColor((ColorStateList) tv.getTag(m_iRowTextViewId));
      }

      return convertView;
    }
  }

  private IconMenuAdapter m_menuAdapter = null;
  /**
   * Weak reference so the menu does not keep the Activity alive.
   */
  private WeakReference<Activity> m_activityReference = null;
  private IconContextMenuOnClickListener m_onClickHandler = null;
  protected AlertDialog m_contextMenuDialog = null;
  private int m_iDialogId = 0;
  private String m_sTitle = null;
  /**
   * Passed back unchanged with every tap on an enabled item; defaults to 0 until setPosition is
   * called.
   */
  private int m_iPosition = 0;
  private int m_iRowLayoutId = 0;
  private int m_iRowImageViewId = 0;
  private int m_iRowTextViewId = 0;

  public IconContextMenu(final Activity activity, final int iDialogId,
      final int rowlayout, final int rowicon, final int rowtext)
  {
    m_activityReference = new WeakReference<Activity>(activity);
    m_iDialogId = iDialogId;
    m_menuAdapter = new IconMenuAdapter();
    m_iRowLayoutId = rowlayout;
    m_iRowImageViewId = rowicon;
    m_iRowTextViewId = rowtext;
  }

  /**
   * The overloads without a flag create enabled items. Resource labels are resolved to text
   * immediately through the application context.
   */
  public void addItem(final int resTextId, final int imageId,
      final int actionId)
  {
    m_menuAdapter.addItem(new IconContextMenuItem(
        GlobalContext.getContext().getString(resTextId),
        imageId,
        actionId, true));
  }

  public void addItem(final String menuLabel, final int imageId,
      final int actionId)
  {
    m_menuAdapter.addItem(new IconContextMenuItem(
        menuLabel, imageId, actionId, true));
  }

  public void addItem(final int resTextId, final int imageId,
      final int actionId, final boolean bEnabled)
  {
    m_menuAdapter.addItem(new IconContextMenuItem(
        GlobalContext.getContext().getString(resTextId),
        imageId,
        actionId, bEnabled));
  }

  public void addItem(final String menuLabel, final int imageId,
      final int actionId, final boolean bEnabled)
  {
    m_menuAdapter.addItem(new IconContextMenuItem(
        menuLabel, imageId, actionId, bEnabled));
  }

  public void clear()
  {
    m_menuAdapter.clear();
  }

  public void setTitle(final String sTitle)
  {
    m_sTitle = sTitle;
  }

  public void setPosition(final int iPosition)
  {
    m_iPosition = iPosition;
  }

  public void setOnClickListener(final IconContextMenuOnClickListener listener)
  {
    m_onClickHandler = listener;
  }

  public Dialog createMenu()
  {
    // Returns null when the Activity has been collected, so callers must check the result.
    final Activity act = m_activityReference.get();
    if (null == act) {
      return null;
    }
    final AlertDialog.Builder builder = new AlertDialog.Builder(act);
    builder.setTitle(m_sTitle);
    // The adapter's row index becomes the item argument of onClick.
    builder.setAdapter(m_menuAdapter, this);
    builder.setInverseBackgroundForced(true);
    m_contextMenuDialog = builder.create();
    m_contextMenuDialog.setOnCancelListener(this);
    m_contextMenuDialog.setOnDismissListener(this);
    return m_contextMenuDialog;
  }

  @Override
  public void onClick(final DialogInterface dialog, final int item)
  {
    final IconContextMenuItem menuItem =
        (IconContextMenuItem) m_menuAdapter.getItem(item);
    // With no listener set, or on a disabled row, the tap is ignored.
    if (m_onClickHandler != null && menuItem.m_bEnabled) {
      m_onClickHandler.onIconContextMenuClick(menuItem.m_iActionId,
          m_iPosition);
    }
  }

  @Override
  public void onCancel(final DialogInterface dialog)
  {
    final Activity act = m_activityReference.get();
    if (null == act) {
      return;
    }
    // Dismisses the Activity-managed dialog with this id, then removes it so the Activity forgets
    // that instance.
    act.dismissDialog(m_iDialogId);
    act.removeDialog(m_iDialogId);
  }

  public int getCount()
  {
    return m_menuAdapter.getCount();
  }

  @Override
  public void onDismiss(final DialogInterface arg0)
  {
    // the menu items are dropped on dismissal, so they have to be added again before the next showing
    this.clear();
    final Activity act = m_activityReference.get();
    if (null == act) {
      return;
    }
    // The dialog is already dismissed here, so only removal is needed.
    act.removeDialog(m_iDialogId);
  }
}
