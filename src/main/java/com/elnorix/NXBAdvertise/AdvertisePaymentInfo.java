/*
 * Plain mutable holder of payment details, passed unchanged to Advertise.callPayment and
 * paymentFinish; amount starts at 0.
 */
package com.elnorix.NXBAdvertise;

public class AdvertisePaymentInfo {
    public String name;
    public String virtualCurrency;
    public String type;
    public int amount = 0;
    public double discount;
    public String contentId;
    public int number;
    public boolean success;
    public boolean isVirtualCurrency;
}
