/*
 * Binds comment beans to list rows. Each row shows a goods title with a type icon, the comment
 * text, a star rating, a date and up to four image thumbnails. getView inflates a row layout once
 * per recycled view, caches its child views in a ViewHolder and sizes the thumbnails from a width
 * computed in the constructor; later calls only rebind data. Tapping a thumbnail starts an
 * activity by action name with every image URL of that comment. Tapping the goods area opens its
 * detail page through GroupBuyApi. appendData adds a later page to the same list and refreshes the
 * view.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyCommentBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.RatingBarLayout;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;

import java.util.ArrayList;

/**
 * 我的点评适配器
 */
public class GroupBuyMyCommentAdapter extends BaseAdapter {

    private Context mContext;
    private ArrayList<GroupBuyCommentBean> items = new ArrayList<GroupBuyCommentBean>();
    /**
     * Thumbnail width is the screen width minus 42 converted by Util.toDip, split four ways, and
     * heights are 0.74 of it. For example, if that remainder is 960, each thumbnail is 240 wide
     * and 177 tall after the int cast of 177.6.
     */
    private int width;

    public GroupBuyMyCommentAdapter(Context mContext, ArrayList<GroupBuyCommentBean> items) {
        this.mContext = mContext;
        // The caller's list is kept, not copied, so rows added by appendData are visible to
        // whoever passed it in.
        this.items = items;
        width = (Variable.WIDTH - Util.toDip(42)) / 4;
    }

    @Override
    public int getCount() {
        // A null list yields zero rows, so the list view shows nothing rather than failing.
        return items != null ? items.size() : 0;
    }

