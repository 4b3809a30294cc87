/*
 * Lets the user pick one of two gender options and hands each choice to a GenderEditPresenter,
 * built in onCreate from the int stored under ORIGIN_VALUE. The presenter's init runs only after
 * both option views are bound and their listeners attached. The remaining methods implement the
 * presenter's view interface: marking the chosen row, showing or closing a save progress dialog,
 * closing the activity with RESULT_OK, or toasting a failure.
 */
package com.dallelio.account.view;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.dallelio.account.Gender;
import com.dallelio.account.R;
import com.dallelio.account.presenter.GenderEditPresenter;
import com.dallelio.easy.core.fragment.BaseFragment;

public class GenderEditFragment extends BaseFragment implements GenderEditPresenter.GenderEditView {

    private TextView maleView;
    private TextView femaleView;
    private GenderEditPresenter presenter;
    private ProgressDialog progressDialog;

    /**
     * Argument key for the starting value; Bundle.getInt gives 0 when the key is absent.
     */
    public static final String ORIGIN_VALUE = "origin-value";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments must not be null here, so the fragment has to be created with an arguments
        // Bundle.
        int originValue = getArguments().getInt(ORIGIN_VALUE);
        presenter = new GenderEditPresenter(this, originValue);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gender_edit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        maleView = findView(R.id.male);
        femaleView = findView(R.id.female);
        maleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onMaleSelected();
            }
        });
        femaleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onFemaleSelected();
            }
        });

        // Runs last so both views exist and are wired before the presenter acts on the view.
        presenter.init();
    }

    @Override
    public void setOriginValue(int originValue) {
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size first; without this the check mark would have zero size.
        Drawable drawable = getResources().getDrawable(R.drawable.selected);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // Only Gender.MALE marks the male row; every other value marks the female row. For
        // example, MALE puts the check on the right of maleView and clears femaleView.
        if (originValue == Gender.MALE) {
            maleView.setCompoundDrawables(null, null, drawable, null);
            femaleView.setCompoundDrawables(null, null, null, null);
        }
        else {
            maleView.setCompoundDrawables(null, null, null, null);
            femaleView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    @Override
    public void showSaveSuccess() {
        // Skipped if the fragment is detached or the activity is already finishing; RESULT_OK
        // tells the starting activity the save succeeded.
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
        // Not cancelable, so back cannot close it; only dismissSaveProgress does.
        progressDialog = ProgressDialog.show(getContext(), null, "保存中……", false, false);
    }

    @Override
    public void dismissSaveProgress() {
        // Does nothing when no dialog was shown or it is already closed.
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }
}
