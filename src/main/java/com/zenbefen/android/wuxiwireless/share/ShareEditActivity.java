/*
 * Lets the user edit share text before posting, with a live character counter, an optional preview
 * image and an optional location. onCreate reads the "extra" Bundle, builds the views, runs the
 * counter once and asks for the location. The same Bundle is then updated with the chosen
 * coordinates and the edited text, and on submit it is passed to the IShare from ShareUtils.
 * Location callbacks may arrive off the UI thread, so the address is displayed through a Handler.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.util.List;

public class ShareEditActivity extends Activity {

    /**Tag for Activity.
     * */
    public static final String TAG = "CreateCommentActivity";
    /**发送按钮.
     * */
    private ImageView mSubmitTv;

    /**输入区域.
     * */
    private EditText mContent;
    /**
     * Counter limit: the tip shows the characters left up to this count, or the excess beyond it.
     */
    private final int MAX_LENGTH = 140;

    private boolean over_max_length = false;


    private ImageView mCloseView;
    private ImageView share_img;
    private TextView input_tips;
    private Bundle bundle;
    private Bitmap bitmap;
    private IShare iShare;
    /**
     * Created with the activity, so posted runnables run on the thread that built the views.
     */
    private Handler mHandler = new Handler();
    private TextView share_location_text;
    private ImageView share_location_img;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.push_bottom_in, R.anim.push_bottom_out);
        setContentView(R.layout.create_share_layout);
		// getIntentData must run before initViews, which reads bundle and bitmap.
		setFullScreen();
		getIntentData();
		initViews();
        // Runs once so the tip shows a count before any typing.
        cacul();
        getLocation();
    }
    
    private void setFullScreen() {
		WindowManager wm = this.getWindowManager();
		Display d = wm.getDefaultDisplay();
		WindowManager.LayoutParams p = this.getWindow().getAttributes();
		p.width = d.getWidth();
		this.getWindow().setAttributes(p);
	}
    
    /**
     * Example: 100 characters show 40 in dark grey, while 150 characters show 10 in red, the
     * number over the limit.
     */
    private void cacul(){
        String mText = mContent.getText().toString();
        int len = mText.length();
        StringBuilder sb;
        int i = 0;
        if(len <= MAX_LENGTH){
            i = MAX_LENGTH - len;
            sb = new StringBuilder();
            sb.append("<font color='").append("#333333").append("'>").append(i).append("</font>");
            if(!over_max_length){
                over_max_length = true;
            }
        }else{
            i = len - MAX_LENGTH;
            sb = new StringBuilder();
            sb.append("<font color='").append("#FF0000").append("'>").append(i).append("</font>");
            if(over_max_length){
                over_max_length = false;
            }
        }

        // The count is rendered from an HTML font tag, so its colour follows the branch above.
        input_tips.setText(Html.fromHtml(sb.toString()));
    }


    private void getIntentData() {
		Intent intent = getIntent();
		// A missing "extra" Bundle makes the next line throw, so callers must always supply it.
		bundle = intent.getBundleExtra("extra");
		byte[] bis = bundle.getByteArray("share_bitmap");
		// Preview bytes come in under share_bitmap. If none decode, the image URL is tried
		// instead.
		bitmap = ShareUtils.getBitmapByByte(bis);
		iShare = ShareUtils.getIShare();
		if (bitmap ==null) {
			bitmap = ShareUtils.displayImg(this, bundle.getString(ShareConstant.SHARE_IMG_URL),null);
		}
	}
    

	private void initViews() {
        mSubmitTv = (ImageView) findViewById(R.id.comment_submit);
        mCloseView = (ImageView)findViewById(R.id.share_close_btn);
        mContent = (EditText)findViewById(R.id.comment_edit_input);
        share_img = (ImageView)findViewById(R.id.share_img);
		input_tips = (TextView) findViewById(R.id.input_tips);
		share_location_text = (TextView) findViewById(R.id.share_location_text);
		share_location_img = (ImageView) findViewById(R.id.share_location_img);
		
		if (bitmap !=null) {
			share_img.setVisibility(View.VISIBLE);
			share_img.setImageBitmap(bitmap);
		}
		
		mCloseView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goBack();
			}
		});

		// Pre-fills the editor with the content passed in, and the watcher keeps the counter
		// current after edits.
		mContent.setText(bundle.getString(ShareConstant.SHARE_CONTENT));
		
		
		mSubmitTv.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
				// When offline, the toast appears and the screen stays open, so the text is not
				// lost.
				if (!Util.isConnected()) {
					CustomToast.showToast(ShareEditActivity.this,
							R.string.no_connection, 101);
				} else {
					// The edited text replaces the original content in the same Bundle that
					// already holds the coordinates, and then the platform sends it.
					bundle.putString(ShareConstant.SHARE_CONTENT, mContent.getText().toString());
					iShare.send(bundle);
					goBack();
				}
            }
        });

        mContent.addTextChangedListener(new TextWatcher() {
            
            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
            	
            }
            
            @Override
            public void beforeTextChanged(CharSequence text, int start, int counts, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                cacul();
            }
        });
		
		share_location_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String lat = share_location_text.getText().toString();
				// Any text other than the placeholder label means an address is shown, so a tap
				// switches location off. It resets the label, shows the off icon and empties lat
				// and lng, so the sent Bundle carries no position. Otherwise location is requested
				// again.
				if (!TextUtils.isEmpty(lat)&&!TextUtils.equals("显示位置", lat)) {
					share_location_text.setText("显示位置");
					share_location_img.setImageResource(R.drawable.share_icon_location_off_2x);
					bundle.putString(ShareConstant.SHARE_LAT, "");
					bundle.putString(ShareConstant.SHARE_LNG, "");
					return;
				}
				getLocation();
			}
		});
		share_location_text.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String lat = share_location_text.getText().toString();
				if (!TextUtils.isEmpty(lat)&&!TextUtils.equals("显示位置", lat)) {
					share_location_text.setText("显示位置");
					share_location_img.setImageResource(R.drawable.share_icon_location_off_2x);
					bundle.putString(ShareConstant.SHARE_LAT, "");
					bundle.putString(ShareConstant.SHARE_LNG, "");
					return;
				}
				getLocation();
			}
		});

    }

	public void goBack() {
		finish();
		overridePendingTransition(R.anim.slide_null,R.anim.anim_bottom_out);
	}
	/**获取当前所在地
	 * */
	
	private void getLocation() {
		
		LocationUtil.getLocation(this, true,new CurrentLocationListener() {
			
			@Override
			public void onReceiveLocationSuccess(String lat,String lon) {
				// Coordinates are kept only when a longitude arrived. They go both to the global
				// Variable fields and into the Bundle sent on submit.
				if (!TextUtils.isEmpty(lon)) {
					Variable.LNG = lon;
					Variable.LAT = lat;
					bundle.putString(ShareConstant.SHARE_LAT, lat);
					bundle.putString(ShareConstant.SHARE_LNG, lon);
				}
			}
			@Override
			public void onReceiveLocationFail() {
				
			}
			@Override
			public void onGetAccurateLocation(final List<String> addresses,String radius) {
				// Posted to mHandler because the text and icon must change on the UI thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Only the first address is shown, and only this callback turns the icon
						// on.
						if(addresses != null && addresses.size() > 0){
							share_location_text.setText(addresses.get(0));
							share_location_img.setImageResource(R.drawable.share_icon_location_on_2x);
						}
					}
				});
			}
		});
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}


}
