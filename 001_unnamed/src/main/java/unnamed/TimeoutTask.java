/*
 * Runs 30 seconds after a license request is sent unless it is cancelled first. It settles the
 * request by the policy and removes it from the pending set.
 */
package unnamed;

import android.util.Log;

final class TimeoutTask
  implements Runnable
{
  private LicenseCallback owner;

  TimeoutTask(LicenseCallback paramLicenseCallback, LicenseChecker paramLicenseChecker)
  {
    this.owner = paramLicenseCallback;
  }

  public final void run()
  {
    Log.i("Nxt", "Check timed out.");
    this.owner.outer.applyPolicy(this.owner.request);
    this.owner.outer.removeCheck(this.owner.request);
  }
}
