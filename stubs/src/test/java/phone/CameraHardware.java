package phone;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.util.Range;
import android.util.Size;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.StreamConfigurationMapBuilder;

/**
 * Stand-in for the phone's camera hardware: camera "0" on the back and "1" on the front, each
 * with the characteristics the app reads. Their capture sessions are {@link ShadowCaptureSession}
 * and their JPEG frames {@link ShadowJpegImage}.
 */
public final class CameraHardware {

    /** HAL_PIXEL_FORMAT_BLOB: the stream format that carries JPEG frames. */
    private static final int BLOB = 0x21;

    private CameraHardware() {
    }

    /** Fits the first {@code count} of the two cameras (0, 1 or 2). */
    public static void install(int count) {
        ShadowCaptureSession.latest = null;
        CameraManager manager = RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        if (count > 0) {
            shadowOf(manager).addCamera("0", camera(CameraCharacteristics.LENS_FACING_BACK,
                    new Size[]{new Size(3840, 2160), new Size(1920, 1080), new Size(1280, 720), new Size(640, 480)},
                    new Size[]{new Size(2048, 1536), new Size(1920, 1080)},
                    new Range<>(-12, 12), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL, 90,
                    new int[]{CameraCharacteristics.CONTROL_AWB_MODE_AUTO, CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT},
                    new int[]{CameraCharacteristics.CONTROL_EFFECT_MODE_OFF, CameraCharacteristics.CONTROL_EFFECT_MODE_MONO},
                    new Rect(0, 0, 4000, 3000), 1));
        }
        if (count > 1) {
            shadowOf(manager).addCamera("1", camera(CameraCharacteristics.LENS_FACING_FRONT,
                    new Size[]{new Size(1280, 960), new Size(640, 480)},
                    new Size[]{new Size(1280, 960)},
                    new Range<>(-8, 4), CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY, 270,
                    new int[]{CameraCharacteristics.CONTROL_AWB_MODE_AUTO},
                    new int[]{CameraCharacteristics.CONTROL_EFFECT_MODE_OFF},
                    new Rect(0, 0, 2592, 1944), 0));
        }
    }

    private static CameraCharacteristics camera(int facing, Size[] previewSizes, Size[] jpegSizes,
            Range<Integer> exposureRange, int hardwareLevel, int orientation, int[] awbModes,
            int[] effects, Rect activeArray, int maxRegions) {
        StreamConfigurationMapBuilder map = StreamConfigurationMapBuilder.newBuilder();
        for (Size size : previewSizes) {
            map.addOutputSize(size);
        }
        for (Size size : jpegSizes) {
            map.addOutputSize(BLOB, size);
        }
        // Only the keys set below exist; any other characteristic a real camera reports, such as
        // its focal lengths, reads as null here.
        CameraCharacteristics characteristics = ShadowCameraCharacteristics.newCameraCharacteristics();
        ShadowCameraCharacteristics shadow = shadowOf(characteristics);
        shadow.set(CameraCharacteristics.LENS_FACING, facing);
        shadow.set(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP, map.build());
        shadow.set(CameraCharacteristics.CONTROL_AWB_AVAILABLE_MODES, awbModes);
        shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_SCENE_MODES,
                new int[]{CameraCharacteristics.CONTROL_SCENE_MODE_DISABLED});
        shadow.set(CameraCharacteristics.CONTROL_AVAILABLE_EFFECTS, effects);
        shadow.set(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL, hardwareLevel);
        shadow.set(CameraCharacteristics.CONTROL_AE_COMPENSATION_RANGE, exposureRange);
        shadow.set(CameraCharacteristics.SENSOR_ORIENTATION, orientation);
        shadow.set(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE, activeArray);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AF, maxRegions);
        shadow.set(CameraCharacteristics.CONTROL_MAX_REGIONS_AE, maxRegions);
        return characteristics;
    }
}
