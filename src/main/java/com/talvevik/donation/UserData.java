/*
 * Serializable holder of the donor's name, email, mobile number and city, sent to PaymentActivity
 * as an Intent extra; only the name has a getter here.
 */
package com.talvevik.donation;

import java.io.Serializable;

public class UserData implements Serializable {

    private static final long serialVersionUID = 4712356843092861573L;
    private String name;
    private String email;
    private String mobile;
    private String city;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setCity(String city) {
        this.city = city;
    }
}
