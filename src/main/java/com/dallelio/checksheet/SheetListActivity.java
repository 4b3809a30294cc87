/*
 * Shows the user's check sheet list and drives adding a sheet from a photo. Each resume sends a
 * user without a valid account to the login screen, and the login result either finishes this
 * activity or refreshes the list. The floating button opens the photo picker only after the camera
 * and storage permissions are checked. The chosen image path goes to EditSheetActivity, and a
 * confirmed edit refreshes the list. Each launch uses a distinct request code so onActivityResult
 * can tell the results apart.
 */
package com.dallelio.checksheet;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.dallelio.account.LoginActivity;
import com.dallelio.account.service.AccountManager;
import com.dallelio.checksheet.view.SheetListFragment;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.core.activity.ToolbarActivity;
import com.dallelio.easy.core.tools.PermissionHelper;
import com.dallelio.easy.core.widget.EasyFloatingActionButton;

import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class SheetListActivity extends ToolbarActivity {
    public static final int LOGIN_REQUEST = 3;
    private static final int REQUEST_ADD_SHEET = 2;
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_PERMISSION_CODE = 1000;
    /**
     * Set in createFragment and refreshed after a successful login or a saved sheet.
     */
    private SheetListFragment sheetListFragment;
    private PermissionHelper permissionHelper;
    /**
     * Kept from initRightActionButton as the anchor view for the permission and reselect messages,
     * so it must be set before those messages appear.
     */
    private EasyFloatingActionButton rightActionButton;
    /**
     * Opens the image selector in single-pick mode with a camera option; its result comes back
     * under REQUEST_IMAGE.
     */
    private Runnable selectPhotoTask = new Runnable() {
        @Override
        public void run() {
            MultiImageSelector.create(getBaseContext())
                    // 是否显示相机
                    .showCamera(true)
                    // 单选模式
                    .single()
                    .start(SheetListActivity.this, REQUEST_IMAGE);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        permissionHelper = new PermissionHelper(this, new Handler());
    }

    @Override
    protected void onResume() {
        super.onResume();
        //如果是未登录状态，则跳转到登录界面
        if (!isFinishing() && !AccountManager.getInstance().getAccount().isValid()) {
            Toast.makeText(this, "亲，拍拍化验单需要登录方可使用哦", Toast.LENGTH_SHORT).show();
            Intent intent = new Intent(this,LoginActivity.class);
            startActivityForResult(intent, LOGIN_REQUEST);
        }
    }

    @Override
    protected Fragment createFragment() {
        sheetListFragment = new SheetListFragment();
        return sheetListFragment;
    }

    @Override
    protected void initRightActionButton(EasyFloatingActionButton rightActionButton) {
        super.initRightActionButton(rightActionButton);
        this.rightActionButton=rightActionButton;
        enableFab(rightActionButton);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void rightActionButtonOnClick(View v) {
        super.rightActionButtonOnClick(v);
        // The request code passed here is the one onRequestPermissionsResult matches before
        // handing the grant result back to the helper with the same task.
        permissionHelper.runWithCheckPermissions(Constants.REQUIRE_PERMISSIONS,selectPhotoTask,"上传化验单功能需要拍照和访问相册的权限",REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode==REQUEST_PERMISSION_CODE){
            permissionHelper.runWithCheckRequestPermissionResult(Constants.REQUIRE_PERMISSIONS,rightActionButton,"应用没有拍照或访问相册权限，请授权！",selectPhotoTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == LOGIN_REQUEST) {
            if (!AccountManager.getInstance().isValid()) {
                finish();
            }else {
                sheetListFragment.onRefresh();
            }
        }else if (requestCode == REQUEST_IMAGE) {
                if (resultCode == RESULT_OK) {
                    //图片处理
                    List<String> path = data.getStringArrayListExtra("select_result");
                    if (CollectionUtils.isEmpty(path)) {
                        Snackbar.make(rightActionButton, "请重新选择化验单！", Snackbar.LENGTH_SHORT).show();
                        return;
                    } else {
                        Intent intent = new Intent(getBaseContext(),EditSheetActivity.class);
                        intent.putExtra("image",path.get(0));
                        startActivityForResult(intent,REQUEST_ADD_SHEET);
                    }
                }
        }else if (requestCode == REQUEST_ADD_SHEET){
            // Only a confirmed edit triggers a refresh; a cancelled one leaves the list as it is.
            if (resultCode==RESULT_OK){
                sheetListFragment.onRefresh();
            }
        }
    }
}
