package com.oracle.ccs.mobile.android.ui.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Spinner;

public class CustomSpinner extends Spinner
{
    public CustomSpinner(Context context)
    {
        super(context);
    }

    public CustomSpinner(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public CustomSpinner(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    @Override
    public void setSelection(int position, boolean animate)
    {
        // The check must run before super, because super changes the selected position. A repeat
        // selection then calls the listener directly with the current view and item id.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position, animate);

        if (sameSelected)
        {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (this.getOnItemSelectedListener() != null)
            {
                this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), position, this.getSelectedItemId());
            }
        }
    }

    @Override
    public void setSelection(int position)
    {
        // Same as above for the variant without animation.
        boolean sameSelected = position == getSelectedItemPosition();
        super.setSelection(position);

        if (sameSelected)
        {
            // Spinner does not call the OnItemSelectedListener if the same item is selected, so do it manually now
            if (this.getOnItemSelectedListener() != null)
            {
                this.getOnItemSelectedListener().onItemSelected(this, this.getSelectedView(), position, this.getSelectedItemId());
            }
        }
    }
}
