/*
 * Shows the group-buy "mine" page. With no user token set it shows a login prompt; otherwise it
 * shows the user's name and avatar and badges counting orders to pay, to use and to review. The
 * content view is inflated once, its annotated fields are filled by Injection.init, and it is
 * reused on later getContentView calls. Each onResume rereads the shared Variable login state and,
 * when logged in, requests the counts from the server, then writes the parsed GroupBuyMineBean
 * into the badges. The login button reruns onResume from its callback. A LoginUtil receiver is
 * registered whenever the view is handed out and unregistered in onDestroy.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.bean.GroupBuyMineBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.RoundImageView;
import com.zenbefen.android.library.basewx.listener.OnClickEffectiveListener;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

/**
 * 我的模块
 */
public class GroupBuyMineFragment extends BaseFragment {

    @InjectByName
    private LinearLayout groupbuy_mine_myorder_layout, groupbuy_user_layout, login_layout;
    @InjectByName
    private RelativeLayout groupbuy_mine_obligation_layout, groupbuy_mine_workable_layout, groupbuy_mine_toreview_layout;

    @InjectByName
    private RoundImageView groupbuy_user_photo;
    @InjectByName
    private TextView groupbuy_user_name, groupbuy_user_level, groupbuy_mine_myorder_title, groupbuy_mycomment, groupbuy_myattention, groupbuy_mybrowsinghistory,
            groupbuy_mine_obligation, groupbuy_mine_obligation_count, groupbuy_mine_workable, groupbuy_mine_workable_count, groupbuy_mine_toreview,
            groupbuy_mine_toreview_count;

    @InjectByName
    private Button submit_login_btn;

    /**
     * Holds the last parsed server response. It is replaced on each accepted response and read
     * only by setDataToView.
     */
    private GroupBuyMineBean mineBean;

