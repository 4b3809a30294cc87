/*
 * Shows one image full screen with pinch zoom. The Intent's URL is loaded by the Universal Image
 * Loader into an ImageView wrapped by a PhotoViewAttacher.
 */
package com.dallelio.easy.core;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dallelio.easy.core.activity.ToolbarActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * Shows the image of the extra "image_url", zoomable.
 */
public class PreviewImageActivity extends ToolbarActivity {

    protected ImageView imageView;
    private PhotoViewAttacher photoViewAttacher;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        imageView = findView(R.id.preview_image);
        // The attacher exists before loading starts, so the completion callback always has one to
        // update.
        photoViewAttacher = new PhotoViewAttacher(imageView);
        initPhotoViewAttacher(photoViewAttacher);
        ImageLoader.getInstance().displayImage(getIntent().getStringExtra("image_url"), imageView,
                new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        // The attacher measured the view when it was attached; update makes it
                        // recompute its matrix for the loaded bitmap, so zoom fits the real image.
                        photoViewAttacher.update();
                    }
                });
    }

    @Override
    protected int getContentViewResId() {
        return R.layout.activity_preview_image;
    }

    /**
     * Hook for subclasses to configure the attacher before the image loads; the default does
     * nothing.
     */
    protected void initPhotoViewAttacher(PhotoViewAttacher photoViewAttacher) {
    }
}
