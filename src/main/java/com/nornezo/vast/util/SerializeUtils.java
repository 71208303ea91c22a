/*
 * Saves and loads one object per file with Java serialization, using fileName as a file path;
 * deserialization returns what serialization last wrote there.
 */
package com.nornezo.vast.util;

import android.annotation.SuppressLint;
import android.content.Context;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SerializeUtils {
	
	/**
	 * On any failure, such as a missing file or an unknown class, returns the empty string instead
	 * of null, so callers should check the type before casting.
	 */
	public static Object deserialization(Context context,String fileName){
		FileInputStream fin = null; 
        ObjectInputStream ois = null;  
        Object obj = null;  
          
        try {  
            fin = new FileInputStream(fileName);  
            ois = new ObjectInputStream(fin);  
            obj = ois.readObject();  
            if(ois!=null)
           ois.close();  
        } catch (Exception e) {    
        	obj = "";
        }finally{
        	if(ois!=null){
			try {
				ois.close();
			} catch (IOException e) {
			}
        	}
        }
        return obj; 
	}
	
	@SuppressLint("WorldWriteableFiles")
	public static void  serialization(Context context,String fileName,Object obj){
        FileOutputStream fout = null;  
        ObjectOutputStream oos = null;  
    	try {
    		// Replaces any existing file; open and write errors are ignored, so the caller gets no
    		// signal that nothing was saved.
    		fout = new FileOutputStream(fileName);  
            oos = new ObjectOutputStream(fout);  
            oos.writeObject(obj);  
            if(oos!=null)
            oos.close();  
            
		} catch (FileNotFoundException e) {
		} catch (IOException e) {
			 
		}finally{
			if(oos!=null){
				try {
					oos.close();
				} catch (IOException e) {
				}
			}
		}
		
	}
}
