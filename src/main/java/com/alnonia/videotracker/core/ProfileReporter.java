/*
 * Turns a GeneralStatistics snapshot into a URL query string and sends it by HTTP GET to each
 * configured destination. buildQuery writes the full report and buildCompactQuery a shorter one;
 * both start with "?", pass most values through urlEncode, and send only when a vp or sp profile
 * id was written. Sending happens on a new thread, which starts one more thread per destination
 * address, so the caller gets the query back without waiting for any network result. The
 * serialNumber of the statistics is increased after each send, so successive reports carry rising
 * sn values.
 */
package com.alnonia.videotracker.core;

import com.alnonia.videotracker.config.VideoTrackerConfig;
import com.alnonia.videotracker.entity.ActionInfo;
import com.alnonia.videotracker.entity.VideoInfo;
import com.alnonia.videotracker.entity.VodMetaInfo;
import com.alnonia.videotracker.util.StringCompresser;
import com.alnonia.videotracker.util.TrackerLog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 将统计信息转化为设定的格式，并发送到指定网址
 *
 */

class ProfileReporter {

    /**
     * One character per possible rounded clip view count, from 0 up to the last entry;
     * compressClipViews clamps counts into this range.
     */
    private static final String[] DIGITS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J"};
    private String reportUrl = null;

    public ProfileReporter(String url)
    {
        reportUrl = url;
    }

    /**
     * Set to true when a compressed clip-view string exceeds 200 characters; this class never
     * clears it, so it stays true for later reports built by the same reporter.
     */
    public boolean overLimit = false;

