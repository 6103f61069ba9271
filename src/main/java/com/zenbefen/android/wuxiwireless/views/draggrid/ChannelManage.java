/*
 * Builds and stores two channel lists: channels the user selected and the other channels. Rows are
 * kept in a FinalDb table and told apart by a selected flag of 1 or 0. Defaults come from
 * Variable.initDefaultModule and Variable.mAppList. Stored rows are checked against
 * Variable.mAppMap before they are returned. getManage must run before setDefaultOtherChannels,
 * because it fills defaultUserChannels, which that method filters against.
 */
package com.zenbefen.android.wuxiwireless.views.draggrid;

import android.database.SQLException;
import android.text.TextUtils;

import com.zenbefen.android.library.basewx.bean.ChannelItem;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

public class ChannelManage {
    /**
     * Created on the first getManage call. Later calls keep the FinalDb passed the first time.
     */
    public static ChannelManage channelManage;
    // 默认的用户选择频道列表
    public static List<ChannelItem> defaultUserChannels = new ArrayList<>();
    // 默认的其他频道列表
    public static List<ChannelItem> defaultOtherChannels = new ArrayList<>();
    private FinalDb db;


    private ChannelManage(FinalDb daoConfig) throws SQLException {
        this.db = daoConfig;
    }

    /**
     * 获取ChannelManage实例，并重置默认用户频道列表
     */
    public static ChannelManage getManage(FinalDb dbConfig) throws SQLException {
        if (channelManage == null) {
            channelManage = new ChannelManage(dbConfig);
        }
        // The default user list is rebuilt on every call, even when the instance already exists.
        setDefaultUserChannels();
        return channelManage;
    }

    public static void setDefaultUserChannels() {
        defaultUserChannels.clear();
        int x = 0;
        List<ModuleBean> apps = Variable.initDefaultModule();
        for (ModuleBean cache : apps) {
            // Each default gets its position in the default module list as order id and is marked
            // selected (1).
            defaultUserChannels.add(new ChannelItem(cache.getTitle(), cache.getModule_id(), x, 1));
            x++;
        }
    }

    /**
     * 设置其他频道列表数据
     */
    public void setDefaultOtherChannels() {
        defaultOtherChannels.clear();
        int j = Variable.mAppList.size();
        for (int i = 0; i < j; i++) {
            boolean f = false;
            ModuleBean cache = Variable.mAppList.get(i);
            for (ChannelItem item : defaultUserChannels) {
                // A module counts as a user channel only when both its title and its module id
                // match.
                if (TextUtils.equals(cache.getTitle(), item.getName()) && TextUtils.equals(cache.getModule_id(), item.getModule_id())) {
                    f = true;
                }
            }
            if (!f) {
                // The order id is the index in mAppList, not in this list. If only entries 0 and 2
                // are non-defaults, they get order ids 0 and 2.
                defaultOtherChannels.add(new ChannelItem(cache.getTitle(), cache.getModule_id(), i, 0));
            }
        }
    }


    /**
     * 获取用户频道列表
     */
    public List<ChannelItem> getUserChannel() {
        List<ChannelItem> dbList = null;
        // 查询用户频道列表数据
        dbList = db.findAllByWhere(ChannelItem.class, "selected=1");
        if (dbList == null || dbList.isEmpty()) {
            // The static default list itself is returned, not a copy, so callers that change it
            // change defaultUserChannels.
            dbList = defaultUserChannels;
        } else {
            List<ChannelItem> invalidList = new ArrayList<>();
            for (ChannelItem dbitems : dbList) {
                // A stored item is dropped when its module is missing from mAppMap or its is_open
                // is "1". Items with is_open "1" are put back from the defaults below.
                if (!Variable.mAppMap.containsKey(dbitems.getModule_id())) {
                    invalidList.add(dbitems);
                } else {
                    if ("1".equals(Variable.mAppMap.get(dbitems.getModule_id()).getIs_open())) {
                        invalidList.add(dbitems);
                    }
                }
            }
            dbList.removeAll(invalidList);
            //添加不可编辑的模块
            List<ChannelItem> fixedList = new ArrayList<>();
            for (ChannelItem item : defaultUserChannels) {
                // Default items whose module has is_open "1" go first, in default order. With
                // stored [A, B] and defaults [F(open 1), G], the result is [F, A, B].
                if ("1".equals(Variable.mAppMap.get(item.getModule_id()).getIs_open())) {
                    fixedList.add(item);
                }
            }
            dbList.addAll(0, fixedList);
        }

        return dbList;
    }

    /**
     * 获取其他的频道
     */
    public List<ChannelItem> getOtherChannel() {
        List<ChannelItem> cacheList = null;
        cacheList = db.findAllByWhere(ChannelItem.class, "selected=0");
        if (cacheList == null || cacheList.isEmpty()) {
            cacheList = defaultOtherChannels;
        } else {
            List<ChannelItem> invalidList = new ArrayList<>();
            for (ChannelItem dbitems : cacheList) {
                // Other channels are only dropped when their module has left mAppMap. is_open is
                // not checked here.
                if (!Variable.mAppMap.containsKey(dbitems.getModule_id())) {
                    invalidList.add(dbitems);
                }
            }
            cacheList.removeAll(invalidList);
        }
        return cacheList;
    }


    /**
     * 保存用户频道到数据库
     */
    public void saveUserChannel(List<ChannelItem> userList) {
        // The list index becomes the order id, so the saved order is the order the list is in.
        for (int i = 0; i < userList.size(); i++) {
            ChannelItem channelItem = userList.get(i);
            channelItem.setOrderId(i);
            channelItem.setSelected(1);
            db.save(channelItem);
        }
    }

    /**
     * 保存其他频道到数据库
     */
    public void saveOtherChannel(List<ChannelItem> otherList) {
        for (int i = 0; i < otherList.size(); i++) {
            ChannelItem cacheItem = otherList.get(i);
            cacheItem.setOrderId(i);
            cacheItem.setSelected(0);
            db.save(cacheItem);
        }

    }

    /**
     * 清除所有的频道
     */
    public void deleteAllChannel() {
        // A null where clause removes every ChannelItem row, both selected and other.
        db.deleteByWhere(ChannelItem.class, null);
    }

    /**
     * 先删除数据库，再往数据库插入默认数据
     */
    private void initDefaultChannel() {
        // Rows are deleted first so the defaults are not saved next to rows from earlier saves.
        deleteAllChannel();
        saveUserChannel(defaultUserChannels);
        saveOtherChannel(defaultOtherChannels);
    }
}
