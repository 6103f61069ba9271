/*
 * Shows one help request, picked by the "id" intent extra: a list header with the asker, the
 * question text, media, an optional recommended answer and reply, a row of follower avatars, and
 * pages of comments below it. Three separate requests fill the screen: getData loads the detail
 * and caches it by URL so a failed request can fall back to the saved copy, getJointData loads
 * follower avatars, and getComments loads the first page of five comments. onCreate,
 * pull-to-refresh, the retry layout and a result code of 100 each fire all three together.
 * parseData writes the detail JSON into string fields that setData then reads, and the header
 * audio plays through one MediaPlayer whose position a Handler polls into a 0–1000 seek bar.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HelpAccountBean;
import com.zenbefen.android.library.basewx.bean.HelpListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.ErrorResponseListener;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil.SuccessResponseListener;
import com.zenbefen.android.library.basewx.utils.HelpJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.user.LoginUtil.ILoginCallBackListener;
import com.zenbefen.android.wuxiwireless.vod.VideoPlayerActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.zenbefen.android.wuxiwireless.xlistview.XListView.IXListViewListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity for the help-request detail screen; the suppressions cover inflating the header, footer
 * and rows with a null parent and the anonymous Handler subclass held in mHandler.
 */
@SuppressLint({ "InflateParams", "HandlerLeak" })
public class HelpDetailActivity extends BaseDetailActivity {
	private LinearLayout mAttentionBtn, mCommentsBtn;
	private ImageView mPlayBtn, mAttentionIcon;
	private TextView mAttentionTv;
	private SeekBar mSeekBar;
	private XListView mListView;
	// Comment list from the last setComments call. The adapter wraps this same list object, so
	// MyAdapter.addAll grows it in place.
	private List<HelpListBean> items;
	
	// Starts with a null list, which gives a count of 0, so the header and footer can show before
	// comments arrive. setComments replaces it with a new instance for each first page.
	private MyAdapter adapter;
	// Help-request id from the launching intent; every request URL and the comment screen's "id"
	// extra are built from it.
	private String id;
	
	// mFooter is re-attached wherever paging is switched off; mHeader holds every detail view
	// looked up in getViews.
	private View mFooter, mHeader;
	private LinearLayout mHeaderAudioLayout, mHeaderContainer, mRecommenedLayout, mReplyLayout;
	private ImageView mHeaderVideoPic, mHeaderPic1, mHeaderImg, mHeaderPic2, mHeaderPic3, mHeaderPic4, mRecommenedImg, mReplyImg,
				mReplyIcon1, mReplyIcon2, mReplyIcon3, mReplyPlayIcon;
	private TextView mRecommenedName, mRecommenedAnswer, mRecommenedTime, 
			 mHeaderName, mHeaderTime, mHeaderTitle, mHeaderAttention, mHeaderMessage, 
			 mReplyName, mReplyTitle, mReplyTime;
	private RelativeLayout mHeaderVideoLayout, mReplyIconLayout1, mReplyIconLayout2, mReplyIconLayout3;
	private LinearLayout mReplyIconLayout;
	private View mRecommenedLine, mReplyLine;
	
	// Player for the header audio only. It is null before the first play, after completion and
	// after onDestroy, and play releases any existing instance before making a new one.
	private MediaPlayer mPlayer;
	
	// Detail values written by parseData and read by setData and the click handlers. Values
	// assigned inside parseData's inner try blocks (pictures, video, audio, avatars) keep their
	// previous content when the matching key is missing, because the catch leaves them untouched.
	private String member_avatar 	= "";
	private String member_name 		= "";
	private String account_name 	= "";
	private String content 			= "";
	private String time 			= "";
	private String is_reply 		= "";
	private String is_recommend 	= "";
	private String joint_num 		= "";
	private String comment_num 		= "";
	private String is_joint 		= "";
	private ArrayList<String> pics;
	private String video_pic 		= "";
	private String video_url 		= "";
	// The "-1" default matches neither "0" nor "1", so setData hides both the video and the audio
	// layout until a response sets a real value.
	private String is_audio 		= "-1";
	private String audio_url 		= "";
	
	private String reply 			= "";
	private String reply_avatar 	= "";
	private String reply_pass_time 	= "";
	private String reply_video_pic 	= "";
	private String reply_video_url 	= "";
	// With "-1" or any value other than "0", setData shows the audio icon rather than the video
	// thumbnail in the first reply tile.
	private String reply_is_audio 	= "-1";
	private String reply_audio_url 	= "";
	private ArrayList<String> reply_pics;
	
	private String recommend_user_name	= "";
	private String recommend_avatar		= "";
	private String recommend_time		= "";
	private String recommend_answer		= "";
	
	// Passed as the "id" extra to HelpExpertDetailActivity from the asker-name line and from the
	// reply avatar and name.
	private String account_id = "";

	// The what code of the self-rescheduling progress messages handled by mHandler.
	private static final int PROGRESS_CHANGED 	= 0;
	
	// Track length in milliseconds, read once the player is prepared. While it is 0, setProgress
	// leaves the bar alone and a user drag computes a seek target of 0.
	private long duration = 0;
	
	// Last detail URL. The success callback saves the cache under it and the error callback looks
	// the cache up under it, so both use the key built in getData.
	private String url = "";
	
