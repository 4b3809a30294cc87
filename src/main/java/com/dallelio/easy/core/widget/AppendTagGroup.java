/*
 * Tag group that lets the user type new tags: the last child is expected to be an InputTagView,
 * and committed tags are inserted just before it. Text is committed by the Enter key or by
 * clicking the group, through submitTag, which enforces a length limit and skips duplicates.
 * Deleting takes two steps: a tap, or Backspace on an empty input, first gives a tag the
 * mark-to-delete state, and a second one removes it. The normal, mark-to-delete and input states
 * can be set by callers and otherwise fall back to defaultState.
 */
package com.dallelio.easy.core.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelio.android.core.R;

import java.util.ArrayList;
import java.util.List;

public class AppendTagGroup extends TagGroup {

    /**
     * One shared listener for every normal tag, attached in createTagView.
     */
    private InternalTagClickListener mInternalTagClickListener = new InternalTagClickListener();

    /**
     * Black at half alpha (0x80) for the input hint when no attribute is given.
     */
    private static final int default_input_hint_color = Color.argb(0x80, 0x00, 0x00, 0x00);

    /**
     * Longest tag, in characters, that submitTag accepts unless atg_tagMaxLength overrides it.
     */
    private static final int default_tag_max_length = 18;

    private TagView.State normalState;

    private TagView.State markToDeleteState;

    private TagView.State inputTagViewState;

    private int inputHintColor;

    private int tagMaxLength = default_tag_max_length;

