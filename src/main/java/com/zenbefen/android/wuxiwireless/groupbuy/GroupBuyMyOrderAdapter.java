/*
 * Binds a list of group-buy order beans to list rows, each showing the goods image, title,
 * quantity, total price, a status label and an action button. Rows are recycled through a holder
 * kept in the view's tag. Image and row sizes come from the screen width in Variable.WIDTH.
 * Tapping a row opens the order detail, and tapping the button runs the bean's operation. A
 * successful favorite toggle posts a message with what 1 and the status name to the constructor's
 * handler, so the owner can reload.
 */
package com.zenbefen.android.wuxiwireless.groupbuy;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.library.basewx.bean.GroupBuyGoodsBean;
import com.zenbefen.android.library.basewx.bean.GroupBuyOrderResBean;
import com.zenbefen.android.library.basewx.common.Variable;
import com.zenbefen.android.library.basewx.utils.ConvertUtils;
import com.zenbefen.android.library.basewx.utils.Util;
import com.zenbefen.android.wuxiwireless.R;
import com.zenbefen.android.wuxiwireless.groupbuy.util.GroupBuyApi;

import java.util.ArrayList;
import java.util.Map;

public class GroupBuyMyOrderAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Sent back as msg.obj after a favorite toggle, so the receiving handler can tell which list
     * to refresh.
     */
    private String statueName;
    /**
     * The constructor replaces this with the caller's list, which may be null; appendData calls
     * addAll on it, so it must be non-null before appending.
     */
    private ArrayList<GroupBuyOrderResBean> items = new ArrayList<GroupBuyOrderResBean>();
    /**
     * Accent color shared by the status label and the action button.
     */
    private int bntColor = Color.parseColor("#23AEE6");
    /**
     * Receives the refresh message from handelFavor, so it must be non-null whenever a favorite
     * toggle can succeed.
     */
    private Handler flashHandler;
    protected Map<String, String> api_data;

    public GroupBuyMyOrderAdapter(Context context, String statueName, ArrayList<GroupBuyOrderResBean> data, Handler flashHandler) {
        this.mContext = context;
        this.statueName = statueName;
        this.items = data;
        this.flashHandler = flashHandler;
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so the list view draws nothing.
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

    /**
     * Adds a page of orders to the end and redraws. The constructor stored the caller's list
     * itself, so the caller sees these additions too.
     */
    public void appendData(ArrayList<GroupBuyOrderResBean> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Only a new row is inflated and sized. A recycled row takes its holder from the tag, and
        // the sizes set here stay with that view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.groupbuy_order_my_item_layout, null);
            holder.item_layout = (RelativeLayout) convertView.findViewById(R.id.order_item_layout);

            holder.orderImg = (ImageView) convertView.findViewById(R.id.order_item_image);//0.3125 * Variable.WIDTH, 0.25 *Variable.WIDTH
            holder.orderTitle = (TextView) convertView.findViewById(R.id.order_item_title);
            holder.orderPrice = (TextView) convertView.findViewById(R.id.order_item_price);
            holder.orderNum = (TextView) convertView.findViewById(R.id.order_item_num);
            holder.orderStatue = (TextView) convertView.findViewById(R.id.order_statueTV);
            holder.orderDo = (TextView) convertView.findViewById(R.id.order_doGo);
            holder.order_right_layout = (RelativeLayout) convertView.findViewById(R.id.order_right_layout);
            // The image box is 0.3125 by 0.25 of the screen width, a 5:4 ratio; at a width of 720
            // px that gives 225 by 180.
            holder.orderImg.getLayoutParams().width = (int) (0.3125 * Variable.WIDTH);
            holder.orderImg.getLayoutParams().height = (int) (0.25 * Variable.WIDTH);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The right-hand column is set to the image height on every bind, so the text lines up
        // beside the picture.
        final RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) holder.order_right_layout.getLayoutParams();
        params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
        params.height = (int) (0.25 * Variable.WIDTH);
        // When the entry is null, all binding is skipped and the row is returned as it is.
        final GroupBuyOrderResBean bean = items.get(position);

        if (bean != null) {
            if (bean.getGoodsInfo() != null) {
                final GroupBuyGoodsBean goodsBean = bean.getGoodsInfo();
                // The size requested for the image matches the layout size given to the image view
                // above.
                GroupBuyApi.loadImage(mContext, goodsBean.getIndexpic(), holder.orderImg, (int) (0.3125 * Variable.WIDTH), (int) (0.25 * Variable.WIDTH), 0);
                holder.orderTitle.setText(goodsBean.getTitle());
                holder.orderNum.setText("数量: " + goodsBean.getGoods_num());
            }
            holder.orderPrice.setText("总价: ￥" + bean.getMoney());

            // Both widgets are styled with the accent color, and the action button also gets white
            // as its last color argument.
            GroupBuyApi.creatShapePress(3, false, holder.orderStatue, 0, bntColor, bntColor);
            GroupBuyApi.creatShapePress(3, true, holder.orderDo, bntColor, 0, Color.parseColor("#ffffff"));

            holder.orderStatue.setText(bean.getNotify_show());
            holder.orderStatue.setText(bean.getNotify_show());
            // The button is hidden only when the operation is "is_collect". Otherwise it shows
            // operation_show, even when the operation is empty.
            if (!Util.isEmpty(bean.getOperation()) && bean.getOperation().equals("is_collect")) {
                holder.orderDo.setVisibility(View.GONE);
            } else {
                holder.orderDo.setVisibility(View.VISIBLE);
                holder.orderDo.setText(bean.getOperation_show());
            }

            // Captures the favorite state at bind time and passes it to collectGoods; it is false
            // when goods info is missing.
            final boolean is_collect = bean.getGoodsInfo() != null && ConvertUtils.toBoolean(bean.getGoodsInfo().getIs_collect());

            holder.orderDo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The operation string picks the action: "is_collect" and "is_complete" toggle
                    // the favorite, "is_pay" starts payment, "is_comment" opens the comment page;
                    // any other value, or a bean with no goods info, does nothing.
                    if (!Util.isEmpty(bean.getOperation()) && bean.getGoodsInfo() != null) {

                        if (bean.getOperation().equals("is_collect") || bean.getOperation().equals("is_complete")) {
                            handelFavor(bean.getGoodsInfo().getId(), is_collect);
                        }
                        if (bean.getOperation().equals("is_pay")) {
                            GroupBuyApi.payOrder(mContext,bean.getGoodsInfo().getTitle(),bean.getMoney(),bean.getOrder_number());
                        }
                        if(bean.getOperation().equals("is_comment")){
                            GroupBuyApi.goPublishCommentDetail(mContext, bean.getOrder_number(), bean.getGoodsInfo().getTitle(), bean.getGoodsInfo().getId());
                        }

                    }
                }
            });

            // The whole row opens the order detail by order type and number, and this needs no
            // goods info.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    GroupBuyApi.goOrderDetail(mContext, bean.getOrder_type(), bean.getOrder_number());
                }
            });

        }
        return convertView;
    }

    /**
     * Asks GroupBuyApi to change the favorite state of goods id, given its current state. Only the
     * success callback is handled, so a failure sends no message.
     */
    private void handelFavor(String id, boolean colletced) {
        GroupBuyApi.collectGoods(mContext, id, colletced, new GroupBuyApi.CollectGoodsListener() {
            @Override
            public void success() {
                // The handler reads what 1 as the refresh request and the status name as the list
                // to reload.
                Message msg = new Message();
                msg.what = 1;
                msg.obj = statueName;
                flashHandler.sendMessage(msg);
            }
        });

    }

    /**
     * The holder is cached in the row's tag, so findViewById runs once per inflated view rather
     * than on every bind.
     */
    class ViewHolder {
        RelativeLayout item_layout;
        TextView orderTitle;
        TextView orderPrice;
        TextView orderNum;
        TextView orderTime;
        TextView orderStatue;
        TextView orderDo;
        ImageView orderImg;
        RelativeLayout order_right_layout;
    }
}
