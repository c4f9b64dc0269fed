/*
 * Binds the navigation drawer rows from a list of NavDrawerItem, giving each a title, an icon and
 * a background that marks the selected entry. Fixed positions 12 and 16 also show a section header
 * above the row. Callers change selection flags on the shared list and then call refreshAdapter,
 * or call delete to remove one row with an animation.
 */
package com.bellaro.mediapunjab.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.model.NavDrawerItem;

import java.util.Collections;
import java.util.List;

public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.MyViewHolder> {

    /**
     * Replaced by the constructor's list; the empty default cannot be modified, so delete needs a
     * mutable list to be passed in.
     */
    List<NavDrawerItem> data = Collections.emptyList();
    private LayoutInflater inflater;
    private Context context;

    public NavigationDrawerAdapter(Context context, List<NavDrawerItem> data) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.data = data;
    }

    public void delete(int position) {
        // Removes the row from the shared list before notifying, so getItemCount already reflects
        // the removal. An out-of-range position throws IndexOutOfBoundsException.
        data.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.inflater_navigation_drawer, parent, false);
        MyViewHolder holder = new MyViewHolder(view);

        return holder;
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        NavDrawerItem current = data.get(position);
        holder.title.setText(current.getTitle());
        holder.imgv_icon.setImageResource(current.getIcon());
        // Both colour branches are needed because RecyclerView reuses holders; without the else, a
        // recycled row would keep the selected background.
        if (current.isSelected())
            holder.lay_row_background.setBackgroundColor(context.getResources().getColor(R.color.drawer_item_selected));
        else
            holder.lay_row_background.setBackgroundColor(context.getResources().getColor(R.color.drawer_item_background));

        // Section headers are shown above fixed rows
        if (position == 12 || position == 16)
            holder.view.setVisibility(View.VISIBLE);
        else
            holder.view.setVisibility(View.GONE);

        // Other rows keep whatever header text a reused holder last had, but it stays hidden
        // because their visibility was set to GONE above.
        if (position == 12)
            holder.view.setText("Staff");
        else if (position == 16)
            holder.view.setText("Others");
        holder.view.setOnClickListener(null);
    }

    public void refreshAdapter() {
        // Rebinds every row, for example after the selected flags in data have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        TextView view;
        ImageView imgv_icon;
        LinearLayout lay_row_background;

        public MyViewHolder(View itemView) {
            super(itemView);
            // view is the section header TextView, shown only at positions 12 and 16.
            view = itemView.findViewById(R.id.view);
            title = (TextView) itemView.findViewById(R.id.title);
            imgv_icon = itemView.findViewById(R.id.imgv_icon);
            lay_row_background = itemView.findViewById(R.id.lay_row_background);
        }
    }

}
