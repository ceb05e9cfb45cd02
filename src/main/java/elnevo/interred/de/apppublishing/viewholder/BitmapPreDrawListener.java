/*
 * Sizes a bitmap to the current height of the article image's more-photos text view and sets it as
 * that view's left drawable, once, just before drawing. The listener removes itself on its first
 * pass, and returning false cancels that frame so it is redrawn with the icon.
 */
package elnevo.interred.de.apppublishing.viewholder;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.ViewTreeObserver;

class BitmapPreDrawListener implements ViewTreeObserver.OnPreDrawListener {

    final DetailArticleImage articleImage;
    final Bitmap bitmap;

    BitmapPreDrawListener(DetailArticleImage articleImage, Bitmap bitmap) {
        this.articleImage = articleImage;
        this.bitmap = bitmap;
    }

    @Override
    public boolean onPreDraw() {
        BitmapDrawable drawable = new BitmapDrawable(articleImage.itemView.getContext().getResources(), bitmap);
        int scale = articleImage.morePhotosTextView.getHeight();
        // Width keeps the bitmap's aspect ratio: a 40x20 bitmap and a 30 px tall view give bounds
        // of 60x30.
        drawable.setBounds(0, 0, (int) Math.round(1.0f * drawable.getIntrinsicWidth() * (1.0f * scale / drawable.getIntrinsicHeight())), scale);
        articleImage.morePhotosTextView.setCompoundDrawablePadding(8);

        articleImage.morePhotosTextView.getViewTreeObserver().removeOnPreDrawListener(this);
        articleImage.morePhotosTextView.setCompoundDrawables(drawable, null, null, null);
        return false;
    }
}
