/*
 * Inflates a list screen, sets the footer's font from the raavi asset, and asks the service for
 * its albums action. The reply's json_data.response array replaces the albums field, and only then
 * is the adapter set, so the list stays empty until a parsable reply arrives. The adapter reads
 * that field each time it counts or binds, showing one row per array element.
 */
package com.bellaro.mediapunjab.fragments;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.Gallery;
import com.bellaro.mediapunjab.utils.GlobalConstant;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.utils.PunjabiTextView;
import com.bellaro.mediapunjab.utils.RoundedImageView;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Lists the picture albums of the service's albums action; a tap on an album opens Gallery with
 * the album's id under "ID".
 */
public class FragmentPictures extends Fragment {

    RecyclerView recyclerView;
    /**
     * Starts as an empty array so the field is non-null before any reply; it is replaced as a
     * whole by the reply's array.
     */
    JSONArray albums = new JSONArray();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_writers_compositions, container, false);
        ((TextView) rootView.findViewById(R.id.txtv_footer)).setTypeface(Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf"));
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        GlobalUtils.execute_superAsync_get(getActivity(), GlobalConstant.URL + "albums", true, new Super_AsyncTask.WebServiceCallBackManager() {
            @Override
            public void onResult(String result) {
                try {
                    // A reply that is not a JSON object, such as the task's "SLOW" on failure,
                    // throws here and is only logged, which leaves the list without an adapter.
                    albums = new JSONObject(result).optJSONObject("json_data").optJSONArray("response");
                    recyclerView.setAdapter(new Adapter());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        return rootView;
    }

    public class Adapter extends RecyclerView.Adapter<Adapter.AlbumViewHolder> {

        @Override
        public int getItemCount() {
            return albums.length();
        }

        @Override
        public void onBindViewHolder(AlbumViewHolder holder, int position) {
            // Declared final so the click listener below keeps this row's album.
            final JSONObject album = albums.optJSONObject(position);
            holder.imgv.setImageUrl(getActivity(), album.optString("image"));
            holder.title.setPunjabiText(getActivity(), album.optString("title"));
            // The listener is set on every bind, so a recycled row opens the album it shows now,
            // not the one it was first made for.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The id is passed as a string; optString gives an empty string when the album
                    // has no id.
                    startActivity(new Intent(getActivity(), Gallery.class).putExtra("ID", album.optString("id")));
                }
            });
        }

        @Override
        public AlbumViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new AlbumViewHolder(LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.inflater_writers_list, viewGroup, false));
        }

        public class AlbumViewHolder extends RecyclerView.ViewHolder {
            RoundedImageView imgv;
            PunjabiTextView title;

            public AlbumViewHolder(View v) {
                super(v);
                imgv = (RoundedImageView) v.findViewById(R.id.PhotoPath);
                title = (PunjabiTextView) v.findViewById(R.id.CustomerName);
            }
        }
    }
}
