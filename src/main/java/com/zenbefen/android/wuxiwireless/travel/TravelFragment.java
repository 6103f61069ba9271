/*
 * Shows travel areas as rows of up to three tappable cards, each opening TravelDetailActivity with
 * that item's id and name. After the view is built, a delayed load first shows any copy cached in
 * fdb under the travel_area.php URL, then always asks the network for fresh data. A successful
 * response is cached and rebuilds the adapter; a failure shows a toast and, if nothing was ever
 * shown, the retry layout. Load-more requests the next page with an offset equal to the items
 * already held and appends it to the same list the adapter draws from.
 */
package com.zenbefen.android.wuxiwireless.travel;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.TravelBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class TravelFragment extends BaseFragment implements
		XListView.IXListViewListener {

	/**
	 * Items parsed by the last full load. The adapter stores this same list object, so pages
	 * appended through addMoreData also grow it, and its size becomes the next load-more offset.
	 */
	ArrayList<TravelBean> data_list;
	private TravelAdapter adapter;
	private XListView mListView;
	private List<String> displayedImages = Collections
			.synchronizedList(new LinkedList<String>());

	public TravelFragment() {
	}

	public TravelFragment(String title) {
		super(title);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Kept from getContentView so the adapter can inflate row views; it is set before any adapter
	 * exists.
	 */
	private LayoutInflater mInflater;

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.travel_layout, null);
		initBaseViews();
		// mListView must be found here before loadDataDelay runs, because every load path calls
		// methods on it.
		initView();
		setListener();
		// Loading is posted with a delay, so it runs after this view has been returned.
		loadDataDelay();
		return mContentView;
	}

	private void initView() {
		mListView = (XListView) mContentView.findViewById(R.id.travel_xlistview);
		mListView.setXListViewListener(this);
	}

	private void setListener() {
		// Retry: restarts the network load and swaps the failure layout for the request layout.
		mLoadingFailureLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataFromNet();
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Shows the cached copy, if any, with its saved time as the refresh time, then starts a
	 * network refresh.
	 */
	private void loadDataFromDB() {
		final String url = Util.getUrl("travel_area.php", null);
		DBListBean object = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// On a cache miss nothing is drawn, and the list stays empty until the network answers.
		if (object != null) {
			try {
				mListView.showRefreshProgress((int) (60 * Variable.DESITY));
				setDataToView(object.getData(), object.getSave_time());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// The network refresh starts whether or not the cache had data.
		onRefresh();
	}

	private void loadDataFromNet() {
		final String url = Util.getUrl("travel_area.php", null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String t) {
						try {
							// The response is cached under the same URL key that loadDataFromDB
							// reads, so the next start shows it at once.
							Util.save(fdb, DBListBean.class, t, url);
							// The current time in milliseconds, as a string, becomes the list's
							// refresh time.
							setDataToView(t,
									System.currentTimeMillis() + "");
							stopRefreshAndLoadMore();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						// The response can arrive after the fragment is detached; getResources
						// needs an attached fragment.
						if (getActivity() != null) {
							stopRefreshAndLoadMore();
							if (!Util.isConnected()) {
								showToast(getResources().getString(
										R.string.no_connection));
							} else {
								showToast(getResources().getString(
										R.string.error_connection));
							}
							// A null adapter means neither cached nor fresh data was ever shown,
							// so the retry layout is offered. Otherwise the earlier list stays on
							// screen.
							if (adapter == null) {
								mRequestLayout.setVisibility(View.GONE);
								mLoadingFailureLayout.setVisibility(View.VISIBLE);
							}
						}

					}
				});
	}

	private void loadDataMore() {
		// The offset is the count already held; with 20 items loaded, the request asks for
		// offset=20.
		String url = Util.getUrl("travel_area.php?offset=" + data_list.size(),
				null);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener() {

					@Override
					public void successResponse(String t) {
						try {
							ArrayList<TravelBean> more_data_list = JsonUtil
									.getTravelAreaList(t);
							// An empty page means there is nothing further, so pull-to-load is
							// switched off.
							if (more_data_list.size() == 0) {
								mListView.setPullLoadEnable(false);
							} else {
								adapter.addMoreData(more_data_list);
							}
							stopRefreshAndLoadMore();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener() {

					@Override
					public void errorResponse(String error) {
						if (getActivity() != null) {
							stopRefreshAndLoadMore();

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

	/**
	 * Hides both status layouts, parses the JSON and installs a brand-new adapter, so pages
	 * appended by load-more are replaced. If parsing throws, the layouts stay hidden and the
	 * previous adapter remains.
	 */
	private void setDataToView(String content, String refresh_time) {
		mRequestLayout.setVisibility(View.GONE);
		mLoadingFailureLayout.setVisibility(View.GONE);
		try {
			data_list = JsonUtil.getTravelAreaList(content);
			adapter = new TravelAdapter(data_list);
			mListView.setAdapter(adapter);
			mListView.setRefreshTime(refresh_time);
			// A first page shorter than Variable.DEFAULT_COUNT turns load-more off; a full page
			// turns it on.
			if (data_list.size() < Variable.DEFAULT_COUNT) {
				mListView.setPullLoadEnable(false);
			} else {
				mListView.setPullLoadEnable(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Lays the flat item list out as rows of three cells, computing which items belong to each row
	 * from its position.
	 */
	private class TravelAdapter extends BaseAdapter {

		private ArrayList<TravelBean> data_list;
		private LinearLayout.LayoutParams params;

		public TravelAdapter(ArrayList<TravelBean> data_list) {
			this.data_list = data_list;
			// Three cells with 10-unit side margins each use 60 units in margins, so the widths
			// fill the row. With Variable.WIDTH 1080 and Variable.DESITY 3: (1080 - 180) / 3 = 300
			// wide, 210 high.
			int width = (int) (Variable.WIDTH - 60 * Variable.DESITY) / 3;
			params = new LinearLayout.LayoutParams(width, (int) (width * 0.7));
			params.leftMargin = (int) (10 * Variable.DESITY);
			params.rightMargin = (int) (10 * Variable.DESITY);
			params.topMargin = (int) (10 * Variable.DESITY);
			params.gravity = Gravity.CENTER;
		}

		public void addMoreData(ArrayList<TravelBean> more_data_list) {
			data_list.addAll(more_data_list);
			notifyDataSetChanged();
		}

		// Each row holds up to three items
		@Override
		public int getCount() {
			// Rounds up: 7 items give 2 full rows plus 1, so 3 rows; 6 items give 2; 0 items give
			// 0.
			return data_list.size() % 3 == 0 ? data_list.size() / 3
					: data_list.size() / 3 + 1;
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
				convertView = mInflater.inflate(R.layout.travel_item_layout,
						null);
				holder.layout = (LinearLayout) convertView
						.findViewById(R.id.travel_layout);

				holder.mLayout1 = (LinearLayout) convertView
						.findViewById(R.id.layout1);
				holder.mLayout2 = (LinearLayout) convertView
						.findViewById(R.id.layout2);
				holder.mLayout3 = (LinearLayout) convertView
						.findViewById(R.id.layout3);

				holder.layout1 = (RelativeLayout) convertView
						.findViewById(R.id.travel_layout1);
				holder.layout2 = (RelativeLayout) convertView
						.findViewById(R.id.travel_layout2);
				holder.layout3 = (RelativeLayout) convertView
						.findViewById(R.id.travel_layout3);

				holder.imageView1 = (ImageView) convertView
						.findViewById(R.id.travel_img1);
				holder.imageView2 = (ImageView) convertView
						.findViewById(R.id.travel_img2);
				holder.imageView3 = (ImageView) convertView
						.findViewById(R.id.travel_img3);

				holder.textView1 = (TextView) convertView
						.findViewById(R.id.travel_level_text1);
				holder.textView2 = (TextView) convertView
						.findViewById(R.id.travel_level_text2);
				holder.textView3 = (TextView) convertView
						.findViewById(R.id.travel_level_text3);
				holder.travel_name1 = (TextView) convertView
						.findViewById(R.id.travel_name1);
				holder.travel_name2 = (TextView) convertView
						.findViewById(R.id.travel_name2);
				holder.travel_name3 = (TextView) convertView
						.findViewById(R.id.travel_name3);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every cell in every row shares this one params object from the constructor.
			holder.layout1.setLayoutParams(params);
			holder.layout2.setLayoutParams(params);
			holder.layout3.setLayoutParams(params);

			// Row 2 covers items 6, 7 and 8.
			final int index1 = position * 3;
			final int index2 = position * 3 + 1;
			final int index3 = position * 3 + 2;

			// This is true only for a trailing partial row. With 7 items, row 2 equals 7 / 3 and
			// holds just item 6. When the size is a multiple of three, no position reaches size /
			// 3, so every row takes the full-row branch.
			if (position == data_list.size() / 3) {
				if (data_list.size() % 3 == 1) {
					holder.mLayout1.setVisibility(View.VISIBLE);
					// INVISIBLE rather than GONE keeps the empty cells' space, so the shown cell
					// keeps its width and place.
					holder.mLayout2.setVisibility(View.INVISIBLE);
					holder.mLayout3.setVisibility(View.INVISIBLE);
					final TravelBean bean1 = data_list.get(index1);
					holder.textView1.setText(bean1.getKeywords());
					holder.travel_name1.setText(bean1.getName());
					ImageLoaderUtil.loadingImg(mContext, bean1.getImgUrl(),
							holder.imageView1, ImageLoaderUtil.def_330x210,
							Util.toDip(150), Util.toDip(105));

					// Listeners are set on every bind because recycled row views would otherwise
					// still open the item of the row they showed before.
					holder.mLayout1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(getActivity(),
									TravelDetailActivity.class);
							intent1.putExtra("id", bean1.getId());
							intent1.putExtra("title", bean1.getName());
							getActivity().startActivity(intent1);
						}
					});
				} else if (data_list.size() % 3 == 2) {
					holder.mLayout1.setVisibility(View.VISIBLE);
					holder.mLayout2.setVisibility(View.VISIBLE);
					holder.mLayout3.setVisibility(View.INVISIBLE);
					final TravelBean bean1 = data_list.get(index1);
					final TravelBean bean2 = data_list.get(index2);

					holder.textView1.setText(bean1.getKeywords());
					holder.textView2.setText(bean2.getKeywords());
					holder.travel_name1.setText(bean1.getName());
					holder.travel_name2.setText(bean2.getName());
					ImageLoaderUtil.loadingImg(mContext, bean1.getImgUrl(),
							holder.imageView1, ImageLoaderUtil.def_330x210,
							Util.toDip(150), Util.toDip(105));
					ImageLoaderUtil.loadingImg(mContext, bean2.getImgUrl(),
							holder.imageView2, ImageLoaderUtil.def_330x210,
							Util.toDip(150), Util.toDip(105));
					holder.mLayout1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(getActivity(),
									TravelDetailActivity.class);
							intent1.putExtra("id", bean1.getId());
							intent1.putExtra("title", bean1.getName());
							getActivity().startActivity(intent1);
						}
					});
					holder.mLayout2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent1 = new Intent(getActivity(),
									TravelDetailActivity.class);
							intent1.putExtra("id", bean2.getId());
							intent1.putExtra("title", bean2.getName());
							getActivity().startActivity(intent1);
						}
					});
				}
			} else {
				// Full row: all three indexes exist because this row is before size / 3.
				holder.mLayout1.setVisibility(View.VISIBLE);
				holder.mLayout2.setVisibility(View.VISIBLE);
				holder.mLayout3.setVisibility(View.VISIBLE);
				final TravelBean bean1 = data_list.get(index1);
				final TravelBean bean2 = data_list.get(index2);
				final TravelBean bean3 = data_list.get(index3);
				holder.textView1.setText(bean1.getKeywords());
				holder.textView2.setText(bean2.getKeywords());
				holder.textView3.setText(bean3.getKeywords());
				holder.travel_name1.setText(bean1.getName());
				holder.travel_name2.setText(bean2.getName());
				holder.travel_name3.setText(bean3.getName());
				ImageLoaderUtil.loadingImg(mContext, bean1.getImgUrl(),
						holder.imageView1, ImageLoaderUtil.def_330x210,
						Util.toDip(150), Util.toDip(105));
				ImageLoaderUtil.loadingImg(mContext, bean2.getImgUrl(),
						holder.imageView2, ImageLoaderUtil.def_330x210,
						Util.toDip(150), Util.toDip(105));
				ImageLoaderUtil.loadingImg(mContext, bean3.getImgUrl(),
						holder.imageView3, ImageLoaderUtil.def_330x210,
						Util.toDip(150), Util.toDip(105));

				holder.mLayout1.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(getActivity(),
								TravelDetailActivity.class);
						intent1.putExtra("id", bean1.getId());
						intent1.putExtra("title", bean1.getName());
						getActivity().startActivity(intent1);
					}
				});
				holder.mLayout2.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(getActivity(),
								TravelDetailActivity.class);
						intent1.putExtra("id", bean2.getId());
						intent1.putExtra("title", bean2.getName());
						getActivity().startActivity(intent1);
					}
				});
				holder.mLayout3.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent1 = new Intent(getActivity(),
								TravelDetailActivity.class);
						intent1.putExtra("id", bean3.getId());
						intent1.putExtra("title", bean3.getName());
						getActivity().startActivity(intent1);
					}
				});
			}

			LinearLayout mLayout1 = holder.mLayout1;
			return convertView;
		}

		class ViewHolder {
			LinearLayout layout;
			LinearLayout mLayout1;
			LinearLayout mLayout2;
			LinearLayout mLayout3;
			RelativeLayout layout1;
			RelativeLayout layout2;
			RelativeLayout layout3;
			ImageView imageView1;
			ImageView imageView2;
			ImageView imageView3;
			TextView textView1;
			TextView textView2;
			TextView textView3;
			TextView travel_name1;
			TextView travel_name2;
			TextView travel_name3;
		}

	}

	/**
	 * Runs loadDataFromDB 300 ms later through a Handler on the calling thread's Looper.
	 */
	private void loadDataDelay() {
		new Handler() {
			public void handleMessage(Message msg) {
				loadDataFromDB();
			};

		}.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Both indicators are stopped because the shared error path cannot tell whether a refresh or a
	 * load-more started the request.
	 */
	private void stopRefreshAndLoadMore() {
		mListView.stopRefresh();
		mListView.stopLoadMore();
	}

	@Override
	public void onRefresh() {
		// Called by XListView on pull-to-refresh and by loadDataFromDB; the network load runs 200
		// ms later on this thread.
		new Handler() {
			public void handleMessage(Message msg) {
				loadDataFromNet();
			};

		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onLoadMore() {
		// Called by XListView when the user pulls to load more; it appends the next page 200 ms
		// later.
		new Handler() {
			public void handleMessage(Message msg) {
				loadDataMore();
			};

		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onResume() {
		super.onResume();

	}

}
