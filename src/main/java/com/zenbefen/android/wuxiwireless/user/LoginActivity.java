/*
 * Third-party login screen. In onCreate it registers itself in two static activity lists, builds
 * its platform grid and asks m_plant.php for the platform list through the inherited
 * getPlatFromDB. When onLoginAction is called with a name, avatar, platform bean and uid, it sends
 * them to m_login.php and takes the access token from the reply. getUserInfo then fetches the
 * member record from m_member.php, which replaces any SettingBean stored in fdb.
 * LoginUtil.callBackLoginState then decides how the flow ends: a 0 means no listener is waiting,
 * so every screen in LOGIN_ACTIVITYS is finished here; otherwise LoginUtil's broadcast receiver
 * does the finishing.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;

import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.mine.MineFragment;
import com.zenbefen.android.wuxiwireless.share.ShareCallBack;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * *第三方登陆
 * */
public class LoginActivity extends LoginBaseActivity{
    /**
     * Every login-flow screen adds itself here in onCreate (this one and LoginByPhoneActivity), so
     * clearLoginActivities can finish the whole flow at once; each screen removes itself again in
     * onDestroy.
     */
    public static ArrayList<Activity> LOGIN_ACTIVITYS = new ArrayList<Activity>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_layout,false);
        MineFragment.activityList.add(this);
        LOGIN_ACTIVITYS.add(this);
        // Assigns mLoginLayout and mGridLayout before the platform setup calls that follow.
        initView();
        initPlat();
        String url = Util.getUrl("m_plant.php?",null);
        getPlatFromDB(url);

    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setBackgroundResource(R.color.transparence);
        // The action view shows the cancel icon; goBack below closes the screen.
        actionBar.setActionView(R.drawable.user_cancle_selector);
        actionBar.hideDivider();
    }

    @Override
    public void goBack() {
        finish();
        // Called after finish so the screen leaves by sliding out to the right.
        overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
    }

    @Override
    protected void onDestroy() {
        // Removing before super.onDestroy means a later clearLoginActivities no longer reaches
        // this destroyed screen.
        LOGIN_ACTIVITYS.remove(this);
        super.onDestroy();
    }

    @Override
    protected void initView() {
        mLoginLayout = (LinearLayout) findViewById(R.id.login_layout);
        mGridLayout = (NoScrollGridView) findViewById(R.id.login_layout_gv);
    }



    @Override
    protected void onLoginAction(String name, String avatar, SettingBean bean, final String uid) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("member_name",name);
        map.put("type",bean.getMark());
        map.put("platform_id",uid);
        map.put("nick_name",name);
        map.put("avatar_url",avatar);
        map.put("type_name",bean.getName());
        // If encoding throws, device_token is left out of the map and the login request is still
        // sent.
        try {
            map.put("device_token", Util.enCodeUtf8(Util.getDeviceToken(mContext)));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String url = Util.getUrl("m_login.php",map);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                // mDialog is inherited and may be null when no progress dialog was shown, hence
                // the check.
                if(mDialog != null){
                    mDialog.cancel();
                    mDialog.dismiss();
                }
                if(!TextUtils.isEmpty(t)){
                    try {
                        // Only the first parsed entry is used, so a reply with no entries throws
                        // inside the try and is only logged.
                        if(Util.isValidData(mContext,t)){
                            SettingBean bean = JsonUtil.getSettingList(t).get(0);

                            // The credit animation shows only for a non-empty value other than the
                            // strings false and 0; for example, 5 shows it and 0 does not.
                            if(!TextUtils.isEmpty(bean.getCopywriting_credit()) && !"false".equals(bean.getCopywriting_credit())
                                    && !"0".equals(bean.getCopywriting_credit())){
                                ShareCallBack.showScoreAnimofCenterText(mContext,bean.getCopywriting_credit(),"",0,true);
                            }

                            // The login reply supplies only the token; the full member record
                            // comes from a second request.
                            getUserInfo(bean.getAccess_token());


                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // On failure the dialog closes and no message is shown.
                if(mDialog != null){
                    mDialog.cancel();
                    mDialog.dismiss();
                }
            }
        });
    }
    /**
     * Loads the member record for access_token, puts the token back onto the bean, stores it, then
     * ends the flow either here or through LoginUtil.
     */
    private void getUserInfo(final String access_token){

        String url = Util.getUrl("m_member.php?access_token=" + access_token,null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String t) {
                try {
                    if(Util.isValidData(mContext,t)){
                        SettingBean bean = JsonUtil.getSettingList(t).get(0);
                        if(bean != null){
                            bean.setAccess_token(access_token);
                            InitUtil.setVariableDate(bean);
                            // 保存用户信息
                            fdb.deleteByWhere(SettingBean.class, null);
                            fdb.save(bean);
                            // A 0 means no listener is waiting, so this screen finishes the flow
                            // itself; a 1 means LoginUtil's receiver will call the listener and
                            // finish the screens.
                            if(LoginUtil.getInstance().callBackLoginState(mContext) == 0){

                                clearLoginActivities();
                            }

                        }
                    }

                }catch (Exception e){
                    e.printStackTrace();
                }


            }
        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Shows the no-connection message when offline; otherwise the failure is reported
                // as a connection error.
                if(!Util.isConnected()){
                    showToast(R.string.no_connection);
                }else{
                    showToast(R.string.error_connection);
                }

            }
        });
    }

    /**
     * Finishes every tracked screen but leaves the list as it is; each screen removes itself in
     * its own onDestroy.
     */
    public static void clearLoginActivities(){
        for(Activity activity : LOGIN_ACTIVITYS){
            if(activity != null){
                activity.finish();
            }
        }
    }
}
