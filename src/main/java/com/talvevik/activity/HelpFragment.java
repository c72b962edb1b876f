/*
 * Shows the help page: HelpInfo turns the HTML in the help_text resource into styled text that
 * fills a TextView.
 */
package com.talvevik.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevik.Helpers.HelpInfo;
import com.talvevik.R;

public class HelpFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_help, container, false);
        TextView tvHelp = (TextView) v.findViewById(R.id.tvHelp);
        HelpInfo help = new HelpInfo(getActivity());
        // SPANNABLE stores the text in a form whose spans can still be changed after it is set.
        tvHelp.setText(help.getString(), TextView.BufferType.SPANNABLE);
        return v;
    }
}
