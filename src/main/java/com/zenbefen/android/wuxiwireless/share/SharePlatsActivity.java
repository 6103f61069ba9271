/*
 * Shows a grid of share platforms for content passed in the "extra" Bundle and starts sharing on
 * the chosen one. onCreate copies the fields out and, when an image is named, waits for the remote
 * or local image to load. createView then fills defaults, trims the text to fit the 140 limit,
 * binds the annotated views and builds the grid. Tapping a platform packs title, text, links and
 * image bytes into a new Bundle for ShareUtils.startShare. Sina SSO results come back through
 * onActivityResult.
 */
package com.zenbefen.android.wuxiwireless.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

public class SharePlatsActivity extends Activity {

    /**
     * The annotated view fields are never assigned here, and initViews needs Injection.init to
     * have filled them.
     */
    @InjectByName
    private TextView share_to;
    @InjectByName
    private TextView cancel_btn;
    @InjectByName
    private View share_view;
    @InjectByName
    private GridView grid;
    @InjectByName
    private LinearLayout pop_layout_plat;
    @InjectByName
    private RelativeLayout share_plat_layout;

    private ArrayList<IShare> sharePlatsList = null;

    private String content = "";

    private String content_url = "";

    private String img_url = "";
    private String img_path = "";
    private String title = "";
    /**
     * Static, so the latest module value is shared by all instances.
     */
    public static String module = "";

    private Bundle bundle;
    private final int MAX_LENGTH = 140;
    private Context mContext;
    Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        Intent intent = getIntent();
        bundle = intent.getBundleExtra("extra");
        content = bundle.getString("content");
        content_url = bundle.getString("content_url");
        img_url = bundle.getString("pic_url");
        img_path = bundle.getString("pic_path");
        title = bundle.getString("title");
        module = bundle.getString("module");
        // A remote image URL takes priority over a local path. Either way createView waits for the
        // load callback, and with no image it runs at once.
        if (!TextUtils.isEmpty(img_url)) {
			// The bitmap kept is the one this call returns, not the one handed to the listener.
			bitmap = ShareUtils.displayImg(this, img_url,
					new ShareUtils.IDisplayImgListener() {
						@Override
						public void displayListener(Bitmap loadedImage) {
							createView();
						}
					});
		} else if (!TextUtils.isEmpty(img_path)) {
			bitmap = ShareUtils.getShareBitmapFromSDCard(img_path,
					new ShareUtils.IDisplayImgListener() {
						@Override
						public void displayListener(Bitmap loadedImage) {
							createView();
						}
					});
		} else {
			createView();
		}
    }

    private void createView(){
        LayoutInflater inflater = LayoutInflater.from(this);
        View view = inflater.inflate(R.layout.share_new_layout, null);
        // Scales from zero to full size about the centre over 300 ms.
        ScaleAnimation animation = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(300);
        view.setAnimation(animation);
        setContentView(view);
        if(TextUtils.isEmpty(content_url)){
        	content_url=ShareConstant.SHARE_URL_DEFAULT;
        }
        if (TextUtils.isEmpty(img_url)) {
			img_url = "";
		}
        if(TextUtils.isEmpty(title)) {
        	title=getString(R.string.appname);
        }
        if(TextUtils.isEmpty(content)){
        	content=title;
        }
		try {
			// Room is kept for the client name, the URL and 10 further characters. Example: a
			// 4-character name and a 30-character URL leave 140−4−10−30 = 96, so 120 characters
			// become 96. A negative result makes substring throw, and the catch leaves content
			// uncut.
			int maxLength = MAX_LENGTH - ShareUtils.getShareClientName(mContext).length() - 10 - content_url.length();
			if(content.length() > maxLength){
				content=content.substring(0,maxLength);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The client name is appended after two spaces, but only when the text does not already
		// contain it.
		if (!content.contains(ShareUtils.getShareClientName(mContext))) {
			content += "  " + ShareUtils.getShareClientName(mContext);
		}
        // Must follow setContentView and precede initViews, which uses the injected fields.
        Injection.init(this);
        sharePlatsList = ShareUtils.getSharePlats((Activity)mContext);
        initViews();
    }

	private void initViews() {
        // The panel takes 90% of the stored screen width, and the icons below are 40 dp square.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) ((float)Variable.WIDTH * 0.9), RelativeLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(Util.dip2px(40),Util.dip2px(40));
        pop_layout_plat.setLayoutParams(params);

        grid.setAdapter(new BaseAdapter() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.pop_window_item, null);
                }
                ImageView img = (ImageView) convertView.findViewById(R.id.item_img);
                TextView name = (TextView) convertView.findViewById(R.id.item_name);
                IShare istar = sharePlatsList.get(position);
                img.setLayoutParams(params2);
                img.setImageResource(istar.getIcon());
                name.setText(istar.getName());
                return convertView;
            }

            @Override
            public long getItemId(int position) {
                return 0;
            }

            @Override
            public Object getItem(int position) {
                return null;
            }

            @Override
            public int getCount() {
                return sharePlatsList.size();
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fresh Bundle is built per tap, separate from the incoming one, so each
                // platform gets the defaulted and trimmed values.
                Bundle bundle = new Bundle();
                bundle.putString(ShareConstant.SHARE_TITLE, title);
                bundle.putString(ShareConstant.SHARE_CONTENT, content);
                bundle.putString(ShareConstant.SHARE_CONTENT_URL, content_url);
                bundle.putString(ShareConstant.SHARE_IMG_URL, img_url);
                bundle.putString(ShareConstant.SHARE_IMG_PATH, img_path);
                if (bitmap != null) {
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					// PNG is lossless, so the quality argument has no effect. The bytes travel
					// under SHARE_BITMAP, the key ShareEditActivity decodes.
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
					byte[] bitmapByte = baos.toByteArray();
					bundle.putByteArray(ShareConstant.SHARE_BITMAP, bitmapByte);
				}
                
                ShareUtils.startShare((Activity)mContext, module , sharePlatsList.get(position), bundle);
            }
        });
        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Zero animation ids turn off the exit transition, both for cancel and for any other
        // finish.
        overridePendingTransition(0,0);
    }



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the Sina Weibo SSO handler, when one exists, so its authorization
        // can complete.
        if(SinaWeibo.getSsoHandler()!=null){
        	SinaWeibo.getSsoHandler().authorizeCallBack(requestCode, resultCode, data);
        }
        
    }
}
