// Stand-in for the tooltip library's Tooltip: shows a text above its anchor in
// a PopupWindow until it is touched.
package it.sephiroth.android.library.tooltip;

import android.content.Context;
import android.content.res.Resources;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

public class Tooltip {

    /** Where the tooltip goes relative to the anchor. */
    public enum Gravity {
        TOP
    }

    /** Close policy: a touch anywhere closes it. */
    public static class ClosePolicy {
        public static final ClosePolicy TOUCH_ANYWHERE_CONSUME = new ClosePolicy();

        private ClosePolicy() {
        }
    }

    /** Show/hide animation, as a PopupWindow animation style. */
    public static class AnimationBuilder {
        public static final AnimationBuilder DEFAULT = new AnimationBuilder(android.R.style.Animation_Toast);

        final int style;

        private AnimationBuilder(int style) {
            this.style = style;
        }
    }

    public static class Builder {
        final int id;
        View anchor;
        long timeout = -1;
        long showDelay;
        long activateDelay;
        CharSequence text;
        int styleRes;
        int maxWidth;
        AnimationBuilder animation;

        public Builder(int id) {
            this.id = id;
        }

        /** The anchor; the only gravity is TOP (above it). */
        public Builder anchor(View anchor, Gravity gravity) {
            this.anchor = anchor;
            return this;
        }

        /** How it closes and after how long (-1: never by itself). */
        public Builder closePolicy(ClosePolicy closePolicy, long timeout) {
            this.timeout = timeout;
            return this;
        }

        public Builder showDelay(long showDelay) {
            this.showDelay = showDelay;
            return this;
        }

        /** Touches this soon after showing are ignored. */
        public Builder activateDelay(long activateDelay) {
            this.activateDelay = activateDelay;
            return this;
        }

        public Builder text(CharSequence text) {
            this.text = text;
            return this;
        }

        /** A style resource for the text view. */
        public Builder withStyleId(int styleRes) {
            this.styleRes = styleRes;
            return this;
        }

        /** The original's arrow option; this plain popup draws no arrow. */
        public Builder withArrow(boolean arrow) {
            return this;
        }

        public Builder maxWidth(Resources res, int dimenRes) {
            this.maxWidth = res.getDimensionPixelSize(dimenRes);
            return this;
        }

        /** The original's overlay option; this plain popup draws no overlay. */
        public Builder withOverlay(boolean overlay) {
            return this;
        }

        /**
         * In the library this animation makes the shown tooltip keep floating back and forth; in
         * this stub it only sets the popup's show and hide style.
         */
        public Builder floatingAnimation(AnimationBuilder animation) {
            this.animation = animation;
            return this;
        }

        public Builder build() {
            return this;
        }
    }

    private final Context context;
    private final Builder builder;

    private Tooltip(Context context, Builder builder) {
        this.context = context;
        this.builder = builder;
    }

    public static Tooltip make(Context context, Builder builder) {
        return new Tooltip(context, builder);
    }

    /** Shows it after the show delay. */
    public void show() {
        builder.anchor.postDelayed(new Runnable() {
            @Override
            public void run() {
                showNow();
            }
        }, builder.showDelay);
    }

    private void showNow() {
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
        popup.showAtLocation(anchor, android.view.Gravity.TOP | android.view.Gravity.LEFT, Math.max(0, x), Math.max(0, y));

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
