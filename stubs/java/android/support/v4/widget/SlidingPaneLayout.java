/*
 * Stand-in for the support library's SlidingPaneLayout: a plain horizontal layout of two panes.
 * Open shows the first (list) pane beside the second; closed hides the first pane so the second
 * (tab) pane fills the layout. It always slides; shadows, parallax and fades are not drawn.
 */
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class SlidingPaneLayout extends LinearLayout {

    public SlidingPaneLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setParallaxDistance(int distance) {
    }

    public void setShadowResourceLeft(int resId) {
    }

    public void setShadowResourceRight(int resId) {
    }

    public void setCoveredFadeColor(int color) {
    }

    public void setSliderFadeColor(int color) {
    }

    /** isSlideable */
    public boolean e() {
        return getChildCount() > 1;
    }

    /** isOpen */
    public boolean d() {
        return getChildAt(0).getVisibility() == View.VISIBLE;
    }

    /** openPane */
    public boolean b() {
        getChildAt(0).setVisibility(View.VISIBLE);
        return true;
    }

    /** closePane */
    public boolean c() {
        getChildAt(0).setVisibility(View.GONE);
        return true;
    }
}