	@Override
	protected void onCreate(Bundle arg0) {
		// The id is read first, so it is set before any of the requests below build their URLs.
		id = getIntent().getStringExtra("id");
		
		super.onCreate(arg0);
		setContentView(R.layout.help_detail, false);
		initBaseViews();
		
		// getViews has to run before setListeners and getData because both use the views it finds.
		// The three requests then run without any ordering between their responses.
		getViews();
		setListeners();
		getData();
		
		getJointData();
		getComments();
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("互助详情");
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent arg2) {
		// Any request code is accepted; only a result code of 100 reloads the detail, followers
		// and first comment page.
		if (100 == resultCode) {
			getData();
			getJointData();
			getComments();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the native player when the screen closes. Pending progress messages are removed
		// so the handler stops rescheduling.
		mHandler.removeMessages(PROGRESS_CHANGED);
		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
	}
	
	// Looks up the footer buttons in the activity layout and every header view in the inflated
	// header, attaches the header, sizes the media views, and installs an empty adapter.
	public void getViews() {
		mListView 		= (XListView) findViewById(R.id.list_view);
		mAttentionBtn 	= (LinearLayout) findViewById(R.id.footer_attention_btn);
		mCommentsBtn 	= (LinearLayout) findViewById(R.id.footer_comment_btn);
		mAttentionIcon	= (ImageView) findViewById(R.id.footer_attention_icon);
		mAttentionTv	= (TextView) findViewById(R.id.footer_attention_tv);
		
		mFooter = getLayoutInflater().inflate(R.layout.list_footer_50dip, null);
		
		mHeader = getLayoutInflater().inflate(R.layout.help_detial_list_header, null);
		mHeaderImg 		= (ImageView) mHeader.findViewById(R.id.item_header);
		mHeaderName 	= (TextView) mHeader.findViewById(R.id.item_name);
		mHeaderTime 	= (TextView) mHeader.findViewById(R.id.item_time);
		mHeaderTitle 	= (TextView) mHeader.findViewById(R.id.item_title);
		mHeaderVideoLayout 	= (RelativeLayout) mHeader.findViewById(R.id.item_video_layout);
		mHeaderAudioLayout 	= (LinearLayout) mHeader.findViewById(R.id.item_audio_layout);
		mHeaderVideoPic 	= (ImageView) mHeader.findViewById(R.id.item_video_pic);
		mHeaderPic1 	= (ImageView) mHeader.findViewById(R.id.item_pic_1);
		mHeaderPic2 	= (ImageView) mHeader.findViewById(R.id.item_pic_2);
		mHeaderPic3 	= (ImageView) mHeader.findViewById(R.id.item_pic_3);
		mHeaderPic4 	= (ImageView) mHeader.findViewById(R.id.item_pic_4);
		
		mHeaderAttention= (TextView) mHeader.findViewById(R.id.item_attention);
		mHeaderMessage 	= (TextView) mHeader.findViewById(R.id.item_msg);
		mHeaderContainer= (LinearLayout) mHeader.findViewById(R.id.item_container);
		
		mPlayBtn = (ImageView) mHeader.findViewById(R.id.footer_left_btn);
		mSeekBar = (SeekBar) mHeader.findViewById(R.id.footer_seekbar);
		
		mRecommenedLayout = (LinearLayout) mHeader.findViewById(R.id.recommened_layout);
		mRecommenedName   = (TextView) mHeader.findViewById(R.id.recommened_name);
		mRecommenedAnswer = (TextView) mHeader.findViewById(R.id.recommened_title);
		mRecommenedTime   = (TextView) mHeader.findViewById(R.id.recommened_time);
		mRecommenedImg    = (ImageView) mHeader.findViewById(R.id.recommened_header);
		mRecommenedLine   = mHeader.findViewById(R.id.recommened_line);
		
		mReplyLayout 	= (LinearLayout) mHeader.findViewById(R.id.reply_layout);
		mReplyName		= (TextView) mHeader.findViewById(R.id.reply_name);
		mReplyTitle 	= (TextView) mHeader.findViewById(R.id.reply_title);
		mReplyTime		= (TextView) mHeader.findViewById(R.id.reply_time);
		mReplyImg 		= (ImageView) mHeader.findViewById(R.id.reply_header);
		
		mReplyIconLayout 	= (LinearLayout) mHeader.findViewById(R.id.reply_icon_layout);
		mReplyIconLayout1	= (RelativeLayout) mHeader.findViewById(R.id.reply_icon_layout_1);
		mReplyIconLayout2 	= (RelativeLayout) mHeader.findViewById(R.id.reply_icon_layout_2);
		mReplyIconLayout3 	= (RelativeLayout) mHeader.findViewById(R.id.reply_icon_layout_3);
		mReplyIcon1 	= (ImageView) mHeader.findViewById(R.id.reply_icon_1);
		mReplyIcon2 	= (ImageView) mHeader.findViewById(R.id.reply_icon_2);
		mReplyIcon3 	= (ImageView) mHeader.findViewById(R.id.reply_icon_3);
		mReplyPlayIcon 	= (ImageView) mHeader.findViewById(R.id.reply_play_icon);
		mReplyLine		= mHeader.findViewById(R.id.reply_line);
		
		// The header scrolls as the first list row, so all detail content sits above the comments.
		mListView.addHeaderView(mHeader);
		
		// Media views fill the width minus 30dp, with height 52% of that. Example: a width of 1080
		// px where 30dp converts to 90 px gives 990 px wide and (int)(990 * 0.52) = 514 px high.
		// One params object is shared by all five views.
		int width = Variable.WIDTH - Util.dip2px(this, 30);
		int height = (int) (width * 0.52);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);
		params.topMargin = Util.dip2px(this, 5);
		mHeaderVideoLayout.setLayoutParams(params);
		mHeaderPic1.setLayoutParams(params);
		mHeaderPic2.setLayoutParams(params);
		mHeaderPic3.setLayoutParams(params);
		mHeaderPic4.setLayoutParams(params);
		
		// Three square reply tiles share the width minus 50dp. Example: (1080 - 150) / 3 = 310 px
		// per side when 50dp converts to 150 px.
		width = (Variable.WIDTH - Util.dip2px(mContext, 50)) / 3;
		LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(width, width);
		mReplyIconLayout1.setLayoutParams(params1);
		mReplyIconLayout2.setLayoutParams(params1);
		mReplyIconLayout3.setLayoutParams(params1);
		
		adapter = new MyAdapter(null);
		mListView.setAdapter(adapter);
		mListView.setPullLoadEnable(false);
		// Removing before adding leaves a single copy of the footer; the same pair of calls
		// appears wherever paging is switched off.
		mListView.removeFooterView(mFooter);
		mListView.addFooterView(mFooter);
	}
	
