/*
 * Describes one item type for MultiItemTypeAdapter: its layout, which items it accepts, and how it
 * binds them.
 */
package com.app.adapter.recycler.base;

/**
 * 多类型列表中的一种条目: 布局, 是否处理该数据, 绑定数据
 */
public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(ViewHolder holder, T t, int position);
}
