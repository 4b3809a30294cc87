/*
 * Shows an avatar image and lets the user replace it. The change menu item or showSelectAvatarView
 * opens a single-image picker with camera, the picked file is cropped to 512 × 512, and the crop
 * result is handed to ChangeAvatarPresenter. The presenter talks back through the ChangeAvatarView
 * methods here, which show a non-cancelable progress dialog, display the new avatar URL or show a
 * failure toast.
 */
package com.dallelio.account;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.account.presenter.ChangeAvatarPresenter;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.PreviewImageActivity;
import com.dallelio.easy.core.utils.ImageUtils;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import uk.co.senab.photoview.PhotoViewAttacher;

public class AvatarPreviewActivity extends PreviewImageActivity implements ChangeAvatarPresenter.ChangeAvatarView {

    /**
     * These request codes tell the picker and crop results apart in onActivityResult.
     */
    private static final int REQUEST_AVATAR = 1;
    private static final int REQUEST_CROP_AVATAR = 2;
    private ChangeAvatarPresenter changeAvatarPresenter;
    private ProgressDialog avatarProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        changeAvatarPresenter = new ChangeAvatarPresenter(this);
    }

    @Override
    protected void initPhotoViewAttacher(PhotoViewAttacher photoViewAttacher) {
        super.initPhotoViewAttacher(photoViewAttacher);
        // Zoom is off and the image is fitted inside the view, so the avatar shows whole.
        photoViewAttacher.setZoomable(false);
        photoViewAttacher.setScaleType(ImageView.ScaleType.FIT_CENTER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.avatar_preview, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.change) {
            MultiImageSelector.create(getBaseContext())
                    .showCamera(true)
                    .single()
                    .start(this, REQUEST_AVATAR);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void showNotLoginInfo() {

    }

    @Override
    public void showAvatarView(String avatarUrl) {

    }

    @Override
    public void showSelectAvatarView() {
        MultiImageSelector.create(getBaseContext())
                .showCamera(true)
                .single()
                .start(this, REQUEST_AVATAR);
    }

    @Override
    public void showUploadAvatarFailed() {
        Toast.makeText(this, "更新头像失败", Toast.LENGTH_LONG).show();
    }

    @Override
    public void showAvatar(String avatarUrl) {
        ImageLoader.getInstance().displayImage(avatarUrl, imageView);
        // RESULT_OK tells the activity that opened this one that the avatar was changed.
        setResult(RESULT_OK);
    }

    @Override
    public void showUpdateAvatarProgress() {
        // The user cannot cancel it, so it stays until dismissUpdateAvatarProgress closes it.
        avatarProgress = ProgressDialog.show(this, null, "头像更新中……", false, false);
    }

    @Override
    public void dismissUpdateAvatarProgress() {
        // Guards against a dialog that was never shown or is already closed.
        if (avatarProgress != null && avatarProgress.isShowing()) {
            avatarProgress.dismiss();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker or crop returns early, before data is read.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_AVATAR) {
            List<String> paths = data.getStringArrayListExtra("select_result");
            // Only the first path is used, matching the single-selection picker; an empty list
            // does nothing.
            if (!CollectionUtils.isEmpty(paths)) {
                final String avatarPath = paths.get(0);
                ImageUtils.cropPhoto(this, Uri.fromFile(new File(avatarPath)), 512, 512, REQUEST_CROP_AVATAR);
            }
        } else if (requestCode == REQUEST_CROP_AVATAR) {
            Bundle bundle = data.getExtras();
            // The crop output arrives in the result extras and is passed whole to the presenter.
            changeAvatarPresenter.onAvatarSelected(bundle);
        }
    }
}
