/*
 * A Runnable that, for JPEG images, copies the first plane's bytes to the given file, then adds a
 * MediaStore entry for filePath and shows a toast with the outcome. Once the JPEG branch is
 * entered, the Image is closed in the finally block. For any other format, run does nothing.
 */
package bririza.androidcameraapi2.utiliy;

import android.content.ContentValues;
import android.content.Context;
import android.graphics.ImageFormat;
import android.media.Image;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Saves a JPEG {@link Image} into the specified {@link File}.
 */
public class ImageSaver implements Runnable {

    /**
     * The JPEG image
     */
    private final Image mImage;
    /**
     * Compared against ImageFormat.JPEG in run; it decides whether anything is saved.
     */
    private int mImageType;
    /**
     * The file we save the image into.
     */
    private final File mFile;
    private final Context mContext;
    /**
     * The gallery entry is keyed by this path while the bytes go to mFile, so the caller must make
     * both name the same file.
     */
    private final String mFilePath;

    public ImageSaver(Image image, int imageFormat, File file, String filePath, Context c) {
        mImage = image;
        mImageType = imageFormat;
        mFile = file;
        mContext = c;
        mFilePath = filePath;
    }

    @Override
    public void run() {
        ByteBuffer buffer;
        byte[] bytes;
        if(mImageType == ImageFormat.JPEG){
            // A JPEG image carries the whole compressed picture in its single plane, so its
            // remaining bytes are the file contents.
            buffer = mImage.getPlanes()[0].getBuffer();
            bytes = new byte[buffer.remaining()];
            buffer.get(bytes);
            FileOutputStream output = null;
            try {
                output = new FileOutputStream(mFile);
                output.write(bytes);
                // The gallery entry is added only after a successful write; an IOException skips
                // it and says so.
                addImageToGallery(mFilePath, mContext);
            } catch (IOException e) {
                e.printStackTrace();
                Toast.makeText(mContext, "Image not saved", Toast.LENGTH_SHORT).show();
            } finally {
                mImage.close();
                if (null != output) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    public void addImageToGallery(final String filePath, final Context context) {

        ContentValues values = new ContentValues();

        // DATE_TAKEN is the moment of insertion in milliseconds, not the capture time.
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        values.put(MediaStore.MediaColumns.DATA, filePath);

        context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        Toast.makeText(mContext, "Image saved", Toast.LENGTH_SHORT).show();
    }

}
