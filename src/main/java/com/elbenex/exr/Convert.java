/*
 * Runs a currency converter screen. Rates passed in through the launching intent become Rates
 * rows, and two spinners pick the source and target codes. Each spinner change, the convert button
 * or the swap button calls uzmikolicinu to parse the amount, kreirajRates to rebuild
 * arrayPromenjen relative to the source code, and convert to print the single target result, while
 * pozivanje also refreshes the list of every other currency. The fields valuta, to, kolicina and
 * arrayPromenjen are the state these methods share, so kreirajRates must run after any change of
 * source code and before convert.
 */
package com.elbenex.exr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;

public class Convert extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
    ListView listView;
    Button convertButton;
    EditText amountField;
    TextView summaryText, resultText, equationText, headerText;
    Spinner spin, spin2;
    ImageButton swapButton;
    xml rateFetcher = new xml();
    ArrayList<Rates> array = new ArrayList<Rates>();
    /**
     * Rows recomputed against the current source code by kreirajRates; it is cleared and refilled
     * in place and handed to each new RatesAdapter.
     */
    ArrayList<Rates> arrayPromenjen = new ArrayList<Rates>();
    String valuta = "USD", to = "EUR", prikaz = "default";
    Double kurs = 1.0;
    ArrayList<String> valute = new ArrayList<String>();
    ArrayList<String> valute2 = new ArrayList<String>();
    ArrayAdapter<String> adapter, adapter2;
    /**
     * Codes whose stored rate convert multiplies rather than divides by; onCreate also swaps from
     * and to when the incoming from code is not listed here.
     */
    String[] inverted = new String[] { "AUD", "BWP", "EUR", "GBP", "IEP", "NZD", "SBD", "TOP", "WST", "XEU"};
    RatesAdapter ratesAdapter;
    boolean network = false;
    /**
     * Amount to convert, defaulting to 1; a failed parse leaves the previous value in place.
     */
    double kolicina = 1.0;
    boolean uzeto = false;
    /**
     * kol holds the amount text that convert formats, which uzmikolicinu then reuses in
     * summaryText.
     */
    String like, kol = "", nevazeciFormat, equals, konverter, konvertuj;
    InputMethodManager imm;
    SharedPreferences.Editor editor;
    SharedPreferences pref;
    boolean flag = false;

    @SuppressWarnings("unchecked")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.convert);

        // Picks Serbian labels when the device language is "sr", otherwise English.
        if(Locale.getDefault().getLanguage().equals("sr")) {
            like = " jednako (lista valuta):";
            nevazeciFormat = "Pogre\u0161an format";
            equals = " jednako: ";
            konverter = "Konvertor:";
            konvertuj = "Konvertuj";
        }
        else {
            like = " equals (multiple currencies):";
            nevazeciFormat = "Invalid format";
            equals = " equals: ";
            konverter = "Converter:";
            konvertuj = "Convert";
        }

        // The extras must hold every key read here; "valute", "nazivi" and "kursevi" are parallel
        // arrays indexed by the length of "valute", and kurs is overwritten later by kreirajRates.
        Bundle bundle = this.getIntent().getExtras();
        valuta = bundle.getString("from");
        to = bundle.getString("to");
        kurs = bundle.getDouble("kurs");
        boolean invert = false;
        for(String s : inverted)
            if(s.equals(valuta)) {
                invert = true;
                break;
            }
        if(!invert) {
            String dummy = to;
            to = valuta;
            valuta = dummy;
        }
        String[] val = bundle.getStringArray("valute");
        String[] ime = bundle.getStringArray("nazivi");
        double kursevi[] = bundle.getDoubleArray("kursevi");
        for(int i = 0; i < val.length; ++i)
            array.add(new Rates(val[i], ime[i], kursevi[i]));
        kreirajRates();
        listView = findViewById(R.id.lv1);
        ratesAdapter = new RatesAdapter(getApplicationContext(), arrayPromenjen, valuta, prikaz, kolicina, true);
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#336699")));

        // Each entry is the code, three spaces, then the name, so spiner and onItemSelected
        // recover the code as the first three characters.
        for(Rates r : array)
            valute.add(r.valuta + "   " + r.naziv);  //dodaj sve valute
        for(Rates r : array) if(!(r.valuta.equals(valuta)))
            valute2.add(r.valuta + "   " + r.naziv);
        spin = findViewById(R.id.sp);
        spin2 = findViewById(R.id.sp2);
        spin.setOnItemSelectedListener(this);
        spin2.setOnItemSelectedListener(this);
        adapter = new ArrayAdapter<String>(this, R.layout.spin, valute);
        adapter.setDropDownViewResource(R.layout.spinopen);
        // Both spinners are backed by the same full list, so positions in valute index either one.
        adapter2 = new ArrayAdapter<String>(this, R.layout.spin, valute);
        adapter2.setDropDownViewResource(R.layout.spinopen);
        spin.setAdapter(adapter);
        spin2.setAdapter(adapter2);
        spiner();
        summaryText = findViewById(R.id.tv1);
        resultText = findViewById(R.id.tv2);
        equationText = findViewById(R.id.tv3);
        headerText = findViewById(R.id.tv4);
        amountField = findViewById(R.id.et1);
        convertButton = findViewById(R.id.b1); convertButton.setOnClickListener(this);
        swapButton = findViewById(R.id.b2); swapButton.setOnClickListener(this);
        headerText.setText(konverter);
        convertButton.setText(konvertuj);
        // Shows the result for the default amount of 1 before any input.
        convert();
        // Turns the button red on touch; returning false lets the click still reach onClick, which
        // restores the blue.
        convertButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                convertButton.setBackgroundColor(Color.parseColor("#b80000"));
                return false;
            }
        });
    }

    /**
     * Selects the first entry whose code matches valuta in spin and to in spin2; with no match,
     * that spinner keeps its current selection.
     */
    private void spiner() {
        for(String valuta : valute)
            if(valuta.substring(0, 3).equals(this.valuta)) {
                int index = adapter.getPosition(valuta);
                spin.setSelection(index);
                break;
            }
        for(String valuta : valute)
            if(valuta.substring(0, 3).equals(to)) {
                int index = adapter.getPosition(valuta);
                spin2.setSelection(index);
                break;
            }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        // Equal source and target codes show the invalid message instead of a result.
        switch(parent.getId()) {
        case R.id.sp:
            valuta = valute.get(pos).substring(0, 3);
            if(!to.equals(valuta)) {
                kreirajRates();
                uzmikolicinu();
                convert();
            }
            else
                invalidformat();
            break;
        case R.id.sp2:
            to = valute.get(pos).substring(0, 3);
        if(!to.equals(valuta)) {
            kreirajRates();
            uzmikolicinu();
            convert();
        }
        else
            invalidformat();
        break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) { }

    /**
     * Rebuilds the rows and binds a fresh adapter so the list shows every currency for the current
     * amount, then refreshes the single result.
     */
    public void pozivanje() {
        kreirajRates();
        ratesAdapter = new RatesAdapter(getApplicationContext(), arrayPromenjen, valuta, prikaz, kolicina, true);
        listView.setAdapter(ratesAdapter);
        convert();
    }

    public void convert() {
        // Precision follows the amount: under 10 gives four decimals, over 100000 none, otherwise
        // two.
        DecimalFormat format = new DecimalFormat("###,###,###,##0.00");
        if(kolicina < 10)
            format = new DecimalFormat("###,###,###,##0.0000");
        if(kolicina > 100000)
            format = new DecimalFormat("###,###,###,###");
        boolean invert = false;
        for(String s : inverted) if(s.equals(valuta)) {
            invert = true;
            break;
        }
        // Whole amounts drop decimals and exactly 1 becomes "1", so 3 prints "3", 2.5 prints
        // "2.5000" and 1234.5 prints "1,234.50".
        kol = format.format(kolicina);
        DecimalFormat decimalFormat = new DecimalFormat("###,###,###,###");
        if(Math.floor(kolicina) == kolicina)
            kol = decimalFormat.format(kolicina);
        if(kolicina == 1)
            kol = "1";
        // Only the row for the target code is used; if none matches, as after invalidformat
        // empties the rows, the texts stay as they were.
        for(Rates r : arrayPromenjen) {
            if(r.valuta.equals(to)) {
                equationText.setText(kol + " " + valuta + equals);
                // Both branches give amount times target rate over source rate: with jed 2, a
                // target kurs of 4 and amount 3, inverted rows store 2 and give 6, while others
                // store 0.5 and give 1/0.5·3 = 6.
                if(invert) {
                    Double iznos = r.kurs * kolicina;
                    String rez = format.format(iznos);
                    resultText.setText(rez + " " + r.valuta);
                } else {
                    Double iznos = ((1.0 / r.kurs) * kolicina);
                    String rez = format.format(iznos);
                    resultText.setText(rez + " " + r.valuta);
                }
                break;
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Reads the amount only when the codes differ, which also rebuilds and converts.
        if(view.getId() == R.id.b1) {
            convertButton.setBackgroundColor(Color.parseColor("#336699"));
            if(!to.equals(valuta))
                uzmikolicinu();
        }
        // Swaps the codes and moves both spinners to match before recomputing.
        if(view.getId() == R.id.b2) {
            String dummy = valuta;
            valuta = to;
            to = dummy;
            if(!to.equals(valuta)) {
                spiner();
                kreirajRates();
                uzmikolicinu();
                convert();
            }
        }
    }

    /**
     * uzeto records whether the field parsed; four outcomes follow: a positive value converts, an
     * unusable value shows the invalid message, and an empty field resets to 1.
     */
    public void uzmikolicinu() {
        uzeto = false;
        if(amountField.getText().toString().length() > 0) {
            try {
                kolicina = Double.parseDouble(amountField.getText().toString());
                uzeto = true;
            } catch(NumberFormatException e) { }
        }
        hideKeyboard();
        // pozivanje runs convert first, so kol is current when the summary line is written.
        if((kolicina > 0) && uzeto) {
            pozivanje();
            summaryText.setText(kol + " " + valuta + like);
        }
        // A parsed value above 1E12 passes the first branch too and is then cleared here; an
        // unparseable non-empty field is rejected here while keeping the old kolicina.
        if(((kolicina <= 0) && uzeto) || ((!uzeto) && (amountField.getText().toString().length() > 0)) || kolicina > 1E12) {
            invalidformat();
            convert();
        }
        // An empty field resets the amount to 1 and shows its result but leaves the list empty.
        if((!uzeto) && (amountField.getText().toString().length() == 0)) {
            kolicina = 1.0;
            kreirajRates();
            convert();
            summaryText.setText("");
            arrayPromenjen.clear();
            ratesAdapter = new RatesAdapter(getApplicationContext(), arrayPromenjen, valuta, prikaz, kolicina, true);
            listView.setAdapter(ratesAdapter);
        }
    }

    /**
     * Empties the list and both result texts, leaving only the localized error in equationText.
     */
    public void invalidformat() {
        arrayPromenjen.clear();
        ratesAdapter = new RatesAdapter(getApplicationContext(), arrayPromenjen, valuta, prikaz, kolicina, true);
        listView.setAdapter(ratesAdapter);
        summaryText.setText("");
        resultText.setText("");
        equationText.setText(nevazeciFormat);
    }

    /**
     * Hides the soft keyboard only when a view has focus, since the window token comes from that
     * view.
     */
    private void hideKeyboard() {
        View view = getCurrentFocus();
        if(view != null) {
            imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Rebuilds arrayPromenjen relative to valuta, leaving out the source code itself and the NBS
     * row.
     */
    public void kreirajRates() {
        Double jed = 1.0, jednbs = 1.0;
        String u = valuta;
        int inverse = 0;
        // jed stays 1.0 when valuta has no row, and jednbs stays 1.0 without an NBS row, which
        // turns off the RSD to USD case below.
        for(Rates r : array) {
            if(u.equals(r.valuta))
                jed = r.kurs;
            if("NBS".equals(r.valuta))
                jednbs = r.kurs;
        }
        for(String s : inverted)
            if(s.equals(u)) {
                inverse = 1;
                break;
            }
        arrayPromenjen.clear();
        for(int i = 0; i < array.size(); ++i) {
            if(!(array.get(i).valuta.equals(u)) && !((array.get(i).valuta.equals("NBS")))) {
                String naz = array.get(i).naziv;
                String valuta = array.get(i).valuta;
                // This assigns the field kurs, so after the loop it holds the last included row's
                // rate.
                kurs = array.get(i).kurs;
                // For example, with jed 2 and a row kurs of 4, inverse 1 stores 2 and inverse 0
                // stores 0.5.
                if(inverse == 1) {
                    if(u.equals("RSD") && valuta.equals("USD") && jednbs != 1.0) {
                        arrayPromenjen.add(new Rates(valuta, naz, 1 / jednbs));
                    }
                    else
                        arrayPromenjen.add(new Rates(valuta, naz, kurs / jed));
                }
                else {
                    // For RSD to USD the NBS rate is stored directly, so convert yields amount
                    // divided by that rate.
                    if(u.equals("RSD") && valuta.equals("USD") && jednbs != 1.0)
                        arrayPromenjen.add(new Rates(valuta, naz, jednbs));
                    else
                        arrayPromenjen.add(new Rates(valuta, naz, jed / kurs));
                }
            }
        }
    }

}
