/*
 * Process-wide singleton that carries one login or bind callback between the screen that starts
 * the flow and the login screens. goLogin or goBind stores the listener and opens LoginActivity or
 * CheckPhoneActivity. After success, a screen calls callBackLoginState or callBackBindState, which
 * records its context, sets pending and sends the LOGIN_RECEIVER broadcast. A receiver added with
 * registerReceiver then calls the listener once with that context, finishes all login screens and
 * applies the slide-right transition. unregisterReceiver drops both the receiver and the listener.
 */
package com.zenbefen.android.wuxiwireless.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.wuxiwireless.R;

/**
 * LoginUtil
 * 登录工具类
 */
public class LoginUtil {
    private static LoginUtil instance;
    /**
     * Holds one listener at a time; each goLogin or goBind call replaces the previous one.
     */
    private ILoginCallBackListener listener;
    private static final String LOGIN_RECEIVER = "com.zenbefen.android.wuxiwireless.login_receiver";
    /**
     * Context of the screen that reported success; the receiver passes it to the listener and
     * casts it to BaseDetailActivity.
     */
    private Context mContext;
    private LoginUtil(){

    }

    public static LoginUtil getInstance(){
        if(instance == null){
            synchronized (LoginUtil.class){
                if(instance == null){
                    instance = new LoginUtil();
                }
            }
        }
        return instance;
    }


    public void goLogin(Context c,ILoginCallBackListener _listener){

        listener = _listener;
        Intent intent = new Intent(c,LoginActivity.class);
        c.startActivity(intent);

    }

    public void goBind(Context c,ILoginCallBackListener _listener){
        listener = _listener;
        Intent intent = new Intent(c,CheckPhoneActivity.class);
        intent.putExtra("from",true);
        c.startActivity(intent);
    }

    /**
     * 需要调用
     * @return 0表示已经被销毁的Activity,即Activity没有回调；1 表示正常回调
     * */
    public int callBackLoginState(Context c){
       // Without a listener nothing is broadcast, and the caller must finish the login screens
       // itself.
       if(listener == null)
           return 0;
        mContext = c;
        pending = true;
        Intent intent = new Intent(LOGIN_RECEIVER);
        c.sendBroadcast(intent);
        return 1;
    }
    /**
     * 绑定手机回调
     * @return 0表示已经被销毁的Activity,即Activity没有回调；1 表示正常回调
     * */
    public int callBackBindState(Context c){
        // Sends the same action as callBackLoginState, so the receiver handles login and bind the
        // same way.
        if(listener == null)
            return 0;
        mContext = c;
        pending = true;
        Intent intent = new Intent(LOGIN_RECEIVER);
        c.sendBroadcast(intent);
        return 1;
    }
    /**
     * Only the most recently registered receiver is kept, and unregisterReceiver unregisters only
     * that one.
     */
    private MyBroadCastReceiver receiver;
    /** Set by each callback broadcast; every screen registers a receiver, and only the first to get it acts. */
    private boolean pending;

    public void registerReceiver(Context c){
        try{
            receiver = instance.new MyBroadCastReceiver();
            IntentFilter filter = new IntentFilter(LOGIN_RECEIVER);
            c.registerReceiver(receiver,filter);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void unregisterReceiver(Context c) {
        try{
            if (receiver != null) {
                c.unregisterReceiver(receiver);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Cleared even if unregistering throws, so later callBack*State calls return 0.
        listener = null;
    }

    public interface ILoginCallBackListener{
        void loginCallBack(Context c);
    }

    class MyBroadCastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Returns at once if no callback is pending, so the listener and the screen finishing
            // run at most once per callback.
            if(!pending){
                return;
            }
            pending = false;
            if(listener != null){
                // Receives the context saved by the callBack*State call, not the receiver's own
                // context.
                listener.loginCallBack(mContext);
            }

            // Finishes every tracked login screen, then applies the slide-right transition to the
            // reporting screen.
            LoginActivity.clearLoginActivities();
            ((BaseDetailActivity)mContext).overridePendingTransition(R.anim.slide_in_left,R.anim.slide_out_right);
        }
    }
}
