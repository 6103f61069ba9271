/*
 * Shows a store membership card screen that switches among three panels: an unbound prompt, a bind
 * input form, and the bound user's card with a code image. On create it sizes views from the
 * screen width, shows the prompt, and asks the server whether the logged-in token is bound for
 * market "4". The answer picks the panel, loads store info and, when bound, fetches up to three
 * store messages. Bind, unbind and isBind all call sc_member_bind.php, told apart by the "a"
 * parameter; a bound-user response is cached under USERINFO so error paths can redraw the card
 * offline, and unbind deletes that cache. The shared dialog field holds whichever progress dialog
 * was shown last, and the request callbacks close it.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.MarketBean;
import com.zenbefen.android.library.basewx.bean.MessageBean;
import com.zenbefen.android.library.basewx.bean.UserBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * mContext, mDataRequestUtil, fdb and showToast are inherited, not declared here; every request
 * below goes through mDataRequestUtil with a success and an error listener.
 */
public class CardActivity extends BaseDetailActivity {
	public static final String TAG = "CardActivity";

	/**
	 * Views of the unbound prompt panel, plus the store logo and scan button.
	 */
	private LinearLayout tipsUnBindLayout;
	private ImageView shopping_scan;
	private ImageView logoImageView;
	private TextView bindTip;
	private TextView unbindSumbitTipsTextView;
	private TextView unbindTipsTextView;

	/**
	 * Views of the bind input form; the phone and card fields are read by the submit listener and
	 * cleared after a bind succeeds.
	 */
	private LinearLayout unBindLayout;
	private EditText bindIphoneTextView;
	private EditText bindCardNumberTextView;
	private TextView bindSumbitTextView;
	private RelativeLayout bindInputLayout;

	/**
	 * Views of the bound card panel, filled by updateUserInfo and getStoreMessage.
	 */
	private LinearLayout userInfoLayout;
	private TextView userNameTextView;
	private TextView userCardNum;
	private ImageView userSpecialCodeImageView;
	private TextView userTipsTextView;
	private TextView directTipsTextView;
	private TextView matchTipsTextView;

	private TextView mUnbindTv;

	/**
	 * Reused: initView assigns it twice, first for the code image layout and then for the bind
	 * input layout.
	 */
	private LinearLayout.LayoutParams lp;
	private RelativeLayout userSpecialCodeImageViewLayout;

	/**
	 * Only one progress dialog is tracked; a new request overwrites the field, so a callback
	 * closes whichever dialog was assigned last.
	 */
	private Dialog dialog;

	/**
	 * Cache key for the bound user's JSON; unlike the store cache, it is a fixed string and not
	 * the request URL.
	 */
	public static final String USERINFO = "getUserInfo";

