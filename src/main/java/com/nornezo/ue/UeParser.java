/*
 * Downloads an ad description from a URL using AsyncRequest in "input_stream" mode, then parses
 * the returned stream with SAX into a UEModel through UEHandler. The result goes to
 * UEParserListener.onComplete, and any caught parse or I/O failure goes to onError.
 */
package com.nornezo.ue;

import android.os.Build;
import android.os.StrictMode;
import android.util.Log;

import com.nornezo.vast.util.AsyncRequest;
import com.nornezo.vast.util.AsyncRequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.MalformedURLException;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class UeParser implements AsyncRequestListener {

	private UEParserListener listener;

	private static final String TAG = "UeParser";

	public UeParser(UEParserListener listener) {
		this.listener = listener;
	}

	public void parse(String url) {
		AsyncRequest request = new AsyncRequest(this,"input_stream");
		request.execute(url);
	}

	@Override
	public void onCancelled() {
		listener.onCancelled();
	}

	@Override
	public void onPostExecute(Object result) {
		try {
			InputStream stream = (InputStream) result;
			// Relaxes the thread policy on this thread so reading the network stream while parsing
			// is not blocked by StrictMode.
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			SAXParserFactory factory = SAXParserFactory.newInstance();
			SAXParser parser = factory.newSAXParser();
			XMLReader reader = parser.getXMLReader();
			// never resolve external entities
			reader.setEntityResolver(new EntityResolver() {
				@Override
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			UEHandler ueHandler = new UEHandler();
			reader.setContentHandler(ueHandler);
			
			reader.parse(new InputSource(stream));
			listener.onComplete(ueHandler.getUeModel());
			// Returning here means onError below runs only after one of the caught exceptions.
			return;
		} catch (MalformedURLException e) {
			Log.e(TAG, "malformed url");
		} catch (IOException e) {
			Log.e(TAG, "IOError");
		} catch (SAXException e) {
			Log.e(TAG, "SAX exception");
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "parser configuration exception");
		}
		listener.onError();
	}

	@Override
	public void onPreExecute() {
		
	}

	@Override
	public void onProgressUpdate(Integer progress) {
		
	}

}
