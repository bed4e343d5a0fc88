/*
 * Shows a user's view, click and install task counts fetched from the server, and lets the user
 * open the earn screen. onCreateView binds the text views, builds the endpoint from Common.api,
 * and starts ClickDetail only when a network is available. ClickDetail POSTs the session uid in
 * the background, then parses the JSON reply on the UI thread to fill every count. It also writes
 * the sum of successful and rejected views into txtmatch and Common.sumationview. The earn
 * listener reads the remaining-count views, so its outcome depends on whether the request has
 * already filled them.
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

public class TotalOffer extends Fragment {
    /**
     * Filled by onPostExecute; txtremain, txtclickremain and txtinstallremain are also read back
     * by the earn listener.
     */
    private TextView txtinstalltotal,txtinstallremain,txtsuccesinstall,txtrejectinstall,txtmatch,txtearn,txtsuceview,txtrejectview,txtremain,txttotalview,
            txtclicktotal,txtclickremain,txtsuccesclick,txtrejectclick;
    /**
     * Set in onCreateView and read by ClickDetail on its background thread, so it must be assigned
     * before the task starts.
     */
    private String urlviewcount;
    private SessionManagerLogin sessionManagerLogin;
    /**
     * Container for the click counts, hidden when the server reports a ClickTotal of "0".
     */
    private RelativeLayout totalclick;
    public TotalOffer() {

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_totaloffer, container, false);
        // Assigned before the task is started below, because doInBackground opens this URL.
        urlviewcount= Common.api+"/api/apiusers/ClickResult";
        sessionManagerLogin=new SessionManagerLogin(getActivity());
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
        totalclick=rootView.findViewById(R.id.totalclick);


        // The request runs only when a network is connected or connecting; otherwise the views
        // keep whatever text the layout defines.
        if (checkStatus()){
            new ClickDetail().execute();
        }
        else {
            Toast.makeText(getActivity(),"No internet connection", Toast.LENGTH_LONG).show();
        }

        txtearn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Exact string comparison: the toast appears only when all three remaining views
                // read "0"; for example "0", "0", "3" opens EarnActivity instead.
                if (txtremain.getText().toString().equals("0")&&txtclickremain.getText().toString().equals("0")&&txtinstallremain.getText().toString().equals("0")) {
                    Toast.makeText(getActivity(), "Complete all task", Toast.LENGTH_LONG).show();
                }
                else {
                    Intent i = new Intent(getActivity(), EarnActivity.class);
                    getActivity().startActivity(i);
                }
            }
        });

        return rootView;
    }


    public boolean checkStatus(){

        // Uses the host activity, so this must run while the fragment is attached.
        ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when there is no active network, which is treated as
        // offline.
        if (netInfo != null && netInfo.isConnectedOrConnecting()) {
            return true;
        }
        return false;
    }

    /**
     * The string returned by doInBackground is handed to onPostExecute on the UI thread, whether
     * it is JSON, an error code or an exception message.
     */
    private class ClickDetail extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {}

        @Override
        protected String doInBackground(String... arg0) {

            HttpURLConnection conn = null;
            try {

                URL url = new URL(urlviewcount);

                JSONObject postDataParams = new JSONObject();
                // The uid comes from the stored login session and is sent form-encoded through
                // Common.getPostDataString rather than as JSON.
                postDataParams.put("uid",sessionManagerLogin.getKEY_UId());


                Log.e("params",postDataParams.toString());

                conn = (HttpURLConnection) url.openConnection();
                // Both connecting and reading give up after 15 seconds, surfacing as an exception
                // message.
                conn.setReadTimeout(15000 /*milliseconds*/);
                conn.setConnectTimeout(15000 /* milliseconds */);
                conn.setRequestMethod("POST");
                conn.setDoInput(true);
                conn.setDoOutput(true);


                // The body is written and the stream closed before getResponseCode, which
                // completes the request and reads the status.
                OutputStream os = conn.getOutputStream();
                BufferedWriter writer = new BufferedWriter(
                        new OutputStreamWriter(os, "UTF-8"));
                writer.write(Common.getPostDataString(postDataParams));

                writer.flush();
                writer.close();
                os.close();

                int responseCode=conn.getResponseCode();

                // A non-200 status yields text such as "false : 500"; that is not JSON, so
                // onPostExecute leaves the views unchanged.
                if (responseCode == HttpURLConnection.HTTP_OK) {

                    BufferedReader in=new BufferedReader(new InputStreamReader(conn.getInputStream()));

                    StringBuffer sb = new StringBuffer("");
                    String line="";


                    // only the first line of the response is read
                    while((line = in.readLine()) != null) {

                        sb.append(line);
                        break;
                    }

                    in.close();
                    return sb.toString();

                }
                else {
                    return "false : "+responseCode;
                }
            }
            catch(Exception e){
                // Any failure, including timeouts, becomes a message string that also fails JSON
                // parsing after the task finishes.
                return "Exception: " + e.getMessage();
            }
            finally {
                // Runs on success, on a non-200 status and after an exception, releasing the
                // connection each time.
                if (conn != null) conn.disconnect();
            }

        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // Every key is read before any view is touched, so a single missing key throws
                // JSONException and no view is updated.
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

                // Compares text, so only the exact string "0" hides the click section.
                if(TotalClick.equals("0")){
                    totalclick.setVisibility(View.GONE);
                }
                else {
                    totalclick.setVisibility(View.VISIBLE);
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

               // Reads back the values just set, so these equal SuccessView and RejectView; for
               // example "12" and "3" give "15".
               String succes=txtsuceview.getText().toString();
              String reject=txtrejectview.getText().toString();
            int val1=Integer.parseInt(succes);
            int val2=Integer.parseInt(reject);

            txtmatch.setText(String.valueOf(val1+val2));
            // Stores the sum as text in a shared static field that other code can read after this
            // request completes.
            Common.sumationview=txtmatch.getText().toString();



            }
            catch (JSONException e) {
                // Only JSON errors are caught here; the views keep their earlier text.
                e.printStackTrace();}

        }

    }
}
