// Stand-in for PhotoView's PhotoViewAttacher: applies the scale type to the ImageView; the stand-in has no pinch zoom.
package uk.co.senab.photoview;

import android.widget.ImageView;

public class PhotoViewAttacher {
    private final ImageView imageView;
    private ImageView.ScaleType scaleType = ImageView.ScaleType.FIT_CENTER;

    public PhotoViewAttacher(ImageView imageView) {
        this.imageView = imageView;
        update();
    }

    public void setZoomable(boolean zoomable) {
    }

    public void setScaleType(ImageView.ScaleType scaleType) {
        this.scaleType = scaleType;
        update();
    }

    public void update() {
        imageView.setScaleType(scaleType);
    }
}
