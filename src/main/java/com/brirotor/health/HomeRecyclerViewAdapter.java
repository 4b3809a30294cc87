/*
 * Binds HomeMenuManager's shared tile list to grid cells, each showing an icon, a title and a red
 * dot decided by canShowRedDot. A click starts the tile's intent from the adapter's context and
 * then records the tile as shown. The dot only disappears on the next bind, for example when
 * HomeActivity calls notifyDataSetChanged in onResume.
 */
package com.brirotor.health;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

public class HomeRecyclerViewAdapter extends RecyclerView.Adapter<HomeRecyclerViewAdapter.RecyclerViewHolder> {
    private final Context mContext;
    private final LayoutInflater mLayoutInflater;
    private final List<HomeMenuManager.HomeMenu> homeMenuList;


    public HomeRecyclerViewAdapter(Context context) {
        mContext=context;
        mLayoutInflater= LayoutInflater.from(context);
        homeMenuList=HomeMenuManager.getInstance().getHomeMenuList();
    }

    @Override
    public RecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // With a null parent, the item root's own layout params are not applied. The RecyclerView
        // supplies default ones instead.
        View v=mLayoutInflater.inflate(R.layout.activity_home_grid_item, null);
       return new RecyclerViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerViewHolder holder, final int position) {
        holder.bindView(homeMenuList.get(position));

        // A fresh listener is set on every bind and captures that bind's position, replacing the
        // listener left by an earlier bind of the recycled view.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onGridItemClick(position);
            }
        });

    }

    @Override
    public int getItemCount() {
        return homeMenuList.size();
    }

    private void onGridItemClick(int position) {
        HomeMenuManager.HomeMenu homeMenu = homeMenuList.get(position);
        mContext.startActivity(homeMenu.createIntent(mContext));
        // Recorded after launching, so the tile keeps its dot while the new screen opens and loses
        // it when the grid next rebinds.
        homeMenu.makeShown(mContext);
    }

    static class RecyclerViewHolder extends RecyclerView.ViewHolder{
        private final ImageView imgView;
        private final TextView titleView;
        private final ImageView redDotView;
        public RecyclerViewHolder(View itemView) {
            super(itemView);
            imgView = (ImageView) itemView.findViewById(R.id.img);
            redDotView = (ImageView) itemView.findViewById(R.id.red_dot);
            titleView=(TextView) itemView.findViewById(R.id.title);
        }

        public void bindView(HomeMenuManager.HomeMenu menu){
            imgView.setImageResource(menu.imgDrawable);
            titleView.setText(menu.title);
            // Uses the item view's context to read the red-dot preferences.
            if (menu.canShowRedDot(imgView.getContext())) {
                redDotView.setVisibility(View.VISIBLE);
            } else {
                redDotView.setVisibility(View.GONE);
            }
        }
    }

}
