/*
 * Image helpers: decoding a resource, fetching a URL into an ImageView off the main thread,
 * reading a file scaled to fit 480×800 and JPEG-encoding it, and turning a file or content Uri
 * into a path. loadImg starts one thread per call that runs download. That thread posts the bitmap
 * back through a Handler on the main looper, the only state shared between calls.
 */
package cn.pritadex.app.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ImageUtil {

    /**
     * Bound to the main looper so posted work may touch views; every loadImg call shares it.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    public static Bitmap getLocalBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * The view's tag remembers the last requested address, so a recycled row only shows its own
     * picture.
     */
    public static void loadImg(Context context, final String url, final ImageView view) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Set before the thread starts, so a later call on the same view replaces the wanted
        // address at once.
        view.setTag(url);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Runs on the new thread; a failed download returns null and leaves the view
                // unchanged.
                final Bitmap bitmap = download(url);
                if (bitmap == null) {
                    return;
                }
                MAIN.post(new Runnable() {
                    @Override
                    public void run() {
                        // Checked on the main thread, where tags are set, so only the newest
                        // request for this view is shown.
                        if (url.equals(view.getTag())) {
                            view.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }).start();
    }

    private static Bitmap download(String url) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // A 10 s connect timeout and a 15 s read timeout make a stalled server end the thread
            // with null rather than hang it.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            InputStream in = conn.getInputStream();
            try {
                return BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // Any failure, such as a malformed URL or an HTTP error status from getInputStream,
            // becomes null.
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    public static byte[] bitmapToByteArray(String path) {
        Bitmap bitmap = getSmallBitmap(path);
        if (bitmap == null) {
            return null;
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Returns null above when the file cannot be decoded, so callers must check.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }

    public static Bitmap getSmallBitmap(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles the sample until both sides fit 480×800; for example, 2000×1500 goes 1, 2, 4,
        // then stops at 8, giving 250×187. An unreadable file leaves the sizes at -1, so the loop
        // never runs and the second decode returns null.
        while (options.outWidth / sample > 480 || options.outHeight / sample > 800) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    public static String getRealFilePath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        String scheme = uri.getScheme();
        // A Uri with no scheme is treated as a plain file path.
        if (scheme == null || ContentResolver.SCHEME_FILE.equals(scheme)) {
            return uri.getPath();
        }
        if (!ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            // Any other scheme, for example http, gives null.
            return null;
        }
        String path = null;
        // Path stays null when the cursor is null or empty, or when it lacks the DATA column.
        Cursor cursor = context.getContentResolver().query(uri,
                new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                if (index > -1) {
                    path = cursor.getString(index);
                }
            }
            cursor.close();
        }
        return path;
    }
}
