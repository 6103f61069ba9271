/*
 * Binds a list of group-buy goods to list rows, showing an image, title, description, a
 * promotional price with a larger number part, and a struck-through original price. The adapter
 * has two modes, switched by isEditting(boolean). In edit mode each row shows a checkmark, and
 * tapping a row flips that position's flag in a SparseArray that callers read through
 * getCheckedMap. Outside edit mode, tapping opens the goods detail activity. checkIsEdited creates
 * checked flags lazily as rows are drawn, and setChecked toggles them and forces a redraw.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;

import java.util.ArrayList;
import java.util.HashMap;

/**
 *
 * 首页---猜你喜欢  适配器
 *
 */
public class GroupBuyHomeAdapter extends BaseAdapter {

	/**
	 * The constructor replaces this with the caller's list reference, so appendData and clearData
	 * change that same list object.
	 */
	private ArrayList<GroupBuyGoodsBean> goodsLis = new ArrayList<GroupBuyGoodsBean>();
	private Context mContext;
	private boolean isEditting;
	/**
	 * Keyed by row position, where true means checked. Entries are stored by checkIsEdited while
	 * rows are drawn and toggled by setChecked.
	 */
	private SparseArray<Boolean> checkedMap;

	public GroupBuyHomeAdapter(Context context, ArrayList<GroupBuyGoodsBean> goodsLis) {
		this.mContext = context;
		this.goodsLis = goodsLis;
		checkedMap = new SparseArray<Boolean>();
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows.
		return goodsLis != null ? goodsLis.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return goodsLis.get(position) != null ? goodsLis.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Items are added after the existing ones, so existing positions and their checked flags still
	 * line up.
	 */
	public void appendData(ArrayList ids) {
		goodsLis.addAll(ids);
		this.notifyDataSetChanged();
	}

	/**
	 * Checked flags are cleared along with the goods, so new rows at the same positions do not
	 * inherit old selections.
	 */
	public void clearData() {
		goodsLis.clear();
		checkedMap.clear();
		this.notifyDataSetChanged();
	}
	
	/**
	 * The redraw makes every visible row run checkIsEdited again, which shows or hides the
	 * checkmark and resets flags when leaving edit mode.
	 */
	public void isEditting(boolean isEditting){
		this.isEditting = isEditting;
		this.notifyDataSetChanged();
	}
	
	public SparseArray<Boolean> getCheckedMap(){
		return this.checkedMap;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// Views are looked up once per inflated row; a recycled row gets its holder back from the
		// tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_home_like_item, null);

			holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.like_item_layout);
			holder.item_checkmark = (ImageView) convertView.findViewById(R.id.groupbuy_home_like_checkmark);
			holder.item_image = (ImageView) convertView.findViewById(R.id.like_item_image);
			holder.item_tile = (TextView) convertView.findViewById(R.id.like_item_title);
			holder.item_brief = (TextView) convertView.findViewById(R.id.like_item_brief);
			holder.item_price = (TextView) convertView.findViewById(R.id.like_item_price);
			holder.item_original_price = (TextView) convertView.findViewById(R.id.like_item_original_price);
			
			holder.item_line = convertView.findViewById(R.id.viewLine);

			// The strike-through is set on the view's paint once, and it stays when the view is
			// recycled.
			holder.item_original_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
			holder.item_right = (RelativeLayout) convertView.findViewById(R.id.like_item_right);
			// The image size follows screen width at a 5:4 ratio; for example, a width of 1080
			// gives 337 by 270 (337.5 truncated).
			holder.item_image.getLayoutParams().width = (int) (Variable.WIDTH * 0.3125);
			holder.item_image.getLayoutParams().height = (int) (Variable.WIDTH * 0.25);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// On every bind the right-hand panel is given the same height as the image.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.item_right.getLayoutParams();
		params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
		params.height = (int) (Variable.WIDTH * 0.25);
		
		final GroupBuyGoodsBean bean = goodsLis.get(position);

		if (bean != null) {
            // A bean with indexpic is loaded through GroupBuyApi. Otherwise picurl is loaded with
            // its original and target sizes as "w,h" strings; for example, imgwidth "640" and
            // imgheight "480" give "640,480", and the target for width 1080 is "337,270".
            if (bean.getIndexpic() != null){
                GroupBuyApi.loadImage(mContext, bean.getIndexpic(), holder.item_image, (int) (Variable.WIDTH * 0.3125),
                        (int) (Variable.WIDTH * 0.25), 0);
            }else {
                int originalWidth = ConvertUtils.toInt(bean.getImgwidth());
                int originalHeight = ConvertUtils.toInt(bean.getImgheight());
                HashMap<String, Object> map = new HashMap<>();
                map.put(ImageLoaderUtil.IMAGE_URL,
                        TextUtils.isEmpty(bean.getPicurl()) ? "" : bean.getPicurl());
                map.put(ImageLoaderUtil.ORIGINAL_WIDTH_HEIGHT, new StringBuilder(originalWidth + "").append(",").append(originalHeight).toString());
                map.put(ImageLoaderUtil.WIDTH_HEIGHT, new StringBuilder((int) (Variable.WIDTH * 0.3125) + "").append(",").append((int) (Variable.WIDTH * 0.25)).toString());
                ImageLoaderUtil.loadingImg(mContext, holder.item_image, map, null);
            }
			holder.item_tile.setText(bean.getTitle());
			holder.item_brief.setText(bean.getDesc());

			// For a promote price of 9.9 this builds "¥ 9.9". Index 0 is drawn at 15dip, and
			// indexes 1 to 4 (the space and the number) at 20dip.
			String price = "¥ " + bean.getPromote_price();
			SpannableString spannable = new SpannableString(price);
			spannable.setSpan(new AbsoluteSizeSpan(15, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.setSpan(new AbsoluteSizeSpan(20, true), 1,
					price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

			holder.item_price.setText(spannable);

			holder.item_original_price.setText("¥" + bean.getOriginal_price());
		}
		
		// Runs after the content is bound, so a recycled view never keeps the previous row's
		// checkmark or margin.
		checkIsEdited(holder, position);
		
		// The listener is replaced on each bind to capture this row's position and bean.
		// isEditting is read at click time, not at bind time.
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isEditting){
					setChecked(position);
				}else{
					if (bean != null) {
						String idStr = bean.getId();
						// Only the first id of a comma-separated list is passed on; for example,
						// "123,456" opens "123".
						if (idStr.contains(",")) {
							idStr = idStr.split(",")[0];
						}
						Intent intent = new Intent(mContext, GroupBuyGoodsDetailActivity.class);
						intent.putExtra("id", idStr);
						mContext.startActivity(intent);
					}
				}

			}
		});

