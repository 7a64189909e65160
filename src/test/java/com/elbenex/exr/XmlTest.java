/*
 * Reads the rate table through xml, xml2 and xml3 without Robolectric. Before each test,
 * RateServer.proxy() points Java's HTTP proxy properties at a local server that serves files from
 * stubs. Two tests then change http.proxyPort, either to a server that returns only the euro file
 * or to a closed port. The next test's proxy() call resets the port, so each test starts with
 * normal downloads. table() turns a list of Rates into a map from code to rate, checking along the
 * way that every entry has a name.
 */
package com.elbenex.exr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import stubs.RateServer;

/** The rate table from the two publications, through the rate servers' stand-in. */
public class XmlTest {

    @Before
    public void proxy() throws Exception {
        RateServer.proxy();
    }

    @Test
    public void mainPrintsTheEuroTable() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Output goes to a buffer, and the finally block restores the console so later tests print
        // normally even if main throws.
        System.setOut(new PrintStream(printed, true));
        try {
            xml.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String table = printed.toString();
        assertTrue(table.startsWith("USD United States dollar 1.05\nJPY Japanese yen 161.5\n"));
        assertTrue(table.contains("\nZAR South African rand 19.5\nRSD Serbian dinar 117.162\nBAM Bosnia convertible mark 1.95583\n"));
        // Each rate is printed as one "code name rate" line, and the whole table has 33 of them.
        assertEquals(33, table.split("\n").length);
    }

    @Test
    public void usdBaseInvertedTakesTheNbsDinarRate() {
        // With USD as an inverted base, RSD takes the NBS value through both xml and xml2.
        assertEquals(112.045, table(xml.getRates("USD", true)).get("RSD"), 1E-9);
        assertEquals(112.045, table(xml2.getRates("USD", true)).get("RSD"), 1E-9);
    }

    @Test
    public void anNbsPageWithoutRatesLeavesTheEcbTable() throws Exception {
        byte[] ecb = Files.readAllBytes(Paths.get("stubs/www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml"));
        HttpServer ecbOnly = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        // This server answers every path with the euro file. The NBS page is therefore a response
        // with no NBS rates in it, and only RSD goes missing from the result.
        ecbOnly.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, ecb.length);
            exchange.getResponseBody().write(ecb);
            exchange.close();
        });
        ecbOnly.start();
        System.setProperty("http.proxyPort", String.valueOf(ecbOnly.getAddress().getPort()));
        try {
            Map<String, Double> table = table(xml.getRates("EUR", false));
            assertEquals(32, table.size());
            assertEquals(1.05, table.get("USD"), 0);
            assertNull(table.get("RSD"));
        } finally {
            ecbOnly.stop(0);
        }
    }

    static Map<String, Double> table(ArrayList<Rates> rates) {
        Map<String, Double> table = new HashMap<>();
        for (Rates r : rates) {
            // The first argument is the failure message, so this checks that naziv is not null. If
            // a code appears twice, its later rate replaces the earlier one in the map.
            assertNotNull(r.valuta, r.naziv);
            table.put(r.valuta, r.kurs);
        }
        return table;
    }

    @Test
    public void xml3ListsTheWholeTableAsEuroRates() {
        Map<String, Double> table = table(xml3.getRates("RSD", false));

        // The 35 entries include EUR at 1.0 and the NBS entry, which holds RSD per USD, alongside
        // the euro-based rates.
        assertEquals(35, table.size());
        assertEquals(1.0, table.get("EUR"), 0);
        assertEquals(1.05, table.get("USD"), 0);
        assertEquals(16900.0, table.get("IDR"), 0);
        assertEquals(117.162, table.get("RSD"), 0);
        assertEquals(112.045, table.get("NBS"), 0);
        assertEquals(1.95583, table.get("BAM"), 0);
    }

    @Test
    public void xml3WithNothingListeningListsEuroAndMark() throws Exception {
        try (ServerSocket closed = new ServerSocket(0)) {
            // The socket closes when the try block ends, so connections to that port are refused
            // and every download fails.
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Map<String, Double> table = table(xml3.getRates("RSD", false));

        // Even with both downloads failing, the list still holds EUR at 1.0 and BAM at 1.95583.
        assertEquals(2, table.size());
        assertEquals(1.0, table.get("EUR"), 0);
        assertEquals(1.95583, table.get("BAM"), 0);
    }
}
