/*
 * Base fragment that gives subclasses a per-class Remember store, analytics page tracking, and
 * small view, context and argument helpers. onCreate builds the Remember under the class's simple
 * name. onResume and onPause report page start and end to Baidu StatService and Umeng
 * MobclickAgent under that same name, so overriding subclasses must call super to keep both in
 * step.
 */
package com.dallelio.easy.core.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.umeng.analytics.MobclickAgent;
import com.dallelio.easy.core.Remember;
import com.dallelio.easy.core.ViewFinder;

public class BaseFragment extends Fragment implements ViewFinder {

    protected Remember remember;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        remember = new Remember(getBaseContext(), this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();
        StatService.onResume(this);
        MobclickAgent.onPageStart(this.getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatService.onPause(this);
        MobclickAgent.onPageEnd(this.getClass().getSimpleName());
    }

    @Override
    public <T extends View> T findView(int id) {
        // Works only while the fragment has a view, since getView returns null before onCreateView
        // and after the view is destroyed; the cast is unchecked, so a wrong T fails at the
        // caller.
        return (T) getView().findViewById(id);
    }

    /**
     * Returns null once the fragment is detached, which lets showToast skip the toast instead of
     * failing.
     */
    public Context getBaseContext() {
        FragmentActivity activity = getActivity();
        return activity != null ? activity.getBaseContext() : null;
    }

    protected void showToast(String message) {
        Context context = getBaseContext();
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The cast is unchecked and T is chosen by the caller; the fragment must have been given
     * arguments.
     */
    protected <T> T getSerializableArgument(String key) {
        return (T) getArguments().getSerializable(key);
    }
}
