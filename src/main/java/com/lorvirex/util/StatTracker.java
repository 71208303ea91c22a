/*
 * Keeps one shared tracker that turns playback and login callbacks into reports. NewVideo must
 * come first for each video. OnCache, OnPlay and OnPause then append timed states, and endVideo
 * closes the timeline, computes totals and sends both reports. OnDevStart must run before a login
 * result of 2 or 3, or before OnStartOver, since both subtract devStartTime.
 */
package com.lorvirex.util;

import android.util.Log;

import com.lorvirex.Event;
import com.lorvirex.LoginV2;
import com.lorvirex.PlayState;
import com.lorvirex.PlayV2;
import com.lorvirex.VideoView;

import java.util.LinkedList;
import java.util.List;

public class StatTracker {

    private static volatile StatTracker instance = null;

    private VideoView currentVideo;

    private PlayV2 currentPlay;

    private List<Event> events;

    private LoginV2 firstLogin;

    private LoginV2 secondLogin;

    private Long devStartTime;

    private StatTracker()
    {
        events = new LinkedList<Event>();
    }

    public static StatTracker getInstance()
    {
        if (instance == null) {
            instance = new StatTracker();
        }
        return instance;

    }

    public void NewVideo(PlayV2 play, VideoView video)
    {
        if (play == null || video == null) {
            return;
        }
        currentPlay = play;
        currentVideo = video;
        // Clearing drops the previous video's events. The prepare entry makes the time until the
        // first play count as stall time.
        events.clear();
        Long curTime = System.currentTimeMillis();
        events.add(new Event(PlayState.prepare, curTime));
        Long sec = curTime / 1000;
        currentPlay.time = sec.toString();
        currentVideo.time = sec.toString();
    }

    public void OnCache()
    {
        events.add(new Event(PlayState.cache, System.currentTimeMillis()));
    }

    public void OnPlay()
    {
        events.add(new Event(PlayState.play, System.currentTimeMillis()));
    }

    public void OnPause()
    {
        events.add(new Event(PlayState.pause, System.currentTimeMillis()));
    }

    public void endVideo()
    {
        events.add(new Event(PlayState.over, System.currentTimeMillis()));
        if (currentVideo != null) {
            // Totals must be filled before invoke, which reads the fields by reflection.
            currentVideo.getPlayInfo(events);
        }
        if (currentPlay != null) {
            currentPlay.invoke();
        }
        if (currentVideo != null) {
            currentVideo.invoke();
        }

    }

    public void OnDevStart()
    {
        devStartTime = System.currentTimeMillis();
    }

    public void OnLogin(LoginV2 l)
    {
        if (l == null || l.loginResult == null || l.loginResult.equals("")) {
            return;
        }
        int loginResult = -1;
        try {
            loginResult = Integer.parseInt(l.loginResult);
            // Results 0 and 1 fall through to one branch that stores the login for OnStartOver.
            // Results 2 and 3 share a branch that sends it now.
            switch (loginResult) {
            case 0:

            case 1:
                if (loginResult == 0) {
                    firstLogin = l;
                } else {
                    secondLogin = l;
                }
                break;
            case 2:

            case 3:
                Long cur = System.currentTimeMillis();
                Long elapse = cur - devStartTime;
                // Example: OnDevStart at 10000 ms and result 3 at 25000 ms gives initTime "15000"
                // and time "25".
                l.initTime = elapse.toString();
                l.time = ((Long)(cur / 1000)).toString();
                l.invoke();
                // A sent 2 clears the stored first login and a sent 3 clears the stored second
                // one, so OnStartOver will not resend them.
                if (loginResult == 2) {
                    firstLogin = null;
                } else {
                    secondLogin = null;
                }
                break;
            default:
                Log.e(Conf.TAG, "illegal login result: " + loginResult);
                break;
            }
        } catch (NumberFormatException e) {
            Log.e(Conf.TAG, "Failed to parse the login result! illegal format");
            return;
        }catch (NullPointerException e) {
            Log.e(Conf.TAG, "Failed to parse the login result! illegal format");
            return;
        }

    }

    public void OnStartOver()
    {
        Long cur = System.currentTimeMillis();
        Long elapse = cur - devStartTime;
        Long sec = cur / 1000;
        // Both stored logins get the same time and elapsed values. They are kept, so another call
        // sends them again.
        if (firstLogin != null) {
            firstLogin.time = sec.toString();
            firstLogin.initTime = elapse.toString();
            firstLogin.invoke();
        }
        if (secondLogin != null) {
            secondLogin.time = sec.toString();
            secondLogin.initTime = elapse.toString();
            secondLogin.invoke();
        }
    }
}
