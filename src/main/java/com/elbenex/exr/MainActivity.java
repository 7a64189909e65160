/*
 * Shows exchange rates for the currencies the user has checked, each measured against one chosen
 * currency, and lets the user change that currency, the display mode or the sort order, or reload
 * the rates. Rates arrive as parallel code, name and rate arrays, first from the launching intent
 * and later from LongOperation. cekirani filters them into array, which is sorted and then turned
 * by kreirajRates into arrayPromenjen, the list the adapter shows. The chosen currency, display
 * mode, sort order and last download all live in the "MyRates" preferences, so ucitavanje must run
 * before kreirajRates, and odredidatum must run before the title is set. Tapping a row opens
 * Convert with the currency pair and the checked rates.
 */
package com.elbenex.exr;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Implements the spinner listener itself, so onItemSelected below receives every currency choice,
 * including selections made in code by setSelection.
 */
public class MainActivity extends AppCompatActivity implements AdapterView.OnItemSelectedListener{

    RatesAdapter adapter;
    ListView listView;
    Spinner spin;
    /**
     * Code of the currency every other rate is shown against; it stays EUR until ucitavanje reads
     * a saved value.
     */
    String valuta="EUR";
    /**
     * Display mode handed to RatesAdapter: "default", "normal" or "inverse", as set from the menu.
     */
    String prikaz="default";
    /**
     * Sort key: "names", "valutes", "rates" or "ratesinv"; any other value leaves array in name
     * order, since it is always name-sorted first.
     */
    String sortiranje="names";
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    /**
     * Holds only the checked currencies, including an "NBS" entry when the data has one, which
     * kreirajRates reads and the spinner skips.
     */
    ArrayList<Rates> array= new ArrayList<>();//array od senzentog sadrzaja-original
    ArrayList<Rates> arrayPromenjen=new ArrayList<>();//za prikaz na araniku-zavisan od valute
    xml3 rateFetcher= new xml3();
    /**
     * Full set of codes from the latest source, parallel by index with ime and kursevi; cekirani
     * filters these, while Select receives them whole.
     */
    String[] val;
    String[] ime;
    double[] kursevi;
    /**
     * When the selected code is in this list, kreirajRates divides each rate by the selected one
     * instead of the reverse.
     */
    String[] inverted={"AUD","BWP","EUR","GBP","IEP","NZD","SBD","TOP","WST","XEU"};
    /**
     * Spinner labels, each starting with a three-letter code that onItemSelected and the selection
     * loops cut out with substring(0,3).
     */
    ArrayList<String> valute=new ArrayList<>();
    ProgressDialog progressDialog;
    /**
     * Set only by checkInternetConnection and read by pozivanje right after.
     */
    boolean network=false;
    TextView tv1,tv2;
    /**
     * Holds the raw offline date from the intent at first, then the phrase odredidatum builds for
     * the title.
     */
    String datum="";
    String exchangeRatesTitle;                 //en-Exchange rates , sr-Kursna lista
    String selectCurrencyLabel; //en-Select currency: , sr-Odaberite valutu:
    String noInternetMessage;      //en-No internet connection , sr-Proverite internet konekciju
    String serviceUnavailableMessage; //en-Service unavailable, please try again , sr-Servis nedostupan, molimo pokušajte kasnije
    String loadingMessage;     //en-Loading data , sr-Učitavanje podataka
    /**
     * Device language read once when the activity is constructed; it picks the menu resource and
     * the date wording.
     */
    String jezik=Locale.getDefault().getLanguage();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_main);
       final ActionBar ab = getSupportActionBar();
       ab.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#336699")));

       //setujem stringove u zavisnosti od jezika
        if(Locale.getDefault().getLanguage().equals("sr")) {//sr na nekm svom libu
            exchangeRatesTitle="Kursna lista";
            selectCurrencyLabel="Odaberite valutu:";
            noInternetMessage="Proverite internet konekciju";
            serviceUnavailableMessage="Servis nedostupan, molimo pokušajte kasnije";
            loadingMessage="Učitavanje podataka";
           }else {//ostali jezici
                exchangeRatesTitle="Exchange rates";
                selectCurrencyLabel="Select currency:";
                noInternetMessage="No internet connection";
                serviceUnavailableMessage="Service unavailable, please try again";
                loadingMessage="Loading data";
        }
        //primanje iz Splasha; datum je prazan ako je ucitano sa weba, inace offline datum
        Bundle extras = getIntent().getExtras();
        // All three arrays must be present and equally long, and "datum" must be non-null, because
        // they are used without checks.
        val = extras.getStringArray("valute");
        ime = extras.getStringArray("nazivi");
        kursevi = extras.getDoubleArray("kursevi");
        datum = extras.getString("datum");
        // Must run while datum still holds the raw intent value, where empty means web data and
        // today's date is used; cekirani then builds array from these arrays.
        odredidatum();
        //iz pref cekirane valute
        cekirani();
        progressDialog = new ProgressDialog(this);//init
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setMessage(loadingMessage);
        // Restores valuta, prikaz and sortiranje before any sorting or kreirajRates call, since
        // both depend on them.
        ucitavanje();
        Collections.sort(array, Rates.compareName);//svakako pravim spiner array u skladu sa jezickim setovanjem
        for(Rates rates : array){
            if(!"NBS".equals(rates.valuta))
                valute.add(rates.valuta+" - "+rates.naziv);
        }
        //cisto zbog onsave, da bind po uchitavanju
        if(sortiranje.equals("names"))
           Collections.sort(array, Rates.compareName);
        // At most one of these sorts matches; arrayPromenjen inherits the resulting order because
        // kreirajRates copies array front to back.
        if(sortiranje.equals("valutes"))
           Collections.sort(array, Rates.compareVal);
        if(sortiranje.equals("rates"))
           Collections.sort(array, Rates.compareKurs);
        if(sortiranje.equals("ratesinv"))
           Collections.sort(array, Rates.compareKursInv);
       //inicijalizacija adaptera
       kreirajRates();//kreira arrayPromenjen u zavisnosti od valute
       // The adapter receives arrayPromenjen itself plus valuta and prikaz; the 1.0 and false
       // arguments are the same at every construction in this class.
       adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
       listView = findViewById(R.id.lv1);
       listView.setAdapter(adapter);
       //______________________________init spinner_________________________________
       spin = findViewById(R.id.sp);
       // The listener is attached before the adapter, so the selection made below reaches
       // onItemSelected, which saves valuta and rebuilds the list again.
       spin.setOnItemSelectedListener(this);
       ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spin, valute);
       dataAdapter.setDropDownViewResource(R.layout.spinopen);
       spin.setAdapter(dataAdapter);
       for(String value: valute){//iz ucitavanja
          // Matches the saved code against each label's first three characters; if none matches,
          // for example because the saved currency was unchecked, no selection is set here.
          if((value.substring(0,3)).equals(valuta)){
              spin.setSelection(dataAdapter.getPosition(value));
              break;
          }
     }
       tv1=findViewById(R.id.textView1);
       tv2=findViewById(R.id.tv2);
       if(jezik.equals("sr"))
          tv2.setText(exchangeRatesTitle+datum);
       else
          tv2.setText(exchangeRatesTitle+datum);
       if(jezik.equals("sr"))
          tv1.setText(selectCurrencyLabel);
       else
          tv1.setText(selectCurrencyLabel);
       //sadrzaj za konverziju
       listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                     // pos indexes arrayPromenjen, the same list the adapter shows, so the tapped
                     // row and the sent rate agree.
                     Rates izaslano=arrayPromenjen.get(pos);
                    // Copies array, the checked currencies with their unconverted rates, into
                    // three parallel arrays for Convert.
                    String[] codes=new String[array.size()];for(int z=0;z<codes.length;z++){codes[z]=array.get(z).valuta;}
                    String[] names=new String[array.size()];for(int z=0;z<names.length;z++){names[z]=array.get(z).naziv;}
                    double[] rates=new double[array.size()];for(int z=0;z<rates.length;z++){rates[z]=array.get(z).kurs;}

                    Intent intent= new Intent(MainActivity.this,Convert.class);
                    // "from" is the spinner currency and "kurs" the already converted rate shown
                    // on the tapped row.
                    intent.putExtra("from",valuta);

                    intent.putExtra("to",izaslano.valuta);
                    intent.putExtra("kurs",izaslano.kurs);
                    intent.putExtra("kursevi",rates);
                    intent.putExtra("nazivi",names);
                    intent.putExtra("valute",codes);

                    startActivity(intent);//prosledjene samo parametri
            }
      });
    }//end oncreate

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position indexes valute, the list behind the spinner adapter. Saving first keeps the
        // choice across restarts, and a fresh adapter replaces the old one.
        valuta=valute.get(position).substring(0,3);
        save();
        kreirajRates();//kreira arrayPromenjen u zavisnosti od valute
        adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
        listView.setAdapter(adapter);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {  }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater =getMenuInflater();
        // Uses the Serbian menu resource when the device language is "sr".
        if(jezik.equals("sr"))
            inflater.inflate(R.menu.menisr, menu);
        else
            inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Each display-mode case persists prikaz at once with commit, then rebuilds
            // arrayPromenjen and a fresh adapter; the order of array is left as it is.
            case R.id.normal:
                prikaz="normal";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("prikaz", prikaz);
                editor.commit();
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            case R.id.inverse:
                prikaz="inverse";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("prikaz", prikaz);
                editor.commit();
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            case R.id.def:
                prikaz="default";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("prikaz", prikaz);
                editor.commit();
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            // Select receives the full arrays, not only the checked subset held in array; onResume
            // rereads "cekirani" when this screen returns.
            case R.id.select:
                //prosledjivanje parametara na Select.class
                Intent select= new Intent(MainActivity.this,Select.class);
                select.putExtra("val",val);
                select.putExtra("ime",ime);
                select.putExtra("kurs",kursevi);
                startActivity(select);
                return true;
            case R.id.refresh:
                 pozivanje();//kupi array sa weba
                 return true;
            // Sort cases reorder array first, because kreirajRates copies array in order; the key
            // is saved so that onCreate and init reapply it.
            case R.id.names:
                sortiranje="names";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("sortiranje", sortiranje);
                editor.commit();
                Collections.sort(array, Rates.compareName);
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            case R.id.valutes:
                sortiranje="valutes";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("sortiranje", sortiranje);
                editor.commit();
                Collections.sort(array, Rates.compareVal);
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            case R.id.rates:
                sortiranje="rates";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("sortiranje", sortiranje);
                editor.commit();
                Collections.sort(array, Rates.compareKurs);
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            case R.id.ratesinv:
                sortiranje="ratesinv";
                pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
                editor = pref.edit();
                editor.putString("sortiranje", sortiranje);
                editor.commit();
                Collections.sort(array, Rates.compareKursInv);
                kreirajRates();//menja arrayPromenjen
                adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
                listView.setAdapter(adapter);
                return true;
            default:
                return super.onOptionsItemSelected(item);
            }
    }
    
    public void  save(){//valuta
        // Writes only the selected code; commit returns after the write completes.
        pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("valuta", valuta);
        editor.commit();
    }

    public void ucitavanje() {//sortiranje,prikaz,
        // Each key is read only if it is stored, so on first launch the field initializers stand.
        pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
        if (pref.contains("valuta"))
            valuta=pref.getString("valuta", "EUR");
        if (pref.contains("prikaz"))
             prikaz=pref.getString("prikaz","default");
        if (pref.contains("sortiranje"))
             sortiranje=pref.getString("sortiranje", "names");//default je names
    }

    public void pozivanje() {
        // A reload starts only when checkInternetConnection found a connected network. The catch
        // covers only exceptions thrown on this thread while checking and starting the task; the
        // work inside LongOperation runs later.
        checkInternetConnection();//da li postoji internet konekcija
       try{
            if(network==true){
                   new LongOperation().execute("");
             }else{
                  Toast.makeText(getApplicationContext(),noInternetMessage,Toast.LENGTH_LONG).show();//Proverite Internet Konekciju
                    }
         }catch(Exception e){
             Toast.makeText(getApplicationContext(),serviceUnavailableMessage,Toast.LENGTH_LONG).show();//Servis Nedostupan
         }
      }
    
    //metoda koja proverava internet konekciju
    private void checkInternetConnection() {
        // Reset first so that a true value from an earlier call cannot outlive a lost connection.
        network=false;
        // get Connectivity Manager object to check connection
        ConnectivityManager connec = (ConnectivityManager) getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Check for network connections
        if (connec != null) {// ako postoji objekat konekcije

            // One connected network of any type is enough; with Wi-Fi off but mobile data
            // connected, network still ends up true.
            NetworkInfo[] netInfo = connec.getAllNetworkInfo();

            //Ako postoji objekat aktivne informacije Konekcije
            if (netInfo != null) {
                //Prodji kroz sve dostupne mreze
                for (int i = 0; i < netInfo.length; i++) {
                    //ako je bilo koji od dostupnih konekcija u Konektovanom stanju
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED) {
                        network = true;
                    }
                }
            }
        }else{
            //ako je objekat konektivnosti null
            network=false;
            // Puts the message in the title text view when no connectivity service is available.
            tv2.setText(noInternetMessage);
        }
    }

    //kreira arrayPromenjen u zavisnosti od valute - promena valute na spinner se dogadja
    //                                             - prilikom promene prikaza se dogadja u onsave
    //array ostaje orginalan
    public void kreirajRates(){//skloni valute i vise,sortiranje, prikaz-default, inverse
        // odabrana and rsd stay 1 when the selected code or "NBS" is missing from array; rsd equal
        // to 1 also turns off the USD special case below.
        double odabrana=1;
        double rsd=1;
        for(Rates rates : array){
            if(valuta.equals(rates.valuta))
                odabrana=rates.kurs;
            if("NBS".equals(rates.valuta))
                rsd=rates.kurs;
        }//nadje vrednost odabrane valute u array
        
        boolean inverse=false;
        
        for(String a : inverted) {
            if (a.equals(valuta)) {
                inverse = true;
                break;//dal je
            }
        }

        // The list is cleared and refilled in place; every caller in this class then builds a new
        // adapter over it.
        arrayPromenjen.clear();
        for(int i=0;i<array.size();i++){

            // Skips the selected currency and the "NBS" entry. Inside this block the local valuta
            // shadows the field, and this.valuta is the selected code.
            if(!array.get(i).valuta.equals(valuta)&&!array.get(i).valuta.equals("NBS")){
                String naziv=array.get(i).naziv;
                String valuta=array.get(i).valuta;
                double value=array.get(i).kurs;

                // Worked example: with a selected code from inverted whose rate is 2.0 and a row
                // rate of 4.0, the row shows 4.0/2.0 = 2.0; with a selected code not in inverted
                // and the same rates, the row shows 2.0/4.0 = 0.5.
                if(inverse==true){
                   if(this.valuta.equals("RSD")&&valuta.equals("USD")&&rsd!=1)//u dolarima takodje rsd samo ne sme da bude usd
                       arrayPromenjen.add(new Rates(valuta,  naziv,(1/rsd)));
                   else
                       arrayPromenjen.add(new Rates(valuta,  naziv,(value/odabrana)));
                }else{
                   // With RSD selected, the USD row shows the "NBS" rate as it is instead of a
                   // quotient; an rsd of 3.0 shows 3.0 whatever the USD entry's own rate.
                   if(this.valuta.equals("RSD")&&valuta.equals("USD")&&rsd!=1)//u dinarima USD po kursu NBS
                       arrayPromenjen.add(new Rates(valuta,  naziv,(rsd)));
                   else
                       arrayPromenjen.add(new Rates(valuta,  naziv,(odabrana/value)));
                }
            }
        }
    }

    /**
     * Appends one Rates per index from the intent's arrays without clearing array, so a second
     * call duplicates every entry; the three arrays must be equally long.
     */
    public void splashPrijem(){//bind array cekirani prekida ovo
        Intent in = this.getIntent();
        Bundle b = in.getExtras();
        String[] v = b.getStringArray("valute");
        String[] n = b.getStringArray("nazivi");
        double[] k = b.getDoubleArray("kursevi");
        for(int i=0;i<v.length;i++) {
            array.add(new Rates(v[i], n[i], k[i]));
        }
    }

    /**
     * Rebuilds array from val, ime and kursevi, keeping only codes listed in the comma-separated
     * "cekirani" preference, in the order of val. If that preference is absent or one character or
     * shorter, ccc stays val and every currency is kept. For example, "EUR,USD" keeps just those
     * two rows, and a listed code absent from val adds nothing.
     */
    private void cekirani(){
           //bindovatiArray ako vec ne postoji, otherwise bindovati vec postojeci
           array.clear();
           String []ccc=val;
           pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
           String x="";
           if (pref.contains("cekirani"))
               x=pref.getString("cekirani",null);
           if(x.length()>1) {
               List<String> items = Arrays.asList(TextUtils.split(x, ","));
               ccc = items.toArray(new String[items.size()]);
           }
            // Index i ties code, name and rate together, so ime and kursevi must be at least as
            // long as val.
            for(int i=0;i<val.length;i++){
                boolean chk=false;
                for(String a : ccc) {
                    if (a.equals(val[i])) {
                        chk = true;
                        break;//dal je
                    }
                }
                if(chk==true) {
                    array.add(new Rates(val[i], ime[i], (kursevi[i])));
                }
            }
        }

    @Override
    protected void onResume() {
        // Runs after onCreate and again on return from Select or Convert. Rereading the checked
        // set and the settings picks up changes made there; cekirani must fill array before init
        // sorts it.
        super.onResume();
        cekirani();
        ucitavanje();
        init();
    }

    public void init(){
        // Repeats the list and spinner setup from onCreate against the current array. valute is
        // cleared first because it is only ever appended to. These labels put three spaces after
        // the code, which still keeps the code in the first three characters, and a new click
        // listener replaces the old one.
        valute.clear();
        //bind array iz CHECKIRANI I UCITAVANJE///////////////////
        Collections.sort(array, Rates.compareName);//svakako pravim spiner array u skladu sa jezickim setovanjem
        for(Rates rates : array){
            if(!"NBS".equals(rates.valuta))
                valute.add(rates.valuta+"   "+rates.naziv);
        }
        //cisto zbog onsave, da bind po uchitavanju
        if(sortiranje.equals("names"))
            Collections.sort(array, Rates.compareName);
        if(sortiranje.equals("valutes"))
            Collections.sort(array, Rates.compareVal);
        if(sortiranje.equals("rates"))
            Collections.sort(array, Rates.compareKurs);
        if(sortiranje.equals("ratesinv"))
            Collections.sort(array, Rates.compareKursInv);

        //inicijalizacija adaptera
        kreirajRates();//kreira arrayPromenjen u zavisnosti od valute
        adapter=new RatesAdapter(this.getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
        listView = findViewById(R.id.lv1);
        listView.setAdapter(adapter);
        //______________________________init spinner_________________________________
        spin = findViewById(R.id.sp);
        spin.setOnItemSelectedListener(this);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, R.layout.spin, valute);
        dataAdapter.setDropDownViewResource(R.layout.spinopen);
        spin.setAdapter(dataAdapter);
        for(String value: valute){//iz ucitavanja
            if((value.substring(0,3)).equals(valuta)){
                spin.setSelection(dataAdapter.getPosition(value));
                break;
            }
        }
        tv2=findViewById(R.id.tv2);
        if(jezik.equals("sr"))
            tv2.setText(exchangeRatesTitle+datum+":");
        else
            tv2.setText(exchangeRatesTitle+datum+":");

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                Rates izaslano=arrayPromenjen.get(pos);
                String[] codes=new String[array.size()];for(int z=0;z<codes.length;z++){codes[z]=array.get(z).valuta;}
                String[] names=new String[array.size()];for(int z=0;z<names.length;z++){names[z]=array.get(z).naziv;}
                double[] rates=new double[array.size()];for(int z=0;z<rates.length;z++){rates[z]=array.get(z).kurs;}

                Intent intent= new Intent(MainActivity.this,Convert.class);
                intent.putExtra("from",valuta);

                intent.putExtra("to",izaslano.valuta);
                intent.putExtra("kurs",izaslano.kurs);
                intent.putExtra("kursevi",rates);
                intent.putExtra("nazivi",names);
                intent.putExtra("valute",codes);

                startActivity(intent);//prosledjene samo parametri
            }
        });
    }

    public void odredidatum(){
        // Turns datum into the title phrase, so datum must not be null. A non-empty value is taken
        // as the stored offline date, so a stored value D becomes " for D (offline mode)". A
        // second call would wrap the phrase again, which is why fresh data resets datum to ""
        // first.
        if(datum.length()>0) {//ucitao sa skladista
            if (jezik.equals("sr"))
                datum = " za " + datum + " godine (offline mod)";
            else
                datum = " for " + datum + " (offline mode)";
        }
        else {//ucitao sa weba
            // Today's date, in the default locale's medium style, labels freshly downloaded data.
            DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
            Date date = new Date();
            if (jezik.equals("sr"))
                datum = " za " + df.format(date) + " godine";
            else
                datum = " for " + df.format(date);
        }
    }

    /**
     * Runs one download: onPreExecute clears array and shows the dialog, doInBackground fetches,
     * and onPostExecute replaces the source arrays, rebuilds the screen and stores the download
     * for offline use.
     */
    private class LongOperation extends AsyncTask<String, Void, String> {

        ArrayList<Rates> preuzeto;//ceo xml sa weba

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show(); // Display Progress Dialog
            // array stays empty from here until onPostExecute calls cekirani.
            array.clear();//prvo skloni sadrzaj starog aktivityja
        }

        @Override
        protected String doInBackground(String... params) {
            // Keeps the downloaded list apart from array, which only the UI thread reads and
            // rebuilds.
            preuzeto= xml3.getRates(valuta,false);//direktno u preuzeto smesti ceo xml
            // The result is unused; onPostExecute reads preuzeto instead.
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (progressDialog.isShowing()) {
               progressDialog.dismiss(); // Dismiss Progress Dialog
            }
            //setans veze sa valuterekurs i imerekurs
             val=new String[preuzeto.size()];
             ime=new String[preuzeto.size()];
             kursevi=new double[preuzeto.size()];
             int i=0;
             for(Rates rates : preuzeto){
                val[i]=rates.valuta;ime[i]=rates.naziv;kursevi[i]=rates.kurs;i++;
            }
            datum="";//podaci su sa weba, ne offline datum
            odredidatum();

            // Same order as in onResume: filter into array, load the settings, then rebuild.
            cekirani();
            ucitavanje();
            init();//napuni array za spiner i sortira kreira arrayPromenjen adapter i listview
            kreirajRates();//menja arrayPromenjen
            adapter=new RatesAdapter(getApplicationContext(),arrayPromenjen,valuta,prikaz,1.0,false);
            listView = findViewById(R.id.lv1);
            listView.setAdapter(adapter);
            //________________________cuvanje za offline______________________-
        String ime="";
        // The local ime and val shadow the fields, so the arrays just built stay intact. Each
        // value is joined with a trailing ";", so codes A and B give "A;B;", and rates use
        // Double's string form.
        String val="";
        String koliko="";
        // The whole download is stored, not only the checked currencies in array.
        for(Rates rates : preuzeto){
             ime=ime+rates.naziv+";";
             val=val+rates.valuta+";";
             koliko=koliko+rates.kurs+";";
        }

        DateFormat df = DateFormat.getDateInstance(DateFormat.MEDIUM);
        Date date = new Date();
        // This local datum shadows the field, so the title phrase keeps its value and only the
        // bare formatted date is stored.
        String datum;
        if(Locale.getDefault().getLanguage().equals("sr"))
            datum=df.format(date);
        else
            datum=df.format(date);

        // "datoffline", "imeoffline", "valoffline" and "kursoffline" hold the latest download;
        // commit writes them before returning.
        pref=getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
        editor = pref.edit();
        editor.putString("datoffline", datum);
       editor.putString("imeoffline", ime);
       editor.putString("valoffline", val);
       editor.putString("kursoffline", koliko);
       editor.commit();

        }

    }

}//end activity
