/*
 * The contract each home card view follows: initView sets up a recycled holder once, and setData
 * binds one item to it. getSlideImageView exposes a slideshow view for cards that have one.
 */
package com.zenbefen.android.wuxiwireless.home.views;

import android.view.View;

import com.zenbefen.android.library.basewx.slide.SlideImageView;
import com.zenbefen.android.wuxiwireless.bean.CardItemBean;
import com.zenbefen.android.wuxiwireless.home.HomeAdapter;

import net.tsz.afinal.db.FinalDb;

public interface IHomeBaseList {
    void initView(HomeAdapter adapter, CardViewHolder holder,
                  View convertView, FinalDb fdb) ;
    void setData(CardViewHolder holder, CardItemBean itemBean);
    SlideImageView getSlideImageView();
}
