/*
 * Loads the native emotion library once when the class is first used, and sets a flag and logs the
 * stack trace if loading fails. The native method takes an image pointer and several file paths.
 * GetDataResource copies a raw Android resource into a private app directory as a file, so a path
 * to it can be passed to the native call.
 */
package com.orange.emoplay.algorithm;

import android.content.Context;

import com.orange.emoplay.Global;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class Algorithm {
	/**
	 * Set only when the library load throws an Exception or UnsatisfiedLinkError; other Errors are
	 * caught below and leave it false.
	 */
	public static boolean initFailed;
	/**
	 * Implemented in the loaded library, so calling it after a failed load throws
	 * UnsatisfiedLinkError.
	 */
	public native String GetEmotionFromNative(long pointerImg,int size, String cnn_model,String cnnModelDef, String trained_weights, String mean_image, String cascadeFile, String eyeCascadeFile);
	
    // load the native algorithm library
    static { 
    	try{
    		System.out.println("Loading native c++ algorithm...");
            System.loadLibrary("EmoPLAY_algorithm");
    	}catch(Exception|UnsatisfiedLinkError e){
			System.out.println("Error to comunicate with jni libraries:"+e.getMessage());
			initFailed=true;
			
			// The stack trace is rendered to a String so the whole trace can go into
			// Global.addLog.
			StringWriter sw = new StringWriter();
            e.printStackTrace(new PrintWriter(sw));
            Global.addLog("Exception in comunication with jni libraries: " + sw.toString());
    	}catch(Error e){
    		e.getMessage();
    	}
    }
	
	/**
	 * The file is named from the resource ID, e.g. ID 42 gives "temp_42" in the destDir directory.
	 */
	public  File GetDataResource(Context context,int resourceID,String destDir) {
	    File dataDir = context.getDir(destDir, Context.MODE_PRIVATE);
	    File dataFile = new File(dataDir, "temp_"+resourceID);
	    
	    // An existing copy is reused as is, so a changed resource is not copied again.
	    if(dataFile.exists())
	    	return dataFile;
	    
	    try (InputStream is = context.getResources().openRawResource(resourceID);
	         FileOutputStream os = new FileOutputStream(dataFile)) {
	        byte[] buffer = new byte[4096];
	        int bytesRead;
	        while ((bytesRead = is.read(buffer)) != -1) {
	            os.write(buffer, 0, bytesRead);
	        }
	    } catch (IOException e) {
	        e.printStackTrace();
	        // A partial copy is removed, so the next call copies the resource again.
	        dataFile.delete();
	    }
	    // Reached also after an IOException, when the file is missing.
	    return dataFile;
	}
	
}
