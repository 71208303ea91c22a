/*
 * Holds fixed string constants that other code reads: two identifiers and several HTTP addresses
 * spread over two hosts.
 */
package com.nornezo.vr;

/**
 * SDK build信息
 */
public class BuildType {
    /**
     * Static final String literals are inlined into callers when compiled, so editing one needs
     * those callers rebuilt.
     */
    public static final String TVID = "0301VJ003";
    /**
     * 站点ID
     */
    public static final String SITE_ID = "2024";
    //业务后台服务器地址
    public static final String ManageUrl = "http://upm.provider.example/um";
   /**
     * 支付接口地址
     */
   public static final String PayUrl = "http://upm.provider.example/pay";
    /**
     * 获取真实播放地址接口
     */
    public static final String PlayUrl = "http://upm.provider.example/p";
    /**
     * 支持支付方式接口
     */
    public static final String payTypeUrl = "http://upm.provider.example/wpay-interface/pay/pay_type_cs.jsp";


    /**
     * Ends with a slash, unlike the other addresses.
     */
    public static final String HTTP_DOMAIN = "http://ds.provider.example/";

    /**
     * 详情页面
     */
    public static final String HTTP_DETAIL = "http://ds.provider.example?s=2024&p=sntAssetDetail&k=2&v=1";

}
