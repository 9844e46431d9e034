/*
 * Callback that receives the position of a clicked list item.
 */
package dev.ttx.common.listeners;

public interface OnItemClickListener {

    void onClick(int position);
}
