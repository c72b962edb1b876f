/*
 * Lists earlier sittings, one row per SeekerSittingTime, showing the preceptor's name and the log
 * time after formatting by Utils_DateTime.converInLocalFormate. onCreateViewHolder inflates each
 * row from sttingtime_item, and onBindViewHolder fills it from the list given to the constructor.
 */
package com.talvevik.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.util.SeekerSittingTime;
import com.talvevik.util.Utils_DateTime;

import java.util.ArrayList;
import java.util.List;

public class PreviousSittingAdapter extends RecyclerView.Adapter<PreviousSittingAdapter.MyViewHolder> {
    List<SeekerSittingTime> tempList = new ArrayList<SeekerSittingTime>();
    Context context;
    LayoutInflater inflater;

    public PreviousSittingAdapter(List<SeekerSittingTime> tempList, Context context) {
        // Stores the caller's list itself, and the field's initial empty list is discarded.
        this.tempList = tempList;
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getItemCount() {
        return tempList.size();
    }

    @Override
    public void onBindViewHolder(MyViewHolder myView, int position) {
        SeekerSittingTime sitting = tempList.get(position);
        // A null entry still counts toward getItemCount but sets neither text view.
        if (sitting != null) {
            myView.tvPrefectName.setText(sitting.getPreceptorName());
            // The stored log time goes through the conversion helper instead of being shown as it
            // is.
            myView.tvPreviousSittingTime.setText(Utils_DateTime.converInLocalFormate(sitting.getLogDateTime()));
        }
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewTp) {
        View view = inflater.inflate(R.layout.sttingtime_item, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView tvPrefectName, tvPreviousSittingTime;

        public MyViewHolder(View view) {
            super(view);
            tvPrefectName = (TextView) view.findViewById(R.id.tvPrefectName);
            tvPreviousSittingTime = (TextView) view.findViewById(R.id.tvPreviousSittingTime);
        }
    }
}
