/*
 * Edits a phone number as text and saves it from the options menu for a PhoneEditPresenter, which
 * uses this fragment as its view. onCreate reads the starting string from ORIGIN_VALUE and builds
 * the presenter. onViewCreated binds the EditText before calling init, so the field is ready
 * first. Choosing the save item runs doSave. The view methods then surface validation or failure
 * toasts and a blocking progress dialog, and on success they return RESULT_OK and finish the
 * activity.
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
import com.dallelio.account.presenter.PhoneEditPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;

public class PhoneEditFragment extends BaseFragment implements PhoneEditPresenter.PhoneEditView {

    private EditText editText;
    private PhoneEditPresenter editorPresenter;
    private ProgressDialog progressDialog;

    public static final String ORIGIN_VALUE = "origin-value";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs an arguments Bundle; a missing key gives null, which setText shows as an empty
        // field.
        String originValue = getArguments().getString(ORIGIN_VALUE);
        editorPresenter = new PhoneEditPresenter(this, originValue);

        // Registers the fragment for options-menu callbacks; otherwise editor_menu is never
        // inflated.
        setHasOptionsMenu(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_phone_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        editText = findView(R.id.edit_text);
        editorPresenter.init();
    }

    @Override
    public void setOriginValue(String originValue) {
        editText.setText(originValue);
    }

    @Override
    public String getNewValue() {
        // Returned untrimmed; no format check on the number is done here.
        return editText.getText().toString();
    }

    @Override
    public void showNewValueInvalidMessage(String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSaveSuccess() {
        // No result is set if the activity is gone or finishing; otherwise RESULT_OK reaches the
        // caller before the screen closes.
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().setResult(Activity.RESULT_OK);
            getActivity().finish();
        }
    }

    @Override
    public void showSaveFailure(String reason) {
        Toast.makeText(getContext(), reason == null ? "保存失败，请重试" : reason, Toast.LENGTH_LONG).show();
    }

    @Override
    public void showSaveProgress() {
        // Cannot be cancelled by the user, so only dismissSaveProgress closes it.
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
        // Only the save item is handled; anything else falls through to the superclass.
        if (item.getItemId() == R.id.save) {
            editorPresenter.doSave();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
