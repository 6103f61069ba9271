/*
 * Shows a product's offer details taken from the starting intent and collects a quantity, name,
 * phone and, when flagged, an address and email to place an order with the server. onCreate reads
 * the extras first, then builds the views, wires the listeners and fills the screen, and sends the
 * user to log in when no user token is set. The action bar submit menu and the in-page button run
 * the same checks in the same order and, when all pass, call submitOrder. submitOrder builds a
 * query URL carrying the saved token and reads the reply as either a message array or an error
 * object. The login receiver registered in onCreate is unregistered in onDestroy.
 */
package com.zenbefen.android.wuxiwireless.huigou;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.JsonUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.user.LoginActivity;
import com.zenbefen.android.wuxiwireless.user.LoginUtil;
import com.zenbefen.android.wuxiwireless.webview.WebActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提交订单
 */
public class HuigouSubmitActivity extends BaseDetailActivity {
    /**
     * Product id sent as product_id in the order request; every field down to prod_url is copied
     * once from the intent extras in initData.
     */
    private String id;
    private String title;
    private String start_time;
    private String end_time;
    private String sales;
    private String market_price;
    private String preferential_price;
    private String freight;
    /**
     * Flag string: "1" makes the address required on submit, and "0" hides the address row in
     * setData.
     */
    private String need_address;
    /**
     * Same flag rules as need_address, applied to the email row and to the email checks.
     */
    private String need_email;
    /**
     * Stock count as text; it is shown in setData and parsed as an int to cap the ordered
     * quantity.
     */
    private String amount;
    /**
     * When non-empty, the page opened in WebActivity three seconds after a successful order, after
     * which this screen finishes.
     */
    private String prod_url;
    private TextView mTitle;
    private TextView mTime;
    private TextView mSales;
    private TextView mMarketPrice;
    private TextView mFreight;
    private TextView mPreferentialPrice;
    private TextView mAmount;
    private ImageView mAddBtn;
    private ImageView mReduceBtn;
    private EditText mNumInput;
    private TextView mSubmitBtn2;
    private EditText mNameInput;
    private EditText mTelInput;
    private EditText mAddressInput;
    private EditText mEmailInput;
    private FrameLayout mNameInputLayout;
    private FrameLayout mTelInputLayout;
    private FrameLayout mAddressInputLayout;
    private FrameLayout mEmailInputLayout;
    private LinearLayout mAddressLayout;
    private LinearLayout mEmailLayout;

