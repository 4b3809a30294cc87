/*
 * Screen for creating or editing one check sheet, acting as the view for both EditSheetPresenter
 * and DeleteSheetPresenter. The arguments built by createFragment decide the mode: a serialized
 * Sheet means edit, an image path means new, and isNew controls whether the delete menu item is
 * shown. Taps on the read-only fields launch pickers or other activities, whose results come back
 * through onActivityResult and are forwarded to the presenter, which then calls the show methods
 * here. Save and delete open a non-cancelable progress dialog that the failure callbacks dismiss,
 * while success finishes the host activity with RESULT_OK.
 */
package com.dallelio.checksheet.view;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.activity.CheckItemCategorySelectActivity;
import com.dallelio.checksheet.Constants;
import com.dallelio.checksheet.R;
import com.dallelio.checksheet.TagEditActivity;
import com.dallelio.checksheet.model.Sheet;
import com.dallelio.checksheet.presenter.DeleteSheetPresenter;
import com.dallelio.checksheet.presenter.EditSheetPresenter;
import com.dallelio.easy.commons.utils.CollectionUtils;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.core.PreviewImageActivity;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.tools.PermissionHelper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

import org.apache.commons.lang3.StringUtils;

public class EditSheetFragment extends BaseFragment implements EditSheetPresenter.EditSheetView, DeleteSheetPresenter.DeleteSheetView{

