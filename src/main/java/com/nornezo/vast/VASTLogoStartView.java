/*
 * Shows a full-screen startup logo ad and keeps a disk cache of the last ad so it can appear right
 * away on the next launch. The constructor reads the cached VAST model, if any. checkLogoData then
 * shows either the cached picture, sending its tracking URLs, or a default resource, and always
 * requests a fresh ad. The parser result arrives in onComplete, and checkData compares its first
 * media URI with the cached one. On a change it saves the new model and starts an image download,
 * whose stream ImageLoaded writes to the picture file for later use. If the download or save
 * fails, the model file is deleted so the next launch fetches again.
 */
package com.nornezo.vast;

import android.app.ActionBar;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nornezo.vast.db.VastDatabaseHelp;
import com.nornezo.vast.model.CreativeModel;
import com.nornezo.vast.model.MediaFileModel;
import com.nornezo.vast.model.VASTModel;
import com.nornezo.vast.player.VASTLogPlayer;
import com.nornezo.vast.util.FileUtil;
import com.nornezo.vast.util.RequestPamars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

/**
 * Acts as both the parser callback and the image-download callback, and all state below is per
 * view instance.
 */
public class VASTLogoStartView extends RelativeLayout implements VASTLogListener,
		VASTParserListener {
	private static final String TAG = "VASTLogoStartView";
	private Context context;
	private ImageView imageView;
	private Statistics statistics;
	private String logRootPath;
	
	private static final String VAST_SERVER = "http://delivery.wasu.cn/d/vast/3.0?";// ?muid={mdutils.getuid}&pos={adspos}";
	private static final String VPAID_VERSION = "2.0.0";
	
	/**
	 * Model just returned by the parser, set in onComplete.
	 */
	private VASTModel vastDataLine = null;
	/**
	 * Model read from the cache file. It is null when no file exists, or after showLastPictur
	 * finds no usable picture.
	 */
	private VASTModel vastDataFile = null;
	private String packageName = null;
	private String logoAdFilePath = null;
	private String logoAdPicturePath = null;
	private Map<String, String> mediaTypes;
	private int pos = 0;
	private String url = null;
	private String tvid = null;
	/**
	 * Drawable for the default logo; createDefaultLogo applies it only when it is positive.
	 */
	private int resid = 0;
	private RequestPamars pamar;

	/**
	 * Order matters: the cached model must be loaded before checkLogoData chooses cached or
	 * default display, and pamar must be non-null before initLogAd calls it.
	 */
	public VASTLogoStartView(Context context,String tvid,String url,int pos,int resid,RequestPamars pamar) {
		super(context);
		this.context = context;
		this.tvid = tvid;
		this.url = url;
		this.pos = pos;
		this.resid=resid;
		this.pamar=pamar;
		// 设置整个View的显示位置
		LayoutParams layoutParams = new LayoutParams(
				ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT);
		layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		this.setLayoutParams(layoutParams);
		this.setPadding(0, 0, 0, 0);
		
		this.setBackgroundColor(Color.BLACK);

		statistics = new Statistics(context);
		statistics.setTvid(tvid);

		packageName = this.context.getPackageName();
		if (packageName == null) {
			packageName = "wasu";
		}
		// Combined with getLogFilePath, cache files end up at the storage root plus this folder
		// plus files/logo/vast or files/logo/picture.
		logRootPath = "/wasuad/"+packageName+"/ad/";
		logoAdFilePath = getLogFilePath("vast");
		File file = new File(logoAdFilePath);
		// Only an existing cache file is parsed; otherwise vastDataFile stays null and
		// checkLogoData takes the default path.
		if ((file != null) && (file.exists())) {
			Log.i(TAG, "file!=null&&file.exists()");
			getLogoData(context, logoAdFilePath);
			try {
				Thread.sleep(50);
			} catch (Exception e) {
			}
		}
		if (pamar == null) {
			this.pamar = new RequestPamars();
		}
		checkLogoData();// 根据新返回数据检查
	}

	/*
	 * 初始化log请求链接
	 */
	public void initLogAd(String adUrl, int pos) {
		String vpaid_server;
		if (adUrl == null) {
			vpaid_server = VAST_SERVER;
		} else {
			vpaid_server = adUrl;
		}

		// The separator depends on the base URL: nothing if it ends in ?, & if it already has a
		// query, and ? otherwise. A base ending in /vast gives /vast?muid=X&pos=3, followed by
		// whatever pamar.getPamars appends.
		String query = (vpaid_server.contains("?") ? (vpaid_server.endsWith("?") ? "" : "&") : "?")+"muid=" + statistics.getUID() + "&" + "pos=" + pos+
				pamar.getPamars(context, tvid, statistics.getUID());
		vpaid_server += query;

		Log.i(TAG, "initLogAd vastUrl:" + vpaid_server);
		// The result comes back through onComplete.
		VASTParser parser = new VASTParser(this);
		parser.parse(vpaid_server);
	}

	/**
	 * Called only after a cached picture has actually been shown. It sends the impressions of the
	 * first ad and the start URLs of the first creative, then records the ad in the database.
	 */
	private void sendLog2Server() {
		Log.i(TAG, "sendLog2Server()");
		if( vastDataFile == null){
			return;
		}
		List<String> impressions = vastDataFile.getAdByIndex(0).impressions;
		statistics.sendRequests(impressions);
		List<String> startEvents = vastDataFile.getFirstCreative().trackingEvents
				.get("start");
		statistics.sendRequests(startEvents);
		VastDatabaseHelp.getInstance().AdRecordEntry(vastDataFile.getAdByIndex(0));
	}

	@Override
	public void onCancelled() {
	}


	@Override
	public void onComplete(VASTModel vastModel) {
		Log.i(TAG, "onComplete()");
		this.vastDataLine = vastModel;
		Log.i(TAG, "onComplete() .playingAdIndex:" + vastDataLine.playingAdIndex);
		checkData();
	}

	@Override
	public void onError() {
	}

	private void loadNewLogo(String mediaUrl) {
		new VASTLogPlayer(imageView, context, this, mediaUrl);
	}

	/**
	 * No cache: save the new model and download. Invalid cache: delete it, save and download. Same
	 * first media URI ignoring case: do nothing, and the cached picture stays. Different URI:
	 * replace it and download.
	 */
	private void checkData() {
		if (vastDataLine == null) {
			return;
		}
		CreativeModel creative = vastDataLine.getFirstCreative();
		if ((creative == null) || (creative.mediaFiles.size() == 0)
				|| (creative.mediaFiles.get(0).uri == null)) {
			Log.i(TAG, "checkData() is null");
			return;
		}

		MediaFileModel mediaModelLine = creative.mediaFiles.get(0);
		String typeLine = mediaModelLine.type;
		String mediaUrlLine = mediaModelLine.uri;

		Log.i(TAG, "vastDataline  mediaUrlLine :" + mediaUrlLine);

		if (vastDataFile == null) {
			Log.i(TAG, "vastDataFile==null");

			Log.i(TAG, "logoAdFilePath = " + logoAdFilePath);
			// The model is written before the image arrives, and ImageLoaded or onImageFailed
			// deletes it again if the picture cannot be stored.
			vastDataLine.saveVastMoled2File(context, logoAdFilePath);
			loadNewLogo(mediaUrlLine);
		} else {

			CreativeModel creativeFile = vastDataFile.getFirstCreative();
			if ((creativeFile == null) || (creativeFile.mediaFiles.size() == 0)
					|| (creativeFile.mediaFiles.get(0).uri == null)) {
				Log.i(TAG, "vastDataFile isnot legal");
				deleteLogoFile();
				vastDataLine.saveVastMoled2File(context, logoAdFilePath);
				loadNewLogo(mediaUrlLine);
				return;
			}
			MediaFileModel mediaModelFile = creativeFile.mediaFiles.get(0);
			String typeFile = mediaModelFile.type;
			String mediaUrlFile = mediaModelFile.uri;
			Log.i(TAG, "vastDataFile mediaUrl:" + mediaUrlFile);
			if (mediaUrlFile.equalsIgnoreCase(mediaUrlLine)) {
				// 如果新返回链接和以前一样就不下载logo了
				return;
			} else {
				deleteLogoFile();
				vastDataLine.saveVastMoled2File(context, logoAdFilePath);
				loadNewLogo(mediaUrlLine);
			}
		}
	}

	private void deleteLogoFile() {
		File currentFile = new File(logoAdFilePath);
		Log.i(TAG, "deleteLogoFile()logoAdFilePath:" + logoAdFilePath);
		if ((currentFile != null) && (currentFile.exists())) {
			boolean ret = currentFile.delete();
			Log.i(TAG, "deleteLogoFile ret" + ret);
		} else {
			Log.i(TAG, "deleteLogoFile() not exist");
		}

	}

	/**
	 * Resolves the picture path lazily, because the constructor computes only the model path.
	 */
	private void deletePictureFile() {
		if (logoAdPicturePath == null) {
			logoAdPicturePath = getLogFilePath("picture");
		}
		Log.i(TAG, "deletePictureFile logoAdPicturePath:" + logoAdPicturePath);

		File currentFilePicture = new File(logoAdPicturePath);
		if ((currentFilePicture != null) && (currentFilePicture.exists())) {
			boolean ret = currentFilePicture.delete();
			Log.i(TAG, "deletePictureFile ret:" + ret);
		} else {
			Log.i(TAG, "deletePictureFile not exist");
		}

	}

	/**
	 * 获得logo缓存文件路径
	 * 
	 * @return
	 */
	private String getLogFilePath(String name) {
		// Prefers external storage, then the app's files directory, and creates the logo folder on
		// demand. It returns null when neither is available or anything throws.
		String logFilePath = null;
		String cachePath = null;
		try {
			File cacheFile = FileUtil.getExternalStorageDirectory();
			if (cacheFile != null) {
				cachePath = cacheFile.getPath();
			} else {
				cacheFile = FileUtil.getFilesDir(context);
				if (cacheFile != null) {
					cachePath = cacheFile.getPath();
				}
			}

			String path = "files" + File.separator + "logo";
			if (cachePath == null) {
				return null;
			}
			File mediaRootDir = new File(cachePath, logRootPath + path);
			if ((mediaRootDir != null) && (!mediaRootDir.exists())) {
				mediaRootDir.mkdirs();
			}

			if (mediaRootDir != null) {
				logFilePath = mediaRootDir.getAbsolutePath();
				logFilePath = logFilePath + File.separator + name;
			}

		} catch (Exception e) {
			Log.i(TAG, "getLogFilePath error" + e.toString());
		}

		return logFilePath;
	}

	/**
	 * Loads only once; an already-loaded model is kept.
	 */
	private void getLogoData(Context context, String logoAdFilePath) {
		if (vastDataFile == null) {
			vastDataFile = VASTModel.readVastDataFromFile(context,
					logoAdFilePath);
		}
	}

	/**
	 * Reuses one ImageView. Unlike createImageView, a new view also gets the resid background.
	 */
	private void createDefaultLogo() {
		if (imageView == null) {
			imageView = new ImageView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(lp);
			if (resid > 0) {
				imageView.setBackgroundResource(resid);
			}
		}
		// Adds the view only when it has no parent, so repeated calls never add it twice.
		if (imageView.getParent() == null) {
			this.addView(imageView);
		}
	}
	private void createImageView() {
		if (imageView == null) {
			imageView = new ImageView(context);
			LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			imageView.setLayoutParams(lp);
		}
		if (imageView.getParent() == null) {
			this.addView(imageView);
		}
	}

	/**
	 * On success, the cached bitmap is shown and tracking is sent. On failure, the view falls back
	 * to resid, and both cache files and the in-memory model are cleared, so checkData later
	 * treats the fresh result as having no cache and downloads again.
	 */
	private void showLastPictur() {
		Log.i(TAG, "showLastPictur");
		if (logoAdPicturePath == null) {
			logoAdPicturePath = getLogFilePath("picture");
		}
		Bitmap bitmap = getPictureData(logoAdPicturePath);
		if (bitmap != null) {
			Log.i(TAG, "showLastPictur bitmap is not null");
			imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
			sendLog2Server();
		}else{
			Log.i(TAG, "showLastPictur bitmap is null");
			imageView.setBackgroundResource(resid);
			deletePictureFile();
			deleteLogoFile();
			vastDataFile = null;
		}
	}

	/**
	 * 检测缓存中是否存在 logo广告数据 如果存在 显示缓存的图片 如果不存在 默认显示图片；之后都请求 logo广告链接
	 */
	private void checkLogoData() {

		Log.i(TAG, "checkLogoData() ");
		if (vastDataFile == null) {
			Log.i(TAG, "checkLogoData() vastDataFile == null ");
			createDefaultLogo();
			initLogAd(url, pos);
		} else {
			CreativeModel creative = vastDataFile.getFirstCreative();
			if ((creative == null) || (creative.mediaFiles.size() == 0)
					|| (creative.mediaFiles.get(0).uri == null)) {
				Log.i(TAG, "checkLogoData() (creative == null) ");
				createDefaultLogo();
				initLogAd(url, pos);
				return;
			}
			// The aaid must be set before showLastPictur, because the tracking URLs it sends use
			// the AAID, IESID and MATERIALID tokens.
			String aaid = vastDataFile.getAdByIndex(0).id;
			statistics.setAAid(aaid);// 统计需要
			Log.i(TAG, "checkLogoData() id " + aaid);
			createImageView();
			showLastPictur();
			initLogAd(url, pos);
		}
	}

	// Uncaught Exception throws from ImageLoaded. you should catch it
	@Override
	public void ImageLoaded(InputStream image) {

		// The previous picture is removed first. The stream is only written to the cache here and
		// is not displayed by this method.
		deletePictureFile();
		if (logoAdPicturePath == null) {
			logoAdPicturePath = getLogFilePath("picture");
		}
		if(image==null){
			Log.i(TAG, "ImageLoadedinput==null");
		}
		boolean ret = savePictureData2File(logoAdPicturePath, image);
		Log.i(TAG, "ImageLoaded+++++++++++++++ ret" + ret);
		if (!ret) {// 下载图片数据没有存储成功后，则删除日志文件，以便每次请求重新下载图片
			deleteLogoFile();
		}

	}
	@Override
	public void onImageFailed() {
		deleteLogoFile();// 后台如果没有图片则请求update
	}

	/**
	 * Copies in 1 KB chunks and returns false when the path cannot be opened or an I/O error
	 * occurs. The streams are closed on success and again in finally.
	 */
	private boolean savePictureData2File(String file, InputStream input) {
		boolean ret = true;
		OutputStream OutStream = null;
		try {
			OutStream = new FileOutputStream(file);
			int count;
			byte data[] = new byte[1024];
			while ((count = input.read(data)) != -1) {
				OutStream.write(data, 0, count);
			}

			OutStream.flush();
			OutStream.close();
			input.close();
		} catch (FileNotFoundException e) {
			ret = false;
		} catch (IOException e) {
			ret = false;
		}finally{
			if(OutStream==null){
				return ret;
			}else{
				try {
					OutStream.close();
					input.close();
				} catch (IOException e) {
					ret=false;
				}
			}
		}
		return ret;
	}

	/**
	 * Reads the whole file into memory before decoding. It returns null when the file is absent or
	 * unreadable, or the bytes are not a decodable image.
	 */
	private Bitmap getPictureData(String strImageFile) {
		File f = new File(strImageFile);
		if ((f == null) || (!f.exists())) {
			Log.i(TAG, "file == null || (!file.exists())");
			return null;
		}
		byte[] ret = null;
		try {
			FileInputStream in = new FileInputStream(f);
			ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
			byte[] temp = new byte[1024];
			int size = 0;
			while ((size = in.read(temp)) != -1) {
				out.write(temp, 0, size);
			}
			in.close();
			out.close();
			ret = out.toByteArray();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (ret != null) {
			Log.i(TAG, "ret.length" + ret.length);
			return BitmapFactory.decodeByteArray(ret, 0, ret.length);
		}
		return null;
	}

}
