/*
 * Independent Android helpers: a rolling id source, loading a drawable from a classpath resource,
 * and resizing an ImageView's layout to its bitmap's aspect ratio. Only nextId keeps state, in one
 * shared atomic counter.
 */
package app.printer.label;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicInteger;

public class DrawableUtils {
    /**
     * Holds the id the next call hands out; it starts at 1.
     */
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public static int nextId() {
        int current;
        int next;
        // Compare-and-set retry: if another thread changed the counter between the read and the
        // set, the loop reads it again, so concurrent callers get different ids until the counter
        // wraps.
        do {
            current = idCounter.get();
            next = current + 1;
            // Ids stay in 1..0xFFFFFF. When the counter holds 0xFFFFFF, that value is returned and
            // 1 is stored, so 0 is never returned.
            if (next > 0x00FFFFFF) {
                next = 1;
            }
        } while (!idCounter.compareAndSet(current, next));
        return current;
    }

    /**
     * Looks the path up relative to this class on the classpath. Returns null if the resource is
     * absent or cannot be decoded, and closes the stream whenever one was opened.
     */
    public static Drawable loadDrawable(String resourcePath) {
        InputStream inputStream = DrawableUtils.class.getResourceAsStream(resourcePath);
        Drawable drawable = null;
        if (inputStream != null) {
            try {
                drawable = Drawable.createFromStream(inputStream, null);
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return drawable;
    }

    public static void fitImageToView(ImageView imageView) {
        // The drawable must be a BitmapDrawable or null; any other drawable type makes this cast
        // throw.
        BitmapDrawable drawable = (BitmapDrawable) imageView.getDrawable();
        if (drawable == null) {
            return;
        }
        Bitmap bitmap = drawable.getBitmap();
        if (bitmap == null) {
            return;
        }
        int targetWidth;
        int targetHeight;
        // Square or landscape bitmaps are fitted by width and portrait ones by height, keeping the
        // aspect ratio. Example: a 400x200 bitmap with a max width of 300 gives ratio 0.75 and a
        // 300x150 layout.
        if (bitmap.getWidth() >= bitmap.getHeight()) {
            targetWidth = imageView.getWidth();
            try {
                // getMaxWidth exists only from API 16; on those versions a positive max width
                // replaces the view's current width.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageView.getMaxWidth() > 0) {
                    targetWidth = imageView.getMaxWidth();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            float ratio = (float) targetWidth / bitmap.getWidth();
            targetHeight = Math.round(bitmap.getHeight() * ratio);
        } else {
            targetHeight = imageView.getHeight();
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && imageView.getMaxHeight() > 0) {
                    targetHeight = imageView.getMaxHeight();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            float ratio = (float) targetHeight / bitmap.getHeight();
            targetWidth = Math.round(bitmap.getWidth() * ratio);
        }
        // Writes both sizes into the view's existing layout params, which must be non-null, and
        // sets them back so the view is laid out again.
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        layoutParams.width = targetWidth;
        layoutParams.height = targetHeight;
        imageView.setLayoutParams(layoutParams);
    }
}
