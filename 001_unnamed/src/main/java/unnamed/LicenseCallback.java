/*
 * Per-request listener for the licensing service. As soon as it is created, it arms a 30-second
 * timeout on the checker's background handler. It hands each service reply to that same handler as
 * a ResponseTask, so the reply and the timeout run on one thread.
 */
package unnamed;

import android.util.Log;

final class LicenseCallback extends LicenseResultListener
{
  private Runnable timeoutTask;
  final LicenseChecker outer;
  final LicenseRequest request;

  public LicenseCallback(LicenseChecker paramLicenseChecker, LicenseRequest paramLicenseRequest)
  {
    this.outer = paramLicenseChecker;
    this.request = paramLicenseRequest;
    this.timeoutTask = new TimeoutTask(this, paramLicenseChecker);
    startTimeout();
  }

  private void startTimeout()
  {
    Log.i("Nxt", "Start monitoring timeout.");
    this.outer.handler.postDelayed(this.timeoutTask, 30000L);
  }

  final void clearTimeout()
  {
    Log.i("Nxt", "Clearing timeout.");
    this.outer.handler.removeCallbacks(this.timeoutTask);
  }

  public final void verifyLicense(int paramInt, String paramString1, String paramString2)
  {
    this.outer.handler.post(new ResponseTask(this, paramInt, paramString1, paramString2));
  }
}
