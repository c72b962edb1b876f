/*
 * Renders sitting requests as cards in a RecyclerView. Each card shows a name, a sitting date, a
 * colored circle chosen by the item's isSeeker flag, a head count and a Picasso-loaded image.
 * Every holder forwards clicks on the card or its image to the single listener set through
 * setOnItemClickListener, so that listener must be registered before the first click. The list
 * given to the constructor or to myDatasetChange is kept by reference, and addItem and deleteItem
 * change it in place before notifying the view.
 */
package com.talvevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.activity.CircleButton;
import com.talvevik.database.SittingRequestInfoStruct;
import com.talvevik.util.DeBug;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RequestsAdapter extends RecyclerView.Adapter<RequestsAdapter.UpdateHolder> {
    private static String LOG_TAG = "updateAdapter";
    private String color;
    private List<SittingRequestInfoStruct> mDataset;
    private MyClickListener myClickListener;
    private boolean isclickble = true;
    private boolean past = false;
    private Context context;
    int userCheckType = 0;
    boolean isChecked = false;
    int count = 0;

    public void setIsPast(boolean past) {
        this.past = past;
    }

    String[] colors = {"#72BAAF" //Light Green
            , "#F0C69C" //Light Orange
            , "#FF6364" //Light Red
            , "#F58D70" //Light Orange
            , "#7FD6AC" //Light Green
            , "#68B2D7"
    };

    public interface MyClickListener {
        void onItemClick(int position, View v);
    }

    public void setOnItemClickListener(MyClickListener myClickListener) {
        this.myClickListener = myClickListener;
    }

    public class UpdateHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        Boolean checked = false;
        TextView uname;
        RelativeLayout reqRel;
        TextView uversn;
        ImageView img;
        TextView unoofabh;
        CircleButton cb;

        public UpdateHolder(View itemView) {
            super(itemView);
            img = (ImageView) itemView.findViewById(R.id.req_img1);
            uname = (TextView) itemView.findViewById(R.id.update_name);
            uversn = (TextView) itemView.findViewById(R.id.update_version);
            unoofabh = (TextView) itemView.findViewById(R.id.no_of_abhyashis);
            reqRel = (RelativeLayout) itemView.findViewById(R.id.req_rel);
            cb = (CircleButton) itemView.findViewById(R.id.req_img);

            // Runs once per created holder, so every card gets the same fixed gray background, and
            // the adapter-wide color field is overwritten each time.
            color = "#EBEFF2";
            reqRel.setBackgroundColor(Color.parseColor(color));
            img.setOnClickListener(this);
            DeBug.ShowLog(LOG_TAG, "Adding Listener");
            itemView.setOnClickListener(this);


        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition reports where the item sits now, so a click made after inserts or
            // removals still points to the right list entry.
            myClickListener.onItemClick(getAdapterPosition(), v);
        }


    }

    public RequestsAdapter(List<SittingRequestInfoStruct> personsDetails, Context context) {
        mDataset = personsDetails;
        this.context = context;
    }

    // for updating the recyclerview
    public void myDatasetChange(List<SittingRequestInfoStruct> persons) {
        mDataset = persons;
        notifyDataSetChanged();
    }

    @Override
    public UpdateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.requests_cardview, parent, false);

        UpdateHolder dataObjectHolder = new UpdateHolder(view);
        return dataObjectHolder;
    }

    @Override
    public void onBindViewHolder(UpdateHolder holder, final int position) {

        holder.uname.setText(mDataset.get(position).getName());
        holder.uversn.setText(mDataset.get(position).getSitting_date());
        int isSeeker = mDataset.get(position).getIsSeeker();
        Log.i("AbhyasiName", "" + isSeeker);
        // A flag value of exactly 1 gets the seeker color and label; any other value, such as 0,
        // falls to the second branch.
        if (isSeeker == 1) {
            holder.cb.setColor(Color.parseColor(colors[4]));
            // The stored count is a string that must parse as an integer, or NumberFormatException
            // is thrown during binding. The shown total adds one, so "3" is displayed as 4.
            int noofAbh = Integer.parseInt(mDataset.get(position).getNoOfAbhyashi());
            noofAbh += 1;
            holder.unoofabh.setText("Total No. of Seeker : " + noofAbh);
        } else {
            holder.cb.setColor(Color.parseColor(colors[3]));
            int noofAbh = Integer.parseInt(mDataset.get(position).getNoOfAbhyashi());
            noofAbh += 1;
            holder.unoofabh.setText("Total No. of Abhyasi : " + noofAbh);
        }
        Picasso.with(context)
                .load(mDataset.get(position).getImagePath())
                .placeholder(R.drawable.ic_pro)
                .into(holder.img);

        // Cycles through 0 to 5: a bind at 5 makes it 6, which is reset to 0.
        count++;
        if (count > 5)
            count = 0;

    }

    /**
     * Scans the whole list and returns true if any item has isSelected equal to 1; an empty list
     * gives false.
     */
    private boolean isItemChecked() {
        boolean isChecked = false;
        for (SittingRequestInfoStruct data : mDataset) {
            if (data.getIsSelected() == 1) {
                isChecked = true;
            }
        }
        return isChecked;
    }

    /**
     * The item is always appended at the end, so index should equal the old list size for the
     * insert notification to match the data.
     */
    public void addItem(SittingRequestInfoStruct dataObj, int index) {
        mDataset.add(dataObj);
        notifyItemInserted(index);
    }

    /**
     * Removes by position, so index must lie within the list or remove throws before the view is
     * notified.
     */
    public void deleteItem(int index) {
        mDataset.remove(index);
        notifyItemRemoved(index);
    }

    @Override
    public int getItemCount() {
        return mDataset.size();
    }
}
