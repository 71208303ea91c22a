/*
 * Gathers device and environment details: a MAC address, local IP address, available memory, app
 * version name, CPU name and CPU serial, plus two small string helpers. getMacAddress tries three
 * sources in turn: a native call, then the parsed output of the ip link command, then Wi-Fi
 * connection info. Each candidate has its colons removed and is rejected if it is all '0' or all
 * 'f'. The other methods stand alone, reading system services, /proc/cpuinfo or network
 * interfaces. Several of them catch failures and return an empty string, null or a fixed default
 * instead of throwing.
 */
package net.nornezo.tools;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zalveno.utils.AndroidNetUtils;
import com.nornezo.util.ShellUtils;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class Tools {
	
	/**
	 * Right-pads with '0' up to len characters; longer strings come back unchanged and null
	 * becomes len zeros, e.g. ("ab", 5) gives "ab000".
	 */
	public static String zeroFill(String str, int len) {
		StringBuffer sBuffer = null;
		if (str == null) {
			sBuffer = new StringBuffer();
		} else {
			sBuffer = new StringBuffer(str);
		}

		for (int i = (len - sBuffer.length()); i > 0; i--) {
			sBuffer.append("0");
		}
		return sBuffer.toString();
	}
	
	/**
	 * 如果orginal为null则用replace替换
	 *
	 * @param orginal
	 * @param replace
	 * @return
	 */
	public static String isNull(String orginal, String replace) {
		if (orginal == null) {
			return replace;
		} else {
			return orginal;
		}
	}
	
	/**
	 * 得到mac地址
	 * @param context	上下文
	 * @return
	 */
	public static String getMacAddress(Context context) {
		String macAddress = null;
		/** 用jni方式得到mac地址 */
		AndroidNetUtils androidNetUtils = new AndroidNetUtils();
		macAddress = androidNetUtils.getMacFromJNI();
		if (macAddress != null) {
			// Colons are stripped first, so "00:00:00:00:00:00" becomes all zeros and is rejected;
			// the all-'f' test compares lowercase 'f' only.
			macAddress = macAddress.replaceAll(":", "").trim();
			if(macAddress.replaceAll("0", "").length() != 0 
					&& macAddress.replaceAll("f", "").length() != 0) {
				return macAddress;
			}
		}
		
		// Second source, reached when the native value is null or rejected.
		macAddress = getLocalMacAddress(context);
		if (macAddress != null) {
			macAddress = macAddress.replaceAll(":", "").trim();
			if(macAddress.replaceAll("0", "").length() != 0 
					&& macAddress.replaceAll("f", "").length() != 0) {
				return macAddress;
			}
		}
		
		//得到wifi模块的mac地址
		macAddress = getWifiMacAddress(context);
		// Last source; if it is null or rejected, the method returns null.
		if (macAddress != null) {
			macAddress = macAddress.replaceAll(":", "").trim();
			if(macAddress.replaceAll("0", "").length() != 0 
					&& macAddress.replaceAll("f", "").length() != 0) {
				return macAddress;
			}
		}
		return null;
	}
	
	/**
     * 通过 ip link 获取以太网接口的MAC地址
     *
     * @param context 上下文
     * @return 大写且不含冒号的mac地址 或null
     */
	@SuppressLint("DefaultLocale") 
	public static String getLocalMacAddress(Context context){
		String macAddress = "";
		try {
			String command = "ip link";
			
        	//执行命令
        	ShellUtils.CommandResult result = ShellUtils.execCommand(command, false);

        	String resultStr = result.successMsg;//成功信息
			
			String resultStr2 = ""; ////Mac接口信息字符串
			String resultStr3 = ""; ////Mac地址   
			
			// Only output containing this exact flag set is parsed; the address is the text
			// between the first "link/ether" and the next "brd", e.g. "link/ether
			// 00:11:22:33:44:55 brd" gives "001122334455".
			if(resultStr.contains("<BROADCAST,MULTICAST,UP,LOWER_UP>")){
				// Adding 10 skips the ten characters of "link/ether".
				resultStr2 = resultStr.substring(resultStr.indexOf("link/ether") + 10);
				resultStr3 = resultStr2.substring(0, resultStr2.indexOf("brd"));
				resultStr3 =  resultStr3.trim();
				macAddress = resultStr3.toUpperCase().replace(":", "");
			}else{
				// Null also results when "brd" is absent, because substring then throws and the
				// catch falls through to return null.
				return null;
			}
            return macAddress;
        } catch (Exception ex) {
            ex.toString();
        }
		return null;
	}

	/**
	 * 获得手机网卡的MAC地址
	 *
	 * @return MAC地址
	 */
	public static String getWifiMacAddress(Context context) {
		String macAddress = null;
		
		// Returns whatever WifiInfo reports, or null when the service or connection info is
		// unavailable.
		WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		if (null != wifiMgr){
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if (null != wifiInfo){
				macAddress = wifiInfo.getMacAddress();
			}
		}
		return macAddress;
	}
	
	/**
	 * 获取可用内存大小
	 * @param cont	上下文
	 * @return
	 */
	public static long getMemSize(Context cont) {
		ActivityManager am = (ActivityManager) cont.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return  mi.availMem;
	}
	
	/**
	 * 获得程序的版本名
	 * @param context	上下文
	 * @return 程序的版本名
	 */
	public static String getVersion(Context context) {
		try {
			// Any failure, such as the package not being found, yields an empty string instead of
			// an exception.
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			return "";
		}
	}
	
	/**
	 * 获得ip地址
	 * @return
	 */
	public static String getLocalIpAddress() {
		boolean netWorkState = true;
		try {
			// Returns the first non-loopback address of the first interface that has one, which
			// may be IPv6; the order depends on the platform's enumeration.
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						netWorkState = false;
						return inetAddress.getHostAddress().toString();
					}
				}
			}
			if (netWorkState) {
				return "" ;
			}
		} catch (SocketException ex) {
			return "";
		}
		return "";
	}
	
	/**
	 * 得到cup信息
	 * @return
	 */
	public static String getCpuName() {
		try (FileReader fr = new FileReader("/proc/cpuinfo");
				BufferedReader br = new BufferedReader(fr)) {
			String text;
			// 首行常是处理器编号（processor : 0），名称在 model name 或 Processor 行
			while ((text = br.readLine()) != null) {
				// Splitting on a colon plus whitespace into at most two parts keeps later colons
				// in the value: "model name\t: ARMv7" gives key "model name" and value "ARMv7".
				String[] array = text.split(":\\s+", 2);
				for (int i = 0; i < array.length; i++) {
				}
				String key = array[0].trim();
				// The first "model name" or "Processor" line wins; with neither present the method
				// returns an empty string.
				if (array.length > 1 && (key.equals("model name") || key.equals("Processor")))
					return array[1];
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}
	
	/**
	 * 获得设备的系列号
	 * @return
	 */
	public static String getCPUSerial() {
        // cpuAddress keeps its sixteen-zero default when no Serial line is found or the read
        // fails.
        String str = "", strCPU = "", cpuAddress = "0000000000000000";
        try {
            // 读取CPU信息
            Process pp = Runtime.getRuntime().exec("cat /proc/cpuinfo");
            InputStreamReader ir = new InputStreamReader(pp.getInputStream());
            LineNumberReader input = new LineNumberReader(ir);
            // 查找CPU序列号
            for (int i = 1; i < 100; i++) {
                // At most 99 lines are read, stopping early at end of file; the first line
                // containing "Serial" supplies the text after its first colon, trimmed.
                str = input.readLine();
                if (str != null) {
                    // 查找到序列号所在行
                    if (str.indexOf("Serial") > -1) {
                        // 提取序列号
                        strCPU = str.substring(str.indexOf(":") + 1,
                                str.length());
                        // 去空格
                        cpuAddress = strCPU.trim();
                        break;
                    }
                } else {
                    // 文件结尾
                    break;
                }
            }
            input.close();
            pp.destroy();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return cpuAddress;
    }
}
