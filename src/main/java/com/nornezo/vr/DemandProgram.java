/*
 * Parses a detail response into one program's fields plus a map from rate to DemandPlayinfo, each
 * holding that rate's episode list. createFromResponse must run first to fill the object, and the
 * getters then read what it stored. Helpers pick a DemandPlayinfo by episode count or map order,
 * merge series from another program by matching rate, or look up an episode's update flag.
 * copyProperties copies every field but updateIndex from another instance and shares its
 * DemandPlayinfo objects.
 */
package com.nornezo.vr;

import android.text.TextUtils;

import com.nornezo.common.WError;
import com.nornezo.module.datafetch.DataFetchException;
import com.nornezo.module.datafetch.ObjectBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 点播节目详情
 *
 */
public class DemandProgram extends ObjectBase {
	public int[] updateIndex;

	private static final long serialVersionUID = -9017393007083105656L;

    /**
     * These are the values getAssetType returns; news and column both map to 0.
     */
    public static final int SHOWTYPE_UNKNOWN = -1;// 未知

    public static final int SHOWTYPE_NEITHER_MOVIE_NOR_TV = 0;// 既不是电影也不是电视剧

    public static final int SHOWTYPE_MOVIE = 1;// 电影

    public static final int SHOWTYPE_TV_SERIES = 3;// 电视剧
	
	///////////// Demand /////////////
	/**
	 * 普通视频
	 */
	public static final int CAT_PROP_NORMAL = 1;
	/**
	 * 蓝光
	 */
	public static final int CAT_PROP_BD = 2;
	/**
	 * 3D视频
	 */
	public static final int CAT_PROP_3D = 3;
	/**
	 * 4K视频
	 */
	public static final int CAT_PROP_4K = 4;	
	/**
	 * 杜比
	 */
	public static final int CAT_PROP_DOLBY = 5;
	///////////// Demand /////////////
	
	// entry property start
	private String id;
	
	/**
	 * Filled from the detail object by createFromResponse; absent keys give empty strings or 0.
	 */
	private String catId;
	private String catName;
	private String catEngName;
	private String title;
	private String picUrl;
	private String assetType;
	private String description;
	private String area;
	private String director;
	private String actor;
	private String language;
	private String year;
	private String summary;
	private int itemNum;
	private int nowItem;
	private String pgId;
	private String ppv;
	private String points;
	private String cmark;
	private int isDolby;
	private int isFree;
	private int module;
	private int total;
	private int page;

	/**
	 * Keyed by each DemandPlayinfo's rate; as a HashMap, its iteration order follows neither rate
	 * nor response order.
	 */
	private Map<Long, DemandPlayinfo> mPlayinfoList = new HashMap<Long, DemandPlayinfo>();
	private String recommendUrl;
	private String assetTagsUrl;
	private int catProp;
	private int curPlayIndex = 0;
	/**
	 * mPrice and detailUrl are not read from the response; only their setters and copyProperties
	 * change them.
	 */
	private int mPrice;
	private String detailUrl;
	private String bgPicUrl;

	/**
	 * Reads code, data, data.detail and data.tags with throwing getters, so a missing one ends
	 * parsing; all other keys use opt getters with defaults. The map is added to, not cleared, so
	 * a second call merges with earlier entries.
	 */
	@Override
	public void createFromResponse(String response) throws DataFetchException {
		try {
			JSONObject JsonData = new JSONObject(response);

			// If message is missing, getString throws JSONException and the catch below reports
			// the generic parse error instead of the server text.
			if (JsonData.getInt("code") != 200) {// code真正的结果
				throw new DataFetchException(WError.ERROR_INVALID_DATA,
						JsonData.getString("message"));// 错误描述
			}

			JSONObject playInfoJson = JsonData.getJSONObject("data");

			JSONObject program = playInfoJson.getJSONObject("detail");

			id = program.optString("id");
			catId = program.optString("catId");
			title = program.optString("title");
			picUrl = program.optString("picUrl");
			assetType = program.optString("assetType");
			description = program.optString("description");
			area = program.optString("area");
			director = program.optString("director");
			actor = program.optString("actor");
			language = program.optString("language");
			year = program.optString("year");
			summary = program.optString("summary");
			itemNum = program.optInt("itemNum");
			nowItem = program.optInt("nowItem");
			pgId = program.optString("pgId");
			ppv = program.optString("ppv");
			isDolby = program.optInt("isDolby");
			module = program.optInt("module");
			total = program.optInt("total");
			page = program.optInt("page");
			points = program.optString("points");
			catName = program.optString("catName");
			catEngName = program.optString("catEngName");
			cmark = program.optString("cmark");
			isFree = program.optInt("isFree");
			bgPicUrl = program.optString("bgPicUrl");

			JSONArray array = playInfoJson.getJSONArray("tags");
			
			for (int i = 0; i < array.length(); i++) {
				DemandPlayinfo demandPlayinfo = new DemandPlayinfo(
						array.optJSONObject(i));
				// Later entries with the same rate replace earlier ones, and an entry without rate
				// is stored under 0. For example, rates 800000, 1300000 and 800000 leave two
				// entries, with the third one winning.
				mPlayinfoList.put(demandPlayinfo.getRate(), demandPlayinfo);
			}

			recommendUrl = playInfoJson.optString("recommendUrl", "");
			assetTagsUrl = playInfoJson.optString("assetTagsUrl", "");
			// Absent catProp falls back to CAT_PROP_NORMAL (1).
			catProp = playInfoJson.optInt("catProp", CAT_PROP_NORMAL);
		} catch (JSONException e) {
			// Every JSONException is rethrown as a DataFetchException with ERROR_INVALID_DATA.
			e.printStackTrace();
			throw new DataFetchException(WError.ERROR_INVALID_DATA,
					"json解析出错");
		}
	}
	
