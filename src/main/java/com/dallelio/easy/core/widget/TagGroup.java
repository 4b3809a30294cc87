/*
 * Shows a list of strings as TagView children that flow left to right and wrap into rows. The
 * constructor resolves text size, spacing, padding and border width from XML attributes once, and
 * createTagView applies them to each new tag; a tag's text is what every lookup, removal and state
 * change matches on. onMeasure and onLayout use the same wrap test, so the measured height fits
 * the rows that get placed. Clicks on any tag go through one shared listener to
 * OnTagClickListener.
 */
package com.dallelio.easy.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import com.dallelio.android.core.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class TagGroup extends ViewGroup {

    /**
     * Receives clicks on the tags of this group, registered with
     * {@link #setOnTagClickListener(OnTagClickListener)}.
     */
    public interface OnTagClickListener {
        void onTagClick(TagView tag);
    }

    /**
     * onAppend fires from addTag and onDelete from removeTag; setTags fires neither, even for the
     * tags it removes.
     */
    public interface OnTagChangeListener {
        void onAppend(TagGroup tagGroup, String tag);

        void onDelete(TagGroup tagGroup, String tag);
    }

    protected OnTagClickListener mOnTagClickListener;
    protected OnTagChangeListener mOnTagChangeListener;
    /**
     * One shared instance is set on every tag by createTagView, so the cast in onClick sees only
     * TagViews.
     */
    private InternalTagClickListener mInternalTagClickListener = new InternalTagClickListener();

    /**
     * Given to each tag when it is created; setDefaultState later does not restyle tags that
     * already exist.
     */
    protected TagView.State defaultState = new TagView.DefaultState(Color.rgb(0xaa, 0xaa, 0xaa)
            , Color.rgb(0xff, 0xff, 0xff), Color.argb(222, 0x00, 0x00, 0x00));
    protected float textSize;
    protected int horizontalSpacing;
    protected int verticalSpacing;
    protected int horizontalPadding;
    protected int verticalPadding;
    protected float borderStrokeWidth;

    class InternalTagClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            TagView tagView = (TagView) v;
            if (mOnTagClickListener != null) {
                mOnTagClickListener.onTagClick(tagView);
            }
        }

    }

    public TagGroup(Context context) {
        this(context, null);
    }

    public TagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tagGroupStyle);
    }

    public TagGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Fallbacks used when neither the XML, the theme attribute nor R.style.TagGroup supplies a
        // value; they scale by current display metrics, so at density 2 the 8dp horizontal spacing
        // becomes 16px.
        final float default_text_size = sp2px(13f);
        final float default_horizontal_spacing = dp2px(8f);
        final float default_vertical_spacing = dp2px(4f);
        final float default_horizontal_padding = dp2px(12f);
        final float default_vertical_padding = dp2px(3f);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TagGroup, defStyle
                , R.style.TagGroup);
        try {
            textSize = a.getDimension(R.styleable.TagGroup_atg_textSize, default_text_size);
            horizontalSpacing = (int) a.getDimension(R.styleable.TagGroup_atg_horizontalSpacing
                    , default_horizontal_spacing);
            verticalSpacing = (int) a.getDimension(R.styleable.TagGroup_atg_verticalSpacing
                    , default_vertical_spacing);
            horizontalPadding = (int) a.getDimension(R.styleable.TagGroup_atg_horizontalPadding
                    , default_horizontal_padding);
            verticalPadding = (int) a.getDimension(R.styleable.TagGroup_atg_verticalPadding
                    , default_vertical_padding);
            borderStrokeWidth = a.getDimension(R.styleable.TagGroup_atg_borderStrokeWidth, 0.5f);

        } finally {
            a.recycle();
        }
    }

    /**
     * Texts in child order; every child is assumed to be a TagView, since getTagViewAt casts. A
     * duplicate added through setTags appears once per copy.
     */
    public List<String> getTags() {
        int count = getChildCount();
        List<String> tagList = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            TagView tagView = getTagViewAt(i);
            tagList.add(tagView.getText().toString());
        }
        return tagList;
    }

    public final void setTags(List<String> tagList) {
        setTags(tagList.toArray(new String[tagList.size()]));
    }

    /**
     * Replaces all tags without notifying OnTagChangeListener and without dropping duplicates:
     * setTags("a", "a") yields two tags.
     */
    public void setTags(String... tags) {
        removeAllViews();
        for (String tag : tags) {
            appendTag(tag, false);
        }
    }

    protected TagView getTagViewAt(int index) {
        return (TagView) getChildAt(index);
    }

    protected void appendTag(String tag, boolean fireListener) {
        TagView newTag = createTagView(tag);
        addView(newTag, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (fireListener && mOnTagChangeListener != null) {
            mOnTagChangeListener.onAppend(this, tag);
        }
    }

    @NonNull
    protected TagView createTagView(CharSequence tag) {
        TagView newTag = new TagView(getContext());
        newTag.setText(tag);
        newTag.setOnClickListener(mInternalTagClickListener);
        newTag.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        newTag.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        newTag.setState(getDefaultState());
        newTag.setBorderStrokeWidth(borderStrokeWidth);
        return newTag;
    }

    public boolean containTag(String tag) {
        return getTags().contains(tag);
    }

    public void removeTag(String tag) {
        // Only the first tag with matching text is removed; an unknown tag gives null and nothing
        // happens.
        TagView tagView = findTagView(tag);
        removeTagView(tagView);
    }

    protected void removeTagView(TagView tagView) {
        if (tagView != null) {
            removeView(tagView);
            if (mOnTagChangeListener != null) {
                mOnTagChangeListener.onDelete(this, tagView.getText().toString());
            }
        }
    }

    public void addTag(String tag) {
        List<String> tags = getTags();
        if (!tags.contains(tag)) {
            appendTag(tag, true);
        }
    }

    protected TagView findTagView(String tag) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TagView tagView = getTagViewAt(i);
            // StringUtils.equals accepts null, so passing null returns null instead of throwing.
            if (StringUtils.equals(tagView.getText().toString(), tag)) {
                return tagView;
            }
        }
        return null;
    }

    public void changeTagState(String tag, TagView.State state) {
        TagView tagView = findTagView(tag);
        if (tagView != null) {
            tagView.setState(state);
        }
    }

    public void changeAllTagState(TagView.State state, TagView... excludes) {
        // With no excludes the list is empty and every tag gets the state; exclusion uses
        // List.contains, so it rests on TagView equality.
        List<TagView> excludeTagViews = Arrays.asList(excludes);
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TagView tagView = getTagViewAt(i);
            if (!excludeTagViews.contains(tagView)) {
                tagView.setState(state);
            }
        }
    }

    public void setOnTagClickListener(OnTagClickListener l) {
        this.mOnTagClickListener = l;
    }

    public void setOnTagChangeListener(OnTagChangeListener onTagChangeListener) {
        mOnTagChangeListener = onTagChangeListener;
    }

    public TagView.State getDefaultState() {
        return defaultState;
    }

    public void setDefaultState(TagView.State defaultState) {
        this.defaultState = defaultState;
    }

    /**
     * Unlike changeTagState, which changes only the first match, this changes every tag whose text
     * is in the list, duplicates included.
     */
    public void changeTagsState(List<String> tags, TagView.State state) {
        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            TagView tagView = getTagViewAt(i);
            if (tags.contains(tagView.getText().toString())) {
                tagView.setState(state);
            }
        }
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Used for children declared in XML, so they get TagGroup.LayoutParams.
        return new TagGroup.LayoutParams(getContext(), attrs);
    }

    /**
     * Layout parameters
     */
    public static class LayoutParams extends ViewGroup.LayoutParams {

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Computes height with the same wrap rule as onLayout: a child starts a new row when the
        // running row width, which already holds the spacing after the previous child, plus its
        // width exceeds the width inside the padding. Example with inner width 300,
        // horizontalSpacing 16, verticalSpacing 8 and three 120x40 tags: widths run 120, then
        // 136+120=256, then 272+120=392>300, so the third wraps and height becomes 48; the last
        // row adds 48 more, giving 96 plus vertical padding.
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        int yPadding = getPaddingBottom() + getPaddingTop();

        // Measure all of our children appropriately, this is the children
        // call Measure!
        measureChildren(widthMeasureSpec, heightMeasureSpec);

        int height = 0;
        int rowWidth = 0;

        int count = getChildCount();
        int realWidthSize = widthSize - getPaddingRight() - getPaddingLeft();
        int childHeight = 0;
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int childWidth = child.getMeasuredWidth();
            childHeight = child.getMeasuredHeight();

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            rowWidth += childWidth;
            if (rowWidth > realWidthSize) { // 需要换行
                rowWidth = childWidth; // 新的一行从当前子View的宽度开始
                // Each row's height is taken from the child that starts it, not from the tallest
                // child in the row.
                height += verticalSpacing + childHeight; // 累加Item间的垂直间距到高度中去
            }

            rowWidth += horizontalSpacing; // 累加Item间的水平间距
        }
        // The last row adds verticalSpacing plus the height last read in the loop, so with
        // equal-height tags n rows add n times (spacing + height); with no children only
        // verticalSpacing is added.
        height += verticalSpacing + childHeight; // 累加最后一行Item的高度到整个ViewGroup高度中去
        // Width always takes the spec size whatever its mode; height uses the computed value
        // unless the spec is EXACTLY, and is not clamped to an AT_MOST limit.
        height += yPadding; // 累加上、下Padding

        // Report our final dimensions.
        setMeasuredDimension(widthSize, heightMode == MeasureSpec.EXACTLY ? heightSize : height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Places tags from the top-left padding corner with the same wrap test as onMeasure, so
        // rows match the measured height; GONE children take no space.
        final int parentLeft = getPaddingLeft();
        final int parentRight = r - l - getPaddingRight();

        final int parentTop = getPaddingTop();

        int childLeft = parentLeft;
        int childTop = parentTop;
        int childRight;
        int childBottom;

        int count = getChildCount();

        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            int width = child.getMeasuredWidth();
            int height = child.getMeasuredHeight();

            if (child.getVisibility() == View.GONE) {
                continue;
            }

            if (childLeft + width > parentRight) { // Next line
                childLeft = parentLeft;
                childTop += verticalSpacing + height;
            }

            childRight = childLeft + width;
            childBottom = childTop + height;

            child.layout(childLeft, childTop, childRight, childBottom);

            // Spacing follows every placed child, but the wrap test counts only the next child's
            // width, so a tag may end flush with the right padding.
            childLeft += width + horizontalSpacing;
        }
    }

    public float dp2px(float dp) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    /**
     * Unlike dp2px, this also applies the user's font scale.
     */
    public float sp2px(float spValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, getResources()
                .getDisplayMetrics());
    }

}
