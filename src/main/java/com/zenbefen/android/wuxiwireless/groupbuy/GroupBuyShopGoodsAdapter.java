/*
 * Lists a shop's goods as fixed-height rows with a picture, a title, a promotional price and a
 * struck-through original price, and opens the goods detail page when a row is tapped. The owner
 * adds pages of beans through appendData, which grows the list and redraws it. getView binds each
 * bean to a ViewHolder that is recycled along with its row view.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;

import java.util.ArrayList;

public class GroupBuyShopGoodsAdapter extends BaseAdapter {
	
	// VARIABLE
	private Context mContext;
	/**
	 * Built once in the constructor and applied to every row, so each row has full width and a
	 * height of Util.toDip(65).
	 */
	private AbsListView.LayoutParams params;
	/**
	 * Starts empty and only grows; getCount and getView index into it directly.
	 */
	private ArrayList<GroupBuyGoodsBean> items = new ArrayList<>();
	
	public GroupBuyShopGoodsAdapter(Context mContext) {
		this.mContext = mContext;
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, Util.toDip(65));
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items.get(position) != null ? items.get(position) : null ;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Appends after the existing rows, so passing the same page twice shows it twice. A null
	 * argument throws from addAll.
	 */
	public void appendData(ArrayList<GroupBuyGoodsBean> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A new row is inflated only when there is no recycled view; otherwise the holder stored
		// in the view's tag is reused.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_widget_shop_goodslist_item, null);
			holder.groupbuy_widget_shop_goodsdetail_pic = (ImageView) convertView.findViewById(R.id.groupbuy_widget_shop_goodsdetail_pic);
			holder.groupbuy_widget_shop_goodsdetail_name = (TextView) convertView.findViewById(R.id.groupbuy_widget_shop_goodsdetail_name);
			holder.groupbuy_widget_shop_goodsdetail_price1 = (TextView) convertView.findViewById(R.id.groupbuy_widget_shop_goodsdetail_price1);
			holder.groupbuy_widget_shop_goodsdetail_price2 = (TextView) convertView.findViewById(R.id.groupbuy_widget_shop_goodsdetail_price2);
			// The strike-through flag lives on the view's Paint, so setting it once at inflation
			// covers every later reuse of this row.
			holder.groupbuy_widget_shop_goodsdetail_price2.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG|Paint.ANTI_ALIAS_FLAG);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupBuyGoodsBean infos = items.get(position); 
		if (infos != null) {
			// The image is loaded only when the bean has a picture with a non-empty URL, and it is
			// requested at Util.toDip(60) by Util.toDip(45).
			if (infos.getIndexpic() != null && !Util.isEmpty(infos.getIndexpic().getUrl())) {
				ImageLoaderUtil.loadingImg(mContext, infos.getIndexpic().getUrl(), holder.groupbuy_widget_shop_goodsdetail_pic, Util.toDip(60), Util.toDip(45));
			}
			if (!Util.isEmpty(infos.getTitle())) {
				holder.groupbuy_widget_shop_goodsdetail_name.setText(infos.getTitle());
			} else {
				holder.groupbuy_widget_shop_goodsdetail_name.setText("");
			}
			if (!Util.isEmpty(infos.getPromote_price())) {
				String price = "¥ "+infos.getPromote_price();
				SpannableString msp = new SpannableString(price);
				// Range 0..1 covers the currency sign and 1..end covers the rest, with sizes in dp
				// because the second argument is true. For "¥ 29.9", the sign is 12 dp and " 29.9"
				// is 15 dp.
				msp.setSpan(new AbsoluteSizeSpan(12, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
				msp.setSpan(new AbsoluteSizeSpan(15, true), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
				holder.groupbuy_widget_shop_goodsdetail_price1.setText(msp);
			} else {
				holder.groupbuy_widget_shop_goodsdetail_price1.setText("");
			}
			if (!Util.isEmpty(infos.getOriginal_price())) {
				String price = "¥ "+infos.getOriginal_price();
				SpannableString msp = new SpannableString(price);
				// The original price uses the same split, at 9 dp and 10 dp.
				msp.setSpan(new AbsoluteSizeSpan(9, true), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
				msp.setSpan(new AbsoluteSizeSpan(10, true), 1, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
				holder.groupbuy_widget_shop_goodsdetail_price2.setText(msp);
			} else {
				holder.groupbuy_widget_shop_goodsdetail_price2.setText("");
			}
			// The listener is replaced on every bind, so it captures this position's bean through
			// the final variable infos.
			convertView.setOnClickListener(new OnClickEffectiveListener() {
				
				@Override
				public void onClickEffective(View v) {
					GroupBuyApi.goGoodsDetail(mContext, infos.getId());
				}
			});
		}
		// Applied on every call, including recycled rows.
		convertView.setLayoutParams(params);
		return convertView;
	}

	
	class ViewHolder{
		private ImageView groupbuy_widget_shop_goodsdetail_pic;
		private TextView groupbuy_widget_shop_goodsdetail_name;
		private TextView groupbuy_widget_shop_goodsdetail_price1;
		private TextView groupbuy_widget_shop_goodsdetail_price2;
	}
}
