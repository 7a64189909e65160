/*
 * Binds each Rates row to the lista layout, showing its code, its name and a rate formatted by the
 * display mode in prikaz and the base currency in osnova. The constructor fixes the base, mode,
 * amount and convert switch for the adapter's lifetime. getView picks the row and checks whether
 * the base is in the inverted list. It then applies at most one mode and direction branch and,
 * when convert is set, replaces the value with a converted amount. Fewer decimals are shown as the
 * rate grows, and very small rates are scaled to 100 or 1000 units.
 */
package com.elbenex.exr;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class RatesAdapter extends ArrayAdapter<Rates> {

    String osnova="";
    String prikaz="";
    /**
     * Used only in convert mode, where each row shows this amount converted through the row's
     * rate.
     */
    Double kolicina=1D;
    boolean convert=false;
    ArrayList<Rates> rates;

    public RatesAdapter(Context context, ArrayList<Rates> rates, String osn, String pr,Double kol, boolean conv) {

        super(context, 0, rates);
        this.rates = rates;
        osnova = osn;
        prikaz = pr;
        kolicina=kol;
        convert=conv;

    }

    /**
     * Bases whose rates are read the other way round; when osnova matches one, the reciprocal and
     * direct arithmetic swap between modes.
     */
    String[] inverted = {"AUD", "BWP", "EUR", "GBP", "IEP", "NZD", "SBD", "TOP", "WST", "XEU"};
    /**
     * Only ever set to true; because osnova is fixed at construction, every row ends up with the
     * same value.
     */
    boolean inverse = false;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Rates rates;

        // A placeholder ERR row with rate 1.0 is used when the list is empty for an RSD or BAM
        // base, or when position is past the list size; otherwise the real item is read.
        if ((this.rates.size() < 1) && (osnova.equals("RSD") || osnova.equals("BAM"))) {
            rates = new Rates("ERR", "Error", 1.0);
        }
        else if(this.rates.size() < position)
        {
            rates = new Rates("ERR", "Error", 1.0);
        }
        else {
            rates = getItem(position);
        }


        // Recycled rows keep their views, so only a missing row is inflated, and it is not
        // attached here because the list attaches it.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.lista, parent, false);
        }


        TextView valutaTV = convertView.findViewById(R.id.valuta);
        TextView nazivTV = convertView.findViewById(R.id.naziv);
        TextView kznTV = convertView.findViewById(R.id.naziv2);
        TextView vrednostTV = convertView.findViewById(R.id.kurs);
        // Four decimals by default; the branches below switch to three for rates over 100 and two
        // over 1000, so 150 shows as 150.000 and 2500 as 2500.00.
        DecimalFormat f = new DecimalFormat("############0.0000");

        valutaTV.setText(rates.valuta);
        nazivTV.setText(rates.naziv);

        for (String inverted1 : inverted) {
            if (inverted1.equals(osnova)) {
                inverse = true;
                break;
            }
        }

        // Normal mode with an inverted base shows the reciprocal per unit of the row's currency,
        // so a rate of 0.5 shows 2.0000.
        if (prikaz.equals("normal") && inverse) {
            kznTV.setText("1 " + rates.valuta + " =");
            vrednostTV.setText(f.format(1 / rates.kurs));
        }

        if (prikaz.equals("normal") && !inverse) {
            if (rates.kurs > 100) {
                f = new DecimalFormat("############0.000");
            }
            if (rates.kurs > 1000) {
                f = new DecimalFormat("############0.00");
            }
            kznTV.setText("1 " + rates.valuta + " =");
            vrednostTV.setText(f.format(rates.kurs));
            // Small rates are scaled to stay readable, and the 0.01 check runs second so it wins:
            // 0.05 shows "100 X = 5.0000" and 0.005 shows "1000 X = 5.0000".
            if (rates.kurs < 0.1) {
                kznTV.setText("100 " + rates.valuta + " =");
                vrednostTV.setText(f.format(rates.kurs * 100));
            }
            if (rates.kurs < 0.01) {
                kznTV.setText("1000 " + rates.valuta + " =");
                vrednostTV.setText(f.format(rates.kurs * 1000));
            }

        }

        if (prikaz.equals("inverse") && inverse) {
            if (rates.kurs > 100) {
                f = new DecimalFormat("############0.000");
            }
            if (rates.kurs > 1000) {
                f = new DecimalFormat("############0.00");
            }
            kznTV.setText("1 " + osnova + " =");
            vrednostTV.setText(f.format(rates.kurs));
        }

        // Inverse mode with a normal base shows how much of the row's currency one base unit buys,
        // as a reciprocal that always has four decimals.
        if (prikaz.equals("inverse") && !inverse) {
            kznTV.setText("1 " + osnova + " =");
            vrednostTV.setText(f.format(1 / rates.kurs));
        }

        if (prikaz.equals("default") && inverse) {
            if (rates.kurs > 100) {
                f = new DecimalFormat("############0.000");
            }
            if (rates.kurs > 1000) {
                f = new DecimalFormat("############0.00");
            }
            kznTV.setText("1 " + osnova + " =");
            vrednostTV.setText(f.format(rates.kurs));
        }

        if (prikaz.equals("default") && !inverse) {
            if (rates.kurs > 100) {
                f = new DecimalFormat("############0.000");
            }
            if (rates.kurs > 1000) {
                f = new DecimalFormat("############0.00");
            }
            kznTV.setText("1 " + rates.valuta + " =");
            vrednostTV.setText(f.format(rates.kurs));
            if (rates.kurs < 0.1) {
                kznTV.setText("100 " + rates.valuta + " =");
                vrednostTV.setText(f.format(rates.kurs * 100));
            }
            if (rates.kurs < 0.01) {
                kznTV.setText("1000 " + rates.valuta + " =");
                vrednostTV.setText(f.format(rates.kurs * 1000));
            }

        }
        // Convert mode replaces the rate with the converted amount; the label is filled but then
        // hidden, so only the right-aligned, wrap-width value remains.
        if(convert)
        {
            f = new DecimalFormat("###,###,###,##0.00");
            // Larger amounts get fewer decimals: 500 gets two, 5000 gets one and 50000 gets none,
            // with grouping separators from the default locale.
            if(kolicina>1000) {f = new DecimalFormat("###,###,###,##0.0");}
            if(kolicina>10000) {f = new DecimalFormat("###,###,###,###");}
            kznTV.setTextSize(12F);
            kznTV.setText(f.format(kolicina)+" "+osnova+" = ");
            kznTV.setVisibility(View.GONE);

            vrednostTV.setGravity(Gravity.RIGHT);
            ViewGroup.LayoutParams vrednostParams = vrednostTV.getLayoutParams();
            vrednostParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
            vrednostTV.setLayoutParams(vrednostParams);

            if(kolicina>10000000)
            {
                valutaTV.setVisibility(View.GONE);
            }

            // For a normal base the amount is divided by the rate, so 100 at rate 0.5 gives
            // 200.00; for an inverted base it is multiplied.
            if(!inverse)
            {
                vrednostTV.setText(f.format((1/rates.kurs)*kolicina));
            }
            else
            {
                vrednostTV.setText(f.format((rates.kurs)*kolicina));
            }

        }


        return convertView;

    }
}
