package com.oracle.ccs.mobile.android.ui.overlaymenu;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * Popup window that shows a custom view. Use this to prepare the base of your overlay popup menu.
 *
 */
public class DecoratedPopupWindow {

	/**
	 * {@link Context} A copy of the context to use
	 */
	protected Context m_context;

	/**
	 * {@link PopupWindow} Window of the popup
	 */
	protected PopupWindow m_popupWindow;

	/**
	 * {@link View} The root view of the popup that will hold content
	 */
	protected View m_rootView;

	/**
	 * {@link Drawable} Background
	 */
	protected Drawable m_background = null;

	/**
	 * {@link WindowManager} Window manager instance for working with views
	 */
	protected WindowManager m_windowManager;

	/**
	 * Create popup window
	 *
	 * @param context {@link Context}
	 */
	@SuppressWarnings("deprecation")
	public DecoratedPopupWindow(Context context) {

		m_context = context;
		m_popupWindow = new PopupWindow(context);

		// Dismiss the popup when a touch happens outside of it
		m_popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			// Only ACTION_OUTSIDE is consumed and dismisses the window. All other events return
			// false so the content view still gets them.
			@Override
			public boolean onTouch(View v, final MotionEvent event) {

				if(event.getAction() == MotionEvent.ACTION_OUTSIDE) {
					m_popupWindow.dismiss();
					return true;
				}
				
				return false;
			}
		});
		
		// Kept so subclasses can read the display size when placing the popup.
		m_windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/**
	 * Reposition the window's based on a view that it should be placed near.
	 * This is useful for when the view orientation changes after the windows was already added.
	 *
	 * @param anchor Anchor view.
	 * @param bForceReAnchor Not used.
	 */
	public void reposition(View anchor, boolean bForceReAnchor) {
		// Passing -1 for width and height keeps the current size; only the position next to the
		// anchor changes.
		m_popupWindow.update(anchor, -1, -1); // updates the view layout
	}

	/**
	 * Dismiss the popup window.
	 */
	public void dismiss() {
		m_popupWindow.dismiss();
	}

	/**
	 * Pre show handler.
	 */
	protected void preShow() {
		// Every show path must call setContentView first; without it this fails before any window
		// setting is changed.
		if (m_rootView == null)
			throw new IllegalStateException("setContentView was not called with a view to display.");
		// onShow runs before the settings below, so a subclass can still set m_background there
		// and have it applied.
		onShow();


		if(m_background == null)
		{
			// With no background given, an empty drawable is set, because a popup without a
			// background does not get outside touches or Back presses on older Android versions.
			m_popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		else
		{
			m_popupWindow.setBackgroundDrawable(m_background);
		}

		m_popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
		m_popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		m_popupWindow.setTouchable(true);
		m_popupWindow.setFocusable(true);
		// Outside touches must be enabled for the ACTION_OUTSIDE dismissal in the touch
		// interceptor to fire.
		m_popupWindow.setOutsideTouchable(true);
		m_popupWindow.setContentView(m_rootView);
	}

	/**
	 * A hook for sub classes right before this popup window is shown.
	 */
	protected void onShow() {
	}

	/**
	 * Sets the content view of the popup window.
	 *
	 * @param v
	 */
	public void setContentView(View v) {
		m_rootView = v;
		m_popupWindow.setContentView(v);
	}

	/**
	 * Set listener on window dismissed.
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {

		m_popupWindow.setOnDismissListener(listener);

	}

}
