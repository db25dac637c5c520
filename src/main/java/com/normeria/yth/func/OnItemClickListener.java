/*
 * Callback that gets the index of a clicked item.
 */
package com.normeria.yth.func;

/**
 * 单击事件监听器
 *
 */
public interface OnItemClickListener {
    void onItemClick(int index);
}
