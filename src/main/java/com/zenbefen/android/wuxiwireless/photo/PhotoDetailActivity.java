/*
 * Shows a swipeable photo gallery with a title, a per-photo caption, a page index, like and
 * comment counts, sharing and saving. With an id extra, onCreate loads station images when `from`
 * is "bike" and gallery detail JSON otherwise. Without an id, it builds beans from a "urls" list.
 * Each source replaces `items`, installs a new PhotoPagerAdapter and calls setData(0), which posts
 * the position to `handler`. That handler refreshes the caption and index and sets picUrl and
 * content_url, which the share and save actions read. A login receiver is registered in onCreate
 * and unregistered in onDestroy.
 */
package com.zenbefen.android.wuxiwireless.photo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;
import com.zenbefen.android.widget.fimg.zoom.PhotoView;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.comment.CommentCountProcessor;
import com.zenbefen.android.wuxiwireless.comment.ZanProcessor;
import com.zenbefen.android.wuxiwireless.favor.FavoriteUtil;
import com.zenbefen.android.wuxiwireless.news.NewsDetailUtil;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.views.PhotoViewPager;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoDetailActivity extends BaseActivity {

	private ImageView mBackBtn;
	private TextView mTitle;
	private ImageView mNoDataBg;
	private RelativeLayout mHeader;

	private LinearLayout mFooter;
	private String id;
	private PhotoViewPager mPager;
	private ArrayList<PhotoBean> items;

	private TextView mIndex, mBrief;
	private LinearLayout mFooter2Layout;
	private LinearLayout mCommentCreateLayout;
	private FrameLayout mCommentListLayout;
	private TextView mCommentNumTv;
	private LinearLayout mContentLayout;
	/**
	 * These start as "" so a share before any page is shown passes empty strings, and the page
	 * handler overwrites picUrl and content_url on every page change.
	 */
	private String title = "";
	private String picUrl = "";
	private String content_url = "";
	private FrameLayout mShareLayout;
	private Animation anim_top_in, anim_top_out, anim_bottom_in, anim_bottom_out;
	/**
	 * Reloaded from the favorites store in onResume and updated by the share screen callback, then
	 * passed on to the next share call.
	 */
	private boolean isFavor = false;
	/**
	 * Receives counts with what 2000 for comments and 2001 for likes, and arg1 holding the number.
	 * A count of zero or less hides its label instead of showing "0".
	 */
	private Handler mCountHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			int count = msg.arg1;
			switch (msg.what) {

			// comment count
			case 2000:
				if (count > 0) {
					NewsDetailUtil.setVisibility(mCommentNumTv, View.VISIBLE);
					mCommentNumTv.setText(count + "");
				} else {
					NewsDetailUtil.setVisibility(mCommentNumTv, View.GONE);
				}
				break;

			// zan count
			case 2001:
				if (count > 0) {
					NewsDetailUtil.setVisibility(zan_num_tv, View.VISIBLE);
					zan_num_tv.setText(count + "");
				} else {
					NewsDetailUtil.setVisibility(zan_num_tv, View.GONE);
				}
				break;
			}

		}

	};
	private ZanProcessor mZanProcessor;
	private TextView zan_num_tv;
	private ImageView zan_img;
	private FrameLayout zan_layout;
	/**
	 * Read from the local store only when a user id is set, and once true the like button does
	 * nothing more.
	 */
	private boolean iszaned;
	private ArrayList<String> urls;
	/**
	 * Any non-empty value hides the caption, the comment entry and sharing in getViews. Only
	 * "bike" changes the data source.
	 */
	private String from = "";
	private String source;
	private String author;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_detail);
		Intent intent = getIntent();
		id = intent.getStringExtra("id");
		urls = intent.getStringArrayListExtra("urls");
		from = intent.getStringExtra("from");
		LoginUtil.getInstance().registerReceiver(mContext);
		// getViews reads `from`, so the extras must be read before it, and setListeners needs the
		// views it finds.
		getViews();
		setListeners();
		mZanProcessor = new ZanProcessor(fdb);
		// With no logged-in user id the like state is not looked up, so iszaned stays false and
		// the icon stays unpressed.
		if (!TextUtils.isEmpty(Variable.SETTING_USER_ID)) {
			iszaned = mZanProcessor.isZaned(id, "tuji");
			if (iszaned) {
				zan_img.setImageResource(R.drawable.nav_zan_pressed);
			}
		}
		mZanProcessor.getZanCount(mContext, id, mCountHandler);
		if (!TextUtils.isEmpty(id)) {
			if (!TextUtils.isEmpty(from) && "bike".equals(from)) {
				getBikeData();
			} else {
				getData();
			}

		} else {
			// With neither an id nor any urls, nothing is loaded and the pager has no adapter.
			if (urls != null && urls.size() > 0) {
				setPagerData(urls);
			}
		}
	}

	private void getViews() {

		mHeader = (RelativeLayout) findViewById(R.id.detail_header);
		mFooter = (LinearLayout) findViewById(R.id.detail_footer);
		mBackBtn = (ImageView) findViewById(R.id.left_btn);

		mPager = (PhotoViewPager) findViewById(R.id.photo_pager);
		mContentLayout = (LinearLayout) findViewById(R.id.text_layout);
		mTitle = (TextView) findViewById(R.id.photo_pager_title);
		mIndex = (TextView) findViewById(R.id.photo_pager_index);
		mBrief = (TextView) findViewById(R.id.photo_pager_description);

		mNoDataBg = (ImageView) findViewById(R.id.photo_detail_no_data_bg);
		zan_layout = (FrameLayout) findViewById(R.id.zan_layout);
		zan_num_tv = (TextView) findViewById(R.id.zan_num_tv);
		zan_img = (ImageView) findViewById(R.id.zan_img);
		mFooter2Layout = (LinearLayout) findViewById(R.id.footer_2_layout);
		mCommentCreateLayout = (LinearLayout) findViewById(R.id.comment_create_layout);
		mCommentListLayout = (FrameLayout) findViewById(R.id.comment_list_layout);
		mCommentNumTv = (TextView) findViewById(R.id.comment_num_tv);
		mShareLayout = (FrameLayout) findViewById(R.id.share_layout);
		if (!TextUtils.isEmpty(from)) {
			mBrief.setVisibility(View.INVISIBLE);
			mCommentCreateLayout.setVisibility(View.GONE);
			mShareLayout.setVisibility(View.GONE);

		}
		anim_top_in = AnimationUtils.loadAnimation(PhotoDetailActivity.this, R.anim.anim_top_in);
		anim_top_out = AnimationUtils.loadAnimation(PhotoDetailActivity.this, R.anim.anim_top_out);
		anim_bottom_in = AnimationUtils.loadAnimation(PhotoDetailActivity.this, R.anim.anim_bottom_in);
		anim_bottom_out = AnimationUtils.loadAnimation(PhotoDetailActivity.this, R.anim.anim_bottom_out);
	}

	private void setListeners() {

		mBackBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Simulates a hardware back press, so the button follows the same path as the
				// device back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			}
		});
		mShareLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The map always carries id and module "tuji". Title and thumbnails are added only
				// once items exist and a title is known. With 5 items, pic1 to pic3 come from
				// items 0 to 2 and the loop breaks at i == 2; with 2 items, only pic1 and pic2 are
				// set.
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("id", id);
				map.put("module_id", "tuji");

				if (items != null && items.size() > 0 && !TextUtils.isEmpty(title)) {
					map.put("title", title);
					int l = items.size();
					for (int i = 0; i < l; i++) {
						if (i == 0) {
							map.put("pic1", items.get(0).getIndexpic());
						} else if (i == 1) {
							map.put("pic2", items.get(1).getIndexpic());
						} else if (i == 2) {
							map.put("pic3", items.get(2).getIndexpic());
							break;
						}
					}
				}

				// picUrl is the current page's image, passed through Util with width 480, and
				// `listener` receives the favorite state the share screen reports back.
				PhotoDetailUtil.goToShareActivity(mContext, fdb,
						Util.getImageUrlByWidthHeight(picUrl, 480), title,
						content_url, isFavor, map, listener);
			}
		});

		mCommentCreateLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The create layout passes true and the list layout passes false, and both do
				// nothing without a gallery id.
				if (!TextUtils.isEmpty(id)) {
					PhotoDetailUtil.goCommentActivity(mContext, true, id);
				}
			}
		});

		mCommentListLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (!TextUtils.isEmpty(id)) {
					PhotoDetailUtil.goCommentActivity(mContext, false, id);
				}
			}
		});

		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// mCanL2R is set true only while the first page is selected.
				if (position == 0) {
					mCanL2R = true;
				} else {
					mCanL2R = false;
				}
				setData(position);
			}

			@Override
			public void onPageScrolled(int position, float f, int positionPix) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		zan_layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Liking happens once per screen. When no user token exists, the same update runs
				// inside the login callback after login succeeds. The label is updated before
				// createZan is sent: a hidden label, meaning zero, becomes "1", and otherwise the
				// shown number goes up by one, so "7" becomes "8".
				if (!iszaned) {
					if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
						LoginUtil.getInstance().goLogin(mContext,
								new LoginUtil.ILoginCallBackListener() {

									@Override
									public void loginCallBack(Context context) {

										zan_num_tv.getText().toString();
										if (zan_num_tv.getVisibility() == View.GONE) {
											zan_num_tv
													.setVisibility(View.VISIBLE);
											zan_num_tv.setText("1");
										} else {
											zan_num_tv
													.setText((ConvertUtils
															.toInt(zan_num_tv
																	.getText()
																	.toString()) + 1)
															+ "");
										}

										zan_img.setImageResource(R.drawable.nav_zan_pressed);
										zan_img.setEnabled(false);
										mZanProcessor.createZan(context, id,
												"tuji");
										iszaned = true;
									}
								});
					} else {
						zan_num_tv.getText().toString();
						if (zan_num_tv.getVisibility() == View.GONE) {
							zan_num_tv.setVisibility(View.VISIBLE);
							zan_num_tv.setText("1");
						} else {
							zan_num_tv.setText((ConvertUtils.toInt(zan_num_tv
									.getText().toString()) + 1)
									+ "");
						}

						zan_img.setImageResource(R.drawable.nav_zan_pressed);
						zan_img.setEnabled(false);
						mZanProcessor.createZan(mContext, id, "tuji");
						iszaned = true;
					}
				}
			}
		});

	}

	/**
	 * Runs only while connected and otherwise returns without a toast.
	 */
	private void getBikeData() {
		if (Util.isConnected()) {
			if (!Util.isConnected()) {
				showToast(R.string.no_connection);
				return;
			}
			String url = Util.getUrl("get_station_img.php?station_id=" + id,
					null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					try {
						JSONArray arr = new JSONArray(response);
						items = new ArrayList<PhotoBean>();

						// Each object's host, dir, filepath and filename are joined with no
						// separator added, so for example "h/" + "d/" + "p/" + "a.jpg" gives
						// "h/d/p/a.jpg". Only indexpic is set, so these pages show an empty title
						// and caption.
						for (int i = 0; i < arr.length(); i++) {
							PhotoBean bean = new PhotoBean();
							JSONObject json = arr.getJSONObject(i);
							String host = json.getString("host");
							String dir = json.getString("dir");
							String filePath = json.getString("filepath");
							String filename = json.getString("filename");
							String path = host + dir + filePath + filename;
							bean.setIndexpic(path);
							items.add(bean);

						}

						mPager.setAdapter(new PhotoPagerAdapter(items));
						setData(0);

					} catch (Exception e) {
						// A malformed response is ignored silently and leaves `items` and the
						// pager as they were.
						return;
					}
				}

			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					} else {
						return;
					}
				}
			});
		}
	}

	/**
	 * The first array element supplies the title, author and source shared by all pages, while
	 * PhotoJsonUtil turns the whole response into the per-page beans.
	 */
	private void getData() {
		if (!Util.isConnected()) {
			showToast(R.string.no_connection);
		} else {
			String url = Util.getUrl("tuji_detail.php?id=" + id, null);
			mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

				@Override
				public void successResponse(String response) {
					try {
						JSONObject obj = new JSONArray(response)
								.getJSONObject(0);
						title = JsonUtil.parseJsonBykey(obj, "title");
						author = JsonUtil.parseJsonBykey(obj, "author");
						source = JsonUtil.parseJsonBykey(obj, "source");
						items = PhotoJsonUtil.getPhotoBean(response);
						mPager.setAdapter(new PhotoPagerAdapter(items));
						setData(0);
					} catch (Exception e) {
						// Any parse failure shows the no-data image and hides the footer.
						hideFooter();
						Log.d("wuxi", "PhotoDetailActivity getData e = "
								+ e.toString());
					}

				}

			}, new DataRequestUtil.ErrorResponseListener() {

				@Override
				public void errorResponse(String error) {
					// The toast appears only if the connection is still up, but the footer is
					// hidden either way.
					if (Util.isConnected()) {
						showToast(R.string.error_connection);
					}
					hideFooter();
				}
			});
		}
	}

	/**
	 * 没有图集id，只有图集的路径
	 */
	private void setPagerData(ArrayList<String> list) {
		// brief and content_url are set to "" rather than left null, so the caption and share code
		// get empty strings.
		items = new ArrayList<PhotoBean>();
		for (int i = 0; i < list.size(); i++) {
			PhotoBean bean = new PhotoBean();
			bean.setIndexpic(list.get(i));
			bean.setBrief("");
			bean.setContent_url("");
			items.add(bean);
		}
		mPager.setAdapter(new PhotoPagerAdapter(items));
		setData(0);
		mPager.setCurrentItem(0);
	}

	/**
	 * The position travels as the message's what value and is handled later on the main thread. An
	 * empty or null list shows the no-data state instead.
	 */
	private void setData(int position) {
		if (items != null && items.size() > 0) {
			mNoDataBg.setVisibility(View.GONE);
			handler.sendEmptyMessage(position);
		} else {
			hideFooter();
		}
	}

	private void hideFooter() {
		mNoDataBg.setVisibility(View.VISIBLE);
		mFooter.setVisibility(View.GONE);
	}

	@Override
	public void left2Right() {
		return;
	}

	@Override
	protected void onResume() {

		super.onResume();

		// Favorite state and the comment count are reloaded on each resume, so changes made in the
		// share or comment screens show when this screen returns.
		if (FavoriteUtil.isFavor(fdb, id, "tuji")) {
			isFavor = true;
		} else {
			isFavor = false;
		}

		new CommentCountProcessor().getCommentCount(mContext, id, mCountHandler);
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.what is the page index posted by setData.
			PhotoBean bean = items.get(msg.what);
			mTitle.setText(TextUtils.isEmpty(title) ? "" : title);

			// An empty brief always gives an empty caption, whatever the source and author. With
			// brief "A", source "S" and no author, the caption is "A\n来源:S".
			if (!TextUtils.isEmpty(source) && !TextUtils.isEmpty(author)) {
				mBrief.setText(TextUtils.isEmpty(bean.getBrief()) ? "" : (bean
						.getBrief() + "\n来源:" + source + "\t\t作者:" + author));
			} else if (!TextUtils.isEmpty(source)) {
				mBrief.setText(TextUtils.isEmpty(bean.getBrief()) ? "" : (bean
						.getBrief() + "\n来源:" + source));
			} else if (!TextUtils.isEmpty(author)) {
				mBrief.setText(TextUtils.isEmpty(bean.getBrief()) ? "" : (bean
						.getBrief() + "\n作者:" + author));
			} else {
				mBrief.setText(TextUtils.isEmpty(bean.getBrief()) ? "" : bean
						.getBrief());
			}

			// The index is shown 1-based, so position 2 of 5 items reads "3/5".
			mIndex.setText((msg.what + 1) + "/" + items.size());

			picUrl = bean.getIndexpic();
			content_url = bean.getContent_url();
			super.handleMessage(msg);
		}
	};

	/**
	 * Given to every PhotoView. It hides the text, header and footer, then plays the slide-out
	 * animations, and the show listener below reverses this.
	 */
	OnImageViewHideListener onImageViewHideListener = new OnImageViewHideListener() {

		@Override
		public void hide() {
			mContentLayout.setVisibility(View.GONE);
			mHeader.setVisibility(View.GONE);
			mFooter.setVisibility(View.GONE);

			mHeader.startAnimation(anim_top_out);
			mFooter.startAnimation(anim_bottom_out);
		}
	};

	OnImageViewShowListener onImageViewShowListener = new OnImageViewShowListener() {

		@Override
		public void show() {
			mContentLayout.setVisibility(View.VISIBLE);
			mHeader.setVisibility(View.VISIBLE);
			mFooter.setVisibility(View.VISIBLE);

			mHeader.startAnimation(anim_top_in);
			mFooter.startAnimation(anim_bottom_in);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LoginUtil.getInstance().unregisterReceiver(mContext);
	}

	/**
	 * getItemPosition returns POSITION_NONE, so ViewPager treats every page as changed and
	 * recreates it when notified. getCount treats a null list as empty.
	 */
	private class PhotoPagerAdapter extends PagerAdapter {

		private ArrayList<PhotoBean> list;

		public PhotoPagerAdapter(ArrayList<PhotoBean> list) {
			this.list = list;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the inflated page view itself, so the page key and the view
			// are the same object.
			return view == object;
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// A fresh page is inflated each time, and its spinner stays visible until the image
			// loader reports either success or failure.
			View view = getLayoutInflater().inflate(R.layout.photo_pager, null);
			PhotoView img = (PhotoView) view.findViewById(R.id.photo_pager_img);
			final ProgressBar spinner = (ProgressBar) view
					.findViewById(R.id.progressBar);
			PhotoBean bean = list.get(position);

			spinner.setVisibility(View.VISIBLE);
			ImageLoaderUtil.loadingImg(mContext, bean.getIndexpic(), img,
					R.drawable.placeholder_image_720x410,
					new ImageLoaderUtil.LoadingImageListener() {

						@Override
						public <T> void onResourceReady(T result) {
							spinner.setVisibility(View.GONE);
						}

						@Override
						public void onLoadFailed() {
							spinner.setVisibility(View.GONE);
						}

					}, Variable.WIDTH, 0);

			img.setOnImageViewShowListener(onImageViewShowListener);
			img.setOnImageViewHideListener(onImageViewHideListener);

			// Saving uses picUrl, which is the URL of the page last reported as selected. The
			// listener returns false, so the long press is not marked as consumed.
			img.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(View v) {
					Dialog dialog = new AlertDialog.Builder(mContext)
							.setItems(
									new String[] { "保存到相册" },
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											PhotoDetailUtil.downLoadImg(
													mContext, picUrl);
										}
									}).create();
					dialog.show();
					return false;
				}
			});

			((ViewPager) container).addView(view, 0);
			return view;
		}

		@Override
		public Parcelable saveState() {
			// Returning null means the adapter keeps no state across saves and restores.
			return null;
		}
	}

	/**
	 * Callback from the share screen. Font size changes are ignored, and a favorite change updates
	 * isFavor for the next share.
	 */
	NewsDetailUtil.INewsDetailCallBack listener = new NewsDetailUtil.INewsDetailCallBack() {

		@Override
		public void setFontSize(int size) {

		}

		@Override
		public void setFavor(boolean favor) {
			isFavor = favor;
		}
	};

}
