/*
 * The game fills an order through the setters. total_charge is a whole number of fen, so 6.48 yuan
 * is 648, and PayManager sends it to the server as the string "648".
 */
package com.oblalio.core.common.bean;

import java.io.Serializable;

/**
 * An order of the game; total_charge is in fen.
 */
public class PayInfo implements Serializable {
    private String order_id;
    private String product_name;
    private int total_charge;

    public String getOrder_id() { return order_id; }
    public void setOrder_id(String order_id) { this.order_id = order_id; }
    public String getProduct_name() { return product_name; }
    public void setProduct_name(String product_name) { this.product_name = product_name; }
    public int getTotal_charge() { return total_charge; }
    public void setTotal_charge(int total_charge) { this.total_charge = total_charge; }
}
