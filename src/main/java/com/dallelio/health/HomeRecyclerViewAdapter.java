/*
 * Backs the home grid with a fixed list of six tiles. Each tile is a map holding an image resource
 * id under "img", a title under "title" and the target activity class under "activity". Holders
 * bind the image and title, and a click launches the tile's activity from the adapter's context.
 * The knowledge tile is recognised by its image id and also receives a forum id and a forum title.
 */
package com.dallelio.health;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallelio.checkitem.activity.CheckRecordListActivity;
import com.dallelio.community.CategoriesActivity;
import com.dallelio.community.ForumActivity;
import com.dallelio.diary.DiaryListActivity;
import com.dallelio.health.tools.CcrCalculatorActivity;
import com.dallelio.healthplan.YsPlanActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.RecyclerViewHolder> {

    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<Map<String, Object>> mItemList;

    public HomeRecyclerViewAdapter(Context context) {
        this.mContext = context;
        this.mItemList = createItemList();
        this.mLayoutInflater = LayoutInflater.from(context);
    }

    /**
     * List order is grid order: with two columns, the first two tiles share the top row.
     */
    private List<Map<String, Object>> createItemList() {
        List<Map<String, Object>> data = new ArrayList<Map<String, Object>>(6);
        data.add(createMap(R.drawable.library, "肾病知识", ForumActivity.class));
        data.add(createMap(R.drawable.discussion, "K友圈", CategoriesActivity.class));
        data.add(createMap(R.drawable.record, "检查记录", CheckRecordListActivity.class));
        data.add(createMap(R.drawable.note, "康复笔记", DiaryListActivity.class));
        data.add(createMap(R.drawable.plan, "养肾计划", YsPlanActivity.class));
        data.add(createMap(R.drawable.calculator, "肌酐清除率", CcrCalculatorActivity.class));
        return data;
    }

    /**
     * These keys are shared with bindView and onGridItemClick. A renamed key makes those lookups
     * return null, and the Integer unboxing there throws.
     */
    private <T extends Activity> Map<String, Object> createMap(int imgId, String title, Class<T> activity) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put("img", imgId);
        map.put("title", title);
        map.put("activity", activity);
        return map;
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent the item root's layout attributes are ignored, and RecyclerView
        // supplies default layout params.
        View v = mLayoutInflater.inflate(R.layout.activity_home_grid_item, null);
        return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final RecyclerViewHolder holder, final int position) {
        holder.bindView(mItemList.get(position));
        // position is captured at bind time. The list is built once in the constructor and never
        // changed, so the captured index stays valid for the click.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGridItemClick(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemList.size();
    }

    private void onGridItemClick(int position) {
        Map<String, Object> itemData = mItemList.get(position);
        int imgId = (Integer) itemData.get("img");
        Class activity = (Class) itemData.get("activity");
        Intent intent = new Intent(mContext, activity);
        // The tile is identified by its image id, so any other tile using the library drawable
        // would receive the same extras.
        if (imgId == R.drawable.library) {
            // 1L makes this a long extra, so the receiver must read it with getLongExtra.
            intent.putExtra("forumId", 1L);
            intent.putExtra("forumTitle", "知识库");
        }
        // mContext is the Activity that HomeActivity passes in. A non-Activity context would need
        // FLAG_ACTIVITY_NEW_TASK to start an activity.
        mContext.startActivity(intent);
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView imgView;
        private final TextView titleView;

        public RecyclerViewHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.img);
            titleView = (TextView) itemView.findViewById(R.id.title);
        }

        public void bindView(Map<String, Object> data) {
            this.imgView.setImageResource((Integer) data.get("img"));
            this.titleView.setText((String) data.get("title"));
        }
    }
}
