/*
 * Lays out a list of modules as a grid of three per row inside a popup menu. Each module's title
 * and icon go into one of the three slots in its row, and every slot is animated upward after a
 * staggered delay. getCount and getView share one rule: row n holds list indices 3n, 3n+1 and
 * 3n+2, and the last row is trimmed when the size is not a multiple of three. Tapping an icon
 * calls goModule, which logs an analytics event, opens the module and then closes the popup
 * through dismissPopWindow, which also rotates the menu button.
 */
package com.zenbefen.android.wuxiwireless.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.List;

public class HomeShortCutAdapter extends BaseAdapter {
	private int layout_width;
	private int layout_height;
	private PopupWindow popupWindow;
	private LinearLayout.LayoutParams params;
	private ImageView menuView;

	private List<ModuleBean> list;

	private Context mContext;

	private int width;
	/**
	 * Overshoot interpolator with tension 7, shared by all slot animations, so each slot springs
	 * past its target before it settles.
	 */
	private Interpolator sExpandInterpolator;

	public HomeShortCutAdapter(Context mContext, ImageView menuView,
			PopupWindow popupWindow, List<ModuleBean> list) {
		super();
		this.mContext = mContext;
		this.list = list;
		this.menuView = menuView;
		this.popupWindow = popupWindow;
		width = Util.toDip(72);
		sExpandInterpolator = new OvershootInterpolator(7);
		// Fixed slot height applied to the first slot of every row: 72 scaled by Util.toDip plus
		// another Util.toDip(79).
		layout_height = width + Util.toDip(79);
	}

	@Override
	public int getCount() {
		// Number of rows, rounded up: 7 modules give 7/3 = 2 full rows plus one partial row, so 3
		// rows, while 6 modules give exactly 2.
		return list.size() % 3 == 0 ? list.size() / 3 : list.size() / 3 + 1;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.shortcur_item, null);
			holder.layout_1 = (LinearLayout) convertView.findViewById(R.id.layout_1);
			holder.logo_img_1 = (ImageView) convertView
					.findViewById(R.id.logo_img_1);
			holder.title_tv_1 = (TextView) convertView.findViewById(R.id.title_tv_1);

			holder.layout_2 = (LinearLayout) convertView.findViewById(R.id.layout_2);
			holder.logo_img_2 = (ImageView) convertView
					.findViewById(R.id.logo_img_2);
			holder.title_tv_2 = (TextView) convertView.findViewById(R.id.title_tv_2);

			holder.layout_3 = (LinearLayout) convertView.findViewById(R.id.layout_3);
			holder.logo_img_3 = (ImageView) convertView
					.findViewById(R.id.logo_img_3);
			holder.title_tv_3 = (TextView) convertView.findViewById(R.id.title_tv_3);

			holder.sort_layout = (LinearLayout) convertView
					.findViewById(R.id.sort_layout);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// The height is reapplied on every bind, not only at inflation, so recycled rows keep the
		// same size.
		LinearLayout.LayoutParams lp1 = (LinearLayout.LayoutParams) holder.layout_1
				.getLayoutParams();
		lp1.height = layout_height;
		holder.layout_1.setLayoutParams(lp1);

