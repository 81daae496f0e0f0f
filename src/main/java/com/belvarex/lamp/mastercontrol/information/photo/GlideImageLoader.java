/*
 * Loads banner images with Glide. A String path starting with "/" gets ServiceUtil.BASE_URL
 * prefixed, so "/a.jpg" becomes BASE_URL + "/a.jpg". Other strings and non-String sources go to
 * Glide unchanged.
 */
package com.belvarex.lamp.mastercontrol.information.photo;

import android.content.Context;
import android.widget.ImageView;

import com.belvarex.lamp.mastercontrol.api.ServiceUtil;
import com.bumptech.glide.Glide;
import com.youth.banner.loader.ImageLoader;

public class GlideImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, ImageView imageView) {
        if (path.getClass() == String.class && path.toString().startsWith("/")) {
            path = ServiceUtil.BASE_URL + path.toString();
        }
        Glide.with(context).load(path).into(imageView);
    }
}
