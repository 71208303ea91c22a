/*
 * Turns ad XML text and a play URL into a combined playback URL through the ADXMLBuilder library.
 * setAdContent saves the ad text to adv.xml in the app's files directory, and setPlayUrl records
 * the URL and position. Both must come before getMultiSource, which otherwise works from empty
 * paths. If building fails with a parse or I/O error, the plain play URL is returned.
 */
package com.nornezo.base.mediaplayer;

import android.content.Context;

import com.arcsoft.cacheserver.ADXMLBuilder;
import com.arcsoft.cacheserver.BuildRequestSource;
import com.nornezo.module.log.WLog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

import org.xmlpull.v1.XmlPullParserException;

public class AdXmlBuilder {
    private static final String tag = AdXmlBuilder.class.getSimpleName();
    private Context context;
    private String adPath = "";
    private String playUrl = "";
    private int position = 0;
    private ADXMLBuilder builder = new ADXMLBuilder();

    /**
     * Static, so every instance shares one counter for naming output files.
     */
    private static int gCounter = 0;

    public AdXmlBuilder(Context context) {
        this.context = context;
    }

    private static final String ADV_XML_FILENAME = "adv.xml";

    public void setAdContent(String adContent) {
        adPath = context.getFilesDir().getPath() + File.separator + ADV_XML_FILENAME;
        save(context, adContent, ADV_XML_FILENAME);
    }

    public void setPlayUrl(String url, int position) {
        this.playUrl = url;
        this.position = position;
    }

    public String getMultiSource(String userId, boolean keepZero, BuildRequestSource requestSourceBuilder) {
        // The counter cycles the file names: the first call writes 1.xml, the ninth 9.xml and the
        // tenth 0.xml, so the same ten files are reused.
        String xmlPath = context.getFilesDir().getPath() + File.separator + (++gCounter) % 10 + ".xml";
        String playMediaUrl = "";
        try {
            WLog.i(tag, "ADXMLBuilder.buildXML with " + adPath + ", " + xmlPath + ", " + position + ", " + keepZero + ", " + requestSourceBuilder);
            builder.buildXML(userId, adPath, xmlPath, position, keepZero, requestSourceBuilder);
            playMediaUrl = builder.buildURL(playUrl, xmlPath, 0, position);
            WLog.i(tag, "buildURL: " + playMediaUrl);
        } catch (XmlPullParserException e1) {
            e1.printStackTrace();
            playMediaUrl = playUrl;
        } catch (IOException e1) {
            e1.printStackTrace();
            playMediaUrl = playUrl;
        }
        WLog.i(tag, playMediaUrl + "");
        return playMediaUrl;
    }

    private void save(Context context, String url, String filename) {
        FileOutputStream fos = null;
        OutputStreamWriter writer = null;
        try {
            // MODE_PRIVATE replaces any earlier adv.xml, and the writer uses the platform default
            // charset.
            fos = context.openFileOutput(filename, context.MODE_PRIVATE);
            writer = new OutputStreamWriter(fos);
            writer.write(url);
            writer.close();
            fos.close();
        } catch (FileNotFoundException e) {
            // Write failures are only printed, so adPath can point at a missing or older file.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
