/*
 * Runs a camera2 preview in a resizable TextureView and adds still JPEG capture, tap-to-focus and
 * metering, an exposure-compensation seekbar, camera swapping, a capability dialog, a gallery
 * shortcut, a launcher for another app and an ad banner. Control starts when the texture surface
 * becomes available: a background looper thread is started, openCamera reads the camera's
 * characteristics, and the opened device leads to createCameraPreviewSession, whose configured
 * session starts the repeating preview in updatePreview. The preview, exposure and focus code all
 * edit one shared request builder, captureRequestBuilderBack, and send it through mPreviewSession.
 * Pausing or destroying the surface closes the device before stopping the thread.
 */
package bririza.androidcameraapi2.camera2;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.CaptureResult;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.ImageReader;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.support.annotation.NonNull;
import android.text.Html;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Range;
import android.util.Size;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import bririza.androidcameraapi2.R;
import bririza.androidcameraapi2.utiliy.CameraUtility;
import bririza.androidcameraapi2.utiliy.ImageSaver;
import bririza.androidcameraapi2.utiliy.TouchDrawCircle;

public class Camera2BasicFragment extends Fragment implements View.OnTouchListener {


    private static final String TAG = "##Camera2BasicFragment";
    LinearLayout mTouchDrawLayout;
    View mView;
    CameraCharacteristics mCharacteristics;
    String mCameraId;
    AutoFitTextureView mTextureView;
    private ImageButton mTakePicture;
    private ImageButton mChangeCamera;
    private ImageButton mOpenGallery;
    private ImageButton mInfo;
    private ImageButton mCameraStreamApp;
    private SeekBar mSeekBarExposure;
    private ImageButton mChangeExpo;
    private Size mCameraPreviewSize;
    private Size mCameraPictureSize;
    private Handler mBackgroundHandler;
    private HandlerThread mBackgroundThread;
    private String[] mCameraIdList;
    private int mCameraIndex;
    private ImageReader mImageReader;
    /**
     * Maps CameraUtility key constants to the AWB, scene and effect mode arrays read in
     * getCameraDetails; the info dialog passes it to CameraUtility.infoScreen.
     */
    private HashMap<String, int[]> mCamera2AvailableMode = new HashMap<>();
    private int mHardwareLevel;
    private Size[] mPreviewSizes;
    private Size[] mJpegSizes;
    /**
     * Filled from the first entry of the JPEG size list, not from a search, and used as the
     * ImageReader's buffer size.
     */
    private int mMaxJpegHeight;
    private int mMaxJpegWidth;
    private int mDisplayHeight;
    private int mDisplayWidth;
    /**
     * Created on the thread that builds the fragment, so mTouchRunner runs on the UI thread where
     * views may be changed.
     */
    private Handler mTouchHandler = new Handler();
    private Runnable mTouchRunner;
    /**
     * When true, setDefaultBuilder applies currentExpo as exposure compensation; it is true only
     * while the exposure seekbar is shown.
     */
    private boolean isExpoSetting = false;
    /**
     * Static, so these values are shared by every instance of this fragment.
     */
    private static int sTouchX, sTouchY;
    private CameraCaptureSession mPreviewSession;
    /**
     * Signed compensation step from setSeekbarExposureSet, relative to the seekbar's midpoint.
     */
    private int currentExpo = 0;
    private int mMinExposure = 0;
    private int mMaxExposure = 0;
    /**
     * Sum of the absolute ends of the compensation range; it becomes the seekbar's max.
     */
    private int mExposureSeekBarMax = 0;
    protected CameraDevice mCameraDevice;
    /**
     * The one builder that the preview, the exposure seekbar and tap-to-focus all edit; settings
     * put on it remain until overwritten, so a change made for one feature carries into later
     * preview requests.
     */
    protected CaptureRequest.Builder captureRequestBuilderBack;
    private String mImageFilePath;
    private File mImageFile;
    /**
     * Drives the camera's lifetime from the texture surface, because a preview session can be made
     * only once the SurfaceTexture exists.
     */
    TextureView.SurfaceTextureListener mSurfaceTextureListener = new TextureView.SurfaceTextureListener() {
        @Override
        public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
            // The thread must exist first, because openCamera hands mBackgroundHandler to the
            // camera service and the state callbacks run on it.
            startBackgroundThread();
            openCamera();
        }

