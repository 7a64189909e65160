/*
 * Shows a splash screen while a background task fetches today's rates against RSD, then opens
 * MainActivity with the codes, names and rates as parallel array extras. A successful fetch also
 * stores them in the MyRates preferences as semicolon-joined strings with a date. offline reads
 * those back when there is no network or when the fetch has not finished after 12 seconds. The
 * ucitano flag, set only when the task completes, is what the delayed wait and timeout callbacks
 * check. Every pause finishes the activity, so it closes once MainActivity starts or the user
 * leaves.
 */
package com.elbenex.exr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class Splash extends Activity {

    ArrayList<Rates> array = new ArrayList<Rates>();
    xml3 rateFetcher = new xml3();
    String valuta = "RSD";
    boolean network = false;
    /**
     * Becomes true in onPostExecute; after that, both delayed callbacks see it and do nothing.
     */
    boolean ucitano = false;
    String datum = "";
    LongOperation loader = new LongOperation();

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String connectionWarning;
    String waitMessage;
    String offlineMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Locks the screen to the orientation it starts in, so rotating the device during loading
        // does not recreate the activity.
        switch (getResources().getConfiguration().orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
        }

        if(Locale.getDefault().getLanguage().equals("sr"))
        {
            connectionWarning="Proverite internet konekciju i poku\u0161ajte ponovo";
            waitMessage="Molimo sa\u010dekajte";
            offlineMessage="Offline mod";
        }
        else
        {
            connectionWarning="Please check internet connection and try again.";
            waitMessage="Please wait";
            offlineMessage="Offline mode";
        }


        setContentView(R.layout.splash);

        // network is only ever set true inside this call, so the branch below depends on it
        // running first.
        checkInternetConnection();
        if (network) {
            loader.execute("");

            // Timeout: after 12 seconds without data the task is cancelled, so AsyncTask will not
            // call onPostExecute, and the cached rates are used instead.
            new Handler().postDelayed(new Runnable() {
                public void run() {


                    if (!ucitano) {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, connectionWarning, Toast.LENGTH_SHORT);
                        toast.show();
                        loader.cancel(true);
                        offline();
                    }
                }
            }, 12000);
            // At 6 seconds a reminder toast appears if loading is still running; each post keeps
            // its own delay, so their order here does not matter.
            new Handler().postDelayed(new Runnable() {
                public void run() {


                    if (!ucitano) {
                        Context context = getApplicationContext();
                        Toast toast = Toast.makeText(context, waitMessage, Toast.LENGTH_SHORT);
                        toast.show();
                    }
                }
            }, 6000);
        } else {
            // With no network the cached data is loaded after a 3-second pause.
            new Handler().postDelayed(new Runnable() {
                public void run() {

                        offline();

                }
            }, 3000);


        }
    }

    private class LongOperation extends AsyncTask<String, Void, String> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(String... params) {
            // The list is cleared and then replaced by whatever getRates returns for the RSD base.
            array.clear();
            array = rateFetcher.getRates(valuta, false);
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);

            // onPostExecute runs on the main thread, the same thread the Handler callbacks run on,
            // so they see this flag once it is set.
            ucitano = true;
            String[] valute = new String[array.size()];
            String[] nazivi = new String[array.size()];
            double[] kursevi = new double[array.size()];
            String imestr = "";
            String valstr = "";
            String kursstr = "";

            // Fills three parallel arrays for the intent and three strings in which every entry
            // ends in ';', so two codes give USD;EUR;.
            int i = 0;
            for (Rates rates : array) {
                valute[i] = rates.valuta;
                nazivi[i] = rates.naziv;
                kursevi[i] = rates.kurs;
                imestr += rates.naziv+";";
                valstr += rates.valuta+";";
                kursstr += rates.kurs+";";
                i++;
            }
            Intent intent = new Intent(Splash.this, MainActivity.class);
            intent.putExtra("kursevi", kursevi);
            intent.putExtra("nazivi", nazivi);
            intent.putExtra("valute", valute);
            intent.putExtra("datum", datum);
            startActivity(intent);

            // Today's date is formatted according to the language and saved with the strings for
            // offline use.
            if (Locale.getDefault().getLanguage().equals("sr")) {
                SimpleDateFormat simpl = new SimpleDateFormat("dd.MM.yyyy.");
                Date date = new Date();
                datum = simpl.format(date);
            } else {
                SimpleDateFormat simpl = new SimpleDateFormat("dd. MMMM yyyy");
                Date date = new Date();
                datum = simpl.format(date);
            }
            pref = getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
            editor = pref.edit();
            editor.putString("datoffline", datum);
            editor.putString("imeoffline", imestr);
            editor.putString("valoffline", valstr);
            editor.putString("kursoffline", kursstr);
            editor.commit();
        }
    }


    /**
     * Marks the network as available if any network reports CONNECTED; a null manager or a null
     * list leaves network false.
     */
    private void checkInternetConnection() {
        ConnectivityManager connectionManager = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectionManager != null) {
            NetworkInfo[] info = connectionManager.getAllNetworkInfo();
            if (info != null)
                for (NetworkInfo anInfo : info)
                    if (anInfo.getState() == NetworkInfo.State.CONNECTED) {
                        network = true;

                    }
        } else
            network = false;
    }


    @Override
    protected void onPause() {
        super.onPause();

        // Finishing on every pause removes the splash once MainActivity is shown; offline also
        // calls this directly to close when nothing is cached.
        finish();
    }

    public void offline()
    {
        // These single-slot defaults stay when a stored string is one character or shorter; split
        // drops the trailing empty piece, so USD;EUR; yields two codes.
        double[] kursevi = new double[1];
        String[] nazivi = new String[1];
        String[] valute = new String[1];
        pref = getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
        if(pref.contains("datoffline")) {datum = pref.getString("datoffline",null);}
        if(pref.contains("valoffline")) {String valstr = pref.getString("valoffline",null);
            if(valstr.length()>1) {valute = valstr.split(";");
        }
        }
        if(pref.contains("imeoffline")) {String imestr = pref.getString("imeoffline",null);
            if(imestr.length()>1) {nazivi = imestr.split(";");
            }
        }
        if(pref.contains("kursoffline")) {String kursstr = pref.getString("kursoffline",null);
            if(kursstr.length()>1) {String[] kursstry = kursstr.split(";");
            kursevi = new double[kursstry.length];
            for(int i=0;i<kursstry.length;i++)
            {
                // Each piece was written by the string conversion of a double, so it parses back
                // to the same value.
                kursevi[i]=Double.parseDouble(kursstry[i]);
            }

        }
        }

        // All four keys exist only after a successful online run; without them there is nothing to
        // show, so the splash closes.
        if (pref.contains("kursoffline") && pref.contains("imeoffline") && pref.contains("valoffline") && pref.contains("datoffline")) {
            Intent offline = new Intent(Splash.this, MainActivity.class);
            offline.putExtra("kursevi", kursevi);
            offline.putExtra("nazivi", nazivi);
            offline.putExtra("valute", valute);
            offline.putExtra("datum", datum);
            startActivity(offline);
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, offlineMessage, Toast.LENGTH_LONG);
            toast.show();
        }
        else
        {
            onPause();
        }

    }



}
