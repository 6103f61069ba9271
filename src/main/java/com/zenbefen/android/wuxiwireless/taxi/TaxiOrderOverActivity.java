/*
 * Runs the screen shown after a taxi order ends, where the rider rates the trip from one to five
 * stars and adds a comment. onCreate and onNewIntent both read the order id, the earlier score and
 * comment, and the taxi name from the intent, then call initView. initView fills the views and
 * then calls setListener, which wires the buttons. Submitting sends the rating through
 * TaxiUtil.getTaxiUrl and checks the reply with TaxiUtil.isValidateData before returning to the
 * taxi screen. The share button builds a composite image and opens the share screen.
 */
package com.zenbefen.android.wuxiwireless.taxi;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ScreenShotUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 订单结束，进入评价页面的Activity
 *
 */
public class TaxiOrderOverActivity extends BaseDetailActivity{

	/**
	 * Filled from intent extras on each create or new intent; score holds an earlier rating as
	 * text, with "0" or empty meaning none.
	 */
	private String order, score, content, taxiName;
	private TextView mCarNoOver;
	private LinearLayout mButtonLayout;
	private EditText mJudgeEt;
	private Button mCommitBtn, mNoJudgeBtn,mShare;
	private RatingBar mRateBar;
	private Dialog mDialog;

	/**
	 * Registers this activity in TaxiMapFragment.TAXI_LIST before building the views, then loads
	 * the extras that initView reads.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TaxiMapFragment.TAXI_LIST.add(this);
		setContentView(R.layout.taxi_over);
		order = getIntent().getStringExtra("orderId");
		score = getIntent().getStringExtra("score");
		content = getIntent().getStringExtra("content");
		taxiName = getIntent().getStringExtra("taxi_name");
		initView();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing the stored intent makes the getIntent calls below read the new order's extras
		// rather than the ones from the first launch.
		setIntent(intent);
		TaxiMapFragment.TAXI_LIST.add(this);
		setContentView(R.layout.taxi_over);
		order = getIntent().getStringExtra("orderId");
		score = getIntent().getStringExtra("score");
		content = getIntent().getStringExtra("content");
		taxiName = getIntent().getStringExtra("taxi_name");
		initView();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
	}

	private void initView(){

		mRateBar = (RatingBar) findViewById(R.id.taxi_rating_bar);
		mCommitBtn = (Button) findViewById(R.id.taxi_commit_judge);
		mJudgeEt = (EditText) findViewById(R.id.taxi_over_et);
		mNoJudgeBtn = (Button) findViewById(R.id.taxi_no_judge);
		mShare = (Button) findViewById(R.id.taxi_over_share);
		mCarNoOver = (TextView) findViewById(R.id.taxi_over_carno);
		mButtonLayout = (LinearLayout) findViewById(R.id.taxi_over_btn_layout);
		// A step of 1 with 5 stars limits ratings to whole values from 0 to 5, which
		// onCommitAction relies on when it casts to int.
		mRateBar.setStepSize(1);
		mRateBar.setNumStars(5);
		actionBar.setTitle(TextUtils.isEmpty(order) ? "" : "订单号  #"+order);
		// Prefills only when a real earlier score exists. Score must be numeric text here, since
		// parseFloat throws otherwise; for example, "4" shows four stars.
		if(!Util.isEmpty(score) && !TextUtils.equals("0", score)){
			mRateBar.setRating(Float.parseFloat(score));
			if(Util.isEmpty(content)){
				mJudgeEt.setHint("一句话点评下吧：)");
			}else {
				mJudgeEt.setText(content);
			}
		}
		if(!TextUtils.isEmpty(taxiName)){
			mCarNoOver.setText(taxiName+"  感谢您的乘坐");
		}else{
			mCarNoOver.setText("感谢您的乘坐");
		}
		setListener();
	}

	private void setListener(){
		mCommitBtn.setOnClickListener(new View.OnClickListener() {
    		
    		@Override
    		public void onClick(View arg0) 
    		{
    			onCommitAction();
    		}
    	});
		mNoJudgeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				TaxiMapFragment.go2TaixFragment();
				overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
			}
		});
		mRateBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

			}
		});

		// Shares a fixed message, plus an image path only when the composite bitmap could be
		// built.
		mShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final Bundle bundle = new Bundle();
				bundle.putString("content","我用智慧无锡手机客户端轻松打到车啦！打车不再路边等，出门必备利器，赶紧来试试！http://www.taxi-service.example/");
				final File file = new File(StorageUtils.getPath(mContext) + "screenshot/");
				if (!file.exists()) {
					file.mkdir();
				}
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
				// The 14-digit second-level timestamp gives each share its own PNG name in the
				// screenshot folder.
				final String path = StorageUtils.getPath(mContext) + "screenshot/" + sdf.format(new Date()) + ".png";

				ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
				Bitmap bmpHeader = BitmapFactory.decodeResource(getResources(), R.drawable.share_header);
				Bitmap bmpFooter = BitmapFactory.decodeResource(getResources(), R.drawable.share_footer);
				// The screenshot sits between the header and footer drawables, and makeJPG joins
				// the three in list order.
				Bitmap bmpCenter = ScreenShotUtil.getScreenShot(TaxiOrderOverActivity.this, 45, 52);
				bmps.add(bmpHeader);
				bmps.add(bmpCenter);
				bmps.add(bmpFooter);
				final Bitmap shareBmp = ScreenShotUtil.makeJPG(bmps);
				// Writing the file happens on a background thread, while the share screen is
				// launched right away with the path.
				if (shareBmp != null) {
					new Thread(new Runnable() {
						@Override
						public void run() {
							ScreenShotUtil.savePic(shareBmp, path);
						}
					}).start();
					bundle.putString("pic_path", path);
				}
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});
	}
	
	/**评价*/
    private void onCommitAction()
    {
    	String commit = mJudgeEt.getText().toString();
    	// The cast truncates, but whole-star steps keep values exact; a rating of 3.0 is sent as
    	// "3".
    	int rating = (int) mRateBar.getRating();

		Map<String,String> map = new HashMap<String, String>();
		map.put("orderId", order);
		map.put("score",rating+"");
		map.put("content",commit);
		map.put("userid", Variable.SETTING_USER_ID);
		map.put("usertokenkey",Variable.SETTING_USER_TOKEN);
		// getTaxiUrl encodes each value, so comment text with '&', '=' or spaces reaches the server
		// whole.
		String url = TaxiUtil.getTaxiUrl("a=comment", map);
		// Leaves the screen only when isValidateData accepts the reply; a rejected reply stays
		// here after its toast.
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if(TaxiUtil.isValidateData(response,mContext,null)){
					showToast("评价成功");
					TaxiMapFragment.go2TaixFragment();
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (mDialog != null) {
					mDialog.cancel();
				}
				// If the network is up, the request itself failed, so the connection-error text is
				// shown; otherwise the no-connection text is shown.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				} else {
					showToast(R.string.no_connection);
				}
			}
		});
    }

	/**
	 * Back goes to the trip history screen instead of the previous one, with a slide animation,
	 * and closes this screen.
	 */
	@Override
	public void goBack() {
		Intent it = new Intent(mContext,TakingHistoryActivity.class);
		startActivityNoAnim(it);
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
}
