/*
 * Fetches a user's view, click and install task counts from a server, shows them, and controls a
 * button that opens EarnActivity. onCreateView binds the text views and checks connectivity. If a
 * network is up, it starts ClickDetail, which POSTs the session uid to the ClickResult endpoint
 * off the main thread. onPostExecute parses the reply as JSON, fills the twelve count views, hides
 * the click-remaining row on "0", and stores the success-plus-reject view sum in
 * Common.sumationview. The earn listener reads remaining counts back from the views, so its result
 * depends on whether the fetch has finished.
 */
package com.fenvidor.stream;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class PendingOffer extends Fragment {
  /**
   * These views double as shared state: onPostExecute writes the counts as strings and the earn
   * listener later reads them back.
   */
  private TextView txtinstalltotal,txtinstallremain,txtsuccesinstall,txtrejectinstall,txtsuceview,txtrejectview,txtremain,txttotalview,txtclicktotal,txtclickremain,txtrejectclick,txtsuccesclick,txtmatch,txtearn;
  private SessionManagerLogin sessionManagerLogin;
  /**
   * Row holding the remaining-click count; onPostExecute hides it when that count is exactly "0".
   */
  private RelativeLayout clickremain;
  /**
   * Set in onCreateView before ClickDetail is started, because doInBackground reads it to build
   * the request URL.
   */
  private String urlviewcount;

    /**
     * Android recreates fragments through a public no-argument constructor, so this one must stay.
     */
    public PendingOffer(){}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_pendingoffer, container, false);
        urlviewcount= Common.api+"/api/apiusers/ClickResult";
        sessionManagerLogin = new SessionManagerLogin(getActivity());


        txtinstalltotal=rootView.findViewById(R.id.txtinstalltotal);
        txtinstallremain=rootView.findViewById(R.id.txtinstallremain);
        txtsuccesinstall=rootView.findViewById(R.id.txtsuccesinstall);
        txtrejectinstall=rootView.findViewById(R.id.txtrejectinstall);

        txtsuceview=rootView.findViewById(R.id.txtsuceview);
        txtrejectview=rootView.findViewById(R.id.txtrejectview);
        txtremain=rootView.findViewById(R.id.txtremain);
        txttotalview=rootView.findViewById(R.id.txttotalview);


        txtclicktotal=rootView.findViewById(R.id.txtclicktotal);
        txtclickremain=rootView.findViewById(R.id.txtclickremain);
        txtsuccesclick=rootView.findViewById(R.id.txtsuccesclick);
        txtrejectclick=rootView.findViewById(R.id.txtrejectclick);

        txtmatch=rootView.findViewById(R.id.txtmatch);
        txtearn=rootView.findViewById(R.id.txtearn);

        clickremain=rootView.findViewById(R.id.clickremain);

        // With no network the request is never sent, and all count views keep whatever text the
        // layout gives them.
        if (checkStatus()) {
            new ClickDetail().execute();
        } else {
            Toast.makeText(getActivity(), "No internet connection", Toast.LENGTH_LONG).show();
        }


        txtearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast appears only when all three remaining views read exactly "0". Any
                // other text, including layout defaults shown before the fetch completes, opens
                // EarnActivity instead.
                if( txtremain.getText().toString().equals("0") &&  txtclickremain.getText().toString().equals("0") && txtinstallremain.getText().toString().equals("0")) {
                    Toast.makeText(getActivity(), "Complete all task", Toast.LENGTH_LONG).show();
                }else {
                    Intent i = new Intent(getActivity(), EarnActivity.class);
                    getActivity().startActivity(i);
                }
            }
        });


        return rootView;



    }


    /**
     * getActiveNetworkInfo returns null when no network is active, which yields false. A network
     * that is still connecting counts as true, so the request can still fail later.
     */
    public boolean checkStatus() {
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }


    /**
     * doInBackground runs on a worker thread and onPostExecute on the UI thread, so all view
     * updates happen only in onPostExecute.
     */
    private class ClickDetail extends AsyncTask<String, Void, String> {
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            HttpURLConnection conn = null;
            try {
                URL url = new URL(urlviewcount);
                JSONObject postDataParams = new JSONObject();
                // The session uid is the only request field; Common.getPostDataString turns the
                // object into the body written below.
                postDataParams.put("uid", sessionManagerLogin.getKEY_UId());
                Log.e("params", postDataParams.toString());

                conn = (HttpURLConnection) url.openConnection();
                // Each phase may take up to 15 seconds; a timeout throws and is returned as an
                // "Exception: ..." string.
                conn.setReadTimeout(15000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);

                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Common.getPostDataString(postDataParams));

                // The body must be flushed and closed before getResponseCode, because that call
                // completes the request.
                writer.flush();
                writer.close();
                os.close();

                int responseCode = conn.getResponseCode();

                // Any other status returns a plain string, for example "false : 404", instead of
                // JSON.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    BufferedReader in = new BufferedReader(
                            new InputStreamReader(
                                    conn.getInputStream()));
                    // Only the first line is appended, so a reply whose JSON spans several lines
                    // arrives truncated and fails to parse.
                    StringBuffer sb = new StringBuffer("");
                    String line;
                    // Only the first line of the response is used
                    while ((line = in.readLine()) != null) {
                        sb.append(line);
                        break;
                    }
                    in.close();
                    return sb.toString();
                } else {
                    return "false : " + responseCode;
                }
            } catch (Exception e) {
                // Failures are returned as strings rather than thrown, so onPostExecute runs on
                // every path.
                return "Exception: " + e.getMessage();
            } finally {
                // Runs on success, error status and exception alike, releasing the connection each
                // time.
                if (conn != null) conn.disconnect();
            }
        }

        @Override
        protected void onPostExecute(String result) {//this is where we are doing the action when we get the string from web page
            try {
                // Error strings such as "false : 404" are not JSON, and neither is a reply missing
                // any of the twelve keys. Either way a JSONException is thrown and caught below,
                // leaving every view unchanged.
                JSONObject json = new JSONObject(result);
                String TotalView=json.getString("ViewTotal");
                String RemainView=json.getString("ViewRemain");
                String RejectView=json.getString("ViewReject");
                String SuccessView=json.getString("ViewSuccess");

                String RemainClick=json.getString("ClickRemain");
                String RejectClick=json.getString("ClickReject");
                String SuccessClick=json.getString("ClickSuccess");
                String TotalClick=json.getString("ClickTotal");


                String RemainInstall=json.getString("InstallRemain");
                String RejectInstall=json.getString("InstallReject");
                String SuccessInstall=json.getString("InstallSuccess");
                String TotalInstall=json.getString("InstallTotal");



                // This is a string comparison, so a value such as "00" keeps the row visible.
                if (RemainClick.equals("0")){
                    clickremain.setVisibility(View.GONE);
                }else{
                    clickremain.setVisibility(View.VISIBLE);
                }


                txttotalview.setText(TotalView);
                txtremain.setText(RemainView);
                txtrejectview.setText(RejectView);
                txtsuceview.setText(SuccessView);
                txtclicktotal.setText(TotalClick);
                txtclickremain.setText(RemainClick);
                txtrejectclick.setText(RejectClick);
                txtsuccesclick.setText(SuccessClick);
                txtrejectinstall.setText(RejectInstall);
                txtinstallremain.setText(RemainInstall);
                txtsuccesinstall.setText(SuccessInstall);
                txtinstalltotal.setText(TotalInstall);



                // Reads back the values just written: a ViewSuccess of "7" and a ViewReject of "3"
                // give txtmatch the text "10".
                String succes = txtsuceview.getText().toString();
                String reject = txtrejectview.getText().toString();
                int val1 = Integer. parseInt(succes);
                int val2 = Integer. parseInt(reject);
                txtmatch.setText(String.valueOf(val1 + val2));

                 // Stores the displayed sum as a string, for example "10", in a static field on
                 // Common.
                 Common.sumationview= txtmatch.getText().toString();


            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }



}
