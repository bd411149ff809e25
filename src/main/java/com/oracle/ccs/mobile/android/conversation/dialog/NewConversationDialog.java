/*
 * Dialog fragment that asks for a conversation name and, on OK, hands it to a creation task
 * supplied by the caller. The task must be set with setTask before show, because show does nothing
 * without one and submit returns early if it is null. On submit, a blank name shows a toast and
 * keeps the dialog open. Otherwise the name goes into a Bundle under a key that doInBackground
 * reads back, the task runs, and the dialog is dismissed. Subclasses of the nested task supply
 * onException, which receives any server failure.
 */
package com.oracle.ccs.mobile.android.conversation.dialog;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.ui.LabelFocusListener;
import com.oracle.ccs.mobile.android.application.GlobalContext;
import com.oracle.ccs.mobile.android.application.Welvatec;
import com.oracle.ccs.mobile.android.async.PooledAsyncTask;
import com.oracle.ccs.mobile.android.conversation.ConversationHelper;
import com.oracle.ccs.mobile.util.StringUtil;
import com.oracle.webcenter.cloud.documents.android.R;

import welvatec.common.modules.conversation.XConversationModule;
import welvatec.common.modules.conversation.infos.XConversationCreateInfo;
import welvatec.common.modules.conversation.infos.XConversationInfo;

public final class NewConversationDialog extends BaseDialogFragment
{
  private EditText m_nameEditText;

  /**
   * Held only in this field, not in the arguments Bundle.
   */
  private BaseCreationTask m_task;
  
  public static NewConversationDialog createDialog()
  {
    NewConversationDialog dialog = new NewConversationDialog();
    dialog.setArguments(new Bundle());
    return dialog;
  }

  public NewConversationDialog setTask(BaseCreationTask task)
  {
    m_task = task;
    return this;
  }
  
  public void show(FragmentActivity activity)
  {
    // Without a task the dialog is never shown, because OK would have nothing to run.
    if(m_task != null)
    {
      show(activity.getSupportFragmentManager(), "new_conversation_dialog_fragment");
    }
  }
  
  @Override
  public void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    getArguments();

    setTitle(ConversationHelper.getStringWithType(R.string.conversation_new_dialog_title));
    setPositiveButton(R.string.button_ok);
    setNegativeButton(R.string.button_cancel);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    View view = inflater.inflate(R.layout.new_conversation_dialog, container, 
      false);
    
    m_nameEditText = (EditText)view.findViewById(R.id.conversation_name);
    m_nameEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() 
    {
      @Override
      public void onFocusChange(View v, boolean hasFocus) 
      {
        if (hasFocus) 
        { // Make sure the keyboard stays visible when clicking in the field.
          getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
      }
    });
    LabelFocusListener.install(m_nameEditText);

    return view;
  }

  @Override
  public void onClick(DialogInterface dialog, int which)
  {
    // OK goes to submit, which decides for itself whether to dismiss; other buttons fall through
    // to the base handling.
    if (which == DialogInterface.BUTTON_POSITIVE)
    {
      submit();
    }
    else
    {
      super.onClick(dialog, which);
    }
  }

  private void submit()
  {
    if (m_task == null)
    {
      return;
    }

    String name = m_nameEditText.getText().toString();

    // Returning before dismiss leaves the dialog open so the user can correct the name.
    if (StringUtil.isBlank(name))
    {
      String message = ConversationHelper.getStringWithType(R.string.conversation_name_blank);
      Toast.makeText(GlobalContext.getContext(), message, Toast.LENGTH_LONG).show();
      return;
    }

    // We will pass these arguments through the execute() var arg list.
    Bundle args = new Bundle();
    // This must be the same key that doInBackground reads, or getString returns null and the
    // conversation is created with a null name.
    args.putString("osn.intent.conversation.name", name);

    m_task.execute(args);
    dismiss();
  }
  
  /**
   * Builds an XConversationCreateInfo from the name in the first Bundle and asks the server module
   * to create it, returning the new conversation info.
   */
  public static abstract class BaseCreationTask extends PooledAsyncTask<Bundle, Void, XConversationInfo>
  {
    protected abstract void onException(Exception exception);
    
    @Override
    protected XConversationInfo doInBackground(Bundle... params)
    {
      XConversationInfo conversation = null;
      // Only the first Bundle is read, so execute must be given at least one.
      Bundle extras = params[0];
      String name = extras.getString("osn.intent.conversation.name");

      XConversationCreateInfo info = new XConversationCreateInfo();
      info.Name = name;

      try
      {
        XConversationModule.Server server = Welvatec.getAPI().call(XConversationModule.Server.class);
        conversation = server.createConversationFromInfo(info);
      }
      catch (Exception e)
      {
        // A failed creation yields a null result
        onException(e);
      }

      return conversation;
    }
  }
}
