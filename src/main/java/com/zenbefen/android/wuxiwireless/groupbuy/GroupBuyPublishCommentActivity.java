/*
 * Lets the user give a group-buy item a score of one to five stars, write a review and attach
 * photos, then uploads all of it in one POST with a progress dialog. A star tap becomes a message
 * to `handler`, which sets `score` and the label under the stars. The commit button first makes
 * sure the user is logged in, then `submitComment` checks the text and score and builds the
 * parameter map, adding the photo files from the static `Bimp.drr` path list. The request
 * callbacks post coded messages to `upLoadHandler`, so the dialog, button and toasts are only
 * touched on the main thread. Every way out of the screen clears `Bimp.drr` so the next comment
 * starts with no photos.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.RatingBarLayout;
import com.zenbefen.android.wuxiwireless.images.Bimp;
import com.zenbefen.android.wuxiwireless.images.ImagesPreviewActivity;
import com.zenbefen.android.wuxiwireless.images.ImagesSelectionActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

@SuppressLint("HandlerLeak")
public class GroupBuyPublishCommentActivity extends BaseDetailActivity {

	@InjectByName
	private Button publish_comment_commit;
	@InjectByName
	private NoScrollGridView publish_comment_gridView;
	@InjectByName
	private RatingBarLayout publish_comment_merchant_star;
	@InjectByName
	private TextView publish_comment_rat_brife,publish_comment_title;
	@InjectByName
	private EditText publish_comment_content;
	private GridPicAdapter adapter;
	
	private String title;
	
	private Dialog upLoadDialog;
	public static final int MAX_PHOTO_NUM = 9;
	private int bntColor;
	/**
	 * Holds the last upload progress value that was accepted. It only moves forward in exact steps
	 * of 5.
	 */
	private int currentCount = 0;
	private String order_number;
	private String content_id;
	/**
	 * Holds "1" to "5". It stays null until a star is tapped, and `submitComment` will not post
	 * while it is empty.
	 */
	private String score;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.groupbuy_publish_comment_layout);
		// Fills the `@InjectByName` view fields. It must come after `setContentView` so the views
		// exist, and before any of those fields is used.
		Injection.init(this);
		
		content_id = getIntent().getStringExtra("id");
		title = getIntent().getStringExtra("title");
		order_number = getIntent().getStringExtra("order_number");
		publish_comment_title.setText(title);
		initView();
		setListense();
		// Registers the login receiver here; `onDestroy` unregisters it.
		LoginUtil.getInstance().registerReceiver(mContext);
		
	}

	private void initView(){
		bntColor = Color.parseColor("#23AEE6");
		// Each star is 20dp wide with 4dp between stars. The bar starts at zero stars, which
		// matches the null `score`.
		publish_comment_merchant_star.setStarsLayoutParams(Util.toDip(20), Util.toDip(4));//初始化星星控件宽，间隔
		 publish_comment_merchant_star.setCurNum(0F);		
		
		// Both shapes get a 5dp radius on all four corners. One is the blue button colour and the
		// other is grey, and both are combined into the button's state background.
		int corner = Util.toDip(5);
		GradientDrawable send_gd_nor = new GradientDrawable();
		send_gd_nor.setColor(bntColor);
		send_gd_nor.setStroke(1, bntColor);
		send_gd_nor.setCornerRadii(new float[] { corner, corner, corner,
				corner, corner, corner, corner, corner });
		GradientDrawable send_gd_pre = new GradientDrawable();
		send_gd_pre.setColor(Color.parseColor("#c6c6c6"));
		send_gd_pre.setStroke(Util.toDip(1), Color.parseColor("#c6c6c6"));
		send_gd_pre.setCornerRadii(new float[] { corner, corner, corner,
				corner, corner, corner, corner, corner });
		publish_comment_commit.setTextColor(Color.WHITE);
		publish_comment_commit.setBackgroundDrawable(Util.getButtonSelector(
				send_gd_pre, send_gd_nor, false));
	}
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("商品评价");
		actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
        actionBar.setTitleColor(Color.parseColor("#ffffff"));
        actionBar.removeMenu(-2);
        actionBar.setActionView(R.drawable.navbar_icon_white_3x);
	}

	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v); 
		Util.hideSoftInput(this.getCurrentFocus());
		switch (mid) {
		case HogeActionBar.ACTIONBAR_ICON:
			// The picked photos are cleared before leaving, so they don't carry over into the next
			// comment screen.
			recycleBitmapList();
			goBackFI_SR();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The adapter is created on the first resume. Later resumes, such as coming back from the
		// image screens, only redraw it so the grid shows the current contents of `Bimp.drr`.
		if (adapter == null) {
			adapter = new GridPicAdapter(this.mContext);
			publish_comment_gridView.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
	}

	private void setListense(){		
		publish_comment_merchant_star.setmOnStarClickListener(new RatingBarLayout.OnStarClickListener(){

			@Override
			public void click(View v, int position) {
				// Star positions 1 to 5 are sent to `handler` as the message code, and any other
				// position is ignored. For example, tapping the third star sends code 3, which
				// sets `score` to "3".
				if(position ==1){
					handler.sendEmptyMessage(1);
				}
				
				if(position ==2){
					handler.sendEmptyMessage(2);
				}       
				
				if(position ==3){
					handler.sendEmptyMessage(3);
				}
				
				if(position ==4){
					handler.sendEmptyMessage(4);
				}
				
				if(position ==5){
					handler.sendEmptyMessage(5);
				}
			}
    	
    });
		
		
		publish_comment_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// A tap opens the selection screen when no photos are picked, or when the position
				// equals the number of picked paths. Any other tap opens the preview with the
				// whole path list and the tapped index.
				if (Bimp.drr.size() != 0 && position != Bimp.drr.size()) {
					if (Bimp.drr != null && Bimp.drr.size() > 0) {
						Intent intent = new Intent(mContext,
								ImagesPreviewActivity.class);
						intent.putExtra("position", position);
						intent.putStringArrayListExtra("urls",
								(ArrayList<String>) Bimp.drr);
						startActivity(intent);
					}

				} else {
					Intent intent = new Intent(mContext,
							ImagesSelectionActivity.class);
					startActivity(intent);
				}
			}

		});
		
		publish_comment_commit.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// With no user token, login runs first and its callback goes on to
				// `submitComment`. Otherwise the comment is submitted straight away.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext,new LoginUtil.ILoginCallBackListener() {
								@Override
								public void loginCallBack(Context cont) {
									submitComment();
								}
							});
				} else {
					submitComment();
				}
			}
		});
		
	}

	private void submitComment() {

		String content = publish_comment_content.getText().toString();
		// Missing text is checked before a missing score, so only one toast shows at a time.
		// Neither case disables the button.
		if (TextUtils.isEmpty(content)) {
			showToast("说点什么吧!", 0);
		}else if(Util.isEmpty(score)){
			showToast("评下分吧!", 0);
		}else {
			HashMap<String, Object> params = new HashMap<String, Object>();
			// The button stays disabled while the request runs. Codes 0, 1 and 2 in
			// `upLoadHandler` turn it back on.
			publish_comment_commit.setClickable(false);
			params.put("bundle_id", "groupbuy");
			params.put("module_id", "groupbuy");
			params.put("content_id", content_id);
			// The order number is sent under the key `paramToken`.
			params.put("paramToken", order_number);//订单号
			params.put("content", content);
			params.put("score", score);
			if (Bimp.drr != null && Bimp.drr.size() > 0) {
				for (int i = 0; i < Bimp.drr.size(); i++) {
					String photoPath = Bimp.drr.get(i);
					if (!TextUtils.isEmpty(photoPath)) {
						// Each key keeps the path's list index, so skipped empty paths leave gaps.
						// For example, paths ["a", "", "b"] become photos[0] and photos[2].
						params.put("photos[" + i + "]", new File(photoPath));
					}
				}
			}
			if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				params.put("access_token", Variable.SETTING_USER_TOKEN);
			}
			upLoadDialog = MMProgress.showProgress(mContext, "正在上传...", false);
			String url = Util
					.getUrlForShake(
							"http://mobile.shop.example/"
									+ "index.php?__hgActionType=groupbuy/commentlea_create.php",
							null);

			mDataRequestUtil.postWithProgress(url,new DataRequestUtil.SuccessResponseListener() {
						@Override
						public void successResponse(String text) {
							// A valid reply posts code 0. Otherwise code 1 carries the reply's
							// `ErrorText` if it has one, or the default failure text if it is
							// empty or the JSON can't be parsed.
							if (ValidateHelper.isHogeValidData(mContext, text,false)) {
								upLoadHandler.sendEmptyMessage(0);
							} else {
								Message msg = new Message();
								msg.what = 1;
								msg.obj = "评价失败";
								try {
									String error = new JSONObject(text).optString("ErrorText");
									msg.obj = Util.isEmpty(error) ? msg.obj : error;
								} catch (Exception e) {
								}
								upLoadHandler.sendMessage(msg);
							}
						}
					}, new DataRequestUtil.ErrorResponseListener() {
						@Override
						public void errorResponse(String errorMsg) {
							// A transport failure posts code 2 with the error text, which
							// `upLoadHandler` shows through `ValidateHelper`.
							Message msg = new Message();
							msg.obj = errorMsg;
							msg.what = 2;
							upLoadHandler.sendMessage(msg);
						}
					}, new DataRequestUtil.ProgressResponseListener() {

						@Override
						public void progressResponse(int progress) {
							Message msg1 = new Message();
							msg1.what = 3;
							msg1.arg1 = progress;
							upLoadHandler.sendMessage(msg1);
						}
					}, params);
		}
	}

	/**
	 * Handles the upload result codes: 0 is success, 1 is a rejected reply, 2 is a request error
	 * and 3 is progress. The first three all dismiss the dialog and re-enable the button, and only
	 * success clears the photos and closes the screen.
	 */
	private Handler upLoadHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				CustomToast.showToast(mContext, "评价成功", 102);
				if (upLoadDialog != null) {
					upLoadDialog.dismiss();
				}
				publish_comment_commit.setClickable(true);
				recycleBitmapList();
				goBack();
				break;
			case 1:
				CustomToast.showToast(mContext, (String) msg.obj, 101);
				if (upLoadDialog != null) {
					upLoadDialog.dismiss();
				}
				publish_comment_commit.setClickable(true);
				break;
			case 2:

				ValidateHelper.showFailureError(
						GroupBuyPublishCommentActivity.this, (String) msg.obj);
				if (upLoadDialog != null) {
					upLoadDialog.dismiss();
				}
				publish_comment_commit.setClickable(true);
				CustomToast.showToast(mContext, "评价失败", 101);
				break;
			case 3:
				// Progress is only accepted when it is exactly 5 past the last accepted value.
				// Starting from 0, a report of 5 is stored, then 10 is stored, but a 7 in between
				// is ignored.
				if (msg.arg1 == currentCount + 5) {
					currentCount = msg.arg1;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Empties the shared path list and resets `Bimp.max` so the image screens start fresh. Nothing
	 * happens if the list is null.
	 */
	private void recycleBitmapList() {
		if (Bimp.drr != null) {
			Bimp.drr.clear();
			Bimp.max = 0;
		}
	}
	
	/**
	 * Turns a star message code into the `score` string and its label. Codes outside 1 to 5 change
	 * nothing.
	 */
	private Handler handler = new Handler(){  
        public void handleMessage(android.os.Message msg) { 
        	
            switch (msg.what) {  
            case 1:  
            	score = "1";
            	publish_comment_rat_brife.setText("1分  超烂啊");
                break;         
            case 2:
            	score = "2";
            	publish_comment_rat_brife.setText("2分  比较差");
                break;      
            case 3:
            	score = "3";
            	publish_comment_rat_brife.setText("3分  一般般");
                break;      
            case 4:
            	score = "4";
            	publish_comment_rat_brife.setText("4分  比较好");
                break;      
            case 5:
            	score = "5";
            	publish_comment_rat_brife.setText("5分  简直完美");
                break;      	
              
            }  
        }  
	};

	@Override
	protected void onDestroy() {
		// The photos are cleared here as well, to cover exits that don't go through the back key
		// or the action bar icon.
		recycleBitmapList();
		super.onDestroy();
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key clears the photos and leaves the screen. The method returns true for every
		// key, so none of them reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			recycleBitmapList();
			goBackFI_SR();
		}
		
		return true;
	}
}
