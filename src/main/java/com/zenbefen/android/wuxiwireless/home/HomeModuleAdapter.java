/*
 * Builds the grid cells for a module menu, one cell per ChannelItem in channelList, each with the
 * item's name, an icon chosen by ModuleLogoUtil and a fixed cell size taken from Variable.WIDTH
 * and column_num. Only the "life" module gets the mark image, and it stays visible until the
 * shared preference flag under isMoreClick is true. A click logs a MobclickAgent event named by
 * the module id, resolves a ModuleBean through WUtil and navigates to it. For "life", it then sets
 * the flag after 200 ms and calls notifyDataSetChanged, so the rebuilt cell hides the mark.
 */
package com.zenbefen.android.wuxiwireless.home;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.ChannelItem;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ModuleLogoUtil;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeModuleAdapter extends BaseAdapter {

    private Context mContext;
    private int width;
    public List<ChannelItem> channelList;
    /**
     * Preference key read in getView and written by the click handler; both sides must use the
     * same string for the mark to disappear.
     */
    private String  isMoreClick = "isMoreClick";
    private LinearLayout.LayoutParams par;
    private boolean isFirstPage=false;
    private int column_num;
    /**
     * Scratch value overwritten on every getView call, so it only means something during that
     * call.
     */
    private int curIndex=-1;
    private boolean hasFullPage=false;
    private SharedPreferenceService mSharedPreferenceService;

    public HomeModuleAdapter(Context mContext, List<ChannelItem> channelList, SharedPreferenceService mSharedPreferenceService, boolean isFirstPage, int column_num) {
        this.column_num=column_num;
        this.mContext = mContext;
        this.channelList = channelList;
        this.isFirstPage = isFirstPage;
        this.mSharedPreferenceService = mSharedPreferenceService;
        // Worked once, at construction: with column_num 4, a list of 8 or more gives true and 7
        // gives false; later changes to channelList do not update it.
        this.hasFullPage = channelList.size()>=column_num*2;
        // Icon side is 12% of Variable.WIDTH, truncated: 1080 gives 129 (from 129.6). The one
        // LayoutParams object built from it is shared by every icon.
        width = (int) (Variable.WIDTH * 0.12);
        par = new LinearLayout.LayoutParams(width, width);
    }

    @Override
    public int getCount() {
        return channelList == null ? 0 : channelList.size();
    }

    @Override
    public ChannelItem getItem(int position) {
        // Returns null when the list is null or empty; otherwise List.get throws for a position
        // outside the list.
        return channelList != null && channelList.size() != 0 ? channelList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("ViewHolder")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is not used, so each cell carries
        // its own click listener bound to its own channel.
        View view = LayoutInflater.from(mContext).inflate(R.layout.home_modulegrid_item, null);
        TextView item_text = (TextView) view.findViewById(R.id.home_modulegrid_item_title);
        ImageView item_image = (ImageView) view.findViewById(R.id.home_modulegrid_item_image);

        ImageView  delete_lab = (ImageView) view.findViewById(R.id.home_modulegrid_item_mark);
        final ChannelItem channel = getItem(position);
        item_text.setText(channel.getName());
        // Only the first two rows of a full first page pass their position to the icon helper.
        // With column_num 4, positions 0–7 pass 0–7 and position 8 onward passes -1.
        if (isFirstPage && hasFullPage && position<column_num*2) {
            curIndex = position;
        }else{
            curIndex = -1;
        }
        ModuleLogoUtil.setCustomizeModuleIcon(mContext, channel.getModule_id(), item_image,curIndex);

        // Visibility is set only for "life"; other modules keep whatever visibility the layout
        // gives the mark.
        if(TextUtils.equals("life", channel.getModule_id())){
            // 点击过该模块后隐藏标记
            if (mSharedPreferenceService.get(isMoreClick, false)) {
                delete_lab.setVisibility(View.INVISIBLE);
            } else {
                delete_lab.setVisibility(View.VISIBLE);
            }
        }

        item_image.setLayoutParams(par);

        // Cell width is Variable.WIDTH split evenly by column count (1080 / 4 = 270). Height is
        // the icon side plus 31 dp for the title.
        view.setLayoutParams(new AbsListView.LayoutParams(Variable.WIDTH/column_num, width+ Util.dip2px(31) ));

        view.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                final String mid = channel.getModule_id();
                MobclickAgent.onEvent(mContext, mid);
                ModuleBean bean = WUtil.getAppModuleBean(mid);
                WUtil.goWhich(mContext,bean);
                // The flag write and refresh run 200 ms after navigation starts, on the Handler of
                // the thread that handled the click.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Checks the module id again, so only "life" clicks set the flag and
                        // refresh the grid.
                        if(TextUtils.equals("life", channel.getModule_id())){
                            mSharedPreferenceService.put(isMoreClick, true);
                            notifyDataSetChanged();
                        }
                    }
                },200);
            }
        });

        return view;
    }
}
