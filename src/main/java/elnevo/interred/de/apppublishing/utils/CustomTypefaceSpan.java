package elnevo.interred.de.apppublishing.utils;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.TypefaceSpan;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * Sets a typeface loaded from the assets on a span of text. A null typeface, as FontManager gives
 * for a missing asset, leaves the text as it is.
 */
public class CustomTypefaceSpan extends TypefaceSpan {

    @Nullable
    private final Typeface typeface;

    public CustomTypefaceSpan(String family, @Nullable Typeface typeface) {
        super(family);
        this.typeface = typeface;
    }

    @Override
    public void updateDrawState(@NonNull TextPaint paint) {
        // Drawing and measuring apply the same typeface, so text is measured with the glyphs it is
        // drawn with. The family passed to super is never applied here.
        apply(paint);
    }

    @Override
    public void updateMeasureState(@NonNull TextPaint paint) {
        apply(paint);
    }

    private void apply(Paint paint) {
        if (typeface != null) {
            paint.setTypeface(typeface);
        }
    }
}
