/*
 * An ImageView that is measured with its width spec for both dimensions, so it is laid out square
 * at whatever width its parent gives it.
 */
package com.selvitro.backgroundcapturecamera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class ImageGallerySquareViewItem extends ImageView {
    public ImageGallerySquareViewItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    // Uses the width for both dimensions so the item stays square
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);
    }

    public ImageGallerySquareViewItem(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
