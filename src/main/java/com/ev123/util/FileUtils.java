/*
 * Storage helpers: the external storage root, a downsampling JPEG re-encoder, directory creation
 * that accepts an existing directory, and a URL's last path segment.
 */
package com.ev123.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;

import com.controller.Log;

import java.io.File;
import java.io.FileOutputStream;

public class FileUtils {

    private static final int MAX_SIDE = 1280;

    public static String getInnerSDCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * Re-encodes the image at src as a JPEG at dest, scaled down by powers of two until neither side
     * is over MAX_SIDE.
     */
    public static File compressFile(String src, String dest) {
        File file = new File(dest);
        // The destination is opened before decoding, so even after a logged failure the File comes
        // back and may be empty.
        try (FileOutputStream out = new FileOutputStream(file)) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(src, options);
            int sampleSize = 1;
            // Doubles the sample size until the longer side fits, e.g. 4000 px: 4000/1,
            // 4000/2=2000, 4000/4=1000, so sampleSize is 4; an unreadable source leaves outWidth
            // at -1 and keeps 1.
            while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
                sampleSize *= 2;
            }
            options.inJustDecodeBounds = false;
            options.inSampleSize = sampleSize;
            Bitmap bitmap = BitmapFactory.decodeFile(src, options);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (Throwable t) {
            Log.e(t);
        }
        return file;
    }

    public static boolean setMkdir(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    public static String getFileNameFromUrl(String url) {
        return Uri.parse(url).getLastPathSegment();
    }
}
