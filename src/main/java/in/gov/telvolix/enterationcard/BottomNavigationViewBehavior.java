/*
 * Slides a bottom navigation bar out of view and back as the user scrolls vertically inside a
 * CoordinatorLayout. onStartNestedScroll accepts a nested scroll only when its axes are exactly
 * vertical, and onNestedPreScroll then animates the bar down by its own height on a positive
 * vertical delta and back to its resting position on a negative one.
 */
package in.gov.telvolix.enterationcard;

import android.content.Context;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class BottomNavigationViewBehavior
        extends CoordinatorLayout.Behavior<BottomNavigationView> {


    /**
     * ComplaintActivity uses this no-argument constructor to attach the behavior in code.
     */
    public BottomNavigationViewBehavior() {
    }

    /**
     * CoordinatorLayout calls this constructor when the behavior is named in a layout XML
     * attribute.
     */
    public BottomNavigationViewBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void hideNavigation(BottomNavigationView bottomNav) {
        // Moving down by exactly the bar's height pushes it fully below its laid-out position, so
        // a bar at the bottom edge ends up off screen.
        bottomNav.animate().translationY(bottomNav.getHeight());
    }

    private void showNavigation(BottomNavigationView bottomNav) {
        bottomNav.animate().translationY(0);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout,
                                       BottomNavigationView child,
                                       View directTargetChild,
                                       View target,
                                       int nestedScrollAxes) {

        // An equality test rather than a bit test means a scroll that reports both vertical and
        // horizontal axes is rejected.
        return (
                (nestedScrollAxes == ViewCompat.SCROLL_AXIS_VERTICAL));
    }


    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout,
                                  BottomNavigationView child,
                                  View target,
                                  int dxConsumed,
                                  int dyConsumed,
                                  int[] consumed) {


        // The second int parameter carries the vertical delta; a delta of zero matches neither
        // branch and leaves the bar where it is.
        if (dyConsumed < 0) {//slideUp
            showNavigation(child);
        } else if (dyConsumed > 0) {
            hideNavigation(child);
        }
    }

    @Override
    public boolean layoutDependsOn(CoordinatorLayout parent, BottomNavigationView child, View dependency) {
        // Any FrameLayout sibling is reported as a dependency, so CoordinatorLayout lays that
        // sibling out before the bar.
        return dependency instanceof FrameLayout;
    }
}
