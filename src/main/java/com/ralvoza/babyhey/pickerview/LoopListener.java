/*
 * Callback interface that receives the selected item's index as an int.
 */
package com.ralvoza.babyhey.pickerview;

/**
 * 选择后回调
 */
public interface LoopListener {

	void onItemSelect(int item);
}
