package phone;

import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.camera2.CameraCaptureSession.CaptureCallback;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.impl.CameraCaptureSessionImpl;
import android.hardware.camera2.impl.CameraMetadataNative;
import android.os.Handler;
import android.os.Looper;
import android.view.Surface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCameraCaptureSessionImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the camera hardware's capture session: a request that targets an ImageReader draws
 * one frame into it, which delivers an image (see {@link ShadowJpegImage}). Each request completes
 * on the given handler, or on the caller's looper when none is given. Once its camera is closed it
 * refuses requests, as the phone's does. It keeps the repeating request and the single captures
 * for a look.
 */
@Implements(value = CameraCaptureSessionImpl.class, isInAndroidSdk = false)
public class ShadowCaptureSession extends ShadowCameraCaptureSessionImpl {

    /** The session that was last given a repeating request. */
    public static volatile ShadowCaptureSession latest;

    @RealObject private CameraCaptureSessionImpl session;
    private volatile CaptureRequest repeating;
    private final List<CaptureRequest> captures = new CopyOnWriteArrayList<>();

    @Implementation
    @Override
    protected int setRepeatingRequest(CaptureRequest request, CaptureCallback callback, Handler handler) {
        checkCameraOpen();
        repeating = request;
        latest = this;
        return run(request, callback, handler);
    }

    @Implementation
    @Override
    protected int capture(CaptureRequest request, CaptureCallback callback, Handler handler) {
        checkCameraOpen();
        captures.add(request);
        return run(request, callback, handler);
    }

    @Implementation
    protected void stopRepeating() {
        checkCameraOpen();
        repeating = null;
    }

    /** The request that runs now, or null while none does. */
    public CaptureRequest getRepeatingRequest() {
        return repeating;
    }

    public List<CaptureRequest> getCaptures() {
        return captures;
    }

    private void checkCameraOpen() {
        ReflectionHelpers.callInstanceMethod(session.getDevice(), "checkIfCameraClosedOrInError");
    }

    private int run(final CaptureRequest request, final CaptureCallback callback, Handler handler) {
        for (Surface target : request.getTargets()) {
            // Robolectric's ImageReader hands out a Surface of its own class; a preview frame is
            // not drawn, as nothing here shows a texture's content.
            if (target.getClass() == Surface.class) {
                continue;
            }
            Canvas canvas = target.lockCanvas(null);
            canvas.drawColor(Color.GRAY);
            target.unlockCanvasAndPost(canvas);
        }
        if (callback != null) {
            (handler != null ? handler : new Handler(Looper.myLooper())).post(new Runnable() {
                @Override
                public void run() {
                    callback.onCaptureCompleted(session, request, new TotalCaptureResult(new CameraMetadataNative(), 0));
                }
            });
        }
        // Every request gets sequence id 1; a real session returns a new id each time.
        return 1;
    }
}
