/*
 * Shows the comments for one piece of content as a single list, with hot comments first and newest
 * comments below them, loaded page by page through the pull-to-refresh list. Every request
 * identifies the content either by cmid alone or, when cmid is empty, by content id with module
 * and app ids, and the compose screen, votes and reports use the same choice. A refresh fetches
 * hot comments first and then, on success or failure, asks for the first page of new comments,
 * which are appended after any hot rows in commentList. Tapping a row offers reply or report, and
 * votes made here are remembered in zan_ids so voted rows show as disabled.
 */
package com.zenbefen.android.wuxiwireless.comment;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.CommentBean;
import com.zenbefen.android.library.basewx.bean.ReasonBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.component.RoundImageView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives refresh and load-more callbacks from XListView, plus clicks on the compose button and
 * the failure layout.
 */
public class CommentListActivity extends BaseDetailActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	public static final String TAG = "CommentListActivity";

	private TextView commentImageView;
	private XListView commentListView;

	/**
	 * Content identity taken from the launching intent; an empty cmid means id, mod_id and app_id
	 * identify the content instead.
	 */
	private String id, mod_id, app_id, cmid, content_title;

	private CommentListAdapter commentAdapter;
	private Handler mHandler = new Handler();
	/**
	 * Holds hot rows followed by new rows, and the adapter reads it by position; the synchronized
	 * wrapper locks each single call, not sequences such as clear then addAll.
	 */
	private List<CommentBean> commentList = Collections.synchronizedList(new LinkedList<CommentBean>());

	/**
	 * These keep the latest responses: the adapter uses their sizes to place section headers, and
	 * onLoadMore subtracts hot_list's size to get the offset.
	 */
	private List<CommentBean> hot_list;
	private List<CommentBean> new_list;
	private View emptyView;

	/**
	 * Ids voted on in this screen, each followed by a comma, for example "12,57,".
	 */
	private StringBuffer zan_ids = new StringBuffer();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requires the intent to carry a Bundle under "extra"; if that bundle is missing, initData
		// throws on bundle.getString.
		initData();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.comment_list_layout, false);
		initBaseViews();
		getViews();
		setListeners();
		// Fetched once at creation so reasons are ready when a report is chosen; showReportDailog
		// does nothing while they are absent.
		getReportReasonList();
		// Paired with the unregister call in onDestroy.
		LoginUtil.getInstance().registerReceiver(mContext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads from the hot list on every resume, both the first one after onCreate and each
		// return from another screen such as the compose screen.
		loadHotCommentList();
	}

	public void getViews() {
		commentImageView = (TextView) findViewById(R.id.comment_img);
		commentListView = (XListView) findViewById(R.id.comment_list);

		View view = new View(this);
		// The footer height scales with Variable.DESITY, for example 100 pixels at a density of 2.
		view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				(int) (50 * Variable.DESITY)));
		commentListView.addFooterView(view);

		// The empty view is added to the list's parent at Variable.WIDTH by Variable.HEIGHT. It is
		// hidden before each load and becomes the list's empty view only after a successful
		// new-comments response.
		emptyView = View.inflate(mContext, R.layout.empty, null);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(Variable.WIDTH, Variable.HEIGHT);
		((ViewGroup) commentListView.getParent()).addView(emptyView, params);
		commentListView.setEmptyView(mLoadingFailureLayout);
		commentAdapter = new CommentListAdapter();
		commentListView.setAdapter(commentAdapter);
		// Load-more stays off until a page of new comments fills Variable.DEFAULT_COUNT.
		commentListView.setPullLoadEnable(false);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("评论");
	}

	private void initData() {
		Bundle bundle = getIntent().getBundleExtra("extra");
		this.id = bundle.getString("id");
		this.cmid = bundle.getString("cmid");
		this.mod_id = bundle.getString("mod_uniqueid");
		this.app_id = bundle.getString("app_uniqueid");
		this.content_title = bundle.getString("content_title");
	}

	/**
	 * 获取举报理由列表
	 */
	private void getReportReasonList() {
		String url = Util.getUrl("report_reason", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String response) {
				if (Util.isValidData(response)) {
					// report_list is replaced only on a valid response; otherwise it stays null
					// and reporting stays unavailable.
					report_list = JsonUtil.getCommentReasonList(response);
				}
			}
		}, null);
	}

	private ArrayList<ReasonBean> report_list;

	public void setListeners() {
		commentListView.setXListViewListener(this);
		commentImageView.setOnClickListener(this);
		mLoadingFailureLayout.setOnClickListener(this);
	}

	private void loadHotCommentList() {
		// Offline only shows a toast; the request below is still made.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(cmid)) {
			map.put("cid", id);
			map.put("mod_uniqueid", mod_id);
			map.put("app_uniqueid", app_id);
		} else {
			map.put("cmid", cmid);
		}
		map.put("hot_comment", "2");
		String url = Util.getUrl("comment.php?", map);
		// While loading, the request layout serves as the list's empty view, and the failure and
		// empty views are hidden.
		mLoadingFailureLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		commentListView.setEmptyView(mRequestLayout);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Whatever this response holds, hot_list is reset and the first page of new
				// comments is requested; loadCommentList reads hot_list in its own callback to
				// choose between clearing and appending.
				hot_list = null;
				loadCommentList(0);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				commentListView.stopLoadMore();
				commentListView.stopRefresh();
				if (Util.isValidData(response)) {
					hot_list = JsonUtil.getCommentBeanList(response);
					if (hot_list != null && hot_list.size() > 0) {
						// Only a non-empty hot list replaces the rows; otherwise old rows stay
						// until the new-comments response clears them.
						commentList.clear();
						commentListView.setRefreshTime(System.currentTimeMillis() + "");
						commentList.addAll(hot_list);
						commentAdapter.notifyDataSetChanged();
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				// On failure the hot rows are dropped, and new comments still load from offset 0.
				hot_list = null;
				loadCommentList(0);
			}
		});
	}

	/**
	 * offset is the number of newest comments already shown, hot comments excluded (see onLoadMore).
	 */
	private void loadCommentList(final int offset) {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(cmid)) {
			map.put("cid", id);
			map.put("mod_uniqueid", mod_id);
			map.put("app_uniqueid", app_id);
		} else {
			map.put("cmid", cmid);
		}
		map.put("offset", offset + "");
		String url = Util.getUrl("comment.php?", map);
		mLoadingFailureLayout.setVisibility(View.GONE);
		emptyView.setVisibility(View.GONE);
		commentListView.setEmptyView(mRequestLayout);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				Util.d(TAG, "CommentListActivity  response success body = " + response);
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				// After a successful response, an empty list shows emptyView instead of the
				// loading or failure layout.
				commentListView.setEmptyView(emptyView);
				commentListView.stopLoadMore();
				commentListView.stopRefresh();
				if (Util.isValidData(response)) {
					new_list = JsonUtil.getCommentBeanList(response);
					if (new_list != null && new_list.size() > 0) {
						// The list is cleared only for a first page with no hot rows; otherwise
						// new rows are appended. With 3 hot rows and offset 0, ten new rows give
						// 13 rows in all.
						if (offset == 0 && (hot_list == null || hot_list.size() == 0)) {
							commentList.clear();
							commentListView.setRefreshTime(System.currentTimeMillis() + "");
						}
						commentList.addAll(new_list);
						commentAdapter.notifyDataSetChanged();
						// A page shorter than Variable.DEFAULT_COUNT is treated as the last page
						// and turns load-more off, while a full page turns it on.
						if (new_list.size() < Variable.DEFAULT_COUNT) {
							commentListView.setPullLoadEnable(false);
						} else {
							commentListView.setPullLoadEnable(true);
						}
					}
				} else {
					// When the response fails Util.isValidData and Util.isEmpty holds, only pages
					// after the first show the no-more-comments toast.
					if (Util.isEmpty(response)) {
						if (offset != 0) {
							showToast("没有更多评论");
						}
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				Util.d(TAG, "CommentListActivity  response failure body = " + error);
				commentListView.stopLoadMore();
				commentListView.stopRefresh();
				mRequestLayout.setVisibility(View.GONE);
				emptyView.setVisibility(View.GONE);
				// On failure the failure layout becomes the empty view, and clicking it in onClick
				// restarts loading from the hot list.
				commentListView.setEmptyView(mLoadingFailureLayout);
				showToast(R.string.error_connection);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_failure_layout:
			loadHotCommentList();
			break;
		case R.id.comment_img:
			// Null fid and uid_reply keep both reply keys out of the bundle.
			createComment(null, null);
			break;
		case R.id.detail_header_left:
			goBack();
			break;
		}
	}

	/**
	 * Passes the same content identity the list uses; fid and uid_reply are added only when
	 * non-empty, as they are for a reply chosen in onCommentItemClick.
	 */
	private void createComment(String fid, String uid_reply) {
		Intent it = new Intent(this, CreateCommentActivity.class);
		Bundle bundle = new Bundle();
		if (TextUtils.isEmpty(cmid)) {
			bundle.putString("id", id);
			bundle.putString("content_title", content_title);
			bundle.putString("app_uniqueid", app_id);
			bundle.putString("mod_uniqueid", mod_id);
		} else {
			bundle.putString("cmid", cmid);
		}
		if (!TextUtils.isEmpty(fid)) {
			bundle.putString("fid", fid);
		}
		if (!TextUtils.isEmpty(uid_reply)) {
			bundle.putString("uid_reply", uid_reply);
		}
		it.putExtra("extra", bundle);
		startActivity(it);
	}

	@Override
	public void onRefresh() {
		loadHotCommentList();
	}

	@Override
	public void onLoadMore() {
		// Leaves out the hot rows, so with 3 hot rows and 10 new rows the next offset is 10.
		loadCommentList(commentList.size() - (hot_list == null ? 0 : hot_list.size()));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (commentList != null) {
			commentList.clear();
		}
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	class CommentListAdapter extends BaseAdapter {

		/**
		 * One animation instance is shared by all rows for the vote feedback.
		 */
		Animation anim = AnimationUtils.loadAnimation(mContext, R.anim.zan_scale);

		public CommentListAdapter() {

		}

		@Override
		public int getCount() {

			return commentList.size();
		}

		@Override
		public Object getItem(int position) {

			return commentList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(CommentListActivity.this, R.layout.comment_list_item, null);

				holder.mCommentTopLayout = (LinearLayout) convertView.findViewById(R.id.comment_top_layout);
				holder.mCommentTopText = (TextView) convertView.findViewById(R.id.comment_top_text);

				holder.mCommentzanImg = (ImageView) convertView.findViewById(R.id.comment_zan_img);
				holder.mCommentzanNum = (TextView) convertView.findViewById(R.id.comment_zan_num);
				holder.mCommentavatar = (RoundImageView) convertView.findViewById(R.id.comment_avatar);
				holder.mCommentItemName = (TextView) convertView.findViewById(R.id.comment_item_name);
				holder.mCommentItemTime = (TextView) convertView.findViewById(R.id.comment_item_time);
				holder.mCommentItemPre = (TextView) convertView.findViewById(R.id.comment_item_pre);
				holder.mCommentItemContent = (TextView) convertView.findViewById(R.id.comment_item_content);
				holder.mCommentTopMark = (TextView) convertView.findViewById(R.id.comment_top_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final CommentBean bean = commentList.get(position);
			// This one fixed user name is shown as the app name followed by a fixed suffix.
			if ("Android客户端".equals(bean.getUserName())) {
				holder.mCommentItemName.setText(getString(R.string.app_name_incode) + "Android用户");
			} else {
				holder.mCommentItemName.setText(bean.getUserName());
			}

			// hot_size marks where the newest section begins. With 3 hot rows, row 0 gets the hot
			// header and row 3 gets the newest header; with no hot rows, row 0 gets the newest
			// header.
			final int hot_size = hot_list == null ? 0 : hot_list.size();
			int start_new_size = hot_size == 0 ? 0 : hot_size;
			if (hot_size > 0 && position == 0) {
				holder.mCommentTopLayout.setVisibility(View.VISIBLE);
				holder.mCommentTopText.setText("热门评论");
				holder.mCommentTopMark.setBackgroundResource(R.drawable.comment_item_top_red_mark);
			} else if (new_list != null && new_list.size() > 0 && position == start_new_size) {
				holder.mCommentTopLayout.setVisibility(View.VISIBLE);
				holder.mCommentTopText.setText("最新评论");
				holder.mCommentTopMark.setBackgroundResource(R.drawable.comment_item_top_blue_mark);
			} else {
				holder.mCommentTopLayout.setVisibility(View.GONE);
			}

			// getPubTime is in seconds and is scaled to milliseconds, and a non-numeric value
			// throws NumberFormatException. A formatted time starting with "0" is replaced by the
			// fixed text 刚刚.
			String time = Util.getRefrshTime(Long.parseLong(bean.getPubTime()) * 1000);
			if (!TextUtils.isEmpty(time) && time.trim().startsWith("0")) {
				time = "刚刚";
			}
			holder.mCommentItemTime.setText(time);
			holder.mCommentItemContent.setText(bean.getContent());

			ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), holder.mCommentavatar,
					R.drawable.user_icon_info_avatar_default, Util.toDip(40), Util.toDip(40));

			// When the comment quotes another, the quoted user name is shown in bold before the
			// quoted text; setText("") clears text left by a recycled row before the appends.
			if (!Util.isEmpty(bean.getOri_content())) {

				holder.mCommentItemPre.setText("");
				SpannableString spann = new SpannableString(bean.getOri_username() + ":");
				spann.setSpan(new StyleSpan(Typeface.BOLD), 0, spann.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				holder.mCommentItemPre.append(spann);

				holder.mCommentItemPre.append(bean.getOri_content());
				holder.mCommentItemPre.setVisibility(View.VISIBLE);
			} else {
				holder.mCommentItemPre.setVisibility(View.GONE);
			}
			// A missing vote count shows as 0.
			holder.mCommentzanNum.setText(Util.isEmpty(bean.getUseful()) ? "0" : bean.getUseful());

			// Listeners are set again on every bind so that they capture this row's bean and
			// holder, not those of an earlier row that used the recycled view.
			holder.mCommentzanImg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onZanItemClick(CommentListAdapter.this, bean, holder);
				}
			});
			holder.mCommentzanNum.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onZanItemClick(CommentListAdapter.this, bean, holder);
				}
			});

			// zan_ids is a comma-joined list, each id followed by a comma; a whole id is matched.
			if (("," + zan_ids).contains("," + bean.getId() + ",")) {
				holder.mCommentzanImg.setEnabled(false);
				holder.mCommentzanImg.setImageResource(R.drawable.comment_zaned);
				holder.mCommentzanNum.setTextColor(0xFF23AEE6);
			} else {
				holder.mCommentzanImg.setEnabled(true);
				holder.mCommentzanImg.setImageResource(R.drawable.comment_zan);
				holder.mCommentzanNum.setTextColor(0xFF999999);
			}
			// A tap anywhere else on the row opens the reply and report dialog.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onCommentItemClick(bean);
				}
			});
			return convertView;
		}

		/**
		 * Without a token, the vote waits for login; after login, or at once, it records the vote,
		 * adds one to the shown count locally and redraws the list. A useful value of "4" becomes
		 * "5", and an empty one becomes "1".
		 */
		private void onZanItemClick(final BaseAdapter adapter, final CommentBean bean, final ViewHolder holder) {
			if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
				LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
					@Override
					public void loginCallBack(Context mContext) {
						clickZanAction(bean.getId());
						bean.setUseful((Integer.parseInt(Util.isEmpty(bean.getUseful()) ? "0" : bean.getUseful()) + 1)
								+ "");
						holder.mCommentzanImg.startAnimation(anim);
						adapter.notifyDataSetChanged();
					}
				});
			} else {
				clickZanAction(bean.getId());
				bean.setUseful((Integer.parseInt(Util.isEmpty(bean.getUseful()) ? "0" : bean.getUseful()) + 1) + "");
				holder.mCommentzanImg.startAnimation(anim);
				adapter.notifyDataSetChanged();
			}
		}
	}

	private void clickZanAction(String comment_id) {
		// The id is recorded before the request, so the row shows as voted whatever the server
		// replies; the request has no listeners.
		zan_ids.append(comment_id + ",");
		HashMap<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(cmid)) {
			map.put("CONTENT_ID", id);
			map.put("mod_uniqueid", mod_id);
			map.put("app_uniqueid", app_id);
		} else {
			map.put("cmid", cmid);
		}
		map.put("id", comment_id);
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		String url = Util.getUrl("comment_vote", map);
		mDataRequestUtil.request(url, null, null);
	}

	static class ViewHolder {
		TextView mCommentTopText;
		LinearLayout mCommentTopLayout;
		RoundImageView mCommentavatar;
		TextView mCommentItemName;
		TextView mCommentItemTime;
		TextView mCommentItemContent;
		TextView mCommentItemPre;
		TextView mCommentTopMark;
		TextView mCommentzanNum;
		ImageView mCommentzanImg;
	}

	/**
	 * A new dialog is built on each tap, and both of its actions dismiss it.
	 */
	private void onCommentItemClick(final CommentBean bean) {
		View childView = LayoutInflater.from(mContext).inflate(R.layout.comment_item_dialog, null);
		LinearLayout replay_layout = (LinearLayout) childView.findViewById(R.id.replay_layout);
		LinearLayout report_layout = (LinearLayout) childView.findViewById(R.id.report_layout);

		// The dialog is 90% of Variable.WIDTH wide, for example 648 when the width is 720.
		final Dialog dialog = CustomAlert.showAlert(mContext, childView, true, (int) (Variable.WIDTH * 0.9), 0);
		replay_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A reply passes the comment id as fid and its author's member id as uid_reply.
				createComment(bean.getId(), bean.getMemberId());
				dialog.dismiss();
			}
		});

		report_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reporting needs a token; without one, login runs first and the reason dialog
				// opens in the login callback.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {

						@Override
						public void loginCallBack(Context mContext) {
							showReportDailog(bean.getTablename(), bean.getMemberId(), bean.getId());
							dialog.dismiss();
						}
					});
				} else {
					showReportDailog(bean.getTablename(), bean.getMemberId(), bean.getId());
					dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Reason labels are built from report_list on first use, in the same order, so a chosen index
	 * maps back to report_list.
	 */
	private String[] items;

	private void showReportDailog(final String tableName, final String userId, final String comment_id) {
		// Returns without any message when the reasons never loaded or came back empty.
		if (report_list == null || report_list.size() == 0) {
			return;
		}
		if (items == null) {
			items = new String[report_list.size()];
			int size = report_list.size();
			for (int i = 0; i < size; i++) {
				items[i] = report_list.get(i).getReason();
			}
		}
		CustomAlert.showAlert(mContext, "请选择举报理由", items, null, new CustomAlert.OnAlertSelectId() {
			@Override
			public void onClick(int whichButton) {
				// Ignores any index past the end of the reason list.
				if (whichButton < report_list.size()) {
					sendReport(tableName, userId, report_list.get(whichButton).getReason_id(), comment_id);
				}
			}
		});
	}

	private void sendReport(String tableName, String userId, String reasonId, String comment_id) {
		Map<String, String> map = new HashMap<String, String>();
		if (TextUtils.isEmpty(cmid)) {
			map.put("cid", id);
			map.put("mod_uniqueid", mod_id);
			map.put("app_uniqueid", app_id);
		} else {
			map.put("cmid", cmid);
		}
		map.put("tablename", tableName);
		map.put("comment_id", comment_id);
		map.put("user_id", userId);
		map.put("reason_id", reasonId);
		map.put("access_token", Variable.SETTING_USER_TOKEN);
		String url = Util.getUrl("comment_report", map);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Shows the server's result text as a toast; a body that does not parse as JSON
				// shows nothing.
				if (Util.isValidData(response)) {
					try {
						JSONObject json = new JSONObject(response);
						String result = JsonUtil.parseJsonBykey(json, "result");
						showToast(result);
					} catch (JSONException e) {
					}
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				showToast("举报失败");
			}
		});
	}
}
