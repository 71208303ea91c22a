/*
 * Fetches a VAST document over HTTP, parses it with SAX and reports the outcome to a
 * VASTParserListener. parse starts an AsyncRequest in input-stream mode. AsyncRequest then calls
 * onPostExecute on the main thread with the buffered response, where a VASTHandler builds the
 * model. Parse errors end in onError, and cancellation is forwarded as onCancelled.
 */
package com.nornezo.vast;

import android.util.Log;

import com.nornezo.vast.util.AsyncRequest;
import com.nornezo.vast.util.AsyncRequestListener;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * 请求并解析VAST 3.0广告数据
 */
public class VASTParser implements AsyncRequestListener {

	private VASTParserListener listener;

	private static final String TAG = "VASTParser";

	public VASTParser(VASTParserListener listener) {
		this.listener = listener;
	}

	public void parse(String url) {
		// Each call starts a separate request; INPUT_STREAM mode hands back the whole body as an
		// in-memory stream.
		AsyncRequest request = new AsyncRequest(this, AsyncRequest.INPUT_STREAM);
		request.execute(url);
	}

	@Override
	public void onCancelled() {
		listener.onCancelled();
	}

	@Override
	public void onPostExecute(Object result) {
		try {
			// A failed request passes null here; the parse attempt then throws, and the catches
			// below route it to onError.
			InputStream stream = (InputStream) result;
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
			VASTHandler handler = new VASTHandler();
			reader.setContentHandler(handler);
			reader.parse(new InputSource(stream));
			// A RuntimeException thrown by onComplete itself is also caught below and followed by
			// onError.
			listener.onComplete(handler.getVastModel());
			return;
		} catch (IOException e) {
			Log.e(TAG, "IOError");
		} catch (SAXException e) {
			Log.e(TAG, "SAX exception " + e.getMessage());
		} catch (ParserConfigurationException e) {
			Log.e(TAG, "parser configuration exception");
		} catch (RuntimeException e) {
			Log.e(TAG, "parse error " + e);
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
