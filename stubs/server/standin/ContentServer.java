package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

/**
 * Stand-in for the content (CMS) server, http://data.example?s=..&p=sntAssetDetail&catId=..&assetId=..&page=..&psize=..
 * (WasuVRSdk.fetchDetailData). Answers the asset detail that DemandProgram.createFromResponse parses:
 * {code:200, message, data:{detail:{..., total, page}, tags:[{rate, tag, items:[..]}], recommendUrl, assetTagsUrl,
 * catProp}}, from the catalogue stubs/server/catalogue.json; the items (episodes) of every rate are paged by
 * page/psize. An unknown asset or request answers code 404. The auth stand-in reads prices from the same catalogue.
 */
class ContentServer implements HttpHandler {

	static final String CATALOGUE = "stubs/server/catalogue.json";
	private static JSONArray assets;

	/** The catalogue entry of an asset ({catId, price, detail, tags}), or null. */
	static synchronized JSONObject asset(String assetId) throws IOException, JSONException {
		if (assets == null) {
			String text = new String(Files.readAllBytes(new File(CATALOGUE).toPath()), StandardCharsets.UTF_8);
			assets = new JSONObject(text).getJSONArray("assets");
		}
		for (int i = 0; i < assets.length(); i++) {
			JSONObject a = assets.getJSONObject(i);
			if (a.getJSONObject("detail").getString("id").equals(assetId))
				return a;
		}
		return null;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = StandInServer.query(ex);
		try {
			JSONObject out;
			JSONObject a = "sntAssetDetail".equals(q.get("p")) ? asset(q.get("assetId")) : null;
			if (a == null || !a.getString("catId").equals(q.get("catId"))) {
				out = new JSONObject().put("code", 404).put("message", "资产不存在");
			} else {
				out = new JSONObject().put("code", 200).put("message", "成功").put("data", detail(a, q));
			}
			StandInServer.reply(ex, 200, out.toString().getBytes(StandardCharsets.UTF_8),
					"application/json; charset=utf-8");
		} catch (JSONException e) {
			throw new IOException(e);
		}
	}

	private static JSONObject detail(JSONObject a, Map<String, String> q) throws JSONException {
		int page = Math.max(1, parse(q.get("page"), 1));
		int psize = Math.max(1, parse(q.get("psize"), 30));
		int from = (page - 1) * psize;
		JSONArray tags = new JSONArray();
		int total = 0;
		JSONArray src = a.getJSONArray("tags");
		for (int i = 0; i < src.length(); i++) {
			JSONObject t = src.getJSONObject(i);
			JSONArray items = t.getJSONArray("items");
			JSONArray paged = new JSONArray();
			for (int k = from; k < items.length() && k < from + psize; k++)
				paged.put(items.get(k));
			total = Math.max(total, items.length());
			tags.put(new JSONObject().put("rate", t.getLong("rate")).put("tag", t.getString("tag")).put("items", paged));
		}
		JSONObject detail = new JSONObject(a.getJSONObject("detail").toString());
		detail.put("catId", a.getString("catId")).put("total", total).put("page", page);
		return new JSONObject().put("detail", detail).put("tags", tags)
				.put("recommendUrl", "").put("assetTagsUrl", "").put("catProp", 1);
	}

	private static int parse(String s, int def) {
		try {
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return def;
		}
	}
}
