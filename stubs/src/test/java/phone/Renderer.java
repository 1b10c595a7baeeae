package phone;

import android.graphics.SurfaceTexture;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

/**
 * Stand-in for the phone's renderer, which Robolectric lacks: at a frame it gives each texture view
 * that has no surface yet a SurfaceTexture, and tells the view's listener that it is available.
 */
public final class Renderer {

    private Renderer() {
    }

    public static void drawFrame(View view) {
        if (view instanceof TextureView) {
            TextureView textureView = (TextureView) view;
            // A view gets its surface once; later size changes never reach
            // onSurfaceTextureSizeChanged, as they would on a device.
            if (!textureView.isAvailable()) {
                SurfaceTexture surfaceTexture = new SurfaceTexture(0);
                textureView.setSurfaceTexture(surfaceTexture);
                if (textureView.getSurfaceTextureListener() != null) {
                    textureView.getSurfaceTextureListener().onSurfaceTextureAvailable(
                            surfaceTexture, textureView.getWidth(), textureView.getHeight());
                }
            }
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                drawFrame(group.getChildAt(i));
            }
        }
    }
}
