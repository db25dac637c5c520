package app.camera;

import android.content.Context;
import android.util.AttributeSet;

import com.ai.ipu.scan.view.ViewfinderView;

/**
 * The scan dialog's viewfinder: the scanner's ViewfinderView, under the name the dialog calls.
 */
public final class ViewfinderView2 extends ViewfinderView {

    public ViewfinderView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh() {
        drawViewfinder();
    }
}
