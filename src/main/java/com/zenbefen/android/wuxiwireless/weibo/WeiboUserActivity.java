/*
 * Shows one user's profile header above a pull-to-refresh, pageable list of that user's weibo
 * posts. The user arrives as a parcelable intent extra. onCreate fills the header from it, shows
 * any timeline cached in the local database at once, then schedules a network refresh. A
 * successful fetch is saved under its request URL and rebuilds the list, while load-more requests
 * the posts after the current count and appends them. Request failures show a toast, and when no
 * list has been shown yet they also show a retry screen whose tap starts the fetch again.
 */
package com.zenbefen.android.wuxiwireless.weibo;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBDetailBean;
import com.zenbefen.android.library.basewx.bean.WeiboBean;
import com.zenbefen.android.library.basewx.bean.WeiboUserBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.io.UnsupportedEncodingException;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * 用户个人主页
 * 
 */
public class WeiboUserActivity extends BaseDetailActivity implements
		XListView.IXListViewListener {
	/**
	 * Used for both the header and every post row, so onCreate sets it before initView runs.
	 */
	private LayoutInflater mInflater;
	private XListView mListView;// 微博列表
	private View headerView;
	private ImageView mUserImg;// 头像
	private TextView mUserName;// 昵称
	private TextView mUserBrief;// 简介
	private TextView mFansCount;//关注者
	private TextView mAttentionCount;
	private TextView mWeiboCount;
	/**
	 * The profile user taken from the intent; its name goes into every timeline URL, so initView
	 * must set it before any load starts.
	 */
	private WeiboUserBean bean;
	/**
	 * Stays null until the first successful setDataToView. The error handler uses null to mean
	 * nothing has been shown, and loadMoreData reads its count as the paging offset.
	 */
	private WeiboUserAdapter adapter;
	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Created with the activity, so the delayed refresh and load-more runnables run on that same
	 * thread and can touch views.
	 */
	private Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weibo_user_layout);
		// The order matters: the inflater is needed by initView, and initView sets bean, which
		// loadDataFromDB reads.
		mInflater = getLayoutInflater();
		initBaseViews();
		initView();
		setListener();
		loadDataFromDB();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("个人主页");
	}

	private void initView() {
		// The header is filled straight from this object, so the activity relies on a "bean" extra
		// being present.
		bean = getIntent().getParcelableExtra("bean");
		mListView = (XListView) findViewById(R.id.weibo_user_listView);
		mListView.setXListViewListener(this);
		headerView = mInflater.inflate(R.layout.weibo_user_header_layout, null);
		mUserImg = (ImageView) headerView.findViewById(R.id.user_img);
		mUserName = (TextView) headerView.findViewById(R.id.user_name);
		mUserBrief = (TextView) headerView.findViewById(R.id.user_brief);
		mFansCount = (TextView) headerView.findViewById(R.id.fans_num);
		mAttentionCount = (TextView) headerView.findViewById(R.id.attention_num);
		mWeiboCount = (TextView) headerView.findViewById(R.id.weibo_num);
		ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), mUserImg, 120, 120);
		mUserName.setText(bean.getName());
		mUserBrief.setText(bean.getDescription());
		mFansCount.setText(bean.getFollowers_count());
		mAttentionCount.setText(bean.getFriends_count());
		mWeiboCount.setText(bean.getStatus_count());
		// Added as a list header, so list positions include it while the adapter counts only
		// posts.
		mListView.addHeaderView(headerView);
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retry swaps the failure view back to the loading view before requesting again.
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				try {
					loadDataFromNet();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void loadDataFromDB() {
		String url = null;
		try {
			// Built exactly like the URL in loadDataFromNet, because that URL is the cache key and
			// the two must match for a cached hit.
			url = Util.getUrl("weibo_timeline.php?name="
					+ Util.enCodeUtf8(bean.getName()) + "&type=1", null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// This local bean is the cached record and hides the user field only inside this method.
		DBDetailBean bean = (DBDetailBean) Util.find(fdb, DBDetailBean.class, url);
		if (bean != null) {
			// Opens the refresh header so the user sees an update coming; the height is 60 scaled
			// by screen density, so density 2 gives 120 pixels.
			mListView.showRefreshProgress((int) (60 * Variable.DESITY));
			setDataToView(bean.getData(), bean.getSave_time());
		}
		// The network refresh is scheduled whether or not a cached copy was found.
		onRefresh();
	}

	private void loadDataFromNet() throws UnsupportedEncodingException {
		final String url = Util.getUrl("weibo_timeline.php?name="
				+ Util.enCodeUtf8(bean.getName()) + "&type=1", null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						mListView.stopRefresh();
						// The raw response is stored under its URL, which loadDataFromDB looks up
						// on the next visit.
						Util.save(fdb, DBDetailBean.class, response, url);
						setDataToView(response,
								System.currentTimeMillis() + "");
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// Skips view and toast work once the activity is closing.
						if (!isFinishing()) {
							mListView.stopRefresh();
							if (!Util.isConnected()) {
								showToast(getResources().getString(
										R.string.no_connection));
							} else {
								showToast(getResources().getString(
										R.string.error_connection));
							}
							// Only when no adapter exists yet does the list give way to the
							// failure screen; otherwise the older list stays visible.
							if (adapter == null) {
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout
										.setVisibility(View.VISIBLE);
								mListView.setVisibility(View.GONE);
							}
						}
					}
				});
	}

	private void setDataToView(String data, String refresh_time) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);
		// Each call builds a fresh adapter from the whole response, replacing earlier rows instead
		// of merging with them.
		mListView.setRefreshTime(refresh_time);
		try {
			List<WeiboBean> list = JsonUtil.getSecondWeiboList(data);
			adapter = new WeiboUserAdapter(list);
			mListView.setAdapter(adapter);
			// A page shorter than DEFAULT_COUNT is taken as the last one. For example, 12 posts
			// against a larger DEFAULT_COUNT turns off pull-to-load.
			if (list.size() < Variable.DEFAULT_COUNT) {
				mListView.setPullLoadEnable(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadMoreData() {
		String url = null;
		try {
			// The offset is the number of posts already shown, so with 20 rows the next request
			// asks for posts from offset 20.
			url = Util
					.getUrl("weibo_timeline.php?name="
							+ Util.enCodeUtf8(bean.getName()) + "&type=1&offset="
							+ adapter.getCount(), null);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mDataRequestUtil.request(url,
								new DataRequestUtil.SuccessResponseListener() {

							@Override
							public void successResponse(String response) {
								// A body carrying ErrorCode or ErrorText is treated as the end of
								// the timeline and turns off further paging.
								if (response.contains("ErrorCode")
										|| response.contains("ErrorText")) {
									mListView.setPullLoadEnable(false);
								} else {
									mListView.stopLoadMore();
									try {
										List<WeiboBean> more_list = JsonUtil
												.getSecondWeiboList(response);
										// Appends the new page to the adapter's list and redraws.
										adapter.addMoreWeibo(more_list);
										if (more_list.size() < Variable.DEFAULT_COUNT) {
											mListView.setPullLoadEnable(false);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}
						}, new DataRequestUtil.ErrorResponseListener() {

							@Override
							public void errorResponse(String error) {
								if (!isFinishing()) {
									mListView.stopLoadMore();
									if (!Util.isConnected()) {
										showToast(getResources().getString(
												R.string.no_connection));
									} else {
										showToast(getResources().getString(
												R.string.error_connection));
									}
								}
							}
						});
	}

	@Override
	public void onRefresh() {
		// Both refresh and load-more wait 300 ms before requesting.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				try {
					loadDataFromNet();
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}				
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				loadMoreData();				
			}
		}, 300);
	}

	/**
	 * Builds the rows for posts from one list that grows as pages arrive.
	 */
	private class WeiboUserAdapter extends BaseAdapter {
		private List<WeiboBean> list = null;

		public WeiboUserAdapter(List<WeiboBean> list) {
			this.list = list;
		}

		/**
		 * Adds to the same list object the constructor received.
		 */
		public void addMoreWeibo(List<WeiboBean> more_list) {
			list.addAll(more_list);
			notifyDataSetChanged();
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
			ViewHolder holder = null;
			// Rows are recycled. A new row looks up its child views once and keeps them in a
			// ViewHolder tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.weibo_user_item_layout, null);
				holder.mForwardContentLayout = (RelativeLayout) convertView
						.findViewById(R.id.forward_content_layout);
				holder.mForwardLayout = (RelativeLayout) convertView
						.findViewById(R.id.forward_layout);
				holder.mCommentLayout = (RelativeLayout) convertView
						.findViewById(R.id.comment_layout);
				holder.mPraiseLayout = (RelativeLayout) convertView
						.findViewById(R.id.praise_layout);
				holder.mUpdateTime = (TextView) convertView
						.findViewById(R.id.update_time);
				holder.mFromPlat = (TextView) convertView
						.findViewById(R.id.from_plat);
				holder.mContent = (TextView) convertView
						.findViewById(R.id.weibo_content);
				holder.mContentImg = (ImageView) convertView
						.findViewById(R.id.content_img);
				holder.mForwardContent = (TextView) convertView
						.findViewById(R.id.forward_content);
				holder.mForwardImg = (ImageView) convertView
						.findViewById(R.id.forward_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			final WeiboBean bean = list.get(position);
			holder.mContent.setText(bean.getWeiboContentSpannableString());
			// update_time holds seconds as text, and multiplying by 1000 gives milliseconds, so
			// "1500" becomes 1500000. Text that is not a number makes parseLong throw.
			holder.mUpdateTime.setText(Util.convertTime(Long.parseLong(bean
					.getUpdate_time())
					* 1000L));
			holder.mFromPlat.setText("来自:"
					+ Html.fromHtml(bean.getFrom_plat()));
			// Visibility is set in both branches because a recycled row may still show the
			// previous post's image.
			if (!TextUtils.isEmpty(bean.getContent_img())) {
				holder.mContentImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, bean.getContent_img(), holder.mContentImg);
				
			} else {
				holder.mContentImg.setVisibility(View.GONE);
			}

			// The forward block is hidden only when both the forwarded text and the forwarded
			// image are empty; otherwise each part is shown or hidden on its own.
			if (TextUtils.isEmpty(bean.getForward_content())
					&& TextUtils.isEmpty(bean.getForward_img())) {
				holder.mForwardContentLayout.setVisibility(View.GONE);
			} else {
				holder.mForwardContentLayout.setVisibility(View.VISIBLE);
				if (!TextUtils.isEmpty(bean.getForward_content())) {
					holder.mForwardContent.setVisibility(View.VISIBLE);
					holder.mForwardContent.setText(bean
							.getWeiboForwardContentSpannableString());
					// Turns web URLs in the forwarded text into clickable links.
					Linkify.addLinks(holder.mForwardContent,
							Linkify.WEB_URLS);
				} else {
					holder.mForwardContent.setVisibility(View.GONE);
				}
				if (!TextUtils.isEmpty(bean.getForward_img())) {
					holder.mForwardImg.setVisibility(View.VISIBLE);
					ImageLoaderUtil.loadingImg(mContext, bean.getForward_img(), holder.mForwardImg);
				} else {
					holder.mForwardImg.setVisibility(View.GONE);
				}
			}
			
			// Listeners are set again on every call so they hold this position's post, not the one
			// the recycled row showed before.
			holder.mContentImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Opens an image viewer through an implicit action named from the package name
					// plus ".viewimgs", and passes it the large image URL.
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putExtra("url", bean.getContent_large_img());
					startActivityNoAnim(intent);
				}
			});
			
			holder.mForwardImg.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext.getPackageName() + ".viewimgs");
					intent.putExtra("url", bean.getForward_large_img());
					startActivityNoAnim(intent);
				}
			});

			// Tapping anywhere else on the row opens WeiboDetailActivity with this post.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(WeiboUserActivity.this,
							WeiboDetailActivity.class);
					intent.putExtra("bean", bean);
					startActivity(intent);
				}
			});

			holder.mForwardLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});

			holder.mCommentLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});

			holder.mPraiseLayout.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					
				}
			});
			return convertView;
		}

		/**
		 * Holds a row's child views so recycled rows skip the findViewById calls.
		 */
		class ViewHolder {
			RelativeLayout mForwardContentLayout;
			RelativeLayout mPraiseLayout;
			RelativeLayout mForwardLayout;
			RelativeLayout mCommentLayout;
			TextView mUpdateTime;
			TextView mFromPlat;
			TextView mContent;
			ImageView mContentImg;
			TextView mForwardContent;
			ImageView mForwardImg;

		}

	}

}
