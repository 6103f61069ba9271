/*
 * Fetches one show by the "id" string extra, fills the detail views, and offers dialing, sharing,
 * comments and a description that expands or collapses. The bean field stays null until
 * setDataToView parses a response, and each action guards on that null before using it. If the
 * fetch fails, a toast is shown and a tap-to-retry layout replaces the content. The comment count
 * is fetched again on each onResume.
 */
package com.zenbefen.android.wuxiwireless.ticket;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.ShowBean;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.CommentUtil;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;

import java.util.List;

public class ShowDetailActivity extends BaseDetailActivity {

	/**
	 * Filled by setDataToView; the dial, share and comment handlers read it.
	 */
	private ShowBean bean;
	private ImageView mIndexPic;
	private TextView mShowTitle;
	private TextView mShowTime;
	private TextView mVenue;
	private TextView mAddress;
	private TextView mContent;
	private LinearLayout mDialLayout;
	private String id;
	private RelativeLayout mDetailCotentLayout;
	private TextView mOPenCloseConent;
	private ImageView mShareTextView,mCommentTextView;
	private ScrollView mScrollView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_detail_layout,false);
		initBaseViews();
		initView();
		setListener();
		loadDataFromNet();
	}

	private void initView() {
		// Read before setListener and loadDataFromNet run, because the request URL is built from
		// it.
		id = getIntent().getStringExtra("id");
		mScrollView = (ScrollView) findViewById(R.id.content_layout);
		mIndexPic = (ImageView) findViewById(R.id.index_pic);
		mShowTime = (TextView) findViewById(R.id.show_time);
		mShowTitle = (TextView) findViewById(R.id.title);
		mVenue = (TextView) findViewById(R.id.venue);
		mAddress = (TextView) findViewById(R.id.address);
		mContent = (TextView) findViewById(R.id.content);
		mDialLayout = (LinearLayout) findViewById(R.id.dial_layout);
		mDetailCotentLayout = (RelativeLayout) findViewById(R.id.detail_content_layout);
		mOPenCloseConent = (TextView) findViewById(R.id.open_close_content);
		// Hides the comment and favourite icons; the font icon is reused as the comment-creation
		// button.
		findViewById(R.id.comment_img).setVisibility(View.GONE);
		findViewById(R.id.favor_img).setVisibility(View.GONE);
		mCommentTextView = (ImageView) findViewById(R.id.font_img);
		mCommentTextView.setImageResource(R.drawable.comment_selector);
		mShareTextView = (ImageView) findViewById(R.id.share_img);
		setTitle("演出详情");
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.addCommentMenu(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Ignores taps until the show has loaded, because goComment dereferences bean.
				if (bean != null) {
					goComment(false);
				}
			}
		});
	}
	
	/**
	 * Passes the show's id and title with the fixed "ticket" identifiers. The flag is true when
	 * the bottom button is tapped and false when the action-bar menu is tapped.
	 */
	private void goComment(boolean isToCreate) {
		Bundle bundle = new Bundle();
		bundle.putString("id", bean.getId());
		bundle.putString("content_title", bean.getTitle());
		bundle.putString("app_uniqueid", "ticket");
		bundle.putString("mod_uniqueid", "ticket");
		CommentUtil.goToComment(mContext, "ticket", isToCreate, bundle);
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mScrollView.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
		mDialLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean == null) {
					return;
				}
				final String tel = bean.getTel();
				// Lists the booking phone number as the only choice, so index 0 is the number
				// itself and any other index does nothing.
				CustomAlert.showAlert(ShowDetailActivity.this, "订票热线", new String[]{tel}, null, new CustomAlert.OnAlertSelectId() {
					
					@Override
					public void onClick(int whichButton) {
						switch (whichButton) {
						case 0:
							// ACTION_CALL places the call directly rather than opening the dialer
							// with the number filled in.
							Intent dialIntent = new Intent(
									Intent.ACTION_CALL, Uri.parse("tel:"
											+ bean.getTel()));
							startActivity(dialIntent);
							break;

						default:
							break;
						}
					}
				});
			}
		});
		mDetailCotentLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The label text itself holds the expand state: the first label means collapsed,
				// so the tap switches the label and removes the line limit, and the other label
				// restores 3 lines.
				if (mOPenCloseConent.getText().toString().equals("详情")) {
					mOPenCloseConent.setText("收回");
					mContent.setMaxLines(Integer.MAX_VALUE);
				} else {
					mOPenCloseConent.setText("详情");
					mContent.setMaxLines(3);
				}
			}
		});
		
		mShareTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (bean != null) {
					
					StringBuilder builder = new StringBuilder();
					// Joins title, time, venue, address and a shared suffix with two spaces
					// between each.
					builder.append(bean.getTitle()).append("  ").append(bean.getShow_time()).append("  ").append(bean.getVenue())
					.append("  ").append(bean.getAddress()).append("  ").append(getString(R.string.share_by_user));
					Bundle bundle = new Bundle();
					bundle.putString("content", builder.toString());
					// A null image URL is replaced by an empty string before it goes into the
					// bundle.
					bundle.putString("pic_url", bean.getImgUrl() == null?"":bean.getImgUrl());
					ShareUtils.GoToShareActivity(mContext, bundle);
				}
			}
		});
		
		mCommentTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (bean != null) {
					goComment(true);
				}
			}
		});
	}


	private void loadDataFromNet() {
		String url = Util.getUrl("ticket_detail.php?id="+id, null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						setDataToView(response);

					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// Skips all UI updates once the activity is closing.
						if (isFinishing()) {
							return;
						}
						if (!Util.isConnected()) {
							showToast(getResources().getString(R.string.no_connection));
						} else {
							showToast(getResources().getString(R.string.error_connection));
						}
						// The failure layout is always shown here, whatever the cause; tapping it
						// retries through the listener set in setListener.
						mScrollView.setVisibility(View.GONE);
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.VISIBLE);
					}
				});

	}
	
	@SuppressWarnings("unchecked")
	private void setDataToView(String response) {
		mScrollView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			// The detail endpoint returns a list, and only its first element is used. An empty
			// list throws and is caught, leaving bean as it was.
			List<ShowBean> bean_list = (List<ShowBean>) JsonUtil.getShowBeanList(response);
			// Assigned before any view is filled, so a failure on a later line still leaves the
			// actions enabled for this bean.
			bean = bean_list.get(0);
			mShowTitle.setText(bean.getTitle());
			mVenue.setText(bean.getVenue());
			mAddress.setText(bean.getAddress());
			mShowTime.setText(bean.getShow_time());
			ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), mIndexPic, 210,300);
			// The content field is HTML and is turned into styled text before display.
			mContent.setText(Html.fromHtml(bean.getContent()));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// A fresh request on every resume lets the count reflect comments posted from the comment
		// screen; the action bar is updated only when what is 2000 and the count is positive.
		new CommentCountProcessor().getCommentCount(mContext, id, "ticket", "ticket", new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if(msg.what == 2000 && msg.arg1>0 ){
					actionBar.setCommentCount(String.valueOf(msg.arg1));
				}
			}
		});
	}

}
