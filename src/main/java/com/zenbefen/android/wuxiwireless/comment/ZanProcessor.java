/*
 * Fetches an item's zan count from the server, posts a new zan, and records locally which items
 * the current user has zaned. The FinalDb is supplied by the caller and shared by saveZanAction
 * and isZaned. Both build the same where-clause from id, module_id and Variable.SETTING_USER_ID,
 * so a row saved by one is found by the other. createZan writes to that table only after its
 * server request succeeds.
 */
package com.zenbefen.android.wuxiwireless.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.bean.ZanBean;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ZanProcessor {
    private FinalDb fdb;

    public ZanProcessor(FinalDb fdb) {
        this.fdb = fdb;
    }

    // Doubles single quotes so a value cannot break out of its SQL string literal.
    private static String sqlValue(String value) {
        // For example, it's becomes it''s. A null value passes through and is then concatenated as
        // the text null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Sends nothing when offline. Otherwise it reads the "up" field of the first array element. It
     * delivers the count to mHandler as message 2001, placing it in arg1, arg2 and obj.
     */
    public void getZanCount(final Context mContext, final String id, final Handler mHandler) {
        HashMap<String, String> map = new HashMap();
        map.put("need_site", "1");
        map.put("id", id);
        String url = Util.getUrl("news_zan_show.php", map);
        if (Util.isConnected()) {
            DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
                public void successResponse(String response) {
                    if (!Util.isEmpty(response)) {
                        try {
                            JSONArray jsonArray = new JSONArray(response);
                            // An empty array makes getJSONObject(0) throw JSONException, which is
                            // caught below, so no message is sent.
                            JSONObject jsonObject = jsonArray.getJSONObject(0);
                            // A missing or empty "up" value sends no message, so the handler only
                            // ever sees a parsed count.
                            if (jsonObject != null && !TextUtils.isEmpty(JsonUtil.parseJsonBykey(jsonObject, "up"))) {
                                int count = ConvertUtils.toInt(JsonUtil.parseJsonBykey(jsonObject, "up"));
                                mHandler.obtainMessage(2001, count, count, Integer.valueOf(count)).sendToTarget();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }, null);
        }
    }

    /**
     * Unlike getZanCount, it does not check connectivity first. With no error listener, a failed
     * request leaves the local record unchanged.
     */
    public void createZan(Context mContext, final String id, final String module_id) {
        HashMap<String, String> map = new HashMap();
        map.put("need_site", "1");
        map.put("id", id);
        DataRequestUtil.getInstance(mContext).request(Util.getUrl("news_zan_create.php", map), new DataRequestUtil.SuccessResponseListener() {
            public void successResponse(String response) {
                saveZanAction(id, module_id);
            }
        }, null);
    }

    public void saveZanAction(String id, String module_id) {
        // Nothing is stored when no user id is set.
        if (!TextUtils.isEmpty(Variable.SETTING_USER_ID)) {
            ZanBean bean = new ZanBean(id, module_id, Variable.SETTING_USER_ID);
            String sql = "id='" + sqlValue(id) + "' and module_id='" + sqlValue(module_id) + "' and user_id='" + sqlValue(Variable.SETTING_USER_ID) + "'";
            // Deleting any matching row before saving keeps repeated calls from adding duplicate
            // rows for the same item, module and user.
            this.fdb.deleteByWhere(ZanBean.class, sql);
            this.fdb.save(bean);
        }
    }

    /**
     * Returns true when at least one stored row matches the item, module and current user. A query
     * failure is logged and reported as false.
     */
    public boolean isZaned(String id, String module_id) {
        try {
            List<ZanBean> beans = this.fdb.findAllByWhere(ZanBean.class, "id='" + sqlValue(id) + "' and module_id='" + sqlValue(module_id) + "' and user_id='" + sqlValue(Variable.SETTING_USER_ID) + "'");
            if (beans != null && beans.size() > 0) {
                return true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
}
