// Stand-in for the crosswall CoverFlow library (not served here): a builder that gives a ViewPager a scaling page transformer.
package me.crosswall.lib.coverflow;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * Pages shrink by scale times their distance from the centre (up to one page), turn by rotationY
 * degrees per page of distance, and are drawn spaceSize pixels closer to the centre per page.
 */
public class CoverFlow {

    private final float scale;
    private final float spaceSize;
    private final float rotationY;

    private CoverFlow(Builder builder) {
        scale = builder.scale;
        spaceSize = builder.spaceSize;
        rotationY = builder.rotationY;
        ViewPager pager = builder.viewPager;
        if (pager != null) {
            pager.setPageMargin(Math.round(builder.pagerMargin));
            pager.setPageTransformer(false, new ViewPager.PageTransformer() {
                @Override
                public void transformPage(View page, float position) {
                    transform(page, position);
                }
            });
        }
    }

    private void transform(View page, float position) {
        float distance = Math.min(1f, Math.abs(position));
        float pageScale = 1f - scale * distance;
        page.setScaleX(pageScale);
        page.setScaleY(pageScale);
        page.setRotationY(-rotationY * Math.max(-1f, Math.min(1f, position)));
        page.setTranslationX(-spaceSize * position);
    }

    public static class Builder {
        private ViewPager viewPager;
        private float pagerMargin;
        private float scale;
        private float spaceSize;
        private float rotationY;

        public Builder with(ViewPager viewPager) {
            this.viewPager = viewPager;
            return this;
        }

        public Builder pagerMargin(float pagerMargin) {
            this.pagerMargin = pagerMargin;
            return this;
        }

        public Builder scale(float scale) {
            this.scale = scale;
            return this;
        }

        public Builder spaceSize(float spaceSize) {
            this.spaceSize = spaceSize;
            return this;
        }

        public Builder rotationY(float rotationY) {
            this.rotationY = rotationY;
            return this;
        }

        public CoverFlow build() {
            return new CoverFlow(this);
        }
    }
}
