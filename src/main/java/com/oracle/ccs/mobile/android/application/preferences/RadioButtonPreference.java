/*
 * Shows a preference row as an inflated layout holding a title, a summary and a RadioGroup. The
 * framework calls onCreateView before onBindView; the first sets the view fields and the second
 * uses them. Buttons registered through addRadioButton live in a list outside any view and are
 * moved into the current RadioGroup on every bind. The checked button's id is persisted as an int
 * and mirrored in m_selectedId, which setSelectedId and onSetInitialValue also set. Through that
 * field a selection made before a view exists is applied at the next bind.
 */
package com.oracle.ccs.mobile.android.application.preferences;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.oracle.ccs.mobile.android.log.LogCategory;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RadioButtonPreference extends Preference implements RadioGroup.OnCheckedChangeListener {
  /** The logger */
  protected final static Logger s_logger = Logger.getLogger(LogCategory.OSN.getCategory());

  private LinearLayout         m_layout;
  private RadioGroup           m_radioGroup;
  private TextView             m_titleView;
  private TextView             m_summaryView;

  /**
   * Only "horizontal", matched without regard to case, changes the group's orientation. Any other
   * value keeps the layout's own orientation.
   */
  private String         orientation_           = "vertical";

  /**
   * Survives view recreation; the same button objects are re-parented into each new RadioGroup.
   */
  private List<RadioButton>    m_radioButtons;
  /**
   * -1 means no selection, matching the RadioGroup convention for an empty check.
   */
  private int                  m_selectedId;
  /**
   * Last id seen by onCheckedChanged, used to ignore repeated callbacks for the same id.
   */
  private int                  m_lastCheckedValue;

  public RadioButtonPreference(final Context context, final AttributeSet attrs) {
    super(context, attrs);
    m_layout = null;
    m_radioGroup = null;
    m_titleView = null;
    m_summaryView = null;

    m_radioButtons = new LinkedList<RadioButton>();
    m_selectedId = -1;
    m_lastCheckedValue = -1;
  }

  public RadioButtonPreference(final Context context, final AttributeSet attrs, final int defStyle) {
    super(context, attrs, defStyle);

    m_radioButtons = new LinkedList<RadioButton>();
    m_selectedId = -1;
    m_lastCheckedValue = -1;
  }

  public void addRadioButton(final RadioButton btn) {
    m_radioButtons.add(btn);
  }

  /**
   * Before onCreateView has run, the value is only stored, and onBindView applies it later.
   */
  public void setSelectedId(final int value) {
    m_selectedId = value;
    if (m_radioGroup != null) {
      m_radioGroup.check(value);
    }
  }

  /**
   * Only affects buttons added so far; buttons added later keep their own enabled state.
   */
  public void disableRadioButtons() {
    for (RadioButton btn : m_radioButtons) {
      btn.setEnabled(false);
    }
  }

  public void enableRadioButtons() {
    for (RadioButton btn : m_radioButtons) {
      btn.setEnabled(true);
    }
  }

  /* (non-Javadoc)
   * @see android.widget.RadioGroup.OnCheckedChangeListener#onCheckedChanged(android.widget.RadioGroup, int)
   */
  @Override
  public void onCheckedChanged(final RadioGroup group, final int checkedId) {
    // Example: if the group reports id 5 twice in a row, the second call sees 5 == 5 and does
    // nothing.
    final boolean changedValue = m_lastCheckedValue != checkedId;
    m_lastCheckedValue = checkedId;

    if (changedValue == true) {
      int value = group.getCheckedRadioButtonId();
      // A cleared group (-1) skips the change listener. If a listener rejects an id, nothing is
      // persisted, though m_lastCheckedValue already holds it.
      if (value == -1 || callChangeListener(value)) {
        if (changedValue == true) {
          persistInt(value);
          m_selectedId = value;

          // Asks the framework to rebind, which runs onBindView and re-checks m_selectedId.
          notifyChanged();
        }
      }
    }
  }

  /* (non-Javadoc)
   * @see android.preference.Preference#onBindView(android.view.View)
   */
  @Override
  protected void onBindView(final View view) {
    super.onBindView(view);

    m_titleView.setText(getTitle());
    m_summaryView.setText(getSummary());
    if (m_radioButtons.isEmpty() == false) {
      for (RadioButton button : m_radioButtons) {
        // A View may have only one parent, so a button still held by the group from an earlier
        // bind is detached before addView.
        if (button.getParent() != null) {
          ((ViewGroup) button.getParent()).removeView(button);
        }

        m_radioGroup.addView(button);
      }

      // With no selection recorded, the group is left unchecked.
      if (m_selectedId != -1) {
        m_radioGroup.check(m_selectedId);
      }
    }
  }

  /* (non-Javadoc)
   * @see android.preference.Preference#onCreateView(android.view.ViewGroup)
   */
  @Override
  protected View onCreateView(final ViewGroup parent) {
    super.onCreateView(parent);

    m_layout = null;
    try {
      final LayoutInflater inflater = (LayoutInflater) super.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      // Inflated without attaching to the parent; the framework attaches the returned view itself.
      m_layout = (LinearLayout) inflater.inflate(R.layout.preference_widget_radiogroup, parent, false);
    }
    catch (final Exception ex) {
      s_logger.log(Level.WARNING, "Error creating preference", ex);
    }

    m_titleView = (TextView) m_layout.findViewById(R.id.radio_title);
    m_summaryView = (TextView) m_layout.findViewById(R.id.radio_summary);

    if (orientation_.equalsIgnoreCase("horizontal")) {
      RadioGroup group = (RadioGroup) m_layout.findViewById(R.id.radio_group);
      group.setOrientation(RadioGroup.HORIZONTAL);
    }

    m_radioGroup = (RadioGroup) m_layout.findViewById(R.id.radio_group);
    // Registering here means the check() calls in onBindView and setSelectedId also reach
    // onCheckedChanged, where the last-value comparison filters repeats.
    m_radioGroup.setOnCheckedChangeListener(this);

    m_layout.invalidate();

    return m_layout;
  }

  /* (non-Javadoc)
   * @see android.preference.Preference#onSetInitialValue(boolean, java.lang.Object)
   */
  @Override
  protected void onSetInitialValue(final boolean restoreValue, final Object defaultValue) {
    if (restoreValue) {
      // Falls back to 1 when nothing is persisted; without a restore, the selection is also set to
      // 1.
      m_selectedId = getPersistedInt(1);
    }
    else {
      m_selectedId = 1;
    }
  }
}
