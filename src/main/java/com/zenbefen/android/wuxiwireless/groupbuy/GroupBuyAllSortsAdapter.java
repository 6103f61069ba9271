/*
 * Adapter for the category list. Each row shows a parent category's icon and title above a
 * non-scrolling grid of its child categories. getView recycles rows through ViewHolder, builds a
 * SimpleAdapter of child titles for the grid, and pads it with blank cells to a multiple of four.
 * Grid taps go to GroupBuyApi.goModuleListDetail with the tapped child's title and id. appendData
 * adds paged results to the same backing list the activity passed in.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyCategoryBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class GroupBuyAllSortsAdapter extends BaseAdapter {
	
	private ArrayList<GroupBuyCategoryBean> sortsList = new ArrayList<GroupBuyCategoryBean>();
	private Context mContext;
	
	public GroupBuyAllSortsAdapter(Context mContext, ArrayList<GroupBuyCategoryBean> sortsList) {
		this.mContext = mContext;
		// Keeps the caller's list reference itself, so appendData also grows the list the activity
		// holds.
		this.sortsList = sortsList;
	}
	
	/**
	 * notifyDataSetChanged makes the list view query getCount and getView again for the longer
	 * list.
	 */
	public void appendData(ArrayList datas){
		sortsList.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return sortsList.size();
	}

	@Override
	public Object getItem(int position) {
		return sortsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder ;
		
		// Child views are inflated and looked up only for new rows; recycled rows reuse the holder
		// stored in their tag.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_allsorts_item, null);
			
			holder.img = (CircleImageView) convertView.findViewById(R.id.sorts_item_img);
			holder.title = (TextView) convertView.findViewById(R.id.sorts_item_title);
			holder.sortsGrid = (NoScrollGridView) convertView.findViewById(R.id.sorts_item_gridView);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		GroupBuyCategoryBean module = sortsList.get(position);
		if(module.getIndexpic() != null && !Util.isEmpty(module.getIndexpic().getUrl())){
			ImageLoaderUtil.loadingImg(mContext, module.getIndexpic().getUrl(), holder.img, ImageLoaderUtil.def_50,Util.toDip(20),Util.toDip(20));
		}
		holder.title.setText(module.getTitle());
		
		final ArrayList<GroupBuyCategoryBean> list = module.getSon();
		final ArrayList<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		// A category without children shows only its icon and title; the grid is left
		// empty.
		if(list == null || list.size() <= 0){
			// Both are cleared because a recycled row may still hold another category's grid and
			// click handler.
			holder.sortsGrid.setAdapter(null);
			holder.sortsGrid.setOnItemClickListener(null);
			return convertView;
		}else{
			for(GroupBuyCategoryBean bean : list){
				Map<String, String> map = new HashMap<String, String>();
				map.put("name", bean.getTitle());
				data.add(map);
			}
		}

		//解决GridView间距问题
		Map<String,String> map1 = new HashMap<String,String>();
		// Pads the cells to a multiple of four. For example, 5 children (5 % 4 == 1) get 3 blanks
		// for 8 cells, 6 get 2, and 7 get 1. All blanks share the one map1 instance, which holds
		// an empty name.
		if (data != null && data.size()%4!=0) {
			if (data.size()%4 == 3){
				map1.put("name", "");
				data.add(map1);
			}else if (data.size()%4 == 2) {
				for (int i = 0; i < 2; i++) {
					map1.put("name", "");
					data.add(map1);
				}
				
			}else if (data.size()%4 == 1) {
				for (int i = 0; i < 3; i++) {
					map1.put("name", "");
					data.add(map1);
				}
			}
			
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.groupbuy_allsorts_grid_item, new String[]{"name"}, new int[]{R.id.allsort_grid_item_tv}){
			@Override
			public void setViewText(TextView v, String text) {
				// Each cell is forced to a quarter of Variable.WIDTH wide and 40 dip tall,
				// replacing the item layout's own size.
				android.widget.LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(Variable.WIDTH/4, Util.toDip(40));
				v.setLayoutParams(lp);
				v.setText(text);
			}
		};
		holder.sortsGrid.setAdapter(adapter);
		
		holder.sortsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@SuppressWarnings("unchecked")
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For real children, positions match list. Padded blanks hold only an empty name,
				// so the isEmpty check skips them and list.get is never called past the end of
				// list.
				Map<String,String> map = data.get(position);
				
				for(Map.Entry<String, String> hp : map.entrySet()){
					if(!Util.isEmpty(hp.getValue())){
						GroupBuyApi.goModuleListDetail(mContext, hp.getValue(), list.get(position).getId());
					}
				}
			}
		});
		return convertView;
	}
	
	/**
	 * Holds the three row views looked up once per inflated convertView.
	 */
	class ViewHolder {
		
		CircleImageView img;
		TextView title;
		NoScrollGridView sortsGrid;
	}

}
