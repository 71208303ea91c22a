package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;

/**
 * Stand-in for the time server (http://time-sync.example/now, read by WatchTask): the current time as seconds with
 * millis, e.g. 1700000000.123.
 */
class TimeServer implements HttpHandler {
	@Override
	public void handle(HttpExchange ex) throws IOException {
		long now = System.currentTimeMillis();
		StandInServer.reply(ex, 200, String.format("%d.%03d", now / 1000, now % 1000));
	}
}
