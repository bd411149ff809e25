/*
 * A dialog that shows the progress of one immediate download and, when it succeeds, launches the
 * follow-up intent it was given. The static starter begins the download and passes the file, the
 * intent and the task id through fragment arguments. While attached, the dialog binds to
 * DownloadService so it can ask for a fresh progress report and unregister the finished task.
 * While resumed, it listens on the event bus and ignores other tasks' events. Cancelling cancels
 * the download, and the Hide button moves the task to notifications instead.
 */
package com.oracle.ccs.documents.android.download;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.oracle.ccs.documents.android.BaseDialogFragment;
import com.oracle.ccs.documents.android.async.BusProvider;
import com.oracle.ccs.documents.android.async.ResultType;
import com.oracle.ccs.mobile.util.FormatUtil;
import com.oracle.webcenter.cloud.documents.android.R;
import com.squareup.otto.Subscribe;

import java.text.NumberFormat;

import oracle.webcenter.sync.client.RequestContext;
import oracle.webcenter.sync.data.File;

public final class DownloadProgressDialog extends BaseDialogFragment implements
        DialogInterface.OnClickListener {

    private Intent fileIntent;
    private File fileItem;
    /**
     * Stays -1 until onCreate reads the task id from the arguments. Every incoming event is
     * matched against this value.
     */
    private int taskId = -1;
    private DownloadService service;
    private ProgressBar progressBar;
    private TextView percentText;
    private TextView sizeText;
    /**
     * Set in the constructor to zero fraction digits, so a ratio of 0.456 formats as 46% in a US
     * locale.
     */
    private final NumberFormat percentFormat = NumberFormat.getPercentInstance();
    private final ServiceConnection serviceConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }

        // On connect, asks the service to send the task's current state again through its
        // callback. This lets the dialog catch up on progress made before the binding existed.
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            DownloadProgressDialog.this.service =
                    ((DownloadService.LocalBinder) service).getService();
            DownloadProgressDialog.this.service.requestProgressUpdate(taskId);
        }
    };

    /**
     * The context is cast to FragmentActivity, so callers must pass one. Passing true for
     * immediate routes the task to the DownloadEvents callback, which is what this dialog listens
     * to. The task id is known before the service processes the start intent.
     */
    static void downloadFileAndExecuteSendOrOpenAction(Context context, File file,
                                                       boolean temporary, Intent intent,
                                                       RequestContext requestContext) {
        FragmentActivity activity = (FragmentActivity) context;
        int taskId = DownloadService.startDownload(activity, file, true, temporary, requestContext);
        Bundle args = new Bundle();
        args.putSerializable("oracle.wcc.intent.extra.CONTENT_ITEM", file);
        args.putParcelable(Intent.EXTRA_INTENT, intent);
        args.putInt(DownloadService.EXTRA_DOWNLOAD_TASK_ID, taskId);
        DownloadProgressDialog progress = new DownloadProgressDialog();
        progress.setArguments(args);
        progress.show(activity.getSupportFragmentManager(), "download.progress.dialog");
    }

    public DownloadProgressDialog() {
        percentFormat.setMaximumFractionDigits(0);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // BIND_AUTO_CREATE creates the service if it is not running. The binding lasts for the
        // dialog's attachment and is released in onDetach.
        activity.bindService(new Intent(activity, DownloadService.class),
                serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDetach() {
        getActivity().unbindService(serviceConnection);
        super.onDetach();
    }

    @Override
    public void onCreate(Bundle inState) {
        super.onCreate(inState);

        Bundle args = getArguments();
        fileIntent = args.getParcelable(Intent.EXTRA_INTENT);
        fileItem = (File) args.getSerializable("oracle.wcc.intent.extra.CONTENT_ITEM");
        taskId = args.getInt(DownloadService.EXTRA_DOWNLOAD_TASK_ID, -1);
        // The arguments must include the follow-up intent, because its title extra becomes the
        // dialog title.
        setTitle(fileIntent.getStringExtra(Intent.EXTRA_TITLE));
        setPositiveButton(R.string.button_hide);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Touching outside the dialog does not dismiss it, so a stray tap cannot trigger onCancel
        // and stop the download.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle inState) {
        View view = inflater.inflate(R.layout.docs_progress_dialog, parent, false);
        TextView message = (TextView) view.findViewById(R.id.message);
        message.setText(getString(R.string.downloading_title, fileItem.getName()));

        progressBar = (ProgressBar) view.findViewById(R.id.progress);

        percentText = (TextView) view.findViewById(R.id.progress_percent);
        sizeText = (TextView) view.findViewById(R.id.progress_number);

        // Seeds the view with 0 of the file's known size. If that size is zero or less, the helper
        // returns and the layout's initial state remains.
        onProgressUpdate(0, fileItem.getSize());

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Events posted while the dialog is paused are missed. The progress request on resume
        // replays the task's current state so the view catches up.
        BusProvider.eventBus().register(this);
        if (service != null) {
            service.requestProgressUpdate(taskId);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.eventBus().unregister(this);
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        DownloadService.cancel(getActivity(), taskId);
        dismiss();
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // Hide moves the task to background notifications instead of cancelling it, so the
            // download continues after the dialog closes.
            DownloadService.moveToBackground(getActivity(), taskId);
            dismiss();
        }
    }

    @Subscribe
    public void onProgressUpdate(DownloadEvents.DownloadProgressEvent event) {

        // The bus is shared by all downloads, so only events for this dialog's task are applied.
        if (taskId != event.task.getId()) {
            return;
        }

        long num = event.task.getBytesRead();
        long total = event.task.getTotalBytes();
        onProgressUpdate(num, total);
    }

    private void onProgressUpdate(long num, long total) {

        // An unknown or zero total leaves the view unchanged, which also avoids dividing by zero
        // for the percentage.
        if (total <= 0) {
            return;
        }

        FragmentActivity activity = getActivity();

        progressBar.setIndeterminate(false);
        // Uses the same right-shift scaling as the notifications, so totals above
        // Integer.MAX_VALUE still fit the int progress bar.
        int shift = 0;
        while ((total >> shift) > Integer.MAX_VALUE) {
            shift++;
        }
        progressBar.setMax((int) (total >> shift));
        progressBar.setProgress((int) (num >> shift));

        String sentStr = FormatUtil.formatBytes(activity, num);
        String totalStr = FormatUtil.formatBytes(activity, total);
        String progress = getString(R.string.downloading_text, sentStr, totalStr);
        sizeText.setText(progress);

        // For example, 512 of 2048 bytes gives 0.25, which formats as 25%.
        percentText.setText(percentFormat.format((double) num / (double) total));
    }

    @Subscribe
    public void onDownloadComplete(DownloadEvents.DownloadCompleteEvent event) {
        if (taskId != event.task.getId()) {
            // this isn't our download
            return;
        }

        // Acts only while bound to the service. Otherwise the event is dropped and the dialog
        // stays open.
        if (service != null) {
            dismiss();

            // The foreground callback does not unregister tasks, so the dialog removes the
            // finished task itself, letting the service stop once no tasks remain.
            service.unregisterTask(event.task);

            if (event.result == ResultType.SUCCESS) {
                DownloadedFileIntentUtils.startFileActionActivity(getActivity(), fileIntent);
            } else {
                int errorMsgId = DownloadUtil.getErrorMessage(event.result);

                Toast.makeText(getActivity(), errorMsgId, Toast.LENGTH_LONG).show();
            }
        }
    }
}
