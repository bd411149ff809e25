package com.oracle.ccs.documents.android.session;

import android.view.View;
import android.widget.EditText;

import com.oracle.webcenter.cloud.documents.android.R;

/**
 * This class initializes the on-screen buttons for entering a passcode.
 *
 * To use it just use setEditText providing control to edit. The digit
 * buttons append to that text and the erase button removes the last symbol.
 */
public class PasscodeKeyboard {

    /**
     * Shared by all ten digit buttons; the view id selects the digit to append.
     */
    private View.OnClickListener defaultButtonListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps before setEditText are ignored.
            if(m_editText == null)
                return;

            int buttonValue = -1;
            int id = v.getId();

            if(id == R.id.button0)
                buttonValue = 0;
            else if(id == R.id.button1)
                buttonValue = 1;
            else if(id == R.id.button2)
                buttonValue = 2;
            else if(id == R.id.button3)
                buttonValue = 3;
            else if(id == R.id.button4)
                buttonValue = 4;
            else if(id == R.id.button5)
                buttonValue = 5;
            else if(id == R.id.button6)
                buttonValue = 6;
            else if(id == R.id.button7)
                buttonValue = 7;
            else if(id == R.id.button8)
                buttonValue = 8;
            else if(id == R.id.button9)
                buttonValue = 9;

            // Digits always go to the end of the text, wherever the cursor is.
            String newText = m_editText.getText() + String.valueOf(buttonValue);

            // if at least one symbol show erase button
            m_eraseButton.setVisibility(View.VISIBLE);

            // set cursor at the end of string
            m_editText.setSelection(m_editText.length());

            m_editText.setText(newText);
        }
    };

    /**
     * The erase button is visible only while the field holds text. Both listeners and setEditText
     * keep this rule.
     */
    private View m_eraseButton;
    private EditText m_editText;

    public PasscodeKeyboard(final View root){
        // init keyboard
        root.findViewById(R.id.button0).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button1).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button2).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button3).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button4).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button5).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button6).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button7).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button8).setOnClickListener(defaultButtonListener);
        root.findViewById(R.id.button9).setOnClickListener(defaultButtonListener);

        // setup the erase button
        m_eraseButton = root.findViewById(R.id.button_erase);
        m_eraseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(m_editText == null)
                    return;

                String currentText = m_editText.getText().toString();
                int length = currentText.length();

                if(length > 0){
                    // remove last symbol
                    m_editText.setText(currentText.substring(0, length - 1));

                    // set cursor at the end of string
                    m_editText.setSelection(m_editText.length());
                }

                // if there are last one symbol removed hide erase button
                if(length == 1){
                    // length was taken before the removal, so 1 here means the field is now empty.
                    m_eraseButton.setVisibility(View.INVISIBLE);
                }
            }
        });
    }

    /**
     * Hides the erase button without looking at the field, so the field should be empty when
     * attached. Until this is called, all buttons do nothing.
     */
    public void setEditText(final EditText editText){
        m_editText = editText;
        m_eraseButton.setVisibility(View.INVISIBLE);
    }
}
