/*
 * Ordered log thresholds; a threshold enables its own level and higher ones, e.g. WARNING enables
 * WARNING and ERROR.
 */
package com.nornezo.module.log;

public enum LogLevel{
  VERBOSE(1),DEBUG(2),INFO(3),WARNING(4),ERROR(5);
  
  private LogLevel(int priority){
    this.priority=priority;
  }
  
  private int priority;
  
  public boolean isEnabled(LogLevel level){
    return this.priority<=level.priority;
  }
}
