/*
 * Lets a user compose and post a help request made of text, up to three photos, one video or one
 * audio clip, an optional location and a category. onCreate builds the views and takes the
 * category from the intent, or fetches the category list (getColumn, then getData, which puts that
 * category's guide text into the input hint). It also starts a location lookup and opens login
 * when no user token is held. Submitting asks for a phone number, then CThread posts a multipart
 * form whose written byte count flows through CountingOutputStream to the handler, which shows
 * progress and the result on the UI thread. Attachment state lives in pathList, pathMap, videoUrl
 * and audioUrl; the pickers, the delete dialogs and the upload thread all share it.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HelpAccountBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HelpJsonParse;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.submit.CEntity;
import com.zenbefen.android.wuxiwireless.submit.HandlerImage;
import com.zenbefen.android.wuxiwireless.submit.ImagePathUtil;
import com.zenbefen.android.wuxiwireless.submit.MyGridView;
import com.zenbefen.android.wuxiwireless.submit.RecordButton;
import com.zenbefen.android.wuxiwireless.submit.RecordButton.OnFinishedRecordListener;
import com.zenbefen.android.wuxiwireless.submit.ResizeLayout;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.SavePicToSD;

import java.io.File;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 类名 HelpQuestionActivity
 * <p/>
 * 功能描述   提问
 * <p/>
 */
public class HelpQuestionActivity  extends BaseDetailActivity {

	/**
	 * BIGGER and SMALLER travel as arg1 of MSG_RESIZE messages from the resize listener to
	 * resizeHandler. Only a value other than BIGGER changes the UI.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	private static final int MSG_RESIZE = 1;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult. Both video
	 * codes share one branch there.
	 */
	private static final int IMAGE_CAPTURE_CODE = 11; // 照相
	private static final int VIDEO_CAPTURE_CODE = 12;// 录制视频
	private static final int IMAGE_CODE = 21; // 从图库中选择图片
	private static final int VIDEO_CODE = 22; // 从视频库中选择视频

	/**
	 * Screens that go2SubmitFragment closes together. onCreate adds this activity only when no
	 * user token is set.
	 */
	public static ArrayList<Activity> SUBMIT_LIST = new ArrayList<Activity>();
	private File dir;
	private ScrollView mSendLayout;
	private ImageView mAudioImg, mCameraImg, mLocationImg, mInputImg, mVideoPlayImg, mVideoImg;
	private TextView mLocationBtn, mInputBtn, mSortName;
	private ArrayList<String> sortCuts = new ArrayList<String>();
	private LinearLayout mLocationLayout, mInputLayout, mTagLayout, progress_layout;
	private boolean location_is_add = false, isShowInput = false;
	private LinearLayout mSortNameLayout;
	private String latitude = "", longitude = "";
	private RelativeLayout mVideoLayout;
	private ImageView picImg1, picImg2, picImg3, picImg4;
	/**
	 * The camera intent writes its photo to this path, and onActivityResult reads the path back
	 * for IMAGE_CAPTURE_CODE. Because the field is static, the path outlives the activity
	 * instance.
	 */
	private static String imgPath;
	/**
	 * An empty string means no attachment. The video and audio buttons test both values together,
	 * so at most one kind of streaming media is attached.
	 */
	private String videoUrl = "", audioUrl = "";
	/**
	 * Byte length of the multipart body. CThread sets it before execute, because the progress
	 * listener divides by it on every write.
	 */
	private Long totalSize;
	private RecordButton mRecordBtn;
	private ProgressBar progressBar;
	private TextView progressText;
	private boolean isUploading = false;
	private String filepath;
	private EditText mContentEt;
	Cursor cursor;
	private int progressNum = 0;
	/**
	 * The three photo slots that saveBitmap searches in order. The fourth picture view is kept for
	 * the video or audio preview.
	 */
	private int[] imageIds = { R.id.submit_send_pic_1, R.id.submit_send_pic_2,
			R.id.submit_send_pic_3 };
	private PopupWindow mPop;
	private ListView mSortList;
	private List<HelpAccountBean> sorts;
	/**
	 * Sent as "0" in the upload when empty. Set from the intent extras, from the first fetched
	 * category, or from the popup choice.
	 */
	private String sortId = "" ,accountId= "";
	/**
	 * pathList keeps saved photo paths in the order they were added. pathMap maps each slot's view
	 * id to its path, so deleting a slot removes the matching entry from both.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private Handler mHandler = new Handler();
	private String name = "";
	/**
	 * -1 marks that no touch position has been recorded yet.
	 */
	private float mLastY = -1, mLastX = -1;
	/**
	 * Index into sorts of the last chosen category. setSortData applies it again each time the
	 * popup opens.
	 */
	private int pos = 0;

	private LinearLayout.LayoutParams params;
	private RelativeLayout.LayoutParams params1;
	private SharedPreferenceService mSharedPreferenceService;
	private String tel;
	private SparseArray<String> pathMap;
	private ResizeLayout mResizeLayout;
	private MyGridView mGridView;

