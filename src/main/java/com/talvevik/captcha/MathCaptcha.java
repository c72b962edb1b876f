/*
 * Builds a math captcha when constructed. question() picks an operation at random, fills the
 * inherited answer and returns the question text. draw() then renders that text over random noise
 * lines into a bitmap of the given size.
 */
package com.talvevik.captcha;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.util.Random;

/**
 * Captcha asking for the result of a sum, difference or product of small numbers.
 */
public class MathCaptcha extends Captcha {

    public enum MathOptions {
        PLUS_MINUS_MULTIPLY
    }

    private Random random = new Random();

    public MathCaptcha(int width, int height, MathOptions options) {
        this.width = width;
        this.height = height;
        // width and height must be set first because draw reads them, and both must be positive or
        // creating the bitmap fails.
        image = draw(question());
    }

    private String question() {
        int operation = random.nextInt(3);
        int first;
        int second;
        String sign;
        if (operation == 0) {
            first = random.nextInt(20) + 1;
            second = random.nextInt(20) + 1;
            sign = "+";
            answer = String.valueOf(first + second);
        } else if (operation == 1) {
            first = random.nextInt(20) + 1;
            // second is never larger than first, so the difference ranges from 0 to 19 and is
            // never negative.
            second = random.nextInt(first) + 1;
            sign = "-";
            answer = String.valueOf(first - second);
        } else {
            // Factors from 1 to 9 keep the product between 1 and 81.
            first = random.nextInt(9) + 1;
            second = random.nextInt(9) + 1;
            sign = "x";
            answer = String.valueOf(first * second);
        }
        return first + " " + sign + " " + second + " = ?";
    }

    private Bitmap draw(String text) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);

        Paint noise = new Paint();
        noise.setAntiAlias(true);
        noise.setStrokeWidth(2);
        for (int i = 0; i < 6; i++) {
            // Keeping every channel below 200 stops a line from matching the white background.
            noise.setColor(Color.rgb(random.nextInt(200), random.nextInt(200), random.nextInt(200)));
            canvas.drawLine(random.nextInt(width), random.nextInt(height),
                    random.nextInt(width), random.nextInt(height), noise);
        }

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.BLACK);
        paint.setTextSize(height / 2f);
        paint.setTextAlign(Paint.Align.CENTER);
        // Centres the text vertically: with ascent -40 and descent 10 at height 100, y = 50 -
        // (-30)/2 = 65.
        float y = height / 2f - (paint.descent() + paint.ascent()) / 2f;
        canvas.drawText(text, width / 2f, y, paint);
        return bitmap;
    }
}
