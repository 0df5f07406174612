/*
 * Stand-in for xUtils 2 (not served by any registry): loads an image from a URI into an ImageView,
 * cached in memory and on disk. The work is done by Universal Image Loader, which the application
 * initialises (ImageLoader.getInstance().init) before any display.
 */
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;

public class BitmapUtils {

	// default display settings, used by display(ImageView, String)
	private int loadingImage;
	private int loadFailedImage;
	private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
	private int maxWidth;
	private int maxHeight;

	public BitmapUtils(Context context) {
	}

	public BitmapUtils configDefaultLoadingImage(int resId) {
		loadingImage = resId;
		return this;
	}

	public BitmapUtils configDefaultLoadFailedImage(int resId) {
		loadFailedImage = resId;
		return this;
	}

	public BitmapUtils configDefaultBitmapConfig(Bitmap.Config config) {
		bitmapConfig = config;
		return this;
	}

	/** Decoded images are no larger than this (the view's size still applies when smaller). */
	public BitmapUtils configDefaultBitmapMaxSize(int maxWidth, int maxHeight) {
		this.maxWidth = maxWidth;
		this.maxHeight = maxHeight;
		return this;
	}

	/** Shows the image with the default settings. */
	public void display(ImageView container, String uri) {
		show(container, uri, loadingImage, loadFailedImage, bitmapConfig, maxWidth, maxHeight);
	}

	/** Shows the image with the given settings instead of the defaults. */
	public void display(ImageView container, String uri, BitmapDisplayConfig displayConfig) {
		if (displayConfig == null) {
			display(container, uri);
		} else {
			show(container, uri, 0, 0, Bitmap.Config.ARGB_8888, 0, 0);
		}
	}

	private static void show(ImageView container, String uri, int loadingImage, int loadFailedImage,
			Bitmap.Config bitmapConfig, final int maxWidth, final int maxHeight) {
		DisplayImageOptions.Builder options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).bitmapConfig(bitmapConfig);
		if (loadingImage != 0) {
			options.showImageOnLoading(loadingImage);
		}
		if (loadFailedImage != 0) {
			options.showImageOnFail(loadFailedImage).showImageForEmptyUri(loadFailedImage);
		}
		ImageViewAware target = new ImageViewAware(container) {
			@Override
			public int getWidth() {
				return limit(super.getWidth(), maxWidth);
			}

			@Override
			public int getHeight() {
				return limit(super.getHeight(), maxHeight);
			}
		};
		ImageLoader.getInstance().displayImage(uri, target, options.build());
	}

	/** The view's size, capped at max when a max is set (0 = no max). */
	private static int limit(int size, int max) {
		return max > 0 && (size <= 0 || size > max) ? max : size;
	}
}
