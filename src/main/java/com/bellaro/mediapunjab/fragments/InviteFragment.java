package com.bellaro.mediapunjab.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellaro.mediapunjab.utils.GlobalConstant;
import com.bellaro.mediapunjab.utils.SharedPrefs;

/**
 * Invites friends: offers the app's store link, as the service last gave it (google_app_link), to
 * the apps that share text.
 */
public class InviteFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String link = SharedPrefs.getString(GlobalConstant.google_app_link, getActivity());
        startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, link), "Invite Friends"));
        TextView view = new TextView(getActivity());
        view.setPadding(32, 32, 32, 32);
        view.setText(link);
        return view;
    }
}
