package com.obvelin.tv;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.obvelin.tv.activities.MainActivity;


import java.lang.reflect.Method;

import static org.junit.Assert.assertTrue;

/**
 * Starts the app as a returning user does, from the launcher to the home page, and taps views by their text.
 */
public abstract class HomeScreens extends AppTestBase {

    protected MainActivity openHome() {
        MainActivity main = (MainActivity) launch(returningUserStart()).get();
        assertTrue(waitFor(() -> find(main.findViewById(R.id.widgets_container), "Listen and read") != null));
        return main;
    }

    /** The first visible TextView under root showing text, or null. */
    protected static TextView find(View root, String text) {
        if (root == null || root.getVisibility() != View.VISIBLE)
            return null;
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString()))
            return (TextView) root;
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = find(((ViewGroup) root).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Taps the view showing text, or the nearest of its parents that listens for taps. */
    protected static void tap(View root, String text) {
        View view = find(root, text);
        while (!view.hasOnClickListeners())
            view = (View) view.getParent();
        view.performClick();
    }

    /** The widget (a direct child of the container) holding the text. */
    protected static View widget(ViewGroup container, String text) {
        View view = find(container, text);
        ViewParent parent = view.getParent();
        while (parent != container) {
            view = (View) parent;
            parent = parent.getParent();
        }
        return view;
    }

    /**
     * Robolectric draws no frames, so what a frame does after a scroll (telling the tree's scroll observers) or at
     * the end of a view's animation (View.onAnimationEnd) is done here.
     */
    protected static void frameAfterScroll(View view) throws Exception {
        Method dispatch = view.getViewTreeObserver().getClass().getDeclaredMethod("dispatchOnScrollChanged");
        dispatch.setAccessible(true);
        dispatch.invoke(view.getViewTreeObserver());
    }

    protected static void frameEndingSpinner(SwipeRefreshLayout swipe) throws Exception {
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < swipe.getChildCount(); i++)
            if (swipe.getChildAt(i) instanceof ImageView)
                end.invoke(swipe.getChildAt(i));
    }
}
