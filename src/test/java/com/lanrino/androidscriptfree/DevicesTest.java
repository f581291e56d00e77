/*
 * Tests the Bluetooth, USB serial and device-picker commands against Robolectric shadows. The NXT
 * tests pair a device, take the socket that connecting to it gives, and start a Brick thread on
 * that socket. The Brick reads the app's telegrams from the socket's output sink and writes
 * replies into its input feeder, so the tests check both the script's answers and the state the
 * Brick recorded. The picker tests run DeviceListActivity from the intent the page started and
 * pass its result back by hand. The serial tests check the bytes written through the shadowed USB
 * connection or Bluetooth socket, and await the base64 callbacks that incoming bytes produce.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.os.Parcelable;
import android.widget.ListView;

import com.lanrino.ioioscript.DeviceListActivity;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppConfig;
import unnamed.FileInfo;

@RunWith(RobolectricTestRunner.class)
public class DevicesTest {
    /**
     * One shared adapter: paired() and device() change its bonded set and the devices it hands
     * out.
     */
    private final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();

    private ScriptPage start() {
        ScriptPage page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        return page;
    }

    private BluetoothDevice device(String name, String address) {
        BluetoothDevice device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
        return device;
    }

    /** Pairs a device and returns the socket that connecting to it gives (Robolectric hands out one). */
    private BluetoothSocket paired(String name, String address) throws IOException {
        BluetoothDevice device = device(name, address);
        // Replaces the bonded set with just this device, so each call leaves exactly one paired
        // device.
        shadowOf(adapter).setBondedDevices(Set.of(device));
        // The Brick must be attached to this socket before the app connects, so the telegrams it
        // sends have a reader.
        return device.createRfcommSocketToServiceRecord(UUID.randomUUID());
    }

    private String connectedBrick(ScriptPage page) throws Exception {
        String nxt = page.send("App.getLegacyObject");
        page.send(nxt + ".setConnectedEvent\fOnConnect");
        // connect answers true at once, while OnConnect arrives later and is awaited by the prefix
        // that names this object.
        assertEquals("true", page.send(nxt + ".connect\fNXT"));
        page.await("OnConnect(true,_map[\\\"" + nxt);
        return nxt;
    }

    @Test
    public void nxtConnectsBeepsDrivesAndReadsItsSensorsOverBluetooth() throws Exception {
        ScriptPage page = start();
        // The Brick is started before connecting, so it is already reading when the first telegram
        // arrives.
        Brick brick = new Brick(paired("NXT", "00:16:53:01:02:03"));
        String nxt = connectedBrick(page);
        assertEquals("true", page.send(nxt + ".isConnected"));

        page.send(nxt + ".beep\f440\f200");
        page.send(nxt + ".drive\fB\f75\f2\f");   // the empty literals of the first commit reverse every port
        // The Brick adds the sign of the power times the limit to the tacho count, so the reversed
        // power leaves a negative count, read back as -2.0 rotations.
        assertEquals("-2.0", page.send(nxt + ".getMotorRotations\fB"));
        assertEquals("false", page.send(nxt + ".isMotorRunning\fB"));   // the turn is done
        assertEquals("440 Hz 200 ms", brick.tone);
        page.send(nxt + ".drive\fB\f75\f-0.5\fbrake");
        // The -0.5 turn on the reversed port moves the count back by half a rotation: -2.0 + 0.5 =
        // -1.5.
        assertEquals("-1.5", page.send(nxt + ".getMotorRotations\fB"));
        page.send(nxt + ".resetPosition\fB");
        assertEquals("0.0", page.send(nxt + ".getMotorRotations\fB"));

        // reading is indexed by sensor type, and the Brick answers each port with
        // reading[type[port]], so the input mode each read command sets decides which of these
        // values it gets.
        brick.reading[1] = 1;    // touch: pressed
        brick.reading[5] = 57;   // light, lamp on
        brick.reading[8] = 33;   // sound, dBA
        brick.reading[13] = 5;   // colour: red
        brick.distance = 42;     // ultrasonic, cm
        assertEquals("1", page.send(nxt + ".readTouchSensor\f1"));
        assertEquals("57", page.send(nxt + ".readLightSensor\f2\f1"));
        assertEquals("33", page.send(nxt + ".readSoundSensor\f2\fdBA"));
        assertEquals("5", page.send(nxt + ".readColorSensor\f3\fColorDetect"));
        assertEquals("42", page.send(nxt + ".readDistanceSensor\f4"));

        page.send(nxt + ".disconnect");
        assertEquals("false", page.send(nxt + ".isConnected"));
        // With no connection there is no output state to read, so the answer is false.
        assertEquals("false", page.send(nxt + ".isMotorRunning\fB"));   // no state to read
    }

    @Test
    public void nxtRunsProgramsTakesMailAndFindsFiles() throws Exception {
        ScriptPage page = start();
        Brick brick = new Brick(paired("NXT", "00:16:53:01:02:03"));
        // LinkedHashMap keeps the insertion order, so the search below meets Walk, Beep and Turn
        // in that order.
        brick.files.put("Walk.rxe", 1234);
        brick.files.put("Beep.rso", 99);
        brick.files.put("Turn.rxe", 560);
        String nxt = connectedBrick(page);

        page.send(nxt + ".startProgram\fWalk.rxe");
        assertEquals("Walk.rxe", page.send(nxt + ".getCurrentProgram"));
        page.send(nxt + ".stopProgram");
        // With no program running the Brick answers status 0xEC, and the script gets an empty
        // name.
        assertEquals("", page.send(nxt + ".getCurrentProgram"));

        page.send(nxt + ".sendMail\f1\ftext\fhello");
        page.send(nxt + ".sendMail\f2\fnumber\f1.5");
        page.send(nxt + ".sendMail\f3\flogic\ftrue");
        // A command that waits for a reply, so the Brick has read the three earlier mail telegrams
        // before the mailboxes are inspected.
        page.send(nxt + ".getCurrentProgram");
        // Box 3 is stored at index 2, and the logic value true is sent as the bytes 1, 0.
        assertArrayEquals(new byte[] { 1, 0 }, brick.mailbox[2]);
        brick.mailbox[10] = "hi\0".getBytes();   // the program's answer to box 1 (response boxes are 10-19)
        assertEquals("hi", page.send(nxt + ".readMail\f1\ftext\ftrue"));
        assertEquals("hello\0", new String(brick.mailbox[0]));
        // The number mail carries a 4-byte little-endian float.
        assertEquals(1.5f, ByteBuffer.wrap(brick.mailbox[1]).order(ByteOrder.LITTLE_ENDIAN).getFloat(), 0);

        FileInfo first = (FileInfo) AppConfig.viewRegistry.get(page.send(nxt + ".findFiles\f*.rxe")).value;
        assertEquals("Walk.rxe 1234", first.name + " " + first.size);
        // The handle is the index of the match: Walk is 0, the next search starts at 1, skips
        // Beep.rso and finds Turn at 2.
        FileInfo next = (FileInfo) AppConfig.viewRegistry.get(page.send(nxt + ".findNextFile\f" + first.handle)).value;
        assertEquals("Turn.rxe 560", next.name + " " + next.size);
        // Searching on from Turn finds nothing, and the failing status gives an empty answer, as
        // does a pattern with no match.
        assertEquals("", page.send(nxt + ".findNextFile\f" + next.handle));
        assertEquals("", page.send(nxt + ".findFiles\f*.wav"));
    }

    @Test
    public void nxtConnectToAnUnpairedUnknownNameFailsAndReadsThenGiveNothing() throws Exception {
        ScriptPage page = start();
        // No bonded devices, so the name NXT cannot be resolved and connect reports false.
        shadowOf(adapter).setBondedDevices(Set.of());
        String nxt = page.send("App.getLegacyObject");
        assertEquals("false", page.send(nxt + ".isPaired\fNXT"));
        page.send(nxt + ".setConnectedEvent\fOnConnect");
        page.send(nxt + ".connect\fNXT");
        page.await("OnConnect(false,_map[\\\"" + nxt);
        assertEquals("false", page.send(nxt + ".isConnected"));
        // A sensor read without a connection answers 0.
        assertEquals("0", page.send(nxt + ".readTouchSensor\f1"));
    }

    @Test
    public void devicePickerReturnsTheTappedDeviceToTheScriptsCallback() {
        ScriptPage page = start();
        shadowOf(adapter).setBondedDevices(Set.of(device("NXT", "00:16:53:01:02:03"), device("Phone", "11:22:33:44:55:66")));
        // The argument filters by address prefix: only NXT of the two bonded devices is listed,
        // and only NXT2 of the two found.
        String picker = page.send("App.getCompatObject\f00:16:53");
        page.send(picker + ".setResult\fOnDevice");
        // The page started the picker for a result; its intent is used to build the activity and
        // to return the result.
        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices), found = list.findViewById(R.id.new_devices);
        assertEquals("NXT\n00:16:53:01:02:03", paired.getItemAtPosition(0));
        assertEquals(1, paired.getCount());

        list.findViewById(R.id.button_scan).performClick();
        assertTrue(adapter.isDiscovering());
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("Cam", "22:33:44:55:66:77")));
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device("NXT2", "00:16:53:0A:0B:0C")));
        // Runs the main looper so the sent broadcasts reach the activity's receiver.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.getCount());
        tap(found, 0);

        // Tapping a found device stops discovery and finishes the picker.
        assertFalse(adapter.isDiscovering());
        assertTrue(list.isFinishing());
        // Robolectric does not return the result on its own, so the picker's result code and
        // intent are passed back to the page here.
        shadowOf(page.activity).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        page.idle();
        assertTrue(page.sent.toString(), page.sent.toString().contains("_Run(\"OnDevice(\\\"NXT2\\\",\\\"00:16:53:0A:0B:0C\\\")\")"));
    }

    @Test
    public void devicePickerPlaceholdersCannotBePickedAndBackingOutCallsNothing() {
        ScriptPage page = start();
        shadowOf(adapter).setBondedDevices(Set.of());
        page.send(page.send("App.getCompatObject\f") + ".setResult\fOnDevice");
        Intent intent = shadowOf(page.activity).getNextStartedActivityForResult().intent;
        DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class, intent).setup().get();
        ListView paired = list.findViewById(R.id.paired_devices), found = list.findViewById(R.id.new_devices);
        // With nothing bonded, the list shows a placeholder row, and tapping it does not finish
        // the picker.
        assertEquals(list.getString(R.string.none_paired), paired.getItemAtPosition(0));
        tap(paired, 0);
        assertFalse(list.isFinishing());

        list.findViewById(R.id.button_scan).performClick();
        list.sendBroadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
        shadowOf(Looper.getMainLooper()).idle();
        // When discovery finishes, the title goes back to select_device and an empty found list
        // shows the none_found placeholder.
        assertEquals(list.getString(R.string.select_device), list.getTitle());
        assertEquals(list.getString(R.string.none_found), found.getItemAtPosition(0));

        list.onBackPressed();
        page.sent.clear();
        shadowOf(page.activity).receiveResult(intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        page.idle();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
        // Backing out gives RESULT_CANCELED, and the page sends no script call.
        assertEquals("[]", page.sent.toString());
    }

    private static void tap(ListView list, int position) {
        // Builds a fresh row view for the position and clicks it, using the position as the row id
        // too.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void usbSerialWritesToThePortAndHandsEachByteReadToTheScript() throws Exception {
        ScriptPage page = start();
        // With no USB device attached the command answers an empty id and logs the IOException.
        assertEquals("", page.send("App.getImageStream\f0\f0\f0\f0\f"));   // no device attached
        assertTrue(ShadowLog.getLogs().stream().anyMatch(log -> log.msg.endsWith("IOException: No USB devices found!")));

        // 0x81 has the direction bit set, making it the bulk IN endpoint, and 0x02 is bulk OUT,
        // both with 64-byte packets.
        UsbEndpoint in = new UsbEndpoint(0x81, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        UsbEndpoint out = new UsbEndpoint(0x02, UsbConstants.USB_ENDPOINT_XFER_BULK, 64, 0);
        // A CDC data interface carrying both endpoints, inside one configuration.
        UsbInterface data = new UsbInterface(0, 0, "data", UsbConstants.USB_CLASS_CDC_DATA, 0, 0);
        data.setEndpoints(new Parcelable[] { in, out });
        UsbConfiguration config = new UsbConfiguration(1, "serial", 0, 50);
        config.setInterfaces(new Parcelable[] { data });
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x43, 2, 0, 0, "Maker", "Board", "1.0",
                new UsbConfiguration[] { config }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
                    @Override
                    public String getSerial(String packageName) {
                        return "1";
                    }
                });
        // true grants permission for the device, so the app can open it without asking.
        shadowOf(page.activity.getSystemService(UsbManager.class)).addOrUpdateUsbDevice(device, true);

        String usb = page.send("App.getImageStream\f9600\f0\f0\f0\f");
        page.send(usb + ".setCallback\fOnUsb");
        page.send(usb + ".write\fAT\r\fUS-ASCII");
        // Reads private fields by name; the names "port" and "connection" must match the classes
        // that hold them.
        Object port = ReflectionHelpers.getField(AppConfig.viewRegistry.get(usb).value, "port");
        UsbDeviceConnection connection = ReflectionHelpers.getField(port, "connection");
        byte[] written = new byte[3];
        // readFully blocks until the 3 bytes written have arrived.
        new DataInputStream(shadowOf(connection).getOutgoingDataStream()).readFully(written);
        assertEquals("AT\r", new String(written));

        shadowOf(connection).writeIncomingData("OK".getBytes());
        // Each received byte is sent to the script as its own base64 callback.
        page.await("OnUsb(atob(\\\"Tw==\\\"))");   // "O"
        page.await("OnUsb(atob(\\\"Sw==\\\"))");   // "K"
        // A byte above 0x7F is passed through as well.
        shadowOf(connection).writeIncomingData(new byte[] { (byte) 0xC8 });
        page.await("OnUsb(atob(\\\"yA==\\\"))");
        page.send(usb + ".close");
        assertEquals("true", page.send(usb + ".isClosed"));
    }

    @Test
    public void bluetoothSerialLinkWritesTextAndHandsWhatArrivesToTheScript() throws Exception {
        ScriptPage page = start();
        BluetoothSocket socket = paired("HC-05", "98:D3:31:00:11:22");
        String link = page.send("App.getTableView\fHC-05");
        page.send(link + ".setOnReceive\fOnData");
        assertEquals("true", page.send(link + ".connect"));
        page.send(link + ".write\fhi");
        byte[] written = new byte[2];
        // The socket's output sink holds what the app wrote.
        new DataInputStream(shadowOf(socket).getOutputStreamSink()).readFully(written);
        assertEquals("hi", new String(written));

        shadowOf(socket).getInputStreamFeeder().write("ok".getBytes());
        // The flush makes the bytes available to the app's reading side.
        shadowOf(socket).getInputStreamFeeder().flush();
        page.await("OnData(atob(\\\"b2s=\\\"))");
        page.send(link + ".disconnect");
        assertEquals("false", page.send(link + ".isConnected"));
    }

    /**
     * The NXT brick at the far end of the Bluetooth socket: reads each telegram (2-byte little-endian length, type,
     * command, data) the app sends and answers those asking for a reply (type bit 7 clear) from its own state.
     */
    private static final class Brick extends Thread {
        final DataInputStream in;
        final OutputStream out;
        /**
         * tacho holds one count for each of the three outputs, and type the sensor type set on
         * each of the four inputs.
         */
        final int[] tacho = new int[3], type = new int[4];
        final int[] reading = new int[18];      // what a sensor of each type measures
        final byte[] i2c = new byte[256];       // the ultrasonic sensor's registers
        /**
         * Twenty boxes: the app writes boxes 1-10 at index 0-9, and a program's answers are read
         * from index 10-19.
         */
        final byte[][] mailbox = new byte[20][];
        final Map<String, Integer> files = new LinkedHashMap<>();
        /**
         * Set by the test thread and read by the Brick thread, hence volatile; the same goes for
         * tone, program and pattern.
         */
        volatile int distance;
        volatile String tone, program, pattern;
        byte[] i2cReady = new byte[0];

        Brick(BluetoothSocket socket) {
            in = new DataInputStream(shadowOf(socket).getOutputStreamSink());
            out = shadowOf(socket).getInputStreamFeeder();
            // Daemon, so the endless reading loop cannot keep the test JVM alive; the thread
            // starts from the constructor.
            setDaemon(true);
            start();
        }

        @Override
        public void run() {
            try {
                while (true) {
                    // The telegram length comes first as two little-endian bytes, e.g. 0x05, 0x00
                    // gives 5.
                    byte[] t = new byte[in.read() | in.read() << 8];
                    in.readFully(t);
                    byte[] reply = answer(t, ByteBuffer.wrap(t).order(ByteOrder.LITTLE_ENDIAN));
                    // Bit 7 clear in the type byte means a reply is wanted; reply[0] is the low
                    // length byte, the total minus the 2-byte length, and replies stay under 256
                    // bytes so the high byte remains 0.
                    if ((t[0] & 0x80) == 0) {
                        reply[0] = (byte) (reply.length - 2);
                        out.write(reply);
                        out.flush();
                    }
                }
            } catch (IOException e) {
                // An IOException ends the thread by rethrowing it unchecked.
                throw new RuntimeException(e);
            }
        }

        private static String text(byte[] t, int from) {
            // Scans from the given offset to the first NUL byte, which the telegram must contain.
            int end = from;
            while (t[end] != 0)
                end++;
            return new String(t, from, end - from);
        }

        private byte[] answer(byte[] t, ByteBuffer telegram) {
            ByteBuffer r = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
            // The reply header is a 2-byte length placeholder, type 0x02, the echoed command and
            // status 0 at offset 4.
            r.putShort((short) 0).put((byte) 2).put(t[1]).put((byte) 0);
            // Byte 2 is the port or box number, or 0 for a telegram with no data.
            int port = t.length > 2 ? t[2] : 0;
            switch (t[1]) {
            case 0x00:  // start program
                program = text(t, 2);
                break;
            case 0x01:  // stop program
                // The absolute put overwrites the status without moving the position; 0xEC means
                // that no program was running.
                r.put(4, (byte) (program == null ? 0xEC : 0));
                program = null;
                break;
            case 0x03:  // play tone
                // Frequency and duration are little-endian shorts at offsets 2 and 4, e.g. 440 and
                // 200 give "440 Hz 200 ms".
                tone = telegram.getShort(2) + " Hz " + telegram.getShort(4) + " ms";
                break;
            case 0x04:  // set output state: a limited turn completes at once
                // Byte 3 is the signed power and offset 8 the tacho limit; with power -75 and
                // limit 360 the count drops by 360.
                tacho[port] += Integer.signum(t[3]) * telegram.getInt(8);
                break;
            case 0x05:  // set input mode
                type[port] = t[3];
                break;
            case 0x06:  // get output state
                // Port, five zero bytes and an int 0, then the one count fills all three tacho
                // fields.
                r.put((byte) port).put(new byte[5]).putInt(0).putInt(tacho[port]).putInt(tacho[port]).putInt(tacho[port]);
                break;
            case 0x07: {  // get input values
                short value = (short) reading[type[port]];
                // Port, valid 1, calibrated 0, type and mode 0, then the same value in all four
                // value fields.
                r.put((byte) port).put((byte) 1).put((byte) 0).put((byte) type[port]).put((byte) 0);
                r.putShort(value).putShort(value).putShort(value).putShort(value);
                break;
            }
            case 0x09:  // message write
                // Byte 3 is the message length and the message starts at offset 4, stored under
                // the box at byte 2.
                mailbox[port] = Arrays.copyOfRange(t, 4, 4 + t[3]);
                break;
            case 0x0A:  // reset motor position
                tacho[port] = 0;
                break;
            case 0x0E:  // low-speed (I2C) status
                // Answers how many bytes the last I2C write left ready to read.
                r.put((byte) i2cReady.length);
                break;
            case 0x0F: {  // low-speed write: I2C address, register, values; a single shot (0x41 = 1) measures
                int register = t[6];
                // Byte 3 counts the bytes written, including address and register, so the 2 header
                // bytes are subtracted; the values land from the register at byte 6.
                System.arraycopy(t, 7, i2c, register, t[3] - 2);
                // Once 0x41 holds 1, each later write copies the distance into register 0x42.
                if (i2c[0x41] == 1)
                    i2c[0x42] = (byte) distance;
                // Byte 4 is the number of bytes to read back; e.g. a write to register 0x42 asking
                // for 1 readies just the distance.
                if (t[4] > 0)
                    i2cReady = Arrays.copyOfRange(i2c, register, register + t[4]);
                break;
            }
            case 0x10:  // low-speed read
                // Sends the count and a 16-byte padded block, then empties the buffer so the
                // status answers 0.
                r.put((byte) i2cReady.length).put(Arrays.copyOf(i2cReady, 16));
                i2cReady = new byte[0];
                break;
            case 0x11:  // current program name
                if (program == null)
                    r.put(4, (byte) 0xEC);
                else
                    r.put(Arrays.copyOf(program.getBytes(), 20));
                break;
            case 0x13:  // message read: remote inbox, local inbox, remove
                // Byte 2 is the remote box that is read and byte 3 the local box, which is echoed
                // before the length and the data.
                r.put(t[3]).put((byte) mailbox[t[2]].length).put(mailbox[t[2]]);
                break;
            case (byte) 0x86:  // find first
            case (byte) 0x87: {  // find next
                if (t[1] == (byte) 0x86)
                    pattern = text(t, 2).replace(".", "\\.").replace("*", ".*");
                String[] names = files.keySet().toArray(new String[0]);
                // The handle of a find-next is the index of the previous match, so the search
                // resumes one past it.
                int i = t[1] == (byte) 0x86 ? 0 : t[2] + 1;
                while (i < names.length && !names[i].matches(pattern))
                    i++;
                if (i == names.length)
                    r.put(4, (byte) 0x87);  // file not found
                else
                    r.put((byte) i).put(Arrays.copyOf(names[i].getBytes(), 20)).putInt(files.get(names[i]));
                break;
            }
            default:
                break;
            }
            // Trims the buffer to the bytes written; statuses set by absolute puts stay within the
            // 5-byte header.
            return Arrays.copyOf(r.array(), r.position());
        }
    }
}