    /**
     * Per-order quantity cap as text; empty or "0" means no cap is checked.
     */
    private String id_limit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Extras are read before super.onCreate, so the fields are already set when the base class
        // setup runs.
        initData();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.huigou_submit, false);
        initBaseViews();
        getViews();
        setListeners();
        setData();

        // Registered here and unregistered in onDestroy, so each screen instance holds exactly one
        // registration.
        LoginUtil.getInstance().registerReceiver(mContext);
        /* 判断是否登录 */
        if (TextUtils.isEmpty(Variable.SETTING_USER_TOKEN))
        {
            showToast("您尚未登录，请先登录");
            Intent it = new Intent(this, LoginActivity.class);
            startActivity(it);
            LoginUtil.getInstance().goLogin(mContext, null);
        }
    }

    /**
     * Any extra that is missing leaves its field null; the view code and the TextUtils checks take
     * null without failing.
     */
    private void initData() {
        Intent intent = getIntent();
        id = intent.getStringExtra("id");
        title = intent.getStringExtra("title");
        start_time = intent.getStringExtra("start_time");
        end_time = intent.getStringExtra("end_time");
        sales = intent.getStringExtra("sales");
        market_price = intent.getStringExtra("market_price");
        preferential_price = intent.getStringExtra("preferential_price");
        freight = intent.getStringExtra("freight");
        need_address = intent.getStringExtra("need_address");
        need_email = intent.getStringExtra("need_email");
        amount = intent.getStringExtra("amount");
        prod_url = intent.getStringExtra("prod_url");
        id_limit = intent.getStringExtra("id_limit");

    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        setTitle("提交订单");
        // Submit menu handler: its checks match the in-page button's, and it also moves focus to
        // the name box when the name is empty.
        actionBar.addSubmitMenu(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交订单
                String name = mNameInput.getText().toString();
                String tel = mTelInput.getText().toString();
                String address = mAddressInput.getText().toString();
                String email = mEmailInput.getText().toString();
                // Checks run in a fixed order and stop at the first failure, so only one toast is
                // shown per tap.
                if (TextUtils.isEmpty(name))
                {
                    showToast("请输入姓名");
                    mNameInput.requestFocus();
                } else if (TextUtils.isEmpty(tel))
                {
                    showToast("请输入电话");
                } else if (!checkPhone(tel))
                {
                    showToast("输入的电话无效，请输入正确的电话");
                } else if (TextUtils.equals(need_address, "1")
                        && TextUtils.isEmpty(address))
                {
                    showToast("请输入地址");

                } else if (TextUtils.equals(need_email, "1")
                        && TextUtils.isEmpty(email))
                {
                    showToast("请输入邮箱");
                } else if (TextUtils.equals(need_email, "1")
                        && !checkEmail(email))
                {
                    showToast("输入的邮箱无效，请输入正确的邮箱");
                } else
                {
                    // The quantity field is parsed as an int here, text that is not a number reads
                    // as 0; the add and reduce buttons keep it at 1 or more.
                    int num = parseNum();
                    // Example: with id_limit "5" and amount "10", a quantity of 6 fails the cap
                    // check, while 5 passes both checks and is submitted.
                    if (num < 1)
                    {
                        showToast("订单数不能为零");
                    } else if (!TextUtils.isEmpty(id_limit) && !TextUtils.equals(id_limit, "0") && num > Integer.parseInt(id_limit))
                    {
                        showToast("您最多只能订购" + id_limit + "件商品");
                    }
                    else if (num > Integer.parseInt(amount))
                    {
                        showToast("您提交的订单数已超过库存数量");
                    } else
                    {
                        // The loading state is switched off again in both the success and the
                        // error listener of submitOrder.
                        actionBar.setSubmitMenuLoading(true);
                        submitOrder(id, num + "", name, tel, address, email);
                    }
                }
            }
        });
    }

    public void getViews() {
        mTitle = (TextView) findViewById(R.id.huigou_submit_title);
        mTime = (TextView) findViewById(R.id.huigou_submit_time);
        mSales = (TextView) findViewById(R.id.huigou_submit_sales);
        mMarketPrice = (TextView) findViewById(R.id.huigou_submit_market_price);
        mFreight = (TextView) findViewById(R.id.huigou_submit_freight);
        mPreferentialPrice = (TextView) findViewById(R.id.huigou_submit_preferential_price);
        mAmount = (TextView) findViewById(R.id.huigou_submit_amount);
        mSubmitBtn2 = (TextView) findViewById(R.id.huigou_submit_btn);
        mAddBtn = (ImageView) findViewById(R.id.huigou_submit_add_btn);
        mReduceBtn = (ImageView) findViewById(R.id.huigou_submit_reduce_btn);
        mNumInput = (EditText) findViewById(R.id.huigou_submit_num_input);
        mNameInput = (EditText) findViewById(R.id.huigou_submit_name_input);
        mTelInput = (EditText) findViewById(R.id.huigou_submit_tel_input);
        mAddressInput = (EditText) findViewById(R.id.huigou_submit_address_input);
        mEmailInput = (EditText) findViewById(R.id.huigou_submit_email_input);
        mNameInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_name_input_layout);
        mTelInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_tel_input_layout);
        mAddressInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_address_input_layout);
        mEmailInputLayout = (FrameLayout) findViewById(R.id.huigou_submit_email_input_layout);
        mAddressLayout = (LinearLayout) findViewById(R.id.huigou_submit_address_layout);
        mEmailLayout = (LinearLayout) findViewById(R.id.huigou_submit_email_layout);
    }

    /**
     * Quantity buttons, the in-page submit button and the focus highlights for the four text boxes
     * are wired here.
     */
    public void setListeners() {
        mAddBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty or non-numeric box reads as 0, so tapping add turns it into 1.
                int num = parseNum();
                num++;
                mNumInput.setText(num + "");
            }
        });
        mReduceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int num = parseNum();
                num--;
                // Clamped so reducing never goes below 1; from 1 it stays at 1, and non-numeric
                // text also becomes 1.
                if (num < 1)
                {
                    num = 1;
                }
                mNumInput.setText(num + "");
            }
        });
        // In-page submit button: same validation as the action bar menu, without moving focus, and
        // with a slightly different limit message.
        mSubmitBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 提交订单
                String name = mNameInput.getText().toString();
                String tel = mTelInput.getText().toString();
                String address = mAddressInput.getText().toString();
                String email = mEmailInput.getText().toString();
                if (TextUtils.isEmpty(name))
                {
                    showToast("请输入姓名");
                } else if (TextUtils.isEmpty(tel))
                {
                    showToast("请输入电话");
                } else if (!checkPhone(tel))
                {
                    showToast("输入的电话无效，请输入正确的电话");
                } else if (TextUtils.equals(need_address, "1")
                        && TextUtils.isEmpty(address))
                {
                    showToast("请输入地址");

                } else if (TextUtils.equals(need_email, "1")
                        && TextUtils.isEmpty(email))
                {
                    showToast("请输入邮箱");
                } else if (TextUtils.equals(need_email, "1")
                        && !checkEmail(email))
                {
                    showToast("输入的邮箱无效，请输入正确的邮箱");
                } else
                {
                    int num = parseNum();
                    if (num < 1)
                    {
                        showToast("订单数不能为零");
                    } else if (!TextUtils.isEmpty(id_limit) && !TextUtils.equals(id_limit, "0") && num > Integer.parseInt(id_limit))
                    {
                        showToast("您一次最多只能订购" + id_limit + "件商品");
                    }
                    else if (num > Integer.parseInt(amount))
                    {
                        showToast("您提交的订单数已超过库存数量");
                    } else
                    {
                        actionBar.setSubmitMenuLoading(true);
                        submitOrder(id, num + "", name, tel, address, email);
                    }
                }
            }
        });

        mNameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // The frame around the focused box gets the blue border; resource 0 clears the
                // background when focus leaves.
                if (hasFocus)
                {
                    mNameInputLayout
                            .setBackgroundResource(R.drawable.blue_border);
                } else
                {
                    mNameInputLayout.setBackgroundResource(0);
                }
            }
        });
        mTelInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    mTelInputLayout
                            .setBackgroundResource(R.drawable.blue_border);
                } else
                {
                    mTelInputLayout.setBackgroundResource(0);
                }
            }
        });
        mAddressInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    mAddressInputLayout
                            .setBackgroundResource(R.drawable.blue_border);
                } else
                {
                    mAddressInputLayout.setBackgroundResource(0);
                }
            }
        });
        mEmailInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus)
                {
                    mEmailInputLayout
                            .setBackgroundResource(R.drawable.blue_border);
                } else
                {
                    mEmailInputLayout.setBackgroundResource(0);
                }
            }
        });

    }

    private void setData() {
        mTitle.setText(title);
        StringBuilder sb = new StringBuilder();
        // Builds HTML so the label is drawn grey and the "start~end" range blue, for example
        // "10:00~12:00" after the label.
        sb.append("<font color='#999999'>").append("优惠时间：").append("</font>")
                .append("<font color='#23AEE6'>")
                .append(start_time + "~" + end_time).append("</font>");
        mTime.setText(Html.fromHtml(sb.toString()));
        mSales.setText("已售：" + sales);
        mMarketPrice.setText("市场价：" + market_price);
        // The market price is drawn struck through, next to the preferential price shown below.
        mMarketPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        mFreight.setText("运费：" + freight);


        mPreferentialPrice.setText("优惠价：" + preferential_price);
        mAmount.setText("数量：" + amount);
        // A row is hidden only for the exact value "0"; null or any other value keeps it visible.
        if (TextUtils.equals(need_address, "0"))
        {
            mAddressLayout.setVisibility(View.GONE);
        } else
        {
            mAddressLayout.setVisibility(View.VISIBLE);
        }
        if (TextUtils.equals(need_email, "0"))
        {
            mEmailLayout.setVisibility(View.GONE);
        } else
        {
            mEmailLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 提交订单
     */
    private void submitOrder(String id, String num, String name, String tel,
                             String address, String email) {
        String url = null;
        try
        {
            // Every value except the product id is UTF-8 URL-encoded; the quantity travels as
            // text, for example "3".
            url = Util.getUrl("order_create.php?product_id=" + id
                    + "&product_num=" + URLEncoder.encode(num, "utf-8")
                    + "&custom_name=" + URLEncoder.encode(name, "utf-8")
                    + "&phone=" + URLEncoder.encode(tel, "utf-8") + "&address="
                    + URLEncoder.encode(address, "utf-8") + "&email="
                    + URLEncoder.encode(email, "utf-8") + "&access_token="
                    + URLEncoder.encode(Variable.SETTING_USER_TOKEN, "utf-8"), null);
        } catch (UnsupportedEncodingException e)
        {
        }
        // When offline, this toast is shown and the request is still issued; the error listener
        // then stays quiet because it only toasts while connected.
        if (!Util.isConnected())
        {
            showToast(R.string.no_connection);
        }
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {
                    @Override
                    public void successResponse(final String t) {
                        Log.d("wuxi", "t = " + t);
                        actionBar.setSubmitMenuLoading(false);

                        // An empty body is treated as a failure; a non-empty body is examined for
                        // two markers, each checked on its own.
                        if (!TextUtils.isEmpty(t))
                        {
                            // A success reply is a JSON array whose first object holds show_text,
                            // which is shown for 3000 ms.
                            if (t.contains("show_text"))
                            {
                                try
                                {
                                    JSONArray array = new JSONArray(t);
                                    JSONObject obj = array.getJSONObject(0);
                                    showToast(JsonUtil.parseJsonBykey(obj, "show_text"), 3000);
                                    if (!TextUtils.isEmpty(prod_url))
                                    {
                                        // Waits 3000 ms, the same as the toast length, before
                                        // opening the product page and closing this screen.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                Intent intent = new Intent(HuigouSubmitActivity.this, WebActivity.class);
                                                intent.putExtra("url", prod_url);
                                                intent.putExtra("title", "淘宝预订");
                                                startActivity(intent);
                                                finish();
                                            }
                                        }, 3000);
                                    }
                                } catch (Exception e)
                                {
                                    showToast("提交订单失败", 3000);
                                }
                            }
                            // An error reply is a single JSON object. A body holding both markers
                            // runs both branches, and a body holding neither shows nothing.
                            if (t.contains("ErrorCode"))
                            {
                                try
                                {
                                    JSONObject obj = new JSONObject(t);
                                    // ErrorText is used unless it is empty or the literal text
                                    // "null"; otherwise the raw ErrorCode is shown.
                                    if (!TextUtils.isEmpty(JsonUtil.parseJsonBykey(obj, "ErrorText"))
                                            && !TextUtils.equals(JsonUtil.parseJsonBykey(obj, "ErrorText"), "null"))
                                    {
                                        showToast(JsonUtil.parseJsonBykey(obj, "ErrorText"), 3000);
                                    }
                                    else
                                    {
                                        showToast(JsonUtil.parseJsonBykey(obj, "ErrorCode"), 3000);
                                    }
                                } catch (Exception e)
                                {
                                    showToast("提交订单失败", 3000);
                                }
                            }
                        } else
                        {
                            showToast("提交订单失败", 3000);
                        }
                    }
                },
                new DataRequestUtil.ErrorResponseListener() {
                    @Override
                    public void errorResponse(String error) {
                        actionBar.setSubmitMenuLoading(false);
                        // The failure toast is only shown while connected.
                        if (Util.isConnected())
                        {
                            showToast("提交订单失败", 3000);
                        }
                    }
                }
        );

    }

    /**
     * Reads the quantity box as an int; used by the buttons and by both submit paths.
     */
    private int parseNum() {
        try
        {
            return Integer.parseInt(mNumInput.getText().toString());
        } catch (NumberFormatException e)
        {
            return 0;
        }
    }

    /**
     * 邮箱验证
     */
    private boolean checkEmail(String email) {
        boolean flag = false;
        try
        {
            // The pattern is compiled on each call; matches() checks the whole string, not a
            // substring.
            String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();
        } catch (Exception e)
        {
            flag = false;
        }
        return flag;
    }

    /**
     * 手机号和电话号
     */
    private boolean checkPhone(String phone) {
        // Accepts either "1" followed by ten digits, such as "12345678901", or a 7–8 digit number
        // with an optional "+" code of 2–4 digits, an optional area code that may be in
        // parentheses, and an optional dash.
        boolean flag = false;
        try
        {
            // With matches(), the whole input must fit one branch. For example, "(0510)-1234567"
            // fits the second branch and "123456" is too short for either.
            String check = "1([\\d]{10})|((\\+[0-9]{2,4})?\\(?[0-9]+\\)?-?)?[0-9]{7,8}";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(phone);
            flag = matcher.matches();
        } catch (Exception e)
        {
            flag = false;
        }
        return flag;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made in onCreate.
        LoginUtil.getInstance().unregisterReceiver(mContext);
    }
}
