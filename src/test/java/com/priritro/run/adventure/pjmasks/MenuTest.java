/*
 * Robolectric tests of the menu and of what it shares with the game: labels, the ad banner, the
 * saved mute setting, music volume across pause and resume, signing in, the leaderboard and
 * full-screen ads. Sign-in, leaderboard and ad calls reach the stubs, which answer at once and in
 * memory, so each check can follow its click directly.
 */
package com.priritro.run.adventure.pjmasks;

import static com.priritro.run.adventure.pjmasks.Play.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardScore;
import com.google.android.gms.games.leaderboard.Leaderboards;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	@Test
	public void launchShowsTheMenuWithItsButtonsAndTheBanner() {
		Main a=launch();
		assertTrue(shown(a,R.id.main));
		assertFalse(shown(a,R.id.game));
		assertFalse(shown(a,R.id.result));
		assertEquals("Start",text(a,R.id.btn_start));
		assertEquals("Sign in",text(a,R.id.btn_sign));
		assertEquals("Leaderboard",text(a,R.id.btn_leaderboard));
		assertEquals("Mute",text(a,R.id.btn_sound));
		assertEquals("Exit",text(a,R.id.btn_exit));
		// The banner holds one child showing Ad, which is the text the stub AdView sets in loadAd.
		ViewGroup admob=a.findViewById(R.id.admob);
		assertEquals(1,admob.getChildCount());
		assertEquals("Ad",((TextView)admob.getChildAt(0)).getText().toString());
	}

	static float volume(Main a) {
		return shadowOf(a.mp).getLeftVolume();
	}
	/**
	 * Reads the shadow's private playedSounds list by reflection, so it depends on that
	 * Robolectric field name.
	 */
	static List<?> effects(Main a) {
		return ReflectionHelpers.getField(Shadow.extract(a.sndpool),"playedSounds");
	}

	@Test
	public void soundButtonMutesAndUnmutesMusicAndEffects() {
		Main a=launch();
		// 0.2 is the expected music volume while sound is on and the activity is in front.
		assertEquals(0.2f,volume(a),0);
		click(a,R.id.btn_sound);
		assertEquals("Sound on",text(a,R.id.btn_sound));
		assertTrue(a.sp.getBoolean("mute",false));
		assertEquals(0,volume(a),0);
		click(a,R.id.btn_start);
		// While muted, start plays no effect; after unmuting, it plays exactly one.
		assertTrue(effects(a).isEmpty());
		a.onBackPressed();
		click(a,R.id.btn_sound);
		assertEquals("Mute",text(a,R.id.btn_sound));
		assertFalse(a.sp.getBoolean("mute",true));
		assertEquals(0.2f,volume(a),0);
		click(a,R.id.btn_start);
		assertEquals(1,effects(a).size());
	}

	@Test
	public void leavingSilencesTheMusicAndComingBackRestoresItUnlessMuted() {
		ActivityController<Main> c=Robolectric.buildActivity(Main.class).setup();
		c.pause();
		// Pausing silences the music, and resuming brings 0.2 back.
		assertEquals(0,volume(c.get()),0);
		c.resume();
		assertEquals(0.2f,volume(c.get()),0);
		prefs().putBoolean("mute",true).commit();
		c=Robolectric.buildActivity(Main.class).setup();
		// With mute saved before launch, the button already offers Sound on, and the volume stays
		// 0 through pause and resume.
		assertEquals("Sound on",text(c.get(),R.id.btn_sound));
		assertEquals(0,volume(c.get()),0);
		c.pause().resume();
		assertEquals(0,volume(c.get()),0);
	}

	@Test
	public void signButtonSignsInAndOut() {
		Main a=launch();
		click(a,R.id.btn_sign);
		assertTrue(a.getApiClient().isConnected());
		assertEquals("Sign out",text(a,R.id.btn_sign));
		click(a,R.id.btn_sign);
		assertFalse(a.getApiClient().isConnected());
		assertEquals("Sign in",text(a,R.id.btn_sign));
	}

	static LeaderboardScore best(Main a) {
		LeaderboardScore[] score=new LeaderboardScore[1];
		// A lambda cannot assign a local variable, so it writes into a one-slot array; this works
		// only because the stub PendingResult calls back before setResultCallback returns.
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(a.getApiClient(),a.getString(R.string.leaderboard_id),2,0)
				.setResultCallback((Leaderboards.LoadPlayerScoreResult result) -> score[0]=result.getScore());
		return score[0];
	}

	@Test
	public void leaderboardSignsInSubmitsTheBestAndShowsTheBoard() {
		prefs().putInt("score",40).commit();
		Main a=launch();
		click(a,R.id.btn_leaderboard);
		assertEquals("Sign out",text(a,R.id.btn_sign));
		// The click signed in, submitted the saved best of 40, and then started the board's
		// Intent.
		assertEquals(40,best(a).getRawScore());
		Intent board=shadowOf(a).getNextStartedActivity();
		assertEquals(a.getString(R.string.leaderboard_id),board.getStringExtra("leaderboard_id"));
		Games.Leaderboards.submitScore(a.getApiClient(),a.getString(R.string.leaderboard_id),90);
		click(a,R.id.btn_leaderboard);
		// A higher leaderboard score of 90 is copied back into the saved best on the next click.
		assertEquals(90,a.sp.getInt("score",0));
	}

	@Test
	public void resultSubmitsTheBestOnlyWhenSignedIn() {
		prefs().putInt("score",40).commit();
		Main a=launch();
		start(a,R.id.btn_start);
		crash(a);
		// While signed out, ending a game submits nothing; after signing in, the saved best of 40
		// is submitted even though that game scored 0.
		assertNull(best(a));
		click(a,R.id.btn_home);
		click(a,R.id.btn_sign);
		start(a,R.id.btn_start);
		crash(a);
		assertEquals(40,best(a).getRawScore());
	}

	@Test
	public void adsShowOnlyWithANetworkAndAfterEachGameEnds() {
		Main a=launch();
		start(a,R.id.btn_start);
		// Reset clears earlier toasts, so the assertion sees only the ad shown when this game
		// ends.
		ShadowToast.reset();
		crash(a);
		assertEquals("Ad",ShadowToast.getTextOfLatestToast());
		start(a,R.id.btn_start2);
		ShadowToast.reset();
		a.t=1;
		idle(1000);
		assertEquals("Time up",text(a,R.id.mess));
		assertEquals("Ad",ShadowToast.getTextOfLatestToast());
		shadowOf((ConnectivityManager)RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// With no active network, a fresh launch adds no banner.
		assertEquals(0,((ViewGroup)launch().findViewById(R.id.admob)).getChildCount());
	}
}
