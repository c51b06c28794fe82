// Stand-in for the tooltip library's Tooltip (short name b_2): shows a text above its anchor in
// a PopupWindow until it is touched.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class b_2 {

    /** Where the tooltip goes relative to the anchor. */
    public enum e {
        TOP
    }

    /** Close policy: a touch anywhere closes it. */
    public static class d {
        public static final d a = new d();

        private d() {
        }
    }

    /** Show/hide animation, as a PopupWindow animation style. */
    public static class a_2 {
        public static final a_2 f = new a_2(android.R.style.Animation_Toast);

        final int style;

        private a_2(int style) {
            this.style = style;
        }
    }

    public static class b_3 {
        final int id;
        View anchor;
        long timeout = -1;
        long showDelay;
        long activateDelay;
        CharSequence text;
        int styleRes;
        int maxWidth;
        a_2 animation;

        public b_3(int id) {
            this.id = id;
        }

        /** The anchor; the only gravity is TOP (above it). */
        public b_3 a(View anchor, e gravity) {
            this.anchor = anchor;
            return this;
        }

        /** How it closes and after how long (-1: never by itself). */
        public b_3 a(d closePolicy, long timeout) {
            this.timeout = timeout;
            return this;
        }

        public b_3 a(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        /** Touches this soon after showing are ignored. */
        public b_3 b(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        public b_3 a(CharSequence text) {
            this.text = text;
            return this;
        }

        /** A style resource for the text view. */
        public b_3 a(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        /** The original's arrow option; this plain popup draws no arrow. */
        public b_3 b(boolean arrow) {
            return this;
        }

        public b_3 a(Resources res, int dimenRes) {
            this.maxWidth = res.getDimensionPixelSize(dimenRes);
            return this;
        }

        /** The original's overlay option; this plain popup draws no overlay. */
        public b_3 a(boolean overlay) {
            return this;
        }

        public b_3 a(a_2 animation) {
            this.animation = animation;
            return this;
        }

        public b_3 a() {
            return this;
        }
    }

    private final Context context;
    private final b_3 builder;

    private b_2(Context context, b_3 builder) {
        this.context = context;
        this.builder = builder;
    }

    public static b_2 a(Context context, b_3 builder) {
        return new b_2(context, builder);
    }

    /** Shows it after the show delay. */
    public void a() {
        builder.anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                show();
            }
        }, builder.showDelay);
    }

    private void show() {
        final View anchor = builder.anchor;
        if (anchor.getWindowToken() == null) {
            return;
        }
        TextView textView = new TextView(context, null, 0, builder.styleRes);
        textView.setId(builder.id);
        textView.setText(builder.text);
        if (builder.maxWidth > 0) {
            textView.setMaxWidth(builder.maxWidth);
        }
        textView.measure(View.MeasureSpec.makeMeasureSpec(anchor.getRootView().getWidth(), View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        final PopupWindow popup = new PopupWindow(textView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (builder.animation != null) {
            popup.setAnimationStyle(builder.animation.style);
        }
        popup.setOutsideTouchable(true);
        final long shownAt = SystemClock.uptimeMillis();
        popup.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (SystemClock.uptimeMillis() - shownAt >= builder.activateDelay) {
                    popup.dismiss();
                }
                return true;
            }
        });

        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        int x = location[0] + (anchor.getWidth() - textView.getMeasuredWidth()) / 2;
        int y = location[1] - textView.getMeasuredHeight();
        popup.showAtLocation(anchor, Gravity.TOP | Gravity.LEFT, Math.max(0, x), Math.max(0, y));

        if (builder.timeout > 0) {
            anchor.postDelayed(new Runnable() {
                @Override
                public void run() {
                    popup.dismiss();
                }
            }, builder.timeout);
        }
    }
}
