/*
 * Shows one Weibo post, passed in the launching intent, above a paged list of its comments.
 * onCreate fills a list header from the parcelled bean, then onRefresh schedules the first page
 * load; on success setCommentToView builds a fresh CommentAdapter and turns pull-to-load on or off
 * by comparing the page size with Variable.DEFAULT_COUNT. onLoadMore asks for the next page using
 * the adapter's count as offset and appends it. The comment button needs a stored, valid access
 * token, and otherwise starts SSO authorization whose result comes back through onActivityResult
 * into AuthDialogListener, which saves the new token.
 */
package com.zenbefen.android.wuxiwireless.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.MainApplication;
import com.zenbefen.android.library.basewx.bean.WeiboBean;
import com.zenbefen.android.library.basewx.bean.WeiboCommentBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.constant.Constants;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.library.basewx.utils.WeiboTool;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.AccessTokenKeeper;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.List;

@SuppressWarnings("deprecation")
public class WeiboDetailActivity extends BaseDetailActivity implements XListView.IXListViewListener {

	/**
	 * Post shown by this screen, read once from the intent in initView and used by the header, the
	 * share and comment buttons and every comment request.
	 */
	private WeiboBean bean;
	private LayoutInflater mInflater;
	private XListView mListView;
	private ImageView mUserImg;
	private TextView mUserName;
	private TextView mUpdateTime;
	private TextView mComeFrom;
	private TextView mContent;
	private ImageView mContentImg;
	private RelativeLayout mForwardLayout;
	private TextView mForwardContent;
	private ImageView mForwardImg;
	private TextView mRepostNum;
	private TextView mCommentNum;
	private View mSpaceView;
	private ImageView mShareImageView, mCommentImageView;
	/**
	 * Replaced on each full load in setCommentToView; pull-to-load is only turned on there or in
	 * loadMoreData, so a load-more request runs only after an adapter exists.
	 */
	private CommentAdapter adapter;
	private Oauth2AccessToken accessToken;