	public void setListeners() {
		mListView.setXListViewListener(new IXListViewListener() {
			
			@Override
			public void onRefresh() {
				getData();
				
				getJointData();
				getComments();
			}
			
			@Override
			public void onLoadMore() {
				getMoreComments();
			}
		});
		
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The retry tap brings back the loading layout, hides the failure layout and
				// repeats the full load.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				getData();
				
				getJointData();
				getComments();
			}
		});
		
		mAttentionBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a token the login flow opens with no callback, so the user has to tap
				// again after logging in. With a token, is_joint from the last parse chooses
				// between unfollowing ("1") and following.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext, null);
				}else {
					if (is_joint.equals("1")) {
						joint_cancel();
					}else {
						joint();
					}
				}
			}
		});
		
		mCommentsBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a token the comment screen opens from the login callback; with one it
				// opens directly. Both paths use request code 0, and onActivityResult reloads the
				// screen on result code 100.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext, new ILoginCallBackListener() {
						
						@Override
						public void loginCallBack(Context mContext) {
							Intent intent = new Intent(HelpDetailActivity.this, HelpCommentCreateActivity.class);
							intent.putExtra("id", id);
							startActivityForResult(intent, 0);
						}
					});
				}else {
					Intent intent = new Intent(HelpDetailActivity.this, HelpCommentCreateActivity.class);
					intent.putExtra("id", id);
					startActivityForResult(intent, 0);
				}
			}
		});
		
		mPlayBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The first tap with a non-empty URL starts streaming. Later taps toggle pause and
				// resume, and doPauseResume does nothing while the player is null, for example
				// when audio_url is empty.
				if (mPlayer == null && !TextUtils.isEmpty(audio_url)) {
					play(audio_url);
				}else {
					doPauseResume();
				}
			}
		});
		
		mHeaderVideoLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The video opens in VideoPlayerActivity through the "url" extra; an empty URL
				// only shows a toast.
				if (!TextUtils.isEmpty(video_url)) {
					Intent intent = new Intent(HelpDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("url", video_url);
					startActivity(intent);
				}else {
					showToast("无效地址");
				}
			}
		});
		
		mHeaderPic1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Each picture handler passes the full list plus its own index. setData shows the
				// Nth picture view only when the list has at least N entries, so a visible view
				// always has a matching entry.
				if (pics != null && pics.size() > 0) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", pics);
					// The position extra starts at 0 for the first picture, as the viewer counts
					// its pages, matching the other picture handlers.
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			}
		});
		
		mHeaderPic2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (pics != null && pics.size() > 0) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", pics);
					intent.putExtra("position", 1);
					startActivity(intent);
				}
			}
		});
		
		mHeaderPic3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (pics != null && pics.size() > 0) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", pics);
					intent.putExtra("position", 2);
					startActivity(intent);
				}
			}
		});
		
		mHeaderPic4.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (pics != null && pics.size() > 0) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", pics);
					intent.putExtra("position", 3);
					startActivity(intent);
				}
			}
		});
		
		mSeekBar.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic updates from setProgress arrive with fromUser false and are
                // ignored, so only drags seek the player.
                if (!fromUser) {
                            return;
                }
				// Progress is in thousandths of the track. Example: duration 180000 ms and
				// progress 250 give 180000 * 250 / 1000 = 45000 ms.
				if (mPlayer != null) {
					long newposition = duration * progress / 1000;
					mPlayer.seekTo((int)newposition);
				}
				
			}
		});
		
		mReplyIcon1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The first reply tile takes the video URL first, then the audio URL (also played
				// in VideoPlayerActivity), and only then the first picture.
				if (!TextUtils.isEmpty(reply_video_url)) {
					Intent intent = new Intent(HelpDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("url", reply_video_url);
					startActivity(intent);
				}else if (!TextUtils.isEmpty(reply_audio_url)) {
					Intent intent = new Intent(HelpDetailActivity.this, VideoPlayerActivity.class);
					intent.putExtra("url", reply_audio_url);
					startActivity(intent);
				}else if (reply_pics != null && reply_pics.size() > 0) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", reply_pics);
					intent.putExtra("position", 0);
					startActivity(intent);
				}
			}
		});
		
		mReplyIcon2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (reply_pics != null && reply_pics.size() > 0) {
					Log.d("wuxi", "size = " + reply_pics.size());
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", reply_pics);
					// When the reply has video or audio, tile 1 holds the media and tile 2 shows
					// the first picture, so the index is 0; otherwise tile 2 shows the second
					// picture, so the index is 1.
					intent.putExtra("position", TextUtils.isEmpty(reply_video_url) && TextUtils.isEmpty(reply_audio_url) ? 1 : 0);
					startActivity(intent);
				}
			}
		});
		
		mReplyIcon3.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (reply_pics != null && reply_pics.size() > 0) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putStringArrayListExtra("urls", reply_pics);
					// Same shift as tile 2: the third tile is picture index 2 without media and
					// index 1 with media.
					intent.putExtra("position", TextUtils.isEmpty(reply_video_url) && TextUtils.isEmpty(reply_audio_url) ? 2 : 1);
					startActivity(intent);
				}
			}
		});
	}
	
	private void getData() {
		// When offline, the toast shows but the request is still sent, and its error path falls
		// back to the cached copy.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// The access token is added only when logged in. The resulting URL, with or without the
		// token, is also the cache key.
		if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
			url = Util.getUrl("seekhelp_detail.php?id="+id, null);
		}else {
			url = Util.getUrl("seekhelp_detail.php?id="+id+"&access_token="+Variable.SETTING_USER_TOKEN, null);
		}
		
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				
				// Valid data is saved under the URL and rendered with the current time as the
				// refresh label. Invalid data only hides the loading layout and stops the refresh.
				if (Util.isValidData(t)) {
					Util.save(fdb, DBListBean.class, t, url);
					setData(t, System.currentTimeMillis()+"");
				}
			}
		}, new ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				
				// On error the cached copy is shown with its own save time as the refresh label;
				// with nothing cached, the failure layout appears so the user can retry.
				DBListBean bean = Util.find(fdb, DBListBean.class, url);
				if (bean == null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				}else {
					setData(bean.getData(), bean.getSave_time());
				}
			}
		});
	}
	
	// Parses the response into the fields and then shows them in the header and the footer
	// buttons, so the header always reflects the latest parse.
	private void setData(String data, String refresh_time) {
		mListView.setVisibility(View.VISIBLE);
		mListView.setRefreshTime(refresh_time);
		
		parseData(data);
		
		ImageLoaderUtil.loadingImg(mContext, member_avatar, mHeaderImg, R.drawable.info_user_avatar, Util.toDip(33), Util.toDip(33));
		// When there is an account name, the name line becomes HTML with the member name in black,
		// the account name in blue and a black suffix, and a tap opens the expert detail for
		// account_id.
		if (Util.checkData(account_name)) {
			StringBuilder sb = new StringBuilder();
			sb.append("<font color='#000000'>").append(member_name).append(" 向 "+" ").append("</font>")
			.append("<font color='#23AEE6'>").append(account_name).append("</font>")
			.append("<font color='#000000'> 提问").append("</font>");
			mHeaderName.setText(Html.fromHtml(sb.toString()));
			mHeaderName.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HelpDetailActivity.this, HelpExpertDetailActivity.class);
					intent.putExtra("id", account_id);
					startActivity(intent);
				}
			});
		}else {
			mHeaderName.setText(member_name);
		}
		// time is create_time with "000" appended, which turns seconds into milliseconds:
		// "1500000000" becomes 1500000000000. A parse failure leaves the previous text.
		try {
			mHeaderTime.setText(Util.getRefrshTime(Long.parseLong(time)));
		} catch (Exception e) {
		}
		
		mHeaderAttention.setText(joint_num + "人关注");
		mHeaderMessage.setText(comment_num + "人回复");
		
		// With zero followers the avatar row is cleared here, because setJointData rebuilds the
		// row only for a non-empty list.
		if (Integer.parseInt(joint_num) == 0) {
			mHeaderContainer.removeAllViews();
		}
		// The footer follow button shows the followed state only when is_joint is "1".
		if (TextUtils.equals(is_joint, "1")) {
			mAttentionIcon.setImageResource(R.drawable.eye_click);
			mAttentionTv.setText("取消关注");
		}else {
			mAttentionIcon.setImageResource(R.drawable.eye);
			mAttentionTv.setText("关注");
		}
		
		if (Util.checkData(content)) {
			mHeaderTitle.setText(content);
		}

		// The video block needs is_audio "0" plus a video URL, and the audio bar needs "1" plus an
		// audio URL. Any other combination hides both.
		if (is_audio.equals("0") && !TextUtils.isEmpty(video_url)) {
			mHeaderVideoLayout.setVisibility(View.VISIBLE);
			mHeaderAudioLayout.setVisibility(View.GONE);
			ImageLoaderUtil.loadingImg(mContext, video_pic, mHeaderVideoPic, ImageLoaderUtil.def_580x330);
		}else if (is_audio.equals("1") && !TextUtils.isEmpty(audio_url)) {
			mHeaderVideoLayout.setVisibility(View.GONE);
			mHeaderAudioLayout.setVisibility(View.VISIBLE);
		}else {
			mHeaderVideoLayout.setVisibility(View.GONE);
			mHeaderAudioLayout.setVisibility(View.GONE);
		}
		
		// Up to four header images are shown. With six pictures, for example, the first four
		// appear, and each tap still passes all six to the viewer.
		if (pics != null && pics.size() > 0) {
			int size = pics.size();
			if (size == 1) {
				mHeaderPic1.setVisibility(View.VISIBLE);
				mHeaderPic2.setVisibility(View.GONE);
				mHeaderPic3.setVisibility(View.GONE);
				mHeaderPic4.setVisibility(View.GONE);
				ImageLoaderUtil.loadingImg(mContext, pics.get(0), mHeaderPic1, ImageLoaderUtil.def_580x330);
			}else if (size == 2) {
				mHeaderPic1.setVisibility(View.VISIBLE);
				mHeaderPic2.setVisibility(View.VISIBLE);
				mHeaderPic3.setVisibility(View.GONE);
				mHeaderPic4.setVisibility(View.GONE);
				ImageLoaderUtil.loadingImg(mContext, pics.get(0), mHeaderPic1, ImageLoaderUtil.def_580x330);
				ImageLoaderUtil.loadingImg(mContext, pics.get(1), mHeaderPic2, ImageLoaderUtil.def_580x330);
			}else if (size == 3) {
				mHeaderPic1.setVisibility(View.VISIBLE);
				mHeaderPic2.setVisibility(View.VISIBLE);
				mHeaderPic3.setVisibility(View.VISIBLE);
				mHeaderPic4.setVisibility(View.GONE);
				ImageLoaderUtil.loadingImg(mContext, pics.get(0), mHeaderPic1, ImageLoaderUtil.def_580x330);
				ImageLoaderUtil.loadingImg(mContext, pics.get(1), mHeaderPic2, ImageLoaderUtil.def_580x330);
				ImageLoaderUtil.loadingImg(mContext, pics.get(2), mHeaderPic3, ImageLoaderUtil.def_580x330);
			}else if (size > 3) {
				mHeaderPic1.setVisibility(View.VISIBLE);
				mHeaderPic2.setVisibility(View.VISIBLE);
				mHeaderPic3.setVisibility(View.VISIBLE);
				mHeaderPic4.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, pics.get(0), mHeaderPic1, ImageLoaderUtil.def_580x330);
				ImageLoaderUtil.loadingImg(mContext, pics.get(1), mHeaderPic2, ImageLoaderUtil.def_580x330);
				ImageLoaderUtil.loadingImg(mContext, pics.get(2), mHeaderPic3, ImageLoaderUtil.def_580x330);
				ImageLoaderUtil.loadingImg(mContext, pics.get(3), mHeaderPic4, ImageLoaderUtil.def_580x330);
			}
		}else {
			mHeaderPic1.setVisibility(View.GONE);
			mHeaderPic2.setVisibility(View.GONE);
			mHeaderPic3.setVisibility(View.GONE);
			mHeaderPic4.setVisibility(View.GONE);
		}
		
		// The recommended-answer block and its divider appear only when is_recommend is "1".
		if (is_recommend.equals("1")) {
			mRecommenedLayout.setVisibility(View.VISIBLE);
			mRecommenedLine.setVisibility(View.VISIBLE);
			
			ImageLoaderUtil.loadingImg(mContext, recommend_avatar, mRecommenedImg, R.drawable.info_user_avatar);
			if (Util.checkData(recommend_user_name)) {
				mRecommenedName.setText(recommend_user_name);
			}
			try {
				mRecommenedTime.setText(Util.getRefrshTime(Long.parseLong(recommend_time)));
			} catch (Exception e) {
			}
			if (Util.checkData(recommend_answer)) {
				mRecommenedAnswer.setText(recommend_answer);
			}
		}else {
			mRecommenedLayout.setVisibility(View.GONE);
			mRecommenedLine.setVisibility(View.GONE);
		}
		
		// The reply block and its divider appear only when is_reply is "1"; its avatar and name
		// link to the same expert as the header.
		if (is_reply.equals("1")) {
			mReplyLayout.setVisibility(View.VISIBLE);
			mReplyLine.setVisibility(View.VISIBLE);
			
			ImageLoaderUtil.loadingImg(mContext, reply_avatar, mReplyImg, R.drawable.info_user_avatar);
			mReplyImg.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(HelpDetailActivity.this, HelpExpertDetailActivity.class);
					intent.putExtra("id", account_id);
					startActivity(intent);
				}
			});
			if (Util.checkData(account_name)) {
				mReplyName.setText(account_name);
				mReplyName.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(HelpDetailActivity.this, HelpExpertDetailActivity.class);
						intent.putExtra("id", account_id);
						startActivity(intent);
					}
				});
			}
			try {
				mReplyTime.setText(Util.getRefrshTime(Long.parseLong(reply_pass_time)));
			} catch (Exception e) {
			}
			if (Util.checkData(reply)) {
				mReplyTitle.setText(reply);
			}
			
			// The tile row appears when the reply has any pictures, a video URL or an audio URL.
			if ((reply_pics != null && reply_pics.size() > 0)
					||!TextUtils.isEmpty(reply_video_url)
					|| !TextUtils.isEmpty(reply_audio_url)) {
				mReplyIconLayout.setVisibility(View.VISIBLE);
				
				// When reply_pics is null, size() throws and the catch leaves size at 0.
				int size = 0;
				try {
					size = reply_pics.size();
				} catch (Exception e) {
				}
				
				mReplyPlayIcon.setVisibility(View.GONE);
				// This branch is reached only with a non-empty reply_pics, because the row
				// condition above needs pictures when there is no media. The first one to three
				// pictures fill the tiles; five pictures, for example, take the last case and show
				// three.
				if (TextUtils.isEmpty(reply_video_url) && TextUtils.isEmpty(reply_audio_url)) {
					//没有视频或语音
					if (size == 1) {
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(0), mReplyIcon1);
						mReplyIcon2.setVisibility(View.INVISIBLE);
						mReplyIcon3.setVisibility(View.INVISIBLE);
					}else if (size == 2) {
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(0), mReplyIcon1);
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(1), mReplyIcon2);
						mReplyIcon2.setVisibility(View.VISIBLE);
						mReplyIcon3.setVisibility(View.INVISIBLE);
					}else {
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(0), mReplyIcon1);
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(1), mReplyIcon2);
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(2), mReplyIcon3);
						mReplyIcon2.setVisibility(View.VISIBLE);
						mReplyIcon3.setVisibility(View.VISIBLE);
					}
				}else {
					//有视频或语音
					if (TextUtils.equals(reply_is_audio, "0")) {
						mReplyPlayIcon.setVisibility(View.VISIBLE);
						ImageLoaderUtil.loadingImg(mContext, reply_video_pic, mReplyIcon1);
					}else {
						mReplyIcon1.setImageResource(R.drawable.help_audio_icon);
					}
					if (size == 1) {
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(0), mReplyIcon2);
						mReplyIcon2.setVisibility(View.VISIBLE);
						mReplyIcon3.setVisibility(View.INVISIBLE);
					}else if (size > 1) {
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(0), mReplyIcon2);
						ImageLoaderUtil.loadingImg(mContext, reply_pics.get(1), mReplyIcon3);
						mReplyIcon2.setVisibility(View.VISIBLE);
						mReplyIcon3.setVisibility(View.VISIBLE);
					}
				}
			}else {
				mReplyIconLayout.setVisibility(View.GONE);
			}
		}else {
			mReplyLayout.setVisibility(View.GONE);
			mReplyLine.setVisibility(View.GONE);
		}
	}

	// Reads only the first object of the response array. Every image URL is built by joining its
	// host, dir, filepath and filename pieces, and an error in an inner block skips only that
	// block.
	private void parseData(String data) {
		JSONArray array_p;
		JSONObject obj_p, obj_p2;
		try {
			JSONArray array = new JSONArray(data);
			obj_p = array.getJSONObject(0);
			try {
				obj_p2 = obj_p.getJSONObject("member_avatar");
				member_avatar = JsonUtil.parseJsonBykey(obj_p2, "host") + JsonUtil.parseJsonBykey(obj_p2, "dir") + JsonUtil.parseJsonBykey(obj_p2, "filepath") + JsonUtil.parseJsonBykey(obj_p2, "filename");
			} catch (Exception e1) {
			}
			member_name	= JsonUtil.parseJsonBykey(obj_p, "member_name");
			account_name = JsonUtil.parseJsonBykey(obj_p, "account_name");
			// The content falls back to the title when the content is empty.
			content = Util.isEmpty(JsonUtil.parseJsonBykey(obj_p, "content")) ? JsonUtil.parseJsonBykey(obj_p, "title"):JsonUtil.parseJsonBykey(obj_p, "content");//content为空了才去取title
			// Appending "000" turns the server's seconds into the milliseconds that getRefrshTime
			// receives.
			time = JsonUtil.parseJsonBykey(obj_p, "create_time") + "000";
			joint_num = JsonUtil.parseJsonBykey(obj_p, "joint_num");
			comment_num = JsonUtil.parseJsonBykey(obj_p, "comment_num");
			is_joint = JsonUtil.parseJsonBykey(obj_p, "is_joint");
			is_reply = JsonUtil.parseJsonBykey(obj_p, "is_reply");
			account_id = JsonUtil.parseJsonBykey(obj_p, "account_id");
			
			try {
				array_p = obj_p.getJSONArray("pic");
				pics = new ArrayList<String>();
				for (int j = 0, length = array_p.length(); j < length; j++) {
					obj_p2 = array_p.getJSONObject(j);
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(obj_p2, "host"))
					.append(JsonUtil.parseJsonBykey(obj_p2, "dir"))
					.append(JsonUtil.parseJsonBykey(obj_p2, "filepath"))
					.append(JsonUtil.parseJsonBykey(obj_p2, "filename"));
					pics.add(sb.toString());
				}
			} catch (Exception e) {
			}
			
			// From the first "video" entry, the img pieces give the thumbnail and "m3u8" gives the
			// stream URL.
			try {
				array_p = obj_p.getJSONArray("video");
				obj_p2 = array_p.getJSONObject(0);
				try {
					JSONObject img = obj_p2.getJSONObject("img");
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(img, "host"))
					.append(JsonUtil.parseJsonBykey(img, "dir"))
					.append(JsonUtil.parseJsonBykey(img, "filepath"))
					.append(JsonUtil.parseJsonBykey(img, "filename"));
					video_pic = sb.toString();
				} catch (Exception e) {
				}
				video_url = JsonUtil.parseJsonBykey(obj_p2, "m3u8");
				is_audio = JsonUtil.parseJsonBykey(obj_p2, "is_audio");
			} catch (Exception e) {
			}
			
			// This block runs after the video block, so when both arrays are present the
			// "vodeo_audio" entry's is_audio value is the one kept.
			try {
				array_p = obj_p.getJSONArray("vodeo_audio");
				obj_p2 = array_p.getJSONObject(0);
				audio_url = JsonUtil.parseJsonBykey(obj_p2, "m3u8");
				is_audio = JsonUtil.parseJsonBykey(obj_p2, "is_audio");
			} catch (Exception e) {
			}
			
			// Recommended fields are read only when is_recommend is "1"; otherwise they keep
			// earlier values, which setData does not show in that case.
			is_recommend = JsonUtil.parseJsonBykey(obj_p, "is_recommend");
			if (is_recommend.equals("1")) {
				recommend_user_name = JsonUtil.parseJsonBykey(obj_p, "recommend_user_name");
				recommend_time 		= JsonUtil.parseJsonBykey(obj_p, "recommend_time") + "000";
				recommend_answer 	= JsonUtil.parseJsonBykey(obj_p, "recommend_answer");
				try {
					obj_p2 = obj_p.getJSONObject("recommend_avatar");
					recommend_avatar = JsonUtil.parseJsonBykey(obj_p2, "host") + JsonUtil.parseJsonBykey(obj_p2, "dir") + JsonUtil.parseJsonBykey(obj_p2, "filepath") + JsonUtil.parseJsonBykey(obj_p2, "filename");
				} catch (Exception e1) {
				}
			}
			
			// Reply fields are skipped unless is_reply is "1", which matches setData hiding the
			// reply block.
			if (!is_reply.equals("1")) {
				return;
			}
			reply 			= JsonUtil.parseJsonBykey(obj_p, "reply");
			reply_pass_time = JsonUtil.parseJsonBykey(obj_p, "reply_time") + "000";
			try {
				obj_p2 = obj_p.getJSONObject("reply_avatar");
				reply_avatar = JsonUtil.parseJsonBykey(obj_p2, "host") + JsonUtil.parseJsonBykey(obj_p2, "dir") + JsonUtil.parseJsonBykey(obj_p2, "filepath") + JsonUtil.parseJsonBykey(obj_p2, "filename");
			} catch (Exception e) {
			}
			
			try {
				array_p = obj_p.getJSONArray("reply_pic");
				reply_pics = new ArrayList<String>();
				for (int j = 0, length = array_p.length(); j < length; j++) {
					obj_p2 = array_p.getJSONObject(j);
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(obj_p2, "host"))
					.append(JsonUtil.parseJsonBykey(obj_p2, "dir"))
					.append(JsonUtil.parseJsonBykey(obj_p2, "filepath"))
					.append(JsonUtil.parseJsonBykey(obj_p2, "filename"));
					reply_pics.add(sb.toString());
				}
			} catch (Exception e) {
			}
			
			try {
				array_p = obj_p.getJSONArray("reply_video");
				obj_p2 = array_p.getJSONObject(0);
				try {
					JSONObject img = obj_p2.getJSONObject("img");
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(img, "host"))
					.append(JsonUtil.parseJsonBykey(img, "dir"))
					.append(JsonUtil.parseJsonBykey(img, "filepath"))
					.append(JsonUtil.parseJsonBykey(img, "filename"));
					reply_video_pic = sb.toString();
				} catch (Exception e) {
				}
				reply_video_url = JsonUtil.parseJsonBykey(obj_p2, "m3u8");
				reply_is_audio = JsonUtil.parseJsonBykey(obj_p2, "is_audio");
			} catch (Exception e) {
			}
			
			try {
				// As in the header, the audio entry is read last, so its is_audio value wins over
				// the reply video's.
				array_p = obj_p.getJSONArray("reply_video_audio");
				obj_p2 = array_p.getJSONObject(0);
				reply_audio_url = JsonUtil.parseJsonBykey(obj_p2, "m3u8");
				reply_is_audio = JsonUtil.parseJsonBykey(obj_p2, "is_audio");
			} catch (Exception e) {
			}
			
		} catch (Exception e) {
		}
		
	}

	private void getComments() {
		// Requests the first page of five comments filtered by is_recommend=0 and status=1. No
		// error listener is passed, so the current list stays as it is when the request fails.
		String url = Util.getUrl("seekhelp_comment.php?count=5&is_recommend=0&status=1&cid="+id, null);
		Log.d("wuxi", "url = "+url);
		
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				if (Util.isValidData(t)) {
					setComments(t);
				}
			}
		}, null);
	}
	
	// A non-empty first page replaces the adapter. Fewer than five items means there are no more
	// pages, so load-more is switched off and the footer shown; exactly five switches load-more
	// on. An empty page leaves the previous adapter in place.
	private void setComments(String data) {
		items = parseComments(data);
		if (items != null && items.size() > 0) {
			adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			
			if (items.size() < 5) {
				mListView.setPullLoadEnable(false);
				mListView.removeFooterView(mFooter);
				mListView.addFooterView(mFooter);
			}else {
				mListView.setPullLoadEnable(true);
			}
		}
	}
	
	// Load-more is switched on only after a full page has given the adapter a non-null list, so
	// addAll below has a list to append to.
	private void getMoreComments() {
		if (adapter == null) {
			return;
		}
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		// The offset is the number already loaded: after ten comments, offset=10 asks for the next
		// five.
		String url = Util.getUrl("seekhelp_comment.php?count=5&is_recommend=0&status=1&cid="+id+"&offset="+adapter.getCount(), null);
		Log.d("wuxi", "url = "+url);
		
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				if (Util.isValidData(t)) {
					// A short page, an empty page, invalid data and a failed request all end
					// paging the same way.
					List<HelpListBean> more = parseComments(t);
					if (more != null && more.size()>0) {
						adapter.addAll(more);
						if (more.size() < 5) {
							mListView.setPullLoadEnable(false);
							mListView.removeFooterView(mFooter);
							mListView.addFooterView(mFooter);
						}else {
							mListView.setPullLoadEnable(true);
						}
					}else {
						mListView.setPullLoadEnable(false);
						mListView.removeFooterView(mFooter);
						mListView.addFooterView(mFooter);
					}
				}else {
					mListView.setPullLoadEnable(false);
					mListView.removeFooterView(mFooter);
					mListView.addFooterView(mFooter);
				}
			}
		}, new ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				mListView.setPullLoadEnable(false);
				mListView.removeFooterView(mFooter);
				mListView.addFooterView(mFooter);
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	// Builds one bean per comment with the "content" key as its title. A parse error returns the
	// items read before it, so invalid data gives an empty list rather than null.
	private List<HelpListBean> parseComments(String data) {
		List<HelpListBean> list = new ArrayList<>();
		
		try {
			JSONArray array = new JSONArray(data);
			JSONObject obj,obj_p;
			int len = array.length();
			for (int i = 0; i < len; i++) {
				obj = array.getJSONObject(i);
				HelpListBean bean = new HelpListBean();
				bean.setId(JsonUtil.parseJsonBykey(obj, "id"));
				bean.setTitle(JsonUtil.parseJsonBykey(obj, "content"));
				bean.setMember_name(JsonUtil.parseJsonBykey(obj, "member_name"));
				bean.setPass_time(JsonUtil.parseJsonBykey(obj, "pass_time"));
				bean.setCreate_time(JsonUtil.parseJsonBykey(obj, "create_time"));
				
				try {
					obj_p = obj.getJSONObject("avatar");
					StringBuilder sb = new StringBuilder();
					sb.append(JsonUtil.parseJsonBykey(obj_p, "host"))
					.append(JsonUtil.parseJsonBykey(obj_p, "dir"))
					.append(JsonUtil.parseJsonBykey(obj_p, "filepath"))
					.append(JsonUtil.parseJsonBykey(obj_p, "filename"));
					bean.setMember_avatar(sb.toString());
				} catch (Exception e) {
				}
				
				list.add(bean);
			}
		} catch (Exception e) {
		}
		return list;
	}

	//获取关注数据
	private void getJointData() {
		// Fetches the followers of this request; no access token is sent and no error listener is
		// passed.
		String url = Util.getUrl("seekhelp_joint.php?cid="+id, null);
		Log.d("wuxi", "url = "+url);
		
		mDataRequestUtil.request(url, new SuccessResponseListener() {
			
			@Override
			public void successResponse(String t) {
				if (Util.isValidData(t)) {
					setJointData(t);
				}
			}
		}, null);
	}
	
	// For a non-empty list, clears the avatar row and inflates one circle per follower, loading
	// each avatar at 112 by 112. An empty or invalid list leaves the row as it was.
	private void setJointData(String data) {
		List<HelpAccountBean> joints = HelpJsonParse.getAccountListData(data);
		if (joints != null && joints.size() > 0) {
			
			mHeaderContainer.removeAllViews();
			
			int size = joints.size();
			View view;
			CircleImageView img;
			for (int i = 0; i < size; i++) {
				view  = getLayoutInflater().inflate(R.layout.help_circle, null);
				img = (CircleImageView) view.findViewById(R.id.circle);
				
				mHeaderContainer.addView(view);
				
				HelpAccountBean bean = joints.get(i);
				ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), img, R.drawable.info_user_avatar, 112, 112);
			}
		}
	}
	
	private void joint() {
		// When offline, only a toast is shown and no request is sent.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}else {
			String url = Util.getUrl("seekhelp_joint_create.php?cid="+id+"&access_token="+Variable.SETTING_USER_TOKEN, null);
			
			mDataRequestUtil.request(url, new SuccessResponseListener() {
				
				@Override
				public void successResponse(String t) {
					if (Util.isValidData(t)) {
						showToast("关注成功");
						// On success the detail and followers are reloaded so the counts update,
						// and the button switches to the followed state right away without waiting
						// for the reload.
						getData();
						getJointData();
						
						mAttentionIcon.setImageResource(R.drawable.eye_click);
						mAttentionTv.setText("取消关注");
					}else {
						showToast("关注失败");
					}
				}
			}, new ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					showToast("关注失败");
					mAttentionTv.setText("关注");
				}
			});
		}
	}
	
	private void joint_cancel() {
		// Mirrors joint: checks the connection, sends the delete request, and reloads the detail
		// and followers on success.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}else {
			String url = Util.getUrl("seekhelp_joint_delete.php?cid="+id+"&access_token="+Variable.SETTING_USER_TOKEN, null);
			
			mDataRequestUtil.request(url, new SuccessResponseListener() {
				
				@Override
				public void successResponse(String t) {
					if (Util.isValidData(t)) {
						showToast("取消关注成功");
						getData();
						getJointData();
						
						mAttentionIcon.setImageResource(R.drawable.eye);
					}else {
						showToast("取消关注失败");
					}
				}
			}, new ErrorResponseListener() {
				
				@Override
				public void errorResponse(String error) {
					showToast("取消关注失败");
				}
			});
		}
	}
	
	// Comment rows under the header. The list may be null (count 0) until the first page arrives,
	// and getItem and getItemId return fixed values because rows are read straight from the list.
	private class MyAdapter extends BaseAdapter {
		private List<HelpListBean> list;
		
		public MyAdapter(List<HelpListBean> list) {
			this.list = list;
		}
		
		@Override
		public int getCount() {
			return list == null ? 0:list.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}
		
		/**
		 * Appends in place to the list passed to the constructor and redraws the rows.
		 */
		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			// Rows are reused through the ViewHolder tag, so findViewById runs only when a row is
			// first inflated.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.help_detail_list_item, null);
				holder.header 	= (ImageView) convertView.findViewById(R.id.item_header);
				holder.name 	= (TextView) convertView.findViewById(R.id.item_name);
				holder.time 	= (TextView) convertView.findViewById(R.id.item_time);
				holder.title 	= (TextView) convertView.findViewById(R.id.item_title);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			HelpListBean bean = list.get(position);
			ImageLoaderUtil.loadingImg(mContext, bean.getMember_avatar(), holder.header, R.drawable.info_user_avatar);
			holder.name.setText(bean.getMember_name());
			holder.title.setText(bean.getTitle());
			// create_time is in seconds; "000" makes it milliseconds before formatting, as in the
			// header.
			holder.time.setText(Util.getRefrshTime(Long.parseLong(bean.getCreate_time() + "000")));
			
			return convertView;
		}
	}
	
	static class ViewHolder {
		ImageView header;
		TextView name, time, title;
	}
	
	// Created on the main thread during activity construction, so the progress ticks update the
	// seek bar and play button on the UI thread.
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case PROGRESS_CHANGED:
				// setProgress moves the bar and returns the position in milliseconds, which sets
				// the delay to the next tick.
				long pos = setProgress();
				msg = obtainMessage(PROGRESS_CHANGED);
	            // Schedules the next tick on the next whole second of playback. Example: at
	            // position 45300 ms the delay is 1000 - 300 = 700 ms. The loop keeps running until
	            // onCompletion or onDestroy removes PROGRESS_CHANGED messages.
	            sendMessageDelayed(msg, (1000 - (pos % 1000)));
	            updatePausePlay();
				break;
			}
			super.handleMessage(msg);
		};
	};
	
	// Plays a stream in a fresh player, which starts itself once it is prepared. Errors from
	// setDataSource or prepareAsync are only printed.
	private void play(String url) {
		if (!TextUtils.isEmpty(url)) {
			if (mPlayer != null) {
				mPlayer.release();
				mPlayer = null;
			}
			
	        mPlayer = new MediaPlayer();
	        mPlayer.reset();
	        try {
				mPlayer.setDataSource(url);
				// Preparation runs asynchronously; start and the progress loop wait for
				// onPrepared.
				mPlayer.prepareAsync();
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
	        
			mPlayer.setOnPreparedListener(new OnPreparedListener() {
				
				@Override
				public void onPrepared(MediaPlayer arg0) {
					mPlayer.start();
					
					if (mPlayBtn != null) {
						mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
					}
					// The duration is read only now, because the player knows it only after
					// preparation; setProgress and the seek listener both divide or scale by it.
					duration = mPlayer.getDuration();
					Log.d("wuxi", "duration = "+duration);
					// Removing pending ticks first keeps a single progress loop running.
					mHandler.removeMessages(PROGRESS_CHANGED);
					mHandler.sendEmptyMessage(PROGRESS_CHANGED);
				}
			});
			
			mPlayer.setOnCompletionListener(new OnCompletionListener() {
				
				@Override
				public void onCompletion(MediaPlayer arg0) {
					// Completion releases the player, so the next tap on the play button goes
					// through play again and restarts the stream.
					if (mPlayer != null) {
						mPlayer.release();
						mPlayer = null;
					}
					
					if (mPlayBtn != null) {
						mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
					}
					mHandler.removeMessages(PROGRESS_CHANGED);
				}
			});
		}
	}
	
	// Shows the pause icon while playing and the play icon otherwise; it does nothing when there
	// is no button or no player.
	private void updatePausePlay() {
		if (mPlayBtn == null || mPlayer == null) {
			return;
		}
		if (mPlayer.isPlaying()) {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_pause_2x);
		}else {
			mPlayBtn.setImageResource(R.drawable.live_simpleplayer_icon_play_2x);
		}
	}
	
	// Toggles the current player and updates the icon. A null player makes the tap do nothing.
	private void doPauseResume() {
		if (mPlayer != null) {
            if (mPlayer.isPlaying()) {
                mPlayer.pause();
            } else {
                mPlayer.start();
            }
            updatePausePlay();
		}
    }

	// Maps the position onto the 0–1000 bar and returns the position, or 0 without a player.
	private long setProgress() {
		if (mPlayer == null) {
			return 0;
		}
		
		long position = mPlayer.getCurrentPosition();
		
		if (duration > 0) {
			// Example: position 45000 ms of a 180000 ms track gives 1000 * 45000 / 180000 = 250.
			long pos = 1000 * position / duration;
			mSeekBar.setProgress((int) pos);
		}
		return position;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Registers LoginUtil's receiver on every resume, passing this screen's context.
		LoginUtil.getInstance().registerReceiver(mContext);
	}
}
