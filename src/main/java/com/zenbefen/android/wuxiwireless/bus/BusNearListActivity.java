/*
 * Place search screen: a keyword comes from the name extra at start, or from the input box through
 * the search button or Enter. It goes to the map SDK's PoiSearch, limited to Variable.CITY_NAME,
 * and each successful asynchronous result replaces the list adapter. Tapping a row returns that
 * place; the map button leaves with no result set. mPoiSearch is created in getViews and destroyed
 * in onDestroy.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;

/**
 * List form of BusNearMapActivity: searches places in the city by keyword (the "name" extra to
 * start with) and returns the tapped one with result code 100, "address" as a string and
 * "lat"/"lng" as doubles.
 */
public class BusNearListActivity extends BaseDetailActivity {

	private EditText mEditText;
	private ImageView mClearBtn, mToMapBtn;
	private TextView mSearchBtn;
	private ListView mListView;
	private PoiAdapter adapter;
	private PoiSearch mPoiSearch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_near_search_list);
		getViews();
		setListeners();
		// A missing or empty extra leaves the box blank and starts no search.
		String name = getIntent().getStringExtra("name");
		if (!TextUtils.isEmpty(name)) {
			mEditText.setText(name);
			search(name);
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("搜索位置");
	}

	private void getViews() {
		mEditText = (EditText) findViewById(R.id.near_search_list_input);
		mClearBtn = (ImageView) findViewById(R.id.near_search_list_input_clear_btn);
		mSearchBtn = (TextView) findViewById(R.id.near_search_list_input_search_btn);
		mListView = (ListView) findViewById(R.id.near_search_list);
		mToMapBtn = (ImageView) findViewById(R.id.near_search_list_list_to_map);

		mPoiSearch = PoiSearch.newInstance();
		mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {

			@Override
			public void onGetPoiResult(PoiResult result) {
				// A null result, an error or an empty list keeps the previous rows on screen and
				// only shows a toast.
				if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR && result.getAllPoi() != null
						&& result.getAllPoi().size() > 0) {
					// A new adapter for each result replaces the old list wholesale; adapter stays
					// null, and there are no rows, until the first successful search.
					adapter = new PoiAdapter(result.getAllPoi());
					mListView.setAdapter(adapter);
				} else {
					showToast("抱歉，未找到结果");
				}
			}

			@Override
			public void onGetPoiDetailResult(PoiDetailResult arg0) {

			}
		});
	}

	private void setListeners() {
		mClearBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mEditText.setText("");
			}
		});

		mSearchBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Util.hideSoftInput(v);
				search(mEditText.getText().toString());
			}
		});

		mEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Returning true consumes Enter so the box gets no new line; other keys go on to
				// the EditText.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					Util.hideSoftInput(v);
					search(mEditText.getText().toString());
					return true;
				}
				return false;
			}
		});

		// Back to the map without a choice.
		mToMapBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// adapter is the one currently set on mListView, so position indexes the same list
				// that was drawn.
				PoiInfo info = (PoiInfo) adapter.getItem(position);
				Intent intent = new Intent();
				intent.putExtra("address", info.address);
				intent.putExtra("lat", info.location.latitude);
				intent.putExtra("lng", info.location.longitude);
				// 100 rather than RESULT_OK, so a caller that checks only RESULT_OK would not see
				// this answer.
				setResult(100, intent);
				goBack();
			}
		});
	}

	private void search(String name) {
		// Only empty text is skipped; text is not trimmed, so blanks alone are still sent.
		if (!TextUtils.isEmpty(name)) {
			// The answer arrives later in onGetPoiResult, not as a return value.
			mPoiSearch.searchInCity((new PoiCitySearchOption()).keyword(name).city(Variable.CITY_NAME));
		}
	}

	@Override
	protected void onDestroy() {
		// Frees the search object that getViews created.
		mPoiSearch.destroy();
		super.onDestroy();
	}

	private class PoiAdapter extends BaseAdapter {
		private List<PoiInfo> list;

		public PoiAdapter(List<PoiInfo> list) {
			// Copies the SDK's list, so later changes to that list do not alter the rows.
			this.list = new ArrayList<PoiInfo>(list);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView name;
			if (convertView == null) {
				// Inflated with no parent, so the item root's XML layout params are not applied.
				convertView = getLayoutInflater().inflate(R.layout.bus_near_search_list_item, null);
				name = (TextView) convertView.findViewById(R.id.list_item_name);
				// The TextView is kept as the tag, so reused rows skip findViewById.
				convertView.setTag(name);
			} else {
				name = (TextView) convertView.getTag();
			}
			// Rows show the address only.
			name.setText(list.get(position).address);
			return convertView;
		}
	}
}
