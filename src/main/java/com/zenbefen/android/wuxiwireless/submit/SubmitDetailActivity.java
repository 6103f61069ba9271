/*
 * Shows one submitted report and the comments on it: the report fills a header view, and the
 * comments fill the rows of a pull-to-refresh list below it. onCreate builds the views and
 * listeners, then after 200 ms reads the cached detail and requests fresh detail. A good response
 * is cached under its URL and rendered by showData2View. On failure the cached copy is rendered
 * instead, or a retry layout is shown. Comments reload on every onResume, first from cache and
 * then from the network, and more pages load by offset. Audio commands go to BroadcastService
 * through startService intents, with the play state kept in playing and play and updated by two
 * broadcast receivers.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.CommentBean;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.SubmitBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.live.BroadcastService;
import com.zenbefen.android.wuxiwireless.share.ScreenShotUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.vod.VideoPlayerActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The header view holds the report and the list rows are comments. Both receivers are registered
 * during onCreate and onStart and unregistered in onDestroy.
 */
@SuppressLint("InflateParams")
public class SubmitDetailActivity extends BaseDetailActivity implements XListView.IXListViewListener{

	/**
	 * Inflated with no parent and added as the list header, so the report scrolls together with
	 * the comments.
	 */
	private View mListHeadView;
	private XListView mListView;
	private LinearLayout mRequestLayout;
	private LinearLayout mLoadingFailureLayout;
	private LinearLayout mDetailFooter;
	private ImageView mShareImg;
	private ImageView mCommentImg;
	
	private ImageView mHeadImg;     //头像
	private TextView mNameTv;       //用户名
	private TextView mSortTv;       //栏目
	private TextView mTimeTv;       //时间
	private LinearLayout mReplyLayout;   //回复
	private TextView mReplyContentTv;   //回复内容
	private RelativeLayout mVideoLayout;   //视频
	private ImageView mVideoImg;   //视频图片
	private FrameLayout mImgLayout;   //图片layout
	private ImageView mImg;       //图片
	private TextView mImgNum;     //图片数量
	private ImageView mAudioPlayImg;
	private SeekBar mAudioSeekBar;
	private LinearLayout mAudioLayout;   //音频Layout
	private TextView mContentTv;    //内容
	
	private String headerName = "";
	/**
	 * Taken from the launching intent and put into every detail and comment URL. String
	 * concatenation turns a missing extra into the text "null".
	 */
	private String id = "";
	/**
	 * Set only when the report is a video (is_audio "0"). It is passed to VideoPlayerActivity.
	 */
	private String videoUrl = "";
	/**
	 * Set only when the report is audio (is_audio "1"). While it is non-empty, video taps are
	 * ignored and audio taps are allowed.
	 */
	private String audioUrl = "";
	/**
	 * Stays empty until showData2View succeeds. The comment and share buttons stay inactive while
	 * it is empty.
	 */
	private String title = "";
	private String indexPic = "";
	private String sortName = "";
	/**
	 * Holds the report body for the share text. The share handler may shorten it in place.
	 */
	private String text = "";
	/**
	 * True between a play or resume command and a pause command or the completion broadcast.
	 */
	private boolean playing = false;
	/**
	 * Cached detail JSON, kept only as a fallback for when the network request fails.
	 */
	private String dataFromDB = "";
	
	/**
	 * Message codes for handler. Each one maps to one command sent to the audio service.
	 */
	private static final int STATE_PLAY = 0;
	private static final int STATE_PLAYING = 1;
	private static final int STATE_PAUSE = 2;
	/**
	 * The last command sent: null or "" means nothing is started or playback finished, otherwise
	 * "play", "playing" or "pause". TextUtils.isEmpty treats the initial null as empty, so the
	 * first tap starts playback.
	 */
	private String play;
	
