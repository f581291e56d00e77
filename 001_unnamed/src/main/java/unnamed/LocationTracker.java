/*
 * Receives location fixes from the GPS provider, the network provider or both, as named in a
 * string. It keeps the latest fix for distance and bearing queries. Each fix is sent to the event
 * sink as a call of the script callback with a JavaScript object literal. start and stop add and
 * remove the updates, and changing the interval while running registers again.
 */
package unnamed;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

import com.lanrino.ioioscript.IBase;
import com.lanrino.ioioscript.IEvent;

public class LocationTracker
  implements LocationListener, IBase
{
  private static String TAG = "nxt";
  private String callback;
  private IEvent eventSink;
  private Context context;
  private LocationManager locationManager;
  /**
   * Minimum time between updates in milliseconds, 10 seconds by default.
   */
  private long minTime = 10000L;
  private String providers;
  private Location lastLocation = null;
  private boolean running = false;

  public LocationTracker(Context context, IEvent eventSink, String providers, String extra)
  {
    this.context = context;
    this.eventSink = eventSink;
    this.providers = providers.toLowerCase();
    extra.toLowerCase();

    this.locationManager = ((LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE));
  }

  @Override
  public void SetId(String id)
  {
  }

  public final float distanceTo(float latitude, float longitude)
  {
    Location target = new Location("Any");
    target.setLatitude(latitude);
    target.setLongitude(longitude);
    // Before the first fix arrives, distance and bearing both return 0.
    if (this.lastLocation != null)
      return this.lastLocation.distanceTo(target);
    return 0.0F;
  }

  public final void start() {
    // Matching is by substring, so "gps,network" registers both providers; a minimum distance of 0
    // leaves time as the only limit.
    if (this.providers.indexOf("gps") >= 0)
      this.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, this.minTime, 0.0F, this);
    if (this.providers.indexOf("network") >= 0)
      this.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, this.minTime, 0.0F, this);
    this.running = true;
  }

  public final void setUpdateInterval(float interval)  {
    // The interval is given in seconds, so 2.5 becomes 2500 ms.
    this.minTime = (long)(interval * 1000.0F);

    // Registering the same listener again replaces its earlier request with the new interval.
    if (this.running)
      start();
  }

  public final void setCallbackName(String name) {
    this.callback = name;
  }

  public final float bearingTo(float latitude, float longitude)
  {
    Location target = new Location("Any");
    target.setLatitude(latitude);
    target.setLongitude(longitude);
    if (this.lastLocation != null)
      return this.lastLocation.bearingTo(target);
    return 0.0F;
  }

  public final void stop()
  {
    // Removes every registration for this listener.
    this.locationManager.removeUpdates(this);
    this.running = false;
  }

  public void onLocationChanged(Location location) {
    this.lastLocation = location;
    float latitude = (float)location.getLatitude();
    float longitude = (float)location.getLongitude();
    String provider = location.getProvider();
    float speed = location.getSpeed();
    float altitude = (float)location.getAltitude();
    float bearing = location.getBearing();
    float accuracy = location.getAccuracy();

    // Produces text such as {latitude:1.5,longitude:2.5,...,provider:'gps',accuracy:10.0}, with
    // only the provider quoted.
    String JSLocation = "{latitude:" + latitude + 
      ",longitude:" + longitude + 
      ",speed:" + speed + 
      ",bearing:" + bearing + 
      ",altitude:" + altitude + 
      ",provider:'" + provider + "'" + 
      ",accuracy:" + accuracy + "}";
    Log.d(TAG, JSLocation);

    // Without a callback name, the fix is still stored for distance and bearing queries.
    if (this.callback != null) {
      eventSink.OnEvent(this.callback + "(" + JSLocation + ")");
    }
  }

  public void onProviderDisabled(String provider)
  {
  }

  public void onProviderEnabled(String provider)
  {
  }

  public void onStatusChanged(String provider, int status, Bundle extras)
  {
  }
}
