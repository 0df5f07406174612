/*
 * Stand-in for xUtils 2 (not served by any registry): display settings for one BitmapUtils.display
 * call. The app only ever creates it empty, and an empty config means: no loading or failure
 * image, ARGB_8888, decoded to the view's size.
 */
package com.lidroid.xutils.bitmap;

public class BitmapDisplayConfig {
}
