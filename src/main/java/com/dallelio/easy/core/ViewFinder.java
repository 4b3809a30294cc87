/*
 * Looks up a view by id and returns it already cast to the caller's expected type.
 */
package com.dallelio.easy.core;

import android.view.View;

public interface ViewFinder {
    <T extends View> T findView(int id);
}
