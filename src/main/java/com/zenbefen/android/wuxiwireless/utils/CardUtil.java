/*
 * Turns JSON text for cards into CardBean lists. parseCard reads each card's fields, parses its
 * content array into CardItemBeans with parseCardItem, and then parses its ads array the same way
 * with the ad flag set. Ads are merged into the first item whose cssid is 17 as extra pictures, or
 * appended as items when no such item exists. parsePic builds picture beans for index and child
 * pictures, and cards left with no items are removed before the list is returned.
 */
package com.zenbefen.android.wuxiwireless.utils;

import android.text.TextUtils;

import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.wuxiwireless.bean.CardBean;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.bean.PicBean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CardUtil {
	/**
	 * Returns null for empty text or an empty array and throws when the text is not a JSON array;
	 * otherwise returns a list that may be empty once cards without items are dropped.
	 */
	public static List<CardBean> parseCard(String result) throws Exception {
		if (TextUtils.isEmpty(result)) {
			return null;
		}

		List<CardBean> datas = null;
		JSONArray jArray = new JSONArray(result);
		if (jArray == null || jArray.length() == 0) {
			return null;
		}
		datas = new ArrayList<CardBean>();
		for (int i = 0; i < jArray.length(); i++) {
			JSONObject jObj = jArray.getJSONObject(i);
			if (jObj == null) {
				continue;
			}
			CardBean cBean = new CardBean();
			cBean.setCardId(JsonUtil.parseJsonBykey(jObj, "id"));
			cBean.setTitle(JsonUtil.parseJsonBykey(jObj, "title"));
			cBean.setIs_title(JsonUtil.parseJsonBykey(jObj, "is_title"));
			// validtime is filled from the cardbg key.
			cBean.setValidtime(JsonUtil.parseJsonBykey(jObj, "cardbg"));
			String cNum = JsonUtil.parseJsonBykey(jObj, "contentnumber");
			cBean.setContentnumber(cNum);
			cBean.setCreate_time(JsonUtil.parseJsonBykey(jObj, "create_time"));
			cBean.setUpdate_time(JsonUtil.parseJsonBykey(jObj, "update_time"));
			cBean.setIs_html(JsonUtil.parseJsonBykey(jObj, "is_html"));
			// Every card gets this same fixed html text; no html text is read from the JSON.
			String htmlText = "<a href='news#32115'>移动开发新阵地-超级App</a>";

			cBean.setHtmltext(htmlText);
			cBean.setHtmlwidth(JsonUtil.parseJsonBykey(jObj, "htmlwidth"));
			// htmlheigh is filled from the htmlheight key.
			cBean.setHtmlheigh(JsonUtil.parseJsonBykey(jObj, "htmlheight"));
			cBean.setFront_color(JsonUtil.parseJsonBykey(jObj, "front_color"));
			cBean.setIs_front_title(JsonUtil.parseJsonBykey(jObj, "is_front_title"));
			// Starts empty, so a card whose contentnumber is empty or "0" keeps an empty list and
			// is dropped at the end.
			List<CardItemBean> cardItems = new ArrayList<CardItemBean>();
			try {
				// parseCardItem returns null for an empty content array; the size() call below
				// then throws inside the catch, the ad merge is skipped and the card is dropped
				// with a null list.
				if (!TextUtils.isEmpty(cNum) && !cNum.equals("0")) {
					cardItems = parseCardItem(JsonUtil.parseJsonBykey(jObj, "content"), false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Index of the first item with cssid 17, or -1 when there is none.
			int slide_index = -1;
			try {
				int k = cardItems.size();
				for (int j = 0; j < k; j++) {
					if (TextUtils.equals("17", cardItems.get(j).getCssid())) {
						slide_index = j;
						break;
					}
				}
				// Example: items [A with cssid 3, B with cssid 17] and two ads give [A, B] with
				// both ads added as pictures to B's childs_data; with no cssid 17 item the list
				// becomes [A, B, ad1, ad2].
				List<CardItemBean> adItems = parseCardItem(JsonUtil.parseJsonBykey(jObj, "ads"), true);
				if (adItems != null && adItems.size() > 0) {
					if (slide_index == -1) {
						cardItems.addAll(adItems);
					} else {
						CardItemBean slideItem = cardItems.get(slide_index);
						ArrayList<PicBean> ad_pics = new ArrayList<PicBean>();
						for (CardItemBean adbean : adItems) {
							// Each ad becomes a picture flagged as an ad; both id fields take
							// ad_id, url takes the material address and both outlink fields take
							// the ad link.
							PicBean pic = new PicBean();
							pic.setId(adbean.getAd_id());
							pic.setAd_id(adbean.getAd_id());
							pic.setTitle(adbean.getTitle());
							pic.setBrief(adbean.getBrief());
							pic.setAd_title(adbean.getAd_title());
							pic.setAd_brief(adbean.getAd_brief());
							pic.setUrl(adbean.getMaterial());
							pic.setOutlink(adbean.getAd_outlink());
							pic.setAd_outlink(adbean.getAd_outlink());
							pic.setImptracker(adbean.getImptracker());
							pic.setClktracker(adbean.getClktracker());
							pic.setAD(true);
							ad_pics.add(pic);
						}
						slideItem.getChilds_data().addAll(ad_pics);
						cardItems.remove(slide_index);
						cardItems.add(slide_index, slideItem);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			cBean.setCardItems(cardItems);
			datas.add(cBean);
		}
		// Collected first and removed afterwards, because removing from datas while iterating it
		// would throw ConcurrentModificationException.
		List<CardBean> errorlist = new ArrayList<CardBean>();
		for (CardBean bean : datas) {
			if (bean == null || bean.getCardItems() == null
					|| bean.getCardItems().size() == 0) {
				errorlist.add(bean);
			}
		}
		datas.removeAll(errorlist);
		return datas;
	}

	/**
	 * Returns null for an empty array and throws when result is not JSON array text. Each optional
	 * sub-object is read in its own try, so a missing indexpic, childs_data, material or param
	 * only leaves that field unset.
	 */
	public static List<CardItemBean> parseCardItem(String result, boolean isAd) throws Exception {
		List<CardItemBean> datas = null;
		JSONArray jArray = new JSONArray(result);
		if (jArray == null || jArray.length() == 0) {
			return null;
		}
		JSONObject jObj = null;
		datas = new ArrayList<CardItemBean>();
		for (int i = 0, l = jArray.length(); i < l; i++) {
			jObj = jArray.getJSONObject(i);
			if (jObj == null) {
				continue;
			}
			CardItemBean iBean = new CardItemBean();
			iBean.setContent_id(JsonUtil.parseJsonBykey(jObj, "content_id"));
			iBean.setCardId(JsonUtil.parseJsonBykey(jObj, "cardid"));
			iBean.setModule_id(JsonUtil.parseJsonBykey(jObj, "module_id"));
			iBean.setModule_name(JsonUtil.parseJsonBykey(jObj, "module_name"));
			iBean.setTitle(JsonUtil.parseJsonBykey(jObj, "title"));
			iBean.setBrief(JsonUtil.parseJsonBykey(jObj, "brief"));
			iBean.setOutlink(JsonUtil.parseJsonBykey(jObj, "outlink"));
			iBean.setCssid(JsonUtil.parseJsonBykey(jObj, "cssid"));
			try {
				// getJSONObject throws when the key is absent, which the empty catch turns into no
				// index picture.
				JSONObject indexObj = jObj.getJSONObject("indexpic");
				if (indexObj != null) {
					iBean.setIndexpic(parsePic(indexObj));
				}
			} catch (Exception e) {
			}
			try {
				JSONArray childArr = jObj.getJSONArray("childs_data");
				if (childArr != null && childArr.length() > 0) {
					List<PicBean> childDatas = new ArrayList<PicBean>();
					for (int k = 0, s = childArr.length(); k < s; k++) {
						JSONObject cObj = childArr.getJSONObject(k);
						if (cObj != null) {
							childDatas.add(parsePic(cObj));
						}
					}
					iBean.setChilds_data(childDatas);
				}
			} catch (Exception e) {
			}
			iBean.setAD(isAd);
			// Ad entries also copy title and brief into the ad fields and take the outlink from
			// the link key.
			if (isAd) {
				iBean.setAd_id(JsonUtil.parseJsonBykey(jObj, "ad_id"));
				iBean.setAd_outlink(JsonUtil.parseJsonBykey(jObj, "link"));
				iBean.setAd_title(JsonUtil.parseJsonBykey(jObj, "title"));
				iBean.setAd_brief(JsonUtil.parseJsonBykey(jObj, "brief"));
				iBean.setImptracker(JsonUtil.parseJsonBykey(jObj, "imptracker"));
				iBean.setClktracker(JsonUtil.parseJsonBykey(jObj, "clktracker"));
				try {
					JSONObject materialObj = jObj.getJSONObject("material");
					if (materialObj != null) {
						// The address is host, dir, filepath and filename joined in that order
						// with no separator added.
						String picUrl = JsonUtil.parseJsonBykey(materialObj, "host")
								+ JsonUtil.parseJsonBykey(materialObj, "dir")
								+ JsonUtil.parseJsonBykey(materialObj, "filepath")
								+ JsonUtil.parseJsonBykey(materialObj, "filename");
						iBean.setMaterial(picUrl);
					}
				} catch (Exception e) {
				}
			}
			try {
				// Runs after the top-level cssid was set, so a param object with a cssid replaces
				// it; this is the value parseCard compares with 17.
				JSONObject paramObj = jObj.getJSONObject("param");
				if (paramObj != null) {
					iBean.setCssid(JsonUtil.parseJsonBykey(paramObj, "cssid"));
					iBean.setCard_mark(JsonUtil.parseJsonBykey(paramObj, "card_mark"));
					iBean.setCard_mark_color(JsonUtil.parseJsonBykey(paramObj, "card_mark_color"));
				}
			} catch (Exception e) {
			}
			datas.add(iBean);
		}
		return datas;
	}

	/**
	 * Builds the address the same way as the ad material, then copies size, id, title, brief and
	 * outlink as strings.
	 */
	public static PicBean parsePic(JSONObject indexObj) {
		PicBean pBean = new PicBean();
		String picUrl = JsonUtil.parseJsonBykey(indexObj, "host")
				+ JsonUtil.parseJsonBykey(indexObj, "dir")
				+ JsonUtil.parseJsonBykey(indexObj, "filepath")
				+ JsonUtil.parseJsonBykey(indexObj, "filename");
		pBean.setUrl(picUrl);
		pBean.setImgheight(JsonUtil.parseJsonBykey(indexObj, "imgheight"));
		pBean.setImgwidth(JsonUtil.parseJsonBykey(indexObj, "imgwidth"));
		pBean.setId(JsonUtil.parseJsonBykey(indexObj, "id"));
		pBean.setTitle(JsonUtil.parseJsonBykey(indexObj, "title"));
		pBean.setBrief(JsonUtil.parseJsonBykey(indexObj, "brief"));
		pBean.setOutlink(JsonUtil.parseJsonBykey(indexObj, "outlink"));
		return pBean;
	}
}
