/*
 * Shows a pull-to-refresh list of show tickets as a grid, three posters per row, that opens a
 * detail screen on tap. On creation, any response cached under the list URL is drawn at once, and
 * then a network refresh is always scheduled 200 ms later. A successful fetch replaces the adapter
 * and overwrites the cache under the same URL key. ShowListAdapter keeps a flat list of beans but
 * reports one row per three beans, and each row fills up to three cells from that list.
 */
package com.zenbefen.android.wuxiwireless.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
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
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ShowBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.List;

public class ShowActivity extends BaseDetailActivity implements XListView.IXListViewListener {

	/**
	 * Created in initView, which onCreate calls before setListener and loadDataFromDB, so both can
	 * use it.
	 */
	private XListView mListView;
	/**
	 * Stays null until the first response parses; errorResponse uses that null to decide whether
	 * to show the failure layout.
	 */
	private ShowListAdapter adapter;
	private LayoutInflater mInflater;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content view must be in place before initBaseViews and initView look up their views.
		setContentView(R.layout.show_layout, false);
		mInflater = getLayoutInflater();
		initBaseViews();
		initView();
		setListener();
		loadDataFromDB();
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("演出");
	}

	private void initView() {
		mListView = (XListView) findViewById(R.id.show_xlistview);
		mListView.setXListViewListener(this);
	}

	private void setListener() {
		// Retry tap: hides the list and failure views, shows the request layout, then fetches from
		// the network again.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mListView.setVisibility(View.GONE);
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromNet();
			}
		});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	private void loadDataFromDB() {
		// The same key is used in loadDataFromNet, so the cache read here matches what that method
		// saves.
		String url = Util.getUrl("ticket.php", null);
		DBListBean show_listBean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// With no cached entry, nothing is drawn here and the screen waits for the network call
		// that onRefresh schedules.
		if (show_listBean != null) {
			// Shows the header spinner at a height of 60 density-scaled pixels while the cached
			// list is on screen; the network result later stops it.
			mListView.showRefreshProgress((int) (60 * Variable.DESITY));
			mListView.setRefreshTime(show_listBean.getSave_time());
			showDataToView(show_listBean.getData());
		}
		// Runs whether or not a cache hit occurred, so cached data is always followed by a fresh
		// fetch.
		onRefresh();
	}

	private void loadDataFromNet() {
		final String url = Util.getUrl("ticket.php", null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String response) {
						// Stops both header and footer indicators before the adapter is replaced.
						stopRefreshAndLoadMore();
						showDataToView(response);
						// Records the refresh time as the current epoch milliseconds in string
						// form, the same kind of value passed from getSave_time for cached data.
						mListView.setRefreshTime(System.currentTimeMillis() + "");
						// Saves the raw response text, so the next launch's loadDataFromDB can
						// parse it the same way.
						Util.save(fdb, DBListBean.class, response, url);
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						// Drops the callback once the activity is closing, so no views or toasts
						// are touched after finishing.
						if (isFinishing()) {
							return;
						}
						stopRefreshAndLoadMore();
						// Only a screen with nothing drawn switches to the failure layout; if
						// cached data is showing, it stays and only a toast appears.
						if (adapter == null) {
							mListView.setVisibility(View.GONE);
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
						if (!Util.isConnected()) {
							showToast(getResources().getString(R.string.no_connection));
							return;
						}
						showToast(getResources().getString(R.string.error_connection));
					}
				});

	}

	private void loadMoreData() {
		// The offset is the adapter's current count, which for this adapter is a row count rather
		// than an item count.
		String url = Util.getUrl("item.php?offset=" + mListView.getAdapter().getCount(),null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@SuppressWarnings("unchecked")
					@Override
					public void successResponse(String response) {
						try {
							// Appends the parsed beans to the existing adapter's list; a parse
							// error is printed and leaves the list unchanged.
							List<ShowBean> more_data_list = (List<ShowBean>) JsonUtil.getShowBeanList(response);
							adapter.addMoreData(more_data_list);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {
					@Override
					public void errorResponse(String error) {
						if (isFinishing()) {
							return;
						}
						stopRefreshAndLoadMore();
						if (!Util.isConnected()) {
							showToast(getResources().getString(R.string.no_connection));
							return;
						}
						showToast(getResources().getString(R.string.error_connection));
					}
				});

	}

	@SuppressWarnings("unchecked")
	private void showDataToView(String response) {
		// Switches from the loading or failure views to the list before parsing, so the list
		// becomes visible even if parsing then fails.
		mListView.setVisibility(View.VISIBLE);
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			List<ShowBean> data_list = (List<ShowBean>) JsonUtil.getShowBeanList(response);
			// A new adapter is built on every full load, discarding any rows added through
			// addMoreData.
			adapter = new ShowListAdapter(data_list);
			mListView.setAdapter(adapter);
			// Pull-to-load-more is turned off after every full load, so onLoadMore is not
			// triggered from the footer.
			mListView.setPullLoadEnable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onRefresh() {
		// A Handler built with no Looper binds to the calling thread's looper, so the fetch runs
		// on the thread that called onRefresh, 200 ms later.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadDataFromNet();
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onLoadMore() {
		// Same 200 ms deferral as onRefresh, but for paging.
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				loadMoreData();
			}
		};
		handler.sendEmptyMessageDelayed(0, 200);
	}

	private void stopRefreshAndLoadMore() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * Packs a flat bean list into rows of three cells, sharing one LayoutParams object among every
	 * cell.
	 */
	private class ShowListAdapter extends BaseAdapter {

		private List<ShowBean> data_list;
		private LinearLayout.LayoutParams params;

		public ShowListAdapter(List<ShowBean> data_list) {
			this.data_list = data_list;
			// Cell width is the screen width minus 120 density units, divided by three, and height
			// is width / 0.7; for example, WIDTH 720 and DESITY 2 give (720 - 240) / 3 = 160 wide
			// and (int)(228.57) = 228 tall.
			int width = (int) ((Variable.WIDTH - 120 * Variable.DESITY) / 3);
			params = new LinearLayout.LayoutParams(width, (int)(width/0.7));
			params.leftMargin = (int)(10 * Variable.DESITY);
			params.rightMargin = (int)(10 * Variable.DESITY);
			params.topMargin = (int)(10 * Variable.DESITY);
			params.gravity = Gravity.CENTER;
		}
		
		public void addMoreData(List<ShowBean> more_data_list) {
			// Mutates the list passed to the constructor, then asks the list to rebind, so
			// getCount sees the new size.
			data_list.addAll(more_data_list);
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Ceiling of size / 3: 7 beans give 7 / 3 + 1 = 3 rows, 6 beans give 2 rows, and 0
			// beans give 0 rows.
			return (data_list.size()%3 == 0) ?(data_list.size()/3):(data_list.size()/3 +1) ;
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
			// Inflates and caches child views only for a new row; recycled rows reuse the holder
			// stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.show_list_item_layout,
						null);
				holder.mLayout1 = (LinearLayout) convertView
						.findViewById(R.id.layout1);
				holder.mLayout2 = (LinearLayout) convertView
						.findViewById(R.id.layout2);
				holder.mLayout3 = (LinearLayout) convertView
						.findViewById(R.id.layout3);
				holder.layout1 = (RelativeLayout) convertView
						.findViewById(R.id.show_layout1);
				holder.layout2 = (RelativeLayout) convertView
						.findViewById(R.id.show_layout2);
				holder.layout3 = (RelativeLayout) convertView
						.findViewById(R.id.show_layout3);
				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.show_img1);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.show_img2);
				holder.imageView3 = (ImageView) convertView
						.findViewById(R.id.show_img3);
				holder.show_name1 = (TextView) convertView
						.findViewById(R.id.show_name1);
				holder.show_name2 = (TextView) convertView
						.findViewById(R.id.show_name2);
				holder.show_name3 = (TextView) convertView
						.findViewById(R.id.show_name3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			// Applied on every bind so each of the three cells gets the computed size and margins.
			holder.layout1.setLayoutParams(params);
			holder.layout2.setLayoutParams(params);
			holder.layout3.setLayoutParams(params);
			
			final int index1 = position * 3;
			final int index2 = position * 3 + 1;
			final int index3 = position * 3 + 2;
			// True only for a partial last row. With 7 beans, row 2 equals 7 / 3 and the remainder
			// is 1, so only index 6 is filled. When size is a multiple of 3, getCount never
			// reaches size / 3, so every row takes the full branch.
			if (position == data_list.size() / 3) {
				if (data_list.size() % 3 == 1) {
					holder.mLayout1.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the empty cells' space, so the remaining
					// cells keep their column positions.
					holder.mLayout2.setVisibility(View.INVISIBLE);
					holder.mLayout3.setVisibility(View.INVISIBLE);
					final ShowBean bean1 = data_list.get(index1);
					holder.show_name1.setText(bean1.getTitle());
					ImageLoaderUtil.loadingImg(mContext, bean1.getImgUrl(), holder.imageView1, 210, 300);
					// Listeners are reset on every bind because rows are recycled; each one
					// captures the bean for this position and passes its id to the detail screen.
					holder.mLayout1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowActivity.this,ShowDetailActivity.class);
							intent.putExtra("id", bean1.getId());
							startActivity(intent);
						}
					});
				} else if (data_list.size() % 3 == 2) {
					holder.mLayout1.setVisibility(View.VISIBLE);
					holder.mLayout2.setVisibility(View.VISIBLE);
					holder.mLayout3.setVisibility(View.INVISIBLE);
					final ShowBean bean1 = data_list.get(index1);
					final ShowBean bean2 = data_list.get(index2);
					holder.show_name1.setText(bean1.getTitle());
					holder.show_name2.setText(bean2.getTitle());
					ImageLoaderUtil.loadingImg(mContext, bean1.getImgUrl(), holder.imageView1, 210, 300);
					ImageLoaderUtil.loadingImg(mContext, bean2.getImgUrl(), holder.imageView2, 210, 300);
					holder.mLayout1.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowActivity.this,ShowDetailActivity.class);
							intent.putExtra("id", bean1.getId());
							startActivity(intent);
						}
					});
					holder.mLayout2.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							Intent intent = new Intent(ShowActivity.this,ShowDetailActivity.class);
							intent.putExtra("id", bean2.getId());
							startActivity(intent);
						}
					});
				}
			} else {
				// Full row: all three indexes are in range, because position is less than size /
				// 3.
				holder.mLayout1.setVisibility(View.VISIBLE);
				holder.mLayout2.setVisibility(View.VISIBLE);
				holder.mLayout3.setVisibility(View.VISIBLE);
				final ShowBean bean1 = data_list.get(index1);
				final ShowBean bean2 = data_list.get(index2);
				final ShowBean bean3 = data_list.get(index3);
				holder.show_name1.setText(bean1.getTitle());
				holder.show_name2.setText(bean2.getTitle());
				holder.show_name3.setText(bean3.getTitle());
				ImageLoaderUtil.loadingImg(mContext, bean1.getImgUrl(), holder.imageView1, 210, 300);
				ImageLoaderUtil.loadingImg(mContext, bean2.getImgUrl(), holder.imageView2, 210, 300);
				ImageLoaderUtil.loadingImg(mContext, bean3.getImgUrl(), holder.imageView3, 210, 300);
				holder.mLayout1.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowActivity.this,ShowDetailActivity.class);
						intent.putExtra("id", bean1.getId());
						startActivity(intent);
					}
				});
				holder.mLayout2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowActivity.this,ShowDetailActivity.class);
						intent.putExtra("id", bean2.getId());
						startActivity(intent);
					}
				});
				holder.mLayout3.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShowActivity.this,ShowDetailActivity.class);
						intent.putExtra("id", bean3.getId());
						startActivity(intent);
					}
				});
			}

			return convertView;
		}

		/**
		 * Holds the three clickable containers, the three sized frames that receive params, and
		 * the image and title for each cell.
		 */
		class ViewHolder {
			LinearLayout mLayout1;
			LinearLayout mLayout2;
			LinearLayout mLayout3;
			RelativeLayout layout1;
			RelativeLayout layout2;
			RelativeLayout layout3;
			ImageView imageView1;
			ImageView imageView2;
			ImageView imageView3;
			TextView show_name1;
			TextView show_name2;
			TextView show_name3;
		}

	}
}
