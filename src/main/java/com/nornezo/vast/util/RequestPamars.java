/*
 * Holds a terminal's request settings and turns them into a URL query fragment. getPamars combines
 * some of the fields with the passed tvid, the screen size from Statistics and a stored
 * direct-reference value from VastDatabaseHelp. Each parameter begins with '&', so the caller
 * appends the result to an existing query.
 */
package com.nornezo.vast.util;

import android.content.Context;

import com.nornezo.vast.Statistics;
import com.nornezo.vast.db.VastDatabaseHelp;

import java.net.URLEncoder;

public class RequestPamars {
	
    private String prol;//网络协议类型     
    private String brand;// 终端品牌
    private String ccid;//  终端网卡ID
    private String cid;//   终端ID
    private String pay;  //付费标识  
    private String strrate;//  码率和分辨率集合  
    private String os;  //操作系统
    private String ur;//唯一标识    
    private String cururl;// 当前页面
    private int vd;//  清晰度 
	private String rslt;//分辨率       
	private String ccName;
	private String cName;
	
	public String getCcName() {
		return ccName;
	}
	public void setCcName(String ccName) {
		this.ccName = ccName;
	}
	public String getcName() {
		return cName;
	}
	public void setcName(String cName) {
		this.cName = cName;
	}
	/**
	 * Leaves brand, os, ur, cururl and rslt null until their setters are called.
	 */
	public RequestPamars(String prol, String ccid, String cid, String pay,
			String strrate, int vd,String ccName,String cName) {
		this.prol = prol;
		this.ccid = ccid;
		this.cid = cid;
		this.pay = pay;
		this.strrate = strrate;
		this.vd = vd;
		this.ccName = ccName;
		this.cName = cName;
	}   
	public RequestPamars() {
		super();
	}
	
	public String getProl() {
		return prol;
	}
	public void setProl(String prol) {
		this.prol = prol;
	}
    public String getBrand() {  
        return brand;  
    }  
    public void setBrand(String brand) {  
        this.brand = brand;  
    }  
    public String getCcid() {
		return ccid;
	}
	public void setCcid(String ccid) {
		this.ccid = ccid;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
	}
	public String getPay() {
		return pay;
	}
	public void setPay(String pay) {
		this.pay = pay;
	}
	public String getStrrate() {
		return strrate;
	}
	public void setStrrate(String strrate) {
		this.strrate = strrate;
	}
	public String getOs() {
		return os;
	}
	public void setOs(String os) {
		this.os = os;
	}
	
	public String getUr() {
		return ur;
	}
	public void setUr(String ur) {
		this.ur = ur;
	}
	public String getCururl() {
		return cururl;
	}
	public void setCururl(String cururl) {
		this.cururl = cururl;
	}
	public int getVd() {
		return vd;
	}
	public void setVd(int vd) {
		this.vd = vd;
	}
	public String getRslt() {
		return rslt;
	}
	public void setRslt(String rslt) {
		this.rslt = rslt;
	}
	/**
	 * Null or blank fields are skipped: with prol "wifi", cid "12", vd 0 and nothing else set, the
	 * result is "&prol=wifi&cid=12&os=Android&rslt=...&ur=...", where the last two values depend
	 * on c.
	 */
	public String getPamars(Context c ,String tvid, String uid) {
		StringBuilder pamars = new StringBuilder();
		
		// Only prol and strrate are URL-encoded; ccid, cid, pay and tvid are appended as given.
		pamars.append(isEmpty(prol) ? "": "&prol="+URLEncoder.encode(prol));//网络连接方式
		// The brand parameter takes its value from tvid, not from the brand field.
		pamars.append(isEmpty(tvid) ? "": "&brand="+tvid);//品牌型号
		pamars.append(isEmpty(ccid) ? "": "&ccid="+ccid);
		pamars.append(isEmpty(cid) ? "": "&cid="+cid);
		pamars.append(isEmpty(pay) ? "": "&pay="+pay);//收费标识
		pamars.append(isEmpty(strrate) ? "": "&strrate="+URLEncoder.encode(strrate));
		
		//操作系统为固值
		pamars.append("&os=").append("Android");
		
		// vd is sent only when it is positive.
		pamars.append(vd<=0 ? "": "&vd="+vd);
 		pamars.append("&rslt=").append(Statistics.getWindowWH(c));
 		//直接引用页
		pamars.append("&ur=").append(VastDatabaseHelp.getInstance().getDirectPamars(c)==null?"0":URLEncoder.encode(Statistics.urEncode(VastDatabaseHelp.getInstance().getDirectPamars(c),uid)));
		
		return pamars.toString().trim();
	}
	
	
	/**
	 * Treats null and whitespace-only strings as empty.
	 */
	private boolean isEmpty(String s){
		if(s==null||s.trim().equals(""))
			return true;
		else
			return false;
		
	}
	
}
