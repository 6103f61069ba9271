/*
 * Builds a video-on-demand screen: a list whose header is a paged grid of columns and whose rows
 * each show two videos. Setup wires the list and header, then requests the column data; each
 * column reply fills pager pages of six cells and then starts the first list load. For both
 * requests a cached copy keyed by URL is shown first, then replaced by the network reply, and the
 * column reply and the first list page are written back to the cache. Pull-to-refresh reloads the
 * columns, which reloads the list from offset zero, while load-more asks for the next offset from
 * the current item count.
 */
package com.zenbefen.android.wuxiwireless.vod;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.RoundAngleImageView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.news.HomeSlidPagerAdapter;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as its own list listener, so the list's pull-to-refresh and load-more gestures arrive in
 * onRefresh and onLoadMore below.
 */
public class Vod2Fragment extends BaseFragment implements XListView.IXListViewListener{
	
	private View headerView;
	private ViewPager viewPager;
	private TextView mCursor;
	private List<View> mViews;
	private XListView	mListView;
	private MListAdapter adatper;
	/**
	 * Starts true and only the boolean constructor can change it; when false the action bar is
	 * hidden and content is not placed below it.
	 */
	private boolean hasTitle = true;
	
	public Vod2Fragment(){
		
	}
	
	public Vod2Fragment(String title){
		
	}
	
