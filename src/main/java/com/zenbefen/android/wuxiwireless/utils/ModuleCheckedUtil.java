/*
 * Tracks which new modules the user has not yet opened. It keeps one ModuleCheckedBean row per
 * module, with is_checked 0 or 1, in the FinalDb database, plus an in-memory list of the unchecked
 * rows. initBaseCheckData syncs the rows with Variable.mAppList on a background thread, and
 * updateCheckModuleData flips a row to checked. Both refresh the list and send the ACTION
 * broadcast so that receivers can redraw.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.ModuleCheckedBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

/**
 * 处理模块勾选类
 * 
 */
public class ModuleCheckedUtil {

	public static final String ACTION = "com.zenbefen.android.wuxiwireless.utils.ModuleCheckedUtil";

	/**
	 * Created on the first getInstance call with the application context; the constructor only
	 * fetches the database handle.
	 */
	public static ModuleCheckedUtil instance;

	/**
	 * Holds only rows with is_checked 0. updateUnCheckedModuleList clears and refills it in place,
	 * and getDbBeanList returns this same list.
	 */
	private List<ModuleCheckedBean> dbBeanList = new ArrayList<ModuleCheckedBean>();

	private FinalDb fdb;

	public ModuleCheckedUtil(Context mContext) {
		fdb = Util.getFinalDb();
	}

	public static ModuleCheckedUtil getInstance() {
		if (instance == null) {
			instance = new ModuleCheckedUtil(MainApplication.getInstance());
		}
		return instance;
	}

	/**
	 * 转义SQL字符串中的单引号
	 */
	private static String escapeSql(String value) {
		// Doubles each single quote so the value stays inside the quoted SQL literal; for example,
		// a'b becomes a''b.
		return value == null ? null : value.replace("'", "''");
	}

	/**
	 * 进行一些基础的数据库操作
	 */
	public void initBaseCheckData() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// A module flagged as new gets a row with is_checked 0 only if none exists, so a
				// row already marked 1 is kept. A module no longer flagged loses its row.
				for (ModuleBean bean : Variable.mAppList) {
					if (ConvertUtils.toBoolean(bean.getIs_new_module())) {
						List<ModuleCheckedBean> dbBeanList = fdb
								.findAllByWhere(ModuleCheckedBean.class,
										"module_id = '" + escapeSql(bean.getModule_id())
												+ "'");
						if (dbBeanList == null || dbBeanList.size() == 0) {
							ModuleCheckedBean cbean = new ModuleCheckedBean();
							cbean.setModule_id(bean.getModule_id());
							cbean.setIs_checked("0");
							fdb.save(cbean);
						}
					} else {
						fdb.deleteByWhere(ModuleCheckedBean.class,
								"module_id = '" + escapeSql(bean.getModule_id()) + "'");
					}
				}
				updateUnCheckedModuleList();
				Intent it = new Intent(ACTION);
				MainApplication.getInstance().sendBroadcast(it);
			}
		}).start();

	}

	/**
	 * 判断模块是否在未勾选列表中
	 * 
	 * @param module_id
	 * @return
	 */
	public boolean checkModuleIsCheced(String module_id) {
		// Returns true when the module is still in the unchecked list, meaning it is a new module
		// not yet opened.
		for (ModuleCheckedBean b : dbBeanList) {
			if (module_id.equals(b.getModule_id())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 将模块标记为已勾选
	 * 
	 * @param module_id
	 */
	public void updateCheckModuleData(String module_id) {
		List<ModuleCheckedBean> dbBeanList = fdb.findAllByWhere(
				ModuleCheckedBean.class, "module_id = '" + escapeSql(module_id) + "'");
		// Only the first matching row is updated. An unknown id changes nothing and sends no
		// broadcast.
		if (dbBeanList != null && dbBeanList.size() > 0) {
			ModuleCheckedBean bean = dbBeanList.get(0);
			bean.setIs_checked("1");
			fdb.update(bean);
			updateUnCheckedModuleList();
			// new Handler binds to the calling thread's Looper, so this method must be called on a
			// thread that has one, such as the main thread. The broadcast goes out 500 ms later.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					Intent it = new Intent(ACTION);
					MainApplication.getInstance().sendBroadcast(it);
				}
			}, 500);
		}
	}

	public void updateUnCheckedModuleList() {
		dbBeanList.clear();
		dbBeanList.addAll(fdb.findAllByWhere(ModuleCheckedBean.class,
				"is_checked = '0'"));
	}

	public List<ModuleCheckedBean> getDbBeanList() {
		return dbBeanList;
	}
}
