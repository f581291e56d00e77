/*
 * Holds one pending license check and turns the licensing service's reply into an access decision.
 * Three error codes go straight to the listener's Error. Any other reply starts from a default
 * state. A licensed reply can only raise that state after two checks pass: its RSA signature must
 * verify, and the parsed record must repeat this request's details; the device limiter then
 * decides. The policy takes the state and record, and its allowAccess answer picks Load or Unload.
 */
package unnamed;

import android.util.Log;

import com.lanrino.ioioscript.DeviceLimiter;
import com.lanrino.ioioscript.LicenseCheckListener;
import com.lanrino.ioioscript.Policy;

import java.security.PublicKey;
import java.security.Signature;

final class LicenseRequest
{
	// response codes of the licensing service
	private static final int LICENSED = 0, LICENSED_OLD_KEY = 2, NOT_MARKET_MANAGED = 3, SERVER_FAILURE = 4,
			ERROR_CONTACTING_SERVER = 0x101, INVALID_PACKAGE_NAME = 0x102, NON_MATCHING_UID = 0x103;

	private final Policy policy;
	private final DeviceLimiter deviceLimiter;
	private final LicenseCheckListener listener;
	private final int nonce;
	private final String packageName;
	private final String versionCode;

	LicenseRequest(Policy policy, DeviceLimiter deviceLimiter, LicenseCheckListener listener, int nonce, String packageName, String versionCode)
	{
		this.policy = policy;
		this.deviceLimiter = deviceLimiter;
		this.listener = listener;
		this.nonce = nonce;
		this.packageName = packageName;
		this.versionCode = versionCode;
	}

	LicenseCheckListener getListener()
	{
		return listener;
	}

	int getNonce()
	{
		return nonce;
	}

	String getPackageName()
	{
		return packageName;
	}

	void processResponse(PublicKey publicKey, int responseCode, String signedData, String signature)
	{
		switch (responseCode)
		{
			case NOT_MARKET_MANAGED: listener.Error(LicenseErrorCode.NOT_MARKET_MANAGED); return;
			case INVALID_PACKAGE_NAME: listener.Error(LicenseErrorCode.INVALID_PACKAGE_NAME); return;
			case NON_MATCHING_UID: listener.Error(LicenseErrorCode.NON_MATCHING_UID); return;
		}
		// Default before any signature check, e.g. 0x101 gives RETRY while any code not named here
		// gives NOT_LICENSED.
		LicenseState state = (responseCode == SERVER_FAILURE || responseCode == ERROR_CONTACTING_SERVER) ? LicenseState.RETRY : LicenseState.NOT_LICENSED;
		PurchaseRecord data = null;
		if (responseCode == LICENSED || responseCode == LICENSED_OLD_KEY)
		{
			try
			{
				Signature sig = Signature.getInstance("SHA1withRSA");
				sig.initVerify(publicKey);
				sig.update(signedData.getBytes());
				// A failed verification keeps data null and state unchanged; any exception in this
				// block is only logged, so the policy is still called below.
				if (sig.verify(Base64Decoder.decode(signature)))
				{
					data = PurchaseRecord.parse(signedData);
					// The record must echo this request's code, nonce, package and version; a
					// mismatch such as a stale nonce keeps NOT_LICENSED while data stays set for
					// the policy.
					if (data.code == responseCode && data.flags == nonce && data.name.equals(packageName) && data.value.equals(versionCode))
						state = deviceLimiter.isDeviceAllowed(data.extra);
				}
			}
			catch (Exception e)
			{
				Log.e("Nxt", "Invalid license response.", e);
			}
		}
		policy.processServerResponse(state, data);
		if (policy.allowAccess())
			listener.Load();
		else
			listener.Unload();
	}
}
