/*
 * Shows the signed-in user's lottery win records in a pull-to-refresh, load-more list and opens a
 * detail screen when a record is tapped. getOrderData fetches the first page and replaces the
 * adapter contents; it runs on every onResume, on pull-to-refresh and on retry from the failure
 * layout. getMoreOrderData asks for ten more records, starting at the number of rows already
 * shown, and appends them. Load-more stays enabled only while a response holds more than nine
 * records. RecordAdapter turns each record's status and type into a timeline row with a date, a
 * state image, an optional validity text and a click target.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorUtils;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;
import com.zenbefen.android.wuxiwireless.xlistview.XListView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * 中奖记录主界面
 */
public class ShakeRadiovisorWinRecordActivity extends BaseDetailActivity {

    /**
     * Holds the most recently parsed page only; the adapter keeps its own accumulated list, so
     * this field is overwritten by every response.
     */
    private ArrayList<ShakeRadiovisorBean> dataBean;
    private RecordAdapter recordAdapter;
    private XListView mListView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        actionBar.setTitle("中奖记录");
        setContentView(R.layout.hospital_list_layout, false);
        // Runs before initView and setListener, which read the inherited views mNoDataImg,
        // mLoadingFailureLayout and mRequestLayout.
        initBaseViews();
        initView();
        setListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also follows onCreate, so this both performs the first load and refetches the
        // list each time the activity returns to the foreground.
        getOrderData();
    }

    private void setListener() {
        mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry shows the loading layout again, hides the failure layout and requests the
                // first page anew.
                mRequestLayout.setVisibility(View.VISIBLE);
                mLoadingFailureLayout.setVisibility(View.GONE);
                getOrderData();
            }
        });
        mListView.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                getOrderData();
            }

            @Override
            public void onLoadMore() {
                getMoreOrderData();
            }
        });
    }

    protected void getMoreOrderData() {
        // The adapter is null only before initView has run, so a load-more request is skipped in
        // that window.
        if (recordAdapter != null) {
            // The offset is the current row count with a page size of 10, so with 10 rows shown
            // the request starts at offset 10 and asks for the next ten records.
            String url = Util.getUrlForShake("https://lottery.service.example?m=Apilottery&c=my_win_record&count=10&" + "access_token=" + Variable.SETTING_USER_TOKEN + "&offset=" + recordAdapter.getCount(), null);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                        @Override
                        public void successResponse(String content) {
                            // Stopping the load-more footer comes first, so it ends on every
                            // outcome, including invalid content.
                            mListView.stopLoadMore();
                            if (!ValidateHelper.isHogeValidData(mContext, content, false)) {
                                mListView.setPullLoadEnable(false);
                                return;
                            }
                            dataBean = ShakeRadiovisorJsonUtil.getRecordList(content);
                            if (dataBean != null && dataBean.size() > 0) {
                                recordAdapter.appendData(dataBean);
                                // A full page of 10 passes the "> 9" check and keeps load-more on;
                                // a page of 7 is taken as the end of the list.
                                mListView.setPullLoadEnable(dataBean.size() > 9);
                            } else {
                                mListView.setPullLoadEnable(false);
                            }
                        }
                    }, new DataRequestUtil.ErrorResponseListener() {
                        @Override
                        public void errorResponse(String error) {
                            mListView.stopLoadMore();
                            mListView.setPullLoadEnable(false);
                            // The error toast appears only while a connection exists; offline
                            // failures only stop and disable load-more.
                            if (Util.isConnected()) {
                                showToast(R.string.error_connection);
                            }
                        }
                    }
            );
        }
    }

    @SuppressLint("NewApi")
    private void initView() {
        mListView = (XListView) findViewById(R.id.list_view);
        mNoDataImg.setImageResource(R.drawable.hospital_nodata_1_2x);
        recordAdapter = new RecordAdapter(mContext);
        mListView.setAdapter(recordAdapter);
    }

    /**
     * 获取订单数据
     */
    public void getOrderData() {
        // The first-page request carries no count or offset parameters, so its size is whatever
        // the server returns; load-more is enabled only when that exceeds nine.
        String url = Util.getUrlForShake("https://lottery.service.example?m=Apilottery&c=my_win_record" , null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String content) {
                mListView.stopRefresh();
                // The loading layout is hidden on every success, whether or not the content
                // validates.
                mRequestLayout.setVisibility(View.GONE);
                if (!ValidateHelper.isHogeValidData(mContext, content, false)) {
                    mListView.setPullLoadEnable(false);
                    return;
                }
                dataBean = ShakeRadiovisorJsonUtil.getRecordList(content);
                if (dataBean != null && dataBean.size() > 0) {
                    // Clearing before appending makes a refresh replace the rows instead of
                    // duplicating them; an invalid or empty response skips this and leaves the
                    // existing rows in place.
                    recordAdapter.cleanData();
                    recordAdapter.appendData(dataBean);
                    mListView.setVisibility(View.VISIBLE);
                    mListView.setPullLoadEnable(dataBean.size() > 9);
                } else {
                    mListView.setPullLoadEnable(false);
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                mListView.stopRefresh();
                mListView.setPullLoadEnable(false);
                mRequestLayout.setVisibility(View.GONE);
                // The failure layout appears only when no rows are shown; otherwise the earlier
                // list stays visible after a failed refresh.
                if (recordAdapter.getCount() == 0) {
                    mLoadingFailureLayout.setVisibility(View.VISIBLE);
                }
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * 中奖记录列表适配器
     */
    class RecordAdapter extends BaseAdapter {
        /**
         * Backing list for the adapter: appendData adds to it, cleanData empties it, and
         * updateList swaps in the caller's list object, which later appends then modify.
         */
        private ArrayList<ShakeRadiovisorBean> dataList = new ArrayList<ShakeRadiovisorBean>();
        private Context mContext;

        public RecordAdapter(Context mContext) {
            this.mContext = mContext;
        }

        public void appendData(ArrayList<ShakeRadiovisorBean> ticketBeanList) {
            dataList.addAll(ticketBeanList);
            notifyDataSetChanged();
        }


        public void updateList(ArrayList<ShakeRadiovisorBean> orders) {
            this.dataList = orders;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return dataList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        public void cleanData() {
            dataList.clear();
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final RecordViewHolder holder;
            if (convertView == null) {
                holder = new RecordViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(R.layout.shake_tickets_list_item, null);
                holder.item_time_ll = (LinearLayout) convertView.findViewById(R.id.item_time_ll);
                holder.item_time1 = (TextView) convertView.findViewById(R.id.item_time1);
                holder.item_time2 = (TextView) convertView.findViewById(R.id.item_time2);
                holder.item_line_ll = (LinearLayout) convertView.findViewById(R.id.item_line_ll);
                holder.item_line_top = convertView.findViewById(R.id.item_line_top);
                holder.item_line_center = (ImageView) convertView.findViewById(R.id.item_line_center);
                holder.item_line_bottom = convertView.findViewById(R.id.item_line_bottom);
                holder.item_content_main_rl = (RelativeLayout) convertView.findViewById(R.id.item_content_main_rl);
                holder.item_content_ll = (LinearLayout) convertView.findViewById(R.id.item_content_ll);
                holder.item_content_title = (TextView) convertView.findViewById(R.id.item_content_title);
                holder.item_content_brief = (TextView) convertView.findViewById(R.id.item_content_brief);
                holder.item_imgs_rl = (RelativeLayout) convertView.findViewById(R.id.item_imgs_rl);
                holder.item_img = (ImageView) convertView.findViewById(R.id.item_img);
                holder.item_img_state = (ImageView) convertView.findViewById(R.id.item_img_state);
                holder.item_content_bottom_line = convertView.findViewById(R.id.item_content_bottom_line);
                holder.item_shade = convertView.findViewById(R.id.item_shade);
                convertView.setBackgroundColor(Color.WHITE);
                convertView.setTag(holder);
            } else {
                holder = (RecordViewHolder) convertView.getTag();
            }
            final ShakeRadiovisorBean bean = dataList.get(position);

            if (position == 0) {
                // The first row hides the upper timeline segment; INVISIBLE keeps its space so
                // rows stay aligned.
                holder.item_line_top.setVisibility(View.INVISIBLE);
            } else {
                holder.item_line_top.setVisibility(View.VISIBLE);
            }

            holder.item_content_title.setText(bean.getTitle());
            if (bean.getIndexpic() != null) {
                ShakeRadiovisorUtils.loadImage(mContext, bean.getIndexpic(), holder.item_img, Util.toDip(80), Util.toDip(60), 0);
            } else {
                // Resetting to the default image stops a recycled row from keeping the previous
                // record's picture.
                holder.item_img.setImageResource(R.drawable.default_bg);
            }

            /** 设置时间 */
            try {
                // create_time holds seconds; appending "000" gives milliseconds, e.g. "1500000000"
                // becomes 1500000000000, and a null value becomes "null000", which throws and
                // clears both time fields.
                long time = Long.parseLong(bean.getCreate_time() + "000");
                String time_f = DataConvertUtil.timestampToString(time, "MM/dd HH:mm");
                // Both dates are compared as yyyyMMdd strings: a match shows "今天", otherwise the
                // MM/dd part before the space in time_f.
                String currentDate = new SimpleDateFormat("yyyyMMdd", Locale.CHINA).format(new Date());
                String currentDate2 = DataConvertUtil.timestampToString(time, "yyyyMMdd");
                if (TextUtils.equals(currentDate, currentDate2)) {
                    holder.item_time1.setText("今天");
                } else {
                    holder.item_time1.setText(time_f.split(" ")[0]);
                }
                holder.item_time2.setText(time_f.split(" ")[1]);
            } catch (Exception e) {
                e.printStackTrace();
                holder.item_time1.setText("");
                holder.item_time2.setText("");
            }
            final String use_status = bean.getUser_status();
            String type = bean.getType();
            String validity_period = bean.getValidity_period();
            String use_time_f = "";
            // An empty or "0" validity_period means no date; a parse failure also leaves
            // use_time_f empty, which the branches below treat by hiding the brief.
            if (!TextUtils.isEmpty(validity_period) && !TextUtils.equals("0", validity_period)) {
                try {
                    long validity_time = Long.parseLong(validity_period + "000");
                    use_time_f = DataConvertUtil.timestampToString(validity_time , "yyyy年MM月dd日");
                } catch (Exception e) {
                    use_time_f = "";
                    e.printStackTrace();
                }
            }
            boolean can_click = true;
            // Reset to visible on every bind, because branches below may have hidden these views
            // on a recycled row.
            holder.item_content_brief.setVisibility(View.VISIBLE);
            holder.item_img_state.setVisibility(View.VISIBLE);
            // A record with no id has nothing to open, so it is not clickable. Its shade and state
            // image are hidden.
            if (TextUtils.isEmpty(bean.getId())) {
                can_click = false;
                holder.item_shade.setVisibility(View.GONE);
                holder.item_img_state.setVisibility(View.GONE);
                //抽奖成功，信息未提交
                holder.item_content_brief.setText("等待发放");
            } else if (TextUtils.equals("2", use_status)) {
                //过期
                can_click = true;
                // Status "2" rows stay clickable but get the shade and the expired image; the
                // brief shows a usage period for type "1", a claim deadline for type "2", and is
                // hidden without a date or for other types.
                holder.item_shade.setVisibility(View.VISIBLE);
                holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_expired);
                if (TextUtils.equals("1", type)) {
                    if (!TextUtils.isEmpty(use_time_f)) {
                        holder.item_content_brief.setText("使用有效期" + use_time_f);
                    } else {
                        holder.item_content_brief.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("2", type)) {
                    if (!TextUtils.isEmpty(use_time_f)) {
                        holder.item_content_brief.setText("领取截止时间" + use_time_f);
                    } else {
                        holder.item_content_brief.setVisibility(View.GONE);
                    }
                } else {
                    holder.item_content_brief.setVisibility(View.GONE);
                }
            } else {
                // Records with status "1" or "0" choose their image by type; type "3" shows no
                // brief and is not clickable, and an unknown type or status hides both the brief
                // and the state image.
                holder.item_shade.setVisibility(View.GONE);
                if (TextUtils.equals("1", use_status)) {
                    //已使用 1
                    if (TextUtils.equals("1", type)) {
                        if (!TextUtils.isEmpty(use_time_f)) {
                            holder.item_content_brief.setText("使用有效期" + use_time_f);
                        } else {
                            holder.item_content_brief.setVisibility(View.GONE);
                        }
                        holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_used);
                    } else if (TextUtils.equals("2", type)) {
                        if (!TextUtils.isEmpty(use_time_f)) {
                            holder.item_content_brief.setText("领取截止时间" + use_time_f);
                        } else {
                            holder.item_content_brief.setVisibility(View.GONE);
                        }
                        holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_received);
                    } else if (TextUtils.equals("3", type)) {
                        can_click = false;
                        holder.item_content_brief.setVisibility(View.GONE);
                        holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_received);
                    } else {
                        holder.item_content_brief.setVisibility(View.GONE);
                        holder.item_img_state.setVisibility(View.GONE);
                    }
                } else if (TextUtils.equals("0", use_status)) {
                    //未使用 0
                    if (TextUtils.equals("1", type)) {
                        if (!TextUtils.isEmpty(use_time_f)) {
                            holder.item_content_brief.setText("使用有效期" + use_time_f);
                        } else {
                            holder.item_content_brief.setVisibility(View.GONE);
                        }
                        holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_notuse);
                    } else if (TextUtils.equals("2", type)) {
                        if (!TextUtils.isEmpty(use_time_f)) {
                            holder.item_content_brief.setText("领取截止时间" + use_time_f);
                        } else {
                            holder.item_content_brief.setVisibility(View.GONE);
                        }
                        holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_notreceive);
                    } else if (TextUtils.equals("3", type)) {
                        can_click = false;
                        holder.item_content_brief.setVisibility(View.GONE);
                        holder.item_img_state.setImageResource(R.drawable.shakeradiovisor_notreceive);
                    } else {
                        holder.item_content_brief.setVisibility(View.GONE);
                        holder.item_img_state.setVisibility(View.GONE);
                    }
                } else {
                    holder.item_img_state.setVisibility(View.GONE);
                    holder.item_content_brief.setVisibility(View.GONE);
                }
            }
            // A final copy is required because can_click is reassigned above and the anonymous
            // listener can only capture a final or effectively final local.
            final boolean clickAble = can_click;
            // The listener is replaced on each bind so that a recycled row opens its current
            // record; tapping passes the record id under the "id" key to the win-information
            // screen.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickAble) {
                        Intent intent;
                        intent = new Intent(mContext, ShakeRadiovisorWinningInformationActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("id", bean.getId());
                        intent.putExtras(bundle);
                        mContext.startActivity(intent);
                    }
                }
            });
            return convertView;
        }
    }


    /**
     * Caches the row's child views after the first findViewById lookups; getView stores it as the
     * row view's tag.
     */
    class RecordViewHolder {
        LinearLayout item_time_ll;
        TextView item_time1;
        TextView item_time2;
        LinearLayout item_line_ll;
        View item_line_top;
        ImageView item_line_center;
        View item_line_bottom;
        RelativeLayout item_content_main_rl;
        LinearLayout item_content_ll;
        TextView item_content_title;
        TextView item_content_brief;
        RelativeLayout item_imgs_rl;
        ImageView item_img;
        ImageView item_img_state;
        View item_content_bottom_line;
        View item_shade;
    }
}
