/*
 * Runs whole user jobs under Robolectric, from the launcher activity onward. Before each test,
 * host() routes the app's HTTP through RateServer's local proxy and makes AsyncTask work run
 * inline. As a result, each download finishes while the screen is still starting. The helpers
 * drive screens the way a user would: start() goes from Splash to the activity it opens, menu()
 * picks options, and choose() sets the spinner. Results are read from the texts of ListView lv1,
 * toasts and the "MyRates" preferences. A second start() in the same test sees what the first one
 * saved there, so the cache and the chosen settings carry over.
 */
package com.elbenex.exr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import stubs.Launcher;

/** One test a job of the app, each from its start (Splash) where the job starts there. */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

    /**
     * This is the USD row in default display with EUR as base, given as valuta, naziv, naziv2 and
     * kurs joined by spaces. The rate is shown per 1 EUR with four decimals, so 1.05 reads as
     * 1.0500.
     */
    static final String USD_EUR = "USD United States dollar 1 EUR = 1.0500";

    @Before
    public void host() throws Exception {
        // Runs before every test, so every start downloads from the local proxy unless a test
        // makes the device offline or replaces the executor.
        Launcher.host();
    }

    static ActivityController<Activity> start() throws Exception {
        // launch() idles the main looper for 3 s, then next() pauses Splash and builds the
        // activity it asked for. The controller is returned so a test can pause or resume that
        // activity later.
        return Launcher.next(Launcher.launch());
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE. The tests read these keys here: valoffline, kursoffline,
        // imeoffline, datoffline, valuta, prikaz, sortiranje and cekirani.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyRates", 0);
    }

    static void offline() {
        Context app = RuntimeEnvironment.getApplication();
        // Marks the default network as inactive, and it stays so for the rest of the test. Starts
        // and refreshes after this take their offline branches.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setDefaultNetworkActive(false);
    }

    static List<String> rows(Activity activity) {
        return Launcher.rows((ListView) activity.findViewById(R.id.lv1));
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static void menu(Activity activity, int id) {
        Menu menu = new RoboMenu(activity);
        activity.onCreateOptionsMenu(menu);
        activity.onOptionsItemSelected(menu.findItem(id));
        // Idling lets the handlers run that the item selection posts, so the list is rebuilt
        // before the caller asserts on it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void choose(Spinner spinner, String code) {
        // Every item whose text starts with code gets selected, so the last match wins. The
        // selection listener only fires after the looper idles.
        for (int i = 0; i < spinner.getCount(); i++)
            if (spinner.getItemAtPosition(i).toString().startsWith(code))
                spinner.setSelection(i);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void startOnlineListsTheFetchedTableAndCachesIt() throws Exception {
        Activity main = start().get();

        assertTrue(main instanceof MainActivity);
        assertTrue(text(main, R.id.tv2).startsWith("Exchange rates for "));
        assertFalse(text(main, R.id.tv2).contains("offline"));
        assertTrue(rows(main).contains(USD_EUR));
        assertTrue(rows(main).contains("RSD Serbian dinar 1 EUR = 117.162"));
        // The cache strings are ';'-terminated and parallel. The codes begin in download order
        // (USD;JPY;) and end with EUR, RSD, BAM and NBS. kursoffline ends with their rates in the
        // same order, 1.0;117.162;1.95583;112.045;.
        assertTrue(prefs().getString("valoffline", "").startsWith("USD;JPY;"));
        assertTrue(prefs().getString("valoffline", "").endsWith("EUR;RSD;BAM;NBS;"));
        assertTrue(prefs().getString("kursoffline", "").endsWith("1.0;117.162;1.95583;112.045;"));
        assertTrue(prefs().getString("imeoffline", "").startsWith("United States dollar;Japanese yen;"));
        assertFalse(prefs().getString("datoffline", "").isEmpty());
    }

    @Test
    public void startOfflineOpensTheCache() throws Exception {
        // This first start is online, and it fills the cache that the offline start below has to
        // reproduce row for row.
        List<String> online = rows(start().get());
        offline();
        Activity main = start().get();

        assertTrue(text(main, R.id.tv2).endsWith(" (offline mode):"));
        assertEquals("Offline mode", ShadowToast.getTextOfLatestToast());
        assertEquals(online, rows(main));
    }

    @Test
    public void onlineStartThatTimesOutFallsBackToTheCache() throws Exception {
        List<String> online = rows(start().get());
        // The replaced executor never runs the download task. launch() idles 3 s and this call 9 s
        // more, so after 12 s of looper time Splash must already have opened MainActivity from the
        // cache.
        ShadowPausedAsyncTask.overrideExecutor(task -> { });

        ActivityController<Activity> splash = Launcher.launch();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(9));
        Activity main = Launcher.next(splash).get();

        assertTrue(text(main, R.id.tv2).endsWith(" (offline mode):"));
        assertEquals(online, rows(main));
    }

    @Test
    public void rateListFollowsTheChosenBaseAndKeepsIt() throws Exception {
        Activity main = start().get();
        // With RSD as base, every row shows RSD per unit of the other currency.
        choose((Spinner) main.findViewById(R.id.sp), "RSD");

        assertEquals("RSD", prefs().getString("valuta", ""));
        assertTrue(rows(main).contains("EUR Euro 1 EUR = 117.162"));
        // The RSD/USD pair comes from the NBS entry, not from the ECB table (117.162 / 1.05).
        assertTrue(rows(main).contains("USD United States dollar 1 USD = 112.045"));
        // A small rate is scaled up to 1000 units: 117.162 / 16900 × 1000 = 6.93266, shown as
        // 6.9327.
        assertTrue(rows(main).contains("IDR Indonesian rupiah 1000 IDR = 6.9327"));

        // This new start reads "valuta" back, so the spinner shows RSD again and the rows match.
        Activity again = start().get();
        assertTrue(((Spinner) again.findViewById(R.id.sp)).getSelectedItem().toString().startsWith("RSD"));
        assertEquals(rows(main), rows(again));
    }

    @Test
    public void displayModeMenuChangesTheRows() throws Exception {
        Activity main = start().get();

        menu(main, R.id.normal);
        // Normal display with EUR as base shows the reciprocal, 1 / 1.05 = 0.95238, shown as
        // 0.9524. Inverse and default both keep the per-EUR form.
        assertTrue(rows(main).contains("USD United States dollar 1 USD = 0.9524"));
        assertEquals("normal", prefs().getString("prikaz", ""));
        menu(main, R.id.inverse);
        assertTrue(rows(main).contains(USD_EUR));
        assertEquals("inverse", prefs().getString("prikaz", ""));
        menu(main, R.id.def);
        assertTrue(rows(main).contains(USD_EUR));
        assertEquals("default", prefs().getString("prikaz", ""));
    }

    static String codes(Activity main) {
        String codes = "";
        // Each row's first four characters are its code and a space. This assumes at least three
        // rows.
        for (String row : rows(main).subList(0, 3))
            codes += row.substring(0, 4);
        return codes.trim();
    }

    @Test
    public void sortMenuOrdersTheRows() throws Exception {
        Activity main = start().get();

        menu(main, R.id.valutes);
        assertEquals("AUD BAM BGN", codes(main));
        menu(main, R.id.names);
        // Sorting by name puts Brazilian real before Bulgarian lev, so BRL replaces BGN in third
        // place.
        assertEquals("AUD BAM BRL", codes(main));
        menu(main, R.id.rates);
        // Sorting by rate is ascending and ratesinv is descending, so IDR, at 16900 per EUR, leads
        // the descending order.
        assertEquals("GBP CHF USD", codes(main));
        menu(main, R.id.ratesinv);
        assertEquals("IDR KRW HUF", codes(main));
        assertEquals("ratesinv", prefs().getString("sortiranje", ""));

        // Equal rates keep their order by names, both ways.
        Intent tied = new Intent(main, MainActivity.class).putExtra("datum", "")
                .putExtra("valute", new String[] {"EUR", "BGN", "BAM", "USD"})
                .putExtra("nazivi", new String[] {"Euro", "Bulgarian lev", "Bosnia convertible mark", "United States dollar"})
                .putExtra("kursevi", new double[] {1.0, 1.95583, 1.95583, 1.05});
        // MainActivity is built directly from intent extras, without Splash. The "sortiranje"
        // value saved above still holds ratesinv.
        main = Robolectric.buildActivity(MainActivity.class, tied).setup().get();
        // BAM and BGN tie at 1.95583 and fall back to name order, Bosnia before Bulgarian, and USD
        // at 1.05 comes after them. EUR, the base, is not a row.
        assertEquals("BAM BGN USD", codes(main));
        menu(main, R.id.rates);
        assertEquals("USD BAM BGN", codes(main));
    }

    @Test
    public void refreshDownloadsAgainAndNeedsANetwork() throws Exception {
        Activity main = start().get();
        List<String> fetched = rows(main);
        String codes = prefs().getString("valoffline", "");
        String cache = prefs().getString("kursoffline", "");
        // The rate cache is emptied first, so the equal string read after refresh proves that
        // refresh wrote it again.
        prefs().edit().putString("kursoffline", "").commit();

        menu(main, R.id.refresh);
        assertEquals(fetched, rows(main));
        assertEquals(cache, prefs().getString("kursoffline", ""));

        // Fewer checked currencies list fewer rows, but the whole table stays cached.
        prefs().edit().putString("cekirani", "USD,EUR,RSD").putString("valoffline", "").commit();
        menu(main, R.id.refresh);
        List<String> checked = rows(main);
        // Three checked codes give two rows, because the base EUR is never listed as a row.
        // valoffline still receives every code.
        assertEquals(2, checked.size());
        assertEquals(codes, prefs().getString("valoffline", ""));
        assertEquals(cache, prefs().getString("kursoffline", ""));

        offline();
        menu(main, R.id.refresh);
        assertEquals("No internet connection", ShadowToast.getTextOfLatestToast());
        // An offline refresh only shows the toast, and both the rows and the cache stay as they
        // were.
        assertEquals(checked, rows(main));
        assertEquals(cache, prefs().getString("kursoffline", ""));
    }

    static CheckBox box(Activity select, String code) {
        ViewGroup boxes = select.findViewById(R.id.checkbox_container);
        // There is no bound on the index. If no box starts with code, getChildAt returns null and
        // the call on it throws.
        for (int i = 0; ; i++)
            if (((CheckBox) boxes.getChildAt(i)).getText().toString().startsWith(code))
                return (CheckBox) boxes.getChildAt(i);
    }

    @Test
    public void selectChoosesTheListedCurrencies() throws Exception {
        ActivityController<Activity> main = start();
        menu(main.get(), R.id.select);
        ActivityController<Activity> select = Launcher.next(main);

        // b1 unchecks every box, so the back press that follows has fewer than two checked
        // currencies and must leave the screen open.
        select.get().findViewById(R.id.b1).performClick();
        select.get().onBackPressed();
        assertEquals("You must select at least two currencies", ShadowToast.getTextOfLatestToast());
        assertFalse(select.get().isFinishing());

        box(select.get(), "USD").performClick();
        box(select.get(), "EUR").performClick();
        box(select.get(), "RSD").performClick();
        select.get().onBackPressed();
        assertTrue(select.get().isFinishing());
        // The checked codes are saved comma-separated, and MainActivity applies them when it
        // resumes.
        assertEquals("USD,EUR,RSD", prefs().getString("cekirani", ""));

        main.resume();
        assertEquals(2, rows(main.get()).size());
        assertTrue(rows(main.get()).contains(USD_EUR));
        assertTrue(rows(main.get()).contains("RSD Serbian dinar 1 EUR = 117.162"));
    }

    @Test
    public void convertTurnsAnAmountIntoEveryCurrency() throws Exception {
        ActivityController<Activity> main = start();
        ListView list = main.get().findViewById(R.id.lv1);
        int usd = rows(main.get()).indexOf(USD_EUR);
        // Clicking the USD row opens Convert for the pair EUR to USD.
        list.performItemClick(list.getAdapter().getView(usd, null, list), usd, usd);
        Activity convert = Launcher.next(main).get();

        assertEquals("1 EUR equals: ", text(convert, R.id.tv3));
        assertEquals("1.0500 USD", text(convert, R.id.tv2));

        ((EditText) convert.findViewById(R.id.et1)).setText("100");
        convert.findViewById(R.id.b1).performClick();
        assertEquals("100 EUR equals (multiple currencies):", text(convert, R.id.tv1));
        assertEquals("105.00 USD", text(convert, R.id.tv2));
        assertTrue(rows(convert).contains("USD United States dollar 100.00 EUR = 105.00"));
        // Each row converts the amount: 100 × 117.162 = 11716.2, shown with a grouping separator
        // and two decimals.
        assertTrue(rows(convert).contains("RSD Serbian dinar 100.00 EUR = 11,716.20"));

        convert.findViewById(R.id.b2).performClick();
        assertEquals("100 USD equals: ", text(convert, R.id.tv3));
        // b2 swaps the pair: 100 / 1.05 = 95.238, shown as 95.24 EUR.
        assertEquals("95.24 EUR", text(convert, R.id.tv2));
    }

    @Test
    @Config(qualifiers = "sr")
    public void serbianTextsOnEveryScreen() throws Exception {
        ActivityController<Activity> main = start();
        assertTrue(text(main.get(), R.id.tv2).startsWith("Kursna lista za "));
        assertEquals("Odaberite valutu:", text(main.get(), R.id.textView1));
        Menu menu = new RoboMenu(main.get());
        main.get().onCreateOptionsMenu(menu);
        assertEquals("Osve\u017ei", menu.findItem(R.id.refresh).getTitle().toString());

        menu(main.get(), R.id.select);
        Activity select = Launcher.next(main).get();
        assertEquals("Odaberite valute:", text(select, R.id.tv2));
        assertEquals("Obri\u0161i sve", text(select, R.id.b1));
        assertEquals("Ozna\u010di sve", text(select, R.id.b2));

        main.resume();
        ListView list = main.get().findViewById(R.id.lv1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Activity convert = Launcher.next(main).get();
        assertEquals("Konvertor:", text(convert, R.id.tv4));
        assertEquals("Konvertuj", text(convert, R.id.b1));
        assertTrue(text(convert, R.id.tv3).endsWith(" jednako: "));
    }
}
