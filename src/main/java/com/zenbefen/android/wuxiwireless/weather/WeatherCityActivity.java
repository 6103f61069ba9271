/*
 * Manages the user's list of weather cities in a grid, using city names and WeatherBean objects
 * passed in the launching intent. The weather beans are indexed by city name in a map, and each
 * tile looks up its city there, showing temperatures and an icon or a failure layout. Each edit of
 * the search box requests matching city names and shows them in a list that slides in. Picking a
 * name appends it to a comma-terminated string saved in FinalDb under "getCity" and to city_list,
 * and deleting a tile removes it from both. Tapping a tile returns its index to the caller and
 * closes the screen.
 */
package com.zenbefen.android.wuxiwireless.weather;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.WeatherBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

public class WeatherCityActivity extends FragmentActivity{

	private GridView               	mGridView;
	private LayoutInflater         	mInflater;
	private WeatherCityAdapter     	wcAdapter;
	private EditText				mEditText;
	private ImageView				mCloseListView;
	private ListView				mListView;
	
	
	/**
	 * Local database holding the saved-cities string under the "getCity" key.
	 */
	private FinalDb					fdb;
	/**
	 * Taken from the intent and changed in place by adding and deleting; the grid's row count
	 * follows its size.
	 */
	private ArrayList<String>		city_list;
	private ArrayList<WeatherBean>	city_weather;
	/**
	 * Cities added during this session have no entry here, so their tiles show the failure layout.
	 */
	private Map<String,WeatherBean>	city_weatherMap=new HashMap<String,WeatherBean>();
	private Animation				anim_in,anim_out;
	private RelativeLayout 			mCloseLayout;
	private Context					mContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_city_layout);
		mInflater=getLayoutInflater();
		mContext=this;
		initView();
		setListener();
	}

	private void initView() {
		fdb=Util.getFinalDb();
		city_list=getIntent().getStringArrayListExtra("city_list");
		city_weather = getIntent().getParcelableArrayListExtra("city_weather");
		// The caller must pass the city_weather extra; a missing extra leaves this null and the
		// loop throws.
		for (WeatherBean bean : city_weather) {
			if(bean != null){
				// Null beans are skipped; if two beans share a city name, the later one wins.
				city_weatherMap.put(bean.getCity_name(), bean);
			}
		}
		anim_in=AnimationUtils.loadAnimation(this, R.anim.anim_bottom_in);
		anim_out=AnimationUtils.loadAnimation(this, R.anim.anim_bottom_out);
		mGridView        = (GridView)   findViewById(R.id.gridView);
		mListView		 = (ListView)   findViewById(R.id.city_name_list);
		mCloseLayout 	 = (RelativeLayout) findViewById(R.id.close_city_layout);
		mEditText	 	 = (EditText)	findViewById(R.id.keywords_et);
		mCloseListView	 = (ImageView)	findViewById(R.id.close_listView);
		wcAdapter = new WeatherCityAdapter();
		mGridView.setAdapter(wcAdapter);
		mGridView.requestFocus();
	}
	private void setListener() {
		mCloseListView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListView.getVisibility() == View.VISIBLE){
					mListView.startAnimation(anim_out);
					mListView.setVisibility(View.GONE);
				}
			}
		});
		
		mCloseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		mEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				String keywords = s.toString().trim();
				loadDataFromNet(keywords);
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
				// The picked row's value comes from the current search adapter and is turned into
				// a String by concatenation.
				checkCity(mListView.getAdapter().getItem(position)+"");
			}
		});
	}
	
	private void loadDataFromNet(String keywords){
		try {
			// The keywords are URL-encoded as UTF-8 so that non-ASCII city names survive in the
			// query string; an encoding failure is caught below.
			String url = Util.getUrl("weather_city.php?keywords="+URLEncoder.encode(keywords,"UTF-8"),null);
			// No error listener is given, so a failed request leaves the result list as it was.
			DataRequestUtil.getInstance(this).request(url, new DataRequestUtil.SuccessResponseListener() {
				
				@Override
				public void successResponse(String response) {
					try{
						// The slide-in animation plays only when the list was hidden, not on every
						// new result.
						if(mListView.getVisibility() == View.GONE){
							mListView.startAnimation(anim_in);
							mListView.setVisibility(View.VISIBLE);
						}
						List<String> data_list = JsonUtil.getCityNameList(response);
						mListView.setAdapter(new WeatherSearchCityAdapter(data_list));
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			},null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void checkCity(String city_name) {
		Util.hideSoftInput(mGridView);
		// Saved cities are kept as one string in which each name is followed by a comma, such as
		// "A,B,".
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, "getCity");
		// The stored string is wrapped in commas so that only a whole saved entry matches, and
		// "A" does not match inside "AB,".
		if(bean != null && (","+bean.getData()).contains(","+city_name+",")){
			CustomToast.showToast(this, "此城市已添加过", 0);
		}else{
			// With "A,B," already saved, picking "C" stores "A,B,C,".
			String saved = bean == null ? "" : bean.getData();
			Util.save(fdb, DBListBean.class, saved+city_name+",", "getCity");
			mListView.startAnimation(anim_out);
			mListView.setVisibility(View.GONE);
			// The name is appended to the same list the grid reads, so the new tile appears at the
			// end after notifyDataSetChanged.
			city_list.add(city_name);
			if(wcAdapter !=null){wcAdapter.notifyDataSetChanged();}
		}
	}
	
	/**
	 * Rebuilds the saved string without the name: from "A,B,C,", deleting "B" splits to [A, B, C]
	 * and saves "A,C,". With no stored entry the call throws and is caught, and nothing is saved.
	 */
	private void  deleteCityWeather(String city_name){
		try{
			DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, "getCity");
			String[] city_array = bean.getData().split(",");
			String temp_data = "";
			for (String ct : city_array) {
				if(!ct.equals(city_name)){
					temp_data += ct+",";
				}
			}
			Util.save(fdb, DBListBean.class, temp_data, "getCity");
		}catch(Exception e){
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}

	private class WeatherCityAdapter extends BaseAdapter {
		private LinearLayout.LayoutParams lp;
		public WeatherCityAdapter() {
			// Square tile side in pixels: the screen width minus 90 times the density, halved. For
			// example, a width of 1080 and DESITY of 3 give (1080 − 270) / 2 = 405.
			int width = (int) ((Variable.WIDTH-90*Variable.DESITY)/2);
			lp = new LinearLayout.LayoutParams(width, width);
			lp.gravity=Gravity.CENTER;
		}
		@Override
		public int getCount() {
			return city_list.size();
		}

		@Override
		public Object getItem(int position) {
			// Items and ids are unused, because each tile handles its own clicks with listeners
			// set in getView.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView==null){
				holder=new ViewHolder();
				convertView=mInflater.inflate(R.layout.weather_city_item_layout, null);
				holder.mLayout = (LinearLayout) convertView.findViewById(R.id.layout);
				holder.mSuccessLayout = (LinearLayout) convertView.findViewById(R.id.success_layout);
				holder.mFailureLayout = (LinearLayout)convertView.findViewById(R.id.failure_layout);
				holder.mCityName      = (TextView)    convertView.findViewById(R.id.city_name);
				holder.mDeleteCity    = (ImageView)   convertView.findViewById(R.id.delete_city);
				holder.mWeatherImg    = (ImageView)   convertView.findViewById(R.id.weather_icon);
				holder.mHighTemp      = (TextView)    convertView.findViewById(R.id.high_temp);
				holder.mLowTemp       = (TextView)    convertView.findViewById(R.id.low_temp);
				convertView.setTag(holder);
			}else{
				holder=(ViewHolder) convertView.getTag();
			}
			holder.mLayout.setLayoutParams(lp);
			WeatherBean bean = city_weatherMap.get(city_list.get(position));
			holder.mCityName.setText(city_list.get(position));
			if(bean == null){
				holder.mFailureLayout.setVisibility(View.VISIBLE);
				holder.mSuccessLayout.setVisibility(View.GONE);
			}else{
				holder.mFailureLayout.setVisibility(View.GONE);
				holder.mSuccessLayout.setVisibility(View.VISIBLE);
				holder.mHighTemp.setText(bean.getHigh_temp());
				holder.mLowTemp.setText(bean.getLow_temp());
				// The icon uses the first image URL, requested at 100×100, so a bean with an empty
				// image list throws here.
				ImageLoaderUtil.loadingImg(mContext, Util.getImageUrlByWidthHeight(bean.getImage_url_list().get(0),100,100), holder.mWeatherImg);
			}
			
			// The "无锡" tile has no delete button, so that city cannot be removed from this screen.
			if(city_list.get(position).equals("无锡")){
				holder.mDeleteCity.setVisibility(View.GONE);
			}else{
				holder.mDeleteCity.setVisibility(View.VISIBLE);
			}
			
			// The listener captures the position from this bind; after notifyDataSetChanged the
			// grid rebinds the tiles, so positions follow the shrunk list.
			holder.mDeleteCity.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					deleteCityWeather(city_list.get(position));
					// The saved string is updated first, then the first list entry equal to this
					// name is removed.
					city_list.remove(city_list.get(position));
					notifyDataSetChanged();
				}
			});
			
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The result reuses the launching intent, with "position" set to the tile's
					// index in city_list.
					Intent data = getIntent();
					data.putExtra("position", position);
					setResult(RESULT_OK, data);
					finish();
				}
			});
			return convertView;
		}
		class ViewHolder{
			LinearLayout mLayout,mSuccessLayout,mFailureLayout;
			TextView mCityName,mHighTemp,mLowTemp;
			ImageView mDeleteCity,mWeatherImg;
		}
	}
	
	
	@Override
	public void finish() {
		super.finish();
		// Sets the slide-out exit animation; it runs after super.finish so it applies to this
		// closing transition.
		overridePendingTransition(0, R.anim.anim_bottom_out);
	}
	
	
	private class WeatherSearchCityAdapter extends BaseAdapter{
		
		/**
		 * City names parsed from one search response; getCount expects this list to be non-null.
		 */
		private List<String> data_List;
		
		public WeatherSearchCityAdapter( List<String> data_List) {
			this.data_List = data_List;
		}
		
		@Override
		public int getCount() {
			return data_List.size();
		}

		@Override
		public Object getItem(int position) {
			return data_List.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weather_search_city_item_layout,null);
				holder.mCityName= (TextView)    convertView.findViewById(R.id.city_name);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.mCityName.setText(data_List.get(position));
			return convertView;
		}
		 class ViewHolder{
			 TextView mCityName;
		 }
	}	
}
