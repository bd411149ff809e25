package com.oracle.ccs.mobile.android.ui.listeners;

import android.app.Dialog;
import android.view.View;

/**
 * A listener that dismisses a given dialog on click 
 *
 */
public class ViewClickDialogDismissListener implements View.OnClickListener
{
	private final Dialog m_dialog;

	public ViewClickDialogDismissListener(Dialog dialog)
	{
		m_dialog = dialog;
	}

	@Override
	public void onClick(View v)
	{
		// A null dialog is allowed; the click is then ignored instead of failing.
		if (m_dialog != null)
		{
			m_dialog.dismiss();
		}
	}
}
