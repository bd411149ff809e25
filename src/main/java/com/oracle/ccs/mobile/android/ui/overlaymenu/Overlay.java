package com.oracle.ccs.mobile.android.ui.overlaymenu;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Anchored popup menu built from OverlayItem rows. Items are only collected by addActionItem, and
 * their views are placed into the track each time show is called. A dismissal that did not follow
 * an item click is reported through OnDismissListener.
 */
public class Overlay extends DecoratedPopupWindow implements PopupWindow.OnDismissListener {
	/** Logger instance */
	private static final Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

	/** This line is just to get a copy of the context that should have been set */
	private static final Context s_context = GlobalContext.getContext();

	/** Will display items horizontally */
	public static final int HORIZONTAL = 0;

	/** Will display items vertically */
	public static final int VERTICAL = 1;

	/** Animation will grow from left */
	public static final int ANIM_GROW_FROM_LEFT = 1;

	/** Animation will grow from right */
	public static final int ANIM_GROW_FROM_RIGHT = 2;

	/** Animation will grow from center */
	public static final int ANIM_GROW_FROM_CENTER = 3;

	/** Animation will reflect arrow direction (decided automatically) */
	public static final int ANIM_REFLECT = 4;

	/** Animation chosen automatically from the arrow's position on screen */
	public static final int ANIM_AUTO = 5;

	/** All the view items */
	private final List<OverlayItem> m_overlayItems = new ArrayList<OverlayItem>();

	/** Listener bound to the view items */
	private OnActionItemClickListener m_itemClickListener;

	/** Listener bound to the view items */
	private OnTabActionItemClickListener m_tabItemClickListener;

	/** Listener that will be invoked when the menu has been dismissed without an action */
	private OnDismissListener m_dismissListener;

	/** Overall layout for the root view */
	private View m_rootView;

	/** Image view that is shown when the popup is placed above the anchor view */
	private ImageView m_arrowDown;

	/** Image view that is shown when the popup is placed below the anchor view */
	private ImageView m_arrowUp;

	/** Main view that holds all the action items */
	private ViewGroup m_track;

	/** Main view that will hold menu title */
	private TextView m_titleView;

	/** Will be used for scrolling items */
	private ScrollView m_scroller;

	/** A layout inflater */
	private LayoutInflater m_inflater;

	/** Position of the current item */
	private int m_iCurrentPos;

	/** An insert position index */
	private int m_iInsertPos;

	/** Root's width */
	private int m_iRootWidth = 0;

	/** Flag to help with knowing if an action just took place so we don't fire when another action already did */
	private boolean m_bDidAction;

	/** Orientation of the ViewItems */
	private final int m_iOrientation = VERTICAL;

	/** Layout that the action items will use */
	private final int m_iActionItemLayout;

	/** Layout that the separators items will use */
	private final int m_iSeparatorLayout;

	/** Child position */
	private int m_iChildPos;

	/** Animation style that will be set when opening up the menu. Default is ANIM_AUTO */
	private int m_iAnimationStyle;

	/**
	 * Constructor.
	 *
	 * @param iContext
	 *            Context
	 */
	public Overlay(Context iContext, int m_iRootLayout, int m_iActionItemLayout, int m_iSeparatorLayout) {
		// The superclass creates the popup window and the window manager. The inflater must be set
		// before setRootViewId, which inflates the root layout with it.
		super(iContext);

		m_inflater = (LayoutInflater) iContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		setRootViewId(m_iRootLayout);

		this.m_iActionItemLayout = m_iActionItemLayout;
		this.m_iSeparatorLayout = m_iSeparatorLayout;

		m_iAnimationStyle = ANIM_AUTO;
		m_iChildPos = 0;
	}

	/**
	 * Add action item
	 *
	 * @param action
	 *            {@link OverlayItem}
	 */
	public OverlayItem addActionItem(OverlayItem action) {
		// The item is only stored here; its view is added to the track on the next call to show.
		m_overlayItems.add(action);

		return action;
	}

	/**
	 * Convenient way of adding an action item into the menu
	 * @param iActionId ID for the action item
	 * @param iTitleResId Title resource ID that this action item will have.  
	 * @return the OverlayItem that was created and added
	 */
	public OverlayItem addActionItem(int iActionId, int iTitleResId)
	{
		return addActionItem(iActionId, iTitleResId, 0, null);
	}

