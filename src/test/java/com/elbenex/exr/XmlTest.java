package com.elbenex.exr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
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
        System.setOut(new PrintStream(printed, true));
        try {
            xml.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String table = printed.toString();
        assertTrue(table.startsWith("USD United States dollar 1.05\nJPY Japanese yen 161.5\n"));
        assertTrue(table.contains("\nZAR South African rand 19.5\nRSD Serbian dinar 117.162\nBAM Bosnia convertible mark 1.95583\n"));
        assertEquals(33, table.split("\n").length);
    }

    static Map<String, Double> table(ArrayList<Rates> rates) {
        Map<String, Double> table = new HashMap<>();
        for (Rates r : rates) {
            assertNotNull(r.valuta, r.naziv);
            table.put(r.valuta, r.kurs);
        }
        return table;
    }

    @Test
    public void xml3ListsTheWholeTableAsEuroRates() {
        Map<String, Double> table = table(xml3.getRates("RSD", false));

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
            System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
        }
        Map<String, Double> table = table(xml3.getRates("RSD", false));

        assertEquals(2, table.size());
        assertEquals(1.0, table.get("EUR"), 0);
        assertEquals(1.95583, table.get("BAM"), 0);
    }
}
