/*
 * Small View helpers for reading a float from an EditText, finding a typed child, writing a
 * value's text into a TextView, and hit-testing a screen point.
 */
package com.dallelio.easy.core.utils;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

public class ViewUtils {

    public static float getValue(EditText editText, float defaultValue) {
        String input = editText.getText().toString();
        float value;
        try {
            // Empty or non-numeric text such as "abc" gives defaultValue; "1e3" parses to 1000.
            value = Float.parseFloat(input);
        } catch (NumberFormatException ex) {
            value = defaultValue;
        }
        return value;
    }

    public static <T extends View> T findViewFromParent(View parent, int id) {
        // Unchecked cast: a wrong T surfaces as ClassCastException at the caller's assignment, and
        // an unknown id gives null.
        return (T) parent.findViewById(id);
    }


    //TODO: 如果支持 ImageView 请考虑重命名
    public static void bind(View parent, int viewId, Object value) {
        View view = parent.findViewById(viewId);
        if (view != null) {
            // null becomes empty text, so the view is cleared rather than showing "null".
            String valueText = "";
            if (value != null) {
                valueText = value.toString();
            }

            if (view instanceof TextView) {
                TextView textView = (TextView) view;
                textView.setText(valueText);
            } else if (view instanceof ImageView) {
            }
        }
    }

    /**
     * 判断点击事件的坐标在否在当前view 内
     *
     * @param view
     * @param x
     * @param y
     * @return
     */
    public static boolean isInView(View view, int x, int y) {
        // 得到当前View的位置
        int location[] = new int[2];
        // The view's position is screen-absolute, so x and y must be too; right and bottom edges
        // are excluded, e.g. a 100-wide view at x 50 contains 50 to 149.
        view.getLocationOnScreen(location);
        int viewx = location[0];
        int viewy = location[1];
        // 判断point是否在View的矩形内
        return x >= viewx && x < (viewx + view.getWidth()) && y >= viewy
                && y < (viewy + view.getHeight());
    }

}