	/**
	 * Convenient way of adding an action item into the menu
	 * @param iActionId ID that this action item will have.
	 * @param sTitle Title that this action item will have.
	 * @return the OverlayItem that was created and added
	 */
	public OverlayItem addActionItem(int iActionId, String sTitle)
	{
		return addActionItem(iActionId, sTitle, null, null);
	}

	/**
	 * Convenient way of adding an action item into the menu, while setting the individual values.
	 * @param iActionId ID that this action item will have.
	 * @param sTitle Title that this action item will have.
	 * @param sTitleCaps Caps Title that this action item will have.
	 * @return the OverlayItem that was created and added
	 */
	public OverlayItem addActionItem(int iActionId, String sTitle, String sTitleCaps)
	{
		return addActionItem(iActionId, sTitle, sTitleCaps, null);
	}

	/**
	 * Convenient way of adding an action item into the menu, while setting the individual values.
	 * @param iActionId ID that this action item will have.
	 * @param iTitleResId Title resource ID that this action item will have.  
	 * @param dIconDrawable Icon that this action item will have.
	 * @return the OverlayItem that was created and added
	 */
	public OverlayItem addActionItem(int iActionId, int iTitleResId,  Drawable dIconDrawable)
	{
		return addActionItem(iActionId, iTitleResId, 0, dIconDrawable);
	}

	/**
	 * Convenient way of adding an action item into the menu, while setting the individual values.
	 * @param iActionId ID that this action item will have.
	 * @param iTitleResId Title resource ID that this action item will have.  
	 * @param iTitleCapsResId Caps Title resource ID that this action item will have.  
	 * @param dIconDrawable Icon that this action item will have.
	 * @return the OverlayItem that was created and added
	 */
	public OverlayItem addActionItem(int iActionId, int iTitleResId, int iTitleCapsResId,  Drawable dIconDrawable)
	{
		// Resource IDs of 0 or less give a null title, which hides the text view when shown. The
		// strings come from the global context, not from the context passed to the constructor.
		String sTitle = (iTitleResId > 0) ? s_context.getString(iTitleResId) : null;
		String sTitleCaps = (iTitleCapsResId > 0) ? s_context.getString(iTitleCapsResId) : null;

		return addActionItem(iActionId, sTitle, sTitleCaps, dIconDrawable);
	}

	/**
	 * Convenient way of adding an action item into the menu, while setting the individual values.
	 * @param iActionId ID that this action item will have.
	 * @param sTitle Title that this action item will have.
	 * @param sTitleCaps Caps Title that this action item will have.
	 * @param dIconDrawable Icon that this action item will have.
	 * @return the OverlayItem that was created and added
	 */
	public OverlayItem addActionItem(int iActionId, String sTitle,  String sTitleCaps, Drawable dIconDrawable)
	{
		// Each item gets its own freshly inflated container with no parent, so the track can take
		// it as a child later.
		final View container = m_inflater.inflate(m_iActionItemLayout, null);

		OverlayItem item = new OverlayItem(container, iActionId, sTitle, sTitleCaps, dIconDrawable);

		return addActionItem(item);
	}

	/**
	 * Clear any and all actions items
	 */
	public void clearActionItems() {
		// Only the list is cleared; views already in the track stay until the next show rebuilds
		// it.
		m_overlayItems.clear();
	}

	public OverlayItem getActionItem(int index) {
		return m_overlayItems.get(index);
	}

	/**
	 * Use this to get an action item by its Id.
	 *
	 * @param id Item Id
	 * @return The view item requested.
	 */
	public OverlayItem getActionItemById(int id)
	{
		// When several items share an action ID, the first one wins; null is returned when none
		// match.
		for(OverlayItem item: m_overlayItems)
		{
			if(item.getActionId() == id)
			{
				return item;
			}
		}
		return null;
	}

	public int getCurrentItemPosition() {
		return m_iCurrentPos;
	}

	public int getActionItemCount()
	{
		return this.m_overlayItems.size();
	}

	public List<OverlayItem> getActionItems()
	{
		// This is the live list, so changes made through it affect the next show.
		return this.m_overlayItems;
	}