	public Vod2Fragment(boolean hasTitle){
		this.hasTitle = hasTitle;
	}
	

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = inflater.inflate(R.layout.vod_layout, null);
		initBaseViews();
		// initHeader must run first, because a cached column reply touches the list and pager
		// straight away and setHeaderData reads the height set in initHeader.
		initHeader();
		loadHeaderData();
		return mContentView;
	}
	
	@Override
	public void initActionBar() {
		super.initActionBar();
		actionBar.setTitle("点播");
		if (!hasTitle) {
			actionBar.setVisibility(View.GONE);
		}
	}

	
	@Override
	protected boolean isBelowActionBar() {
		return hasTitle;
	}
	
	@Override
	public void left2Right() {
		// Passes on to the base class only when no pager exists or it shows its first page; on any
		// later page the call does nothing.
		if (viewPager == null || viewPager.getCurrentItem() == 0) {
			super.left2Right();
		}
	}


	private void initHeader() {
		mListView = (XListView) mContentView.findViewById(R.id.listView);
		mListView.setXListViewListener(this);
		headerView = LayoutInflater.from(mContext).inflate(R.layout.vod_header, null);
		viewPager = (ViewPager) headerView.findViewById(R.id.pager);
		mCursor = (TextView) headerView.findViewById(R.id.cursor_point);
		// A first height of 200 dip holds the pager until setHeaderData resizes it to fit two grid
		// rows.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, Util.toDip(200));
		viewPager.setLayoutParams(lp);
		mListView.addHeaderView(headerView);
		// Three grid cells share the screen width after two 19-dip margins, at a 224:126 shape;
		// with WIDTH 1080 and toDip(19) giving 57, width is (1080-114)/3 = 322 and height
		// 322*126/224 = 181 after integer division.
		width = (Variable.WIDTH - Util.toDip(19)*2)/3;
		height = (width*126)/224;	
		adatper = new MListAdapter();
		mListView.setAdapter(adatper);
		
	}
	
	
	private void loadHeaderData() {
		final String url = Util.getUrl("column.php", null);
		// The cached copy, if any, is shown at once and replaced when the request below succeeds;
		// an error leaves whatever is shown.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean!=null) {
			mListView.setRefreshTime(bean.getSave_time());
			mListView.stopRefresh();
			setHeaderData(bean.getData());
		}
		mDataRequestUtil.request(url, 
		new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				mListView.stopRefresh();
				Util.save(fdb, DBListBean.class, response, url);
				setHeaderData(response);
			}
		},
		new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				
			}
		});
	}
	
	private void scrollPoint(int new_position){
		StringBuilder builder = new StringBuilder();
		// One dot per page, filled only at the selected index; with three pages and position 1 the
		// text is " ○  ●  ○ ".
		for(int i = 0 ; i<mViews.size(); i++){
			builder.append(new_position == i ? " ● " : " ○ ");
		}
				
		SpannableString mSpannableString = new SpannableString(builder.toString());
		// The true flag makes the size 12 dip; both spans cover the whole string, so filled and
		// hollow dots differ only by glyph.
		mSpannableString.setSpan(new AbsoluteSizeSpan(12, true), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mSpannableString.setSpan(new ForegroundColorSpan(0xffd5d5d5), 0, builder.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mCursor.setText(mSpannableString);
		mCursor.setMovementMethod(LinkMovementMethod.getInstance());
	}


	private void setHeaderData(String data) {
		List<VodBean> list = VodJsonUtil.getVodColumnList(data);
		// A null or empty column list returns before anything changes, so the request layout stays
		// visible and no list load starts.
		if (list == null || list.size() == 0) {
			return;
		}
		
		mRequestLayout.setVisibility(View.GONE);
		
		// len is the last page index; with 13 columns len = 12/6 = 2, giving three pages holding
		// items 0-5, 6-11 and 12.
		int len = (list.size()-1)/6;

		// Pager height fits two grid rows of the cell height plus two 10-dip gaps and 5 dip more.
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height*2+Util.toDip(10)*2+Util.toDip(5));
		viewPager.setLayoutParams(lp);
		viewPager.setBackgroundColor(0xffffffff);
		
		// Rebuilt on every call, so a cached render followed by the network render replaces the
		// pages instead of adding to them; scrollPoint counts its dots from this list.
		mViews = new ArrayList<View>();
	
	for (int i = 0; i < len+1; i++) {
		GridAdapter adapter = new GridAdapter();	
		GridView gridView = new GridView(mContext);
		gridView.setNumColumns(3);
		gridView.setPadding(0, 0, Util.toDip(10), 0);
		// The last page takes whatever remains, from one to six items, so subList never runs past
		// the end.
		if (i == len) {
			adapter.setList(list.subList(i*6, list.size()));
		}else {
			adapter.setList(list.subList(i*6, i*6+6));
		}		
		gridView.setAdapter(adapter);
		mViews.add(gridView);
	}

		viewPager.setAdapter(new HomeSlidPagerAdapter(mViews));
			viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

				@Override
				public void onPageSelected(int position) {
					scrollPoint(position);

				}

				@Override
				public void onPageScrolled(int position,
						float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int index) {

				}
			});
			scrollPoint(0);
			// The list load starts only here; since this method runs for both the cached and the
			// network reply, offset 0 can be requested twice, and setData clears the adapter each
			// time so rows do not double.
			getListData(0);
	}
	
	private void getListData(final int offset) {
		final String url = Util.getUrl("video_list.php?offset="+offset, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean!=null) {
			mListView.setRefreshTime(bean.getSave_time());
			mListView.stopRefresh();
			setData(bean.getData(), offset);
		}
		mDataRequestUtil.request(url, 
		new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				// Offset 0 is a refresh, so it stamps the refresh time, stops the refresh header
				// and caches the reply; any other offset only stops the load-more footer.
				if (offset == 0) {
					mListView.setRefreshTime(System.currentTimeMillis()+"");
					mListView.stopRefresh();
					Util.save(fdb, DBListBean.class, response, url);
				}else {
					mListView.stopLoadMore();
				}
				setData(response, offset);
			}
		},
		new DataRequestUtil.ErrorResponseListener() {
			
			@Override
			public void errorResponse(String error) {
				
			}
		});
	}

	private void setData(String data, int offset) {
		List<VodBean> list = VodJsonUtil.getVodColumnList(data);
		if (adatper == null) {
			adatper = new MListAdapter();
		}	
		// A first page replaces the old items; later pages are appended after them.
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
		// The offset is the number of items held, not rows; with 7 items shown in 4 rows the next
		// request uses offset=7.
		getListData(adatper.getListCount());
	}
	
	
	private int width,height;	
	
	class GridAdapter extends BaseAdapter {
		private List<VodBean> list;
		/**
		 * Built from the fragment's width and height when the adapter is created, so adapters must
		 * be made after initHeader; every item image in one adapter shares this one params object.
		 */
		LayoutParams lp = new LayoutParams(width, height);
		public GridAdapter() {
		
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
			// A new row view is inflated only when none is offered for reuse; otherwise its holder
			// is read back from the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.vod_header_item, null);
				holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.round_img);
				convertView.setTag(holder);
			}else {
				holder = (ViewHolder) convertView.getTag();
			}
			
			final VodBean bean = list.get(position);			
			ImageLoaderUtil.loadingImg(mContext, bean.getIndexPic(), holder.imageView, width, height);
			holder.imageView.setLayoutParams(lp);
			// The listener is set on every bind because a reused view may now show a different
			// bean.
			convertView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {					
					// An is_audio of "1" opens the BC detail screen, started for a result from the
					// fragment; anything else opens the TV detail screen from the activity.
					if( "1".equals(bean.getIs_audio())){
						Intent intent = new Intent(getActivity(),VodBCDetailActivity.class);
						intent.putExtra("id", bean.getId());
						startActivityForResult(intent, 0);
					}else{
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
		 * These shadow the fragment's width and height: two cells after three 19-dip gaps, at a
		 * 346:196 shape; with WIDTH 1080 and toDip(19) giving 57, width is (1080-171)/2 = 454 and
		 * height 454*196/346 = 257.
		 */
		private int width = (Variable.WIDTH - Util.toDip(19)*3)/2;
		private int height = (width*196)/346;
		LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, height);
		
		public MListAdapter() {
			
		}

		public void removeList() {
			list.clear();
		}

		public void appendList(List<VodBean> list) {
			this.list.addAll(list);
			// Notifies the list so new rows are drawn; removeList does not notify on its own, so a
			// clear is shown only after this append.
			notifyDataSetChanged();
		}
		
		public int getListCount(){
			return list.size();
		}

		@Override
		public int getCount() {
			// Each row holds two items, so rows are the item count divided by two, rounded up; 5
			// items give 3 rows.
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
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.vod_list_item, null);

				holder.vod_item_layout_1 = (LinearLayout) convertView
						.findViewById(R.id.vod_item_layout_1);
				holder.vod_item_img_1 = (ImageView) convertView
						.findViewById(R.id.vod_item_img_1);
				holder.vod_item_tv_1 = (TextView) convertView
						.findViewById(R.id.vod_item_tv_1);

				holder.vod_item_layout_2 = (LinearLayout) convertView
						.findViewById(R.id.vod_item_layout_2);
				holder.vod_item_img_2 = (ImageView) convertView
						.findViewById(R.id.vod_item_img_2);
				holder.vod_item_tv_2 = (TextView) convertView
						.findViewById(R.id.vod_item_tv_2);
				// Params are set only when a row is first inflated, since reused rows keep them.
				holder.vod_item_img_1.setLayoutParams(lp);
				holder.vod_item_img_2.setLayoutParams(lp);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Row p shows items 2p and 2p+1; row 2 of a 5-item list shows item 4 alone.
			final VodBean bean1 = list.get(position * 2);
			
			ImageLoaderUtil.loadingImg(mContext, bean1.getIndexPic(), holder.vod_item_img_1, width, height);
			holder.vod_item_tv_1.setText(bean1.getTitle());
			holder.vod_item_layout_1.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					WUtil.goWhich(mContext, bean1.getId(), bean1.getTitle(), bean1.getModule_id(), bean1.getLinkUrl());
				}
			});

			// the last row of an odd-sized list has no second item
			if (list.size() % 2 != 0
					&& position * 2 == list.size() - 1) {
				// INVISIBLE keeps the empty slot's space in the layout, unlike GONE.
				holder.vod_item_layout_2.setVisibility(View.INVISIBLE);
			} else {
				// A reused row may have had its second slot hidden, so it is made visible again
				// before it is filled.
				holder.vod_item_layout_2.setVisibility(View.VISIBLE);
				final VodBean bean2 = list.get(position * 2 + 1);
				ImageLoaderUtil.loadingImg(mContext, bean2.getIndexPic(), holder.vod_item_img_2, width, height);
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
			LinearLayout vod_item_layout_1;
			ImageView vod_item_img_1;
			TextView vod_item_tv_1;

			LinearLayout vod_item_layout_2;
			ImageView vod_item_img_2;
			TextView vod_item_tv_2;
		}
	}

}
