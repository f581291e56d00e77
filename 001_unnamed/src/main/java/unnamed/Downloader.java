/*
 * Runs a file download through a DownloadTask and exposes its state to script code. The
 * constructor builds a cancelable horizontal ProgressDialog unless the options contain "nodialog".
 * startDownload clears finished, starts the task with source and destination, and ties the
 * dialog's cancel to that task. The task receives this object, and its package-visible fields hold
 * the callbacks, flags and counters.
 */
package unnamed;

import android.app.ProgressDialog;
import android.content.Context;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

import java.util.Locale;

public final class Downloader implements IBase {

    String doneCallback, errorCallback;
    IEvent listener;
    private String options;
    boolean finished = false;
    boolean showDialog = true;
    private Context context;

    /**
     * volatile makes writes from another thread visible to getProgress and getTotalSize without
     * locking.
     */
    volatile int filesDone = 0;
    volatile int fileCount = 1;
    volatile long bytesRead = 0;
    volatile int totalSize = 0;

    volatile String outputPath;
    ProgressDialog progressDialog;

    static String logTag = "Nxt";

    public Downloader(Context context, IEvent listener, String options) {
        this.context = context;
        this.listener = listener;

        this.options = options.toLowerCase(Locale.ENGLISH);

        if (this.options.contains("nodialog")) {
            showDialog = false;
        }

        if (showDialog) {
            progressDialog = new ProgressDialog(this.context);

            progressDialog.setMessage("Downloading...");
            progressDialog.setIndeterminate(true);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            progressDialog.setCancelable(true);
            progressDialog.setCanceledOnTouchOutside(false);
        }
    }

    public final void setTitle(String callback) {
        this.doneCallback = callback;
    }

    public final void startDownload(String source, String dest) {
        finished = false;

        final DownloadTask task = new DownloadTask(this, context);
        task.execute(source, dest);

        // Attached after execute, and only when the dialog was created.
        if (showDialog)
            progressDialog.setOnCancelListener(new DownloadCancelListener(this, task));
    }

    public final boolean isFinished() {
        return finished;
    }

    /**
     * Plain float division, e.g. 512 of 2048 bytes gives 0.25; while totalSize is 0 the result is
     * NaN or Infinity.
     */
    public final float getProgress() {
        return (float) bytesRead / totalSize;
    }

    public final void setMessage(String callback) {
        this.errorCallback = callback;
    }

    public final float getTotalSize() {
        return totalSize;
    }

    @Override
    public final void SetId(String id) {
    }
}
