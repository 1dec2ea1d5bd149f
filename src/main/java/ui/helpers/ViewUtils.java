/*
 * Static helpers that read a theme color, convert dp to pixels, set a view background and detect
 * right-to-left layout.
 */
package ui.helpers;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.View;

public abstract class ViewUtils {
    public static int getThemeColor(Context context, int attributeColor) {
        TypedArray typedArray = context.obtainStyledAttributes(new int[] {attributeColor});
        // Falls back to 0 when the theme does not define the attribute.
        int color = typedArray.getColor(0, 0);
        typedArray.recycle();
        return color;
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before truncation rounds to nearest for positive values; for example, 10 dp
        // at density 2.625 is 26.25, plus 0.5 gives 26.75, which truncates to 26.
        return (int)((dp * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }

    public static boolean isRtl(Context context) {
        return (context.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL);
    }

}
