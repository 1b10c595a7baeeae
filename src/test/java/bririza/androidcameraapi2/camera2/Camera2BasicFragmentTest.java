/*
 * Runs Camera2BasicFragment inside MainScreenActivity on Robolectric against the phone package's
 * helpers: CameraHardware's two cameras, ShadowCaptureSession, and ShadowJpegImage for captured
 * frames. ShadowCaptureSession records each repeating request and single capture. Most tests call
 * launch, which goes through StartApp, then act through tap, which clicks and then drains the main
 * looper before the asserts. The static ShadowCaptureSession.latest is shared across sessions and
 * tests. A test sets it to null before an action that opens a new session, so the wait that
 * follows sees only that new one. The store directory also outlives a test, so the @Before step
 * empties it.
 */
package bririza.androidcameraapi2.camera2;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest.permission;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CameraMetadata;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.shadows.ShadowToast;

import bririza.androidcameraapi2.MainScreenActivity;
import bririza.androidcameraapi2.R;
import bririza.androidcameraapi2.utiliy.CameraUtility;
import bririza.androidcameraapi2.utiliy.TouchDrawCircle;
import phone.CameraHardware;
import phone.ShadowCaptureSession;
import phone.ShadowJpegImage;
import phone.StartApp;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowCaptureSession.class, ShadowJpegImage.class, ShadowImageReader.class})
public class Camera2BasicFragmentTest {

    private MainScreenActivity activity;

    @Before
    public void makeTheAppDirectoryParentAndEmptyIt() {
        // storeDirectory is fixed when the class first loads, perhaps in an earlier test, which may
        // have left pictures there.
        new File(CameraUtility.storeDirectory).getParentFile().mkdirs();
        // listFiles gives null when the directory does not exist yet, which the loop condition
        // covers.
        File[] pictures = new File(CameraUtility.storeDirectory).listFiles();
        for (int i = 0; pictures != null && i < pictures.length; i++) {
            pictures[i].delete();
        }
    }

    // Leaves activity set for the tests; dropping the permission request's intent lets the gallery
    // and stream tests read the app's own intent as the next started one.
    private void launch(int cameras) {
        activity = StartApp.launch(cameras).get();
        // The permission request is the first activity started.
        shadowOf(activity).getNextStartedActivity();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        // Idling runs whatever the click posted to the main looper, so its effects are in place
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // Null before any session has a repeating request, and between a stopRepeating and the next
    // setRepeatingRequest.
    private static CaptureRequest repeating() {
        return ShadowCaptureSession.latest.getRepeatingRequest();
    }

    private String infoText() {
        tap(R.id.btn_camera_info);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Camera2API Info", shadowOf(dialog).getTitle().toString());
        // Compared with infoScreen's HTML in CameraUtilityTest, the expected strings here have
        // newlines where that HTML has <br>, and no markup.
        return shadowOf(dialog).getMessage().toString();
    }

    @Test
    public void thePreviewRunsOnTheTextureSizedFromTheDisplayWidth() {
        launch(2);
        AutoFitTextureView texture = activity.findViewById(R.id.auto_fit_texture);
        int width = activity.getResources().getDisplayMetrics().widthPixels;
        assertEquals(width, texture.getLayoutParams().width);
        // Integer arithmetic: a 720-pixel-wide display gives a 1280-pixel-high texture, the 1920 x
        // 1080 shape.
        assertEquals(width * 1920 / 1080, texture.getLayoutParams().height);
        CaptureRequest preview = repeating();
        // The repeating request draws to the preview surface alone.
        assertEquals(1, preview.getTargets().size());
        assertEquals(CameraMetadata.CONTROL_MODE_AUTO, (int) preview.get(CaptureRequest.CONTROL_MODE));
        assertEquals(CameraMetadata.CONTROL_AE_MODE_ON, (int) preview.get(CaptureRequest.CONTROL_AE_MODE));
    }

    @Test
    public void theShutterSavesEachPictureAsAJpegInTheGallery() throws Exception {
        launch(2);
        tap(R.id.btn_main_take_picture);
        // The toast shows the save finished, and a non-null repeating request shows the preview
        // has started again after the shot.
        StartApp.waitUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()) && repeating() != null);
        CaptureRequest still = ShadowCaptureSession.latest.getCaptures().get(0);
        // Equals the SENSOR_ORIENTATION of 90 that CameraHardware gives camera 0.
        assertEquals(90, (int) still.get(CaptureRequest.JPEG_ORIENTATION));

