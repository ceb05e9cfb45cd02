// Stand-in for the DiscreteScrollView library (not served here): where on an item its scaling is anchored.
package com.yarolegovich.discretescrollview.transform;

import android.view.View;

public final class Pivot {

    private Pivot() {
    }

    /**
     * Only CENTER here; the library also offers LEFT and RIGHT.
     */
    public enum X {
        CENTER;

        void applyTo(View view) {
            view.setPivotX(view.getWidth() * 0.5f);
        }
    }

    public enum Y {
        BOTTOM;

        void applyTo(View view) {
            view.setPivotY(view.getHeight());
        }
    }
}
