/*
 * Contact form that sends the user's details and message to the server's suggestion action. On
 * submit it first checks connectivity. It then validates the fields in a fixed order, stopping at
 * the first problem with a toast, or with a shake for an empty message. Email is optional, but
 * when given it must pass GlobalUtils.is_valid_email. The two valid paths build the same
 * five-field request. A "1" response shows a success toast and returns to the home fragment
 * through MainActivity; any other response shows the server's message.
 */
package com.bellaro.mediapunjab.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bellaro.mediapunjab.R;
import com.bellaro.mediapunjab.activity.MainActivity;
import com.bellaro.mediapunjab.utils.GlobalUtils;
import com.bellaro.mediapunjab.webservices.Super_AsyncTask;

import java.util.HashMap;

import org.json.JSONObject;

public class ContactUsFragment extends Fragment {
    /**
     * Holds the sender's name; it is validated as the name and sent under "name".
     */
    EditText ed_subject;
    EditText ed_email;
    EditText ed_address;
    EditText ed_pnNumber;
    EditText ed_message;
    Button btn_submit;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_contact_us, container, false);

        TextView txtv_footer = (TextView) view.findViewById(R.id.txtv_footer);
        Typeface typeface = Typeface.createFromAsset(getActivity().getAssets(), "fonts/raavi.ttf");
        txtv_footer.setTypeface(typeface);

        ed_subject = (EditText) view.findViewById(R.id.ed_subject);
        ed_email = (EditText) view.findViewById(R.id.ed_email);
        ed_address = (EditText) view.findViewById(R.id.ed_address);
        ed_pnNumber = (EditText) view.findViewById(R.id.ed_pnNumber);
        ed_message = (EditText) view.findViewById(R.id.ed_message);

        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Checked before validation, so offline users get only the connection toast and
                // none of the field errors.
                if (isNetworkAvailable()) {
                    if (ed_subject.getText().toString().trim().isEmpty()) {
                        GlobalUtils.show_ToastCenter("Please enter your name.", getActivity());
                    } else if (!ed_email.getText().toString().trim().isEmpty()) {
                        if (!GlobalUtils.is_valid_email(ed_email.getText().toString().trim())) {
                            GlobalUtils.show_ToastCenter("Invalid Email-ID", getActivity());
                        } else if (ed_address.getText().toString().trim().isEmpty()) {
                            GlobalUtils.show_ToastCenter("Please enter your address.", getActivity());
                        } else if (ed_pnNumber.getText().toString().trim().isEmpty()) {
                            GlobalUtils.show_ToastCenter("Please enter your Phone Number.", getActivity());
                        } else if (ed_message.getText().toString().trim().isEmpty()) {
                            // An empty message shakes the field instead of showing a toast.
                            GlobalUtils.shakeThisView(ed_message);
                        } else {
                            HashMap<String, String> param = new HashMap<>();
                            param.put("name", ed_subject.getText().toString().trim());
                            param.put("email", ed_email.getText().toString().trim());
                            param.put("phone_no", ed_pnNumber.getText().toString().trim());
                            param.put("address", ed_address.getText().toString().trim());
                            param.put("message", ed_message.getText().toString().trim());

                            // The boolean argument is true for this request, as with the first
                            // page in BirthdayFragment.
                            GlobalUtils.execute_superAsync_Post(getActivity(),
                                    param,
                                    "http://api.newsportal.example/api/v1/services/index.php?action=suggestion",
                                    true,
                                    new Super_AsyncTask.WebServiceCallBackManager() {
                                        @Override
                                        public void onResult(String response) {
                                            try {
                                                // A response of exactly "SLOW" is reported as a
                                                // connection problem instead of being parsed as
                                                // JSON.
                                                if (!response.equals("SLOW")) {
                                                    JSONObject j = new JSONObject(response);
                                                    // Success is signalled only by json_data.response
                                                    // equal to the string "1"; any other value shows
                                                    // json_data.message.
                                                    if (j.optJSONObject("json_data").optString("response").equals("1")) {
                                                        GlobalUtils.show_ToastCenter("Suggestion sent successfully.", getActivity());
                                                        ((MainActivity) getActivity()).openHomeFragment();
                                                    } else {
                                                        GlobalUtils.show_ToastCenter(j.optJSONObject("json_data").optString("message"), getActivity());
                                                    }
                                                } else {
                                                    GlobalUtils.show_ToastCenter("Please check internet connection.", getActivity());
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                        }
                    } else {
                        // Empty-email path: the same checks as above minus the email format check,
                        // and an empty email string is still sent.
                        if (ed_address.getText().toString().trim().isEmpty()) {
                            GlobalUtils.show_ToastCenter("Please enter your address.", getActivity());
                        } else if (ed_pnNumber.getText().toString().trim().isEmpty()) {
                            GlobalUtils.show_ToastCenter("Please enter your Phone Number.", getActivity());
                        } else if (ed_message.getText().toString().trim().isEmpty()) {
                            GlobalUtils.shakeThisView(ed_message);
                        } else {
                            // The request is identical to the one above, so a change to the field
                            // names or endpoint must be made in both places.
                            HashMap<String, String> param = new HashMap<>();
                            param.put("name", ed_subject.getText().toString().trim());
                            param.put("email", ed_email.getText().toString().trim());
                            param.put("phone_no", ed_pnNumber.getText().toString().trim());
                            param.put("address", ed_address.getText().toString().trim());
                            param.put("message", ed_message.getText().toString().trim());

                            GlobalUtils.execute_superAsync_Post(getActivity(),
                                    param,
                                    "http://api.newsportal.example/api/v1/services/index.php?action=suggestion",
                                    true,
                                    new Super_AsyncTask.WebServiceCallBackManager() {
                                        @Override
                                        public void onResult(String response) {
                                            try {
                                                if (!response.equals("SLOW")) {
                                                    JSONObject j = new JSONObject(response);
                                                    if (j.optJSONObject("json_data").optString("response").equals("1")) {
                                                        GlobalUtils.show_ToastCenter("Suggestion sent successfully.", getActivity());
                                                        ((MainActivity) getActivity()).openHomeFragment();
                                                    } else {
                                                        GlobalUtils.show_ToastCenter(j.optJSONObject("json_data").optString("message"), getActivity());
                                                    }
                                                } else {
                                                    GlobalUtils.show_ToastCenter("Please check internet connection.", getActivity());
                                                }
                                            } catch (Exception e) {
                                            }
                                        }
                                    });
                        }
                    }
                } else {
                    GlobalUtils.show_ToastCenter("Please Check internet connection.", getActivity());
                }
            }
        });

        return view;
    }

    /**
     * Same connectivity test as in BirthdayFragment: true only for an active, connected network,
     * and it needs an attached activity.
     */
    private boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
}
