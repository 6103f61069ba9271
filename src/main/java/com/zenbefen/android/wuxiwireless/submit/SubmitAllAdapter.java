/*
 * Binds a list of SubmitBean records to list rows for the shared submissions list. Each row shows
 * a display name, category, summary, creation time, avatar and a reply marker, and tapping it
 * opens SubmitDetailActivity. The caller's ArrayList is held directly: addItems appends to it and
 * refreshes the view, and getView reads from it by position. Row child views are cached in a
 * ViewHolder stored as the row's tag, so recycled rows skip the lookups. converTime parses the
 * server timestamp, and getView calls it both to check that the timestamp is usable and to get the
 * value it formats.
 */
package com.zenbefen.android.wuxiwireless.submit;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.SubmitBean;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * Overrides all five methods of SubmitListAdapter, so code holding the base type gets this list's
 * real count, items, ids and rows.
 */
public class SubmitAllAdapter extends SubmitListAdapter {

    private Context mContext;
    /**
     * This is the caller's list object itself, so beans appended by addItems also appear in the
     * caller's list.
     */
    private ArrayList<SubmitBean> list;

    public SubmitAllAdapter(Context mContext, ArrayList<SubmitBean> list) {
        this.mContext = mContext;
        this.list = list;
    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int position) {
        return list.get(position);
    }

    /**
     * Appends in order, duplicates included, then notifies the list view so it queries getCount
     * again and redraws.
     */
    public void addItems(ArrayList<SubmitBean> nodelist) {
        list.addAll(nodelist);
        notifyDataSetChanged();
    }

