/*
 * Stand-in for AndroidX ConstraintLayout, which Maven Central does not serve: only the members the
 * app calls. A child constrained to the parent on both sides of an axis is centred on that axis.
 */
package androidx.constraintlayout.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class ConstraintLayout extends FrameLayout {

    public ConstraintLayout(Context context) {
        super(context);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        if (child.getLayoutParams() instanceof LayoutParams) {
            LayoutParams params = (LayoutParams) child.getLayoutParams();
            int id = getId();
            int gravity = 0;
            if (params.startToStart == id && params.endToEnd == id) gravity |= Gravity.CENTER_HORIZONTAL;
            if (params.topToTop == id && params.bottomToBottom == id) gravity |= Gravity.CENTER_VERTICAL;
            params.gravity = gravity;
        }
    }

    public static class LayoutParams extends FrameLayout.LayoutParams {
        public int startToStart = -1;
        public int endToEnd = -1;
        public int topToTop = -1;
        public int bottomToBottom = -1;

        public LayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
