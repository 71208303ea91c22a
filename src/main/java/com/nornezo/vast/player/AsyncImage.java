/*
 * Downloads an image by HTTP GET on an AsyncTask worker thread, decodes it to a Bitmap and shows
 * it in the ImageView on the UI thread. The listener hears start first, then complete, failed or
 * cancelled. With the four-argument constructor the bitmap is also cached in the caller's map
 * under key.
 */
package com.nornezo.vast.player;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class AsyncImage extends AsyncTask {
	private ImageView imageView;
	private AsyncImageListener listener;
	private Map<String, Bitmap> bitMaps;// 图片加载完成后，缓存起来
	private String key;
	
	public AsyncImage(ImageView imageView,AsyncImageListener listener) {
		this.imageView=imageView;
		this.listener=listener;		
	}
	
	public AsyncImage(ImageView imageView,String key,Map<String, Bitmap> bitMaps,AsyncImageListener listener) {
		this.imageView=imageView;
		this.listener=listener;	
		this.key=key;
		this.bitMaps=bitMaps;
	}

	@Override
	protected Object doInBackground(Object[] params) {
		HttpURLConnection con = null;
		try{
			// params[0] holds the URL; a non-200 status or any exception, such as a malformed URL,
			// yields null.
			URL url=new URL(params[0].toString());
		     con=(HttpURLConnection) url.openConnection();
		     con.setRequestMethod("GET");
		     con.setConnectTimeout(10000);
		     if(con.getResponseCode()==200){
		    	 InputStream input=con.getInputStream();
		    	 Bitmap bitmap = BitmapFactory.decodeStream(input);
		    	 return bitmap;
		     }
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			if(con!=null) con.disconnect();
		}
		
		return null;
	}
	
	@Override
	protected void onPostExecute(Object result) {
		super.onPostExecute(result);
		// A null result or null imageView counts as failure; the cache is written only after
		// onImageComplete returns.
		if(imageView!=null&&result!=null){
			imageView.setImageBitmap((Bitmap)result);
			listener.onImageComplete();
			if(bitMaps!=null&&key!=null){
				bitMaps.put(key, (Bitmap)result);
			}
			
		}else{
			listener.onImageFailed();
		}
	}

	protected void onPreExecute() {
		super.onPreExecute();
		listener.onImageStart();
		}
		 
		 
	protected void onCancelled() {
		super.onCancelled();
		listener.onImageCancelled();
	}
	
}
