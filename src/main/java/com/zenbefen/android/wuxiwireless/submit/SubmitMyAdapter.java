/*
 * Binds submission records to rows showing category, summary, creation time and a colour-coded
 * review state, and opens SubmitDetailActivity with the header for the user's own list on tap. It
 * follows the same scheme as the shared-list adapter: it holds the caller's list directly and
 * grows it through addItems, recycles rows through a tagged ViewHolder, and uses converTime both
 * to check the timestamp and to get the value it formats.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.SubmitBean;
import com.zenbefen.android.wuxiwireless.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Overrides every SubmitListAdapter method, giving the base type a working count, item lookup, ids
 * and rows.
 */
public class SubmitMyAdapter extends SubmitListAdapter {

    private Context mContext;
    /**
     * The caller's own list object; addItems mutates it in place.
     */
    private ArrayList<SubmitBean> list;

    public SubmitMyAdapter(Context mContext, ArrayList<SubmitBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public void addItems(ArrayList<SubmitBean> nodelist) {
        list.addAll(nodelist);
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    public long getItemId(int position) {
        // Tests for emptiness before parsing, so a null or empty id gives 0; a non-empty id must
        // be numeric.
        return TextUtils.isEmpty(list.get(position).getDataId()) ? 0 : Long.parseLong(list.get(position).getDataId());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Child views are looked up only for a newly inflated row; recycled rows reuse the tagged
        // ViewHolder.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.submit_my_item, null);
            mHolder.mSortTv = (TextView) convertView.findViewById(R.id.submit_my_sort_tv);
            mHolder.mContentTv = (TextView) convertView.findViewById(R.id.submit_my_content_tv);
            mHolder.mStateTv = (TextView) convertView.findViewById(R.id.submit_my_state_tv);
            mHolder.mTimeTv = (TextView) convertView.findViewById(R.id.submit_my_time_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final SubmitBean bean = list.get(position);

        if (!TextUtils.isEmpty(bean.getName())) {
            mHolder.mSortTv.setText(bean.getName());
        } else {
            mHolder.mSortTv.setText("");
        }
        // An unparsable or empty timestamp makes the time view INVISIBLE, keeping its space in the
        // row.
        if (!TextUtils.isEmpty(bean.getCreate_time()) && converTime(bean.getCreate_time()) != null) {
            mHolder.mTimeTv.setVisibility(View.VISIBLE);

            SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            String createTime = format.format(new Date(converTime(bean.getCreate_time())));

            SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            String nowTime = format1.format(new Date(System.currentTimeMillis()));

            if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(nowTime)) {
                // Month-day halves are compared; a match shows the today prefix plus hour:minute,
                // e.g. 14:07, otherwise the full month-day label is shown.
                String createdateTime = createTime.split(" ")[0];
                String nowdateTime = nowTime.split(" ")[0];

                if (!TextUtils.isEmpty(createdateTime) && !TextUtils.isEmpty(nowdateTime) && createdateTime.equals(nowdateTime)) {
                    mHolder.mTimeTv.setText("今天" + createTime.split(" ")[1]);
                } else if (!TextUtils.isEmpty(createTime)) {
                    mHolder.mTimeTv.setText(createTime);
                }
            }
        } else {
            mHolder.mTimeTv.setVisibility(View.INVISIBLE);
        }
        // The state is trimmed only for matching, and each of the three known states sets its own
        // background colour. The label still shows the untrimmed text, and an empty state removes
        // the label with GONE.
        if (!TextUtils.isEmpty(bean.getAudit())) {
            mHolder.mStateTv.setVisibility(View.VISIBLE);
            if ("已审核".equals(bean.getAudit().trim())) {
                mHolder.mStateTv.setBackgroundColor(0xff38c697);
            } else if ("未审核".equals(bean.getAudit().trim())) {
                mHolder.mStateTv.setBackgroundColor(0xffb8b8b8);
            } else if ("被打回".equals(bean.getAudit().trim())) {
                mHolder.mStateTv.setBackgroundColor(0xffdd5858);
            }
            mHolder.mStateTv.setText(bean.getAudit());
        } else {
            mHolder.mStateTv.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(bean.getBrief())) {
            mHolder.mContentTv.setText(bean.getBrief());
        } else {
            // Cleared so a recycled row does not keep the previous summary.
            mHolder.mContentTv.setText("");
        }
        // Rebound on each call so the tap opens the bean at this position, passing its data id and
        // the user's-own-list header.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubmitDetailActivity.class);
                intent.putExtra("id", bean.getDataId());
                intent.putExtra("headerName", "我的报料");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 转换时间格式
     */
    public Long converTime(String time) {
        // Same pattern as the shared-list adapter but with the default locale. Returns epoch
        // milliseconds, or null after printing the trace when parsing fails.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = df.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
            return null;
        }
        return date.getTime();
    }

    /**
     * Caches the four text views of one row, stored as the row's tag.
     */
    class ViewHolder {
        TextView mSortTv;
        TextView mContentTv;
        TextView mStateTv;
        TextView mTimeTv;
    }
}
