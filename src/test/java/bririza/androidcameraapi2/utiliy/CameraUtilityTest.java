/*
 * Tests three static helpers of CameraUtility on hand-built inputs: convertImageToBytes on a fake
 * three-plane Image, chooseOptimalSize on a fixed size list, and infoScreen's HTML for unknown or
 * empty values.
 */
package bririza.androidcameraapi2.utiliy;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.hardware.camera2.CameraCharacteristics;
import android.media.Image;
import android.util.Size;

import java.nio.ByteBuffer;
import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CameraUtilityTest {

    /**
     * A plane whose row stride equals its length and whose pixel stride is 1 holds its bytes as
     * one packed row.
     */
    private static Image.Plane plane(byte... bytes) {
        return new Image.Plane() {
            @Override public int getRowStride() { return bytes.length; }
            @Override public int getPixelStride() { return 1; }
            @Override public ByteBuffer getBuffer() { return ByteBuffer.wrap(bytes); }
        };
    }

    @Test
    public void convertImageToBytesJoinsPlaneOneThenThreeThenTwo() {
        Image.Plane[] planes = {plane((byte) 1, (byte) 2, (byte) 3, (byte) 4), plane((byte) 5, (byte) 6), plane((byte) 7, (byte) 8)};
        Image image = new Image() {
            @Override public int getFormat() { return 0; }
            @Override public int getWidth() { return 2; }
            @Override public int getHeight() { return 2; }
            @Override public long getTimestamp() { return 0; }
            @Override public int getTransform() { return 0; }
            @Override public int getScalingMode() { return 0; }
            @Override public Plane[] getPlanes() { return planes; }
            @Override public void close() { }
        };
        // Trace: plane 1 gives 1, 2, 3, 4, then plane 3 gives 7, 8, then plane 2 gives 5, 6.
        assertArrayEquals(new byte[]{1, 2, 3, 4, 7, 8, 5, 6}, CameraUtility.convertImageToBytes(image));
    }

    @Test
    public void chooseOptimalSizeTakesTheSmallestBigEnoughMatchElseTheFirst() {
        Size[] sizes = {new Size(4000, 3000), new Size(3840, 2160), new Size(2560, 1440), new Size(1280, 720)};
        // Of the 16:9 sizes, 3840 x 2160 and 2560 x 1440 are at least 1920 x 1080, and the smaller
        // wins; 4000 x 3000 is not 16:9 and 1280 x 720 is too small.
        assertEquals(new Size(2560, 1440), CameraUtility.chooseOptimalSize(sizes, 1920, 1080));
        // No size is 4096 wide or more, so none is big enough and the first, 4000 x 3000, is
        // returned.
        assertEquals(new Size(4000, 3000), CameraUtility.chooseOptimalSize(sizes, 4096, 2160));
    }

    @Test
    public void infoScreenSkipsUnknownModesAndNamesUnknownLevels() {
        HashMap<String, int[]> modes = new HashMap<>();
        // 99 is no known white-balance mode, so only SHADE is listed.
        modes.put(CameraUtility.AWB_MODES_SUPPORTED, new int[]{99, CameraCharacteristics.CONTROL_AWB_MODE_SHADE});
        modes.put(CameraUtility.EFFECT_MODES_SUPPORTED, new int[0]);
        // Level 42 is no known hardware level and gives Not supported; the empty effect list gives
        // None, while the empty preview list leaves its heading with nothing under it.
        String info = CameraUtility.infoScreen(modes, "7", new Size[0], new Size[]{new Size(640, 480)}, 42);
        assertEquals("<b><u><font color='#1269ac'>H/W Level</font></u></b><br>Not supported<br>"
                + "<b><u><font color='#1269ac'>Camera ID</font></u></b><br>7<br>"
                + "<b><u><font color='#1269ac'>White Balance</font></u></b><br>SHADE<br>"
                + "<b><u><font color='#1269ac'>Effect mode</font></u></b><br>None<br>"
                + "<b><u><font color='#1269ac'>Preview Size Supported</font></u></b><br>"
                + "<b><u><font color='#1269ac'>Photo Size Supported</font></u></b><br>640 x 480<br>", info);
    }
}
