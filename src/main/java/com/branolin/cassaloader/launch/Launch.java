package com.branolin.cassaloader.launch;

import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.StringTokenizer;

import javax.swing.JFrame;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.commons.io.FileUtils;

public class Launch {
	
	private static File baseDir = new File(System.getenv("APPDATA"), "CASSALoader");//Our downloads will go here
	private static File zipFile;	//zip file location
	private static String dirOut;
	private static String width;
	private static String height;
	private static String refreshrate;

	/**
	 * Run downloads, extracts and runs the game.
	 * @param currentGameURL
	 * @param gameFileName
	 * @param initFile
	 * @param runArgs
	 */
	public Launch(String currentGameURL,String gameFileName, String initFile, String runArgs, String sha1sum, JFrame splash){
		//Find out our screen details
		GraphicsDevice gd = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice();
		width = String.valueOf(gd.getDisplayMode().getWidth());	//Store our Screen Info
		height = String.valueOf(gd.getDisplayMode().getHeight());
		refreshrate = String.valueOf(gd.getDisplayMode().getRefreshRate());
		System.out.println("ScreenInfo: " + width + "," + height + "," + refreshrate);

		
		if(!Download(currentGameURL,gameFileName, sha1sum)){	//Download, or give up if it failed
			splash.dispose();
			return;
		}
		unzip(zipFile,dirOut);							//Extract
		
		runArgs = runArgs.replaceAll("%%WIDTH", width).replaceAll("%%HEIGHT", height).replaceAll("%%REFRESHRATE", refreshrate);//Fill in our variable args
			
		run(initFile, dirOut, runArgs, splash);			//Run game!
	}

	/**
	 * @param URL1
	 * @param Name
	 * @return false if the download failed
	 * Download the latest game bundle to our AppData\Roaming\CASSALoader folder
	 */
	public static boolean Download(String URL1, String Name, String sha1sum){
		zipFile = new File(System.getenv("APPDATA"), "CASSALoader"+File.separator+Name);	//Our full file path expression
		dirOut = System.getenv("APPDATA")+File.separator+"CASSALoader"+File.separator+Name.substring(0, Name.length()-4); //Game Data location
		
		if(!baseDir.exists()){//Check if CASSALoader folder exists, otherwise make it
			try {
				baseDir.mkdirs();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		}
		//If we find the file and it's not a folder, reuse it when its hash matches, otherwise redownload.
		if(zipFile.exists() && !zipFile.isDirectory()){
			System.out.println("File Exists, checking hash...");
			if(sha1sum.equals(SHA1Sum(zipFile))){//If sha1sum matches.
				System.out.println("File already exists.");
				return true;
			}else{//If sha1sum doesnt match
				System.out.println("File hash incorrect, redownloading...");
			}
		}
		
		try {
			System.out.println("Downloading: " + URL1 + " to " + zipFile);
			FileUtils.copyURLToFile(new URL(URL1), zipFile);
			//Check the downloaded file against the expected hash.
			if(sha1sum.equals(SHA1Sum(zipFile))){//If sha1sum matches.
				return true;
			}else{//If sha1sum doesnt match
				System.err.println("Download error: Hash unexpected.");
				System.exit(1);
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	
	/**
	 * @param zipFile
	 * @param outdir
	 * Extracts zip/whatever file to appropriate outdir folder
	 */
	public static void unzip(File zipFile,String outdir){
		File f = new File(outdir);
		if(f.exists() ){//If game files already exist
			System.out.println("Game files exist...");
			try {
				System.out.println("Deleting...");
				FileUtils.deleteDirectory(f);//delete old game files
				System.out.println("Deleted");
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try{//extract and stuff...
			System.out.println("Extracting fresh copy...");
			System.out.println("Unzipping to: "+dirOut);
			ZipFile z = new ZipFile(zipFile);
			z.extractAll(dirOut);

		}catch(ZipException e){e.printStackTrace();}
	}
	
	
	/**
	 * @param initfile
	 * @param dir
	 * Runs initfile in dir with the given command-line arguments and waits for it to exit.
	 */
	public static void run(String initfile, String dir, String runArgs, JFrame splash){
		try {
			String temp = dir+File.separator+initfile+" "+runArgs;
			new File(dir, initfile).setExecutable(true);//zip4j does not restore the exec bit
			System.out.println("Attempting to start "+temp);
			StringTokenizer st = new StringTokenizer(runArgs);//Split the run args alone, so a space in dir stays in the program's path
			String[] command = new String[st.countTokens()+1];
			command[0] = dir+File.separator+initfile;
			for(int i = 1; i < command.length; i++){ command[i] = st.nextToken(); }
			Process process = new ProcessBuilder(command).directory(new File(dir)).redirectOutput(Redirect.DISCARD).redirectError(Redirect.DISCARD).start();//Nothing reads the game's output, so drop it rather than let a full pipe block the game
			splash.dispose();
			process.waitFor();
		} catch (IOException e) {
			e.printStackTrace();
			splash.dispose();//Game could not start
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
    public static String SHA1Sum(File file){
    	
        String sha1 = null;
        
        try{
        	FileInputStream fis = new FileInputStream(file);
        	sha1 = DigestUtils.sha1Hex(fis);
        	fis.close();
        }catch(IOException e){ e.printStackTrace(); }
        
        return sha1;
    }

}
