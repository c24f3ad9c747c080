package com.obmerix.commonutils.qrcode.base;

import android.graphics.Rect;

/** The scanning frame drawn over the camera preview; only what lies inside it is decoded. */
public interface IViewFinder {
    /** The frame in view coordinates, null until the view has a size. */
    Rect getFramingRect();
}
