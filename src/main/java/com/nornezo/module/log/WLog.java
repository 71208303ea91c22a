/*
 * Static level methods route every message through one singleton. The singleton drops messages
 * below the configured threshold and forwards the rest to a single ILogger. Either init overload
 * sets the logger and threshold once. Calls made before init are dropped, because level is still
 * null.
 */
package com.nornezo.module.log;

import android.taobao.windvane.util.log.AndroidLog;
import com.nornezo.module.IModule;

/**
 * 统一日志出口
 *
 */
public class WLog extends IModule{
  private LogLevel level;
  private ILogger logger;
  private static WLog instance = null;

  public static final int TYPE_ANDROID = 1;
  public static final int TYPE_FILE = 2;
  
  private WLog() {
  }

  public static WLog getInstance() {
    synchronized (WLog.class) {
      if (instance == null) {
        instance = new WLog();

      }
      return instance;
    }
  }

  /**
   * type picks an Android or file logger, and path goes to that logger's setPath. Once inited,
   * later init calls change nothing.
   */
  public void init(int type, LogLevel level, String path){
    if(isInited())
      return;
    if(type==TYPE_ANDROID){
      logger=new AndroidLog();
    }else if(type==TYPE_FILE){
      logger=new FileLogger();
    }
    logger.setPath(path);
    this.level=level;
    setInited(true);
  }
  
  public void init(LogLevel level, ILogger logger){
    if(isInited())
      return;
    this.logger=logger;
    this.level=level;
    setInited(true);
  }
  
  public static void v(String tag,String message){
    getInstance().print(LogLevel.VERBOSE,tag,message);
  }
  
  public static void d(String tag,String message){
    getInstance().print(LogLevel.DEBUG,tag,message);
  }
  
  public static void i(String tag,String message){
    getInstance().print(LogLevel.INFO,tag,message);
  }
  
  public static void w(String tag,String message){
    getInstance().print(LogLevel.WARNING,tag,message);
  }
  
  public static void e(String tag,String message){
    getInstance().print(LogLevel.ERROR,tag,message);
  }
  
  /**
   * The logger call runs under the instance lock, so lines from different threads reach the logger
   * one at a time.
   */
  private void print(LogLevel level, String tag,String message){
    if(this.level==null || !this.level.isEnabled(level))
      return;
    
    synchronized (instance) {
      if(logger==null){
        init(WLog.TYPE_ANDROID, LogLevel.WARNING,null);
      }
      
      
      // write
      if (level == LogLevel.VERBOSE) {
        logger.v(tag, message);
      } else if (level == LogLevel.DEBUG) {
        logger.d(tag, message);
      } else if (level == LogLevel.INFO) {
        logger.i(tag, message);
      } else if (level == LogLevel.WARNING) {
        logger.w(tag, message);
      } else if (level == LogLevel.ERROR) {
        logger.e(tag, message);
      }
    }
  }
}
