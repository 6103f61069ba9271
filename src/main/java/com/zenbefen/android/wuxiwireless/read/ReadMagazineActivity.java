/*
 * Shows the issues of one magazine in a cover-flow carousel and lets the user download, read,
 * re-download or clear the articles of the selected issue. The issue list is cached in the local
 * database, and more issues are paged in from the network when the last cover is selected.
 * Loading, selection changes and cache clearing go through the Handler's message codes, so they
 * run one at a time on the main thread. The selected issue is held in issueId, while markId names
 * the issue a DownloadTask is storing; the two differ once the user scrolls away during a
 * download. DownloadTask pulls the article list, each article's detail and its images into three
 * tables keyed by issue, then sets the issue row's isDownload flag, which checkButtonState reads
 * to choose between the read and download buttons.
 */
package com.zenbefen.android.wuxiwireless.read;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StrictMode;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleDetailBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleImageBean;
import com.zenbefen.android.library.basewx.bean.ReadArticleListBean;
import com.zenbefen.android.library.basewx.bean.ReadMagazineBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.MyProgressBar;
import com.zenbefen.android.library.basewx.component.flow.FancyCoverFlow;
import com.zenbefen.android.library.basewx.component.flow.FancyCoverFlowAdapter;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadMagazineActivity extends BaseDetailActivity {
	/**
	 * Values of state: STATE_READ when the issue row is marked downloaded, STATE_DOWNLOAD
	 * otherwise. changeButtonByState switches on the literals 0 and 1, so these must keep those
	 * values.
	 */
	private static final int STATE_READ = 0;
	private static final int STATE_DOWNLOAD = 1;
	private static final int STATE_CANCEL = 2;
	
	// state = 1  没有下载过此期，先显示点击下载， state = 0 已经下载过，点击阅读
	
	private LinearLayout mLayout;
	/**
	 * Built over the same list object as items, so appending to items and calling
	 * notifyDataSetChanged shows new covers; its count also serves as the paging offset.
	 */
	private MyAdapter adapter;
	private FancyCoverFlow mFlow;
	
	private TextView mButton ;		// "点击阅读"或者“点击下载”按钮
	private TextView mCover ;		// "封面文章"
	private TextView mCoverText;  	//封面文章标题
	private MyProgressBar mProgressBar;		// 显示下载进度的进度条
	
	private ImageView mReloadBtn;	// 重新下载该杂志按钮
	private ImageView mDeleteBtn;	// 清除下载的杂志
	
	private String id;
	private ArrayList<ReadMagazineBean> items;
	
	/**
	 * Size of one cover in pixels, computed once in getViews and reused by the adapter for every
	 * card.
	 */
	private int width,height;
	private String name;
	private String url;			// 请求的url
	private int state;		// 各种按钮状态（是否已经下载）
	private String issueId;
	private String cover_url;	// 封面图的网络地址
	
	/**
	 * Set on the background thread when a DownloadTask starts. setData compares it with issueId to
	 * show the progress bar only on that issue, and onPostExecute uses it so the flag and cleanup
	 * reach that issue even after another one is selected.
	 */
	private String markId;		// 标志正在下载杂志的ID
	/**
	 * Working values of DownloadTask's background loop, held in fields rather than locals.
	 */
	private JSONArray array;
	private JSONObject obj;
	
	private String data;
	
	/**
	 * Static, so it is shared by every instance and task; doInBackground adds to it and
	 * onPostExecute resets it to 0 whichever way the task ends.
	 */
	private static int progress = 0;
	
	/**
	 * Message codes: 0 loads cached issues and then the network, 1 fetches the next page, 2 shows
	 * the issue at arg1, 3 saves an image for the issue id in the bundle, 4 clears an issue's
	 * stored articles, and 5 clears them and then downloads again.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				getDataFromDB();
				break;
			case 1:
				getMoreData();
				break;
			case 2:
				setData(msg.arg1);
				break;
			case 3:
				Bundle b = msg.getData();
				ReadMagazineBean bean = new ReadMagazineBean();
				// Appending an empty string turns a missing img_url into the text null rather than
				// a null reference before it reaches saveImage.
				bean.setPicPath(saveImage(b.getString("img_url") + "", (int)(Variable.WIDTH * 0.39), (int)(Variable.HEIGHT * 0.29)));
				fdb.update(bean, "dataId=" + sqlLiteral(b.getString("id")));
				break;
			case 4:
				// 清理缓存
				fdb.deleteByWhere(ReadArticleListBean.class, "issueId=" + sqlLiteral(msg.obj));
				fdb.deleteByWhere(ReadArticleDetailBean.class, "issueId=" + sqlLiteral(msg.obj));
				fdb.deleteByWhere(ReadArticleImageBean.class, "issueId=" + sqlLiteral(msg.obj));
				ReadMagazineBean bean4 = new ReadMagazineBean();
				bean4.setIsDownload("0");
				fdb.update(bean4, "dataId=" + sqlLiteral(msg.obj));
				
				// state is set directly here, but checkButtonState recomputes it from the row that
				// was just updated.
				state = STATE_DOWNLOAD;
				checkButtonState();
				break;
			case 5:
				// 重新下载
				fdb.deleteByWhere(ReadArticleListBean.class, "issueId=" + sqlLiteral(msg.obj));
				fdb.deleteByWhere(ReadArticleDetailBean.class, "issueId=" + sqlLiteral(msg.obj));
				fdb.deleteByWhere(ReadArticleImageBean.class, "issueId=" + sqlLiteral(msg.obj));
				ReadMagazineBean bean5 = new ReadMagazineBean();
				bean5.setIsDownload("0");
				fdb.update(bean5, "dataId=" + sqlLiteral(msg.obj));
				
				state = STATE_DOWNLOAD;
				checkButtonState();
				
				new DownloadTask().execute(issueId);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// StrictMode exists from API 9 on. The thread policy only logs disk and network use on the
		// main thread, while the VM policy ends the process when a SQLite object is leaked.
		if (Build.VERSION.SDK_INT > 8) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork()
					.penaltyLog().build();
			StrictMode.setThreadPolicy(policy);
			StrictMode.VmPolicy vmp = new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().penaltyLog().penaltyDeath().build();
			StrictMode.setVmPolicy(vmp);
		}
		
		super.onCreate(savedInstanceState);
		mLayout = (LinearLayout) getLayoutInflater().inflate(R.layout.read_magazine, null);
		setContentView(mLayout);		
		initBaseViews();
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		name = intent.getStringExtra("name");
		setTitle(name);
		
		// The delayed message is handled after onCreate returns, so getViews and setListeners have
		// already bound the views that getDataFromDB fills.
		handler.sendEmptyMessageDelayed(0, 300);
		
		getViews();
		setListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Overridden with an empty body, so this BaseDetailActivity method does nothing on this
	 * screen.
	 */
	@Override
	public void left2Right() {
		
	}
	
	public void getViews() {
		// Cover height is 53% of the screen height and width is 70% of that; with a
		// Variable.HEIGHT of 1280, height is 678 and width 474 (678 × 0.7 = 474.6, truncated).
		height = (int)(Variable.HEIGHT * 0.53);
		width = (int)(height * 0.7);
		mFlow = (FancyCoverFlow) findViewById(R.id.read_gallery);
		mButton = (TextView) findViewById(R.id.read_btn);
		mCover = (TextView) findViewById(R.id.read_cover);
		mCoverText = (TextView) findViewById(R.id.read_cover_text);
		mProgressBar = (MyProgressBar) findViewById(R.id.read_progress);
		mReloadBtn = (ImageView) findViewById(R.id.read_reload_btn);
		mDeleteBtn = (ImageView) findViewById(R.id.read_delete_btn);
		
		// Caption, button, progress bar and title are all 10dp narrower than a cover so they line
		// up under it; the button height is 22% of the cover width, 104 for a width of 474.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width - Util.dip2px(10), LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.CENTER_HORIZONTAL;
		params.topMargin = Util.dip2px(20);
		
		RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(width - Util.dip2px(10), (int)(width * 0.22));
		params2.addRule(RelativeLayout.CENTER_IN_PARENT);
		params2.topMargin = Util.dip2px(15);
		
		LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(width - Util.dip2px(10), Util.dip2px(6));
		params3.gravity = Gravity.CENTER_HORIZONTAL;
		params3.topMargin = Util.dip2px(15);
		
		LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(width - Util.dip2px(10), LinearLayout.LayoutParams.WRAP_CONTENT);
		params4.gravity = Gravity.CENTER_HORIZONTAL;
		params4.topMargin = Util.dip2px(16);
		
		mCover.setLayoutParams(params);
		mButton.setLayoutParams(params2);
		mProgressBar.setLayoutParams(params3);
		mCoverText.setLayoutParams(params4);
	}
	
	public void setListeners() {
		mFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The selection is posted rather than handled inline, so setData runs from the
				// handler after this listener returns.
				Message msg = new Message();
				msg.arg1 = position;
				msg.what = 2;
				handler.sendMessage(msg);
				// 此处设置分页请求数据
				if(position == items.size() - 1){
					handler.sendEmptyMessage(1);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		
		mButton.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// state reflects the selected issue, as last set by checkButtonState through
				// setData or the handler.
				if (state == STATE_READ) {
					// 阅读事件
					Intent intent = new Intent(ReadMagazineActivity.this, ReadArticleListActivity.class);
					intent.putExtra("issue_id", issueId);
					startActivity(intent);
				} else if(state == STATE_DOWNLOAD){
					// 下载事件
					if(!Util.isConnected()){
						showToast(R.string.no_connection);
					}else {
						// The article download and the cover image save run at the same time: the
						// task on the AsyncTask executor, and the cover on its own thread, which
						// writes the local path into the issue row.
						DownloadTask task = new DownloadTask();
						task.execute(issueId);
						
						new Thread(new Runnable() {
							@Override
							public void run() {
								ReadMagazineBean bean = new ReadMagazineBean();
								bean.setPicPath(saveImage(cover_url, (int)(Variable.WIDTH * 0.39), (int)(Variable.HEIGHT * 0.29)));
								if(fdb != null)
									fdb.update(bean, "dataId=" + sqlLiteral(issueId));
							}
						}).start();
						
					}
				}
			}
		});
		
		/** 重新下载该杂志 */
		mReloadBtn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Reload is refused offline before anything is cleared, so a tap without a
				// connection keeps the stored issue.
				if(!Util.isConnected()){
					showToast(R.string.no_connection);
				}else{
					Message msg = new Message();
					msg.what = 5;
					msg.obj = issueId;
					handler.sendMessage(msg);
				}
			}
		});
		
		/** 清除该杂志所下载到的所有文章内容 */
		mDeleteBtn.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Clearing needs no connection and is queued as code 4 with the current issueId.
				Message msg = new Message();
				msg.what = 4;
				msg.obj = issueId;
				handler.sendMessage(msg);
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				// Retry shows the loading view again and repeats the cached-then-network load of
				// code 0.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				handler.sendEmptyMessage(0);
			}
		});
	}
	
	/**
	 * 获取网络图片
	 */
	private String saveImage(String img_url, int width, int height) {
		byte[] buf;
		String path = ""; 
		File file = null;

		HttpURLConnection con = null;
		FileOutputStream fos = null;
		try {
			String dirPath = StorageUtils.getPath(MainApplication.getInstance());
			File dir = new File(dirPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// Files are named by the MD5 of the URL inside the app's storage directory, so a URL
			// always maps to the same file, and a non-empty file is returned without touching the
			// network.
			file = new File(dir, Util.md5(img_url));
			// Because the file is created before the request, a failed or non-200 download leaves
			// it empty, and the next call downloads it again instead of returning it.
			if (!file.exists()) {
				file.createNewFile();
			} else if (file.length() > 0) {
				return file.getAbsolutePath();
			}

			fos = new FileOutputStream(file);
			URL url = new URL(img_url);
			con = (HttpURLConnection) url.openConnection();
			// Only a connect timeout is set here, at 60 seconds.
			con.setConnectTimeout(60 * 1000);
			con.setRequestMethod("GET");
			int ss = con.getResponseCode();
			// Any status other than 200, or any exception, leaves path as an empty string, which
			// callers then store as the local path.
			if (ss == HttpURLConnection.HTTP_OK) {
				InputStream is = con.getInputStream();
				buf = new byte[2048];
				int ch = -1;
				while ((ch = is.read(buf)) != -1) {
					fos.write(buf, 0, ch);
				}
				path = file.getAbsolutePath();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (con != null)
				con.disconnect();
			if (fos != null)
				try {
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
		}
		return path;
	}
	
	/**
	 * 根据state的值改变底部按钮的样式
	 */
	private void changeButtonByState(){
		// Switches on the literal values of STATE_READ (0) and STATE_DOWNLOAD (1); any other value
		// leaves the views unchanged.
		switch (state) {
		case 0:
			// 点击阅读
			mButton.setText("点击阅读");
			mButton.setBackgroundResource(R.drawable.read_button_book_2x);
			mProgressBar.setVisibility(View.GONE);
			
			mReloadBtn.setVisibility(View.VISIBLE);
			mDeleteBtn.setVisibility(View.VISIBLE);
			break;
		case 1:
			// This branch does not touch the progress bar, whose visibility is set by setData and
			// DownloadTask.
			mButton.setText("点击下载");
			mButton.setBackgroundResource(R.drawable.read_book_download_btn);
			mReloadBtn.setVisibility(View.INVISIBLE);
			mDeleteBtn.setVisibility(View.INVISIBLE);
			break;
		}
	}
	
	/**
	 * 查看数据库中是否下载过此期，并改变当前状态
	 */
	private void checkButtonState(){
		// Needs a row for issueId in the magazine table, which parseJsonData saves for every issue
		// it parses; get(0) on an empty result would throw. A flag of 0 means not downloaded, and
		// any other value, such as the 1 written by DownloadTask, means downloaded.
		List<ReadMagazineBean> list = fdb.findAllByWhere(ReadMagazineBean.class, "dataId=" + sqlLiteral(issueId));
		if(list.get(0).getIsDownload().equals("0")){
			state = 1;
			changeButtonByState();
		}else{
			state = 0;
			changeButtonByState();
		}
	}
	
	/**
	 * 将值转换为带引号的SQL字符串常量
	 */
	private static String sqlLiteral(Object value){
		// sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so O'x
		// becomes 'O''x'; a null value becomes the quoted text null through String.valueOf.
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * 获取网络数据
	 */
	private void getData(){
		// Without a connection a toast is shown, but the request is still sent and its error
		// listener handles the failure.
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}
		// The request URL doubles as the key under which Util.save stores the raw response, and
		// getDataFromDB looks up that key on the next start.
		url = Util.getUrl("issue.php?maga_id=" + id, null);
		Log.d("wuxi", "url = " + url);
		
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				// The raw JSON is stored before parsing, so it is cached even when parsing fails.
				Util.save(fdb, DBListBean.class, t, url);
				try {
					// If parsing throws, items keeps its earlier value, such as the list already
					// shown from the cache.
					items = parseJsonData(t);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if(items != null && items.size() > 0){
					mLoadingFailureLayout.setVisibility(View.GONE);
					adapter = new MyAdapter(items);
					mFlow.setAdapter(adapter);
					mFlow.setSelection(0);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				if(Util.isConnected())
					showToast(R.string.error_connection);
				// The failure view appears only when nothing is on screen yet; when cached covers
				// are showing, only the toast is given.
				if(items == null || items.size() <= 0){
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	
	/**
	 * 获取本地数据
	 */
	private void getDataFromDB(){
		// Shows the cached copy first when one exists, then always calls getData so the network
		// result replaces it.
		url = Util.getUrl("issue.php?maga_id=" + id, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mRequestLayout.setVisibility(View.GONE);
			try {
				items = parseJsonData(bean.getData());
			} catch (Exception e) {
				e.printStackTrace();
			}
			if(items != null && items.size() > 0){
				mLoadingFailureLayout.setVisibility(View.GONE);
				adapter = new MyAdapter(items);
				mFlow.setAdapter(adapter);
				mFlow.setSelection(0);
			}
		}
		getData();
	}
	
	/**
	 * 分页请求数据
	 */
	private void getMoreData(){
		if(!Util.isConnected()){
			showToast(R.string.no_connection);
		}else {
			
			// The offset is the number of covers already loaded: with 10 shown, the request
			// carries offset=10.
			url = Util.getUrl("issue.php?maga_id=" + id + "&offset=" + adapter.getCount(), null);
			
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
				@Override
				public void successResponse(String t) {
					ArrayList<ReadMagazineBean> list = null;
					try {
						list = parseJsonData(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// An empty or failed page leaves items and the carousel unchanged, and
					// selecting the last cover again repeats the request.
					if(list != null && list.size() > 0){
						items.addAll(list);
						adapter.notifyDataSetChanged();
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {
				@Override
				public void errorResponse(String error) {
					if(Util.isConnected())
						showToast(R.string.error_connection);
				}
			});
		}
	}
	
	/**
	 * 根据选中的Item位置改变底部的显示部分
	 * @param position  GalleryFlow选中的Item位置
	 */
	private void setData(int position){
		if(items != null && items.size() > 0){
			// position comes from the carousel and indexes items, which the adapter shares.
			ReadMagazineBean bean = items.get(position);
			issueId = bean.getDataId();
			cover_url = bean.getIndexPic();
			// markId stays null until a download starts, and equals returns false for null, so
			// before any download the progress bar is hidden for every issue.
			if(!issueId.equals(markId)){
				mProgressBar.setVisibility(View.GONE);
			}else{
				mProgressBar.setVisibility(View.VISIBLE);
			}
			
			checkButtonState();

			mCover.setText("封面文章");
			mCoverText.setText(bean.getTitle());
		}
	}
	
	/**
	 * 解析Json数据
	 * @param data
	 * @return
	 * @throws Exception
	 */
	private ArrayList<ReadMagazineBean> parseJsonData(String data) throws Exception{
		ArrayList<ReadMagazineBean> list = new ArrayList<ReadMagazineBean>();
		// Each element is one issue; the cover URL joins host, dir, file_path and file_name
		// without adding separators.
		JSONArray array = new JSONArray(data);
		int len = array.length();
		for(int i = 0; i < len; i++){
			JSONObject obj = array.getJSONObject(i);
			ReadMagazineBean bean = new ReadMagazineBean();
			bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
			bean.setIssue(JsonUtil.parseJsonBykey(obj, "issue"));
			bean.setYear(JsonUtil.parseJsonBykey(obj, "year"));
			bean.setPubDate(JsonUtil.parseJsonBykey(obj, "pub_date"));
			String imgUrl =  JsonUtil.parseJsonBykey(obj, "host") + 
					JsonUtil.parseJsonBykey(obj, "dir") + 
					JsonUtil.parseJsonBykey(obj, "file_path") + 
					JsonUtil.parseJsonBykey(obj, "file_name");
			
			bean.setIndexPic(imgUrl);
			// The cover title comes from the first entry of indexarticle. A missing or empty array
			// throws and aborts the whole parse, but issues saved before that point stay saved.
			bean.setTitle(JsonUtil.parseJsonBykey(obj.getJSONArray("indexarticle").getJSONObject(0), "title"));
			bean.setName(JsonUtil.parseJsonBykey(obj, "name"));
			bean.setTotalIssue(JsonUtil.parseJsonBykey(obj, "total_issue"));
			// isDownload is 0 only on the in-memory bean; an issue already stored keeps its saved
			// flag, because a row is saved only when none with this dataId exists.
			bean.setIsDownload("0");
			list.add(bean);
			
			List<ReadMagazineBean> beans = fdb.findAllByWhere(ReadMagazineBean.class, "dataId=" + sqlLiteral(JsonUtil.parseJsonBykey(obj, "id")));
			if(beans.size() == 0){
				fdb.save(bean);
			}
		}
		
		return list;
	}
	
	/**
	 * Adapter over the list it is given, which is the activity's items, so additions to items show
	 * after notifyDataSetChanged; getItemId returns 0 for every position.
	 */
	private class MyAdapter extends FancyCoverFlowAdapter{
		private ArrayList<ReadMagazineBean> list;
		
		public MyAdapter(ArrayList<ReadMagazineBean> list){
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		private RelativeLayout.LayoutParams params;
		private RelativeLayout.LayoutParams params2;
		
		/**
		 * Turns a dash-separated value a-b-c into a年b月c日; fewer than three parts, or a null
		 * string, throw inside the try and give an empty string.
		 */
		private String trans(String str){
			String temp = "";
			try {
				String[] s = str.split("-");
				temp = s[0] + "年" + s[1] + "月" + s[2] + "日";
			} catch (Exception e) {
			}
			
			return temp;
		}

		@Override
		public View getCoverFlowItem(int position, View reusableView,
				ViewGroup parent) {
			// Each call builds a new card: a cover image above a caption strip one tenth of the
			// card height.
			RelativeLayout layout = new RelativeLayout(ReadMagazineActivity.this);
			ImageView preview = new ImageView(ReadMagazineActivity.this);
			TextView text = new TextView(ReadMagazineActivity.this);
			layout.addView(preview);
			layout.addView(text);
			layout.setBackgroundResource(R.drawable.read_bg_book_2x);
			layout.setLayoutParams(new FancyCoverFlow.LayoutParams(width, height));
			
			params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height / 10);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			text.setGravity(Gravity.CENTER);
			text.setTextColor(0xff999999);
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			text.setLayoutParams(params);
			
			// Image height is the card height minus the caption and a 5dp top margin; for a 678
			// card the caption is 67, leaving 611 minus 5dp.
			params2 = new RelativeLayout.LayoutParams(width - Util.dip2px(10), (height - (height / 10) - Util.dip2px(5)));
			params2.addRule(RelativeLayout.CENTER_HORIZONTAL);
			params2.topMargin = Util.dip2px(5);
			preview.setLayoutParams(params2);
			preview.setScaleType(ImageView.ScaleType.FIT_XY);
			
			ReadMagazineBean bean = list.get(position);
			
			ImageLoaderUtil.loadingImg(mContext, bean.getIndexPic(), preview, R.drawable.placeholder_image_400x572, width - Util.dip2px(10), 
					height - (height / 10) - Util.dip2px(5));
			// The caption shows year and issue number, then the converted publication date.
			text.setText(bean.getYear() + "年第" + bean.getIssue() + "期" + "  " + trans(bean.getPubDate()));
			return layout;
		}
	}
	
	/**
	 * 异步下载任务
	 */
	private class DownloadTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			// The main button stays unclickable until onPostExecute turns it back on, so further
			// taps on it start no new task meanwhile.
			mButton.setClickable(false);
			mProgressBar.setVisibility(View.VISIBLE);
			super.onPreExecute();
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// On success the issue named by markId is marked downloaded, and the buttons are
			// re-read for the current selection. On failure the rows already stored for markId are
			// deleted, so a half-finished issue is not left behind.
			if (result) {
				showToast(R.string.download_success);
				adapter.notifyDataSetChanged();
				ReadMagazineBean bean = new ReadMagazineBean();
				bean.setIsDownload("1");
				fdb.update(bean, "dataId=" + sqlLiteral(markId));
				checkButtonState();
				progress = 0;
				mButton.setClickable(true);
			} else {
				showToast(R.string.no_connection);
				mProgressBar.setVisibility(View.GONE);
				progress = 0;
				
				try {
					fdb.deleteByWhere(ReadArticleListBean.class, "issueId=" + sqlLiteral(markId));
					fdb.deleteByWhere(ReadArticleDetailBean.class, "issueId=" + sqlLiteral(markId));
					fdb.deleteByWhere(ReadArticleImageBean.class, "issueId=" + sqlLiteral(markId));
				} catch (Exception e2) {
					Log.d("wuxi", "ReadMagazineActivity DownloadTask onPostExecute e = " + e2);
				}
				
				mButton.setClickable(true);
			}
			// The bar is reset on both paths so the next download starts from empty.
			mProgressBar.setProgress(0);
			super.onPostExecute(result);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			// For each article it stores the list entry and thumbnail if new, fetches and stores
			// the detail if new, stores each content image whose URL is not yet known, then
			// advances progress. Any exception stops the loop and returns false.
			boolean flag = false;
			try {
				markId = params[0];
				data = load("article_list.php", "issue_id", params[0]);
				array = new JSONArray(data);
				
				for (int i = 0; i < array.length(); i++) {
					obj = array.getJSONObject(i);
					// 对文章列表进行存储
					// 判断是否已经存了！
					List<ReadArticleListBean> article_list = fdb.findAllByWhere(ReadArticleListBean.class, 
							"dataId=" + sqlLiteral(JsonUtil.parseJsonBykey(obj, "id")));
					// List entries are skipped when a row with the same article id exists, so a
					// repeated download does not duplicate them; the detail and images are still
					// checked below.
					if(article_list.size() == 0){
						ReadArticleListBean bean = new ReadArticleListBean();
						bean.setDataId(JsonUtil.parseJsonBykey(obj, "id"));
						bean.setIssueId(JsonUtil.parseJsonBykey(obj, "issue_id"));
						bean.setOrderId(JsonUtil.parseJsonBykey(obj, "order_id"));
						bean.setTitle(JsonUtil.parseJsonBykey(obj, "title"));
						bean.setBrief(JsonUtil.parseJsonBykey(obj, "brief"));
						bean.setSortName(JsonUtil.parseJsonBykey(obj, "sort_name"));
						String img_url = JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "host") + 
											JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "dir") +
											JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "filepath") + 
											JsonUtil.parseJsonBykey(obj.getJSONObject("img_info"), "filename");
						bean.setIndexPic(img_url);
						bean.setPicPath(saveImage(img_url, 160, 100));
						fdb.save(bean);
					}
					
					String detail = load("article_detail.php", "id", JsonUtil.parseJsonBykey(obj, "id"));
					Log.d("wuxi", "detail = " + detail);
					// The detail response is an array whose first object is the article.
					JSONObject json = new JSONArray(detail).getJSONObject(0);
					// 根据不同的id缓存不同的文章详情
					if (fdb.findAllByWhere(ReadArticleDetailBean.class, "dataId=" + sqlLiteral(JsonUtil.parseJsonBykey(json, "id"))).size() == 0) {
						ReadArticleDetailBean details = new ReadArticleDetailBean();
						details.setDataId(JsonUtil.parseJsonBykey(json, "id"));
						details.setIssueId(JsonUtil.parseJsonBykey(json, "issue_id"));
						details.setTitle(JsonUtil.parseJsonBykey(json, "title"));
						details.setBrief(JsonUtil.parseJsonBykey(json, "brief"));
						details.setContent(JsonUtil.parseJsonBykey(json, "content"));
						details.setPreId(JsonUtil.parseJsonBykey(json, "pre_id"));
						details.setNextId(JsonUtil.parseJsonBykey(json, "next_id"));
						details.setSortName(JsonUtil.parseJsonBykey(json, "sort_name"));
						fdb.save(details);
					}
					
					JSONArray arr = json.getJSONArray("content_pics");
					if(arr != null && arr.length() > 0){
						for(int j = 0; j < arr.length(); j++){
							JSONObject jsonObj = arr.getJSONObject(j);
							String imgUrl = JsonUtil.parseJsonBykey(jsonObj.getJSONObject("pic"), "host") + 
									JsonUtil.parseJsonBykey(jsonObj.getJSONObject("pic"), "dir") + 
									JsonUtil.parseJsonBykey(jsonObj.getJSONObject("pic"), "filepath") + 
									JsonUtil.parseJsonBykey(jsonObj.getJSONObject("pic"), "filename");
							// Images are de-duplicated by URL rather than id, so a picture used by
							// two articles is stored once, under the first article's aid.
							List<ReadArticleImageBean> article_img = fdb.findAllByWhere(ReadArticleImageBean.class, "indexPic=" + sqlLiteral(imgUrl));
							if(article_img.size() == 0){
								ReadArticleImageBean img = new ReadArticleImageBean();
								img.setDataId(JsonUtil.parseJsonBykey(jsonObj, "id"));
								img.setAid(JsonUtil.parseJsonBykey(json, "id"));
								// issueId comes from the task argument, the same value as markId,
								// so failure cleanup by markId covers these rows.
								img.setIssueId(params[0]);
								img.setIndexPic(imgUrl);
								img.setImgPath(saveImage(imgUrl, Variable.WIDTH, Variable.WIDTH * 9 / 14));
								
								fdb.save(img);
							}
						}
					}
					
					// 设定进度
					progress += (100 / array.length());
					// publishProgress hands the value to onProgressUpdate, which runs on the main
					// thread.
					publishProgress(progress);
				}
				flag = true;
			} catch (Exception e) {
				flag = false;
				Log.d("wuxi", "ReadMagazineActivity DownloadTask doInBackground e = " + e);
			}
			return flag;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			mProgressBar.setProgress(values[0]);
			super.onProgressUpdate(values);
		}

		/**
		 * Reads the whole response as text in the platform default charset, joining lines without
		 * their line breaks; caches are allowed, and both connect and read time out after 30
		 * seconds. An error status makes getInputStream throw, which fails the task.
		 */
		private String loadUrl(String url) throws Exception {
			StringBuilder str = new StringBuilder();
			HttpURLConnection conn = (HttpURLConnection) (new URL(url)).openConnection();
			conn.setUseCaches(true);
			conn.setConnectTimeout(30 * 1000);
			conn.setReadTimeout(30 * 1000);
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				str.append(line);
			}
			return str.toString();
		}

		private String load(String name, String indexId, String id) throws Exception {
			// The query carries the app id and key from Constants plus one parameter, such as
			// issue_id set to the task's argument for article_list.php.
			String url = Constants.API_HOST + name + "?appid=" + Constants.APP_ID + "&appkey=" + Constants.APP_KEY + "&" + indexId + "=" + id;
			return this.loadUrl(url);
		}

	}
}
