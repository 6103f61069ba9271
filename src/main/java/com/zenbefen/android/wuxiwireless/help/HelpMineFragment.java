/*
 * Shows a signed-in user's three help lists (followed, answered and own requests) as swipeable
 * pages under a row of radio tabs with a sliding cursor. getContentView builds the pages, wires
 * the listeners and then builds the tabs, which starts the first list's load. Each list loads the
 * same way: a cached response keyed by its request URL is shown first, a network request then
 * refreshes it, and scrolling to the end asks for more with an offset equal to the rows already
 * held. Tab checks and page swipes drive each other through ids equal to page indices, and each of
 * the other two lists loads lazily on its first visit.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HelpListBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.slide.SlideViewPager;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HelpJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

public class HelpMineFragment extends BaseFragment {
	
    /**
     * Holds the three page views that getViews inflates in order (followed, answered, own) and
     * hands to the pager adapter, so a page's index here is its pager position.
     */
    List<View> views = null;
    private SlideViewPager mPager;
    private RadioGroup mRadioGroup;
    private ImageView mCursorBtn;
    private FrameLayout mTagLayout;
    
    private RelativeLayout mLayout;
	private View mLoginLayout;
	private Button mLoginBtn;
    
    /**
     * Tab labels; index i labels the RadioButton whose id is set to i, which is also the pager
     * position of the matching list.
     */
    private String[] tags = {"我的关注", "我的回答", "我的求助"};

    /**
     * The tab RadioButtons in page order, built by setTags; scrollLine and onPageSelected index
     * into it directly, so it must exist before any page change fires.
     */
    private ArrayList<RadioButton> childs;
    /**
     * Index of the tab the cursor last slid to; scrollLine reads it as the animation start and
     * then overwrites it.
     */
    private int oldIndex;
    
    // 求助 Fragment
    private LinearLayout mAttentionRequestLayout;
    private LinearLayout mAttentionFailureLayout;
    private RelativeLayout mAttentionNoDataLayout;
    private XListView mAttentionList;

    private LinearLayout mResponseRequestLayout;
    private LinearLayout mResponseFailureLayout;
    private RelativeLayout mResponseNoDataLayout;
    private XListView mResponseList;
    
    private LinearLayout mHelpRequestLayout;
    private LinearLayout mHelpFailureLayout;
    private RelativeLayout mHelpNoDataLayout;
    private XListView mHelpList;
    
    private MyAttentionAdapter mAttentionAdapter;
    private MyResponseAdapter mResponseAdapter;
    private MyHelpAdapter mHelpAdapter;
    
    private List<HelpListBean> attentions;
    private List<HelpListBean> responses;
    private List<HelpListBean> helps;
    
    /**
     * True when the followed list was first requested with an empty token; onResume uses it to
     * reload that list once a token appears, for example after returning from login.
     */
    private boolean mAttentionLoadedTokenless;

	public HelpMineFragment() {
		super();
	}

	public HelpMineFragment(String extra) {
		super(extra);
	}
	
	/**
	 * The call order matters: getViews assigns every field the listeners capture, setListeners
	 * needs those views, and setTags comes last because it reads mInflater, fills childs and
	 * starts the first load.
	 */
	@Override
	protected View getContentView(LayoutInflater inflater) {
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.help_mine, null);
		
		getViews();
		setListeners();
		setTags();
		
		return mContentView;
	}
	
	/**
	 * The base action bar is set up and then hidden.
	 */
	@Override
	public void initActionBar() {
		super.initActionBar();
		
		actionBar.setVisibility(View.GONE);
	}
	
	/**
	 * Runs on every return to the fragment: with no token only the login prompt shows; with a
	 * token the lists show, and a followed list that was loaded without a token is reset to its
	 * loading state and fetched again, clearing the flag so this happens only once.
	 */
	@Override
	public void onResume() {
		super.onResume();
		
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
        	mLayout.setVisibility(View.GONE);
        	mLoginLayout.setVisibility(View.VISIBLE);
        } else {
        	mLayout.setVisibility(View.VISIBLE);
        	mLoginLayout.setVisibility(View.GONE);
        	if (mAttentionLoadedTokenless) {
        		mAttentionLoadedTokenless = false;
        		mAttentionFailureLayout.setVisibility(View.GONE);
        		mAttentionRequestLayout.setVisibility(View.VISIBLE);
        		mAttentionNoDataLayout.setVisibility(View.GONE);
        		getAttentionDataFromDB();
        	}
        }
	}
	
	 /**
	  * Finds the tab strip and login views, then inflates the same page layout three times and
	  * keeps each copy's list, loading, failure and empty-state views in separate fields.
	  */
	 private void getViews() {
        mPager = (SlideViewPager) mContentView.findViewById(R.id.pager);
        mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.live_tag_group);
        mCursorBtn = (ImageView) mContentView.findViewById(R.id.cursor_btn);
        mTagLayout = (FrameLayout) mContentView.findViewById(R.id.tag_layout);
        
        mLoginLayout = mContentView.findViewById(R.id.help_mine_login);
        mLoginBtn = (Button) mLoginLayout.findViewById(R.id.submit_login_btn);
        mLayout = (RelativeLayout) mContentView.findViewById(R.id.help_mine_layout);
        
        views = new ArrayList<View>();
        View mAttentionView = mInflater.inflate(R.layout.help_mine_pager_item, null);
        mAttentionList = (XListView) mAttentionView.findViewById(R.id.list_view);
        mAttentionRequestLayout = (LinearLayout) mAttentionView.findViewById(R.id.request_layout);
        mAttentionFailureLayout = (LinearLayout) mAttentionView.findViewById(R.id.loading_failure_layout);
        mAttentionNoDataLayout = (RelativeLayout) mAttentionView.findViewById(R.id.no_data_layout);
        views.add(mAttentionView);
        
        View mResponseView = mInflater.inflate(R.layout.help_mine_pager_item, null);
        mResponseList = (XListView) mResponseView.findViewById(R.id.list_view);
        mResponseRequestLayout = (LinearLayout) mResponseView.findViewById(R.id.request_layout);
        mResponseFailureLayout = (LinearLayout) mResponseView.findViewById(R.id.loading_failure_layout);
        mResponseNoDataLayout = (RelativeLayout) mResponseView.findViewById(R.id.no_data_layout);
        views.add(mResponseView);
        
        View mHelpView = mInflater.inflate(R.layout.help_mine_pager_item, null);
        mHelpList = (XListView) mHelpView.findViewById(R.id.list_view);
        mHelpRequestLayout = (LinearLayout) mHelpView.findViewById(R.id.request_layout);
        mHelpFailureLayout = (LinearLayout) mHelpView.findViewById(R.id.loading_failure_layout);
        mHelpNoDataLayout = (RelativeLayout) mHelpView.findViewById(R.id.no_data_layout);
        views.add(mHelpView);
        
        // Pages are added in the order followed, answered, own, so positions 0, 1 and 2 match the
        // switch in onPageSelected and the tag labels.
        mPager.setAdapter(new MyPagerAdapter(views));
    }
	 
	 private void setListeners() {
		 mLoginBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					LoginUtil.getInstance().goLogin(mActivity, null);
					
					Intent intent = new Intent(mContext, LoginActivity.class);
					startActivity(intent);
				}
			});
		 
		 // Works because setTags gives each RadioButton an id equal to its index, so checkedId is
		 // the target page number.
		 mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				mPager.setCurrentItem(checkedId);
			}
		});
		 
		// A swipe moves the cursor and checks the matching tab, keeping the tab row in step with
		// the pager.
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				scrollLine(position);
				childs.get(position).setChecked(true);
				
				// A null adapter means that list has never shown data, so the first visit loads
				// the cache and starts a request; later visits reuse what is there.
				switch (position) {
				case 0:
					if (mAttentionAdapter == null) {
						getAttentionDataFromDB();
					}
					break;

				case 1:
					if (mResponseAdapter == null) {
						getResponseDataFromDB();
					}
					break;
					
				case 2:
					if (mHelpAdapter == null) {
						getHelpDataFromDB();
					}
					break;

				default:
					break;
				}
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
		
		// 关注的求助 Fragment ---------------------------------------------------
		mAttentionList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getAttentionData();
			}
			
			@Override
			public void onLoadMore() {
				getAttentionMoreData();
			}
		});
		// The id passed on is the adapter's getItemId, the parsed item id, sent as a string under
		// the key "id".
		mAttentionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HelpDetailActivity.class);
				intent.putExtra("id", id+"");
				mContext.startActivity(intent);
			}
		});
		
		// 回答的求助 Fragment ---------------------------------------------------
		mResponseList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getResponseData();
			}
			
			@Override
			public void onLoadMore() {
				getResponseMoreData();
			}
		});
		mResponseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HelpDetailActivity.class);
				intent.putExtra("id", id+"");
				mContext.startActivity(intent);
			}
		});
		
		// 我的求助 Fragment ---------------------------------------------------
		mHelpList.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				getHelpData();
			}
			
			@Override
			public void onLoadMore() {
				getHelpMoreData();
			}
		});
		mHelpList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, HelpDetailActivity.class);
				intent.putExtra("id", id+"");
				mContext.startActivity(intent);
			}
		});
		
		// Tapping the failure view goes back to the loading view and retries the first-page
		// request; the other two lists repeat this for their own views.
		mAttentionFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mAttentionFailureLayout.setVisibility(View.GONE);
				mAttentionRequestLayout.setVisibility(View.VISIBLE);
				mAttentionNoDataLayout.setVisibility(View.GONE);
				getAttentionData();
			}
		});
		
		mResponseFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mResponseFailureLayout.setVisibility(View.GONE);
				mResponseRequestLayout.setVisibility(View.VISIBLE);
				mResponseNoDataLayout.setVisibility(View.GONE);
				getResponseData();
			}
		});
		
		mHelpFailureLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHelpFailureLayout.setVisibility(View.GONE);
				mHelpRequestLayout.setVisibility(View.VISIBLE);
				mHelpNoDataLayout.setVisibility(View.GONE);
				getHelpData();
			}
		});
	}
	
	/**
	 * Builds three equal-width tabs, each a third of the screen width, sizes the cursor to one
	 * tab, selects the first tab and starts loading the followed list.
	 */
	private void setTags() {
		mRadioGroup.removeAllViews();
		// For example a width of 1080 gives tabs and a cursor 360 wide each.
		int width = Variable.WIDTH/3;
		childs = new ArrayList<RadioButton>();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		
		views = new ArrayList<View>();
		
		for(int i=0; i<3; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.tag_item, null);
			RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			
			// The id must equal the loop index so onCheckedChanged can pass checkedId straight to
			// setCurrentItem.
			rb.setId(i);
			rb.setText(tags[i]);
			
			View view = mInflater.inflate(R.layout.help_mine_pager_item, null);
			views.add(view);
		}
		
		// oldIndex is 0 here, so the first animation runs from tab 0 to tab 0 and only places the
		// cursor.
		scrollLine(0);
		childs.get(0).setChecked(true);
		
		mTagLayout.setVisibility(View.VISIBLE);
		
		// Remembers whether this first load ran without a token so onResume can redo it once the
		// user signs in.
		mAttentionLoadedTokenless = TextUtils.isEmpty(Variable.SETTING_USER_TOKEN);
		getAttentionDataFromDB();
	}
	
	/******************************       加 载 数 据       ******************************/
	
	private void getAttentionDataFromDB() {
		// The URL built here must match the one in getAttentionData character for character,
		// because it is the key the response was saved under; a change to one alone stops cache
		// hits.
		String url = Util.getUrl("seekhelp.php?count=10&joint=1&access_token=" + Variable.SETTING_USER_TOKEN, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			setAttentionData(bean.getData(), bean.getSave_time());
		}
		
		// The network request always follows, whether or not the cache had data, so cached rows
		// are shown only until fresh ones arrive.
		getAttentionData();
	}
	private void getResponseDataFromDB() {
		String url = Util.getUrl("seekhelp_selfcomment.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			setResponseData(bean.getData(), bean.getSave_time());
		}
		
		getResponseData();
	}
	private void getHelpDataFromDB() {
		String url = Util.getUrl("seekhelp.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN + "&member_id=" + Variable.SETTING_USER_ID, null);
		DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
		if (bean != null) {
			setHelpData(bean.getData(), bean.getSave_time());
		}
		
		getHelpData();
	}
	
	/**
	 * Requests the first ten followed items; the success path saves the raw response under the URL
	 * and rebuilds the list, and the error path shows the failure view only if nothing is on
	 * screen.
	 */
	private void getAttentionData() {
		// Only a toast is shown with no connection; the request is still sent and its error
		// handler ends the loading state.
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		final String url = Util.getUrl("seekhelp.php?count=10&joint=1&access_token=" + Variable.SETTING_USER_TOKEN, null);
		Log.d("wuxi", "request attention list");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mAttentionRequestLayout.setVisibility(View.GONE);
				mAttentionList.stopRefresh();
				
				// Valid data is stored with the URL as key, and the current time in milliseconds
				// becomes the list's refresh time; invalid data shows the empty view but leaves
				// any rows already shown.
				if (Util.isValidData(data)) {
					Util.save(fdb, DBListBean.class, data, url);
					
					String time = System.currentTimeMillis()+"";
					setAttentionData(data, time);
				} else {
					mAttentionNoDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mAttentionRequestLayout.setVisibility(View.GONE);
				mAttentionList.stopRefresh();
				
				// The error toast appears only while connected, because the no-connection toast
				// was already shown when the request began.
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				
				// Cached or earlier rows stay visible after a failed refresh; the failure view
				// covers the page only when the list is null or empty.
				if (attentions == null || attentions.size() < 1) {
					mAttentionFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Same flow as getAttentionData for the answered list, with its own URL, views and responses
	 * field.
	 */
	private void getResponseData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		final String url = Util.getUrl("seekhelp_selfcomment.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN, null);
		Log.d("wuxi", "request response list");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mResponseRequestLayout.setVisibility(View.GONE);
				mResponseList.stopRefresh();
				
				if (Util.isValidData(data)) {
					Util.save(fdb, DBListBean.class, data, url);
					
					String time = System.currentTimeMillis()+"";
					setResponseData(data, time);
				} else {
					mResponseNoDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mResponseRequestLayout.setVisibility(View.GONE);
				mResponseList.stopRefresh();
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				
				if (responses == null || responses.size() < 1) {
					mResponseFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}
	/**
	 * Same flow for the user's own requests; the URL also carries the user id, so cached data is
	 * kept apart per user.
	 */
	private void getHelpData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		final String url = Util.getUrl("seekhelp.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN + "&member_id=" + Variable.SETTING_USER_ID, null);
		Log.d("wuxi", "request help list");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mHelpRequestLayout.setVisibility(View.GONE);
				mHelpList.stopRefresh();
				
				if (Util.isValidData(data)) {
					Util.save(fdb, DBListBean.class, data, url);
					
					String time = System.currentTimeMillis()+"";
					setHelpData(data, time);
				} else {
					mHelpNoDataLayout.setVisibility(View.VISIBLE);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mHelpRequestLayout.setVisibility(View.GONE);
				mHelpList.stopRefresh();
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
				
				if (helps == null || helps.size() < 1) {
					mHelpFailureLayout.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * No adapter means no first page yet, so there is nothing to append to and no request is sent.
	 */
	private void getAttentionMoreData() {
		if (mAttentionAdapter == null) {
			return;
		}
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		// The offset is the row count already shown; with 20 rows held the next request starts at
		// offset 20.
		final String url = Util.getUrl("seekhelp.php?count=10&joint=1&access_token=" + Variable.SETTING_USER_TOKEN + "&offset=" + mAttentionAdapter.getCount(), null);
		Log.d("wuxi", "request more attention list");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mAttentionList.stopLoadMore();
				
				if (Util.isValidData(data)) {
					List<HelpListBean> more = HelpJsonParse.getHelpListData(data);
					if (more != null && more.size() > 0) {
						mAttentionAdapter.addAll(more);
						
						// Ten is the page size in the URL, so a short page means the server has no
						// more and pull-to-load is turned off; a full page of ten leaves it on.
						if (more.size() < 10) {
							mAttentionList.setPullLoadEnable(false);
						} else {
							mAttentionList.setPullLoadEnable(true);
						}
					} else {
						mAttentionList.setPullLoadEnable(false);
					}
				} else {
					mAttentionList.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mAttentionList.stopLoadMore();
				// After a failed load-more, loading more stays off until a first-page load turns
				// it back on.
				mAttentionList.setPullLoadEnable(false);
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	/**
	 * Same paging logic as getAttentionMoreData, for the answered list.
	 */
	private void getResponseMoreData() {
		if (mResponseAdapter == null) {
			return;
		}
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		final String url = Util.getUrl("seekhelp_selfcomment.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN + "&offset=" + mResponseAdapter.getCount(), null);
		Log.d("wuxi", "request more response list");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mResponseList.stopLoadMore();
				
				if (Util.isValidData(data)) {
					List<HelpListBean> more = HelpJsonParse.getHelpListData(data);
					if (more != null && more.size() > 0) {
						mResponseAdapter.addAll(more);
						
						if (more.size() < 10) {
							mResponseList.setPullLoadEnable(false);
						} else {
							mResponseList.setPullLoadEnable(true);
						}
					} else {
						mResponseList.setPullLoadEnable(false);
					}
				} else {
					mResponseList.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mResponseList.stopLoadMore();
				mResponseList.setPullLoadEnable(false);
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	/**
	 * Same paging logic for the user's own requests, keeping member_id in the URL.
	 */
	private void getHelpMoreData() {
		if (mHelpAdapter == null) {
			return;
		}
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}
		
		final String url = Util.getUrl("seekhelp.php?count=10&access_token=" + Variable.SETTING_USER_TOKEN + "&member_id=" + Variable.SETTING_USER_ID + "&offset=" + mHelpAdapter.getCount(), null);
		Log.d("wuxi", "request more help list");
		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
			@Override
			public void successResponse(String data) {
				mHelpList.stopLoadMore();
				
				if (Util.isValidData(data)) {
					List<HelpListBean> more = HelpJsonParse.getHelpListData(data);
					if (more != null && more.size() > 0) {
						mHelpAdapter.addAll(more);
						
						if (more.size() < 10) {
							mHelpList.setPullLoadEnable(false);
						} else {
							mHelpList.setPullLoadEnable(true);
						}
					} else {
						mHelpList.setPullLoadEnable(false);
					}
				} else {
					mHelpList.setPullLoadEnable(false);
				}
			}
		}, new DataRequestUtil.ErrorResponseListener() {
			@Override
			public void errorResponse(String error) {
				mHelpList.stopLoadMore();
				mHelpList.setPullLoadEnable(false);
				
				if (Util.isConnected()) {
					showToast(R.string.error_connection);
				}
			}
		});
	}
	
	/**
	 * Shared by the cache path and the network path: sets the refresh time, parses the list and,
	 * if it has rows, replaces the adapter so that refresh throws away appended pages.
	 */
	private void setAttentionData(String data, String time) {
		mAttentionList.setRefreshTime(time);
		attentions = HelpJsonParse.getHelpListData(data);
		if (attentions != null && attentions.size() > 0) {
			mAttentionNoDataLayout.setVisibility(View.GONE);
			// Creating the adapter is what later makes onPageSelected and getAttentionMoreData
			// treat this list as loaded.
			mAttentionAdapter = new MyAttentionAdapter(attentions);
			mAttentionList.setAdapter(mAttentionAdapter);
			
			// With fewer than ten rows the first page is all there is, so loading more is off; ten
			// or more turns it on.
			if (attentions.size() < 10) {
				mAttentionList.setPullLoadEnable(false);
			} else {
				mAttentionList.setPullLoadEnable(true);
			}
		} else {
			// An empty or unparsable response keeps the old adapter, if any, and shows the
			// empty-state view over it.
			mAttentionNoDataLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same as setAttentionData for the answered list.
	 */
	private void setResponseData(String data, String time) {
		mResponseList.setRefreshTime(time);
		responses = HelpJsonParse.getHelpListData(data);
		if (responses != null && responses.size() > 0) {
			mResponseNoDataLayout.setVisibility(View.GONE);
			mResponseAdapter = new MyResponseAdapter(responses);
			mResponseList.setAdapter(mResponseAdapter);
			
			if (responses.size() < 10) {
				mResponseList.setPullLoadEnable(false);
			} else {
				mResponseList.setPullLoadEnable(true);
			}
		} else {
			mResponseNoDataLayout.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Same as setAttentionData for the user's own requests.
	 */
	private void setHelpData(String data, String time) {
		mHelpList.setRefreshTime(time);
		helps = HelpJsonParse.getHelpListData(data);
		if (helps != null && helps.size() > 0) {
			mHelpNoDataLayout.setVisibility(View.GONE);
			mHelpAdapter = new MyHelpAdapter(helps);
			mHelpList.setAdapter(mHelpAdapter);
			
			if (helps.size() < 10) {
				mHelpList.setPullLoadEnable(false);
			} else {
				mHelpList.setPullLoadEnable(true);
			}
		} else {
			mHelpNoDataLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Slides the cursor from the previously selected tab to the one at index, using the tabs' left
	 * edges as x offsets from the cursor's laid-out position.
	 */
	private void scrollLine(int index) {
		RadioButton view = childs.get(index);
		RadioButton oldView = childs.get(oldIndex);
		
		// If the tabs sit flush in the group, going from tab 0 to tab 2 with 360-wide tabs
		// animates from x 0 to x 720.
		Animation showAction = new TranslateAnimation(oldView.getLeft(), view.getLeft(), 0, 0);
		oldIndex = index;
		
		// Fill-after keeps the cursor at the end position once the 500 ms animation stops, since
		// the view itself is never moved.
		showAction.setFillAfter(true);
		showAction.setFillEnabled(true);
		showAction.setDuration(500);
		mCursorBtn.startAnimation(showAction);
	}
	
	@Override
	public void left2Right() {
	}
	
	/******************************       Adapter       ******************************/
	
	private class MyAttentionAdapter extends BaseAdapter {
		/**
		 * Shares the list passed in, so addAll also grows the fragment's attentions field, which
		 * the error handler checks for emptiness.
		 */
		private List<HelpListBean> list;
		public MyAttentionAdapter(List<HelpListBean> list) {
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
			// Ids arrive as strings and are parsed here; an id that is not a number throws
			// NumberFormatException while the list binds or is clicked.
			return Long.parseLong(list.get(position).getId());
		}
		
		/**
		 * Appends a loaded page and redraws the list in place, keeping the scroll position.
		 */
		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.help_mine_attention_list_item, null);
				holder.title = (TextView) view.findViewById(R.id.item_title);
				holder.name = (TextView) view.findViewById(R.id.item_name);
				holder.attention = (TextView) view.findViewById(R.id.item_attention);
				holder.message = (TextView) view.findViewById(R.id.item_message);
				holder.line = view.findViewById(R.id.item_line);
				holder.attention_icon = (ImageView) view.findViewById(R.id.item_attention_icon);
				holder.message_icon = (ImageView) view.findViewById(R.id.item_message_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// Followed rows show title, author and follower count; the reply count and its icon
			// are hidden on every bind, so a recycled row always matches.
			holder.line.setVisibility(View.GONE);
			holder.message_icon.setVisibility(View.GONE);
			holder.message.setVisibility(View.GONE);
			
			HelpListBean bean = list.get(position);
			holder.title.setText(bean.getTitle());
			holder.name.setText(bean.getMember_name());
			holder.attention.setText(bean.getJoint_num());
			
			return view;
		}
		
	}
	/**
	 * Rows for the user's own requests reuse the followed-row layout but show reply and follower
	 * counts instead of a name.
	 */
	private class MyHelpAdapter extends BaseAdapter {
		private List<HelpListBean> list;
		public MyHelpAdapter(List<HelpListBean> list) {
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
			return Long.parseLong(list.get(position).getId());
		}
		
		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.help_mine_attention_list_item, null);
				holder.title = (TextView) view.findViewById(R.id.item_title);
				holder.name = (TextView) view.findViewById(R.id.item_name);
				holder.attention = (TextView) view.findViewById(R.id.item_attention);
				holder.message = (TextView) view.findViewById(R.id.item_message);
				holder.line = view.findViewById(R.id.item_line);
				holder.attention_icon = (ImageView) view.findViewById(R.id.item_attention_icon);
				holder.message_icon = (ImageView) view.findViewById(R.id.item_message_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// INVISIBLE rather than GONE keeps the name's space in the layout, so rows stay
			// aligned.
			holder.name.setVisibility(View.INVISIBLE);
			holder.line.setVisibility(View.INVISIBLE);
			
			HelpListBean bean = list.get(position);
			holder.title.setText(bean.getTitle());
			holder.message.setText(bean.getComment_num());
			holder.attention.setText(bean.getJoint_num());
			
			return view;
		}
		
	}
	/**
	 * Rows for answered requests show title, author and reply count, using the same layout and
	 * ViewHolder as the other two lists.
	 */
	private class MyResponseAdapter extends BaseAdapter {
		private List<HelpListBean> list;
		public MyResponseAdapter(List<HelpListBean> list) {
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
			return Long.parseLong(list.get(position).getId());
		}
		
		public void addAll(List<HelpListBean> more) {
			list.addAll(more);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if (view == null) {
				holder = new ViewHolder();
				view = mInflater.inflate(R.layout.help_mine_attention_list_item, null);
				holder.title = (TextView) view.findViewById(R.id.item_title);
				holder.name = (TextView) view.findViewById(R.id.item_name);
				holder.attention = (TextView) view.findViewById(R.id.item_attention);
				holder.message = (TextView) view.findViewById(R.id.item_message);
				holder.line = view.findViewById(R.id.item_line);
				holder.attention_icon = (ImageView) view.findViewById(R.id.item_attention_icon);
				holder.message_icon = (ImageView) view.findViewById(R.id.item_message_icon);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			// The follower count, its icon and the divider are hidden, the reverse of the followed
			// list.
			holder.line.setVisibility(View.GONE);
			holder.attention_icon.setVisibility(View.GONE);
			holder.attention.setVisibility(View.GONE);
			
			HelpListBean bean = list.get(position);
			holder.title.setText(bean.getTitle());
			holder.name.setText(bean.getMember_name());
			holder.message.setText(bean.getComment_num());
			
			return view;
		}
		
	}
	
	/**
	 * Caches one row's child views on the row through setTag, so rebinding a recycled row skips
	 * findViewById; all three adapters share this holder because they share the row layout.
	 */
	static class ViewHolder {
		ImageView header;
		TextView reply;
		TextView time;
		TextView title;
		TextView name;
		TextView attention;
		TextView message;
		View line;
		ImageView attention_icon;
		ImageView message_icon;
	}
}
