/*
 * Three-step list picker driven by province and city. With both null it lists the top-level keys,
 * after one tap the keys under that province, after two the array under that city, and the third
 * tap returns the joined names with RESULT_OK. The whole raw file is parsed once in onCreate, and
 * OrderedField keeps the file's key order in the lists.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * 选择省、市、区：依次从res/raw/groupbuy_area（{省:{市:[区]}}）中选，返回address="省,市,区"
 */
public class GroupBuySelectAddressActivity extends BaseActivity {

	private ListView mListView;
	private JSONObject mAreas;
	private String province;
	private String city;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mListView = new ListView(this);
		setContentView(mListView);
		actionBar.setTitle("选择地区");
		// The delimiter \A matches only the start of input, so next() reads the whole stream as
		// one token.
		mAreas = JSON.parseObject(new Scanner(getResources().openRawResource(R.raw.groupbuy_area), "UTF-8")
				.useDelimiter("\\A").next(), Feature.OrderedField);
		show(new ArrayList<String>(mAreas.keySet()));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String name = (String) parent.getItemAtPosition(position);
				// The step a tap belongs to is known only from which of province and city are
				// still null; there is no way back up a level.
				if (province == null) {
					province = name;
					show(new ArrayList<String>(mAreas.getJSONObject(province).keySet()));
				} else if (city == null) {
					city = name;
					show(mAreas.getJSONObject(province).getJSONArray(city).toJavaList(String.class));
				} else {
					Intent data = new Intent();
					data.putExtra("address", province + "," + city + "," + name);
					setResult(RESULT_OK, data);
					goBack();
				}
			}
		});
	}

	private void show(List<String> names) {
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}
}
