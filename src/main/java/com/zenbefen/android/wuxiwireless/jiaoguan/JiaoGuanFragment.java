/*
 * Builds a tabbed screen whose tabs come from the trafficManage_column.php column list.
 * getMenuDataFromNet requests the list, caching each response and falling back to the cached copy
 * when the request fails. getMenuJson turns the JSON into TagBeans, and setTags keeps only the
 * four known column ids, creating a radio button and a child fragment per tab. Radio button ids
 * equal tab positions, which lets the radio group and the ViewPager drive each other through the
 * listeners from setlistener. initView must run before any response arrives, since setTags uses
 * the views it looks up.
 */
package com.zenbefen.android.wuxiwireless.jiaoguan;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.TagBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.adapter.MyFragmentPagerAdapter;
import com.zenbefen.android.wuxiwireless.weizhang.WeiZhangFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JiaoGuanFragment extends BaseFragment {

	private ViewPager mPager;
	private RadioGroup mRadioGroup;
	private FrameLayout mTagLayout;
	private ImageView mCursorBtn;
	/**
	 * Radio buttons indexed by tab position; onPageSelected reads them by page index.
	 */
	private ArrayList<RadioButton> childs = new ArrayList<RadioButton>();
	private ArrayList<Fragment> views = new ArrayList<Fragment>();
	/**
	 * Index of the selected page, starting at 0 to match the first tab that setTags checks.
	 */
	private int oldIndex;
	private int sizeOfText;
	private MyFragmentPagerAdapter mAdapter = null;
	private List<TagBean> menudata = new ArrayList<TagBean>();

	public JiaoGuanFragment() {
	}

	public JiaoGuanFragment(String title) {
		super(title);
	}

	@Override
	protected View getContentView(LayoutInflater inflater) {
		mContentView = (RelativeLayout) inflater.inflate(R.layout.jiaoguan_main, null, false);

		mInflater = inflater;
		// Text size handed to the info and road fragments.
		sizeOfText = 16;

		initBaseViews();

		initView();
		getMenuDataFromNet();
		return mContentView;
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected boolean isBelowActionBar() {
		return false;
	}

	private void setlistener() {
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Works because setTags gives each button its tab index as id.
				mPager.setCurrentItem(checkedId);
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int position) {
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageSelected(int nextIndex) {
				// Enlarges the newly selected tab to 17sp and returns the previous one to 15sp;
				// mCanL2R is set true only on the first page.
				if (oldIndex != nextIndex) {
					childs.get(nextIndex).setChecked(true);
					childs.get(nextIndex).setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
					childs.get(oldIndex).setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
					oldIndex = nextIndex;
					if (nextIndex == 0) {
						mCanL2R = true;
					} else {
						mCanL2R = false;
					}
				}

			}
		});
	}

	private void setTags() {
		if (menudata != null) {
			// Removes, in place, every column whose id is not 536 to 539, keeping the server's
			// order.
			for (Iterator<TagBean> it = menudata.iterator(); it.hasNext();) {
				String id = it.next().getId();
				if (!"536".equals(id) && !"537".equals(id) && !"538".equals(id) && !"539".equals(id)) {
					it.remove();
				}
			}
		}
		if (menudata == null || menudata.size() == 0) {
			return;
		}
		mTagLayout.setVisibility(View.VISIBLE);
		mRadioGroup.removeAllViews();
		views.clear();
		BaseFragment fmt = null;
		// Tabs share the width equally, so a width of 1080 with four tabs gives 270 each; the
		// cursor image takes one tab's width.
		int width = Variable.WIDTH / menudata.size();
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT);
		mCursorBtn.setLayoutParams(lp);
		RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(width, RadioGroup.LayoutParams.MATCH_PARENT);

		int size = menudata.size();
		for (int i = 0; i < size; i++) {
			RadioButton rb = (RadioButton) mInflater.inflate(R.layout.tag_item, null);
			// The id doubles as the pager index for the checked-change listener.
			rb.setId(i);
			rb.setText(menudata.get(i).getName());
			rb.setLayoutParams(params);
			mRadioGroup.addView(rb);
			childs.add(rb);
			if (i == 0) {
				rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
				rb.setChecked(true);
			}
			// The column id sent by the server decides which page the tab shows
			if ("536".equals(menudata.get(i).getId())) {
				fmt = new JiaoGuanInfoFragment(mContext, fdb, menudata.get(i).getId(), sizeOfText);
			} else if ("537".equals(menudata.get(i).getId())) {
				fmt = new WeiZhangFragment(false);
			} else if ("538".equals(menudata.get(i).getId())) {
				fmt = new JiaoGuanRoadFragment(mContext, fdb, menudata.get(i).getId(), sizeOfText);
			} else if ("539".equals(menudata.get(i).getId())) {
				fmt = new JiaoGuanDeliveryFragment(mContext);
			}

			// After the filter every id matches one branch, so each tab gets its own fragment.
			views.add(fmt);
		}

		mAdapter = new MyFragmentPagerAdapter(getChildFragmentManager(), views);
		mPager.setAdapter(mAdapter);
		mPager.setCurrentItem(mCIndex);
	}

	private void initView() {
		mPager = (ViewPager) mContentView.findViewById(R.id.viewpager);
		mRadioGroup = (RadioGroup) mContentView.findViewById(R.id.jiaoguan_live_tag_group);
		mCursorBtn = (ImageView) mContentView.findViewById(R.id.jiaoguan_cursor_btn);
		mTagLayout = (FrameLayout) mContentView.findViewById(R.id.jiaoguan_tag_layout);
		setlistener();
	}

	private void getMenuDataFromNet() {

		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		}

		final String url = Util.getUrl("trafficManage_column.php", null);

		// Read before the request so the error listener can fall back to the cached copy.
		final DBListBean detailBean = (DBListBean) Util.find(fdb, DBListBean.class, url);

		mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

			@Override
			public void successResponse(String response) {
				// Only a null response is skipped; an empty or unparsable body is still cached,
				// but it yields an empty list and leaves the tabs unchanged.
				if (response != null) {
					Util.save(fdb, DBListBean.class, response, url);
					menudata = getMenuJson(response);
					if (menudata.size() > 0) {
						setTags();
					}
				}

			}

		}, new DataRequestUtil.ErrorResponseListener() {

			@Override
			public void errorResponse(String error) {
				if (detailBean != null) {
					menudata = getMenuJson(detailBean.getData());
					if (menudata != null && menudata.size() > 0) {
						setTags();
					}
				}
			}
		});

	}

	/**
	 * Returns an empty string when the object is null, lacks the key or the value can't be read as
	 * a string.
	 */
	public static String parseJsonBykey(JSONObject obj, String key) {
		String result = "";
		try {
			if (obj != null && obj.has(key)) {
				result = obj.getString(key);
			}
		} catch (JSONException e) {
		}
		return result;
	}

	/**
	 * Malformed JSON yields an empty list rather than an exception; an element that isn't an
	 * object still adds a TagBean whose name and id this code did not set.
	 */
	public static ArrayList<TagBean> getMenuJson(String json) {
		ArrayList<TagBean> list = new ArrayList<TagBean>();
		try {
			JSONArray array = new JSONArray(json);
			if (array != null) {
				if (array.length() > 0) {
					int size = array.length();
					for (int i = 0; i < size; i++) {
						TagBean bean = new TagBean();
						JSONObject obj;
						try {
							obj = array.getJSONObject(i);
							bean.setName(parseJsonBykey(obj, "name"));
							bean.setId(parseJsonBykey(obj, "id"));
						} catch (Exception e) {
						}

						list.add(bean);
					}
				}
			}
		} catch (Exception e) {
		}
		return list;
	}

}
