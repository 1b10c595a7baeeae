/*
 * Checks that AutoFitTextureView, given a 4:3 ratio, measures to the largest 4:3 size within the
 * offered width and height, and rejects a negative ratio part.
 */
package bririza.androidcameraapi2.camera2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.view.View.MeasureSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AutoFitTextureViewTest {

    @Test
    public void measuresToTheRatioInsideTheOfferedSizeAndRefusesNegatives() {
        AutoFitTextureView view = new AutoFitTextureView(RuntimeEnvironment.getApplication());
        view.setAspectRatio(4, 3);
        view.measure(MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY));
        assertEquals(1080, view.getMeasuredWidth());
        // Width 1080 gives height 1080 * 3 / 4 = 810, which fits in 1920, so the width limits.
        assertEquals(810, view.getMeasuredHeight());
        view.measure(MeasureSpec.makeMeasureSpec(1920, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(1080, MeasureSpec.EXACTLY));
        // Width 1920 would need height 1440, more than 1080, so the height limits: width = 1080 *
        // 4 / 3 = 1440.
        assertEquals(1440, view.getMeasuredWidth());
        assertEquals(1080, view.getMeasuredHeight());

        assertThrows(IllegalArgumentException.class, () -> view.setAspectRatio(-4, 3));
    }
}