    private PermissionHelper permissionHelper;
    private static final int REQUEST_PERMISSION_CODE = 1001;
    /**
     * Request codes that onActivityResult uses to tell replies apart; each value must stay
     * distinct from the others.
     */
    public final static int EDIT_TAG_REQUEST = 300;
    public final static int CATEGORY_SELECT_REQUEST = 30;
    public final static int REQUEST_IMAGE = 3;
    private EditSheetPresenter editSheetPresenter;
    private DeleteSheetPresenter deleteSheetPresenter;
    private ImageView imageView;
    private EditText categoryView;
    private EditText checkedDateView;
    private EditText hospitalView;
    private EditText tagsView;
    private EditText commentView;
    /**
     * Created by both save and delete; dismissProgressDialog closes whichever was opened last.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // A sheet argument takes priority; the image argument is read only when no sheet was
        // passed, which is how createFragment(String) sets things up.
        Sheet sheet = (Sheet) getArguments().getSerializable("sheet");
        if (sheet != null) {
            editSheetPresenter = new EditSheetPresenter(getContext(), this,
                    sheet);
        } else {
            String imageUrl = getArguments().getString("image");
            editSheetPresenter = new EditSheetPresenter(getContext(), this,
                    imageUrl);
        }
        deleteSheetPresenter = new DeleteSheetPresenter(this);

        permissionHelper = new PermissionHelper(this, new Handler());
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_eidt_sheet, container,
                false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        imageView = findView(R.id.image);
        categoryView = findView(R.id.category);
        checkedDateView = findView(R.id.check_date);
        hospitalView = findView(R.id.hospital);
        tagsView = findView(R.id.tags);
        commentView = findView(R.id.comment);

        // TYPE_NULL keeps the keyboard from opening on these three fields, so they are filled only
        // through the pickers their click listeners launch.
        categoryView.setInputType(InputType.TYPE_NULL);
        checkedDateView.setInputType(InputType.TYPE_NULL);
        tagsView.setInputType(InputType.TYPE_NULL);
        categoryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(getBaseContext(),
                        CheckItemCategorySelectActivity.class), CATEGORY_SELECT_REQUEST);
            }
        });
        checkedDateView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSheetPresenter.chooseCheckedDate();
            }
        });
        tagsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSheetPresenter.editTags();
            }
        });
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editSheetPresenter.previewImage();
            }
        });
        // Runs after the fields are found and their listeners set, since the presenter immediately
        // calls the show methods that write into these fields.
        editSheetPresenter.onViewCreated();
        // The delete_button view starts the image chooser; deleting the sheet is done from the
        // options menu.
        chooseImageView = findView(R.id.delete_button);
        chooseImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseImage();
            }
        });
    }

    /**
     * PermissionHelper is given the photo task and REQUEST_PERMISSION_CODE; replies to a
     * permission request carrying that code are passed back to it in onRequestPermissionsResult.
     */
    private void chooseImage() {
        permissionHelper.runWithCheckPermissions(Constants.REQUIRE_PERMISSIONS,
                selectPhotoTask,
                "上传化验单功能需要拍照和访问相册的权限",
                REQUEST_PERMISSION_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[],
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            permissionHelper.runWithCheckRequestPermissionResult(
                    Constants.REQUIRE_PERMISSIONS,
                    chooseImageView,
                    "应用没有拍照或访问相册权限，请授权！",
                    selectPhotoTask);
        }
    }
    /**
     * Opens the image selector in single-pick mode with a camera option; the picked path comes
     * back under REQUEST_IMAGE.
     */
    private Runnable selectPhotoTask = new Runnable() {
        @Override
        public void run() {
            MultiImageSelector.create(getBaseContext())
                    .showCamera(true)
                    .single()
                    .start(EditSheetFragment.this, REQUEST_IMAGE);
        }
    };
    private View chooseImageView;

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_sheet, menu);
        // Defaults to true when the argument is absent, so the delete item stays hidden unless
        // createFragment(Sheet) marked the sheet as existing.
        boolean isNew = getArguments().getBoolean("isNew", true);
        menu.findItem(R.id.delete_sheet).setVisible(!isNew);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        if(item.getItemId() == R.id.save_sheet) {
            // Shown before addSheet because that call can reach showNoCategoryError synchronously,
            // which dismisses it; on the upload path the dialog stays until a later callback.
            progressDialog = ProgressDialog.show(getContext(), null,
                    "正在保存化验单……", true, false);
            editSheetPresenter.addSheet();
        } else if (item.getItemId() == R.id.delete_sheet) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("确认删除吗？")
                    .setPositiveButton("确定", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            progressDialog = ProgressDialog.show(getContext(), null,
                                    "正在删除化验单……", true, false);
                            // The delete callbacks in this class ignore the position, so 0 has no
                            // effect here.
                            deleteSheetPresenter.deleteSheet(0, editSheetPresenter.getSheet());
                        }
                    })
                    .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Pickers closed without a choice return another result code and leave the sheet
        // unchanged. Category and tags come back as serializable extras, the image as a string
        // list of which only the first entry is used.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == CATEGORY_SELECT_REQUEST) {
                CheckItemCategory category = (CheckItemCategory) data
                        .getSerializableExtra("category");
                editSheetPresenter.onCategoryChanged(category);
            } else if(requestCode == EDIT_TAG_REQUEST) {
                List<String> tags = (List<String>) data
                        .getSerializableExtra("tags");
                editSheetPresenter.onTagsChanged(tags);
            } else if (requestCode == REQUEST_IMAGE) {
                List<String> images = data
                        .getStringArrayListExtra("select_result");
                if (!CollectionUtils.isEmpty(images)) {
                    refreshImage(images.get(0));
                }
            }
        }
    }

    @Override
    public void showCheckedDate(Date checkedDate) {
        checkedDateView.setText(EasyDateUtils.formatDate(checkedDate));
    }

    @Override
    public void showCategory(CheckItemCategory category) {
        if (category == null) {
            categoryView.setText("");
        } else {
            categoryView.setText(category.getLabel());
        }
    }

    @Override
    public void showHospital(String hospital) {
        hospitalView.setText(hospital);
    }

    @Override
    public void showTags(List<String> tags) {
        // Joins with commas, so a list holding a and b shows as "a,b".
        tagsView.setText(StringUtils.join(tags, ","));
    }

    @Override
    public void showComment(String comment) {
        commentView.setText(comment);
    }

    @Override
    public void showImage(String imageUrl) {
        if (imageUrl.startsWith("http")) {
            ImageLoader.getInstance().displayImage(imageUrl, imageView);
        } else {
            ImageLoader.getInstance().displayImage("file://" + imageUrl,
                    imageView);
        }
    }

    @Override
    public void showChooseCheckedDateView(int year, int month, int day) {
        // The month is zero-based on both sides, matching what chooseCheckedDate reads from
        // Calendar.
        new DatePickerDialog(getContext(), listener, year, month, day).show();
    }

    @Override
    public void showEditTagsView(List<String> tags, List<String> defaultTags) {
        Intent intent = new Intent(getBaseContext(), TagEditActivity.class);
        // Both lists are copied into ArrayLists for the editor; the edited tags return under
        // EDIT_TAG_REQUEST and replace the sheet's list.
        intent.putExtra("existTags", new ArrayList<String>(tags));
        intent.putExtra("defaultTags", new ArrayList<String>(defaultTags));
        startActivityForResult(intent, EDIT_TAG_REQUEST);
    }

    @Override
    public void showAddFailure() {
        // Upload and HTTP callbacks can arrive after the user has left, so a missing or finishing
        // activity ends the call without touching the UI.
        if(getActivity() == null || getActivity().isFinishing()) {
            return ;
        }
        dismissProgressDialog();
        Toast.makeText(getContext(), "保存失败，请重试！", Toast.LENGTH_SHORT).show();
    }

    private void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showAddSuccess() {
        if(getActivity() == null || getActivity().isFinishing()) {
            return ;
        }
        // Finishes the host activity with RESULT_OK so the screen that started it can see the save
        // went through.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public String getHospital() {
        return hospitalView.getText().toString();
    }

    @Override
    public String getComment() {
        return commentView.getText().toString();
    }

    @Override
    public void showPreviewImageView(String url) {
        Intent intent = new Intent(getContext(), PreviewImageActivity.class);
        intent.putExtra("image_url", url);
        startActivity(intent);
    }

    @Override
    public void showNoCategoryError() {
        // Dismisses the save dialog opened in onOptionsItemSelected and marks the category field;
        // no toast is shown for this case.
        dismissProgressDialog();
        categoryView.setError("请选择合适的化验单类别");
    }

    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog
            .OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            editSheetPresenter.onCheckedDateChanged(year, monthOfYear,
                    dayOfMonth);
        }
    };

    /**
     * Entry point for a newly picked image path; the presenter stores it as sheet.url and displays
     * it, and addSheet later uploads it as long as it does not start with "http".
     */
    public void refreshImage(String imageUrl) {
        editSheetPresenter.onImageChanged(imageUrl);
    }

    /**
     * New-sheet mode: only the image path is stored, and isNew keeps the delete menu item hidden.
     */
    public static EditSheetFragment createFragment(String image) {
        EditSheetFragment fragment = new EditSheetFragment();
        Bundle args = new Bundle();
        args.putString("image", image);
        args.putBoolean("isNew", true);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Edit mode: the existing sheet goes into the arguments, and isNew false makes the delete item
     * visible.
     */
    public static EditSheetFragment createFragment(Sheet sheet) {
        EditSheetFragment fragment = new EditSheetFragment();
        Bundle args = new Bundle();
        args.putSerializable("sheet", sheet);
        args.putBoolean("isNew", false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onDeleteFailure(int position, Sheet sheet) {
        // Same guard as showAddFailure: a result arriving after the screen is gone is dropped.
        if(getActivity() == null || getActivity().isFinishing()) {
            return ;
        }
        dismissProgressDialog();
        Toast.makeText(getContext(), "删除失败，请重试", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onDeleteSuccess(int position, Sheet sheet) {
        if(getActivity() == null || getActivity().isFinishing()) {
            return ;
        }
        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }
}
