/*
 * Lets the user choose which currencies to show by building one checkbox per currency code and
 * saving the chosen codes. onCreate takes parallel code and name arrays from the intent extras and
 * sorts them together by name through Rates objects. It seeds the checked list from the
 * comma-joined MyRates preference, or with every code when none is stored. cekbox draws the boxes
 * from that list and keeps the list in step as boxes toggle. The two buttons reset the list to
 * none or all and redraw, and Back saves it only when at least two codes are checked.
 */
package com.elbenex.exr;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class Select extends AppCompatActivity implements View.OnClickListener{

    ViewGroup checkboxContainer;
    String[] val, ime;
    String[] niz = {"USD", "RSD", "CHF", "HRK", "EUR", "BAM", "RUB", "CNY"};
    double[] kursevi;
    ArrayList<Rates> array = new ArrayList<Rates>();

    SharedPreferences pref;
    SharedPreferences.Editor editor;
    ArrayList<String> cekirani = new ArrayList<String>();
    Button clearAllButton;
    Button selectAllButton;
    TextView titleView;
    String clearAllLabel;
    String selectAllLabel;
    String titleText;
    String minSelectionWarning;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select);
        if(Locale.getDefault().getLanguage().equals("sr"))
        {
            clearAllLabel = "Obri\u0161i sve";
            selectAllLabel = "Ozna\u010di sve";
            titleText = "Odaberite valute:";
            minSelectionWarning = "Morate selektovati bar dve valute";
        }
        else
        {
            clearAllLabel = "Select none";
            selectAllLabel = "Select all";
            titleText = "Select currencies:";
            minSelectionWarning = "You must select at least two currencies";

        }
        Bundle ex = getIntent().getExtras();
        clearAllButton = findViewById(R.id.b1);
        selectAllButton = findViewById(R.id.b2);
        titleView = findViewById(R.id.tv2);
        clearAllButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);
        clearAllButton.setText(clearAllLabel);
        selectAllButton.setText(selectAllLabel);
        titleView.setText(titleText);

        val = ex.getStringArray("val");
        ime = ex.getStringArray("ime");
        // val and ime must be the same length and aligned by index; each pair becomes a Rates with
        // rate 1 so the list can be sorted by name.
        for(int i=0;i<val.length;i++)
        {
            array.add(new Rates(val[i], ime[i], 1D));
        }
        Collections.sort(array, Rates.compareName);
        // Both arrays are rebuilt from the sorted list so that index i of val and ime still
        // matches, with codes now ordered by their names.
        val = new String[array.size()];
        ime = new String[array.size()];
        for(int i=0; i<array.size(); i++)
        {
            ime[i]=array.get(i).naziv;
            val[i]=array.get(i).valuta;
        }
        ColorDrawable titleColor = new ColorDrawable(Color.parseColor("#336699"));
        getSupportActionBar().setBackgroundDrawable(titleColor);
        pref =  getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
        if(pref.contains("cekirani"))
        {
            // The preference holds codes joined by commas, such as USD,EUR,CHF; a stored code that
            // is no longer offered simply never matches a box.
            String[] polja = TextUtils.split(pref.getString("cekirani",null),",");
            cekirani = new ArrayList<String>(Arrays.asList(polja));
        }
        else
        {
            cekirani =  new ArrayList<String>(Arrays.asList(val));
        }
        cekbox();
    }

    @Override
    public void onClick(View view) {
        // Both buttons reset the list and clear the container before cekbox runs; without the
        // clear, a second set of boxes would be appended below the first.
        switch (view.getId()) {

            case R.id.b1:
                cekirani.clear();
                checkboxContainer.removeAllViewsInLayout();
                cekbox();
                break;

            case R.id.b2:
                cekirani.clear();
                checkboxContainer.removeAllViewsInLayout();
                for (String aVal : val) {
                    cekirani.add(aVal);
                }
                cekbox();
                break;

        }    }

    public void cekbox(){
        // The container is looked up here and not in onCreate, so onClick depends on cekbox having
        // run once.
        checkboxContainer = findViewById(R.id.checkbox_container);
        for(int i=0;i<val.length;i++)
        {

            final CheckBox checkBox = new CheckBox(this);
            checkBox.setText(val[i] + " " + ime[i]);
            // The checked state is set before the listener is attached, so restoring a box does
            // not add its code a second time.
            if(cekirani.contains(val[i])){checkBox.setChecked(true);}

            checkboxContainer.addView(checkBox);

            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
            {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        // The label starts with the code, so its first three characters equal the
                        // code for three-letter codes; remove drops only one matching entry.
                        cekirani.add(checkBox.getText().toString().substring(0, 3));
                    } else {
                        cekirani.remove(checkBox.getText().toString().substring(0,3));
                    }

                }
            });

        }

    }

    @Override
    public void onBackPressed()
    {
        // Leaving needs more than one checked entry; commit writes synchronously before the
        // activity closes, and otherwise Back is swallowed and a warning toast is shown.
        if(cekirani.size()>1)
        {
            pref = getApplicationContext().getSharedPreferences("MyRates", MODE_PRIVATE);
            editor = pref.edit();
            editor.putString("cekirani", TextUtils.join(",", cekirani));
            editor.commit();
            super.onBackPressed();
        }
        else
        {
            Context context = getApplicationContext();
            Toast toast = Toast.makeText(context, minSelectionWarning, Toast.LENGTH_SHORT);
            toast.show();
        }

    }
}
