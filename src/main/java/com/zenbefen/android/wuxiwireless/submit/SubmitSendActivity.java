/*
 * Runs the screen for composing and uploading a submission made of text, up to three photos, one
 * video or audio clip, an optional location and a category picked in the action-bar spinner.
 * Startup fetches the category list from the server, and each selected category then fetches its
 * quick-input phrases for the tag grid. Attachments arrive through onActivityResult and the
 * recorder callback and are tracked in pathList, pathMap, videoUrl and audioUrl, which the upload
 * later reads. Submitting checks the input, asks for a phone number and then starts CThread, which
 * posts a multipart request off the main thread. CThread reports progress and outcome to handler
 * through message codes 0 to 3, and isUploading blocks a second submit until handler clears it.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.SubmitBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.MMProgress;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.listener.CurrentLocationListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.LocationUtil;
import com.zenbefen.android.library.basewx.utils.StorageUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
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
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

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
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubmitSendActivity extends BaseDetailActivity {
	/**
	 * Values carried in arg1 of MSG_RESIZE messages; resizeHandler acts only on a value other than
	 * BIGGER, so only a shrinking layout changes the UI.
	 */
	private static final int BIGGER = 1;
	private static final int SMALLER = 2;
	/**
	 * Request codes that onActivityResult switches on; they differ from each other and from
	 * REQUEST_IMAGE (2), so each result reaches exactly one case.
	 */
	private static final int IMAGE_CAPTURE_CODE = 11;
	private static final int VIDEO_CAPTURE_CODE = 12;
	private static final int IMAGE_CODE = 21;
	private static final int VIDEO_CODE = 22;
	private static final int MSG_RESIZE = 1;
	/**
	 * Sent to MultiImageSelectorActivity as "select_count_mode" to ask for multi-selection.
	 */
	private static final int MODE_MULT = 1;/**多选*/
	
	/**
	 * File path handed to the camera as EXTRA_OUTPUT just before capture; the IMAGE_CAPTURE_CODE
	 * result reads it back, because the photo is written to that path rather than returned in the
	 * Intent.
	 */
	private static String imgPath;
	/**
     * 请求选择照片
     */
    private static final int REQUEST_IMAGE = 2;
	private EditText mContentEt;
	private ImageView mLocationImg, mCameraImg,mVideoImg,mAudioImg;
	private TextView mLocationBtn,mInputBtn;
	private LinearLayout mLocationLayout,mInputLayout,mTagLayout;
	private ImageView mInputImg;
	private RecordButton mRecordBtn;
	private MyGridView mGridView;
	private Spinner mSpinner;
	/**
	 * oneList, oneIdList and briefList are parallel: index i holds the name, id and hint text of
	 * the same category, so a spinner position indexes all three.
	 */
	private ArrayList<String> oneList = new ArrayList<String>();
	private ArrayList<String> oneIdList = new ArrayList<String>();
	private ArrayList<String> briefList = new ArrayList<String>();
	/**
	 * Original gallery paths from the latest multi-image selection; a photo slot's delete removes
	 * its entry again through mSelectedMap.
	 */
	private ArrayList<String> mSelectPath = new ArrayList<String>();
	/**
	 * Quick-input phrases for the current category, shown in mGridView; getSortCut replaces the
	 * whole list on each response.
	 */
	private ArrayList<String> sortCuts = new ArrayList<String>();
	private boolean location_is_add = false;
	private boolean isShowInput = false;
	
	/**
	 * Stay empty until a location fix succeeds, and are cleared again when the user removes the
	 * location; they are sent as they are, so an empty string goes to the server when there is no
	 * location.
	 */
	private String latitude = "";
	private String longitude = "";
	private String sortId = "";
	private String serverResponse;
	/**
	 * Saved photo files in the order they were added; CThread uploads each non-empty entry as
	 * "photos[]". pathMap holds the same paths keyed by the photo slot's view id, so one slot can
	 * be removed from both.
	 */
	private ArrayList<String> pathList = new ArrayList<String>();
	private String filepath;
	Cursor cursor;
	// 已选照片
	private SparseArray<String> mSelectedMap;
	/**照片id对应的Path*/
	private SparseArray<String> pathMap;
	private String videoUrl = "";//视频文件路径
	private String audioUrl = "";//音频文件路径
	/**
	 * Set when CThread starts and cleared by handler on messages 0, 1 and 3; while it is true
	 * onSubmitAction only shows a toast.
	 */
	private boolean isUploading = false;
	private ProgressBar progressBar;
	private TextView progressText;
	private LinearLayout progress_layout;
	/**
	 * Byte length of the multipart body, set before the request is executed and used as the
	 * denominator of the progress percentage.
	 */
	private Long totalSize ;
	private int progressNum = 0;
	private ImageView picImg1,picImg2,picImg3,picImg4;
	private RelativeLayout.LayoutParams params1;
	/**
	 * The three photo slots, filled in this order; the fourth view, submit_send_pic_4, is the
	 * shared preview for the one video or audio attachment.
	 */
	private int [ ] imageIds = {R.id.submit_send_pic_1,R.id.submit_send_pic_2,R.id.submit_send_pic_3};
	private ImageView mVideoPlayImg;
	private RelativeLayout mVideoLayout;
	private ResizeLayout mResizeLayout;
	private LinearLayout.LayoutParams params;
	/**
	 * Has no handler logic of its own; onGetAccurateLocation posts its view updates through it so
	 * they run on the thread that created the activity.
	 */
	private Handler mHandler = new Handler(){
		
	};
	private ScrollView mSendLayout;
	private String id = "";
	/**
	 * -1 marks "no touch recorded yet"; the scroll view's touch listener replaces it with the
	 * first raw coordinate it sees.
	 */
	private float mLastY = -1;
	private float mLastX = -1;
	/**
	 * Receives the resize events from mResizeLayout; when the height shrinks it collapses the tag
	 * panel and resets the input toggle to its off look, the same reset hideTag performs.
	 */
	private Handler resizeHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_RESIZE:
				// BIGGER means the new height is not smaller than the old one; in that case
				// nothing changes.
				if(msg.arg1 != BIGGER){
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
		}
		
	};
	private File dir;
	private SharedPreferenceService mSharedPreferenceService;
	protected final boolean mIsKitKat = Build.VERSION.SDK_INT >= 19;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.submit_send);
		// The maps, layout params and storage directory are prepared before initView, because
		// initView applies params1 to picImg4 and builds the recorder's save path from dir.
		pathMap = new SparseArray<String>();
		mSelectedMap = new SparseArray<String>();
		// Square thumbnails one fifth of the screen width; for example a width of 1080 gives 216
		// by 216 pixels plus a 10-pixel margin on every side.
		params = new LinearLayout.LayoutParams(Variable.WIDTH / 5, Variable.WIDTH / 5);
		params.setMargins(10, 10, 10, 10);
		params1 = new RelativeLayout.LayoutParams(Variable.WIDTH / 5, Variable.WIDTH / 5);
		params1.setMargins(10, 10, 10, 10);
		mSharedPreferenceService = SharedPreferenceService.getInstance(mContext);
		dir = new File(StorageUtils.getPath(this));
		if(!dir.exists()){
			dir.mkdirs();
		}
		initView();
		// The optional category id must be read before getColumn, whose response callback looks it
		// up to preselect that category.
		id = getIntent().getStringExtra("id");
		getColumn();
		onGetLocation();
		LoginUtil.getInstance().registerReceiver(mContext);
		// Without a user token the screen stays open but the login flow is started; the token is
		// later appended to the upload URL.
		if(TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)){
			showToast("请先登录");
			LoginUtil.getInstance().goLogin(mContext, null);
		}
	}
	
	@Override
	public void initActionBar(){
		super.initActionBar();
		// The action bar's submit button is the only entry point into onSubmitAction.
		actionBar.addSubmitMenu(R.drawable.user_update_selector, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				onSubmitAction();
			}
		});
		
		// mSpinner is created here inside the action-bar title view, not in the content layout;
		// initSinpper later fills it with the category names.
		View spinnerView = LayoutInflater.from(mContext).inflate(R.layout.action_bar_spinner, null);
		mSpinner = (Spinner)spinnerView.findViewById(R.id.submit_header_spinner);
		
		actionBar.setTitleView(spinnerView);
	}
	
	private void initView(){
		mContentEt = (EditText)findViewById(R.id.submit_send_content_tv);
		mLocationBtn = (TextView)findViewById(R.id.submit_send_location_btn);
		mLocationBtn.setText("插入位置");
		mLocationImg = (ImageView)findViewById(R.id.submit_send_location_img);
		mLocationLayout = (LinearLayout)findViewById(R.id.submit_send_location_layout);
		mInputBtn = (TextView)findViewById(R.id.submit_send_input_btn);
		mInputImg = (ImageView)findViewById(R.id.submit_send_input_img);
		mInputLayout = (LinearLayout)findViewById(R.id.submit_send_input_layout);
		mCameraImg = (ImageView)findViewById(R.id.submit_send_camera_img);
		mVideoImg = (ImageView)findViewById(R.id.submit_send_video_img);
		mAudioImg = (ImageView)findViewById(R.id.submit_send_audio_img);
		mTagLayout = (LinearLayout)findViewById(R.id.submit_send_input_tag_layout);
		mGridView = (MyGridView)findViewById(R.id.submit_send_tag_gv);
		mRecordBtn = (RecordButton)findViewById(R.id.submit_send_record_btn);
		progressBar = (ProgressBar)findViewById(R.id.send_upload_bar);
		progressText = (TextView)findViewById(R.id.send_progress_txt);
		progress_layout = (LinearLayout)findViewById(R.id.send_progress_layout);
		picImg1 = (ImageView) findViewById(R.id.submit_send_pic_1);
		picImg2 = (ImageView) findViewById(R.id.submit_send_pic_2);
		picImg3 = (ImageView) findViewById(R.id.submit_send_pic_3);
		picImg4 = (ImageView) findViewById(R.id.submit_send_pic_4);
		picImg4.setLayoutParams(params1);
		mVideoLayout = (RelativeLayout)findViewById(R.id.submit_send_video_layout);
		mResizeLayout = (ResizeLayout)findViewById(R.id.submit_send_resize_layout);
		mVideoPlayImg = (ImageView)findViewById(R.id.submit_send_video_play_btn);
		mSendLayout = (ScrollView)findViewById(R.id.submit_send_layout);
		if(dir != null){
			mRecordBtn.setSavePath(dir.getAbsolutePath()+"/"+System.currentTimeMillis()+".amr");
		}
		setListener();
	}
	
	private int pos = 0;
	/**
	 * Binds the category names to the spinner and selects the given position, which getColumn
	 * derives from the "id" extra or leaves at 0.
	 */
	private void initSinpper(int position){
		if(oneList != null){
			ArrayAdapter<String> sAdapter = new ArrayAdapter<String>(mContext, R.layout.favor_text,oneList);
			if(Build.VERSION.SDK_INT < 14){
				sAdapter.setDropDownViewResource(android.R.layout.simple_list_item_1);
			}else{
				sAdapter.setDropDownViewResource(R.layout.favor_text_list);
			}
			
			mSpinner.setAdapter(sAdapter);
			mSpinner.setSelection(position);
			// With no preset category the dropdown opens at once so the user chooses one.
			if(TextUtils.isEmpty(id)){
				mSpinner.performClick();
			}
			
			
			mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
					
					// Rewrites the selected view's text to a fixed label prefix followed by the
					// category name, then takes the matching id and hint from the parallel lists
					// and loads that category's phrases.
					TextView tv = (TextView)view;
					tv.setText("报料 • "+ mSpinner.getSelectedItem()); 
					tv.setSingleLine(true);
			        tv.setFocusableInTouchMode(true);
			        tv.setMarqueeRepeatLimit(6);
			        sortId = oneIdList.get(position);
			        mContentEt.setHint(briefList.get(position));
			        getSortCut(sortId);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
	private void setListener(){
		// Tells a tap from a scroll: the press position is stored on ACTION_DOWN and compared on
		// ACTION_UP.
		mSendLayout.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				float y = 0;
				if (mLastY == -1) {
					mLastY = event.getRawY();
				}
				if (mLastX == -1) {
					mLastX = event.getRawX();
				}
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mLastX = event.getRawX();
					mLastY= event.getRawY();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                	y = event.getRawY();
                	// Movement under ten density units counts as a tap and hides the tag panel;
                	// with a density of 2 that is anything under 20 pixels.
                	if (Math.abs(y - mLastY) < 10 * Variable.DESITY) {
                		hideTag();
					}
                }
				// Returning false leaves the event to the ScrollView, so scrolling keeps working.
				return false;
			}
		});
	    mLocationLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onGetLocation();
			}
			
		});
	    
	    mInputLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				onShowInputTag();
			}
			
		});
	    
	    mVideoImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Video and audio share one attachment slot, so a new clip can start only while
				// both paths are empty.
				if(TextUtils.isEmpty(videoUrl) &&TextUtils.isEmpty(audioUrl)){
					onUploadVideoAction();
				}else{
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
	    });
	    
	    mAudioImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(TextUtils.isEmpty(videoUrl) &&TextUtils.isEmpty(audioUrl)){
					// Swaps the audio icon for the record button; the icon comes back when
					// recording finishes.
					mRecordBtn.setVisibility(View.VISIBLE);
					mAudioImg.setVisibility(View.GONE);
					mRecordBtn.setLongClickable(true);
				}else{
					showToast("为保证上传效率，每次提交仅限音频或视频一种流媒体附件");
				}
			}
	    });
	    
	    // Stores the recorded file as the audio attachment and shows it in the shared preview slot
	    // with an audio picture and no play overlay.
	    mRecordBtn.setOnFinishedRecordListener(new RecordButton.OnFinishedRecordListener() {
			
			@Override
			public void onFinishedRecord(String audioPath) {
				audioUrl = audioPath;
				mAudioImg.setVisibility(View.VISIBLE);
				mRecordBtn.setVisibility(View.GONE);
				mVideoLayout.setVisibility(View.VISIBLE);
				picImg4.setBackgroundResource(R.drawable.audio_2x);
				mVideoPlayImg.setVisibility(View.GONE);
			}
		});
	    
	    // Consumes the long press so no other long-click handling follows it.
	    mRecordBtn.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View arg0) {
				return true;
			}
		});
	    
	    mCameraImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Counts saved photos, not pending ones, so the limit of three applies to
				// pathList.
				if(pathList != null && pathList.size() >= 3){
					showToast("为保证上传效率，每次提交仅限3张图片");
				}else{
					CustomAlert.showAlert(mContext, "选择图片", getResources().getStringArray(R.array.select_img_item), null, new CustomAlert.OnAlertSelectId() {
						
						@Override
						public void onClick(int whichButton) {
							switch (whichButton) {
							case 0:
								Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
								// Each capture gets a new timestamped file in the storage
								// directory, so an earlier photo is not overwritten.
								imgPath = StorageUtils.getPath(MainApplication.getInstance())
										+ new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + ".jpg";
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imgPath)));
								startActivityForResult(intent, IMAGE_CAPTURE_CODE);
								break;
							case 1:
								Intent intent1 = new Intent();
								// The selector may return only as many images as there are free
								// slots; with one slot already filled it is asked for at most 2.
								Intent intentq = new Intent(getApplicationContext(), MultiImageSelectorActivity.class);
		                        // 是否显示调用相机拍照
		                        intentq.putExtra("show_camera", false);
		                        // 最大可选择图片数量
		                        intentq.putExtra("max_select_count", 3 - pathMap.size());
		                        // 选择模式
		                        intentq.putExtra("select_count_mode", MODE_MULT);
		                        startActivityForResult(intentq, REQUEST_IMAGE);
		                        
								break;
							default:
								break;
							}
						}
					});
				}
			}
		});
	    
	    mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int index, long arg3) {
				// Appends the tapped phrase and a space, then moves the cursor to the end; text
				// "abc" and phrase "X" give "abcX ".
				mContentEt.setText(mContentEt.getText().toString()+sortCuts.get(index)+" ");
				mContentEt.setSelection(mContentEt.getText().length());
			}
		});
	    
	    mVideoLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_video_layout);
			}
		});
	    picImg1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_1);
			}
		});
	    
	    picImg2.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_2);
			}
		});
	    
	    picImg3.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				confirmDelete(R.id.submit_send_pic_3);
			}
		});
	    mResizeLayout.setOnResizeListener(new ResizeLayout.OnResizeListener() {

			@Override
			public void OnResize(int w, int h, int oldw, int oldh) {
				// Compares the new height with the old one: only a smaller height is sent as
				// SMALLER, and equal or larger heights count as BIGGER.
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
	} 
	
	/**
	 * Asks for confirmation, then clears either the video/audio slot or one photo slot, depending
	 * on which view id was tapped.
	 */
	private void confirmDelete(final int viewId){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("确定要删除选中的附件吗？");
		builder.setPositiveButton(R.string.ok_label, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				findViewById(viewId).setVisibility(View.GONE);
				// Clearing the media slot empties both audioUrl and videoUrl, so either kind of
				// clip can be added again.
				if(viewId == R.id.submit_send_video_layout){
					audioUrl = "";
					videoUrl = "";
					ImageView imageView = (ImageView) findViewById(R.id.submit_send_pic_4);
					imageView.setImageBitmap(null);
					mVideoImg.setBackgroundResource(R.drawable.button_camera_selector);
					mAudioImg.setBackgroundResource(R.drawable.button_camera_selector);
					dialog.dismiss();
				}else{
					ImageView picImg123 = (ImageView) findViewById(viewId);
					picImg123.setImageBitmap(null);
					// The path is read from pathMap before its entry is removed, so pathList loses
					// the same file the slot showed.
					pathList.remove(pathMap.get(viewId));
					pathMap.remove(viewId);
					mSelectPath.remove(mSelectedMap.get(viewId));
					// Once no photo is left, the camera button gets its default background back.
					if(pathList == null || (pathList != null && pathList.size() <= 0)){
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
	
	/**
	 * Offers recording a new video or picking an existing one; the capture request throws when no
	 * app can handle it, and that shows a "no camera" toast.
	 */
	private void onUploadVideoAction(){
		CustomAlert.showAlert(mContext, "选择视频", getResources().getStringArray(R.array.select_img_item), null, new CustomAlert.OnAlertSelectId() {
			
			@Override
			public void onClick(int whichButton) {
				switch (whichButton) {
				case 0:
					try{
						Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
						// Quality 1 asks the camera for high quality, as opposed to 0 for low.
						intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY,1);
						startActivityForResult(intent, VIDEO_CAPTURE_CODE);
					}catch(Exception e){
						showToast("该设备没有相机");
					}
					break;
				case 1:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_GET_CONTENT);
					intent.setType("video/*");
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(intent, VIDEO_CODE);
					break;

				default:
					break;
				}
			}
		});
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Projection used for both video results: the row id for the thumbnail lookup and the DATA
		// column for the file path.
		String[] filePathColumn = {MediaStore.Video.Media._ID,MediaStore.Video.Media.DATA};
	    ContentResolver cr = mContext.getContentResolver();
		// Cancelled or failed results are ignored, so earlier attachments stay as they were.
		if(RESULT_OK == resultCode){
			Bitmap bitmap = null;
			switch (requestCode) {
			// The photo was written to imgPath by the camera; a reduced bitmap of it is saved into
			// the first free slot.
			case IMAGE_CAPTURE_CODE:
				filepath = imgPath;
				bitmap = HandlerImage.getSmallBitmap(filepath);
				saveBitmap(bitmap);
				break;
			case REQUEST_IMAGE:
				if(data != null){
					// Each new selection replaces the previous selection lists before its images
					// are saved one by one.
					mSelectedMap.clear();
					mSelectPath.clear();
					mSelectPath.addAll(data.getStringArrayListExtra("select_result"));
					for (int i = 0; i < mSelectPath.size(); i++) {
						bitmap = HandlerImage.getSmallBitmap(mSelectPath.get(i));
						// Passing i as the start index makes the second saveBitmap try slot i
						// first and move forward past slots that already hold a path.
						saveBitmap(bitmap, i, mSelectPath.get(i));
					}
				}
				break;
			// Reads the recorded video's path and id from the returned content Uri and shows its
			// mini thumbnail with a play overlay.
			case VIDEO_CAPTURE_CODE:
				if(data != null){
					Cursor videoCursor;
					Uri uri2 = data.getData();
					videoCursor = cr.query(uri2, filePathColumn, null,null, null);
					videoCursor.moveToFirst();
					String videoId = videoCursor.getString(videoCursor.getColumnIndex(filePathColumn[0]));
					videoUrl = videoCursor.getString(videoCursor.getColumnIndex(filePathColumn[1]));
					videoCursor.close();
					long vid = Long.parseLong(videoId);
					Bitmap videoBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, vid, MediaStore.Video.Thumbnails.MINI_KIND,null);
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPlayImg.setVisibility(View.VISIBLE);
					picImg4.setImageBitmap(videoBitmap);
				}
				break;
			case VIDEO_CODE:
				if(data != null){
					Cursor videoCursor;
					Uri uri2 = data.getData();
					videoCursor = cr.query(uri2, filePathColumn, null,null, null);
					// Picking a video checks every step: a null cursor, an empty result, a missing
					// column or an empty path stops here and leaves videoUrl unchanged.
					if(videoCursor == null){
						break;
					}
					if(!videoCursor.moveToFirst()){
						videoCursor.close();
						break;
					}
					int idIndex = videoCursor.getColumnIndex(filePathColumn[0]);
					int dataIndex = videoCursor.getColumnIndex(filePathColumn[1]);
					String videoId = idIndex >= 0 ? videoCursor.getString(idIndex) : null;
					String videoPath = dataIndex >= 0 ? videoCursor.getString(dataIndex) : null;
					videoCursor.close();
					if(TextUtils.isEmpty(videoPath)){
						break;
					}
					videoUrl = videoPath;
					Bitmap videoBitmap = null;
					// An id that is empty or not a number only skips the thumbnail; the video is
					// still attached and the preview shows no image.
					if(!TextUtils.isEmpty(videoId)){
						try{
							long vid = Long.parseLong(videoId);
							videoBitmap = MediaStore.Video.Thumbnails.getThumbnail(cr, vid, MediaStore.Video.Thumbnails.MINI_KIND,null);
						}catch(NumberFormatException e){
							e.printStackTrace();
						}
					}
					mVideoLayout.setVisibility(View.VISIBLE);
					mVideoPlayImg.setVisibility(View.VISIBLE);
					picImg4.setImageBitmap(videoBitmap);
				}
				break;
			}
		}
	}
	
	/**
	 * Saves the bitmap with SavePicToSD and, once its listener returns the saved file name, puts
	 * the picture into the first slot that is hidden and has no path.
	 */
	private void saveBitmap(final Bitmap bitmap){
		new SavePicToSD(mContext, new SavePicToSD.SavePicListener() {
			
			@Override
			public void doTaskFinished(String fileFullName) {
				for (int i : imageIds) {
					ImageView imageview = (ImageView) findViewById(i);
					// A slot is used only if it is hidden, has no recorded path and the saved name
					// is non-empty; when no slot qualifies the picture is dropped.
					if(imageview.getVisibility() == View.GONE && pathMap.get(i) == null && !TextUtils.isEmpty(fileFullName)){
						imageview.setImageBitmap(bitmap);
						imageview.setVisibility(View.VISIBLE);
						imageview.setLayoutParams(params);
						pathMap.put(i, fileFullName);
						pathList.add(fileFullName);
						break;
					}
				}
				
				
			}
		}).execute(bitmap);
	}
	
	/**
	 * Returns the first slot index at or after pos with no saved path; for example, with slot 0
	 * filled, getIndex(0) returns 1.
	 */
	private int getIndex(int pos){
		if(!TextUtils.isEmpty(pathMap.get(imageIds[pos]))){
			return getIndex(pos+1);
		}
		return pos;
	}
	
	/**
	 * Saves one image from a multi-selection and fills the slot found by getIndex, recording the
	 * saved file in pathMap and pathList and the original gallery path in mSelectedMap.
	 */
	private void saveBitmap(final Bitmap bitmap, final int startIndex, final String selectPath) {
		new SavePicToSD(mContext, new SavePicToSD.SavePicListener() {

			@Override
			public void doTaskFinished(String fileFullName) {
				// The free slot is looked up when the save finishes, not when it starts, so saves
				// that finish earlier have already claimed their slots.
				int index = getIndex(startIndex);
				ImageView imageview = (ImageView) findViewById(imageIds[index]);
				int id = 0;
				// Turns the slot index 0 to 2 into that slot's view id, which keys pathMap and
				// mSelectedMap.
				switch (index) {
				case 0:
					id = imageIds[0];
					break;
				case 1:
					id = imageIds[1];
					break;
				case 2:
					id = imageIds[2];
					break;

				default:
					break;
				}
				if(!TextUtils.isEmpty(selectPath)){
					imageview.setImageBitmap(bitmap);
					imageview.setVisibility(View.VISIBLE);
					imageview.setLayoutParams(params);
					pathMap.put(id, fileFullName);
					pathList.add(fileFullName);
					mSelectedMap.put(id, selectPath);
				}else{
					// With an empty source path the slot is cleared instead, and its stored path
					// is removed from pathList and pathMap.
					ImageView imageview2 = (ImageView) findViewById(id);
					imageview2.setImageBitmap(null);
					imageview.setVisibility(View.GONE);
					pathList.remove(pathMap.get(id));
					pathMap.remove(id);
					mSelectedMap.put(id, selectPath);
				}
				
			}
		}).execute(bitmap);
	}

	
	/**
	 * Loads the category list; on a non-empty response it fills the three parallel lists, finds
	 * the preset category's position and builds the spinner.
	 */
	private void getColumn(){
		String url = Util.getUrl("contribute_sort.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String text) {
				boolean isEmpty = TextUtils.isEmpty(text);
			  try{
				if(!isEmpty){
					// Any exception while parsing or building the spinner is printed and leaves
					// the spinner unset.
					ArrayList<SubmitBean> list = JsonUtil.getSubmitList(text);
					oneList = new ArrayList<String>();
					oneIdList = new ArrayList<String>();
					briefList = new ArrayList<String>();
					if(list != null && list.size() > 0){
						for (SubmitBean bean : list) {
							oneList.add(bean.getName());
							oneIdList.add(bean.getDataId());
							briefList.add(bean.getBrief());
						}
						//传id位置为指定项设置栏目
						if(!TextUtils.isEmpty(id)){
							// Linear search for the "id" extra among the category ids; pos stays 0
							// when none matches.
							int j = oneIdList.size();
							for (int i = 0; i < j; i++) {
								if(id.equals(oneIdList.get(i))){
									pos = i;
									break;
								}
							}
						}
						// sortId starts as the first category's id; whenever the spinner reports a
						// selection, its listener replaces it with the selected entry's id.
						SubmitSendActivity.this.sortId = oneIdList.get(0);
						initSinpper(pos);
						getSortCut(sortId);
						return;
					}
				}
			  }catch(Exception e){
				  e.printStackTrace();
			  }
			}
			
		}, null);
	}
	
	/**
	 * Calls Util.showSoftInput at once, then resets the tag panel and the input toggle 50 ms later
	 * through a one-off Handler.
	 */
	private void hideTag(){
		Util.showSoftInput(mInputLayout);
		Handler hideTagHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				mTagLayout.setVisibility(View.GONE);
				mInputBtn.setTextColor(0xff666666);
				mInputImg.setImageResource(R.drawable.submit_icon_keyboard_off_2x);
				mInputLayout.setBackgroundResource(R.drawable.button_gray_selector);
				isShowInput = false;
			}
			
		};
		hideTagHandler.sendEmptyMessageDelayed(0, 50);
		
	}
	
	/**
	 * Calls Util.hideSoftInput, then after 500 ms switches the toggle to its "on" look and shows
	 * the tag panel if there are phrases.
	 */
	private void showTag(){
		Util.hideSoftInput(mInputLayout);
		Handler showTagHandler = new Handler(){

			@Override
			public void handleMessage(Message msg) {
				mInputLayout.setBackgroundResource(R.drawable.button_sort_blue);
				mInputBtn.setTextColor(0xFFFFFFFF);
				mInputImg.setImageResource(R.drawable.submit_icon_keyboard_on_2x);
				isShowInput = true;
				// With no phrases the toggle still turns on, but the panel stays hidden.
				if(sortCuts != null && sortCuts.size() > 0){
					mTagLayout.setVisibility(View.VISIBLE);
				}
			}
			
		};
		showTagHandler.sendEmptyMessageDelayed(0, 500);
		
	}
	
	/**
	 * isShowInput holds the toggle state, so each tap on the input button switches between showTag
	 * and hideTag.
	 */
	private void onShowInputTag(){
		if(isShowInput){
			hideTag();
		}else{
			showTag();
		}
	}
	
	/**
	 * Fetches the quick-input phrases for a category id; the response must be a JSON array of
	 * strings.
	 */
	private void getSortCut(String id){
		String url = Util.getUrl("contribute_fastinput.php?id="+id, null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String text) {
				sortCuts = new ArrayList<String>();
				try{
					// Text without "[" is treated as no phrases rather than being parsed.
					if(!TextUtils.isEmpty(text) && text.contains("[")){
						JSONArray array = new JSONArray(text);
						for (int i = 0, j = array.length(); i < j; i++) {
							sortCuts.add(array.getString(i));
						}
					}
					// With phrases the input button is shown and the grid rebuilt; without them
					// the button is hidden and the tag panel is reset.
					if(sortCuts != null && sortCuts.size() > 0){
						mInputLayout.setVisibility(View.VISIBLE);
						getSortCutHandler();
					}else{
						mInputLayout.setVisibility(View.GONE);
						hideTag();
					}
				}catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, null);
	}
	
	
	/**
	 * Wraps each phrase in a one-key map so SimpleAdapter can bind it to the item's text view.
	 */
	public void getSortCutHandler(){
		ArrayList<Map<String,String>> data = new ArrayList<Map<String,String>>();
		for (String s : sortCuts) {
			Map<String,String> map = new HashMap<String,String>();
			map.put("sort_cut", s);
			data.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(mContext, data, R.layout.submit_tag_item, 
				new String[] {"sort_cut"}, 
				new int[] {R.id.submit_tag_item_text});
		mGridView.setAdapter(adapter);
	}
	
	/**
	 * Works as a toggle: with a location already inserted it asks to remove it, otherwise it
	 * checks connectivity and requests a new fix behind a progress dialog.
	 */
	private void onGetLocation(){
		if(location_is_add){
			AlertDialog.Builder  builder = new AlertDialog.Builder(mContext);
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
		}else{
			if(!Util.isConnected()){
				showToast(getResources().getString(R.string.no_connection));
				return;
			}
			final Dialog dialog = MMProgress.showProgressDlg(mContext, null, "正在定位,请稍后...");
			// The progress dialog can be dismissed by touching outside it, so the user is not
			// stuck waiting for a fix.
			dialog.setCanceledOnTouchOutside(true);
			LocationUtil.getLocation(mContext, true, new CurrentLocationListener() {
				
				@Override
				public void onReceiveLocationFail() {
					dialog.dismiss();
				}
				
				@Override
				public void onReceiveLocationSuccess(String latitude, String longitude) {
					dialog.dismiss();
					// The coordinates are kept only when a longitude came back; they go both to
					// the shared Variable fields and to the fields this screen uploads.
					if(!TextUtils.isEmpty(longitude)){
						Variable.LNG = longitude;
						Variable.LAT = latitude;
						SubmitSendActivity.this.latitude = latitude;
						SubmitSendActivity.this.longitude = longitude;
					}
				}
				
				@Override
				public void onGetAccurateLocation(final List<String> addresses, String cityName) {
					// The button text and the "inserted" flag change only when an address list
					// arrives, and only its first address is shown.
					mHandler.post(new Runnable() {
						
						@Override
						public void run() {
							if(addresses != null && addresses.size() > 0){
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
	
	/**
	 * Accepts an 11-digit mobile-style number starting with 1, such as 13912345678, or a landline
	 * of 7 to 8 digits with an optional prefix of up to 4 digits and one optional hyphen, such as
	 * 0123-4567890.
	 */
	public static boolean checkPHONE(String telno) {
        String  regex = "[1][3|4|5|8][\\d]{9}";
        String  regex2="\\d{0,4}-{0,1}\\d{7,8}";
        if (telno.matches(regex)||telno.matches(regex2)) {
            return true;
        } else {
            return false;
        }
    }
	
	private String tel;
	/**
	 * Empty or null input is rejected here before checkPHONE's regex matching is reached.
	 */
	private boolean isMobileNO(String mobiles) {
		if(TextUtils.isEmpty(mobiles)){
			return false;
		}
        return checkPHONE(mobiles);
    }
	
	/**
	 * Asks for a contact phone number before each upload; the field is prefilled from the
	 * logged-in user's mobile, or failing that from the last number saved under "mobile".
	 */
	private void showDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		View telView = LayoutInflater.from(mContext).inflate(R.layout.input_tel, null);
		final EditText et = (EditText)telView.findViewById(R.id.input_tel_et);
		String mMobile = mSharedPreferenceService.get("mobile", "");
		if(!TextUtils.isEmpty(Variable.SETTING_USER_MOBILE)){
			et.setText(Variable.SETTING_USER_MOBILE);
			et.setSelection(Variable.SETTING_USER_MOBILE.length());
		}else if(!TextUtils.isEmpty(mMobile)){
			et.setText(mMobile);
			et.setSelection(mMobile.length());
		}
		
		builder.setView(telView).setTitle("请输入电话号码").setPositiveButton("确定",new DialogInterface.OnClickListener() {  
            public void onClick(DialogInterface dialog, int which) {  
            	tel = et.getText().toString();
            	// A valid number is saved for next time, and the upload thread starts only now; an
            	// invalid one shows a toast and starts nothing.
            	if(isMobileNO(tel)){
            		mSharedPreferenceService.put("mobile", tel);
            		Thread thread = new CThread();
                	thread.start();
                	isUploading = true;
            	}else{
            		showToast("请输入正确的电话号码");
            	}
            	
            }})  
        .setNegativeButton("取消",new DialogInterface.OnClickListener() {  

	          @Override  
	          public void onClick(DialogInterface dialog, int which) {  
	        	  dialog.dismiss(); 
	          }
          }
        ).create().show();
	}
	
	
	
	/**
	 * Submit checks run in order: an upload in progress, connectivity, then non-empty trimmed
	 * text; only when all three pass is the phone dialog shown.
	 */
	private void onSubmitAction(){
		if(isUploading){
			showToast("正在上传,请稍后...");
			return;
		}
		String content = mContentEt.getText().toString().trim();
		if(!Util.isConnected()){
			showToast(getResources().getString(R.string.no_connection));
			return;
		}
		if(TextUtils.isEmpty(content)){
			showToast("请输入报料内容");
			return;
		}

		showDialog();
	}
	/**
	 * Ignores an empty value, "false" and "0"; any other value is passed to ShareCallBack to show
	 * at the screen center.
	 */
	protected void upLoadSuccessCallBack(final String flag1, final String msg){
		if(Util.isEmpty(flag1) || TextUtils.equals("false", flag1) || TextUtils.equals("0", flag1)){
			return;
		}
		ShareCallBack.showScoreAnimofCenterText(mContext,flag1,"",0,true);
	}
	
	/**
	 * Builds and sends the multipart upload on a worker thread; every result reaches the UI only
	 * through handler messages.
	 */
	class CThread extends Thread {
		public HttpClient httpClient;
        @Override
        public void run() {
            try {
            	httpClient = new DefaultHttpClient();
            	HttpContext httpContext = new BasicHttpContext();
            	String url = Util.getUrl("contribute.php?access_token="+Variable.SETTING_USER_TOKEN, null);
            	HttpPost httpPost = new HttpPost(url);
            	// Converts the running byte count into a percentage; 512000 of 2048000 bytes gives
            	// 25, sent as message 2.
            	CustomMultipartEntity multipartContent = new CustomMultipartEntity(new CEntity.ProgressListener() {
					@Override
					public void transferred(long num) {
						Message msg  = new Message();
						msg.what = 2;
						msg.arg1 = (int) ((num / (float) totalSize) * 100);
						handler.sendMessage(msg);
					}
				});
            	// Both the video and the audio go under the "videofile" field; the attach buttons
            	// let only one of them be set.
            	if(!TextUtils.isEmpty(videoUrl)){
            		multipartContent.addPart("videofile", new FileBody(new File(videoUrl)));
            	}
				ArrayList<File> files = new ArrayList<File>(); 
                for (String path : pathList) {
                	if(!TextUtils.isEmpty(path)){
                		multipartContent.addPart("photos[]", new FileBody(new File(path)));
                	}
				}
                if(!TextUtils.isEmpty(audioUrl)){
            		multipartContent.addPart("videofile", new FileBody(new File(audioUrl)));
            	}
                
                String content = mContentEt.getText().toString().trim();
            	multipartContent.addPart("content", new StringBody(content,Charset.forName("UTF-8")));
            	// The category falls back to "0" and the phone number to an empty string when
            	// unset.
            	multipartContent.addPart("sort_id", new StringBody(TextUtils.isEmpty(sortId)?"0":sortId));
            	multipartContent.addPart("tel", new StringBody(TextUtils.isEmpty(tel)?"":tel));
            	multipartContent.addPart("latitude", new StringBody(latitude));
            	multipartContent.addPart("longitude", new StringBody(longitude));
            	
            	// The length is stored before execute, because the progress listener divides by it
            	// while the body is written.
            	totalSize = multipartContent.getContentLength(); 
            	httpPost.setEntity(multipartContent);
            	
            	// Making server call
                HttpResponse response = httpClient.execute(httpPost, httpContext);
                String encoding = "";
                // Throws when the response has no Content-Encoding header; the exception is
                // printed and encoding stays empty, so the body is read as plain text.
                try {
                	encoding = response.getEntity().getContentEncoding().getValue();
				} catch (Exception e) {
					e.printStackTrace();
				}
        		// A gzip body is inflated in 4096-byte chunks into a growing buffer and decoded as
        		// UTF-8.
        		if (!TextUtils.isEmpty(encoding) && encoding.equalsIgnoreCase("gzip")) {
        			GZIPInputStream zipinputstream=null;
        			try {
        				zipinputstream = new GZIPInputStream(response.getEntity().getContent());
        				ByteArrayBuffer byteArrayBuffer = new ByteArrayBuffer(4096);
        				byte[] buffer = new byte[4096];
        				int readLength = zipinputstream.read(buffer);
        				while (readLength != -1) {
        					byteArrayBuffer.append(buffer, 0, readLength);
        					readLength = zipinputstream.read(buffer);
        				}
        				serverResponse = new String(byteArrayBuffer.toByteArray(), "utf-8");
        			} catch (Exception e) {
        			} finally{
        				if(zipinputstream != null){
            				zipinputstream.close();
            			}
					}
        		}else{
        			serverResponse = EntityUtils.toString(response.getEntity());
        		}
                
            	Log.d("wuxi", "serverResponse = " + serverResponse);
            	// The connection manager is shut down only after the whole body has been read into
            	// serverResponse.
            	httpClient.getConnectionManager().shutdown();
            	
            	// Runs on the worker thread and turns serverResponse into one handler message: 0
            	// with the credit value on success, 3 with a message on any failure.
            	new CEntity.CompleteListener() {

					@Override
					public void complete() {
						try {
							// A success reply is a JSON array of objects; only the first object's
							// "id" decides success.
							if(!TextUtils.isEmpty(serverResponse) && serverResponse.contains("[{")){
								JSONArray array = new JSONArray(serverResponse);
								String id = JsonUtil.parseJsonBykey(array.getJSONObject(0), "id");
								String score = JsonUtil.parseJsonBykey(array.getJSONObject(0), "copywriting_credit");
								submit_success = JsonUtil.parseJsonBykey(array.getJSONObject(0), "copywriting");
								if(!TextUtils.isEmpty(id)){
			            			Message msg1 = new Message();
			            			msg1.obj = score;
			            			msg1.what = 0;
			        				handler.sendMessage(msg1);
			            		}else{
			            			Message msg = new Message();
			            			msg.obj = getString(R.string.upload_fail);
			            			msg.what = 3;
			        				handler.sendMessage(msg);
			            		}
							}else if(!TextUtils.isEmpty(serverResponse) && serverResponse.contains("ErrorCode") && serverResponse.contains("ErrorText")){
								// An error object with both keys shows ErrorText unless it is
								// empty, "null" or a quoted empty string; then ErrorCode is used,
								// and then the generic failure text.
								JSONObject json = new JSONObject(serverResponse);
								String ErrorCode = JsonUtil.parseJsonBykey(json, "ErrorCode");
								String ErrorText = JsonUtil.parseJsonBykey(json, "ErrorText");
								Message msg = new Message();
								if(!TextUtils.isEmpty(ErrorText) && !ErrorText.equalsIgnoreCase("null") && !ErrorText.equals("\"\"")){
									msg.obj = ErrorText;
								}else if (!TextUtils.isEmpty(ErrorCode)) {
									msg.obj = ErrorCode;
								}else{
									msg.obj = getString(R.string.upload_fail);
								}
								msg.what = 3;
			    				handler.sendMessage(msg);
							}else{
								Message msg = new Message();
		            			msg.obj = getString(R.string.upload_fail);
		            			msg.what = 3;
		        				handler.sendMessage(msg);
							}
								
						} catch (JSONException e) {
							e.printStackTrace();
							Message msg = new Message();
	            			msg.obj = getString(R.string.upload_fail);
	            			msg.what = 3;
	        				handler.sendMessage(msg);
						}
					}
				}.complete();
            	
            	for (File file : files) {
            		if(file.exists()){
            			file.delete();
            		}
				}
            } catch (Exception e) {
            	e.printStackTrace();
            	// Any failure while building, sending or reading the request ends in message 1,
            	// the generic "upload failed" path.
            	handler.sendEmptyMessage(1);
            } 
        } 
    } 
    
    /**
     * Created with the activity, so its messages from CThread are handled on the main thread;
     * codes are 0 success, 1 exception, 2 progress percent in arg1 and 3 failure with a text in
     * obj.
     */
    Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
		switch (msg.what) {
		// Success hides the progress view, passes the credit value to upLoadSuccessCallBack,
		// clears isUploading and leaves the screen.
		case 0:
		    progressNum = 0;
			progress_layout.setVisibility(View.GONE);
			showToast("上传成功");
			if(msg.obj != null){
				upLoadSuccessCallBack((String) msg.obj,"");
			}
			isUploading = false;
			goBack();
			break;
		case 1:
		    progressNum = 0;
			progress_layout.setVisibility(View.GONE);
			showToast("上传失败");
			isUploading = false;
			break;
		// Progress only updates the bar and label and leaves isUploading set.
		case 2:
			progressNum = msg.arg1;
			progress_layout.setVisibility(View.VISIBLE);
			progressBar.setProgress(progressNum);
			progressText.setText(progressNum + "%");
			break;
		// Failure with a server or generic message; it also clears isUploading so the user can
		// submit again.
		case 3:
		    progressNum = 0;
			progress_layout.setVisibility(View.GONE);
			showToast((String) msg.obj);
			isUploading = false;
		default:
		    break;
		}
    	}

    };
    private String submit_success = "";
    
	/**
	 * Counts bytes as they pass to the wrapped stream and reports the running total, not the size
	 * of each write, after every write; three 4096-byte writes report 4096, 8192 and 12288.
	 */
	public static class CountingOutputStream extends FilterOutputStream{
	    private final CEntity.ProgressListener listener;  
	    private Long transferred;  
	  
	    public CountingOutputStream(final OutputStream out, final CEntity.ProgressListener listener) {  
	        super(out);  
	        this.listener = listener;  
	        this.transferred = Long.valueOf(0);  
	    }

		@Override
		public void write(byte[] buffer, int offset, int length) throws IOException {
			out.write(buffer, offset, length);
	        // The counter is a Long, so it does not overflow at the int range on large uploads.
	        transferred += length;
	        listener.transferred(transferred);
		}
		
		@Override
		public void write(int oneByte) throws IOException {
			out.write(oneByte);  
	        transferred++;  
	        listener.transferred(transferred); 
		}
	}
	
	/**
	 * A MultipartEntity whose body is written through a CountingOutputStream, so the listener sees
	 * upload progress; its three constructors match MultipartEntity's.
	 */
	class CustomMultipartEntity extends MultipartEntity{
		private final CEntity.ProgressListener listener;

		public CustomMultipartEntity(CEntity.ProgressListener listener) {
			super();
			this.listener = listener;
		}

		public CustomMultipartEntity(CEntity.ProgressListener listener, HttpMultipartMode mode, String boundary, Charset charset) {
			super(mode, boundary, charset);
			this.listener = listener;
		}

		public CustomMultipartEntity(CEntity.ProgressListener listener, HttpMultipartMode mode) {
			super(mode);
			this.listener = listener;
		}

		@Override
		public void writeTo(OutputStream outstream) throws IOException {
			// Only the output stream is wrapped; the content and length come unchanged from
			// MultipartEntity.
			super.writeTo(new CountingOutputStream(outstream, this.listener));  
		}
	}
	
	/**
	 * Unregisters the login receiver registered in onCreate, so registration and removal stay
	 * paired with the activity's lifetime.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
        LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