	public String getDetailUrl() {
		return detailUrl;
	}

	public void setDetailUrl(String detailurl) {
		detailUrl = detailurl;
	}

	public String getPoints() {
		return points;
	}

	public String getCmark() {
		return cmark;
	}

	public String getCatName() {
		return catName;
	}

	public String getCatEngName() {
		return catEngName;
	}


	public int getIsFree(){
		return isFree;
	}
	
	public String getId() {
		return id;
	}

	public String getCatId() {
		return catId;
	}

	public String getTitle() {
		return title;
	}

	public String getPicUrl(String domain) {
		return picUrl;
	}

	public String getAssetTypeText() {
		return assetType;
	}

	/**
	 * Compares the text case-insensitively: "series" gives 3, "Movie" 1, "News" or "Column" 0, and
	 * empty, null or any other text -1.
	 */
	public int getAssetType() {
		if (TextUtils.isEmpty(assetType)) {
			return SHOWTYPE_UNKNOWN;
		} else if (assetType.equalsIgnoreCase("Movie")) {
			return SHOWTYPE_MOVIE;
		} else if (assetType.equalsIgnoreCase("Series")) {
			return SHOWTYPE_TV_SERIES;
		} else if (assetType.equalsIgnoreCase("News")) {
			return SHOWTYPE_NEITHER_MOVIE_NOR_TV;
		} else if (assetType.equalsIgnoreCase("Column")) {
			return SHOWTYPE_NEITHER_MOVIE_NOR_TV;
		} else
			return SHOWTYPE_UNKNOWN;
	}

	public String getDescription() {
		return description;
	}

	public String getArea() {
		return area;
	}

	public String getDirector() {
		return director;
	}

	public String getActor() {
		return actor;
	}

	public String getLanguage() {
		return language;
	}

	public String getYear() {
		return year;
	}

	public String getSummary() {
		return summary;
	}

	public int getItemNum() {
		return itemNum;
	}

	public int getNowItem() {
		return nowItem;
	}

	public String getPgId() {
		return pgId;
	}

	public String getPpv() {
		return ppv;
	}

	public int getIsDolby() {
		return isDolby;
	}

	public int getModule() {
		return module;
	}

	public int getTotal() {
		return total;
	}

	public int getPage() {
		return page;
	}

	public String getAssetTagsUrl() {
		return assetTagsUrl;
	}

	public String getRecommendUrl() {
		return recommendUrl;
	}
	
	/**
	 * Returns the entry with the most series. With 800000 holding 10 episodes and 1300000 holding
	 * 12, it returns the 1300000 entry. Ties keep the one met first in map order, and if every
	 * list is empty it returns null even though the map is not empty.
	 */
	public DemandPlayinfo getMaxPlayinfo() {
		if (mPlayinfoList.size() > 0) {
			Iterator<Long> iterator = mPlayinfoList.keySet().iterator();
			DemandPlayinfo playinfo = null;
			int len = 0;

			while (iterator.hasNext()) {
				int templen = 0;
				DemandPlayinfo tempplayinfo = mPlayinfoList.get(iterator.next());

				templen = tempplayinfo.getSeriesList().size();

				if (templen > len) {
					playinfo = tempplayinfo;
					len = templen;
				}

			}

			return playinfo;
		}
		else {
			return null;
		}

	}
	
	/**
	 * Takes whatever key the HashMap yields first, which is not guaranteed to be the lowest rate
	 * or the first tag in the response.
	 */
	public DemandPlayinfo getFirstPlayinfo() {
		if (mPlayinfoList.size() > 0) {
			Iterator<Long> iterator = mPlayinfoList.keySet().iterator();
			DemandPlayinfo playinfo = null;

			if (iterator.hasNext()) {
				playinfo = mPlayinfoList.get(iterator.next());
			}

			return playinfo;			
		}
		
		return null;

	}
	
