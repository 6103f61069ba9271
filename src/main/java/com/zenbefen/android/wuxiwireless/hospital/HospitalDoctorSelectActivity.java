/*
 * Shows one hospital department on two swipeable pages, a doctor list and a department
 * description, each with its own tab button and a sliding cursor under the tabs. The department id
 * comes from the launching Intent, and the description is fetched first, because parsing it fills
 * the hospital and department ids that the doctor list request needs. A successful description
 * parse then schedules the doctor list load through the same delayed handler that page switches
 * use. Each page shows a loading view while fetching, caches valid responses in the local database
 * under the request URL, and shows a tappable failure view that retries. Tapping a doctor opens
 * the doctor detail screen with that doctor's id.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.HospitalDoctorBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.live.MyPagerAdapter;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HospitalDoctorSelectActivity extends BaseDetailActivity {

    private RadioGroup mRadioGroup;
    private ImageView mCursorBtn;
    private FrameLayout mTagLayout;
    private ViewPager mPager;
    /**
     * Index of the tab the cursor currently sits under; scrollLine starts its animation from this
     * tab and then updates it.
     */
    private int oldIndex = 0;

    private XListView mDoctorList;
    private LinearLayout mDoctorRequestLayout;
    private LinearLayout mDoctorLoadingFailureLayout;
    private RelativeLayout mDepartmentDetailHospitalLayout;
    private TextView mDepartmentDetailHospitalName;
    private LinearLayout mDepartmentDetailLocationLayout;
    private TextView mDepartmentDetailLocation;
    private LinearLayout mDepartmentDetailBriefLayout;
    private TextView mDepartmentDetailBrief;
    private ScrollView mDepartmentDetailLayout;
    private LinearLayout mDepartmentDetailRequestLayout;
    private LinearLayout mDepartmentDetailLoadingFailureLayout;

    /**
     * Page views in pager order: the doctor list at index 0 and the department description at
     * index 1, matching the tab ids and the handler message codes.
     */
    List<View> views = new ArrayList<>();

    private String[] tags = {"选择医生", "科室简介"};
    private ArrayList<RadioButton> childs;

    /**
     * Stays null until a non-empty doctor list arrives, so page selection and load-more treat null
     * as "no doctor list shown yet".
     */
    private MyAdapter adapter;

    private String id;
    private String name;
    /**
     * hospital_id and department_id are not set from the Intent; they are filled only by
     * parseDepartmentDetailData.
     */
    private String hospital_id;
    private String hospital_name;
    private String position;
    private String introduction;
    private String department_id;

    /**
     * Holds the raw description response once it parses; while it is empty, selecting page 1
     * schedules another fetch.
     */
    private String detail_data;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_department, false);
        initBaseViews();
        getViews();
        setListeners();
        // Read before setTags, which schedules the first request that uses this id.
        id = getIntent().getStringExtra("id");
        setTags();
    }

    @Override
    public void left2Right() {
    }

    public void getViews() {
        mRadioGroup = (RadioGroup) findViewById(R.id.live_tag_group);
        mCursorBtn = (ImageView) findViewById(R.id.cursor_btn);
        mTagLayout = (FrameLayout) findViewById(R.id.tag_layout);
        mPager = (ViewPager) findViewById(R.id.pager);
        View view = getLayoutInflater().inflate(R.layout.hospital_tag_list_layout, null);
        mDoctorList = (XListView) view.findViewById(R.id.list_view);
        mDoctorRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
        mDoctorLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
        views.add(view);
        view = getLayoutInflater().inflate(R.layout.hospital_department_detail, null);
        mDepartmentDetailLayout = (ScrollView) view.findViewById(R.id.department_detail_layout);
        mDepartmentDetailHospitalLayout = (RelativeLayout) view.findViewById(R.id.department_detail_hospital_layout);
        mDepartmentDetailHospitalName = (TextView) view.findViewById(R.id.department_detail_hospital_name);
        mDepartmentDetailLocationLayout = (LinearLayout) view.findViewById(R.id.department_detail_location_layout);
        mDepartmentDetailLocation = (TextView) view.findViewById(R.id.department_detail_location);
        mDepartmentDetailBriefLayout = (LinearLayout) view.findViewById(R.id.department_detail_brief_layout);
        mDepartmentDetailBrief = (TextView) view.findViewById(R.id.department_detail_brief);
        mDepartmentDetailRequestLayout = (LinearLayout) view.findViewById(R.id.request_layout);
        mDepartmentDetailLoadingFailureLayout = (LinearLayout) view.findViewById(R.id.loading_failure_layout);
        views.add(view);
    }

    public void setListeners() {
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // checkedId equals the page index because setTags gives each tab button its loop
                // index as id.
                mPager.setCurrentItem(checkedId);
            }
        });
        // 页面切换时的事件监听
        mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * 页面选中时的回调
             */
            @Override
            public void onPageSelected(int arg0) {
                scrollLine(arg0);
                // Keeps the tab buttons in step when the page changes by swiping rather than by
                // tapping a tab.
                childs.get(arg0).setChecked(true);
                switch (arg0) {
                    case 0:
                        if (adapter == null) {
                            // The message code is the page index; the handler maps 0 to the doctor
                            // list and 1 to the description.
                            mLoadDataHandler.sendEmptyMessageDelayed(arg0, 500);
                        }
                        break;

                    case 1:
                        if (Util.isEmpty(detail_data)) {
                            mLoadDataHandler.sendEmptyMessageDelayed(arg0, 500);
                        }
                        break;
                }
            }

            // 页面滚动时的回调
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            // 滚动状态改变时的回调
            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });
        // Pull-to-refresh reloads the first page and replaces the list; pulling past the end
        // appends the next page.
        mDoctorList.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                getDoctorData();
            }

            @Override
            public void onLoadMore() {
                getMoreDoctorData();
            }
        });
        mDoctorList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (adapter != null) {
                    // 列表数据前有两行（下拉刷新头）
                    position = position - 2;
                    // For example a raw position of 2 becomes item 0; taps on the header rows give
                    // negative values and are ignored.
                    if (position >= 0) {
                        HospitalDoctorBean bean = (HospitalDoctorBean) adapter.getItem(position);
                        Intent intent = new Intent(HospitalDoctorSelectActivity.this, HospitalDoctorDetailActivity.class);
                        intent.putExtra("id", bean.getId());
                        startActivity(intent);
                    }
                }
            }
        });
        mDoctorLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the failure view back to the loading view before retrying, so the user
                // sees progress.
                mDoctorLoadingFailureLayout.setVisibility(View.GONE);
                mDoctorRequestLayout.setVisibility(View.VISIBLE);
                getDoctorData();
            }
        });
        mDepartmentDetailLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mDepartmentDetailLoadingFailureLayout.setVisibility(View.GONE);
                mDepartmentDetailRequestLayout.setVisibility(View.VISIBLE);
                // The description body is hidden during the retry and shown again only when a
                // parse succeeds.
                mDepartmentDetailLayout.setVisibility(View.GONE);
                getDepartmentDetailData();
            }
        });
    }

    // 初始化页面按钮
    private void setTags() {
        mRadioGroup.removeAllViews();
        // Each tab and the cursor are half of Variable.WIDTH wide, so the cursor exactly covers
        // one tab.
        int w = Variable.WIDTH / 2;
        childs = new ArrayList<RadioButton>();
        FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
        mCursorBtn.setLayoutParams(p);
        for (int i = 0; i < 2; i++) {
            RadioButton rb = (RadioButton) getLayoutInflater().inflate(R.layout.tag_item, null);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(w, ViewGroup.LayoutParams.MATCH_PARENT);
            rb.setLayoutParams(params);
            mRadioGroup.addView(rb);
            childs.add(rb);
            // Using the loop index as the view id lets the checked id double as the page index.
            rb.setId(i);
            rb.setText(tags[i]);
        }
        // With oldIndex still 0 this animates from tab 0 to itself, just placing the cursor under
        // the first tab.
        scrollLine(0);
        childs.get(0).setChecked(true);
        mTagLayout.setVisibility(View.VISIBLE);
        // The first scheduled load below is message 1, the description, because the doctor list
        // URL depends on ids parsed from it.
        mPager.setAdapter(new MyPagerAdapter(views));
        // 延迟0.5s加载数据
        mLoadDataHandler.sendEmptyMessageDelayed(1, 500);
    }

    // 先从数据库中获取医生列表数据，再请求网络
    private void getDoctorDataFromDB() {
        // Built exactly like the URL in getDoctorData, so this lookup finds the copy that
        // getDoctorData saved under that URL.
        String url = Util.getUrl("doctor_list.php?count=10&hospital_id=" + hospital_id + "&department_id=" + department_id, null);
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
        if (bean != null) {
            mDoctorRequestLayout.setVisibility(View.GONE);
            // Cached data is shown at once with its saved time as the refresh time, while the
            // network request below runs.
            setDoctorData(bean.getData(), bean.getSave_time());
        }
        // The network fetch runs whether or not a cached copy was found.
        getDoctorData();
    }

    // 获取医生列表数据
    private void getDoctorData() {
        final String url = Util.getUrl("doctor_list.php?count=10&hospital_id=" + hospital_id + "&department_id=" + department_id, null);
        Log.d("wuxi", "url = " + url);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // Ends the pull-to-refresh header on success and on error alike.
                mDoctorList.stopRefresh();
                mDoctorRequestLayout.setVisibility(View.GONE);
                // An invalid response is neither cached nor displayed, so any list already shown
                // stays unchanged.
                if (Util.isValidData(response)) {
                    Util.save(fdb, DBListBean.class, response, url);
                    // The refresh time is the current epoch milliseconds as a string, the same
                    // form getSave_time is passed in from the cache.
                    setDoctorData(response, System.currentTimeMillis() + "");
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                mDoctorList.stopRefresh();
                mDoctorRequestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    // 加载更多医生列表数据
    private void getMoreDoctorData() {
        if (adapter != null) {
            // The offset is the count already loaded, so with 10 doctors shown the request asks
            // for items starting at offset 10.
            String url = Util.getUrl("doctor_list.php?count=10&hospital_id=" + hospital_id + "&department_id=" + department_id + "&offset=" + adapter.getCount(), null);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    mDoctorList.stopLoadMore();
                    if (Util.isValidData(response)) {
                        List<HospitalDoctorBean> list = HospitalJsonParse.getDoctorList(response);
                        if (list != null && list.size() > 0) {
                            adapter.appendItem(list);
                            // A page of more than 9 items (a full page of 10) keeps load-more on;
                            // a page of 7 means the end was reached and turns it off.
                            mDoctorList.setPullLoadEnable(list.size() > 9);
                        } else {
                            mDoctorList.setPullLoadEnable(false);
                        }
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    mDoctorList.stopLoadMore();
                    // After a failed page, load-more stays off until a later refresh builds a new
                    // list.
                    mDoctorList.setPullLoadEnable(false);
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }
    }

    // 设置医生列表数据
    private void setDoctorData(String response, String refreshTime) {
        mDoctorList.setRefreshTime(refreshTime);
        List<HospitalDoctorBean> list = HospitalJsonParse.getDoctorList(response);
        if (list != null && list.size() > 0) {
            mDoctorList.setVisibility(View.VISIBLE);
            mDoctorLoadingFailureLayout.setVisibility(View.GONE);
            // A new adapter replaces the old one, so each refresh resets the list to the first
            // page.
            adapter = new MyAdapter(list);
            mDoctorList.setAdapter(adapter);
            mDoctorList.setPullLoadEnable(list.size() > 9);
        } else {
            // On an empty or unparseable list the failure view is shown over whatever the list
            // view already holds.
            mDoctorLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    // 获取科室简介数据
    private void getDepartmentDetailData() {
        // The URL serves as the database key, both for saving here and for the cached fallback on
        // error.
        final String url = Util.getUrl("depart_detail.php?id=" + id, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                mDepartmentDetailRequestLayout.setVisibility(View.GONE);
                if (Util.isValidData(response)) {
                    Util.save(fdb, DBListBean.class, response, url);
                    setDepartmentDetailData(response);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                mDepartmentDetailRequestLayout.setVisibility(View.GONE);
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
                // On a network error the last saved copy of this description is used if one
                // exists; otherwise the failure view appears.
                DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, url);
                if (bean != null) {
                    setDepartmentDetailData(bean.getData());
                } else {
                    mDepartmentDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    // 解析科室简介数据
    private boolean parseDepartmentDetailData(String response) {
        try {
            // Expects a JSON array and uses only its first object; a non-array or empty array
            // throws and returns false. Fields are assigned in order, so a failure partway leaves
            // the earlier fields already overwritten.
            JSONObject obj = new JSONArray(response).getJSONObject(0);
            name = JsonUtil.parseJsonBykey(obj, "name");
            hospital_name = JsonUtil.parseJsonBykey(obj, "hospital_name");
            position = JsonUtil.parseJsonBykey(obj, "position");
            introduction = JsonUtil.parseJsonBykey(obj, "introduction");
            hospital_id = JsonUtil.parseJsonBykey(obj, "hospital_id");
            department_id = JsonUtil.parseJsonBykey(obj, "department_id");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // 设置科室简介数据
    private void setDepartmentDetailData(String response) {
        if (parseDepartmentDetailData(response)) {
            // Stored only after a successful parse, so a failed parse leaves page 1 eligible for
            // another fetch.
            detail_data = response;
            // Triggers the doctor list load now that hospital_id and department_id are set; this
            // happens on each successful parse, including one from the cached copy.
            mLoadDataHandler.sendEmptyMessageDelayed(0, 500);
            mDepartmentDetailLoadingFailureLayout.setVisibility(View.GONE);
            mDepartmentDetailLayout.setVisibility(View.VISIBLE);
            // The screen title becomes the department name only when the response provides one.
            if (!Util.isEmpty(name)) {
                setTitle(name);
            }
            // Each row (hospital, location, introduction) is hidden when its value is empty, so
            // the description shows only the fields present.
            if (Util.isEmpty(hospital_name)) {
                mDepartmentDetailHospitalLayout.setVisibility(View.GONE);
            } else {
                mDepartmentDetailHospitalLayout.setVisibility(View.VISIBLE);
                mDepartmentDetailHospitalName.setText(hospital_name);
            }
            if (Util.isEmpty(position)) {
                mDepartmentDetailLocationLayout.setVisibility(View.GONE);
            } else {
                mDepartmentDetailLocationLayout.setVisibility(View.VISIBLE);
                mDepartmentDetailLocation.setText(position);
            }
            if (Util.isEmpty(introduction)) {
                mDepartmentDetailBriefLayout.setVisibility(View.GONE);
            } else {
                mDepartmentDetailBriefLayout.setVisibility(View.VISIBLE);
                mDepartmentDetailBrief.setText(introduction);
            }
        } else {
            mDepartmentDetailLoadingFailureLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Runs loads on the main thread after the 500 ms delays posted by setTags, onPageSelected and
     * setDepartmentDetailData.
     */
    private Handler mLoadDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    getDoctorDataFromDB();
                    break;

                case 1:
                    getDepartmentDetailData();
                    break;
            }
        }
    };

    // 顶部导航跟随viewpager滚动
    private void scrollLine(int i) {
        // The translation runs from the old tab's left edge to the new tab's left edge, for
        // example 0 to w when moving from tab 0 to tab 1.
        RadioButton view = childs.get(i);
        RadioButton oldView = childs.get(oldIndex);
        // 创建移动动画
        TranslateAnimation animation = new TranslateAnimation(oldView.getLeft(),
                view.getLeft(), 0, 0);
        // Updated only after the old tab's position has been read for the animation start.
        oldIndex = i;
        // 动画是否在结束的时候停留在结束位置上
        animation.setFillAfter(true);
        // Keeping the end state leaves the cursor drawn under the new tab; the cursor's layout
        // position does not move, which is why each animation states its start from the old tab's
        // left edge explicitly.
        animation.setFillEnabled(true);
        // 设置时间为0.5s
        animation.setDuration(500);
        // 开始动画
        mCursorBtn.startAnimation(animation);
    }

    /**
     * Caches a row's child views in the row's tag so recycled rows skip findViewById.
     */
    static class ViewHolder {
        ImageView img;
        TextView name;
        TextView level;
        TextView brief;
    }

    /**
     * Doctor list adapter; rows map one to one onto the list it was built with.
     */
    private class MyAdapter extends BaseAdapter {
        private List<HospitalDoctorBean> list;

        public MyAdapter(List<HospitalDoctorBean> list) {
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
            // Every row reports id 0; clicks are resolved by position through getItem instead.
            return 0;
        }

        public void appendItem(List<HospitalDoctorBean> list) {
            // Appends to the same list object passed to the constructor, then redraws the rows.
            this.list.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // A null convertView means no recycled row is available, so a new row is inflated and
            // its holder attached.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = getLayoutInflater().inflate(R.layout.hospital_doctor_select_list_item, null);
                holder.img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.name = (TextView) convertView.findViewById(R.id.item_name);
                holder.level = (TextView) convertView.findViewById(R.id.item_level);
                holder.brief = (TextView) convertView.findViewById(R.id.item_brief);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            HospitalDoctorBean bean = list.get(position);
            // Loads the doctor's picture into a 60 dp square, with the default avatar drawable as
            // placeholder.
            ImageLoaderUtil.loadingImg(mContext, bean.getIndex_pic(), holder.img, R.drawable.hospital_doctor_avatar_2x, Util.toDip(60), Util.toDip(60));
            holder.name.setText(bean.getName());
            holder.level.setText(bean.getTitle());
            holder.brief.setText(bean.getSpeciality());
            return convertView;
        }
    }
}
