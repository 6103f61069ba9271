/*
 * Activity screen for adding, editing or deleting one patient's hospital card. Intent extras seed
 * the fields; the view fields are bound by Injection.init; the shown name, phone and card number
 * come from those extras. A hospital list fetched from hospital_list.php fills hospitals, which
 * sets the label for an existing hospital_id and feeds a chooser dialog that changes hospital_id.
 * The submit menu picks add or update by whether id is empty. Add, update and delete each append a
 * query string to an endpoint, send it through mDataRequestUtil and report the result by toast,
 * usually finishing on success.
 */
package com.zenbefen.android.wuxiwireless.hospital;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.BaseDetailActivity;
import com.zenbefen.android.library.basewx.bean.HospitalBean;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.HospitalJsonParse;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.InjectByName;
import com.zenbefen.android.wuxiwireless.utils.Injection;

import java.util.List;

/**
 * 就诊卡具体信息
 */
public class HospitalPatientCardDetailActivity extends BaseDetailActivity {

    /**
     * Filled by Injection.init(this) in onCreate; nothing sets these fields before that call, so
     * no code may touch them earlier.
     */
    @InjectByName
    private TextView patient_edit_delete_btn;
    @InjectByName
    private LinearLayout patient_edit_patient_card_info_container;
    @InjectByName
    private TextView patient_edit_name;
    @InjectByName
    private TextView patient_edit_phone;
    @InjectByName
    private LinearLayout patient_edit_patient_card_info_layout;
    @InjectByName
    private EditText patient_edit_card;
    @InjectByName
    private TextView patient_edit_hospital;

    /**
     * Seeded from intent extras; hospital_id and card_num are later overwritten by the dialog
     * choice and the edit text.
     */
    private String name;// 姓名
    private String cellphone;// 电话
    private String hospital_id;// 医院ID
    private String card_num;// 就诊卡号
    private String patient_id;// 就诊人ID
    /**
     * Card record id; empty means add mode (submit calls addCard, delete button hidden), otherwise
     * edit mode.
     */
    private String id;

    /**
     * Null until getHospitalData succeeds, then replaced on each successful fetch.
     */
    private List<HospitalBean> hospitals;
    /**
     * Rebuilt on every showSelector call; the dialog click listener reads this field.
     */
    private MyAdapter adapter;
    /**
     * Any non-empty value makes a successful add open HospitalReservationsActivity instead of
     * finishing.
     */
    private String from;// 来源
    private String id_card;// 身份证号
    /**
     * Each path ends with "?" so the parameter string is appended directly before Util.getUrl
     * builds the full URL.
     */
    private static final String addPatientCardUrl = "card_add.php?";// 新增就诊卡
    private static final String updatePatientCardUrl = "card_update.php?";// 更新就诊卡
    private static final String deletePatientCardUrl = "card_delete.php?";// 删除就诊卡
    private static final String getHospitalListUrl = "hospital_list.php?";// 获取医院列表

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate; an absent extra leaves the field null.
        id = getIntent().getStringExtra("id");
        name = getIntent().getStringExtra("name");
        cellphone = getIntent().getStringExtra("cellphone");
        hospital_id = getIntent().getStringExtra("hospital_id");
        card_num = getIntent().getStringExtra("card_num");
        patient_id = getIntent().getStringExtra("patient_id");
        from = getIntent().getStringExtra("from");
        id_card = getIntent().getStringExtra("id_card");

        super.onCreate(savedInstanceState);
        setContentView(R.layout.hospital_patient_card_detail, false);

        initBaseViews();
        // Must run before setListeners and the setText calls below, since both dereference
        // injected views.
        Injection.init(this);

        setListeners();

        patient_edit_name.setText(name);
        patient_edit_phone.setText(cellphone);
        // The card field is pre-filled only when a non-empty number was passed.
        if (!Util.isEmpty(card_num)) {
            patient_edit_card.setText(card_num);
        }

