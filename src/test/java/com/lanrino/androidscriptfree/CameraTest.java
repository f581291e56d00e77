/*
 * Drives a camera view through the script bridge under Robolectric. Each test opens a CamView with
 * a "qvga" request and plays the surface callbacks so the view opens its camera. It then sends
 * form-feed separated commands and checks the camera's shadow, the files written and the
 * JavaScript collected in page.sent. Preview frames are hand-built NV21 buffers passed through the
 * shadow's preview callback, with a pause before each one. Photos come from calling onPictureTaken
 * directly with a small JPEG. The tests cover the ready and picture handlers, parameter controls,
 * recording, motion detection, colour sampling, image export and UDP streaming.
 */
package com.lanrino.androidscriptfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Base64;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.widget.ImageView;

import com.lanrino.ioioscript.CamView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowSurfaceView;

import unnamed.AppConfig;

@RunWith(RobolectricTestRunner.class)
public class CameraTest {
    private ScriptPage page;
    private String cam;
    private CamView view;
    /**
     * This is set only by surface(), which reads the view's private camera field, so it stays null
     * until then; feed() and every shadow check on the camera must come after surface().
     */
    private Camera camera;

    @Before
    public void openCamView() {
        // Registers camera 0 with the shadow before the page starts, so a camera exists by the
        // time the view opens one.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        page = ScriptPage.start(AndroidScriptFree.class, null);
        page.send("_Start");
        // The answer is the view's id, which later commands use as a prefix ("<id>.startPreview")
        // and which also looks the view up in the registry on the next line.
        cam = page.send("App.getCamView\f-1\f-1\fqvga");
        view = (CamView) AppConfig.viewRegistry.get(cam).value;
    }

