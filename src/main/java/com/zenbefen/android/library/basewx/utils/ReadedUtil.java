/*
 * Records that an item was read, only while connected. It adds the id to the in-memory
 * Variable.READED_ITEM_IDS and replaces the item's database row: it deletes the old rows with that
 * dataId, then saves one new row.
 */
package com.zenbefen.android.library.basewx.utils;

import com.zenbefen.android.library.basewx.bean.DBReadedBean;
import com.zenbefen.android.library.basewx.common.Variable;

import net.tsz.afinal.db.FinalDb;

public class ReadedUtil {

    public static void saveReaded(FinalDb fdb, String module_id, String id) {
        if (Util.isConnected()) {
            Variable.READED_ITEM_IDS.add(id);
            fdb.deleteByWhere(DBReadedBean.class, whereDataId(id));
            DBReadedBean rb = new DBReadedBean();
            rb.setDataId(id);
            rb.setModule_id(module_id);
            fdb.save(rb);
        }
    }

    public static void saveReaded(FinalDb fdb, DBReadedBean b) {
        if (Util.isConnected()) {
            Variable.READED_ITEM_IDS.add(b.getDataId());
            fdb.deleteByWhere(DBReadedBean.class, whereDataId(b.getDataId()));
            fdb.save(b);
        }
    }

    // 将id作为SQL字符串字面量引用，避免拼接进where条件时改变语句
    private static String whereDataId(String id) {
        // A quote is doubled, so "a'b" becomes dataId='a''b'. A null id gives "dataId=null", which
        // under SQL comparison rules matches no row, so nothing is deleted.
        return id == null ? "dataId=null" : "dataId='" + id.replace("'", "''") + "'";
    }

}
