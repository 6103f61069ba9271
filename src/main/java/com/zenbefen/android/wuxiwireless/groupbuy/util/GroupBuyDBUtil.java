/*
 * Keeps a local record of comment likes in an afinal FinalDb, one GroupBuyPraiseBean row per like.
 * savePraiseDate writes a row, getPraiseDate looks rows up, and deletePraiseDate removes them.
 * Lookup and removal match all three of sign, userId and commentId.
 */
package com.zenbefen.android.wuxiwireless.groupbuy.util;

import android.text.TextUtils;

import com.zenbefen.android.library.basewx.common.Variable;

import java.util.ArrayList;

import net.tsz.afinal.db.FinalDb;

public class GroupBuyDBUtil {
	
	/**
	 * Each call inserts a new row without checking for an existing match, so saving the same like
	 * twice yields two rows. savetime holds the current epoch milliseconds as text, and the row
	 * also stores the current user token.
	 */
	public static void savePraiseDate(FinalDb fdb,String sign,String commentId,String user_id) {
		GroupBuyPraiseBean mss = new GroupBuyPraiseBean();
		mss.setSavetime(System.currentTimeMillis()+"");
		mss.setSign(sign);
		mss.setUserId(user_id);
		mss.setLike(true);
		mss.setCommentId(commentId);
		mss.setAccess_token(Variable.SETTING_USER_TOKEN);
		fdb.save(mss);
	}
	
	public static ArrayList<GroupBuyPraiseBean> getPraiseDate(FinalDb fdb,String sign,String user_id,String commentId){
		ArrayList<GroupBuyPraiseBean> hasSupportList = null;
		// Returns null, not an empty list, when commentId or user_id is empty or user_id is "0".
		// Otherwise it returns a list that may be empty, so callers must check for null before
		// reading its size.
		if(!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(user_id) && !user_id.equals("0")){
			hasSupportList = new ArrayList<GroupBuyPraiseBean>();
			hasSupportList.addAll(fdb.findAllByWhere(GroupBuyPraiseBean.class,
					"sign='" + escapeSql(sign) + "'" + " and userId='" + escapeSql(user_id) + "' and commentId='" + escapeSql(commentId) + "'"));
		}
    	return hasSupportList;
    }
    
    //撤销赞一级删除记录
    public static void deletePraiseDate(FinalDb fdb,String sign,String user_id,String commentId){
		// Uses the same guard as getPraiseDate: with an empty comment id, an empty user, or a
		// user_id of "0", nothing is deleted.
		if(!TextUtils.isEmpty(commentId) && !TextUtils.isEmpty(user_id) && !user_id.equals("0")){
    		fdb.deleteByWhere(GroupBuyPraiseBean.class,"sign='" + escapeSql(sign) + "' and userId='" + escapeSql(user_id) + "' and commentId='" + escapeSql(commentId) + "'");
    	}
    }

    // doubles single quotes so values stay inside their SQL string literal
    private static String escapeSql(String value) {
    	return value == null ? null : value.replace("'", "''");
    }

}