	/**
	 * Set an item as checked using it's action id
	 *
	 * @param id action id
	 */
	public void setActionItemAsChecked(int id)
	{
		// Every item is unchecked, then each item with the ID is checked, and m_iCurrentPos ends
		// at the last match. When nothing matches, no item stays checked and m_iCurrentPos keeps
		// its old value.
		for (int i = 0; i < m_overlayItems.size(); i++) {
			final OverlayItem item = m_overlayItems.get(i);
			item.setChecked(false);
			if (item.getActionId() == id) {
				item.setChecked(true);
				m_iCurrentPos = i;
			}
		}
	}

	/**
	 * Use this to set a selected item and call its action listener
	 *
	 * @param pos
	 */
	public void setCurrentActionItem(int pos) {
		// pos must be a valid list index, and the tab click listener must already be set, because
		// it is called without a check.
		final OverlayItem item = m_overlayItems.get(pos);
		// do nothing
		if (item == null) {
			return;
		}

		// call listener
		m_tabItemClickListener.onTabActionItemClick(this, pos, item.getActionId());
		return;
	}

	/**
	 * This creates the base layout that the view items will get placed into.
	 *
	 * @param layoutId Layout Id to inflate into the main view
	 */
	public void setRootViewId(int layoutId) {
		// Replaces the root view and every child view looked up from it. The arrows and the title
		// may be missing from the layout and are checked where they are used; the track and the
		// scroller are not checked.
		m_rootView = m_inflater.inflate(layoutId, null);
		m_track = (ViewGroup) m_rootView.findViewById(R.id.tracks);

		m_arrowDown = (ImageView) m_rootView.findViewById(R.id.arrow_down);
		m_arrowUp = (ImageView) m_rootView.findViewById(R.id.arrow_up);

		m_scroller = (ScrollView) m_rootView.findViewById(R.id.scroller);

		m_rootView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// Makes this root the popup content, so the check in preShow passes.
		setContentView(m_rootView);

		m_titleView = (TextView) m_rootView.findViewById(R.id.popup_title);
	}

	/**
	 * Use this to set the title of the menu.
	 *
	 * @param title The title
	 */
	public void setTitle(String title)
	{
		if(m_titleView != null)
		{
			m_titleView.setText(title);
		}
	}

	/**
	 * Set animation style
	 *
	 * @param iAnimationStyle animation style
	 */
	public void setAnimStyle(int iAnimationStyle) {
		m_iAnimationStyle = iAnimationStyle;
	}

	/**
	 * Set listener for action item actions.
	 *
	 * @param listener
	 */
	public void setOnActionItemClickListener(OnActionItemClickListener listener) {
		m_itemClickListener = listener;
	}

	/**
	 * Set listener on window dismissed.
	 *
	 * @param listener
	 */
	public void setOnDismissListener(Overlay.OnDismissListener listener) {
		// This Overlay becomes the window's dismiss listener, so onDismiss can hold back
		// dismissals that followed an item click. The caller's listener hears only the others.
		setOnDismissListener(this);

		m_dismissListener = listener;
	}

	public void setOnTabActionItemClickListener(OnTabActionItemClickListener listener) {
		m_tabItemClickListener = listener;
	}

