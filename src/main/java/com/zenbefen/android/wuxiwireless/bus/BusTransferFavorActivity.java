/*
 * Shows one saved transfer plan passed in through the "stationname", "plan" and "num" extras,
 * listing its steps and letting the user remove or re-add it as a favorite. The plan string is
 * split on "%" into rows for MyAdapter. The favor button toggles the favored flag while deleting
 * or saving a BusFavorTransferBean through fdb.
 */
package com.zenbefen.android.wuxiwireless.bus;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.BusFavorTransferBean;
import com.zenbefen.android.wuxiwireless.R;

public class BusTransferFavorActivity extends BaseDetailActivity {

	// 数据
	private String plan, stationname, num;
	/**
	 * Starts true, so the first click on the favor button deletes the record.
	 */
	private boolean favored = true;
	// 界面控件
	private ImageView mFavorBtn;
	private ListView mListView;
	private TextView mTransferText, mTransferNum;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.bus_transfer_favor);
		getViews();
		setListeners();
		stationname = getIntent().getStringExtra("stationname");
		plan = getIntent().getStringExtra("plan");
		num = getIntent().getStringExtra("num");
		mTransferText.setText(stationname);
		mTransferNum.setText(num);
		// Splits the "%"-joined key built by BusTransferDetailActivity back into one row per step;
		// a missing "plan" extra leaves plan null and split throws.
		String[] items = plan.split("%");
		mListView.setAdapter(new MyAdapter(items));
	}

	@Override
	public void initActionBar() {
		super.initActionBar();
		setTitle("换乘方案");
	}

	private void getViews() {
		mTransferText = (TextView) findViewById(R.id.bus_transfer_favor_name);
		mListView = (ListView) findViewById(R.id.bus_transfer_favor_listview);
		mFavorBtn = (ImageView) findViewById(R.id.bus_transfer_favor_btn);
		mTransferNum = (TextView) findViewById(R.id.bus_transfer_favor_num);

	}

	private void setListeners() {
		mFavorBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (favored) {
					try {
						// Deletes every row whose plan equals this string, with quotes doubled for
						// the SQL literal.
						fdb.deleteByWhere(BusFavorTransferBean.class, "plan='" + plan.replace("'", "''") + "'");
						mFavorBtn.setImageResource(R.drawable.bus_interchange_favor_btn_select_bg);
						favored = false;
						showToast(R.string.remove_favor_success);
					} catch (Exception e) {
						showToast(R.string.remove_favor_fail);
					}
				} else {
					try {
						// Re-saving rebuilds the record from the header text and the plan and num
						// extras shown on this screen.
						BusFavorTransferBean bean = new BusFavorTransferBean();
						bean.setStationname(mTransferText.getText().toString());
						bean.setPlan(plan);
						bean.setNum(num);
						fdb.save(bean);
						mFavorBtn.setImageResource(R.drawable.bus_interchange_favored_btn_select_bg);
						favored = true;
						showToast(R.string.add_favor_success);
					} catch (Exception e) {
						showToast(R.string.add_favor_fail);
					}
				}
			}
		});
	}

	private class MyAdapter extends BaseAdapter {

		public MyAdapter(String[] array) {
			this.array = array;
		}

		private String[] array;

		@Override
		public int getCount() {
			return array.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a view is inflated only when convertView is null, and its
			// ViewHolder is kept in the tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.bus_transfer__favor_list_item, null);
				holder.name = (TextView) convertView.findViewById(R.id.child_item_content);
				holder.icon = (ImageView) convertView.findViewById(R.id.child_item_icon);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.name.setText(array[position]);
			// Steps containing 步行 (walking) get the walk icon; all others get the bus icon.
			if (array[position].contains("步行")) {
				holder.icon.setImageResource(R.drawable.bus_icon_walk_2x);
			} else {
				holder.icon.setImageResource(R.drawable.bus_icon_bus_2x);
			}

			return convertView;
		}

	}

	static class ViewHolder {
		TextView name;
		ImageView icon;
	}
}
