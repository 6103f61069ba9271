/*
 * Gathers the parsers for many app API replies. Most methods hand the text to fastjson, which
 * fills bean properties by key name, and copy the result into an ArrayList. A few walk org.json
 * trees by hand where a value must be reshaped: joining image parts, accepting either one object
 * or an array, or moving an id to another field. The list methods that take a FinalDb also mark
 * items already read, through isReaded. parseJson and getJsonString share the static jsonString,
 * so a lookup runs initJsonString, then parseJson, then getJsonString.
 */
package com.zenbefen.android.library.basewx.utils;

import com.alibaba.fastjson.JSON;
import com.zenbefen.android.library.basewx.bean.BikeBean;
import com.zenbefen.android.library.basewx.bean.CheckInBean;
import com.zenbefen.android.library.basewx.bean.CommentBean;
import com.zenbefen.android.library.basewx.bean.DBReadedBean;
import com.zenbefen.android.library.basewx.bean.DataBean;
import com.zenbefen.android.library.basewx.bean.GoodsBean;
import com.zenbefen.android.library.basewx.bean.GoodsTypeBean;
import com.zenbefen.android.library.basewx.bean.HeadLinesBean;
import com.zenbefen.android.library.basewx.bean.HoroscopeBean;
import com.zenbefen.android.library.basewx.bean.MarketBean;
import com.zenbefen.android.library.basewx.bean.MessageBean;
import com.zenbefen.android.library.basewx.bean.MetroStationBean;
import com.zenbefen.android.library.basewx.bean.MobileBean;
import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.bean.NewsDetailBean;
import com.zenbefen.android.library.basewx.bean.ProductBean;
import com.zenbefen.android.library.basewx.bean.ReasonBean;
import com.zenbefen.android.library.basewx.bean.JiaoGuanInfoBean;
import com.zenbefen.android.library.basewx.bean.RoadBean;
import com.zenbefen.android.library.basewx.bean.RoadTagBean;
import com.zenbefen.android.library.basewx.bean.ScoreBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.bean.ShowBean;
import com.zenbefen.android.library.basewx.bean.SpecialBean;
import com.zenbefen.android.library.basewx.bean.SpecialContent;
import com.zenbefen.android.library.basewx.bean.StoreBean;
import com.zenbefen.android.library.basewx.bean.SubmitBean;
import com.zenbefen.android.library.basewx.bean.WeiboBean;
import com.zenbefen.android.library.basewx.bean.WeiboCommentBean;
import com.zenbefen.android.library.basewx.bean.WeiboUserBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.bean.TaxiStationBean;
import com.zenbefen.android.library.basewx.bean.TravelBean;
import com.zenbefen.android.library.basewx.bean.TravelDetailBean;
import com.zenbefen.android.library.basewx.bean.UserBean;
import com.zenbefen.android.library.basewx.bean.UserMessageBean;
import com.zenbefen.android.library.basewx.bean.WeatherBean;
import com.zenbefen.android.library.basewx.bean.VoteBean;

import net.tsz.afinal.db.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 接口数据解析。对象按键名对应到bean的属性（fastjson），如{"id":"1","title":"..."} → setId、setTitle
 */
public class JsonUtil {

	/**
	 * obj中key的值；obj为null或没有key时为""，值为null时为"null"，对象和数组为其JSON文本
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		// This check and the catch below mean callers get "" instead of an exception for a missing
		// key or a null object.
		if (obj == null || !obj.has(key)) {
			return "";
		}
		try {
			return obj.getString(key);
		} catch (JSONException e) {
			return "";
		}
	}

	/** JSON对象转为bean；空字符串为null */
	public static <T> T getJsonBean(String data, Class<T> clazz) {
		return JSON.parseObject(data, clazz);
	}

	public static String map2json(Map<String, String> map) {
		return JSON.toJSONString(map);
	}

	/*************** 用户 ***************/

	/** 用户信息数组 */
	public static ArrayList<SettingBean> getSettingList(String data) {
		return new ArrayList<SettingBean>(JSON.parseArray(data, SettingBean.class));
	}

	/** 单个用户信息对象（如第三方登录返回的用户资料） */
	public static SettingBean getSettingBean(String data) {
		return JSON.parseObject(data, SettingBean.class);
	}

