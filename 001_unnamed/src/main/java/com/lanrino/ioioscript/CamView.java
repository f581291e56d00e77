/*
 * Owns an Android camera shown through a SurfaceView: the camera is opened when the surface is
 * created, sized and focused when it changes, and released when it is destroyed. Every preview
 * frame enters onPreviewFrame, which can keep a raw copy, throttle to frameRate, convert NV21 to
 * ARGB in the shared pixels buffer, and feed duplicate views, color sampling callbacks, chunked
 * JPEG over UDP, a watch transmitter and native grid motion detection. Photos go through
 * takePicture and onPictureTaken, which rotate, save, display and restart the preview; video runs
 * MediaRecorder on the unlocked camera. Frame bitmaps are shared with detectFaces, getBitmap2 and
 * getImageData under bitmapLock, the raw frame under lumaLock. The constructor reads an options
 * string, and later setters adjust streaming, motion, sampling and camera parameters.
 */
package com.lanrino.ioioscript;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.FaceDetector;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.Base64;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.ImageView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.IntBuffer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import unnamed.AutoFocusListener;
import unnamed.AutoFocusLoop;
import unnamed.ExposedByteStream;
import unnamed.FileUtils;
import unnamed.FocusLogger;
import unnamed.PackageChecker;
import unnamed.ServiceBridge;
import unnamed.ShutterSoundCallback;

