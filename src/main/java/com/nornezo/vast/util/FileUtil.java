/*
 * Locates the app's storage directories and reads or writes whole text files by path; each helper
 * stands alone and shares no state.
 */
package com.nornezo.vast.util;

import android.content.Context;
import android.os.Environment;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

public class FileUtil {

	//返回外部存储设备的文件目录
	public static File getExternalStorageDirectory() {
		// Returns null both when external storage is not mounted and when the check throws, so
		// callers must null-check.
		try {
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				return null;
			return Environment.getExternalStorageDirectory();
			
		} catch (Exception e) {
			return null;
		}
	}
	//返回内存文件存储目录
	public static File getFilesDir(Context context) {
		try {
			return context.getFilesDir();
		} catch (Exception e) {
			return null;
		}
	}
	/**
	 * When append is false an existing file is replaced; the text is written as UTF-8 bytes.
	 */
	public static void writeFile(String path,String json,boolean append) throws IOException{
		FileOutputStream out;
			out = new FileOutputStream(path,append);
		out.write(json.toString().getBytes("utf-8"));
		out.close();
	}
	/**
	 * Returns null when the path is not a regular file, such as a missing path or a directory;
	 * read errors are rethrown as RuntimeException.
	 */
	public static StringBuilder readFile(String path){
		File file = new File(path);
		BufferedReader reader = null;
		StringBuilder sb = new StringBuilder("");
		if(file==null)
			return null;
		if(file.isFile()){
		try {
	        // FileReader decodes with the platform default charset, not the UTF-8 that writeFile
	        // uses.
	        reader = new BufferedReader(new FileReader(file)); 
	        String tempString = null; 
	        while ((tempString = reader.readLine()) != null) { 
	            // Lines are joined without separators, so "a\nb" reads back as "ab".
	            sb.append(tempString);
	        }  
	        reader.close();
	        } catch (IOException e) { 
	            throw new RuntimeException("IOException occurred. ", e); 
	        } finally { 
	            if (reader != null) { 
	            try { 
	                reader.close();
	            } catch (IOException e1) { 
	                throw new RuntimeException("IOException occurred. ", e1); 
	            } 
	        } 
        }
		return sb;
		}
		return null;
		
	}
}
