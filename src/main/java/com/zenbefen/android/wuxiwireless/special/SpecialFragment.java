/*
 * Shows a list of special entries whose first five items feed an auto-advancing image carousel in
 * the list header, while the rest fill the list rows. After the view is built, a 300 ms delayed
 * message runs loadDataFromDB(13). That call shows any cached JSON for the request URL, then
 * requests the same URL from the network with caching on. Pull-to-refresh reloads 13 items and
 * replaces the list; load-more asks for 8 more from an offset and appends them. All loaded items
 * live in beanList, and SpecialAdapter.notifyDataSetChanged splits it and pushes the head into
 * MyPagerAdapter, which rebuilds the pages, resizes the cursor and restarts the Timer that drives
 * handler.
 */
package com.zenbefen.android.wuxiwireless.special;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.SpecialBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class SpecialFragment extends BaseFragment implements XListView.IXListViewListener
{
	public static final String TAG = "SpecialFragment";

	public SpecialFragment()
	{

	}

	public SpecialFragment(String from)
	{
		super(from);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater inflater)
	{
		// Order matters: initView creates mListView and pager, initData needs them to attach
		// adapters, and setListener needs both plus the header.
		mContentView = inflater.inflate(R.layout.special_layout, null);
		this.mInflater = inflater;
		initBaseViews();
		initView();
		initData();
		setListener();
		// Loading is deferred so the inflated view is returned first; the delayed message runs
		// loadDataFromDB(13).
		mDelayLoadDataHandler.sendEmptyMessageDelayed(0, 300);
		return mContentView;
	}

	private SpecialAdapter adapter;
	private XListView mListView;
	private LayoutInflater mInflater;
	private View headerViewpagerView;
	private SlideViewPager pager;
	private MyPagerAdapter pagerAdaper;
	private View cursorView;
	private LinearLayout.LayoutParams lp;
	/**
	 * Index of the page the cursor was last moved to; scrollCursor animates from here.
	 */
	private int old_position = 0;
	/**
	 * Cursor step per page in pixels, set to Variable.WIDTH / page count with integer division,
	 * e.g. 720 / 5 = 144.
	 */
	private float del_width = 0;
	/**
	 * Every loaded item in server order; SpecialAdapter sends indices 0 to 4 to the carousel and
	 * the rest to the rows, so 13 items give 5 pages and 8 rows.
	 */
	private List<SpecialBean> beanList = Collections
			.synchronizedList(new LinkedList<SpecialBean>());
	private Timer timer;

	private void initData()
	{
		pagerAdaper = new MyPagerAdapter();
		pager.setAdapter(pagerAdaper);
		mListView.addHeaderView(headerViewpagerView);
		adapter = new SpecialAdapter();
		mListView.setAdapter(adapter);
		// Load-more stays off until a load returns at least as many items as were requested.
		mListView.setPullLoadEnable(false);
	}

	private void initView()
	{
		mListView = (XListView) mContentView.findViewById(R.id.special_xlistview);
		mListView.setXListViewListener(this);
		headerViewpagerView = mInflater.inflate(R.layout.special_header_viewpager_layout,null);

		pager = (SlideViewPager) headerViewpagerView.findViewById(R.id.sviewpager);
		cursorView = headerViewpagerView.findViewById(R.id.cursor_view);
		cursorView.setVisibility(View.GONE);
		// Pager height is a third of the screen width, e.g. 720 x 240.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH / 3);
		pager.setLayoutParams(params);
	}

	private void setListener()
	{
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
			}
		});

		// Retry shows the request layout again and reruns the cache-then-network load of 13.
		mLoadingFailureLayout.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				mRequestLayout.setVisibility(View.VISIBLE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				loadDataFromDB(13);
			}
		});

		mListView.setOnScrollListener(new AbsListView.OnScrollListener()
		{
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState)
			{
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
			{
			}
		});

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
		{
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2)
			{
			}

			@Override
			public void onPageSelected(int position)
			{
				scrollCursor(position);
			}

			@Override
			public void onPageScrollStateChanged(int arg0)
			{
			}
		});
	}

	/**
	 * Builds the same URL that loadDataFromNet builds for a non-append request (count only), so
	 * the cached entry and the network refresh share one key. A cache hit shows those items at
	 * once with the refresh indicator; a miss shows the request layout.
	 */
	@SuppressWarnings("unchecked")
	private void loadDataFromDB(int count)
	{
		Map<String, String> map = new HashMap<String, String>();
		map.put("count", String.valueOf(count));
		String url = Util.getUrl("special.php", map);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null && !TextUtils.isEmpty(bean.getData()))
		{
			try
			{
				mRequestLayout.setVisibility(View.GONE);
				mLoadingFailureLayout.setVisibility(View.GONE);
				mListView.showRefreshProgress((int) (60 * Variable.DESITY));
				ArrayList<SpecialBean> data_list = JsonUtil
						.getSpecialList(bean.getData());
				// Cached items are appended here; the network reply that follows clears beanList
				// before refilling it, since append is false.
				beanList.addAll(data_list);
				// E.g. count 13 and the cache held 13 items, so load-more is enabled.
				if (beanList.size() >= count)
				{
					mListView.setPullLoadEnable(true);
				}
				adapter.notifyDataSetChanged();
				mListView.setRefreshTime(bean.getSave_time());
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		}
		else
		{
			mRequestLayout.setVisibility(View.VISIBLE);
			mLoadingFailureLayout.setVisibility(View.GONE);
		}
		// Runs on a cache hit and a miss alike, with isCache true so the reply is stored under
		// this URL.
		loadDataFromNet(count, false, true);
	}

	@SuppressWarnings("unchecked")
	private void loadDataFromNet(final int count, final boolean append, final boolean isCache)
	{
		Map<String, String> map = new HashMap<String, String>();

		map.put("count", String.valueOf(count));
		// The offset is only sent for load-more; e.g. with 21 items loaded the URL carries count=8
		// and offset=21.
		if (append && !isCache)
		{
			map.put("offset", String.valueOf(beanList.size()));
		}
		final String url = Util.getUrl("special.php", map);
		mDataRequestUtil.request(url,
				new DataRequestUtil.SuccessResponseListener()
				{
					@Override
					public void successResponse(String t)
					{
						// Only cache-mode (initial or refresh) replies are saved, keyed by the
						// full URL.
						if (isCache && !TextUtils.isEmpty(t))
						{
							Util.save(fdb, DBListBean.class, t, url);
						}

						// A replacing load stamps the refresh time with the current epoch
						// milliseconds.
						if (!append)
						{
							mListView.setRefreshTime(String.valueOf(System.currentTimeMillis()));

						}
						try
						{
							mListView.stopRefresh();
							mListView.stopLoadMore();
							// On load-more, an empty body or a literal two-quote JSON string means
							// the server has no more items, so load-more is switched off.
							if ((TextUtils.isEmpty(t) || TextUtils.equals(t, "\"\"")) && append && !isCache)
							{
								mListView.setPullLoadEnable(false);
								showToast("没有更多数据");
								return;
							}
							ArrayList<SpecialBean> data_list = JsonUtil.getSpecialList(t);
							// Items already on screen are kept visible; the failure layout appears
							// only when nothing is loaded.
							if (TextUtils.isEmpty(t) || data_list.size() <= 0)
							{
								if (beanList.size() > 0)
								{
									mRequestLayout.setVisibility(View.GONE);
									mLoadingFailureLayout.setVisibility(View.GONE);
								}
								else
								{
									mRequestLayout.setVisibility(View.GONE);
									mLoadingFailureLayout.setVisibility(View.VISIBLE);
								}
								showToast("无数据");
								return;
							}
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
							if (append)
							{
								beanList.addAll(data_list);
							}
							else
							{
								beanList.clear();
								beanList.addAll(data_list);
							}
							// Compares the total list size, not this batch, with count; e.g. 13
							// loaded plus 8 appended gives 21 ≥ 8, so load-more stays on.
							if (beanList.size() < count)
							{
								mListView.setPullLoadEnable(false);
							}
							else
							{
								mListView.setPullLoadEnable(true);
							}
							adapter.notifyDataSetChanged();
						} catch (Exception e)
						{
							e.printStackTrace();
						}
					}
				}, new DataRequestUtil.ErrorResponseListener()
				{
					@Override
					public void errorResponse(String error)
					{
						// No activity means the fragment is detached, so views and resources are
						// left untouched.
						if (getActivity() == null)
							return;
						mListView.stopRefresh();
						mListView.stopLoadMore();
						if (beanList.size() > 0)
						{
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.GONE);
						}
						else
						{
							mRequestLayout.setVisibility(View.GONE);
							mLoadingFailureLayout.setVisibility(View.VISIBLE);
						}
						// Toast text tells a lack of connectivity apart from any other request
						// error.
						if (!Util.isConnected())
						{
							showToast(getResources().getString(R.string.no_connection));
						}
						else
						{
							showToast(getResources().getString(R.string.error_connection));
						}
					}
				});
	}

	@Override
	public void onRefresh()
	{
		// The 200 ms delay posts the reload as a message instead of running it inside the list's
		// refresh callback.
		new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				loadDataFromNet(13, false, true);
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onLoadMore()
	{
		new Handler()
		{
			public void handleMessage(android.os.Message msg)
			{
				// Load-more asks for 8 items appended after the current list, with no cache read
				// or write.
				loadDataFromNet(8, true, false);
			}
		}.sendEmptyMessageDelayed(0, 200);
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		// Stops the carousel timer so it no longer posts page changes after the fragment is
		// destroyed.
		if (timer != null)
		{
			timer.cancel();
		}
	}

	private class SpecialAdapter extends BaseAdapter
	{
		private class ViewHolder
		{
			TextView title;
			ImageView img;
			LinearLayout layout;
			TextView brief;
		}

		/**
		 * Rows shown in the list: items from index 5 on, or none when beanList holds 5 or fewer.
		 */
		private List<SpecialBean> mList = new ArrayList<SpecialBean>();

		/**
		 * Rebuilds the rows from beanList and feeds the carousel on every call; e.g. 13 items give
		 * 5 pages and 8 rows, 4 items give 4 pages and 0 rows.
		 */
		@Override
		public void notifyDataSetChanged()
		{
			mList.clear();
			if (beanList.size() > 5)
			{
				List<SpecialBean> temp = new ArrayList<SpecialBean>();
				int l = beanList.size();
				for (int i = 0; i < l; i++)
				{
					if (i <= 4)
					{
						temp.add(beanList.get(i));
					}
					else
					{
						mList.add(beanList.get(i));
					}
				}
				pagerAdaper.notifyDataSetChanged(temp);
				super.notifyDataSetChanged();
			}
			else
			{
				pagerAdaper.notifyDataSetChanged(beanList);
				super.notifyDataSetChanged();
			}
		}

		@Override
		public int getCount()
		{
			return mList.size();
		}

		@Override
		public Object getItem(int position)
		{
			return mList.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			// Every row reports id 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			ViewHolder holder;
			// A recycled row reuses its ViewHolder from the tag instead of repeating findViewById.
			if (convertView == null)
			{
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.special_item_layout, null);
				holder.layout = (LinearLayout) convertView.findViewById(R.id.special_layout);
				holder.img = (ImageView) convertView.findViewById(R.id.special_img);
				holder.title = (TextView) convertView.findViewById(R.id.special_title);
				holder.brief = (TextView) convertView.findViewById(R.id.special_brief);
				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}
			final SpecialBean bean = mList.get(position);
			holder.title.setText(bean.getTitle());
			holder.brief.setText(bean.getBrief());
			ImageLoaderUtil.loadingImg(mContext,bean.getImgUrl(),holder.img,160,100);
			
			// The listener is set on each bind so a recycled row opens the bean it now shows.
			holder.layout.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent it = new Intent(mContext, SpecialDetailActivity.class);
					it.putExtra("id", bean.getId());
					mContext.startActivity(it);
				}
			});
			return convertView;
		}
	}

	/**
	 * Slides the cursor from the old page offset to the new one; e.g. del_width 144, going from
	 * page 0 to 2 moves it from 0 to 288 px.
	 */
	private void scrollCursor(int new_position)
	{
		Animation animation = new TranslateAnimation(old_position * del_width, new_position * del_width, 0, 0);
		// The animation does not move the view's layout, so fill-after keeps the cursor drawn at
		// its end position.
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorView.startAnimation(animation);
		// Stored so the next animation starts where this one ended.
		old_position = new_position;
	}

	private class MyPagerAdapter extends PagerAdapter
	{
		private List<View> viewList;
		private List<SpecialBean> mList;

		/**
		 * Rebuilds every page view from the given list and sizes the cursor to one page's share of
		 * the width, 2 dp tall; e.g. 720 px and 5 items give a 144 px cursor.
		 */
		public void notifyDataSetChanged(List<SpecialBean> list)
		{
			del_width = Variable.WIDTH / list.size();
			lp = new LinearLayout.LayoutParams(Variable.WIDTH / list.size(), (int) (2 * Variable.DESITY));
			cursorView.setLayoutParams(lp);
			cursorView.setVisibility(View.VISIBLE);
			mList = new ArrayList<SpecialBean>();
			mList.addAll(list);

			if (viewList == null)
			{
				viewList = new ArrayList<View>();
			}
			viewList.clear();
			for (SpecialBean bean : mList)
			{
				View view = View.inflate(mContext, R.layout.specia_theme_icon, null);
				ImageView imageView = (ImageView) view.findViewById(R.id.special_theme_img);
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Variable.WIDTH, Variable.WIDTH / 3);
				imageView.setLayoutParams(params);
				ImageLoaderUtil.loadingImg(mContext,bean.getImgUrl(), imageView, ImageLoaderUtil.def_600x200,Variable.WIDTH, Variable.WIDTH / 3);
				viewList.add(view);
			}

			// Any previous timer is cancelled first, so only the latest one keeps advancing pages.
			if (timer != null)
			{
				timer.cancel();
				timer = null;
			}
			timer = new Timer();
			timer.schedule(new TimerTask()
			{
				@Override
				public void run()
				{
					// Runs on the timer thread and only posts; the page count travels in msg.what
					// so handler can wrap around.
					handler.sendEmptyMessage(viewList.size());
				}
			}, 3000, 3000);

			super.notifyDataSetChanged();
		}

		@Override
		public int getCount()
		{
			return viewList == null ? 0 : viewList.size();
		}

		@Override
		public int getItemPosition(Object object)
		{
			// Reporting every page as gone makes ViewPager drop and re-instantiate them after a
			// rebuild, since the page views are new objects.
			return POSITION_NONE;
		}

		@Override
		public void destroyItem(View container, int position, Object object)
		{
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, final int position)
		{
			View v = viewList.get(position);
			// A view that already has a parent is not added again, because addView throws
			// IllegalStateException for a child with a parent.
			if (v.getParent() != null)
			{
				Util.d(TAG, "v.getParent():" + v.getParent().getClass().getSimpleName());
			}
			else
			{
				((ViewPager) container).addView(v, 0); 
			}

			v.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					Intent it = new Intent(mContext, SpecialDetailActivity.class);
					// The final position maps this page back to its bean in mList.
					it.putExtra("id", mList.get(position).getId());
					mContext.startActivity(it);
				}
			});
			return v;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1)
		{
			return arg0 == arg1;
		}
	}

	/**
	 * Advances the pager one page and wraps around; e.g. 5 pages and current page 4 go to page 0.
	 */
	private Handler handler = new Handler()
	{
		public void handleMessage(android.os.Message msg)
		{
			int count = msg.what;
			int cur_index = pager.getCurrentItem();
			try
			{
				pager.setCurrentItem((cur_index + 1) % count, true);
			} catch (Exception e)
			{
				e.printStackTrace();
			}
		};
	};

    /**
     * Runs the first cache-then-network load once the delay from getContentView expires.
     */
    private Handler mDelayLoadDataHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            loadDataFromDB(13);
        }
    };

}
