/*
 * Edits a nickname string in an EditText and saves it from the options menu, acting as view for a
 * NicknameEditPresenter. The presenter is built in onCreate from the string under ORIGIN_VALUE and
 * initialised only after the EditText is bound in onViewCreated. The save item calls doSave. The
 * view methods then let the presenter read the typed text, toast a validation message, show or
 * close a non-cancelable progress dialog, and end the activity with RESULT_OK or toast a failure.
 */
package com.dallelio.account.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.dallelio.account.R;
import com.dallelio.account.presenter.NicknameEditPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;

public class NicknameEditFragment extends BaseFragment implements NicknameEditPresenter.NicknameEditView {

    public static final String ORIGIN_VALUE = "origin-value";
    private EditText editText;
    private NicknameEditPresenter editorPresenter;

    private ProgressDialog progressDialog;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getString gives null if the key is missing, and getArguments itself must not be null.
        String originValue = getArguments().getString(ORIGIN_VALUE);
        editorPresenter = new NicknameEditPresenter(this, originValue);

        // Without this, onCreateOptionsMenu is never called and no save item appears.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_nickname_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = findView(R.id.edit_text);
        // Called after editText is bound, so a setOriginValue call made during init has a field to
        // write to.
        editorPresenter.init();
    }

    @Override
    public void setOriginValue(String originValue) {
        editText.setText(originValue);
    }

    @Override
    public String getNewValue() {
        // Raw typed text, not trimmed.
        return editText.getText().toString();
    }

    @Override
    public void showNewValueInvalidMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSaveSuccess() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void showSaveFailure(String reason) {
        // A null reason falls back to a fixed built-in message.
        Toast.makeText(getContext(), reason == null ? "保存失败，请重试" : reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSaveProgress() {
        progressDialog = ProgressDialog.show(getContext(), null, "保存中……", false, false);
    }

    @Override
    public void dismissSaveProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.editor_menu, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            editorPresenter.doSave();
            // Returning true consumes the click; other items go to the default handling.
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
