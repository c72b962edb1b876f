/*
 * Carries one donation payment request as a serializable bean, with four string fields plus nested
 * cart and user objects, each read and written only through its getter and setter, with no
 * validation or defaults, so every field stays null until set.
 */
package com.talvevik.donation;

import java.io.Serializable;

public class paymentData implements Serializable{

    /**
     * Fixed explicitly so serialized forms stay compatible; changing it makes previously
     * serialized instances fail to deserialize.
     */
    private static final long serialVersionUID = -5862772216423013910L;
    private String action;
    private String reminderFrequency;
    private String center;
    private String payWith;
    /**
     * CartData and UserData must also be Serializable, or serializing an instance with these
     * fields set throws NotSerializableException.
     */
    private CartData cartData;
    private UserData userData;

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getReminderFrequency() {
        return reminderFrequency;
    }

    public void setReminderFrequency(String reminderFrequency) {
        this.reminderFrequency = reminderFrequency;
    }

    public String getCenter() {
        return center;
    }

    public void setCenter(String center) {
        this.center = center;
    }

    public String getPayWith() {
        return payWith;
    }

    public void setPayWith(String payWith) {
        this.payWith = payWith;
    }

    public CartData getCartData() {
        return cartData;
    }

    /**
     * Stores the given reference itself, so later changes to that CartData object show through
     * getCartData.
     */
    public void setCartData(CartData cartData) {
        this.cartData = cartData;
    }

    public UserData getUserData() {
        return userData;
    }

    public void setUserData(UserData userData) {
        this.userData = userData;
    }
}
