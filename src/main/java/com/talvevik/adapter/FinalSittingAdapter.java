/*
 * Shows one row per sitting request, with the requester's name and a switch that reflects its
 * final-sitting flag, and reports user toggles to a ToggleListener along with the row's adapter
 * position. onCreateViewHolder inflates the rows, onBindViewHolder fills them from the list passed
 * to the constructor, and each holder listens to its own switch. The listener is called without a
 * null check, so setOnItemClickListener must be called before the user can flip any switch.
 */
package com.talvevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.database.SittingRequestInfoStruct;

import java.util.ArrayList;
import java.util.List;

public class FinalSittingAdapter extends RecyclerView.Adapter<FinalSittingAdapter.MyViewHolder> {
    List<SittingRequestInfoStruct> tempList = new ArrayList<SittingRequestInfoStruct>();
    Context context;
    ToggleListener listener;
    LayoutInflater inflater;

    public FinalSittingAdapter(List<SittingRequestInfoStruct> tempList, Context context) {
        // Keeps the caller's list reference in place of the empty list from the field initializer,
        // so binding reads whatever that list holds at the time.
        this.tempList = tempList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return tempList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myView, int location) {
        SittingRequestInfoStruct sris = tempList.get(location);
        myView.tvSeekerName.setText(sris.getName());
        // Detaching the listener first keeps setChecked from firing onToggle when a recycled row
        // is bound; the holder is re-attached once the state is set.
        myView.tbtnIsFinalSitting.setOnCheckedChangeListener(null);
        // Only a flag of exactly 1 turns the switch on, while 0 or any other value turns it off.
        if (sris.getIsFinalSitting() == 1) {

            myView.tbtnIsFinalSitting.setChecked(true);
        } else {

            myView.tbtnIsFinalSitting.setChecked(false);
        }
        myView.tbtnIsFinalSitting.setOnCheckedChangeListener(myView);
    }

    public interface ToggleListener {
        void onToggle(int pos, View v, Boolean isChecked);
    }

    public void setOnItemClickListener(ToggleListener myClickListener) {
        this.listener = myClickListener;

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewTp) {
        View view = inflater.inflate(R.layout.row_isfinalsitting, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView tvSeekerName;
        Switch tbtnIsFinalSitting;

        public MyViewHolder(View view) {
            super(view);
            tvSeekerName = (TextView) view.findViewById(R.id.tvSeekerName);
            tbtnIsFinalSitting = (Switch) view.findViewById(R.id.tbtnIsFinalSitting);
            tbtnIsFinalSitting.setOnCheckedChangeListener(this);
        }

        @Override
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.tbtnIsFinalSitting:
                    tbtnIsFinalSitting.toggle();
                    break;

            }
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Passes the holder's current position rather than the item, so the listener has to
            // look the item up in the list itself.
            listener.onToggle(this.getPosition(), buttonView, isChecked);

        }


    }
}
