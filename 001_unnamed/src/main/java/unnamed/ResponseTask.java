/*
 * Handles one licensing reply on the checker's handler thread. A reply for a request that is no
 * longer pending, such as one its timeout already ended, is ignored. Otherwise the timeout is
 * cancelled, the reply is checked with the public key, and the request is removed, which may
 * unbind the service.
 */
package unnamed;

import android.util.Log;

final class ResponseTask
  implements Runnable
{
  private LicenseCallback parent;
  private int responseCode;
  private String signature;
  private String signedData;

  ResponseTask(LicenseCallback paramLicenseCallback, int responseCode, String signedData, String signature)
  {
    this.parent = paramLicenseCallback;
    this.responseCode = responseCode;
    this.signedData = signedData;
    this.signature = signature;
  }

  public final void run()
  {
    Log.i("Nxt", "Received response.");
    if (this.parent.outer.pendingChecks.contains(this.parent.request))
    {
      this.parent.clearTimeout();
      this.parent.request.processResponse(this.parent.outer.publicKey, this.responseCode, this.signedData, this.signature);
      this.parent.outer.removeCheck(this.parent.request);
    }
  }
}