	/** 签到结果对象 */
	public static CheckInBean getCheckInBean(String data) {
		return JSON.parseObject(data, CheckInBean.class);
	}

	/**
	 * 系统消息数组；本地记为已读（DBReadedBean）的消息setRead(true)
	 */
	public static ArrayList<UserMessageBean> getMessageList(FinalDb fdb, String data) {
		ArrayList<UserMessageBean> list = new ArrayList<UserMessageBean>(JSON.parseArray(data, UserMessageBean.class));
		for (UserMessageBean bean : list) {
			// Each item costs one database query, so a list of 20 messages makes 20 lookups on the
			// calling thread.
			if (isReaded(fdb, bean.getId())) {
				bean.setRead(true);
			}
		}
		return list;
	}

	/*************** 评论 ***************/

	public static ArrayList<CommentBean> getCommentBeanList(String data) {
		return new ArrayList<CommentBean>(JSON.parseArray(data, CommentBean.class));
	}

	/** 举报理由数组 */
	public static ArrayList<ReasonBean> getCommentReasonList(String data) {
		return new ArrayList<ReasonBean>(JSON.parseArray(data, ReasonBean.class));
	}

	/**
	 * 发表评论返回的数组中第一项的state：0待审核，1已发布；取不到时为-1
	 */
	public static int getCommentState(String data) {
		try {
			// A reply of "[]" makes getJSONObject(0) throw and gives -1, while [{"state":"1"}]
			// gives 1. A missing state reads as "" and is handed to toInt with -1 as the fallback.
			JSONObject obj = new JSONArray(data).getJSONObject(0);
			return ConvertUtils.toInt(parseJsonBykey(obj, "state"), -1);
		} catch (JSONException e) {
			return -1;
		}
	}

	/** 发表评论返回的积分信息（copywriting_credit） */
	public static List<ScoreBean> getScore(String data) {
		return JSON.parseArray(data, ScoreBean.class);
	}

	/*************** 新闻 ***************/

	/** 栏目数组 */
	public static ArrayList<TagBean> getTagBeanList(String data) {
		return new ArrayList<TagBean>(JSON.parseArray(data, TagBean.class));
	}

	/**
	 * 新闻数组；本地记为已读的新闻setRead(true)
	 */
	public static ArrayList<NewsBean> getNewsBeanList(FinalDb fdb, String data) {
		ArrayList<NewsBean> list = new ArrayList<NewsBean>(JSON.parseArray(data, NewsBean.class));
		setReaded(fdb, list);
		return list;
	}

	/**
	 * 头条：{"topList":[新闻...],"list":[新闻...]}，topList为幻灯片
	 */
	public static HeadLinesBean getHeadLines(FinalDb fdb, String data) {
		HeadLinesBean bean = JSON.parseObject(data, HeadLinesBean.class);
		// Both lists get the read flags, with one query per item in either list.
		setReaded(fdb, bean.getTopList());
		setReaded(fdb, bean.getList());
		return bean;
	}

	private static void setReaded(FinalDb fdb, List<NewsBean> list) {
		for (NewsBean bean : list) {
			if (isReaded(fdb, bean.getId())) {
				bean.setRead(true);
			}
		}
	}

	/** 是否有已读记录（ReadedUtil保存的DBReadedBean） */
	private static boolean isReaded(FinalDb fdb, String id) {
		if (id == null) {
			return false;
		}
		// Single quotes in the id are doubled so the id stays inside the quoted literal of the
		// where clause. For example, a'b becomes dataId='a''b'.
		List<DBReadedBean> list = fdb.findAllByWhere(DBReadedBean.class, "dataId='" + id.replace("'", "''") + "'");
		return list != null && list.size() > 0;
	}

	/*************** 其他 ***************/

	/** 节目单数组（DataBean） */
	public static ArrayList<Serializable> getDataJsonArrayList(String data) {
		ArrayList<Serializable> list = new ArrayList<Serializable>();
		// addAll widens DataBean to Serializable, which compiles only because DataBean is
		// Serializable. Callers get the beans back only by casting.
		list.addAll(JSON.parseArray(data, DataBean.class));
		return list;
	}

