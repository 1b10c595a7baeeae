/*
 * Serves each reader image one plane holding a JPEG of a grey frame at the reader's size, built on
 * the first call and then reused.
 */
package phone;

import android.media.Image;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;

import javax.imageio.ImageIO;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowImageReader;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the camera hardware's JPEG output: an image from an ImageReader holds, as its one
 * plane, a JPEG of a grey frame of the reader's size.
 */
@Implements(className = "android.media.ImageReader$SurfaceImage", isInAndroidSdk = false)
public class ShadowJpegImage extends ShadowImageReader.ShadowSurfaceImage {

    @RealObject private Image image;
    private Image.Plane[] planes;

    @Implementation
    protected Image.Plane[] getPlanes() {
        if (planes == null) {
            // The content is always a grey frame encoded as JPEG, whatever format the reader was
            // created with, unlike Android, where the planes hold what was written to the reader's
            // surface.
            BufferedImage frame = new BufferedImage(getWidth(), getHeight(), BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics graphics = frame.getGraphics();
            graphics.setColor(java.awt.Color.GRAY);
            graphics.fillRect(0, 0, getWidth(), getHeight());
            ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
            try {
                ImageIO.write(frame, "jpg", jpeg);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            Class<?> planeClass = ReflectionHelpers.loadClass(image.getClass().getClassLoader(),
                    "android.media.ImageReader$SurfaceImage$SurfacePlane");
            planes = new Image.Plane[]{(Image.Plane) ReflectionHelpers.callConstructor(planeClass,
                    ClassParameter.from(image.getClass(), image),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(int.class, 0),
                    ClassParameter.from(ByteBuffer.class, ByteBuffer.wrap(jpeg.toByteArray())))};
        }
        return planes.clone();
    }
}