	/**
	 * initView must run first because registerListen and initData use the views it finds;
	 * hasBindUser runs last, since it may finish the activity when there is no token.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_card_layout);
		initView();
		registerListen();
		initData();
		// 检测是否绑定
		hasBindUser("4", Variable.SETTING_USER_TOKEN);
	}

	private void initView() {
		logoImageView = (ImageView) findViewById(R.id.store_logo);
		shopping_scan = (ImageView) findViewById(R.id.shopping_scan);
		setTitle("会员卡");
		tipsUnBindLayout = (LinearLayout) findViewById(R.id.market_card_bind);
		unbindSumbitTipsTextView = (TextView) findViewById(R.id.card_bind_sumbit_tips);
		unbindTipsTextView = (TextView) findViewById(R.id.card_bind_tips);

		unBindLayout = (LinearLayout) findViewById(R.id.market_card_bind_input);
		bindIphoneTextView = (EditText) findViewById(R.id.bind_iphone);
		bindCardNumberTextView = (EditText) findViewById(R.id.bind_card_number);
		bindSumbitTextView = (TextView) findViewById(R.id.card_bind_sumbit);
		bindInputLayout = (RelativeLayout) findViewById(R.id.market_card_bind_input_layout);
		bindTip = (TextView) findViewById(R.id.market_bind_card_tip);

		userInfoLayout = (LinearLayout) findViewById(R.id.market_card_userinfo);
		userNameTextView = (TextView) findViewById(R.id.user_name);
		userSpecialCodeImageView = (ImageView) findViewById(R.id.user_special_code);
		userTipsTextView = (TextView) findViewById(R.id.user_day_tips);
		directTipsTextView = (TextView) findViewById(R.id.direct_tips);
		matchTipsTextView = (TextView) findViewById(R.id.match_tips);

		mUnbindTv = (TextView) findViewById(R.id.card_unbind_sumbit);

		userSpecialCodeImageViewLayout = (RelativeLayout) findViewById(R.id.user_special_code_layout);
		userCardNum = (TextView) findViewById(R.id.user_card_num);
		Log.d("wuxi", "width = " + Variable.WIDTH);
		// Card number text size by screen width in pixels: up to 480 gives 22sp, 481 to 719 gives
		// 25sp, 720 and above gives 28sp.
		if (Variable.WIDTH <= 480) {
			userCardNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
		} else if (Variable.WIDTH > 480 && Variable.WIDTH < 720) {
			userCardNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 25);
		} else {
			userCardNum.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
		}

		// Both panels span the screen minus 30dp. Example: WIDTH 720 with dip2px giving 60 for
		// 30dp yields width 660 and a code layout height of (int)(660 * 0.5485) = 362.
		int width = Variable.WIDTH - Util.dip2px(this, 30);
		int height = (int) (width * 0.5485);
		lp = new LinearLayout.LayoutParams(width, height);
		userSpecialCodeImageViewLayout.setLayoutParams(lp);
		// The card number strip sits at the bottom of the code layout, about 17.7% of its height;
		// for height 362 that is (int)(362 * 0.17687075) = 64.
		RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(width, (int) (height * 0.17687075));
		param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		userCardNum.setLayoutParams(param);

		// Reuses height for the tip strip. With width 660 it is (int)93.324 = 93, and the form
		// gets 93 plus 102.5dp minus 6dp; with dip2px giving 205 and 12, that is 286.
		height = (int) (width * 0.1414);
		int bindheight = height + Util.dip2px(this, 102.5f) - Util.dip2px(this, 6);
		lp = new LinearLayout.LayoutParams(width, bindheight);
		bindInputLayout.setLayoutParams(lp);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bindTip.setLayoutParams(params);
	}

	/**
	 * The prompt stays up until hasBindUser answers; getStoreInfo later replaces this fixed text
	 * with the fetched store's name.
	 */
	private void initData() {
		tipsUnBindLayout.setVisibility(View.VISIBLE);
		unBindLayout.setVisibility(View.GONE);
		userInfoLayout.setVisibility(View.GONE);

		unbindTipsTextView.setText(getString(R.string.app_name_incode) + "提醒您:" + "您还未绑定家乐福会员卡!");
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 1 matches the scan launch below; only result code 2 with data fills the
		// card field, and any other result leaves it unchanged.
		if (requestCode == 1 && resultCode == 2 && data != null) {
			String cardString = data.getStringExtra("card_num");
			bindCardNumberTextView.setText(cardString);
		}
	}

