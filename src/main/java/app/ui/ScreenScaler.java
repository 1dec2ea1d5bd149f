/*
 * Scales view sizes, margins, padding and text from a 1080x1920, 420 dpi design layout to the
 * current screen. updateScreenSize, also reached through init, measures the display and stores
 * pixel, density and orientation factors in static fields. scaleWidth and scaleHeight read those
 * fields, and scaleView and scaleViewTree apply them to layout params. After a rotation,
 * updateScreenSize must run again, since orientation is read only there.
 */
package app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import java.lang.ref.WeakReference;

public abstract class ScreenScaler {
    /**
     * These defaults equal the design baseline, so all three factors start at 1 and scaling before
     * the first update leaves values unchanged.
     */
    private static double densityDpi = 420.0d;
    private static double densityScale = 1.0d;
    private static double screenHeight = 1920.0d;
    private static double screenWidth = 1080.0d;
    private static double widthScale = 1.0d;
    private static double heightScale = 1.0d;
    private static WeakReference<Activity> activity;
    private static boolean isPortrait = true;

    /**
     * Returns {width, height} of the default display in pixels; the NoSuchMethodError fallback
     * uses the older getWidth and getHeight where getSize is missing.
     */
    private static int[] getScreenSize(Context context) {
        Display defaultDisplay = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point point = new Point();
        try {
            defaultDisplay.getSize(point);
        } catch (NoSuchMethodError e) {
            point.x = defaultDisplay.getWidth();
            point.y = defaultDisplay.getHeight();
        }
        return new int[]{point.x, point.y};
    }

    // Масштабирование относительно макета 1080x1920 при 420 dpi
    public static double scaleWidth(double value) {
        // Uses the pixel factor of the design axis that is currently horizontal, then 420/dpi; for
        // example, 720x1280 portrait at 320 dpi gives 100 × 0.667 × 1.3125 ≈ 87.5.
        return value * (isPortrait ? widthScale : heightScale) * densityScale;
    }

    public static double scaleHeight(double value) {
        return value * (isPortrait ? heightScale : widthScale) * densityScale;
    }

    /*Масштабируем размеры, отступы и текст view*/
    public static void scaleView(View view) {
        // Requires the view to already have layout params. Each call rescales the current values,
        // so a second call on the same view compounds the factor.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();

        // Only positive fixed sizes are scaled; the checks skip the MATCH_PARENT, FILL_PARENT and
        // WRAP_CONTENT sentinels as well as zero.
        if (layoutParams.width != ViewGroup.LayoutParams.MATCH_PARENT &&
                layoutParams.width != ViewGroup.LayoutParams.WRAP_CONTENT &&
                layoutParams.width != ViewGroup.LayoutParams.FILL_PARENT &&
                layoutParams.width > 0) {

            layoutParams.width = (int) scaleWidth(layoutParams.width);
        }

        if (layoutParams.height != ViewGroup.LayoutParams.MATCH_PARENT &&
                layoutParams.height != ViewGroup.LayoutParams.WRAP_CONTENT &&
                layoutParams.height != ViewGroup.LayoutParams.FILL_PARENT &&
                layoutParams.height > 0) {

            layoutParams.height = (int) scaleHeight(layoutParams.height);
        }


        if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginParams =
                    (ViewGroup.MarginLayoutParams) layoutParams;

            // Zero and negative margins keep their value.
            if (marginParams.leftMargin > 0)
                marginParams.leftMargin = (int) scaleWidth(marginParams.leftMargin);

            if (marginParams.rightMargin > 0)
                marginParams.rightMargin = (int) scaleWidth(marginParams.rightMargin);

            if (marginParams.topMargin > 0)
                marginParams.topMargin = (int) scaleHeight(marginParams.topMargin);

            if (marginParams.bottomMargin > 0)
                marginParams.bottomMargin = (int) scaleHeight(marginParams.bottomMargin);

            // Старт и конец (RTL support)
            try {
                // Copies the scaled left and right margins into start and end so RTL-aware
                // resolution sees the same values; any failure is ignored.
                marginParams.setMarginStart(marginParams.leftMargin);
                marginParams.setMarginEnd(marginParams.rightMargin);
            } catch (Exception ignored) {
            }
        }

        view.setLayoutParams(layoutParams);

        int paddingLeft = (int) scaleWidth(view.getPaddingLeft());
        int paddingTop = (int) scaleHeight(view.getPaddingTop());
        int paddingRight = (int) scaleWidth(view.getPaddingRight());
        int paddingBottom = (int) scaleHeight(view.getPaddingBottom());
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);

        if (view instanceof TextView) {
            TextView textView = (TextView) view;
            // getTextSize is in pixels, so the value is set back with COMPLEX_UNIT_PX; it follows
            // the height factor and is truncated to whole pixels.
            int scaledTextSize = (int) scaleHeight(textView.getTextSize());
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, scaledTextSize);
        }
    }


    public static void init(Activity activity) {
        // Holds the activity only weakly, so this static field does not keep it alive; measuring
        // uses the application context.
        ScreenScaler.activity = new WeakReference<>(activity);
        updateScreenSize(activity.getApplicationContext());
    }

    public static void updateScreenSize(Context context) {
        int[] newSize = getScreenSize(context);
        Log.i("new screen size", newSize[0] + "x" + newSize[1]);
        screenWidth = newSize[0];
        screenHeight = newSize[1];
        double dpi = context.getResources().getDisplayMetrics().densityDpi;
        densityDpi = dpi;
        // 420 dpi gives 1; 480 dpi gives 0.875, and 320 dpi gives 1.3125.
        densityScale = 420.0d / dpi;
        isPortrait = context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        // Pixel size in portrait against the design size. For example, 720x1280 and 1280x720 give
        // about 0.667 on both axes.
        widthScale = (isPortrait ? screenWidth : screenHeight) / 1080.0d;
        heightScale = (isPortrait ? screenHeight : screenWidth) / 1920.0d;
    }

    /**
     * Scales each view before its children, depth first, reaching every descendant.
     */
    public static void scaleViewTree(View view) {
        scaleView(view);
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                scaleViewTree(viewGroup.getChildAt(i));
            }
        }
    }
}
