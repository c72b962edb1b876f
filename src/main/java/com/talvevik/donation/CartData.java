/*
 * Serializable holder of a donation amount, passed to the payment screen as an Intent extra.
 */
package com.talvevik.donation;

import java.io.Serializable;

public class CartData implements Serializable {

    private static final long serialVersionUID = -2095521673410538862L;
    private int amount;

    public int getAmount() {
        return amount;
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }
}
