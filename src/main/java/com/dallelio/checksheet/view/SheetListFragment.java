/*
 * Shows the user's sheets in a swipeable, load-more list, opens an edit screen when a row is
 * tapped and deletes a sheet when the background revealed by a swipe is tapped. The base list
 * fragment loads data through the presenter from createListPresenter and draws rows through the
 * adapter from createAdapter, whose view holders bind each Sheet. A delete first asks for
 * confirmation, then shows a blocking progress dialog kept in a field and hands the row to the
 * delete presenter, which answers through onDeleteSuccess or onDeleteFailure. A successful delete
 * and a RESULT_OK return from the edit screen both reload the list through onRefresh.
 */
package com.dallelio.checksheet.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallelio.checkitem.CheckItemCategory;
import com.dallelio.checkitem.CheckItemsManagerUtils;
import com.dallelio.checksheet.EditSheetActivity;
import com.dallelio.checksheet.R;
import com.dallelio.checksheet.model.Sheet;
import com.dallelio.checksheet.presenter.DeleteSheetPresenter;
import com.dallelio.checksheet.presenter.SheetListPresenter;
import com.dallelio.easy.commons.utils.EasyDateUtils;
import com.dallelio.easy.core.fragment.ListFragmentSupport;
import com.dallelio.easy.core.presenter.ListPresenterSupport;
import com.dallelio.easy.core.view.BindableViewHolder;
import com.dallelio.easy.core.view.ListAdapterSupport;
import com.dallelio.easy.core.view.LoadMoreAdapter;
import com.dallelio.easy.core.widget.DividerItemDecoration;
import com.dallelio.easy.core.widget.EasyRecyclerView;
import com.dallelio.easy.core.widget.SwipeLayout;
import com.dallelio.easy.core.widget.SwipeListHelper;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class SheetListFragment extends ListFragmentSupport<List<Sheet>, Sheet, BindableViewHolder<Sheet>>
        implements DeleteSheetPresenter.DeleteSheetView {

    /**
     * Request code for the edit screen, matched in onActivityResult so only results from that
     * screen trigger a reload.
     */
    public static final int EDIT_SHEET_REQUEST = 30;

    public SheetListFragment() {
    }

    /**
     * Built in onViewCreated from the base class's recyclerView; every SheetViewHolder constructor
     * registers its row's swipe layout here, so rows must not be created before the view exists.
     */
    private SwipeListHelper swipeListHelper;

    private DeleteSheetPresenter deleteSheetPresenter;
    /**
     * Assigned when a delete is confirmed and dismissed by either delete callback, but only if it
     * is still showing; a retry from the failure snackbar does not show it again.
     */
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onViewCreated so it already exists when any row offers a
        // delete.
        deleteSheetPresenter = new DeleteSheetPresenter(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        swipeListHelper = new SwipeListHelper(recyclerView);
    }

    @Override
    protected void addItemDecoration(EasyRecyclerView recyclerView) {
        recyclerView.addItemDecoration(new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL));

    }

    @Override
    protected ListPresenterSupport<List<Sheet>, Sheet> createListPresenter() {
        return new SheetListPresenter(this);

    }

    @Override
    protected ListAdapterSupport<List<Sheet>, Sheet, BindableViewHolder<Sheet>> createAdapter() {
        return new SheetListAdapter(getBaseContext());

    }

    @Override
    public void showItemDetail(int position, Sheet item) {
        final Intent intent = new Intent(getBaseContext(), EditSheetActivity.class);
        // Passes the tapped sheet to the edit screen under the "sheet" key.
        intent.putExtra("sheet", item);
        startActivityForResult(intent, EDIT_SHEET_REQUEST);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK return reloads the list; a cancelled edit leaves the current rows as
        // they are.
        if (requestCode == EDIT_SHEET_REQUEST && resultCode == Activity.RESULT_OK) {
            onRefresh();

        }

    }

    /**
     * Badge colours for categories, picked by category id modulo the 15 entries; for example id 17
     * gives 17 % 15 = 2, the third colour.
     */
    public static final int[] colors = new int[]{
            Color.parseColor("#4BAE4F"),
            Color.parseColor("#8AC249"),
            Color.parseColor("#CCDB38"),
            Color.parseColor("#FEC006"),
            Color.parseColor("#2095F2"),
            Color.parseColor("#02A8F3"),
            Color.parseColor("#00BBD3"),
            Color.parseColor("#009587"),
            Color.parseColor("#FE9700"),
            Color.parseColor("#FE5621"),
            Color.parseColor("#785447"),
            Color.parseColor("#9D9D9D"),
            Color.parseColor("#5F7C8A"),
            Color.parseColor("#E61D61"),
            Color.parseColor("#9B26AF")
    };

    /**
     * Inner rather than static because it uses the fragment's swipeListHelper, listPresenter,
     * deleteSheetPresenter and progressDialog.
     */
    public class SheetViewHolder extends BindableViewHolder<Sheet> {

        private final TextView categoryLogoView;
        private final TextView categoryView;
        private final TextView checkDateView;
        private final TextView tagsView;
        private final View backgroundView;

        public SheetViewHolder(View itemView) {
            super(itemView);
            categoryLogoView = (TextView) itemView.findViewById(R.id.category_logo);
            categoryView = (TextView) itemView.findViewById(R.id.category);
            checkDateView = (TextView) itemView.findViewById(R.id.check_date);
            tagsView = (TextView) itemView.findViewById(R.id.tags);
            backgroundView = itemView.findViewById(R.id.background);

            // Registers this row's swipe layout once per holder, not per bind, so a recycled view
            // is not registered again.
            swipeListHelper.bind((SwipeLayout) itemView.findViewById(R.id.swipe_layout));
        }

        @Override
        public void bindView(final int position, final Sheet item) {

            // The lookup may return null; the label and the two-letter badge are then blank and
            // the badge background is not set.
            final CheckItemCategory category =
                    CheckItemsManagerUtils.getCategory(item.category_id);
            if (category != null) {
                // StringUtils.substring keeps at most the first two characters, and a label
                // shorter than two is returned whole instead of throwing.
                categoryLogoView.setText(StringUtils.substring(category.getLabel(), 0, 2));
            } else {
                categoryLogoView.setText("");
            }

            categoryView.setText(category != null ? category.getLabel() : "");
            checkDateView.setText(EasyDateUtils.formatDate(item.check_date));
            // Tags are shown on one line, separated by ", ".
            tagsView.setText(StringUtils.join(item.tags, ", "));

            if (category != null) {
                final int color = colors[category.getId() % colors.length];
                categoryLogoView.setBackgroundColor(color);
            }

            // Listeners are set again on every bind so they capture this binding's position and
            // item rather than those of an earlier sheet shown in the same recycled view.
            itemView.findViewById(R.id.foreground).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listPresenter.onClickItem(position, item);
                }
            });


            // The background sits under the swipeable foreground; tapping it asks for confirmation
            // before any delete starts.
            backgroundView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle("确认删除吗？")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Indeterminate and not cancelable, so the user cannot act on
                                    // the list until a delete callback dismisses it.
                                    progressDialog = ProgressDialog.show(getContext(), null, "正在删除化验单……", true, false);
                                    deleteSheetPresenter.deleteSheet(position, item);
                                }
                            })
                            .setNegativeButton("返回", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }).show();
                }
            });
        }


    }


    /**
     * Supplies the sheet rows to the load-more list; each row is inflated here and bound by
     * SheetViewHolder.
     */
    public class SheetListAdapter extends LoadMoreAdapter<Sheet> {

        public SheetListAdapter(Context context) {
            super(context);
        }

        @Override
        protected BindableViewHolder<Sheet> onCreateAdapterItemViewHolder
                (ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches the row itself.
            View itemView = inflater.inflate(R.layout.fragment_sheet_list_item, parent, false);
            return new SheetViewHolder(itemView);
        }

    }

    /**
     * Dismisses the progress dialog and offers a retry that calls deleteSheet again with the same
     * position and sheet.
     */
    @Override
    public void onDeleteFailure(final int position, final Sheet sheet) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

        final Snackbar snackbar = Snackbar.make(recyclerView, "删除失败", Snackbar.LENGTH_SHORT);
        snackbar.setAction("重试", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSheetPresenter.deleteSheet(position, sheet);
            }
        });
        snackbar.show();
    }

    /**
     * After dismissing the progress dialog, reloads the whole list through onRefresh rather than
     * removing the single row.
     */
    @Override
    public void onDeleteSuccess(int position, Sheet sheet) {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        Snackbar.make(recyclerView, "删除成功", Snackbar.LENGTH_SHORT).show();
        onRefresh();
    }

    @Override
    protected String getEmptyText() {
        // Text the base list fragment shows when there are no sheets.
        return "亲，还没有上传过化验单哦，点击“+“上传化验单";
    }
}
