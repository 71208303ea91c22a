/*
 * Keeps statistics for every ad that is played, as an in-memory list of OAdInfo records held by a
 * lazily created singleton. init must run first; it reads the last check date from default
 * SharedPreferences and loads the saved records only if a date exists. AdRecordEntry is called for
 * each ad. It stores the check date, removes expired records when the calendar day has changed,
 * and then checkPeriod updates or creates the ad's record and rewrites the whole file.
 * getDirectPamars turns the list into a report string. The file sits in the external storage
 * directory when FileUtil returns one, otherwise in the app files directory.
 */
package com.nornezo.vast.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import com.nornezo.util.StringUtils;
import com.nornezo.vast.model.AdModel;
import com.nornezo.vast.util.FileUtil;
import com.nornezo.vast.util.TimeUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 统计数据帮助类
 */
public class VastDatabaseHelp {
	private static VastDatabaseHelp g_Instance;
	/**
	 * Records in insertion order; writeAllAd2File rewrites all of them after every change.
	 */
	private List<OAdInfo> items = new ArrayList<OAdInfo>();
	private boolean isinit = false;
	private Context mcontext;
	private SharedPreferences mDefaultPreferences;
	/**
	 * Preference key for the last check date, stored as an epoch-millisecond string.
	 */
	private final String CHECK_DATE  = "check_data";
	/**
	 * Cached copy of the CHECK_DATE preference; it stays null until the first recorded ad on a
	 * fresh install.
	 */
	private String current_date ;
	private String fileName = "adUrVast.data"; //保存统计信息
	
	public static VastDatabaseHelp getInstance() {
		if (g_Instance == null) {
			synchronized (VastDatabaseHelp.class) {
				if (g_Instance == null) {
					g_Instance = new VastDatabaseHelp();
				}
			}
		}
		return g_Instance;
	}

	/**
	 * Calls after the first return at once, even with another Context. No date means saveCheckDate
	 * has never run, so there is no file to read yet.
	 */
	public void init(Context context) {
		if (isinit) {
			return;
		}
		mcontext = context;
		initDefaultSharedPreferences(context);
		isinit = true;
		current_date = mDefaultPreferences.getString(CHECK_DATE, null);
		if(current_date != null)
		{
			getAllAdInfoFromFile();
		}
	}
	private void add(OAdInfo item)
	{
		synchronized (items) {
			items.add(item);
			Log.d("dbtest", "成功添加ad id=" + item.getAdId());
		}
	}
	
