/*
 * Builds a custom title bar on RelativeLayout from three LinearLayout groups and a thin bottom
 * divider. The groups hold left action views, a center title area and right-hand menus. The
 * constructor reads colors, sizes, title gravity and paddings from the style named by the theme's
 * actionbarStyle attribute. Views in the side groups carry an Integer id as their tag, which is
 * how they are found, deduplicated, replaced and removed, and clicks are reported to
 * OnMenuClickListener with that id. Each method that adds or removes a view calls update(), which
 * insets the center area so the title keeps clear of the side groups.
 */
package com.zenbefen.android.library.basewx.actionbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.R;
import com.zenbefen.android.library.basewx.utils.Util;

public class HogeActionBar extends RelativeLayout{
	private Context mContext;
	private LinearLayout layout_left,layout_right,layout_center;
	private View divider;
	/**
	 * These initial values are overwritten in the constructor by styled values or their defaults.
	 */
	private int barHeight=45;
	private int background=0xF2FAFAFA;
	private int titleColor=0xFF3B9AC6;
	private int titleGravity=Gravity.CENTER;
	private int dividerColor=0xFF444444;
	private float titleTextSize=19;
	/**
	 * Fallback inset for the center area in update(), used when the side groups have no measured
	 * width.
	 */
	private int actionWidth=Util.dip2px(50);
	/**
	 * Count label of the comment menu; it stays null until addCommentMenu runs, and the count
	 * methods do nothing while it is null.
	 */
	private TextView comment_count;
	
	/**
	 * Ids used both as view tags and as click ids; caller menu ids share the same number space
	 * with these constants.
	 */
	public static final int ACTIONBAR_COMMENT_MENU=1102;
	public static final int ACTIONBAR_SUBMIT_MENU=1101;
	public static final int ACTIONBAR_ICON=-2;
	public static final int ACTIONBAR_TITLE=-3;
	public static final int ACTIONBAR_CANCLE_ICON=-4;	
	/**
	 * Tag of the loading spinner in the right group. A caller menu added with id -1 would be
	 * treated as the spinner by showLoading, isLoadingShowing and hideLoading.
	 */
	private static final int ACTIONBAR_PROGRESS=-1;
	
	private OnMenuClickListener menuClickListener;

	public HogeActionBar(Context context, AttributeSet attrs) {
		super(context, attrs,R.style.HogeActionBar);
		mContext=context;
		this.setGravity(Gravity.CENTER_VERTICAL);
		
		// The theme's actionbarStyle attribute names the style to read; if the theme lacks it,
		// R.style.HogeActionBar is used.
		TypedArray ta=mContext.getTheme().obtainStyledAttributes(new int[]{R.attr.actionbarStyle});
		int style=ta.getResourceId(0, R.style.HogeActionBar);
		ta.recycle();
		
		TypedArray taaction=mContext.getTheme().obtainStyledAttributes(style, R.styleable.HogeActionBar);
		barHeight=taaction.getDimensionPixelSize(R.styleable.HogeActionBar_height, barHeight);
		// An integer layout_height found in attrs under the namespace "android" overrides the
		// styled height; a result of 0 or below then falls back to 45dp.
		if(attrs!=null){
			barHeight=attrs.getAttributeIntValue("android", "layout_height", barHeight);
		}
		
		if(barHeight<=0){
			barHeight=Util.dip2px(45);
		}
		
		background=taaction.getColor(R.styleable.HogeActionBar_background, 0Xffffffff);
		titleColor=taaction.getColor(R.styleable.HogeActionBar_titleColor, 0xff000000);
		dividerColor=taaction.getColor(R.styleable.HogeActionBar_dividerColor, 0Xff00ffff);
		// A styled value of 1 means left, 2 means right, and anything else, including a missing
		// value, means center; update() recognises only these three results.
		titleGravity=taaction.getInteger(R.styleable.HogeActionBar_titleGravity, 0);
		if(titleGravity==1){
			titleGravity=Gravity.LEFT;
		}else if(titleGravity==2){
			titleGravity=Gravity.RIGHT;
		}else{
			titleGravity=Gravity.CENTER;
		}
		titleTextSize=taaction.getFloat(R.styleable.HogeActionBar_titleTextSize, 19);
		boolean dividerShow=taaction.getBoolean(R.styleable.HogeActionBar_dividerVisible, false);
		int leftPadding=taaction.getDimensionPixelSize(R.styleable.HogeActionBar_leftPadding, 0);
		int rightPadding=taaction.getDimensionPixelSize(R.styleable.HogeActionBar_rightPadding, 0);
		taaction.recycle();
		
		layout_left=new LinearLayout(mContext);
		layout_right=new LinearLayout(mContext);
		layout_center=new LinearLayout(mContext);

		// The left and right groups fill the bar's height and hug its edges, while the center
		// group spans the whole bar and is inset by update().
		LayoutParams lpLeft=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpLeft.addRule(ALIGN_PARENT_LEFT);
		layout_left.setLayoutParams(lpLeft);
		layout_left.setPadding(leftPadding, 0, 0, 0);
		layout_left.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
		
		LayoutParams lpRight=new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lpRight.addRule(ALIGN_PARENT_RIGHT);
		layout_right.setLayoutParams(lpRight);
		layout_right.setPadding(0, 0, rightPadding, 0);
		layout_right.setOrientation(LinearLayout.HORIZONTAL);
		layout_right.setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
		
		LayoutParams lpCenter=new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lpCenter.addRule(CENTER_IN_PARENT);
		layout_center.setGravity(Gravity.CENTER_VERTICAL|titleGravity);
		layout_center.setLayoutParams(lpCenter);
		
		// The center group is added first so that the side groups draw over it where they overlap.
		// The divider is added last so it sits on top along the bottom edge.
		removeAllViews();
		addView(layout_center);
		addView(layout_left);
		addView(layout_right);
		
		LayoutParams lpDivider=new LayoutParams(LayoutParams.MATCH_PARENT, Util.dip2px(0.5f));
		lpDivider.addRule(ALIGN_PARENT_BOTTOM);
		divider=new View(mContext);
		divider.setBackgroundColor(dividerColor);		
		divider.setLayoutParams(lpDivider);
		addView(divider);
		
		setDividerVisible(dividerShow);
		this.setBackgroundColor(background);
		this.setActionBarHeight(barHeight);
	}
	
