/*
 * Builds the user-centre screen: the profile header, the check-in and points rows, a grid of
 * modules, a logout button, and an action bar with settings and a message button that carries a
 * badge. On creation it injects views, creates the grid adapter, and loads the module list first
 * from the local database and then from the network. Each resume switches the header between
 * logged-in and logged-out states and, when logged in, fetches the profile and the unread message
 * count. The comment badge is coordinated with MineAdapter through two shared preference keys.
 * Scrolling fades the top bar in.
 */
package com.zenbefen.android.wuxiwireless.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseActivity;
import com.zenbefen.android.library.basewx.BaseFragment;
import com.zenbefen.android.library.basewx.actionbar.HogeActionBar;
import com.zenbefen.android.library.basewx.bean.DBListBean;
import com.zenbefen.android.library.basewx.bean.ModuleBean;
import com.zenbefen.android.library.basewx.bean.SettingBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.component.CircleImageView;
import com.zenbefen.android.library.basewx.file.SharedPreferenceService;
import com.zenbefen.android.library.basewx.utils.AppJsonParse;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.ImageLoaderUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.setting.AboutActivity;
import com.zenbefen.android.wuxiwireless.setting.MessageActivity;
import com.zenbefen.android.wuxiwireless.setting.SettingActivity;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.utils.InitUtil;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;
import com.zenbefen.android.wuxiwireless.utils.WUtil;
import com.zenbefen.android.wuxiwireless.views.MyScrollView;
import com.zenbefen.android.wuxiwireless.views.NoScrollGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class MineFragment extends BaseFragment implements View.OnClickListener, MyScrollView.OnScrollListener {
    /**
     * NEW_COMMENT_CHECKED false means the comment module should show its badge. Tapping that
     * module sets it back to true and stores the current count under NEW_COMMENT_NUM as the
     * baseline for later comparisons.
     */
    public static final String NEW_COMMENT_CHECKED = "NEW_COMMENT_CHECKED";//为了判断是否能显示 新评论 图标
    public static final String NEW_COMMENT_NUM = "NEW_COMMENT_NUM";//为了判断是否能显示 新评论 图标
    /**
     * all activity
     */
    public static List<Activity> activityList = new ArrayList<Activity>();

    /**
     * Alpha of the top bar background, from 0 (transparent) to 255 (opaque); it starts
     * transparent.
     */
    private int actionBarAlpha = 0;
    private SettingBean bean;
    private int commentNum = 0;
    /**
     * Scroll distance over which the top bar goes from transparent to opaque.
     */
    private int maxScrollDistance = Util.toDip(190);

    @InjectByName
    private View user_center_topbar;
    @InjectByName
    private MyScrollView user_center_scroll;
    @InjectByName
    private View user_center_top_bg;

    @InjectByName
    private CircleImageView user_center_head_img;
    @InjectByName
    private TextView user_center_name_tv;

    @InjectByName
    private LinearLayout user_level_layout;
    @InjectByName
    private TextView user_center_level_tv;

    @InjectByName
    private TextView user_center_check_tv;

    @InjectByName
    private TextView user_center_jifen_tv;

    @InjectByName
    private NoScrollGridView user_center_grid;
    @InjectByName
    private Button user_center_exit_btn;
    @InjectByName
    private View user_center_exit_btn_line;

    private MineAdapter mMineAdapter;


    /**
     * Column count used both for the adapter's cell width and for padding the module list, so the
     * two always agree.
     */
    private int grid_colunm = 3;

    /**
     * Check-in state taken from the profile: 0 means not checked in today, any other value means
     * checked in. It is handed to goCheckIn.
     */
    private int isSign;
    /**
     * Last points value shown, kept as text; being static, it outlives this fragment instance.
     */
    public static String userJiFen = "0";

    private ImageView msgLab;

    private MineUtil mMineUtil;

    public MineFragment() {

    }

    public MineFragment(String title) {
        super(title);
    }

    @Override
    protected View getContentView(LayoutInflater inflater) {
        super.getContentView(inflater);
        mInflater = inflater;
        mContentView = inflater.inflate(R.layout.mine_layout, null);
        Injection.init(this, mContentView);

        mMineUtil = new MineUtil(mContext, fdb, mSharedPreferenceService);

        LoginActivity.clearLoginActivities();

        initView();
        setListeners();
        getMenuFrameRightWebContentDataFromDB();
        getMenuFrameRightWebContentDataFromNet();

        return mContentView;
    }

    private void setListeners() {
        // The colour is set first so there is a background drawable whose alpha can change;
        // actionBarAlpha starts at 0, so the bar is transparent until the user scrolls.
        user_center_topbar.setBackgroundColor(0xff23aee6);
        user_center_topbar.getBackground().setAlpha(actionBarAlpha);
        user_center_head_img.setOnClickListener(this);
        user_center_name_tv.setOnClickListener(this);
        user_level_layout.setOnClickListener(this);
        user_center_check_tv.setOnClickListener(this);
        user_center_exit_btn.setOnClickListener(this);
        user_center_scroll.setOnScrollListener(this);
        user_center_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterview, View view, int position, long arg3) {
                ModuleBean bean = mMineAdapter.getItem(position);
                // Taps on filler cells are ignored.
                if (bean == null || (bean.getId() == "-1" && bean.getTitle() == "null")) {
                    return;//排除占位用的product
                }
                // Logs an analytics event named by the module id, then lets WUtil route to the
                // module's screen.
                MobclickAgent.onEvent(mContext, bean.getModule_id());
                WUtil.goWhich(mContext, bean);
                //如果是评论，点击后要把最新评论数显示即为删除新评论图标
                if (TextUtils.equals(bean.getModule_id(), "pinglun")) {
                    // Marks the comments as seen and stores the current count as the baseline. For
                    // example, with 7 stored, the badge returns only once the server reports more
                    // than 7.
                    SharedPreferenceService.getInstance(mContext).put(NEW_COMMENT_CHECKED, true);
                    SharedPreferenceService.getInstance(mContext).put(NEW_COMMENT_NUM, commentNum);
                    mMineAdapter.notifyDataSetChanged();
                }
            }

        });
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        actionBar.setBackgroundColor(0);
        actionBar.hideDivider();
        actionBar.setActionView(R.drawable.icon_setting);
        View messageBut = mInflater.inflate(R.layout.mark_layout, null);
        msgLab = (ImageView) messageBut.findViewById(R.id.menu_right_new_lab);
        android.widget.LinearLayout.LayoutParams messageButpar = new android.widget.LinearLayout.LayoutParams(Util.toDip(50), Util.toDip(45));
        messageButpar.setMargins(0, 0, Util.toDip(10), 0);
        messageBut.setLayoutParams(messageButpar);

        if (mSharedPreferenceService.get("MSGCHECKED", true)) {
            msgLab.setVisibility(View.VISIBLE);
        }

        actionBar.addMenu(105, messageBut, true); //这里设置消息
    }


    @Override
    public void onMenuClick(int mid, View v) {
        switch (mid) {
            case HogeActionBar.ACTIONBAR_ICON:
                Intent intent = new Intent(mContext, SettingActivity.class);
                startActivity(intent);
                break;

            case 105:
                // Opening messages hides the badge and clears MSGCHECKED, so it stays hidden until
                // getMessageNum sees a higher count.
                msgLab.setVisibility(View.INVISIBLE);
                mSharedPreferenceService.put("MSGCHECKED", false);

                Intent mintent = new Intent(mContext, MessageActivity.class);
                startActivity(mintent);
                break;

            default:
                break;
        }
    }

    private void initView() {
        mMineAdapter = new MineAdapter(mContext, grid_colunm);

        user_center_grid.setFocusable(false);
        user_center_grid.setAdapter(mMineAdapter);
    }


    @Override
    public void onResume() {
        super.onResume();
        user_center_grid.clearFocus();

        if (!TextUtils.isEmpty(Variable.SETTING_USER_TOKEN)) {
            user_center_name_tv.setVisibility(View.VISIBLE);
            user_level_layout.setVisibility(View.VISIBLE);
            user_center_exit_btn.setVisibility(View.VISIBLE);
            user_center_exit_btn_line.setVisibility(View.VISIBLE);

            getUserInfo();
            getMessageNum();
        } else {
            initCheckText(false);
            user_center_name_tv.setVisibility(View.GONE);
            user_center_exit_btn.setVisibility(View.GONE);
            user_center_exit_btn_line.setVisibility(View.GONE);
            user_level_layout.setVisibility(View.INVISIBLE);

            user_center_check_tv.setText(getString(R.string.user_center_gologin));
            user_center_head_img.setImageResource(R.drawable.user_icon_login_avatar_default);
        }

        // Redraws the grid so the icon choice and the comment badge follow the current login
        // state.
        if (mMineAdapter != null) {
            mMineAdapter.notifyDataSetChanged();
        }
    }

    private void getUserInfo() {
        // Fetches the profile for the current token. On success it uses the first entry, renders
        // it, copies it into global state and replaces the stored profile, so the database holds
        // just this one. Any exception while parsing or saving is caught and ignored, which leaves
        // the screen as it was.
        String url = Util.getUrl("m_member.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(String response) {
                        //解析Json
                        try {
                            SettingBean sbean = JsonUtil.getSettingList(response).get(0);
                            if (sbean != null) {
                                bean = sbean;
                                bean.setAccess_token(Variable.SETTING_USER_TOKEN);

                                //刷新认证状态
                                Variable.IDENTITY_VERIFICATION_ISVERIFY = bean.getIsVerify();
                                //数据渲染到view中
                                showData2View(bean);

                                //数据存储到内存中
                                InitUtil.setVariableDate(bean);

                                //存入数据库
                                fdb.deleteByWhere(SettingBean.class, null);
                                fdb.save(bean);
                            }
                        } catch (Exception e) {
                        }
                    }
                }, new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        // The toast tells "no connection" apart from other request errors, then
                        // the stored profile is shown instead.
                        if (!Util.isConnected()) {
                            showToast(getResources().getString(R.string.no_connection));
                        } else {
                            showToast(getResources().getString(R.string.error_connection));
                        }
                        getUserFromDB();//本地数据库读取用户信息
                    }
                }
        );
    }

    private void getUserFromDB() {
        // Offline fallback: loads the stored profile whose access_token matches the current token
        // and shows the first match; with no match the screen is left unchanged.
        List<SettingBean> list = fdb.findAllByWhere(SettingBean.class, "access_token='" + Variable.SETTING_USER_TOKEN + "'");
        if (list != null && list.size() > 0) {
            SettingBean sbean = list.get(0);
            if (sbean != null) {
                bean = sbean;

                showData2View(bean);
            }
        }
    }

    private void showData2View(SettingBean settingBean) {
        //个人手机号
        Variable.SETTING_USER_MOBILE = bean.getPhone();

        // 首页标题呢称
        if (!TextUtils.isEmpty(bean.getNick_name())) {
            user_center_name_tv.setText(bean.getNick_name());
        }
        //积分
        if (!TextUtils.isEmpty(bean.getCredit1())) {
            userJiFen = bean.getCredit1();
            user_center_jifen_tv.setText("积分：" + userJiFen);
        }
        //级别
        if (!TextUtils.isEmpty(bean.getDigitalname())) {
            user_center_level_tv.setText("等级：" + bean.getDigitalname());
        }
        //是否签到
        if (!TextUtils.isEmpty(bean.getIsSign())) {
            try {
                // Text that is not a number counts as 0, so "1" shows the checked-in label and
                // icon, while "" is skipped by the check above and "x" shows the check-in prompt.
                isSign = Integer.valueOf(bean.getIsSign());
            } catch (Exception e) {
                isSign = 0;
            }
            if (isSign == 0) {
                user_center_check_tv.setText("签到");
                initCheckText(false);
            } else {
                user_center_check_tv.setText("已签到");
                initCheckText(true);
            }
        }
        //头像
        if (!TextUtils.isEmpty(bean.getAvatar())) {
            ImageLoaderUtil.loadingImg(mContext, bean.getAvatar(), user_center_head_img, R.drawable.user_icon_login_avatar_default, Util.toDip(78), Util.toDip(78));
        }
        //显示评论数,为了显示新评论
        commentNum = ConvertUtils.toInt(bean.getComment_num());
        if (mMineAdapter != null) {
            mMineAdapter.setCommentNum(commentNum);
            mMineAdapter.notifyDataSetChanged();
        }
    }

    private void initCheckText(boolean isShow) {
        if (isShow) {
            Drawable drawable = getResources().getDrawable(R.drawable.checkin_icon);
            // setCompoundDrawables only draws a drawable whose bounds have been set, so it gets a
            // 16dp square first.
            drawable.setBounds(0, 0, Util.dip2px(16), Util.dip2px(16));
            user_center_check_tv.setCompoundDrawables(drawable, null, null, null);
        } else {
            user_center_check_tv.setCompoundDrawables(null, null, null, null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Opens AboutActivity with JIFEN_QA set to 2, using the host activity's bottom-to-top
            // transition, which requires mContext to be a BaseActivity.
            case R.id.user_level_layout: {
                Intent levelIntent = new Intent(mContext, AboutActivity.class);
                levelIntent.putExtra("JIFEN_QA", 2);
                ((BaseActivity) mContext).startActivityB2T(levelIntent);
                break;
            }

            case R.id.user_center_check_tv: {
                // After a check-in the profile is fetched again, so the label, icon and points
                // come from the server.
                mMineUtil.goCheckIn(isSign , user_center_check_tv , new MineUtil.CheckInActionListener() {
                    @Override
                    public void checkInAction() {
                        getUserInfo();
                    }
                });

                break;
            }

            case R.id.user_center_exit_btn: {
                // After logout onResume runs again, so the header, buttons and grid follow
                // whatever token is set at that point.
                mMineUtil.goLoginOut(bean, new MineUtil.LoginOutExtraActionListener() {
                    @Override
                    public void loginOutExtraAction() {
                        onResume();
                    }
                });
                break;
            }

            case R.id.user_center_head_img:
            case R.id.user_center_name_tv:
                mMineUtil.goUpdateInfo(bean);
                break;
        }
    }

    /**
     * Finishes every non-null activity in the static list; the list itself is left as it is.
     */
    public static void go2SettingFragment() {
        for (Activity activity : activityList) {
            if (activity != null) {
                activity.finish();
            }
        }
    }

    private void getMessageNum() {
        // Shows the message badge only when the server total is higher than the last stored total.
        // For example, stored 3 and total 5 saves 5, sets MSGCHECKED and READALL and shows the
        // badge, while a total of 2 changes nothing. A response that cannot be parsed leaves the
        // count at 0, which is ignored.
        String url = Util.getUrl("system_message_count.php?access_token=" + Variable.SETTING_USER_TOKEN, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                //解析为消息数目
                if (!TextUtils.isEmpty(response) && !response.contains("ErrorCode")) {
                    int msgnum = 0;

                    try {
                        msgnum = Integer.valueOf(JsonUtil.parseJsonBykey(new JSONArray(response).getJSONObject(0), "total"));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    int saveNum = mSharedPreferenceService.get("MSGNUM", 0);

                    if (msgnum != 0 && saveNum < msgnum) {
                        mSharedPreferenceService.put("MSGNUM", msgnum);
                        mSharedPreferenceService.put("MSGCHECKED", true);
                        mSharedPreferenceService.put("READALL", true);
                        msgLab.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, null);
    }

    /**
     * Builds the same URL, with the same three parameters, as the network load, because that URL
     * is the key under which the network load caches its response; the two must stay identical.
     */
    private void getMenuFrameRightWebContentDataFromDB() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
        map.put("version", Util.getVersionName(mContext));
        map.put("debug", Util.getDebug());

        String menuUrl = Util.getUrl("rmenu.php", map);
        DBListBean bean = (DBListBean) Util.find(fdb, DBListBean.class, menuUrl);
        if (bean != null && bean.getData() != null) {
            List<ModuleBean> list = AppJsonParse.parseModule(bean.getData());
            if (list != null && list.size() > 0) {
                adapterMenuFrameRightWebContent(list);
            }
        }
    }

    //获取右侧mine模块web 内容
    private void getMenuFrameRightWebContentDataFromNet() {
        Map<String, String> map = new HashMap<String, String>();
        map.put("version_code", String.valueOf(Util.getVersionCode(mContext)));
        map.put("version", Util.getVersionName(mContext));
        map.put("debug", Util.getDebug());

        // The mContext check skips responses that arrive when no context is set. Only a response
        // that parses to at least one module is cached and shown, so an empty or failed parse
        // keeps the current grid.
        final String menuUrl = Util.getUrl("rmenu.php", map);
        mDataRequestUtil.request(menuUrl, new DataRequestUtil.SuccessResponseListener() {
            @Override
            public void successResponse(String response) {
                if (mContext != null) {
                    List<ModuleBean> list = AppJsonParse.parseModule(response);
                    if (list != null && list.size() > 0) {
                        Util.save(fdb, DBListBean.class, response, menuUrl);
                        adapterMenuFrameRightWebContent(list);
                    }
                }
            }
        }, null);
    }

    @SuppressWarnings("unchecked")
    private void adapterMenuFrameRightWebContent(List<ModuleBean> list) {
        if (list != null && list.size() > 1) {
            if ((list.size() % grid_colunm) != 0) {
                int extraNum = (grid_colunm - (list.size() % grid_colunm));
                for (int i = 0; i < extraNum; i++) {
                    ModuleBean bean = new ModuleBean();
                    bean.setId("-1");
                    bean.setTitle("null");
                    list.add(bean);
                }
            }
            user_center_grid.setVisibility(View.VISIBLE);
            mMineAdapter.appentItem((ArrayList<ModuleBean>) list);
        }
    }


    @Override
    public void onScroll(int scrollY) {
        if (scrollY <= maxScrollDistance) {
            actionBarAlpha = (int) (255 * 1.0 * scrollY / maxScrollDistance);
            if (actionBarAlpha <= 5) {
                actionBarAlpha = 0;
            }
            user_center_topbar.getBackground().setAlpha(actionBarAlpha);
        }
    }
}
