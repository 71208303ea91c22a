/*
 * Writes log lines to one text file per day in the directory set by setPath. Each level method
 * formats a line and writeLine appends it to the current day's file. setPath must run before
 * logging, because logDir starts empty; it also trims the directory to its newest file.
 */
package com.nornezo.module.log;

import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

public class FileLogger implements ILogger {

  public final static int VERBOSE = 2;
  public final static int DEBUG = 3;
  public final static int INFO = 4;
  public final static int WARN = 5;
  public final static int ERROR = 6;
  public final static int ASSERT = 7;

  /**
   * File names are this prefix plus a two-digit month and day, so each calendar day gets its own
   * file.
   */
  private String filePrefix = "log_";
  private String logDir = "";

  
  /**
   * Tab-separated fields: time to the second, [level letter], <tag>, message.
   */
  private final static String LINE_FORMAT = "%s\t[%s]\t<%s>\t%s";
  private final static SimpleDateFormat DAY_FORMAT = new SimpleDateFormat("MMdd", Locale.CHINESE);
  private final static SimpleDateFormat TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINESE);
  
  public void d(String tag, String msg) {
    formatLine(DEBUG, tag, msg);
  }

  public void e(String tag, String msg) {
    formatLine(ERROR, tag, msg);
  }

  public void i(String tag, String msg) {
    formatLine(INFO, tag, msg);
  }

  public void v(String tag, String msg) {
    formatLine(VERBOSE, tag, msg);
  }

  public void w(String tag, String msg) {
    formatLine(WARN, tag, msg);
  }
  /**
   * 　时间　　优先级单个字母　　tag fomatmsg
   * @param priority
   * @param tag
   * @param msg
   */
  private void formatLine(int priority, String tag, String msg) {
    final String V = "V";
    final String D = "D";
    final String I = "I";
    final String W = "W";

    final String E = "E";
    String format = "";
    
    String timestr = TIME_FORMAT.format(new Date());

    switch (priority) {

      case VERBOSE:
        format = String.format(LINE_FORMAT, timestr, V, tag, msg);
        break;

      case DEBUG:
        format = String.format(LINE_FORMAT, timestr, D, tag, msg);
        break;

      case INFO:
        format = String.format(LINE_FORMAT, timestr, I, tag, msg);
        break;

      case WARN:
        format = String.format(LINE_FORMAT, timestr, W,tag, msg);
        break;

      case ERROR:
        format = String.format(LINE_FORMAT, timestr, E,tag, msg);
        break;
    }
    
    writeLine(format);
  }
  
  /**
   * Sorts newest first by modification time, so deleteOldFiles can keep the head of the sorted
   * list.
   */
  public class FileComparator implements Comparator<File> {
    public int compare(File f1, File f2) {
      if (f1.lastModified() < f2.lastModified()) {
        return 1;
      }
      return -1;
    }
  }

  /**
   * Keeps the keepDay most recently modified entries and deletes the rest. For example, with
   * keepDay 1 and three files, del_size is 2 and the entries at indexes 1 and 2 are deleted.
   * Returns at once if listing fails or there are fewer than keepDay entries.
   */
  private void deleteOldFiles(File logDir, int keepDay) {
    File[] list = logDir.listFiles();
    if (null == list || list.length < keepDay)
      return;
    ArrayList<File> al = new ArrayList<File>();
    for(File f: list){
      al.add(f);
    }

    Collections.sort(al, new FileComparator());

    final int del_size = al.size() - keepDay;
    int i = 0;
    while (i < del_size) {
      al.get(keepDay + i).delete();
      i++;
    }
  }


  /**
   * Builds the directory as base plus "log/", using external storage as the base when none is
   * given; "/data/app" becomes "/data/app/log/". It creates the directory if missing and prunes it
   * before storing logDir.
   */
  public void setPath(String logDir) {
    if(logDir==null || TextUtils.isEmpty(logDir)){
      logDir = Environment.getExternalStorageDirectory().getPath();
    }
    
    if(!logDir.endsWith(File.separator)){
      logDir += File.separator;
    }
    logDir += "log" + File.separator;

    File log = new File(logDir);
    if (!log.exists()) {
      log.mkdirs();
    }

    //delete old day log
    deleteOldFiles(log, 1);
    
    this.logDir = logDir;
  }
  
  /**
   * The file name is computed on every call, so lines move to a new file when the day changes;
   * writes are appended through a 2 KB buffer.
   */
  private Writer openWriter()throws IOException{
    Writer w = null;

    String filename = filePrefix + DAY_FORMAT.format(new Date());
    File f = new File(logDir, filename);
    if (!f.exists()) {
      f.createNewFile();
    }

    w = new BufferedWriter(new FileWriter(
        f.getAbsoluteFile(),
        true),
        1024 * 2);
    
    return w;
  }
  
  /**
   * Opens and closes the file for each line, so nothing stays buffered between calls. An I/O error
   * is printed and that line is lost.
   */
  private void writeLine(String msg) {
    
    Writer w;
    try {
      w = openWriter();
      
      w.write(msg);
      w.write('\n');
      w.flush();
      w.close();
      w=null;
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
