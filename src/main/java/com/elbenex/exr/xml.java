/*
 * Builds a table of exchange rates against one base currency from two HTTP sources: the ECB daily
 * XML feed, parsed as a DOM, and an NBS web page, from which two numbers are cut out by character
 * position. getRates drives everything. It calls invokeNBS and then invoke, both of which write
 * the shared static xml string, and parses that string into parallel lists of codes and per-EUR
 * rates. It then adds fixed EUR, RSD and BAM rows and divides each rate by the base's rate. All
 * state is static, so overlapping calls would overwrite each other's xml and array.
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

public class xml {

	
	/**
	 * Response text of the last fetch; invoke and invokeNBS both reset and refill it, so whichever
	 * ran last decides what getRates parses.
	 */
	static String xml="";
	static HashMap rezultat=new HashMap();
 static String date;
 /**
  * Direction of the output for the last getRates: true gives units of each currency per 1 base
  * unit, false gives base units per 1 of each currency.
  */
 static boolean inv;
 /**
  * Codes whose default direction is inverted; getRates sets inv when the base is in this list, and
  * the inverz argument flips it again.
  */
 static String[] inverted={"AUD","BWP","EUR","GBP","IEP","NZD","SBD","TOP","WST","XEU"};
 /**
  * List returned by getRates; a new list is made on every call, so an earlier result is not
  * changed by a later call.
  */
 static ArrayList<Rates> array;
 /**
  * Code to display name, refilled on each getRates call; a code missing here gets a null name in
  * its Rates row.
  */
 static HashMap imena=new HashMap();
  	
	/**
	 * Fetches the ECB daily XML into xml, one line plus "\n" at a time. On any failure the stack
	 * trace is printed and xml keeps what was read before it, possibly empty; getInputStream
	 * throws for an error status, so nothing is appended then.
	 */
	public static void invoke(){
		xml="";
		
		try {	

		        URL url = new URL("http://www.ecb.europa.eu/stats/eurofxref/eurofxref-daily.xml");
		       
		        
		        HttpURLConnection connection = (HttpURLConnection)url.openConnection();

		        connection.setRequestMethod("GET");
 
		        connection.getResponseCode();

		        InputStream in = connection.getInputStream();
		        BufferedReader rd = new BufferedReader(new InputStreamReader(in));
		        String response;
		        
		        while ((response = rd.readLine()) != null) {		          
		        	xml = xml+response+"\n";
		         }
		        
		} catch (Exception e) {
			e.printStackTrace();
	}
	}
	
	
	/**
	 * Returns one Rates row per known currency other than value, expressed relative to value. The
	 * steps run in order: decide direction, load names, read NBS, read ECB, parse, append fixed
	 * rows, then divide.
	 */
	public static ArrayList<Rates> getRates(String value,boolean inverz){
inv=false;	
array=new ArrayList<Rates>();
for (String s:inverted){
	if( s.equals(value)){
		inv=true; break;
	}		
}
		
// inverz reverses the default: USD with inverz true gives inv true, and EUR with inverz true gives
// false.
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
					
	
	// p[0] is used as RSD per 1 EUR and p[1] as RSD per 1 USD; 0.0 means the page was not read,
	// which the checks below treat as missing.
	Double[]p=invokeNBS();
	
	// Must follow invokeNBS, because both write xml and this call has to leave the ECB feed in it
	// for the parser.
	invoke();
	HashMap parsedRates=new HashMap();
// Parallel lists: valute[i] is a code and kursevi[i] its units per 1 EUR, with EUR itself first at
// 1.0.
ArrayList<String> valute=new ArrayList();
ArrayList<Double> kursevi=new ArrayList();
		valute.add("EUR"); kursevi.add(1.0);
// For an RSD base, RSD and BAM are added before parsing, so the indexOf check in the loop skips
// any feed row with those codes; for other bases they are appended after parsing.
if(value.equals("RSD")){
	
	if(p[0]>0){
		valute.add("RSD");  kursevi.add(p[0]);
	}
	
	// BAM is fixed at 1.95583 per EUR rather than read from either source.
	valute.add("BAM"); kursevi.add(1.95583);
}
String date=null;
	try{
	        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	        factory.setExpandEntityReferences(false);
	        try{
	        	// Makes the parser reject any DOCTYPE where the feature is supported; a parser
	        	// without it throws here, the exception is ignored, and only entity expansion
	        	// stays turned off.
	        	factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
	        } catch(Exception ignored){
	        }
	        DocumentBuilder builder = factory.newDocumentBuilder();
	        InputSource is = new InputSource();
	        is.setCharacterStream(new StringReader(xml));
	        Document doc = builder.parse(is);
	        doc.getDocumentElement().normalize(); 
	        // getElementsByTagName searches all depths, so every Cube is visited as e and its
	        // descendant Cubes as nodes; a rate element under two Cubes is reached twice, and
	        // valute.indexOf keeps only its first copy.
	        NodeList cubes = doc.getElementsByTagName("Cube");
	         for(int i = 0; i < cubes.getLength(); i++){
	        	        Element e = (Element)cubes.item(i);
		        NodeList nodes = e.getElementsByTagName("Cube");
		        for (int s = 0; s < nodes.getLength(); s++) {
			            Element actualNode = (Element)nodes.item(s);
			            String currency = actualNode.getAttribute("currency");
			            String rate = actualNode.getAttribute("rate");
			            // date ends as the time attribute of the last Cube that has Cube
			            // descendants, or empty if that element lacks one.
			            date= e.getAttribute("time");

			    // Cubes without both attributes are skipped; a non-numeric rate throws from
			    // Double.valueOf and ends the parse with the rows read so far.
			    if(rate.length()>0 &&  currency.length()>0 && valute.indexOf(currency)<0){
				valute.add(currency);
				kursevi.add(Double.valueOf(rate));
				parsedRates.put(currency,rate);			
					
			    } 
	                     }
	            }
	      
	    } catch(Exception e){
	            e.printStackTrace();
	      }			

// With no NBS value RSD is left out entirely, while BAM is always present.
if(!value.equals("RSD")){
if(p[0]>0){
valute.add("RSD"); kursevi.add(p[0]);
			}
valute.add("BAM"); kursevi.add(1.95583);
}
			
			
String result=date+"\n\n";
if(inv)
result=result+"1 " +value +"= "+"\n\n";
else
result=result+"Quantity of " +value +" for 1:"+"\n\n";

// n is the base's units per 1 EUR; value must be in valute, or get(-1) throws. For example, a USD
// base with USD at 1.08 gives n = 1.08.
Double n=	kursevi.get((valute.indexOf(value)));
									
// Always shows four decimals and at least one integer digit.
DecimalFormat format = new DecimalFormat("############0.0000");

for(int i=0;i<kursevi.size();i++){
		if(!valute.get(i).equals(value)){	
String name=(String)imena.get(valute.get(i));
if(inv){
	// For a USD base the RSD row uses the NBS USD figure directly when it was read, instead of the
	// cross rate through EUR.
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
	result=result+ valute.get(i) +" "+name +" "+format.format(kursevi.get(i)/(n))+"\n";
	array.add(new Rates(valute.get(i),name,kursevi.get(i)/(n)));
	}
	}
		else{
			// For an RSD base the USD row takes the NBS figure p[1] directly.
			if(value.equals("RSD") && valute.get(i).equals("USD")){
				  result=result+ valute.get(i) +" "+name +" "+format.format(p[1])+"\n";
				  array.add(new Rates(valute.get(i),name,p[1]));
				   
			}				
			else{	
	 // Not inverted: base units per 1 of valute[i], n/kursevi[i]; an RSD base of 117.17 over GBP
	 // 0.85 gives 137.8471 RSD per GBP.
	 result=result+ valute.get(i) +" "+name +" "+format.format(n/(kursevi.get(i)))+"\n";
	 array.add(new Rates(valute.get(i),name,n/(kursevi.get(i))));
			}
		}			
		}
		}
		// parsedRates holds only parsed ECB rates, so null means none were parsed even when RSD
		// and BAM rows exist.
		if(parsedRates.size()!=0)
		return array;
		else 
			return null;
		}	
			
	
	
	/**
	 * Fetches the NBS page into xml and returns {0.0, 0.0} unless both numbers can be cut out.
	 * Fetch errors are only printed, and the cutting runs on whatever text was read.
	 */
	public static Double[] invokeNBS(){
		xml="";
		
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
		   
		 
		} 
		catch (Exception e) {
			e.printStackTrace();
	}
		
		// the two rates are read around the first comma and the first comma after position 1200 of the page
		int z=xml.indexOf(',');
		// On a page shorter than 1201 characters, or with no comma from there on, z1 is -1 and the
		// substring below throws.
		int z1=xml.indexOf(',',1200);
		
		
    	    Double[] u={0.0,0.0};  
    	
		     try{
        // Three characters before the comma, four after: "117,1734" gives "117.1734". With no
        // comma z is -1 and substring throws, which leaves both 0.0.
        String k1=xml.substring(z-3,z)+"."+xml.substring(z+1,z+5);
        String k2=xml.substring(z1-3,z1)+"."+xml.substring(z1+1,z1+5);
	        Double d=Double.valueOf(k1);
	        Double d1=Double.valueOf(k2);
	        // Both values are stored only after both parse, so a failure on the second leaves the
	        // first at 0.0 too.
	        u[0]=d;
	        u[1]=d1;
	     }	catch(Exception d){
	    	 
	     }
return u;		
}
	
	
	/**
	 * Prints code, name and rate of every row for an EUR base; EUR is in inverted, so each rate is
	 * units of that currency per 1 EUR.
	 */
	public static void main(String args[]){
		ArrayList<Rates> rates=getRates("EUR",false);
		for(Rates r:rates){
			  System.out.println(r.valuta+" "+r.naziv+" " +r.kurs);
		}
		
	}
	}
