/*
 * Shows one article stored in the local database, chosen by the "id" and "issue_id" extras, inside
 * a WebView, with footer buttons for previous, next and share. onCreate builds the views and
 * listeners, then a queued handler message runs getData. getData reads the article and its images,
 * loads the asset page readpage.html and calls its getBody script. The page calls back through
 * MyJavaScriptInterface, exposed as window.news, to get the title, brief and body HTML; image
 * markers in the body become tappable images whose local files are swapped in once the page
 * finishes. Previous and next open a fresh instance with the neighbour's id and close this one.
 */
package com.zenbefen.android.wuxiwireless.read;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.ReadArticleDetailBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleImageBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.BaseScrollView;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.interfaces.NewsDetailJSCallback;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.util.ArrayList;
import java.util.List;

public class ReadArticleDetailActivity extends BaseDetailActivity{
	private String id ;
	private String issue_id ;
	private String name;
	private String year;
	private String issue;
	private WebView mContent;
	private String title ;
	private ReadArticleDetailBean bean;
	private String pre_id;
	private String next_id;
	private String img_url="";
	/**
	 * imgs holds each image's index picture URL and imgPaths its local file path; getData fills
	 * both together, so index i in both lists refers to the same image.
	 */
	private ArrayList<String> imgs=new ArrayList<String>();
	private ArrayList<String> imgPaths=new ArrayList<String>();
	
