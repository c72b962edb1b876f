/*
 * Shows a small untitled dialog built from the dialog_get_ready layout; its only button dismisses
 * it, and Back or a touch outside can dismiss it too.
 */
package com.talvevik.Helpers;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.talvevik.R;

/**
 * Dialog telling the user to get ready: the meditation is about to start.
 */
public class GetReadyDialog extends Dialog {

    public GetReadyDialog(Context context) {
        super(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_get_ready);
        setCancelable(true);
        Button ok = (Button) findViewById(R.id.get_ready_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }
}
