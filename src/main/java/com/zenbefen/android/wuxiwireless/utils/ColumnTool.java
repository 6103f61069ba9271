/*
 * Loads the cached news and government-affairs column lists from the local FinalDb store into a
 * shared static map, then uses that map to open MainActivity at the position of a given column id.
 * initColumnData must run first: until it parses at least one non-empty list the map stays null
 * and onNewsColumnAction returns without acting.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.MainActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

public class ColumnTool {
	/**
	 * Keyed "news" and "zhengwu"; a key is absent when its cached list was missing, unparsable or
	 * empty.
	 */
	public static Map<String, List<TagBean>> mColumnTagMap = null;
	public static void initColumnData(Context context){
		try{
			FinalDb finalDb = Util.getFinalDb();
			// The cached row is found by the column endpoint's URL, so this is null if that list
			// was never fetched and stored.
			DBListBean bean_news = Util.find(finalDb, DBListBean.class, Util.getUrl("news_column.php",null));
			List<TagBean> tagBeans = null;
			if (bean_news!=null) {
				try {
					// A parse failure leaves tagBeans null, so only the news entry is skipped and
					// the government list still loads.
					tagBeans = JsonUtil.getTagBeanList(bean_news.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			if (tagBeans != null && tagBeans.size() > 0) {
				if (mColumnTagMap == null) {
					mColumnTagMap = new HashMap<String, List<TagBean>>();
				}
				mColumnTagMap.put("news", tagBeans);
			}
			
			DBListBean bean_gover = Util.find(finalDb, DBListBean.class, Util.getUrl("zw_column.php",null));
			List<TagBean> tagBeans_gover = null;
			if (bean_gover!=null) {
				try {
					tagBeans_gover = JsonUtil.getTagBeanList(bean_gover.getData());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (tagBeans_gover != null && tagBeans_gover.size() > 0) {
				if (mColumnTagMap == null) {
					mColumnTagMap = new HashMap<String, List<TagBean>>();
				}
				mColumnTagMap.put("zhengwu", tagBeans_gover);
			}

		}catch(Exception e){
			e.printStackTrace();
			Util.e("init", "初始化新闻、政务的column异常 ： "+e);
		}
	}
	
	public static void onNewsColumnAction(Context context, String column_id) {
		if(mColumnTagMap == null) {
			return;
		}
		List<TagBean> tagBeans = mColumnTagMap.get("news");
		if (tagBeans != null && tagBeans.size() > 0) {
			for (int j = 0, len = tagBeans.size(); j < len; j++) {
				TagBean tagBean = tagBeans.get(j);

				if (tagBean == null) {
					continue;
				}
				// TextUtils.equals also matches when both ids are null.
				if (TextUtils.equals(tagBean.getId(), column_id)) {
					// News positions are passed one-based (first column gives 1), while government
					// ones at the later branch pass j unchanged.
					onGoNGAction(context, "news", j + 1);
					return;
				}
			}
		}
		
		// Reached only when no news column matched the id.
		List<TagBean> tagBeans_gover = mColumnTagMap.get("zhengwu");
		if(tagBeans_gover!=null && tagBeans_gover.size()>0){
			for (int j = 0, len = tagBeans_gover.size(); j < len; j++) {
				TagBean tagBean = tagBeans_gover.get(j);

				if (tagBean == null) {
					continue;
				}
				if (TextUtils.equals(tagBean.getId(), column_id)) {
					onGoNGAction(context, "zhengwu", j);
					return;
				}
			}
		}
	}
	/**
	 * Starts MainActivity with the module key and position as the "module_id" and "index" extras.
	 */
	private static void onGoNGAction(Context context,String module_id,int index){
		Intent it = new Intent(context, MainActivity.class);
		it.putExtra("module_id", module_id);
		it.putExtra("index", index);
		context.startActivity(it);
	}
}