    public long getItemId(int position) {
        // A null or empty data id maps to "0" and then to 0, so several id-less beans share id 0;
        // any other id must be a numeric string for parseLong.
        return Long.parseLong(TextUtils.isEmpty(list.get(position).getDataId()) ? "0" : list.get(position).getDataId());
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        // Only a newly inflated row looks up its child views; a recycled row reuses the ViewHolder
        // saved in its tag.
        if (convertView == null) {
            mHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.submit_all_item, null);
            mHolder.mHeadImg = (ImageView) convertView.findViewById(R.id.submit_all_head_img);
            mHolder.mNameTv = (TextView) convertView.findViewById(R.id.submit_all_name_tv);
            mHolder.mSortTv = (TextView) convertView.findViewById(R.id.submit_all_sort_img);
            mHolder.mContentTv = (TextView) convertView.findViewById(R.id.submit_all_content_tv);
            mHolder.mTimeTv = (TextView) convertView.findViewById(R.id.submit_all_time_tv);
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        final SubmitBean bean = list.get(position);

        // A real user name is shown as it is. If the name is empty or one of the two client
        // placeholder labels, the masked phone number is shown; without a phone number, a string
        // resource is chosen by client platform.
        if (!TextUtils.isEmpty(bean.getUserName())) {
            if ("Android客户端".equals(bean.getUserName()) || "ios客户端".equals(bean.getUserName())) {
                if (!TextUtils.isEmpty(bean.getTel())) {
                    // Keeps the first three and last four characters, e.g. 13812345678 becomes
                    // 138****5678.
                    String userName = bean.getTel().substring(0, 3) + "****" + bean.getTel().substring(bean.getTel().length() - 4, bean.getTel().length());
                    mHolder.mNameTv.setText(userName);
                } else {
                    // Both platform checks fail for an empty or unknown client, which falls
                    // through to the generic user label.
                    if (!TextUtils.isEmpty(bean.getClient()) && "Android客户端".equals(bean.getClient())) {
                        mHolder.mNameTv.setText(mContext.getString(R.string.user_android));
                    } else if (!TextUtils.isEmpty(bean.getClient()) && "ios客户端".equals(bean.getClient())) {
                        mHolder.mNameTv.setText(mContext.getString(R.string.user_iOS));
                    } else {
                        mHolder.mNameTv.setText(mContext.getString(R.string.user_other));
                    }
                }
            } else {
                mHolder.mNameTv.setText(bean.getUserName());
            }
        } else {
            // Same phone-masking and client-label fallback as the placeholder-name branch above.
            if (!TextUtils.isEmpty(bean.getTel())) {
                String userName = bean.getTel().substring(0, 3) + "****" + bean.getTel().substring(bean.getTel().length() - 4, bean.getTel().length());
                mHolder.mNameTv.setText(userName);
            } else {
                if (!TextUtils.isEmpty(bean.getClient()) && "Android客户端".equals(bean.getClient())) {
                    mHolder.mNameTv.setText(mContext.getString(R.string.user_android));
                } else if (!TextUtils.isEmpty(bean.getClient()) && "ios客户端".equals(bean.getClient())) {
                    mHolder.mNameTv.setText(mContext.getString(R.string.user_iOS));
                } else {
                    mHolder.mNameTv.setText(mContext.getString(R.string.user_other));
                }
            }
        }
        // A timestamp that converTime cannot parse hides the time view. INVISIBLE is used rather
        // than GONE, so the row keeps the space for it.
        if (!TextUtils.isEmpty(bean.getCreate_time()) && converTime(bean.getCreate_time()) != null) {
            mHolder.mTimeTv.setVisibility(View.VISIBLE);
            // The creation time and the current time are formatted with the same month-day plus
            // hour:minute pattern, so their date halves can be compared as plain strings.
            SimpleDateFormat format = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            String createTime = format.format(new Date(converTime(bean.getCreate_time())));

            SimpleDateFormat format1 = new SimpleDateFormat("MM月dd日 HH:mm", Locale.CHINA);
            String nowTime = format1.format(new Date(System.currentTimeMillis()));

            if (!TextUtils.isEmpty(createTime) && !TextUtils.isEmpty(nowTime)) {
                // The text before the space is the month-day label. When it matches today's label,
                // only the hour:minute half is shown after the today prefix, e.g. 14:07; otherwise
                // the full label is shown.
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
        if (!TextUtils.isEmpty(bean.getBrief())) {
            mHolder.mContentTv.setText(bean.getBrief());
        } else {
            // Set to empty explicitly so a recycled row does not keep the previous bean's summary.
            mHolder.mContentTv.setText("");
        }
        if (!TextUtils.isEmpty(bean.getName())) {
            mHolder.mSortTv.setText(bean.getName());
        } else {
            // Cleared for the same reason: a recycled row must not show the previous bean's
            // category.
            mHolder.mSortTv.setText("");
        }
        if (!TextUtils.isEmpty(bean.getAvatarUrl())) {
            // Loads the URL through ImageLoaderUtil, passing the default avatar resource and 40,
            // 40. Without a URL, the default is set directly so a recycled row does not keep
            // another picture.
            ImageLoaderUtil.loadingImg(mContext, bean.getAvatarUrl(), mHolder.mHeadImg, R.drawable.info_user_avatar, 40, 40);
        } else {
            mHolder.mHeadImg.setImageResource(R.drawable.info_user_avatar);
        }
        // The reply marker is not cached in the ViewHolder, so it is looked up on every bind. It
        // shows only when the bean has an opinion, and GONE removes its space.
        if (!TextUtils.isEmpty(bean.getOpinion())) {
            convertView.findViewById(R.id.submit_all_reply_img).setVisibility(View.VISIBLE);
        } else {
            convertView.findViewById(R.id.submit_all_reply_img).setVisibility(View.GONE);
        }
        // The listener is replaced on every bind so a recycled row opens the bean now at its
        // position. The detail screen gets the data id and the header title for the shared list.
        convertView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(mContext, SubmitDetailActivity.class);
                intent.putExtra("id", bean.getDataId());
                intent.putExtra("headerName", "大家的报料");
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * 转换时间格式
     */
    public Long converTime(String time) {
        // Expects yyyy-MM-dd HH:mm:ss and returns epoch milliseconds. On a ParseException it
        // prints the trace and returns null, which getView treats as no time.
        DateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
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
     * Holds one row's child views between binds. It is stored with setTag and read back with
     * getTag.
     */
    class ViewHolder {
        ImageView mHeadImg;
        TextView mNameTv;
        TextView mSortTv;
        TextView mContentTv;
        TextView mTimeTv;
    }
}
