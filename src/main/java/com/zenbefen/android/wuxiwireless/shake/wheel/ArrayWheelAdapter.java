package com.zenbefen.android.wuxiwireless.shake.wheel;

import android.content.Context;

/** 
 * Wheel adapter that support a number of either
 * numeric or string items
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {

	private T items[];
	
	/**
	 * Constructor
	 * @param context
	 * @param items items array
	 */
	public ArrayWheelAdapter(Context context, T items[]) {
	    super(context);
	    this.items = items;
	}
	
	@Override
	public CharSequence getItemText(int index) {
	    CharSequence text = null;
	    // An index outside 0..length-1, a null array or an empty array yields null instead of
	    // throwing.
	    if(items != null && items.length > 0 && index >= 0 && index < items.length) {
	        final T item = items[index];
	        if(item instanceof CharSequence) {
	            text = (CharSequence) item;
	        } else {
	            // A null element at a valid index throws a NullPointerException here.
	            text = item.toString();
	        }
	    }
	    return text;
	}

	@Override
	public int getItemsCount() {
		return (items != null && items.length > 0) ? items.length : 0;
	}
}
