/*
 * Lets the user write a new topic with a title, body text and up to eight local images, then
 * publish it through AddTopicPresenter. The presenter is created with this fragment as its view
 * and reads the title, content, images and forum id back through the getters. It reports the
 * outcome to onAddTopicSuccess or onAddTopicFailure. Images come from a multi-image picker that
 * runs only after a permission check, and the inner adapter shows the picked paths followed by an
 * add tile. A progress dialog opened by the publish action stays up until one of the two callbacks
 * dismisses it.
 */
package com.dallelio.community.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.dallelio.community.Constants;
import com.dallelio.community.R;
import com.dallelio.community.presenter.AddTopicPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.tools.PermissionHelper;
import com.dallelio.easy.core.view.BindableViewHolder;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelector;

public class AddTopicFragment extends BaseFragment implements AddTopicPresenter.AddTopicView {
    private static final int REQUEST_IMAGE = 1;
    private static final int REQUEST_PERMISSION_CODE = 10003;

    private RecyclerView imagesGridView;
    private AddTopicPresenter addTopicPresenter;
    private EditText titleView;
    private EditText contentView;
    private ProgressDialog progressDialog;
    private PermissionHelper permissionHelper;
    private ImagesAdapter imagesAdapter;
    private View addPhotoButton;

    /**
     * Shared by the add button, the grid's add tile and the permission callback, so the picker
     * always opens the same way. The current selection is handed to the picker through origin, and
     * count(8) matches the adapter's eight-tile limit.
     */
    private Runnable addPhotoTask = new Runnable() {
        @Override
        public void run() {
            MultiImageSelector.create(getContext())
                    .showCamera(true)
                    .count(8)
                    .multi()
                    .origin(imagesAdapter.getImages())
                    .start(AddTopicFragment.this, REQUEST_IMAGE);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Created in onCreate so the permission flow is ready before any click can reach addPhoto.
        permissionHelper = new PermissionHelper(this, new Handler());
        // The presenter exists before the views are inflated, so it must not call getTitle,
        // getContent or getImages before onViewCreated has run.
        addTopicPresenter = new AddTopicPresenter(getContext(), this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_topic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleView = findView(R.id.title);
        contentView = findView(R.id.content);
        addPhotoButton = findView(R.id.add_photo);
        addPhotoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addPhoto();
            }
        });
        imagesGridView = findView(R.id.images_grid_view);
        // Four columns, so a full set of eight images fills two rows.
        GridLayoutManager layout = new GridLayoutManager(getContext(), 4);
        imagesGridView.setLayoutManager(layout);

