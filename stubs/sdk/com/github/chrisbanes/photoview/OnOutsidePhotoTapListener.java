// A stand-in for PhotoView's OnOutsidePhotoTapListener (com.github.chrisbanes:PhotoView is not
// served): called when a tap lands outside the shown photo.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnOutsidePhotoTapListener {
    void onOutsidePhotoTap(ImageView imageView);
}
