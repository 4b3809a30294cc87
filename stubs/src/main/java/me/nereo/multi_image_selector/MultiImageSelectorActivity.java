// Stand-in for multi-image-selector's picker screen: lists the images under the DCIM and Pictures folders (and a camera row); answers their paths as extra "select_result".
package me.nereo.multi_image_selector;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class MultiImageSelectorActivity extends Activity {
    static final String EXTRA_SHOW_CAMERA = "show_camera";
    static final String EXTRA_MULTI = "multi";
    static final String EXTRA_COUNT = "count";
    static final String EXTRA_ORIGIN = "origin";
    public static final String EXTRA_RESULT = "select_result";
    private static final int REQUEST_CAMERA = 1;

    /** Parallel to the list rows; null is the camera row. */
    private final ArrayList<String> paths = new ArrayList<>();
    private ListView listView;
    private boolean multi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        multi = intent.getBooleanExtra(EXTRA_MULTI, false);
        final int count = intent.getIntExtra(EXTRA_COUNT, 9);
        ArrayList<String> labels = new ArrayList<>();
        if (intent.getBooleanExtra(EXTRA_SHOW_CAMERA, true)) {
            paths.add(null);
            labels.add("拍照");
        }
        // Images are found only by walking the DCIM and Pictures folders for .jpg, .jpeg, .png and
        // .gif names, where the library queries MediaStore for the device's images.
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM));
        collect(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES));
        for (int i = labels.size(); i < paths.size(); i++) {
            labels.add(new File(paths.get(i)).getName());
        }

        // Rows are plain file names in a list, with check boxes in multi mode, instead of the
        // library's thumbnail grid and folder picker.
        listView = new ListView(this);
        listView.setChoiceMode(multi ? ListView.CHOICE_MODE_MULTIPLE : ListView.CHOICE_MODE_NONE);
        listView.setAdapter(new ArrayAdapter<>(this, multi ? android.R.layout.simple_list_item_multiple_choice
                : android.R.layout.simple_list_item_1, labels));
        ArrayList<String> origin = intent.getStringArrayListExtra(EXTRA_ORIGIN);
        if (multi && origin != null) {
            for (String path : origin) {
                int position = paths.indexOf(path);
                if (position >= 0) {
                    listView.setItemChecked(position, true);
                }
            }
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (paths.get(position) == null) {
                    listView.setItemChecked(position, false);
                    try {
                        // No EXTRA_OUTPUT is given, so the camera app returns only a small
                        // thumbnail in the "data" extra, which onActivityResult saves; the library
                        // has the camera write the full photo to a file it creates.
                        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
                    } catch (ActivityNotFoundException e) {
                        Toast.makeText(MultiImageSelectorActivity.this, "没有相机应用", Toast.LENGTH_SHORT).show();
                    }
                } else if (!multi) {
                    finishWith(paths.get(position));
                } else if (listView.getCheckedItemCount() > count) {
                    listView.setItemChecked(position, false);
                    Toast.makeText(MultiImageSelectorActivity.this, "最多选择" + count + "张图片", Toast.LENGTH_SHORT).show();
                }
            }
        });

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (multi) {
            Button done = new Button(this);
            done.setText("完成");
            done.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishWith(null);
                }
            });
            layout.addView(done);
        }
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }

    private void collect(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            String name = file.getName().toLowerCase();
            if (file.isDirectory()) {
                collect(file);
            } else if (name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png") || name.endsWith(".gif")) {
                paths.add(file.getAbsolutePath());
            }
        }
    }

    /** Answers the checked rows plus extraPath (if not null). */
    private void finishWith(String extraPath) {
        ArrayList<String> result = new ArrayList<>();
        SparseBooleanArray checked = listView.getCheckedItemPositions();
        for (int i = 0; checked != null && i < checked.size(); i++) {
            if (checked.valueAt(i)) {
                result.add(paths.get(checked.keyAt(i)));
            }
        }
        if (extraPath != null) {
            result.add(extraPath);
        }
        setResult(RESULT_OK, new Intent().putStringArrayListExtra(EXTRA_RESULT, result));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA || resultCode != RESULT_OK || data == null || data.getExtras() == null) {
            return;
        }
        Bitmap bitmap = (Bitmap) data.getExtras().get("data");
        if (bitmap == null) {
            return;
        }
        File file = new File(getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir(),
                "camera_" + System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            finishWith(file.getAbsolutePath());
        } catch (IOException e) {
            Toast.makeText(this, "无法保存照片", Toast.LENGTH_SHORT).show();
        }
    }
}
