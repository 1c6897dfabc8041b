package screencapture;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.weltador.ui.common.SDKUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Saves a view, or the whole window, as a PNG in the app's pictures folder.
 */
public class ScreenCaptureHelper {

    public static void saveViewAsImage(Activity activity, View view) {
        save(activity, draw(view));
    }

    /**
     * @param withStatusBar false leaves the status bar's strip at the top of the window out
     */
    public static void saveScreenAsImage(Activity activity, boolean withStatusBar) {
        Bitmap bitmap = draw(activity.getWindow().getDecorView());
        int top = withStatusBar ? 0 : SDKUtil.getStatusBarHeight(activity);
        save(activity, Bitmap.createBitmap(bitmap, 0, top, bitmap.getWidth(), bitmap.getHeight() - top));
    }

    private static Bitmap draw(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static void save(Activity activity, Bitmap bitmap) {
        File file = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "capture_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