	private SharedPreferences initDefaultSharedPreferences(Context context) {
		// 初始化默认保存设置参数
		if (mDefaultPreferences == null) {
			mDefaultPreferences = PreferenceManager
					.getDefaultSharedPreferences(context);
		}
		return mDefaultPreferences;
	}
	/**
	 * Blank dates are ignored. commit writes the preference synchronously and the cache is updated
	 * to match.
	 */
	private void saveCheckDate(String date)
	{
		if(StringUtils.isBlank(date))
		{
			return;
		}
		SharedPreferences.Editor editor = mDefaultPreferences.edit();
		editor.putString(CHECK_DATE, date);
		editor.commit();
		current_date = date;
	}
	/**
	 *  检测时间是否过期
	 */
	private void checkRecodValidNess(String time)
	{
		// Drops each record whose expire time is at or before time; a record expiring at exactly
		// 1000 is removed when time is 1000, and records with a null expiry are kept. Matches are
		// collected first because removing inside the for-each would throw
		// ConcurrentModificationException.
		long currentdate = Long.parseLong(time);
		List<OAdInfo> temp = new ArrayList<OAdInfo>();
		for (OAdInfo item : items) {
			if(item.getExpireDate() != null)
			{
				if(currentdate >= Long.parseLong(item.getExpireDate()))
				{
					temp.add(item);
				}
			}
		}
		int size = temp.size();
		for (int i = 0; i < size; i++) {
			items.remove(temp.get(i));
		}
		temp = null;
	}
	/**
	 * 检测周期，增加次数 ，如果没有条目 ，就新建条目 
	 */
	private void checkPeriod(AdModel ad)
	{
		// Only the first record whose id matches, ignoring case, is updated, because of the break
		// below.
		long currentday = Long.parseLong(ad.adotherInfo.currentDay);
		boolean found = false;
		for (OAdInfo item: items) {
			if(item.getAdId().equalsIgnoreCase(ad.id))
			{
				found = true;
				// Uses the period length stored with the record. Example: start 0 and 3 days gives
				// an end of 259,200,000 ms, so currentDay 259,200,000 or later resets the period
				// to currentDay before counting.
				if(currentday >= (Long.parseLong(item.getPeriodStartDate()) + item.getPeridCount()*24L*3600*1000)) //超过一个周期的时间
				{
					item.resetPeriod(ad.adotherInfo.currentDay);
					item.incReqCount();
					item.incViewCount();
				}else
				{
					item.incReqCount();
					item.incViewCount();
				}
				// The ad's current frequentDay is stored only after the period test, so a changed
				// period length takes effect from the next record.
				item.setPeridCount(ad.adotherInfo.frequentDay);
				writeAllAd2File();
				break;
			}
		}
		// A new record starts with period and total counts of 1 and its period beginning at
		// currentDay.
		if(!found) //没有找到
		{
			Log.d("dbtest", "found is false insert db and list");
			OAdInfo item = new OAdInfo();
			item.initAllValue();
			item.incReqCount();
			item.incViewCount();
			item.setAdId(ad.id);
			item.setExpireDate(ad.adotherInfo.endDate);
			item.setPeridCount(ad.adotherInfo.frequentDay);
			item.setPeriodStartDate(ad.adotherInfo.currentDay);
			add(item);
			writeAllAd2File();
		}
	}
	/**
	 * ad: ad 对象
	 */
	public void AdRecordEntry(AdModel ad) {
		// An ad without currentDay or endDate is not recorded, because the later steps parse both
		// as longs.
		if(ad == null || ad.adotherInfo == null || ad.adotherInfo.currentDay == null || ad.adotherInfo.endDate ==null)
		{
			Log.d("dbtest","AdRecordEntry value is null");
			return;
		}
		// Before init has run, nothing is recorded.
		if(!isinit)
		{
			Log.d("dbtest","db isinit==false ");
			return;
		}
		// On the first record the check date becomes this ad's day, so the comparison below
		// matches and no expiry sweep runs on that call.
		if(current_date == null) //没有保存本地
		{
			saveCheckDate(ad.adotherInfo.currentDay);
		}
		// Compares formatted day strings rather than raw milliseconds, so only a change of
		// calendar day triggers the save and the expiry sweep.
		if(current_date != null && !TimeUtil.getStringDate(Long.parseLong(ad.adotherInfo.currentDay)).equalsIgnoreCase(TimeUtil.getStringDate(Long.parseLong(current_date))))
		{
			Log.d("dbtest", "AdRecordEntry 日期不一致");
			/**
			 * 更新当前日期，开始校验时间是否过期
			 */
			saveCheckDate(ad.adotherInfo.currentDay);
			checkRecodValidNess(ad.adotherInfo.currentDay);
		}
		/**
		 * 周期检查 次数计数检查
		 */
		checkPeriod(ad);
	}
	/**
	 * 获取统计数据
	 * return:统计数据 
	 */
	public String getDirectPamars(Context context)
	{
		// Can run init here, so a caller can ask for the report without having initialised first.
		if(!isinit)
		{
			init(context);
		}
		// Returns null when no day has been recorded or the list is empty.
		if(StringUtils.isBlank(current_date) || items.size() == 0)
		{
			return null;
		}
		// Layout is the check day with dashes removed, then '@', then each record's getPamams
		// joined by '_'; two records A and B give "day@A_B".
		StringBuilder param = new StringBuilder(TimeUtil.getStringDate(Long.parseLong(current_date)).replaceAll("-", "")).append("@");
		int i=0;
		for (OAdInfo item: items) {
			if(item.getAdId() != null)
			{
				if(i==0)
				{
					param.append(item.getPamams());
				}else
				{
					param.append("_").append(item.getPamams());
				}
				i++;
			}
		}
		Log.d("dbtest", "getDirectPamarse " + param.toString());
		return param.toString();
	}
	private void writeAllAd2File()
	{
		// Joins getAllContent of each record with '_'; records with a null id are skipped in both
		// the written string and the separator count.
		StringBuilder build = new StringBuilder("");
		int i= 0;
		for (OAdInfo item : items) {
			if(item.getAdId() != null)
			{
				if(i==0)
				{
					build.append(item.getAllContent());
				}else
				{
					build.append("_").append(item.getAllContent());
				}
				i++;
			}
		}
		// Directory choice must match getAllAdInfoFromFile, otherwise a reload would look for the
		// file in a different place.
		File dir = null;
		String path = null;
		dir = FileUtil.getExternalStorageDirectory();
		if (dir != null) {
			path = dir.getPath();
		} else {
			dir = FileUtil.getFilesDir(mcontext);
			if (dir != null) {
				path = dir.getPath();
			}
		}
		File f = new File(path, fileName);
		Log.d("dbtest", "writeAllAd2File build.toString()=" + build.toString());
		// An IOException is only printed; the in-memory list keeps its changes even when the file
		// write fails.
		try {
			if (!f.exists()) {
				f.createNewFile();
			}
			FileUtil.writeFile(f.getAbsolutePath(), build.toString(), false);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void getAllAdInfoFromFile()
	{
		// Same directory choice as writeAllAd2File, so the file is read from where it was written.
		File dir = null;
		String path = null;
		dir = FileUtil.getExternalStorageDirectory();
		if (dir != null) {
			path = dir.getPath();
		} else {
			dir = FileUtil.getFilesDir(mcontext);
			if (dir != null) {
				path = dir.getPath();
			}
		}
		File f = new File(path, fileName);
		StringBuilder info_temp  = FileUtil.readFile(f.getPath());
		// A null read leaves the list empty.
		if(info_temp == null)
		{
			return;
		}
		Log.d("dbtest","getAllAdInfoFromFile build.toString()=" + info_temp.toString());
		// Splits into records on '_' and then into fields on ':'; the fields are in getAllContent
		// order.
		String[] adInfo = info_temp.toString().split("_");
		int size = adInfo.length;
		List<String> temp = new ArrayList<String>();
		for (int i=0; i < size; i++) {
			if(adInfo[i] != null)
			{
				String content = new String();
				content = adInfo[i];
				temp.add(content);
			}
		}
		if(temp != null && temp.size() >0)
		{
			for (String info : temp) {
				String[] value = info.split(":");
				Log.d("dbtest","getAllAdInfoFromFile length=" + value.length);
				Log.d("dbtest","adinfo=" + info);
				// Entries without exactly eight fields are skipped. Integer.parseInt throws
				// NumberFormatException on a bad count, and that exception is not caught here.
				if(value.length == 8)
				{
					OAdInfo item = new OAdInfo();
					item.setAdId(value[0]);
					item.setPeriodReqCount(Integer.parseInt(value[1]));
					item.setPeriodViewCount(Integer.parseInt(value[2]));
					item.setPeriodStartDate(value[3]);
					item.setTotalReqCount(Integer.parseInt(value[4]));
					item.setTotalViewCount(Integer.parseInt(value[5]));
					item.setExpireDate(value[6]);
					item.setPeridCount(Integer.parseInt(value[7]));
					add(item);
				}
			}
		}
	}
}
