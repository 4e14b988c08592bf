/*
 * Robolectric tests that play the game through the Play helpers and check what the player sees:
 * lanes, steering and braking, pick-ups, firing, crashes, the countdown and pause, the saved best
 * score, and navigation. The main looper is paused, so game time passes only inside idle, and each
 * idle(ms) is exactly ms of play.
 */
package com.priritro.run.adventure.pjmasks;

import static com.priritro.run.adventure.pjmasks.Play.*;
import static org.junit.Assert.*;

import android.view.MotionEvent;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
	@Test
	public void startShowsTheGameWithOneCarPerLane() {
		Main a=launch();
		click(a,R.id.btn_start);
		assertTrue(shown(a,R.id.game));
		assertFalse(shown(a,R.id.main));
		assertEquals("Score 0",text(a,R.id.txt_score));
		assertEquals("Time 20",text(a,R.id.txt_time));
		assertEquals("Rockets 0",text(a,R.id.txt_rockets));
		for(int i=0;i<a.num_cars;i++) {
			// Expects even spacing: with y_min 0, y_max 400 and five cars, the tops are 0, 100,
			// 200, 300 and 400.
			assertEquals(a.y_min+(a.y_max-a.y_min)*i/(a.num_cars-1),a.cars.get(i).getY(),0.01);
		}
		assertEquals(a.y_max,a.cars.get(a.num_cars-1).getY(),0.01);
	}

	@Test
	public void touchesSteerWithinTheRoadAndSlowDown() {
		Main a=launch();
		start(a,R.id.btn_start);
		float lane=a.hero.getY();
		idle(400);
		// Without a touch, the speed reaches max_speed within 400 ms; max_speed is given in dp and
		// compared in pixels.
		assertEquals(a.DpToPx(a.max_speed),a.speed,0.01);
		assertEquals(lane,a.hero.getY(),0);
		View control=a.findViewById(R.id.img_control);
		float middle=control.getY()+control.getHeight()*0.5f;
		// A touch ten pixels above the vertical middle of img_control steers up, and one ten
		// pixels below steers down.
		touch(a,R.id.btn_control,MotionEvent.ACTION_DOWN,control.getX()+control.getWidth()*0.5f,middle-10);
		idle(1000);
		assertEquals(a.y_min,a.hero.getY(),0);
		touch(a,R.id.btn_control,MotionEvent.ACTION_MOVE,control.getX()+control.getWidth()*0.5f,middle+10);
		idle(1000);
		assertEquals(a.y_max,a.hero.getY(),0);
		// A touch at a tenth of the control's width, left of its middle, brakes the hero to under
		// a fifth of full speed.
		touch(a,R.id.btn_control,MotionEvent.ACTION_MOVE,control.getX()+control.getWidth()*0.1f,middle);
		idle(500);
		assertTrue(a.speed<a.DpToPx(a.max_speed)*0.2f);
		touch(a,R.id.btn_control,MotionEvent.ACTION_UP,0,0);
		idle(500);
		assertEquals(a.DpToPx(a.max_speed),a.speed,0.01);
		assertEquals(a.y_max,a.hero.getY(),0);
	}

	@Test
	public void pickUpsAddARocketAndTenSeconds() {
		Main a=launch();
		start(a,R.id.btn_start);
		// Both pick-ups are met within half a second, and Time 30 is 20 plus 10 because the
		// countdown has not ticked yet.
		ahead(a,a.rockets.get(0),10);
		ahead(a,a.times.get(1),60);
		idle(500);
		assertEquals("Rockets 1",text(a,R.id.txt_rockets));
		assertEquals("Time 30",text(a,R.id.txt_time));
	}

	@Test
	public void fireNeedsARocketAndOneInFlightAtMostAndScoresOnACar() {
		Main a=launch();
		start(a,R.id.btn_start);
		View rocket=a.findViewById(R.id.rocket);
		touch(a,R.id.btn_fire,MotionEvent.ACTION_DOWN,0,0);
		assertEquals(View.GONE,rocket.getVisibility());
		ahead(a,a.rockets.get(0),10);
		ahead(a,a.rockets.get(1),40);
		idle(500);
		// The car sits 300 dp ahead, so the rocket reaches it before the hero does.
		ahead(a,a.cars.get(3),300);
		touch(a,R.id.btn_fire,MotionEvent.ACTION_DOWN,0,0);
		assertTrue(shown(a,R.id.rocket));
		assertEquals("Rockets 1",text(a,R.id.txt_rockets));
		// A second shot while one rocket is in flight is refused, so one rocket stays held.
		touch(a,R.id.btn_fire,MotionEvent.ACTION_DOWN,0,0);
		assertEquals(1,a.num_rockets);
		idle(200);
		assertEquals(View.GONE,rocket.getVisibility());
		assertEquals("Score 10",text(a,R.id.txt_score));
		// A hit scores 10 and moves the car past the right edge of the screen.
		assertTrue(a.cars.get(3).getX()>=a.screen_width);
		assertTrue(shown(a,R.id.hero));
	}

	@Test
	public void crashShowsGameOverStopsTheCountdownThenTheResult() {
		Main a=launch();
		start(a,R.id.btn_start);
		ahead(a,a.cars.get(3),20);
		idle(500);
		assertEquals(View.GONE,a.hero.getVisibility());
		assertTrue(shown(a,R.id.mess));
		assertEquals("Game over",text(a,R.id.mess));
		idle(2000);
		// The crash stopped the countdown, and the result screen appears about three seconds after
		// it.
		assertEquals("Time 20",text(a,R.id.txt_time));
		assertTrue(shown(a,R.id.game));
		idle(1000);
		assertTrue(shown(a,R.id.result));
	}

	@Test
	public void countdownPausesAndEndsInTimeUpThenTheResult() {
		Main a=launch();
		start(a,R.id.btn_start);
		idle(1000);
		assertEquals("Time 19",text(a,R.id.txt_time));
		click(a,R.id.btn_play);
		float ground=a.ground0.getX();
		float cloud=a.findViewById(R.id.cloud).getX();
		idle(3000);
		// While paused, neither the timer nor the ground nor the cloud moves.
		assertEquals("Time 19",text(a,R.id.txt_time));
		assertEquals(ground,a.ground0.getX(),0);
		assertEquals(cloud,a.findViewById(R.id.cloud).getX(),0);
		click(a,R.id.btn_play);
		idle(1000);
		assertEquals("Time 18",text(a,R.id.txt_time));
		assertNotEquals(ground,a.ground0.getX(),0);
		// Eighteen seconds take the timer from 18 to 0, which shows Time up, and the result
		// follows three seconds later.
		idle(18000);
		assertEquals("Time up",text(a,R.id.mess));
		assertTrue(shown(a,R.id.mess));
		assertTrue(shown(a,R.id.game));
		idle(3000);
		assertTrue(shown(a,R.id.result));
	}

	@Test
	public void resultSavesTheBestOnlyWhenBeaten() {
		prefs().putInt("score",5).commit();
		Main a=launch();
		start(a,R.id.btn_start);
		crash(a);
		assertEquals("Score 0",text(a,R.id.txt_result));
		assertEquals("Best 5",text(a,R.id.txt_high_result));
		start(a,R.id.btn_start2);
		// Sets the score directly so the crash ends the game with 12, above the saved 5.
		a.score=12;
		crash(a);
		assertEquals("Score 12",text(a,R.id.txt_result));
		assertEquals("Best 12",text(a,R.id.txt_high_result));
		// A fresh launch reads 12 back, so the new best was saved and not only shown.
		assertEquals(12,launch().sp.getInt("score",0));
	}

	@Test
	public void buttonsAndBackNavigate() {
		Main a=launch();
		start(a,R.id.btn_start);
		crash(a);
		click(a,R.id.btn_home);
		assertTrue(shown(a,R.id.main));
		start(a,R.id.btn_start);
		crash(a);
		start(a,R.id.btn_start2);
		assertTrue(shown(a,R.id.game));
		crash(a);
		a.onBackPressed();
		assertTrue(shown(a,R.id.main));
		start(a,R.id.btn_start);
		float ground=a.ground0.getX();
		// Back during play returns to the menu and stops the game: after five seconds there is no
		// result, the timer is untouched and the ground is still.
		a.onBackPressed();
		idle(5000);
		assertTrue(shown(a,R.id.main));
		assertFalse(shown(a,R.id.result));
		assertEquals("Time 20",text(a,R.id.txt_time));
		assertEquals(ground,a.ground0.getX(),0);
		a.onBackPressed();
		assertTrue(a.isFinishing());
		Main b=launch();
		click(b,R.id.btn_exit);
		assertTrue(b.isFinishing());
	}
}
