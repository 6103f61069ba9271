/*
 * Shows the delivery details of one prize record. The record id comes from the launching Intent's
 * extras, and every onResume fetches that record from the lottery API. The response is parsed into
 * a ShakeRadiovisorBean, which fills the name, phone and address fields and a QR code built from
 * the bean's code URL. A failed request replaces the loading layout with a failure layout, and
 * tapping it retries. The action-bar icon opens ShakeRadiovisorEditOrderActivity for the same id,
 * and ShakeRadiovisorFragment.activity_map holds both screens so the back action can also finish
 * the editor.
 */
package com.zenbefen.android.wuxiwireless.shake;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CustomToast;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.shake.util.EncodingHandler;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorBean;
import com.zenbefen.android.wuxiwireless.shake.util.ShakeRadiovisorJsonUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

/**
 * 摇电视 -兑奖记录-领取订单信息
 */
public class ShakeRadiovisorShowOrderInfoActivity extends BaseDetailActivity {
    /**
     * These view fields are filled by Injection.init(this) in onCreate and are null until then.
     */
    @InjectByName
    private TextView name_tv;
    @InjectByName
    private TextView tel_tv;
    @InjectByName
    private TextView address_tv;
    @InjectByName
    private ScrollView detail_scroll;
    @InjectByName
    private ImageView image_iv;
    @InjectByName
    private TextView code_tv;
    @InjectByName
    private TextView provinces_tv;
    @InjectByName
    private TextView city_tv;

    /**
     * Record id from the extras. With no extras it stays null and is appended to the request URL
     * as the text "null".
     */
    private String id;

    /**
     * Menu id under which the edit icon is added and which onMenuClick matches. Its click opens
     * the editor.
     */
    public final int MENU_SHARE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_edit_order_result);
        Injection.init(this);
        initMyActionBar();
        initBaseViews();
        // The id is read here, and onResume runs after onCreate, so the first getData already has
        // it.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            id = b.getString("id");
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The fetch happens on every resume rather than once, so coming back from the editor
        // reloads the record.
        getData();
    }

    private void getData() {
        // 根据id获得原有的数据

        String url = "http://lottery-api.example?m=Apilottery&c=my_record_detail&id="
                + id;

        url = Util.getUrlForShake(url, null);

        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                // Invalid data only hides the loading layout. The detail scroll stays hidden and
                // no retry listener is set.
                if (!ValidateHelper.isHogeValidData(mContext, response)) {
                    mRequestLayout.setVisibility(View.GONE);
                    return;
                }
                setData2View(response);
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {

                // The connection toast appears only when offline. Every error, online or not,
                // shows the failure layout.
                if (!Util.isConnected()) {
                    CustomToast.showToast(mContext, R.string.error_connection,
                            100);
                }

                mRequestLayout.setVisibility(View.GONE);
                // Each error installs a fresh listener. A tap brings back the loading layout and
                // calls getData again, which can repeat this path.
                mLoadingFailureLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        mRequestLayout.setVisibility(View.VISIBLE);
                        mLoadingFailureLayout.setVisibility(View.GONE);
                        getData();
                    }
                });
                mLoadingFailureLayout.setVisibility(View.VISIBLE);
            }
        });

    }

    /**
     * 填数据
     */
    protected void setData2View(String response) {
        // When the bean is null, only the loading layout is hidden and the details stay invisible.
        ShakeRadiovisorBean bean = ShakeRadiovisorJsonUtil.getRecordDetail(response);
        if (bean != null) {
            // A null or empty value becomes "", so setText never receives null.
            name_tv.setText(TextUtils.isEmpty(bean.getReceive_user_name()) ? "" : bean.getReceive_user_name());
            tel_tv.setText(TextUtils.isEmpty(bean.getPhone()) ? "" : bean.getPhone());
            address_tv.setText(TextUtils.isEmpty(bean.getAddress()) ? "" : bean.getAddress());
            // The image is a square a third of Variable.WIDTH, the same size passed to
            // createQRCode. For example, a WIDTH of 1080 gives 360 by 360.
            image_iv.getLayoutParams().width = Variable.WIDTH / 3;
            image_iv.getLayoutParams().height = Variable.WIDTH / 3;

            String qucode_text = bean.getQucodeurl();
            if (!TextUtils.isEmpty(qucode_text)) {
                // 生成二维码
                try {
                    Bitmap qrcodeBitmap = EncodingHandler.createQRCode(
                            qucode_text, Variable.WIDTH / 3);
                    image_iv.setImageBitmap(qrcodeBitmap);
                    image_iv.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                    image_iv.setVisibility(View.GONE);
                }
            } else {
                image_iv.setVisibility(View.GONE);
            }

            // The detail scroll is only ever made visible here, after a non-null bean has been
            // applied.
            detail_scroll.setVisibility(View.VISIBLE);
            mRequestLayout.setVisibility(View.GONE);

        } else {
            mRequestLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 头部导航
     */
    private void initMyActionBar() {
        // 进行编辑的按钮
        ImageView icon = new ImageView(mContext);
        LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp1.gravity = Gravity.CENTER_VERTICAL;
        lp1.setMargins(0, Util.dip2px(5), Util.dip2px(15), Util.dip2px(5));
        icon.setLayoutParams(lp1);
        icon.setImageResource(R.drawable.shakeradiovisor_edit);
        actionBar.addMenu(MENU_SHARE, icon, false);
    }

    @Override
    public void onMenuClick(int mid, View view) {
        switch (mid) {
            // If an editor instance is stored in the shared map, it is finished before this screen
            // goes back.
            case HogeActionBar.ACTIONBAR_ICON: // 返回
                if (ShakeRadiovisorFragment.activity_map.get("EditOrderActivity") != null) {
                    ShakeRadiovisorFragment.activity_map.get("EditOrderActivity").finish();
                }
                this.goBack();
                break;

            case MENU_SHARE:
                // This instance is stored in the shared map before the editor starts, so the
                // editor can reach it. The editor gets the same record id.
                ShakeRadiovisorFragment.activity_map.put("ShowOrderInfoActivity", this);
                Bundle b_share = new Bundle();
                b_share.putString("id", id);
                Intent iii = new Intent(mContext,
                        ShakeRadiovisorEditOrderActivity.class);
                iii.putExtras(b_share);
                startActivity(iii);
                break;

            default:
                super.onMenuClick(mid, view);
                break;
        }
    }
}
