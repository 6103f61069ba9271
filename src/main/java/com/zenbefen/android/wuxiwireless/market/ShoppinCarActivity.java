/*
 * Shows the cart: goods rows stored in the local database are loaded into a shared list, shown
 * through an inner adapter, and totalled into a count, a saved amount and a sum price. initData is
 * the single refresh path. It runs at creation and again after each delete, whether the delete
 * comes from the clear-all footer's confirm dialog or from a row's cancel icon. So the list, the
 * empty or non-empty layout and the totals are rebuilt from a fresh database read each time. The
 * adapter reads the list field directly for its count, items and rows.
 */
package com.zenbefen.android.wuxiwireless.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.GoodsBean;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.wuxiwireless.R;

import java.text.DecimalFormat;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * @description 购物车页面
 *
 */
public class ShoppinCarActivity extends BaseDetailActivity {
	public static final String TAG = "ShoppinCarActivity";
	private static final int RIGHT_MENU = 11;

	private ListView listView;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private TextView goodsCountTextView;
	private TextView goodsSavePriceTextView;
	private TextView goodsSumPriceTextView;
	private TextView clearCarTextView;
	private TextView goShoppingTextView;
	private MyAdapter adapter;

	private List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());
	/**
	 * Current cart contents, replaced wholesale by initData and read by position in the adapter,
	 * so it must be refilled before the list is redrawn.
	 */
	private List<GoodsBean> list = Collections.synchronizedList(new LinkedList<GoodsBean>());

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.market_shoppingcar_layout);
		initBaseViews();
		initView();
		registerListener();
		// initData runs last because it writes to the list view and text views that initView looks
		// up.
		initData();
	}

	private void initView() {
		// The footer holding the clear button is inflated on its own, so its button is found on
		// this view rather than on the activity.
		View view = getLayoutInflater().inflate(R.layout.shopping_car_button, null);
		setTitle("购物清单");
		goodsCountTextView = (TextView) findViewById(R.id.goods_count);
		goodsSavePriceTextView = (TextView) findViewById(R.id.goods_saveprice);
		goodsSumPriceTextView = (TextView) findViewById(R.id.sum_price);
		listView = (ListView) findViewById(R.id.goods_listView);
		layout1 = (LinearLayout) findViewById(R.id.shopping_car_un);
		layout2 = (LinearLayout) findViewById(R.id.shopping_car_null);
		clearCarTextView = (TextView) view.findViewById(R.id.clear_shopping_car);
		goShoppingTextView = (TextView) findViewById(R.id.go_shopping);
		// The footer is added here, before initData sets an adapter; older platform versions
		// reject addFooterView after setAdapter.
		listView.addFooterView(view);
	}

	private void initData() {

		// The list is cleared first so a refresh after a delete does not append to the old rows; a
		// null database result just leaves it empty.
		list.clear();
		List<GoodsBean> temp = fdb.findAll(GoodsBean.class);
		if (temp != null) {
			list.addAll(temp);
		}
		// layout1 holds the list and totals and layout2 the empty-cart view; exactly one of them
		// is shown.
		if (list.size() > 0) {
			layout1.setVisibility(View.VISIBLE);
			layout2.setVisibility(View.GONE);
			// Each non-empty refresh builds a new adapter instead of notifying the old one.
			adapter = new MyAdapter();
			listView.setAdapter(adapter);
		} else {
			layout1.setVisibility(View.GONE);
			layout2.setVisibility(View.VISIBLE);
		}
		// Prices are stored as strings and parsed here; parseDouble throws on text that is not a
		// number.
		double save = 0;
		for (GoodsBean bean : list) {
			save = save + Double.parseDouble(bean.getSavePrice());
		}
		double sum = 0;
		for (GoodsBean bean : list) {
			sum = sum + Double.parseDouble(bean.getNewPrice());
		}

		// "#.##" keeps at most two decimals and drops trailing zeros: 12.0 shows as 12, 12.5 as
		// 12.5, and 3.456 rounds to 3.46.
		DecimalFormat df = new DecimalFormat("#.##");
		goodsSavePriceTextView.setText("￥" + df.format(save));
		goodsCountTextView.setText(list.size() + "");
		// The HTML font tag colors only the amount, not the leading label.
		goodsSumPriceTextView.setText(Html.fromHtml("总价为<font color='#3bc697'>￥" + df.format(sum) + "</font>"));
	}

	private void registerListener() {

		clearCarTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog offers a single option; index 0 is that confirm item and any other
				// index does nothing.
				CustomAlert.showAlert(ShoppinCarActivity.this, "清空购物车", new String[] { "确定全部清空" }, null,
						new CustomAlert.OnAlertSelectId() {
							@Override
							public void onClick(int whichButton) {
								switch (whichButton) {
								case 0:
									// A null where clause deletes every GoodsBean row, and
									// initData then switches to the empty view.
									fdb.deleteByWhere(GoodsBean.class, null);
									initData();
									break;
								default:
									break;
								}
							}
						});
			}
		});

		goShoppingTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(ShoppinCarActivity.this, MemberActivity.class);
				startActivity(it);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The cart rows are dropped from memory on destroy; the database keeps them for the next
		// visit.
		list.clear();
	}

	// Adapter
	class MyAdapter extends BaseAdapter {

		public MyAdapter() {

		}

		@Override
		public int getCount() {
			// The count follows the shared list, so it reflects the latest initData.
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: views are looked up only on first inflation and kept in a
			// ViewHolder tag.
			ViewHolder holder = null;
			if (convertView == null) {
				convertView = View.inflate(ShoppinCarActivity.this, R.layout.goods_list_item, null);
				holder = new ViewHolder();
				holder.layout = (LinearLayout) convertView.findViewById(R.id.goods_item_layout);
				holder.pic = (ImageView) convertView.findViewById(R.id.goods_img);
				holder.hasOverTime = (TextView) convertView.findViewById(R.id.goods_over_time);
				holder.cancel = (ImageView) convertView.findViewById(R.id.goods_cancel);
				holder.name = (TextView) convertView.findViewById(R.id.goods_name);
				holder.oldPrice = (TextView) convertView.findViewById(R.id.goods_oldprice);
				holder.memberPrice = (TextView) convertView.findViewById(R.id.goods_memberprice);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			final GoodsBean bean = list.get(position);
			holder.name.setText(bean.getName());
			holder.oldPrice.setText(bean.getOldPrice());
			holder.memberPrice.setText(bean.getNewPrice());
			ImageLoaderUtil.loadingImg(mContext, bean.getImgURL(), holder.pic, ImageLoaderUtil.def_600x200);
			// The overtime badge and background are reset on every bind, so a recycled row carries
			// no state from its previous item.
			holder.hasOverTime.setVisibility(View.GONE);
			holder.layout.setBackgroundColor(Color.parseColor("#FFFFFF"));

			// A new listener is set on each bind and captures this position's bean, so a recycled
			// row deletes the goods it currently shows, meaning every row with that dataId.
			holder.cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// quotes are doubled so the id cannot break out of the SQL literal
					fdb.deleteByWhere(GoodsBean.class,
							"dataId='" + String.valueOf(bean.getDataid()).replace("'", "''") + "'");
					initData();
				}
			});
			return convertView;
		}

	}

	/**
	 * Caches a row's child views in its tag so findViewById runs only when the row is first
	 * inflated.
	 */
	static class ViewHolder {
		LinearLayout layout;
		ImageView pic;
		TextView hasOverTime;
		ImageView cancel;
		TextView name;
		TextView oldPrice;
		TextView memberPrice;
	}
}