    @Override
    public Object getItem(int index) {
        return items != null ? items.get(index) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * Adds the new rows after the existing ones and notifies the list view, so getCount grows and
     * the activity's next paging offset moves with it.
     */
    public void appendData(ArrayList data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /**
     * Holds one row's child views so recycled rows skip findViewById; it is stored as the row
     * view's tag.
     */
    class ViewHolder {
        LinearLayout item_layout;
        ImageView mycomment_topImg;
        TextView mycomment_title;
        TextView mycomment_content;
        LinearLayout mycomment_pics;
        TextView mycomment_time;
        ImageView mycomment_share;
        RatingBarLayout mycomment_rat;
        RelativeLayout mycomment_goGoods;
        ImageView pic1;
        ImageView pic2;
        ImageView pic3;
        ImageView pic4;
        FrameLayout pic4_layout;
        TextView pic4Num;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.groupbuy_mycomment_item_layout, null);
            viewHolder.item_layout = (LinearLayout) convertView
                    .findViewById(R.id.groupbuy_mycomment_item_layout);
            viewHolder.mycomment_topImg = (ImageView) convertView
                    .findViewById(R.id.groupbuy_mycomment_topImg);
            viewHolder.mycomment_title = (TextView) convertView
                    .findViewById(R.id.groupbuy_mycomment_title);
            viewHolder.mycomment_content = (TextView) convertView
                    .findViewById(R.id.groupbuy_mycomment_content);
            viewHolder.mycomment_pics = (LinearLayout) convertView
                    .findViewById(R.id.groupbuy_mycomment_pics);
            viewHolder.mycomment_time = (TextView) convertView
                    .findViewById(R.id.groupbuy_mycomment_time);
            viewHolder.mycomment_share = (ImageView) convertView
                    .findViewById(R.id.groupbuy_mycomment_share);
            viewHolder.mycomment_rat = (RatingBarLayout) convertView
                    .findViewById(R.id.groupbuy_mycomment_rat);
            viewHolder.mycomment_goGoods = (RelativeLayout) convertView
                    .findViewById(R.id.groupbuy_mycomment_goGoods);
            viewHolder.pic1 = (ImageView) convertView.findViewById(R.id.list_img1);
            viewHolder.pic2 = (ImageView) convertView.findViewById(R.id.list_img2);
            viewHolder.pic3 = (ImageView) convertView.findViewById(R.id.list_img3);
            viewHolder.pic4 = (ImageView) convertView.findViewById(R.id.list_img4);
            viewHolder.pic4_layout = (FrameLayout) convertView.findViewById(R.id.list4_layout);
            viewHolder.pic4Num = (TextView) convertView.findViewById(R.id.list_img4_num);
            // Sizes are set only when a row is first inflated, because width is fixed for the
            // adapter's lifetime and recycled rows keep them.
            setParams(viewHolder.pic1);
            setParams(viewHolder.pic2);
            setParams(viewHolder.pic3);
            setParams(viewHolder.pic4_layout);
            // pic4 sits inside pic4_layout with the count label, so both the frame and the image
            // get the thumbnail size.
            viewHolder.pic4.getLayoutParams().width = width;
            viewHolder.pic4.getLayoutParams().height = (int) (width * 0.74);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) viewHolder.item_layout
                .getLayoutParams();
        // Every row but the first gets a top margin of 10 converted by Util.toDip. The else branch
        // resets it because a recycled view may have come from another position.
        if (position != 0) {
            lp.topMargin = Util.toDip(10);
        } else {
            lp.topMargin = 0;
        }

        final GroupBuyCommentBean bean = items.get(position);
        if (bean != null) {
            viewHolder.mycomment_content.setText(bean.getContent());
            if (bean.getSpare() != null) {
                viewHolder.mycomment_title.setText(bean.getSpare().getTitle());
                // A good_type of "1" picks the tuan icon and "2" the quan icon; any other value
                // leaves the image view unchanged.
                if (!Util.isEmpty(bean.getSpare().getGood_type()) && bean.getSpare().getGood_type().equals("1")) {//1团2券
                    viewHolder.mycomment_topImg.setImageResource(R.drawable.groupbuy_mycomment_tuan);
                }else if(!Util.isEmpty(bean.getSpare().getGood_type()) && bean.getSpare().getGood_type().equals("2")){//1团2券
                    viewHolder.mycomment_topImg.setImageResource(R.drawable.groupbuy_mycomment_quan);
                }
            }
            if (!Util.isEmpty(bean.getScore())) {
                // A score that is not a number makes parseFloat throw NumberFormatException.
                float rat = Float.parseFloat(bean.getScore());
                viewHolder.mycomment_rat.setCurNum(rat);
            }
            if (!Util.isEmpty(bean.getCreate_time())) {
                // create_time is read as seconds and scaled to milliseconds before formatting as
                // year-month-day, so a value of 1000 becomes 1000000 ms.
                viewHolder.mycomment_time.setText(DataConvertUtil.getRefrshTime(
                        Long.parseLong(bean.getCreate_time()) * 1000, "yyyy-MM-dd"));
            }

            if (bean.getImagesinfo() != null && bean.getImagesinfo().size() > 0) {
                viewHolder.mycomment_pics.setVisibility(View.VISIBLE);
                // All four thumbnails get a listener holding the whole image list, even when fewer
                // images exist; the hidden ones cannot be tapped.
                viewHolder.pic1.setOnClickListener(new PICClickListener(0, bean.getImagesinfo()));
                viewHolder.pic2.setOnClickListener(new PICClickListener(1, bean.getImagesinfo()));
                viewHolder.pic3.setOnClickListener(new PICClickListener(2, bean.getImagesinfo()));
                viewHolder.pic4.setOnClickListener(new PICClickListener(3, bean.getImagesinfo()));
                // Slots beyond the image count are made INVISIBLE rather than GONE, so the row
                // keeps four-column spacing. show() makes each used slot visible again, which
                // matters for recycled rows. With two images, pic1 and pic2 are filled and pic3
                // and the pic4 frame are hidden.
                if (bean.getImagesinfo().size() == 1) {
                    viewHolder.pic2.setVisibility(View.INVISIBLE);
                    viewHolder.pic3.setVisibility(View.INVISIBLE);
                    viewHolder.pic4_layout.setVisibility(View.INVISIBLE);
                    show(bean.getImagesinfo().get(0), viewHolder.pic1);
                } else if (bean.getImagesinfo().size() == 2) {
                    viewHolder.pic3.setVisibility(View.INVISIBLE);
                    viewHolder.pic4_layout.setVisibility(View.INVISIBLE);
                    show(bean.getImagesinfo().get(0), viewHolder.pic1);
                    show(bean.getImagesinfo().get(1), viewHolder.pic2);
                } else if (bean.getImagesinfo().size() == 3) {
                    viewHolder.pic4_layout.setVisibility(View.INVISIBLE);
                    show(bean.getImagesinfo().get(0), viewHolder.pic1);
                    show(bean.getImagesinfo().get(1), viewHolder.pic2);
                    show(bean.getImagesinfo().get(2), viewHolder.pic3);
                } else if (bean.getImagesinfo().size() >= 4) {
                    viewHolder.pic4_layout.setVisibility(View.VISIBLE);
                    viewHolder.pic4Num.setText(bean.getImagesinfo().size() + "图");
                    show(bean.getImagesinfo().get(0), viewHolder.pic1);
                    show(bean.getImagesinfo().get(1), viewHolder.pic2);
                    show(bean.getImagesinfo().get(2), viewHolder.pic3);
                    show(bean.getImagesinfo().get(3), viewHolder.pic4);
                }
            } else {
                // Without images the whole strip is GONE, collapsing its height.
                viewHolder.mycomment_pics.setVisibility(View.GONE);
            }

        }

        viewHolder.mycomment_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (bean != null) {
                    bean.getSpare();
                }

            }
        });

        viewHolder.mycomment_goGoods.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the goods detail only when the comment has a non-empty content id.
                if (!Util.isEmpty(bean.getContent_id())) {
                    GroupBuyApi.goGoodsDetail(mContext, bean.getContent_id());
                }
            }
        });

        return convertView;
    }

    /**
     * Makes the slot visible before loading, so a null item leaves the view's current drawable in
     * place. Loading requests the thumbnail width and 0.74 height and passes
     * ImageLoaderUtil.def_50.
     */
    private void show(IndexPicBean item, ImageView img) {
        img.setVisibility(View.VISIBLE);
        if (item != null) {
            ImageLoaderUtil.loadingImg(mContext, item.getUrl(), img, ImageLoaderUtil.def_50,
                    width, (int) (width * 0.74));
        }
    }

    /**
     * The view's parent must be a LinearLayout; otherwise the cast throws ClassCastException.
     */
    private void setParams(View view) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = (int) (width * 0.74);
    }


    /**
     * Empty or null text gives "", text of 25 characters or fewer is returned whole, and longer
     * text keeps its first 24 characters. So a 30-character comment becomes 24 characters, and a
     * 25-character one stays at 25.
     */
    public static String getShareContent(String content) {
        String shareText = "";
        if(TextUtils.isEmpty(content)){
            shareText = "";
        }else if(content.length()>25){
            shareText = content.substring(0, 24);
        }else
            shareText = content;
        return shareText;
    }


    /**
     * A new handler is created for each thumbnail on every bind, holding that comment's image
     * list.
     */
    private class PICClickListener implements View.OnClickListener {

        private int index = -1;
        private ArrayList<IndexPicBean> picList;

        private PICClickListener(int index, ArrayList<IndexPicBean> picList) {
            this.index = index;
            this.picList = picList;
        }

        @Override
        public void onClick(View v) {
            // Collects the URL of every image in the comment, in list order, whichever thumbnail
            // was tapped.
            ArrayList<String> pic = new ArrayList<String>();

            for (int i = 0; i < picList.size(); i++) {

                pic.add(picList.get(i).getUrl());

            }
            if (pic != null && pic.size() > 0) {

                // The target activity is found by an action string made of this app's package name
                // plus ".viewimgs", and it receives the URLs under the "urls" extra. startActivity
                // throws ActivityNotFoundException if no activity handles that action.
                Intent viewImage = new Intent(mContext.getPackageName() + "." + "viewimgs");
                viewImage.putStringArrayListExtra("urls", pic);
                mContext.startActivity(viewImage);


            }

        }
    }

}
