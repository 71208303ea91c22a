/*
 * Reserves message id ranges by purpose. Adjacent ranges share a boundary value; for example, 1000
 * ends the internal range and starts the unique one. GenerateUniqueMsgId treats MSGID_UNIQUE_MAX
 * as exclusive, so generated ids stay within 1000 to 1999.
 */
package com.nornezo.module.msgqueue;

public final class MsgIdConstant {
  //Internal msg range
  public final static int MSGID_INTERNAL_MIN = 0;
  public final static int MSGID_INTERNAL_MAX = 1000;
  
  //Unique msg range 
  public final static int MSGID_UNIQUE_MIN = 1000;
  public final static int MSGID_UNIQUE_MAX = 2000;
  
  //Module msg range
  public final static int MSGID_MODULE_HTTP_MIN = 3000;
  public final static int MSGID_MODULE_HTTP_MAX = 3100;
  
  public final static int MSGID_MODULE_IMAGE_MIN = 3100;
  public final static int MSGID_MODULE_IMAGE_MAX = 3200;
  
  public final static int MSGID_MODULE_FETCH_MIN = 3200;
  public final static int MSGID_MODULE_FETCH_MAX = 3300;
  
  public final static int MSGID_MODULE_DB_MIN = 3300;
  public final static int MSGID_MODULE_DB_MAX = 3400;
  
  //App define msg range
  public final static int MSGID_APP_MIN = 10000;
}
