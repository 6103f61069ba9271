/*
 * Binds a text-and-image card: a title, a brief and a wide top image. Tapping it opens the detail
 * screen and marks the title as read. initView sizes the image once per holder; setData fills the
 * views for each item and sets a new click listener.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;

import net.tsz.afinal.db.FinalDb;

public class CardItemView7 extends BaseItemView{
    public static CardItemView7 getInstance(Context context){
        return new CardItemView7(context);
    }
    public CardItemView7(Context context) {
        super(context);
        init();
    }
    private void init(){

        View view = mInflater.inflate(R.layout.home_card_7,null);
        addView(view);

        View spce  = mInflater.inflate(R.layout.carditem_space,null);
        addView(spce);
    }

    @Override
    public void  initView(HomeAdapter adapter, CardViewHolder holder, View convertView, FinalDb fdb) {
        super.initView(adapter, holder, convertView, fdb);
        // The image is as wide as the card and 0.34 of that tall, which matches the size requested
        // in setData. A card 1000 px wide gives 1000×340.
        FrameLayout.LayoutParams vml = new FrameLayout.LayoutParams(cardWidth, (int)(cardWidth * 0.34));
        holder.card_index_img.setLayoutParams(vml);
    }

    @Override
    public void setData(final CardViewHolder holder, final CardItemBean itemBean) {
        super.setData(holder,itemBean);

        holder.card_title_tv.setText(itemBean.getTitle());
        holder.card_brief_tv.setText(itemBean.getBrief());
        // The title is first shown in its stored read or unread style. The click handler then
        // calls it again with true to switch it to read straight away.
        setReadedText(holder.card_title_tv,itemBean,false);

        if(itemBean.getIndexpic() != null){
            // If there is no index picture, nothing is loaded, and the ImageView keeps whatever
            // the recycled holder last showed.
            ImageLoaderUtil.loadingImg(mContext, itemBean.getIndexpic().getUrl(), holder.card_index_img, ImageLoaderUtil
                    .def_600x200,
                    cardWidth, (int)(cardWidth * 0.34));
        }

        holder.card_main_layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                ModuleBean wb = new ModuleBean();
                wb.setId(itemBean.getContent_id());
                wb.setModule_id(itemBean.getModule_id());
                wb.setOutlink(itemBean.getOutlink());
                goDetail(wb);

                setReadedText(holder.card_title_tv,itemBean,true);
            }
        });
    }

}
