/*
 * Holds the result of placing an order as plain mutable fields, with no logic between the getters
 * and setters. Money and score values are Strings, so callers parse them and must handle null. The
 * bean can pass through Java serialization only if its goods object's type is serializable.
 */
package com.zenbefen.android.library.basewx.bean;

import java.io.Serializable;

public class GroupBuyOrderResBean implements  Serializable{
    private String order_type;

    private String notify_show;

    private String operation_show;

    /**
     * Stored separately from operation_show; setting one never updates the other.
     */
    private String operation;

    private String order_number;

    /**
     * Money, score and score_money are three unrelated strings here. No code computes one from
     * another, so any rule linking them is left to callers.
     */
    private String money;

    private String score;

    private String score_money;

    private String create_time;

    /**
     * Held by reference; the getter returns this same object, so changes made through it affect
     * this bean.
     */
    private GroupBuyGoodsBean goodsInfo;

    public String getOrder_type() {
        return order_type;
    }

    public void setOrder_type(String order_type) {
        this.order_type = order_type;
    }

    public String getNotify_show() {
        return notify_show;
    }

    public void setNotify_show(String notify_show) {
        this.notify_show = notify_show;
    }

    public String getOperation_show() {
        return operation_show;
    }

    public void setOperation_show(String operation_show) {
        this.operation_show = operation_show;
    }

    public String getOperation() {
        return operation;
    }

    public void setOperation(String operation) {
        this.operation = operation;
    }

    public String getOrder_number() {
        return order_number;
    }

    public void setOrder_number(String order_number) {
        this.order_number = order_number;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public String getScore_money() {
        return score_money;
    }

    public void setScore_money(String score_money) {
        this.score_money = score_money;
    }

    public String getCreate_time() {
        return create_time;
    }

    public void setCreate_time(String create_time) {
        this.create_time = create_time;
    }

    public GroupBuyGoodsBean getGoodsInfo() {
        return goodsInfo;
    }

    public void setGoodsInfo(GroupBuyGoodsBean goodsInfo) {
        this.goodsInfo = goodsInfo;
    }
}