	/**
	 * Base URL for pages bundled in the app's assets folder.
	 */
	private String LOCAL_PATH="file:///android_asset/";
	private BaseScrollView mLayout;
	private FrameLayout mFootLayout03;//底部导航
	private ImageView mFootBtn01;//上一篇
	private ImageView mFootBtn02;//下一篇
	private ImageView mFootBtn03;//字体
	private ImageView mFootBtn04;//分享
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The extras are stored before super.onCreate, so they are already set while the base
		// class's onCreate runs.
		Intent intent=getIntent();
		id=intent.getStringExtra("id");
		issue_id = intent.getStringExtra("issue_id");
		name = intent.getStringExtra("name");
		year = intent.getStringExtra("year");
		issue = intent.getStringExtra("issue");
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.read_article_detail, false);
		initBaseViews();
		getViews();
		// Sending a message instead of calling getData directly defers loading until onCreate
		// returns. By then setListeners has installed the WebViewClient whose onPageFinished swaps
		// in the images.
		handler.sendEmptyMessage(0);
		setListeners();
	}
	
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			getData();
			super.handleMessage(msg);
		}
	};
	
	// Doubles single quotes so a value can sit inside a quoted SQL literal
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
	private void getData() {
		mLayout.post(new Runnable() {
			public void run() {
				mLayout.fullScroll(BaseScrollView.FOCUS_UP);
			}
		});
		// For example, an id of a'b becomes a''b inside the quoted value. Only the first matching
		// row is used; the title, sort name and previous and next ids all come from it.
		List<ReadArticleDetailBean> list = fdb.findAllByWhere(ReadArticleDetailBean.class, "dataId='"+escapeSql(id)+"' and issueId='"+escapeSql(issue_id)+"'");
		bean = list.get(0);
		title=bean.getTitle();
		setTitle(bean.getSortName());
		pre_id=bean.getPreId();
		next_id=bean.getNextId();
		List<ReadArticleImageBean> images=fdb.findAllByWhere(ReadArticleImageBean.class, "aid='"+escapeSql(id)+"'");
		// The first image URL becomes img_url, which is sent as the share picture; with no images
		// it stays empty.
		if(images.size()>0){
			for(ReadArticleImageBean img:images){
				imgs.add(img.getIndexPic());
				imgPaths.add(img.getImgPath());
			}
			img_url=imgs.get(0);
		}
		try {
			mContent.loadUrl(LOCAL_PATH + "readpage.html");
			// Calls the page's getBody function after requesting the page; the page pulls its text
			// through the "news" interface.
			mContent.loadUrl("javascript:getBody()");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@SuppressLint("JavascriptInterface")
	public void getViews(){
		mFootLayout03=(FrameLayout) findViewById(R.id.detail_footer_layout_03);
		mFootBtn01=(ImageView) findViewById(R.id.detail_footer_btn_01);
		mFootBtn02=(ImageView) findViewById(R.id.detail_footer_btn_02);
		mFootBtn03=(ImageView) findViewById(R.id.detail_footer_btn_03);
		mFootBtn04=(ImageView) findViewById(R.id.detail_footer_btn_04);
		mLayout=(BaseScrollView) findViewById(R.id.base_scrollview);
		mContent=(WebView) findViewById(R.id.article_detial_content);
		mContent.getSettings().setDefaultTextEncodingName("utf-8");
		mContent.getSettings().setJavaScriptEnabled(true);
		// Registered under the name "news", so page script reaches these methods as window.news,
		// as in the image onclick that getBody builds.
		mContent.addJavascriptInterface(new MyJavaScriptInterface(), "news");
		
		//显示底部条
		mFootLayout03.setVisibility(View.VISIBLE);
		mFootBtn01.setImageResource(R.drawable.footer_prev_btn_selected_bg);
		mFootBtn02.setImageResource(R.drawable.footer_next_btn_selected_bg);
		mFootBtn03.setImageResource(R.drawable.footer_font_btn_selected_bg);
		mFootBtn04.setImageResource(R.drawable.footer_share_btn_selected_bg);
		// The font button is hidden but still takes up its space in the footer.
		mFootBtn03.setVisibility(View.INVISIBLE);
	}
	
	public void setListeners(){
		
		mFootBtn01.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// A previous id of "0" marks the first article. Otherwise the button is disabled
				// before launching, so further taps are ignored while the new screen opens, and
				// this screen finishes so only the new one remains.
				if("0".equals(pre_id)){
					showToast("已是第一篇");
				}else{
					mFootBtn01.setEnabled(false);
					mFootBtn01.setClickable(false);
					Intent intent = new Intent(ReadArticleDetailActivity.this, ReadArticleDetailActivity.class);
					intent.putExtra("id", pre_id);
					intent.putExtra("issue_id", issue_id);
					intent.putExtra("name", name);
					intent.putExtra("year", year);
					intent.putExtra("issue", issue);
					startActivityNoAnim(intent);
					overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
					finish();
				}
			}
		});
		
		mFootBtn02.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// A next id of "-1" marks the last article; the slide animations run in the
				// opposite direction to those for previous.
				if("-1".equals(next_id)){
					showToast("已是最后一篇");
				}else{
					mFootBtn02.setEnabled(false);
					mFootBtn02.setClickable(false);
					Intent intent = new Intent(ReadArticleDetailActivity.this, ReadArticleDetailActivity.class);
					intent.putExtra("id", next_id);
					intent.putExtra("issue_id", issue_id);
					intent.putExtra("name", name);
					intent.putExtra("year", year);
					intent.putExtra("issue", issue);
					startActivityNoAnim(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					finish();
				}
			}
		});
		
		mFootBtn04.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Builds text of the form title(《name》year年issue期) followed by 分享自 and the app
				// name, sent with the first image URL and module "reader".
				String content=title+"(《"+name+"》"+year+"年"+issue+"期"+")"+" 分享自"+getString(R.string.share_app_name_client);
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("pic_url", img_url);
				bundle.putString("module", "reader");
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});
		
		mContent.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageFinished(WebView view, String url) {
				// Runs after each page load: each img with a src_link attribute gets that value
				// copied into src, replacing the placeholder set in getBody with the local file.
				mContent.loadUrl("javascript:(function(){"
						+"var objs = document.getElementsByTagName(\"img\"); "
						+"for(var i=0;i<objs.length;i++)  {"
						+"    var imgSrc = objs[i].getAttribute(\"src_link\"); " 
						+"    if(imgSrc){objs[i].setAttribute(\"src\",imgSrc);}"
					 	+"}})()");
			}
		});
		
	}
	
	public class MyJavaScriptInterface implements NewsDetailJSCallback{		
		@Override
		@JavascriptInterface
		public String getTitle() {
			return bean.getTitle();
		}

		@Override
		@JavascriptInterface
		public String getSource() {
			return null;
		}

		@Override
		@JavascriptInterface
		public String getTime() {
			return null;
		}

		@Override
		@JavascriptInterface
		public String getBrief() {
			return bean.getBrief();
		}
		
		@Override
		@JavascriptInterface
		public String getBody() {
			// Indents every paragraph by putting eight non-breaking spaces after each opening <p>.
			String data=bean.getContent().replace("<p>", "<p>&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;");
			int size=imgPaths.size();
			for (int i = 0; i < size; i++) {
				 String img="<div class='medias'><a onclick=\"window.news.openImageUrl('"+imgs.get(i)+"')\"><img class=\"medias-img\" id='pic_"+i+"' src='file:///android_asset/default_pic.png'  src_link='file://"+imgPaths.get(i)+"' /></a></div>";
				 data=data.replace("<div m2o_mark=\"pic_"+i+"\" style=\"display:none\"></div>", img);
			}
			return data;
		}
		
		@Override
		@JavascriptInterface
		public void openImageUrl(String url) {
			// Requests a picture as wide as the screen at a 14:9 ratio; with Variable.WIDTH 720
			// the height is 720*9/14 = 462 after integer division. The "url" extra uses the same
			// key that ImageViewerActivity reads.
			String imageUrlByWidthHeight=Util.getImageUrlByWidthHeight(url, Variable.WIDTH,Variable.WIDTH*9/14);
			Intent intent=new Intent(mContext.getPackageName()+".viewimgs");
			intent.putExtra("url", imageUrlByWidthHeight);
			startActivityNoAnim(intent);
		}
		
		@Override
		@JavascriptInterface
		public void openImageUrls(String url) {
		}
		
		@Override
		@JavascriptInterface
		public void openVideoUrl(String url) {
		}
		
		@Override
		@JavascriptInterface
		public void makeTelephone(String tel) {
		}
		
		@Override
		@JavascriptInterface
		public void goToLink(String url) {
		}
	}

	/**
	 * Overridden with an empty body, so this class does nothing when the base class calls it.
	 */
	@Override
	public void left2Right() {}

}
