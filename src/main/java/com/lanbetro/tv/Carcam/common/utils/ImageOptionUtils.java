/*
 * Builds universal-image-loader display options for the app's pictures. Each method returns a new
 * option set, and the sets differ in placeholder images, caching, scaling and colour depth. All of
 * them apply the picture's EXIF orientation.
 */
package com.lanbetro.tv.Carcam.common.utils;

import android.graphics.Bitmap;

import com.lanbetro.tv.Carcam.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Display options for the image loader (universal-image-loader).
 */
public class ImageOptionUtils {

    /** Profile pictures: rounded, cached in memory and on disk. */
    public static DisplayImageOptions getHeadImageOption() {
        // RGB_565 uses half the memory of ARGB_8888 but drops transparency; the large corner
        // radius rounds square pictures into circles.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_profile_image)
                .showImageForEmptyUri(R.drawable.default_profile_image)
                .showImageOnFail(R.drawable.default_profile_image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new RoundedBitmapDisplayer(360))
                .build();
    }

    /** Shows resId while loading, for an empty address and on failure; nothing is cached. */
    public static DisplayImageOptions getNoCacheOption(int resId) {
        // With no cache, each display reads the source again and so picks up a changed file.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** Local files that change in place: no loading image, resId for an empty address or a failure. */
    public static DisplayImageOptions getf1OptionNoLoad(int resId) {
        // With no loading image set, the view keeps its previous content while the new picture
        // loads.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** As getf1OptionNoLoad, but kept in the memory and disk caches. */
    public static DisplayImageOptions getf1OptionNoLoadEx(int resId) {
        // Because of caching, a file changed in place may still show its old version until the
        // caches are cleared.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /** As getf1OptionNoLoad, at the picture's own size and full colour. */
    public static DisplayImageOptions getf1OptionNoLoadandOril(int resId) {
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(false)
                .cacheOnDisk(false)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /** Pictures from the network at their own size and full colour, cached; resId on failure. */
    public static DisplayImageOptions getf1OptionOril(int resId) {
        // Unlike the other full-size option, this one also shows resId while loading.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resId)
                .showImageForEmptyUri(resId)
                .showImageOnFail(resId)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }
}
