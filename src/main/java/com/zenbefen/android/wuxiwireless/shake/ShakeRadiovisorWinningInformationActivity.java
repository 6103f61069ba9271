/*
 * Shows one prize record and sends the user on to claim it or to view the claim. The launching
 * intent's extras set the record id and say whether the screen was opened straight from a shake.
 * onResume then fetches the detail every time the screen returns, so changes made on the order
 * screens are reloaded. A successful reply is parsed by ShakeRadiovisorJsonUtil.getRecordDetail
 * into the shared bean field, and setData2View turns it into the image, texts, the used flag and
 * the button's label and colour. The button listener reads bean, used, id and win_temp_id, so it
 * does nothing until a reply has been parsed.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.PicBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorUtils;
import com.zenbefen.android.wuxiwireless.shake.util.SpannableStringUtil;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

/**
 * 中奖信息及领取
 */
public class ShakeRadiovisorWinningInformationActivity extends BaseDetailActivity {
	/**
	 * Record id from the intent extras; it is appended to the detail URL and passed on to the
	 * order screens.
	 */
	private String id;
	@InjectByName
	private ImageView ticket_iv;
	@InjectByName
	private TextView ticket_name, ticket_brief, detail_brief;
	@InjectByName
	private Button detail_bt;
	@InjectByName
	private ScrollView detail_scroll;

	private String title;
	private String brief;
	private PicBean imageData;
	private String use_status;

	/**
	 * True when opened from a shake result; it selects the prize_detail endpoint and sends every
	 * tap to the edit-order screen.
	 */
	private boolean from_shake;
	/**
	 * Comes from the extras, then is replaced by the server value unless from_shake is set.
	 */
	private String win_temp_id;
	private ShakeRadiovisorBean bean;
	/**
	 * True once the reply holds both a phone and a receiver name; it decides between showing the
	 * order and editing it.
	 */
	private boolean used = false;

