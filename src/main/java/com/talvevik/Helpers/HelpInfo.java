package com.talvevik.Helpers;

import android.content.Context;
import android.text.Html;

import com.talvevik.R;

/**
 * Help text shown on the help page and the help dialog.
 */
public class HelpInfo {

    private Context context;

    public HelpInfo(Context context) {
        this.context = context;
    }

    public CharSequence getString() {
        return Html.fromHtml(context.getString(R.string.help_text));
    }
}
