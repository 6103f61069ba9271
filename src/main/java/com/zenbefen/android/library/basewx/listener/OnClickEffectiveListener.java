/*
 * Wraps a click listener so that clicks within 500 ms of the last accepted click are dropped, and
 * only the rest reach onClickEffective.
 */
package com.zenbefen.android.library.basewx.listener;

import android.view.View;

public abstract class OnClickEffectiveListener implements View.OnClickListener
{

	/**
	 * Static, so one timestamp is shared by every instance of this class.
	 */
	private static long lastClickTime;

	public static boolean isFastDoubleClick()
	{
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;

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
	public void onClick(View v)
	{
		if (!isFastDoubleClick())
		{
			onClickEffective(v);
		}
	}

	public abstract void onClickEffective(View v);
}
