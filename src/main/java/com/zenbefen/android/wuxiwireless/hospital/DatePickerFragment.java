/*
 * Dialog fragment that opens a DatePickerDialog on today's date and passes the chosen date to the
 * listener set with setOnPickDateListener; with no listener, the choice is dropped.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

/**
 * 日期选择框；选定后把年、月(1-12)、日交给OnPickDate。
 */
public class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public interface OnPickDate {
		void onPick(int year, int monthOfYear, int dayOfMonth);
	}

	private OnPickDate onPickDate;

	public void setOnPickDateListener(OnPickDate onPickDate) {
		this.onPickDate = onPickDate;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
		if (onPickDate != null) {
			// DatePicker months run from 0 to 11, so adding 1 turns December's 11 into 12.
			onPickDate.onPick(year, month + 1, dayOfMonth);
		}
	}
}
