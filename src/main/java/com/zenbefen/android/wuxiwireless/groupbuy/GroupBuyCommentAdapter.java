/*
 * Shows a list of group-buy comments, each row with avatar, name, rating, date, text, up to four
 * image thumbnails and a praise toggle. getView binds each comment bean into a cached ViewHolder
 * and reads from the local FinalDb whether the current user has praised it. Tapping the praise
 * area goes through login when no token is set, then clickPraiseAction flips the icon, updates the
 * database row and the bean's count, and sends an add or delete request. Image taps open a viewer
 * activity with all of the comment's image URLs.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyCommentBean;
import com.zenbefen.android.library.basewx.bean.IndexPicBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.component.RoundImageView;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyDBUtil;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyPraiseBean;
import com.zenbefen.android.wuxiwireless.groupbuy.util.RatingBarLayout;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.DataConvertUtil;

import java.util.ArrayList;

import net.tsz.afinal.db.FinalDb;

public class GroupBuyCommentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * Replaced by the constructor's list, so appendData and clearData change the caller's list
	 * itself.
	 */
	private ArrayList<GroupBuyCommentBean> items = new ArrayList<GroupBuyCommentBean>();
	/**
	 * Local store that holds the current user's praise records; it is queried per row and written
	 * on each praise toggle.
	 */
	private FinalDb fdb;
	private int width;

	public GroupBuyCommentAdapter(Context mContext, FinalDb fdb,
			ArrayList<GroupBuyCommentBean> items) {
		this.mContext = mContext;
		this.fdb = fdb;
		// Thumbnail width: screen width minus toDip(42), split over four columns; e.g. WIDTH 1080
		// and toDip(42) of 126 give 238, and thumbnails are then (int)(238 * 0.74) = 176 high.
		this.width = (Variable.WIDTH - Util.toDip(42)) / 4;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return items != null ? items.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Appends to the backing list and redraws; the new rows appear after the existing ones.
	 */
	public void appendData(ArrayList data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views in the row's tag so recycled rows skip findViewById.
	 */
	class ViewHolder {
		RoundImageView userPic;
		TextView username;
		RatingBarLayout rat;
		TextView praisNum;
		TextView time;
		TextView content;
		LinearLayout pics;
		ImageView pic1;
		ImageView pic2;
		ImageView pic3;
		ImageView pic4;
		FrameLayout pic4_layout;
		TextView pic4Num;
		ImageView praiseIV;
		RelativeLayout prais_layout;

		RelativeLayout comment_item_layout;

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.groupbuy_comment_item_layout, null);

			holder.userPic = (RoundImageView) convertView
					.findViewById(R.id.comment_item_userpic);
			holder.username = (TextView) convertView
					.findViewById(R.id.comment_item_username);
			holder.rat = (RatingBarLayout) convertView
					.findViewById(R.id.comment_item_rat);
			holder.time = (TextView) convertView
					.findViewById(R.id.comment_item_time);
			holder.praisNum = (TextView) convertView
					.findViewById(R.id.comment_item_praisNum);
			holder.content = (TextView) convertView
					.findViewById(R.id.comment_item_content);
			holder.pics = (LinearLayout) convertView
					.findViewById(R.id.comment_item_pics);
			holder.praiseIV = (ImageView) convertView
					.findViewById(R.id.comment_item_praisIv);
			holder.prais_layout = (RelativeLayout) convertView
					.findViewById(R.id.comment_item_prais_layout);
			holder.comment_item_layout = (RelativeLayout) convertView
					.findViewById(R.id.comment_item_layout);
			holder.pic1 = (ImageView) convertView.findViewById(R.id.list_img1);
			holder.pic2 = (ImageView) convertView.findViewById(R.id.list_img2);
			holder.pic3 = (ImageView) convertView.findViewById(R.id.list_img3);
			holder.pic4 = (ImageView) convertView.findViewById(R.id.list_img4);
			holder.pic4_layout = (FrameLayout) convertView
					.findViewById(R.id.list4_layout);
			holder.pic4Num = (TextView) convertView
					.findViewById(R.id.list_img4_num);

			// Sizes are set only when a row is inflated, which is enough because width never
			// changes after construction.
			setParams(holder.pic1);
			setParams(holder.pic2);
			setParams(holder.pic3);
			setParams(holder.pic4_layout);
			// pic4 sits inside pic4_layout, so its params are set directly rather than through
			// setParams' LinearLayout cast.
			holder.pic4.getLayoutParams().width = width;
			holder.pic4.getLayoutParams().height = (int) (width * 0.74);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final GroupBuyCommentBean bean = items.get(position);
		if (bean != null) {
			holder.username.setText(bean.getUser_name());
			holder.content.setText(bean.getContent());

			// With an empty praise count the number is hidden; clickPraiseAction counts it as 0
			// when the comment is praised.
			if (!Util.isEmpty(bean.getPraise_num())) {
				holder.praisNum.setVisibility(View.VISIBLE);
				holder.praisNum.setText(bean.getPraise_num());
			} else {
				holder.praisNum.setVisibility(View.GONE);
			}
			// Score and create time are cleared when absent, so a recycled row does not keep the
			// previous row's rating and time.
			if (!Util.isEmpty(bean.getScore())) {
				// A score such as "4.5" becomes 4.5f on the rating bar.
				float rat = Float.parseFloat(bean.getScore());
				holder.rat.setCurNum(rat);
			} else {
				holder.rat.setCurNum(0f);
			}
			if (!Util.isEmpty(bean.getCreate_time())) {
				// create_time holds seconds and is multiplied by 1000 to milliseconds before
				// formatting; e.g. "1600000000" becomes 1600000000000.
				holder.time.setText(DataConvertUtil.getRefrshTime(
						Long.parseLong(bean.getCreate_time()) * 1000,
						"yyyy-MM-dd"));
			} else {
				holder.time.setText("");
			}
			// Each listener gets the whole image list; the unused slots are hidden below, so their
			// listeners cannot be reached.
			if (bean.getImagesinfo() != null && bean.getImagesinfo().size() > 0) {
				holder.pics.setVisibility(View.VISIBLE);
				holder.pic1.setOnClickListener(new PICClickListener(0, bean
						.getImagesinfo()));
				holder.pic2.setOnClickListener(new PICClickListener(1, bean
						.getImagesinfo()));
				holder.pic3.setOnClickListener(new PICClickListener(2, bean
						.getImagesinfo()));
				holder.pic4.setOnClickListener(new PICClickListener(3, bean
						.getImagesinfo()));
				if (bean.getImagesinfo().size() == 1) {
					holder.pic2.setVisibility(View.INVISIBLE);
					holder.pic3.setVisibility(View.INVISIBLE);
					holder.pic4_layout.setVisibility(View.INVISIBLE);
					show(bean.getImagesinfo().get(0), holder.pic1);
				} else if (bean.getImagesinfo().size() == 2) {
					holder.pic3.setVisibility(View.INVISIBLE);
					holder.pic4_layout.setVisibility(View.INVISIBLE);
					show(bean.getImagesinfo().get(0), holder.pic1);
					show(bean.getImagesinfo().get(1), holder.pic2);
				} else if (bean.getImagesinfo().size() == 3) {
					holder.pic4_layout.setVisibility(View.INVISIBLE);
					show(bean.getImagesinfo().get(0), holder.pic1);
					show(bean.getImagesinfo().get(1), holder.pic2);
					show(bean.getImagesinfo().get(2), holder.pic3);
				} else if (bean.getImagesinfo().size() >= 4) {
					holder.pic4_layout.setVisibility(View.VISIBLE);
					// The fourth slot's label shows the total count, so 6 images show four
					// thumbnails and a label starting with "6".
					holder.pic4Num.setText(bean.getImagesinfo().size() + "图");
					show(bean.getImagesinfo().get(0), holder.pic1);
					show(bean.getImagesinfo().get(1), holder.pic2);
					show(bean.getImagesinfo().get(2), holder.pic3);
					show(bean.getImagesinfo().get(3), holder.pic4);
				}

			} else {
				holder.pics.setVisibility(View.GONE);
			}
			// Avatar is a square 11% of the screen width, e.g. (int)(1080 * 0.11) = 118 px, and
			// the image is loaded at that size.
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					(int) (Variable.WIDTH * 0.11),
					(int) (Variable.WIDTH * 0.11));
			holder.userPic.setLayoutParams(params);
			GroupBuyApi.loadImage(mContext, bean.getAvatar(), holder.userPic,
					(int) (Variable.WIDTH * 0.11),
					(int) (Variable.WIDTH * 0.11),
					R.drawable.user_icon_info_avatar_default);

		}

		// Read on every bind, so after clickPraiseAction calls notifyDataSetChanged the row picks
		// up the new praise state; a non-empty result means this user has praised the comment.
		final ArrayList<GroupBuyPraiseBean> zanNum = GroupBuyDBUtil
				.getPraiseDate(fdb, GroupBuyApi.module_id,
						Variable.SETTING_USER_ID, bean.getId());

		if (zanNum != null && zanNum.size() > 0) {
			holder.praiseIV.setEnabled(true);
			holder.praiseIV
					.setImageResource(R.drawable.groupbuy_comment_praise_active_2x);
		} else {
			holder.praiseIV.setEnabled(true);
			holder.praiseIV
					.setImageResource(R.drawable.groupbuy_comment_praise_2x);
		}

		// Final copies let the click listener use this row's bean and icon after getView returns.
		final GroupBuyCommentBean commentBean = bean;
		final ImageView praiseIV = holder.praiseIV;
		holder.prais_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Without a token the user is sent to log in first, and the praise is applied in
				// the login callback with the state read at bind time.
				if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
					LoginUtil.getInstance().goLogin(mContext,
							new LoginUtil.ILoginCallBackListener() {

								@Override
								public void loginCallBack(Context context) {

									clickPraiseAction(
											praiseIV,
											position,
											(zanNum != null && zanNum.size() > 0) ? zanNum
													.get(0) : null,
											commentBean);

								}
							});
				} else {
					clickPraiseAction(praiseIV, position,
							(zanNum != null && zanNum.size() > 0) ? zanNum
									.get(0) : null, commentBean);
				}
			}
		});

		return convertView;
	}

	/**
	 * Makes the slot visible, since an earlier bind of this recycled row may have hidden it, then
	 * loads the image at thumbnail size.
	 */
	private void show(IndexPicBean bean, ImageView imageView) {
		imageView.setVisibility(View.VISIBLE);
		GroupBuyApi.loadImage(mContext, bean, imageView, width,
				(int) (width * 0.74), 0);
	}

	/**
	 * Expects the view's parent to be a LinearLayout, because the params are cast to
	 * LinearLayout.LayoutParams.
	 */
	private void setParams(View view) {
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) view
				.getLayoutParams();
		layoutParams.width = width;
		layoutParams.height = (int) (width * 0.74);
	}

	/**
	 * Toggles praise using the record read at bind time: a record marked liked means unpraise,
	 * anything else, including null, means praise. Icon, animation, database and count change
	 * first; the request is then sent with no listeners, so its response is not examined.
	 */
	private void clickPraiseAction(ImageView praiseIV, int position,
			GroupBuyPraiseBean praiseBean, GroupBuyCommentBean bean) {
		if (praiseBean != null && praiseBean.isLike()) {
			try {
				praiseIV.setImageResource(R.drawable.groupbuy_comment_praise_2x);
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.comment_praise_anim);
				praiseIV.startAnimation(animation);
				GroupBuyDBUtil.deletePraiseDate(fdb, GroupBuyApi.module_id,
						Variable.SETTING_USER_ID, bean.getId());
				// A count of "0" is left as is, so the count never goes below zero; e.g. "5"
				// becomes "4".
				if(!bean.getPraise_num().equals("0"))
				{
					bean.setPraise_num(
							(Integer.parseInt(bean.getPraise_num()) - 1) + "");					
				}
				notifyDataSetChanged();
				String url = Util
						.getUrlForShake(
								"http://api.example/index.php?__hgActionType=groupbuy/comment_comment_praise.php&bundle_id=groupbuy&module_id&op=del&id="
										+ bean.getId(), null);

				// The comment id is appended to the request URL, and op=del selects removal; the
				// add branch sends op=add.
				DataRequestUtil.getInstance(mContext).request(url, null, null);
			} catch (Exception e) {
				CustomToast.showToast(mContext, "取消点赞失败", 0);
			}

		} else {
			try {
				praiseIV.setImageResource(R.drawable.groupbuy_comment_praise_active_2x);
				Animation animation = AnimationUtils.loadAnimation(mContext,
						R.anim.comment_praise_anim);
				praiseIV.startAnimation(animation);
				GroupBuyDBUtil.savePraiseDate(fdb, GroupBuyApi.module_id,
						bean.getId(), Variable.SETTING_USER_ID);
				// An empty count is taken as 0; a non-empty count that is not an integer throws
				// here after the icon and database have already changed; the catch only shows a toast.
				bean.setPraise_num(
						((Util.isEmpty(bean.getPraise_num()) ? 0 : Integer
								.parseInt(bean.getPraise_num())) + 1) + "");
				notifyDataSetChanged();
				String url = Util
						.getUrlForShake(
								"http://api.example/index.php?__hgActionType=groupbuy/comment_comment_praise.php&bundle_id=groupbuy&module_id&op=add&id="
										+ bean.getId(), null);
				DataRequestUtil.getInstance(mContext).request(url, null, null);
			} catch (Exception e) {
				CustomToast.showToast(mContext, "点赞失败", 0);
			}

		}
	}

	/**
	 * Opens the image viewer for one comment.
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
			// Collects every image URL of the comment in list order, whichever thumbnail was
			// tapped.
			ArrayList<String> pic = new ArrayList<String>();

			for (int i = 0; i < picList.size(); i++) {
				pic.add(picList.get(i).getUrl());
			}
			if (pic != null && pic.size() > 0) {
				// Uses an implicit action built from the app's package name plus ".viewimgs", with
				// the URLs under the "urls" extra.
				Intent intent = new Intent(mContext.getPackageName()
						+ ".viewimgs");
				intent.putStringArrayListExtra("urls", pic);
				mContext.startActivity(intent);

			}
		}
	}

}
