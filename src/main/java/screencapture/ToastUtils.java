/*
 * Wraps a Toast around a caller-given view; show can be called again on the same toast.
 */
package screencapture;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

/**
 * A toast that shows the given view.
 */
public class ToastUtils {
    private final Toast toast;

    public ToastUtils(Context context, View view, int duration) {
        toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(duration);
    }

    public void show() {
        toast.show();
    }
}
