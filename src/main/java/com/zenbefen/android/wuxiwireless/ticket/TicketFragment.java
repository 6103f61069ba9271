/*
 * Shows a banner pager of ticket pictures with a sliding cursor bar and a title under it, plus two
 * image buttons that open a cinema web page and a show list screen. After the content view is
 * built, a delayed handler message starts loading. Loading first fills the banner from the
 * database copy cached under the request URL, then requests the same URL and refills the banner
 * from the reply before saving it. setDataToView rebuilds the page views in mPicViews and sets a
 * fresh adapter on each fill. Each page change moves the cursor by one slice width and swaps the
 * title, using old_position, del_width and data_list from the last fill.
 */
package com.zenbefen.android.wuxiwireless.ticket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.NewsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.webview.WebActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 即时票务
 * @describe 即时票务
 */
public class TicketFragment extends BaseFragment {
	private SlideViewPager mViewPager;//图片viewPager
	private List<View> mPicViews = new ArrayList<View>();
	private ImageView movie_img, show_img;
	private LinearLayout movie_layout, play_layout;
	private TextView mTitleTextView;
	private LinearLayout mViewPagerLayout;
	/**
	 * Holds the list from the last successful parse and stays null until then; page changes read
	 * titles from it, and pages only exist once it is set.
	 */
	private ArrayList<NewsBean> data_list = null;
	private View mCursorView;
	/**
	 * Page index the cursor last moved to, which is the start point of the next slide animation.
	 */
	private int old_position = 0; //再次滑动时
	/**
	 * Width in pixels of one cursor slice, as a float so multiples of it land on exact page
	 * offsets.
	 */
	private float del_width = 0;
	private LinearLayout.LayoutParams lp, lp2;
	private int width;
	private LayoutInflater mInflater;

	public TicketFragment() {}

