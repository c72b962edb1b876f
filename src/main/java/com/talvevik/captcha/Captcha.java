package com.talvevik.captcha;

import android.graphics.Bitmap;

/**
 * A captcha: an image holding a question and the answer expected for it.
 */
public abstract class Captcha {

    protected Bitmap image;
    protected String answer = "";
    protected int width;
    protected int height;

    public Bitmap getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public String getAnswer() {
        return answer;
    }
}