        // Starts empty, so the grid first shows only the add tile.
        imagesAdapter = new ImagesAdapter(getBaseContext(), new ArrayList<String>(0));
        imagesGridView.setAdapter(imagesAdapter);
    }

    private void addPhoto() {
        // Runs addPhotoTask straight away when the permissions are held; otherwise a request is
        // made with REQUEST_PERMISSION_CODE and the result comes back to
        // onRequestPermissionsResult.
        permissionHelper.runWithCheckPermissions(Constants.REQUIRE_PERMISSIONS,
                addPhotoTask, "上传图片需要拍照和访问相册的权限", REQUEST_PERMISSION_CODE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only this fragment's own request code is handled, so unrelated permission results are
        // ignored here.
        if (REQUEST_PERMISSION_CODE == requestCode) {
            permissionHelper.runWithCheckRequestPermissionResult(Constants.REQUIRE_PERMISSIONS,
                    addPhotoButton, "应用没有拍照或访问相册权限，请授权！", addPhotoTask);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_IMAGE) {
            if (resultCode == Activity.RESULT_OK) {
                // The picker returns the whole selection, including any images passed in through
                // origin, so it replaces the adapter's list rather than adding to it. A result
                // other than RESULT_OK leaves the current images unchanged.
                List<String> images = data.getStringArrayListExtra("select_result");
                imagesAdapter.setImages(images);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.add_topic, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = false;
        // Only the publish item is consumed here; every other item falls through to the base
        // class.
        switch (item.getItemId()) {
            case R.id.publish:
                addTopic();
                consumed = true;
                break;
            default:
                consumed = super.onOptionsItemSelected(item);
                break;
        }
        return consumed;
    }

    private void addTopic() {
        // The dialog is not cancelable, so it blocks the screen until a presenter callback
        // dismisses it.
        progressDialog = ProgressDialog.show(getContext(), null, "帖子提交中……", false, false);
        addTopicPresenter.addTopic();
    }

    /**
     * The forum id is stored in the arguments Bundle, which Android keeps across fragment
     * re-creation; getForumId reads it back for the presenter.
     */
    public static Fragment createFragment(long forumId) {
        AddTopicFragment fragment = new AddTopicFragment();
        Bundle args = new Bundle();
        args.putLong("forumId", forumId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public String getTitle() {
        return titleView.getText().toString();
    }

    @Override
    public String getContent() {
        return contentView.getText().toString();
    }

    @Override
    public List<String> getImages() {
        // Returns the adapter's copy, so the presenter cannot change the list the grid is showing.
        return imagesAdapter.getImages();
    }

    @Override
    public void onAddTopicSuccess() {
        progressDialog.dismiss();
        Toast.makeText(getBaseContext(), "发表新帖成功！", Toast.LENGTH_SHORT).show();
        // RESULT_OK lets the launching screen know that a topic was added before this activity
        // closes.
        getActivity().setResult(Activity.RESULT_OK);
        getActivity().finish();
    }

    @Override
    public void onAddTopicFailure() {
        progressDialog.dismiss();
        Snackbar snackbar = Snackbar.make(imagesGridView, "发表新帖失败，请重试！", Snackbar.LENGTH_SHORT);
        // The retry action calls the presenter again with the current title, content and images.
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addTopicPresenter.addTopic();
            }
        });
        snackbar.show();
    }

    @Override
    public long getForumId() {
        return getArguments().getLong("forumId");
    }

    /**
     * Items are the image paths in order, plus one trailing add tile while fewer than eight images
     * are present.
     */
    class ImagesAdapter extends RecyclerView.Adapter<BindableViewHolder<String>> {
        public static final int IMAGE_TYPE = 1;
        public static final int ADD_IMAGE_TYPE = 2;
        private LayoutInflater inflater;
        private List<String> images;

        public ImagesAdapter(Context context, List<String> images) {
            if (images != null) {
                this.images = images;
            } else {
                this.images = new ArrayList<>(0);
            }
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getItemViewType(int position) {
            // Every position past the last image is the add tile, for example position 3 when
            // three images are held.
            return position < images.size() ? IMAGE_TYPE : ADD_IMAGE_TYPE;
        }

        @Override
        public BindableViewHolder<String> onCreateViewHolder(ViewGroup parent, int viewType) {
            // Both view types use the same layout; the holder type decides what is drawn in it.
            View view = inflater.inflate(R.layout.fragment_add_topic_image_item, parent, false);
            return viewType == IMAGE_TYPE ? new ImageViewHolder(view) : new AddImageViewHolder(view);
        }

        @Override
        public void onBindViewHolder(BindableViewHolder<String> holder, int position) {
            // The add tile is bound with a null path because it has no image.
            holder.bindView(position, position < images.size() ? images.get(position) : null);
        }

        @Override
        public int getItemCount() {
            // For example, three images give four items (three images and the add tile), while
            // eight images give exactly eight and no add tile.
            return images.size() < 8 ? images.size() + 1 : images.size();
        }

        public void setImages(List<String> images) {
            if (images != null) {
                this.images = images;
            } else {
                this.images = new ArrayList<>(0);
            }
            notifyDataSetChanged();
        }

        public ArrayList<String> getImages() {
            // Returns a new list each time, so callers such as the picker and the presenter cannot
            // change the adapter's contents.
            return new ArrayList<>(this.images);
        }

        public void removeImage(String image) {
            // Removes the first entry equal to the path, then redraws the whole grid, so a later
            // add tile shifts into place.
            images.remove(image);
            notifyDataSetChanged();
        }
    }

    class ImageViewHolder extends BindableViewHolder<String> {

        public ImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position, final String image) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The stored values are local file paths, so the file scheme is prefixed to form a URI
            // that ImageLoader can load.
            ImageLoader.getInstance().displayImage("file://" + image, imageView);
            itemView.findViewById(R.id.delete_button).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The path is captured at bind time, so the click deletes the image this
                    // holder was last bound to.
                    imagesAdapter.removeImage(image);
                }
            });
            // The tile itself does nothing when tapped; only its delete button reacts.
            itemView.setClickable(false);
        }
    }

    class AddImageViewHolder extends BindableViewHolder<String> {

        public AddImageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        public void bindView(int position, String image) {
            ImageView imageView = (ImageView) itemView.findViewById(R.id.image);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setImageResource(R.drawable.add_photo);
            // Hiding the delete button is safe to leave in place, because RecyclerView reuses a
            // holder only for the same view type, so this view never becomes an image tile.
            itemView.findViewById(R.id.delete_button).setVisibility(View.GONE);
            itemView.setClickable(true);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addPhoto();
                }
            });
        }
    }
}
