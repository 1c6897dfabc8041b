/*
 * Demo screen with two buttons: captureView asks ScreenCaptureHelper to save an image of the
 * captureScreen button and then shows a custom toast inflated from toast_layout, while
 * captureScreen asks ScreenCaptureHelper to save the screen, passing false. Both click handlers
 * use ctx and inflater, which onCreate sets before it wires the listeners.
 */
package screencapture;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.fendenia.lgsdk.R;

public class MainActivity extends Activity {

    private LayoutInflater inflater;
    private Activity ctx;
    private Button captureScreen;
    private Button captureView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set first so that the findViewById calls below find both buttons.
        setContentView(R.layout.activity_main_sdk);
        ctx = this;
        inflater = getLayoutInflater();
        captureScreen = (Button) findViewById(R.id.captureScreen);
        captureView = (Button) findViewById(R.id.captureView);

        captureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This captures the captureScreen button, not the clicked view v.
                ScreenCaptureHelper.saveViewAsImage(ctx, captureScreen);

                final ToastUtils toast = new ToastUtils(ctx, inflater.inflate(R.layout.toast_layout, null),
                        Toast.LENGTH_SHORT);
                toast.show();
            }
        });

        captureScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ScreenCaptureHelper.saveScreenAsImage(ctx, false);
            }
        });
    }
}
