/*
 * Runs a side-scrolling driving game in one activity that switches between a menu, a play field
 * and a result screen by toggling three sections. onCreate builds the sprites, sounds and touch
 * handlers, and START resets the round and starts two self-reposting runnables on one Handler.
 * MOVE advances every sprite and checks collisions about every 10 ms, while TIMER counts seconds
 * down. Running out of time or crashing the hero posts STOP three seconds later, which halts MOVE,
 * stores the best score in shared preferences and submits it to a Games leaderboard when signed
 * in. The mute flag and the high score live in default shared preferences and are read at each
 * sound play.
 */
package com.priritro.run.adventure.pjmasks;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ActionBar;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.Leaderboards;
import com.google.example.games.basegameutils.BaseGameActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class Main extends BaseGameActivity {
	SharedPreferences sp;
	SharedPreferences.Editor ed;
	int screen_width;
	int screen_height;
	float y_min;
	float y_max;
	/**
	 * Rockets the player holds; pickups raise it, each shot lowers it, and txt_rockets shows it.
	 */
	int num_rockets;
	int score;
	/**
	 * Seconds left in the round: START sets 20, TIMER removes one per unpaused second, and each
	 * time pickup adds added_time. Zero tells the controls, steering and pickups that the round is
	 * over.
	 */
	int t;
	/**
	 * Set by the play toggle; MOVE and TIMER keep rescheduling while it is true but skip their
	 * work, so the round freezes in place.
	 */
	boolean game_paused;
	int count=0;
	Handler h = new Handler();
	/**
	 * False between onPause and onResume; every sound effect checks it, so nothing plays in the
	 * background.
	 */
	boolean isForeground = true;
	/**
	 * Set by the leaderboard button so that the next sign-in success also opens the leaderboard
	 * screen; cleared after that and on sign-in failure.
	 */
	boolean show_leaderboard;
	/**
	 * Which of main, game or result is visible; onBackPressed branches on it.
	 */
	int current_section = R.id.main;
	/**
	 * Hero speed in pixels per frame, from 0 up to DpToPx(max_speed); the scenery scrolls left by
	 * it.
	 */
	float speed;
	/**
	 * These tunables are in dp and pass through DpToPx before use. car_bumper is the offset from a
	 * car's or the hero's top to its road strip, used to line rockets and time pickups up with a
	 * row.
	 */
	final float max_speed=6;
	final float turn_speed=2;
	final int num_cars=7;
	final float car_bumper=22;
	final float hit_area=5;
	final int added_time=10;
	View hero;
	View wheel1;
	View wheel2;
	View ground0;
	View ground1;
	View ground_over0;
	View ground_over1;
	/**
	 * Parallel lists indexed by row: cars, cars_speeds, rockets and times hold one entry per row,
	 * and cars_wheels holds two per row, at 2i and 2i+1.
	 */
	List<View> cars=new ArrayList<View>();
	List<Float> cars_speeds=new ArrayList<Float>();
	List<ImageView> cars_wheels=new ArrayList<ImageView>();
	List<ImageView> rockets=new ArrayList<ImageView>();
	List<ImageView> times=new ArrayList<ImageView>();
	AnimationDrawable anim_explode;
	MediaPlayer mp;
	SoundPool sndpool;
	int snd_result;
	int snd_game_over;
	int snd_go;
	int snd_time_up;
	int snd_explode;
	int snd_hit;
	int snd_fire;
	AdView adMob_smart;
	final boolean show_admob_smart=true;
	final boolean show_admob_interstitial=true;
	InterstitialAd adMob_interstitial;
	/**
	 * Last touch point on the steering pad, in btn_control's own coordinates; MOVE reads it each
	 * frame to accelerate and steer.
	 */
	float mouse_x;
	float mouse_y;

	/**
	 * Sets up everything once: preferences, banner, music, effects, sprites, fonts, touch handlers
	 * and scaling. A round starts only through START.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		sp=PreferenceManager.getDefaultSharedPreferences(this);
		ed=sp.edit();
		add_admob_smart();
		mp=new MediaPlayer();
		try {
			AssetFileDescriptor dsc=getAssets().openFd("snd_bg.mp3");
			mp.setDataSource(dsc.getFileDescriptor(),dsc.getStartOffset(),dsc.getLength());
			dsc.close();
			mp.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mp.setLooping(true);
			// Playback starts silent and is raised to 0.2 only when the mute preference is off, so
			// the loop keeps playing while muted. Any failure opening or preparing the asset is
			// caught and ignored.
			mp.setVolume(0,0);
			mp.prepare();
			mp.start();
		} catch(Exception exception) {
		}
		// When muted, the sound button shows R.string.btn_sound; onClick swaps between this label
		// and btn_mute as the flag flips.
		if(sp.getBoolean("mute", false)) {
			((Button)findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
		} else {
			mp.setVolume(0.2f, 0.2f);
		}
		// Up to three effects can play at once; each load returns the id that is later passed to
		// play.
		sndpool=new SoundPool(3, AudioManager.STREAM_MUSIC, 0);
		try {
			snd_result=sndpool.load(getAssets().openFd("snd_result.mp3"),1);
			snd_go=sndpool.load(getAssets().openFd("snd_go.mp3"),1);
			snd_time_up=sndpool.load(getAssets().openFd("snd_time_up.mp3"),1);
			snd_explode=sndpool.load(getAssets().openFd("snd_explode.mp3"),1);
			snd_hit=sndpool.load(getAssets().openFd("snd_hit.mp3"),1);
			snd_fire=sndpool.load(getAssets().openFd("snd_fire.mp3"),1);
			snd_game_over=sndpool.load(getAssets().openFd("snd_game_over.mp3"),1);
		} catch (IOException e) {
		}
		// Immersive mode is reapplied whenever the system bars' visibility changes.
		findViewById(R.id.all).setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@TargetApi(Build.VERSION_CODES.KITKAT)
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				hide_navigation_bar();
			}
		});
		hero=findViewById(R.id.hero);
		wheel1=findViewById(R.id.wheel1);
		wheel2=findViewById(R.id.wheel2);
		// Builds num_cars rows of sprites at runtime: a rocket pickup, a time pickup, a car and
		// its two wheels, all added to the game layer. Add order sets the first draw order, and
		// MOVE reorders them each frame. Speeds start at 0 until START calls random_car.
		for(int i=0;i<num_cars;i++) {
			ImageView rocket=new ImageView(this);
			rocket.setBackgroundResource(R.drawable.rocket);
			rocket.setLayoutParams(new ActionBar.LayoutParams((int)DpToPx(24),(int)DpToPx(12)));
			((ViewGroup)findViewById(R.id.game)).addView(rocket);
			rockets.add(rocket);
			ImageView time=new ImageView(this);
			time.setBackgroundResource(R.drawable.time);
			time.setLayoutParams(new ActionBar.LayoutParams((int)DpToPx(13),(int)DpToPx(16)));
			((ViewGroup)findViewById(R.id.game)).addView(time);
			times.add(time);
			ImageView car=new ImageView(this);
			car.setBackgroundResource(R.drawable.car);
			car.setLayoutParams(new ActionBar.LayoutParams((int)DpToPx(60),(int)DpToPx(34)));
			((ViewGroup)findViewById(R.id.game)).addView(car);
			cars.add(car);
			cars_speeds.add(0f);
			ImageView car_wheel1=new ImageView(this);
			car_wheel1.setBackgroundResource(R.drawable.wheel_car);
			car_wheel1.setLayoutParams(new ActionBar.LayoutParams((int)DpToPx(16),(int)DpToPx(16)));
			((ViewGroup)findViewById(R.id.game)).addView(car_wheel1);
			cars_wheels.add(car_wheel1);
			ImageView car_wheel2=new ImageView(this);
			car_wheel2.setBackgroundResource(R.drawable.wheel_car);
			car_wheel2.setLayoutParams(new ActionBar.LayoutParams((int)DpToPx(16),(int)DpToPx(16)));
			((ViewGroup)findViewById(R.id.game)).addView(car_wheel2);
			cars_wheels.add(car_wheel2);
		}
		ground0=findViewById(R.id.ground0);
		ground1=findViewById(R.id.ground1);
		ground_over0=findViewById(R.id.ground_over0);
		ground_over1=findViewById(R.id.ground_over1);
		// The explosion drawable is kept so each hit can restart its animation; it sits off screen
		// when idle.
		anim_explode=(AnimationDrawable)((ImageView)findViewById(R.id.explode)).getDrawable();
		anim_explode.start();
		Typeface f=Typeface.createFromAsset(getAssets(), "CooperBlack.otf");
		((TextView)findViewById(R.id.txt_result)).setTypeface(f);
		((TextView)findViewById(R.id.txt_high_result)).setTypeface(f);
		((TextView)findViewById(R.id.txt_score)).setTypeface(f);
		((TextView)findViewById(R.id.txt_time)).setTypeface(f);
		((TextView)findViewById(R.id.txt_rockets)).setTypeface(f);
		((TextView)findViewById(R.id.mess)).setTypeface(f);
		// Steering pad, active only while time remains and the hero is visible. A press or drag
		// records the touch point. Lifting resets it to a point 20% across and halfway down
		// img_control, where MOVE applies no up or down steering. Returning false leaves the event
		// unconsumed.
		findViewById(R.id.btn_control).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(t!=0&&hero.getVisibility()==View.VISIBLE) {
					switch(event.getAction()) {
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_MOVE:
						mouse_x=event.getX();
						mouse_y=event.getY();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						mouse_x=findViewById(R.id.img_control).getX()+findViewById(R.id.img_control).getWidth()*0.2f;
						mouse_y=findViewById(R.id.img_control).getY()+findViewById(R.id.img_control).getHeight()*0.5f;
						break;
					}
				}
				return false;
			}
		});
		// Fire button: on ACTION_DOWN it needs time left, a visible hero, ammo above zero and the
		// rocket view GONE. It then spends one rocket and centres the single rocket view on the
		// hero horizontally and on its road strip vertically. Only one shot can be in flight at a
		// time.
		findViewById(R.id.btn_fire).setOnTouchListener(new View.OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(t!=0&&hero.getVisibility()==View.VISIBLE) {
					if(num_rockets!=0) {
						if(findViewById(R.id.rocket).getVisibility()==View.GONE) {
							if(event.getAction()==MotionEvent.ACTION_DOWN) {
								num_rockets--;
								((TextView)findViewById(R.id.txt_rockets)).setText(getString(R.string.rockets)+" "+num_rockets);
								findViewById(R.id.rocket).setVisibility(View.VISIBLE);
								findViewById(R.id.rocket).setX(hero.getX()+(hero.getWidth()-findViewById(R.id.rocket).getWidth())*0.5f);
								findViewById(R.id.rocket).setY(hero.getY()+DpToPx(car_bumper)-findViewById(R.id.rocket).getHeight()*0.5f);
								if(!sp.getBoolean("mute", false)&&isForeground) {
									sndpool.play(snd_fire,0.1f,0.1f,0,0,1.0f);
								}
							}
						}
					}
				}
				return false;
			}
		});
		// Sizes are set in code through DpToPx, so the layout scales with the screen's longer
		// side.
		SCALE();
	}
	/**
	 * Applies fixed dp sizes, margins and text sizes to the HUD, buttons, ground tiles and
	 * sprites, once from onCreate. MOVE's tile wrapping reads the 600 dp ground widths back
	 * through getWidth.
	 */
	void SCALE() {
		FrameLayout.LayoutParams params_btn_play=(FrameLayout.LayoutParams)findViewById(R.id.btn_play).getLayoutParams();
		params_btn_play.width=(int)DpToPx(50);
		params_btn_play.height=(int)DpToPx(50);
		params_btn_play.setMargins(0,(int)DpToPx(7),(int)DpToPx(7),0);
		findViewById(R.id.btn_play).setLayoutParams(params_btn_play);
		((TextView)findViewById(R.id.txt_score)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(22));
		FrameLayout.LayoutParams params_txt_score=(FrameLayout.LayoutParams)findViewById(R.id.txt_score).getLayoutParams();
		params_txt_score.setMargins((int)DpToPx(6),(int)DpToPx(2),0,0);
		findViewById(R.id.txt_score).setLayoutParams(params_txt_score);
		((TextView)findViewById(R.id.txt_time)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(22));
		FrameLayout.LayoutParams params_txt_time=(FrameLayout.LayoutParams)findViewById(R.id.txt_time).getLayoutParams();
		params_txt_time.setMargins((int)DpToPx(7),0,0,(int)DpToPx(3));
		findViewById(R.id.txt_time).setLayoutParams(params_txt_time);
		((TextView)findViewById(R.id.txt_rockets)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(22));
		FrameLayout.LayoutParams params_txt_rockets=(FrameLayout.LayoutParams)findViewById(R.id.txt_rockets).getLayoutParams();
		params_txt_rockets.setMargins(0,0,(int)DpToPx(7),(int)DpToPx(3));
		findViewById(R.id.txt_rockets).setLayoutParams(params_txt_rockets);
		ground0.getLayoutParams().width=(int)DpToPx(600);
		ground0.getLayoutParams().height=(int)DpToPx(322);
		ground1.getLayoutParams().width=(int)DpToPx(600);
		ground1.getLayoutParams().height=(int)DpToPx(322);
		ground_over0.getLayoutParams().width=(int)DpToPx(600);
		ground_over0.getLayoutParams().height=(int)DpToPx(322);
		ground_over1.getLayoutParams().width=(int)DpToPx(600);
		ground_over1.getLayoutParams().height=(int)DpToPx(322);
		findViewById(R.id.hero).getLayoutParams().width=(int)DpToPx(64);
		findViewById(R.id.hero).getLayoutParams().height=(int)DpToPx(34);
		findViewById(R.id.wheel1).getLayoutParams().width=(int)DpToPx(16);
		findViewById(R.id.wheel1).getLayoutParams().height=(int)DpToPx(16);
		findViewById(R.id.wheel2).getLayoutParams().width=(int)DpToPx(16);
		findViewById(R.id.wheel2).getLayoutParams().height=(int)DpToPx(16);
		findViewById(R.id.explode).getLayoutParams().width=(int)DpToPx(130);
		findViewById(R.id.explode).getLayoutParams().height=(int)DpToPx(130);
		findViewById(R.id.score).getLayoutParams().width=(int)DpToPx(60);
		findViewById(R.id.score).getLayoutParams().height=(int)DpToPx(30);
		findViewById(R.id.rocket).getLayoutParams().width=(int)DpToPx(10);
		findViewById(R.id.rocket).getLayoutParams().height=(int)DpToPx(5);
		findViewById(R.id.img_fire).getLayoutParams().width=(int)DpToPx(80);
		findViewById(R.id.img_fire).getLayoutParams().height=(int)DpToPx(80);
		findViewById(R.id.img_control).getLayoutParams().width=(int)DpToPx(80);
		findViewById(R.id.img_control).getLayoutParams().height=(int)DpToPx(80);
		findViewById(R.id.cloud).getLayoutParams().width=(int)DpToPx(300);
		findViewById(R.id.cloud).getLayoutParams().height=(int)DpToPx(139);
		((TextView)findViewById(R.id.btn_sign)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(24));
		((TextView)findViewById(R.id.btn_leaderboard)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(24));
		((TextView)findViewById(R.id.btn_sound)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(24));
		((TextView)findViewById(R.id.btn_start)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(40));
		((TextView)findViewById(R.id.btn_exit)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(24));
		((TextView)findViewById(R.id.btn_home)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(24));
		((TextView)findViewById(R.id.btn_start2)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(24));
		((TextView)findViewById(R.id.txt_result)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(60));
		((TextView)findViewById(R.id.txt_high_result)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(30));
		((TextView)findViewById(R.id.mess)).setTextSize(TypedValue.COMPLEX_UNIT_PX,DpToPx(30));
	}
	/**
	 * Resets one round and starts the loops. It reads view sizes through getWidth and getHeight,
	 * so the layout must already be measured, as it is when a button calls START.
	 */
	void START() {
		show_section(R.id.game);
		score=0;
		speed=0;
		num_rockets=0;
		t=20;
		findViewById(R.id.mess).setVisibility(View.GONE);
		game_paused=false;
		((TextView)findViewById(R.id.txt_score)).setText(getString(R.string.score)+" "+score);
		((TextView)findViewById(R.id.txt_time)).setText(getString(R.string.time)+" "+t);
		((TextView)findViewById(R.id.txt_rockets)).setText(getString(R.string.rockets)+" "+num_rockets);
		findViewById(R.id.btn_play).setVisibility(View.VISIBLE);
		((ToggleButton)findViewById(R.id.btn_play)).setChecked(true);
		// The controls overlay starts at the alpha set here; MOVE lowers it by 0.1 per unpaused
		// frame, never below 0.
		findViewById(R.id.controls).setAlpha(20);
		// Parks the explosion far off screen until a hit moves it.
		findViewById(R.id.explode).setX(-DpToPx(1000));
		findViewById(R.id.explode).setY(-DpToPx(1000));
		hero.setVisibility(View.VISIBLE);
		wheel1.setVisibility(View.VISIBLE);
		wheel2.setVisibility(View.VISIBLE);
		findViewById(R.id.rocket).setVisibility(View.GONE);
		findViewById(R.id.score).setAlpha(0.0f);
		// The root view's longer side is used as the width and its shorter side as the height,
		// whatever the orientation reports.
		screen_width=Math.max(findViewById(R.id.all).getWidth(),findViewById(R.id.all).getHeight());
		screen_height=Math.min(findViewById(R.id.all).getWidth(),findViewById(R.id.all).getHeight());
		findViewById(R.id.img_control).setY(screen_height-findViewById(R.id.img_control).getHeight()-DpToPx(20));
		findViewById(R.id.img_fire).setY(findViewById(R.id.img_control).getY());
		// The road band for the hero and the car rows runs from 211 dp to 93 dp above the bottom,
		// giving 118 dp of travel.
		y_min=screen_height-DpToPx(211);
		y_max=screen_height-DpToPx(93);
		// The hero starts one pad-width from the left edge, in the middle of the band.
		hero.setX(findViewById(R.id.img_control).getWidth());
		hero.setY(y_min+(y_max-y_min)*0.5f);
		mouse_x=findViewById(R.id.img_control).getX()+findViewById(R.id.img_control).getWidth()*0.2f;
		mouse_y=findViewById(R.id.img_control).getY()+findViewById(R.id.img_control).getHeight()*0.5f;
		// Each row gets a random car position and speed, and fresh pickup positions beyond the
		// right edge.
		for(int i=0;i<cars.size();i++) {
			random_car(i);
			random_rocket(i);
			random_time(i);
		}
		random_cloud();
		// ground1 starts one tile left of ground0. On the first frame whose rounded speed is at
		// least 1, it drops below -width and MOVE moves it to ground0's right edge, so the two
		// tiles then alternate.
		ground0.setX(0);
		ground1.setX(ground0.getX()-ground1.getWidth());
		ground_over0.setX(ground0.getX());
		ground_over1.setX(ground1.getX());
		for(int i=0;i<cars.size();i++) {
			// Rows are spaced evenly from y_min to y_max. With 7 cars there are 6 gaps of 118/6 ≈
			// 19.7 dp each. Car y positions are set only here, so the rows stay fixed for the
			// round.
			cars.get(i).setY(y_min+(y_max-y_min)/(cars.size()-1)*i);
			// Pickups sit on their row's strip: the car's top plus car_bumper, minus half their
			// own height.
			rockets.get(i).setY(cars.get(i).getY()+DpToPx(car_bumper)-rockets.get(i).getHeight()*0.5f);
			times.get(i).setY(cars.get(i).getY()+DpToPx(car_bumper)-times.get(i).getHeight()*0.5f);
		}
		if(!sp.getBoolean("mute", false)&&isForeground) {
			sndpool.play(snd_go,0.5f,0.5f,0,0,1.0f);
		}
		// MOVE runs once now and then reposts itself every 10 ms; TIMER first fires after one
		// second.
		MOVE.run();
		h.postDelayed(TIMER, 1000);
	}
	/**
	 * Respawns row i's car one to two screen widths past the right edge, with a speed of 1.2 to
	 * 3.6 dp per frame (1.2 plus up to max_speed × 0.4). MOVE shifts a car by its own speed minus
	 * the hero's, so a car slower than the hero drifts left and a faster one pulls away right.
	 */
	void random_car(int i) {
		cars.get(i).setX((float)(screen_width+Math.random()*screen_width));
		cars_speeds.set(i,DpToPx((float)(1.2f+Math.random()*(max_speed*0.4f))));
	}
	/**
	 * Places rocket pickup i one to two screen widths ahead, with a random tilt.
	 */
	void random_rocket(int i) {
		rockets.get(i).setX((float)(screen_width+Math.random()*screen_width));
		rockets.get(i).setRotation((float)(Math.random()*360));
	}
	/**
	 * Time pickups respawn 5 to 10 screen widths ahead, much farther out than rockets, so they
	 * come by less often.
	 */
	void random_time(int i) {
		times.get(i).setX((float)(screen_width*5+Math.random()*(screen_width*5)));
		times.get(i).setRotation((float)(Math.random()*360));
	}
	/**
	 * Picks the drawable named cloud0, cloud1 or cloud2 by name (Math.round of a value in [0,2)
	 * gives 0, 1 or 2). It places the cloud at the right edge, centred vertically on ground0's
	 * top.
	 */
	void random_cloud() {
		((ImageView)findViewById(R.id.cloud)).setImageResource(getResources().getIdentifier("cloud"+Math.round(Math.random()*2),"drawable",getPackageName()));
		findViewById(R.id.cloud).setX(screen_width);
		findViewById(R.id.cloud).setY(findViewById(R.id.ground0).getY()-findViewById(R.id.cloud).getHeight()*0.5f);
	}
	/**
	 * One frame of play, about every 10 ms. It scrolls the scenery, updates speed and steering
	 * from the pad and moves the player's rocket. Then, for each row, it moves the pickups and the
	 * car, restacks views for depth and runs the collision tests. It reposts itself whether or not
	 * the game is paused; only removeCallbacks stops it.
	 */
	Runnable MOVE=new Runnable() {
		public void run() {
			if(!game_paused) {
				findViewById(R.id.controls).setAlpha(Math.max(0,findViewById(R.id.controls).getAlpha()-0.1f));
				// The cloud moves at half the scroll speed plus a constant 0.3 dp, so it drifts
				// even when the hero is stopped.
				findViewById(R.id.cloud).setX(findViewById(R.id.cloud).getX()-speed*0.5f-DpToPx(0.3f));
				if(findViewById(R.id.cloud).getX()<-findViewById(R.id.cloud).getWidth()) {
					random_cloud();
				}
				// Ground moves by whole pixels. When a tile has moved fully past the left edge, it
				// is placed right after the other tile.
				ground0.setX(ground0.getX()-Math.round(speed));
				ground1.setX(ground1.getX()-Math.round(speed));
				if(ground0.getX()<-ground0.getWidth()) {
					ground0.setX(ground1.getX()+ground1.getWidth());
				}
				if(ground1.getX()<-ground1.getWidth()) {
					ground1.setX(ground0.getX()+ground0.getWidth());
				}
				ground_over0.setX(ground0.getX());
				ground_over1.setX(ground1.getX());
				// The score popup scrolls left, rises 4 dp and fades by 0.02 per frame, so it
				// vanishes 50 frames after a hit.
				findViewById(R.id.score).setX(findViewById(R.id.score).getX()-speed);
				findViewById(R.id.score).setY(findViewById(R.id.score).getY()-DpToPx(4));
				findViewById(R.id.score).setAlpha(Math.max(0,findViewById(R.id.score).getAlpha()-0.02f));
				// The explosion scrolls with the ground while the hero lives; after a crash it
				// stays where the hero blew up.
				if(hero.getVisibility()==View.VISIBLE) {
					findViewById(R.id.explode).setX(findViewById(R.id.explode).getX()-speed);
				}
				// Speed decays by 5% per frame when the touch is left of 20% of the pad width,
				// time is up or the hero has crashed. Otherwise it grows by 0.2 dp per frame up to
				// max_speed, reaching it from rest in 30 frames.
				if(mouse_x<findViewById(R.id.img_control).getWidth()*0.2f||t==0||hero.getVisibility()==View.GONE) {
					speed*=0.95f;
				} else {
					speed=Math.min(speed+DpToPx(0.2f),DpToPx(max_speed));
					// Steering scales with speed: at full speed the hero moves turn_speed (2 dp)
					// per frame, at half speed 1 dp, clamped to the band. A touch exactly at the
					// pad's vertical centre does not steer.
					if(mouse_y<findViewById(R.id.img_control).getY()+findViewById(R.id.img_control).getHeight()*0.5f) {
						hero.setY(Math.max(y_min,hero.getY()-DpToPx(turn_speed)*speed/DpToPx(max_speed)));
					} else if(mouse_y>findViewById(R.id.img_control).getY()+findViewById(R.id.img_control).getHeight()*0.5f) {
						hero.setY(Math.min(y_max,hero.getY()+DpToPx(turn_speed)*speed/DpToPx(max_speed)));
					}
				}
				// The wheels follow the hero at fixed dp offsets and turn 1.2 degrees per pixel of
				// speed each frame.
				wheel1.setX(hero.getX()+DpToPx(4.3f));
				wheel1.setY(hero.getY()+DpToPx(17.5f));
				wheel2.setX(hero.getX()+DpToPx(42.3f));
				wheel2.setY(wheel1.getY());
				wheel1.setRotation(wheel1.getRotation()+speed*1.2f);
				wheel2.setRotation(wheel1.getRotation());
				// The player's rocket moves right by 24 dp less the hero's speed each frame and is
				// hidden once it is past the right edge.
				if(findViewById(R.id.rocket).getVisibility()==View.VISIBLE) {
					findViewById(R.id.rocket).setX(findViewById(R.id.rocket).getX()+DpToPx(24)-speed);
				}
				if(findViewById(R.id.rocket).getX()>screen_width) {
					findViewById(R.id.rocket).setVisibility(View.GONE);
				}
				// The hero's hit box is a strip 17 to 27 dp below its top, inset 1 dp on each
				// side. Cars use the same strip, so only sprites in overlapping lanes collide.
				float hero_left=hero.getX()+DpToPx(1);
				float hero_top=hero.getY()+DpToPx(17);
				float hero_right=hero.getX()+hero.getWidth()-DpToPx(1);
				float hero_bottom=hero.getY()+DpToPx(27);
				RectF hero_rect=new RectF(hero_left,hero_top,hero_right,hero_bottom);
				for(int i=0;i<cars.size();i++) {
					// Pickups scroll with the ground and turn 5 degrees per frame; once fully off
					// the left edge they respawn ahead.
					rockets.get(i).setX(rockets.get(i).getX()-speed);
					rockets.get(i).setRotation(rockets.get(i).getRotation()-5);
					if(rockets.get(i).getX()<-rockets.get(i).getWidth()) {
						random_rocket(i);
					}
					times.get(i).setX(times.get(i).getX()-speed);
					times.get(i).setRotation(times.get(i).getRotation()-5);
					if(times.get(i).getX()<-times.get(i).getWidth()) {
						random_time(i);
					}
					// A car more than two widths past the left edge, or beyond twice the screen
					// width, is respawned.
					cars.get(i).setX(cars.get(i).getX()-speed+cars_speeds.get(i));
					cars_wheels.get(i*2).setX(cars.get(i).getX()+DpToPx(5.2f));
					cars_wheels.get(i*2).setY(cars.get(i).getY()+DpToPx(16.5f));
					cars_wheels.get(i*2+1).setX(cars.get(i).getX()+DpToPx(39f));
					cars_wheels.get(i*2+1).setY(cars_wheels.get(i*2).getY());
					cars_wheels.get(i*2).setRotation(cars_wheels.get(i*2).getRotation()+cars_speeds.get(i)*1.2f);
					cars_wheels.get(i*2+1).setRotation(cars_wheels.get(i*2).getRotation());
					if(cars.get(i).getX()<-cars.get(i).getWidth()*2||cars.get(i).getX()>screen_width*2) {
						random_car(i);
					}
					// Bringing each row's views forward in order 0 to 6 makes lower rows draw over
					// higher ones.
					rockets.get(i).bringToFront();
					times.get(i).bringToFront();
					cars.get(i).bringToFront();
					cars_wheels.get(i*2).bringToFront();
					cars_wheels.get(i*2+1).bringToFront();
					// The hero is brought forward right after the row whose band holds it, so
					// later rows still cover it. Row 6 never matches the first test, because the
					// hero's y cannot be both at least and below row 6's y. The i == 5 clause
					// covers a hero sitting exactly on row 6's y, at y_max.
					if(hero.getY()>=cars.get(i).getY()&&(hero.getY()<cars.get(Math.min(i+1,cars.size()-1)).getY()||i==cars.size()-2&&hero.getY()==cars.get(cars.size()-1).getY())) {
						if(findViewById(R.id.rocket).getVisibility()==View.GONE) {
							findViewById(R.id.rocket).bringToFront();
						}
						hero.bringToFront();
						wheel1.bringToFront();
						wheel2.bringToFront();
						findViewById(R.id.explode).bringToFront();
					}
					// Player's rocket against car i: the rocket shrinks to its centre point (left
					// equals right, top equals bottom), so RectF.intersect reports a hit when that
					// point lies inside the car's strip.
					if(findViewById(R.id.rocket).getVisibility()==View.VISIBLE) {
						float rocket_left=findViewById(R.id.rocket).getX()+findViewById(R.id.rocket).getWidth()*0.5f;
						float rocket_top=findViewById(R.id.rocket).getY()+findViewById(R.id.rocket).getHeight()*0.5f;
						float rocket_right=findViewById(R.id.rocket).getX()+findViewById(R.id.rocket).getWidth()*0.5f;
						float rocket_bottom=findViewById(R.id.rocket).getY()+findViewById(R.id.rocket).getHeight()*0.5f;
						RectF rocket_rect=new RectF(rocket_left,rocket_top,rocket_right,rocket_bottom);
						float car_left=cars.get(i).getX()+DpToPx(1);
						float car_top=cars.get(i).getY()+DpToPx(17);
						float car_right=cars.get(i).getX()+cars.get(i).getWidth()-DpToPx(1);
						float car_bottom=cars.get(i).getY()+DpToPx(27);
						RectF car_rect=new RectF(car_left,car_top,car_right,car_bottom);
						// A hit uses up the shot, centres the explosion on the car and restarts
						// its animation. It also awards 10 points with a popup above the car and
						// respawns the car off screen.
						if(rocket_rect.intersect(car_rect)) {
							findViewById(R.id.rocket).setVisibility(View.GONE);
							findViewById(R.id.explode).setX(cars.get(i).getX()-(findViewById(R.id.explode).getWidth()-cars.get(i).getWidth())*0.5f);
							findViewById(R.id.explode).setY(cars.get(i).getY()-(findViewById(R.id.explode).getHeight()-cars.get(i).getHeight())*0.5f);
							anim_explode.stop();
							anim_explode.start();
							score+=10;
							((TextView)findViewById(R.id.txt_score)).setText(getString(R.string.score)+" "+score);
							findViewById(R.id.score).setX(cars.get(i).getX()+cars.get(i).getWidth()*0.5f-findViewById(R.id.score).getWidth()*0.5f);
							findViewById(R.id.score).setY(cars.get(i).getY()-findViewById(R.id.score).getHeight());
							findViewById(R.id.score).setAlpha(1.0f);
							random_car(i);
							if(!sp.getBoolean("mute", false)&&isForeground) {
								sndpool.play(snd_explode,0.6f,0.6f,0,0,1);
							}
						}
					}
					// Pickups and crashes count only while the hero is visible. Each pickup is
					// tested as its centre point against the hero's strip.
					if(hero.getVisibility()==View.VISIBLE) {
						float rocket_left=rockets.get(i).getX()+rockets.get(i).getWidth()*0.5f;
						float rocket_top=rockets.get(i).getY()+rockets.get(i).getHeight()*0.5f;
						float rocket_right=rockets.get(i).getX()+rockets.get(i).getWidth()*0.5f;
						float rocket_bottom=rockets.get(i).getY()+rockets.get(i).getHeight()*0.5f;
						RectF rocket_rect=new RectF(rocket_left,rocket_top,rocket_right,rocket_bottom);
						if(hero_rect.intersect(rocket_rect)) {
							// A rocket pickup respawns ahead and adds one to the ammo.
							random_rocket(i);
							num_rockets++;
							((TextView)findViewById(R.id.txt_rockets)).setText(getString(R.string.rockets)+" "+num_rockets);
							if(!sp.getBoolean("mute", false)&&isForeground) {
								sndpool.play(snd_hit,1,1,0,0,1);
							}
						}
						float time_left=times.get(i).getX()+times.get(i).getWidth()*0.5f;
						float time_top=times.get(i).getY()+times.get(i).getHeight()*0.5f;
						float time_right=times.get(i).getX()+times.get(i).getWidth()*0.5f;
						float time_bottom=times.get(i).getY()+times.get(i).getHeight()*0.5f;
						RectF time_rect=new RectF(time_left,time_top,time_right,time_bottom);
						// A time pickup is ignored once time is up; otherwise it adds added_time
						// (10) seconds.
						if(hero_rect.intersect(time_rect)&&t!=0) {
							random_time(i);
							t+=added_time;
							((TextView)findViewById(R.id.txt_time)).setText(getString(R.string.time)+" "+t);
							if(!sp.getBoolean("mute", false)&&isForeground) {
								sndpool.play(snd_hit,1,1,0,0,1);
							}
						}
						float car_left=cars.get(i).getX()+DpToPx(1);
						float car_top=cars.get(i).getY()+DpToPx(17);
						float car_right=cars.get(i).getX()+cars.get(i).getWidth()-DpToPx(1);
						float car_bottom=cars.get(i).getY()+DpToPx(27);
						RectF car_rect=new RectF(car_left,car_top,car_right,car_bottom);
						// A crash hides the hero and its wheels and centres the explosion on it.
						// If time remained, it also hides the pause toggle, shows the game-over
						// message, requests an interstitial, cancels TIMER and schedules STOP
						// after 3 s. If time had already run out, TIMER has already posted STOP,
						// so only the explosion shows.
						if(hero_rect.intersect(car_rect)) {
							hero.setVisibility(View.GONE);
							wheel1.setVisibility(View.GONE);
							wheel2.setVisibility(View.GONE);
							findViewById(R.id.explode).setX(hero.getX()-(findViewById(R.id.explode).getWidth()-hero.getWidth())/2);
							findViewById(R.id.explode).setY(hero.getY()-(findViewById(R.id.explode).getHeight()-hero.getHeight())/2);
							anim_explode.stop();
							anim_explode.start();
							if(t!=0) {
								findViewById(R.id.btn_play).setVisibility(View.GONE);
								if(!sp.getBoolean("mute", false)&&isForeground) {
									sndpool.play(snd_explode,1,1,0,0,1.0f);
									sndpool.play(snd_game_over,1,1,0,0,1);
								}
								((TextView)findViewById(R.id.mess)).setText(R.string.game_over);
								findViewById(R.id.mess).setVisibility(View.VISIBLE);
								if(show_admob_interstitial) {
									add_admob_interstitial();
								}
								h.removeCallbacks(TIMER);
								h.postDelayed(STOP,3000);
							}
						}
					}
				}
				// The HUD, ground overlays, controls and message are restacked above the sprites
				// every frame, because the row loop keeps moving sprites forward.
				findViewById(R.id.score).bringToFront();
				findViewById(R.id.ground_over0).bringToFront();
				findViewById(R.id.ground_over1).bringToFront();
				findViewById(R.id.txt_score).bringToFront();
				findViewById(R.id.txt_time).bringToFront();
				findViewById(R.id.txt_rockets).bringToFront();
				findViewById(R.id.controls).bringToFront();
				findViewById(R.id.btn_play).bringToFront();
				findViewById(R.id.mess).bringToFront();
			}
			h.postDelayed(MOVE, 10);
		}
	};
	/**
	 * Counts down once a second; while paused it only reposts itself. At zero it hides the pause
	 * toggle, shows the time-up message, schedules STOP after 3 s and requests an interstitial.
	 * The early return keeps it from reposting.
	 */
	Runnable TIMER=new Runnable() {
		public void run() {
			if(!game_paused) {
				t--;
				((TextView)findViewById(R.id.txt_time)).setText(getString(R.string.time)+" "+t);
				if(t==0) {
					h.removeCallbacks(TIMER);
					findViewById(R.id.btn_play).setVisibility(View.GONE);
					((TextView)findViewById(R.id.mess)).setText(R.string.time_up);
					findViewById(R.id.mess).setVisibility(View.VISIBLE);
					if(!sp.getBoolean("mute", false)&&isForeground) {
						sndpool.play(snd_time_up,1,1,0,0,1);
					}
					h.postDelayed(STOP,3000);
					if(show_admob_interstitial) {
						add_admob_interstitial();
					}
					return;
				}
			}
			h.postDelayed(TIMER, 1000);
		}
	};
	/**
	 * Ends the round: it switches to the result screen and stops MOVE, freezing the sprites. The
	 * stored best is replaced only by a larger score. The stored best, not this round's score, is
	 * what the leaderboard receives.
	 */
	Runnable STOP=new Runnable() {
		public void run() {
			count++;
			show_section(R.id.result);
			h.removeCallbacks(MOVE);
			if(score>sp.getInt("score", 0)) {
				ed.putInt("score", score);
				ed.commit();
			}
			((TextView)findViewById(R.id.txt_result)).setText(getString(R.string.score)+" "+score);
			((TextView)findViewById(R.id.txt_high_result)).setText(getString(R.string.high_score)+" "+sp.getInt("score", 0));
			if(getApiClient().isConnected()) {
				Games.Leaderboards.submitScore(getApiClient(),getString(R.string.leaderboard_id),sp.getInt("score",0));
			}
			if(!sp.getBoolean("mute", false)&&isForeground) {
				sndpool.play(snd_result,1,1,0,0,1);
			}
		}
	};
	/**
	 * Click handler for the menu, result and game buttons, dispatched by view id.
	 */
	public void onClick(View view) {
		switch(view.getId()) {
		// The sign button toggles: when connected it signs out and reuses onSignInFailed to reset
		// the label; otherwise it starts an interactive sign-in.
		case R.id.btn_sign:
			if(getApiClient().isConnected()) {
				signOut();
				onSignInFailed();
			} else {
				beginUserInitiatedSignIn();
			}
			break;
		case R.id.btn_leaderboard:
			// The flag makes onSignInSucceeded open the leaderboard, now if already connected, or
			// later when the sign-in started here completes.
			show_leaderboard=true;
			if(getApiClient().isConnected()) {
				onSignInSucceeded();
			} else {
				beginUserInitiatedSignIn();
			}
			break;
		case R.id.btn_sound:
			// Flips the stored mute flag, sets the music volume to match and relabels the button.
			// Effects read the flag at play time, so they follow at once.
			if(sp.getBoolean("mute", false)) {
				ed.putBoolean("mute",false);
				mp.setVolume(0.2f,0.2f);
				((Button)findViewById(R.id.btn_sound)).setText(getString(R.string.btn_mute));
			} else {
				ed.putBoolean("mute",true);
				mp.setVolume(0,0);
				((Button)findViewById(R.id.btn_sound)).setText(getString(R.string.btn_sound));
			}
			ed.commit();
			break;
		case R.id.btn_start:
		case R.id.btn_start2:
			START();
			break;
		case R.id.btn_exit: {
			finish();
			break;
		}
		case R.id.btn_home:
			show_section(R.id.main);
			break;
		// Pause toggle: checked means running.
		case R.id.btn_play:
			if(((ToggleButton)view).isChecked()) {
				game_paused=false;
			} else {
				game_paused=true;
			}
			break;
		}
	}
	/**
	 * Back from the menu leaves the activity and from the result screen returns to the menu. From
	 * a round it returns to the menu and cancels all three runnables, so the round stops.
	 */
	@Override
	public void onBackPressed() {
		switch(current_section) {
		case R.id.main:
			super.onBackPressed();
			break;
		case R.id.result:
			show_section(R.id.main);
			break;
		case R.id.game:
			show_section(R.id.main);
			h.removeCallbacks(MOVE);
			h.removeCallbacks(STOP);
			h.removeCallbacks(TIMER);
			break;
		}
	}
	/**
	 * Makes exactly one of the three sections visible and records which one.
	 */
	void show_section(int id) {
		current_section=id;
		findViewById(R.id.main).setVisibility(View.GONE);
		findViewById(R.id.game).setVisibility(View.GONE);
		findViewById(R.id.result).setVisibility(View.GONE);
		findViewById(current_section).setVisibility(View.VISIBLE);
	}
	/**
	 * The runnables are removed before the players are released, so no queued frame plays sounds
	 * on the released pool.
	 */
	@Override
	protected void onDestroy() {
		h.removeCallbacks(MOVE);
		h.removeCallbacks(STOP);
		h.removeCallbacks(TIMER);
		mp.release();
		sndpool.release();
		if(adMob_smart!=null) {
			adMob_smart.destroy();
		}
		super.onDestroy();
	}
	/**
	 * Background music is silenced while the activity is paused; onResume restores it only when
	 * not muted.
	 */
	@Override
	protected void onPause() {
		isForeground=false;
		mp.setVolume(0,0);
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		isForeground=true;
		if(!sp.getBoolean("mute", false)&&isForeground) {
			mp.setVolume(0.2f,0.2f);
		}
	}
	/**
	 * Dp values are scaled by the screen's longer side over 540, not by display density. On a
	 * 1920×1080 screen the factor is 1920/540 ≈ 3.56, so 24 dp becomes about 85 px.
	 */
	float DpToPx(float dp) {
		return dp*Math.max(getResources().getDisplayMetrics().widthPixels,getResources().getDisplayMetrics().heightPixels)/540;
	}
	/**
	 * Requests sticky immersive full screen, hiding the status and navigation bars; below KitKat
	 * it does nothing.
	 */
	@TargetApi(Build.VERSION_CODES.KITKAT)
	void hide_navigation_bar() {
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
			getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE|View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN|View.SYSTEM_UI_FLAG_HIDE_NAVIGATION|View.SYSTEM_UI_FLAG_FULLSCREEN|View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
		}
	}
	/**
	 * Immersive mode is reapplied each time the window regains focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			hide_navigation_bar();
		}
	}
	/**
	 * Resets the sign button's label and drops any pending leaderboard request.
	 */
	@Override
	public void onSignInFailed() {
		((Button)findViewById(R.id.btn_sign)).setText(getString(R.string.btn_sign_in));
		show_leaderboard=false;
	}
	/**
	 * Relabels the button. If the leaderboard was requested, it submits the stored best and opens
	 * the leaderboard with request code 9999. It then loads the player's leaderboard score. When
	 * the result is non-null, has status code 0 and holds a score, a service score above the
	 * stored best replaces it locally.
	 */
	@Override
	public void onSignInSucceeded() {
		((Button)findViewById(R.id.btn_sign)).setText(getString(R.string.btn_sign_out));
		if(show_leaderboard) {
			Games.Leaderboards.submitScore(getApiClient(),getString(R.string.leaderboard_id),sp.getInt("score",0));
			startActivityForResult(Games.Leaderboards.getLeaderboardIntent(getApiClient(),getString(R.string.leaderboard_id)), 9999);
		}
		Games.Leaderboards.loadCurrentPlayerLeaderboardScore(getApiClient(),getString(R.string.leaderboard_id),2,0).setResultCallback(new ResultCallback<Leaderboards.LoadPlayerScoreResult>() {
			@Override
			public void onResult(Leaderboards.LoadPlayerScoreResult result) {
				if(result!=null) {
					if(result.getStatus().getStatusCode()==0) {
						if(result.getScore()!=null) {
							if((int)result.getScore().getRawScore()>sp.getInt("score",0)) {
								ed.putInt("score",(int)result.getScore().getRawScore());
								ed.commit();
							}
						}
					}
				}
			}
		});
		show_leaderboard=false;
	}
	/**
	 * Adds a smart banner to the admob container and loads it only when a network is active at
	 * startup; otherwise adMob_smart stays null, which onDestroy checks.
	 */
	void add_admob_smart() {
		ConnectivityManager conMgr=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMgr.getActiveNetworkInfo()!=null) {
			adMob_smart=new AdView(this);
			adMob_smart.setAdUnitId(getString(R.string.adMob_smart));
			adMob_smart.setAdSize(AdSize.SMART_BANNER);
			((ViewGroup)findViewById(R.id.admob)).addView(adMob_smart);
			adMob_smart.loadAd(new AdRequest.Builder().build());
		}
	}
	/**
	 * Creates a new interstitial on each call and shows it as soon as it finishes loading; nothing
	 * happens when no network is active.
	 */
	void add_admob_interstitial() {
		ConnectivityManager conMgr=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		if(conMgr.getActiveNetworkInfo()!=null) {
			adMob_interstitial=new InterstitialAd(this);
			adMob_interstitial.setAdUnitId(getString(R.string.adMob_interstitial));
			adMob_interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					adMob_interstitial.show();
				}
			});
			adMob_interstitial.loadAd(new AdRequest.Builder().build());
		}
	}
}
