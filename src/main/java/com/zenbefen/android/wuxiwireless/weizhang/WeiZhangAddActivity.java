/*
 * Collects a vehicle's details and opens the violation record screen with them. On creation it
 * reads cached base data (the province list and vehicle types) from the local database. It then
 * refreshes that data from the server and caches it again. It also fetches parameters for the
 * current city, which decide whether the engine and frame number rows are shown and how many
 * trailing characters each needs. The plate abbreviation, vehicle type and photo come back through
 * onActivityResult. The city arrives by broadcast and triggers a fresh parameter fetch. saveInfo
 * checks the input against the city parameters before getCarRecord starts the record screen.
 */
package com.zenbefen.android.wuxiwireless.weizhang;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.WeiZhangCityBean;
import com.zenbefen.android.library.basewx.bean.WeiZhangCityParamsBean;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseBean;
import com.zenbefen.android.library.basewx.bean.WeizhangBaseList;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JSONUtils;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.submit.HandlerImage;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class WeiZhangAddActivity extends BaseDetailActivity implements View.OnClickListener {
	/**
	 * Database key for the cached base data JSON; getDataFromDB reads it and the network callback
	 * in getDateFromDate writes it.
	 */
	public static String BASEDATE = "BASEDATE";
	/**
	 * Broadcast action that makes a running instance of this screen finish itself through
	 * DestoryActivityBR.
	 */
	public static String DESTORYACTBR = "DESTORYACTBR";
	/**
	 * Request codes for startActivityForResult; onActivityResult switches on them to decide how to
	 * read the returned intent.
	 */
	private static final int IMAGE_CODE = 21;
	private static final int IMAGE_CAPTURE_CODE = 11;
	private static final int ABBR_CODE = 31;
	private static final int TYPE_CODE = 41;
	private GetCityBR mGetCityBR;
	private DestoryActivityBR mDestoryActivityBR;
	private LayoutInflater mInflater;
	private TextView mPhoto;
	private TextView mCity;
	private TextView mArea;
	private TextView mCarType;
	private EditText mCarNum;
	private EditText mEngNum;
	private EditText mVinNum;
	private LinearLayout mVinLayout;
	private LinearLayout mEngLayout;
	private EditText mNote;
	private Button mSubmitBut;
	private View mContentView;
	private Cursor cursor;
	/**
	 * Static list of picker screens, filled by WeiZhangCityActivity. go2addActivity finishes every
	 * entry, which returns the user to this screen.
	 */
	public static ArrayList<Activity> menuList = new ArrayList<Activity>();
	private ArrayList<String> mCityList = new ArrayList<String>();
	private WeizhangBaseList<WeizhangBaseBean> mBaseBean;
	private WeizhangBaseList<WeiZhangCityParamsBean> mBaseCityBean;
	private WeizhangBaseBean.HpzlBean mHpzlBean;
	/**
	 * Path of the captured or picked photo; it is sent as the "filepath" extra and shown in mPhoto
	 * once it is non-empty.
	 */
	private String filepath = "";
	/**
	 * Static, so the path set before the camera starts is still there when the capture result
	 * arrives in onActivityResult.
	 */
	private static String imgPath;
	private WeiZhangCityBean mCityBean;
	/**
	 * City code sent to the parameter request and to the record screen; a city broadcast replaces
	 * it.
	 */
	private String city = "JS_WUXI";
	/**
	 * Vehicle type id sent as the "hpzl" extra; the type picker replaces it with the chosen
	 * HpzlBean's id.
	 */
	private String cartype = "02";
	private String car_province = "";
	private String carno = "";
	private String engno = "";
	private String vinno = "";
	private String note = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		mInflater = getLayoutInflater();
		mContentView = mInflater.inflate(R.layout.weizhang_addlayout, null);
		setContentView(mContentView);

		// initView also starts the data loads, so the views must be bound first: the parameter
		// callback touches mVinLayout, mEngLayout and the hints.
		initView();
		setListener();
		initBR();
	}

	private void initView() {
		mPhoto = (TextView) findViewById(R.id.car_photo_editText);
		mCity = (TextView) findViewById(R.id.car_city_tv);
		mArea = (TextView) findViewById(R.id.car_area_editText);
		mCarType = (TextView) findViewById(R.id.car_style_tv);
		mCarNum = (EditText) findViewById(R.id.car_num_editText);
		mEngNum = (EditText) findViewById(R.id.eng_num_editText);
		mVinNum = (EditText) findViewById(R.id.vin_num_editText);
		mVinLayout = (LinearLayout) findViewById(R.id.vin_num_layout);
		mEngLayout = (LinearLayout) findViewById(R.id.eng_num_layout);
		mNote = (EditText) findViewById(R.id.car_nick_editText);
		mSubmitBut = (Button) findViewById(R.id.car_add_button);

		// The cache read runs before the network request, so the province list can be filled
		// before the response arrives; the response then overwrites it.
		getDataFromDB();
		getDateFromDate();
		getCityParamsDate();
	}
	
	public void initActionBar() {
		super.initActionBar();
		setTitle("添加信息");
	}

	private void setListener() {
		mPhoto.setOnClickListener(WeiZhangAddActivity.this);
		mSubmitBut.setOnClickListener(WeiZhangAddActivity.this);
		mCarType.setOnClickListener(WeiZhangAddActivity.this);
		mCity.setOnClickListener(WeiZhangAddActivity.this);
		mArea.setOnClickListener(WeiZhangAddActivity.this);
	}
	
	private void getDataFromDB() {
		// Returns null when nothing has been saved under BASEDATE yet; mBaseBean then stays null
		// until the network response arrives.
		DBListBean dbCacheData = (DBListBean) Util.find(fdb, DBListBean.class, BASEDATE);
		try {
			if (dbCacheData != null) {
				mBaseBean = JSONUtils.fromJson(dbCacheData.getData(),
						new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
						});
				mCityList.clear();
				// Rebuilds the province name list. A missing result or province list throws here,
				// and the catch below only logs it.
				for (int i = 0; i < mBaseBean.getResult().getProvince().size(); i++) {
					mCityList.add(mBaseBean.getResult().getProvince().get(i)
							.getProvince_name());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 获取data
	 * */
	private void getDateFromDate() {
		// Base data URL; the access token is appended after the query string that getUrl builds.
		String url = Util.getUrl("weizhang_get_base.php",null)
				+ "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					mBaseBean = JSONUtils.fromJson(response,
							new TypeToken<WeizhangBaseList<WeizhangBaseBean>>() {
							});

					// Only a non-null parse result is cached, so the saved JSON is always one that
					// parsed with this same TypeToken.
					if (mBaseBean != null) {
						Util.save(fdb, DBListBean.class, response, BASEDATE);
						mCityList.clear();
						for (int i = 0; i < mBaseBean.getResult().getProvince()
								.size(); i++) {
							mCityList.add(mBaseBean.getResult().getProvince()
									.get(i).getProvince_name());
						}
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	/**
	 * 获取城市参数
	 * */
	private void getCityParamsDate() {
		Map<String, String> params = new HashMap<String, String>();
		// Uses the current city, so calling this again after a city broadcast reloads the rules
		// for the new city.
		params.put("city", city);
		String url = Util.getUrl("weizhang_get_params.php", params)
				+ "&access_token=" + Variable.SETTING_USER_TOKEN;
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				try {
					mBaseCityBean = JSONUtils.fromJson(response,
							new TypeToken<WeizhangBaseList<WeiZhangCityParamsBean>>() {
							});

					if (mBaseCityBean != null && mBaseCityBean.getResult() != null) {
						// classa "0" hides the frame number row; any other value shows it. classno
						// "0" asks for the full number; any other value is a count of trailing
						// characters, so "6" produces a hint asking for the last 6.
						if ("0".equals(mBaseCityBean.getResult().getClassa())) {
							mVinLayout.setVisibility(View.GONE);
						} else {
							mVinLayout.setVisibility(View.VISIBLE);
						}
						if ("0".equals(mBaseCityBean.getResult().getClassno())) {
							mVinNum.setHint("请输入车架号");
						} else {
							mVinNum.setHint("请输入车架号后"
									+ mBaseCityBean.getResult().getClassno()
									+ "位");
						}
						// engine and engineno follow the same scheme for the engine number row and
						// its hint.
						if ("0".equals(mBaseCityBean.getResult().getEngine())) {
							mEngLayout.setVisibility(View.GONE);
						} else {
							mEngLayout.setVisibility(View.VISIBLE);
						}
						if ("0".equals(mBaseCityBean.getResult().getEngineno())) {
							mEngNum.setHint("请输入发动机号");
						} else {
							mEngNum.setHint("请输入发动机号后"
									+ mBaseCityBean.getResult().getEngineno()
									+ "位");
						}
					}
					return;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}, null);
	}

	private void saveInfo() {
		// Prefixing "" turns each Editable into a String, so the checks below never see null.
		car_province = "" + mArea.getText();
		carno = "" + mCarNum.getText();
		engno = "" + mEngNum.getText();
		vinno = "" + mVinNum.getText();
		note = "" + mNote.getText();

		if (TextUtils.isEmpty(car_province) || TextUtils.isEmpty(city)
				|| TextUtils.isEmpty(carno)) {
			showToast("请完善信息");
		} else {
			// The trimmed plate must be exactly 5 characters. "A1234" passes, while "A12345" or
			// "A12" shows the toast and stops.
			if (!TextUtils.isEmpty(carno) && carno.trim().length() != 5) {
				showToast("请正确填写6位的车牌号");
			} else {
				// If the city parameters have not loaded, the engine and frame checks are skipped
				// and the record screen opens directly.
				if (mBaseCityBean != null && mBaseCityBean.getResult() != null) {
					// Checks run in order, and the first failure shows a toast and returns. A
					// required engine number must be non-empty, and unless engineno is "0" its
					// trimmed length must match it as a string (6 characters gives "6", compared
					// with "6"). The frame number is then checked the same way using classa and
					// classno.
					if ("1".equals(mBaseCityBean.getResult().getEngine())
							&& TextUtils.isEmpty(engno)) {
						showToast("请完善发动机号信息");
						return;
					} else if ("1".equals(
							mBaseCityBean.getResult().getEngine())
							&& (!"0".equals(mBaseCityBean.getResult()
									.getEngineno()) && !(engno.trim().length()
									+ "").equals(mBaseCityBean.getResult()
									.getEngineno()))) {
						showToast("请正确填写"
								+ mBaseCityBean.getResult().getEngineno()
								+ "位发动机号");
						return;
					}else if ("1".equals(
							mBaseCityBean.getResult().getClassa())
							&& TextUtils.isEmpty(vinno)) {
						showToast("请完善车架号信息");
						return;
					} else if ("1".equals(
							mBaseCityBean.getResult().getClassa())
							&&(!"0".equals(mBaseCityBean.getResult()
									.getClassno())&& !(vinno.trim().length()
									+ "").equals(mBaseCityBean.getResult()
											.getClassno()))) {
						showToast("请正确填写"
								+ mBaseCityBean.getResult().getClassno()
								+ "位车架号");
						return;
					} 
				}
				// Reached only when every applicable check has passed.
				getCarRecord();
			}
		}
	}

	private void getCarRecord() {
		// The plate is trimmed and upper-cased, the engine and frame numbers are trimmed, and
		// province and note go as entered.
		Intent mIntent = new Intent(mContext, WeiZhangRecordActivity.class);
		mIntent.putExtra("filepath", filepath);
		mIntent.putExtra("city", city);
		mIntent.putExtra("hpzl", cartype);
		mIntent.putExtra("hphm", carno.trim().toUpperCase());
		mIntent.putExtra("engineno", engno.trim());
		mIntent.putExtra("car_province", car_province);
		mIntent.putExtra("classno", vinno.trim());
		mIntent.putExtra("note", note);
		startActivity(mIntent);
	}

	/**
	 * 拍照或从图库选择图片
	 */
	private void showPicPicker() {
		// Option index 0 opens the camera and 1 opens the gallery, in the order of the
		// select_img_item array.
		CustomAlert.showAlert(mContext, "选择图片",
				getResources().getStringArray(R.array.select_img_item), null,
				new CustomAlert.OnAlertSelectId() {
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// 调用android的相机
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// Builds a timestamped .jpg name in app storage. EXTRA_OUTPUT makes
							// the camera write the full image to this file, so the capture branch
							// of onActivityResult reads imgPath rather than the returned intent.
							imgPath = StorageUtils.getPath(MainApplication
									.getInstance())
									+ new SimpleDateFormat("yyyyMMdd_HHmmss")
											.format(new Date()) + ".jpg";
							intent.putExtra(MediaStore.EXTRA_OUTPUT,
									Uri.fromFile(new File(imgPath)));
							startActivityForResult(intent,
									IMAGE_CAPTURE_CODE);
							break;
						case 1:
							// 调用android的图库
							Intent intent1 = new Intent();
							/* 开启Pictures画面Type设定为image */
							intent1.setAction(Intent.ACTION_PICK);
							intent1.setType("image/*");
							intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							/* 取得相片后返回本画面 */
							startActivityForResult(intent1, IMAGE_CODE);
							break;
						default:
							break;
						}
					}
				});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		Bitmap bitmap = null;
		// Only RESULT_OK results are read; a cancelled picker leaves every field as it was.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				HandlerImage.getSmallBitmap(filepath);
				break;
			case IMAGE_CODE:
				if (data != null) {
					if (data.getData() != null) {
						try {
							Uri uri = data.getData();
							// Resolves the gallery content URI to a file path by reading the media
							// store DATA column of the first row.
							String[] filePath = { MediaStore.Images.Media.DATA };
							cursor = cr
									.query(uri, filePath, null, null, null);
							cursor.moveToFirst();
							String path = cursor.getString(cursor
									.getColumnIndex(filePath[0]));
							filepath = path;
							HandlerImage.getSmallBitmap(filepath);
						} catch (Exception e) {
						e.printStackTrace();
						}finally {
							if(cursor != null){
								cursor.close();
							}
						}
					} else {
						// When no URI is returned, the image is read as a Bitmap from the "data"
						// extra instead.
						Object obj = data.getExtras().get("data");
						bitmap = (Bitmap) obj;
					}
				}
				break;
			case ABBR_CODE:
				if (data != null) {
					// The abbreviation picker returns "AbbrName"; an empty value leaves mArea
					// unchanged.
					String abbrName = data.getStringExtra("AbbrName");
					if (!TextUtils.isEmpty(abbrName)) {
						mArea.setText(abbrName);
					}
				}
				break;
			case TYPE_CODE:
				if (data != null) {
					// The type picker returns a serializable HpzlBean under "CARTYPE". Its car
					// name is displayed and its id becomes cartype.
					mHpzlBean = (WeizhangBaseBean.HpzlBean) data.getSerializableExtra("CARTYPE");
					if (mHpzlBean != null) {
						mCarType.setText(mHpzlBean.getCar());
						cartype = mHpzlBean.getId();
					}
				}
				break;
			default:
				break;
			}
		}
		// Runs for any request and result, so mPhoto shows the last stored path.
		if (!TextUtils.isEmpty(filepath)) {
			mPhoto.setText(filepath);
		}
	}
	
	private void initBR() {
		// Both receivers are registered with the same filter object; each checks the action in
		// onReceive and acts only on its own.
		IntentFilter filter = new IntentFilter();
		filter.addAction(WeiZhangCityActivity.BRACTION);
		mGetCityBR = new GetCityBR();
		registerReceiver(mGetCityBR, filter);
		
		filter.addAction(WeiZhangAddActivity.DESTORYACTBR);
		mDestoryActivityBR = new DestoryActivityBR();
		registerReceiver(mDestoryActivityBR, filter);
	}
	
	/**
	 * Handles the city picked on WeiZhangCityActivity: it shows the name, stores the code and
	 * refetches the parameters so the rows and hints match the new city.
	 */
	private class GetCityBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WeiZhangCityActivity.BRACTION)) {
				mCityBean = (WeiZhangCityBean) intent.getSerializableExtra("CITY");
				mCity.setText(mCityBean.getCity_name());
				city = mCityBean.getCity_code();
				getCityParamsDate();
			}
		}
	}
	
	private class DestoryActivityBR extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(WeiZhangAddActivity.DESTORYACTBR)) {
				finish();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Both receivers are registered in onCreate through initBR, so each is unregistered here.
		unregisterReceiver(mGetCityBR);
		unregisterReceiver(mDestoryActivityBR);
	}
	
	
	/**
	 * Finishes each non-null activity in menuList, closing the picker screens stacked above this
	 * one.
	 */
	public static void go2addActivity(){
		for (Activity act : menuList) {
			if(act != null){
				act.finish();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_header_left:
			goBack();
			break;
		case R.id.car_photo_editText:
			showPicPicker();
			break;
		// Started without a result code, because the city comes back by broadcast rather than
		// through onActivityResult.
		case R.id.car_city_tv:
			Intent mIntent = new Intent(mContext, WeiZhangProvinceActivity.class);
			startActivity(mIntent);
			break;
		case R.id.car_style_tv:
			Intent mCarTypeIntent = new Intent(mContext, WeiZhangTypeActivity.class);
			 startActivityForResult(mCarTypeIntent, TYPE_CODE);
			break;
		case R.id.car_area_editText:
			Intent intent = new Intent(mContext, WeiZhangAbbrActivity.class);
			// Passes the base data to the abbreviation picker; it is null if neither the cache nor
			// the network has supplied it yet.
			intent.putExtra("ABBR", mBaseBean);
			startActivityForResult(intent, ABBR_CODE);
			break;
		case R.id.car_add_button:
			saveInfo();
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Enter and D-pad centre are consumed here by returning true without dispatching, so they
		// never reach the focused view; every other key is dispatched normally.
		boolean flag = false;

		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_ENTER:
			flag = true;
			break;
		case KeyEvent.KEYCODE_DPAD_CENTER:
			flag = true;
			break;
		default:
			flag = super.dispatchKeyEvent(event);
			break;
		}

		return flag;
	}
	
}
