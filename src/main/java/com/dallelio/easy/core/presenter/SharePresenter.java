/*
 * Prepares a share. The view's image URL is loaded in the background as a small JPEG thumbnail,
 * then the view's share dialog opens on the main thread with the URL, title, summary and that
 * thumbnail. With a blank image URL or a null bitmap, the dialog still opens, with null thumbnail
 * data.
 */
package com.dallelio.easy.core.presenter;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.dallelio.easy.commons.utils.StringUtils;

import java.io.ByteArrayOutputStream;

public class SharePresenter {
    private ShareView shareView;

    public SharePresenter(ShareView shareView) {
        this.shareView = shareView;
    }

    public void share() {
        new AsyncTask<Object, Object, byte[]>() {
            @Override
            protected byte[] doInBackground(Object... params) {
                return getImageData();
            }

            @Override
            protected void onPostExecute(byte[] thumbData) {
                shareView.showShareDialog(shareView.getShareUrl(), shareView.getShareTitle(), shareView.getShareSummary(), thumbData);
            }
        }.execute();
    }

    private byte[] getImageData() {
        byte[] imageData = null;
        String url = shareView.getShareImageUrl();
        if (!StringUtils.isBlank(url)) {
            // Loads synchronously, which is why it runs inside doInBackground; 200x200 is the
            // target size given to the image loader.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, new ImageSize(200, 200));
            if (bitmap != null) {
                imageData = bitmap2Bytes(bitmap);
            }
        }
        return imageData;
    }

    private byte[] bitmap2Bytes(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // JPEG at quality 50 keeps the thumbnail bytes small.
        image.compress(Bitmap.CompressFormat.JPEG, 50, baos);
        return baos.toByteArray();
    }

    public interface ShareView {

        String getShareUrl();

        String getShareImageUrl();

        String getShareTitle();

        String getShareSummary();

        void showShareDialog(String url, String title, String summary, byte[] thumbData);
    }
}
