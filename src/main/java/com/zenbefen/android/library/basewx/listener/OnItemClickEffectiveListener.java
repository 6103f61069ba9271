/*
 * Wraps an item-click listener so that clicks within 500 ms of the last accepted one are dropped.
 * Its static timestamp is shared by all instances of this class and kept apart from the click
 * listener's timestamp.
 */
package com.zenbefen.android.library.basewx.listener;

import android.view.View;
import android.widget.AdapterView;

public abstract class OnItemClickEffectiveListener implements AdapterView.OnItemClickListener
{

	private static long lastClickTime;

	public static boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;

		// Only an accepted click updates the timestamp, so a burst of taps is measured from its
		// first accepted tap.
		if (timeD < 500)
		{
			return true;
		}
		else
		{
			lastClickTime = time;
			return false;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		if (!isFastDoubleClick())
		{
			onItemClickEffective(parent, view, position, id);
		}
	}

	public abstract void onItemClickEffective(AdapterView<?> parent, View view, int position, long id);
	
}
