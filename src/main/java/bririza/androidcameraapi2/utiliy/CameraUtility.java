/*
 * Static helpers for the camera screens: they copy the three planes of an Image into one byte
 * array, pick a camera output size that matches a requested aspect ratio and minimum size, and
 * build HTML-styled text describing a camera's capabilities. infoScreen drives the private
 * formatters, and each one turns a platform constant or an array of constants into lines ending in
 * <br>. storeDirectory fixes where photos are kept, under the public DCIM folder.
 */
package bririza.androidcameraapi2.utiliy;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.os.Environment;
import android.util.Log;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CameraUtility {

    private final static String TAG = "##CameraUtility";
    /**
     * infoScreen reads the map under the first two keys and needs an array under each, because the
     * formatters read its length.
     */
    public static final String AWB_MODES_SUPPORTED = "awb_modes_supported";
    public static final String EFFECT_MODES_SUPPORTED = "effect_modes_supported";
    public static final String SCENE_MODES_SUPPORTED = "scene_modes_supported";
    /**
     * Computed once when the class loads; MainScreenActivity creates this folder before opening
     * the camera.
     */
    public static final String storeDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DCIM) + "/Camera2API";


    /**
     * Needs an image with at least three planes. Each buffer is read from its current position,
     * which moves to the end, so a second call on the same image returns an empty array. The array
     * length is the sum of the bytes remaining in the three planes.
     */
    public static byte[] convertImageToBytes(Image image){
        ByteBuffer b1 = image.getPlanes()[0].getBuffer();
        ByteBuffer b2 = image.getPlanes()[1].getBuffer();
        ByteBuffer b3 = image.getPlanes()[2].getBuffer();
        int b1Length = b1.remaining();
        int b2Length = b2.remaining();
        int b3Length = b3.remaining();
        byte[] data = new byte[b1Length + b2Length + b3Length];

        // Y plane first, then plane 2 followed by plane 1
        b1.get(data, 0, b1.remaining());
        // Plane 2 lands right after the Y bytes at offset b1Length, and plane 1 follows it at
        // b1Length + b3Length.
        b3.get(data, b1Length, b3Length);
        b2.get(data, b1Length + b3Length, b2Length);

        return data;
    }

    /**
     * Given {@code choices} of {@code Size}s supported by a camera, chooses the smallest one whose
     * width and height are at least as large as the respective requested values, and whose aspect
     * ratio matches with the specified value.
     *
     * @param choices     The list of sizes that the camera supports for the intended output class
     * @param width       The minimum desired width
     * @param height      The minimum desired height
     * @return The optimal {@code Size}, or an arbitrary one if none were big enough
     */

    public static Size chooseOptimalSize(Size[] choices, int width, int height){
        List<Size> bigEnough = new ArrayList<>();

        for(Size option : choices){
            // The aspect test uses integer division. For a 1920 x 1080 request, 3840 x 2160 gives
            // 3840*1080/1920 = 2160 and passes, while 1280 x 720 matches the ratio but fails the
            // size test. A width of 0 throws on the division.
            if(option.getHeight() == (option.getWidth() * height / width) &&
                    option.getWidth() >= width && option.getHeight() >= height){
                bigEnough.add(option);
            }
        }

        // The smallest area wins among candidates, so 3840 x 2160 beats 4000 x 2250 when both
        // qualify.
        if(bigEnough.size() > 0)
            return Collections.min(bigEnough, new CompareSizesByArea());
        else{
            Log.e(TAG, "Couldn't find any suitable preview size");
            // With no match, the first supported size is returned whatever its ratio; an empty
            // choices array throws here.
            return choices[0];
        }
    }

    /**
     * Compares two {@code Size}s based on their areas.
     */
    static class CompareSizesByArea implements Comparator<Size> {

        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() - (long) rhs.getWidth() * rhs.getHeight());
        }
    }

    public static String infoScreen(HashMap<String, int[]> cameraCharacteristicsList, String cameraId, Size[] previewSizeSupported, Size[] photoSizeSupported, int hardwareLevel){
        // The first two sections end with their own <br>, while the list sections rely on each
        // formatted entry ending in one. A key absent from the map yields null, which fails in the
        // formatter.
        return    "<b><u><font color='#1269ac'>H/W Level</font></u></b><br>" + cameraHardwareLevel(hardwareLevel) + "<br>" +
                "<b><u><font color='#1269ac'>Camera ID</font></u></b><br>" + cameraId + "<br>" +
                "<b><u><font color='#1269ac'>White Balance</font></u></b><br>" + awbModesSupported(cameraCharacteristicsList.get(AWB_MODES_SUPPORTED)) +
                "<b><u><font color='#1269ac'>Effect mode</font></u></b><br>" + effectModesSupported(cameraCharacteristicsList.get(EFFECT_MODES_SUPPORTED)) +
                "<b><u><font color='#1269ac'>Preview Size Supported</font></u></b><br>" + sizeSupported(previewSizeSupported) +
                "<b><u><font color='#1269ac'>Photo Size Supported</font></u></b><br>" + sizeSupported(photoSizeSupported) ;
    }

    private static String awbModesSupported(int[] values){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i <values.length; i++){
            // Values without a matching constant are skipped, so an array of only unknown modes
            // produces an empty string rather than None.
            if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_OFF)
                builder.append("OFF<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_AUTO)
                builder.append("AUTO<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_INCANDESCENT)
                builder.append("INCANDESCENT<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_FLUORESCENT)
                builder.append("FLUORESCENT<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_WARM_FLUORESCENT)
                builder.append("WARM_FLUORESCENT<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_DAYLIGHT)
                builder.append("DAYLIGHT<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_CLOUDY_DAYLIGHT)
                builder.append("CLOUDY_DAYLIGHT<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_AWB_MODE_TWILIGHT)
                builder.append("TWILIGHT<br>");
            else if (values[i] == CameraCharacteristics.CONTROL_AWB_MODE_SHADE)
                builder.append("SHADE<br>");
        }

        if(values.length == 0)
            builder.append("None<br>");

        return builder.toString();
    }

    private static String effectModesSupported(int[] values){
        StringBuilder builder = new StringBuilder();
        for(int i = 0; i <values.length; i++){
            // Matching works as in the white-balance list: unknown values add nothing, and only an
            // empty array writes None.
            if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_OFF)
                builder.append("OFF<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_MONO)
                builder.append("MONO<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_NEGATIVE)
                builder.append("NEGATIVE<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_SOLARIZE)
                builder.append("SOLARIZE<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_SEPIA)
                builder.append("SEPIA<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_POSTERIZE)
                builder.append("POSTERIZE<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_WHITEBOARD)
                builder.append("WHITEBOARD<br>");
            else if(values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_BLACKBOARD)
                builder.append("BLACKBOARD<br>");
            else if (values[i] == CameraCharacteristics.CONTROL_EFFECT_MODE_AQUA)
                builder.append("AQUA<br>");
        }

        if(values.length == 0)
            builder.append("None<br>");

        return builder.toString();
    }

    private static String sizeSupported(Size[] sizes){
        StringBuilder builder = new StringBuilder();
        // Each size becomes a width x height line; unlike the mode lists, an empty array gives an
        // empty string.
        for(int i = 0; i< sizes.length; i++)
            builder.append(sizes[i].getWidth() + " x " + sizes[i].getHeight() + "<br>");
        return builder.toString();
    }

    private static String cameraHardwareLevel(int hardlev){
        String hardwareLevel;
        // Any level other than the four matched ones is shown as Not supported.
        if(hardlev == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LIMITED){
            hardwareLevel = "LIMITED";
        }else if(hardlev== CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY){
            hardwareLevel = "LEGACY";
        }else if(hardlev== CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_FULL){
            hardwareLevel = "FULL";
        }else if(hardlev== CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_3){
            hardwareLevel = "LEVEL_3";
        }else
            hardwareLevel = "Not supported";

        return hardwareLevel;
    }
}
