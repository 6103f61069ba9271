/*
 * Shows one topic: a banner and guide blocks from the topic detail, then a list of content cards
 * grouped by column. onCreate builds the views and asks SpecialProcessor for the detail and the
 * first page. Results arrive as messages to handler, which stores the detail in bean and merges
 * list pages into specialMap. MyAdapter turns each column of specialMap into one row, and
 * addContent fills that row with one card per item. Refresh, load more and tapping the failure
 * layout request the list again with modes 1, 2 and 3, and the handler checks arg1 for 2 and 3.
 */
package com.zenbefen.android.wuxiwireless.special;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.SpecialBean;
import com.zenbefen.android.library.basewx.bean.SpecialContent;
import com.zenbefen.android.library.basewx.bean.Summary;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.share.ShareUtils;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 专题天地详情页
 * 
 */
public class SpecialDetailActivity extends BaseDetailActivity implements View.OnClickListener, XListView.IXListViewListener {
	public static final String TAG = "SpecialDetailActivity";

	/**
	 * Created in onCreate after the views exist; every list request and the retry path go through
	 * it.
	 */
	private SpecialProcessor processor;

	public XListView listView;

	private ImageView themeImageView;
	private View themeView;
	private MyAdapter adapter;

	private SpecialBean bean;
	private List<View> guideViews = new ArrayList<View>();

