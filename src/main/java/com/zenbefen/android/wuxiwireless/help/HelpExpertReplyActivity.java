/*
 * Shows a paged list of replies for one account, whose id arrives as the "id" intent extra.
 * getData fetches the first page of ten, caches the raw response in the local database keyed by
 * its URL, and falls back to that cache when the request fails. Pull-up loading asks for the next
 * page, using the adapter's current row count as the offset, and appends the rows. parseData turns
 * the JSON array into HelpListBean rows for both paths, and tapping a row opens HelpDetailActivity
 * with that row's id.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HelpListBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpExpertReplyActivity extends BaseDetailActivity {
	private XListView mListView;
	private List<HelpListBean> items;
	private MyAdapter adapter;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before getData builds its URL; a missing extra puts the text "null" into
		// account_id.
		id = getIntent().getStringExtra("id");
		setContentView(R.layout.help_expert, false);
		initBaseViews();
		// getViews must run before setListeners, which dereferences mListView and
		// mLoadingFailureLayout.
		getViews();
		setListeners();
		getData();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("他的回答");
	}

	public void getViews() {
		mListView = (XListView) findViewById(R.id.list_view);
		// These layouts are inherited fields that are bound here to views from this screen's
		// layout.
		mRequestLayout = (LinearLayout) findViewById(R.id.request_layout);
		mLoadingFailureLayout = (LinearLayout) findViewById(R.id.loading_failure_layout);

	}

	public void setListeners() {
		mListView.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				getData();
			}

			@Override
			public void onLoadMore() {
				getMoreData();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(HelpExpertReplyActivity.this, HelpDetailActivity.class);
				// The id parameter shadows the account id field; it is the value from
				// MyAdapter.getItemId, the parsed id of the tapped reply.
				intent.putExtra("id", id + "");
				startActivity(intent);

			}
		});

		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retrying swaps the failure view back to the loading view before refetching.
				mLoadingFailureLayout.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				getData();
			}
		});

	}

	private void getData() {
		// Being offline only shows a toast; the request still runs, so the error path can still
		// show cached data.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		final String url = Util.getUrl("seekhelp_account_show_reply.php?count=10&account_id=" + id, null);
		Log.d("wuxi", "url = " + url);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// Only valid responses are cached and shown; otherwise the old list stays and the
				// loading view is simply hidden.
				if (Util.isValidData(response)) {
					Util.save(fdb, DBListBean.class, response, url);
					setData(response, System.currentTimeMillis() + "");
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mRequestLayout.setVisibility(View.GONE);
				mListView.stopRefresh();
				// Offline users already got the no-connection toast, so this one only shows when a
				// network exists.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				// Looks up the cache with the same URL string used as the key when saving.
				DBListBean dbListBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
				if (dbListBean == null) {
					mLoadingFailureLayout.setVisibility(View.VISIBLE);
				} else {
					setData(dbListBean.getData(), dbListBean.getSave_time());
				}
			}
		});

	}

	private void getMoreData() {
		// Without an adapter no first page was ever shown, so there is no offset to continue from.
		if (adapter == null) {
			return;
		}

		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		// For example, after ten rows are loaded the offset is 10, asking for rows 10 to 19.
		final String url = Util.getUrl("seekhelp_account_show_reply.php?count=10&account_id=" + id + "&offset=" + adapter.getCount(), null);
		Log.d("wuxi", "url = " + url);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mListView.stopLoadMore();
				List<HelpListBean> itemss = parseData(response);
				if (Util.isValidData(response)) {
					if (itemss != null && itemss.size() > 0) {
						adapter.addAll(itemss);
						// A page of 1 to 4 rows turns further loading off, while 5 or more leaves
						// it on.
						if (itemss.size() < 5)
							mListView.setPullLoadEnable(false);
						else
							mListView.setPullLoadEnable(true);
					} else {
						mListView.setPullLoadEnable(false);
					}
				} else {
					mListView.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				mListView.stopLoadMore();
				// After any failure, loading more stays off until setData turns it back on.
				mListView.setPullLoadEnable(false);
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}

	private List<HelpListBean> parseData(String data) {
		// Never returns null; malformed JSON yields the rows parsed before the error, possibly
		// none.
		List<HelpListBean> helplistitems = new ArrayList<HelpListBean>();
		try {

			JSONArray array = new JSONArray(data);
			int len = array.length();
			for (int i = 0; i < len; i++) {
				JSONObject object = array.getJSONObject(i);
				HelpListBean help = new HelpListBean();
				help.setId(JsonUtil.parseJsonBykey(object, "id"));
				help.setAccount_name(JsonUtil.parseJsonBykey(object, "name"));
				help.setTitle(JsonUtil.parseJsonBykey(object, "title"));
				// The reply text is stored in the create_time field, and getView shows it in the
				// reply view.
				help.setCreate_time(JsonUtil.parseJsonBykey(object, "reply_content"));

				try {
					JSONObject header_img_object = object.getJSONObject("avatar");
					StringBuilder builder = new StringBuilder();
					// The four avatar parts are joined with no separators added. A missing or
					// malformed avatar leaves the avatar unset but still keeps the row.
					builder.append(JsonUtil.parseJsonBykey(header_img_object, "host")).append(JsonUtil.parseJsonBykey(header_img_object, "dir"))
							.append(JsonUtil.parseJsonBykey(header_img_object, "filepath")).append(JsonUtil.parseJsonBykey(header_img_object, "filename"));
					help.setMember_avatar(builder.toString());
				} catch (Exception e) {
				}
				helplistitems.add(help);
			}
		} catch (Exception e) {
		}
		return helplistitems;
	}

	private void setData(String data, String savetime) {
		mListView.setRefreshTime(savetime);
		// The adapter is built on this same list, so later appends through addAll grow items too.
		items = parseData(data);
		// An empty parse keeps the previous adapter and the previous pull-load state.
		if (items != null && items.size() > 0) {
			adapter = new MyAdapter(items);
			mListView.setAdapter(adapter);
			// Fewer rows than the requested count of 10 means no further page exists.
			if (items.size() < 10)
				mListView.setPullLoadEnable(false);
			else
				mListView.setPullLoadEnable(true);
		}
	}

	private class MyAdapter extends BaseAdapter {
		private List<HelpListBean> list;

		public MyAdapter(List<HelpListBean> items) {
			this.list = items;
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
			// The reply id must be a decimal string; this value becomes the id that onItemClick
			// receives.
			return Long.parseLong(list.get(position).getId());
		}

		public void addAll(List<HelpListBean> items) {
			list.addAll(items);
			notifyDataSetChanged();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup arg2) {
			// Recycled rows reuse the ViewHolder stored in their tag, so the inflate and lookups
			// only run for new rows.
			ViewHolder vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = HelpExpertReplyActivity.this.getLayoutInflater().inflate(R.layout.help_expert_reply_list_item, null);
				vh.header = (ImageView) convertView.findViewById(R.id.item_header);
				vh.name = (TextView) convertView.findViewById(R.id.item_name);
				vh.title = (TextView) convertView.findViewById(R.id.item_title);
				vh.reply = (TextView) convertView.findViewById(R.id.item_reply);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			HelpListBean item = list.get(position);
			vh.name.setText(item.getAccount_name());
			ImageLoaderUtil.loadingImg(mContext, item.getMember_avatar(), vh.header, R.drawable.info_user_avatar);
			vh.title.setText(item.getTitle());
			vh.reply.setText(item.getCreate_time());

			return convertView;
		}
	}

	static class ViewHolder {
		ImageView header;
		TextView name, title, reply;
	}

}
