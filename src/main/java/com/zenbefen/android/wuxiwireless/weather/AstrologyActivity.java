/*
 * Builds the grid from two parallel static arrays, one icon and one name per position, and
 * finishes as soon as a cell is tapped. The position is both written to local storage through
 * Util.save and returned as the activity result. Anything that reads either value must therefore
 * use this same order.
 */
package com.zenbefen.android.wuxiwireless.weather;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

/**
 * 星座选择：十二星座，顺序同WeatherFragment.getAstrologyDrawable；选中的序号存为"getAstrology"并返回index
 */
public class AstrologyActivity extends BaseDetailActivity {
	/**
	 * Must keep the same order and length as NAMES, since getView indexes both by position.
	 */
	private static final int[] ICONS = { R.drawable.weather_astrology_aquarius_2x, R.drawable.weather_astrology_pisces_2x,
			R.drawable.weather_astrology_aries_2x, R.drawable.weather_astrology_taurus_2x, R.drawable.weather_astrology_gemini_2x,
			R.drawable.weather_astrology_cancer_2x, R.drawable.weather_astrology_leo_2x, R.drawable.weather_astrology_virgo_2x,
			R.drawable.weather_astrology_libra_2x, R.drawable.weather_astrology_scorpio_2x,
			R.drawable.weather_astrology_sagittarius_2x, R.drawable.weather_astrology_capricorn_2x };
	/**
	 * getCount uses this array's length, so ICONS needs at least as many entries.
	 */
	private static final String[] NAMES = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.astrology_layout);
		setTitle("选择星座");
		GridView grid = (GridView) findViewById(R.id.astrology_grid);
		grid.setAdapter(new BaseAdapter() {
			@Override
			public int getCount() {
				return NAMES.length;
			}

			@Override
			public Object getItem(int position) {
				return NAMES[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Cells are plain TextViews; a recycled view is reused as it is, so each call sets
				// both its text and its icon again.
				TextView view = convertView == null ? new TextView(AstrologyActivity.this) : (TextView) convertView;
				view.setText(NAMES[position]);
				// Puts the icon above the text at its own intrinsic size.
				view.setCompoundDrawablesWithIntrinsicBounds(0, ICONS[position], 0, 0);
				return view;
			}
		});
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// fdb comes from the base activity. The position is stored as a string, so the
				// first sign is saved as "0".
				Util.save(fdb, DBListBean.class, String.valueOf(position), "getAstrology");
				// The result is set before finish() so the caller receives RESULT_OK with the
				// index; leaving by Back gives the default cancelled result instead.
				setResult(RESULT_OK, new Intent().putExtra("index", position));
				finish();
			}
		});
	}
}