	/**
	 * Maps each column name to that column's items. The LinkedHashMap keeps columns in the order
	 * they first appear, which is the row order of the list; the handler fills it, and the adapter
	 * and onLoadMore read it.
	 */
	private Map<String, List<SpecialContent>> specialMap = Collections.synchronizedMap(new LinkedHashMap<String, List<SpecialContent>>());
	private String id;
	/**
	 * Menu id passed to actionBar.addMenu and matched again in onMenuClick.
	 */
	private final static int SHARE_MENU = 11;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.specia_detaill_layout);

		id = getIntent().getStringExtra("id");

		// bean is still null here, so initData does nothing yet; it runs again once the detail
		// message arrives.
		initBaseViews();
		initView();
		initData();
		setListener();

		processor = new SpecialProcessor(SpecialDetailActivity.this, id, handler);

		processor.getSpecialDeatail();

		// First page, from offset 0.
		processor.getSpecialList(0, 0);
	}

	private void initView() {
		listView = (XListView) findViewById(R.id.special_xlistview);
		// Until the first list result arrives, an empty list shows the request layout; the handler
		// later swaps the empty view to the failure layout.
		listView.setEmptyView(mRequestLayout);
		themeView = View.inflate(mContext, R.layout.specia_theme_icon, null);
		listView.addHeaderView(themeView);
		themeImageView = (ImageView) themeView.findViewById(R.id.special_theme_img);
		// The banner is full screen width and a third as tall, so 1080 wide gives 360 high;
		// initData loads the image at the same size.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH / 3);
		themeImageView.setLayoutParams(params);

		adapter = new MyAdapter();
		listView.setAdapter(adapter);
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		ImageView news_more = new ImageView(mContext);
		news_more.setPadding(Util.toDip(10), 0, Util.toDip(10), 0);
		news_more.setScaleType(ImageView.ScaleType.FIT_CENTER);
		news_more.setImageResource(R.drawable.news_more_selector);
		actionBar.addMenu(SHARE_MENU, news_more);
	}
	
	@Override
	public void onMenuClick(int mid, View v) {
		super.onMenuClick(mid, v);
		switch (mid) {
		case SHARE_MENU:// 分享
			// Sharing is ignored until the detail has loaded, because the text and picture come
			// from bean.
			if (bean != null) {
				String content = bean.getTitle() + " 分享自" + getString(R.string.share_app_name_client) + "http://app.share-host.example/topic/?id=" + id;
				Bundle bundle = new Bundle();
				bundle.putString("content", content);
				bundle.putString("pic_url", bean.getImgUrl());
				bundle.putString("content_url", "http://app.share-host.example/topic/?id=" + id);
				bundle.putString("module", "special");
				ShareUtils.GoToShareActivity(mContext, bundle);
			}
			break;
		}
	}

	/**
	 * Created on the thread that builds the activity, so processor messages are handled there and
	 * may update views.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SpecialProcessor.SPECIAL_DETAIL_SUCCESS:

				// initData then sets the title, loads the banner and rebuilds the guide headers
				// from this bean.
				bean = (SpecialBean) msg.obj;
				initData();
				break;
			case SpecialProcessor.SPECIAL_CONTENT_SUCCESS:
				listView.stopRefresh();
				listView.stopLoadMore();
				mRequestLayout.setVisibility(View.GONE);
				// From here on an empty list shows the failure layout, so a response with no items
				// looks the same as a failed load.
				listView.setEmptyView(mLoadingFailureLayout);
				@SuppressWarnings("unchecked")
				List<SpecialContent> list = (List<SpecialContent>) msg.obj;
				int size = list.size();

				// A short page means there is nothing more to load: 14 items turns pull-up loading
				// off, while 15 leaves it on.
				if (size < 15) {
					listView.setPullLoadEnable(false);
				} else {
					listView.setPullLoadEnable(true);
				}

				// arg1 == 2 means load more
				if (msg.arg1 != 2 && msg.arg2 != 1) {
					listView.setRefreshTime(String.valueOf(System.currentTimeMillis()));
				}

				// Any mode other than 2 replaces the data, so refresh and retry drop the old
				// groups. Mode 2 appends, so an item whose column already exists joins that row
				// instead of making a new one.
				if (msg.arg1 != 2) {
					specialMap.clear();
				}

				// Items are grouped by column: a response with columns A, B, A gives two rows, and
				// row A holds the first and third items.
				for (int i = 0; i < size; i++) {
					SpecialContent content = list.get(i);
					String key = content.getSpecialContentColumn();

					if (specialMap.containsKey(key)) {
						specialMap.get(key).add(content);
					} else {
						List<SpecialContent> lt = new ArrayList<SpecialContent>();
						lt.add(content);
						specialMap.put(key, lt);
					}
				}
				adapter.notifyDataSetChanged();

				break;
			case SpecialProcessor.SPECIAL_CONTENT_FAILURE:

				listView.stopRefresh();
				listView.stopLoadMore();
				// Loading more stays off after a failure until a successful page of 15 or more
				// turns it back on.
				listView.setPullLoadEnable(false);
				mRequestLayout.setVisibility(View.GONE);
				listView.setEmptyView(mLoadingFailureLayout);

				break;
			case SpecialProcessor.SPECIAL_START:

				// Only the retry mode 3 hides the failure layout and shows the request layout
				// again.
				if (msg.arg1 == 3) {
					mLoadingFailureLayout.setVisibility(View.GONE);
					listView.setEmptyView(mRequestLayout);
				}
				break;
			default:
				break;
			}
		};
	};

	private void initData() {

		if (bean != null) {
			if (!TextUtils.isEmpty(bean.getTitle())) {
				setTitle(bean.getTitle());
			}

			if (!TextUtils.isEmpty(bean.getImgUrl())) {
				ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), themeImageView, ImageLoaderUtil.def_600x200, Variable.WIDTH, Variable.WIDTH / 3);
			}
			// Guide headers added by an earlier call are removed first, so a repeated detail
			// result does not stack them.
			for (View v : guideViews) {
				listView.removeHeaderView(v);
			}
			Summary[] summarys = bean.getSummary();

			if (summarys != null) {

				for (Summary sum : summarys) {

					View view = View.inflate(mContext, R.layout.specia_theme_guide, null);
					listView.addHeaderView(view);
					guideViews.add(view);
					TextView txt = (TextView) view.findViewById(R.id.special_guide_content);
					txt.setText(sum.getContent());
					TextView title = (TextView) view.findViewById(R.id.special_guide_title);
					title.setText(sum.getTitle());

				}
			}

		}
	}

	private void setListener() {
		mLoadingFailureLayout.setOnClickListener(this);
		listView.setXListViewListener(this);

	}

	/**
	 * Makes one row per column in specialMap. getItem and getItemId return placeholders, because
	 * rows are built from keys.
	 */
	class MyAdapter extends BaseAdapter {

		private List<String> keys = null;

		public MyAdapter() {
		}

		@Override
		public int getCount() {
			// keys is rebuilt from specialMap on every count call. getView indexes it by position,
			// so it sees the same order the count was taken from.
			keys = new ArrayList<String>();
			Set<Map.Entry<String, List<SpecialContent>>> set = specialMap.entrySet();
			Iterator<Map.Entry<String, List<SpecialContent>>> it = set.iterator();
			while (it.hasNext()) {
				Map.Entry<String, List<SpecialContent>> entry = it.next();
				keys.add(entry.getKey());
			}
			return specialMap.size();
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

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = View.inflate(mContext, R.layout.specia_column_item, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.special_column_item_layout);
				holder.title = (TextView) convertView.findViewById(R.id.special_column_item_title);
				convertView.setTag(holder);
			} else {
				holder = (SpecialDetailActivity.ViewHolder) convertView.getTag();
			}
			String key = keys.get(position);
			// A column key equal to the text null gets no title, so its cards show without a
			// heading.
			if (key.equals("null")) {
				holder.title.setVisibility(View.GONE);
			} else {
				holder.title.setVisibility(View.VISIBLE);
				holder.title.setText(keys.get(position));
			}
			// A recycled row still holds the cards of its previous column, so they are cleared
			// before this column's cards are added.
			holder.layout.removeAllViews();
			addContent(holder.layout, specialMap.get(key));

			return convertView;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.loading_failure_layout:
			processor.getSpecialDeatail();
			// Mode 3 is the value the handler checks on SPECIAL_START to show the request layout
			// again.
			processor.getSpecialList(3, 0);
			break;
		default:
			break;
		}

	}

	/**
	 * Adds one card per item. live and vod get the video card with the play button shown, tuji
	 * gets a three-image card, and anything else gets the video card with the play button hidden.
	 * Each card opens its item through WUtil.goWhich, using a ModuleBean copied from the item.
	 */
	private void addContent(LinearLayout layout, List<SpecialContent> list) {
		for (final SpecialContent content : list) {
			if (!"live".equals(content.getModuleId()) && !"vod".equals(content.getModuleId())) {// 跟图集类似的结构
				if("tuji".equals(content.getModuleId())){
					//图集
					View v = View.inflate(mContext, R.layout.home_card_4, null);
					layout.addView(v);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ModuleBean b = new ModuleBean();
							b.setId(content.getId());
							b.setModule_id(content.getModuleId());
							b.setOutlink(content.getOutlink());
							b.setTitle(content.getTitle());
							WUtil.goWhich(mContext, b);
						}
					});
					TextView title = (TextView) v.findViewById(R.id.card_title_tv);
					title.setText(content.getTitle());
					String url;
					// Image paths are joined with #. A path a#b fills the first two slots and
					// leaves the third empty, and a path without # loads no images at all.
					if(!TextUtils.isEmpty(content.getChildImgPath()) && content.getChildImgPath().contains("#")){
						String[] imgArray = content.getChildImgPath().split("#");
						int length = imgArray.length;
						ImageView iconImageView;
						if(length > 0){
							iconImageView = (ImageView) v.findViewById(R.id.card_img1);
							url = imgArray[0];
							ImageLoaderUtil.loadingImg(mContext, url, iconImageView, 160, 100);
						}
						if(length > 1){
							iconImageView = (ImageView) v.findViewById(R.id.card_img2);
							url = imgArray[1];
							ImageLoaderUtil.loadingImg(mContext, url, iconImageView, 160, 100);
						}
						if(length > 2){
							iconImageView = (ImageView) v.findViewById(R.id.card_img3);
							url = imgArray[2];
							ImageLoaderUtil.loadingImg(mContext, url, iconImageView, 160, 100);
						}
					}
				}else{
					View v = View.inflate(mContext, R.layout.home_card_3, null);
					layout.addView(v);
					v.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ModuleBean b = new ModuleBean();
							b.setId(content.getId());
							b.setModule_id(content.getModuleId());
							b.setOutlink(content.getOutlink());
							b.setTitle(content.getTitle());
							WUtil.goWhich(mContext, b);
						}
					});
					ImageView iconImageView = (ImageView) v.findViewById(R.id.card_index_img);
					String url = content.getImgUrl();
					ImageLoaderUtil.loadingImg(mContext, url, iconImageView, 160, 100);
					TextView contentTextView = (TextView) v.findViewById(R.id.card_title_tv);
					v.findViewById(R.id.modulelab_tv).setVisibility(View.GONE);
					v.findViewById(R.id.card_playbtn_img).setVisibility(View.GONE);
					contentTextView.setText(content.getTitle());
				}
			} else {// 跟视频直播类似结构
				View v = View.inflate(mContext, R.layout.home_card_3, null);
				layout.addView(v);
				v.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ModuleBean b = new ModuleBean();
						b.setId(content.getId());
						b.setModule_id(content.getModuleId());
						b.setOutlink(content.getOutlink());
						b.setTitle(content.getTitle());
						WUtil.goWhich(mContext, b);
					}
				});
				ImageView iconImageView = (ImageView) v.findViewById(R.id.card_index_img);
				String url =content.getImgUrl();
				ImageLoaderUtil.loadingImg(mContext, url, iconImageView, 160, 100);
				v.findViewById(R.id.modulelab_tv).setVisibility(View.GONE);
				v.findViewById(R.id.card_playbtn_img).setVisibility(View.VISIBLE);
				TextView contentTextView = (TextView) v.findViewById(R.id.card_title_tv);
				contentTextView.setText(content.getTitle());
			}
		}
	}

	/**
	 * Holds the views looked up once per inflated row; it is kept in the row's tag.
	 */
	private class ViewHolder {
		LinearLayout layout;
		TextView title;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		specialMap.clear();
	}

	@Override
	public void onRefresh() {
		// Mode 1 is a refresh, so the handler replaces specialMap with the result.
		processor.getSpecialList(1, 0);
	}

	@Override
	public void onResume() {
	
		super.onResume();
	}

	@Override
	public void onLoadMore() {
		// The offset is the number of items already held across all columns, so columns of 3 and
		// 12 items ask for items from 15 on.
		Iterator<String> it = specialMap.keySet().iterator();
		int total = 0;
		while (it.hasNext()) {
			total += specialMap.get(it.next()).size();
		}
		processor.getSpecialList(2, total);
	}

}
