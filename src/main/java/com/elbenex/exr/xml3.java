package com.elbenex.exr;

import java.util.ArrayList;

/**
 * The whole rate table as base rates: each kurs is units of that currency per 1 EUR, EUR itself
 * at 1.0. xml2 fetches and parses it; the entry "NBS" holds the NBS rate of RSD for 1 USD.
 */
public class xml3 {

	/**
	 * value and inverz are handed to xml2, whose static valute and kursevi hold the base table
	 * whatever they are. Never null: without a network it still lists EUR and BAM.
	 */
	public static ArrayList<Rates> getRates(String value,boolean inverz){
		ArrayList<Rates> array=new ArrayList<Rates>();
		xml2.getRates(value,inverz);
		for(int i=0;i<xml2.valute.size();i++){
			String valuta=xml2.valute.get(i);
			array.add(new Rates(valuta,(String)xml2.imena.get(valuta),xml2.kursevi.get(i)));
		}
		if(xml2.nbs[1]>0)
			array.add(new Rates("NBS","NBS dinar per US dollar",xml2.nbs[1]));
		return array;
	}
}
