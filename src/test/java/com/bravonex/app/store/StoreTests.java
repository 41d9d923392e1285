/*
 * Static helpers for tests that wait on the main looper or look for a grid in a view tree.
 */
package com.bravonex.app.store;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

import java.util.function.BooleanSupplier;

/** What the store and sticker tests share: waiting on the main looper, and finding a sticker grid. */
public final class StoreTests {

    private StoreTests() {
    }

    public static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // The condition is checked before each idle, so there are at most 200 rounds of 25 ms. On
        // timeout it returns without error, and the caller's assertions report the failure.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        // A final idle runs work posted by whatever made the condition true.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first, pre-order search that returns the first GridView in child order, or null when
     * the tree holds none.
     */
    public static GridView findGrid(View view) {
        if (view instanceof GridView) {
            return (GridView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                GridView grid = findGrid(((ViewGroup) view).getChildAt(i));
                if (grid != null) {
                    return grid;
                }
            }
        }
        return null;
    }
}
