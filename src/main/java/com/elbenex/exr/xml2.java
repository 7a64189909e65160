/*
 * Computes the same rate table as getRates in xml, from the ECB daily XML feed and two figures cut
 * from an NBS page, but keeps the code and rate lists in static fields shared by getRates and
 * citajxml. getRates clears those lists and stores the NBS figures in nbs. It then fetches the
 * feed text through invoke into xml and lets citajxml parse it. Finally it appends fixed EUR, RSD
 * and BAM rows and divides by the base rate. Unlike xml, an unknown base falls back to EUR terms,
 * and fetch errors are silent.
 */
package com.elbenex.exr;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class xml2 {

	
	/**
	 * Holds the NBS page after invokeNBS, then getRates replaces it with the ECB text that
	 * citajxml parses.
	 */
	static String xml="";
	static HashMap rezultat=new HashMap();
 static String date;
 static boolean inv;
 /**
  * Feed time set by citajxml; getRates does not reset it, so after a failed parse it keeps the
  * previous call's value, or null before any.
  */
 static String datum;
 static String[] inverted={"AUD","BWP","EUR","GBP","IEP","NZD","SBD","TOP","WST","XEU"};
 static ArrayList<Rates> array;
 static HashMap imena=new HashMap();
  	/**
  	 * valute[i] is a code and kursevi[i] its units per 1 EUR; both are cleared at the start of
  	 * getRates and filled by citajxml before the fixed rows.
  	 */
  	static ArrayList<String> valute= new ArrayList();
  	static ArrayList<Double> kursevi=new ArrayList();
  	// The two NBS rates of the last getRates: RSD for 1 EUR and for 1 USD, 0.0 when not read.
  	static Double[] nbs={0.0,0.0};
 	
	/**
	 * Returns the ECB feed text with each line ending in "\n", or what was read before a failure,
	 * possibly empty; exceptions are swallowed.
	 */
	public static String  invoke(){
		String rez="";
		
		try {	

		        URL url = new URL("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
		       
		        
		        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

		        connection.setRequestMethod("GET");
 
		        connection.getResponseCode();

		        InputStream in = connection.getInputStream();
		        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		        String response;
		        
		        while ((response = rd.readLine()) != null) {		          
		        	rez = rez+response+"\n";
		         }
		        
		} catch (Exception e) {
	}
		return rez;
	}
	
	
	/**
	 * The result is relative to value: if inv is set, units of each currency per 1 value;
	 * otherwise value units per 1 of each currency. Calls must not overlap, since the lists and
	 * xml are static.
	 */
	public static ArrayList<Rates> getRates(String value,boolean inverz){
inv=false;	
array=new ArrayList<Rates>();
// Clearing here keeps rows of an earlier base out, since citajxml only adds codes not already
// present.
valute.clear();
kursevi.clear();
for (String s:inverted){
	if( s.equals(value)){
		inv=true; break;
	}		
}
		
if(inverz){
	inv=!inv;
}
			
	imena.put("AUD","Australian dollar");
	imena.put("BAM","Bosnia convertible mark");
	imena.put("BGN","Bulgarian lev");
	imena.put("BRL","Brazilian real");
	imena.put("CAD","Canadian dollar");
	imena.put("CHF","Swiss franc");
	imena.put("CNY","Chinese yuan");
	imena.put("CZK","Czech koruna");
	imena.put("DKK","Danish krone");
	imena.put("EUR","Euro");	
	imena.put("GBP","British pound");
	imena.put("HKD","Hong Kong dollar");
	imena.put("HRK","Croatian kuna");
	imena.put("HUF","Hungarian forint");
	imena.put("IDR","Indonesian rupiah");
	imena.put("ILS","Israeli new shekel");	
	imena.put("INR","Indian rupee");
	imena.put("JPY","Japanese yen");
	imena.put("KRW","South Korean won");
	imena.put("MXN","Mexican peso");	
	imena.put("MYR","Malaysian ringgit");
	imena.put("NOK","Norwegian krone");
	imena.put("NZD","New Zealand dollar");
	imena.put("PHP","Philippine peso");
	imena.put("PLN","Polish zloty");	
	imena.put("RON","Romanian leu");
	imena.put("RSD","Serbian dinar");
	imena.put("RUB","Russian ruble");
	imena.put("SEK","Swedish krona");
	imena.put("SGD","Singapore dollar");	
	imena.put("THB","Thai baht");
	imena.put("TRY","Turkish lira");
	imena.put("USD","United States dollar");
	imena.put("ZAR","South African rand");		
					
	// Must run before invoke's text is stored in xml, because invokeNBS also writes xml.
	Double[]p=invokeNBS();
	nbs=p;
	
	
	xml=invoke();
	// Empty text means the fetch failed; parsing is then skipped, leaving only the fixed rows.
	if(xml.length()>0)
	citajxml(xml);
	

		// Added after the feed rows, so ECB codes come first in the list, then EUR, RSD and BAM;
		// these adds do not check for a code already read from the feed.
		valute.add("EUR"); kursevi.add(1.0);
// Both branches add the same rows: RSD only when the NBS EUR figure was read, and BAM always at
// 1.95583 per EUR.
if(value.equals("RSD")){
	
	if(p[0]>0){
		valute.add("RSD");  kursevi.add(p[0]);
	}
	
	valute.add("BAM"); kursevi.add(1.95583);
}
if(!value.equals("RSD")){
	if(p[0]>0){
		valute.add("RSD");  kursevi.add(p[0]);	}
	
	valute.add("BAM"); kursevi.add(1.95583);
}

			
			
String result=datum+"\n\n";
if(inv)
result=result+"1 " +value +"= "+"\n\n";
else
result=result+"Quantity of " +value +" for 1:"+"\n\n";

// An unknown base leaves n at 1.0, so rates come out in EUR terms; for example, base XYZ not
// inverted gives 1/1.08 = 0.9259 for USD at 1.08.
double n=1.0;
if(valute.indexOf(value)!=-1)
n=kursevi.get((valute.indexOf(value)));

DecimalFormat format = new DecimalFormat("############0.0000");

for(int i=0;i<kursevi.size();i++){
		if(!valute.get(i).equals(value)){	
String name=(String)imena.get(valute.get(i));
if(inv){
	// For a USD base, inverted, the RSD row uses the direct NBS USD figure over the cross rate
	// when it was read.
	if(value.equals("USD") && valute.get(i).equals("RSD")){
		if(p[1]>0){
	result=result+ valute.get(i) +" "+name +" "+format.format(p[1])+"\n";
	array.add(new Rates(valute.get(i),name,p[1]));
		}
		else {
			result=result+valute.get(i) +" "+name +" "+format.format(kursevi.get(i)/(n))+"\n";
			array.add(new Rates(valute.get(i),name,kursevi.get(i)/(n)));
		}
	}
	else{
	// kursevi[i]/n: CHF 0.95 over USD 1.08 gives 0.8796 CHF per USD.
	result=result+ valute.get(i) +" "+name +" "+format.format(kursevi.get(i)/(n))+"\n";
	array.add(new Rates(valute.get(i),name,kursevi.get(i)/(n)));
	}
	}
		else{
			// For an RSD base, USD uses the NBS figure only when it was read, otherwise the EUR
			// cross rate below.
			if(value.equals("RSD") && valute.get(i).equals("USD") && p[1]>0){
				  result=result+ valute.get(i) +" "+name +" "+format.format(p[1])+"\n";
				  array.add(new Rates(valute.get(i),name,p[1]));
				   
			}				
			else{	
	 // n/kursevi[i]: RSD 117.17 over USD 1.08 gives 108.4907 RSD per USD.
	 result=result+ valute.get(i) +" "+name +" "+format.format(n/(kursevi.get(i)))+"\n";
	 array.add(new Rates(valute.get(i),name,n/(kursevi.get(i))));
			}
		}			
		}
		}
		// EUR and BAM are both always added and at most one can equal value, so at least one row
		// exists here.
		if(array.size()!=0)
		return array;
		else 
			return null;
		}	
			
	
	
	/**
	 * Returns RSD figures cut from the NBS page, or {0.0, 0.0} when the page is empty, too short
	 * to hold them or not parseable; every exception, including substring on a missing comma, is
	 * caught and leaves the defaults.
	 */
	public static Double[] invokeNBS(){
		xml="";
		
		Double[] u={0.0,0.0};  
		
		try {	
		        URL url = new URL("http://www.nbs.rs/static/nbs_site/gen/latinica/30/kurs/IndikativniKurs.htm");
		       
		        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

		        connection.setRequestMethod("GET");
 
		        connection.getResponseCode();

		        InputStream in = connection.getInputStream();
		        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		        String response;
		        
		        while ((response = rd.readLine()) != null) {		          
		        	xml = xml+response+"\n";
		         }
		   // Pages of ten characters or fewer are treated as not fetched.
		   if(xml.length()>10){
				// the two rates are read around the first comma and the first comma after position 1200 of the page
				int z=xml.indexOf(',');
				int z1=xml.indexOf(',',1200);
				
				
		        // Takes three characters before each comma and four after it, joined with a dot,
		        // so "117,1734" becomes 117.1734.
		        String k1=xml.substring(z-3,z)+"."+xml.substring(z+1,z+5);
		        String k2=xml.substring(z1-3,z1)+"."+xml.substring(z1+1,z1+5);
		    	    
		    	
				        Double d=Double.valueOf(k1);
				        Double d1=Double.valueOf(k2);
				        // Both are stored only after both parse, so they are set together or not
				        // at all.
				        u[0]=d;
				        u[1]=d1;
				
		   }
		   return u;
		} 
		catch (Exception e) {
		
	}
		
		
return u;		
}
	
	
	/**
	 * Reads the static xml, which getRates sets just before calling, and sets datum to the
	 * time attribute. Errors are ignored; rows read before a failure stay.
	 */
	public static void  citajxml(String rez){
		
		try{
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setExpandEntityReferences(false);
	        try{
	        	// Rejects DOCTYPEs where the feature is supported; an unsupported feature is
	        	// ignored.
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch(Exception ignored){
	        }
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xml));
	        Document doc = builder.parse(is);
	        doc.getDocumentElement().normalize(); 
	        // All Cube elements at any depth are visited with their descendant Cubes; a code
	        // already in valute is skipped, so a rate reached through several ancestors is added
	        // once.
	        NodeList cubes = doc.getElementsByTagName("Cube");
	         for(int i = 0; i < cubes.getLength(); i++){
	        	        Element e = (Element)cubes.item(i);
		        NodeList nodes = e.getElementsByTagName("Cube");
		        for (int s = 0; s < nodes.getLength(); s++) {
			            Element actualNode = (Element)nodes.item(s);
			            String currency = actualNode.getAttribute("currency");
			            String rate = actualNode.getAttribute("rate");
			            // datum ends as the time of the last Cube having Cube descendants.
			            datum= e.getAttribute("time");

			    // Cubes lacking either attribute are skipped.
			    if(rate.length()>0 &&  currency.length()>0 && valute.indexOf(currency)<0){
				valute.add(currency);
				kursevi.add(Double.valueOf(rate));
						
			    } 
	                     }
	            }
	      
	    } catch(Exception e){
	     }			

	}
	
	}
