/*
 * Shows one violation record that WeiZhangRecordActivity passes in as a Serializable extra.
 * onCreate reads the bean, setDate finds the views, sizes the image and fills the texts, and
 * setListeners makes a tap on the image open ImageViewerActivity. The image URL in pic is set only
 * when the record has an xh_pic value, so otherwise the tap does nothing.
 */
package com.zenbefen.android.wuxiwireless.weizhang;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.WeiZhangRecodBean.WeiZhangRecodDetailBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.pub_module.ImageViewerActivity;

public class WeiZhangRecordDetailActivity extends BaseDetailActivity {

	/**
	 * The list screen puts the bean under this same key, so both strings must stay equal.
	 */
	public static final String RecordDetail = "RecordDetail";

	private TextView mTime;
	private TextView mPlace;
	private TextView mMoney;
	private TextView mFen;
	private TextView mStatus;
	private TextView mDetail;
	private ImageView mImg;
	private WeiZhangRecodDetailBean mBean;
	/**
	 * Stays null until setDate builds it from xh_pic. The image click checks it before launching
	 * the viewer.
	 */
	private String pic;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weizhang_detaillayout);
		mBean = (WeiZhangRecodDetailBean) getIntent().getSerializableExtra(RecordDetail);
		initBaseViews();
		// setDate must run before setListeners, because setListeners uses mImg, which setDate
		// looks up.
		setDate();
		setListeners();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("违章详情");
	}

	public void setListeners() {
		mImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(pic)) {
					Intent intent = new Intent(mContext, ImageViewerActivity.class);
					intent.putExtra("url", pic);
					startActivity(intent);
				}
			}
		});
	}

	private void setDate() {
		mTime = (TextView) findViewById(R.id.weizhangdetail_time);
		mPlace = (TextView) findViewById(R.id.weizhangdetail_area);
		mMoney = (TextView) findViewById(R.id.weizhangdetail_money);
		mFen = (TextView) findViewById(R.id.weizhangdetail_fen);
		mStatus = (TextView) findViewById(R.id.weizhangdetail_handel);
		mDetail = (TextView) findViewById(R.id.weizhangdetail_detail);
		mImg = (ImageView) findViewById(R.id.weizhangdetail_image);

		// The image is Variable.WIDTH wide and wraps its height. Its top and bottom margins are 10
		// and 15, converted through Util.toDip.
		LayoutParams params = new LayoutParams(Variable.WIDTH, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, Util.toDip(10), 0, Util.toDip(15));
		mImg.setLayoutParams(params);

		// With a null bean the texts keep their layout defaults, the image stays visible but
		// empty, and pic stays null.
		if (mBean != null) {
			mTime.setText(mBean.getDate() + "");
			mPlace.setText(mBean.getArea() + "");
			mMoney.setText(mBean.getMoney() + "");
			mFen.setText(mBean.getFen() + "");
			if ("1".equals(mBean.getHandled())) {
				mStatus.setText("已处理");
			} else {
				mStatus.setText("未处理");
			}
			mDetail.setText(mBean.getAct() + "");
			if (!TextUtils.isEmpty(mBean.getXh_pic())) {
				// The user token and member id are appended with "&". The same string is used both
				// to load the image here and to pass to the viewer.
				pic = mBean.getXh_pic() + "&access_token=" + Variable.SETTING_USER_TOKEN + "&_member_id="
						+ Variable.SETTING_USER_ID;
				mImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, pic, mImg);
			} else {
				mImg.setVisibility(View.GONE);
			}
		}
	}
}
