package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the ZX statistics server (com.lorvirex: http://stats.example/ and the test host
 * http://devstats.example/). It takes the GET records /loginV2, /pagevisit, /playV2 and /videoview (StandInServer
 * records each request): 200 when the record carries the protocol's source and SDK version, 400 when not,
 * 404 for any other path.
 */
class StatsServer implements HttpHandler {

	private static final List<String> RECORDS = Arrays.asList("/loginV2", "/pagevisit", "/playV2", "/videoview");

	@Override
	public void handle(HttpExchange ex) throws IOException {
		if (!"GET".equals(ex.getRequestMethod()) || !RECORDS.contains(ex.getRequestURI().getPath())) {
			StandInServer.reply(ex, 404, "");
			return;
		}
		Map<String, String> q = StandInServer.query(ex);
		boolean ok = q.get("source") != null && !q.get("source").isEmpty() && q.get("SDKv") != null
				&& !q.get("SDKv").isEmpty();
		StandInServer.reply(ex, ok ? 200 : 400, "");
	}
}