	/** 电话黄页（phone_know）数组 */
	public static ArrayList<MobileBean> getMobileList(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		ArrayList<MobileBean> list = new ArrayList<MobileBean>();
		for (int i = 0; i < array.length(); i++) {
			// Each element is converted to its JSON text and passed to fastjson separately. An
			// element that is not an object makes getJSONObject throw a JSONException out of this
			// method.
			list.add(JSON.parseObject(array.getJSONObject(i).toString(), MobileBean.class));
		}
		return list;
	}

	/** 报料分类数组 */
	public static ArrayList<SubmitBean> getSubmitList(String data) {
		return new ArrayList<SubmitBean>(JSON.parseArray(data, SubmitBean.class));
	}

	/**
	 * 打车接口返回{"error":"1","info":...}，info为订单数组或单个订单对象
	 */
	public static ArrayList<TaxiStationBean> getTaxiList(String data) throws JSONException {
		JSONObject obj = new JSONObject(data);
		ArrayList<TaxiStationBean> list = new ArrayList<TaxiStationBean>();
		// get throws a JSONException when info is missing.
		Object info = obj.get("info");
		if (info instanceof JSONArray) {
			list.addAll(JSON.parseArray(info.toString(), TaxiStationBean.class));
		} else {
			// A single order object becomes a one-item list, so callers always receive a list.
			list.add(JSON.parseObject(info.toString(), TaxiStationBean.class));
		}
		return list;
	}

	/** 演出数组（ticket.php；ticket_detail.php 为一个元素的数组） */
	public static ArrayList<ShowBean> getShowBeanList(String data) {
		return new ArrayList<ShowBean>(JSON.parseArray(data, ShowBean.class));
	}

	/** 景区数组（travel_area.php） */
	public static ArrayList<TravelBean> getTravelAreaList(String data) {
		return new ArrayList<TravelBean>(JSON.parseArray(data, TravelBean.class));
	}

	/** 景区栏目内容或景点数组（travel_spot.php、travel_detail.php） */
	public static ArrayList<TravelDetailBean> getTravelDetailList(String data) {
		return new ArrayList<TravelDetailBean>(JSON.parseArray(data, TravelDetailBean.class));
	}

	/** 天气（weather_new.php）：昨天、今天（含空气质量和指数）和之后四天，共六个 */
	public static List<WeatherBean> getWeatherList(String data) {
		return JSON.parseArray(data, WeatherBean.class);
	}

	/** 星座运势（constellation.php）：一个对象，或只有它的数组 */
	public static HoroscopeBean getHoroscopeList(String data) {
		// Trimming first lets leading whitespace or a newline before "[" still count as an array.
		// From an array, only the first horoscope is returned.
		if (data.trim().startsWith("[")) {
			return JSON.parseArray(data, HoroscopeBean.class).get(0);
		}
		return JSON.parseObject(data, HoroscopeBean.class);
	}

	/** 城市名数组（weather_city.php） */
	public static List<String> getCityNameList(String data) {
		return JSON.parseArray(data, String.class);
	}

	/*************** 新闻详情 ***************/