    /**
     * 创建完整数据包
     * @param gd 统计结果
     * @param isLanding 是否附带sp参数
     * @return 发送到服务器端的请求
     */
    public String buildQuery(GeneralStatistics gd, Boolean isLanding){
        TrackerLog.i("Info", "准备发送数据，等待测试点");
        String builder = "";
        builder += "?";
        builder += "gsve=" + urlEncode(VideoTrackerConfig.getVersion());
        builder += "&";

        TrackerLog.i("Info", "VdProfileID:" + gd.getVdProfileId() + "SDProfileID:" + gd.getSdProfileId());

        // Counts profile ids written; the report is sent only if this ends above zero. sp is
        // written only for landing reports, while the later rs, rss and rf block depends on the sp
        // id alone.
        int profileCount = 0;
        if (gd.getVdProfileId() != null && !gd.getVdProfileId().equals(""))
        {
            builder += "vp=" + urlEncode(gd.getVdProfileId());
            builder += "&";
            profileCount++;
        }
        if (gd.getSdProfileId() != null && !gd.getSdProfileId().equals("") && isLanding) {
            builder += "sp=" + urlEncode(gd.getSdProfileId());
            builder += "&";
            profileCount++;
        }


        String gscm = gd.getScm();
        builder += "gscm=" + urlEncode(gscm);
        builder += "&";

        // Sampling rate with two decimals, e.g. 0.5 becomes "0.50".
        builder += "sr=" + formatNumber(VideoTrackerConfig.getSamplingRate(), 2);
        builder += "&";

        // isSameAsPrevious ignores the sn value, so this is the one field allowed to differ
        // between otherwise equal reports.
        builder += "sn=" + urlEncode(String.valueOf(gd.serialNumber));
        TrackerLog.i("Info", "serialNumber = " + gd.serialNumber);
        builder += "&";

        builder += "v=" + urlEncode(gd.getVisitorId());
        builder += "&";

        builder += "p=" + urlEncode(gd.getPlayerId());
        builder += "&";

        // The "vopl" scheme sends clip views plus view ratio, "sfpl" sends clip views only, and
        // other schemes send neither.
        if(gd.getScm() == "vopl")
        {
            String cvStr = compressClipViews(gd);
            // The length check uses the compressed string before URL encoding, and cv is still
            // sent when it is over 200.
            if(cvStr.length() > 200)
            {
                overLimit = true;
            }
            builder += "cv=" + urlEncode(cvStr);
            builder += "&";
            builder += "vr=" + urlEncode(String.valueOf(computeViewRatio(gd)));
            builder += "&";
        }
        else if(gd.getScm() == "sfpl")
        {
            String cvStr = compressClipViews(gd);
            if(cvStr.length() > 200)
            {
                overLimit = true;
            }
            builder += "cv=" + urlEncode(cvStr);
            builder += "&";
        }

        builder += "adc=" + gd.advStatusInfos.size();
        builder += "&";

        builder += "ab=" + gd.getAdBufferCount();
        builder += "&";
        builder += "ba=" + gd.getBufferCount();
        builder += "&";

        builder += "l=" + gd.getLoadingTime();
        builder += "&";
        TrackerLog.i("Info", "LoadingTime = " + gd.getLoadingTime());

        builder += "f=" + urlEncode(String.valueOf(computeStatusCode(gd)));
        builder += "&";

        builder += "at=" + urlEncode(String.valueOf(gd.adTime));
        builder += "&";

        // Lifetime start, success and failure counts go with the vp profile; the sp block below
        // sends counts limited to the configured recent length.
        if (gd.getVdProfileId() != null && !gd.getVdProfileId().equals(""))
        {
            builder += "s=" + urlEncode(String.valueOf(gd.getStartCount()));
            builder += "&";

            builder += "ss=" + urlEncode(String.valueOf(gd.getStartSuccessCount()));
            builder += "&";

            builder += "fl=" + urlEncode(String.valueOf(gd.getFailCount()));
            builder += "&";
        }

        if (gd.getSdProfileId() != null && !gd.getSdProfileId().equals("")) {
            int rs = gd.getRecentStartCount(VideoTrackerConfig.getRecentLength());
            builder += "rs=" + rs;
            builder += "&";

            // The recent success count is taken over rs entries, the recent start count just
            // computed, rather than over the configured length.
            builder += "rss=" + gd.getRecentStartSuccessCount(rs);
            builder += "&";

            builder += "rf=" + urlEncode(String.valueOf(gd.getRecentFailCount(VideoTrackerConfig.getRecentLength())));
            builder += "&";
        }
        // b comes from the bounce flag of the statistics, not from isLanding.
        builder += "b=" + (gd.bounce ? "1" : "0");
        builder += "&";

        builder += "tz=" + urlEncode(String.valueOf(gd.timeZone));
        builder += "&";

        builder += "ge=" + urlEncode(gd.geography);
        builder += "&";
        TrackerLog.i("Info", "geography = " + gd.geography);

        VideoInfo vi = gd.videoInfo;

        builder += "vd=" + urlEncode(vi.VideoID);
        builder += "&";

        builder += "on=" + urlEncode(vi.VideoOriginalName);
        builder += "&";

        builder += "n=" + urlEncode(vi.VideoName);
        builder += "&";

        builder += "ch=" + urlEncode(vi.VideoTVChannel);
        builder += "&";

        // Slashes in web channel and tag are replaced by "~"; a null value stays null and
        // urlEncode turns it into "-".
        builder += "wch=" + urlEncode(vi.VideoWebChannel != null ? vi.VideoWebChannel.replace('/', '~') : null);
        builder += "&";

        builder += "fo=" + urlEncode(vi.VideoFocus);
        builder += "&";

        builder += "tg=" + urlEncode(vi.VideoTag != null ? vi.VideoTag.replace('/', '~') : null);
        builder += "&";

        builder += "ed=" + urlEncode(gd.getExtendData());
        builder += "&";

        builder += "pc=" + urlEncode(String.valueOf(gd.playedCount));
        builder += "&";

        builder += "cdn=" + urlEncode(vi.Cdn);
        builder += "&";


        // 取整
        int playTime = Math.round(gd.getPlayTime());

        // Play time is sent as a whole number, e.g. 12.6 is sent as 13.
        builder += "pt=" + urlEncode(String.valueOf(playTime));
        builder += "&";
        TrackerLog.i("Info", "播放时长 = " + playTime);

        if (gd.getMetaInfo() != null)
        {
            if (gd.getScm().equals("vopl"))
            {

                // Duration is rounded, so 95.4 becomes d=95; the cast needs the meta info to be a
                // VodMetaInfo.
                int duration = (int)Math.round(Double.valueOf(((VodMetaInfo)gd.getMetaInfo()).videoDuration));
                builder += "d=" + urlEncode(String.valueOf(duration));
                builder += "&";
            }

            if (gd.getVdProfileId() != null && !gd.getVdProfileId().equals(""))
            {
                // With changeable bitrate, r lists each bitrate with its time as "bitrate!time~"
                // pairs; otherwise one pair joins the fixed bitrate with the whole play time, e.g.
                // "800!120.0~".
                if (gd.getMetaInfo().getIsBitrateChangeable())
                    builder += "r=" + serializeTimes(gd.getBitrateDurations());
                else
                {
                    String str = String.valueOf(gd.getMetaInfo().getBitrateKbps()) + "!" + String.valueOf(gd.getPlayTime()) + "~";
                    builder += "r=" + str;
                }
                builder += "&";
            }

            if (gd.getSdProfileId() != null && !gd.getSdProfileId().equals("")) {
                if (gd.getMetaInfo().getIsBitrateChangeable())
                    builder += "cr=" + gd.bitrate;
                else
                    builder += "cr=" + String.valueOf(gd.getMetaInfo().getBitrateKbps());
                builder += "&";
            }

            builder += "fr=" + gd.getMetaInfo().getFramesPerSecond();
            builder += "&";

            // Average frame rate with two decimals, e.g. 24.5 becomes "24.50".
            builder += "af=" + formatNumber(gd.getAverageFrameRate(), 2);
            builder += "&";

        }

        builder += "pf=" + urlEncode(gd.deviceName);
        builder += "&";

        builder += "ac=" + urlEncode(serializeActions(gd.getActions()));
        builder += "&";

        builder += "e=" + urlEncode(serializeCounts(gd.getEventCounts()));
        builder += "&";

        builder += "os=" + urlEncode(gd.os);
        builder += "&";

        builder += "bs=" + urlEncode(gd.mfrsName + "!" + gd.chipName);
        builder += "&";

        builder += "t=" + urlEncode(gd.pageTitle);
        builder += "&";

        builder += "u=" + urlEncode(vi.VideoUrl);
        builder += "&";

        builder += "pu=" + urlEncode(gd.pageUrl);
        // pu is the last parameter, so the query has no trailing "&" unless o follows it; o is
        // added only when the page URL differs from the default page URL.
        if (!gd.pageUrl.equals(gd.defaultPageUrl))
        {
            builder += "&";
            builder += "o=" + urlEncode(gd.defaultPageUrl);
        }

        TrackerLog.i("Info", "profileCount=" + profileCount);
        if (profileCount > 0  && !isSendingDisabled())
        {
            TrackerLog.i("Info", "这是一次网络运行");
            final String query = builder;
            // A report that has an sp id is sent whatever isSameAsPrevious returns.
            if (!isSameAsPrevious(reportUrl, query) || (gd.getSdProfileId() != null && !gd.getSdProfileId().equals("")))
            {
                new Thread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        sendToAll(query);
                    }
                }).start();
                // The serial number is increased on the calling thread right after the sender
                // thread starts, so it does not depend on the send succeeding and the next report
                // gets the next sn.
                gd.serialNumber++;
            }

        }


        return builder;
    }


    /**
     * 创建精简数据包
     * @param gd 统计结果
     * @param isLanding 决定b参数的取值
     * @return 发送到服务器端的请求
     */
    public String buildCompactQuery(GeneralStatistics gd, Boolean isLanding)
    {
        String builder = "";
        builder += "?";
        builder += "gsve=" + urlEncode(VideoTrackerConfig.getVersion());
        builder += "&";

        TrackerLog.i("Info", "VdProfileID:" + gd.getVdProfileId() + "SDProfileID:" + gd.getSdProfileId());
        int profileCount = 0;
        // Unlike buildQuery, sp is written whenever present, not only for landing reports.
        if (gd.getVdProfileId() != null && gd.getVdProfileId() != "")
        {
            builder += "vp=" + urlEncode(gd.getVdProfileId());
            builder += "&";

            profileCount++;
        }
        if (gd.getSdProfileId() != null && gd.getSdProfileId() != "")
        {
            builder += "sp=" + urlEncode(gd.getSdProfileId());
            builder += "&";

            profileCount++;
        }
        builder += "gscm=" + gd.getScm();
        builder += "&";

        // The compact report always sends a sampling rate of 1, whatever the configuration holds.
        builder += "sr=1&";


        builder += "sn=" + urlEncode(String.valueOf(gd.serialNumber));
        builder += "&";

        builder += "v=" + urlEncode(gd.getVisitorId());
        builder += "&";

        builder += "p=" + urlEncode(gd.getPlayerId());
        builder += "&";

        builder += "pp=" + urlEncode(gd.getPreviousPlayerId());
        builder += "&";

        builder += "l=" + gd.getLoadingTime();
        builder += "&";

        builder += "f=" + urlEncode(String.valueOf(computeStatusCode(gd)));
        builder += "&";

        // b is the inverse of isLanding here: a landing report sends b=0 and any other sends b=1.
        builder += "b=" + (isLanding ? "0" : "1");
        builder += "&";

        VideoInfo vi = gd.videoInfo;

        builder += "vd=" + urlEncode(vi.VideoID);
        builder += "&";

        builder += "on=" + urlEncode(vi.VideoOriginalName);
        builder += "&";

        builder += "tg=" + urlEncode(vi.VideoTag);
        builder += "&";

        builder += "u=" + urlEncode(vi.VideoUrl);
        builder += "&";

        builder += "cdn=" + urlEncode(gd != null && gd.videoInfo != null ? gd.videoInfo.Cdn : "-");
        builder += "&";


        // get duration
        if (gd.getMetaInfo() != null)
        {
            // d is written without encoding, rounding or a trailing "&", since it is the last
            // parameter.
            builder += "d=" + ((VodMetaInfo)gd.getMetaInfo()).videoDuration;
        }

        if (profileCount > 0  && !isSendingDisabled())
        {
            TrackerLog.i("Info", "这是一次网络运行");
            final String query = builder;
            if (!isSameAsPrevious(reportUrl, query))
            {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        sendToAll(query);
                    }
                }).start();
                gd.serialNumber++;
            }

        }

        return builder;
    }


    /**
     * Returns false, so the sending condition depends only on the profile count.
     */
    private Boolean isSendingDisabled() {
        return false;
    }

    /**
     * Compares two query strings while ignoring the value of sn: it compares the parts before
     * "sn=" and the parts from the next "&" on, so "?a=1&sn=3&v=x" and "?a=1&sn=4&v=x" count as
     * the same. A null input gives false.
     */
    private Boolean isSameAsPrevious(String currentReport, String previousReport)
    {
        if (currentReport == null || previousReport == null)
        {
            TrackerLog.i("Info", "此次发送的是新信息");
            return false;
        }

        int sn1 = currentReport.indexOf("sn=");
        int sn2 = previousReport.indexOf("sn=");

        String noSn1 = currentReport.substring(0, sn1);
        String noSn2 = previousReport.substring(0, sn2);

        int i1 = currentReport.indexOf("&", sn1);
        int i2 = previousReport.indexOf("&", sn2);

        String noSnTime1 = currentReport.substring(i1);
        String noSnTime2 = previousReport.substring(i2);

        if (noSn1.equals(noSn2) && noSnTime1.equals(noSnTime2))
        {
            TrackerLog.i("Info", "此次发送的信息和上次相同");
            return true;
        }
        else
        {
            TrackerLog.i("Info", "此次发送的是新信息");
            return false;
        }

    }


    /**
     * A null value is sent as "-" so each parameter keeps a placeholder; if UTF-8 encoding is
     * refused, "-" is returned and the error logged.
     */
    private String urlEncode(String value) {
        if (value == null || value == "")
            value = "-";

        String result = "-";
        try {
            result = URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            TrackerLog.e("Error", ex.getLocalizedMessage());
        }
        return result;
    }


    /**
     * Starts one thread per configured destination, so addresses are sent to in parallel and a
     * slow one does not hold up the others; the message is appended to each address unchanged.
     */
    private void sendToAll(String message) {

        TrackerLog.i("发送信息", message);

        String[] targets = VideoTrackerConfig.getDestinationAddress();
        final String finalMessage = message;

        for (String t : targets) {
            final String address = t;
            new Thread() {
                @Override
                public void run() {
                    sendGet(address, finalMessage);
                }
            }.start();
        }
    }

    /**
     * Sends one GET to address plus query, waiting at most 5 s for a connection from the manager,
     * 10 s to connect and 10 s for socket reads; a non-200 status or an exception is only logged,
     * with no retry.
     */
    private void sendGet(String urlstring, String constRequest) {
        final BasicHttpParams httpParameters = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParameters, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParameters, "UTF-8");
        HttpProtocolParams.setUseExpectContinue(httpParameters, true);

        ConnManagerParams.setTimeout(httpParameters, 5000);
        HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
        HttpConnectionParams.setSoTimeout(httpParameters, 10000);

        try {
            HttpGet httpget = new HttpGet(urlstring + constRequest);
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            int status = httpclient.execute(httpget).getStatusLine().getStatusCode();
            if (status == 200) {
                TrackerLog.i("Info", "地址" + urlstring + "发送信息结束");
            } else {
                TrackerLog.e("Error", "地址" + urlstring + "发送Get请求失败:" + status);
            }
        } catch (Exception e) {
            TrackerLog.e("Error", "地址" + urlstring + "发送Get请求失败:" + e.getLocalizedMessage());
        }
    }

    /**
     * Writes each event name with its count as "name!count~", so {play=2} gives "play!2~"; the
     * order follows HashMap iteration and is not fixed.
     */
    private String serializeCounts(HashMap<String, Integer> counts)
    {
        String cstNums = "";
        for (String key : counts.keySet())
        {
            cstNums += key + "!" + counts.get(key) + "~";
        }
        return cstNums;
    }

    /**
     * Each action becomes seven "!"-separated fields ended by "~"; a non-zero duration is divided
     * by 1000 and written with two decimals, while zero is written as "0".
     */
    private String serializeActions(ArrayList<ActionInfo> actions)
    {
        StringBuilder builder = new StringBuilder();

        builder.append("");
        for (int i = 0; i < actions.size(); i++)
        {
            ActionInfo info = actions.get(i);
            String strDuration = "0";
            if (info.getDuration() != 0)
                strDuration = formatNumber(info.getDuration() / 1000, 2);
            builder.append(
                    info.getActionName() + "!" +
                    info.getCategory() + "!" +
                    info.getLabel() + "!" +
                    info.getValue() + "!" +
                    info.getType() + "!" +
                    strDuration + "!" +
                    info.getTimes() + "~");
        }
        return builder.toString();
    }

    /**
     * Builds the pattern "#0." followed by decNum zeros, so decNum 2 gives "#0.00" and 3.14159
     * formats as "3.14".
     */
    private String formatNumber(double input, int decNum) {
        DecimalFormat decform = new DecimalFormat();
        String form = "#0.";
        for (int i = 0; i < decNum; i++)
            form += "0";
        decform.applyPattern(form);
        return decform.format(input);
    }

    /**
     * Writes each bitrate with its duration to one decimal as "bitrate!duration~", so 800 mapped
     * to 62.34 gives "800!62.3~"; the order follows HashMap iteration.
     */
    private String serializeTimes(HashMap<Integer, Double> bitrateAndDurationDic)
    {
        String times = "";
        String time = null;
        for (int key : bitrateAndDurationDic.keySet())
        {
            DecimalFormat decform = new DecimalFormat();
            decform.applyPattern("#0.0");
            time = decform.format(bitrateAndDurationDic.get(key));
            times += key + "!" + time + "~";
        }
        return times;
    }

    /**
     * playStatus 0 gives 0 and 1 gives 2; any other value starts at 1 and adds 4 when loading
     * seconds exceed the SD timeout and 8 when they exceed the VD timeout, so 1, 5, 9 or 13 can
     * result.
     */
    private int computeStatusCode(GeneralStatistics gd)
    {
        int rt = 1;
        int mode = gd.playStatus;
        // Integer division, so a loading time of 2999 gives 2.
        int lsec = gd.getLoadingTime() / 1000;

        if (mode == 0)
        {
            return 0;
        }
        else if (mode == 1)
        {
            return 2;
        }
        else
        {
            if (lsec > VideoTrackerConfig.getSDLoadingTimeout())
            {
                rt += 4;
            }
            if (lsec > VideoTrackerConfig.getVDLoadingTimeout())
            {
                rt += 8;
            }
            return rt;
        }
    }


    /**
     * Encodes per-clip views as "startIndex~compressed", one DIGITS character per clip; with no
     * clips it returns "0~0" without compression.
     */
    private String compressClipViews(GeneralStatistics gd)
    {
        ClipProgress[] cps = gd.getClips();

        if (cps == null || cps.length == 0)
            return "0~0";

        int index = 0;

        if (gd.getScm() == "vopl") {
            index = 0;
        } else {
            // Other schemes begin the index at the clip start index of the statistics rather than
            // at 0.
            index = gd.clipStartIndex;
        }

        String rt = "";
        int len = cps.length;
        int dl = DIGITS.length;

        int i = 0;
        // For "sfpl", leading clips with no views are skipped and the index moves past them, so
        // counts [0,0,3,1] with clip start index 5 give index 7 and characters "31".
        if(gd.getScm() == "sfpl")
        {
            // 跳过开头未观看的切片
            while (i < len && cps[i].getRoundedViewed() <= 0) {
                i++;
                index++;
            }
        }
        for (; i < len; ++i){
            int cv = cps[i].getRoundedViewed();
            // Negative counts become the first DIGITS entry and counts past the table become the
            // last one.
            if (cv < 0) cv = 0;
            else if (cv >= dl) cv = dl - 1;
            rt = rt + DIGITS[cv];
        }


        TrackerLog.d("cv", rt);

        // Only the character string is passed to StringCompresser; the index and "~" stay
        // readable.
        return String.valueOf(index) + "~" + StringCompresser.compress(rt);
    }

    // 计算浏览比例
    private double computeViewRatio(GeneralStatistics gd){
        // Fraction of clips with at least one rounded view, so 3 viewed out of 4 gives 0.75; no
        // clips gives 0.0.
        ClipProgress[] cps = gd.getClips();

        if (cps == null || cps.length == 0)
            return 0.0;

        int count = 0;
        int len = cps.length;
        for (int i = 0; i < len; ++i){
            if (cps[i].getRoundedViewed() > 0)
                count ++;
        }
        return (double)count / len;
    }
}
