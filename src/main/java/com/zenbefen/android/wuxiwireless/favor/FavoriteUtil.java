/*
 * Stores favorites as FavorBean rows through afinal's FinalDb, where each favorite is identified
 * by its data_id and module_id pair. Every where clause is built by string concatenation, with
 * values passed through escape to double single quotes. handlerFavor toggles a favorite: it
 * removes it when the caller says it is already saved, otherwise it builds a bean from the map and
 * adds it, then calls the matching HandleFavor callback. addFavor deletes any row with the same
 * pair before saving.
 */
package com.zenbefen.android.wuxiwireless.favor;

import android.text.TextUtils;

import com.zenbefen.android.library.basewx.bean.FavorBean;

import java.util.List;
import java.util.Map;

import net.tsz.afinal.db.FinalDb;

/**
 * 功能:收藏辅助类
 */
public class FavoriteUtil {

	/**
	 * These keys are looked up in the map that handlerFavor receives.
	 */
	public static final String _ID = "id"; 

	public static final String _PIC1 = "pic1"; 

	public static final String _PIC2 = "pic2"; 

	public static final String _PIC3 = "pic3"; 

	public static final String _MODULE_ID = "module_id"; 

	public static final String _TITLE = "title"; 


	/** 转义SQL字符串中的单引号 */
	private static String escape(String value) {
		// Doubling quotes keeps the value inside its SQL literal, so O'Neil becomes O''Neil. A
		// null value is concatenated as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * @describe 添加收藏
	 * @return void
	 */
	public static void addFavor(FinalDb fdb, FavorBean bean) {
		// Deleting before saving makes re-adding replace the row and refresh its save_time.
		fdb.deleteByWhere(FavorBean.class, "data_id='"+escape(bean.getData_id())+"' and module_id='"+escape(bean.getModule_id())+"'");
		fdb.save(bean);
	}

	/**
	 * @describe 删除收藏
	 * @return void
	 */
	public static void removeFavor(FinalDb fdb,String id,String module_id){
		fdb.deleteByWhere(FavorBean.class, "data_id='"+escape(id)+"' and module_id='"+escape(module_id)+"'");
	}

	/**
	 * @describe 是否添加收藏
	 * @param fdb
	 * @param id
	 * @param module_id
	 * @return boolean
	 */
	public static boolean isFavor(FinalDb fdb,String id,String module_id){
		// Any exception from the query is printed, and the method reports the item as not a
		// favorite.
		try {
			List<FavorBean> list = fdb.findAllByWhere(FavorBean.class, "data_id='"+escape(id)+"' and module_id='"+escape(module_id)+"'");
			if (list != null && list.size() > 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * @describe 获取数据库的所有收藏
	 */
	public static List<FavorBean> getFavorList(FinalDb fdb){
		// A null where clause selects every row, ordered by save_time.
		List<FavorBean> list = fdb.findAllByWhere(FavorBean.class, null, " save_time ");
		return list;
	}

	/**
	 * @describe 根据模块获取收藏
	 */
	public static List<FavorBean> getFavorListByModule(FinalDb fdb, String module){
		List<FavorBean> list = fdb.findAllByWhere(FavorBean.class, "module_id='"+escape(module)+"'", " save_time ");
		return list;
	}
	
	/**
	 * @describe 是否添加,已经收藏,提供统一的处理方式
	 * @param fdb
	 * @param map 收藏数据
	 * @param handleFavor
	 * @return void
	 */
	public static void handlerFavor(boolean isFavor,FinalDb fdb, Map<String , String> map, HandleFavor handleFavor){
		// isFavor is the caller's current state; true means remove, false means add.
		if (isFavor) {
			removeFavor(fdb, map.get(_ID),map.get(_MODULE_ID));
			handleFavor.removeFavorite();
		}else {
			FavorBean favorBean = new FavorBean();
			// Current epoch milliseconds stored as a string, which FavoriteActivity parses back
			// for display.
			favorBean.setSave_time(System.currentTimeMillis()+"");
			favorBean.setTitle(map.get(_TITLE));
			if(!TextUtils.isEmpty(map.get(_PIC1)))
				favorBean.setPic1(map.get(_PIC1));
			if(!TextUtils.isEmpty(map.get(_PIC2)))
				favorBean.setPic2(map.get(_PIC2));
			if(!TextUtils.isEmpty(map.get(_PIC3)))
				favorBean.setPic3(map.get(_PIC3));
			favorBean.setModule_id(map.get(_MODULE_ID));
			favorBean.setData_id(map.get(_ID));
			addFavor(fdb, favorBean);
			handleFavor.addFavorite();
		}
	}
	
	/**
	 * @describe 是否收藏
	 * @param isFavor
	 * @return void
	 */
	public static void isFavor(IsFavor isFavor){
		// This only invokes the callback; it does not check the database.
		isFavor.isFavorite();
	}
	/**
	 * @describe 增删操作
	 */
	public interface HandleFavor{  
		/**增加收藏后的回调*/
		public void addFavorite(); 
		/**删除收藏后的回调*/
		public void removeFavorite(); 
	}  
	
	public interface IsFavor{
		public void isFavorite();
	}
}