	/**
	 * Show anchored view.
	 *
	 * @param anchor
	 *            Anchor view
	 */
	public void show(View anchor) {
		// The track is rebuilt from scratch on every show, so item changes since the last show
		// take effect. The counters restart so click positions begin at 0.
		m_track.removeAllViews();

		m_track.destroyDrawingCache();
		m_rootView.destroyDrawingCache();

		m_iChildPos = 0;
		m_iInsertPos = 0;
		m_bDidAction = false;

		boolean bAtLeast1ItemIsVisible = false;
		// Add all the action items
		for (final OverlayItem item : m_overlayItems) {
			if(item.isVisible())
			{
				bAtLeast1ItemIsVisible = true;
				displayActionItem(item);
			}
		}
		// When no item is visible, the popup is not shown at all and no listener is called.
		if(!bAtLeast1ItemIsVisible)
		{
			return;
		}


		preShow(); // Preliminary display setup

		m_bDidAction = false;

		int screenWidth;
		int yPos;

		final int[] location = new int[2];

		anchor.getLocationOnScreen(location);

		final Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		// Measuring comes after the items are added, so the root size includes them.
		m_rootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final int rootHeight = m_rootView.getMeasuredHeight();

		// The width is measured only once and kept for the life of this Overlay, so later shows
		// with more or wider items reuse the first width.
		if (m_iRootWidth == 0) {
			m_iRootWidth = m_rootView.getMeasuredWidth();
		}

		int xPos;
		int arrowPos;

		final WindowManager w = m_windowManager;
		screenWidth = w.getDefaultDisplay().getWidth();

		final int screenHeight = w.getDefaultDisplay().getHeight();

		// automatically get X coord of popup (top left)
		if ((anchorRect.left + m_iRootWidth) > screenWidth) {
			// When the popup would run past the right edge, its right edge lines up with the
			// anchor's right edge, clamped at 0. With screen 1080, anchor left 900 and width 100,
			// and root 400: xPos = 900 - 300 = 600, and arrowPos = 950 - 600 = 350.
			xPos = anchorRect.left - (m_iRootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;

			arrowPos = anchorRect.centerX() - xPos;

		} else {
			// An anchor wider than the popup gets the popup centred under it; otherwise the popup
			// lines up with the anchor's left edge. In both cases the arrow sits at the anchor
			// centre, measured from the popup's left edge.
			if (anchor.getWidth() > m_iRootWidth) {
				xPos = anchorRect.centerX() - (m_iRootWidth / 2);
			} else {
				xPos = anchorRect.left;
			}

			arrowPos = anchorRect.centerX() - xPos;
		}

		final int dyTop = anchorRect.top;
		final int dyBottom = screenHeight - anchorRect.bottom;

		// The popup goes on the side with more room; a tie puts it below.
		final boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			// When the popup does not fit above, it is pinned near the top and the scroller is
			// shrunk, so the items scroll instead of running off screen.
			if (rootHeight > dyTop) {
				yPos = 15;
				final LayoutParams l = m_scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			// Below, the top edge touches the anchor, and the scroller is limited to the room left
			// under it.
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				final LayoutParams l = m_scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// The down arrow is used when the popup sits above the anchor, and the up arrow when it
		// sits below.
		final int arrowId = onTop ? R.id.arrow_down : R.id.arrow_up;

		showArrow(arrowId, arrowPos);

		setAnimationStyle(screenWidth, anchorRect.centerX(), onTop);
		// The coordinates are absolute screen positions, matching getLocationOnScreen, which is
		// why NO_GRAVITY is used.
		m_popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, xPos, yPos);
	}

	public boolean isShowing()
	{
		if(m_popupWindow == null)
		{
			return false;
		}
		return m_popupWindow.isShowing();
	}

	/**
	 * Reposition the window's based on a view that it should be placed near.
	 * This is useful for when the view orientation changes after the windows was already added.
	 *
	 * @param anchor Anchor view.
	 * @param bForceReAnchor Not used.
	 */
	@Override
	public void reposition(View anchor, boolean bForceReAnchor)
	{
		// Recomputes the position after a layout change. Unlike show, it measures the width fresh,
		// leaves the items and arrows as they are, and only moves the window.
		int screenWidth;
		int yPos;

		final int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		// If both arrow views exist, the up arrow's width is the one kept; the fixed fallback
		// applies only when neither exists.
		int arrowWidth = 41; //default value
		if (m_arrowDown != null) {
			arrowWidth = m_arrowDown.getMeasuredWidth();
		}
		if (m_arrowUp != null) {
			arrowWidth = m_arrowUp.getMeasuredWidth();
		}

		final Rect anchorRect = new Rect(location[0], location[1], location[0] + anchor.getWidth(), location[1]
				+ anchor.getHeight());

		m_rootView.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		final int rootHeight = m_rootView.getMeasuredHeight();
		final int rootWidth = m_rootView.getMeasuredWidth();

		int xPos;

		final WindowManager w = m_windowManager;
		screenWidth = w.getDefaultDisplay().getWidth();

		final int screenHeight = w.getDefaultDisplay().getHeight();

		if ((anchorRect.left + rootWidth) > screenWidth) {
			xPos = anchorRect.left - (rootWidth - anchor.getWidth());
			xPos = (xPos < 0) ? 0 : xPos;

			anchorRect.centerX();
		} else {
			if (anchor.getWidth() > rootWidth) {
				xPos = anchorRect.centerX() - (rootWidth / 2);
			} else {
				// A narrow anchor puts the popup's right edge half an arrow width past the anchor
				// centre. For example, centre 500, root 400 and arrow 40 give xPos = 500 - 400 +
				// 20 = 120.
				xPos = anchorRect.centerX() - rootWidth + (arrowWidth / 2);
			}

			anchorRect.centerX();
		}

		final int dyTop = anchorRect.top;
		final int dyBottom = screenHeight - anchorRect.bottom;

		final boolean onTop = (dyTop > dyBottom) ? true : false;

		if (onTop) {
			if (rootHeight > dyTop) {
				yPos = 15;
				final LayoutParams l = m_scroller.getLayoutParams();
				l.height = dyTop - anchor.getHeight();
			} else {
				yPos = anchorRect.top - rootHeight;
			}
		} else {
			yPos = anchorRect.bottom;

			if (rootHeight > dyBottom) {
				final LayoutParams l = m_scroller.getLayoutParams();
				l.height = dyBottom;
			}
		}

		// -1 keeps the window's current width and height.
		m_popupWindow.update(xPos, yPos, -1, -1);
	}

	/**
	 * Set animation style
	 *
	 * @param screenWidth screen width
	 * @param requestedX distance from left edge
	 * @param onTop flag to indicate where the popup should be displayed. Set TRUE if displayed on top of anchor view and vice versa
	 */
	private void setAnimationStyle(int screenWidth, int requestedX, boolean onTop) {
		final View arrow = onTop ? m_arrowDown : m_arrowUp;
		// This arrowPos is in screen coordinates, unlike the popup-relative one in show. On a
		// 1080-wide screen, ANIM_AUTO picks left up to 270, centre from 271 to 809, and right from
		// 810.
		int arrowPos = requestedX - (arrow != null ? arrow.getMeasuredWidth() : 41) / 2;
		
		switch (m_iAnimationStyle) {
		case ANIM_GROW_FROM_LEFT:
			m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Left : R.style.OverlayMenu_Animations_PopDownMenu_Left);
			break;

		case ANIM_GROW_FROM_RIGHT:
			m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Right : R.style.OverlayMenu_Animations_PopDownMenu_Right);
			break;

		case ANIM_GROW_FROM_CENTER:
			m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Center : R.style.OverlayMenu_Animations_PopDownMenu_Center);
			break;

