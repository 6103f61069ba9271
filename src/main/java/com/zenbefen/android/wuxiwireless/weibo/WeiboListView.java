/*
 * Builds one view that shows a circle's posts, or its users, in two pull-to-refresh lists inside
 * one inflated layout; isDefaultStyle decides which list is visible and which URL is requested.
 * loadDataFromDB shows any cached response for the active list right away and then fetches from
 * the network. Each successful fetch is saved to the FinalDb under its URL and rebuilds that
 * list's adapter. Load-more requests append rows, using the current row count as the offset. A
 * response is routed by whether its URL contains "weibo.php", not by the current style, and a
 * loading layout and a failure layout overlay the lists.
 */
package com.zenbefen.android.wuxiwireless.weibo;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.WeiboBean;
import com.zenbefen.android.library.basewx.bean.WeiboUserBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.pub_module.ImageViewerActivity;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import net.tsz.afinal.db.FinalDb;

public class WeiboListView implements XListView.IXListViewListener {
	private FragmentActivity mActivity;
	private Context mContext;
	private View view;
	private LinearLayout mRequestLayout, mLoadingFailureLayout;
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());
	private DataRequestUtil mDataRequestUtil; // 数据请求框架
	private FinalDb db;
	private XListView listView1, listView2;
	/**
	 * True selects the post list (listView1, adapter1, weibo.php) and false the user list
	 * (listView2, adapter2, weibo_group_user.php); both request methods read it at the moment they
	 * build their URL.
	 */
	private boolean isDefaultStyle = true;
	/**
	 * Stays null until the first successful parse for the post list; loadDataFromDB and the error
	 * callback treat null as nothing shown yet.
	 */
	private WeiboListAdapter adapter1;
	private WeiboUserListAdapter adapter2;
	/**
	 * Created on the constructing thread, so the delayed refresh and load-more runnables run on
	 * that thread's looper.
	 */
	private Handler handler = new Handler();
	private String id;
	private String url = "";

	/**
	 * Inflates the layout and registers this object as the listener of both lists, so onRefresh
	 * and onLoadMore fire for whichever list is pulled; no data is loaded here.
	 */
	public WeiboListView(FragmentActivity activity,
			DataRequestUtil mDataRequestUtil, FinalDb db, String id) {
		this.mActivity = activity;
		this.mContext = activity;
		this.mDataRequestUtil = mDataRequestUtil;
		this.db = db;
		this.id = id;
		view = View.inflate(mActivity, R.layout.weibo_list_view, null);
		mRequestLayout = (LinearLayout) view
				.findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) view
				.findViewById(R.id.loading_failure_layout);
		listView1 = (XListView) view.findViewById(R.id.tag_listView1);
		listView1.setXListViewListener(this);
		listView2 = (XListView) view.findViewById(R.id.tag_listView2);
		listView2.setXListViewListener(this);
		// A retry hides the failure layout, shows the loading layout, makes the active list
		// visible again and then refetches.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				if (isDefaultStyle) {
					listView1.setVisibility(View.VISIBLE);
					listView2.setVisibility(View.GONE);
				} else {
					listView2.setVisibility(View.VISIBLE);
					listView1.setVisibility(View.GONE);
				}
				loadDataFromNet();
			}
		});
	}

	public View getView() {
		// The root is tagged with this instance so code that holds only the View can get back to
		// its WeiboListView.
		view.setTag(this);
		return view;
	}

	/**
	 * 从数据库家在数据
	 */
	public void loadDataFromDB() {
		// Once the active style has an adapter, the method returns before reading the cache or the
		// network, so repeated calls load each style once. Otherwise a cached DBListBean keyed by
		// the same URL is shown at once, and a network request follows whether or not a cache
		// entry was found.
		String url;
		if (isDefaultStyle) {
			url = Util.getUrl("weibo.php?circleid=" + id, null);
			if (adapter1 != null)
				return;
		} else {
			url = Util.getUrl("weibo_group_user.php?circle_id=" + id, null);
			if (adapter2 != null)
				return;
		}
		DBListBean dataBean = (DBListBean) Util.find(db, DBListBean.class, url);
		if (dataBean != null) {
			// The header is opened to 60 scaled by Variable.DESITY; with a factor of 1.5 that is
			// 90 pixels.
			if (isDefaultStyle)
				listView1.showRefreshProgress((int) (60 * Variable.DESITY));
			else
				listView2.showRefreshProgress((int) (60 * Variable.DESITY));
			// The same URL test as in the network callbacks picks the list, so cached and fresh
			// data land in the same list.
			if (url.contains("weibo.php"))
				listView1.setRefreshTime(dataBean.getSave_time());
			else
				listView2.setRefreshTime(dataBean.getSave_time());
			showDataToView(dataBean.getData(), url);
			mLoadingFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.GONE);
		} else {
			// With no cache entry, the loading layout stays up until the request succeeds or
			// fails.
			mLoadingFailureLayout.setVisibility(View.GONE);
			mRequestLayout.setVisibility(View.VISIBLE);
		}
		loadDataFromNet();
	}

	/**
	 * 从网络获取数据
	 */
	private void loadDataFromNet() {
		final String url;
		if (isDefaultStyle) {
			url = Util.getUrl("weibo.php?circleid=" + id, null);
		} else {
			url = Util.getUrl("weibo_group_user.php?circle_id=" + id, null);
		}
		// The callbacks read this request's own URL, so a style switch or load-more issued in
		// between does not change where the response is saved and rendered.
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String data) {
						if (mActivity != null) {
							// The raw response is saved before rendering, so the next cache read
							// for this URL shows it even if parsing below fails.
							Util.save(db, DBListBean.class, data, url);
							if (url.contains("weibo.php")) {
								listView1.setRefreshTime(System
										.currentTimeMillis() + "");
								listView1.stopRefresh();
							} else {
								listView2.setRefreshTime(System
										.currentTimeMillis() + "");
								listView2.stopRefresh();
							}
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							showDataToView(data, url);
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String message) {
						if (mActivity != null) {
							if (url.contains("weibo.php")) {
								// The failure layout appears only when this list has never been
								// filled; if cached or earlier data is on screen, only the toast
								// reports the error.
								if (adapter1 == null) {
									mRequestLayout.setVisibility(View.GONE);
									mLoadingFailureLayout
											.setVisibility(View.VISIBLE);
								}
								listView1.stopRefresh();
							} else {
								if (adapter2 == null) {
									mRequestLayout.setVisibility(View.GONE);
									mLoadingFailureLayout
											.setVisibility(View.VISIBLE);
								}
								listView2.stopRefresh();
							}
							// The toast tells a missing connection apart from a failed request on
							// a live connection.
							if (!Util.isConnected()) {
								((BaseActivity) mActivity).showToast(mActivity
										.getString(R.string.no_connection));
							} else {
								((BaseActivity) mActivity).showToast(mActivity
										.getString(R.string.error_connection));
							}
						}
					}
				});
	}

	/**
	 * 加载更多数据
	 */
	private void loadMoreDataFromNet() {
		// The active adapter must already exist, because its row count becomes the offset: with 20
		// rows shown, the request ends in "&offset=20".
		final String url;
		if (isDefaultStyle) {
			url = Util.getUrl("weibo.php?circleid=" + id + "&offset="
					+ adapter1.getCount(), null);
		} else {
			url = Util.getUrl("weibo_group_user.php?circle_id=" + id
					+ "&offset=" + adapter2.getCount(), null);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String data) {
				// The footer is stopped, and load-more turned off, inside showMoreDataToView after
				// the page is parsed.
				showMoreDataToView(data, url);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String message) {
				if (mActivity != null) {
					if (url.contains("weibo.php")) {
						listView1.stopLoadMore();
					} else {
						listView2.stopLoadMore();
					}
					if (!Util.isConnected()) {
						((BaseActivity) mActivity).showToast(mActivity
								.getString(R.string.no_connection));
					} else {
						((BaseActivity) mActivity).showToast(mActivity
								.getString(R.string.error_connection));
					}
				}
			}
		});
	}

	/**
	 * 显示数据到view
	 * 
	 * @param data
	 */
	private void showDataToView(String data, String url) {
		// A new adapter is built from the whole response each time, so a refresh drops any rows
		// that load-more had appended.
		try {
			if (url.contains("weibo.php")) {
				List<WeiboBean> list = JsonUtil.getFirstWeiboList(data);
				adapter1 = new WeiboListAdapter(list);
				listView1.setAdapter(adapter1);
				// An empty first page turns off load-more; it is turned back on here when a
				// later refresh returns rows.
				if (list.size() < 1) {
					listView1.setPullLoadEnable(false);
				} else {
					listView1.setPullLoadEnable(true);
				}
			} else {
				List<WeiboUserBean> list = JsonUtil.getWeiboUserList(data);
				adapter2 = new WeiboUserListAdapter(list);
				listView2.setAdapter(adapter2);
				if (list.size() < 1) {
					listView2.setPullLoadEnable(false);
				} else {
					listView2.setPullLoadEnable(true);
				}
			}
		} catch (Exception e) {
			if (url.contains("weibo.php")) {
				listView1.setPullLoadEnable(false);
			} else {
				listView2.setPullLoadEnable(false);
			}
			((BaseActivity) mActivity).showToast(R.string.load_finish);
		}

	}

	/** 显示更多数据 */
	private void showMoreDataToView(String data, String url) {
		// Appends the parsed page to the existing adapter. An empty page turns off load-more until
		// a later refresh with rows turns it back on through showDataToView.
		try {
			if (url.contains("weibo.php")) {
				List<WeiboBean> list = JsonUtil.getFirstWeiboList(data);
				adapter1.addMoreData(list);
				listView1.stopLoadMore();
				if (list.size() < 1) {
					listView1.setPullLoadEnable(false);
				}
			} else {
				List<WeiboUserBean> list = JsonUtil.getWeiboUserList(data);
				adapter2.addMoreData(list);
				listView2.stopLoadMore();
				if (list.size() < 1) {
					listView2.setPullLoadEnable(false);
				}
			}
		} catch (Exception e) {
			if (url.contains("weibo.php")) {
				// A page that fails to parse is treated like the end of the data, and load-more is
				// turned off.
				listView1.setPullLoadEnable(false);
			} else {
				listView2.setPullLoadEnable(false);
			}
			((BaseActivity) mActivity).showToast(R.string.load_finish);
		}

	}

	@Override
	public void onRefresh() {
		// Both lists share this listener, so the request goes to whichever style is active when
		// the runnable runs, 300 ms after the pull.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadDataFromNet();
			}
		}, 300);
	}

	@Override
	public void onLoadMore() {
		// The offset is read when the runnable runs, 300 ms later, not at the moment of the pull.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				loadMoreDataFromNet();
			}
		}, 300);
	}

	/**
	 * 切换微博列表样式
	 * 
	 * @param isDefaultStyle
	 */
	public void switchWeiboStyle(boolean isDefaultStyle) {
		// Only visibility changes here; no request is sent. Callers then use loadDataFromDB, which
		// returns early for a style that already has an adapter.
		this.isDefaultStyle = isDefaultStyle;
		if (isDefaultStyle) {
			listView1.setVisibility(View.VISIBLE);
			listView2.setVisibility(View.GONE);
			// No adapter means nothing has been shown for this style yet, so the loading layout
			// covers the list.
			if (listView1.getAdapter() == null) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			} else {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		} else {
			listView1.setVisibility(View.GONE);
			listView2.setVisibility(View.VISIBLE);
			if (listView2.getAdapter() == null) {
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			} else {
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shared by both adapters; rows inflated from weibo_list_item_layout2 fill only mUserImg,
	 * mUserName and mBrief, and the other fields stay null.
	 */
	static class ViewHolder {
		RelativeLayout mForwardContentLayout, mForwardLayout, mCommentLayout,
				mPraiseLayout;
		ImageView mUserImg;
		TextView mUserName;
		TextView mUpdateTime, mFromPlat, mContent, mForwardContent, mBrief;
		ImageView mContentImg, mForwardImg;
	}

	/**
	 * Keeps the list it is given and appends to that same list, so that list must accept addAll.
	 */
	private class WeiboListAdapter extends BaseAdapter {

		private List<WeiboBean> list = null;

		public WeiboListAdapter(List<WeiboBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return this.list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		public void addMoreData(List<WeiboBean> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A recycled row reuses its tagged holder, so findViewById runs only once per inflated
			// row.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.weibo_list_item_layout1, null);
				holder.mForwardContentLayout = (RelativeLayout) convertView
						.findViewById(R.id.forward_content_layout);
				holder.mForwardLayout = (RelativeLayout) convertView
						.findViewById(R.id.forward_layout);
				holder.mCommentLayout = (RelativeLayout) convertView
						.findViewById(R.id.comment_layout);
				holder.mPraiseLayout = (RelativeLayout) convertView
						.findViewById(R.id.praise_layout);
				holder.mUserImg = (ImageView) convertView
						.findViewById(R.id.user_img);
				holder.mUserName = (TextView) convertView
						.findViewById(R.id.user_name);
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
			// The bean is final so the click listeners below capture this row's data; they are set
			// again on every bind, so a recycled row never keeps an older row's bean.
			final WeiboBean bean = list.get(position);
			holder.mUserName.setText(bean.getUser_name());
			holder.mContent.setText(bean.getWeiboContentSpannableString());
			// Linkify runs after setText, turning web addresses in the spannable text into
			// clickable links.
			Linkify.addLinks(holder.mContent, Linkify.WEB_URLS);
			holder.mUpdateTime.setText(Util.converTime(bean.getUpdate_time(),
					"yyyy-MM-dd HH:mm"));
			// from_plat is parsed as HTML and shown after the "来自:" prefix.
			holder.mFromPlat.setText("来自:" + Html.fromHtml(bean.getFrom_plat()));
			ImageLoaderUtil.loadingImg(mContext, bean.getUser_img(),
					holder.mUserImg, R.drawable.user_info_avatar, 80, 80);

			// Both branches set visibility, so a recycled row never shows the previous row's
			// image.
			if (!TextUtils.isEmpty(bean.getContent_img())) {
				holder.mContentImg.setVisibility(View.VISIBLE);
				ImageLoaderUtil.loadingImg(mContext, bean.getContent_img(),
						holder.mContentImg);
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
					Linkify.addLinks(holder.mForwardContent, Linkify.WEB_URLS);
				} else {
					holder.mForwardContent.setVisibility(View.GONE);
				}

				if (!TextUtils.isEmpty(bean.getForward_img())) {
					holder.mForwardImg.setVisibility(View.VISIBLE);
					ImageLoaderUtil.loadingImg(mContext,
							bean.getForward_img(), holder.mForwardImg);
				} else {
					holder.mForwardImg.setVisibility(View.GONE);
				}
			}
			holder.mContentImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Above SDK_INT 10 the viewer is opened through an implicit action built from
					// the package name plus ".viewimgs", and any failure to start it is printed
					// rather than thrown. At 10 or lower ImageViewerActivity is started directly;
					// both paths pass the large image URL as "url".
					if (Build.VERSION.SDK_INT > 10) {
						try {
							Intent intent = new Intent(mActivity
									.getPackageName() + ".viewimgs");
							intent.putExtra("url", bean.getContent_large_img());
							mActivity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(mActivity,
								ImageViewerActivity.class);
						intent.putExtra("url", bean.getContent_large_img());
						mActivity.startActivity(intent);
					}
				}
			});
			holder.mForwardImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Same viewer selection as the content image, but with the forwarded large
					// image URL.
					if (Build.VERSION.SDK_INT > 10) {
						try {
							Intent intent = new Intent(mActivity
									.getPackageName() + ".viewimgs");
							intent.putExtra("url", bean.getForward_large_img());
							mActivity.startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						Intent intent = new Intent(mActivity,
								ImageViewerActivity.class);
						intent.putExtra("url", bean.getForward_large_img());
						mActivity.startActivity(intent);
					}
				}
			});
			// Tapping anywhere else on the row opens WeiboDetailActivity with the whole bean as
			// the "bean" extra.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mActivity,
							WeiboDetailActivity.class);
					intent.putExtra("bean", bean);
					mActivity.startActivity(intent);
				}
			});
			// The forward, comment and praise areas get listeners with empty bodies, so taps there
			// are consumed and do not open the detail view.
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
	}

	/**
	 * Backs the user list shown when isDefaultStyle is false; rows are read straight from the list
	 * held here.
	 */
	private class WeiboUserListAdapter extends BaseAdapter {
		private List<WeiboUserBean> list;

		public WeiboUserListAdapter(List<WeiboUserBean> list) {
			this.list = list;
		}

		public void addMoreData(List<WeiboUserBean> more_list) {
			this.list.addAll(more_list);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return this.list.size();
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
				holder = new ViewHolder();
				convertView = View.inflate(mActivity,
						R.layout.weibo_list_item_layout2, null);

				holder.mUserImg = (ImageView) convertView
						.findViewById(R.id.user_img);
				holder.mUserName = (TextView) convertView
						.findViewById(R.id.user_name);
				holder.mBrief = (TextView) convertView.findViewById(R.id.brief);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final WeiboUserBean bean = list.get(position);
			holder.mUserName.setText(bean.getName());
			holder.mBrief.setText(bean.getDescription());
			// The avatar is loaded at 160 by 160 with no placeholder drawable, unlike the 80 by 80
			// avatar with a default image in the post list.
			ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(),
					holder.mUserImg, 160, 160);
			// The empty listener makes the row clickable but starts nothing.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
				}
			});
			return convertView;
		}
	}
}