        File[] files = new File(CameraUtility.storeDirectory).listFiles();
        assertEquals(1, files.length);
        assertTrue(files[0].getName().matches("IMG_\\d+\\.jpg"));
        // 2048 is the widest of camera 0's JPEG sizes in CameraHardware: 2048 x 1536 against 1920
        // x 1080.
        assertEquals(2048, ImageIO.read(files[0]).getWidth());
        Cursor row = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE}, null, null, null);
        // Gallery returns rows in insertion order, so the last row is this picture's.
        assertTrue(row.moveToLast());
        assertEquals(files[0].getPath(), row.getString(0));
        assertEquals("image/jpeg", row.getString(1));

        // Clearing the toast keeps the wait below from being met by the first shot's toast.
        ShadowToast.reset();
        // Moves Robolectric's clock on by 2 ms, so the second shot is taken at a later time than
        // the first.
        SystemClock.sleep(2);
        tap(R.id.btn_main_take_picture);
        StartApp.waitUntil(() -> "Image saved".equals(ShadowToast.getTextOfLatestToast()) && repeating() != null);
        assertEquals(2, new File(CameraUtility.storeDirectory).listFiles().length);
    }

    @Test
    public void leavingClosesTheCameraEvenWithAPictureUnderwayAndComingBackOpensItAgain() {
        ActivityController<MainScreenActivity> controller = StartApp.launch(2);
        activity = controller.get();
        Camera2BasicFragment screen = (Camera2BasicFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // No idle after the click, so the picture is still underway when the activity pauses and
        // stops.
        activity.findViewById(R.id.btn_main_take_picture).performClick();
        controller.pause().stop();
        // The stop itself has cleared the device reference, with the capture still pending.
        assertNull(screen.mCameraDevice);
        // The picture's capture completes after the camera has closed.
        shadowOf(Looper.getMainLooper()).idle();

        // Cleared so that a session found after the restart belongs to the reopened camera, not
        // the old one.
        ShadowCaptureSession.latest = null;
        controller.restart().resume();
        StartApp.showThePreview(activity);
    }

    @Test
    public void swapOpensTheOtherCamera() {
        launch(2);
        // The back camera, id 0, is the one opened first.
        assertTrue(infoText().contains("Camera ID\n0\n"));
        ShadowCaptureSession.latest = null;
        tap(R.id.btn_swap_camera);
        // Waits for a new session with a running preview, which after clearing latest only the
        // swapped camera can give.
        StartApp.waitUntil(() -> ShadowCaptureSession.latest != null && repeating() != null);
        String info = infoText();
        assertTrue(info, info.contains("Camera ID\n1\n"));
        // The front camera has no 16:9 size, so the first of its sizes shapes the preview.
        AutoFitTextureView texture = activity.findViewById(R.id.auto_fit_texture);
        // Camera 1's first preview size is 1280 x 960, so a 720-wide texture is 960 high.
        assertEquals(texture.getLayoutParams().width * 1280 / 960, texture.getLayoutParams().height);
    }

    @Test
    public void swapIsDisabledWithOneCamera() {
        launch(1);
        // With one camera there is no other to swap to.
        assertFalse(activity.findViewById(R.id.btn_swap_camera).isEnabled());
    }

    @Test
    public void withNoCameraTheAppSaysSoAndCloses() {
        CameraHardware.install(0);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA,
                permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.RECORD_AUDIO);
        ActivityController<MainScreenActivity> controller = Robolectric.buildActivity(MainScreenActivity.class).setup();
        assertEquals("No Camera Available", ShadowToast.getTextOfLatestToast());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void infoListsTheOpenCamerasDetails() {
        launch(2);
        // Each line comes from camera 0 in CameraHardware: FULL level, its two AWB and two effect
        // modes, its preview sizes in order, then its JPEG sizes.
        assertEquals("H/W Level\nFULL\nCamera ID\n0\nWhite Balance\nAUTO\nDAYLIGHT\nEffect mode\nOFF\nMONO\n"
                + "Preview Size Supported\n3840 x 2160\n1920 x 1080\n1280 x 720\n640 x 480\n"
                + "Photo Size Supported\n2048 x 1536\n1920 x 1080\n", infoText());
    }

    @Test
    public void galleryButtonViewsImages() {
        launch(2);
        tap(R.id.btn_open_gallery);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("image/*", intent.getType());
    }

    @Test
    public void streamButtonLaunchesTheStreamerOrElseItsStorePage() {
        launch(2);
        tap(R.id.btn_cameraStream);
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        // No activity answers the streamer package yet, so the tap opens its store page.
        assertEquals("https://play.google.com/store/apps/details?id=example.camerastreamer", store.getDataString());

        ComponentName streamer = new ComponentName("example.camerastreamer", "example.camerastreamer.Main");
        // Registering a MAIN/LAUNCHER activity for the package makes it launchable, so the second
        // tap must start that component instead.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(streamer);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(streamer, launcher);
        tap(R.id.btn_cameraStream);
        assertEquals(streamer, shadowOf(activity).getNextStartedActivity().getComponent());
    }

    @Test
    public void exposureBarSetsCompensationOnBothSidesOfItsMiddle() {
        launch(2);
        SeekBar bar = activity.findViewById(R.id.mexposureseekcar);
        assertEquals(View.GONE, bar.getVisibility());
        tap(R.id.btn_camera_exposure_level);
        assertEquals(View.VISIBLE, bar.getVisibility());
        // Camera 0's compensation range is -12..12, so the bar runs 0..24 with 12, meaning 0, at
        // the middle.
        assertEquals(24, bar.getMax());
        assertEquals(12, bar.getProgress());

        bar.setProgress(18);
        // Compensation is progress minus the middle: 18 - 12 = 6 here, and 5 - 12 = -7 below.
        assertEquals(6, (int) repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        bar.setProgress(5);
        assertEquals(-7, (int) repeating().get(CaptureRequest.CONTROL_AE_EXPOSURE_COMPENSATION));
        tap(R.id.btn_camera_exposure_level);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void aTouchHidesTheExposureBarDrawsRingsAndFocusesThere() {
        launch(2);
        tap(R.id.btn_camera_exposure_level);
        View screen = activity.getFragmentManager().findFragmentById(R.id.container).getView();
        AutoFitTextureView texture = activity.findViewById(R.id.auto_fit_texture);
        float x = texture.getWidth() / 4f;
        float y = texture.getHeight() / 4f;
        screen.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));

        assertEquals(View.GONE, activity.findViewById(R.id.mexposureseekcar).getVisibility());
        ViewGroup rings = activity.findViewById(R.id.touch_draw);
        assertTrue(rings.getChildAt(0) instanceof TouchDrawCircle);
        // The tap sends two single captures, an autofocus cancel then an autofocus start, and the
        // preview must be running again.
        StartApp.waitUntil(() -> ShadowCaptureSession.latest.getCaptures().size() == 2 && repeating() != null);
        CaptureRequest cancel = ShadowCaptureSession.latest.getCaptures().get(0);
        CaptureRequest start = ShadowCaptureSession.latest.getCaptures().get(1);
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_CANCEL, (int) cancel.get(CaptureRequest.CONTROL_AF_TRIGGER));
        assertEquals(CameraMetadata.CONTROL_AF_TRIGGER_START, (int) start.get(CaptureRequest.CONTROL_AF_TRIGGER));
        // The sensor's axes are the view's swapped: a quarter into the view is a quarter into 4000x3000.
        MeteringRectangle region = new MeteringRectangle(850, 600, 300, 300, MeteringRectangle.METERING_WEIGHT_MAX - 1);
        assertArrayEquals(new MeteringRectangle[]{region}, start.get(CaptureRequest.CONTROL_AF_REGIONS));
        assertArrayEquals(new MeteringRectangle[]{region}, start.get(CaptureRequest.CONTROL_AE_REGIONS));
        // The trigger goes only in the single captures; the repeating request carries none.
        assertNull(repeating().get(CaptureRequest.CONTROL_AF_TRIGGER));

        // A second later the rings have been taken off again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(0, rings.getChildCount());
    }

    @Test
    public void aTouchBeforeThePreviewRunsOrAfterTheCameraIsGoneFocusesNothing() {
        CameraHardware.install(2);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission.CAMERA,
                permission.WRITE_EXTERNAL_STORAGE, permission.READ_EXTERNAL_STORAGE, permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(MainScreenActivity.class).setup().get();
        Camera2BasicFragment screen = (Camera2BasicFragment) activity.getFragmentManager().findFragmentById(R.id.container);
        // false: with no preview running, the touch is not consumed.
        assertFalse(screen.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));

        StartApp.showThePreview(activity);
        // The wait below shows the disconnect has reached the fragment: its device field turns
        // null.
        shadowOf(activity.getSystemService(CameraManager.class)).triggerDisconnect();
        StartApp.waitUntil(() -> screen.mCameraDevice == null);
        assertFalse(screen.getView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0)));
        // No rings either, so the touch was ignored whole.
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.touch_draw)).getChildCount());
    }

    @Test
    public void theAdBannerIsGivenARequest() {
        launch(2);
        // The AdView used here reports isLoading as soon as loadAd has been called.
        assertTrue(((com.google.android.gms.ads.AdView) activity.findViewById(R.id.adView)).isLoading());
    }
}
