/*
 * Banner page holder that shows each page's image from a URL string, loaded with Glide and
 * center-cropped over a placeholder. createView builds the single ImageView that updateUI later
 * loads into, so it must run first.
 */
package com.ixtetix.flashloanpre.main.fragment;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ixtetix.flashloanpre.R;
import com.ixtetix.flashloanpre.view.convenientbanner.holder.Holder;

public class NetworkImageHolderView implements Holder<String> {
    private ImageView imageView;

    @Override
    public View createView(Context context) {
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(R.mipmap.not_loading);
        return imageView;
    }

    @Override
    public void updateUI(Context context, int position, String data) {

        // Resets to the placeholder first so a reused view does not show the previous page's image
        // while the new one loads.
        imageView.setImageResource(R.mipmap.not_loading);
        Glide.with(context).load(data).placeholder(R.mipmap.not_loading).centerCrop().into(imageView);
    }
}