	private void registerListen() {
		// Opens the bind form from the prompt without any request.
		unbindSumbitTipsTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				tipsUnBindLayout.setVisibility(View.GONE);
				userInfoLayout.setVisibility(View.GONE);
				unBindLayout.setVisibility(View.VISIBLE);
			}
		});

		bindSumbitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneString = bindIphoneTextView.getText().toString().trim();
				String cardString = bindCardNumberTextView.getText().toString().trim();
				// Both fields are trimmed, so whitespace-only input counts as empty and the format
				// check is skipped.
				if (TextUtils.isEmpty(phoneString) || TextUtils.isEmpty(cardString)) {
					showToast("请输入您申办卡的手机号和会员卡号");
				} else {
					if (!isMobileNO(phoneString)) {
						showToast("手机号格式不正确");
					} else {
						bindUser("4", cardString, phoneString, Variable.SETTING_USER_TOKEN);
					}

				}
			}
		});

		// The dialog is stored before unbindUser runs so that its callbacks can cancel it.
		mUnbindTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog = MMProgress.showProgressDlg(mContext, null, "解绑中...", false, true, null);
				dialog.show();
				unbindUser();
			}
		});

		shopping_scan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Implicit intent whose action is the package name plus ".STARTEWM"; the result
				// comes back through onActivityResult with request code 1.
				Intent it = new Intent(mContext.getPackageName() + ".STARTEWM");
				it.putExtra("from_shopping", true);
				startActivityForResult(it, 1);
			}
		});
	}

	/**
	 * Both patterns must match the whole string. The first takes 11 digits beginning with 1; the
	 * second takes up to 4 digits, an optional hyphen, then 7 or 8 digits, so "0510-1234567"
	 * passes, and so does "20012345678" as 4 plus 7 digits.
	 */
	public static boolean checkPHONE(String phone) {
		String regex1 = "[1][3|4|5|8][\\d]{9}"; // 最简单的 (11位)
		String regex2 = "\\d{0,4}-{0,1}\\d{7,8}"; // 中国地区的 直接(区号)电话号码 7-8 位，区号最多 4 位
		return phone.matches(regex1) || phone.matches(regex2);
	}

	/**
	 * 验证手机格式
	 */
	private boolean isMobileNO(String mobiles) {
		// Keeps null and empty input away from checkPHONE, whose matches call needs a non-null
		// string.
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		} else {
			return checkPHONE(mobiles);
		}
	}

	/**
	 * Fetches the store by id and uses only the first entry for the logo and the prompt text. The
	 * raw body is cached under the full request URL, so the error path finds it only when it
	 * builds the same URL.
	 */
	private void getStoreInfo(String market) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("id", market);
		final String url = Util.getUrl("sc_get_supermarket.php", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String body) {
				List<MarketBean> list = JsonUtil.getMarketInfoList(body);
				// An empty list neither caches nor updates the views, so an earlier cache entry
				// stays.
				if (list.size() > 0) {
					Util.save(fdb, DBListBean.class, body, url);
					// Logo is loaded at screen width by a third of it, e.g. 720 by 240.
					ImageLoaderUtil.loadingImg(mContext, list.get(0).getLogo(), logoImageView, ImageLoaderUtil.def_600x200, Variable.WIDTH, Variable.WIDTH / 3);
					unbindTipsTextView.setText(getString(R.string.app_name_incode) + "提醒您:" + "您还未绑定" + list.get(0).getName() + "会员卡!");
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String e) {
				showToast(R.string.error_connection);
				DBListBean dbCache = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (dbCache != null) {
					List<MarketBean> list = JsonUtil.getMarketInfoList(dbCache.getData());
					if (list.size() > 0) {
						ImageLoaderUtil.loadingImg(mContext, list.get(0).getLogo(), logoImageView, ImageLoaderUtil.def_600x200, Variable.WIDTH, Variable.WIDTH / 3);
						unbindTipsTextView.setText(getString(R.string.app_name_incode) + "提醒您:" + "您还未绑定" + list.get(0).getName() + "会员卡!");
					}
				}
			}
		});
	}

	/**
	 * Maps messages by position: the first three fill the three tip views and make them visible,
	 * extra ones are ignored, and views with no message keep their layout state. Nothing is
	 * cached, so on error only a toast is shown.
	 */
	private void getStoreMessage(String market_id, String access_token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("market_id", market_id);
		params.put("access_token", access_token);
		final String url = Util.getUrl("sc_get_message.php", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String body) {
				List<MessageBean> list = JsonUtil.getMarketMessageList(body);
				for (int i = 0; i < list.size(); i++) {
					MessageBean bean = list.get(i);
					switch (i) {
					case 0:
						userTipsTextView.setText(bean.getContent());
						userTipsTextView.setVisibility(View.VISIBLE);
						break;
					case 1:
						directTipsTextView.setText(bean.getContent());
						directTipsTextView.setVisibility(View.VISIBLE);
						break;
					case 2:
						matchTipsTextView.setText(bean.getContent());
						matchTipsTextView.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String e) {
				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.load_failure));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}
			}
		});
	}

	/**
	 * A missing token ends the screen before any dialog or request. Otherwise a dialog is shown,
	 * and both callbacks dismiss it and call getStoreInfo whatever the outcome.
	 */
	private void hasBindUser(String market_id, String access_token) {
		Map<String, String> params = new HashMap<String, String>();
		if (TextUtils.isEmpty(access_token)) {
			showToast("请先登录");
			finish();
			return;
		} else {
			dialog = MMProgress.showProgressDlg(this, null, "绑定中...", false, true, null);
			dialog.show();

		}
		params.put("a", "isBind");

		params.put("market_id", market_id);
		params.put("access_token", access_token);
		final String url = Util.getUrl("sc_member_bind.php", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String body) {
				dialog.dismiss();

				getStoreInfo("4");
				List<UserBean> list = JsonUtil.getUserList(body);
				// A non-empty user list means bound: the body is cached for offline use, and the
				// card and messages are shown. An empty list shows the prompt.
				if (list.size() > 0) {
					Util.save(fdb, DBListBean.class, body, USERINFO);
					tipsUnBindLayout.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.VISIBLE);
					unBindLayout.setVisibility(View.GONE);
					updateUserInfo(list.get(0));
					getStoreMessage("4", Variable.SETTING_USER_TOKEN);
				} else {
					tipsUnBindLayout.setVisibility(View.VISIBLE);
					userInfoLayout.setVisibility(View.GONE);
					unBindLayout.setVisibility(View.GONE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String e) {
				dialog.dismiss();
				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.bind_failure));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}

				getStoreInfo("4");
				// On failure, the card cached under USERINFO decides the view: the user card if an
				// entry exists, otherwise the input form.
				DBListBean dbCache = (DBListBean) Util.find(fdb, DBListBean.class, USERINFO);
				if (dbCache != null) {
					// get(0) relies on USERINFO being saved only when the parsed list was
					// non-empty, which holds for every save in this class.
					List<UserBean> list = JsonUtil.getUserList(dbCache.getData());
					tipsUnBindLayout.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.VISIBLE);
					unBindLayout.setVisibility(View.GONE);
					updateUserInfo(list.get(0));
					getStoreMessage("4", Variable.SETTING_USER_TOKEN);
				} else {
					tipsUnBindLayout.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.GONE);
					unBindLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Sends an unbind for market "4". The outcome is read from the body text rather than from a
	 * parsed user list.
	 */
	private void unbindUser() {
		Map<String, String> params = new HashMap<String, String>();

		params.put("access_token", Variable.SETTING_USER_TOKEN);
		params.put("a", "unbind");
		params.put("market_id", "4");
		final String url = Util.getUrl("sc_member_bind.php?", params);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String body) {
				if (dialog != null) {
					dialog.cancel();
				}
				// An empty body only closes the dialog. A body containing "ErrorCode" is a failure
				// that shows ErrorText or a fallback message, and a JSON parse error is only
				// printed. Any other body counts as success: the cached card is deleted and the
				// form opens directly, not the prompt.
				if (!TextUtils.isEmpty(body)) {
					if (body.contains("ErrorCode")) {
						try {
							JSONObject object = new JSONObject(body);
							String mess = JsonUtil.parseJsonBykey(object, "ErrorText");
							if (!TextUtils.isEmpty(mess)) {
								showToast(mess);
							} else {
								showToast("解除绑定失败");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}

					} else {
						Util.delete(fdb, DBListBean.class, USERINFO);
						tipsUnBindLayout.setVisibility(View.GONE);
						userInfoLayout.setVisibility(View.GONE);
						unBindLayout.setVisibility(View.VISIBLE);
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String e) {
				if (dialog != null) {
					dialog.cancel();
				}
				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.bind_failure));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}
			}
		});

	}

	/**
	 * The dialog is shown before the request, and each callback cancels it if present.
	 */
	private void bindUser(String market_id, final String card_num, final String phone_number, String access_token) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("a", "bind");
		params.put("market_id", market_id);
		params.put("card_number", card_num);
		params.put("phone_number", phone_number);
		params.put("access_token", access_token);
		final String url = Util.getUrl("sc_member_bind.php", params);
		dialog = MMProgress.showProgressDlg(this, null, "绑定中...", false, true, null);
		dialog.show();

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String body) {
				if (dialog != null) {
					dialog.cancel();
				}
				Util.d(TAG, "body = " + body);
				List<UserBean> list = JsonUtil.getUserList(body);
				// Success needs at least one parsed user; the body is then cached under USERINFO
				// and the inputs are cleared. Otherwise the form stays visible with a retry toast,
				// and the typed values are kept.
				if (list.size() > 0) {
					Util.save(fdb, DBListBean.class, body, USERINFO);
					tipsUnBindLayout.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.VISIBLE);
					unBindLayout.setVisibility(View.GONE);
					updateUserInfo(list.get(0));
					getStoreMessage("4", Variable.SETTING_USER_TOKEN);
					bindCardNumberTextView.setText("");
					bindIphoneTextView.setText("");
				} else {
					tipsUnBindLayout.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.GONE);
					unBindLayout.setVisibility(View.VISIBLE);
					showToast("绑定失败,请重试");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String e) {
				if (dialog != null) {
					dialog.cancel();
				}
				if (Util.isConnected()) {
					showToast(getResources().getString(R.string.load_failure));
				} else {
					showToast(getResources().getString(R.string.no_connection));
				}

				// Store info is reloaded on error, just as in hasBindUser, so the logo and prompt
				// can come from the store cache.
				getStoreInfo("4");

				// On error, the view falls back to the card cached under USERINFO. Without a cache
				// entry the form stays as it is.
				DBListBean dbCache = (DBListBean) Util.find(fdb, DBListBean.class, USERINFO);
				if (dbCache != null) {
					List<UserBean> list = JsonUtil.getUserList(dbCache.getData());
					tipsUnBindLayout.setVisibility(View.GONE);
					userInfoLayout.setVisibility(View.VISIBLE);
					unBindLayout.setVisibility(View.GONE);
					updateUserInfo(list.get(0));
					getStoreMessage("4", Variable.SETTING_USER_TOKEN);
					bindCardNumberTextView.setText("");
					bindIphoneTextView.setText("");
				}
			}
		});
	}

	/**
	 * A null bean changes nothing. An empty card number leaves the previous text, while the
	 * barcode image is requested for any non-null bean.
	 */
	private void updateUserInfo(UserBean userBean) {
		if (userBean != null) {
			userNameTextView.setText(userBean.getName());
			if (!TextUtils.isEmpty(userBean.getCardNo())) {
				// Numbers that already contain a hyphen are shown unchanged.
				if (userBean.getCardNo().contains("-")) {
					userCardNum.setText(userBean.getCardNo());
				} else {
					// 每4位数字后插入"-"
					String pString = userBean.getCardNo().replaceAll("\\d{4}(?!$)", "$0-");
					userCardNum.setText(pString);
				}
			}
			ImageLoaderUtil.loadingImg(mContext, userBean.getBarcodeImg(), userSpecialCodeImageView, ImageLoaderUtil.def_600x200);
		}

	}

	/**
	 * Only defers to the superclass; the dialog field is not dismissed here.
	 */
	protected void onDestroy() {
		super.onDestroy();
	}
}