		case ANIM_REFLECT:
			m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Reflect : R.style.OverlayMenu_Animations_PopDownMenu_Reflect);
			break;

		case ANIM_AUTO:
			if (arrowPos <= screenWidth / 4) {
				m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Left : R.style.OverlayMenu_Animations_PopDownMenu_Left);
			} else if (arrowPos > screenWidth / 4 && arrowPos < 3 * (screenWidth / 4)) {
				m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Center
						: R.style.OverlayMenu_Animations_PopDownMenu_Center);
			} else {
				m_popupWindow.setAnimationStyle(onTop ? R.style.OverlayMenu_Animations_PopUpMenu_Right : R.style.OverlayMenu_Animations_PopDownMenu_Right);
			}

			break;
		default:
			// An unknown style is only logged, so the window keeps whatever animation it had
			// before.
			s_logger.log(Level.WARNING, "Unknown animation style of ''{0}'' for Overlay Menu", m_iAnimationStyle);
			break;
		}
	}

	/**
	 * Show arrow
	 *
	 * @param iWhichArrow arrow type resource id
	 * @param requestedX distance from left screen
	 */
	private void showArrow(int iWhichArrow, int requestedX) {
		// Only R.id.arrow_up selects the up arrow; any other ID shows the down arrow.
		final View showArrow = (iWhichArrow == R.id.arrow_up) ? m_arrowUp : m_arrowDown;
		final View hideArrow = (iWhichArrow == R.id.arrow_up) ? m_arrowDown : m_arrowUp;

		if (showArrow != null) {
			final int arrowWidth = showArrow.getMeasuredWidth();

			showArrow.setVisibility(View.VISIBLE);
			
			// The arrow's parent in the root layout must supply margin layout params for this cast
			// to work.
			final ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams)showArrow.getLayoutParams();

			// The arrow was measured together with the root just before this call, so its width is
			// current. An arrowPos of 350 with width 40 gives a left margin of 330.
			param.leftMargin = requestedX - arrowWidth / 2;
		}

		if (hideArrow != null) {
			hideArrow.setVisibility(View.GONE);
		}
	}

	/**
	 * Display an action item
	 *
	 * @param omAction {@link OverlayItem} object that is an actionItem
	 */
	private void displayActionItem(final OverlayItem omAction) {
		String title = omAction.getTitle();		
		Drawable icon = omAction.getIcon();
		
		final View container = omAction.getContainer();
		final ImageView img = omAction.getImageView();
		final TextView text = omAction.getTextView();
		
		final ImageView checkedIcon = (ImageView)container.findViewById(R.id.checked_icon);
		
		// Asynchronous image views are left alone, so a later load is neither overwritten nor
		// hidden.
		if (img != null && ! omAction.isImageViewAsynchronous())
		{
			if (icon != null)
			{
				img.setImageDrawable(icon);
			}
			else
			{
				img.setVisibility(View.GONE);
			}
		}

		if (title != null) {
			text.setText(title);
		} else {
			// Views hidden here are never made visible again by this method, even on later shows.
			text.setVisibility(View.GONE);
		}

		if(checkedIcon != null)
		{
			if(omAction.isChecked())
			{
				checkedIcon.setVisibility(View.VISIBLE);
			}
			else
			{
				checkedIcon.setVisibility(View.GONE);
			}
		}

			// pos counts only the visible items placed in this show, so it can differ from the
			// item's index in m_overlayItems.
			final int pos = m_iChildPos;
			final int actionId = omAction.getActionId();

			container.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					
					if (m_itemClickListener != null) {
						m_itemClickListener.onActionItemClick(Overlay.this, pos, actionId);
					}

					if (m_tabItemClickListener != null) {
						m_tabItemClickListener.onTabActionItemClick(Overlay.this, pos, actionId);
					}

					// Sticky items keep the menu open. m_bDidAction is set before dismiss, so
					// onDismiss does not report this as a dismissal without an action.
					if(!omAction.isSticky())
					{
						m_bDidAction = true;

						dismiss();
					}
				}
			});

			container.setFocusable(true);
			container.setClickable(true);

			// A separator goes before every item except the first. m_iInsertPos counts all
			// children including separators, and m_iChildPos counts only items, so three items
			// make five children.
			if (m_iOrientation == HORIZONTAL && m_iChildPos != 0) {
				final View separator = m_inflater.inflate(R.layout.overlaymenu_horiz_separator, null);

				LayoutParams params = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						LayoutParams.MATCH_PARENT);

				separator.setLayoutParams(params);
				separator.setPadding(5, 0, 5, 0);

				m_track.addView(separator, m_iInsertPos);

				m_iInsertPos++;
			} else
				if (m_iOrientation == VERTICAL && m_iChildPos != 0) {
					final View separator = m_inflater.inflate(m_iSeparatorLayout,  null);

					m_track.addView(separator, m_iInsertPos);
					m_iInsertPos++;
				}
	
			m_track.addView(container, m_iInsertPos);

			m_iChildPos++;
			m_iInsertPos++;
		

	}
	
	/**
	 * This will hide the visible arrows that are showing this menu (if they are visible).
	 */
	public void hideArrows()
	{
		if (m_arrowUp != null) {
			m_arrowUp.setVisibility(View.GONE);
		}
		
		if (m_arrowDown != null) {
			m_arrowDown.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDismiss() {

		// Only dismissals without a non-sticky item click reach the caller's listener, such as an
		// outside touch or a direct dismiss().
		if(!m_bDidAction && m_dismissListener != null) {
			m_dismissListener.onDismiss();
		}
	}

	/**
	 * Listener for item click
	 */
	public interface OnActionItemClickListener {
		/**
		 * The returned value is not used by Overlay.
		 */
		public abstract boolean onActionItemClick(Overlay source, int pos, int actionId);
	}

	public interface OnTabActionItemClickListener {
		public abstract boolean onTabActionItemClick(Overlay source, int pos, int actionId);
	}

	/**
	 * Listener for window dismiss
	 */
	public interface OnDismissListener {
		public abstract void onDismiss();
	}


}