        @Override
        public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

        }

        @Override
        public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
            // The device is closed before the thread it reports on is stopped. Returning true
            // lets the view release the SurfaceTexture.
            closeCamera();
            stopBackgroundThread();
            return true;
        }

        @Override
        public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

        }
    };
    /**
     * Receives device state on the background thread; a successful open goes straight on to
     * building the preview session.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            Log.e(TAG, "onOpened");
            mCameraDevice = cameraDevice;
            createCameraPreviewSession();
        }

        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            // The field is cleared so later calls such as captureStillPicture and the seekbar
            // listener see no open device. The device given is closed, as this may come before
            // onOpened set the field.
            cameraDevice.close();
            mCameraDevice = null;
        }

        @Override
        public void onError(CameraDevice cameraDevice, int i) {
            cameraDevice.close();
            mCameraDevice = null;
        }
    };
    /**
     * Passed with every repeating preview request; both overrides are empty, so per-frame results
     * are not used.
     */
    private CameraCaptureSession.CaptureCallback mCaptureCallback = new CameraCaptureSession.CaptureCallback() {

        @Override
        public void onCaptureProgressed(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull CaptureResult partialResult) {
        }

        @Override
        public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
        }


    };
    /**
     * Runs when a still JPEG reaches the reader, and hands the image to an ImageSaver on the
     * background thread. The file and path it passes are the ones captureStillPicture set just
     * before it asked for the capture.
     */
    ImageReader.OnImageAvailableListener mImageReaderListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(ImageReader imageReader) {
            mBackgroundHandler.post(
                    new ImageSaver(
                            imageReader.acquireNextImage()
                            ,ImageFormat.JPEG
                            , mImageFile
                            , mImageFilePath
                            , getActivity()
                    )
            );
        }};



    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates the layout and wires every control. No camera is opened here; that waits for
        // the texture listener set just below.
        mView = inflater.inflate(R.layout.fragment_camera2_basic, container, false);
        mTouchDrawLayout = mView.findViewById(R.id.touch_draw);
        mTextureView = mView.findViewById(R.id.auto_fit_texture);
        mTextureView.setSurfaceTextureListener(mSurfaceTextureListener);
        mTakePicture = mView.findViewById(R.id.btn_main_take_picture);
        mChangeCamera = mView.findViewById(R.id.btn_swap_camera);
        mOpenGallery = mView.findViewById(R.id.btn_open_gallery);
        mInfo = mView.findViewById(R.id.btn_camera_info);
        mCameraStreamApp = mView.findViewById(R.id.btn_cameraStream);
        mSeekBarExposure = mView.findViewById(R.id.mexposureseekcar);
        mChangeExpo = mView.findViewById(R.id.btn_camera_exposure_level);

        //Ads SDK Configuration
        MobileAds.initialize(getActivity().getApplicationContext()
                ,"ca-app-pub-0000000000000000~0000000000");
        AdView mAdView = mView.findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mTakePicture.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "captureStillPicture: ");
                captureStillPicture();
            }
        });

        mOpenGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openGallery();
            }
        });

        /*
        Get the available camera IDs
         */
        try {
            // Only the ID list is read here; which ID is opened comes from mCameraIndex in
            // getCameraCharacteristics.
            mCameraIdList = ((CameraManager)getActivity().getSystemService(Context.CAMERA_SERVICE)).getCameraIdList();
            if (mCameraIdList.length > 0){
                mCameraIndex = 0;
                // With a single camera the swap button is disabled, because the toggle below would
                // select index 1, which does not exist.
                if (1 == mCameraIdList.length){
                    mChangeCamera.setEnabled(false);
                }
            }else{
                // An empty ID list ends the activity, since every later step indexes into this
                // list.
                Toast.makeText(getActivity(),"No Camera Available", Toast.LENGTH_SHORT).show();
                getActivity().finish();
            }

        } catch (CameraAccessException e) {
            e.printStackTrace();
        }


        // Flips between the first two camera IDs only. The device is closed before the index
        // changes, and openCamera then reads that camera's characteristics and resets the exposure
        // seekbar.
        mChangeCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.d(TAG, "ChangeCamera");
                closeCamera();
                if (mCameraIndex == 0){
                    mCameraIndex = 1;
                }else{
                    mCameraIndex = 0;
                }
                openCamera();
            }
        });

        mInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Builds the dialog from the values that getCameraDetails stored for the camera
                // now open, so it shows nothing useful before the first open.
                String info = CameraUtility.infoScreen(
                        mCamera2AvailableMode,mCameraId,mPreviewSizes,mJpegSizes,mHardwareLevel
                );
                Log.d(TAG, "onClick: "+info);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Camera2API Info")
                        .setMessage(Html.fromHtml(info));
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        });

        mCameraStreamApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                launchCameraStreamer();
            }
        });

        // The visibility of the seekbar and isExpoSetting are changed together, so compensation is
        // applied only while the seekbar is shown.
        mChangeExpo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mSeekBarExposure.getVisibility()  == View.VISIBLE){
                    isExpoSetting = false;
                    mSeekBarExposure.setVisibility(View.GONE);
                }else{
                    mSeekBarExposure.setVisibility(View.VISIBLE);
                    isExpoSetting = true;
                }
            }
        });

        mSeekBarExposure.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Changes to progress before a device is open, such as those set in openCamera,
                // are ignored here.
                if(null == mCameraDevice){
                    //Do Nothing
                }else{
                    // Example: with a compensation range of -12 to 12 the max is 24, so progress
                    // 18 gives +6 and progress 5 gives -7. updatePreview then resends the
                    // repeating request with that value.
                    currentExpo = setSeekbarExposureSet(mExposureSeekBarMax, mSeekBarExposure
                            , progress);
                    updatePreview();
                    Log.d(TAG, "######onProgressChanged: ");
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });


        // Touches on the fragment's root view start tap-to-focus through onTouch.
        mView.setOnTouchListener(this);
        // Clears the focus circle; setAutoFocus posts it one second after each tap.
        mTouchRunner = new Runnable() {
            @Override
            public void run() {
                mTouchDrawLayout.removeAllViews();
            }
        };

        return mView;
    }

   @Override
    public void onResume() {
        super.onResume();
        // mDisplayWidth must be set before the preview session is created, since
        // setAspectRatioTextureView scales from it.
        displayDimensions();
    }

    @Override
    public void onPause() {
        // The camera is not held while the app is away. The activity puts a new camera fragment in
        // place on its next resume, and that one opens the camera again.
        closeCamera();
        stopBackgroundThread();
        super.onPause();
    }


    /**
     * Precondition: mBackgroundHandler must already exist, because the open result and every later
     * callback run on it.
     */
    @SuppressLint("MissingPermission")
    private void openCamera() {

        CameraManager manager = (CameraManager) getActivity().getSystemService(Context.CAMERA_SERVICE);
        try {
            // This must run before setMax, since it computes mExposureSeekBarMax and the sizes
            // used once the device opens.
            getCameraCharacteristics(manager);
            mSeekBarExposure.setMax(mExposureSeekBarMax);
            // Progress starts at the midpoint, which setSeekbarExposureSet treats as zero
            // compensation.
            mSeekBarExposure.setProgress(mExposureSeekBarMax / 2);
            manager.openCamera(mCameraId, mStateCallback, mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a session with two outputs, the preview texture and the JPEG reader, and starts the
     * repeating preview once it is configured. It returns early if the device, the texture or the
     * chosen preview size is missing.
     */
    private void createCameraPreviewSession() {
        if (null == mCameraDevice || !mTextureView.isAvailable() || null == mCameraPreviewSize) {
            return;
        }
        try{
            SurfaceTexture texture = mTextureView.getSurfaceTexture();
            Surface surface = new Surface(texture);

            // The texture's buffers are sized to the chosen preview size so camera frames are not
            // scaled to an arbitrary view size.
            texture.setDefaultBufferSize(
                    mCameraPreviewSize.getWidth()
                    ,mCameraPreviewSize.getHeight()
            );

            setAspectRatioTextureView(mCameraPreviewSize.getWidth(),
                    mCameraPreviewSize.getHeight());

            // Holds at most one image at a time; the listener takes each image as it arrives so
            // the next capture has room.
            mImageReader =
                    ImageReader.newInstance(
                            mMaxJpegWidth
                            ,mMaxJpegHeight
                            , ImageFormat.JPEG, 1
                    );

            mImageReader.setOnImageAvailableListener(mImageReaderListener,mBackgroundHandler);

            // The session must list every surface that any later request targets; the reader's
            // surface is listed here so captureStillPicture can target it, although the preview
            // request below does not.
            List<Surface> outputSurfaces = new ArrayList<Surface>(4);
            outputSurfaces.add(surface);
            outputSurfaces.add(mImageReader.getSurface());

            captureRequestBuilderBack =
                    mCameraDevice.createCaptureRequest(
                            CameraDevice.TEMPLATE_PREVIEW
                    );
            captureRequestBuilderBack.addTarget(surface);

            mCameraDevice.createCaptureSession(
                    outputSurfaces
                    , new CameraCaptureSession.StateCallback() {
                        @Override
                        public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The device may be closed while the session is being configured; then
                            // the session is not stored and no preview starts.
                            if (mCameraDevice == null) {
                                return;
                            }
                            mPreviewSession = session;
                            updatePreview();
                        }

                        @Override
                        public void onConfigureFailed(@NonNull CameraCaptureSession cameraCaptureSession) {
                            Toast.makeText(
                                    getActivity()
                                    ,  "Configuration change"
                                    , Toast.LENGTH_SHORT
                            ).show();
                        }
                    }
                    , mBackgroundHandler);
        }catch (UnsatisfiedLinkError e){
            e.printStackTrace();
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends the shared builder as the repeating preview request with the current exposure
     * settings. Precondition: mPreviewSession is already set, which onConfigured ensures for the
     * normal path.
     */
    protected void updatePreview() {
        if (null == mCameraDevice) {
            Log.e(TAG, "updatePreview error, return");
            return;
        }

        captureRequestBuilderBack.set(CaptureRequest.CONTROL_MODE
                , CameraMetadata.CONTROL_MODE_AUTO);

        setDefaultBuilder(captureRequestBuilderBack);
        try {
            mPreviewSession.setRepeatingRequest(captureRequestBuilderBack.build(), mCaptureCallback
                    , mBackgroundHandler);
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses the camera from mCameraIndex, picks preview and picture sizes near 1920x1080 through
     * CameraUtility, and then fills in the details that the info dialog and the seekbar need.
     */
    private void getCameraCharacteristics(CameraManager manager) throws CameraAccessException {
        mCameraId = mCameraIdList[mCameraIndex];
        mCharacteristics = manager.getCameraCharacteristics(mCameraId);
        StreamConfigurationMap map = mCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP
        );
        mCameraPreviewSize = CameraUtility.chooseOptimalSize(
                map.getOutputSizes(SurfaceTexture.class)
                , 1920, 1080
        );

        mCameraPictureSize = CameraUtility.chooseOptimalSize(
                map.getOutputSizes(ImageFormat.JPEG)
                ,1920,1080
        );
        getCameraDetails(mCharacteristics, map);
    }

    /**
     * Reads the capability arrays, the hardware level, every preview and JPEG size and the
     * exposure compensation range, logging each item. The results go into fields that openCamera,
     * the ImageReader and the info dialog read later.
     */
    private void getCameraDetails(CameraCharacteristics mCharacteristics, StreamConfigurationMap map) {
        int[] awbMode = mCharacteristics.get(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES);
        for (int i = 0 ; i < awbMode.length; i++){
            Log.d(TAG, "### AWB MODE : "+awbMode[i]);
        }
        mCamera2AvailableMode.put(CameraUtility.AWB_MODES_SUPPORTED, awbMode);
        int [] sceneMode = mCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES);
        for (int i = 0 ; i < sceneMode.length; i++){
            Log.d(TAG, "### SCENE MODE : "+sceneMode[i]);
        }
        mCamera2AvailableMode.put(CameraUtility.SCENE_MODES_SUPPORTED, sceneMode);
        int [] effectsMode = mCharacteristics.get(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS);
        for (int i = 0 ; i < effectsMode.length; i++){
            Log.d(TAG, "### EFFECT MODE : "+effectsMode[i]);
        }
        mCamera2AvailableMode.put(CameraUtility.EFFECT_MODES_SUPPORTED, effectsMode);
        /*
        Supported Hardware Level
         */
        mHardwareLevel = mCharacteristics.get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);

            /*
        Get All Supported Preview Sizes
        */
        mPreviewSizes = map.getOutputSizes(SurfaceTexture.class);
        for (int i = 0 ; i < mPreviewSizes.length; i++){
            Log.d(TAG, " ### mPreviewSizes  ["+i+"]"+mPreviewSizes[i]);
        }

            /*
        Get JPEG All Supported PictureSize
        */
        mJpegSizes = map.getOutputSizes(ImageFormat.JPEG);
        for (int i = 0 ; i < mJpegSizes.length; i++){
            Log.d(TAG, " ### mJpegSizes  ["+i+"]"+mJpegSizes[i]);
        }
        // The reader's size is whatever size the JPEG list reports first.
        mMaxJpegWidth = mJpegSizes[0].getWidth();
        mMaxJpegHeight = mJpegSizes[0].getHeight();

        /*
        Supported Range of Exposure Compensation
         */
        Range<Integer> mExpoCompSupported = mCharacteristics
                .get(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE);
        // Example: a range of -12 to 12 gives min -12 and max 12, and setSeekbarMaxRange turns
        // that into 24.
        mMinExposure = mExpoCompSupported.getLower();
        mMaxExposure = mExpoCompSupported.getUpper();
        Log.d(TAG, "### mMinExposure : "+mMinExposure +" mMaxExposure : "+mMaxExposure);
        mExposureSeekBarMax = setSeekbarMaxRange(mMinExposure, mMaxExposure);
        Log.d(TAG, "### mExposureSeekBarMax : "+mExposureSeekBarMax);
    }

    /**
     * Gives camera callbacks, image saving and capture results their own looper, away from the UI
     * thread.
     */
    private void startBackgroundThread() {
        mBackgroundThread = new HandlerThread("CameraBackground");
        mBackgroundThread.start();
        mBackgroundHandler = new Handler(mBackgroundThread.getLooper());
    }


    /**
     * quitSafely lets messages already queued finish before the looper stops, and join waits for
     * the thread to end. The fields are cleared only after join returns; if the wait is
     * interrupted they stay set.
     */
    private void stopBackgroundThread() {
        if (null != mBackgroundThread) {
            mBackgroundThread.quitSafely();
            try {
                mBackgroundThread.join();
                mBackgroundThread = null;
                mBackgroundHandler = null;
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    private void closeCamera() {
        Log.d(TAG, "closeCamera() called");

        if (null != mCameraDevice) {
            mCameraDevice.close();
            mCameraDevice = null;
        }
        // The closed device's session is gone too; a tap waits for the next one.
        mPreviewSession = null;

    }

    /**
     * Keeps the view as wide as the display and makes it taller in proportion to the preview.
     * Example: a 1920x1080 preview on a display 1080 pixels wide takes the first branch and gives
     * 1080 wide by 1080*1920/1080 = 1920 high.
     */
    private void setAspectRatioTextureView(int resolutionWidth,int resolutionHeight){
        Log.d(TAG, "setAspectRatioTextureView: ResolutionWidth:"+resolutionWidth+" ResolutionHeight:"+resolutionHeight);

        if(resolutionWidth > resolutionHeight) {
            int newWidth = mDisplayWidth;
            int newHeight = ((mDisplayWidth * resolutionWidth) / resolutionHeight);
            updateTextureViewSize(newWidth, newHeight);

        } else {
            // The height again uses the larger side over the smaller, so in both branches the view
            // is taller than it is wide.
            int newWidth = mDisplayWidth;
            int newHeight = ((mDisplayWidth * resolutionHeight) / resolutionWidth);
            updateTextureViewSize(newWidth, newHeight);
        }

    }

    /**
     * Stores the display size in pixels; only the width is used in setAspectRatioTextureView.
     */
    private void displayDimensions() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        mDisplayHeight = displayMetrics.heightPixels;
        mDisplayWidth = displayMetrics.widthPixels;
        Log.d(TAG, "DSI width : "+mDisplayWidth+" height : "+mDisplayHeight);
    }


    /**
     * This is called from the background thread in session setup, so the layout change is posted
     * to the UI thread.
     */
    private void updateTextureViewSize(final int viewWidth, final int viewHeight) {
        Log.d(TAG,"if condition : TextureView Width : " + viewWidth + " TextureView Height : " + viewHeight);
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTextureView.setLayoutParams(new FrameLayout.LayoutParams(viewWidth, viewHeight));
            }
        });
    }

    /**
     * Takes one JPEG through the reader. The repeating preview is stopped for the capture and
     * restarted when the capture completes.
     */
    private void captureStillPicture() {
        if (null == mCameraDevice) {
            Log.e(TAG, "cameraDevice is null");
            return;
        }
        // The name uses the current time in milliseconds, so each shot gets its own file unless
        // two fall in the same millisecond.
        mImageFilePath = CameraUtility.storeDirectory + "/IMG_" + System.currentTimeMillis() + ".jpg";
        mImageFile = new File(mImageFilePath) ;
        try {
            CaptureRequest.Builder captureBuilder = mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureBuilder.addTarget(mImageReader.getSurface());

            // Orientation
            captureBuilder.set(CaptureRequest.JPEG_ORIENTATION, mCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION));

            // The still request gets the same control mode and exposure settings as the preview.
            setDefaultBuilder(captureBuilder);
            CameraCaptureSession.CaptureCallback captureCallback
                    = new CameraCaptureSession.CaptureCallback() {

                @Override
                public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                    // Stores the session again and resends the preview request, so the preview
                    // starts again after the shot.
                    mPreviewSession = session;
                    updatePreview();
                }
            };

            mPreviewSession.stopRepeating();
            // A null handler sends this capture's callback to the calling thread's looper, which
            // is the UI thread when the button starts it.
            mPreviewSession.capture(captureBuilder.build(), captureCallback, null);

        } catch (Exception e) {
        }
    }

    /**
     * Opens whatever app handles viewing images; the new-task flag starts it in its own task.
     */
    private void openGallery() {
        Intent openGalleryintent = new Intent();
        openGalleryintent.setAction(Intent.ACTION_VIEW);
        openGalleryintent.setType("image/*");
        openGalleryintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(openGalleryintent);
    }

    /**
     * Handles a tap in three steps on the shared builder: it stops the preview, sends a request
     * that cancels focus with AF off, then sends an AF start request aimed at a 300x300 region
     * around the tap. When the tagged start request completes, its callback clears the trigger and
     * restarts the repeating preview. Only ACTION_DOWN is handled, and true is returned only for a
     * tap that was handled.
     */
    private boolean setAutoFocus(MotionEvent event) {
        final int actionMasked = event.getActionMasked();
        if (actionMasked != MotionEvent.ACTION_DOWN) {
            return false;
        }

        // Before the preview session runs, or once the device is gone, there is nothing to focus.
        if (null == mCameraDevice || null == mPreviewSession) {
            return false;
        }

        Rect sensorArraySize = mCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);


        // The touch's x against the view's width is scaled by the sensor height and becomes the
        // region's y, and the touch's y becomes x, so the view and the sensor are treated as
        // turned 90 degrees to each other. Example: x=540 on a 1080-wide view with a 3000-row
        // sensor gives y=1500.
        final int y = (int) ((event.getX() / (float) mTextureView.getWidth())
                * (float) sensorArraySize.height());
        final int x = (int) ((event.getY() / (float) mTextureView.getHeight())
                * (float) sensorArraySize.width());
        final int halfTouchWidth = 150;
        final int halfTouchHeight = 150;

        sTouchX = (int) event.getX();
        sTouchY = (int) event.getY();

        // Any earlier circle and any pending removal are cleared first, so each tap shows one
        // circle for a full second.
        mTouchDrawLayout.removeAllViews();
        mTouchHandler.removeCallbacks(mTouchRunner);
        mTouchDrawLayout.addView(new TouchDrawCircle(getActivity(), sTouchX, sTouchY));
        mTouchHandler.postDelayed(mTouchRunner, 1000);

        // The top-left corner is clamped at zero, so a tap near the edge still gives a 300x300
        // region that starts at the sensor's edge.
        MeteringRectangle focusAreaTouch = new MeteringRectangle(Math.max(x - halfTouchWidth, 0),
                Math.max(y - halfTouchHeight, 0),
                halfTouchWidth * 2,
                halfTouchHeight * 2,
                MeteringRectangle.METERING_WEIGHT_MAX - 1);

        CameraCaptureSession.CaptureCallback captureCallbackHandler
                = new CameraCaptureSession.CaptureCallback() {

            @Override
            public void onCaptureCompleted(CameraCaptureSession session, CaptureRequest request, TotalCaptureResult result) {
                super.onCaptureCompleted(session, request, result);

                // Only the AF start request carries this tag, so completion of the cancel request
                // does not restart the preview.
                if (request.getTag() == "FOCUS_TAG") {
                    //the focus trigger is complete -
                    //resume repeating (preview surface will get frames), clear AF trigger
                    try {
                        // The trigger is cleared before the restart, so the repeating preview does
                        // not fire the AF trigger on every frame; the AF regions and AUTO mode
                        // stay on the builder.
                        captureRequestBuilderBack.set(CaptureRequest.CONTROL_AF_TRIGGER, null);
                        mPreviewSession.setRepeatingRequest(captureRequestBuilderBack.build(), null, null);
                    } catch (CameraAccessException e) {
                    }
                }
            }

        };
        try {
            mPreviewSession.stopRepeating();
        } catch (CameraAccessException e) {
        }

        // The tag from an earlier tap is cleared so the cancel request does not restart the preview.
        captureRequestBuilderBack.setTag(null);
        captureRequestBuilderBack.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_CANCEL);
        captureRequestBuilderBack.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_OFF);
        setDefaultBuilder(captureRequestBuilderBack);
        try {
            mPreviewSession.capture(captureRequestBuilderBack.build(), captureCallbackHandler, mBackgroundHandler);
        } catch (CameraAccessException e) {
        }

        // Regions are set only where the device reports at least one AF or AE metering region.
        if (isMeteringAreaAFSupported()) {
            captureRequestBuilderBack.set(CaptureRequest.CONTROL_AF_REGIONS, new MeteringRectangle[]{focusAreaTouch});
        }
        if (isMeteringAreaAExposureSupported()) {
            captureRequestBuilderBack.set(CaptureRequest.CONTROL_AE_REGIONS, new MeteringRectangle[]{focusAreaTouch});
        }
        captureRequestBuilderBack.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_AUTO);
        captureRequestBuilderBack.set(CaptureRequest.CONTROL_AF_TRIGGER, CameraMetadata.CONTROL_AF_TRIGGER_START);
        captureRequestBuilderBack.setTag("FOCUS_TAG"); //we'll capture this later for resuming the preview
        //then we call capture with our newly created CaptureRequest.Builder
        try {
            mPreviewSession.capture(captureRequestBuilderBack.build(), captureCallbackHandler, mBackgroundHandler);
        } catch (CameraAccessException e) {
        }

        return true;
    }

    /**
     * True when CONTROL_MAX_REGIONS_AF allows at least one AF region; setAutoFocus checks it
     * before setting AF regions.
     */
    private boolean isMeteringAreaAFSupported() {
        return mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AF) >= 1;
    }

    /**
     * The same test for AE regions, using CONTROL_MAX_REGIONS_AE.
     */
    private boolean isMeteringAreaAExposureSupported() {
        return mCharacteristics.get(CameraCharacteristics.CONTROL_MAX_REGIONS_AE) >= 1;
    }

    /**
     * A tap hides the exposure seekbar and stops compensation from being applied, then starts
     * focus. The return value tells the view whether the event was consumed.
     */
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        Log.d(TAG, "onTouch: ");
        if (mSeekBarExposure.getVisibility() == View.VISIBLE){
            mSeekBarExposure.setVisibility(View.GONE);
            isExpoSetting = false;
        }
        return setAutoFocus(motionEvent);
    }

    /**
     * Sets auto control mode and then either the seekbar's compensation or AE_MODE_ON. A
     * compensation value set earlier stays on a reused builder, because the else branch does not
     * reset it.
     */
    private void setDefaultBuilder(CaptureRequest.Builder requestBuilderBack) {

        requestBuilderBack.set(CaptureRequest.CONTROL_MODE, CameraMetadata.CONTROL_MODE_AUTO);
        if(isExpoSetting) {

            requestBuilderBack.set(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION, currentExpo);
        }else{

            requestBuilderBack.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
        }
    }


    /**
     * Turns seekbar progress into a signed compensation step around the midpoint max/2; it also
     * sets the seekbar's max again each time it is called. Example: max 24 puts the midpoint at
     * 12, so progress 12 gives 0 and progress 0 gives -12.
     */
    private int setSeekbarExposureSet(int expoMaxRange, SeekBar exposureSeekBar, int progress) {
        int currExposure;
        int expoSetCurrent = 0;
        exposureSeekBar.setMax(expoMaxRange);
        currExposure = expoMaxRange / 2;
        if (progress > currExposure) {
            expoSetCurrent = (progress - currExposure);
            Log.d(TAG, "setSeekbarExposureSet: "+(expoSetCurrent));
        } else if (progress < currExposure) {
            expoSetCurrent = (currExposure - progress) * -1;
            Log.d(TAG, "setSeekbarExposureSet: " + (expoSetCurrent));
        } else if (progress == currExposure) {
            expoSetCurrent = 0;
            Log.d(TAG, "setSeekbarExposureSet: "+expoSetCurrent);
        }
        return  expoSetCurrent;
    }


    /**
     * Opens the other app if a launch intent exists for the package named in the code, and
     * otherwise shows its store listing.
     */
    private void launchCameraStreamer() {
        String pckName = "example.camerastreamer";
        Intent launchApp = getActivity().getPackageManager().getLaunchIntentForPackage(pckName);
        if (launchApp != null) {
            startActivity(launchApp);
        } else {
            openPlaystoreCameraStream();
        }
    }

    private void openPlaystoreCameraStream() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=example.camerastreamer"));
        startActivity(intent);
    }

    /**
     * Adds the absolute values of both ends of the range. Example: -12 and 12 give 24; a range of
     * 0 to 0 gives 0, which leaves a seekbar with a single position.
     */
    private int setSeekbarMaxRange(int mMinExposureComp, int mMaxExposureComp) {
        int seekBarMaxRange = 0;
        if (mMinExposureComp < 0){
            mMinExposureComp = mMinExposureComp * -1;
        }else{
            //mMinExposureComp is ok
        }
        if (mMaxExposureComp < 0 ){
            mMaxExposureComp = mMaxExposureComp * -1;
        }else{
            //mMaxExposureComp is ok
        }
        seekBarMaxRange = seekBarMaxRange+ (mMinExposureComp+mMaxExposureComp);
        return seekBarMaxRange;
    }
}
