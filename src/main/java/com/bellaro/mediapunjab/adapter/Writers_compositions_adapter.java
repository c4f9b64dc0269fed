/*
 * Shows a list of writers' compositions, one row per NewsModel, with the title above the
 * description in two Last_JustifiedTextView fields. Each bind strips HTML from both strings and
 * sets size, spacing, alignment, colour and a typeface loaded from the bundled raavi.ttf asset.
 * Rows recycled by RecyclerView are therefore fully restyled each time they are bound.
 */
package com.bellaro.mediapunjab.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.model.NewsModel;
import com.bellaro.mediapunjab.utils.Last_JustifiedTextView;

import java.util.ArrayList;

public class Writers_compositions_adapter extends
        RecyclerView.Adapter<Writers_compositions_adapter.ContactViewHolder> {

    ArrayList<NewsModel> al_data;
    Context con;

    public Writers_compositions_adapter(ArrayList<NewsModel> al_data,
                                        Context con) {
        this.al_data = al_data;
        this.con = con;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        holder.ptv_title.setText(al_data.get(position).getTitle());
        holder.ptv_description.setText(al_data.get(position).getDescription());

        // Html.fromHtml(...).toString() keeps only the text content, so "<b>Title</b>" is shown as
        // "Title". This replaces the raw text set just above.
        holder.ptv_title.setText(Html.fromHtml(al_data.get(position).getTitle()).toString());
        holder.ptv_title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        holder.ptv_title.setLineSpacing(10);
        holder.ptv_title.setAlignment(Paint.Align.LEFT);
        holder.ptv_title.setTextColor(con.getResources().getColor(R.color.blue_text_color));
        // The typeface is loaded from assets on every bind, and createFromAsset throws if the path
        // is not present in the APK.
        holder.ptv_title.setTypeFace(Typeface.createFromAsset(con.getAssets(), "fonts/raavi.ttf"));

        holder.ptv_description.setText(Html.fromHtml(al_data.get(position).getDescription()).toString());
        holder.ptv_description.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.ptv_description.setLineSpacing(10);
        holder.ptv_description.setAlignment(Paint.Align.LEFT);
        holder.ptv_description.setTextColor(con.getResources().getColor(R.color.black));
        holder.ptv_description.setTypeFace(Typeface.createFromAsset(con.getAssets(), "fonts/raavi.ttf"));
    }

    @Override
    public int getItemCount() {
        return al_data.size();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflated with the parent but not attached, so RecyclerView can apply the parent's layout
        // params and attach the view itself later.
        View itemView = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.inflater_writer_compositions_2, viewGroup, false);

        return new ContactViewHolder(itemView);
    }

    public class ContactViewHolder extends RecyclerView.ViewHolder {
        /**
         * Both fields are looked up once per holder and then restyled on every bind.
         */
        protected Last_JustifiedTextView ptv_title, ptv_description;

        public ContactViewHolder(View v) {
            super(v);
            ptv_title = (Last_JustifiedTextView) v.findViewById(R.id.ptv_title);
            ptv_description = (Last_JustifiedTextView) v
                    .findViewById(R.id.ptv_description);
        }
    }
}
