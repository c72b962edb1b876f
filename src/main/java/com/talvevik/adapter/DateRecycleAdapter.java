/*
 * Binds a list of sitting-time records to cards in a RecyclerView, one card per record, showing
 * its date and its start and end times on a 12-hour clock. Each card gets a background from a
 * fixed six-colour palette chosen by its position. Taps on a card go to a registered
 * MyClickListener with the position and the record, unless clicks have been switched off with
 * setClickable(false).
 */
package com.talvevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.database.SittingTimeInfoStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;

public class DateRecycleAdapter extends RecyclerView.Adapter<DateRecycleAdapter.MyViewHolder>
        implements View.OnClickListener {
    /**
     * Starts as an empty list, so getItemCount returns 0 when the one-argument constructor is used
     * and no list has been supplied yet.
     */
    List<SittingTimeInfoStruct> data = Collections.emptyList();
    private Context context;
    private MyClickListener myClickListener;
    private boolean isenable = true;
    int count= 0;
    String[] colors = {"#72BAAF","#F0C69C", "#FF6364","#F58D70","#7FD6AC","#68B2D7"};
    public DateRecycleAdapter(Context context) {
        this.context = context;
    }

    public DateRecycleAdapter(Context c, List<SittingTimeInfoStruct> data) {
        this.context = c;
        this.data = data;
    }

    /**
     * Removes the record from the backing list and notifies only that removal, so RecyclerView
     * animates it out and every later row shifts up one position.
     */
    public void delete(int position) {
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.date_row, parent, false);
        MyViewHolder holder = new MyViewHolder(itemView);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SittingTimeInfoStruct current = data.get(position);
        if(count>5)
            count=0;
        // The colour cycles with position: position 7 gives 7 % 6 = 1, the second colour, so a row
        // always gets the same colour whatever order rows are bound in.
        holder.imgRel.setBackgroundColor(Color.parseColor(colors[position % colors.length]));
        holder.image.setBackgroundResource(R.drawable.circle_unsel);
        count++;
        // The reformatted string splits on spaces into date, clock time and am/pm marker. Index 0
        // is the date here, while the time fields below join indexes 1 and 2, so a 14:30 start
        // shows as 02:30 PM.
        String[] arraydate = converInJagadishFormate(current.getSet_date()).split(" ");
        holder.date.setText(arraydate[0]);
        arraydate = converInJagadishFormate(current.getStart_time()).split(" ");
        holder.stime.setText(arraydate[1] + " " + arraydate[2]);
        arraydate = converInJagadishFormate(current.getEnd_time()).split(" ");
        holder.etime.setText(arraydate[1] + " " + arraydate[2]);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void setClickable(boolean is) {
        isenable = is;
    }

    /**
     * Keeps the caller's list itself as the backing list and redraws all rows, so later changes
     * the caller makes to that list show on the next bind.
     */
    public void myNotifyDataSetChanged(List<SittingTimeInfoStruct> list) {
        data = list;
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(MyClickListener listener) {
        myClickListener = listener;
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView date, stime, etime;
        ImageView image;
        CardView mCardView;
        RelativeLayout imgRel;

        public MyViewHolder(View itemView) {
            super(itemView);
            date = (TextView) itemView.findViewById(R.id.rec_date);
            stime = (TextView) itemView.findViewById(R.id.rec_stime);
            etime = (TextView) itemView.findViewById(R.id.rec_etime);
            image = (ImageView) itemView.findViewById(R.id.img_ad_dtetme);
            mCardView = (CardView) itemView.findViewById(R.id.dates_cardview);
            imgRel = (RelativeLayout) itemView.findViewById(R.id.date_rel);

            mCardView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The NO_POSITION check skips taps on a card whose row is being removed or not
                    // yet laid out; isenable lets the host block clicks without detaching the
                    // listener.
                    if (isenable && myClickListener != null && getAdapterPosition() != RecyclerView.NO_POSITION)
                        myClickListener.onItemClick(getAdapterPosition(), data.get(getAdapterPosition()));
                }
            });

        }
    }

    /**
     * Card taps call the position form, and the adapter's own onClick calls the View form.
     */
    public interface MyClickListener {
        public void onItemClick(int position, SittingTimeInfoStruct item);

        public void onItemClick(View view);
    }

    /**
     * This function is used to convert date entered in (dd-MMM-yyyy HH:mm) this format to
     * (dd-MMM-yyyy hh:mm aaa) this format
     */
    public String converInJagadishFormate(String time) {
        String date = "";
        try {
            // Parses the 24-hour form and writes it again with hh and an am/pm marker, using the
            // default locale for month names and the marker; input that does not parse prints a
            // stack trace and returns the empty initial string.
            SimpleDateFormat sdfnewformat = new SimpleDateFormat("dd-MMM-yyyy HH:mm");
            Date newDate = sdfnewformat.parse(time);
            SimpleDateFormat sdfnew = new SimpleDateFormat("dd-MMM-yyyy hh:mm aaa");
            date = sdfnew.format(newDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void onClick(View v) {
        // Forwards the clicked view to the listener's second callback, so a listener must have
        // been set before this runs.
        myClickListener.onItemClick(v);
    }
}
