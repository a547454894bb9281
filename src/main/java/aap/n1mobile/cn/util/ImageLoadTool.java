/*
 * Shows images from a URL in views through the shared Universal Image Loader singleton, always
 * with one fixed set of display options and optionally a load listener.
 */
package aap.n1mobile.cn.util;

import aap.n1mobile.cn.R;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class ImageLoadTool {
	
	public ImageLoader imageLoader=ImageLoader.getInstance();
	/**
	 * The same placeholder shows while loading, for an empty URI and on failure; results are
	 * cached in memory and on disk, and corners are rounded by one pixel.
	 */
	public static final DisplayImageOptions optionsRounded = new DisplayImageOptions.Builder()
    .showImageOnLoading(R.drawable.default_image_bg)
    .showImageForEmptyUri(R.drawable.default_image_bg)
    .showImageOnFail(R.drawable.default_image_bg)
    .cacheInMemory(true)
    .cacheOnDisk(true)
    .considerExifParams(true)
    .displayer(new RoundedBitmapDisplayer(1))
    .build();
	public void loadImage(ImageView imageview,String url){
		imageLoader.displayImage(url,imageview,optionsRounded);
	}
	/**
	 * Passes the listener through so callers can react to load events.
	 */
	public void loadImage(ImageView imageview,String url,SimpleImageLoadingListener animate){
		imageLoader.displayImage(url,imageview,optionsRounded,animate);
	}
}
