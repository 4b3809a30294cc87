/*
 * Lets the user edit a list of tags: an editable group holds the chosen tags while a second group
 * shows default tags that can be toggled in and out of it. The two groups are kept in step, since
 * adding or deleting a tag in the edit group recolours the matching default tag and tapping a
 * default tag adds it to or removes it from the edit group. createFragment supplies the existing
 * and default tags as arguments, and the save menu item commits pending input, returns the tags as
 * the "tags" extra with RESULT_OK and finishes the host activity.
 */
package com.dallelio.checksheet.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.dallelio.checksheet.R;
import com.dallelio.easy.core.fragment.BaseFragment;
import com.dallelio.easy.core.widget.AppendTagGroup;
import com.dallelio.easy.core.widget.TagGroup;
import com.dallelio.easy.core.widget.TagView;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签编辑页面
 * 使用方法createFragment创建的fragment编辑完毕以后，会返回Activity的result：
 * 包括编辑后的标签："tags"
 *
 */
public class TagEditFragment extends BaseFragment {

    /**
     * SELECTED_STATE uses the same three colours with the second and third swapped.
     */
    public static final TagView.State WAIT_DELETE_STATE = new TagView.DefaultState(
            Color.rgb(0x49, 0xc1, 0x20),
            Color.rgb(0x49, 0xc1, 0x20),
            Color.rgb(255, 255, 255)
    );

    public static final TagView.State SELECTED_STATE = new TagView.DefaultState(
            Color.rgb(0x49, 0xc1, 0x20),
            Color.rgb(255, 255, 255),
            Color.rgb(0x49, 0xc1, 0x20)
    );

    /**
     * WAIT_SELECT_STATE and INPUT_TAG_VIEW_STATE hold identical colour values.
     */
    public static final TagView.State WAIT_SELECT_STATE = new TagView.DefaultState(
            Color.rgb(0xaa,0xaa ,0xaa),
            Color.rgb(255, 255, 255),
            Color.argb(0xde, 0, 0, 0)
    );

    public static final TagView.State INPUT_TAG_VIEW_STATE = new TagView.DefaultState(
            Color.rgb(0xaa, 0xaa, 0xaa),
            Color.rgb(255, 255, 255),
            Color.argb(0xde, 0, 0, 0)
    );

    /**
     * Both lists are copied into ArrayLists so they can be stored as Serializable arguments; a
     * null list throws a NullPointerException in the ArrayList constructor.
     */
    public static Fragment createFragment(List<String> existTags, List<String> defaultTags) {
        TagEditFragment fragment = new TagEditFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("existTags", new ArrayList<String>(existTags));
        bundle.putSerializable("defaultTags", new ArrayList<String>(defaultTags));
        fragment.setArguments(bundle);
        return fragment;
    }

    private AppendTagGroup mEditTagGroup;
    private TagGroup mDefaultTagGroup;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onCreateOptionsMenu is called and the save item appears.
        setHasOptionsMenu(true);

    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_tag_edit, container, false);

    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mEditTagGroup = findView(R.id.edit_tag_group);
        mEditTagGroup.setNormalState(SELECTED_STATE);
        mEditTagGroup.setMarkToDeleteState(WAIT_DELETE_STATE);
        mEditTagGroup.setInputTagViewState(INPUT_TAG_VIEW_STATE);
        // Unchecked cast of the list stored by createFragment; the same list seeds the edit group
        // and marks which default tags start selected.
        List<String> tags = (List<String>) getArguments().getSerializable("existTags");
        mEditTagGroup.setTags(tags);

        mDefaultTagGroup = findView(R.id.default_tag_group);
        mDefaultTagGroup.setTags(getDefaultTags());
        // Every default tag is reset to the unselected state first and only then are the existing
        // tags marked selected; in the other order the reset would overwrite the selection.
        mDefaultTagGroup.changeAllTagState(WAIT_SELECT_STATE);
        mDefaultTagGroup.changeTagsState(tags, SELECTED_STATE);

        mEditTagGroup.setOnTagChangeListener(new TagGroup.OnTagChangeListener() {
            @Override
            public void onAppend(TagGroup tagGroup, String tag) {
                mDefaultTagGroup.changeTagState(tag, SELECTED_STATE);
            }

            @Override
            public void onDelete(TagGroup tagGroup, String tag) {
                mDefaultTagGroup.changeTagState(tag, WAIT_SELECT_STATE);
            }
        });

        mDefaultTagGroup.setOnTagClickListener(new TagGroup.OnTagClickListener() {
            @Override
            public void onTagClick(TagView tag) {
                String tagText = tag.getText().toString();
                // Toggles the tag: present in the edit group means remove it and grey it out,
                // absent means add it and mark it selected.
                if (mEditTagGroup.containTag(tagText)) {
                    mEditTagGroup.removeTag(tagText);
                    tag.setState(WAIT_SELECT_STATE);
                } else {
                    mEditTagGroup.addTag(tagText);
                    tag.setState(SELECTED_STATE);
                }
            }
        });
    }


    /**
     * 获取默认的标签，由createFragment传入
     */
    public List<String> getDefaultTags() {
        return (List<String>) getArguments().getSerializable("defaultTags");
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.edit_tag, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnValue;
        int id = item.getItemId();
        if (id ==  R.id.save) {
            Intent intent = new Intent();
            // submitTag runs before getTags so whatever it commits from the input is part of the
            // returned list.
            mEditTagGroup.submitTag();
            // Copied into an ArrayList so it can travel as a Serializable extra.
            intent.putExtra("tags", new ArrayList<String>(mEditTagGroup.getTags()));
            getActivity().setResult(Activity.RESULT_OK, intent);
            getActivity().finish();
            returnValue = true;
        } else {
            // Any other menu item is passed to the base class, whose answer is returned.
            returnValue = super.onOptionsItemSelected(item);
        }
        return returnValue;
    }


}
