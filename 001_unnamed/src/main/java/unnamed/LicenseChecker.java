/*
 * Checks the app's license through the licensing service. If the policy already allows access,
 * init lets the listener load at once. Otherwise init queues a request with a random nonce and
 * binds to the service, and the queue is drained when the connection arrives. Each sent request
 * stays in pendingChecks until its ResponseTask or TimeoutTask removes it, and removing the last
 * one unbinds. Callbacks run on a private HandlerThread created in the constructor, and terminate
 * quits that thread.
 */
package unnamed;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import com.lanrino.ioioscript.ILicensingService;
import com.lanrino.ioioscript.LicenseCheckListener;
import com.lanrino.ioioscript.Policy;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;

public final class LicenseChecker
  implements ServiceConnection
{
  private static final SecureRandom random = new SecureRandom();
  private final Context context;
  private final Policy policy;
  private final String packageName;
  private final String versionCode;
  /**
   * Requests sent to the service that still await a response or a timeout; ResponseTask reads this
   * set to drop late replies.
   */
  final Set pendingChecks = new HashSet();
  /**
   * Requests waiting for the service binding; processQueue drains them.
   */
  private final Queue queuedChecks = new LinkedList();
  private ILicensingService service;
  PublicKey publicKey;
  Handler handler;

  public LicenseChecker(Context paramContext, Policy paramPolicy, String paramString)
  {
    this.context = paramContext;
    this.policy = paramPolicy;
    // A malformed Base64 string or key spec makes the constructor throw IllegalArgumentException.
    this.publicKey = parsePublicKey(paramString);
    this.packageName = this.context.getPackageName();
    this.versionCode = getVersionCode(paramContext, this.packageName);
    HandlerThread localHandlerThread = new HandlerThread("background thread");
    localHandlerThread.start();
    this.handler = new Handler(localHandlerThread.getLooper());
  }

  private static String getVersionCode(Context paramContext, String paramString)
  {
    try
    {
      String str = String.valueOf(paramContext.getPackageManager().getPackageInfo(paramString, 0).versionCode);
      return str;
    }
    catch (PackageManager.NameNotFoundException localNameNotFoundException)
    {
      Log.e("Nxt", "Package not found. could not get version code.");
    }return "";
  }

  private static PublicKey parsePublicKey(String paramString)
  {
    try
    {
      byte[] arrayOfByte = Base64Decoder.decode(paramString);
      KeyFactory localKeyFactory = KeyFactory.getInstance("RSA");
      PublicKey localPublicKey = localKeyFactory.generatePublic(new X509EncodedKeySpec(arrayOfByte));
      return localPublicKey;
    }
    catch (NoSuchAlgorithmException localNoSuchAlgorithmException)
    {
      throw new RuntimeException(localNoSuchAlgorithmException);
    }
    catch (ScriptException localScriptException)
    {
      Log.e("Nxt", "Could not decode from Base64.");
      throw new IllegalArgumentException(localScriptException);
    }
    catch (InvalidKeySpecException localInvalidKeySpecException)
    {
      Log.e("Nxt", "Invalid key specification.");
      throw new IllegalArgumentException(localInvalidKeySpecException);
    }
  }

  synchronized void removeCheck(LicenseRequest paramLicenseRequest)
  {
    this.pendingChecks.remove(paramLicenseRequest);
    // Unbinding only after the last pending check ends keeps the binding alive while other
    // requests are still running.
    if (this.pendingChecks.isEmpty())
      unbindService();
  }

  private void processQueue()
  {
    while (true)
    {
      LicenseRequest localLicenseRequest = (LicenseRequest)this.queuedChecks.poll();
      if (localLicenseRequest == null)
        return;
      try
      {
        // The callback starts its 30-second timeout as soon as it is constructed, before the
        // request is recorded as pending.
        this.service.checkLicense(localLicenseRequest.getNonce(), localLicenseRequest.getPackageName(), new LicenseCallback(this, localLicenseRequest));
        this.pendingChecks.add(localLicenseRequest);
      }
      catch (RemoteException localRemoteException)
      {
        // If the remote call fails, the request is settled by the policy's cached decision
        // instead.
        applyPolicy(localLicenseRequest);
      }
    }
  }

  final synchronized void applyPolicy(LicenseRequest paramLicenseRequest)
  {
    // Feeds the policy a RETRY result with no data, then loads or unloads according to whatever
    // allowAccess now returns.
    this.policy.processServerResponse(LicenseState.RETRY, null);
    if (this.policy.allowAccess())
      paramLicenseRequest.getListener().Load();
    else
      paramLicenseRequest.getListener().Unload();
  }

  private void unbindService()
  {
    if (this.service != null)
    {
      try
      {
        this.context.unbindService(this);
      }
      catch (IllegalArgumentException localIllegalArgumentException)
      {
        // Unbinding twice is tolerated, and the service reference is cleared either way.
        Log.e("Nxt", "Unable to unbind from licensing service (already unbound)");
      }
      this.service = null;
    }
  }

  private static int nextNonce()
  {
    return random.nextInt();
  }

  public final synchronized void terminate()
  {
    unbindService();
    // After the looper quits, timeouts and responses posted to the handler no longer run.
    this.handler.getLooper().quit();
  }

  public final synchronized void init(LicenseCheckListener listener)
  {
    if (this.policy.allowAccess()) {
      listener.Load();
    } else {
      LicenseRequest request = new LicenseRequest(this.policy, new LicensedDeviceLimiter(), listener, nextNonce(), this.packageName, this.versionCode);
      if (this.service == null) {
        try {
          Intent intent = new Intent("com.android.vending.licensing.ILicensingService");
          intent.setPackage("com.android.vending");
          // Flag 1 is Context.BIND_AUTO_CREATE; the request waits in the queue until
          // onServiceConnected drains it.
          if (this.context.bindService(intent, this, 1)) {
            this.queuedChecks.offer(request);
          } else {
            Log.e("Nxt", "Could not bind to service.");
            applyPolicy(request);
          }
        }
        catch (SecurityException localSecurityException)
        {
          // A missing permission reports an error without consulting the policy.
          listener.Error(LicenseErrorCode.MISSING_PERMISSION);
        }
      }
      else {
        this.queuedChecks.offer(request);
        processQueue();
      }
    }
  }

  public final synchronized void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    this.service = LicensingServiceStub.asInterface(paramIBinder);
    processQueue();
  }

  public final synchronized void onServiceDisconnected(ComponentName paramComponentName)
  {
    Log.w("Nxt", "Service unexpectedly disconnected.");
    // With the reference cleared, the next init binds again instead of using the dead connection.
    this.service = null;
  }
}
