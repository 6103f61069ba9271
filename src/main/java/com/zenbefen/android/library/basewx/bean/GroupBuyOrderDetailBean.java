/*
 * Holds the details of one order as mutable fields with plain getters and setters. It carries a
 * nested goods object and a list of inner voucher entries, and no method does anything beyond
 * storing or returning a field. Every scalar value, including amounts, counts and times, is kept
 * as a String, so callers parse it themselves and must expect null for any field never set. The
 * class and its inner voucher type implement Serializable, so the whole order can be passed
 * through Java serialization, provided the goods object's type is serializable too.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class GroupBuyOrderDetailBean implements Serializable {
    /**
     * Each raw status field has a matching *_show field. Nothing here links the two, so setting
     * one leaves the other unchanged, and they can disagree if only one is updated.
     */
    private String order_number;
    private String order_status;
    private String pay_status;
    private String pay_time;
    private String real_money;
    private String order_time;
    private String pay_type_show;
    private String user_phone;
    private String is_comment;
    /**
     * The count is stored as text, so an arithmetic use needs a parse, and that parse fails on
     * null or on a non-numeric value.
     */
    private String goods_num;
    private String pay_status_show;
    private String order_status_show;
    private String is_comment_show;
    private String goods_id;
    /**
     * Stays null until setVoucherInfo is called, so readers should check for null before
     * iterating.
     */
    private ArrayList<GroupBuyVoucherNumber> voucherInfo;
    /**
     * Kept apart from voucherInfo: no code here derives it from the list's size, so a count of "3"
     * can sit beside a list of two entries.
     */
    private String vouchercount;
    private String send_status;
    private String send_status_show;
    /**
     * Stored independently of receive_addr further down; neither value is built from the other.
     */
    private String receive_addr_info ;
    private String total_money;
    private String receive_name;
    private String express_number;
    private String express_title;
    private String receive_addr;
    public String getExpress_title() {
        return express_title;
    }

    public void setExpress_title(String express_title) {
        this.express_title = express_title;
    }

    public String getSend_status() {
        return send_status;
    }

    public void setSend_status(String send_status) {
        this.send_status = send_status;
    }

    public String getTotal_money() {
        return total_money;
    }

    public void setTotal_money(String total_money) {
        this.total_money = total_money;
    }

    public String getReceive_name() {
        return receive_name;
    }

    public void setReceive_name(String receive_name) {
        this.receive_name = receive_name;
    }

    public String getExpress_number() {
        return express_number;
    }

    public void setExpress_number(String express_number) {
        this.express_number = express_number;
    }

    public String getSend_status_show() {
        return send_status_show;
    }

    public void setSend_status_show(String send_status_show) {
        this.send_status_show = send_status_show;
    }

    public String getReceive_addr() {
        return receive_addr;
    }

    public void setReceive_addr(String receive_addr) {
        this.receive_addr = receive_addr;
    }

    public String getReceive_addr_info() {
        return receive_addr_info;
    }

    public void setReceive_addr_info(String receive_addr_info) {
        this.receive_addr_info = receive_addr_info;
    }

    /**
     * An instance field like the rest, despite being declared after the accessors. Its type must
     * implement Serializable, or serializing this bean throws NotSerializableException.
     */
    private GroupBuyGoodsBean goodsInfo;
    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getOrder_status() {
        return order_status;
    }

    public void setOrder_status(String order_status) {
        this.order_status = order_status;
    }

    public String getPay_status() {
        return pay_status;
    }

    public void setPay_status(String pay_status) {
        this.pay_status = pay_status;
    }

    public String getPay_time() {
        return pay_time;
    }

    public void setPay_time(String pay_time) {
        this.pay_time = pay_time;
    }

    public String getReal_money() {
        return real_money;
    }

    public void setReal_money(String real_money) {
        this.real_money = real_money;
    }

    public String getOrder_time() {
        return order_time;
    }

    public void setOrder_time(String order_time) {
        this.order_time = order_time;
    }

    public String getPay_type_show() {
        return pay_type_show;
    }

    public void setPay_type_show(String pay_type_show) {
        this.pay_type_show = pay_type_show;
    }

    public String getUser_phone() {
        return user_phone;
    }

    public void setUser_phone(String user_phone) {
        this.user_phone = user_phone;
    }

    public String getIs_comment() {
        return is_comment;
    }

    public void setIs_comment(String is_comment) {
        this.is_comment = is_comment;
    }

    public String getGoods_num() {
        return goods_num;
    }

    public void setGoods_num(String goods_num) {
        this.goods_num = goods_num;
    }

    public String getPay_status_show() {
        return pay_status_show;
    }

    public void setPay_status_show(String pay_status_show) {
        this.pay_status_show = pay_status_show;
    }

    public String getOrder_status_show() {
        return order_status_show;
    }

    public void setOrder_status_show(String order_status_show) {
        this.order_status_show = order_status_show;
    }

    public String getIs_comment_show() {
        return is_comment_show;
    }

    public void setIs_comment_show(String is_comment_show) {
        this.is_comment_show = is_comment_show;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this bean's contents.
     */
    public ArrayList<GroupBuyVoucherNumber> getVoucherInfo() {
        return voucherInfo;
    }

    /**
     * Keeps the caller's list reference, so later changes the caller makes to that list also show
     * up here.
     */
    public void setVoucherInfo(ArrayList<GroupBuyVoucherNumber> voucherInfo) {
        this.voucherInfo = voucherInfo;
    }

    public String getVouchercount() {
        return vouchercount;
    }

    public void setVouchercount(String vouchercount) {
        this.vouchercount = vouchercount;
    }

    public String getGoods_id() {
        return goods_id;
    }

    public void setGoods_id(String goods_id) {
        this.goods_id = goods_id;
    }

    public GroupBuyGoodsBean getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GroupBuyGoodsBean goodsInfo) {
        this.goodsInfo = goodsInfo;
    }

    /**
     * As a non-static inner class, each voucher entry can only be created through an enclosing
     * GroupBuyOrderDetailBean instance. Java serialization of an entry also writes that enclosing
     * instance along with it.
     */
    public class GroupBuyVoucherNumber implements Serializable{
        /**
         * Stored per voucher and separate from the outer bean's goods_id. Nothing here checks that
         * the two match.
         */
        private String goods_id;
        private String voucher;
        private String status;
        private String status_show;

        public String getGoods_id() {
            return goods_id;
        }

        public void setGoods_id(String goods_id) {
            this.goods_id = goods_id;
        }

        public String getVoucher() {
            return voucher;
        }

        public void setVoucher(String voucher) {
            this.voucher = voucher;
        }

        public String getStatus() {
            return status;
        }

        public void setStatus(String status) {
            this.status = status;
        }

        public String getStatus_show() {
            return status_show;
        }

        public void setStatus_show(String status_show) {
            this.status_show = status_show;
        }
    }
}
