/*
 * Drives a WasuVastPlayerView through one full pre-roll under Robolectric. Durations for the ad
 * clip and the film are registered with ShadowMediaPlayer, the auth and image modules are started,
 * and the view is given the film path. The test waits for the ad view to swap its picture for a
 * video surface, then creates that surface itself. Once the ad ends, it expects the ad view to be
 * removed, the film to start, and the start and complete tracking hits to be counted on
 * StandInServer.
 */
package com.nornezo.comp.videoview;

import static com.nornezo.vast.VASTTest.count;
import static com.nornezo.vast.VASTTest.loop;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.nornezo.authsdk.AuthSDK;
import com.nornezo.authsdk.AuthSDKTest;
import com.nornezo.module.WasuPlayerSDKTest;
import com.nornezo.module.image.ImageFetcherModule;
import com.nornezo.vast.VASTView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import standin.StandInServer;

/** The paster player view: the VAST pre-roll first (picture, then film ad), then the film itself; a path set again replaces the pre-roll. */
@RunWith(RobolectricTestRunner.class)
public class WasuVastPlayerViewTest {

	/**
	 * Robolectric creates no real surface, so the test plays the system's part by calling
	 * surfaceCreated on each callback the view registered on the fake holder.
	 */
	private static void surfaceCreated(SurfaceView v) {
		for (SurfaceHolder.Callback cb : shadowOf(v).getFakeSurfaceHolder().getCallbacks())
			cb.surfaceCreated(v.getHolder());
	}

	@Test
	public void playsThePreRollThenTheFilm() throws Exception {
		// Clears the AuthSDK singleton through reflection, so the init below runs against this
		// test's activity and not one left by an earlier test.
		WasuPlayerSDKTest.reset(AuthSDK.class);
		StandInServer.start();
		StandInServer.clearRequests();
		// MediaInfo takes a duration and a preparation delay in ms: the ad clip lasts 3.5 s and
		// the film 60 s, and each prepares after 100 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://delivery.example/media/spring.mp4"), new ShadowMediaPlayer.MediaInfo(3500, 100));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://media.example/film.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 100));
		Activity act = Robolectric.buildActivity(Activity.class).setup().get();
		com.nornezo.vast.VASTTest.device(act);
		AuthSDK.getInstance().init(act, AuthSDKTest.config("PST4"));
		ImageFetcherModule.getInstance().init(act);

		WasuVastPlayerView v = new WasuVastPlayerView(act);
		act.setContentView(v);
		VideoView film = v.getVideoView();
		surfaceCreated(film);
		v.setVideoPath("http://media.example/film.mp4", null);
		// Setting the same path a second time must still leave a single ad view; the count of 2
		// below is the film plus that one VASTView.
		v.setVideoPath("http://media.example/film.mp4", null);
		assertEquals(2, v.getChildCount());
		VASTView ad = (VASTView) v.getChildAt(1);
		// The ad shows its picture first. When its first child becomes a SurfaceView, the film
		// creative has taken over; by then the picture's start tracking has fired exactly once and
		// the film is still idle.
		assertTrue(loop(6000, () -> ad.getChildAt(0) instanceof SurfaceView));
		assertFalse(film.isPlaying() || film.isPreparing());
		assertTrue(count("delivery.example", "/track/start?cr=1001-img") == 1);
		surfaceCreated((SurfaceView) ad.getChildAt(0));
		// With the ad surface created, the 3.5 s clip plays out, so within 8 s the film is
		// playing, the VASTView is detached and the film creative's complete tracking has fired
		// once.
		assertTrue(loop(8000, () -> film.isPlaying()));
		assertTrue(ad.getParent() == null && ((ViewGroup) v).getChildCount() == 1);
		assertTrue(count("delivery.example", "/track/complete?cr=1002-film") == 1);
	}
}