    @Override
    protected View getContentView(LayoutInflater inflater) {
        // The view is built only on the first call, and later calls return the same instance. That
        // instance must first be removed from any old parent, since a View can have only one
        // parent and adding it to the new container would fail.
        if (mContentView == null) {
            mContentView = inflater.inflate(R.layout.groupbuy_mine_layout, null);
            initView();
        }
        ViewGroup viewGroup = (ViewGroup) mContentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(mContentView);
        }
        // Runs on every getContentView call, not only the first. The matching unregister is in
        // onDestroy.
        LoginUtil.getInstance().registerReceiver(mContext);
        return mContentView;
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setTitleColor(Color.parseColor("#ffffff"));
        actionBar.removeMenu(-2);
        actionBar.setActionView(R.drawable.navbar_icon_white_3x);
        actionBar.setBackgroundColor(getResources().getColor(R.color.main_color));
        actionBar.setTitle("我的");
    }

    @Override
    protected boolean isBelowActionBar() {
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The token alone decides the logged-in state. An empty or null token shows the login
        // layout and skips the network request.
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            Util.setVisibility(login_layout, View.VISIBLE);
            Util.setVisibility(groupbuy_user_layout, View.GONE);
        } else {
            Util.setVisibility(login_layout, View.GONE);
            Util.setVisibility(groupbuy_user_layout, View.VISIBLE);
            if (!Util.isEmpty(Variable.SETTING_USER_NAME)) {
                groupbuy_user_name.setText(Variable.SETTING_USER_NAME);
            }
            if (!Util.isEmpty(Variable.SETTING_USER_AVATAR)) {
                ImageLoaderUtil.loadingImg(mContext, Variable.SETTING_USER_AVATAR, groupbuy_user_photo, R.drawable.user_icon_info_avatar_default, Util.toDip(56), Util.toDip(56));
            }
            // Counts are requested again on every logged-in resume, so the badges refresh each
            // time the page returns to the foreground.
            getDataFromNet();
        }
    }

    private void initView() {
        // Must run first, because setListener and the drawable calls below dereference the
        // injected fields.
        Injection.init(this, mContentView);
        setListener();
        // Sizes each label's compound drawable in dp: 16x20 for the order title, 27x27 for the six
        // entry labels.
        Util.setCompoundDrawables(groupbuy_mine_myorder_title, Util.toDip(16), Util.toDip(20), 0);
        Util.setCompoundDrawables(groupbuy_mycomment, Util.toDip(27), Util.toDip(27), 1);
        Util.setCompoundDrawables(groupbuy_myattention, Util.toDip(27), Util.toDip(27), 1);
        Util.setCompoundDrawables(groupbuy_mybrowsinghistory, Util.toDip(27), Util.toDip(27), 1);
        Util.setCompoundDrawables(groupbuy_mine_obligation, Util.toDip(27), Util.toDip(27), 1);
        Util.setCompoundDrawables(groupbuy_mine_workable, Util.toDip(27), Util.toDip(27), 1);
        Util.setCompoundDrawables(groupbuy_mine_toreview, Util.toDip(27), Util.toDip(27), 1);

        // Name and avatar are read when the view is first built and again on each logged-in resume.
        if (!Util.isEmpty(Variable.SETTING_USER_NAME)) {
            groupbuy_user_name.setText(Variable.SETTING_USER_NAME);
        }

        if (!Util.isEmpty(Variable.SETTING_USER_AVATAR)) {
            ImageLoaderUtil.loadingImg(mContext, Variable.SETTING_USER_AVATAR, groupbuy_user_photo, R.drawable.user_icon_info_avatar_default, Util.toDip(56), Util.toDip(56));
        }
    }

    private void setListener() {
        // The attention, browsing-history and comment entries each just start their own activity.
        groupbuy_myattention.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Intent intent = new Intent(mContext, GroupBuyAttentionActivity.class);
                startActivity(intent);
            }
        });
        groupbuy_mybrowsinghistory.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Intent intent = new Intent(mContext, GroupBuyBrowsingHistoryActivity.class);
                startActivity(intent);
            }
        });
        groupbuy_mycomment.setOnClickListener(new OnClickEffectiveListener() {
            @Override
            public void onClickEffective(View v) {
                Intent intent = new Intent(mContext, GroupBuyMyCommentActivity.class);
                startActivity(intent);
            }
        });

        submit_login_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // When LoginUtil invokes the callback, onResume is called directly. The page then
                // switches to the logged-in layout and loads counts without waiting for a
                // lifecycle event.
                LoginUtil.getInstance().goLogin(mContext, new LoginUtil.ILoginCallBackListener() {

                    @Override
                    public void loginCallBack(Context context) {
                        onResume();
                    }
                });
            }
        });

        groupbuy_mine_myorder_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the order list with no isFromWhere extra. The three status rows below open
                // the same activity with is_pay, is_use or is_comment in that extra.
                Intent intent = new Intent(mContext, GroupBuyMyOrderActivity.class);
                startActivity(intent);
            }
        });

        groupbuy_mine_obligation_layout.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                Intent intent = new Intent(mContext, GroupBuyMyOrderActivity.class);
                intent.putExtra("isFromWhere", "is_pay");
                startActivity(intent);
            }
        });

        groupbuy_mine_workable_layout.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                Intent intent = new Intent(mContext, GroupBuyMyOrderActivity.class);
                intent.putExtra("isFromWhere", "is_use");
                startActivity(intent);
            }
        });

        groupbuy_mine_toreview_layout.setOnClickListener(new OnClickEffectiveListener() {

            @Override
            public void onClickEffective(View v) {
                Intent intent = new Intent(mContext, GroupBuyMyOrderActivity.class);
                intent.putExtra("isFromWhere", "is_comment");
                startActivity(intent);
            }
        });
    }

    private void getDataFromNet() {
        // argument stays null, so getUrlForShake is given only the base URL.
        String argument = null;
        String url = Util.getUrlForShake("http://groupbuy.example/index.php?m=Apiorder&c=userinfo&a=show&moduleName=groupbuy", argument);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String json) {
                // Parsing happens only when ValidateHelper accepts the response; otherwise
                // mineBean and the badges keep their previous values.
                if (ValidateHelper.isHogeValidData(mContext, json, false)) {
                    mineBean = JsonUtil.getJsonBean(json, GroupBuyMineBean.class);
                    setDataToView();
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String statuCode) {
                // A failure is reported with its status code, and the views are left unchanged.
                ValidateHelper.showFailureError(mActivity, statuCode);
            }
        });
    }

    /**
     * Each of the three counts follows the same rule. An empty string leaves its badge as it was,
     * a value that converts to 0 hides the badge, and any other value is shown exactly as sent. So
     * "3" shows a badge reading 3, while "0" hides it.
     */
    private void setDataToView() {
        if (mineBean != null) {
            if (!Util.isEmpty(mineBean.getPay_order_num())) {
                if (ConvertUtils.toInt(mineBean.getPay_order_num()) == 0) {
                    groupbuy_mine_obligation_count.setVisibility(View.GONE);
                } else {
                    groupbuy_mine_obligation_count.setVisibility(View.VISIBLE);
                    groupbuy_mine_obligation_count.setText(mineBean.getPay_order_num());
                }
            }
            if (!Util.isEmpty(mineBean.getUse_order_num())) {
                if (ConvertUtils.toInt(mineBean.getUse_order_num()) == 0) {
                    groupbuy_mine_workable_count.setVisibility(View.GONE);
                } else {
                    groupbuy_mine_workable_count.setVisibility(View.VISIBLE);
                    groupbuy_mine_workable_count.setText(mineBean.getUse_order_num());
                }
            }
            if (!Util.isEmpty(mineBean.getNo_comment_num())) {
                if (ConvertUtils.toInt(mineBean.getNo_comment_num()) == 0) {
                    groupbuy_mine_toreview_count.setVisibility(View.GONE);
                } else {
                    groupbuy_mine_toreview_count.setVisibility(View.VISIBLE);
                    groupbuy_mine_toreview_count.setText(mineBean.getNo_comment_num());
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in getContentView.
        LoginUtil.getInstance().unregisterReceiver(mContext);
    }

}
