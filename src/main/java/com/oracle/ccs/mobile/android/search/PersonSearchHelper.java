package com.oracle.ccs.mobile.android.search;

import android.content.Context;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;

import com.oracle.ccs.mobile.android.people.SearchMember;
import com.oracle.webcenter.cloud.documents.android.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Helper for the Person Search Add Adapter.
 * Used in the CreateConvo, AddPerson and Everywhere Else A Person Needs to be added/searched for.
 */
public class PersonSearchHelper implements View.OnClickListener
{
    /**
     * Quiet period after the last keystroke before a search runs.
     */
    protected static final int AUTOCOMPLETE_QUERY_DELAY_MS = 800;
    protected SearchMember m_selectedSearchMember;

    protected Context m_context;

    protected AutoCompleteTextView m_searchPersonEditText;
    protected PersonSearchRunnable m_personSearchRunnable;
    /**
     * Bound to the Looper of the constructing thread, so the helper must be built on a thread that
     * has one. The search runnable runs on that thread.
     */
    protected final Handler m_handler = new Handler();
    /**
     * List of users returned from search.
     */
    protected List<SearchMember> m_searchPersonList = new ArrayList<SearchMember>();

    protected PersonSearchAdapter m_searchListAdapter;

    public PersonSearchHelper(Context context, AutoCompleteTextView autoCompleteTextView)
    {
        m_searchPersonEditText = autoCompleteTextView;
        m_context = context;
        initializePersonSearchEditBox();
    }

    /**
     * Initializes with all goodies and links the 3 components together.
     */
    protected void initializePersonSearchEditBox()
    {


        // The runnable needs the adapter, and the wiring needs both, so this order is fixed.
        m_searchListAdapter = new PersonSearchAdapter(m_context, this, m_searchPersonList);
        m_personSearchRunnable = new PersonSearchRunnable(m_searchPersonEditText, m_searchListAdapter);
        initializePersonSearchEditBox(m_searchPersonEditText, m_searchListAdapter, m_handler, m_personSearchRunnable);
    }

    /**
     * Wires the edit box to the adapter, the handler and the delayed search runnable.
     */
    protected void initializePersonSearchEditBox(
            final AutoCompleteTextView personSearchEditText,
            PersonSearchAdapter adapter, final Handler handler,
            final PersonSearchRunnable personSearchRunnable)
    {
        // Lets the drop-down appear after a single character.
        personSearchEditText.setThreshold(1);
        personSearchEditText.addTextChangedListener(new TextWatcher()
        {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
                // Any edit drops the selection, including the setText in onClick. That is why
                // onClick assigns the selection only after setting the text.
                onPersonSearchEditTextChanged();
                // Searching autocomplete results for names requires delay
                handler.removeCallbacks(personSearchRunnable);
                handler.postDelayed(personSearchRunnable, AUTOCOMPLETE_QUERY_DELAY_MS);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
            }
        });
        personSearchEditText.setAdapter(adapter);
        personSearchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (!hasFocus)
                {
                    onPersonSearchLostFocus();
                }
            }
        });
        // The clear icon sits on the right, which is index 2 in getCompoundDrawables (left, top,
        // right, bottom).
        personSearchEditText.setCompoundDrawablesWithIntrinsicBounds(null, null, m_context.getResources().getDrawable(R.drawable.ic_ico_multiply), null);

        personSearchEditText.setOnTouchListener(new View.OnTouchListener()
        {
            final int DRAWABLE_RIGHT = 2;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    int rightX = personSearchEditText.getWidth() - personSearchEditText.getCompoundDrawables()[DRAWABLE_RIGHT].getBounds().width();
                    // An ACTION_UP within the icon's width of the right edge counts as a tap on
                    // the icon. The event is consumed so the text view does not also handle it,
                    // and other touches fall through.
                    if (event.getX() >= rightX) {
                        clear();
                        return true;
                    }
                }
                return false;
            }
        });
    }

    /**
     * Called when losing focus
     */
    public void onPersonSearchLostFocus()
    {

        // when losing focus, clear out our awesome names bar
        if (m_selectedSearchMember == null && m_searchPersonEditText.getText().length() > 0)
        {
            // Text typed but never turned into a selection is discarded on focus loss. setText
            // also fires the watcher, which schedules a search for the empty text.
            m_searchPersonEditText.setText("");
        }
    }

    /**
     * Called when TextBox changes
     */
    public void onPersonSearchEditTextChanged()
    {
        m_selectedSearchMember = null;
    }

    /**
     * Clear the field out
     */
    public void clear()
    {
        m_selectedSearchMember = null;
        // setText fires the watcher here as well, scheduling a search for the empty text.
        m_searchPersonEditText.setText("");
    }

    /**
     * Returns the current selection
     */
    public SearchMember getSelection() {
        // Null until a row is clicked, and again after any edit or clear.
        return m_selectedSearchMember;
    }

    /**
     * This class is responsible for limiting the number of Person Search requests sent to the server.
     * As the user starts typing, we need to throttle requests and not issue any request until they have
     * stopped typing for a certain amount of time (AUTOCOMPLETE_QUERY_DELAY_MS)
     * We must to that by posting this runnable to the handler (which then delays until it posts it to the message queue)
     * See initializePersonSearchEditBox.
     */
    public final class PersonSearchRunnable implements Runnable
    {

        private AutoCompleteTextView m_editText;
        private PersonSearchAdapter m_adapter;

        public PersonSearchRunnable(AutoCompleteTextView editText, PersonSearchAdapter adapter)
        {
            m_editText = editText;
            m_adapter = adapter;
        }

        @Override
        public void run()
        {
            String query = m_editText.getText().toString();
            // The Filter performs filtering on a worker thread and publishes on the UI thread, so
            // this call does not block the handler's thread.
            m_adapter.getFilter().filter(query);
        }
    }

    @Override
    public void onClick(View v)
    {
        int id = v.getId();
        if (id == R.id.osn_list_row)
        {
            CheckBox checkBox = (CheckBox) v.findViewById(R.id.osn_checkbox);
            // The position comes from the checkbox tag; PersonSearchAdapter hides the checkbox but
            // keeps it in the row layout.
            Integer memberPosition = (Integer) checkBox.getTag(R.id.osn_tag_position);

            SearchMember item = m_searchListAdapter.getItem(memberPosition.intValue());
            if (item != null)
            {
                // force the purple name up when they click on someone
                m_searchPersonEditText.setText(item.Name);
            }
            // Assigned after setText, whose watcher would otherwise reset it to null. It is null
            // when the position has no item.
            m_selectedSearchMember = item;

            // close the drop-down once a person is picked
            m_searchPersonEditText.dismissDropDown();

            // Moves the caret to the end of the inserted name.
            m_searchPersonEditText.setSelection(m_searchPersonEditText.getText().length());
        }
    }
}