	/**
	 * Created only once authorization starts, which is why onActivityResult checks it for null.
	 */
	private SsoHandler mSsoHandler;
	private WeiboAuth mWeibo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_detail_layout);
		mInflater = getLayoutInflater();
		initBaseViews();
		initView();
		setListener();
		// The first load goes through onRefresh, so it gets the same 200 ms delay as a
		// pull-to-refresh.
		onRefresh();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("微博详情");
	}

	private void initView() {
		// Every later step dereferences this bean, so the activity must be started with a "bean"
		// extra.
		bean = (WeiboBean) getIntent().getParcelableExtra("bean");
		mListView = (XListView) findViewById(R.id.weibo_comment_listView);
		mListView.setXListViewListener(this);
		mListView.setFooterHeight(55);
		View headerView = mInflater.inflate(R.layout.weibo_detail_header, null);
		mUserImg = (ImageView) headerView.findViewById(R.id.user_img);
		mUserName = (TextView) headerView.findViewById(R.id.user_name);
		mUpdateTime = (TextView) headerView.findViewById(R.id.update_time);
		mComeFrom = (TextView) headerView.findViewById(R.id.from_plat);
		mContent = (TextView) headerView.findViewById(R.id.weibo_content);
		mContentImg = (ImageView) headerView.findViewById(R.id.content_img);
		mForwardLayout = (RelativeLayout) headerView.findViewById(R.id.forward_content_layout);
		mForwardContent = (TextView) headerView.findViewById(R.id.forward_content);
		mForwardImg = (ImageView) headerView.findViewById(R.id.forward_img);
		mRepostNum = (TextView) headerView.findViewById(R.id.repost_num);
		mCommentNum = (TextView) headerView.findViewById(R.id.comment_num);
		// These two icons live in the activity layout, not the header; the bar keeps only share
		// and the font_img slot, which is reused as the comment button.
		findViewById(R.id.favor_img).setVisibility(View.GONE);
		findViewById(R.id.comment_img).setVisibility(View.GONE);

		mShareImageView = (ImageView) findViewById(R.id.share_img);
		mCommentImageView = (ImageView) findViewById(R.id.font_img);
		mCommentImageView.setImageResource(R.drawable.comment_selector);
		mCommentImageView.setVisibility(View.INVISIBLE);
		ImageLoaderUtil.loadingImg(mContext, bean.getUser_img(), mUserImg, 80, 80);
		mUserName.setText(bean.getUser_name());
		try {
			// update_time is first read as epoch seconds, so "1400000000" becomes 1400000000000
			// ms; any text that fails to parse falls back to Util.converTime with the "yyyy-MM-dd
			// HH:mm" pattern.
			mUpdateTime.setText(Util.convertTime(Long.parseLong(bean.getUpdate_time()) * 1000));
		} catch (Exception e) {
			mUpdateTime.setText(Util.converTime(bean.getUpdate_time(), "yyyy-MM-dd HH:mm"));
		}
		mComeFrom.setText("来自:" + Html.fromHtml(bean.getFrom_plat()));
		mContent.setText(WeiboTool.getWeiboSpannableString(bean.getContent()));
		Linkify.addLinks(mContent, Linkify.WEB_URLS);
		mRepostNum.setText(bean.getForward_count());
		mCommentNum.setText(bean.getComment_count());
		// The post image is loaded only when a URL is present; the tap opens the large version
		// through the implicit action "<package>.viewimgs", and the catch keeps a missing handler
		// from crashing the screen.
		if (!TextUtils.isEmpty(bean.getContent_img())) {
			ImageLoaderUtil.loadingImg(mContext, bean.getContent_img(), mContentImg, ImageLoaderUtil.def_580x330);
			mContentImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					try {
						Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
						intent.putExtra("url", bean.getContent_large_img());
						startActivity(intent);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
		// The forwarded block appears if either forwarded text or a forwarded image exists, and
		// each missing part is then hidden on its own.
		if (!TextUtils.isEmpty(bean.getForward_content()) || !TextUtils.isEmpty(bean.getForward_img())) {
			mForwardLayout.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(bean.getForward_content())) {
				mForwardContent.setText(WeiboTool.getWeiboSpannableString("@" + bean.getForward_user_name() + ":" + bean.getForward_content()));
				Linkify.addLinks(mForwardContent, Linkify.WEB_URLS);
			} else {
				mForwardContent.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(bean.getForward_img())) {
				ImageLoaderUtil.loadingImg(mContext, bean.getForward_img(), mForwardImg, ImageLoaderUtil.def_580x330);
				mForwardImg.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
							intent.putExtra("url", bean.getForward_large_img());
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
			} else {
				mForwardImg.setVisibility(View.GONE);
			}
		}
		// With no adapter yet, only the header is in place; comments arrive when setCommentToView
		// sets the real adapter.
		mListView.addHeaderView(headerView);
		mListView.setAdapter(null);
		mListView.setPullLoadEnable(false);
		mSpaceView = new View(this);
		// Spacer footer 50 dp tall in pixels, e.g. 100 px at density 2, kept below the last
		// comment.
		mSpaceView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, (int) (50 * Variable.DESITY)));
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retrying from the failure view shows the loading view again and repeats the
				// first-page request.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
		mShareImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content;
				String pic_url = "";
				if (!TextUtils.isEmpty(bean.getForward_content())) {
					content = bean.getContent() + "//" + bean.getForward_content() + ", ";
				} else {
					content = bean.getContent();
				}
				if (!TextUtils.isEmpty(bean.getContent_img())) {
					pic_url = bean.getContent_img();
				}
				// When the post has both images, the forwarded image wins because it is assigned
				// last.
				if (!TextUtils.isEmpty(bean.getForward_img())) {
					pic_url = bean.getForward_img();
				}
				// Text over 100 characters is cut to its first 100 plus "...", so 150 characters
				// become 103 before the share suffix is added.
				if (content.length() > 100) {
					content = content.substring(0, 100) + "...";
				}
				content = content + getString(R.string.share_by_user);
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("pic_url", pic_url);
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
		});
		mCommentImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The token is reread from storage on every tap, so a token saved by
				// AuthDialogListener takes effect on the next tap.
				accessToken = AccessTokenKeeper.readAccessToken(MainApplication.getInstance());
				if (accessToken.isSessionValid()) {
					Intent intent = new Intent(mContext, WeiboCommentActivity.class);
					intent.putExtra("weibo_id", bean.getWeibo_id());
					intent.putExtra("token", accessToken.getToken());
					startActivity(intent);
				} else {
					mWeibo = new WeiboAuth(mContext, Constants.SINA_SUNSUMER_KEY, Constants.SINA_REDIRECT_URL,
					"email,direct_messages_read,direct_messages_write," + "friendships_groups_read,friendships_groups_write,statuses_to_me_read," + "follow_app_official_microblog," + "invitation_write");

					mSsoHandler = new SsoHandler(WeiboDetailActivity.this, mWeibo);
					// Authorization does not open the comment screen itself; after success the
					// user has to tap again.
					mSsoHandler.authorize(new AuthDialogListener());
				}
			}
		});
	}

	private void loadDataFromNet() {
		// Without an offset this asks for the first page of comments.
		String url = Util.getUrl("weibo_comment.php?weibo_id=" + bean.getWeibo_id() + "&type=1", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Responses that arrive after the activity has started finishing are ignored, so
				// views are not touched during teardown.
				if (!isFinishing()) {
					mListView.stopRefresh();
					mListView.setRefreshTime(System.currentTimeMillis() + "");
					// Here a response is treated as an error only when it holds both "ErrorCode"
					// and "ErrorText"; in that case both loading and failure views are hidden and
					// the list keeps its header only.
					if (!response.contains("ErrorCode") || !response.contains("ErrorText")) {
						setCommentToView(response);
					} else {
						mRequestLayout.setVisibility(View.GONE);
						mLoadingFailureLayout.setVisibility(View.GONE);
					}
				}
			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// A network error hides the loading view and disables pull-to-load, then picks the
				// toast by whether any connection exists.
				if (!isFinishing()) {
					mListView.stopRefresh();
					mListView.setPullLoadEnable(false);
					mRequestLayout.setVisibility(View.GONE);
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
				}
			}
		});

	}

	private void loadMoreData() {
		// The offset is the number of comments already shown, e.g. 20 after one full page of 20.
		String url = Util.getUrl("weibo_comment.php?weibo_id=" + bean.getWeibo_id() + "&type=1&offset=" + adapter.getCount(), null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Unlike the first load, a response carrying either error marker is rejected here
				// and stops further paging.
				if (!response.contains("ErrorCode") && !response.contains("ErrorText")) {
					try {
						List<WeiboCommentBean> more_data_list = JsonUtil.getWeiboCommentList(response);
						adapter.addMoreComment(more_data_list);
						mListView.stopLoadMore();
						// A page shorter than DEFAULT_COUNT is taken as the last one; with
						// DEFAULT_COUNT at 20, a page of 12 disables pull-to-load.
						if (more_data_list.size() < Variable.DEFAULT_COUNT) {
							mListView.setPullLoadEnable(false);
						} else {
							mListView.setPullLoadEnable(true);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (!isFinishing()) {
					mListView.stopLoadMore();
					if (!Util.isConnected()) {
						showToast(getResources().getString(R.string.no_connection));
					} else {
						showToast(getResources().getString(R.string.error_connection));
					}
				}
			}
		});
	}

	private void setCommentToView(String data) {
		// Loading and failure views are hidden before parsing, so a parse exception leaves the
		// previous list and adapter in place.
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			List<WeiboCommentBean> data_list = JsonUtil.getWeiboCommentList(data);
			adapter = new CommentAdapter(data_list);
			mListView.setAdapter(adapter);
			if (data_list.size() < Variable.DEFAULT_COUNT) {
				mListView.setPullLoadEnable(false);
				// Removing before adding keeps repeated refreshes from stacking several spacer
				// footers.
				mListView.removeFooterView(mSpaceView);
				mListView.addFooterView(mSpaceView);
			} else {
				mListView.removeFooterView(mSpaceView);
				mListView.addFooterView(mSpaceView);
				mListView.setPullLoadEnable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// The Handler is bound to the calling thread's looper, here the UI thread, and the request
		// starts 200 ms later.
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				loadDataFromNet();
			};
		}.sendEmptyMessageDelayed(0, 200);
	};

	@Override
	public void onLoadMore() {
		new Handler() {
			public void handleMessage(android.os.Message msg) {
				loadMoreData();
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Variable.COMMENT_RESULT is a shared static flag; reloading and then clearing it means
		// one reload per flag set.
		if (Variable.COMMENT_RESULT) {
			loadDataFromNet();
			Variable.COMMENT_RESULT = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			// Passes the SSO result to the SDK so it can call AuthDialogListener.
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	class AuthDialogListener implements WeiboAuthListener {

		@Override
		public void onCancel() {
			showToast("授权失败");
		}

		@Override
		public void onComplete(Bundle values) {
			// Builds a token from the returned bundle, clears any stored token, then saves the new
			// one.
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");
			accessToken = new Oauth2AccessToken(token, expires_in);
			AccessTokenKeeper.clear(MainApplication.getInstance());
			AccessTokenKeeper.keepAccessToken(MainApplication.getInstance(), accessToken);
			showToast("授权成功");
		}

		@Override
		public void onWeiboException(WeiboException e) {
			showToast("授权失败");
		}

	}

	private class CommentAdapter extends BaseAdapter {

		private List<WeiboCommentBean> data_list;

		public CommentAdapter(List<WeiboCommentBean> data_list) {
			this.data_list = data_list;
		}

		/**
		 * Appends to the same list handed to the constructor and refreshes the rows.
		 */
		public void addMoreComment(List<WeiboCommentBean> more_data_list) {
			this.data_list.addAll(more_data_list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return data_list.size();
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
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.weibo_comment_list_item_layout, null);
				holder = new ViewHolder();
				holder.mCommentHeaderLayout = (LinearLayout) convertView.findViewById(R.id.comment_header_layout);
				holder.mUserImg = (ImageView) convertView.findViewById(R.id.user_img);
				holder.mUserName = (TextView) convertView.findViewById(R.id.user_name);
				holder.mUpdateTime = (TextView) convertView.findViewById(R.id.update_time);
				holder.mCommentContent = (TextView) convertView.findViewById(R.id.comment_content);
				holder.mBottomView = convertView.findViewById(R.id.bottom_line);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Positions count comments only, so the section header shows on the first comment and
			// the bottom line on the last; both are reset each call because recycled rows keep
			// earlier visibility.
			if (position == 0) {
				holder.mCommentHeaderLayout.setVisibility(View.VISIBLE);
			} else {
				holder.mCommentHeaderLayout.setVisibility(View.GONE);
			}
			if (position == data_list.size() - 1) {
				holder.mBottomView.setVisibility(View.VISIBLE);
			} else {
				holder.mBottomView.setVisibility(View.GONE);
			}
			WeiboCommentBean bean = data_list.get(position);
			holder.mUserName.setText(bean.getUser_name());
			holder.mCommentContent.setText(bean.getWeiboCommentContentSpannableString());
			// Comment times are epoch seconds and are converted to milliseconds before formatting.
			holder.mUpdateTime.setText(getReleaseTime(Long.parseLong(bean.getUpdate_time()) * 1000));
			ImageLoaderUtil.loadingImg(mContext, bean.getUser_img(), holder.mUserImg, R.drawable.user_info_avatar, 80, 80);
			return convertView;
		}

		class ViewHolder {
			LinearLayout mCommentHeaderLayout;
			ImageView mUserImg;
			TextView mUserName;
			TextView mUpdateTime;
			TextView mCommentContent;
			View mBottomView;
		}

	}

	/**
	 * Zero means no time and gives "从未"; within the last hour the age is relative, e.g. 125 s ago
	 * gives min 2 and "2 分钟前", under a minute or in the future gives "刚刚", and older times use
	 * Util.convertTime.
	 */
	private String getReleaseTime(long time) {
		if (time == 0) {
			return "从未";
		}
		long cur_time = System.currentTimeMillis();
		long sec = (cur_time - time) / 1000;
		long min = sec / 60;
		if (min < 60) {
			return min < 1 ? "刚刚" : (min + " 分钟前");
		}
		return Util.convertTime(time).toString();
	}

}
