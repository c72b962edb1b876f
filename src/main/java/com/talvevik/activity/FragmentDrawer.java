/*
 * Builds the navigation drawer menu from the role saved under ROLE_ID in MyPrefsFile, picking one
 * of three title lists, and reports taps by position to the FragmentDrawerListener. The
 * RecyclerView and adapter are static so that refreshRecycleView can rebuild the menu from
 * elsewhere; this works only after onCreateView has stored the view. setUp must run before the
 * first tap, because the click handler closes the drawer that setUp stores. Every tap rebuilds the
 * list, so a role change shows at once.
 */
package com.talvevik.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvevik.R;
import com.talvevik.adapter.NavigationDrawerAdapter;
import com.talvevik.model.NavDrawerItem;
import com.talvevik.util.Constant;

import java.util.ArrayList;
import java.util.List;

public class FragmentDrawer extends Fragment {

    public static final String PREFS_NAME = "MyPrefsFile";

    /**
     * Positions index into these arrays, so the listener must map position to action for each
     * role: position 0 is Conduct Meditation for a prefect but Seek Meditation for everyone else.
     */
    private static final String[] titlesSeeker = {"Seek Meditation", "Ongoing Meditation", "Relaxation",
            "Unwind", "Donation", "Steps", "Help", "Logout"};
    private static final String[] titlesAbhyasi = {"Seek Meditation", "Ongoing Meditation", "Relaxation",
            "Unwind", "Donation", "Profile", "Help", "Logout"};
    private static final String[] titlesPrefect = {"Conduct Meditation", "Seek Meditation",
            "Ongoing Meditation", "Relaxation", "Unwind", "Donation", "Profile", "Help", "Logout"};

    private static RecyclerView recyclerView;
    private static NavigationDrawerAdapter adapter;
    private static String[] titles = null;

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    private static String[] getTitles(Context context) {
        SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A missing key counts as abhyasi, and any role other than PREFECT or SEEKER also gets the
        // abhyasi titles.
        int roleId = settings.getInt("ROLE_ID", Constant.ABHYSSI);
        if (roleId == Constant.PREFECT) {
            return titlesPrefect;
        } else if (roleId == Constant.SEEKER) {
            return titlesSeeker;
        }
        return titlesAbhyasi;
    }

    private static List<NavDrawerItem> getData() {
        List<NavDrawerItem> data = new ArrayList<NavDrawerItem>();
        // Relies on refreshRecycleView having set titles first.
        for (int i = 0; i < titles.length; i++) {
            data.add(new NavDrawerItem(titles[i]));
        }
        return data;
    }

    public static void refreshRecycleView() {
        // recyclerView is null until onCreateView has run, so calling this earlier fails.
        Context context = recyclerView.getContext();
        titles = getTitles(context);
        adapter = new NavigationDrawerAdapter(context, getData());
        recyclerView.setAdapter(adapter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        recyclerView = (RecyclerView) layout.findViewById(R.id.drawerList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Click handlers are attached as rows appear and removed as they leave, so recycled row
        // views never keep an old handler.
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(itemClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
                view.setOnClickListener(null);
            }
        });
        refreshRecycleView();
        return layout;
    }

    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int position = recyclerView.getChildAdapterPosition(view);
            // A row that is being removed or not yet bound has no adapter position, so the tap is
            // ignored.
            if (position == RecyclerView.NO_POSITION) {
                return;
            }
            drawerListener.onDrawerItemSelected(view, position);
            mDrawerLayout.closeDrawer(containerView);
            // Rebuilds the titles after the action, picking up any role change it caused, such as
            // a logout.
            refreshRecycleView();
        }
    };

    public void setUp(int fragmentId, DrawerLayout drawerLayout, final Toolbar toolbar) {
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Lets the host activity redraw its options menu for the new drawer state.
                getActivity().invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                getActivity().invalidateOptionsMenu();
            }
        };
        mDrawerLayout.addDrawerListener(mDrawerToggle);
        // Posted so syncState runs after layout, when the drawer's open or closed state is
        // settled, keeping the toggle icon in step with it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                mDrawerToggle.syncState();
            }
        });
    }
}
