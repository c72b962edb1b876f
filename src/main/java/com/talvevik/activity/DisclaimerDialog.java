/*
 * A title-less dialog fragment with Agree and Disagree buttons. A tap on either reports the choice
 * to the DisclaimerListener given through setListener, then dismisses the dialog.
 */
package com.talvevik.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.talvevik.Helpers.DisclaimerListener;
import com.talvevik.R;

public class DisclaimerDialog extends DialogFragment implements View.OnClickListener {

    private DisclaimerListener listener;

    /**
     * Must be called before the user can tap a button, since onClick calls the listener without a
     * check.
     */
    public void setListener(DisclaimerListener listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Hides the dialog's title bar; requested here, before the inflated view becomes the
        // dialog's content.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = inflater.inflate(R.layout.dialog_disclaimer, container, false);
        Button agree = (Button) v.findViewById(R.id.btn_agree);
        Button disagree = (Button) v.findViewById(R.id.btn_disagree);
        agree.setOnClickListener(this);
        disagree.setOnClickListener(this);
        return v;
    }

    @Override
    public void onClick(View v) {
        // Clicks from any other view id fall through without reporting or dismissing.
        switch (v.getId()) {
            case R.id.btn_agree:
                listener.onAgree(true);
                dismiss();
                break;
            case R.id.btn_disagree:
                listener.onAgree(false);
                dismiss();
                break;
        }
    }
}
