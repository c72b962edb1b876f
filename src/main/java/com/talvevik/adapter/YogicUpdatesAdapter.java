/*
 * Shows sitting updates as cards, each with a sitting type and date from an AbhyasiInfoStruct, and
 * forwards card taps to a MyClickListener with the row's position. The adapter works on the list
 * it was given, and addItem and deleteItem change that list and then notify the RecyclerView about
 * only the affected row. The listener lives in a static field, so every instance of this adapter
 * shares it.
 */
package com.talvevik.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.database.AbhyasiInfoStruct;
import com.talvevik.util.DeBug;

import java.util.List;

public class YogicUpdatesAdapter extends RecyclerView.Adapter<YogicUpdatesAdapter.UpdateHolder> {
    private static String LOG_TAG = "updateAdapter";
    private List<AbhyasiInfoStruct> mDataset;
    /**
     * It is static so that the static UpdateHolder can reach it, and setting it through any
     * adapter replaces it for all of them.
     */
    private static MyClickListener myClickListener;

    public interface MyClickListener {

        void onItemClick(int position, View v);

        public void onCheckChange(int position, View v, Boolean isChecked);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        YogicUpdatesAdapter.myClickListener = myClickListener;
    }

    public static class UpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
        TextView type;
        TextView time;

        public UpdateHolder(View itemView) {
            super(itemView);
            type = (TextView) itemView.findViewById(R.id.sitting_type);
            time = (TextView) itemView.findViewById(R.id.sitting_time);
            DeBug.ShowLog(LOG_TAG, "Adding Listener");
            // The whole card is the click target.
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // A tap before any listener is set is ignored.
            if (myClickListener != null)
                myClickListener.onItemClick(getPosition(), v);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            myClickListener.onCheckChange(getPosition(), buttonView, isChecked);

        }


    }

    public YogicUpdatesAdapter(List<AbhyasiInfoStruct> updateDetails) {
        mDataset = updateDetails;
    }

    @Override
    public UpdateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.updates_cardview, parent, false);

        UpdateHolder dataObjectHolder = new UpdateHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(UpdateHolder holder, int position) {
        holder.type.setText(mDataset.get(position).getSitting_type());
        holder.time.setText(mDataset.get(position).getSitting_date());

    }

    public void addItem(AbhyasiInfoStruct dataObj, int index) {
        // index must be from 0 up to the list size inclusive, or the List throws
        // IndexOutOfBoundsException before the RecyclerView is notified.
        mDataset.add(index, dataObj);
        notifyItemInserted(index);
    }

    public void deleteItem(int index) {
        // An int argument selects List.remove(int), so index must name an existing row.
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