    public AppendTagGroup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Reads the same TagGroup styleable as the base; the array is recycled in finally so it is
        // released even if a lookup throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.TagGroup, defStyle, R.style.TagGroup);
        try {
            inputHintColor = typedArray.getColor(R.styleable.TagGroup_atg_inputHintColor, default_input_hint_color);
            tagMaxLength = typedArray.getInteger(R.styleable.TagGroup_atg_tagMaxLength, default_tag_max_length);
        } finally {
            typedArray.recycle();
        }
        // Adds the input box as the last child before any tags exist.
        appendInputTag();
        // Clicking the group itself commits the typed text.
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitTag();
            }
        });
    }


    public AppendTagGroup(Context context) {
        this(context, null);
    }

    public AppendTagGroup(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.tagGroupStyle);
    }

    public void submitTag() {
        final InputTagView inputTag = getInputTagView();
        // Does nothing when the last child is not an input view or its text is empty.
        if (inputTag != null && inputTag.isInputAvailable()) {
            String tag = inputTag.getText().toString();

            // Example: with the default limit 18, a 19-character entry shows a toast and stays in
            // the box for editing.
            if (tag.length() > tagMaxLength) {
                Toast.makeText(getContext(), "标签长度不能超过" + tagMaxLength + "个字符", Toast.LENGTH_SHORT).show();
                return;
            }

            List<String> tags = getTags();
            // A duplicate is discarded by clearing the box; nothing is appended and no listener
            // fires.
            if (tags.contains(tag)) {
                inputTag.setText("");
            } else {
                appendTag(tag, true);
                // The input view is removed and a new empty one added, since appendInputTag throws
                // while an input view is still last.
                removeView(inputTag);
                appendInputTag();
            }
        }
    }

    protected InputTagView getInputTagView() {
        // Looks only at the last child and returns null if it is not an InputTagView.
        final int inputTagIndex = getChildCount() - 1;
        TagView tagView = getTagViewAt(inputTagIndex);
        if (tagView instanceof InputTagView) {
            tagView = (InputTagView) tagView;
        } else {
            tagView = null;
        }
        return (InputTagView) tagView;
    }

    protected TagView getLastNormalTagView() {
        // Second-to-last child, the tag just before the input view.
        final int lastNormalTagIndex = getChildCount() - 2;
        return getTagViewAt(lastNormalTagIndex);
    }

    @Override
    public List<String> getTags() {
        int count = getChildCount();
        List<String> tagList = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            TagView tagView = getTagViewAt(i);
            // Skips the input view so typed but uncommitted text is not reported.
            if (!(tagView instanceof InputTagView)) {
                tagList.add(tagView.getText().toString());
            }
        }
        return tagList;
    }

    @Override
    public void setTags(String... tags) {
        super.setTags(tags);
        // Restores the input view after the base sets the tags; appendInputTag throws if an input
        // view is already last.
        appendInputTag();
    }

    @Override
    protected void appendTag(String tag, boolean notify) {
        TagView newTag = createTagView(tag);
        // Inserted at getChildCount() - 1, just before the input view, so the input stays last.
        addView(newTag, getChildCount() - 1,
                new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        if (notify) {
            mOnTagChangeListener.onAppend(this, tag);
        }
    }

    protected void appendInputTag() {
        appendInputTag(null);
    }

    protected void appendInputTag(String tag) {
        InputTagView previousInputTag = getInputTagView();
        if (previousInputTag != null) {
            // Guards the rule of a single input view, kept as the last child.
            throw new IllegalStateException("Already has a INPUT tag in group.");
        }

        final InputTagView inputTagView = createInputTagView(tag);
        inputTagView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Handles only an Enter key-down reported as IME_NULL; other editor actions fall
                // through unhandled.
                if (actionId == EditorInfo.IME_NULL && event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitTag();
                    return true;
                }
                return false;
            }
        });
        inputTagView.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Backspace on an empty box: the first press marks the last tag, the second
                // removes it; the event is consumed only when such a tag exists.
                if (keyCode == KeyEvent.KEYCODE_DEL
                        && event.getAction() == KeyEvent.ACTION_DOWN
                        && TextUtils.isEmpty(inputTagView.getText().toString())) {
                    TagView lastNormalTagView = getLastNormalTagView();
                    if (lastNormalTagView != null) {
                        // States are compared with equals, so the two-step delete needs distinct
                        // normal and mark-to-delete states.
                        if (lastNormalTagView.getState().equals(getMarkToDeleteState())) {
                            removeTagView(lastNormalTagView);
                        } else {
                            changeAllTagState(getNormalState(), inputTagView);
                            lastNormalTagView.setState(getMarkToDeleteState());
                        }
                        return true;
                    }
                }
                return false;
            }

        });
        inputTagView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit of the input text first runs changeAllTagState with the normal state,
                // so a pending delete mark is dropped while typing.
                changeAllTagState(getNormalState(), inputTagView);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        addView(inputTagView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @NonNull
    private InputTagView createInputTagView(CharSequence tag) {
        InputTagView inputTagView = new InputTagView(getContext());
        inputTagView.setText(tag);
        inputTagView.setHintTextColor(inputHintColor);
        // Uses the group's padding, text size (in pixels) and border width so the input matches
        // the tags.
        inputTagView.setPadding(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding);
        inputTagView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        inputTagView.setBorderStrokeWidth(borderStrokeWidth);
        inputTagView.setState(getInputTagViewState());
        return inputTagView;
    }

    @Override
    @NonNull
    protected TagView createTagView(CharSequence tag) {
        TagView newTag = super.createTagView(tag);
        // New tags start in the normal state and share the group's click listener for
        // mark-and-delete.
        newTag.setState(getNormalState());
        newTag.setOnClickListener(mInternalTagClickListener);
        return newTag;
    }

    public TagView.State getNormalState() {
        // Falls back to defaultState when unset; the other two state getters do the same.
        return normalState == null ? defaultState : normalState;
    }

    public void setNormalState(TagView.State normalState) {
        this.normalState = normalState;
    }

    public TagView.State getMarkToDeleteState() {
        return markToDeleteState == null ? defaultState : markToDeleteState;
    }

    public void setMarkToDeleteState(TagView.State markToDeleteState) {
        this.markToDeleteState = markToDeleteState;
    }

    public TagView.State getInputTagViewState() {
        return inputTagViewState == null ? defaultState : inputTagViewState;
    }

    public void setInputTagViewState(TagView.State inputTagViewState) {
        this.inputTagViewState = inputTagViewState;
    }

    class InternalTagClickListener implements OnClickListener {

        @Override
        public void onClick(View v) {
            TagView tagView = (TagView) v;
            // Clicks on the input view are ignored, including by mOnTagClickListener.
            if (!(tagView instanceof InputTagView)) {
                // A first tap marks a normal tag and a second tap removes it; mOnTagClickListener
                // is told after either step.
                if (tagView.getState().equals(getNormalState())) {
                    changeAllTagState(getNormalState(), getInputTagView());
                    tagView.setState(getMarkToDeleteState());
                } else if (tagView.getState().equals(getMarkToDeleteState())) {
                    removeTagView(tagView);
                }

                if (mOnTagClickListener != null) {
                    mOnTagClickListener.onTagClick(tagView);
                }
            }
        }
    }
}
