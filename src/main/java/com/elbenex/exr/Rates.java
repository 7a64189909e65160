/*
 * Holds one currency row, which the screen copies into derived lists and sorts with the four
 * shared comparators.
 */
package com.elbenex.exr;

import java.io.Serializable;
import java.util.Comparator;

/**
 * One currency: code, display name and rate. The rate comparators compare the Double rates.
 */
public class Rates implements Serializable{
    String valuta;
    String naziv;
    /**
     * Boxed so that the comparators can call Double.compareTo; a null rate throws there.
     */
    Double kurs;

    public Rates(String valuta, String naziv, Double kurs){
        super();
        this.valuta = valuta;
        this.naziv = naziv;
        this.kurs = kurs;
    }

    //sort naziv
     public static Comparator<Rates> compareName = new Comparator<Rates>(){
        // Case-insensitive, because both names are upper-cased before comparing.
        public int compare(Rates r1, Rates r2) {
            String rs1 = r1.naziv.toUpperCase();
            String rs2 = r2.naziv.toUpperCase();
            //ascending order
            return rs1.compareTo(rs2);
        }
    };

    //sort valuta
    public static Comparator<Rates> compareVal = new Comparator<Rates>(){
        public int compare(Rates r1, Rates r2) {
            String rs1 = r1.valuta.toUpperCase();
            String rs2 = r2.valuta.toUpperCase();
            //ascending order
            return rs1.compareTo(rs2);
        }
    };

    //sort kurs
    public static Comparator<Rates> compareKurs = new Comparator<Rates>(){
        public int compare(Rates r1, Rates r2) {
            // Ascending by Double.compareTo, which puts NaN after every number and -0.0 before
            // 0.0.
            return r1.kurs.compareTo(r2.kurs);
        }
    };

    //sort inv kurs
    public static Comparator<Rates> compareKursInv = new Comparator<Rates>(){
        public int compare(Rates r1, Rates r2) {
            // Arguments are swapped to give descending order.
            return r2.kurs.compareTo(r1.kurs);
        }
    };

}
