/*
 * Holds one shared Glide cross-fade option for drawable loads.
 */
package imaging;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

public abstract class TransitionFactory {
    public static final DrawableTransitionOptions crossFade = DrawableTransitionOptions.withCrossFade();
}
