package com.zenbefen.android.wuxiwireless.shake.wheel;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Adapter interface for Wheel View
 */
public interface WheelViewAdapter {

	/**
	 * Register an observer that is called when DataSet changes
	 * @param observer DataSetObserver
	 */
	void registerDataSetObserver(DataSetObserver observer);
	
	/**
	 * Unregister an observer
	 * @param observer DataSetObserver
	 */
	void unregisterDataSetObserver(DataSetObserver observer);
	
	/**
     * Returns the latest version of item view. This method can change the contents of convertView.
	 * @param index the item index
	 * @param convertView the old item view
	 * @param parent the parrent view
	 * @return item view
	 */
	View getItem(int index, View convertView, ViewGroup parent);
	
	/**
	 * Get count of items
	 * @return item count
	 */
	int getItemsCount();

	/**
	 * Get view that is to be displayed if view is empty
     * @param convertView the old view to reuse if possible
     * @param parent the parent that this view will eventually be attached to
	 * @return empty view
	 */
	View getEmptyItem(View convertView, ViewGroup parent);

}