	/**
	 * The long is boxed to Long for the lookup; returns null when no entry has that rate.
	 */
	public DemandPlayinfo getPlayInfo(long key) {
		return mPlayinfoList.get(key);
	}

	/**
	 * getmPlayinfoList and getPlayinfoList return the same live map.
	 */
	public Map<Long, DemandPlayinfo> getmPlayinfoList() {
		return mPlayinfoList;
	}

	public void setmPlayinfoList(Map<Long, DemandPlayinfo> mPlayinfoList) {
		this.mPlayinfoList = mPlayinfoList;
	}

	public void setCurPlayIndex(int index){
		this.curPlayIndex = index;
	}
	
	public int getCurPlayIndex(){
		return curPlayIndex;
	}
	
	public Map<Long, DemandPlayinfo> getPlayinfoList() {
		return mPlayinfoList;
	}

	public void setPrice(int price){
		mPrice = price;
	}

	public int getPrice(){
		return mPrice;
	}

	public String getBgPicUrl(){
		return bgPicUrl;
	}

    /**
     * 按码率把另一节目的分集信息追加到本节目的分集列表
     * @param demandProgram
     */
    public void addPlaySeriesInfo(DemandProgram demandProgram){
        // Only rates present in both programs are merged; rates found only in the other are
        // ignored. For example, if this has 1300000 with episodes 1-10 and the other has 1300000
        // with 11-20 plus 800000, only the 1300000 list grows, to 20 entries. The same
        // DemandSeries objects end up in both lists, and nothing stops repeated episodes.
        Set<Long> keys = mPlayinfoList.keySet();
        Iterator<Long> iterator = keys.iterator();
        Long key = null;
        while (iterator.hasNext()) {
            key = iterator.next();
            if (demandProgram.getPlayInfo(key) != null)
                mPlayinfoList.get(key).getSeriesList().addAll(demandProgram.getPlayInfo(key).getSeriesList());
        }
    }

	/**
	 * Scans every rate's list for the episode and returns whether that series' isTodayUpdate is 1
	 * for the first match in map order; returns false when no series has that episode.
	 */
	public boolean isNewUpdate(int episode){
		Set<Long> keys = mPlayinfoList.keySet();
		Iterator<Long> iterator = keys.iterator();
		Long key = null;

		while (iterator.hasNext()) {
			key = iterator.next();
			ArrayList<DemandSeries> demandSerieslist = mPlayinfoList.get(key).getSeriesList();

			for(DemandSeries demandSeries: demandSerieslist) {
				if (demandSeries.getEpisode() == episode) {
					return (demandSeries.getIsTodayUpdate() == 1) ? true : false;
				}
			}
		}

		return false;
	}

	public int getCatProp() {
		return catProp;
	}

	public void setCatProp(int catProp) {
		this.catProp = catProp;
	}

	
	/**
	 * Copies every field but updateIndex; returns without change when from is null.
	 */
	public void copyProperties(DemandProgram from) {
		if (from == null) {
			return;
		}

		this.id = from.id;
		this.catId = from.catId;
		this.catName = from.catName;
		this.catEngName = from.catEngName;
		this.title = from.title;
		this.picUrl = from.picUrl;
		this.assetType = from.assetType;
		this.description = from.description;
		this.area = from.area;
		this.director = from.director;
		this.actor = from.actor;
		this.language = from.language;
		this.year = from.year;
		this.summary = from.summary;
		this.itemNum = from.itemNum;
		this.nowItem = from.nowItem;
		this.pgId = from.pgId;
		this.ppv = from.ppv;
		this.points = from.points;
		this.cmark = from.cmark;
		this.isDolby = from.isDolby;
		this.isFree = from.isFree;
		this.module = from.module;
		this.total = from.total;
		this.page = from.page;
		this.recommendUrl = from.recommendUrl;
		this.assetTagsUrl = from.assetTagsUrl;
		this.catProp = from.catProp;
		this.curPlayIndex = from.curPlayIndex;
		this.mPrice = from.mPrice;
		this.detailUrl =  from.detailUrl;
		this.bgPicUrl = from.bgPicUrl;
		// Keeps this map instance but replaces its contents, so entries absent from from are
		// dropped and holders of getPlayinfoList see the new entries; the DemandPlayinfo values
		// are shared, not copied.
		this.mPlayinfoList.clear();
		this.mPlayinfoList.putAll(from.mPlayinfoList);
	}

	public static final String VIDEO_TYPE_3D = "3D";
	public static final String VIDEO_TYPE_4K = "4K";
	public static final String VIDEO_TYPE_DOLBY = "DOLBY";

}