	/**
	 * Stays null until a report with pictures is rendered. The picture click checks it before
	 * opening the viewer.
	 */
	private ArrayList<String> picList;
	/**
	 * Replaced as a whole by each comment load. After an adapter is built on it, addList appends
	 * to this same list object.
	 */
	private List<CommentBean> commentList = new ArrayList<CommentBean>();
	private CommentAdapter commentAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_detail_list);
		id = getIntent().getStringExtra("id");
		headerName = getIntent().getStringExtra("headerName");
		if (TextUtils.isEmpty(headerName)) {
			headerName = "报料详情";
		}
		mListHeadView = LayoutInflater.from(mContext).inflate(R.layout.submit_detail, null);
		// Stops any audio service left running before this screen's listeners exist, so the
		// service matches playing being false.
		stopService(new Intent(this,BroadcastService.class));
		mReceiver = new CompleteBroadCastReceiver();
		// Completion broadcasts from the service reset the play button and seek bar through
		// CompleteBroadCastReceiver.
		IntentFilter filter = new IntentFilter("com.zenbefen.android.wuxiwireless.complete");
		registerReceiver(mReceiver, filter);
		initListView();
		setListener();
		// The Handler is created on the UI thread, so getDataFromDB runs on that thread 200 ms
		// after setup, once the views and listeners are in place.
		new Handler(){
			public void handleMessage(android.os.Message msg) {
				getDataFromDB();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The null check registers the progress receiver once, even though onStart runs on every
		// return to the foreground. It stays registered until onDestroy.
		if (receiver == null) {
			receiver = new MyProgressBroadCastReceiver();
			IntentFilter filter = new IntentFilter("com.zenbefen.android.wuxiwireless.progress");
			registerReceiver(receiver,filter);
		}
	}

	@Override
	protected void onDestroy() {
		if(receiver!=null){
			unregisterReceiver(receiver);
		}
		if (mReceiver != null) {
			unregisterReceiver(mReceiver);
		}
		// Playback still running when the screen closes is stopped, and the "broadcast_play"
		// preference is cleared.
		if(playing){
			mSharedPreferenceService.put("broadcast_play", "");
			stopService(new Intent(SubmitDetailActivity.this,BroadcastService.class));
		}
		super.onDestroy();
	}
	
	/**
	 * The loading layout starts visible while the list and the failure layout are hidden.
	 * showData2View or the error branch of getDataFromNet switches them later.
	 */
	private void initListView() {
		setTitle(headerName);
		mDetailFooter = (LinearLayout) findViewById(R.id.detail_footer);
		mDetailFooter.findViewById(R.id.favor_img).setVisibility(View.GONE);
		mDetailFooter.findViewById(R.id.comment_img).setVisibility(View.GONE);
		mShareImg = (ImageView) mDetailFooter.findViewById(R.id.share_img);
		// The font button is reused as the comment entry by giving it the comment image. The
		// footer's own favor and comment buttons are hidden.
		mCommentImg = (ImageView) mDetailFooter.findViewById(R.id.font_img);
		mCommentImg.setImageResource(R.drawable.comment_selector);
		mListView = (XListView) findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		mListView.setDividerHeight(0);
		// The header is added here, before any adapter; the comment callbacks call setAdapter
		// later.
		mListView.addHeaderView(mListHeadView);
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.load_fail_layout);
		mRequestLayout.setVisibility(View.VISIBLE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.GONE);
		initHeadView();
	}
	
	private void initHeadView() {
		mHeadImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_head_img);
		mNameTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_name_tv);
		mSortTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_sort_tv);
		mTimeTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_time_tv);
		mReplyLayout = (LinearLayout) mListHeadView.findViewById(R.id.submit_detail_reply_layout);
		mReplyContentTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_reply_content_tv);
		mVideoLayout = (RelativeLayout) mListHeadView.findViewById(R.id.submit_detail_video_layout);
		mVideoImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_video_img);
		mImgLayout = (FrameLayout) mListHeadView.findViewById(R.id.submit_detail_img_layout);
		mImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_img);
		mImgNum = (TextView) mListHeadView.findViewById(R.id.submit_detail_num_tv);
		mAudioPlayImg = (ImageView) mListHeadView.findViewById(R.id.submit_detail_audio_left_img);
		mAudioLayout = (LinearLayout) mListHeadView.findViewById(R.id.submit_detail_audio_layout);
		mAudioSeekBar = (SeekBar) mListHeadView.findViewById(R.id.submit_detail_audio_seekbar);
		mContentTv = (TextView) mListHeadView.findViewById(R.id.submit_detail_content_tv);
		// Gives the video and picture images a 58:33 box at screen width, for example WIDTH 720 →
		// 720*33/58 = 409 px high with integer division. The image loads use the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				Variable.WIDTH, Variable.WIDTH * 33 / 58);
		mVideoImg.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				Variable.WIDTH, Variable.WIDTH * 33 / 58);
		mImg.setLayoutParams(params1);
	}
	
	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" into epoch milliseconds. It returns null when parsing throws
	 * ParseException.
	 */
	private Long converTime(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
        Date date;
        Long l = null;
        try {
            date = sdf.parse(time);
            l = date.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return l;
    }
	
	/**
	 * Uses "contribute" as both the app and module id, the same pair the comment.php queries use.
	 * isToCreate is passed straight to CommentUtil.
	 */
	private void goComment(boolean isToCreate) {
		Bundle bundle = new Bundle();
		bundle.putString("id", id);
		bundle.putString("content_title", title);
		bundle.putString("app_uniqueid", "contribute");
		bundle.putString("mod_uniqueid", "contribute");
		CommentUtil.goToComment(mContext, "contribute", isToCreate, bundle);
	}
	
	private void setListener() {
		mCommentImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Comments open only after the detail has loaded, because title is set in
				// showData2View.
				if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(title)) {
					goComment(true);
				}
			}
		});
		mShareImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!TextUtils.isEmpty(title)) {
					String str = "";
					// "我的报料" gets the first-person format, which adds the category name. Other
					// headers get a shorter format that allows more body text.
					if (!TextUtils.isEmpty(headerName) && "我的报料".equals(headerName)) {
						// Trims the field itself, so a later share reuses the cut text. For
						// example, 150 characters become the first 104.
						if (text.length()>105) {
							text = text.substring(0, 104);
						}
						str = "我在@"+ getString(R.string.share_app_name_client) +"报料给 《 "+(TextUtils.isEmpty(sortName)? "":sortName) +" 》 : （ "+text+" ）";
					}else {
						// Here text over 120 characters is cut to the first 119.
						if (text.length()>120) {
							text = text.substring(0, 119);
						}
						str = "（ "+ text +" ） 分享自"+ getString(R.string.share_app_name) +" 报料平台";
					}
					Bundle bundle = new Bundle();
					bundle.putString("content", str);
					// mkdir creates only the last folder, so this needs the StorageUtils path to
					// exist already.
					File file = new File(StorageUtils.getPath(mContext)+"screenshot/");
					if(!file.exists()){
						file.mkdir();
					}
					// The name is the current time to the second, so each share writes a new PNG.
					// Two shares within the same second get the same name.
					final String path = StorageUtils.getPath(mContext)+"screenshot/"+new SimpleDateFormat("yyyyMMddHHmmss",Locale.CHINA).format(new Date())+".png";
					ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
					
					Bitmap bmpHeader = BitmapFactory.decodeResource(getResources(), R.drawable.share_header);
					Bitmap bmpFooter = BitmapFactory.decodeResource(getResources(), R.drawable.share_footer);
					// The header image, the screen capture and the footer image are listed in that
					// order for makeJPG to combine.
					Bitmap bmpCenter = ScreenShotUtil.getScreenShot(SubmitDetailActivity.this, 45, 52);
					bmps.add(bmpHeader);
					bmps.add(bmpCenter);
					bmps.add(bmpFooter);
					final Bitmap shareBmp = ScreenShotUtil.makeJPG(bmps);
					if (shareBmp != null) {
						// The save runs on its own thread, so the click returns at once. pic_path
						// is added only when a combined bitmap exists; otherwise only text is
						// shared.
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
			}
		});
		mImgLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				if (picList != null && picList.size()>0) {
					// An implicit action built from the package name opens the picture viewer,
					// which gets the full URL list under "urls".
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", picList);
					startActivity(intent);
				}
			}
		});
		mVideoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// Video taps count only when no audio URL is set. Any audio service is stopped
				// before the player opens.
				if(TextUtils.isEmpty(audioUrl)){
					stopService(new Intent(mContext,BroadcastService.class));
					Intent it = new Intent(mContext,VideoPlayerActivity.class);
					it.putExtra("url", videoUrl);
					it.putExtra("title", TextUtils.isEmpty(headerName)? "报料详情" : headerName);
					startActivity(it);
				}
			}
		});
		
		mAudioPlayImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Taps do nothing without an audio URL or a connection. Otherwise, when playing is
				// true, STATE_PAUSE is sent. When playing is false, an empty play value starts
				// playback with STATE_PLAY, and a play value of "pause" resumes with
				// STATE_PLAYING.
				if (TextUtils.isEmpty(audioUrl) || !Util.isConnected()) {
					return;
				}
				Log.d("wuxi", "play = "+play);
				Log.d("wuxi", "playing = "+playing);
				if(playing){
					handler.sendEmptyMessage(STATE_PAUSE);
				}else{
					if(TextUtils.isEmpty(play)){
						handler.sendEmptyMessage(STATE_PLAY);
					}else if(play.equals("pause")){
						handler.sendEmptyMessage(STATE_PLAYING);
					}
				}
			}
		});
		// On release, the chosen position is broadcast under "seekBarPosition". It uses the same
		// scale the progress receiver writes, position*100/total.
		mAudioSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				mAudioSeekBar.setProgress(seekBar.getProgress());
				Intent intent = new Intent("com.zenbefen.android.wuxiwireless.seekBar");
				intent.putExtra("seekBarPosition",seekBar.getProgress());
				sendBroadcast(intent);
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			@Override
			public void onProgressChanged(SeekBar seekBar,int progress, boolean fromUser) {
			}
		});
	}
	
	/**
	 * Runs audio commands on the UI thread. Each case sends startService with a "play" command,
	 * sets the icon and updates playing and play together so the next tap picks the right command.
	 * Only STATE_PLAY adds the url extra. After a pause, the next tap resumes with STATE_PLAYING.
	 * After completion, play is "", so the next tap sends STATE_PLAY again.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case STATE_PLAY:
				Intent intent1 = new Intent(SubmitDetailActivity.this,BroadcastService.class);
				intent1.putExtra("play", "play");
				intent1.putExtra("url", audioUrl);
				startService(intent1);
				mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				playing = true;
				play = "play";
				break;
			case STATE_PLAYING:
				Intent intent2 = new Intent(SubmitDetailActivity.this,BroadcastService.class);
				intent2.putExtra("play", "playing");
				startService(intent2);
				playing = true;
				mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
				play = "playing";
				break;
			case STATE_PAUSE:
				Intent intent3 = new Intent(SubmitDetailActivity.this,BroadcastService.class);
				intent3.putExtra("play", "pause");
				startService(intent3);
				playing = false;
				mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
				play = "pause";
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	/**
	 * Looks up the cache with the same URL key that getDataFromNet saves under. The cached data is
	 * only kept as a fallback and is not rendered here.
	 */
	private void getDataFromDB() {
		String url = Util.getUrl("contribute_detail.php?id="+id, null);
		DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			// A cached row with empty data returns here, so no network request is made.
			if (TextUtils.isEmpty(bean.getData())) {
				return;
			}else {
				dataFromDB = bean.getData();
			}
		}
		getDataFromNet();
	}
	
	private void getDataFromNet() {
		final String url = Util.getUrl("contribute_detail.php?id="+id, null);
		Log.d("wuxi", "url = "+url);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if (!TextUtils.isEmpty(response)) {
					// A body containing both "ErrorCode" and "ErrorText" is treated as a server
					// error and is neither cached nor shown.
					if (response.contains("ErrorCode") && response.contains("ErrorText")) {
						return;
					}
					Util.save(fdb, DBDetailBean.class, response, url);
					showData2View(response);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
				// Falls back to the cached copy when one exists. Otherwise the failure layout is
				// shown, and tapping it restores the loading layout and requests again.
				if (!TextUtils.isEmpty(dataFromDB)) {
					showData2View(dataFromDB);
				}else {
					mListView.setVisibility(View.GONE);
					mRequestLayout.setVisibility(View.GONE);
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
					mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View view) {
							mRequestLayout.setVisibility(View.VISIBLE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							mListView.setVisibility(View.GONE);
							getDataFromNet();
						}
					});
				}
			}
		});
	}
	
	/**
	 * Switches to the list and parses the first SubmitBean. Any exception, such as an empty
	 * result, is caught and printed, and the views filled before it keep their values.
	 */
	private void showData2View(String data) {
		mListView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			final SubmitBean bean = (SubmitBean) JsonUtil.getSubmitList(data).get(0);
			if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
				ImageLoaderUtil.loadingImg(mContext, bean.getAvatarUrl(), mHeadImg, R.drawable.info_user_avatar, 70, 70);
			}else {
				mHeadImg.setImageResource(R.drawable.info_user_avatar);
			}
			if (!TextUtils.isEmpty(bean.getUserName())) {
				// User names that are only client labels are replaced by the masked phone number.
				// Without a phone, the localized label for the client is shown instead.
				if("Android客户端".equals(bean.getUserName()) || "ios客户端".equals(bean.getUserName())){
					if (!TextUtils.isEmpty(bean.getTel())) {
						//手机号只显示前三位和后四位
						String tel = bean.getTel().substring(0,3)+"****"+bean.getTel().substring(bean.getTel().length()-4, bean.getTel().length());
						mNameTv.setText(tel);
					}else {
						if (!TextUtils.isEmpty(bean.getClient()) && "Android客户端".equals(bean.getClient())) {
							mNameTv.setText(mContext.getString(R.string.user_android));
							
						}else if (!TextUtils.isEmpty(bean.getClient()) && "ios客户端".equals(bean.getClient())) {
							mNameTv.setText(mContext.getString(R.string.user_iOS));
						}else {
							mNameTv.setText(mContext.getString(R.string.user_other));
						}
						
					}
					
				}else {
					mNameTv.setText(bean.getUserName());
				}
			}else {
				if (!TextUtils.isEmpty(bean.getTel())) {
					// Keeps the first three and last four characters, for example "12345678901" →
					// "123****8901".
					String tel = bean.getTel().substring(0,3)+"****"+bean.getTel().substring(bean.getTel().length()-4, bean.getTel().length());
					mNameTv.setText(tel);
					
				}else {
					if (!TextUtils.isEmpty(bean.getClient()) && "Android客户端".equals(bean.getClient())) {
						mNameTv.setText(mContext.getString(R.string.user_android));
						
					}else if (!TextUtils.isEmpty(bean.getClient())&& "ios客户端".equals(bean.getClient())) {
						mNameTv.setText(mContext.getString(R.string.user_iOS));
					}else {
						mNameTv.setText(mContext.getString(R.string.user_other));
					}
				}
			}
			if (!TextUtils.isEmpty(bean.getTitle())) {
				title = bean.getTitle();
			}
			// The literal text "null" counts as missing. INVISIBLE hides the category but keeps
			// its space, unlike GONE.
			if (!TextUtils.isEmpty(bean.getName()) && !"null".equals(bean.getName())) {
				mSortTv.setText(bean.getName());
				sortName = bean.getName();
			}else {
				mSortTv.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(bean.getCreate_time())) {
				// Both times are formatted as "MM月dd日 HH:mm" and their day parts compared. A match
				// shows "今天" plus the clock part, for example "今天09:30"; otherwise the full string
				// is shown.
				String createime = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(converTime(bean.getCreate_time())));
				String nowTime = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA).format(new Date(System.currentTimeMillis()));
				if ((!TextUtils.isEmpty(createime)) && (!TextUtils.isEmpty(nowTime))) {
					String ctime = createime.split(" ")[0];
					String btime = nowTime.split(" ")[0];
					if ((!TextUtils.isEmpty(ctime)) && (!TextUtils.isEmpty(btime)) && ctime.equals(btime)) {
						mTimeTv.setText("今天"+ createime.split(" ")[1]);
					}else if(!TextUtils.isEmpty(createime)){
						mTimeTv.setText(createime);
					}
				}
			}else {
				mTimeTv.setVisibility(View.INVISIBLE);
			}
			if (!TextUtils.isEmpty(bean.getOpinion())) {
				mReplyLayout.setVisibility(View.VISIBLE);
				// The divider above the reply is shown or hidden together with the reply layout.
				findViewById(R.id.submit_detail_reply_line).setVisibility(View.VISIBLE);
				mReplyContentTv.setText(bean.getOpinion());
			}else {
				mReplyLayout.setVisibility(View.GONE);
				findViewById(R.id.submit_detail_reply_line).setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(bean.getText())) {
				mContentTv.setText(bean.getText());
				text = bean.getText();
			}else {
				mContentTv.setVisibility(View.INVISIBLE);
			}
			// "0" means video: the thumbnail comes from getVideoUrl and playback from
			// getVideoSource. "1" means audio. Any other value leaves both layouts as they are.
			if (!TextUtils.isEmpty(bean.getIs_audio()) && "0".equals(bean.getIs_audio())) {
				if (!TextUtils.isEmpty(bean.getVideoSource())) {
					mVideoLayout.setVisibility(View.VISIBLE);
					ImageLoaderUtil.loadingImg(mContext, bean.getVideoUrl(), mVideoImg, ImageLoaderUtil.def_580x330, Variable.WIDTH, Variable.WIDTH * 33 / 58);
					videoUrl = bean.getVideoSource();
				}else {
					mVideoLayout.setVisibility(View.GONE);
				}
			}else if (!TextUtils.isEmpty(bean.getIs_audio()) && "1".equals(bean.getIs_audio())) {
				if (!TextUtils.isEmpty(bean.getVideoSource())) {
					mAudioLayout.setVisibility(View.VISIBLE);
					audioUrl = bean.getVideoSource();
				}else {
					mAudioLayout.setVisibility(View.GONE);
				}
			}
			// Needs both a cover picture and a non-empty list. Three pictures show "3张"; one
			// picture hides the count.
			if (!TextUtils.isEmpty(bean.getIndexPic()) && bean.getPicList() != null && bean.getPicList().size()>0) {
				indexPic = bean.getIndexPic();
				mImgLayout.setVisibility(View.VISIBLE);
				picList = bean.getPicList();
				ImageLoaderUtil.loadingImg(mContext, bean.getIndexPic(), mImg, Variable.WIDTH, Variable.WIDTH * 33 / 58);
				if (bean.getPicList().size() <=1) {
					mImgNum.setVisibility(View.GONE);
				}else {
					mImgNum.setText(bean.getPicList().size()+"张");
				}
			}else {
				mImgLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * Reloads comments every time the screen becomes visible, including after returning from the
	 * comment screen.
	 */
	protected void onResume() {
		super.onResume();
		getCommentDataFromDB();
	}
	
	/**
	 * Fills commentList and the refresh time from cache only. The adapter is built in the network
	 * callbacks, and the error path then shows this cached list.
	 */
	private void getCommentDataFromDB() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("mod_uniqueid", "contribute");
		map.put("app_uniqueid", "contribute");
		String url = Util.getUrl("comment.php?", map);
		DBDetailBean bean = Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			commentList = JsonUtil.getCommentBeanList(bean.getData());
			mListView.setRefreshTime(bean.getSave_time());
		}
		getCommentDataFromNet();
	}
	
	private void getCommentDataFromNet() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("mod_uniqueid", "contribute");
		map.put("app_uniqueid", "contribute");
		final String url = Util.getUrl("comment.php?", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				// Both callbacks end the pull indicators after a short delay.
				delayStopRefreshAndLoadMore();
				mListView.setRefreshTime(System.currentTimeMillis() + "");
				if (!TextUtils.isEmpty(response)) {
					Util.save(fdb, DBDetailBean.class, response, url);
					commentList = JsonUtil.getCommentBeanList(response);
				}
				// An empty or unparsable response leaves an empty list and hides the comment
				// heading.
				if (commentList != null && commentList.size() > 0) {
					findViewById(R.id.comment_tag_layout).setVisibility(View.VISIBLE);
				}else {
					commentList = new ArrayList<CommentBean>();
					findViewById(R.id.comment_tag_layout).setVisibility(View.GONE);
				}
				commentAdapter = new CommentAdapter(commentList);
				mListView.setAdapter(commentAdapter);
				// A first page of fewer than 20 comments turns load-more off; 20 or more turns it
				// on.
				if (commentList.size() < 20) {
					mListView.setPullLoadEnable(false);
				} else {
					mListView.setPullLoadEnable(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				delayStopRefreshAndLoadMore();
				if (commentList != null && commentList.size() > 0) {
					findViewById(R.id.comment_tag_layout).setVisibility(View.VISIBLE);
				}else {
					findViewById(R.id.comment_tag_layout).setVisibility(View.GONE);
					commentList = new ArrayList<CommentBean>();
				}
				commentAdapter = new CommentAdapter(commentList);
				mListView.setAdapter(commentAdapter);
				// On failure the cached or empty list is shown, and load-more stays off.
				mListView.setPullLoadEnable(false);
			}
		});
	}
	
	/**
	 * The offset is the number of rows already shown, for example 20 after one full page.
	 * Load-more is turned on only after a successful first load builds commentAdapter, so it
	 * exists here.
	 */
	private void getMoreCommentData() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("cid", id);
		map.put("mod_uniqueid", "contribute");
		map.put("app_uniqueid", "contribute");
		map.put("offset", commentAdapter.getCount()+"");
		String url = Util.getUrl("comment.php?", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				delayStopRefreshAndLoadMore();
				List<CommentBean> moreList = JsonUtil.getCommentBeanList(response);
				if (moreList != null && moreList.size() > 0) {
					commentAdapter.addList(moreList);
				}
				// An empty page turns load-more off. Any non-empty page leaves it on for another
				// try.
				if (moreList.size() < 1) {
					mListView.setPullLoadEnable(false);
				}else{
					mListView.setPullLoadEnable(true);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				delayStopRefreshAndLoadMore();
				if (!Util.isConnected()) {
					showToast(R.string.no_connection);
				} else {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * Holds the given list by reference, so addList also grows the activity's commentList.
	 */
	class CommentAdapter extends BaseAdapter{
		private List<CommentBean> list;
		
		public CommentAdapter(List<CommentBean> list){
			this.list = list;
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return list == null? 0 : list.size();
		}

		private void addList(List<CommentBean> moreList) {
			list.addAll(moreList);
			notifyDataSetChanged();
		}
		private void placeList(List<CommentBean> newList) {
			this.list = newList;
			notifyDataSetChanged();
		}
		
		@Override
		public Object getItem(int position) {
			return list == null ? null : list.get(position);
		}
	
		@Override
		public long getItemId(int position) {
			return position;
		}
	
		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			ViewHolder holder;
			// Row views are inflated once and their TextViews kept in a ViewHolder tag, so
			// recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.submit_comment, null);
				holder.mNameTv = (TextView) convertView.findViewById(R.id.submit_comment_name_tv);
				holder.mTimeTv = (TextView) convertView.findViewById(R.id.submit_comment_time_tv);
				holder.mContentTv = (TextView) convertView.findViewById(R.id.submit_comment_content_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			CommentBean bean = list.get(position);
			// Client-label user names are shown as the localized client names, the same as in the
			// report header.
			if ("Android客户端".equals(bean.getUserName())) {
				holder.mNameTv.setText(mContext.getString(R.string.user_android));
			}else if ("ios客户端".equals(bean.getUserName())) {
				holder.mNameTv.setText(mContext.getString(R.string.user_iOS));
			}else {
				holder.mNameTv.setText(bean.getUserName());
			}
			
			// pubTime is in seconds and is scaled to milliseconds for Util.getRefrshTime. A result
			// starting with "0" is shown as "刚刚".
			String time = Util.getRefrshTime(Long.parseLong(bean.getPubTime()) * 1000);
			if (!TextUtils.isEmpty(time) && time.trim().startsWith("0")) {
				time = "刚刚";
			}
			holder.mTimeTv.setText(time);
			holder.mTimeTv.setText(time);
			holder.mContentTv.setText(bean.getContent());
			return convertView;
		}
		class ViewHolder{
			TextView mNameTv;
			TextView mTimeTv;
			TextView mContentTv;
		}
	}
	
	@Override
	public void onRefresh() {
		getDataFromNet();
		getCommentDataFromNet();
	}
	
	@Override
	public void onLoadMore() {
		getMoreCommentData();
	}

	private void delayStopRefreshAndLoadMore() {
		// The Handler is created on the calling thread's looper. It stops both list indicators 200
		// ms later.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				stopRefreshAndLoadMore();
			};
		}.sendEmptyMessageDelayed(0, 200);
	}
	
	private void stopRefreshAndLoadMore() {
		mListView.stopLoadMore();
		mListView.stopRefresh();
	}

	private CompleteBroadCastReceiver mReceiver;
	
	/**
	 * Receives the completion broadcast. It resets play to "" and playing to false, so the next
	 * tap sends STATE_PLAY with the URL, and it returns the icon and seek bar to their start.
	 */
	private class CompleteBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			play = "";
			playing = false;
			mAudioPlayImg.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
			mAudioSeekBar.setProgress(0);
		}
	}
	
	private MyProgressBroadCastReceiver receiver;
	
	/**
	 * Turns position and total into a percentage, for example 30000 of 120000 → 25. A total of 0
	 * gives 0 instead of dividing. The long math keeps position*100 from overflowing an int.
	 */
	private class MyProgressBroadCastReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			long position = intent.getLongExtra("position", 0);
			long total = intent.getLongExtra("total", 0);
			int progress = total > 0 ? (int)(position*100/total) : 0;
			mAudioSeekBar.setProgress(progress);
			mAudioSeekBar.invalidate();   
		}
	}
}