		return convertView;
	}
	
	/**
	 * Flips the stored flag for the position and redraws so that checkIsEdited shows the matching
	 * drawable.
	 */
	protected void setChecked(int position) {
		if (!checkedMap.get(position)){
			checkedMap.put(position, true);
		}else{
			checkedMap.put(position, false);
		}
		notifyDataSetChanged();
	}
	
	/**
	 * Sets the divider's left margin to 0 in edit mode and 10dip otherwise, then applies the
	 * params again at the end.
	 */
	private void checkIsEdited(ViewHolder holder, int position){
		LinearLayout.LayoutParams linepar = (LinearLayout.LayoutParams) holder.item_line.getLayoutParams();
		if (isEditting){
			linepar.setMargins(0, 0, 0, 0);
			holder.item_checkmark.setVisibility(View.VISIBLE);

			// A first draw that is past the current map size stores false, shows the unchecked
			// image and returns early.
			if (position >= checkedMap.size()){
					checkedMap.put(position, false);
				holder.item_checkmark.setImageResource(R.drawable.groupbuy_pay_uncheck);
				return ;
			}

			// For a position below the map size, the stored flag picks the checked or unchecked
			// drawable.
			if (checkedMap.get(position)){
				holder.item_checkmark.setImageResource(R.drawable.groupbuy_pay_check);
			}else {
				holder.item_checkmark.setImageResource(R.drawable.groupbuy_pay_uncheck);
			}
			
		}else{
			// Outside edit mode each drawn row's flag is reset to false, so leaving edit mode
			// clears the selection of every row that is redrawn.
			checkedMap.put(position, false);
			linepar.setMargins(Util.toDip(10), 0, 0, 0);
			holder.item_checkmark.setVisibility(View.GONE);
		}
		holder.item_line.setLayoutParams(linepar);
	}

	class ViewHolder {
		RelativeLayout item_layout;
		ImageView item_checkmark;
		ImageView item_image;
		TextView item_tile;
		TextView item_brief;
		TextView item_num;
		TextView item_price;
		TextView item_original_price;
		View item_line;
		RelativeLayout item_right;
	}

}
