// Stand-in for the WindVane SDK's mime type table, which no registry serves:
// the entries UrlUtils reads (scripts, styles, pages) and the common images.
package android.taobao.windvane.util;

public enum MimeTypeEnum {
	JS("js", "application/x-javascript"),
	CSS("css", "text/css"),
	JPG("jpg", "image/jpeg"),
	JPEG("jpeg", "image/jpeg"),
	PNG("png", "image/png"),
	WEBP("webp", "image/webp"),
	GIF("gif", "image/gif"),
	HTM("htm", "text/html"),
	HTML("html", "text/html");

	private final String suffix;
	private final String mimeType;

	MimeTypeEnum(String suffix, String mimeType) {
		this.suffix = suffix;
		this.mimeType = mimeType;
	}

	public String getSuffix() {
		return suffix;
	}

	public String getMimeType() {
		return mimeType;
	}
}
