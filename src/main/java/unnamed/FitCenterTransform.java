package unnamed;

import com.bumptech.glide.load.resource.bitmap.FitCenter;

/** Glide's fit-center transformation. */
public class FitCenterTransform extends FitCenter {
}
