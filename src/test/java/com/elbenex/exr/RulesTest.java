/*
 * Checks the rules beneath the jobs one at a time: how a RatesAdapter row looks for each base,
 * display mode and convert setting, which cross rates MainActivity.kreirajRates computes, and how
 * Convert pairs currencies and rejects amounts. MainActivity and Convert are built directly from
 * intent extras cut from the parallel CODES, NAMES and RATES arrays. Passing 4 or 5 as the size
 * drops or keeps the NBS entry, which decides how RSD and USD are paired. The offline case checks
 * Splash with no cache at all.
 */
package com.elbenex.exr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import stubs.Launcher;

/** The rules that the jobs rest on: display branches, base rates, amounts and the offline start. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    /**
     * The arrays are parallel and expressed per 1 EUR. The NBS entry is last, so a size of 4
     * leaves it out.
     */
    static final String[] CODES = {"EUR", "USD", "GBP", "RSD", "NBS"};
    static final String[] NAMES = {"Euro", "United States dollar", "British pound", "Serbian dinar", "NBS"};
    static final double[] RATES = {1.0, 1.05, 0.83, 117.162, 112.045};

    @Before
    public void host() throws Exception {
        Launcher.host();
    }

    @Test
    public void offlineStartWithoutCacheJustCloses() throws Exception {
        JobsTest.offline();
        ActivityController<Activity> splash = Launcher.launch();

        // With the device offline and nothing cached, Splash starts no activity and finishes
        // itself.
        assertNull(Launcher.next(splash));
        assertTrue(splash.get().isFinishing());
    }

    /** valuta, naziv2 and kurs of a row of rate kurs against base, "-" for a hidden one. */
    static String row(String base, String prikaz, double kolicina, boolean convert, double kurs) {
        ArrayList<Rates> rates = new ArrayList<>(Arrays.asList(new Rates("X", "x", kurs)));
        // The adapter is given a single row, "X", so its getView for position 0 shows how one rate
        // is displayed under the given settings.
        View row = new RatesAdapter(RuntimeEnvironment.getApplication(), rates, base, prikaz, kolicina, convert)
                .getView(0, null, new ListView(RuntimeEnvironment.getApplication()));
        String texts = "";
        for (int id : new int[] {R.id.valuta, R.id.naziv2, R.id.kurs}) {
            TextView view = row.findViewById(id);
            texts += (view.getVisibility() == View.VISIBLE ? view.getText().toString().trim() : "-") + " ";
        }
        return texts.trim();
    }

    @Test
    public void rowsOfABaseOutsideInverted() {
        assertEquals("X 1 X = 112.045", row("RSD", "normal", 1, false, 112.045));
        assertEquals("X 1 X = 1500.00", row("RSD", "normal", 1, false, 1500));
        // With RSD as base, a rate below 1 is scaled up: 0.05 × 100 units = 5.0000, and 0.005 ×
        // 1000 units = 5.0000. Rates of 1 or more keep 1 unit, with three decimals for 112.045 and
        // two for 1500.
        assertEquals("X 100 X = 5.0000", row("RSD", "normal", 1, false, 0.05));
        assertEquals("X 1000 X = 5.0000", row("RSD", "normal", 1, false, 0.005));
        assertEquals("X 1 X = 112.045", row("RSD", "default", 1, false, 112.045));
        assertEquals("X 1 X = 1500.00", row("RSD", "default", 1, false, 1500));
        assertEquals("X 100 X = 5.0000", row("RSD", "default", 1, false, 0.05));
        assertEquals("X 1000 X = 5.0000", row("RSD", "default", 1, false, 0.005));
        // Inverse display with this base shows the reciprocal per RSD: 1 / 112.045 = 0.008925,
        // shown as 0.0089.
        assertEquals("X 1 RSD = 0.0089", row("RSD", "inverse", 1, false, 112.045));
    }

    @Test
    public void rowsOfAnInvertedBase() {
        assertEquals("X 1 X = 0.9524", row("EUR", "normal", 1, false, 1.05));
        assertEquals("X 1 EUR = 161.500", row("EUR", "inverse", 1, false, 161.5));
        assertEquals("X 1 EUR = 0.0500", row("EUR", "inverse", 1, false, 0.05));
        // With EUR as base, inverse and default both show the rate per 1 EUR unscaled. Large
        // values get two decimals and small ones four.
        assertEquals("X 1 EUR = 16900.00", row("EUR", "default", 1, false, 16900));
        assertEquals("X 1 EUR = 0.0050", row("EUR", "default", 1, false, 0.005));
    }

    @Test
    public void rowsInConvertMode() {
        // In convert mode naziv2 is hidden and kurs holds the converted amount: 100 × 1.05 =
        // 105.00.
        assertEquals("X - 105.00", row("EUR", "default", 100, true, 1.05));
        // With USD as base the amount is divided instead: 2500 / 0.5 = 5000, shown with one
        // decimal. For 2E7 / 0.5 = 40,000,000, no decimals are shown and valuta is hidden too.
        assertEquals("X - 5,000.0", row("USD", "default", 2500, true, 0.5));
        assertEquals("- - 40,000,000", row("USD", "default", 2E7, true, 0.5));
    }

    static Intent extras(Intent intent, int size) {
        return intent.putExtra("valute", Arrays.copyOf(CODES, size)).putExtra("nazivi", Arrays.copyOf(NAMES, size))
                .putExtra("kursevi", Arrays.copyOf(RATES, size));
    }

    static double rate(ArrayList<Rates> rates, String code) {
        for (Rates r : rates)
            if (r.valuta.equals(code))
                return r.kurs;
        // The -1 return marks a code that kreirajRates left out of its rows.
        return -1;
    }

    @Test
    public void mainActivityRatesAgainstTheBase() {
        Intent intent = extras(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class), 5);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent.putExtra("datum", "")).setup().get();

        main.valuta = "RSD";
        main.kreirajRates();
        // With RSD as base, USD takes the NBS rate directly, while GBP is derived through the
        // euro: 117.162 / 0.83.
        assertEquals(112.045, rate(main.arrayPromenjen, "USD"), 1E-9);
        assertEquals(117.162 / 0.83, rate(main.arrayPromenjen, "GBP"), 1E-9);
        // Neither the base itself nor the NBS entry appears among the rows.
        assertEquals(-1, rate(main.arrayPromenjen, "RSD"), 0);
        assertEquals(-1, rate(main.arrayPromenjen, "NBS"), 0);

        main.valuta = "GBP";
        main.kreirajRates();
        assertEquals(1.05 / 0.83, rate(main.arrayPromenjen, "USD"), 1E-9);
        assertEquals(117.162 / 0.83, rate(main.arrayPromenjen, "RSD"), 1E-9);

        main.array.removeIf(r -> r.valuta.equals("NBS"));
        main.valuta = "RSD";
        main.kreirajRates();
        // With the NBS entry removed, RSD per USD falls back to the euro cross rate: 117.162 /
        // 1.05.
        assertEquals(117.162 / 1.05, rate(main.arrayPromenjen, "USD"), 1E-9);
    }

    static Activity convert(String from, String to, int size) {
        Intent intent = extras(new Intent(RuntimeEnvironment.getApplication(), Convert.class), size);
        return Robolectric.buildActivity(Convert.class, intent.putExtra("from", from).putExtra("to", to)).setup().get();
    }

    static String amount(Activity convert, String amount) {
        ((EditText) convert.findViewById(R.id.et1)).setText(amount);
        convert.findViewById(R.id.b1).performClick();
        // The result is tv3 followed by tv2, for example "1,000 RSD equals: " plus "8.92 USD".
        return JobsTest.text(convert, R.id.tv3) + JobsTest.text(convert, R.id.tv2);
    }

    @Test
    public void convertPairsAndTheNbsRate() {
        // From a base outside inverted the pair opens the other way round: from RSD to USD here.
        assertEquals("1,000 RSD equals: 8.92 USD", amount(convert("USD", "RSD", 5), "1000"));
        // Without the NBS entry the cross rate 117.162 / 1.05 = 111.583 is used, and 1000 /
        // 111.583 = 8.9619, shown as 8.96.
        assertEquals("1,000 RSD equals: 8.96 USD", amount(convert("USD", "RSD", 4), "1000"));
        // 1.05 / 0.83 = 1.26506, shown as 1.2651.
        assertEquals("1 GBP equals: 1.2651 USD", amount(convert("GBP", "USD", 5), "1"));
    }

    @Test
    public void convertRefusesBadAmountsAndFallsBackToOneUnit() {
        Activity convert = convert("EUR", "USD", 5);
        ListView list = convert.findViewById(R.id.lv1);
        assertEquals("3 EUR equals: 3.1500 USD", amount(convert, "3"));
        // The three rows are the other listed currencies, since the base EUR and the NBS entry are
        // not listed.
        assertEquals(3, list.getAdapter().getCount());
        // An empty amount falls back to 1 unit and clears the list.
        assertEquals("1 EUR equals: 1.0500 USD", amount(convert, ""));
        assertEquals(0, list.getAdapter().getCount());
        // Text, zero, a negative number and a value as large as 2E12 are all refused alike:
        // "Invalid format" is shown, the list is emptied and tv1 is left blank.
        for (String bad : new String[] {"abc", "0", "-5", "2E12"}) {
            assertEquals(bad, "Invalid format", amount(convert, bad));
            assertEquals(0, list.getAdapter().getCount());
            assertEquals("", JobsTest.text(convert, R.id.tv1));
        }
    }
}
