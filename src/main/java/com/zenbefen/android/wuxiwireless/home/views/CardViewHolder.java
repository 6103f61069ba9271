/*
 * Holds the child views of a home card so that they are found once and reused when a row is
 * recycled. Each card type fills and reads only the fields its layout has.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * The fields are public and not set here; they are filled in by the code that builds each card.
 */
public class CardViewHolder {

    //----------------------common
    public LinearLayout card_main_layout;
    //----------------------common

    //----------------------marker
    public View card_header_mark;
    /**
     * This is the module or ad label. Ad-service cards hide it.
     */
    public TextView modulelab_tv;
    //----------------------marker

    //----------------------CardItem1
    public ImageView card_img1;//多图 左
    public ImageView card_img2;//多图 中
    public ImageView card_img3;//多图 右
    public TextView card_title_tv;//标题
    //----------------------CardItem1

    public ImageView card_index_img; //顶部图片
    /**
     * The brief line under the title on text-and-image cards.
     */
    public TextView card_brief_tv; //简介
    public ImageView card_playbtn_img; //播放 暂停


    //----------------------CardItem2
    public RelativeLayout card_item_layout;
    /**
     * Container for the card body, together with card_item_layout, whose height the grid card sets
     * from its row count.
     */
    public LinearLayout card_content_layout;
    public LinearLayout card_index_img_layout;//顶部图片
    /**
     * The paged grid card puts one dot per page here, and only when there is more than one page.
     */
    public LinearLayout indicator_layout;
    public View card_item_space;
    /**
     * Pages of channel grids are shown here, with one grid view per page.
     */
    public ViewPager viewpager;

    //-------------------- CardItem2
}