	/**
	 * 详情（item.php）：数组或单个对象；content为null时为""，content_material_list为null时为"[]"，
	 * 为对象时为其JSON文本
	 */
	public static List<NewsDetailBean> getNewsDetailContent(String data) throws JSONException {
		JSONArray array = toArray(data);
		List<NewsDetailBean> list = new ArrayList<NewsDetailBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			NewsDetailBean bean = JSON.parseObject(obj.toString(), NewsDetailBean.class);
			if (bean.getContent() == null) {
				bean.setContent("");
			}
			// isNull is true for both a missing key and a JSON null, and both become "[]". An
			// array or object value is stored as its JSON text, so [{"a":1}] stays exactly that
			// text.
			Object material = obj.isNull("content_material_list") ? null : obj.get("content_material_list");
			bean.setContent_material_list(material == null ? "[]" : material.toString());
			list.add(bean);
		}
		return list;
	}

	/**
	 * 投票调查数组：id、title、status_flag（ing进行中，over已结束）、indexpic（host+dir+filepath+filename）
	 */
	public static ArrayList<VoteBean> getVoteList(String data) throws JSONException {
		JSONArray array = new JSONArray(data);
		ArrayList<VoteBean> list = new ArrayList<VoteBean>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			VoteBean bean = new VoteBean();
			bean.setDataID(parseJsonBykey(obj, "id"));
			bean.setTitle(parseJsonBykey(obj, "title"));
			bean.setStatus_flag(parseJsonBykey(obj, "status_flag"));
			JSONObject pic = obj.optJSONObject("indexpic");
			// Without an indexpic object, the bean's picture address is never set and keeps
			// whatever VoteBean starts with.
			if (pic != null) {
				bean.setPicUrl(parseJsonBykey(pic, "host") + parseJsonBykey(pic, "dir")
						+ parseJsonBykey(pic, "filepath") + parseJsonBykey(pic, "filename"));
			}
			list.add(bean);
		}
		return list;
	}

	/*************** 超市 ***************/

	/** 推荐商品数组（sc_get_product.php?is_recommend=1） */
	public static List<ProductBean> getProductList(String data) {
		return parseList(data, ProductBean.class);
	}

	/** 商品数组（sc_get_product.php）；商品的id记为dataid，GoodsBean的id是购物清单的本地主键 */
	public static List<GoodsBean> getGoodsList(String data) {
		List<GoodsBean> list = new ArrayList<GoodsBean>();
		try {
			com.alibaba.fastjson.JSONArray array = JSON.parseArray(data);
			for (int i = 0; i < array.size(); i++) {
				com.alibaba.fastjson.JSONObject obj = array.getJSONObject(i);
				// id is removed before mapping so fastjson does not fill GoodsBean's id, which
				// belongs to the local shopping list. The removed value goes to dataid, so
				// {"id":7,"name":"x"} gives dataid "7".
				Object id = obj.remove("id");
				GoodsBean bean = obj.toJavaObject(GoodsBean.class);
				bean.setDataid(id == null ? null : id.toString());
				list.add(bean);
			}
		} catch (Exception e) {
			// A failure at any element drops everything already parsed.
			list.clear();
		}
		return list;
	}

	/** 数组原样，对象包成一项的数组 */
	private static JSONArray toArray(String data) throws JSONException {
		String s = data.trim();
		// Lets callers treat both reply shapes alike: "[{..},{..}]" is used as is, and "{..}"
		// becomes a one-element array. A blank string fails in the JSONObject constructor.
		return s.startsWith("[") ? new JSONArray(s) : new JSONArray().put(new JSONObject(s));
	}

	/** parseJson找到的值 */
	private static String jsonString = "";

	/**
	 * Must run before each parseJson. parseJson writes jsonString only when it reaches the last
	 * key, so without this reset a failed lookup returns the previous result. The value is static
	 * and shared, so lookups on different threads can overwrite each other.
	 */
	public static void initJsonString() {
		jsonString = "";
	}

	/**
	 * 从obj起按keys[index..]逐层取值（数组取第一项），如keys为{"a","b"}时取obj.a.b；取不到为""
	 */
	public static void parseJson(JSONObject obj, String[] keys, int index) throws JSONException {
		if (obj == null || index >= keys.length || obj.isNull(keys[index])) {
			return;
		}
		Object value = obj.get(keys[index]);
		if (value instanceof JSONArray) {
			// An empty array becomes null. That ends the walk at an inner key, or yields "" at the
			// last key.
			value = ((JSONArray) value).length() > 0 ? ((JSONArray) value).get(0) : null;
		}
		// For example, keys {"a","b"} with obj {"a":[{"b":5}]} pass through the first array
		// element and set jsonString to "5". If the value at an inner key is a string or number,
		// the walk stops and jsonString is left untouched.
		if (index == keys.length - 1) {
			jsonString = value == null ? "" : value.toString();
		} else if (value instanceof JSONObject) {
			parseJson((JSONObject) value, keys, index + 1);
		}
	}

	public static String getJsonString() {
		return jsonString;
	}

	/*************** 专题 ***************/

	/** 专题列表（special.php）；空或不是数组时为空列表 */
	public static ArrayList<SpecialBean> getSpecialList(String data) {
		ArrayList<SpecialBean> list = new ArrayList<SpecialBean>();
		// Null, blank or object replies fail this check and give an empty list without reaching
		// fastjson.
		if (data != null && data.trim().startsWith("[")) {
			list.addAll(JSON.parseArray(data, SpecialBean.class));
		}
		return list;
	}

	/** 专题详情（special_detail.php）：数组或单个对象，summary为[{title,content}] */
	public static List<SpecialBean> getSpecialDetail(String data) throws JSONException {
		// toArray turns a single object into one-element array text, so one parseArray call
		// handles both shapes.
		return JSON.parseArray(toArray(data).toString(), SpecialBean.class);
	}

	/**
	 * 专题内容（special_content.php）：column_name为栏目名，没有时为"null"；childDatas的图片以#连接
	 */
	public static List<SpecialContent> getSpecialContent(String data) throws JSONException {
		JSONArray array = toArray(data);
		List<SpecialContent> list = new ArrayList<SpecialContent>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			SpecialContent content = new SpecialContent();
			// optString yields "" for missing keys here. column_name uses isNull instead, so a
			// missing or null column_name reads "null".
			content.setId(obj.optString("id"));
			content.setTitle(obj.optString("title"));
			content.setBrief(obj.optString("brief"));
			content.setOutlink(obj.optString("outlink"));
			content.setModuleId(obj.optString("module_id"));
			content.setImgUrl(obj.optString("imgUrl"));
			content.setColumnId(obj.optString("column_id"));
			content.setSpecialContentColumn(obj.isNull("column_name") ? "null" : obj.getString("column_name"));
			JSONArray childs = obj.optJSONArray("childDatas");
			StringBuilder sb = new StringBuilder();
			for (int j = 0; childs != null && j < childs.length(); j++) {
				// Paths are joined with no leading separator: ["p1","p2","p3"] gives "p1#p2#p3",
				// and a missing childDatas gives "".
				sb.append(j > 0 ? "#" : "").append(childs.getString(j));
			}
			content.setChildImgPath(sb.toString());
			list.add(content);
		}
		return list;
	}

	/** 商品分类数组（sc_get_product_sort.php） */
	public static List<GoodsTypeBean> getGoodsTypeList(String data) {
		return parseList(data, GoodsTypeBean.class);
	}

	/** 门店数组（sc_get_store.php） */
	public static List<StoreBean> getStoreList(String data) {
		return parseList(data, StoreBean.class);
	}

	/** 超市信息数组（sc_get_supermarket.php） */
	public static List<MarketBean> getMarketInfoList(String data) {
		return parseList(data, MarketBean.class);
	}

	/** 会员提示数组（sc_get_message.php） */
	public static List<MessageBean> getMarketMessageList(String data) {
		return parseList(data, MessageBean.class);
	}

	/** 绑定的会员卡数组（sc_member_bind.php）；未绑定时为空 */
	public static List<UserBean> getUserList(String data) {
		return parseList(data, UserBean.class);
	}

	/** JSON数组转为bean数组；不是数组或解析失败时为空数组，不为null */
	private static <T> List<T> parseList(String data, Class<T> clazz) {
		try {
			// A null result from fastjson and any parse exception both lead to a new empty list,
			// so callers can iterate without a null check.
			List<T> list = JSON.parseArray(data, clazz);
			if (list != null) {
				return list;
			}
		} catch (Exception e) {
		}
		return new ArrayList<T>();
	}

	/** 微博列表，正文与转发内容带@与话题显示 */
	public static List<WeiboBean> getFirstWeiboList(String data) {
		List<WeiboBean> list = new ArrayList<WeiboBean>(JSON.parseArray(data, WeiboBean.class));
		for (WeiboBean bean : list) {
			bean.setWeiboContentSpannableString(WeiboTool.getWeiboSpannableString(bean.getContent()));
			if (bean.getForward_content() != null) {
				// The forwarded text is prefixed with "@name:" before formatting, so the forwarded
				// author's name gets the same @ handling as mentions in the body.
				bean.setWeiboForwardContentSpannableString(WeiboTool.getWeiboSpannableString("@" + bean.getForward_user_name() + ":" + bean.getForward_content()));
			}
		}
		return list;
	}

	/** 某个用户的微博列表，格式同 getFirstWeiboList */
	public static List<WeiboBean> getSecondWeiboList(String data) {
		return getFirstWeiboList(data);
	}

	public static List<WeiboUserBean> getWeiboUserList(String data) {
		return new ArrayList<WeiboUserBean>(JSON.parseArray(data, WeiboUserBean.class));
	}

	/** 微博评论列表，内容带@与话题显示 */
	public static List<WeiboCommentBean> getWeiboCommentList(String data) {
		List<WeiboCommentBean> list = new ArrayList<WeiboCommentBean>(JSON.parseArray(data, WeiboCommentBean.class));
		for (WeiboCommentBean bean : list) {
			bean.setWeiboCommentContentSpannableString(WeiboTool.getWeiboSpannableString(bean.getContent()));
		}
		return list;
	}

	/** 公共自行车站点、区域或公告数组（get_station.php、get_region.php、get_notice.php 等） */
	public static ArrayList<BikeBean> getBikeList(String data) {
		return new ArrayList<BikeBean>(JSON.parseArray(data, BikeBean.class));
	}

	/** 地铁线路一个方向的站点数组（subwayInfo.php 的 site_info.start/end） */
	public static List<MetroStationBean> getMetroStation(String data) {
		// Returns fastjson's list directly, without the ArrayList copy the other list methods
		// make.
		return JSON.parseArray(data, MetroStationBean.class);
	}

	/*************** 路况、交管 ***************/

	/** 路况分类数组（road_sort.php） */
	public static ArrayList<RoadTagBean> getRoadTagBeanList(String data) {
		// The copy gives callers an ArrayList of their own, separate from the list parseList
		// returned.
		return new ArrayList<RoadTagBean>(parseList(data, RoadTagBean.class));
	}

	/** 路况数组（road.php、road_detail.php） */
	public static ArrayList<RoadBean> getRoadBeanList(String data) {
		return new ArrayList<RoadBean>(parseList(data, RoadBean.class));
	}

	/** 交管车讯数组（trafficManage_news.php）；本地记为已读的setRead(true) */
	public static List<JiaoGuanInfoBean> getJiaoGuanInfoBeanList(FinalDb fdb, String data) {
		List<JiaoGuanInfoBean> list = parseList(data, JiaoGuanInfoBean.class);
		for (JiaoGuanInfoBean bean : list) {
			// Same read marking as for news, with one query per item.
			if (isReaded(fdb, bean.getId())) {
				bean.setRead(true);
			}
		}
		return list;
	}

	/** 路况摄像点数组（trafficManage_road.php） */
	public static List<JiaoGuanInfoBean> getJiaoGuanRoadList(String data) {
		return parseList(data, JiaoGuanInfoBean.class);
	}

	/** 车辆进出栏目数组（trafficManage_feedback.php） */
	public static List<JiaoGuanInfoBean> getJiaoGuanDeliveryList(String data) {
		return parseList(data, JiaoGuanInfoBean.class);
	}

	/** 车辆进出记录数组（trafficManage_deliver.php） */
	public static List<JiaoGuanInfoBean> getJiaoGuanDeliveryDetailList(String data) {
		return parseList(data, JiaoGuanInfoBean.class);
	}

	/** JSON数组转为bean数组；不是数组或解析失败时为空数组 */
	public static <T> ArrayList<T> getJsonList(String data, Class<T> clazz) {
		// Returns a fresh ArrayList copy, so changes to it never reach the list parseList made.
		return new ArrayList<T>(parseList(data, clazz));
	}

	/** JSON转为type所指的对象 */
	public static <T> T getJsonByTypeReference(String data, com.alibaba.fastjson.TypeReference<T> type) {
		// type carries the full generic target; for example, new TypeReference<List<NewsBean>>(){}
		// keeps the element class.
		return JSON.parseObject(data, type);
	}

	/** 对象转为JSON字符串 */
	public static String getJsonFromObject(Object object) {
		// Delegates to JSONHelper, so both classes serialize objects the same way through
		// fastjson.
		return JSONHelper.getJsonFromObject(object);
	}
}
