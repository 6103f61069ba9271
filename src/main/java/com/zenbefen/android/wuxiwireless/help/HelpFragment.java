/*
 * A help screen with four tabs (hot, trend, expert, mine) that shows one child fragment at a time
 * inside help_content. Each child is created on first selection, cached in fmap, and afterwards
 * only hidden or shown. getContentView picks the starting tab: the "seekpro" module opens the
 * expert tab, otherwise an mCIndex of 1 opens the mine tab, and anything else opens hot. The
 * ask-question button sends logged-out users through LoginUtil first. The LoginUtil receiver
 * registered here is unregistered in onDestroy.
 */
package com.zenbefen.android.wuxiwireless.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;

import java.util.ArrayList;
import java.util.List;

public class HelpFragment extends BaseFragment {
	private LinearLayout mHotBtn;
	private LinearLayout mTrendBtn;
	private LinearLayout mExpertBtn;
	private LinearLayout mMineBtn;
	private TextView mHotText;
	private TextView mTrendText;
	private TextView mExpertText;
	private TextView mMineText;
	private ImageView mHotImg;
	private ImageView mTrendImg;
	private ImageView mExpertImg;
	private ImageView mMineImg;
	private ImageView mQuestionBtn;
	private List<TextView> mTabTexts = null;
	private List<ImageView> mTabImgs = null;
	/**
	 * Both icon arrays are indexed by tab position 0 to 3, in the same order as mTabTexts and
	 * mTabImgs.
	 */
	private int[] mTabBg = { R.drawable.hot, R.drawable.trend, R.drawable.pro, R.drawable.mine };
	private int[] mTabBgClicked = { R.drawable.hot_click, R.drawable.trend_click, R.drawable.pro_click, R.drawable.mine_click };
	/**
	 * Maps each tab index to its fragment, so every child is created at most once.
	 */
	private SparseArray<Fragment> fmap = new SparseArray<Fragment>();
	/**
	 * -1 means no tab is shown yet, so fmap.get finds nothing and the first switch hides nothing.
	 */
	private int mOldIndex = -1;

	public HelpFragment() {
		super();
	}

	public HelpFragment(String tag) {
		super(tag);
	}

	@Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
	 }

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		// The fragment must be created with arguments, or this call throws.
		String module_id = getArguments().getString("module_id");
		mInflater = inflater;
		mContentView = inflater.inflate(R.layout.help, null);
		initBaseViews();
		getViews();
		setListeners();
		if(!Util.isEmpty(module_id)&&module_id.equals("seekpro")){
			// performClick runs the same tab listener as a tap, which sets the highlight and the
			// fragment.
			mExpertBtn.performClick();
		}else if(mCIndex == 1) {
			mMineBtn.performClick();
		} else {
			mHotBtn.performClick();
		}
		LoginUtil.getInstance().registerReceiver(mContext);
		return mContentView;
	}

	private void getViews() {
		mHotBtn = (LinearLayout) mContentView.findViewById(R.id.help_hot_btn);
		mTrendBtn = (LinearLayout) mContentView.findViewById(R.id.help_trend_btn);
		mExpertBtn = (LinearLayout) mContentView.findViewById(R.id.help_expert_btn);
		mMineBtn = (LinearLayout) mContentView.findViewById(R.id.help_mine_btn);

		mHotImg = (ImageView) mContentView.findViewById(R.id.help_hot_img);
		mTrendImg = (ImageView) mContentView.findViewById(R.id.help_trend_img);
		mExpertImg = (ImageView) mContentView.findViewById(R.id.help_expert_img);
		mMineImg = (ImageView) mContentView.findViewById(R.id.help_mine_img);
		
		mHotText = (TextView) mContentView.findViewById(R.id.help_hot_text);
		mTrendText = (TextView) mContentView.findViewById(R.id.help_trend_text);
		mExpertText = (TextView) mContentView.findViewById(R.id.help_expert_text);
		mMineText = (TextView) mContentView.findViewById(R.id.help_mine_text);
		mQuestionBtn = (ImageView) mContentView.findViewById(R.id.help_question_btn);
		
		

		mTabTexts = new ArrayList<TextView>();
		mTabTexts.add(mHotText);
		mTabTexts.add(mTrendText);
		mTabTexts.add(mExpertText);
		mTabTexts.add(mMineText);
		
		mTabImgs = new ArrayList<ImageView>();
		mTabImgs.add(mHotImg);
		mTabImgs.add(mTrendImg);
		mTabImgs.add(mExpertImg);
		mTabImgs.add(mMineImg);
		
	}

	private void setListeners() {
		mHotBtn.setOnClickListener(new MyTabItemClickListener(0));
		mTrendBtn.setOnClickListener(new MyTabItemClickListener(1));
		mExpertBtn.setOnClickListener(new MyTabItemClickListener(2));
		mMineBtn.setOnClickListener(new MyTabItemClickListener(3));

		mQuestionBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// An empty token counts as logged out; after a successful login the callback opens
				// the question screen.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {
						
						@Override
						public void loginCallBack(Context mContext) {
							Intent intent = new Intent(mContext, HelpQuestionActivity.class);
							startActivity(intent);
						}
					});
				} else {
					Intent intent = new Intent(mContext, HelpQuestionActivity.class);
					startActivity(intent);
				}
			}
		});
	}

	private class MyTabItemClickListener implements View.OnClickListener {
		private int index;

		public MyTabItemClickListener(int index) {
			this.index = index;
		}

		@Override
		public void onClick(View v) {
			// Highlights the selected tab in blue with its clicked icon and resets the other three
			// to grey with normal icons.
			for (int i = 0; i < 4; i++) {
				if (i == index) {
					mTabTexts.get(i).setTextColor(Color.parseColor("#2091db"));
					mTabImgs.get(i).setImageResource(mTabBgClicked[i]);
				} else {
					mTabTexts.get(i).setTextColor(Color.parseColor("#999999"));
					mTabImgs.get(i).setImageResource(mTabBg[i]);
				}
			}

			replaceFragment(index);
		}
	}

	private void replaceFragment(int index) {
		Fragment fragment = fmap.get(index);
		if (fragment == null) {
			fragment = getChildFragment(index);
			fmap.put(index, fragment);
		}
		FragmentTransaction ft = getChildFragmentManager().beginTransaction();
		// Re-selecting the current tab hides and then shows the same fragment in one transaction,
		// so it stays visible.
		Fragment oldFragment = fmap.get(mOldIndex);
		if (oldFragment != null) {
			ft.hide(oldFragment);
		}
		mOldIndex = index;
		// A cached fragment is only shown; adding it again would attach a second copy.
		if (fragment.isAdded()) {
			ft.show(fragment);
		} else {
			ft.add(R.id.help_content, fragment);
		}
		// Allows the commit after the state has been saved, at the cost of the change being lost
		// if the state is restored.
		ft.commitAllowingStateLoss();

	}

	private BaseFragment getChildFragment(int index) {
		BaseFragment fragment = null;
		switch (index) {
		// Index 0 and any index outside 1 to 3 both get the hot tab.
		default:
			fragment = new HelpHotFragment();
			break;
		case 1:
			fragment = new HelpTrendFragment();
			break;
		case 2:
			fragment = new HelpExpertFragment();
			break;
		case 3:
			fragment = new HelpMineFragment();
			break;
		}
		return fragment;
	}

	@Override
	public void left2Right() {
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}
}