	/**
	 * Holds the most recently created instance, set in onCreate.
	 */
	public static Activity activity;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;
		setContentView(R.layout.shake_ticket_detail);
		// Fills the @InjectByName views, so it must run after setContentView and before any view
		// is used.
		Injection.init(this);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			id = bundle.getString("id");
			from_shake = bundle.getBoolean("from_shake", false);
			win_temp_id = bundle.getString("win_temp_id");
		}
		actionBar.setTitle("详情");
		initBaseViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Fetching here rather than in onCreate reloads the record whenever the user comes back,
		// for example after submitting the claim form.
		getDetail();
	}

	private void setListener() {
		detail_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// bean stays null until the first reply is parsed, so taps before then are
				// ignored.
				if (bean != null) {
					Bundle bundle = new Bundle();
					bundle.putString("id", id);
					bundle.putString("win_temp_id", win_temp_id);
					if (from_shake) {
						bundle.putBoolean("from_shake", from_shake);
						Intent intent = new Intent(mContext, ShakeRadiovisorEditOrderActivity.class);
						intent.putExtras(bundle);
						startActivity(intent);
					} else {
						// When not from a shake, a record whose contact details are already filled
						// shows the order; otherwise the form opens so they can be entered.
						if (used) {
							Intent intent = new Intent(mContext, ShakeRadiovisorShowOrderInfoActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(mContext, ShakeRadiovisorEditOrderActivity.class);
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				}
			}
		});
	}

	private void getDetail() {
		String url = "";
		// The two sources use different endpoints, prize_detail and my_record_detail, each keyed
		// by id.
		if (from_shake) {
			url = Util.getUrlForShake("http://lottery.api.example?m=Apilottery&c=prize_detail&id=" + id, null);
		} else {
			url = Util.getUrlForShake("http://lottery.api.example?m=Apilottery&c=my_record_detail&id=" + id, null);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String json) {
				// Invalid data only hides the loading layout; no failure layout or retry is
				// offered in that case.
				if (!ValidateHelper.isHogeValidData(mContext, json)) {
					mRequestLayout.setVisibility(View.GONE);
					return;
				}
				setData2View(json);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String errMsg) {
				// The toast appears only when offline, but the failure layout is shown for every
				// error.
				if (!Util.isConnected()) {
					CustomToast.showToast(mContext, R.string.error_connection, 100);
				}
				mRequestLayout.setVisibility(View.GONE);
				// Tapping the failure layout restores the loading view and repeats the same
				// request.
				mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						mRequestLayout.setVisibility(View.VISIBLE);
						mLoadingFailureLayout.setVisibility(View.GONE);
						getDetail();
					}
				});

				mLoadingFailureLayout.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Copies the parsed record into the views and sets used, win_temp_id and the button state; the
	 * scroll view is made visible only after all of that.
	 */
	protected void setData2View(String json) {
		bean = ShakeRadiovisorJsonUtil.getRecordDetail(json);
		if (bean == null) {
			mRequestLayout.setVisibility(View.GONE);
			return;
		}
		title = bean.getTitle();
		ticket_name.setText(title);
		if (!from_shake) {
			// A record opened from the list may lack win_temp_id in its extras, so the server
			// value is used.
			win_temp_id = bean.getWin_temp_id();
		}
		if (bean.getIndexpic() != null) {
			imageData = bean.getIndexpic();
			// Both target sizes are 70 dp; passing 0 lets loadImage choose its own placeholder.
			ShakeRadiovisorUtils.loadImage(mContext, imageData, ticket_iv, Util.toDip(70), Util.toDip(70), 0);
		} else {
			ticket_iv.setImageResource(R.drawable.default_bg);
		}
		detail_brief.setText(TextUtils.isEmpty(bean.getBrief()) ? "" : bean.getBrief());
		// used needs both fields non-empty; a single missing value counts as not yet filled in.
		if (TextUtils.isEmpty(bean.getPhone()) || TextUtils.isEmpty(bean.getReceive_user_name())) {
			used = false;
		} else {
			used = true;
		}
		String type = bean.getType();
		String validity_period = bean.getValidity_period();
		String use_time_f = "";
		// validity_period is in seconds. Appending "000" turns "1461665519" into 1461665519000 ms,
		// which is then formatted as a year-month-day date. An empty value or "0" leaves the date
		// empty.
		if (!TextUtils.isEmpty(validity_period) && !TextUtils.equals("0", validity_period)) {
			try {
				use_time_f = DataConvertUtil.timestampToString(Long.parseLong(validity_period + "000"),
						"yyyy年MM月dd日");
			} catch (Exception e) {
				use_time_f = "";
				e.printStackTrace();
			}
		}
		use_status = bean.getUser_status();
		// Status "2" and "1" grey out and disable the button, labelled expired or claimed. Any
		// other status keeps it active: pink "view details" when used, amber "claim now"
		// otherwise.
		if (TextUtils.equals("2", use_status)) {
			detail_bt.setClickable(false);
			detail_bt.setText("已过期");
			detail_bt.setBackgroundDrawable(SpannableStringUtil.myCustomShape(5, 0xffbcbcbc, 0, 0xffbcbcbc));
			setBrief(type, use_time_f);
		} else if (TextUtils.equals("1", use_status)) {
			detail_bt.setClickable(false);
			detail_bt.setText("已领取");
			detail_bt.setBackgroundDrawable(SpannableStringUtil.myCustomShape(5, 0xffbcbcbc, 0, 0xffbcbcbc));
			setBrief(type, use_time_f);
		} else {
			if (used) {
				detail_bt.setClickable(true);
				detail_bt.setText("查看详情");
				setBrief(type, use_time_f);
				detail_bt.setBackgroundDrawable(SpannableStringUtil.myCustomShape(5, 0xffff4c87, 0, 0xffff4c87));
			} else {
				detail_bt.setClickable(true);
				setBrief(type, use_time_f);
				detail_bt.setText("立即领取");
				detail_bt.setBackgroundDrawable(SpannableStringUtil.myCustomShape(5, 0xffefb223, 0, 0xffefb223));
			}
		}
		detail_scroll.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
	}

	/**
	 * Sets the line under the title from the prize type. Type "1" shows the date as a validity
	 * period and type "2" as a claim deadline. Type "3", any other type, or an empty date hides
	 * the line but keeps its space.
	 */
	private void setBrief(String type, String use_time_f) {
		if (TextUtils.equals("1", type)) {
			if (!TextUtils.isEmpty(use_time_f)) {
				brief = "使用有效期" + use_time_f;
				ticket_brief.setText(brief);
			} else {
				ticket_brief.setVisibility(View.INVISIBLE);
			}
		} else if (TextUtils.equals("2", type)) {
			if (!TextUtils.isEmpty(use_time_f)) {
				brief = "领取截止时间" + use_time_f;
				ticket_brief.setText(brief);
			} else {
				ticket_brief.setVisibility(View.INVISIBLE);
			}
		} else if (TextUtils.equals("3", type)) {
			ticket_brief.setVisibility(View.INVISIBLE);
		} else {
			ticket_brief.setVisibility(View.INVISIBLE);
		}
	}

}
