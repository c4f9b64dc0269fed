/*
 * Builds the drawer's row list in onCreateView, and setUp then ties the drawer to the activity's
 * DrawerLayout and toolbar toggle. A tap on a row goes to the listener with the row's adapter
 * position and then closes the drawer, so setDrawerListener and setUp must both have run before
 * the first tap. notifyDrawerAdapter needs onCreateView to have run, because it changes the same
 * data list the adapter shows.
 */
package com.bellaro.mediapunjab.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.adapter.NavigationDrawerAdapter;
import com.bellaro.mediapunjab.model.NavDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The navigation drawer: the nav_drawer_labels as rows, opened by the toolbar's toggle. A tap on a
 * row is reported to the FragmentDrawerListener and closes the drawer.
 */
public class FragmentDrawer extends Fragment {

    private RecyclerView recyclerView;
    private NavigationDrawerAdapter adapter;
    private List<NavDrawerItem> data;
    /**
     * Set by setUp; the row click handler uses it with containerView to close the drawer.
     */
    private DrawerLayout mDrawerLayout;
    private View containerView;
    private FragmentDrawerListener drawerListener;

    public interface FragmentDrawerListener {
        void onDrawerItemSelected(View view, int position);
    }

    public void setDrawerListener(FragmentDrawerListener listener) {
        this.drawerListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        recyclerView = (RecyclerView) inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        data = new ArrayList<>();
        // One item per label in the array's order, each with the same row icon, so a row's
        // position is the label's index; no item starts out selected.
        for (String title : getResources().getStringArray(R.array.nav_drawer_labels))
            data.add(new NavDrawerItem(title, R.drawable.ic_drawer_row));
        adapter = new NavigationDrawerAdapter(getActivity(), data);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // A listener is set each time a row view attaches, so recycled or re-attached rows
                // get one too; the position is read at tap time, so it matches the item the row
                // shows then.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View row) {
                        drawerListener.onDrawerItemSelected(row, recyclerView.getChildAdapterPosition(row));
                        mDrawerLayout.closeDrawer(containerView);
                    }
                });
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
        return recyclerView;
    }

    public void setUp(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        // The fragment's own container in the activity layout, which closeDrawer is given to name
        // the drawer to close.
        containerView = getActivity().findViewById(fragmentId);
        mDrawerLayout = drawerLayout;
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close);
        mDrawerLayout.addDrawerListener(toggle);
        // syncState is posted rather than called at once so it runs after the current pass, when
        // the DrawerLayout's open or closed state is settled and the toggle icon can match it.
        mDrawerLayout.post(new Runnable() {
            @Override
            public void run() {
                toggle.syncState();
            }
        });
    }

    /**
     * Marks the row at position as the open page.
     */
    public void notifyDrawerAdapter(int position) {
        // At most one item ends up selected: position 2 of 5 leaves only item 2 selected, and a
        // position outside the list clears them all.
        for (int i = 0; i < data.size(); i++)
            data.get(i).setSelected(i == position);
        adapter.refreshAdapter();
    }
}
