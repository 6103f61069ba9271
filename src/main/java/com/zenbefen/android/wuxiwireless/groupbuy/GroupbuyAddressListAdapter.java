/*
 * Lists a user's delivery addresses and lets each row be picked, edited or deleted. The list
 * object comes from the caller, and appendData and clearData change it in place. getView fills a
 * recycled ViewHolder, masks the phone number and marks the default address in red. It attaches
 * three handlers: the right-hand area opens the address editor, a tap returns the bean as the host
 * activity's result, and a long press asks to confirm deletion. deleteAddress sends the request
 * and, on a valid response, sends a message with what = 1 to the handler given at construction.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyAddressBean;
import com.zenbefen.android.library.basewx.component.CustomAlert;
import com.zenbefen.android.library.basewx.utils.DataRequestUtil;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.utils.ValidateHelper;

import java.util.ArrayList;

public class GroupbuyAddressListAdapter extends BaseAdapter {

	/**
	 * Replaced by the list passed to the constructor, so the caller and the adapter share one
	 * list.
	 */
	private ArrayList<GroupBuyAddressBean> items = new ArrayList<>();
	private Context mContext;
	/**
	 * Receives what = 1 after each successful deletion.
	 */
	private Handler flashHandler;

	public GroupbuyAddressListAdapter(Context mContext, ArrayList<GroupBuyAddressBean> items, Handler flashHandler) {
		this.mContext = mContext;
		this.items = items;
		this.flashHandler = flashHandler;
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
	
	public void appendData(ArrayList<GroupBuyAddressBean> data) {
		items.addAll(data);
		notifyDataSetChanged();
	}

	/**
	 * Empties the shared list, so the caller's reference sees no entries either.
	 */
	public void clearData() {
		items.clear();
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		if(convertView ==null){
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_address_list_item, null);
			holder.groupbuy_address_item_left = (RelativeLayout) convertView.findViewById(R.id.groupbuy_address_item_left);
			holder.groupbuy_address_item_right = (RelativeLayout) convertView.findViewById(R.id.groupbuy_address_item_right);
			holder.groupbuy_address_item_checkmark = (ImageView) convertView.findViewById(R.id.groupbuy_address_item_checkmark);
			holder.groupbuy_address_item_address_name = (TextView) convertView.findViewById(R.id.groupbuy_address_item_address_name);
			holder.groupbuy_address_item_address_phone = (TextView) convertView.findViewById(R.id.groupbuy_address_item_address_phone);
			holder.groupbuy_address_item_address_address = (TextView) convertView.findViewById(R.id.groupbuy_address_item_address_address);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}

		final GroupBuyAddressBean bean = items.get(position);
		Util.setText(bean.getConsignee_name(), holder.groupbuy_address_item_address_name);
		// Phone numbers longer than four characters keep the first three and the last four, with
		// four asterisks between them. For example, 13812345678 becomes 138****5678. Shorter or
		// empty values are shown unchanged.
		if (!Util.isEmpty(bean.getTelephone()) && bean.getTelephone().length() > 4) {
			try {
				String phone = bean.getTelephone().substring(0, 3)+"****"+
						bean.getTelephone().substring(bean.getTelephone().length()-4, bean.getTelephone().length());
				Util.setText(phone, holder.groupbuy_address_item_address_phone);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			Util.setText(bean.getTelephone(), holder.groupbuy_address_item_address_phone);
		}
		// Joins province, city, area and street with no separators.
		String address = bean.getProvince_text()+bean.getCity_text()+bean.getArea_text()+bean.getAddress();
		Util.setText(address, holder.groupbuy_address_item_address_address);
		// Only the exact string "1" marks the default address; null or any other value gives an
		// ordinary row. Both branches set the checkmark and both text colours because row views
		// are reused.
		if(bean.getIs_default() != null && bean.getIs_default().equals("1")){
			Util.setVisibility(holder.groupbuy_address_item_checkmark, View.VISIBLE);
			holder.groupbuy_address_item_address_name.setTextColor(Color.parseColor("#ff5252"));
			holder.groupbuy_address_item_address_phone.setTextColor(Color.parseColor("#ff5252"));
		}else{
			Util.setVisibility(holder.groupbuy_address_item_checkmark, View.GONE);
			holder.groupbuy_address_item_address_name.setTextColor(Color.parseColor("#333333"));
			holder.groupbuy_address_item_address_phone.setTextColor(Color.parseColor("#333333"));
		}
		
		// 编辑地址
		holder.groupbuy_address_item_right.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Opens GroupBuyCreatAddressActivity in edit mode with the whole bean, which
				// putExtra accepts only as a Serializable or Parcelable.
				Intent intent = new Intent(mContext, GroupBuyCreatAddressActivity.class);
				intent.putExtra("bean", bean);
				intent.putExtra("isModify", true);
				mContext.startActivity(intent);
			}
		});
		
		// 选择地址
		convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Returns the chosen bean with RESULT_OK and closes the list. mContext must be an
				// Activity for these casts to succeed.
				Intent intent = new Intent();
				intent.putExtra("bean", bean);
				((Activity)mContext).setResult(Activity.RESULT_OK, intent);
				((Activity)mContext).finish();
			}
		});
		
		// 删除地址
		convertView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				// Deletion is offered only while more than one address is listed. With a single
				// address the long press returns false and is not consumed, so the last address
				// can't be removed here.
				if (getCount() > 1) {
					CustomAlert.showAlert(mContext, null, "", "确认删除地址？", null, null, new CustomAlert.OnDialogClick() {

						@Override
						public void onOkListener(String content) {
							// Only the OK button deletes; the pre-click and cancel callbacks do
							// nothing.
							deleteAddress(bean.getId());
						}

						@Override
						public void onClickPreListener(EditText et) {
						}

						@Override
						public void onCancelListener(EditText et) {
						}
					}, true);
					return true;
				}
				return false;
			}
		});
		return convertView;
	}
	
	private void deleteAddress(String id) {
		// The id is appended to the query string as given, and Util.getUrl builds the request URL
		// from it.
		String url = Util.getUrl("deleteContactUser.php?&id="+id, null);
		DataRequestUtil.getInstance(mContext).request(url, new DataRequestUtil.SuccessResponseListener() {
			
			@Override
			public void successResponse(String response) {
				// The handler is messaged only when ValidateHelper accepts the response.
				if (ValidateHelper.isHogeValidData(mContext, response, false)) {
					// A fresh Message with what = 1 reports the deletion; this adapter's list is
					// not changed here.
					Message msg = new Message();
					msg.what = 1;
					flashHandler.sendMessage(msg);
				}
			}
		}, null);
	}

	
	class ViewHolder{
		RelativeLayout groupbuy_address_item_left;
		RelativeLayout groupbuy_address_item_right;
		ImageView groupbuy_address_item_checkmark;
		TextView groupbuy_address_item_address_name;
		TextView groupbuy_address_item_address_phone;
		TextView groupbuy_address_item_address_address;
	}
}
