/*
 * Builds a screen with a pull-to-refresh list: its header is a swipeable pager of three-column
 * grids of columns, and below it a two-column list of items from video_list.php. getContentView
 * sets up the views and then calls loadHeaderData, which shows cached columns at once and then
 * requests fresh ones. Each non-empty column list goes to setHeaderData, which rebuilds the pager
 * pages and indicator dots and then calls getListData(0), so the item list only loads after the
 * header has data. Pull-to-refresh restarts this chain, and load-more asks for the next items with
 * an offset equal to the number already held in MListAdapter.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.RoundAngleImageView;
import com.zenbefen.android.library.basewx.slide.SlideIndicatorDrawable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.HomeSlidPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class VodFragment extends BaseFragment implements XListView.IXListViewListener {
	private XListView mListView;
	private View headerView;
	private SlideViewPager viewPager;
	private TextView mCursor;
	private LinearLayout mCursorLayout;
	private List<View> mViews;

	private boolean hasTitle = true;

	/**
	 * Size of one header grid tile: a third of the screen width after two 19dp margins, with a
	 * 224:126 aspect. For example, with Variable.WIDTH 1080 and toDip(19) returning 57, width is
	 * (1080 - 114) / 3 = 322 and height is 322 * 126 / 224 = 181.
	 */
	private int width, height;
	private MListAdapter adatper;

	public VodFragment() {
		super();
	}

	public VodFragment(String str) {
		super(str);
	}

	public VodFragment(boolean hasTitle) {
		super();
		this.hasTitle = hasTitle;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// initHeader must run before loadHeaderData, because a cache hit is applied at once and
		// uses mListView, viewPager and adatper.
		mContentView = inflater.inflate(R.layout.vod_layout, null);
		initBaseViews();
		initHeader();
		loadHeaderData();

		return mContentView;
	}

	@Override
	public void left2Right() {
		// The base class only handles the gesture when there is no pager or the pager shows its
		// first page. On later pages the swipe pages the grid back instead.
		if (viewPager == null || viewPager.getCurrentItem() == 0) {
			super.left2Right();
		}
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		// Goes with isBelowActionBar below: both follow hasTitle, so a fragment built with false
		// hides the bar and reports false.
		if (!hasTitle) {
			actionBar.setVisibility(View.GONE);
		}
	}

	@Override
	protected boolean isBelowActionBar() {
		return hasTitle;
	}

	private void initHeader() {
		mListView = (XListView) mContentView.findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		headerView = LayoutInflater.from(mContext).inflate(R.layout.vod_header, null);
		viewPager = (SlideViewPager) headerView.findViewById(R.id.pager);
		mCursor = (TextView) headerView.findViewById(R.id.cursor_point);
		mCursorLayout = (LinearLayout) headerView.findViewById(R.id.cursor_point_layout);
		// Temporary 200dp height. setHeaderData replaces it with a height worked out from the tile
		// size once columns arrive.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Util.toDip(200));
		viewPager.setLayoutParams(lp);
		mListView.addHeaderView(headerView);

		width = (Variable.WIDTH - Util.toDip(19) * 2) / 3;
		height = width * 126 / 224;

		adatper = new MListAdapter();
		mListView.setAdapter(adatper);
	}

	/********************* 加载header数据 ******************************/
	private void loadHeaderData() {
		// Cached columns are shown at once, and the network response then replaces them and
		// refreshes the cache. An error only stops the refresh, so the cached view stays.
		final String url = Util.getUrl("column.php", null);
		// 从本地读取缓存
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		// On a cache hit the stored save time becomes the refresh time and the cached columns are
		// drawn before the network answers.
		if (bean != null) {
			mListView.setRefreshTime(bean.getSave_time());
			mListView.stopRefresh();
			setHeaderData(bean.getData());
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				mListView.stopRefresh();
				// 数据持久化
				Util.save(fdb, DBListBean.class, response, url);
				setHeaderData(response);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String response) {
				mListView.stopRefresh();
			}
		});
	}

	/**
	 * One dot per pager page, in page order. page_indicatorId[1] marks the selected page and [0]
	 * marks all the others.
	 */
	private ArrayList<ImageView> mPointViews = new ArrayList<ImageView>();
	private Drawable page_indicatorId[] = { SlideIndicatorDrawable.getCircleDrawable(Color.parseColor("#d9d9d9")),
			SlideIndicatorDrawable.getDotDrawable(Color.parseColor("#d5d5d5")) };

	/**
	 * 初始化轮播点
	 * 
	 * @param totle_count
	 */
	private void initModulePoint(int totle_count) {
		mCursorLayout.removeAllViews();
		mPointViews.clear();
		// With a count of zero the dot row is left empty.
		if (totle_count == 0) {
			return;
		}
		for (int count = 0; count < totle_count; count++) {
			ImageView pointView = new ImageView(mContext);
			LinearLayout.LayoutParams pointpar = new LinearLayout.LayoutParams(Util.toDip(6), Util.toDip(6));
			pointpar.leftMargin = Util.toDip(3);
			pointpar.rightMargin = Util.toDip(3);
			// The list is still empty on the first pass, so only the first dot gets the selected
			// drawable.
			Drawable page_indicator = mPointViews.isEmpty() ? page_indicatorId[1] : page_indicatorId[0];
			pointView.setBackgroundDrawable(page_indicator);
			mPointViews.add(pointView);
			mCursorLayout.addView(pointView, pointpar);
		}
	}

	/**
	 * Marks only the dot at new_position as selected. A position outside the dot range leaves
	 * every dot unselected.
	 */
	private void scrollPoint(int new_position) {
		for (int i = 0; i < mPointViews.size(); i++) {
			if (new_position != i) {
				mPointViews.get(i).setBackgroundDrawable(page_indicatorId[0]);
			} else {
				mPointViews.get(new_position).setBackgroundDrawable(page_indicatorId[1]);
			}
		}
	}

	private void setHeaderData(String data) {
		List<VodBean> list = VodJsonUtil.getVodColumnList(data);
		// An empty or unparsable response returns here, so the pager, the dots and the item list
		// keep their current state and no list request is made.
		if (list == null || list.size() == 0) {
			return;
		}
		mRequestLayout.setVisibility(View.GONE);
		mListView.setVisibility(View.VISIBLE);

		// len is the index of the last page, with six columns per page. For 14 columns, len = 13 /
		// 6 = 2, giving pages 0–5, 6–11 and 12–13. For 12 columns, len = 1, giving two full pages.
		// The list is non-empty here, so len is never negative.
		int len = (list.size() - 1) / 6;
		// Six items in three columns make two rows, so the pager is two tiles high plus two 10dp
		// gaps and 5dp extra.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height * 2 + Util.toDip(10) * 2 + Util.toDip(5));
		viewPager.setLayoutParams(params);
		viewPager.setBackgroundColor(Color.WHITE);
		mViews = new ArrayList<View>();
		for (int i = 0; i < len + 1; i++) {
			GridAdapter adapter = new GridAdapter();
			GridView gridView = new GridView(mContext);
			gridView.setNumColumns(3);
			gridView.setPadding(0, 0, Util.toDip(10), 0);
			if (i == len) {
				adapter.setList(list.subList(i * 6, list.size()));
			} else {
				adapter.setList(list.subList(i * 6, i * 6 + 6));
			}
			gridView.setAdapter(adapter);
			mViews.add(gridView);
		}

		// Each call builds new page views and a new adapter, replacing the previous pages
		// completely.
		viewPager.setAdapter(new HomeSlidPagerAdapter(mViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				scrollPoint(position);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Dots are rebuilt to match the new page count, and the first one is selected.
		initModulePoint(len + 1);
		scrollPoint(0);
		// Offset 0 makes setData clear the list before appending, so a header update from the
		// cache and then from the network replaces the items and does not duplicate them.
		getListData(0);
	}

	/********************* 加载header数据 结束**************************/

	/********************* 加载列表数据 ******************************/

	private void getListData(final int offset) {
		// offset is the number of items already held in the adapter. 0 means a fresh first page.
		final String url = Util.getUrl("video_list.php?is_have_video=1&offset=" + offset, null);
		// 从本地读取缓存
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			mListView.setRefreshTime(bean.getSave_time());
			mListView.stopRefresh();
			setData(bean.getData(), offset);
		}
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				if (offset == 0) {
					// The refresh time is the current time in milliseconds, as a string, since
					// this data is fresh from the network.
					mListView.setRefreshTime(System.currentTimeMillis() + "");
					mListView.stopRefresh();
					// 数据持久化
					Util.save(fdb, DBListBean.class, response, url);
				} else {
					mListView.stopLoadMore();
				}
				setData(response, offset);
			}
		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String response) {
				if (offset == 0) {
					mListView.stopRefresh();
				} else {
					mListView.stopLoadMore();
				}
			}
		});
	}

	/**
	 * At offset 0 the adapter list is cleared and then filled. Otherwise items are appended. A
	 * response that parses to nothing at offset 0 therefore leaves the list empty.
	 */
	private void setData(String data, int offset) {
		List<VodBean> list = VodJsonUtil.getVodColumnList(data);

		if (adatper == null) {
			adatper = new MListAdapter();
		}

		if (offset == 0) {
			adatper.removeList();
		}
		adatper.appendList(list);
	}

	@Override
	public void onRefresh() {
		loadHeaderData();
	}

	@Override
	public void onLoadMore() {
		// Uses the raw item count, not getCount, which returns rows of two.
		getListData(adatper.getListCount());
	}

	/********************* 加载列表数据 结束**************************/
	class GridAdapter extends BaseAdapter {
		/**
		 * Set to a subList of the parsed column list, so each page views its own slice of six or
		 * fewer.
		 */
		private List<VodBean> list;
		LinearLayout.LayoutParams lp;

		public GridAdapter() {
			// Every tile uses the fragment's width and height computed in initHeader.
			lp = new LinearLayout.LayoutParams(width, height);
		}

		public void setList(List<VodBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_header_item, null);
				holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.round_img);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final VodBean bean = list.get(position);
			ImageLoaderUtil.loadingImg(mContext, bean.getIndexPic(), holder.imageView, R.drawable.default_pic_280x160, width,
					height);
			holder.imageView.setLayoutParams(lp);
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// When is_audio is "1", the column's id goes to VodBCDetailActivity, started
					// for a result from the fragment. Every other value opens VodTVDetailActivity
					// through the host activity.
					if ("1".equals(bean.getIs_audio())) {
						Intent intent = new Intent(getActivity(),VodBCDetailActivity.class);
						intent.putExtra("id", bean.getId());
						startActivityForResult(intent, 0);
					}else {
						Intent intent = new Intent(getActivity(),VodTVDetailActivity.class);
						intent.putExtra("id", bean.getId());
						getActivity().startActivity(intent);
					}
					
				}
			});
			return convertView;
		}

		class ViewHolder {
			RoundAngleImageView imageView;
		}
	}

	class MListAdapter extends BaseAdapter {
		private List<VodBean> list = new ArrayList<VodBean>();
		/**
		 * These fields hide the fragment's width and height. Each cell is half of the screen minus
		 * 29dp, with a 16:9 aspect. For example, 1080 with toDip(29) returning 87 gives width 496
		 * and height 279.
		 */
		private int width = (Variable.WIDTH - Util.toDip(29)) / 2;
		private int height = width * 9 / 16;
		LinearLayout.LayoutParams lp;

		public MListAdapter() {
			lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
		}

		public void removeList() {
			list.clear();
		}

		public void appendList(List<VodBean> list) {
			this.list.addAll(list);
			notifyDataSetChanged();
		}

		public int getListCount() {
			return list.size();
		}

		@Override
		public int getCount() {
			// Rows of two, rounded up: 5 items give 3 rows and 4 items give 2 rows.
			return list.size() % 2 == 0 ? list.size() / 2 : list.size() / 2 + 1;
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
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
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_list_item, null);
				holder.vod_item_layout_1 = (LinearLayout) convertView.findViewById(R.id.vod_item_layout_1);
				holder.vod_item_img_1 = (ImageView) convertView.findViewById(R.id.vod_item_img_1);
				holder.vod_item_tv_1 = (TextView) convertView.findViewById(R.id.vod_item_tv_1);
				holder.vod_item_layout_2 = (LinearLayout) convertView.findViewById(R.id.vod_item_layout_2);
				holder.vod_item_img_2 = (ImageView) convertView.findViewById(R.id.vod_item_img_2);
				holder.vod_item_tv_2 = (TextView) convertView.findViewById(R.id.vod_item_tv_2);

				holder.vod_item_img_1.setLayoutParams(lp);
				holder.vod_item_img_2.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row position p shows items 2p and 2p + 1.
			final VodBean bean1 = list.get(position * 2);
			ImageLoaderUtil.loadingImg(mContext, bean1.getIndexPic(), holder.vod_item_img_1, R.drawable.default_pic_160x100,
					width, height);
			holder.vod_item_tv_1.setText(bean1.getTitle());

			holder.vod_item_layout_1.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WUtil.goWhich(mContext, bean1.getId(), bean1.getTitle(), bean1.getModule_id(), bean1.getLinkUrl());
				}
			});

			// the last row of an odd-sized list has only one item
			if (list.size() % 2 != 0 && position * 2 == list.size() - 1) {
				// INVISIBLE still takes up its layout space, so the lone item keeps half the row
				// width.
				holder.vod_item_layout_2.setVisibility(View.INVISIBLE);
			} else {
				// Recycled rows may have been hidden as the odd last row, so visibility is set
				// again every time.
				holder.vod_item_layout_2.setVisibility(View.VISIBLE);
				final VodBean bean2 = list.get(position * 2 + 1);
				ImageLoaderUtil.loadingImg(mContext, bean2.getIndexPic(), holder.vod_item_img_2, R.drawable.default_pic_160x100,
						width, height);
				holder.vod_item_tv_2.setText(bean2.getTitle());
				holder.vod_item_layout_2.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						WUtil.goWhich(mContext, bean2.getId(), bean2.getTitle(), bean2.getModule_id(), bean2.getLinkUrl());
					}
				});
			}
			return convertView;
		}

		class ViewHolder {
			LinearLayout vod_item_layout_1, vod_item_layout_2;
			ImageView vod_item_img_1, vod_item_img_2;
			TextView vod_item_tv_1, vod_item_tv_2;
		}
	}

}
