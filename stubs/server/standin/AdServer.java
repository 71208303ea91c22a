package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in for the ad servers delivery.example and delivery.wasu.cn: serves the ad documents kept in stubs/server/ads.
 * /d/vast/3.0?pos=N: the VAST 3.0 document of slot N (vast-N.xml, else vast.xml); /vmap: the VMAP (vmap.xml);
 * /ue/config: the UE ad config JSON (ue-config.json); /ue/video..: the UE video-ad XML; /ue/image..: the UE image-ad XML;
 * /media/NAME: a media file. Any other path (the impression and tracking pings) answers 200 with no body; StandInServer
 * records every request, so a run reads the pings with StandInServer.requests(host).
 */
class AdServer implements HttpHandler {

	static final String DIR = "stubs/server/ads";

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String name = null;
		String type = "text/xml; charset=utf-8";
		if (path.startsWith("/d/vast/3.0")) {
			name = "vast-" + StandInServer.query(ex).get("pos") + ".xml";
			if (!new File(DIR, name).isFile())
				name = "vast.xml";
		} else if (path.startsWith("/vmap")) {
			name = "vmap.xml";
		} else if (path.startsWith("/ue/config")) {
			name = "ue-config.json";
			type = "application/json; charset=utf-8";
		} else if (path.startsWith("/ue/video")) {
			name = "ue-video.xml";
		} else if (path.startsWith("/ue/image")) {
			name = "ue-image.xml";
		} else if (path.startsWith("/media/")) {
			name = "media/" + new File(path).getName();
			type = name.endsWith(".png") ? "image/png" : "application/octet-stream";
		}
		if (name == null) {
			StandInServer.reply(ex, 200, "");
			return;
		}
		File f = new File(DIR, name);
		if (!f.isFile()) {
			StandInServer.reply(ex, 404, "no such ad document: " + name);
			return;
		}
		StandInServer.reply(ex, 200, Files.readAllBytes(f.toPath()), type);
	}
}
