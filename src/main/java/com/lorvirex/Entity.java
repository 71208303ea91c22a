/*
 * Turns a request object into a GET URL and sends it. The URL is the host, the interface name,
 * then a query built by reflection from each public field of the runtime class, including the
 * inherited source and SDKv. A subclass adds a parameter by declaring a public String field.
 * invoke returns the URL at once, while an AsyncTask sends it and later passes the response code
 * to the listener.
 */
package com.lorvirex;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.lorvirex.util.Conf;
import com.lorvirex.util.OnHttpOverListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 
 * 获取报文基类
 *
 */
public abstract class Entity {
    private String host;
    public void setHost(String host) {
        this.host = host;
    }
	public String getHost() {
		return host;
	}
	/**
	 * 协议中的序号
	 */
	public String source = "1";
	/**
	 * SDK版本号
	 */
	public String SDKv = Conf.version;
	
	private OnHttpOverListener listener;
	
	private String interName;
	
	/**
	 * The context is only checked for null and is not kept. The host comes from Conf.isTest.
	 */
	protected Entity(String interName, Context context, OnHttpOverListener listener){
		if(context == null){
			throw new IllegalArgumentException();
		}
		this.interName = interName;
		this.listener = listener;
		if(!Conf.isTest) {
		    this.host = Conf.productHost;
		} else {
		    this.host = Conf.devHost;
		}
	}

	public final String getInterName(){
		return interName;
	}
	/**
	 * 执行对URL的请求发送
	 * @return 返回请求URL
	 */
	public String invoke(){
		StringBuilder sb = new StringBuilder();
		sb.append(getHost()).append(interName).append("?");
		try {
			// getFields gives public fields in no fixed order, so parameter order can vary. Each
			// public field must be a String for the cast below.
			Field[] fileds = this.getClass().getFields();
			//遍历HTTP请求实体类，动态构造URL
			for(Field f :fileds){
				String value = (String) f.get(Entity.this);
				sb.append(f.getName()).append("=");
				if(!TextUtils.isEmpty(value)){
					sb.append(URLEncoder.encode(value, "UTF-8"));//编码
				}else{
					// A null or empty value still writes the name, e.g. "ip=&".
					sb.append("");//如果为空则用空替代
				}
				sb.append("&");
			}
			
			
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			// Drops the trailing "&", e.g. "?source=1&SDKv=x&" becomes "?source=1&SDKv=x".
			final String urlString = sb.toString().substring(0,sb.length()-1);
			final URL url = new URL(urlString);
			AsyncTask<Object, Object, Object> async = new AsyncTask<Object, Object, Object>() {
				@Override
				protected Object doInBackground(Object... params) {
					HttpURLConnection conn;
					try {
						conn = (HttpURLConnection) url.openConnection();
						conn.setRequestMethod("GET");
						conn.connect();
						int code = conn.getResponseCode();
						conn.disconnect();
						if(listener != null){
							// Runs on the worker thread, and is skipped if an IOException occurs.
							listener.OnHttpOver(Entity.this, urlString, code);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
					return null;
				}
			};
			async.execute(1000);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		}
		return sb.substring(0,sb.length()-1);
	}
}
