package com.google.zxing.client.android.camera;

import android.graphics.Rect;

/**
 * The view a barcode scanner draws its viewfinder over: where on screen the code must sit, and
 * that rectangle in camera preview coordinates.
 */
public interface IScannedView {
    Rect getFramingRect();

    Rect getFramingRectInPreview();
}
