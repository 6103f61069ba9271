/*
 * Replacement for the zxing Android app's result screen base (com.google.zxing.client.android is not
 * served by a registry; zxing core is). Written from its subclass WXCaptureResultActivity: it reads
 * the scanned text (extra CaptureActivity.EXTRA_TEXT), classifies it with core's ResultParser, fills
 * mBundle with what the subclass reads, and hands the type's layout to the matching set*LayoutDate.
 * The layout is the subclass's own (set before super.onCreate); the type layouts are the app's.
 */
package com.google.zxing.client.android;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.google.zxing.client.result.AddressBookParsedResult;
import com.google.zxing.client.result.ParsedResult;
import com.google.zxing.client.result.ProductParsedResult;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.client.result.URIParsedResult;
import com.google.zxing.client.result.WifiParsedResult;
import com.zenbefen.android.wuxiwireless.R;

import java.util.ArrayList;

public abstract class CaptureResultActivity extends Activity {

	protected String oriData;
	protected Bundle mBundle = new Bundle();
	protected LayoutInflater mInflater;
	protected Context mContext;
	protected ArrayList<String> addressbookList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mInflater = LayoutInflater.from(this);
		oriData = getIntent().getStringExtra(CaptureActivity.EXTRA_TEXT);
		if (oriData == null) {
			oriData = "";
		}
		ParsedResult parsed = ResultParser.parseResult(new Result(oriData, null, null, BarcodeFormat.QR_CODE));
		initCaptureResultViews();
		ViewGroup content = (ViewGroup) findViewById(R.id.ewm_capture_result_content_layout);
		switch (parsed.getType()) {
		case URI:
			oriData = ((URIParsedResult) parsed).getURI();
			setUrlLayoutDate(inflateInto(content, R.layout.ewm_capture_result_url_layout));
			break;
		case WIFI:
			WifiParsedResult wifi = (WifiParsedResult) parsed;
			mBundle.putString("ssid", wifi.getSsid());
			mBundle.putString("networkEncryption", wifi.getNetworkEncryption());
			mBundle.putString("password", wifi.getPassword());
			setWifiLayoutDate(inflateInto(content, R.layout.ewm_capture_result_wifi_layout));
			break;
		case PRODUCT:
			mBundle.putString("NormalizedProductID", ((ProductParsedResult) parsed).getNormalizedProductID());
			setProductLayoutDate(inflateInto(content, R.layout.ewm_capture_result_product_layout));
			break;
		case ADDRESSBOOK:
			AddressBookParsedResult card = (AddressBookParsedResult) parsed;
			mBundle.putStringArray("names", card.getNames());
			mBundle.putString("pronunciation", card.getPronunciation());
			mBundle.putStringArray("phoneNumbers", card.getPhoneNumbers());
			mBundle.putStringArray("emails", card.getEmails());
			mBundle.putString("note", card.getNote());
			mBundle.putStringArray("addresses", card.getAddresses());
			mBundle.putString("org", card.getOrg());
			mBundle.putString("birthday", card.getBirthday());
			mBundle.putString("title", card.getTitle());
			String[] urls = card.getURLs();
			mBundle.putString("url", urls == null || urls.length == 0 ? null : urls[0]);
			setAddressBookLayoutDate(inflateInto(content, R.layout.ewm_capture_result_addressbook_layout));
			break;
		default:
			setTextLayoutDate(inflateInto(content, R.layout.ewm_capture_result_product_layout));
			break;
		}
	}

	private View inflateInto(ViewGroup content, int layout) {
		View view = mInflater.inflate(layout, content, false);
		content.addView(view);
		return view;
	}

	/** Shows the scanned text and its type in the header. */
	protected void initCaptureResultViews() {
		TextView text = (TextView) findViewById(R.id.ewm_capture_result_ori_text_tv);
		if (text != null) {
			text.setText(oriData);
		}
	}

	protected abstract void setUrlLayoutDate(View view);

	protected abstract void setTextLayoutDate(View view);

	protected abstract void setWifiLayoutDate(View view);

	protected abstract void setProductLayoutDate(View view);

	protected abstract void setAddressBookLayoutDate(View view);

	protected abstract void webSearch(String address);

	protected abstract void openProductSearch(String upc);

	protected abstract void openWebUrlAction(String strUrl);

	protected abstract void setBackgroundRes(int i, int count, String strText, TextView tv);

	protected void launchIntent(Intent intent) {
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "没有可以打开的应用", Toast.LENGTH_SHORT).show();
		}
	}

	protected void sendMsg(String phoneNumber, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + phoneNumber));
		intent.putExtra("sms_body", body);
		launchIntent(intent);
	}

	protected void sendEmail(String address, String body) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + address));
		intent.putExtra(Intent.EXTRA_TEXT, body);
		launchIntent(intent);
	}

	protected void addContact(String[] names, String[] phoneNumbers, String[] emails, String note,
			String[] addresses, String org, String title) {
		Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION, ContactsContract.Contacts.CONTENT_URI);
		putFirst(intent, ContactsContract.Intents.Insert.NAME, names);
		putFirst(intent, ContactsContract.Intents.Insert.PHONE, phoneNumbers);
		putFirst(intent, ContactsContract.Intents.Insert.EMAIL, emails);
		putFirst(intent, ContactsContract.Intents.Insert.POSTAL, addresses);
		intent.putExtra(ContactsContract.Intents.Insert.NOTES, note);
		intent.putExtra(ContactsContract.Intents.Insert.COMPANY, org);
		intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, title);
		launchIntent(intent);
	}

	private static void putFirst(Intent intent, String key, String[] values) {
		if (values != null && values.length > 0) {
			intent.putExtra(key, values[0]);
		}
	}

	protected void wifiConnect(String ssid, String networkEncryption, String password) {
		WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration config = new WifiConfiguration();
		config.SSID = "\"" + ssid + "\"";
		if ("WPA".equalsIgnoreCase(networkEncryption)) {
			config.preSharedKey = "\"" + password + "\"";
		} else if ("WEP".equalsIgnoreCase(networkEncryption)) {
			config.wepKeys[0] = "\"" + password + "\"";
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		} else {
			config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		}
		wifi.setWifiEnabled(true);
		int id = wifi.addNetwork(config);
		if (id >= 0) {
			wifi.enableNetwork(id, true);
		}
	}

	/**
	 * Adds "label：value" for a value, or one entry for each of values; links are underlined
	 * (the subclass makes underlined items clickable).
	 */
	protected void setDataToList(String value, String[] values, ArrayList<String> list, String label, boolean link) {
		if (values != null) {
			for (String v : values) {
				setDataToList(v, null, list, label, link);
			}
			return;
		}
		if (value == null || value.length() == 0) {
			return;
		}
		list.add(label + "：" + (link ? "<u><font color=#808080>" + value + "</font></u>" : value));
	}

	protected TextView createAddressItem(int i, int count, String strText) {
		TextView tv = (TextView) mInflater.inflate(R.layout.ewm_capture_result_addressbook_list_item, null);
		tv.setText(Html.fromHtml(strText));
		setBackgroundRes(i, count, strText, tv);
		return tv;
	}

	/** Acts on a clicked address book item by its label: dial, mail, open or search. */
	protected void onItemClickAction(String strText) {
		if (!strText.contains("<u>")) {
			return;
		}
		String value = Html.fromHtml(strText.substring(strText.indexOf("：") + 1)).toString();
		if (strText.startsWith("电话")) {
			launchIntent(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + value)));
		} else if (strText.startsWith("邮箱")) {
			sendEmail(value, "");
		} else if (strText.startsWith("主页")) {
			openWebUrlAction(value);
		} else {
			webSearch(value);
		}
	}
}