	/**
	 * Chooses ImagePathUtil over a direct MediaStore query when resolving gallery image URIs.
	 */
	protected final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;

	// 布局变小（软键盘弹出）时收起标签栏
	private Handler resizeHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// When the layout shrinks or keeps its size (any arg1 other than BIGGER), the tag
				// panel collapses and the input button goes back to its off look. This matches
				// hideTag, so the tag panel and the keyboard are not shown together.
				if (msg.arg1 != BIGGER) {
					mTagLayout.setVisibility(View.GONE);
					mInputBtn.setTextColor(0xff666666);
					mInputImg.setImageResource(R.drawable.submit_icon_keyboard_off_2x);
					mInputLayout.setBackgroundResource(R.drawable.button_gray_selector);
					isShowInput = false;
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help_question);
		initBaseViews();
		pathMap = new SparseArray<String>();

		// Photo thumbnails are square, a fifth of Variable.WIDTH on each side, with 10 px margins.
		// For example, a width of 1080 gives 216 x 216.
		params = new LinearLayout.LayoutParams(Variable.WIDTH / 5, Variable.WIDTH / 5);
		params.setMargins(10, 10, 10, 10);
		
		params1 = new RelativeLayout.LayoutParams(Variable.WIDTH / 5, Variable.WIDTH / 5);
		params1.setMargins(10, 10, 10, 10);
		
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		// Recorded audio is saved in this directory, so it is created when missing.
		dir = new File(StorageUtils.getPath(this));
		if (!dir.exists()) {
			dir.mkdirs();
		}
		initView();
		// All three extras must be non-empty for the title to stay fixed. Otherwise the category
		// list is fetched and the title works as a dropdown.
		sortId = this.getIntent().getStringExtra("id");
		name = this.getIntent().getStringExtra("name");
		accountId = this.getIntent().getStringExtra("account_id");
		
		if (!TextUtils.isEmpty(sortId) && !TextUtils.isEmpty(name) && !TextUtils.isEmpty(accountId)) {
			mSortName.setText("互助 • "+name);
			mSortNameLayout.setEnabled(false);
		}else{
			getColumn();
			mSortNameLayout.setEnabled(true);
		}
		
		// Starts a location lookup at once, so coordinates can be ready before the user submits.
		onGetLocation();