// ---------------------------------
// Camera preview handling: preview frames, photos, video recording,
// motion detection, color sampling, face detection and UDP streaming
//-------------------------------------
public class CamView extends SurfaceView implements 
Camera.PictureCallback, Camera.PreviewCallback, SurfaceHolder.Callback {
		
  // --------------------------
  // class variables
  // --------------------------
	private static String TAG = "Nxt";
  /**
   * Taken from the view in the constructor; startRecording hands its surface to MediaRecorder when
   * a preview is running.
   */
  private SurfaceHolder holder;
  /**
   * Null until surfaceCreated opens it and again after surfaceDestroyed; most setters and getters
   * call it directly, so they need a live surface.
   */
  private Camera camera;
  /**
   * Index passed to Camera.open(int); switched to frontCameraId when the options contain "front".
   */
  private int cameraId = 0;
  /**
   * Stays 1 unless the reflective lookup in detectCameras succeeds.
   */
  private int cameraCount = 1;
  /**
   * Defaults to 1 and is replaced by the last index that reports front facing; comparing it with
   * cameraId picks the rotation direction for photos and face bitmaps and the flag passed to
   * motion.
   */
  private int frontCameraId = 1;
  
	/**
	 * Written by updateOrientation from the activity configuration.
	 */
	private boolean portrait = false;
  /**
   * Most recently constructed view, reached by the static notifyConfigChanged.
   */
  private static CamView instance;  			// class instance
  /**
   * Set by startFocusLoop so a second loop thread is not started; cleared by stopPreview and by
   * non-macro setAutoFocusMode. volatile makes each write visible to other threads.
   */
  public volatile boolean focusLoopRunning = false;  		// background autofocus thread is running
  /**
   * Set once startPreview succeeds; startRecording attaches the preview surface only when it is
   * true.
   */
  private boolean previewStarted = false;
  /**
   * Chooses between the shutter callback and none in takePicture; volatile because setSoundEnabled
   * may run on another thread.
   */
  private volatile boolean playSound = true;
  /**
   * Guards latestBitmap and faceBitmap between the preview callback and detectFaces, getBitmap2
   * and the getImageData path, which also receives this lock.
   */
  private Object bitmapLock = new Object();
  private boolean useBitmap = false;                    // generate bitmap for streaming or duplication
  private boolean useYuv = false;                       // keep a copy of the raw YUV frame
  private boolean autoRotate = true;                    // rotate face bitmap when the device is not rotated
  private Bitmap latestBitmap;                          // latest preview frame
  /**
   * Either the same object as latestBitmap or, when the device is unrotated and autoRotate is on,
   * a rotated copy rebuilt on every frame.
   */
  private Bitmap faceBitmap;                            // possibly rotated bitmap for calls to detectFaces and getImageData
  private FaceDetector faceDetector;                    // face detector
  /**
   * Key in the form width x height x maxfaces, for example "480x640x5", compared by detectFaces.
   */
  private String faceDetectorSize;                      // width, height and face count the detector was made for
	
	/**
	 * Start of the current 50-frame measuring window.
	 */
	private long lastFpsTime = System.currentTimeMillis();
	/**
	 * Counts processed frames; reset every 50 and its parity also gates watch transmission.
	 */
	private int frameCount = 0;
	/**
	 * Time of the last frame let past the frameRate throttle.
	 */
	private long lastFrameTime = 0;						// frame throttling
	
	private DatagramSocket socket;						// UDP streaming
	/**
	 * Built once with socket on the first send, with the destination resolved from udpHost and
	 * udpPort at that moment; each send only swaps its data.
	 */
	private DatagramPacket packet; 
	private ExposedByteStream jpegBuffer;			// UDP streaming
	/**
	 * Sized once at first send as w*h*3 + 8 from that frame's dimensions and then reused.
	 */
	private byte[] packetBuffer;							// UDP streaming
	private String udpHost = "";							// UDP streaming target
	private int udpPort = 0;									// UDP streaming destination port
	private int jpegQuality = 80;							// UDP streaming compression quality
	private int frameRate = 20;								// UDP streaming frame rate 
	/**
	 * Payload bytes per datagram, not counting the 8-byte header.
	 */
	private int maxPacketSize = 8800;					// UDP streaming maximum packet size
	
	/**
	 * Set by surfaceChanged from the chosen preview size; every conversion and pixel copy is sized
	 * from it.
	 */
	private int previewWidth;									// current preview width
	private int previewHeight;								// current preview height
	/**
	 * One of CIF, QVGA, VGA, SVGA, XGA, UXGA, or empty to keep the surface size.
	 */
	private String resolutionName = "";				// set from started options
	
	/**
	 * Reallocated only when previewWidth*previewHeight changes; conversion, duplicate views and
	 * motion detection all share it.
	 */
	private int[] pixels;											// ARGB pixel buffer for the current frame
	/**
	 * Set in takePicture and cleared at the end of onPictureTaken, so motion snapshots cannot
	 * overlap a capture.
	 */
	private boolean takingPicture = false;		// photo capture busy...
  private MediaRecorder recorder;           // media recorder for video
  private boolean recording = false;        // video recording in progress

	private boolean smartWatch = false;        // Sony SmartWatch support
	
	public String tag;
	
	// motion detection settings
	private boolean motionEnabled = false;   	// JNI grid-based motion() detection
	/**
	 * Grid and threshold values are passed unchanged to the native motion call.
	 */
	private int motionGridX = 3;
	private int motionGridY = 3;  
	private int motionThreshold = 1;
	/**
	 * Minimum milliseconds between two reported motions.
	 */
	private int motionDelay = 500;
	private long lastMotionTime = 0;
	/**
	 * Length motionGridX*motionGridY; passed to motion and reported as "[n,n,...]" in the motion
	 * event.
	 */
	private int[] motionRegions;
	private ImageView motionImage;             // view for motion detection output
	/**
	 * Bitmap behind motionImage's drawable; the frame's pixel buffer is copied into it verbatim
	 * each frame.
	 */
	private Bitmap motionBitmap;
  
  // color sampling 
	private String colorSampleCallback;	       // callback function for color sampling
	private ArrayList sampleRegions;           // x,y regions (PointF), 0..1, relative to frame dimensions, multiplied by the sampled frame's dimensions
	private int sampleWidth = 1;               // pixel width of sample region, default 1
	private float sampleInterval = 20.0f;      // interval between sampling in milliseconds, default 20 (50fps)
	private long lastSampleTime = 0;           // throttling counter for color sampling
	
	// snapshot on motion detection
	private boolean snapshotEnabled = false;   // capture snapshot on motion detection
	/**
	 * Set to null by setSnapshotOptions when snapshots are turned off.
	 */
	private String snapshotDir = "/sdcard";    // directory for snapshots
	private String snapshotName = "snap#";     // template for snapshot filename, # = number
	private int snapshotMax = 10;              // maximum number of snapshots, then cycle through names
	/**
	 * Cycles 1..snapshotMax; with a max of 3 the names run snap1, snap2, snap3, snap1.
	 */
	private int snapshotIndex = 1;             // snapshot index, cycled with max

  static {
    // Loads the native library behind the native methods declared below; if it is missing, loading
    // this class fails with UnsatisfiedLinkError.
    System.loadLibrary("spr-utils");
  }
	
	/**
	 * Static accessor that lets code holding an instance reach its private listener.
	 */
	public static IEvent getEventListener(CamView me) { return me.eventListener; }
	
	// ----------------------------------
	// constructor
	// ----------------------------------
	public CamView(Context context, Activity activity, IEvent eventListener, String options) {
		// The surface callbacks registered below do the camera work; the constructor only records
		// settings, detects cameras and parses options.
		super(context);
		Log.d(TAG,"CamView in");
    this.context = context;
    this.options = options;
    this.eventListener = eventListener;
    // Published before the camera is open, so notifyConfigChanged can reach updateOrientation
    // while camera is still null; its catch logs that case.
    instance = this;

    // get camera id(s)
    detectCameras();
    	
    // get preview settings from options
    if (options.indexOf("cif") >= 0) this.resolutionName = "CIF"; 
    else if (options.indexOf("qvga") >= 0) this.resolutionName = "QVGA"; 
    else if (options.indexOf("svga") >= 0) this.resolutionName = "SVGA"; 
    else if (options.indexOf("vga") >= 0) this.resolutionName = "VGA"; 
    else if (options.indexOf("uxga") >= 0) this.resolutionName = "UXGA"; 
    else if (options.indexOf("xga") >= 0) this.resolutionName = "XGA";
    // Options are plain substring tests, so order above matters: "qvga" and "svga" are tested
    // before "vga" and "uxga" before "xga" because each contains the shorter name; "svga front"
    // thus gives SVGA and the front camera.
    if (options.indexOf("front") >= 0) cameraId = frontCameraId;
    if (options.indexOf("nosound") >= 0) this.playSound = false;
    if (options.indexOf("usebitmap") >= 0) this.useBitmap = true;
    if (options.indexOf("useyuv") >= 0) this.useYuv = true;
    if (options.indexOf("norotate") >= 0) this.autoRotate = false;
    Log.d(TAG,"Camera starting...");
    try {
      // Install a SurfaceHolder.Callback so we get notified when the
      // underlying surface is created and destroyed.
      holder = this.getHolder();
      holder.addCallback(this);
      Log.d(TAG,"Getting surface");
	    // Push buffers are what camera previews need on older Android releases; newer releases set
	    // the type themselves.
	    holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    } catch (Exception ex1) { 
      Log.e(TAG,"CamView constructor failed: " + ex1.toString());
    }
    Log.d(TAG,"CamView out");
	}
		
  // detectFaces works on the possibly rotated face bitmap;
  // the midpoint x is mirrored horizontally
  public String  detectFaces(int maxfaces) {
    
    // Builds an unquoted, JSON-like list such as "[{confidence:0.5,eyeDistance:40.0,midPoint:{
    // x:380.0,y:200.0},pose:0.0}]"; it is "[]" until a frame bitmap exists, which needs useBitmap.
    String s = "[";
    if (faceBitmap == null) return s + "]";
    
    FaceDetector.Face faces[];
    int nfaces;
    // lock on face bitmap
    synchronized(bitmapLock) {
      // make a fresh RGB_565 copy for FaceDetector
      Bitmap bmp = Bitmap.createBitmap(faceBitmap.getWidth(),faceBitmap.getHeight(),
          Bitmap.Config.RGB_565);
      // FaceDetector only accepts RGB_565 bitmaps, so the frame is drawn into a fresh copy while
      // the lock keeps the preview thread from replacing faceBitmap.
      Canvas can = new Canvas(bmp);
      can.drawBitmap(faceBitmap, new Matrix(), new Paint());
      
      // initialize FaceDetector if required, again when the frame size or the face count changes
      String size = bmp.getWidth() + "x" + bmp.getHeight() + "x" + maxfaces;
      // A FaceDetector is fixed to its width, height and face count, so it is rebuilt when any
      // changes, for example when a turn switches frames between 640x480 and 480x640.
      if (faceDetector == null || !size.equals(faceDetectorSize)) {
        faceDetector = new FaceDetector(bmp.getWidth(), bmp.getHeight(), maxfaces);
        faceDetectorSize = size;
      }
      
      faces = new FaceDetector.Face[maxfaces];    
      // findFaces fills the first nfaces slots of the array and returns how many it found, at most
      // maxfaces.
      nfaces = faceDetector.findFaces(bmp, faces);
      // The copy is no longer needed once detection ends; the detector keeps only its results.
      bmp.recycle();
    }
      
    // iterate through the faces.
    for (int i = 0; i < nfaces; i++) {
      FaceDetector.Face face = faces[i];
      PointF eyescenter = new PointF();   
      face.getMidPoint(eyescenter);
      Log.d(TAG,"Face " + i + " found with " + face.confidence() + " confidence!");
      Log.d(TAG,"Face " + i + " eye distance " + face.eyesDistance());
      Log.d(TAG,"Face " + i + " pose " + face.pose(FaceDetector.Face.EULER_Z));
      Log.d(TAG,"Face " + i + " midpoint (between eyes) " + eyescenter);
      if (s.length() > 1) s += ",";
      s += "{";
      s += "confidence:" + face.confidence();
      s += ",eyeDistance:" + face.eyesDistance();
      // horizontal flip of the midpoint
      float x = (float) faceBitmap.getWidth() - eyescenter.x;
      // Mirrored about the frame width: with a 480-wide frame, a midpoint at x 100 is reported as
      // 380.
      s += ",midPoint:{ x:" + x + ",y:" + eyescenter.y + "}";
      // EULER_Y + 1 equals the EULER_Z constant, so this reports the same angle as the pose logged
      // above.
      s += ",pose:" + face.pose(FaceDetector.Face.EULER_Y + 1);
      s += "}";
    }
    s += "]";
    return s;
  }

  // if configfile contains "luma", return base64 encoding of the raw frame
  public String getImageData(String configfile, int width, int height, int quality, int rotate) {

    // Any config string containing "luma" in any case returns Base64 of the raw frame, which is
    // only kept when "useyuv" was given; all other requests go to FileUtils with the face bitmap
    // and its lock.
    if (configfile.toLowerCase().contains("luma"))
    {
      synchronized (lumaLock) {
        return Base64.encodeToString(lumaFrame,Base64.NO_WRAP);
      }
    } else {
      return FileUtils.getImageData(faceBitmap, bitmapLock, configfile, width, height, quality, rotate, true);
    }
  }
		
	public void setPictureSize(int width, int height) {
		// Needs an open camera; the chosen size is only applied to later photos.
		Camera.Parameters params = this.camera.getParameters();
		// Matches aspect ratio first: asking for 1920x1080 among 2048x1536 and 1920x1088 keeps
		// 1920x1088, whose ratio differs by about 0.01.
		Camera.Size size = pickNearestSize(params.getSupportedPictureSizes(),width,height);
		params.setPictureSize(size.width, size.height);
		Log.d(TAG,"Setting nearest picture size: " + size.width + "x" + size.height);
		this.camera.setParameters(params);
	}

	public void setMotionDetection(int gridx, int gridy, int threshold, int delay, ImageViewIF image) {
	  // A zero grid dimension turns detection off but leaves the old grid, regions and view
	  // untouched.
	  if (gridx == 0 || gridy == 0) {
	    this.motionEnabled = false;
	  } else {
	    this.motionEnabled = true;
	    this.motionGridX = gridx;
	    this.motionGridY = gridy;
	    this.motionThreshold = threshold;
	    this.motionDelay = delay;
	    int[] r = this.motionRegions;
	    // A fresh region array each call, for example 3x4 gives 12 cells.
	    this.motionRegions = new int[gridx * gridy];
	    this.motionBitmap = null;
	    this.motionImage = null;
	    if (image != null) {
	      this.motionImage = image;
	      // The view's drawable must be a BitmapDrawable; its bitmap is later written in place by
	      // onPreviewFrame.
	      this.motionBitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
	    }
	  }
	}
	
	// preview image...
  private ImageView previewImage;
  /**
   * Bitmap behind previewImage's drawable, overwritten with a scaled copy of each photo.
   */
  private Bitmap  previewBitmap;
  
  // duplicate preview image...
  private ImageView[] duplicateImages = new ImageView[2]; 
  /**
   * A non-null first slot disables frame throttling and changes the conversion flag in
   * onPreviewFrame.
   */
  private Bitmap[] duplicateBitmaps = new Bitmap[2];
    
  public void setPreviewView(ImageViewIF image) {
	  // Cleared first so passing null detaches the view.
	  this.previewBitmap = null;
	  this.previewImage = null;
    if (image != null) {
      this.previewImage = image;
      this.previewBitmap = ((BitmapDrawable)image.getDrawable()).getBitmap();
    }
  }

  public void setDuplicateViews(ImageViewIF image1, ImageViewIF image2) {
    // Both slots are cleared first, so a null argument detaches that slot.
    duplicateBitmaps[0] = null;
    duplicateImages[0] = null;
    duplicateBitmaps[1] = null;
    duplicateImages[1] = null;
    if (image1 != null) {
      duplicateImages[0] = image1;
      BitmapDrawable drawable = (BitmapDrawable)image1.getDrawable();
      duplicateBitmaps[0] = drawable.getBitmap();
    }
    if (image2 != null) {
      duplicateImages[1] = image2;
      BitmapDrawable drawable = (BitmapDrawable)image2.getDrawable();
      duplicateBitmaps[1] = drawable.getBitmap();
    }
  }
  
  private String readyEvent;
  /**
   * Event fired from surfaceCreated once the camera is open and bound to the surface.
   */
  public void setReadyEvent(String eventHandler) { this.readyEvent = eventHandler; }
  
  public void startRecording(String savePath, float seconds) throws IOException {
    // The camera must be unlocked before MediaRecorder can take it, and the setters below follow
    // the order the recorder requires: sources, profile, duration, output, preview.
    camera.unlock();
    recorder = new MediaRecorder();
    recorder.setCamera(camera);
    recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
    recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
    recorder.setProfile(CamcorderProfile.get(CamcorderProfile.QUALITY_HIGH));
    // Zero or negative seconds leave the duration open; 2.5 seconds becomes 2500 ms.
    if (seconds > 0) recorder.setMaxDuration((int)(seconds * 1000));
    recorder.setOutputFile(savePath);
    // Without a running preview no preview display is attached.
    if (this.previewStarted) recorder.setPreviewDisplay(holder.getSurface());
    try {
      recorder.prepare();
      recorder.start();
    } catch (IOException | RuntimeException e) {
      // a recorder that failed to start is released and the camera locked again
      recorder.release();
      camera.lock();
      throw e;
    }
    // Only set once start succeeded, so a failed start leaves isRecording false.
    recording = true;
  }
    
	// auto-focus mode: "macro" prefers macro, edof or auto focus (optionally with a focus loop),
	// otherwise continuous-picture (unless "video"), continuous-video or auto.
	// Parameters are applied here only when none were passed in.
	public void setAutoFocusMode(String mode, Camera.Parameters params, boolean startloop) { 
	  // Lowercased with a fixed locale so letters such as "I" compare the same on every device.
	  mode = mode.toLowerCase(Locale.ENGLISH);
	  boolean usevideo = mode.indexOf("video") >= 0;
	  // When no parameters are passed in, they are read here and written back at the end;
	  // surfaceChanged passes its own and writes them itself.
	  boolean singleapply = false;
	  if (params == null) {
	    params = camera.getParameters();
	    singleapply = true;
	  }
	  
	  if (mode.indexOf("macro") >= 0) {
	    String focusmode = firstSupported(params.getSupportedFocusModes(),
	        Camera.Parameters.FOCUS_MODE_MACRO, Camera.Parameters.FOCUS_MODE_EDOF, Camera.Parameters.FOCUS_MODE_AUTO);
	    if (focusmode != null) {
	      Log.d(TAG,"Setting auto-focus mode: " + focusmode);
	      params.setFocusMode(focusmode);
	    }
	    // The macro branch starts the loop only when asked; surfaceChanged passes false and
	    // startPreview starts it instead.
	    if (startloop) startFocusLoop();
	    
	  } else {

      // The candidates are tried in order; in video mode the first is "xxx", not a standard focus
      // mode name, so continuous-video is tried first.
      String focusmode = firstSupported(params.getSupportedFocusModes(),
          usevideo ? "xxx" : Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE, 
          Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO,
          Camera.Parameters.FOCUS_MODE_AUTO);
      if (focusmode != null) {
        Log.d(TAG,"Setting auto-focus mode: " + focusmode);
        params.setFocusMode(focusmode);
      }
      // Non-macro modes stop the focus loop flag.
      this.focusLoopRunning = false;	  		  
	  }
	  
	  if (singleapply) camera.setParameters(params);
		
	}
	
	// helper - returns first entry of modes contained in the collection
	private static String firstSupported(Collection candidates, String... modes) {
	  // Returns the first of modes, in the given priority, that the camera lists, or null when
	  // none match or the list is null.
	  Log.d(TAG,"Supported values: " + candidates);
	  String settable = null;
	  if (candidates != null) {
      for (String s : modes) {
        if (candidates.contains(s)) {
          settable = s;
          break;
        }
      }      
	  }
    Log.d(TAG,"Settable value: " + settable);
    return settable;
	}
	
	// helper - returns int array as string: [n,n,n]
	private static String arrayToString(int[] values) {
    // Reads values[0] unconditionally, so the array needs at least one entry; {0,2,1} gives
    // "[0,2,1]".
    String s = "[";
    s += values[0];
    for (int i = 1; i < values.length; i++) {
      s += "," + values[i];
    }
    s += "]";    
    return s;
	}
  
  // helper - fires color sample callback event if sample interval has elapsed
  private void sendColorSamples(Bitmap bmp) {
    
    // overall throttle
    if (System.currentTimeMillis()-this.lastSampleTime < this.sampleInterval) return;
    // The throttle compares elapsed milliseconds with a float interval; the default 20 allows
    // about 50 samplings per second.
    this.lastSampleTime = System.currentTimeMillis();
    // create data structure
    String s = "[";
    // Each region is a PointF of fractions of the bitmap's size, so the same regions fit rotated
    // and unrotated frames.
    for (Object obj : this.sampleRegions) {
      PointF region = (PointF) obj;
      int bSum = 0; int rSum = 0; int gSum = 0;
      int i = 0;
      for (; i < this.sampleWidth; i++) {
        // With x 0.5, a 480-wide bitmap and sampleWidth 3, the columns are 240, 241 and 242 on row
        // y times the height.
        int px = (int)(region.x * bmp.getWidth() + i);
        int py = (int)(region.y * bmp.getHeight());
        // Columns past the right edge or a row past the bottom are skipped.
        if (px >= bmp.getWidth() || py >= bmp.getHeight()) continue;
        // getPixel returns packed ARGB, so the low byte is blue, the next green and the next red.
        bSum += bmp.getPixel(px, py) & 0xFF;
        gSum += bmp.getPixel(px, py) >> 8 & 0xFF;
        rSum += bmp.getPixel(px, py) >> 16 & 0xFF;
      }
      s += s.length() > 1 ? ",[" : "["; 
      // Each region becomes [blue,green,red] averages over the loop count, which always equals
      // sampleWidth.
      s += bSum/i + "," + gSum/i + "," + rSum/i + "]"; 
    }    
    // The list becomes the single argument of a call string, such as "onColors([[10,20,30]])".
    s += "]";
    // fire callback
    this.eventListener.OnEvent(colorSampleCallback + "(" + s + ")");
  }

  /**
   * Cast to IOIOScript by updateOrientation, onPictureTaken and onPreviewFrame, so it must be that
   * activity.
   */
  public Context   context;
  
  // -------------------------------
  // local functions
  // -------------------------------
  
  private native void imageproc(byte[] yuv, int w, int h, int[] rgb);
  
  // called from onPreviewFrame
  private native void NV21toRGB32(byte[] yuv, int w, int h, int[] rgb, int win6_plus);
  
  private native int  H263Encode(byte yuv[], byte h263[]);
  
  /**
   * Returns a positive value when motion is found; onPreviewFrame passes 1 as the last argument
   * for the front camera and copies pixels into motionBitmap afterwards.
   */
  private native int motion(byte[] yuv, int w, int h, int[] rgb, int gridx, int gridy, int threshold, int[] regions, int win6_plus);

  // chooses size with matching aspect ratio and nearest height, else nearest height
  private static Camera.Size pickNearestSize(List sizes, int desiredWidth, int desiredHeight)   {
    // A null list gives null; an empty list also gives null because no candidate is seen.
    if (sizes == null) return null;
    Camera.Size nearest = null;
    // A 640x480 request gives a ratio of about 1.333.
    double aspectRatio = (double)desiredWidth / desiredHeight;
    double delta = Double.MAX_VALUE;
    for (Object object : sizes) {
        Camera.Size candidate = (Camera.Size)object;
        Log.d(TAG,"Supported picture size = " + candidate.width + "x" + candidate.height);
        // Candidates whose ratio differs by more than 0.12 are skipped: for 1.333, both 800x480 at
        // 1.667 and 720x480 at 1.5 are out.
        if (Math.abs((double)candidate.width / candidate.height - aspectRatio) > 0.12) continue;
        // Strict comparison keeps the first of several candidates with equally near heights.
        if (Math.abs(candidate.height - desiredHeight) < delta) {
            delta = Math.abs(candidate.height - desiredHeight);
            nearest = candidate;
        }
    }
    // Fallback ignores aspect: asking 1600x1200 with only 1280x720 and 1920x1080 gives height gaps
    // 480 and 120, so 1920x1080 wins.
    if (nearest == null) {
        delta = Double.MAX_VALUE;
        for (Object object : sizes) {
            Camera.Size candidate = (Camera.Size)object;
            if (Math.abs(candidate.height - desiredHeight) >= delta) continue;
            delta = Math.abs(candidate.height - desiredHeight);
            nearest = candidate;
        }
    }
    return nearest;
  }
 
	// Called when the activity configuration changes
	public static void notifyConfigChanged() {
    // Exceptions are logged, so a configuration change before the camera opens does not propagate.
    try {
      if (CamView.instance != null) CamView.instance.updateOrientation();
    } catch (Exception ex1) {
      Log.e(TAG,"NotifyConfigChanged failed: " + ex1.toString());
    }
  }

  public static String getLogTag() { return TAG; }
  
  /**
   * Set by takePicture and read by onPictureTaken; null skips saving the file.
   */
  private String photoPath;                     // path of picture being saved

  // shutter callback used when the shutter sound is enabled
  private Camera.ShutterCallback shutterCallback = new ShutterSoundCallback(this); 
	
	// background thread for auto-focus when in macro mode
  private void startFocusLoop() {
    // The flag check prevents starting a second loop thread while one is marked running.
    if (!this.focusLoopRunning)
    {
      this.focusLoopRunning = true;
      new Thread(new AutoFocusLoop(this)).start();      
    }
  }
  
  private void updateOrientation() {
    Log.d(TAG,"Setting camera orientation");
  	int degrees = 0;
  	// Parameters are only edited in the pre-SDK-8 branch.
  	Camera.Parameters params = camera.getParameters();      
    portrait = ((IOIOScript)this.context).getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT; 

  	// setDisplayOrientation needs Android 2.2 (SDK 8) or higher
  	if (Build.VERSION.SDK_INT < 8) {
  		if (portrait) {
  			params.set("orientation","portrait");
  		} else {
    		params.set("orientation","landscape");
    	}

  	} else {
      // Maps display rotation to preview angle as 0 to 90, 90 to 0, 180 to 270 and 270 to 180;
      // ROTATION_180 gives 270.
      int rotation = ((IOIOScript)context).getWindowManager().getDefaultDisplay().getRotation();
      switch (rotation) {
        case Surface.ROTATION_0: degrees = 90; break;
        case Surface.ROTATION_90: degrees = 0; break;
        case Surface.ROTATION_180: degrees = 270; break;
        case Surface.ROTATION_270: degrees = 180; break;
        default: degrees = 90; break; 
      }  			
    	Log.v(TAG,"Preview rotation angle: " + degrees);
      // Applied reflectively so the call is not bound at compile time.
      setDisplayOrientation(camera, degrees);
  	}
  }
  
  // count cameras and find the front camera id via reflection
  private void detectCameras() {
    // Reflection keeps older API levels without these methods from failing to link; any failure is
    // logged and leaves the default count and front id.
    try {
      Class<?> cameraClass = Class.forName("android.hardware.Camera");
      Method getNumberOfCameras = cameraClass.getMethod("getNumberOfCameras");
      if (getNumberOfCameras != null) {
        // Static method, so the target object is null.
        cameraCount = (Integer) getNumberOfCameras.invoke(null,null);
        Class<?> cameraInfoClass = Class.forName("android.hardware.Camera$CameraInfo");
        Object cameraInfo = null;
        if (cameraInfoClass != null) {
          // One CameraInfo instance is refilled for each index.
          cameraInfo = cameraInfoClass.newInstance();
        }
        Field facing = null;
        if (cameraInfo != null) facing = cameraInfo.getClass().getField("facing");
        Method getCameraInfo = cameraClass.getMethod("getCameraInfo", int.class, cameraInfoClass);
        if (getCameraInfo != null && cameraInfoClass!= null && facing!= null) {
          for (int i = 0; i < cameraCount; i++) {
            getCameraInfo.invoke(null,i,cameraInfo);
            // facing = 0 means back camera, 1 = front
            if (facing.getInt(cameraInfo) == Camera.CameraInfo.CAMERA_FACING_FRONT) {
              try {
                // Only checks that open(int) exists; no camera is opened here, and a missing
                // method throws NoSuchMethodException to the outer catch.
                if (cameraClass.getMethod("open",int.class) != null){
                  Log.d(TAG,"Id of front camera: " + i);
                  frontCameraId = i;
                }
              } catch (RuntimeException e) {
                Log.e(TAG, "Camera failed to open: " + e.getLocalizedMessage());
              }
            }
          }          
        }        
      }
    } catch (Exception ex2) {
      Log.e(TAG,"Exception: Getting camera info",ex2);
    }
  }

	private static void setDisplayOrientation(Camera camera, int angle){ 
	  // Any reflection failure is silently ignored, leaving the current orientation.
	  Method setOrientation = null;
	  try {
        setOrientation = camera.getClass().getMethod("setDisplayOrientation", new Class[] { int.class });
        if (setOrientation != null) setOrientation.invoke(camera, new Object[] { angle });
	  } catch (Exception e1) {
	  }
	} 

  private static void transmitToWatch(Bitmap bmp) {
    Log.d(TAG,"Transmit_ToSmartWatch:");
    try
    {
      // Any exception from the bridge is logged, not passed on.
      ServiceBridge.sendImage(bmp);
    }
    catch (Exception e)
    {
      Log.e(TAG,"Exception:",e);
    } 
  }

  // copy the current frame pixels into the duplicate views
  private void duplicateImage() {
    // setPixels needs mutable target bitmaps at least previewWidth by previewHeight; a failure is
    // logged and the frame is skipped.
    try {
      if (duplicateBitmaps[0] != null) {
        duplicateBitmaps[0].setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
        duplicateImages[0].postInvalidate();
      }
      if (duplicateBitmaps[1] != null) {
        duplicateBitmaps[1].setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
        duplicateImages[1].postInvalidate();
      }
    } catch (Exception e) {
      Log.e(TAG,"DuplicateImage: failed",e);
    }
  }
  
  private IEvent eventListener;
  private String pictureEvent;                  // event fired with the path of a saved picture
  private String motionEvent;						        // event fired on motion detection
  /**
   * Reallocated only when the frame length changes; otherwise overwritten in place on every frame.
   */
  private byte[] lumaFrame;	                    // copy of the raw preview frame
  private Object lumaLock = new Object();       // thread safety on getLumaFrame
  /**
   * Kept for surfaceChanged, which passes it to setAutoFocusMode, and startPreview, which checks
   * for "macro".
   */
  private String options;
  public void setPictureEvent(String eventHandler) { this.pictureEvent = eventHandler; }

  public void setMotionEvent(String eventhandler) {
    this.motionEvent = eventhandler;
  }

  public void ignoreOption(String option) {}

  /**
   * Returns the shared array itself, so later frames overwrite its contents after return.
   */
  public byte[] getLumaFrame() {
    synchronized (lumaLock) {
      return lumaFrame;
    }
  }

  // UDP streaming target address, or "SmartWatch"
  // - setting empty string turns off streaming
	public void setStreamTarget(String ipaddr, int port, int jpegQuality, int fps, int maxPacketSize) {
	  // The watch target ignores every other argument, sets a fixed rate of 6 or 8 depending on
	  // whether a package is installed, and leaves udpHost unchanged.
	  if (ipaddr.equals("SmartWatch")) {
	    String sonyPackageName = "com.sonymobile.smartconnect.smartwatch2";
      if (PackageChecker.isInstalled(this.context, sonyPackageName)) {
        this.frameRate = 6;
      } else {
        this.frameRate = 8;
      }
      this.smartWatch = true;
      this.useBitmap = true;	      
	  }
	  else
	  {
	    this.smartWatch = false;
      this.udpHost = ipaddr;
      // stop streaming if blank target address passed
      if (this.udpHost.length() > 0)
      {
        this.udpPort = port;
        this.jpegQuality = jpegQuality;
        this.frameRate = fps;
        this.maxPacketSize = maxPacketSize;
        this.useBitmap = true;
      } else if (this.socket != null) {
        socket.close();
        socket = null;
      }
      
	  }
  } 

	//  setFlash function
  public void setFlash(boolean flashOn){
    Camera.Parameters params = camera.getParameters();
    List<String> flashes = params.getSupportedFlashModes();
    // A null list means no flash modes, and the call does nothing.
    if (flashes == null) return;	// no flash hardware 
    // With torch support the flash is switched on or off directly.
    if (flashes.contains(Camera.Parameters.FLASH_MODE_TORCH)) {
      Log.d(TAG,"Setting flash mode to FLASH_MODE_TORCH");      
      if (flashOn) {
        params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
      }
      else params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
      camera.setParameters(params);
    } 
    // no torch: flash through auto-focus
    else {
      try{
        if(flashOn){
              
          // Without torch, an autofocus is started, the flash mode is set to ON and then back to
          // OFF; turning it off sets AUTO and then autofocuses with no callback.
          camera.autoFocus(new FocusLogger(this));
          Log.d(TAG,"Setting flash mode to FLASH_MODE_ON");
          params.setFlashMode(Camera.Parameters.FLASH_MODE_ON);
          camera.setParameters(params);
          params = camera.getParameters(); //get it back!
          params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
          camera.setParameters(params);
        }
        else{
          // change flash mode back to AUTO
          Log.d(TAG,"Setting flash mode to FLASH_MODE_OFF");
          params.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
          camera.setParameters(params);
          camera.autoFocus(null); 
        }
      }
      catch (Exception ex) {
       Log.e(TAG,"Camera surfaceChanged failed: " + ex.toString());
      }
    }
    
  }

	// -------------------------------
	// properties
	// -------------------------------
  public void setParameterString(String key, String value) {
    // Raw key and value are written without checks; a value the camera rejects makes setParameters
    // throw to the caller.
    Camera.Parameters params = camera.getParameters();
    params.set(key, value);
    camera.setParameters(params);
  }

  public void setParameterInt(String key, int value) {
    Camera.Parameters params = camera.getParameters();
    params.set(key, value);
    camera.setParameters(params);
  }

  // snapshot on motion
  // savePath to null means no snapshots
  public void setSnapshotOptions(String savePath, String saveName, int saveMax) {
    // A null path disables snapshots; a "#" in the name is later replaced with the cycling index.
    if (savePath != null) this.snapshotEnabled = true;
    else this.snapshotEnabled = false;
    this.snapshotDir = savePath;
    this.snapshotName = saveName;
    this.snapshotMax = saveMax;
  }
	
	public void setMotionParams(String regions, String colorSampleCallback, int sampleWidth, float sampleInterval) {
    // color sample regions 
    this.colorSampleCallback = colorSampleCallback; 
    if (this.colorSampleCallback != null) this.useBitmap = true;
	  // Zero or negative values keep the previous interval and width.
	  if (sampleInterval > 0) this.sampleInterval = sampleInterval;
	  if (sampleWidth > 0) this.sampleWidth = sampleWidth;
    // Regions are cleared before the early return, so an empty string removes all sampling points.
    this.sampleRegions = new ArrayList();
	  if (regions == null || regions.length() == 0) return;	  
	  // Format is "x,y|x,y" with fractions; "0.25,0.5|0.75,0.5" gives two points, and each entry
	  // needs both values.
	  String[] splitopts = regions.split("\\|");
	  for (int i = 0; i < splitopts.length; i++) {
	    String[] splitvalues = splitopts[i].split(",");
	    float x = FileUtils.parseFloat(splitvalues[0]);
	    float y = FileUtils.parseFloat(splitvalues[1]);
	    this.sampleRegions.add(new PointF(x,y));
	  }	    
	}
	
	public void setSoundEnabled(boolean enabled) {
	  this.playSound = enabled;
	}
	
	public void setZoom(int newZoom) {
	  Camera.Parameters params = camera.getParameters();
	  // Values run from 0 to getMaxZoom2(); the camera rejects others.
	  params.setZoom(newZoom);
	  camera.setParameters(params);
	}
	
	public boolean isRecording() {
	  return this.recording;
	}
	
  public int getPreviewWidth() {
    return this.previewWidth;
  }
  public int getPreviewHeight() {
    return this.previewHeight;
  }
  
  public void stopRecording() {
    // Order matters: stop and release the recorder, then lock the camera back for this view.
    this.recorder.stop();
    this.recorder.release();
    this.camera.lock();
    this.recording = false;
  }

	public int getZoom2() {
		return camera.getParameters().getZoom();
	}

	public int getMaxZoom2() {
		return camera.getParameters().getMaxZoom();
	}
	
	// Get number of cameras detected
	public int getCameraCount() { return cameraCount; }
	
  /**
   * Returns the shared bitmap itself, which later frames overwrite.
   */
  public Bitmap getBitmap2() {
    
    Log.d(TAG,"GetBitmap");
    synchronized(this.bitmapLock) {
      return latestBitmap;
    }
  }
	
	public String getFlatParameters() {
	  // Returns every parameter as one "key=value;key=value" string.
	  return camera.getParameters().flatten();
	}
			
	// ------------------
	// fetch functions
	// ------------------
	
  public void setTag(String tag) { this.tag = tag; }
	
	public String getPictureSizes() {
	  // Format is "640 x 480,320 x 240".
	  String s = "";
	  List supportedSizes = camera.getParameters().getSupportedPictureSizes();
	  for (Object size : supportedSizes) {
	    Camera.Size cSize = (Camera.Size) size;
	    if (s.length() > 0) s += ",";
	    s += cSize.width + " x " + cSize.height;
	  }
	  return s;
	}
	
	public String getColorEffects() {
	  String modes = "";
	  Camera.Parameters params = camera.getParameters();
	  List supportedEffects = params.getSupportedColorEffects();
	  for (Object effect : supportedEffects) {
      if (modes.length() > 0) modes += ",";
      modes += (String) effect;
	  }
	  return modes;
	}

	// ----------------------------------------------------------
	// methods with no return
	// ----------------------------------------------------------
	public void startPreview() {
	  // Errors are logged; previewStarted stays false when startPreview throws.
	  try {
	    Log.d(TAG,"Starting preview");
      camera.startPreview();
      previewStarted = true;
      
      // macro mode needs the focus loop
      if (this.options.indexOf("macro") >= 0) startFocusLoop(); 
	  } catch (Exception ex) {
      Log.e(TAG,"Failed to start camera preview: " + ex.toString());
    }
	}
	
	public void stopPreview() {
	  camera.stopPreview();
	  this.focusLoopRunning = false;
	}
	
  public void setColorEffect(String effect) {
    Camera.Parameters params = camera.getParameters();
    // Lowercased to match the camera's effect names such as "mono".
    params.setColorEffect(effect.toLowerCase()); 
    camera.setParameters(params);              	  
  }
  
	public void focus() {
	  Log.d(TAG,"Focusing...");
	  // The result is handled by AutoFocusListener.
	  camera.autoFocus(new AutoFocusListener(this));	  
	}
	
	// ----------------------
  // picture taking
  // - guard against taking a picture while one is already in progress
	// ------------------------------------------
	public void takePicture(String savePath) {
	  try
    {			
  		// A call during a capture returns at once; motion snapshots rely on this.
  		if (takingPicture) {
  		  Log.d(TAG,"Already taking picture");
  		  return;
  		}			
  		this.photoPath = savePath;
  	  // Set before the capture starts, so a second call from the preview thread is refused.
  	  takingPicture = true;
  	  Log.d(TAG,"TakePicture playsound=" + this.playSound);
  	  if (playSound) camera.takePicture(shutterCallback,null,this);
 		  else camera.takePicture(null, null, this);
    }
    catch (Exception e)
    {
      Log.e(TAG,"TakePicture failed!",e);
    } 
	}
		
	@Override
	public void onPictureTaken(byte[] data, Camera camera) {
	  Log.d(TAG,"onPictureTaken data = " + data);
	  Bitmap photo = null;
	  Bitmap decoded = null;

	  try {
      decoded = BitmapFactory.decodeByteArray(data, 0, data.length);
      // Rotation 0 means the device is unrotated; the photo is turned 90 degrees, or -90 for the
      // front camera, to match the preview.
      int rotation = ((IOIOScript)context).getRotationDegrees();
      if (rotation == 0) {
        // rotate bitmap to match preview
        Log.d(TAG,"Rotating photo by 90 degrees");
        Matrix matrix = new Matrix();
        if (this.cameraId == this.frontCameraId) matrix.postRotate(-90);
        else matrix.postRotate(90);
        // Creates a new bitmap with the matrix applied, leaving decoded unchanged.
        photo = Bitmap.createBitmap(decoded, 0, 0, decoded.getWidth(), decoded.getHeight(), matrix, true);
      } else {
        photo = decoded;
      }
	    if (photoPath != null) {
	      Log.d(TAG,"Saving jpeg" + this.photoPath);
			  FileOutputStream fos = new FileOutputStream(photoPath);
			  // Saved as JPEG at quality 95 to photoPath.
			  photo.compress(Bitmap.CompressFormat.JPEG, 95, fos);
			  fos.close();
	    }
	    // The preview view gets the unrotated decoded image scaled to its bitmap; rotation is
	    // applied through the view's image matrix instead.
	    if (this.previewBitmap != null) {
	      int w = this.previewBitmap.getWidth();
	      int h = this.previewBitmap.getHeight();
	      Bitmap scaled = Bitmap.createScaledBitmap(decoded,w,h,true);
	      // A local array, not the frame buffer field.
	      int[] pixels = new int[w*h];
	      scaled.getPixels(pixels,0,w,0,0,w,h);
	      this.previewBitmap.setPixels(pixels, 0, w, 0, 0, w, h);
	      Matrix matrix = new Matrix();
	      if (((IOIOScript)this.context).getRotationDegrees() == 0) {
          if (cameraId == frontCameraId) matrix.postRotate(180,w/2,h/2);
          else matrix.postRotate(90,w/2,h/2);
	      }
	      // ImageView uses this matrix only when its scale type is MATRIX.
	      this.previewImage.setImageMatrix(matrix);
	      this.previewImage.postInvalidate();
        scaled.recycle();
	    }
	    // fire event
	    if (this.pictureEvent != null) {
	      // The path is wrapped in backslash-escaped quotes, giving \"/sdcard/a.jpg\" as the
	      // argument.
	      this.eventListener.OnEvent(null,this.pictureEvent,"\\\"" + this.photoPath + "\\\"");
	    }
	    
    } catch (Exception ex) {
      Log.e(TAG,"onPictureTaken: failed",ex);
      // The cause's message is reported when there is one, otherwise the exception's own.
      Throwable cause = ex.getCause() != null ? ex.getCause() : ex;
      eventListener.OnError(cause.getMessage());
    }
	  // Both bitmaps are recycled. When no rotation happened, photo and decoded are the same object.
	  if (decoded != null) decoded.recycle();
	  if (photo != null) photo.recycle();
		// The camera stops its preview after takePicture, so it is restarted before the busy flag
		// clears.
		this.camera.startPreview();
		takingPicture = false;
	}
  
  // ----------------------------------------------------------------------
  // Camera preview frames
  // ---------------------------------------------------------------------

  @Override
  public synchronized void onPreviewFrame(byte[] data, Camera camera) {
    // synchronized on the view, so frames are processed one at a time against setters that also
    // synchronize on it.
    try {
	    // copy of the un-rotated raw frame
	    if (this.useYuv) {
  	    synchronized(this.lumaLock) {
  	      // Copied before throttling, so the raw frame is current even for frames that are not
  	      // processed.
  	      if (this.lumaFrame == null || this.lumaFrame.length != data.length) this.lumaFrame = new byte[data.length];
          System.arraycopy(data, 0, this.lumaFrame, 0, data.length);
  	    }
	    }
	    // don't process at higher FPS than set, unless duplicating the preview
	    if (this.duplicateBitmaps[0] == null) {
  	    // Integer division: frameRate 20 gives 50 ms, 6 gives 166 ms; with a duplicate view every
  	    // frame is processed.
  	    if (System.currentTimeMillis()-this.lastFrameTime < (long) (1000/this.frameRate)) return;
  	    this.lastFrameTime = System.currentTimeMillis();
	    }
	    
	    // Capture to bitmap if a listener requires it (e.g. duplicate views, streaming)
	    if (this.useBitmap || this.duplicateBitmaps[0] != null) {
        // The pixel buffer and the bitmap are sized from the preview size, again when it changes.
        if (pixels == null || pixels.length != previewWidth*previewHeight) pixels = new int[previewWidth*previewHeight];
	  	  // The last argument is 0 when streaming to the watch or duplicating, and 1 otherwise.
	  	  NV21toRGB32(data, previewWidth, previewHeight, pixels, 
	        (this.smartWatch || this.duplicateBitmaps[0] != null) ? 0 : 1);  	  	  
  	  	synchronized(this.bitmapLock) {
  	  	  if (this.useBitmap) {
            if (this.latestBitmap == null || latestBitmap.getWidth() != previewWidth
                || latestBitmap.getHeight() != previewHeight) this.latestBitmap = Bitmap.createBitmap(previewWidth, previewHeight,
                Bitmap.Config.ARGB_8888);
    	  	  // Writes the converted frame into latestBitmap, which is recreated when the preview
    	  	  // size changes.
    	  	  this.latestBitmap.setPixels(pixels, 0, previewWidth, 0, 0, previewWidth, previewHeight);
            // rotated frame if the device is not rotated
            int rotation = ((IOIOScript)context).getRotationDegrees();
    	  	    // Without rotation faceBitmap aliases latestBitmap.
    	  	    faceBitmap = latestBitmap;
            if (rotation == 0 && autoRotate) {
              Matrix matrix = new Matrix();
              if (cameraId == frontCameraId) matrix.postRotate(-90);
              else matrix.postRotate(90);
              // Each rotated copy is a new bitmap with swapped width and height, for example
              // 640x480 becomes 480x640.
              faceBitmap = Bitmap.createBitmap(latestBitmap,0,0,latestBitmap.getWidth(),latestBitmap.getHeight(), matrix, true);
            }
  	  	  }  
  	  	}
  	  	// The duplicate views get unrotated pixels from the shared buffer.
  	  	if (this.duplicateBitmaps[0] != null) duplicateImage();
  	  	// Color sampling, UDP and the SmartWatch all use faceBitmap, so in portrait they see the
  	  	// rotated frame. sendColorSamples scales regions by that frame's own size.
  	  	if (this.colorSampleCallback != null) sendColorSamples(faceBitmap);
  	  	// Streams the possibly rotated frame with its own dimensions as the header size.
  	  	if (this.udpHost.length() > 0) sendFrameUdp(faceBitmap,faceBitmap.getWidth(),faceBitmap.getHeight());
  	  	
  	  	// SmartWatch: send every second processed frame
  	  	if (this.smartWatch && this.frameCount %2 == 0) transmitToWatch(faceBitmap); 
	    }

	    // Motion detection: use same pixels array
	    if (this.motionEnabled) {
        // Motion detection can run without bitmap generation, so the buffer is sized here too.
        if (pixels == null || pixels.length != previewWidth*previewHeight) pixels = new int[previewWidth*previewHeight];
	      if (this.motionEnabled) {
	        // The front-camera flag is passed to motion as 1 or 0.
	        boolean frontcam = frontCameraId == cameraId;
          if (motion(data,previewWidth,previewHeight,pixels,
    	        motionGridX,motionGridY,motionThreshold,motionRegions,
    	        frontcam ? 1 : 0 ) > 0) {
    	      // ignore if too soon since last motion detection
    	      if (System.currentTimeMillis()-lastMotionTime > motionDelay) {
    	        // if snapshot requested
    	        if (snapshotEnabled) {
      	        // With name "snap#" and index 3, the file is snapDir + "/snap3.jpg".
      	        String filename = snapshotName;
    	          if (snapshotName.indexOf("#") >= 0)
    	          {
    	            filename = snapshotName.replace("#",Integer.toString(snapshotIndex));
    	          }
    	          // Runs on the preview thread; takePicture refuses while a capture is busy.
    	          takePicture(snapshotDir + "/" + filename + ".jpg");
    	          // increment index with max value, then restart
    	          snapshotIndex++;
    	          // The index wraps back to 1 after snapshotMax.
    	          if (snapshotIndex > snapshotMax) snapshotIndex = 1;
    	        }
    	        // fire motion detected event
    	        if (motionEvent != null) {
    	          // The region array is sent as "[n,n,...]" with the motion event.
    	          eventListener.OnEvent(null, motionEvent, arrayToString(motionRegions));
    	        }
    	        // Only reported motions reset the delay timer.
    	        lastMotionTime = System.currentTimeMillis();
    	      }
    	    }    	    
	      } else {
	        imageproc(data,previewWidth,previewHeight,pixels);
	      }
	      // Each frame's pixel buffer is copied into the motion view's bitmap, with or without
	      // detected motion.
	      if (motionBitmap != null) {
	        motionBitmap.copyPixelsFromBuffer(IntBuffer.wrap(pixels));
          motionImage.postInvalidate();
	      }
  	  }
	    
      // FPS
      // --------------------------
    	frameCount++;
      // Every 50 processed frames logs the rate: 50 frames in 2500 ms give 20 fps.
      if (frameCount == 50) { 
    		double fps = System.currentTimeMillis() - lastFpsTime;
    		fps /= 1000;
    		Log.d(TAG,"fps = " + frameCount / fps);
    		lastFpsTime = System.currentTimeMillis();
    		frameCount = 0;
    	} 

    } catch (Exception ex1) {
      // The cause's message goes to the listener when present.
      Log.e(TAG,"onPreviewFrame: failed",ex1);
      Throwable cause = ex1.getCause() != null ? ex1.getCause() : ex1;
      eventListener.OnError(cause.getMessage());
    }
    
  }
  
  private void sendFrameUdp(Bitmap bmp,int w,int h) {
	  // 1. get buffered jpeg frame
	  try {
      // One output stream is kept and reset between frames.
      if (this.jpegBuffer == null) jpegBuffer = new ExposedByteStream();
      else jpegBuffer.reset();
      bmp.compress(Bitmap.CompressFormat.JPEG, this.jpegQuality, jpegBuffer);
      // Only the first getCount() bytes of the returned array are sent.
      byte[] jpegs = jpegBuffer.getBuffer();
      int n = jpegBuffer.getCount();
      // 2. get socket and packet objects
      if (this.socket == null) {
        // Socket and packet are created on the first send and kept until a blank target closes the
        // socket.
        this.socket = new DatagramSocket();
        this.socket.setSendBufferSize(184320);
        // The one-byte payload is replaced before each send; only the destination matters here.
        this.packet = new DatagramPacket(new byte[1],1,
            InetAddress.getByName(udpHost),udpPort);
      }
  	  // 3. split into chunks of at most maxPacketSize bytes
      int bytesPerPacket = Math.min(n, this.maxPacketSize);
      // Rounds up: a 20000-byte JPEG with 8800 max gives 3 packets of 8800, 8800 and 2400 bytes.
      int pkts = (n / bytesPerPacket) + (n % bytesPerPacket > 0 ? 1 : 0);
      // 4. buffer holds chunk bytes + 8 header bytes (little-endian):
      // 0+1 => current packet index
      // 2+3 => total packets
      // 4+5 => frame width
      // 6+7 => frame height
      if (this.packetBuffer == null) this.packetBuffer = new byte[w*h*3 + 8]; 
      // seq numbers the packets of one frame from 0.
      int seq = 0;
      int ofs = 0;
      while (n > 0) {
        // 5. populate header
        packetBuffer[0] = (byte)(seq     );
        // Header fields are 16-bit little-endian: width 480 is written as 0xE0 then 0x01.
        packetBuffer[1] = (byte)(seq >> 8);
        packetBuffer[2] = (byte)(pkts       );
        packetBuffer[3] = (byte)(pkts >> 8);
        packetBuffer[4] = (byte)(w    );
        packetBuffer[5] = (byte)(w >> 8);
        packetBuffer[6] = (byte)(h    );
        packetBuffer[7] = (byte)(h >> 8);
        // 6. determine size, populate datagram packet with data
        int bytes = Math.min(bytesPerPacket, n);
        // Payload starts after the 8-byte header.
        System.arraycopy(jpegs,ofs,this.packetBuffer,8,bytes);
        // 7. send, reduce remaining bytes, add ofs, inc seq counter, back to 5
        packet.setData(this.packetBuffer,0,bytes+8);
        // Counters advance before the send; the packet data is already set.
        n -= bytes;
        ofs += bytes;
        socket.send(packet);
        seq++;
      }
    } catch (Exception e) {
      Log.e(TAG,"Exception:",e);
    }
  }

	public boolean hasFlash() {
	  // Reports whether the camera lists any flash modes at all.
	  Camera.Parameters params = camera.getParameters();
	  List<String> flashes = params.getSupportedFlashModes();
	  return flashes != null;
	}

	// --------------------------------------
	// SurfaceHolder.Callback methods
	// --------------------------------------
	@Override
	public void surfaceChanged(SurfaceHolder sh, int format, int w, int h) {
	  try {
	    Camera.Parameters params = this.camera.getParameters();
	    Log.d(TAG,"PictureFormat = " + params.getPictureFormat());
	    // Orientation is set before sizing so the display angle is current.
	    updateOrientation();
	    // A named resolution replaces the surface size; without one the surface dimensions are the
	    // target.
	    if (resolutionName.equals("CIF")) { w = 352; h = 288; }
	    else if (resolutionName.equals("QVGA")) { w = 320; h = 240; }
	    else if (resolutionName.equals("VGA")) { w = 640; h = 480; }
	    else if (resolutionName.equals("SVGA")) { w = 800; h = 600; }
	    else if (resolutionName.equals("XGA")) { w = 1024; h = 768; }
	    else if (resolutionName.equals("UXGA")) { w = 1600; h = 1200; }
	    // Picks the supported preview size nearest the target by the aspect-then-height rule.
	    Camera.Size size = pickNearestSize(params.getSupportedPreviewSizes(), w, h);
	    params.setPreviewSize(size.width, size.height);
	    // Stored for onPreviewFrame, which converts and copies at this size.
	    previewWidth = size.width;
	    previewHeight = size.height;
	    Log.d(TAG,"Nearest preview size: " + w + "x" + h + " -> " + previewWidth + "x" + previewHeight);
	    // The whole options string serves as the focus mode; no loop starts here, since
	    // startPreview starts it.
	    setAutoFocusMode(this.options, params, false);
	    // Frame rates are only logged; none is set.
	    int previewFrameRate = params.getPreviewFrameRate();
	    Log.d(TAG,"Current preview frame rate = " + previewFrameRate);
	    for (Integer rate : params.getSupportedPreviewFrameRates()) {
	      Log.d(TAG,"Supported preview frame rate:" + rate.intValue());
	    }
	    Log.d(TAG,"Setting parmeters");
	    this.camera.setParameters(params);
	    // Registers this view for every preview frame; frames arrive only after startPreview.
	    this.camera.setPreviewCallback(this);
	  } catch (Exception ex) {
	    Log.e(TAG,"Camera surfaceChanged failed: " + ex.toString());
	  }
	}

	@Override
	public void surfaceCreated(SurfaceHolder sh) {
	  Log.d(TAG,"Camera surfaceCreated");
	  // Each failed open waits 200 ms and tries again.
	  int attempts = 0;
	  while (true) {
	    int nextAttempt = attempts + 1;
	    try {
	      // up to 5 attempts to open the camera
	      if (attempts < 5) {
	        try {
	          // Opening by index needs SDK 9; older versions open the default camera.
	          if (Build.VERSION.SDK_INT >= 9) {
	            this.camera = (Camera) Camera.class.getMethod("open", int.class).invoke(null, cameraId);
	          } else {
	            this.camera = Camera.open();
	          }
	        } catch (RuntimeException | InvocationTargetException e) {
	          Thread.sleep(200L);
	          attempts = nextAttempt;
	          continue;
	        }
	      }
	      // Binds the preview to this surface before the ready event fires.
	      this.camera.setPreviewDisplay(sh);
	      if (readyEvent != null) {
	        eventListener.OnEvent(null, readyEvent, "");
	      }
	    } catch (Exception ex) {
	      // Any failure releases a camera that was opened so others can open it.
	      if (this.camera != null) this.camera.release();
	      this.camera = null;
	      Log.e(TAG,"Camera surfaceCreated failed: " + ex.toString());
	    }
	    // Leaves the loop after one pass that did not retry.
	    return;
	  }
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder sh) {
	  Log.d(TAG,"Camera surfaceDestroyed");
	  try {
	    // Order matters: the callback is cleared first so no frame arrives during stop and
	    // release; camera is then null until the surface is recreated.
	    camera.setPreviewCallback(null);
	    camera.stopPreview();
	    camera.release();
	    camera = null;
	  } catch (Exception ex) {
	    Log.e(TAG,"Camera surfaceDestroyed failed: " + ex.toString());
	  }
	}
}
