/*
 * Helpers shared by the game and menu tests; edits from prefs must be committed before launch, and
 * start, ahead and crash only place views, leaving the game to react when idle runs.
 */
package com.priritro.run.adventure.pjmasks;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

/** Drives Main as a player would: launch, clicks, touches and time on the paused main looper. */
class Play {
	/** Frames take no time, so the clock moves only when the test idles, as the game's timers expect. */
	static Main launch() {
		ShadowChoreographer.setFrameDelay(Duration.ZERO);
		return Robolectric.buildActivity(Main.class).setup().get();
	}
	/** The app's saved settings, as Main reads them at launch. */
	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}
	static void click(Main a, int id) {
		a.findViewById(id).performClick();
	}
	static void touch(Main a, int id, int action, float x, float y) {
		a.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0,0,action,x,y,0));
	}
	static void idle(long ms) {
		// Runs every task due within ms milliseconds and moves the clock by that much; later tasks
		// stay queued.
		ShadowLooper.idleMainLooper(ms,TimeUnit.MILLISECONDS);
	}
	static String text(Main a, int id) {
		return ((TextView)a.findViewById(id)).getText().toString();
	}
	static boolean shown(Main a, int id) {
		// Reads only the view's own flag, so a view inside a hidden screen still counts as shown.
		return a.findViewById(id).getVisibility()==View.VISIBLE;
	}
	/** Clicks a start button, then moves every car and pick-up off the road, so nothing is met by chance. */
	static void start(Main a, int id) {
		click(a,id);
		for(int i=0;i<a.num_cars;i++) {
			a.cars.get(i).setY(-a.DpToPx(1000));
			a.rockets.get(i).setY(-a.DpToPx(1000));
			a.times.get(i).setY(-a.DpToPx(1000));
		}
	}
	/** Puts a car or a pick-up in the hero's lane, dx units ahead of the hero. */
	static void ahead(Main a, View v, float dx) {
		// With the hero at x 100 and 50 px wide, and DpToPx(20) giving 40, the left edge lands at
		// 190.
		v.setX(a.hero.getX()+a.hero.getWidth()+a.DpToPx(dx));
		// Cars take the hero's top, and pick-ups are centred car_bumper dp below it: with hero y
		// 300, DpToPx(car_bumper) 50 and height 40, y is 330.
		v.setY(a.cars.contains(v)?a.hero.getY():a.hero.getY()+a.DpToPx(a.car_bumper)-v.getHeight()*0.5f);
	}
	/** Drives the hero into a car and waits for the result screen. */
	static void crash(Main a) {
		ahead(a,a.cars.get(3),20);
		idle(3500);
	}
}
