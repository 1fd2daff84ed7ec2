package com.branolin.cassaloader;

import com.branolin.cassaloader.json.JSONTools;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.json.JSONException;
import org.json.JSONObject;

public class CASSALoader {
	
	public static ArrayList<HashMap<String, String>> GData = new ArrayList<HashMap<String, String>>();	
	
	/**
	 * @param URL String URL to JSON file containing game bundle data
	 * Fetches all data from online json file and enters it into our GData arraylist
	 */
	public static void GetData(String URL){
		JSONObject json = null;
		HashMap<String, String> tempmap = new HashMap<String, String>();
		
		
		try{//Try to download game data
			System.out.println("Downloading Game Data...");
			json = JSONTools.readJsonFromUrl(URL);
			System.out.println("Done...");
			System.out.println("Parsing JSON KeySet...");
			System.out.println("Done...");
		}catch(JSONException e){e.printStackTrace();  System.err.println("Download error."); System.exit(1);
		}catch(IOException e){e.printStackTrace();  System.err.println("Download error."); System.exit(1);}
		
		Iterator<String> iterator = json.keySet().iterator();//Get keyset iterator
		while(iterator.hasNext()){//Go through each key until next one doesn't exist
			tempmap.clear();//Clear the map ready to use it again
			System.out.println("Parsing JSON Key...");
			String key = iterator.next();//Get the key
			
			JSONObject game = json.getJSONObject(key);//Read each field by its name, so commas and quotes in values stay
			for(String x : game.keySet()){
				tempmap.put(x,String.valueOf(game.get(x)));
				System.out.println("  -> " + x + ":" + tempmap.get(x));
			}
			
			GData.add(new HashMap<String, String>(tempmap));
		}
		System.out.println("Done...");
	}
	
	
	/**
	 * @param URLName URL to check
	 * @return true if a HEAD request to the URL answers with HTTP 200
	 */
	public static boolean exists(String URLName){
	    try {
	      HttpURLConnection con =
	         (HttpURLConnection) new URL(URLName).openConnection();
	      con.setInstanceFollowRedirects(false);//This request only, so downloads still follow redirects
	      con.setConnectTimeout(3000);
	      con.setRequestMethod("HEAD");
	      return (con.getResponseCode() == HttpURLConnection.HTTP_OK);
	    }
	    catch (Exception e) {
	       e.printStackTrace();
	       return false;
	    }
	  }

	
	/**
	 * @param args 
	 * Main thread begins here.
	 */
	public static void main(String[] args) {
		System.out.println("Hello World!");
		
		String BundleLocation = "";//Default bundle location
		int argIndex = 0;
		for(String x : args ){//Get the commandline args and output them!
			System.out.println(argIndex + ": " + x);
			argIndex++;
		}
		
		//If there is at least one argument then let's have a looksees
		if(args.length > 0){
			System.out.println("args > 0");
			if(args[0].equals("--bundle") && args.length > 1){//User specified --bundle arg with a file location after it
				System.out.print("Manual bundle specified: ");
				BundleLocation = args[1];
				System.out.println(BundleLocation);
			}
		}
		
		if( BundleLocation.equals("") ){//If Manual bundle wasn't specified then use this one
			BundleLocation = "http://lan.loader-host.example/Stuff/CASSALoader/Bundle.json";
		}
		
		//Check if bundle exists, not authorative....
		if(exists(BundleLocation)){
			System.out.println(BundleLocation + " exists!");
		}else{
			System.err.println(BundleLocation + " could not be utilized.");
			JFrame j = new JFrame();
			j.setTitle("CASSALoader");
			JOptionPane.showMessageDialog(j, "<html><center>CASSALoader's backend servers don't appear to be available.<br>Try again later!</center></html>");
			System.exit(0);
		}
		
		
		GetData(BundleLocation);//Run this to initialise game data from bundle.json
		
		//Print out game data
		System.out.println("Game Data:");
		int setNumber = 0;
		for(HashMap<String,String> x : GData){
			setNumber++;
			System.out.println("-> Set: " + setNumber);
			for(String keys : x.keySet()){
				System.out.println("  -> " + keys);
			}
			for(String values : x.values()){
				System.out.println("  -> " + values);
			}
		}
		
		//Build the GUI on the Swing event thread
        SwingUtilities.invokeLater(new Runnable() {
			@Override
            public void run() {
                new GUI();
            }
        });
	}
	
}