	public int getBarHeight() {
		return barHeight;
	}
	
	/**
	 * Stores the gravity for later titles and later update() calls, without adding
	 * CENTER_VERTICAL. It does not restyle the current title view or call update().
	 */
	public void setTitleGravity(int gravity){
		titleGravity=gravity;
		layout_center.setGravity(gravity);
	}
	
	public void setMenuClickListener(OnMenuClickListener menuClickListener) {
		this.menuClickListener = menuClickListener;
	}
	
	
	/**
	 * Replaces the bar's own layout params, including any set by inflation, with RelativeLayout
	 * params of full width and the given height.
	 */
	public void setActionBarHeight(int height){
		LayoutParams lp=new LayoutParams(LayoutParams.MATCH_PARENT, height);
		setLayoutParams(lp);
	}
	
	/**
	 * Replaces whatever the center area holds. The text uses MARQUEE ellipsizing with repeat limit
	 * -1 (no limit), and taps report ACTIONBAR_TITLE. It takes the color, size and gravity stored
	 * at the time of the call.
	 */
	public TextView setTitle(String title){
		TextView textView=new TextView(mContext);
		textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
		textView.setMarqueeRepeatLimit(-1);
		textView.setText(title);
		textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		textView.setSingleLine();
		textView.setGravity(Gravity.CENTER_VERTICAL|titleGravity);
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuClickListener!=null){
					menuClickListener.onMenuClick(ACTIONBAR_TITLE, v);
				}
			}
		});
		textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSize);
		textView.setTextColor(titleColor);
		layout_center.removeAllViews();
		layout_center.addView(textView);
		update();
		return textView;
	}
	
	public void setDividerColor(int c){
		// Also makes the divider visible, even if it was hidden before.
		divider.setVisibility(View.VISIBLE);
		divider.setBackgroundColor(c);
	}
	
	public void setTitleColor(int color) {
		// Later titles use the stored color. The current one is recolored only if the first center
		// child is a TextView, which includes the view made by setTitleImg.
		titleColor = color;
		if (layout_center.getChildCount() == 0) {
			return;
		}
		View v = layout_center.getChildAt(0);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextColor(color);
		}
	}
	
	public void setTitleTextSize(float size){
		titleTextSize = size;
		if (layout_center.getChildCount() == 0) {
			return;
		}
		View v = layout_center.getChildAt(0);
		if (v != null && v instanceof TextView) {
			((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
		}
	}

	/**
	 * Shows the drawable as the background of an empty TextView in place of the center content;
	 * taps report ACTIONBAR_TITLE, the same as a text title.
	 */
	public void setTitleImg(int drawableId){
		TextView textView=new TextView(mContext);
		textView.setBackgroundResource(drawableId);
		textView.setGravity(Gravity.CENTER_VERTICAL);
		textView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuClickListener!=null){
					menuClickListener.onMenuClick(ACTIONBAR_TITLE, v);
				}
			}
		});
		layout_center.removeAllViews();
		layout_center.addView(textView);
		update();
	}
	
	/**
	 * The view is added as given; the bar attaches no click listener to it.
	 */
	public void setTitleView(View view){		
		layout_center.removeAllViews();
		layout_center.addView(view);
		update();
	}
	
	/**
	 * getWidth() returns 0 before the first layout pass, so calls made during setup see empty side
	 * groups and fall back to actionWidth.
	 */
	public void update(){
		int leftWidth=actionWidth;
		int rigthWidth=layout_right.getWidth();
		// Gravity values other than LEFT, RIGHT or CENTER match no case, so update() changes
		// nothing for those bars.
		switch (titleGravity) {
		case Gravity.LEFT:
		case Gravity.RIGHT:
			// For left or right gravity the left inset is always actionWidth (50dp), not the left
			// group's width; the right inset is the right group's current width.
			if(leftWidth==0){
				leftWidth=actionWidth;
			}
			layout_center.setPadding(leftWidth, 0, rigthWidth, 0);
			break;

		case Gravity.CENTER:
			// The wider side's width is used as the margin on both sides so the title stays
			// centered on the bar. Example: left 120px and right 90px give 120px margins on each
			// side; both at 0 give 50dp each.
			leftWidth=layout_left.getWidth();
			if(leftWidth<=rigthWidth){
				leftWidth=rigthWidth; 
			}
			if(leftWidth==0){
				leftWidth=actionWidth;
			}
			RelativeLayout.LayoutParams params = (LayoutParams) layout_center.getLayoutParams();
			if(params!=null){
				params.setMargins(leftWidth, 0, leftWidth, 0);
				layout_center.setLayoutParams(params);
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Adds a 45dp square icon to the left group under ACTIONBAR_ICON, replacing any earlier view
	 * with that id.
	 */
	public View setActionView(int drawableId) {
		ImageView imageView=new ImageView(mContext);
		imageView.setImageResource(drawableId);
		imageView.setPadding(Util.dip2px(14), 0, Util.dip2px(8), 0);
		LayoutParams lp=new LayoutParams(Util.dip2px(45), Util.dip2px(45));
		imageView.setLayoutParams(lp);
		return setActionView(imageView,ACTIONBAR_ICON);
	}
	
	/**
	 * Same as setActionView(int) with the padding mirrored (6dp left, 16dp right) and the id
	 * ACTIONBAR_CANCLE_ICON, so both icons can be shown together.
	 */
	public View setCancleActionView(int drawableId) {
		ImageView imageView=new ImageView(mContext);
		imageView.setImageResource(drawableId);
		imageView.setPadding(Util.dip2px(6), 0, Util.dip2px(16), 0);
		LayoutParams lp=new LayoutParams(Util.dip2px(45), Util.dip2px(45));
		imageView.setLayoutParams(lp);
		return setActionView(imageView,ACTIONBAR_CANCLE_ICON);
	}

	/**
	 * Unlike the right-group methods, this replaces an existing view that has the same id instead
	 * of keeping it.
	 */
	public View setActionView(View v, final int actionId) {
		v.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuClickListener!=null){
					menuClickListener.onMenuClick(actionId, v);
				}
			}
		});
		// The lookup runs before the new view gets its tag, so only the old view can be found and
		// removed. Integer tags match by value.
		View child=layout_left.findViewWithTag(actionId);
		if(child!=null){
			removeActionView(actionId);
		}
		v.setTag(Integer.valueOf(actionId));
		layout_left.addView(v);
		update();
		return v;
	}
	
	public void removeActionView(int actionId){
		View v=layout_left.findViewWithTag(actionId);
		if(v!=null){
			layout_left.removeView(v);
			update();
		}
	}
		
	/**
	 * If a menu with this id already exists, that view is returned unchanged and drawableId is
	 * ignored. Otherwise a 45dp square ImageView is added.
	 */
	public View addMenu(final int mid,int drawableId){
		View v=layout_right.findViewWithTag(Integer.valueOf(mid));
		if(v!=null){
			return v;
		}
		ImageView menuView=new ImageView(mContext);
		menuView.setImageResource(drawableId);
		return addMenu(mid, menuView,false);
	}
	
	/**
	 * Forces a 45dp square layout on menuView. If the id is already present, menuView gets no
	 * listener and is not added.
	 */
	public View addMenu(final int mid, View menuView) {
		View v = layout_right.findViewWithTag(Integer.valueOf(mid));
		if (v != null) {
			return v;
		}
		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuClickListener != null) {
					menuClickListener.onMenuClick(mid, v);
				}
			}
		});
		menuView.setTag(Integer.valueOf(mid));
		LayoutParams lp = new LayoutParams(Util.dip2px(45), Util.dip2px(45));
		menuView.setLayoutParams(lp);
		layout_right.addView(menuView);
		update();
		return menuView;
	}
	
	/**
	 * The width wraps the content. The right group's padding becomes 0, 20, 30, 20 in raw pixels
	 * for every menu in it, replacing any rightPadding from the style.
	 */
	public View addMenu2(final int mid, View menuView) {
		View v = layout_right.findViewWithTag(Integer.valueOf(mid));
		if (v != null) {
			return v;
		}
		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuClickListener != null) {
					menuClickListener.onMenuClick(mid, v);
				}
			}
		});
		menuView.setTag(Integer.valueOf(mid));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, Util.dip2px(45));
		menuView.setLayoutParams(lp);
		layout_right.setPadding(0, 20, 30, 20);
		layout_right.addView(menuView);
		update();
		return menuView;
	}
	
	/**
	 * No click listener is set, so clicks on this view never reach OnMenuClickListener; it keeps
	 * whatever handling the caller gave it.
	 */
	public View addMenuWithOutListener(final int mid, View menuView) {
		View v = layout_right.findViewWithTag(Integer.valueOf(mid));
		if (v != null) {
			return v;
		}
		menuView.setTag(Integer.valueOf(mid));
		LayoutParams lp = new LayoutParams(Util.dip2px(45), Util.dip2px(45));
		menuView.setLayoutParams(lp);
		layout_right.addView(menuView);
		update();
		return menuView;
	}
	
	/**
	 * When isView is true, layout params the caller already set are kept, or wrap width by 45dp is
	 * used if there are none. When false, a 45dp square is forced.
	 */
	public View addMenu(final int mid, View menuView,boolean isView) {
		View v = layout_right.findViewWithTag(Integer.valueOf(mid));
		if (v != null) {
			return v;
		}
		menuView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (menuClickListener != null) {
					menuClickListener.onMenuClick(mid, v);
				}
			}
		});
		menuView.setTag(Integer.valueOf(mid));
		if(isView){
			ViewGroup.LayoutParams menupar = menuView
					.getLayoutParams();
			if (menupar == null) {
				menupar = new LayoutParams(LayoutParams.WRAP_CONTENT,
						Util.dip2px(45));
				menuView.setLayoutParams(menupar);
			}
		}else {			
			LayoutParams lp = new LayoutParams(Util.dip2px(45), Util.dip2px(45));
			menuView.setLayoutParams(lp);
		}
		layout_right.addView(menuView);
		update();
		return menuView;
	}
	
	/**
	 * The view is added with whatever layout params it already has.
	 */
	public View addCustomerMenu(final int mid,View menuView){
		View v=layout_right.findViewWithTag(Integer.valueOf(mid));
		if(v!=null){
			return v;
		}
		menuView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(menuClickListener!=null){
					menuClickListener.onMenuClick(mid, v);
				}
			}
		});
		menuView.setTag(Integer.valueOf(mid));
		layout_right.addView(menuView);
		update();
		return menuView;
	}
	
	public void removeMenu(int mid){
		View v=layout_right.findViewWithTag(Integer.valueOf(mid));
		if(v!=null){
			layout_right.removeView(v);
			update();
		}
	}
	
	/**
	 * Ids that are not in the right group are ignored.
	 */
	public void enableMenu(int mid,boolean isEnabled){
		View v=layout_right.findViewWithTag(Integer.valueOf(mid));
		if(v!=null){
			v.setEnabled(isEnabled);
		}
	}
	
	/**
	 * At most one spinner is shown; a second call returns early. It is inserted at index 0, left
	 * of every right-hand menu, at 30dp square.
	 */
	public void showLoading(){
		View v=layout_right.findViewWithTag(Integer.valueOf(ACTIONBAR_PROGRESS));
		if(v!=null){
			return;
		}
		ProgressBar bar=new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmall);
		LayoutParams lp=new LayoutParams(Util.dip2px(30), Util.dip2px(30));
		bar.setLayoutParams(lp);
		bar.setTag(Integer.valueOf(ACTIONBAR_PROGRESS));
		layout_right.addView(bar,0);
		update();
	}
	
	public boolean isLoadingShowing(){
		View v=layout_right.findViewWithTag(Integer.valueOf(ACTIONBAR_PROGRESS));
		return v!=null;
	}
	
	public void hideLoading(){
		View v=layout_right.findViewWithTag(Integer.valueOf(ACTIONBAR_PROGRESS));
		if(v!=null){
			layout_right.removeView(v);	
			update();
		}
	}
	
	public void hideDivider(){
		divider.setVisibility(View.GONE);
	}
	
	/**
	 * 是否显示分割线
	 * @param isShow
	 */
	public void setDividerVisible(boolean isShow){
		divider.setVisibility(isShow?View.VISIBLE:View.GONE);
	}
	
	//添加提交功能按钮 
	
	private ProgressBar submit_progressbar;
	private ImageView submit_btn;
	public void addSubmitMenu(int drawable, OnClickListener mOnClickListener) {
		addSubmitMenu(getResources().getDrawable(drawable), mOnClickListener);
	}
	
	/**
	 * The inflated progress bar and button are kept in fields for setSubmitMenuLoading. A null
	 * drawable keeps the layout's own image. The click listener goes on the whole inflated view,
	 * which is added under ACTIONBAR_SUBMIT_MENU without the bar's menu listener.
	 */
	public void addSubmitMenu(Drawable drawable, OnClickListener mOnClickListener) {
		View submitView = LayoutInflater.from(mContext).inflate(
				R.layout.actionbar_submit_menu, null);
		submit_progressbar = (ProgressBar) submitView.findViewById(R.id.submit_progressbar);
		submit_btn = (ImageView) submitView.findViewById(R.id.submit_btn);
		if(drawable != null){
			submit_btn.setImageDrawable(drawable);
		}
		if(mOnClickListener != null){
			submitView.setOnClickListener(mOnClickListener);
		}
		addMenuWithOutListener(ACTIONBAR_SUBMIT_MENU, submitView);
	}

	/**
	 * Does nothing until addSubmitMenu has set both fields; it then shows exactly one of the
	 * spinner and the button.
	 */
	public void setSubmitMenuLoading(boolean isLoading) {
		if (submit_progressbar != null && submit_btn != null) {
			if (isLoading) {
				submit_progressbar.setVisibility(View.VISIBLE);
				submit_btn.setVisibility(View.GONE);
			} else {
				submit_progressbar.setVisibility(View.GONE);
				submit_btn.setVisibility(View.VISIBLE);
			}
		}
	}

	/*********************** 评论小类 ***********************/
	public void addCommentMenu(OnClickListener mOnClickListener){
		// Follows the same pattern as addSubmitMenu under ACTIONBAR_COMMENT_MENU; only the count
		// label is kept in a field.
		View commentView=LayoutInflater.from(mContext).inflate(R.layout.actionbar_comment_menu, null);
		ImageView comment = (ImageView) commentView.findViewById(R.id.comment_img);
		comment_count = (TextView) commentView.findViewById(R.id.comment_count);
		if(mOnClickListener != null){
			commentView.setOnClickListener(mOnClickListener);
		}
		addMenuWithOutListener(ACTIONBAR_COMMENT_MENU, commentView);
	}

	/**
	 * Makes the label visible if it was hidden, then sets the text.
	 */
	public void setCommentCount(String num) {
		if(comment_count != null){
			if(comment_count.getVisibility() != View.VISIBLE){
				comment_count.setVisibility(View.VISIBLE);
			}
			comment_count.setText(num);
		}
	}
	
	public void hideCommentCount(){
		if(comment_count !=null && comment_count.getVisibility() == View.VISIBLE){
			comment_count.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Receives the id a view was registered with, either a caller menu id or an ACTIONBAR_
	 * constant, and the view that was clicked.
	 */
	public interface OnMenuClickListener{
		void onMenuClick(int mid,View view);
	}
}
