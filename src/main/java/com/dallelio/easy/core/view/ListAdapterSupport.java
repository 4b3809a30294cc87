/*
 * Base RecyclerView adapter that holds a data object of type D and leaves reading it to subclasses
 * through getItem, getAdapterItemCount, isNotEmpty and addToDatas. Binding pulls each item with
 * getItem and passes it to the holder's bindView, and wires an item click listener when one is
 * set. Data arrives through refresh, which replaces everything, or addItems, which appends a page;
 * both also record noMoreData, which subclasses can read to show an end-of-list state.
 */
package com.dallelio.easy.core.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

/**
 * regular RecyclerView.Adapter 分成Header、Data和Footer，这里只管理Data部分
 * 通过abstract方法分离泛型技术。
 * D代表全部数据的类型；
 * T代表单条Item的类型；
 * VH代表ViewHolder，它自带bindView(Item)来绑定View和数据。
 *
 * 在这个基类里面清楚的分出两个接口
 * 1. UI的绑定 onCreateViewHolder() 和 onBindViewHolder()
 * 2. datas的绑定，和DataList的一些操作。
 */
public abstract class ListAdapterSupport<D, T, VH extends BindableViewHolder<T>> extends RecyclerView.Adapter<VH> {

    public static final int DEFAULT_VIEW_TYPE = 0;
    private D datas;
    private boolean noMoreData;
    protected Context context;
    protected final LayoutInflater inflater;

    private OnClickItemListener onClickItemListener;

    public interface OnClickItemListener<T>{
        public void onClickItem(View view, int position, T item);
    }

    public ListAdapterSupport(Context context, D datas) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // setDatas is overridable and runs here, before any subclass constructor body, so
        // overrides must not depend on subclass fields.
        this.setDatas(datas);
    }

    @Override
    public void onBindViewHolder(VH holder, final int position) {
        holder.bindView(position, getItem(position));
        if(onClickItemListener!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up again when the click happens, not when the row was
                    // bound.
                    onClickItemListener.onClickItem(v,position,getItem(position));
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        return DEFAULT_VIEW_TYPE;
    }

    @Override
    public int getItemCount() {
        return getAdapterItemCount();
    }

    /**
     * 这是入口方法，这里将会同时修改noMoreData和datas
     */
    public final void refresh(D datas, boolean noMoreData) {
        // Both fields are set before notifying so rows rebound by notifyDataSetChanged see the new
        // data and the new flag.
        setDatas(datas);
        this.noMoreData = noMoreData;
        this.notifyDataSetChanged();
    }

    protected void setDatas(D datas) {
        this.datas = datas;
    }

    public void setNoMoreData(boolean noMoreData) {
        this.noMoreData = noMoreData;
    }

    public boolean isNoMoreData() {
        return noMoreData;
    }

    public void setOnClickItemListener(OnClickItemListener onClickItemListener) {
        this.onClickItemListener = onClickItemListener;
    }

    /**
     * 在已有数据后面追加新数据，多用于分页。
     * @param newDatas 新的Datas
     * @param noMoreData 表示是否还有更多数据
     */
    public void addItems(D newDatas, boolean noMoreData) {
        if (datas == null) {
            // 第一次添加datas
            this.refresh(newDatas, noMoreData);
        } else {
            // 追加新的数据到原有size上
            int pos = this.getAdapterItemCount();
            this.noMoreData = noMoreData;
            // Example: with 10 items held and 5 appended, pos is 10 and the call is
            // notifyItemRangeInserted(10, 5); the range length comes from the count after
            // addToDatas, so it is 0 if that hook does not grow the data.
            if (isNotEmpty(newDatas)) {
                // 不是第一次
                addToDatas(datas, newDatas);
                // 如果有LoadingView，它应该已经被移动到列表的后面了
                this.notifyItemRangeInserted(pos, this.getAdapterItemCount() - pos);
            } else {
                this.notifyDataSetChanged(); // 并没有新的数据，可能需要改变LoadingView的状态
            }
        }
    }

    protected abstract boolean isNotEmpty(D datas);

    protected abstract T getItem(int position);

    protected abstract int getAdapterItemCount();

    protected abstract void addToDatas(D oldDatas, D newDatas);

    public D getDatas() {
        return datas;
    }
}
