/*
 * When the progress dialog is cancelled, calls cancel(true) on the download task; the Downloader
 * argument is not stored.
 */
package unnamed;

import android.content.DialogInterface;

final class DownloadCancelListener implements DialogInterface.OnCancelListener {

    private DownloadTask task;

    DownloadCancelListener(Downloader downloader, DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        task.cancel(true);
    }
}
