/*
 * Runs work before each draw, chosen by a type fixed at construction. Type 0 calls j(0) on a
 * CoordinatorLayout. Type 1 holds a SizeResolver weakly and, once the view's target width and
 * height are valid, passes them to every waiting callback, unregisters the resolver's listener and
 * clears the callback list. It always returns true, so the frame is drawn.
 */
package unnamed;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import androidx.coordinatorlayout.widget.CoordinatorLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public final class PreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    public final int type;
    public final Object target;

    public PreDrawListener(final CoordinatorLayout layout) {
        this.type = 0;
        this.target = layout;
    }

    public PreDrawListener(final SizeResolver resolver) {
        this.type = 1;
        // A weak reference, so this listener does not keep the resolver alive; once the resolver
        // is collected, onPreDraw does nothing for it.
        this.target = new WeakReference<>(resolver);
    }

    @Override
    public final boolean onPreDraw() {
        final int type = this.type;
        final Object target = this.target;
        int n = 0;
        switch (type) {
            case 1: {
                // Level 2 is Log.VERBOSE.
                if (Log.isLoggable("ViewTarget", 2)) {
                    Log.v("ViewTarget", "OnGlobalLayoutListener called attachStateListener=" + this);
                }
                final SizeResolver resolver = ((WeakReference<SizeResolver>)target).get();
                if (resolver != null) {
                    final ArrayList callbacks = resolver.callbacks;
                    final View view = resolver.view;
                    if (!callbacks.isEmpty()) {
                        final int horizontalPadding = view.getPaddingLeft() + view.getPaddingRight();
                        final ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                        // Missing layout params count as 0.
                        final int paramWidth = layoutParams != null ? layoutParams.width : 0;
                        final int width = resolver.getTargetDimension(view.getWidth(), paramWidth, horizontalPadding);
                        final int verticalPadding = view.getPaddingTop() + view.getPaddingBottom();
                        final ViewGroup.LayoutParams layoutParams2 = view.getLayoutParams();
                        final int paramHeight = layoutParams2 != null ? layoutParams2.height : 0;
                        final int height = resolver.getTargetDimension(view.getHeight(), paramHeight, verticalPadding);
                        // Integer.MIN_VALUE counts as a valid size alongside positive values
                        if ((width > 0 || width == Integer.MIN_VALUE) && (height > 0 || height == Integer.MIN_VALUE)) {
                            // Callbacks run from a copy, so a callback that changes the resolver's
                            // list does not disturb the loop. For width 300 and height
                            // Integer.MIN_VALUE, each callback gets (300, Integer.MIN_VALUE).
                            final ArrayList list = new ArrayList(callbacks);
                            final int size = list.size();
                            while (n < size) {
                                final Object o = list.get(n);
                                n++;
                                ((SizeCallback)o).onSizeReady(width, height);
                            }
                            final ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
                            // The removal runs only on a live observer. The field is nulled and
                            // the list cleared either way, so a later pass finds no callbacks and
                            // notifies nobody twice.
                            if (viewTreeObserver.isAlive()) {
                                viewTreeObserver.removeOnPreDrawListener(resolver.preDrawListener);
                            }
                            resolver.preDrawListener = null;
                            callbacks.clear();
                        }
                    }
                }
                break;
            }
            default: {
                ((CoordinatorLayout)target).j(0);
                break;
            }
        }
        return true;
    }
}
