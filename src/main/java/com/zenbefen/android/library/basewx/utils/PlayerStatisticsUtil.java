/*
 * Builds and sends player statistics requests. A caller first uses put to build the event map,
 * passing the start timestamp, and then hands the map to statistics. statistics adds device and
 * app fields to the map, builds a player_stat.php URL from it, and fires the request through
 * DataRequestUtil with null callbacks. The instance is a lazily created singleton. Both
 * getInstance and statistics are synchronized on it.
 */
package com.zenbefen.android.library.basewx.utils;

import android.content.Context;

import com.zenbefen.android.library.basewx.common.Variable;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class PlayerStatisticsUtil {

    public final static String EVENT = "event";
    public final static String CLIENT = "client";
    public final static String NET_TYPE = "nettype";
    public final static String TYPE = "type";
    public final static String ID = "id";
    public final static String NAME = "name";
    public final static String DURATION = "duration";
    public final static String CURRENT = "current";
    public final static String STAY_TIME = "stay_time";

    private static PlayerStatisticsUtil mInstance;

    public static synchronized PlayerStatisticsUtil getInstance() {
        if (null == mInstance) {
            mInstance = new PlayerStatisticsUtil();
        }
        return mInstance;
    }

    /**
     * Changes the caller's map in place. A null map sends nothing.
     */
    public synchronized void statistics(Context mContext, Map<String, String> statisticsData) {
        if (statisticsData != null) {
            // Each extra field has its own try block, so an encoding failure only leaves out that
            // one key and the request is still sent.
            statisticsData.put(CLIENT, "android");
            statisticsData.put(NET_TYPE, Util.getConnectedType(mContext));
            try {
                statisticsData.put("system", BaseUtil.enCodeUtf8(BaseUtil.getSystem()));
            } catch (UnsupportedEncodingException e) {
            }
            try {
                statisticsData.put("program_name", BaseUtil.enCodeUtf8(BaseUtil.getProgramName(mContext)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                statisticsData.put("types", BaseUtil.enCodeUtf8(BaseUtil.getTypes()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                statisticsData.put("debug", BaseUtil.enCodeUtf8(BaseUtil.getDebug()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                statisticsData.put("program_version", BaseUtil.enCodeUtf8(BaseUtil.getVersionName(mContext)));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                statisticsData.put("long", BaseUtil.enCodeUtf8(Variable.LNG));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            try {
                statisticsData.put("lat", BaseUtil.enCodeUtf8(Variable.LAT));
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Every entry in the map, both the caller's and the added ones, is passed to
            // Util.getUrl to form the request URL.
            String url = Util.getUrl("player_stat.php", statisticsData);
            DataRequestUtil.getInstance(mContext.getApplicationContext()).request(url, null, null);

        }
    }

    public Map<String, String> put(String event, String type, String id, String name, String duration, String current, long stay_time) {
        // The stay_time parameter is a start timestamp in milliseconds. It is replaced by the
        // elapsed time, so a start of 1000 read at 6000 stores "5000".
        stay_time = System.currentTimeMillis() - stay_time;
        Map<String, String> playerStatisticsData = new HashMap<String, String>();
        playerStatisticsData.put(EVENT, event);
        playerStatisticsData.put(TYPE, type);
        playerStatisticsData.put(ID, id);
        try {
            // The name is UTF-8 encoded, but the other values go in as given. If encoding fails,
            // NAME is left out.
            playerStatisticsData.put(NAME, BaseUtil.enCodeUtf8(name));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        playerStatisticsData.put(DURATION, duration);
        playerStatisticsData.put(CURRENT, current);
        playerStatisticsData.put(STAY_TIME, stay_time + "");
        return playerStatisticsData;
    }

}