	public TicketFragment(String fragmentContentId) {
		super(fragmentContentId);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected View getContentView(LayoutInflater mInflater) {
		this.mInflater = mInflater;
		mContentView = mInflater.inflate(R.layout.ticket_layout, null);
		initBaseViews();
		initView();
		setListener();
		// The load runs 300 ms later through mLoadDataHandler, after this method has returned the
		// content view.
		mLoadDataHandler.sendEmptyMessageDelayed(0, 300);
		return mContentView;
	}

	private void initView() {
		// The banner is the screen width less 20 density-scaled pixels, at a 0.56 aspect: a 1080
		// px screen at density 3 gives 1020 x 571.
		width = (int)(Variable.WIDTH - 20 * Variable.DESITY);
		lp = new LinearLayout.LayoutParams(width, (int)((width) * 0.56));
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		mViewPager = (SlideViewPager) mContentView.findViewById(R.id.pager);		
		movie_layout = (LinearLayout) mContentView.findViewById(R.id.movie_layout);
		play_layout = (LinearLayout) mContentView.findViewById(R.id.play_layout);
		mCursorView = mContentView.findViewById(R.id.cursor_view);
		mViewPagerLayout = (LinearLayout) mContentView.findViewById(R.id.viewPager_layout);
		mTitleTextView = (TextView) mContentView.findViewById(R.id.title);
		RelativeLayout mPagerLayout = (RelativeLayout) mContentView.findViewById(R.id.pager_layout);
		movie_img = (ImageView) mContentView.findViewById(R.id.movie_img);
		show_img = (ImageView) mContentView.findViewById(R.id.play_img);
		mPagerLayout.setLayoutParams(lp);
	}

	private void setListener() {
		/**
		 * 影院
		 */
		movie_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				intent.putExtra("url", "http://app.ticketsite.example/movie/");
				intent.putExtra("title", "影院");
				getActivity().startActivity(intent);
			}
		});
		/**
		 * 演出
		 */
		show_img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(getActivity(), ShowActivity.class);
				getActivity().startActivity(intent);
			}
		});
		// Selecting a page is the only thing that moves the cursor and changes the title.
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				scrollCursor(arg0);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});
	}

	/**
	 * The message content is ignored; any message triggers a load.
	 */
	private Handler mLoadDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			loadDataFromDB();
		}
	};

	private void loadDataFromDB() {
		String url = Util.getUrl("piaowu_pic.php", null);
		// The cached reply is keyed by the same URL that loadDataFromNet saves under, so a cached
		// banner shows before the network reply, and the request is made either way.
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			setDataToView(bean.getData());
		}
		loadDataFromNet();
	}

	private void loadDataFromNet() {
		final String url = Util.getUrl("piaowu_pic.php", null);
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String json_str) {
				setDataToView(json_str);
				// The raw JSON is saved only after it has been put on screen, so the next start
				// shows it from the cache first.
				Util.save(fdb, DBListBean.class, json_str, url);
			}
		}, null);
	}

	private void setDataToView(String json_str) {
		// The layout is made visible before parsing, so it shows even if parsing fails below.
		mViewPagerLayout.setVisibility(View.VISIBLE);
		try {
			ArrayList<NewsBean> new_list = JsonUtil.getNewsBeanList(fdb, json_str);
			// Each page owns an equal slice of the banner width, e.g. 1020px over 4 pages gives
			// 255px; an empty list throws here and is caught below, leaving the previous cursor,
			// list and pages.
			lp2 = new LinearLayout.LayoutParams((Variable.WIDTH - (int) (Variable.DESITY * 20)) / new_list.size(), (int) (2 * Variable.DESITY));
			del_width = (Variable.WIDTH - Variable.DESITY * 20) / new_list.size();
			data_list = new_list;
			// Old pages are dropped only after the new list has parsed and sized the cursor.
			mPicViews.clear();
			// The 10-pixel (density-scaled) margin lines the cursor up with the banner, which is
			// inset by that much on each side.
			lp2.leftMargin = (int) (10 * Variable.DESITY);
			mCursorView.setLayoutParams(lp2);
			mTitleTextView.setText(data_list.get(0).getTitle());
			for (final NewsBean bean : data_list) {
				View parentView = mInflater.inflate(R.layout.news_header_item_layout, null);
				ImageView viewPagerImg = (ImageView) parentView.findViewById(R.id.header_img);
				// Images are requested at full screen width with the banner's 0.56 ratio.
				ImageLoaderUtil.loadingImg(mContext, bean.getImgUrl(), viewPagerImg, Variable.WIDTH, (int)(Variable.WIDTH * 0.56));
				mPicViews.add(parentView);
				// Each listener captures its own bean from the loop, copies its id, module,
				// outlink and title into a ModuleBean, and lets WUtil.goWhich choose the screen.
				viewPagerImg.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ModuleBean b = new ModuleBean();
						b.setId(bean.getId());
						b.setModule_id(bean.getModule_id());
						b.setOutlink(bean.getOutlink());
						b.setTitle(bean.getTitle());
						WUtil.goWhich(mContext, b);
					}
				});
			}
			// A new adapter makes the pager re-read mPicViews after the rebuild.
			mViewPager.setAdapter(new IndexPagerAdapter());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serves the ready-made views in mPicViews; each page's key object is the view itself, so
	 * isViewFromObject is an identity check.
	 */
	private class IndexPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mPicViews.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// If the list has shrunk since this page was created, its index can be past the end,
			// so the view passed in is removed instead.
			if (position < mPicViews.size()) {
				((ViewPager) container).removeView(mPicViews.get(position));
			} else {
				((ViewPager) container).removeView((View) object);
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View v = mPicViews.get(position);
			// A view that already has a parent is only logged and not added again, since addView
			// refuses a child that already has a parent.
			if (v.getParent() != null) {
				Log.e("debug", "v.getParent():" + v.getParent().getClass().getSimpleName());
			} else {
				((ViewPager) container).addView(v, 0);
			}
			return v;
		}
	}

	private void scrollCursor(int new_position) {
		mTitleTextView.setText(data_list.get(new_position).getTitle());
		// Moving from page 1 to page 3 with a 255 px slice animates from 255 to 765 px; fillAfter
		// keeps the cursor there, and the next move starts from old_position times the slice.
		Animation mAnimation = new TranslateAnimation(old_position * del_width, new_position * del_width, 0, 0);
		mAnimation.setFillAfter(true);// True:图片停在动画结束位置
		mAnimation.setDuration(300);
		mCursorView.startAnimation(mAnimation);
		old_position = new_position;
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
