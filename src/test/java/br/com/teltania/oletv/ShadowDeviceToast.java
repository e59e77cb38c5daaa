package br.com.teltania.oletv;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * The host's part: a text toast as a device gives it to an app that targets SDK 29, with a view
 * that is shown in a window of its own for the toast's duration. Robolectric's own toast applies
 * the newer rule (no view) whatever the target. Registered in robolectric.properties.
 */
@Implements(Toast.class)
public class ShadowDeviceToast extends ShadowToast {
    @Implementation
    protected static Toast makeText(Context context, int resId, int duration) {
        return makeText(context, context.getResources().getText(resId), duration);
    }

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        TextView view = new TextView(context);
        view.setText(text);
        toast.setView(view);
        return toast;
    }

    @Implementation
    @Override
    protected void show() {
        super.show();
        View view = getView();
        WindowManager windows = (WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE,
                PixelFormat.TRANSLUCENT);
        windows.addView(view, params);
        new Handler(Looper.getMainLooper()).postDelayed(this::cancel, getDuration() == Toast.LENGTH_LONG ? 3500 : 2000);
    }

    @Implementation
    @Override
    protected void cancel() {
        super.cancel();
        View view = getView();
        if (view.getParent() != null) {
            ((WindowManager) view.getContext().getSystemService(Context.WINDOW_SERVICE)).removeView(view);
        }
    }
}
