/*
 * Builds the navigation drawer rows, each showing the item's title, an icon picked by position
 * from one of three icon tables, and a highlight on the selected entry. The table is chosen by the
 * role in the static Login.rollId, and the selected entry comes from the static
 * DashBoardActivity.pos. Both are read at bind time, so a change to either shows only after the
 * rows are bound again. Each row comes from nav_drawer_row.
 */
package com.talvevik.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talvevik.R;
import com.talvevik.activity.DashBoardActivity;
import com.talvevik.activity.Login;
import com.talvevik.model.NavDrawerItem;
import com.talvevik.util.Constant;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    /**
     * Icon tables are indexed directly by row position, so each must line up with that role's
     * drawer items. The first two tables hold eight icons and the third holds nine, and a list
     * longer than its table throws ArrayIndexOutOfBoundsException.
     */
    int images[] = {R.drawable.ic_request, R.drawable.ic_ongoing, R.drawable.ic_relaxation, R.drawable.ic_unwind, R.drawable.ic_donate,
            R.drawable.ic_steps, R.drawable.ic_info_outline, R.drawable.ic_exit_to_app};
    int imagesAbhyasi[] = {R.drawable.ic_request, R.drawable.ic_ongoing, R.drawable.ic_relaxation, R.drawable.ic_unwind, R.drawable.ic_donate,
            R.drawable.ic_perm_identity, R.drawable.ic_info_outline, R.drawable.ic_exit_to_app};
    /**
     * This table has an extra leading icon, so the icons after it sit one position later than in
     * the other two tables.
     */
    int imagesPrefect[] = {R.drawable.ic_action_alarm, R.drawable.ic_request, R.drawable.ic_ongoing, R.drawable.ic_relaxation,
            R.drawable.ic_unwind, R.drawable.ic_donate, R.drawable.ic_perm_identity,
            R.drawable.ic_info_outline, R.drawable.ic_exit_to_app};

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = inflater.inflate(R.layout.nav_drawer_row, parent, false);
        MyViewHolder holder = new MyViewHolder(view);
        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // A null list binds nothing.
        if (data != null) {
            NavDrawerItem current = data.get(position);
            holder.title.setText(current.getTitle());


            // Any role other than SEEKER or ABHYSSI falls through to the nine-icon table.
            if (Login.rollId == Constant.SEEKER) {
                holder.menuIcon.setBackgroundResource(images[position]);

            } else if (Login.rollId == Constant.ABHYSSI) {
                holder.menuIcon.setBackgroundResource(imagesAbhyasi[position]);
            } else {
                holder.menuIcon.setBackgroundResource(imagesPrefect[position]);
            }

            // Only the row whose position equals DashBoardActivity.pos gets the fixed highlight
            // colour. Every other row is reset to transparent, which is needed because a recycled
            // holder keeps the colour from its previous row.
            if (position == DashBoardActivity.pos) {
                holder.ll.setBackgroundColor(Color.parseColor("#668091"));
            } else {
                holder.ll.setBackgroundColor(Color.TRANSPARENT);
            }

        }
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView menuIcon;
        LinearLayout ll;

        public MyViewHolder(View itemView) {
            super(itemView);

            title = (TextView) itemView.findViewById(R.id.title);
            menuIcon = (ImageView) itemView.findViewById(R.id.imageView1);
            ll = (LinearLayout) itemView.findViewById(R.id.jagadishLayout);
        }
    }
}