        // The hospital label is resolved only when an existing hospital_id is passed; otherwise it
        // stays as laid out until the user taps it.
        if (!TextUtils.isEmpty(hospital_id)) {
            getHospitalData();
        }
        // Same empty-id test as the submit menu; add mode hides delete because there is no record
        // to remove.
        if (Util.isEmpty(id)) {
            setTitle("添加就诊卡");
            patient_edit_delete_btn.setVisibility(View.GONE);
        } else {
            setTitle("编辑就诊卡");
        }
    }

    @Override
    public void initActionBar() {
        super.initActionBar();
        // The submit action re-checks id at click time, so the mode always matches the title set
        // in onCreate.
        actionBar.addSubmitMenu(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Util.isEmpty(id)) {// 新增
                    addCard();
                } else {// 修改
                    updateCard();
                }
            }
        });
    }

    /**
     * 监听事件
     */
    public void setListeners() {
        // 删除就诊卡
        patient_edit_delete_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // deleteCard runs only from the positive button; its request is asynchronous, so
                // the dialog is dismissed before any response arrives.
                CustomAlert.showAlert(HospitalPatientCardDetailActivity.this,
                        "是否删除该就诊人信息？", "警告", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                deleteCard();

                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
            }
        });

        patient_edit_hospital.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With a list loaded the chooser opens at once; otherwise a fetch starts, and that
                // fetch opens the chooser itself only when hospital_id is still empty, so with a
                // preset id the user must tap again.
                if (hospitals != null && hospitals.size() > 0) {
                    showSelector();
                } else {
                    getHospitalData();
                }
            }
        });
    }

    /**
     * 添加就诊卡
     */
    private void addCard() {
        // Read fresh at submit time and trimmed, so surrounding spaces never reach the request.
        card_num = patient_edit_card.getText().toString().trim();

        if (Util.isEmpty(card_num)) {
            showToast("就诊卡号不能为空");
        } else if (Util.isEmpty(hospital_id)) {
            showToast("医院不能为空");
        } else {
            // Example: patient_id "7", hospital_id "3", card "A1" gives
            // "card_add.php?patient_id=7&hospital_id=3&card_num=A1" before Util.getUrl.
            String str = "patient_id=" + patient_id + "&hospital_id=" + hospital_id + "&card_num=" + card_num;
            String url = Util.getUrl(addPatientCardUrl + str, null);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (Util.isValidData(response)) {

                        showToast("添加成功");

                        // This path does not call finish, so this screen stays below the
                        // reservations screen; the patient id, id card and name are passed on.
                        if (!TextUtils.isEmpty(from)) {
                            Intent intent = new Intent(HospitalPatientCardDetailActivity.this,
                                    HospitalReservationsActivity.class);
                            intent.putExtra("patient_id", patient_id);
                            intent.putExtra("id_card", id_card);
                            intent.putExtra("name", name);
                            startActivity(intent);
                        } else {
                            finish();
                        }
                    } else {
                        showToast("添加失败");
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    // The failure toast is always shown; the connection message follows only when
                    // Util.isConnected() returns true.
                    showToast("添加失败");
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }

    }

    /**
     * 删除就诊卡
     */
    private void deleteCard() {
        // Only the record id is sent; the delete button is hidden in add mode, so id is non-empty
        // when this is reached from that button.
        String str = "id=" + id;
        String url = Util.getUrl(deletePatientCardUrl + str, null);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (Util.isValidData(response)) {

                    showToast("删除成功");
                    finish();
                } else {
                    showToast("删除失败");
                }
            }
        }, new DataRequestUtil.ErrorResponseListener() {

            @Override
            public void errorResponse(String error) {
                showToast("删除失败");
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }
            }
        });
    }

    /**
     * 更新就诊卡
     */
    private void updateCard() {
        card_num = patient_edit_card.getText().toString().trim();
        if (Util.isEmpty(card_num)) {
            showToast("就诊卡号不能为空");
        } else if (Util.isEmpty(hospital_id)) {
            showToast("医院不能为空");
        } else {
            // Same fields as add plus id, which tells the server which record to change.
            String str = "patient_id=" + patient_id + "&hospital_id=" + hospital_id + "&card_num=" + card_num + "&id="
                    + id;
            String url = Util.getUrl(updatePatientCardUrl + str, null);
            mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

                @Override
                public void successResponse(String response) {
                    if (Util.isValidData(response)) {

                        showToast("编辑成功");

                        // Returns to the previous screen only after the server response passes
                        // Util.isValidData; on failure the form stays open for another try.
                        finish();
                    } else {
                        showToast("编辑失败");
                    }
                }
            }, new DataRequestUtil.ErrorResponseListener() {

                @Override
                public void errorResponse(String error) {
                    showToast("编辑失败");
                    if (Util.isConnected()) {
                        showToast(R.string.error_connection);
                    }
                }
            });
        }

    }

    /**
     * 获取医院列表
     */
    private void getHospitalData() {
        String str;
        // A single request with count=1000; no paging is done, so the dialog shows whatever this
        // one response holds.
        str = "count=1000";
        String url = Util.getUrl(getHospitalListUrl + str, null);

        Log.d("wuxi", "url = " + url);
        mDataRequestUtil.request(url, new DataRequestUtil.SuccessResponseListener() {

            @Override
            public void successResponse(String response) {
                if (Util.isValidData(response)) {

                    // The loop does not stop at a match, so with duplicate ids the last matching
                    // name wins; with no match the label is left unchanged.
                    hospitals = HospitalJsonParse.getHospitalList(response);
                    for (HospitalBean hosBean : hospitals) {
                        if (hosBean.getHospital_id().equals(hospital_id)) {
                            patient_edit_hospital.setText(hosBean.getName());
                        }
                    }

                    // Auto-opens the chooser only when no hospital is chosen yet, the case where
                    // the fetch was started by a tap in add mode.
                    if (TextUtils.isEmpty(hospital_id)) {
                        showSelector();
                    }
                }
            }

        }, new DataRequestUtil.ErrorResponseListener() {
            @Override
            public void errorResponse(String error) {
                // Apart from this optional connection message, a failed fetch is silent and
                // hospitals keeps its previous value.
                if (Util.isConnected()) {
                    showToast(R.string.error_connection);
                }

            }
        });
    }

    /**
     * 弹出对话框
     */
    private void showSelector() {
        // The dialog's which index is a position in hospitals, read back through adapter.getItem.
        adapter = new MyAdapter(hospitals);
        if (adapter != null) {
            new AlertDialog.Builder(this).setTitle("选择医院")
                    .setAdapter(adapter, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            HospitalBean bean = (HospitalBean) adapter.getItem(which);
                            patient_edit_hospital.setText(bean.getName());
                            // Only local state changes here; the new hospital_id is sent by
                            // addCard or updateCard on the next submit.
                            hospital_id = bean.getHospital_id();
                            dialog.dismiss();
                        }
                    }).create().show();
        }
    }

    /**
     * 对话框适配器
     */
    private class MyAdapter extends BaseAdapter {
        private List<HospitalBean> list;

        public MyAdapter(List<HospitalBean> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            // A null list yields zero rows instead of throwing.
            return list == null ? 0 : list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            // All ids are 0; the dialog selects by position, so ids are never used to tell rows
            // apart.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built on every call and convertView is ignored; the row is horizontal
            // with 10dp padding on each side.
            LinearLayout contener = new LinearLayout(HospitalPatientCardDetailActivity.this);
            contener.setOrientation(LinearLayout.HORIZONTAL);
            contener.setPadding(Util.dip2px(mContext, 10), Util.dip2px(mContext, 10), Util.dip2px(mContext, 10),
                    Util.dip2px(mContext, 10));
            TextView txtName = new TextView(HospitalPatientCardDetailActivity.this);
            txtName.setTextColor(Color.parseColor("#333333"));
            txtName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            // Width 0 with weight 1 makes the name stretch across the whole row.
            LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(0,
                    LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            contener.addView(txtName, params2);
            HospitalBean bean = list.get(position);
            txtName.setText(bean.getName());
            return contener;
        }

    }
}
