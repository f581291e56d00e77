/*
 * Drives the app's sensor, location, phone-state, orientation and SMS objects through the same
 * prompt commands a page sends, with Robolectric's shadow system services standing in for the
 * device. Each test starts the activity without running page JavaScript, creates an object with an
 * App.get… command whose reply is the object's id, and sends that id plus a method name and
 * \f-separated arguments. Device events are then fired on the shadows inside run(), which returns
 * only the JavaScript the app sent to the page in reply, so each assertion checks exactly which
 * callback strings one event produces.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.telephony.ServiceState;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.telephony.cdma.CdmaCellLocation;
import android.telephony.gsm.GsmCellLocation;
import android.view.OrientationEventListener;

import java.nio.charset.StandardCharsets;
import java.util.HexFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSmsManager;

import unnamed.AppConfig;
import unnamed.ScreenOrientationListener;
import unnamed.SmsSender;

@RunWith(RobolectricTestRunner.class)
public class SensorsTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own freshly started activity
     * and an empty sent list.
     */
    private final ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);

    /**
     * The unchecked cast takes its type from the caller's variable, so a wrong service name fails
     * with a ClassCastException at the caller's assignment, not here.
     */
    private <T> T service(String name) {
        return (T) page.activity.getSystemService(name);
    }

    @Test
    public void sensorReaderListsStartsReportsPastThresholdAndIntervalAndStops() {
        // A named accelerometer is added to the shadow sensor manager before the reader is
        // created, so listSensors has exactly this one sensor to report.
        ShadowSensorManager sensors = shadowOf((SensorManager) service(Context.SENSOR_SERVICE));
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(accel).setName("Accel");
        sensors.addSensor(accel);
        page.send("_Start");
        String reader = page.send("App.getMediaPlayer\fAccelerometer\fFastest");
        assertEquals("Accel", page.send(reader + ".listSensors"));
        page.send(reader + ".setEventName\fOnAcc");
        page.send(reader + ".setThreshold\f0.5");
        page.send(reader + ".setMinInterval\f-1");
        page.send(reader + ".start");
        // start must register a listener for this sensor; stop must later remove it.
        assertTrue(sensors.hasListener(sensors.getListeners().get(0), accel));

        // Traces the conversion: x is sent negated (1 becomes -1.0), y and z as they are, and the
        // timestamp 1234567890 ns is cut down to 1234 ms.
        assertEquals("[_Run(\"OnAcc(-1.0,2.0,3.0,1234)\")]", run(() -> sensors.sendSensorEventToListeners(event(accel, 1, 2, 3, 1234567890L))));
        // x moves only 0.2 from the last sent value, below the 0.5 threshold, so nothing reaches
        // the page, yet getX still returns the new reading.
        assertEquals("[]", run(() -> sensors.sendSensorEventToListeners(event(accel, 1.2f, 2.2f, 3.2f, 0))));
        assertEquals("-1.2", page.send(reader + ".getX"));
        // the change counts from the values last sent (0.6), not the last reading (0.4)
        assertEquals("[_Run(\"OnAcc(-1.6,2.0,3.0,0)\")]", run(() -> sensors.sendSensorEventToListeners(event(accel, 1.6f, 2, 3, 0))));
        // With a minimum interval this large the next event is held back even though every axis
        // changes by far more than the threshold.
        page.send(reader + ".setMinInterval\f100000");
        assertEquals("[]", run(() -> sensors.sendSensorEventToListeners(event(accel, 9, 9, 9, 0))));
        page.send(reader + ".stop");
        // Stopping unregisters the listener, leaving the shadow manager with none.
        assertTrue(sensors.getListeners().isEmpty());
    }

    @Test
    public void locationTrackerReportsFixesAtItsIntervalAndMeasuresToAPoint() {
        LocationManager lm = service(Context.LOCATION_SERVICE);
        ShadowLocationManager shadow = shadowOf(lm);
        shadow.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        page.send("_Start");
        String tracker = page.send("App.getHttpServer\fGPS\f");
        page.send(tracker + ".setCallbackName\fOnLoc");
        page.send(tracker + ".start");
        // Before any interval is set the request asks for 10000 ms; setUpdateInterval takes
        // seconds, so 2.5 becomes 2500 ms.
        assertEquals(10000L, shadow.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());
        page.send(tracker + ".setUpdateInterval\f2.5");
        assertEquals(2500L, shadow.getLocationRequests(LocationManager.GPS_PROVIDER).get(0).getIntervalMillis());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 51.5 and -0.125 are exactly representable as floats, so the page sees them without
        // rounding digits.
        fix.setLatitude(51.5f);
        fix.setLongitude(-0.125f);
        fix.setSpeed(3);
        fix.setAccuracy(5);
        // The fix becomes a JavaScript object literal with the provider name quoted; bearing and
        // altitude were never set and come out as 0.0.
        assertEquals("[_Run(\"OnLoc({latitude:51.5,longitude:-0.125,speed:3.0,bearing:0.0,altitude:0.0,provider:'gps',accuracy:5.0})\")]",
                run(() -> shadow.simulateLocation(fix)));
        Location there = new Location("");
        there.setLatitude(52.5f);
        there.setLongitude(1);
        // The expected values come from the platform's own distanceTo and bearingTo from the last
        // fix to the given point, so the app must measure from that fix.
        assertEquals(String.valueOf(fix.distanceTo(there)), page.send(tracker + ".distanceTo\f52.5\f1"));
        assertEquals(String.valueOf(fix.bearingTo(there)), page.send(tracker + ".bearingTo\f52.5\f1"));

        page.send(tracker + ".stop");
        // stop removes the location request.
        assertTrue(shadow.getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
    }

    @Test
    public void phoneStateMonitorForwardsOnlyTheListedEvents() {
        TelephonyManager tm = service(Context.TELEPHONY_SERVICE);
        page.send("_Start");
        // Only the listed event types, CallState and ServiceState, are to be forwarded.
        String monitor = page.send("App.getBrowser\fCallState,ServiceState");
        page.send(monitor + ".setEventName\fOnPhone");
        page.send(monitor + ".startListening");
        assertEquals("[_Run(\"OnPhone('CallState',{state:'Ringing',number:'+44 12-345'})\")]",
                run(() -> shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "+44 12-345")));
        // a hidden caller still gives the page a valid object
        assertEquals("[_Run(\"OnPhone('CallState',{state:'Ringing',number:''})\")]",
                run(() -> shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "")));
        ServiceState inService = new ServiceState();
        inService.setState(ServiceState.STATE_IN_SERVICE);
        assertEquals("[_Run(\"OnPhone('ServiceState','InService')\")]", run(() -> shadowOf(tm).setServiceState(inService)));
        // Cell location is not in the list, so its change gives the page nothing.
        assertEquals("[]", run(() -> shadowOf(tm).setCellLocation(new GsmCellLocation())));
        page.send(monitor + ".stopListening");
        // After stopListening even a listed event is dropped.
        assertEquals("[]", run(() -> shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_OFFHOOK, "")));

        // cell locations: none known yet at the start, then a CDMA one, which has no GSM cell id, then a GSM one
        shadowOf(tm).setCellLocation(null);
        // A second monitor, listening only to CellLocation, created while no cell location is
        // known.
        String cells = page.send("App.getBrowser\fCellLocation");
        page.send(cells + ".setEventName\fOnCell");
        page.send(cells + ".startListening");
        assertEquals("[]", run(() -> shadowOf(tm).setCellLocation(new CdmaCellLocation())));
        GsmCellLocation gsm = new GsmCellLocation();
        gsm.setLacAndCid(12, 34);
        // The GSM location's lac 12 and cid 34 come out as areaCode and cellId.
        assertEquals("[_Run(\"OnCell('CellLocation',{cellId:34,areaCode:12})\")]", run(() -> shadowOf(tm).setCellLocation(gsm)));
    }

    @Test
    public void orientationListenerKeepsTheRotationWhileTheDeviceLiesFlat() {
        page.send("_Start");
        // The listener is built on the activity with a last argument of 3; 100 degrees gives a
        // rotation of 90.
        ScreenOrientationListener listener = new ScreenOrientationListener(page.activity, page.activity, 3);
        listener.onOrientationChanged(100);
        // ORIENTATION_UNKNOWN is what the listener gets while the device lies flat; the rotation
        // must stay at 90 rather than change.
        listener.onOrientationChanged(OrientationEventListener.ORIENTATION_UNKNOWN);
        assertEquals(90, page.activity.getRotationDegrees());
    }

    @Test
    public void smsSenderSendsReportsStatusAndReceivesOneCallPerMessage() {
        page.send("_Start");
        String sms = page.send("App.getPlaceholder");
        ((SmsSender) AppConfig.viewRegistry.get(sms).value).setReceivedCallback(""); // clearing what was never set
        page.send(sms + ".setSentCallback\fOnStatus");
        // Two messages go out; the shadow keeps only the last one's parameters, which the next
        // assertion matches to the second.
        page.send(sms + ".sendSms\f5551234\fFirst\f");
        page.send(sms + ".sendSms\f5551234\fHello\f");
        ShadowSmsManager.TextSmsParams params = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
        assertEquals("5551234 Hello", params.getDestinationAddress() + " " + params.getText());
        // Firing the stored sent and delivery PendingIntents with a result code plays the radio's
        // reply; each code maps to one status string passed to OnStatus.
        assertEquals("[_Run(\"OnStatus(\\\"Message sent\\\")\")]", run(() -> send(params.getSentIntent(), Activity.RESULT_OK)));
        assertEquals("[_Run(\"OnStatus(\\\"SMS delivered\\\")\")]", run(() -> send(params.getDeliveryIntent(), Activity.RESULT_OK)));
        assertEquals("[_Run(\"OnStatus(\\\"Radio off\\\")\")]", run(() -> send(params.getSentIntent(), SmsManager.RESULT_ERROR_RADIO_OFF)));
        assertEquals("[_Run(\"OnStatus(\\\"SMS not delivered\\\")\")]", run(() -> send(params.getDeliveryIntent(), Activity.RESULT_CANCELED)));

        page.send(sms + ".setReceivedCallback\fOnSms");
        // Setting the same callback twice must still give one call per incoming message.
        page.send(sms + ".setReceivedCallback\fOnSms");
        // a two-part message: the page gets it once, whole, its quotes escaped for _Run's string and then for the call's
        Intent received = new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new byte[][] {pdu("+4479", "Hi \"x\" "), pdu("+4479", "there")});
        // The two parts are joined into one text, Hi "x" there, so a single OnSms call carries
        // both.
        assertEquals("[_Run(\"OnSms(\\\"+4479\\\",\\\"Hi \\\\\\\"x\\\\\\\" there\\\")\")]", run(() -> page.activity.sendBroadcast(received)));
        page.send(sms + ".setReceivedCallback\f");
        // With the callback cleared, the same broadcast produces nothing.
        assertEquals("[]", run(() -> page.activity.sendBroadcast(received)));
        ((SmsSender) AppConfig.viewRegistry.get(sms).value).setReceivedCallback(""); // and clearing it twice
    }

    /**
     * The timestamp is in nanoseconds, as SensorEvent's is.
     */
    private static SensorEvent event(Sensor sensor, float x, float y, float z, long nanos) {
        return SensorEventBuilder.newBuilder(sensor, new float[] {x, y, z}).setTimestamp(nanos).build();
    }

    /**
     * Lets PendingIntent.send run inside a Runnable by turning its checked CanceledException into
     * a test failure.
     */
    private static void send(android.app.PendingIntent intent, int code) {
        try {
            intent.send(code);
        } catch (android.app.PendingIntent.CanceledException e) {
            throw new AssertionError(e);
        }
    }

    /** An SMS-DELIVER PDU (3GPP TS 23.040: no SMSC, international sender, text in UCS-2). */
    private static byte[] pdu(String from, String text) {
        // Digits without the leading +, padded with F to an even count: +123 gives 123F, while
        // +4479, with four digits, needs none.
        String digits = from.substring(1) + (from.length() % 2 == 0 ? "F" : "");
        // The length field counts digits, not bytes, hence from.length() - 1: +4479 gives 04.
        StringBuilder hex = new StringBuilder(String.format("0004%02X91", from.length() - 1));
        // Each pair of digits is written low digit first, so 4479 becomes 4497 and 123F becomes
        // 21F3.
        for (int i = 0; i < digits.length(); i += 2)
            hex.append(digits.charAt(i + 1)).append(digits.charAt(i));
        // UTF-16BE gives two bytes per character, and the single length byte written before them
        // counts those bytes, so one part holds at most 127 characters.
        byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
        hex.append("0008").append("52107031000000").append(String.format("%02X", body.length));
        // The header's hex and the text's hex are joined and parsed back into bytes.
        return HexFormat.of().parseHex(hex + HexFormat.of().formatHex(body));
    }

    /**
     * Earlier output is cleared first, so the result holds only what this action made the app send
     * once the main looper's due tasks have run.
     */
    private String run(Runnable action) {
        page.sent.clear();
        action.run();
        page.idle();
        return page.sent.toString();
    }
}
