/*
 * Holds a captured image's file path and bitmap, both nullable and mutable.
 */
package com.obmerix.commonutils.network

import android.graphics.Bitmap

 class CameraResult(var path: String?, var bitmap: Bitmap?)