		LoginUtil.getInstance().registerReceiver(mContext);
		// Without a token, this screen stays below the login screen. Adding it to SUBMIT_LIST lets
		// go2SubmitFragment finish it later.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			SUBMIT_LIST.add(this);
			showToast("请先登录");
			LoginUtil.getInstance().goLogin(mContext, null);
            Intent intent = new Intent(mContext, LoginActivity.class);
            startActivity(intent);
		}
	}

	public void initActionBar() {
		super.initActionBar();
		// mSortNameLayout and mSortName are created here. onCreate and setListener both use them,
		// so this must run before initView.
		actionBar.setActionView(R.drawable.navbar_icon_cancel_selector);

		actionBar.addSubmitMenu(R.drawable.user_update_selector, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSubmitAction();
			}
		});
		
		mSortNameLayout = new LinearLayout(mContext);
		mSortName = new TextView(mContext);
		mSortNameLayout.addView(mSortName);
		
		ImageView mdropimg = new ImageView(mContext);
		mdropimg.setImageResource(R.drawable.action_bar_spinner_default);
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.BOTTOM;
		mdropimg.setLayoutParams(lp);
		mSortNameLayout.addView(mdropimg);
		actionBar.setTitleView(mSortNameLayout);
	}

	/**
	 * Finishes each registered activity and skips null entries. The list itself is left as it is.
	 */
	public static void go2SubmitFragment() {
		for (Activity activity : SUBMIT_LIST) {
			if (activity != null) {
				activity.finish();
			}
		}
	}

	private void initView() {
		mContentEt = (EditText) findViewById(R.id.submit_send_content_tv);

		mLocationBtn = (TextView) findViewById(R.id.submit_send_location_btn);
		mLocationBtn.setText("插入位置");

		mLocationImg = (ImageView) findViewById(R.id.submit_send_location_img);
		mLocationLayout = (LinearLayout) findViewById(R.id.submit_send_location_layout);

		mInputBtn = (TextView) findViewById(R.id.submit_send_input_btn);

		mInputImg = (ImageView) findViewById(R.id.submit_send_input_img);
		mInputLayout = (LinearLayout) findViewById(R.id.submit_send_input_layout);

		mCameraImg = (ImageView) findViewById(R.id.submit_send_camera_img);
		mVideoImg = (ImageView) findViewById(R.id.submit_send_video_img);
		mAudioImg = (ImageView) findViewById(R.id.submit_send_audio_img);

		mTagLayout = (LinearLayout) findViewById(R.id.submit_send_input_tag_layout);
		mGridView = (MyGridView) findViewById(R.id.submit_send_tag_gv);
		
		mRecordBtn = (RecordButton) findViewById(R.id.submit_send_record_btn);

		progressBar = (ProgressBar) findViewById(R.id.send_upload_bar);
		progressText = (TextView) findViewById(R.id.send_progress_txt);
		progress_layout = (LinearLayout) findViewById(R.id.send_progress_layout);
		
		picImg1 = (ImageView) findViewById(R.id.submit_send_pic_1);
		picImg2 = (ImageView) findViewById(R.id.submit_send_pic_2);
		picImg3 = (ImageView) findViewById(R.id.submit_send_pic_3);
		picImg4 = (ImageView) findViewById(R.id.submit_send_pic_4);
		picImg4.setLayoutParams(params1);
		mVideoLayout = (RelativeLayout) findViewById(R.id.submit_send_video_layout);
		mResizeLayout = (ResizeLayout) findViewById(R.id.submit_send_resize_layout);
		mVideoPlayImg = (ImageView) findViewById(R.id.submit_send_video_play_btn);
		mSendLayout = (ScrollView) findViewById(R.id.submit_send_layout);

		if (dir != null) {
			// The audio file name comes from the time when the views are set up, under the storage
			// directory.
			mRecordBtn.setSavePath(dir.getAbsolutePath() + "/" + System.currentTimeMillis() + ".amr");
		}
		setListener();
	}

	@SuppressLint("SimpleDateFormat")
	private void setListener() {
		// A tap on the scroll area calls hideTag. A tap here means vertical movement between down
		// and up of less than 10 times Variable.DESITY pixels; for example, 30 px when DESITY is
		// 3. Returning false lets the ScrollView keep scrolling.
		mSendLayout.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (mLastY == -1) {
					mLastY = event.getRawY();
				}
				if (mLastX == -1) {
					mLastX = event.getRawX();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mLastX = event.getRawX();
					mLastY = event.getRawY();
				} else if (event.getAction() == MotionEvent.ACTION_UP) {
					final float yUp = event.getRawY();
					if ((Math.abs(yUp - mLastY)) < (10 * Variable.DESITY)) {
						hideTag();
					}
				}
				return false;
			}
		});

		mLocationLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onGetLocation();
			}
		});

		mInputLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onShowInputTag();
			}
		});

		mVideoImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the video picker only while neither video nor audio is attached.
				if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {
					onUploadVideoAction();
				}else{
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
		});
		
		mAudioImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (TextUtils.isEmpty(videoUrl) && TextUtils.isEmpty(audioUrl)) {
					// The record button takes the audio icon's place until a recording finishes.
					mRecordBtn.setVisibility(View.VISIBLE);
					mAudioImg.setVisibility(View.GONE);
					mRecordBtn.setLongClickable(true);
				}else{
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
		});
		
		mRecordBtn.setOnFinishedRecordListener(new OnFinishedRecordListener() {

			@Override
			public void onFinishedRecord(String audioPath) {
				// The finished recording appears in the media slot as an audio image with no play
				// button. The non-empty audioUrl then blocks any further video or audio.
				audioUrl = audioPath;
				mAudioImg.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);
				mVideoLayout.setVisibility(View.VISIBLE);
				picImg4.setBackgroundResource(R.drawable.audio_2x);
				mVideoPlayImg.setVisibility(View.GONE);
			}
		});
		
		mRecordBtn.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Returning true marks the long press as handled.
				return true;
			}
		});

		mCameraImg.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The limit of three matches the three slots in imageIds.
				if (pathList != null && pathList.size() >= 3) {
					showToast("为保证上传效率，每次提交仅限3张图片");
				} else {
					CustomAlert.showAlert(mContext, "选择图片", getResources().getStringArray(R.array.select_img_item), null, new CustomAlert.OnAlertSelectId() {
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
								// The capture file is named from the current time in
								// yyyyMMdd_HHmmss form and placed under the storage path.
								imgPath = StorageUtils.getPath(MainApplication.getInstance())
										+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
								startActivityForResult(intent, IMAGE_CAPTURE_CODE);
								break;
							case 1:
								Intent intent2 = new Intent();
								intent2.setAction(Intent.ACTION_GET_CONTENT);
								intent2.setType("image/*");
								intent2.putExtra("return-data", true);
								intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								// The chosen image's URI is turned into a file path in
								// onActivityResult.
								startActivityForResult(intent2, IMAGE_CODE);
								break;
							default:
								break;
							}
						}
					});
				}
			}
		});

		mGridView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Appends the tapped tag and a trailing space to the text, then moves the cursor
				// to the end.
				mContentEt.setText(mContentEt.getText().toString()+sortCuts.get(position)+" ");
				mContentEt.setSelection(mContentEt.getText().length());
			}
		});

		mVideoLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on any attachment asks for confirmation before removing it.
				confirmDelete(R.id.submit_send_video_layout);
			}
		});

		picImg1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_1);
			}
		});
		
		picImg2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_2);
			}
		});
		
		picImg3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_3);
			}
		});
		
		mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {
			
			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// A smaller height gives SMALLER; an equal or larger height gives BIGGER. The UI
				// change goes through resizeHandler instead of running inside this layout
				// callback.
				int change = BIGGER;
				if (h < oldh) {
					change = SMALLER;
				}
				Message msg = new Message();
				msg.what = MSG_RESIZE;
				msg.arg1 = change;
				resizeHandler.sendMessage(msg);
			}
		});
		mSortNameLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setSortData();
			}
		});
	}

	
	/**
	 * Builds a new popup on each tap. When the category list has loaded, it first applies the
	 * title and sortId of entry pos again. Choosing an item updates the title, sortId, accountId
	 * and pos, then fetches that category's guide text. If sorts is empty or null, the popup opens
	 * with no adapter.
	 */
	private void setSortData() {
		View view = getLayoutInflater().inflate(R.layout.help_question_sort, null);
		mSortList = (ListView) view.findViewById(R.id.list_view);
		if (sorts != null && sorts.size() > 0) {
			MyAdapter adapter = new MyAdapter(sorts);
			mSortList.setAdapter(adapter);
			mSortName.setText("互助 • "+sorts.get(pos).getName());
			sortId = sorts.get(pos).getSort_id();
			mSortList.setOnItemClickListener(new OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					if (mPop != null) {
						mPop.dismiss();
					}
					HelpAccountBean bean = sorts.get(position);
					mSortName.setText("互助 • " + bean.getName());
					sortId = bean.getSort_id();
					accountId = bean.getId();
					pos = position;
					getData(accountId);
				}
			});
		}
		// The popup is 220 dp wide. The background drawable is set so that touches outside close
		// it. The x offset centres it under the title: a 660 px popup under a 300 px title gives x
		// = -330 + 150 = -180.
		mPop = new PopupWindow(view, Util.dip2px(this, 220), LayoutParams.WRAP_CONTENT);
		mPop.setFocusable(true);
		mPop.setOutsideTouchable(true);
		mPop.setBackgroundDrawable(new BitmapDrawable());
		mPop.setAnimationStyle(R.style.popAnimation);
		mPop.update();
		int x = -mPop.getWidth()/2 + mSortNameLayout.getWidth()/2;
		mPop.showAsDropDown(mSortNameLayout, x, -20);
	}
	
	/**
	 *  
	 * 方法名：  private void getData(String id) 
	 * 功能  ：获取类别下的提问引导 
	 * 参数  ：     
	 * 返回值： void   
	 */
	private void getData(String id) {
		// Fetches the guide text for a category. On a valid response, the data is cached in fdb
		// under the URL and then applied. On an error, the cached copy is used, and the failure
		// layout is shown only when no copy exists.
		if(!Util.isConnected()){
			showToast(R.string.error_connection);
		}else {
			String url  =Util.getUrl("seekhelp_account_detail.php?id="+id,null); //根据类别id，获取问题引导内容
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String t) {
					if(Util.isValidData(t)){
						Util.save(fdb, DBListBean.class, t, url);
						setData(t);
					}
				}
			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// The error toast appears only while Util.isConnected reports a connection.
					if(Util.isConnected()){
						showToast(R.string.error_connection);
					}
					DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
					if(bean == null){
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}else {
						setData(bean.getData());
					}
				}
			});
		}
	}
	
	private void setData(String data) {
		// Only the parsing step runs; nothing else is stored.
		parseData(data);
	}
	/**
	 * 
	 *  
	 * 方法名： private void parseData(String data) 
	 * 功能 ：解析json，获取问题引导
	 * 参数 ：@param data     
	 * 返回值： void   
	 */
	private void parseData(String data) {
		try {
			// Only the first array element's "brief" is used, as the input hint. Any parse error
			// is swallowed and the previous hint stays.
			JSONArray jsonArray = new JSONArray(data);
			JSONObject jsonObject =jsonArray.getJSONObject(0);
			String brief = JsonUtil.parseJsonBykey(jsonObject, "brief");
			mContentEt.setHint(brief);
		} catch (Exception e) {
			
		} 
	}

	/**
	 * The video layout id clears both media paths and the preview image. A photo id clears that
	 * slot's image and removes its path from pathList and pathMap. The camera icon resets once no
	 * photos remain.
	 */
	private void confirmDelete(final int viewId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

		builder.setMessage("确定要删除选中的附件吗？");
		builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				findViewById(viewId).setVisibility(View.GONE);
				if (viewId == R.id.submit_send_video_layout) {
					audioUrl = "";
					videoUrl = "";
					((ImageView) findViewById(R.id.submit_send_pic_4)).setImageBitmap(null);
					mVideoImg.setBackgroundResource(R.drawable.button_camera_selector);
					mAudioImg.setBackgroundResource(R.drawable.button_camera_selector);
					dialog.dismiss();
				} else {
					((ImageView) findViewById(viewId)).setImageBitmap(null);
					// pathList.remove(Object) removes the first element equal to the slot's path.
					pathList.remove(pathMap.get(viewId));
					pathMap.remove(viewId);
					if (pathList == null || pathList.size() <= 0) {
						mCameraImg.setBackgroundResource(R.drawable.button_camera_selector);
					}
					dialog.dismiss();
				}
			}
		});
		builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void onUploadVideoAction() {
		CustomAlert.showAlert(mContext, "选择视频", getResources().getStringArray(R.array.select_img_item), null, new CustomAlert.OnAlertSelectId() {

			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					try {
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// Quality 1 asks MediaStore for high quality. If starting the capture
						// throws, a toast says the device has no camera.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
						startActivityForResult(intent, VIDEO_CAPTURE_CODE);
					} catch (Exception e) {
						showToast("该设备没有相机");
					}
					break;
				case 1:
					Intent intent2 = new Intent();
					intent2.setAction(Intent.ACTION_GET_CONTENT);
					intent2.setType("video/*");
					intent2.putExtra("return-data", true);
					intent2.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent2, VIDEO_CODE);
					break;
				default:
					break;
				}
				
			}
		});
	}

	@SuppressLint("InlinedApi")
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		ContentResolver cr = mContext.getContentResolver();
		// Only RESULT_OK is handled, so cancelled picks leave the attachment state unchanged.
		if (Activity.RESULT_OK == resultCode) {
			switch (requestCode) {
			case IMAGE_CAPTURE_CODE:
				// Uses the path given to the camera, scales the image down and saves it through
				// saveBitmap.
				filepath = imgPath;
				Bitmap bitmap = HandlerImage.getSmallBitmap(filepath);
				saveBitmap(bitmap);
				break;
			case IMAGE_CODE:
				if (data != null) {
					if (data.getData() != null) {
						try {
							Uri uri = data.getData();
							String[] pojo = { MediaStore.Images.Media.DATA };
							// 判断大于4.4就用新的方式查询路径
							if (null != data && null != data.getData() && data.getData().toString().startsWith("file:///")) {
								// file:///storage/emulated/0/DCIM/test.png
								filepath = data.getData().toString().split("///")[1];
							} else {
								// Content URIs are resolved through ImagePathUtil on KitKat and
								// later. Older versions read the MediaStore DATA column through
								// the cursor field, which the finally block closes.
								if (mIsKitKat) {
									filepath = ImagePathUtil.getPath(mContext, uri);
								} else {
									cursor = cr.query(uri, pojo, null, null, null);
									cursor.moveToFirst();
									filepath = cursor.getString(cursor.getColumnIndex(pojo[0]));
								}
							}
							bitmap = HandlerImage.getSmallBitmap(filepath);
							saveBitmap(bitmap);
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cursor != null) {
								cursor.close();
							}
						}
					} else {
						Bundle extras = data.getExtras();
						Bitmap m = (Bitmap) extras.get("data");
					}
				}
				break;
			case VIDEO_CAPTURE_CODE:
			case VIDEO_CODE:
				if (data != null) {
					// _ID is used to load a MINI_KIND thumbnail, and DATA becomes videoUrl for the
					// upload. Any failure, such as a null URI, an empty cursor or a non-numeric
					// id, is caught and leaves no video attached.
					String[] proj = { MediaStore.Video.Media._ID, MediaStore.Video.Media.DATA };
					Cursor cursor = null;
					try {
						cursor = cr.query(data.getData(), proj, null, null, null);
						cursor.moveToFirst();
						String id = cursor.getString(cursor.getColumnIndex(proj[0]));
						String path = cursor.getString(cursor.getColumnIndex(proj[1]));
						long videoId = Long.parseLong(id);
						Bitmap b = MediaStore.Video.Thumbnails.getThumbnail(cr, videoId, MediaStore.Video.Thumbnails.MINI_KIND, null);
						videoUrl = path;
						mVideoLayout.setVisibility(View.VISIBLE);
						mVideoPlayImg.setVisibility(View.VISIBLE);
						picImg4.setImageBitmap(b);
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
				break;
			}
		}
	}

	/**
	 * SavePicToSD saves the bitmap. Its callback shows the bitmap in the first slot that is hidden
	 * and has no path, then records the saved path in both collections. If the path is empty or
	 * all three slots are taken, nothing is added.
	 */
	private void saveBitmap(final Bitmap bitmap) {
		new SavePicToSD(mContext, new SavePicToSD.SavePicListener() {

			@Override
			public void doTaskFinished(String path) {
				for (int imgid : imageIds) {
					ImageView imageview = (ImageView) findViewById(imgid);
					if (imageview.getVisibility() == View.GONE && pathMap.get(imgid) ==null && !TextUtils.isEmpty(path)) {
						imageview.setImageBitmap(bitmap);
						imageview.setVisibility(View.VISIBLE);
						imageview.setLayoutParams(params);
						pathMap.put(imgid, path);
						pathList.add(path);
						break;
					}
				}
			}
		}).execute(bitmap);
	}

	/**
	 * Asks for up to 1000 categories. When any arrive, the first one is selected and its guide
	 * text is fetched. No error listener is given.
	 */
	private void getColumn() {
		String url = Util.getUrl("seekhelp_account.php?count=1000", null);
		mDataRequestUtil.request(url,new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String t) {
				if (Util.isValidData(t)) {
					sorts = HelpJsonParse.getAccountListData(t);
					if (sorts != null && sorts.size() >0) {
						mSortName.setText("互助 • "+sorts.get(0).getName());
						sortId = sorts.get(0).getSort_id();
						accountId = sorts.get(0).getId();
						getData(accountId);
					}
				}
			}
		}, null);
	}
	
	/**
	 * Opens the soft keyboard. 50 ms later, a handler hides the tag panel and resets the input
	 * button.
	 */
	private void hideTag() {
		Util.showSoftInput(mInputLayout);
		Handler handler = new Handler() {
			public void handleMessage(Message msg) {
				mTagLayout.setVisibility(View.GONE);
				mInputBtn.setTextColor(0xff666666);
				mInputImg.setImageResource(R.drawable.submit_icon_keyboard_off_2x);
				mInputLayout.setBackgroundResource(R.drawable.button_gray_selector);
				isShowInput = false;
			};
		};
		handler.sendEmptyMessageDelayed(0, 50L);
	}

	/**
	 * Closes the soft keyboard. 500 ms later, it sets the input button to its on look and shows
	 * the tag panel only if sortCuts has entries.
	 */
	private void showTag() {
		Util.hideSoftInput(mInputLayout);
		
		Handler handler =new Handler() {
			public void handleMessage(Message msg) {
				mInputLayout.setBackgroundResource(R.drawable.button_sort_blue);
				mInputBtn.setTextColor(0xffffffff);
				mInputImg.setImageResource(R.drawable.submit_icon_keyboard_on_2x);
				isShowInput = true;
				if (sortCuts != null && sortCuts.size() > 0) {
					mTagLayout.setVisibility(View.VISIBLE);
				}
			};
		};
		handler.sendEmptyMessageDelayed(0, 500L);
	}

	private void onShowInputTag() {
		// isShowInput tracks the panel state, so each tap flips it.
		if (isShowInput) {
			hideTag();
		}else{
			showTag();
		}
	}

	private void onGetLocation() {
		// If a location is already attached, the user is asked to remove it. Otherwise, with a
		// connection, a lookup starts under a progress dialog.
		if (location_is_add) {
			AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
			builder.setIcon(android.R.drawable.ic_dialog_alert);
			builder.setMessage("确定要删除地址信息吗？");

			builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					latitude = "";
					longitude = "";
					mLocationImg.setImageResource(R.drawable.submit_icon_location_off_2x);
					mLocationBtn.setText("插入位置");
					location_is_add = false;
					dialog.dismiss();
				}
			});
			builder.setNegativeButton(R.string.cancel_label, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();
		} else if(!Util.isConnected()){
			showToast(this.getResources().getString(R.string.no_connection));
		}else {
			final Dialog dialog = ProgressDialog.show(mContext, null, "正在定位,请稍后...");
			dialog.setCanceledOnTouchOutside(true);
			LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {

				@Override
				public void onReceiveLocationFail() {
					dialog.dismiss();
				}

				@Override
				public void onReceiveLocationSuccess(String latitude, String longitude) {
					dialog.dismiss();
					// Coordinates are kept only when the longitude is non-empty. They go to both
					// this screen and the global Variable values.
					if (!TextUtils.isEmpty(longitude)) {
						Variable.LNG = longitude;
						Variable.LAT = latitude;
						HelpQuestionActivity.this.latitude = latitude;
						HelpQuestionActivity.this.longitude = longitude;
					}
				}

				@Override
				public void onGetAccurateLocation(final List<String> addresses, String cityName) {
					// The address arrives through its own callback and is posted to the main
					// thread. location_is_add becomes true only when at least one address is
					// returned, so a success without addresses keeps the coordinates but leaves
					// the button off.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							if (addresses != null && addresses.size() > 0) {
								mLocationBtn.setText(addresses.get(0));
								mLocationImg.setImageResource(R.drawable.submit_icon_location_on_2x);
								location_is_add = true;
							}
						}
					});
				}
			});
		}
	}

	// 验证手机号   
	public static boolean checkPHONE(String phone) { 
		// matches() needs the whole string to fit. The first pattern is 11 characters: a 1, one
		// character from the bracket class, then nine digits, as in "13812345678". The second is
		// up to four digits, an optional hyphen, then 7 or 8 digits, as in "010-12345678" or
		// "12345678". A null argument throws, which isMobileNO avoids.
		String regex1 = "[1][3|4|5|8][\\d]{9}"; 
		String regex2 = "\\d{0,4}-{0,1}\\d{7,8}"; 
		return phone.matches(regex1) || phone.matches(regex2);
	}

	// 判断是否为有效的电话号码
	private boolean isMobileNO(String mobiles) {
		// Empty or null input is rejected before the pattern check.
		if (TextUtils.isEmpty(mobiles)) {
			return false;
		}
		return checkPHONE(mobiles);
	}
	

	/**
	 * Prefills the logged-in user's mobile, or else the last number saved under "mobile". On
	 * confirm, a valid number is saved and the upload thread starts, and isUploading blocks a
	 * second submit. An invalid number only shows a toast; the positive button closes the dialog
	 * either way, so the user must submit again.
	 */
	private void showDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View view = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
		final EditText et = (EditText) view.findViewById(R.id.input_tel_et);
		String mobile = mSharedPreferenceService.get("mobile", "");
		if (!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)) {
			et.setText(Variable.SETTING_USER_MOBILE);
			et.setSelection(Variable.SETTING_USER_MOBILE.length());
		}else if(!TextUtils.isEmpty(mobile)){
			et.setText(mobile);
			et.setSelection(mobile.length());
		}
		builder.setView(view).setTitle("请输入电话号码").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				tel = et.getText().toString();
				if (isMobileNO(tel)) {
					mSharedPreferenceService.put("mobile", tel);
					new CThread().start();
					isUploading = true;
				}else {
					showToast("请输入正确的电话号码");
				}
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create().show();
	}
	
	private void onSubmitAction() {
		// The flag stays true from dialog confirmation until the handler gets a success, failure
		// or error message.
		if (isUploading) {
			showToast("正在上传,请稍后...");
		}else{
			String content = mContentEt.getText().toString().trim();
			//判断用户是否输入文本内容
			if (TextUtils.isEmpty(content)) {
				showToast("请输入求助内容");
			}else if(!Util.isConnected()){
				showToast(this.getResources().getString(R.string.no_connection));
			}else {
				showDialog();
			}
		}
	}

	/**
	 * Sends the request on a background thread with the user token in the URL. A video and an
	 * audio clip both go under "video[]", and each photo path under "photos[]". The trimmed text
	 * is sent as both title and content. Sort and account ids default to "0", and the phone number
	 * and coordinates follow.
	 */
	class CThread extends Thread {

		public HttpClient httpClient;

		@Override
		public void run() {
			try {
				httpClient = new DefaultHttpClient();
				HttpContext httpContext = new BasicHttpContext();
				String url = Util.getUrl("seekhelp_create.php?access_token="+Variable.SETTING_USER_TOKEN, null);
				HttpPost httpPost = new HttpPost(url);
				// Percent = bytes written so far / totalSize * 100, truncated to int. For example,
				// 50000 of 200000 gives 25. It is posted as what 2.
				CustomMultipartEntity customMultipartEntity = new CustomMultipartEntity(new CEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						Message msg = new Message();
						msg.what = 2;
						msg.arg1 = (int) ((((float) num / totalSize.longValue())) * 100);
						handler.sendMessage(msg);
					}
				});
				if (!TextUtils.isEmpty(videoUrl)) {
					customMultipartEntity.addPart("video[]", new FileBody(new File(videoUrl)));
				}
				ArrayList<File> files = new ArrayList<File>();
				for (String photoPath : pathList) {
					if (!TextUtils.isEmpty(photoPath)) {
						customMultipartEntity.addPart("photos[]", new FileBody(new File(photoPath)));
					}
				}
				if (!TextUtils.isEmpty(audioUrl)) {
					customMultipartEntity.addPart("video[]", new FileBody(new File(audioUrl)));
				}
				
				String content = mContentEt.getText().toString().trim();

				customMultipartEntity.addPart("title", new StringBody(content, Charset.forName("UTF-8")));
				customMultipartEntity.addPart("content", new StringBody(content, Charset.forName("UTF-8")));
				customMultipartEntity.addPart("sort_id", new StringBody(TextUtils.isEmpty(sortId) ? "0" : sortId));
				customMultipartEntity.addPart("account_id", new StringBody(TextUtils.isEmpty(accountId) ? "0" : accountId));
				customMultipartEntity.addPart("tel", new StringBody(TextUtils.isEmpty(tel) ? "" : tel));
				customMultipartEntity.addPart("baidu_latitude", new StringBody(latitude));
				customMultipartEntity.addPart("baidu_longitude", new StringBody(longitude));
				// Must be set before execute, because writing the body triggers the listener that
				// divides by it.
				totalSize = customMultipartEntity.getContentLength();
				httpPost.setEntity(customMultipartEntity);
				HttpResponse httpResponse = httpClient.execute(httpPost, httpContext);
				final String serverResponse = EntityUtils.toString(httpResponse.getEntity());
				Log.d("wuxi", "serverResponse" + serverResponse);
				httpClient.getConnectionManager().shutdown();
				// Runs at once on this thread. A response holding both "ErrorCode" and "ErrorText"
				// is parsed as a JSON object, and ErrorText (or ErrorCode when that is empty) is
				// posted as what 3. Any other response, or one that fails to parse, is posted as
				// what 0, meaning success.
				new CEntity.CompleteListener() {
					@Override
					public void complete() {
						if (!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")) {
							try {
								JSONObject obj = new JSONObject(serverResponse);
								String error = JsonUtil.parseJsonBykey(obj, "ErrorText");
								if (TextUtils.isEmpty(error)) {
									error = JsonUtil.parseJsonBykey(obj, "ErrorCode");
								}
								Message msg = new Message();
								msg.obj = error;
								msg.what = 3;
								handler.sendMessage(msg);
								return;
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
						handler.sendEmptyMessage(0);
					}
				}.complete();
				for (File file : files) {
					if (file.exists()) {
						file.delete();
					}
				}
			} catch (Exception e) {
				// Any exception during building, sending or reading the request is reported as
				// what 1, meaning failure.
				e.printStackTrace();
				handler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Runs on the UI thread. 0 means success: reset progress and go back. 1 means failure. 2
	 * carries progress in arg1. 3 carries the server's error text in obj. Messages 0, 1 and 3 all
	 * clear isUploading so the user can submit again.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast("上传成功");
				isUploading = false;
				goBack();
				break;
			case 1:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast("上传失败");
				isUploading = false;
				break;
			case 2:
				progressNum = msg.arg1;
				progress_layout.setVisibility(View.VISIBLE);
				progressBar.setProgress(progressNum);
				progressText.setText(progressNum + "%");
				break;
			case 3:
				progressNum = 0;
				progress_layout.setVisibility(View.GONE);
				showToast((String) msg.obj);
				isUploading = false;
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	/**
	 * 
	 * <p>
	 * CountingOutputStream
	 * <p>
	 * 功能描述：上传进度控制
	 */
	public static class CountingOutputStream extends FilterOutputStream {
		/**
		 * Receives the running total of bytes written so far, not the size of each write.
		 */
		private final CEntity.ProgressListener listener;
		private Long transferred;

		public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {
			super(out);

			this.listener = listener;
			this.transferred = Long.valueOf(0);
		}

		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
			// A bulk write adds its length. For example, writing 4096 bytes after 1000 reports
			// 5096.
			this.transferred = Long.valueOf(this.transferred.longValue() + length);
			this.listener.transferred(this.transferred.longValue());
		}

		public void write(int oneByte) throws IOException {
			out.write(oneByte);
			this.transferred = Long.valueOf(this.transferred.longValue() + 1L);
			this.listener.transferred(this.transferred.longValue());
		}
	}

	/**
	 * writeTo wraps the output stream, so every byte of the body passes through
	 * CountingOutputStream. The other constructors pass mode, boundary and charset on to
	 * MultipartEntity; CThread uses only the listener-only one.
	 */
	class CustomMultipartEntity extends MultipartEntity {
		private final CEntity.ProgressListener listener;

		public CustomMultipartEntity(final CEntity.ProgressListener listener) {
			super();
			this.listener = listener;
		}

		public CustomMultipartEntity(final CEntity.ProgressListener listener, final HttpMultipartMode mode) {
			super(mode);
			this.listener = listener;
		}

		public CustomMultipartEntity(CEntity.ProgressListener listener, HttpMultipartMode mode, final String boundary, final Charset charset) {
			super(mode, boundary, charset);
			this.listener = listener;
		}

		public void writeTo(final OutputStream outstream) throws IOException {
			super.writeTo(new CountingOutputStream(outstream, this.listener));
		}
	}

	/**
	 * Lists category names for the popup. The click handler reads sorts by position directly, so
	 * getItem and getItemId return placeholders.
	 */
	private class MyAdapter extends BaseAdapter{

		private List<HelpAccountBean> list;
		
		public MyAdapter(List<HelpAccountBean> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is built on every call, and convertView is not reused.
			LinearLayout layout = new LinearLayout(HelpQuestionActivity.this);
			TextView text = new TextView(HelpQuestionActivity.this);
			// Rows are 220 dp wide to match the popup width and 30 dp tall, with white 16 sp
			// single-line text.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(Util.dip2px(mContext, 220), Util.dip2px(mContext, 30));
			text.setGravity(Gravity.CENTER_VERTICAL| Gravity.CENTER);
			text.setTextColor(Color.parseColor("#ffffff"));
			text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			text.setSingleLine(true);
			layout.addView(text, params);
			HelpAccountBean bean = list.get(position);
			text.setText(bean.getName());
			return layout;
		}
	}
}
