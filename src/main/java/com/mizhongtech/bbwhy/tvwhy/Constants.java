/*
 * Holds the fixed price list that the pay flow charges from.
 */
package com.mizhongtech.bbwhy.tvwhy;

public class Constants {
    /** Prices in yuan; GxPay.startPay sends the first as the product's price. */
    public static final double[] wx_pay_price = {30.0};
}
