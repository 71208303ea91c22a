/*
 * Defines integer error codes and packs each one, with a module number, into a single value above
 * a fixed base. Codes below 1000 are per-module details: general codes 0–14, media codes 100–107,
 * HTTP status codes and UPM codes 600–605. Modules are 0 or 100–106. makeError builds the packed
 * value and getError reads the detail back from its last three digits.
 */
package com.nornezo.common;

public class WError {

    /**
     * Offset added to every packed code. It lies far above any detail code below 1000, so a value
     * at or above it is treated as already packed.
     */
    private static final int ERROR_BASE = 12000000;

    //module
    public static final int MODULE_NONE = 0;
    public static final int MODULE_MEDIA = 100;
    /**
     * Module numbers continue from MODULE_MEDIA, so MODULE_HTTP is 106. makeError multiplies the
     * module by 1000, which places it in the thousands digits of a packed code.
     */
    public static final int MODULE_UPM = MODULE_MEDIA+1;
    public static final int MODULE_AD = MODULE_MEDIA+2;
    public static final int MODULE_SYSTEM = MODULE_MEDIA+3;
    public static final int MODULE_WEB = MODULE_MEDIA+4;
    public static final int MODULE_DB = MODULE_MEDIA+5;
    public static final int MODULE_HTTP = MODULE_MEDIA+6;

    //general
    public static final int ERROR_NONE = 0;                  //正常结束
    public static final int ERROR_UNKNOWN = 1;               //未知错误
    public static final int ERROR_UNSUPPORT = 2;             //不支持的操作
    public static final int ERROR_INVALID_DATA = 3;          //无效的数据
    public static final int ERROR_UNAUTH = 4;                //未认证或者无效认证
    public static final int ERROR_NET = 5;                   //网络不通
    public static final int ERROR_TIMEOUT = 6;               //超时
    public static final int ERROR_IO = 7;                    //IO错误（包括文件,网络 等)
    public static final int ERROR_MEM_NOT_ENGOUGH = 8;       //内存不足
    public static final int ERROR_NOT_READY = 9;             //没有准备好
    public static final int ERROR_ASYNC_PROC = 10;           //异步方式处理（返回这个错误代码，代表之后会有回调)
    public static final int ERROR_ENCRYPT = 11;              //加密相关错误
    public static final int ERROR_DNS_RESOLVE = 12;
    public static final int ERROR_DISCONNECT = 13;
    public static final int ERROR_INVALID_PARAM = 14;

    //media 100-199
    public static final int ERROR_MEDIA_BASE = 100;
    public static final int ERROR_MEDIA_SERVER_DIED = 101;
    public static final int ERROR_MEDIA_NOT_VALID_PROGRESSIVE = 102;
    public static final int ERROR_MEDIA_CODEC_UNSUPPORT = 103;
    public static final int ERROR_MEDIA_SOURCE_UNSUPPORTED_SCHEME = 104;
    public static final int ERROR_MEDIA_SOURCE_NETWORK_CONNECTION = 105;
    public static final int ERROR_MEDIA_SOURCE_STREAM_OPEN = 106;
    public static final int ERROR_MEDIA_SOURCE_STREAM_SEEK = 107;


    //http
    public static final int ERROR_HTTP_304 = 304;
    public static final int ERROR_HTTP_400 = 400;
    public static final int ERROR_HTTP_401 = 401;
    public static final int ERROR_HTTP_403 = 403;
    public static final int ERROR_HTTP_404 = 404;
    public static final int ERROR_HTTP_408 = 408;
    public static final int ERROR_HTTP_450 = 450;
    public static final int ERROR_HTTP_451 = 451;
    public static final int ERROR_HTTP_452 = 452;
    public static final int ERROR_HTTP_453 = 453;
    public static final int ERROR_HTTP_470 = 470;
    public static final int ERROR_HTTP_471 = 471;
    public static final int ERROR_HTTP_500 = 500;
    public static final int ERROR_HTTP_503 = 503;

    //UPM 600-699
    public static final int ERROR_UPM_BASE = 600;
    public static final int ERROR_UPM_TOKEN_SYNC_FAILED = 601;
    public static final int ERROR_UPM_TVID_NULL = 602;                 //tvid为空
    public static final int ERROR_UPM_USERKEY_NULL = 603;                 //userkey为空
    public static final int ERROR_UPM_SERVER_REPORT = 604;
    public static final int ERROR_UPM_NOT_AUTH = 605;                 //未授权

    //make error code
    public static int makeError(int module, int error) {
        // Values of 1000 or more are not combined with the module. One already at or above
        // ERROR_BASE passes through, so 12106404 stays 12106404. A smaller one only gains the
        // base, so 5000 becomes 12005000.
        if (error >= 1000) {
            if (error >= ERROR_BASE) {
                return error;
            } else {
                return error + ERROR_BASE;
            }
        } else {
            // Example: MODULE_HTTP (106) with ERROR_HTTP_404 gives 12000000 + 106000 + 404 =
            // 12106404. A detail code must stay below 1000 or it would run into the module digits.
            return ERROR_BASE + module * 1000 + error;
        }
    }

    //从错误代码中获取错误
    public static int getError(int error)
    {
        // Keeps the last three decimal digits, dropping the base and the module. So 12106404
        // yields 404, and a bare detail code such as 7 comes back unchanged.
        return error % 1000;
    }
}