    /** Plays the display: the CamView's surface is created (the camera opens) and sized 640x480. */
    private void surface() throws Exception {
        ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Calls each registered surfaceCreated callback with the fake holder, then reports a
        // 640x480 RGBA surface, in the order a real surface goes through.
        for (SurfaceHolder.Callback callback : holder.getCallbacks())
            callback.surfaceCreated(holder);
        holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 640, 480);
        // The field is private, so it is read by reflection; renaming CamView's camera field
        // breaks every test here.
        Field field = CamView.class.getDeclaredField("camera");
        field.setAccessible(true);
        camera = (Camera) field.get(view);
        // Runs the work the callbacks posted, such as the ready event that the first test looks
        // for.
        page.idle();
    }

    /** A 320x240 NV21 frame of luma y and chroma u, v; its top right quarter has luma top. */
    private static byte[] frame(int y, int u, int v, int top) {
        // 320*240*3/2 = 115200 bytes: 76800 luma bytes, then 38400 chroma bytes, one V,U pair for
        // each 2x2 block of pixels.
        byte[] f = new byte[320 * 240 * 3 / 2];
        Arrays.fill(f, 0, 320 * 240, (byte) y);
        // NV21 puts V before U in each pair, so V goes at the even offsets and U at the odd ones.
        for (int i = 320 * 240; i < f.length; i += 2) {
            f[i] = (byte) v;
            f[i + 1] = (byte) u;
        }
        // Rows 0 to 119 each get columns 160 to 319 overwritten, which is the top right quarter;
        // for row 0 that is indices 160 to 319.
        for (int j = 0; j < 120; j++)
            Arrays.fill(f, j * 320 + 160, j * 320 + 320, (byte) top);
        return f;
    }

    /** Feeds one preview frame, after the 50 ms that the 20 fps throttle asks between frames. */
    private void feed(byte[] frame) throws Exception {
        // 60 ms leaves a margin over the 50 ms gap, so a fed frame is not dropped by the throttle.
        Thread.sleep(60);
        shadowOf(camera).invokePreviewCallback(frame);
        page.idle();
    }

    /** The JPEG the camera hands over for a photo: the shadow hands empty bytes. */
    private static byte[] jpeg(int width, int height) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.BLUE);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    @Test
    public void previewStartsFiresTheReadyHandlerAndControlsSetTheCamerasParameters() throws Exception {
        page.send(cam + ".setReadyEvent\fOnReady");
        surface();
        // The ready handler is expected as a _Call with a null source and no arguments, and only
        // after surface() has run.
        assertTrue(page.sent.toString(), page.sent.contains("_Run(\"_Call('OnReady',null,[])\")"));
        page.send(cam + ".startPreview");
        assertTrue(shadowOf(camera).isPreviewing());
        // The "qvga" request picks a 320 wide preview even though the surface is 640x480.
        assertEquals("320", page.send(cam + ".getPreviewWidth"));

        page.send(cam + ".setZoom\f3");
        page.send(cam + ".setColorEffect\fMono");
        page.send(cam + ".setFlash\ftrue");
        String flat = page.send(cam + ".getFlatParameters");
        assertTrue(flat, flat.contains("zoom=3") && flat.contains("effect=mono") && flat.contains("preview-size=320x240"));
        // No torch on this camera: an auto-focus fires the flash, whose mode then goes back off.
        assertTrue(shadowOf(camera).hasRequestedAutoFocus());
        assertTrue(flat, flat.contains("flash-mode=off"));
    }

    @Test
    public void takePictureWritesTheTurnedPhotoAtThePathAndCallsThePictureHandler() throws Exception {
        surface();
        File file = new File(view.getContext().getCacheDir(), "photo.jpg");
        page.send(cam + ".setPictureEvent\fOnPicture");
        page.send(cam + ".takePicture\f" + file);
        view.onPictureTaken(jpeg(40, 30), camera);
        page.idle();
        byte[] saved = Files.readAllBytes(file.toPath());
        Bitmap photo = BitmapFactory.decodeByteArray(saved, 0, saved.length);
        // The 40x30 picture is written 30 wide and 40 high, so the view turns the photo a quarter
        // turn before saving it.
        assertEquals(30, photo.getWidth());
        assertEquals(40, photo.getHeight());
        // The file path is escaped twice, once for the JavaScript string and once for the _Run
        // argument, hence the backslash-quote pairs.
        assertTrue(page.sent.toString(), page.sent.contains("_Run(\"_Call('OnPicture',null,[\\\"" + file + "\\\"])\")"));

        // Registers a QUALITY_HIGH MPEG-4/H.264 640x480 profile for camera 0, so recording has a
        // profile to read.
        ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH, ShadowCamcorderProfile.createProfile(0,
                CamcorderProfile.QUALITY_HIGH, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
                1000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
        page.send(cam + ".startRecording\f" + new File(file.getParent(), "video.mp4") + "\f5");
        assertEquals("true", page.send(cam + ".isRecording"));
        // While recording the camera is expected to be unlocked.
        assertFalse(shadowOf(camera).isLocked());
        page.send(cam + ".stopRecording");
        assertEquals("false", page.send(cam + ".isRecording"));
    }

    @Test
    public void motionDetectionReportsTheChangedCellsShowsThemAndTakesSnapshots() throws Exception {
        surface();
        File dir = view.getContext().getCacheDir(), blank = new File(dir, "blank.png");
        try (FileOutputStream out = new FileOutputStream(blank)) {
            // A blank 320x240 image, the size of the preview, onto which the view paints the
            // motion cells.
            Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        String image = page.send("App.getImageView\f" + blank + "\f-1\f-1\fpx\f0\f0");
        Bitmap shown = ((BitmapDrawable) ((ImageView) AppConfig.viewRegistry.get(image).value).getDrawable()).getBitmap();
        // The image view's id comes last, so the motion result is drawn on it.
        page.send(cam + ".setMotionDetection\f2\f2\f20\f0\f" + image);
        page.send(cam + ".setMotionEvent\fOnMotion");
        page.send(cam + ".setSnapshotOptions\f" + dir + "\fsnap#\f3");
        // Clears the setup traffic so only the motion events remain for the final check.
        page.sent.clear();
        feed(frame(100, 128, 128, 100));
        feed(frame(100, 128, 128, 200));
        // Pixel (300,10) lies in the changed top right cell and shows its luma of 200 tinted red;
        // (10,10) in the unchanged cell shows plain grey 100.
        assertEquals(Color.rgb(255, 200, 200), shown.getPixel(300, 10));
        assertEquals(Color.rgb(100, 100, 100), shown.getPixel(10, 10));
        // Motion asked for a snapshot, and the picture handed over now is saved by the "snap#"
        // pattern as snap1.jpg, with # replaced by the count.
        view.onPictureTaken(jpeg(40, 30), camera);
        assertTrue(new File(dir, "snap1.jpg").exists());
        feed(frame(100, 128, 128, 210)); // a change within the threshold
        // Only one event was sent: the first frame sets the baseline, 100 to 200 changes cell 1
        // (top right, cells counted row by row), and the step of 10 in the third frame sends
        // nothing.
        assertEquals("[_Run(\"_Call('OnMotion',null,[[0,1,0,0]])\")]", page.sent.toString());
    }

    @Test
    public void colourSamplesAndImageDataComeFromTheConvertedFrame() throws Exception {
        surface();
        page.send(cam + ".setMotionParams\f0.5,0.5|0.1,0.9|0.9,0.1\fOnColour\f2\f0");
        page.sent.clear();
        byte[] frame = frame(76, 85, 255, 76);
        // Overwrites chroma bytes 76800 to 95999, the first 60 of 120 chroma rows, so the top half
        // of the frame becomes grey while the bottom half keeps its colour.
        Arrays.fill(frame, 320 * 240, 320 * 300, (byte) 128);
        feed(frame);
        // The portrait frame (240x320): the preview's top half (grey, no chroma) turned to the right.
        assertEquals("[_Run(\"OnColour([[76,76,76],[0,1,254],[76,76,76]])\")]", page.sent.toString());
        // The answer is base64 PNG text, decoded here into bytes for BitmapFactory.
        byte[] png = Base64.decode(page.send(cam + ".getImageData\fpng\f0\f0\f100\f0"), Base64.DEFAULT);
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(Color.rgb(76, 76, 76), image.getPixel(200, 160));
        // In the 240x320 portrait image the grey top half of the preview lands on the right (x
        // 200) and the coloured bottom half on the left (x 40).
        assertEquals(Color.rgb(254, 1, 0), image.getPixel(40, 160));
        page.send(cam + ".detectFaces\f2");
        // The test expects an empty list for this flat frame.
        assertEquals("[]", page.send(cam + ".detectFaces\f1"));

        // Without a named resolution the preview follows the surface: 640x480, 320x240, then 640x480 again.
        view = (CamView) AppConfig.viewRegistry.get(cam = page.send("App.getCamView\f-1\f-1\fusebitmap")).value;
        surface();
        // Each pass feeds a buffer of the matching NV21 size, e.g. 640*480*3/2 = 460800 bytes, and
        // the turned image's height equals the preview width.
        for (int size : new int[] {640, 320, 640}) {
            shadowOf(view).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.RGBA_8888, size, size * 3 / 4);
            feed(new byte[size * size * 3 / 4 * 3 / 2]);
            png = Base64.decode(page.send(cam + ".getImageData\fpng\f0\f0\f100\f0"), Base64.DEFAULT);
            assertEquals(size, BitmapFactory.decodeByteArray(png, 0, png.length).getHeight());
        }
    }

    @Test
    public void streamTargetSendsEachFrameAsJpegDatagramsToTheReceiver() throws Exception {
        // Port 0 takes any free port on loopback; the 5 s timeout makes a missing packet fail the
        // test instead of hanging it.
        try (DatagramSocket receiver = new DatagramSocket(0, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(5000);
            surface();
            page.send(cam + ".setStreamTarget\f" + InetAddress.getLoopbackAddress().getHostAddress() + "\f"
                    + receiver.getLocalPort() + "\f80\f20\f1000");
            feed(frame(76, 85, 255, 76));
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            // 1008 bytes hold the 8-byte header and a 1000-byte slice of the JPEG.
            byte[] buffer = new byte[1008];
            // Starts at 1 so the first receive runs; each header then replaces it with the real
            // packet count.
            int packets = 1;
            for (int i = 0; i < packets; i++) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                receiver.receive(packet);
                // Each packet carries little-endian 16-bit fields: index, count, width (240) and
                // height (320); packets must arrive in index order.
                assertEquals(i, buffer[0] & 0xFF | (buffer[1] & 0xFF) << 8);
                packets = buffer[2] & 0xFF | (buffer[3] & 0xFF) << 8;
                assertEquals(240, buffer[4] & 0xFF | (buffer[5] & 0xFF) << 8);
                assertEquals(320, buffer[6] & 0xFF | (buffer[7] & 0xFF) << 8);
                jpeg.write(buffer, 8, packet.getLength() - 8);
            }
            // More than one packet shows that the JPEG was split across datagrams.
            assertTrue(packets > 1);
            Bitmap frame = BitmapFactory.decodeByteArray(jpeg.toByteArray(), 0, jpeg.size());
            assertEquals(240, frame.getWidth());
            // The frame built from luma 76, U 85 and V 255 carries no grey overlay here, so the
            // centre pixel decodes as strongly red.
            assertTrue(Integer.toHexString(frame.getPixel(120, 160)), Color.red(frame.getPixel(120, 160)) > 240);
        }
    }
}
