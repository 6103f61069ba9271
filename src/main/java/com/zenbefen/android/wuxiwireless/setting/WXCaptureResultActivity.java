/*
 * Adapts a barcode scan result screen to this app by overriding how each result type is shown and
 * acted on. URLs are opened at once, either routed inside the app through WUtil when they carry
 * the outlink key, or sent to the app's own webview action with ACTION_VIEW as the fallback. WiFi,
 * product, plain text and contact results are built into card rows separated by thin dividers,
 * with a thicker divider after the last row. Fields such as oriData, mBundle, mInflater and
 * addressbookList come from the base class and are read or filled here.
 */
package com.zenbefen.android.wuxiwireless.setting;

import android.app.SearchManager;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureResultActivity;
import com.google.zxing.client.android.LocaleManager;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;

import java.util.ArrayList;

public class WXCaptureResultActivity extends CaptureResultActivity implements HogeActionBar.OnMenuClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The content view is set before super.onCreate, so the base onCreate runs with this
		// layout already in place.
		setContentView(R.layout.ewm_capture_result);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void initCaptureResultViews() {
		super.initCaptureResultViews();
		TextView mTextView = (TextView)findViewById(R.id.title_tv);
		mTextView.setText("扫描结果");
		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
	protected void setUrlLayoutDate(View view) {
		// replace removes every "url:" occurrence, not just the prefix; for example,
		// "url:example.com" becomes "example.com".
		if (oriData.startsWith("url:")) {
			oriData = oriData.replace("url:", "");
		}
		openWebUrlAction(oriData);
		// Finishing right after opening means a URL result never shows its own layout.
		finish();
	}
	
	
	@Override
	protected void webSearch(String address) {
        // Uses the system web-search action, with the scanned text as the query.
        Intent intent = new Intent(Intent.ACTION_WEB_SEARCH);
        intent.putExtra(SearchManager.QUERY, address);
        launchIntent(intent);
      }
	
	@Override
	protected void openProductSearch(String upc) {
		// The domain suffix comes from LocaleManager's country setting, and the UPC is appended
		// unencoded.
		String url = "http://www.google." + LocaleManager.getProductSearchCountryTLD() + "/m/products?q=" + upc + "&source=zxing";
		try{
			// Tries the app-specific action named after the package first; if launching it throws,
			// a plain ACTION_VIEW of the same address is used.
			Intent it = new Intent(getPackageName() + ".webview");
			it.putExtra("url", url);
			launchIntent(it);
		}catch(Exception e){
			Uri uri = Uri.parse(url);
	        launchIntent(new Intent(Intent.ACTION_VIEW, uri));
		}
	}
	
	@Override
	protected void setWifiLayoutDate(View view) {
		LinearLayout wifi = (LinearLayout)view.findViewById(R.id.ewm_capture_result_wifi_container);
		final String ssid = mBundle.getString("ssid");
		final String networkEncryption = mBundle.getString("networkEncryption");
		final String password = mBundle.getString("password");
		TextView tv1 = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		// SSID and password are HTML-escaped before being embedded. String.valueOf turns a missing
		// value into the text "null".
		tv1.setText(Html.fromHtml("SSID：<font color=#808080>"+TextUtils.htmlEncode(String.valueOf(ssid))+"</font>"));
		tv1.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		TextView tv2 = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		tv2.setText(Html.fromHtml("密码："+"<font color=#808080>"+TextUtils.htmlEncode(String.valueOf(password))+"</font>"));
		tv2.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		TextView tv3 = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		tv3.setText(Html.fromHtml("加密类型："+"<font color=#FF6347>"+networkEncryption+"</font>"));
		tv3.setBackgroundResource(R.drawable.card_list_item_selected_bg);

		// These 1-pixel light dividers separate rows; h3 is 2 pixels and darker and closes the
		// block.
		TextView h1 = new TextView(mContext);
		h1.setHeight(1);
		h1.setBackgroundColor(Color.parseColor("#dddddd"));
		TextView h2 = new TextView(mContext);
		h2.setHeight(1);
		h2.setBackgroundColor(Color.parseColor("#dddddd"));
		TextView h3 = new TextView(mContext);
		h3.setHeight(2);
		h3.setBackgroundColor(Color.parseColor("#cbcbcb"));
		wifi.addView(tv1);
		wifi.addView(h1);
		wifi.addView(tv2);
		wifi.addView(h2);
		wifi.addView(tv3);
		wifi.addView(h3);
		
		// The connect button is wired up but kept hidden
		findViewById(R.id.wifi_connect_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				wifiConnect(ssid, networkEncryption, password);
			}
		});
		// The click handler stays attached, but the button is hidden, so no connect action can be
		// triggered from the screen.
		findViewById(R.id.wifi_connect_btn).setVisibility(View.GONE);
	}
	
	@Override
	protected void setProductLayoutDate(View view) {
		final String productId = mBundle.getString("NormalizedProductID");
		TextView tv = (TextView) view.findViewById(R.id.addressbook_text);
		tv.setText(Html.fromHtml("条形码："+"<u><font color=#808080>"+productId+"</font></u>"));
		tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		// Both product buttons act on the same normalized product id, one through web search and
		// one through product search.
		findViewById(R.id.search_in_web_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webSearch(productId);
		}});
		findViewById(R.id.search_product_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openProductSearch(productId);
		}});
	}
	
	@Override
	protected void setTextLayoutDate(View view) {
		TextView tv = (TextView) view.findViewById(R.id.addressbook_text);
		tv.setText(Html.fromHtml("<u><font color=#808080>"+oriData+"</font></u>"));
		tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
		
		Button btn1 = (Button) findViewById(R.id.search_in_web_btn);
		Button btn2 = (Button) findViewById(R.id.search_product_btn);
		// Text results reuse the two product-search buttons, relabelled as SMS and email sharing
		// of the raw scanned text.
		btn1.setText("短信分享");
		btn2.setText("邮件分享");
		btn1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					sendMsg("", oriData);
				} catch (Exception e) {
					e.printStackTrace();
				}
		}});
		btn2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					sendEmail("", oriData);
				} catch (Exception e1) {
					e1.printStackTrace();
				}
			}
		});
	}
	
	@Override
	protected void setAddressBookLayoutDate(View view) {
		final String[] names = mBundle.getStringArray("names");
		final String pronunciation = mBundle.getString("pronunciation");
		final String[] phoneNumbers = mBundle.getStringArray("phoneNumbers");
		final String[] emails = mBundle.getStringArray("emails");
		final String note = mBundle.getString("note");
		final String[] addresses = mBundle.getStringArray("addresses");
		final String org = mBundle.getString("org");
		final String birthday = mBundle.getString("birthday");
		final String title = mBundle.getString("title");
		final String url = mBundle.getString("url");
		
		// The list is rebuilt on every call and filled in a fixed display order; fields passed as
		// arrays use the second argument slot.
		addressbookList = new ArrayList<String>();
		setDataToList(names[0], null, addressbookList, "姓名", false);
		setDataToList(pronunciation, null, addressbookList, "拼音", false);
		setDataToList(birthday, null, addressbookList, "生日", false);
		setDataToList(org, null, addressbookList, "公司", false);
		setDataToList(title, null, addressbookList, "职务", false);
		setDataToList(null, phoneNumbers, addressbookList, "电话", true);
		setDataToList(null, emails, addressbookList, "邮箱", true);
		setDataToList(url, null, addressbookList, "主页", true);
		setDataToList(null, addresses, addressbookList, "地址", true);
		setDataToList(note, null, addressbookList, "备注", false);

		LinearLayout lin = (LinearLayout)view.findViewById(R.id.addressbook_linearlayout);
		int count = addressbookList.size();
		// Each row gets a thin divider after it, except the last, which gets the thick one. For
		// count 3 the result is row, thin, row, thin, row, thick; for count 0 nothing is added.
		for (int i = 0; i < count; i++) {
			TextView item = createAddressItem(i,count,addressbookList.get(i));
			lin.addView(item);
			TextView h = new TextView(mContext);
			h.setHeight(1);
			h.setBackgroundColor(Color.parseColor("#dddddd"));
			if (i == count-1) {
				TextView h2 = new TextView(mContext);
				h2.setHeight(2);
				h2.setBackgroundColor(Color.parseColor("#cbcbcb"));
				lin.addView(h2);
			}else {
				lin.addView(h);
			}
		}
		
		findViewById(R.id.addressbook_addcontacts_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact(names, phoneNumbers, emails, note, addresses, org, title);
		}});
	}
	
	@Override
	protected void openWebUrlAction(String strUrl) {
		if (!strUrl.startsWith("http://") && !strUrl.startsWith("https://")) {
			strUrl = "http://" + strUrl;
		}
		try {
			String urlKey = strUrl.substring(0,strUrl.indexOf("#"));
			String outlink = strUrl.substring(strUrl.indexOf("#") + 1,strUrl.length());
			// Routes in-app only when the part before '#' contains the configured outlink key and
			// something follows the '#'.
			if (!TextUtils.isEmpty(urlKey) && urlKey.contains(getResources().getString(R.string.ewm_outlink_key)) && !TextUtils.isEmpty(outlink)) {
				WUtil.goWhich(mContext, null, null, null, outlink);
				return;
			}
		}catch(Exception e){}
		try{
			Intent it = new Intent(getPackageName() + ".webview");
			it.putExtra("url", strUrl);
			launchIntent(it);
		}catch(Exception e){
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(strUrl));
			launchIntent(intent);
		}
	}
	
	@Override
	protected void setBackgroundRes(int i, int count, final String strText,TextView tv) {
		// Every position gets the same background, so only clickability differs, and it depends on
		// whether the text contains an underline tag.
		if (i == 0) {
			if (strText.contains("<u>")) {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(true);
			}else {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(false);
			}
		}else if (i == count - 1) {
			if (strText.contains("<u>")) {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(true);
			}else {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(false);
			}
		}else {
			if (strText.contains("<u>")) {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(true);
			}else {
				tv.setBackgroundResource(R.drawable.card_list_item_selected_bg);
				tv.setClickable(false);
			}
		}
		
		// The listener is attached on every row, and it passes the row's text to the base class's
		// onItemClickAction.
		tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onItemClickAction(strText);
			}
		});
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		switch (mid) {
			// Only the action-bar icon is handled, and it closes the screen; all other menu ids
			// are ignored.
			case HogeActionBar.ACTIONBAR_ICON:
				finish();
				break;
	
			default:
				break;
		}
	}
}