		final ModuleBean bean1 = list.get(3 * position);
		holder.logo_img_1.setTag(bean1);
		holder.title_tv_1.setText(bean1.getTitle());
		ImageLoaderUtil.loadingImg(mContext, bean1.getIcon1(),
				holder.logo_img_1, Util.toDip(width), Util.toDip(width));
		// The listener reads the module from the view tag set just above, so a recycled row opens
		// the module it now shows rather than the one it was first bound to.
		holder.logo_img_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ModuleBean bean = (ModuleBean) view.getTag();
				goModule(bean);
			}
		});
		final int one = position * 3;
		final int two = position * 3 + 1;
		final int three = position * 3 + 2;
		// showAnim relies on View.animate and translation properties, so older devices show the
		// grid without animation.
		if (Build.VERSION.SDK_INT >= 14) {
			// The delay grows by 80 ms per module index, so row 2 starts its slots at 6*80+50 =
			// 530, 610 and 690 ms, giving a top-to-bottom cascade.
			showAnim(holder.layout_1, one * 80 + 50);
			showAnim(holder.layout_2, two * 80 + 50);
			showAnim(holder.layout_3, three * 80 + 50);
		}
		// Only the last row can be partial; with 7 modules, position 2 has 7 % 3 = 1 and shows
		// just the first slot.
		if (position == (getCount() - 1) && list.size() % 3 != 0) {
			if (list.size() % 3 == 1) {
				holder.layout_2.setVisibility(View.GONE);
				holder.layout_3.setVisibility(View.GONE);
			} else if (list.size() % 3 == 2) {
				final ModuleBean bean2 = list.get(3 * position + 1);
				holder.logo_img_2.setTag(bean2);
				holder.title_tv_2.setText(bean2.getTitle());

				ImageLoaderUtil.loadingImg(mContext, bean2.getIcon1(),
						holder.logo_img_2, Util.toDip(width),
						Util.toDip(width));
				holder.logo_img_2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						ModuleBean bean = (ModuleBean) view.getTag();
						goModule(bean);
					}
				});
				holder.layout_3.setVisibility(View.GONE);
			}
		} else {
			// In a full row both extra slots are made visible again, because a recycled view may
			// have been a trimmed last row.
			holder.layout_2.setVisibility(View.VISIBLE);
			holder.layout_3.setVisibility(View.VISIBLE);
			final ModuleBean bean2 = list.get(3 * position + 1);
			holder.logo_img_2.setTag(bean2);
			holder.title_tv_2.setText(bean2.getTitle());

			ImageLoaderUtil.loadingImg(mContext, bean2.getIcon1(),
					holder.logo_img_2, Util.toDip(width), Util.toDip(width));
			final ModuleBean bean3 = list.get(3 * position + 2);
			holder.logo_img_3.setTag(bean3);
			holder.title_tv_3.setText(bean3.getTitle());
			ImageLoaderUtil.loadingImg(mContext, bean3.getIcon1(),
					holder.logo_img_3, Util.toDip(width), Util.toDip(width));

			holder.logo_img_2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ModuleBean bean = (ModuleBean) view.getTag();
					goModule(bean);

				}
			});
			holder.logo_img_3.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					ModuleBean bean = (ModuleBean) view.getTag();
					goModule(bean);
				}
			});
		}
		return convertView;
	}

	class ViewHolder {

		private LinearLayout layout_2;
		private LinearLayout layout_3;
		private LinearLayout layout_1;
		private LinearLayout sort_layout;
		private TextView title_tv_2;
		private TextView title_tv_3;
		private ImageView logo_img_1;
		private ImageView logo_img_2;
		private ImageView logo_img_3;
		private TextView title_tv_1;
	}

	private void goModule(ModuleBean bean) {
		try {
			String mid = bean.getModule_id();
			MobclickAgent.onEvent(mContext, mid);
			WUtil.goWhich(mContext, bean);
			// Dismissal comes last, so if logging or navigation throws, the popup stays open and
			// the exception is only printed.
			dismissPopWindow();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void dismissPopWindow() {
		menuView.startAnimation(Util.getRotateAnim(45, 0));
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
			// Clearing the reference makes later taps skip the dismiss call, though the menu
			// rotation still runs on each one.
			popupWindow = null;
		}
	}
	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void showAnim(View view, int delayTime) {
		// The position is reset to zero first, so a recycled row replays the full rise instead of
		// starting from its already-raised position.
		view.setTranslationY(0);
		// Moves the slot up by Util.toDip(20) over 500 ms, starting after the given delay.
		view.animate()
				.translationY(-Util.toDip(20))
				.setDuration(500)
				.setInterpolator(sExpandInterpolator)
				.setStartDelay(delayTime)
				.start();
	}

}
