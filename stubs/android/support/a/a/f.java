// Stand-in for the support library's VectorDrawableCompat (short name f): the framework loads
// vector drawables itself.
package android.support.a.a;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

public class f {

    public static Drawable a(Resources res, int resId, Resources.Theme theme) {
        return res.getDrawable(resId, theme);
    }
}
