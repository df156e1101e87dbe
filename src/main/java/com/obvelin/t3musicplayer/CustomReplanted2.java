/*
 * Runs the music player screen: a drawer-driven list area whose fragments are swapped in, a bottom
 * mini-player bar, and a full-screen player with a seek bar, play-order button, visualizer and
 * song popup. User actions from taps, swipes, shakes and the popup all end in setSongToPlayer,
 * which reads the static play_position and status, shows the song and sends a command Intent to
 * the MainDisinfestationsEdited service. The service's static stream and state are read directly
 * here to drive the seek bar, the button icons and the visualizer renderers.
 * primarySeekBarProgressUpdater re-posts itself on a Handler while playback runs, and it also
 * chooses the next song when a track ends. Lifecycle callbacks register and unregister the
 * accelerometer and tell the service whether to show its notification.
 */
package com.obvelin.t3musicplayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.obvelin.t3musicplayer.utils.TunnelPlayerWorkaround;
import com.obvelin.t3musicplayer.visualizer.FragmentByworkClass;
import com.obvelin.t3musicplayer.visualizer.renderer.CircleRenderer;
import com.obvelin.t3musicplayer.visualizer.renderer.CircleBarRenderer;
import com.obvelin.t3musicplayer.visualizer.renderer.LineRenderer;
import com.obvelin.t3musicplayer.visualizer.renderer.BarGraphRenderer;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

/**
 * Hosts the player UI and is at once the drawer callback, the click listener for every player
 * control, the accelerometer listener for shake gestures and the search query listener for the
 * toolbar search box.
 */
public class CustomReplanted2 extends ActionBarActivity implements
        NavigationDrawerCallbacks, View.OnClickListener,
		SensorEventListener,SearchView.OnQueryTextListener {

	private Sensor mAccelerometer;
	private SensorManager mSensorManager;
	/**
	 * Previous accelerometer reading; each event is compared against it to find the change on each
	 * axis.
	 */
	private float mLastX, mLastY, mLastZ;
	/**
	 * False until the first sensor event stores a baseline, so that event triggers no gesture.
	 */
	private boolean mInitialized;
	/**
	 * Axis changes below this many units are treated as zero in onSensorChanged.
	 */
	private final float NOISE = (float) 2.0;

	/**
	 * Static handle to the latest instance, set in initializeView; setSongDataToPlayer and
	 * playPuaseAudio use it to load images and start the service.
	 */
	static CustomReplanted2 context;
	ImageView playerSkin, playerSkinBg;

	RelativeLayout reltiveFullPlayer;
	/**
	 * Static index into PlayerUtils.PLAY_LIST of the current song, shared across instances; code
	 * checks it against -1 and the list size before reading the list.
	 */
	static int play_position;

	ImageView imgSongAlbumArtBottom, imgpreviousBottom, imgPlayBottom,
			imgNextBottom;
	ImageView imgPlayFullplayer, imgSkinPlayerSetting, imgPlaylist;
	ImageView imgpreviousFullplayer, imgPlayOrder, imgNextFullplayer;
    ImageView ImgFadePlayButton;
	TextView txtSongArtistBottom, txtSongTitleBottom, txtSongArtistPlayer;

	TextView txtSongTitlePlayer, txtStartTime, txtEndTime, txtSwipText;
	SeekBar seekbarProgress;
	/**
	 * Runs the seek bar updater; notification holds the Runnable currently queued on it, so it can
	 * be removed before a new one is posted and in onDestroy.
	 */
	Handler handler = new Handler();
	Runnable notification;
	private FragmentByworkClass mVisualizerView;
	private MediaPlayer mSilentPlayer;
	RelativeLayout relBottomPlayerBar;
	/**
	 * Values for status; playPuaseAudio chooses the service command by comparing status with these
	 * strings.
	 */
	String NEXT = "next", PREVIOUS = "previous", SPECIFIC = "specific";
	String PLAY_PAUSE = "play_pause", PLAY_STOP = "play_stop";
	/**
	 * Static last requested action, written by the play, next, previous and specific paths just
	 * before setSongToPlayer runs.
	 */
	static String status = "";
	PopupWindow popupWindowSongs;
	LinearLayout linearAdsBanner;
	DrawerLayout drawerLayout;
	
	/**
	 * Length of the current track in milliseconds; it is read from the stream only while it is
	 * zero or less, and the seek bar math depends on it.
	 */
	int mediaFileLengthInMilliseconds;
	private NavigationDrawerFragment mNavigationDrawerFragment;
	/**
	 * Static so that other classes can reach the toolbar; showFullPlayer and hideFullPlayer hide
	 * and show it.
	 */
	public static Toolbar mToolbar;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Must run before setContentView, because window features cannot be requested after
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.v_weevilly);
		// On first run no skin path is stored, so the bundled skin images are copied out and the
		// first one becomes the default.
		if (PlayerUtils.getSkinPathToPref(this) == null) {
			storeSkinBackgroundToSD();
		}

		mToolbar = (Toolbar) findViewById(R.id.v_podzolize);
		setSupportActionBar(mToolbar);
		getSupportActionBar().setDisplayShowHomeEnabled(true);

		// Views must be looked up before setListenerToView attaches listeners, or those calls
		// would hit null fields.
		initializeView();
		setListenerToView();
		// The drawer fragment is looked up through the platform FragmentManager, not the support
		// one that holds the content fragments.
		mNavigationDrawerFragment = (NavigationDrawerFragment) getFragmentManager()
				.findFragmentById(R.id.view_rapturous);

		mNavigationDrawerFragment.setup(R.id.view_rapturous, drawerLayout, mToolbar);
		// Only the release of the thumb seeks; progress changes during a drag are ignored, so the
		// stream is not repositioned on every step.
		seekbarProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				System.out.println("onStopTrackingTouch:"+seekBar.getProgress());
				// Progress is a percentage of the stored length; for a 245000 ms track and
				// progress 40 this gives (245000 / 100) * 40 = 98000 ms.
				int playPositionInMillisecconds = (mediaFileLengthInMilliseconds / 100) * seekBar.getProgress();
				if(MainDisinfestationsEdited.stream!=null){
				MainDisinfestationsEdited.stream.seekTo(playPositionInMillisecconds);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
			}
		});
		// changeFragment may do nothing on this call while the storage permission is missing;
		// onRequestPermissionsResult then shows the songs once it is granted.
		try {
			changeFragment(0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		// Swiping left on the full player plays the next song and swiping right the previous one;
		// both show the song title briefly through txtSwipText, and top and bottom swipes are
		// consumed with no action.
		reltiveFullPlayer.setOnTouchListener(new OnSwipeTouchListener() {
			@Override
			public boolean onSwipeTop() {
				return true;
			}

			@Override
			public boolean onSwipeRight() {
				playPrevious();
				final Animation animationFadeIn = AnimationUtils.loadAnimation(CustomReplanted2.this, R.anim.fadein);
				final Animation animationFadeOut = AnimationUtils.loadAnimation(CustomReplanted2.this, R.anim.fadeout);
				txtSwipText.setAnimation(animationFadeIn);
				txtSwipText.setVisibility(View.VISIBLE);
				animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// When the fade-in ends, the text is hidden and given the fade-out
						// animation.
						txtSwipText.setAnimation(animationFadeOut);
						txtSwipText.setVisibility(View.GONE);
					}
				});
				return true;
			}

			@Override
			public boolean onSwipeLeft() {
				playNext();
				final Animation animationFadeIn = AnimationUtils.loadAnimation(CustomReplanted2.this, R.anim.fadein);
				final Animation  animationFadeOut= AnimationUtils.loadAnimation(CustomReplanted2.this, R.anim.fadeout);
                txtSwipText.setAnimation(animationFadeIn);
                txtSwipText.setVisibility(View.VISIBLE);
                animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						txtSwipText.setAnimation(animationFadeOut);
						txtSwipText.setVisibility(View.GONE);
					}
				});
				return true;
			}

			@Override
			public boolean onSwipeBottom() {
				return true;
			}
		});
		// Banner ads are attached last, after the layout and drawer are ready.
		addBannnerAds();

	}

	@Override
	protected void onResume() {
		// Registration here is paired with unregisterListener in onPause, so no shake events
		// arrive while the screen is paused.
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_NORMAL);

		try {
			// With the screen visible again, the service is told to refresh its notification with
			// the showing flag cleared.
			MainDisinfestationsEdited.mShowingNotification = false;
			Intent in = new Intent(this, MainDisinfestationsEdited.class);
			in.putExtra("cmd", MainDisinfestationsEdited.ACTION_UPDATE_NOTIFICATION);
			startService(in);
		} catch (Exception e) {
			e.printStackTrace();
			super.onResume();
		}

		super.onResume();
	}

	/**
	 * All controls route to the single onClick, which dispatches on the view id.
	 */
	private void setListenerToView() {
		relBottomPlayerBar.setOnClickListener(this);
		imgpreviousBottom.setOnClickListener(this);
		imgpreviousFullplayer.setOnClickListener(this);
		imgPlayBottom.setOnClickListener(this);
		imgPlayFullplayer.setOnClickListener(this);
		imgNextBottom.setOnClickListener(this);
		imgNextFullplayer.setOnClickListener(this);
		imgPlayOrder.setOnClickListener(this);
		imgPlaylist.setOnClickListener(this);
		imgSkinPlayerSetting.setOnClickListener(this);
	}

	/**
	 * Finds the views, starts the accelerometer, loads the skin, and restores the play-order icon
	 * and current song from the static player state.
	 */
	void initializeView() {
		drawerLayout=(DrawerLayout)findViewById(R.id.m_corkscrewed);
		// The static context must be set before setSongDataToPlayer is used below, since it loads
		// album art through it.
		context = this;
		linearAdsBanner=(LinearLayout)findViewById(R.id.my_primsie);
		mInitialized = false;
		mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mSensorManager.registerListener(this, mAccelerometer,SensorManager.SENSOR_DELAY_NORMAL);
		playerSkinBg = (ImageView) findViewById(R.id.v_asininities);
		// playerSkinBg has to be found before loadPlayerSkin draws into it.
		loadPlayerSkin();
		initializeBottomBar();
		initializeFullPlayerView();

		// The icon reflects the shared play mode, so it persists when the activity is recreated;
		// an unknown mode leaves the layout default.
		if (PlayerUtils.repeateActiveState == PlayerUtils.SHUFFLE) {
			imgPlayOrder.setImageResource(R.drawable.shuffle);
		} else if (PlayerUtils.repeateActiveState == PlayerUtils.ORDER) {
			imgPlayOrder.setImageResource(R.drawable.order);
		} else if (PlayerUtils.repeateActiveState == PlayerUtils.SINGLECYCLE) {
			imgPlayOrder.setImageResource(R.drawable.singlecycle);
		} else if (PlayerUtils.repeateActiveState == PlayerUtils.LISTCYCLE) {
			imgPlayOrder.setImageResource(R.drawable.list_cycle);
		}

		// Restores the title, artist and art only when play_position points inside the current
		// play list.
		if (play_position != -1 && PlayerUtils.PLAY_LIST != null&& play_position < PlayerUtils.PLAY_LIST.size()) {
			setSongDataToPlayer(PlayerUtils.PLAY_LIST.get(play_position));
			if (MainDisinfestationsEdited.stream != null && MainDisinfestationsEdited.stream.isPlaying()) {
				toggleButtons(imgPlayBottom, MainDisinfestationsEdited.STOP);
				toggleButtons(imgPlayFullplayer, MainDisinfestationsEdited.STOP);
				try {
					// Restarts the seek bar update loop for a song that is already playing.
					primarySeekBarProgressUpdater();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// mVisualizerView is assigned only in init(), so while it is null none of these
				// renderer branches do anything.
				if (PlayerUtils.visulaizerPosition == 0) {
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addBarGraphRenderers();
					}
				} else if (PlayerUtils.visulaizerPosition == 1) {
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addCircleRenderer();
					}
				} else if (PlayerUtils.visulaizerPosition == 2) {
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addCircleBarRenderer();
					}
				} else if (PlayerUtils.visulaizerPosition == 3) {
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addLineRenderer();
					}
				} else if (PlayerUtils.visulaizerPosition == 4) {
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addBarGraphRenderers();
						addLineRenderer();
						addCircleRenderer();
						addCircleBarRenderer();
					}
				}
			}
		}
	}

	/**
	 * Draws the stored skin image into the background view; nothing is loaded when no path or an
	 * empty path is stored.
	 */
	void loadPlayerSkin() {
		if (PlayerUtils.getSkinPathToPref(this) != null
				&& !PlayerUtils.getSkinPathToPref(this)
						.equals("")) {
			Picasso.with(this).load(new File(PlayerUtils.getSkinPathToPref(this))).into(playerSkinBg);
		}
	}

	/**
	 * Looks up the mini-player bar views at the bottom of the screen.
	 */
	void initializeBottomBar() {
		relBottomPlayerBar = (RelativeLayout) findViewById(R.id.v_pentlandite);
		imgSongAlbumArtBottom = (ImageView) findViewById(R.id.custom_muggings);
		txtSongTitleBottom = (TextView) findViewById(R.id.custom_linn);
		txtSongArtistBottom = (TextView) findViewById(R.id.m_crocodilian);
		imgpreviousBottom = (ImageView) findViewById(R.id.my_phatically);
		imgPlayBottom = (ImageView) findViewById(R.id.m_bluehead);
		imgNextBottom = (ImageView) findViewById(R.id.v_sparest);
	}

	/**
	 * Looks up the full-screen player views and loads the stored skin into the player skin image.
	 */
	void initializeFullPlayerView() {
		reltiveFullPlayer = (RelativeLayout) findViewById(R.id.my_completeness);
		playerSkin = (ImageView) findViewById(R.id.custom_uphoarded);
		txtSongTitlePlayer = (TextView) findViewById(R.id.v_prejudge);
		txtSongArtistPlayer = (TextView) findViewById(R.id.view_modernised);
		imgSkinPlayerSetting = (ImageView) findViewById(R.id.m_limbic);
		seekbarProgress = (SeekBar) findViewById(R.id.v_cephalometries);
		txtStartTime = (TextView) findViewById(R.id.my_decennium);
		txtEndTime = (TextView) findViewById(R.id.view_capture);
		imgPlayOrder = (ImageView) findViewById(R.id.v_irk);
		imgpreviousFullplayer = (ImageView) findViewById(R.id.my_outwears);
		imgPlayFullplayer = (ImageView) findViewById(R.id.my_priapisms);
		imgNextFullplayer = (ImageView) findViewById(R.id.custom_ladyfishes);
		imgPlaylist = (ImageView) findViewById(R.id.view_hadst);
        txtSwipText=(TextView)findViewById(R.id.view_advisements);

        ImgFadePlayButton=(ImageView)findViewById(R.id.custom_televangelisms);

		// The selected state lets these text views scroll long text when the layout sets marquee
		// ellipsizing.
		txtSongTitlePlayer.setSelected(true);
		txtSongArtistPlayer.setSelected(true);
		txtSongTitleBottom.setSelected(true);
		txtSongArtistBottom.setSelected(true);

		if (PlayerUtils.getSkinPathToPref(this) != null
				&& !PlayerUtils.getSkinPathToPref(this)
						.equals("")) {
			Picasso.with(this).load(new File(PlayerUtils.getSkinPathToPref(this))).into(playerSkin);
		}
	}

	/**
	 * Returns true when external storage can be read; otherwise it asks for the permission and
	 * returns false, so the caller does nothing until the result arrives.
	 */
	private boolean checkPermissions() {
		ArrayList<String> permissions = new ArrayList<String>();
		boolean flagPermission = false;
		if (ActivityCompat.checkSelfPermission(this,android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
			if (Build.VERSION.SDK_INT >= 16) {
				permissions.add(android.Manifest.permission.READ_EXTERNAL_STORAGE);
			}
			flagPermission = true;
		}
		if (flagPermission) {
			// Request code 1 is the one onRequestPermissionsResult checks.
			ActivityCompat.requestPermissions(this,permissions.toArray(new String[0]),1);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Once storage access is granted, the song list is shown; a denial leaves the content area as
	 * it is.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 1 && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			changeFragment(0);
		}
	}

	/**
	 * Swaps the content fragment or starts an external action for a drawer position, updates the
	 * ad counter and sets the toolbar title; nothing happens when the storage permission is
	 * missing.
	 */
	public void changeFragment(int position) {
		if (checkPermissions()) {
			String header="";
			FragmentManager fragmentManager = getSupportFragmentManager();
			// Any fragments pushed on the back stack are dropped so that the new top-level
			// fragment starts clean.
			clearBackstate();

			// A counter kept in private preferences decides when a full-screen ad is loaded.
			SharedPreferences pref = getSharedPreferences("my_counter", Context.MODE_PRIVATE);
			SharedPreferences.Editor edit = pref.edit();
			int counter = pref.getInt("count_ads", 0);

			// The counter counts up on each call; for example, after eight calls it holds 8, so
			// the ninth call resets it to 0 and loads an ad, which puts one ad load on every ninth
			// call, except when position 5 is chosen.
			if (counter != 0&&counter % 8 == 0) {
				edit.putInt("count_ads", 0);
				edit.commit();
				if (position != 5) {
					try {
						loadFullScreenAds();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				counter++;
				edit.putInt("count_ads", counter);
				edit.commit();
			}

			// Remembered so that onBackPressed knows which list the user opened from the drawer.
			drawerposition = position;

			// Positions 0 to 6 replace the fragment in the content container with a tag; positions
			// outside 0 to 9 change nothing but clear the title, since header stays empty.
			switch (position) {
				case 0:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_beadle));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new SongListFragment(),"SongListFragment").commit();
					break;
				case 1:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_tabooed));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new ArtistListFragment(),"ArtistListFragment").commit();
					break;
				case 2:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_pinched));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new AlbumListFragment(),"AlbumListFragment").commit();
					break;
				case 3:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_devilkins));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new FolderListFragment(),"FolderListFragment").commit();
					break;
				case 4:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_ganef));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new PlaylistListFragment(),"PlaylistListFragment").commit();
					break;
				case 5:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_predictability));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new SkinsFragment(),"SkinsFragment").commit();
					break;
				case 6:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_axolotl));
					fragmentManager.beginTransaction().replace(R.id.custom_rabat, new PlayerSettingsFragment(),"PlayerSettingsFragment").commit();
					break;
				// This opens the store page in an outside viewer; header stays empty, so the
				// toolbar title is cleared.
				case 7:
					Intent inMoreapp = new Intent("android.intent.action.VIEW",Uri.parse("https://play.google.com/store/apps/developer?id=Sample+Studio"));
					startActivity(inMoreapp);
					break;
				case 8:
					header = StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_rationalizers));
					// Opens the store listing of this app's own package.
					Intent rateus = new Intent("android.intent.action.VIEW",Uri.parse("market://details?id="+ getPackageName()));
					startActivity(rateus);
					break;
				// Closes the activity.
				case 9:
					finish();
					break;
			}
			setToolBarText(header);
		}
	}

	/**
	 * The toolbar is static, so the title is set only when it exists.
	 */
	public void setToolBarText(String header) {
		if (mToolbar != null) {
			mToolbar.setTitle(header);
		}

	}

	/**
	 * Builds a new interstitial each time, starts its load, and shows it as soon as onAdLoaded
	 * fires.
	 */
	void loadFullScreenAds() throws Exception {
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_crystallization)));
		AdRequest adRequest1 = new AdRequest.Builder().build();
		mInterstitialAd.loadAd(adRequest1);

		mInterstitialAd.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				displayInterstitial();
			}
		});
	}

	/**
	 * Drawer taps go through changeFragment; any exception is printed, so a bad selection does not
	 * close the screen.
	 */
	@Override
	public void onNavigationDrawerItemSelected(int position) {
		try {
			changeFragment(position);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * popBackStack is asynchronous, so the entry count does not drop inside the loop and one pop
	 * is queued for each entry present at the start.
	 */
	public void clearBackstate() {
		try {
			FragmentManager fm = getSupportFragmentManager();
			for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
				fm.popBackStack();
			}
		}
		catch (Exception e){
			e.printStackTrace();
		}
	}
	/**
	 * Last position passed to changeFragment; SongListFragment and AlbumListFragment use it in
	 * onBackPressed to tell if they were opened from the drawer.
	 */
	int drawerposition;
	/**
	 * Back first closes the full player; otherwise it walks the drill-down lists up one level, and
	 * on a top-level list it lets the activity close.
	 */
	@Override
	public void onBackPressed() {
		System.out.println("Back stack Entry count "+ getSupportFragmentManager().getBackStackEntryCount());
		// With an empty back stack the hierarchy is rebuilt by hand from the fragment now shown.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
				hideFullPlayer();
			} else {
						Fragment f = getSupportFragmentManager().findFragmentById(R.id.custom_rabat);

						// SongListFragment that was not opened from drawer position 0 goes back to
						// AlbumListFragment. AlbumListFragment not opened from position 2 goes back to
						// ArtistListFragment.
						if (f instanceof SongListFragment&&drawerposition!=0) {
							getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out).replace(R.id.custom_rabat,new AlbumListFragment(),"AlbumListFragment").commit();

						}else if (f instanceof AlbumListFragment&&drawerposition!=2) {
							getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out).replace(R.id.custom_rabat,new ArtistListFragment(),"ArtistListFragment").commit();

						}else if (f instanceof FolderSongsFragment) {
							getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out).replace(R.id.custom_rabat,new FolderListFragment(),"FolderListFragment").commit();

						} else if (f instanceof PlaylistSongsFragment) {
							getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out).replace(R.id.custom_rabat,new PlaylistListFragment(),"PlaylistListFragment").commit();

						} else if (f instanceof AddSongsFragment) {
							 // Returning from adding songs rebuilds the playlist's song list with
							 // the stored PlayerUtils.playlistID as its argument.
							 PlaylistSongsFragment frag=new PlaylistSongsFragment();
							 Bundle b=new Bundle();
							 b.putInt("playlistid", PlayerUtils.playlistID);
							 frag.setArguments(b);
							 getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.back_slide_in, R.anim.back_slide_out).replace(R.id.custom_rabat,frag,"PlaylistSongsFragment").commit();
						}else if(MainDisinfestationsEdited.stream!=null&&MainDisinfestationsEdited.stream.isPlaying()){
							try {
								MainDisinfestationsEdited.mShowingNotification = true;
								Intent in = new Intent(this, MainDisinfestationsEdited.class);
								in.putExtra("cmd",MainDisinfestationsEdited.ACTION_UPDATE_NOTIFICATION);
								startService(in);
							}
							catch (Exception e){
								e.printStackTrace();
							}
							super.onBackPressed();	
						}else{
							super.onBackPressed();	
						}
					
			}
		}else{
			// With entries on the back stack, the full player still closes first before any entry
			// is popped.
			if (reltiveFullPlayer.getVisibility() == View.VISIBLE) {
				hideFullPlayer();
			}
			else{
				getSupportFragmentManager().popBackStack();
			}
		}

	}
	/**
	 * Leaving the screen while music plays asks the service to show its notification, the
	 * counterpart of the request in onResume.
	 */
	@Override
	protected void onStop() {
		if (MainDisinfestationsEdited.stream != null
				&& MainDisinfestationsEdited.stream.isPlaying()) {

			try {
				MainDisinfestationsEdited.mShowingNotification = true;
				Intent in = new Intent(this, MainDisinfestationsEdited.class);
				in.putExtra("cmd",
						MainDisinfestationsEdited.ACTION_UPDATE_NOTIFICATION);
				startService(in);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		super.onStop();
	}

	/**
	 * Copies six skin images from assets/skin into PlayerUtils.SKIN_BG_PATH, skipping files that
	 * already exist, then stores the path of one.png as the chosen skin.
	 */
	void storeSkinBackgroundToSD() {
		String[] fileName = { "one.png", "two.png", "three.png", "four.png",
				"five.png", "six.png" };
		// The loop bound matches the six names in fileName.
		for (int i = 0; i < 6; i++) {
			File dir = new File(PlayerUtils.SKIN_BG_PATH);
			// The folder is created on demand so the FileOutputStream can open the file.
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File file = new File(dir, fileName[i]);
			if (!file.exists()) {
				try {
					FileOutputStream fOut = new FileOutputStream(file);
					Bitmap bmp = getBitmapFromAsset("skin/" + fileName[i]);
					// PNG is lossless, so the quality value 85 has no effect on the output.
					bmp.compress(Bitmap.CompressFormat.PNG, 85, fOut);
					fOut.flush();
					fOut.close();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

		}
		PlayerUtils.setSkinPathToPref(this,PlayerUtils.SKIN_BG_PATH + "one.png");
	}

	/**
	 * Decodes an image from the app assets; it returns null when the file cannot be opened.
	 */
	public Bitmap getBitmapFromAsset(String filePath) {
		AssetManager assetManager = getAssets();

		Bitmap bitmap = null;
		try {
			InputStream istr = assetManager.open(filePath);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
		}

		return bitmap;
	}

	/**
	 * Dispatches every player control by view id; most branches start an action and then flash an
	 * icon in ImgFadePlayButton with the fade-in and fade-out animations.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Tapping the bottom bar reloads the skin image and opens the full player.
		case R.id.v_pentlandite:
			if (PlayerUtils.getSkinPathToPref(this) != null&& !PlayerUtils.getSkinPathToPref(this).equals("")) {
				Picasso.with(this).load(new File(PlayerUtils.getSkinPathToPref(this))).into(playerSkin);
			}
			showFullPlayer();
			break;
		// The bottom-bar and full-player previous buttons share this branch.
		case R.id.my_phatically:
		case R.id.my_outwears:
			playPrevious();

			final Animation animationFadeIn2 = AnimationUtils.loadAnimation(this, R.anim.fadein);
			final Animation animationFadeOut2 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
			ImgFadePlayButton.setImageResource(R.drawable.previous_default);
			ImgFadePlayButton.setAnimation(animationFadeIn2);
			ImgFadePlayButton.setVisibility(View.VISIBLE);
			animationFadeIn2.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					ImgFadePlayButton.setAnimation(animationFadeOut2);
					ImgFadePlayButton.setVisibility(View.GONE);
				}
			});
			break;
		// Both play buttons share this branch; play or pause depends on whether the service's
		// current song is the one at play_position.
		case R.id.m_bluehead:
		case R.id.my_priapisms:
			// Same song already loaded in the service means pause; anything else, including an
			// invalid index, means play from a stop.
			if(PlayerUtils.PLAY_LIST!=null&&play_position>=0&&play_position<=PlayerUtils.PLAY_LIST.size()-1){
				if (MainDisinfestationsEdited.stream != null&&MainDisinfestationsEdited.sItem!=null&&MainDisinfestationsEdited.sItem.getSongId()==PlayerUtils.PLAY_LIST.get(play_position).getSongId()) {
					status = PLAY_PAUSE;
				} else {
					status = PLAY_STOP;
				}
			}else{
				status = PLAY_STOP;
			}
			setSongToPlayer();
			// The flashed icon follows the stream state read right after the command Intent is
			// sent.
			if (MainDisinfestationsEdited.stream != null && MainDisinfestationsEdited.stream.isPlaying()) {
                final Animation animationFadeIn3 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation animationFadeOut3 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.play_default);
                ImgFadePlayButton.setAnimation(animationFadeIn3);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animationFadeIn3.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut3);
                        ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
			} else {

                final Animation animationFadeIn4 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation animationFadeOut4 = AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.pause_default);
                ImgFadePlayButton.setAnimation(animationFadeIn4);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
				animationFadeIn4.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
						ImgFadePlayButton.setAnimation(animationFadeOut4);
						ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
			}
			break;
		// Both next buttons share this branch.
		case R.id.v_sparest:
		case R.id.custom_ladyfishes:
			playNext();

            final Animation animationFadeIn5 = AnimationUtils.loadAnimation(this, R.anim.fadein);
            final Animation  animationFadeOut5= AnimationUtils.loadAnimation(this, R.anim.fadeout);
            ImgFadePlayButton.setImageResource(R.drawable.next_default);
            ImgFadePlayButton.setAnimation(animationFadeIn5);
            ImgFadePlayButton.setVisibility(View.VISIBLE);
            animationFadeIn5.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
                    ImgFadePlayButton.setAnimation(animationFadeOut5);
                    ImgFadePlayButton.setVisibility(View.GONE);
				}
			});
			break;
		// The settings icon opens the visualizer chooser.
		case R.id.m_limbic:
			showVisualizerAlert();
			break;
		case R.id.v_irk:
			// Matches the raw stored mode: 0 switches to ORDER, 1 to SHUFFLE, 2 to LISTCYCLE and 3
			// to SINGLECYCLE; any other value changes nothing.
			switch (PlayerUtils.repeateActiveState) {
            case 0:
                PlayerUtils.repeateActiveState = PlayerUtils.ORDER;
                imgPlayOrder.setImageResource(R.drawable.order);
                showToast("Order");
                final Animation animationFadeIn6 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation  animationFadeOut6= AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.order);
                ImgFadePlayButton.setAnimation(animationFadeIn6);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animationFadeIn6.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut6);
                        ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
				break;

            case 1:
                PlayerUtils.repeateActiveState = PlayerUtils.SHUFFLE;
                imgPlayOrder.setImageResource(R.drawable.shuffle);
                showToast("Shuffle");

                final Animation animationFadeIn7 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation  animationFadeOut7= AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.shuffle);
                ImgFadePlayButton.setAnimation(animationFadeIn7);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animationFadeIn7.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut7);
                        ImgFadePlayButton.setVisibility(View.GONE);
					}
				});


				break;
            case 2:
                PlayerUtils.repeateActiveState = PlayerUtils.LISTCYCLE;
                imgPlayOrder.setImageResource(R.drawable.list_cycle);
                showToast("List cycle");
                final Animation animationFadeIn8 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation  animationFadeOut8= AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.list_cycle);
                ImgFadePlayButton.setAnimation(animationFadeIn8);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animationFadeIn8.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut8);
                        ImgFadePlayButton.setVisibility(View.GONE);
					}
				});
				break;
            case 3:
                PlayerUtils.repeateActiveState = PlayerUtils.SINGLECYCLE;
                imgPlayOrder.setImageResource(R.drawable.singlecycle);
                showToast("Single cycle");

                final Animation animationFadeIn9 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                final Animation  animationFadeOut9= AnimationUtils.loadAnimation(this, R.anim.fadeout);
                ImgFadePlayButton.setImageResource(R.drawable.singlecycle);
                ImgFadePlayButton.setAnimation(animationFadeIn9);
                ImgFadePlayButton.setVisibility(View.VISIBLE);
                animationFadeIn9.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					@Override
					public void onAnimationEnd(Animation animation) {
                        ImgFadePlayButton.setAnimation(animationFadeOut9);
                        ImgFadePlayButton.setVisibility(View.GONE);
					}
				});

                break;

			}
			break;
		// The field must hold the popup before it is shown, because the popup's item click
		// dismisses it through this field.
		case R.id.view_hadst:
			popupWindowSongs = popupWindowSongs();
			popupWindowSongs.showAsDropDown(v, -5, 0);
			break;
		}

	}

	/**
	 * Long toast used for the play-order changes.
	 */
	void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	/**
	 * Hides the toolbar, slides the full player in and locks the drawer; all this is skipped when
	 * the player is already visible.
	 */
	void showFullPlayer() {
		mToolbar.setVisibility(View.GONE);
		if (reltiveFullPlayer.getVisibility() != View.VISIBLE) {
			Animation slid_top = AnimationUtils.loadAnimation(this,
					R.anim.slide_in_top);
			reltiveFullPlayer.setVisibility(View.VISIBLE);
			reltiveFullPlayer.setAnimation(slid_top);
			// Locked closed so that a drawer swipe does not fight the player's swipe gestures.
			drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
			if (MainDisinfestationsEdited.stream != null && MainDisinfestationsEdited.stream.isPlaying()) {
				// Positions 0 to 4 reset the renderers and return; position 5 and any other
				// position fall through to the final clear, so no renderer draws.
				switch (PlayerUtils.visulaizerPosition) {
				case 0:
					if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addBarGraphRenderers();
					}
					return;
				case 1:
					if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addCircleRenderer();
					}
					return;
				case 2:
					if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addCircleBarRenderer();
					}
					return;
				case 3:
					if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addLineRenderer();
					}
					return;
				case 4:
					if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addBarGraphRenderers();
						addLineRenderer();
						addCircleRenderer();
						addCircleBarRenderer();
					}
					return;
				case 5:
					if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
						mVisualizerView.clearRenderers();
					}
					break;
				}

				if (mVisualizerView != null) {
					mVisualizerView.clearRenderers();
				}
			}

		}
	}

	/**
	 * Connects the toolbar search box to this activity's query listener.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.view_calamus, menu);
		MenuItem searchItem = menu.findItem(R.id.v_synagogues);
		SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
		searchView.setOnQueryTextListener(this);
		return super.onCreateOptionsMenu(menu);
	}
	/**
	 * Each keystroke is passed to the list fragment now shown; other fragments ignore the search
	 * text.
	 */
	@Override
	public boolean onQueryTextChange(String text) {

		Fragment f = getSupportFragmentManager().findFragmentById(
				R.id.custom_rabat);

		if (f instanceof SongListFragment) {
			((SongListFragment) f).setEditTextVisibility(text);
		} else if (f instanceof AlbumListFragment) {
			((AlbumListFragment) f).setEditTextVisibility(text);
		} else if (f instanceof ArtistListFragment) {
			((ArtistListFragment) f).setEditTextVisibility(text);
		} else if (f instanceof FolderSongsFragment) {
			((FolderSongsFragment) f).setEditTextVisibility(text);
		} else if (f instanceof FolderListFragment) {
			((FolderListFragment) f).setEditTextVisibility(text);
		} else if (f instanceof PlaylistListFragment) {
			((PlaylistListFragment) f).setEditTextVisibility(text);
		} else if (f instanceof PlaylistSongsFragment) {
			((PlaylistSongsFragment) f).setEditTextVisibility(text);
		}
		// Returning false leaves the default SearchView handling in place.
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String arg0) {
		return false;
	}
	/**
	 * Reverses showFullPlayer: it shows the toolbar, slides the player out, unlocks the drawer and
	 * closes the song popup if it is open.
	 */
	void hideFullPlayer() {

		mToolbar.setVisibility(View.VISIBLE);

		Animation slid_bottom = AnimationUtils.loadAnimation(this,
				R.anim.slide_out_bottom);
		reltiveFullPlayer.setVisibility(View.GONE);
		reltiveFullPlayer.setAnimation(slid_bottom);
		drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
		if (popupWindowSongs != null && popupWindowSongs.isShowing()) {
			popupWindowSongs.dismiss();
		}

	}

	/**
	 * Updates the time labels and seek bar from the service stream, moves on to the next song when
	 * a track ends, and keeps the update loop running.
	 */
	public void primarySeekBarProgressUpdater() throws Exception {
		if (MainDisinfestationsEdited.stream != null) {
			
			
			// The length is read once per track while the stored value is zero or less and the
			// stream is playing.
			if ( mediaFileLengthInMilliseconds <= 0 && MainDisinfestationsEdited.stream.isPlaying()) {
				mediaFileLengthInMilliseconds = MainDisinfestationsEdited.stream.getDuration();
			}
			int progUpdate = 0;
			if(MainDisinfestationsEdited.stream != null) {
				// Percentage of the track played; 98000 ms into a 245000 ms track gives 98000 /
				// 245000 * 100 = 40.
				progUpdate = (int) ((float)(MainDisinfestationsEdited.stream.getCurrentPosition()) / (float)mediaFileLengthInMilliseconds * 100f);
			}
			txtEndTime.setText(PlayerUtils.getTotleDuration(mediaFileLengthInMilliseconds));
	        txtStartTime.setText(PlayerUtils.getTotleDuration(MainDisinfestationsEdited.stream.getCurrentPosition()));

            int currentPosi=MainDisinfestationsEdited.stream.getCurrentPosition();
            // The track counts as finished once the position is within 5 ms of the stored length.
            // The repeat mode then picks what plays next: SHUFFLE picks at random, LISTCYCLE wraps
            // from the last index to 0, SINGLECYCLE plays the same song again, and ORDER plays the
            // next song until the last one.
            if(currentPosi>mediaFileLengthInMilliseconds-5){
				toggleButtons(imgPlayBottom, MainDisinfestationsEdited.PLAY);
				toggleButtons(imgPlayFullplayer,MainDisinfestationsEdited.PLAY);

                if (PlayerUtils.repeateActiveState == PlayerUtils.SHUFFLE) {
					Random random = new Random();
					// nextInt(n) + 1 yields 1 to n; with 10 songs, a result of 10 is past the last
					// index, and setSongToPlayer then moves it to 0.
					int randomNumber = random.nextInt(PlayerUtils.PLAY_LIST.size() <= 0 ? 1: PlayerUtils.PLAY_LIST.size()) + 1;
					playSpecific(randomNumber);
				}
				else if (PlayerUtils.repeateActiveState == PlayerUtils.LISTCYCLE) {
                    if(play_position == (PlayerUtils.PLAY_LIST.size()-1))
                    {
                        play_position=0;
                        playSpecific(play_position);
                    }
                    else{
                        playSpecific(play_position + 1);
                    }
				}else if (PlayerUtils.repeateActiveState == PlayerUtils.SINGLECYCLE) {
					playSpecific(play_position);
				}else if (play_position < PlayerUtils.PLAY_LIST.size() - 1) {
					playSpecific(play_position + 1);
				}
			}
			seekbarProgress.setProgress(progUpdate);
			if (MainDisinfestationsEdited.stream.isPlaying()) {
				toggleButtons(imgPlayBottom, MainDisinfestationsEdited.STOP);
				toggleButtons(imgPlayFullplayer, MainDisinfestationsEdited.STOP);
				handler.removeCallbacks(notification);
				notification = new Runnable() {
					@Override
					public void run() {
						try {
							primarySeekBarProgressUpdater();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				};
				// The updater re-posts itself every 900 ms only while the stream is playing, in place
				// of any one already queued. Once playback stops the chain ends, and only a new call
				// starts it again.
				handler.postDelayed(notification, 900);
			} else {
				// A paused stream keeps its progress and icons; any other non-playing state resets
				// the bar to 0 and shows the play icons.
				if(MainDisinfestationsEdited.mState!=MainDisinfestationsEdited.State.Paused){
					seekbarProgress.setProgress(0);
					toggleButtons(imgPlayBottom, MainDisinfestationsEdited.PLAY);
					toggleButtons(imgPlayFullplayer, MainDisinfestationsEdited.PLAY);
				}
			}
		}
	}

	/**
	 * Sets a play or pause icon on a button; null views are ignored.
	 */
	public void toggleButtons(ImageView img, String status) {
		if (img != null) {
			// Matching is by reference, so callers must pass the service's PLAY, STOP or PAUSE
			// constants themselves and not equal strings; STOP and PAUSE both show the pause icon.
			if (status == MainDisinfestationsEdited.PLAY) {
				img.setImageResource(R.drawable.play_default);
			} else if (status == MainDisinfestationsEdited.STOP) {
				img.setImageResource(R.drawable.pause_default);
			} else if (status == MainDisinfestationsEdited.PAUSE) {
				img.setImageResource(R.drawable.pause_default);
			}
		}
	}

	/**
	 * Jumps to an index with status SPECIFIC; setSongToPlayer checks the range, so an index past
	 * the end wraps to 0 except in SINGLECYCLE.
	 */
	public void playSpecific(int pos) {
		MainDisinfestationsEdited.mState = MainDisinfestationsEdited.State.Retrieving;
		status = SPECIFIC;
		play_position=pos;
		setSongToPlayer();
	}

	/**
	 * Moves play_position forward, or to a random index in SHUFFLE, and plays it; outside SHUFFLE
	 * it stops at the last song even in LISTCYCLE, where only the end-of-track path wraps.
	 */
	public void playNext() {

		if (PlayerUtils.PLAY_LIST != null&& play_position < PlayerUtils.PLAY_LIST.size()) {
            if (PlayerUtils.repeateActiveState == PlayerUtils.SHUFFLE) {
				Random random = new Random();
				int randomNumber = random.nextInt(PlayerUtils.PLAY_LIST.size() <= 0 ? 1: PlayerUtils.PLAY_LIST.size()) + 1;
				play_position = randomNumber;
			}else if (play_position == PlayerUtils.PLAY_LIST.size() - 1) {
				return;
			}else{
				play_position = play_position + 1;
			}
			MainDisinfestationsEdited.mState = MainDisinfestationsEdited.State.Retrieving;
			status = NEXT;
			setSongToPlayer();
		}
	}

	/**
	 * Shows a song's title, artist and album art in both the bottom bar and the full player, then
	 * hands the song to the service; a null song is only logged.
	 */
	public void setSongDataToPlayer(Song sitem) {
        if (sitem == null) {
			System.out.println("Song Item is Null setSongDataToPlayer");
		} else {
			System.out.println("Song Item" + sitem.getSongUrl());
			txtSongTitleBottom.setText(sitem.getSongName());
			txtSongArtistBottom.setText(sitem.getSongArtistName());
			txtSongTitlePlayer.setText(sitem.getSongName());
			txtSongArtistPlayer.setText(sitem.getSongArtistName());
            txtSwipText.setText(sitem.getSongName());
			// An empty image URL loads the blank art drawable; getImageUrl must not return null
			// here.
			if (sitem.getImageUrl().equals("")) {
                Picasso.with(context).load(R.drawable.songs_blankart).error(R.drawable.songs_blankart).into(imgSongAlbumArtBottom);
            } else {
                Picasso.with(context).load(sitem.getImageUrl()).error(R.drawable.songs_blankart).into(imgSongAlbumArtBottom);
            }
			// The service needs the song before playPuaseAudio sends it a command.
			MainDisinfestationsEdited.setSongItem(sitem,context);
		}
	}

	/**
	 * Resolves play_position to a song, shows it and sends the command for the current status; an
	 * empty or null list does nothing.
	 */
	void setSongToPlayer() {
		if (PlayerUtils.PLAY_LIST != null&& PlayerUtils.PLAY_LIST.size() > 0) {
			// An invalid index is left alone in SINGLECYCLE, with nothing played; in other modes
			// it is reset to the first song.
			if (play_position < 0 || play_position >= PlayerUtils.PLAY_LIST.size()) {
				if(PlayerUtils.repeateActiveState == PlayerUtils.SINGLECYCLE)
                {
					return;
				}else{
					play_position = 0;
				}
			}
				System.out.println("SIZE OF PLAY LIST :"+ PlayerUtils.PLAY_LIST.size());
				Song songItem = PlayerUtils.PLAY_LIST.get(play_position);
				setSongDataToPlayer(songItem);
				playPuaseAudio();

		}
	}

	/**
	 * Steps back one song; at index 0 nothing happens, since there is no wrap to the end.
	 */
	public void playPrevious() {

		if (play_position > 0) {
			play_position = play_position - 1;
			status = PREVIOUS;
			MainDisinfestationsEdited.mState = MainDisinfestationsEdited.State.Retrieving;
			setSongToPlayer();
		}

	}

	/**
	 * Turns status into a service command: PLAY_STOP stops a playing stream or starts playback,
	 * PLAY_PAUSE pauses, NEXT and PREVIOUS send ACTION_NEXT only while playing, SPECIFIC always
	 * sends ACTION_NEXT, and any other status plays.
	 */
	void playPuaseAudio() {
		// The combined visualizer, position 4, is reduced to the line renderer whenever a song is
		// played.
		if (MainDisinfestationsEdited.stream != null && mVisualizerView != null
				&& PlayerUtils.visulaizerPosition == 4) {
			PlayerUtils.visulaizerPosition = 3;
			addLineRenderer();
		}
		System.out.println("Play Status " + status);

		if (status.equals(PLAY_STOP)) {
			if (MainDisinfestationsEdited.stream != null
					&& MainDisinfestationsEdited.stream.isPlaying()) {
				Intent in = new Intent(this, MainDisinfestationsEdited.class);
				in.putExtra("cmd", MainDisinfestationsEdited.ACTION_STOP);
				context.startService(in);
			} else {
				Intent in = new Intent(this, MainDisinfestationsEdited.class);
				in.putExtra("cmd", MainDisinfestationsEdited.ACTION_PLAY);
				context.startService(in);
			}
		} else if (status.equals(PLAY_PAUSE)) {
			Intent in = new Intent(this, MainDisinfestationsEdited.class);
			in.putExtra("cmd", MainDisinfestationsEdited.ACTION_PAUSE);
			context.startService(in);
		} else if (status.equals(NEXT) || status.equals(PREVIOUS)) {
			if (MainDisinfestationsEdited.stream != null
					&& MainDisinfestationsEdited.stream.isPlaying()) {
				Intent in = new Intent(this, MainDisinfestationsEdited.class);
				in.putExtra("cmd", MainDisinfestationsEdited.ACTION_NEXT);
				context.startService(in);
				System.out.println("Next Previous Specific");
			}
		} else if (status.equals(SPECIFIC)) {
			Intent in = new Intent(this, MainDisinfestationsEdited.class);
			in.putExtra("cmd", MainDisinfestationsEdited.ACTION_NEXT);
			context.startService(in);
			System.out.println("Play Specific");
		} else {
			Intent in = new Intent(this, MainDisinfestationsEdited.class);
			in.putExtra("cmd", MainDisinfestationsEdited.ACTION_PLAY);
			context.startService(in);
		}
	}

	/**
	 * The accelerometer is stopped while the screen is not in front; onResume registers it again.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	@Override
	protected void onDestroy() {
		// The queued updater is removed first so that it does not run against a destroyed
		// activity.
		handler.removeCallbacks(notification);
		cleanUp();
		super.onDestroy();
	}

	/**
	 * Looks up the visualizer view, links it to the service stream and adds the renderers for the
	 * stored visualizer position; without a stream only the lookup happens.
	 */
	public void init() {
		mVisualizerView = (FragmentByworkClass) findViewById(R.id.custom_affectivity);
		if (MainDisinfestationsEdited.stream != null) {
			mVisualizerView.link(MainDisinfestationsEdited.stream);
			switch (PlayerUtils.visulaizerPosition) {
			case 0:
				addBarGraphRenderers();
				return;
			case 1:
				addCircleRenderer();
				return;
			case 2:
				addCircleBarRenderer();
				return;
			case 3:
				addLineRenderer();
				return;
			case 4:
				addBarGraphRenderers();
				addLineRenderer();
				addCircleRenderer();
				addCircleBarRenderer();
				return;
			}
			// every position other than 0-4 ends with the renderers cleared
			mVisualizerView.clearRenderers();
		}
	}

	/**
	 * The visualizer is released only when a stream exists and init() looked the view up. The
	 * silent player is released whenever one was created.
	 */
	private void cleanUp() {
		if (MainDisinfestationsEdited.stream != null && mVisualizerView != null) {
			mVisualizerView.release();
		}
		if (mSilentPlayer != null) {
			mSilentPlayer.release();
			mSilentPlayer = null;
		}
	}

	/**
	 * A silent player is created only when TunnelPlayerWorkaround reports tunnel decoding. It is
	 * kept so cleanUp can release it.
	 */
	public void initTunnelPlayerWorkaround() {
		if (TunnelPlayerWorkaround.isTunnelDecodeEnabled(context)) {
			mSilentPlayer = TunnelPlayerWorkaround.createSilentMediaPlayer(context);
		}
	}

	/**
	 * Two BarGraphRenderer instances with semi-transparent paints of stroke 50 and stroke 12, the
	 * second built with the true flag, drawn together.
	 */
	private void addBarGraphRenderers() {
		Paint paint = new Paint();
		paint.setStrokeWidth(50f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 56, 138, 252));
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(16, paint, false);
		mVisualizerView.addRenderer(barGraphRendererBottom);
		Paint paint2 = new Paint();
		paint2.setStrokeWidth(12f);
		paint2.setAntiAlias(true);
		paint2.setColor(Color.argb(200, 181, 111, 233));
		BarGraphRenderer barGraphRendererTop = new BarGraphRenderer(4, paint2, true);
		mVisualizerView.addRenderer(barGraphRendererTop);
	}

	private void addCircleBarRenderer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(8f);
		paint.setAntiAlias(true);
		// LIGHTEN keeps the lighter of the new and existing pixel colours where the bars overlap
		// other drawing.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.LIGHTEN));
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleBarRenderer circleBarRenderer = new CircleBarRenderer(paint, 32, true);
		mVisualizerView.addRenderer(circleBarRenderer);
	}

	/**
	 * One CircleRenderer with a thin opaque stroke.
	 */
	private void addCircleRenderer() {
		Paint paint = new Paint();
		paint.setStrokeWidth(3f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(255, 222, 92, 143));
		CircleRenderer circleRenderer = new CircleRenderer(paint, true);
		mVisualizerView.addRenderer(circleRenderer);
	}

	/**
	 * A LineRenderer with a faint 1-pixel paint and a brighter 5-pixel paint.
	 */
	private void addLineRenderer() {
		Paint linePaint = new Paint();
		linePaint.setStrokeWidth(1f);
		linePaint.setAntiAlias(true);
		linePaint.setColor(Color.argb(88, 0, 128, 255));

		Paint lineFlashPaint = new Paint();
		lineFlashPaint.setStrokeWidth(5f);
		lineFlashPaint.setAntiAlias(true);
		lineFlashPaint.setColor(Color.argb(188, 255, 255, 255));
		LineRenderer lineRenderer = new LineRenderer(linePaint, lineFlashPaint,true);
		mVisualizerView.addRenderer(lineRenderer);
	}

	/**
	 * Offers the six names in PlayerUtils.visualizeList; the choice sets
	 * PlayerUtils.visulaizerPosition and redraws at once when a stream and the visualizer view
	 * exist.
	 */
	public void showVisualizerAlert() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(this);
		builderSingle.setTitle("Select Visualizer");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
		arrayAdapter.add(PlayerUtils.visualizeList[0]);
		arrayAdapter.add(PlayerUtils.visualizeList[1]);
		arrayAdapter.add(PlayerUtils.visualizeList[2]);
		arrayAdapter.add(PlayerUtils.visualizeList[3]);
		arrayAdapter.add(PlayerUtils.visualizeList[4]);
		arrayAdapter.add(PlayerUtils.visualizeList[5]);
		builderSingle.setNegativeButton("cancel",new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		// The tapped entry is matched by its text against visualizeList, so the order of adapter
		// items and array entries must agree.
		builderSingle.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				String strName = arrayAdapter.getItem(which);
				if (strName.equals(PlayerUtils.visualizeList[0])) {
					PlayerUtils.visulaizerPosition = 0;
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addBarGraphRenderers();
					}
				} else if (strName.equals(PlayerUtils.visualizeList[1])) {
					PlayerUtils.visulaizerPosition = 1;
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addCircleRenderer();
					}
				} else if (strName.equals(PlayerUtils.visualizeList[2])) {
					PlayerUtils.visulaizerPosition = 2;
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addCircleBarRenderer();
					}
				} else if (strName.equals(PlayerUtils.visualizeList[3])) {
					PlayerUtils.visulaizerPosition = 3;
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addLineRenderer();
					}
				} else if (strName.equals(PlayerUtils.visualizeList[4])) {
					PlayerUtils.visulaizerPosition = 4;
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						mVisualizerView.clearRenderers();
						addBarGraphRenderers();
						addLineRenderer();
						addCircleRenderer();
						addCircleBarRenderer();
					}
				} else if (strName.equals(PlayerUtils.visualizeList[5])) {
					if (MainDisinfestationsEdited.stream != null
							&& mVisualizerView != null) {
						PlayerUtils.visulaizerPosition = 3;
						mVisualizerView.clearRenderers();
					}
				}

			}
		});

		builderSingle.show();

	}

	/**
	 * Builds a popup listing every song name in PlayerUtils.PLAY_LIST, which must not be null,
	 * with the current song selected; tapping a row plays it.
	 */
	public PopupWindow popupWindowSongs() {

		final View layout = LayoutInflater.from(this).inflate(R.layout.view_jurisdictionally, null);
		final PopupWindow popupWindow = new PopupWindow(this);
		ListView listViewSongs = (ListView) layout.findViewById(R.id.my_kors);

		String[] listPopup = new String[PlayerUtils.PLAY_LIST.size()];
		for (int i = 0; i < PlayerUtils.PLAY_LIST.size(); i++) {
			listPopup[i] = PlayerUtils.PLAY_LIST.get(i).getSongName();
		}
		listViewSongs.setAdapter(songsAdapter(listPopup));

		// Scrolls to the current song only when play_position is a valid index.
		if (play_position >= 0 && play_position < PlayerUtils.PLAY_LIST.size()) {
			listViewSongs.setSelection(play_position);
			listViewSongs.setSelected(true);
		}
		listViewSongs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (popupWindowSongs != null && popupWindowSongs.isShowing()) {
					popupWindowSongs.dismiss();
				}
				play_position = position;
				status = SPECIFIC;
				setSongToPlayer();

			}
		});

		// Width and height come from dimension resources; a focusable popup receives key events
		// while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setWidth(getResources().getDimensionPixelOffset(R.dimen.twozerozero));
		popupWindow.setHeight(getResources().getDimensionPixelOffset(R.dimen.threetwozero));
		popupWindow.setContentView(layout);

		return popupWindow;
	}

	/**
	 * Builds a new white TextView for each row without reusing convertView; the row at
	 * play_position gets a grey background and black text.
	 */
	private ArrayAdapter<String> songsAdapter(String[] songNames) {
		return new ArrayAdapter<String>(this,android.R.layout.simple_list_item_1,songNames) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				String text = getItem(position);

				TextView listItem = new TextView(CustomReplanted2.this);
				listItem.setText(text);
				listItem.setTag(position);
				listItem.setTextSize(12f);
				listItem.setSingleLine();
				listItem.setPadding(10,10,10,10);
				listItem.setTextColor(Color.WHITE);

				if (play_position >= 0 && play_position < PlayerUtils.PLAY_LIST.size()&&play_position==position) {
					listItem.setBackgroundColor(Color.parseColor("#c4c4c4"));
					listItem.setTextColor(Color.BLACK);
				}
				return listItem;
			}
		};
	}
    InterstitialAd mInterstitialAd;

	/**
	 * Shows the interstitial only once it has loaded; otherwise the call does nothing.
	 */
	public void displayInterstitial() {
		if (mInterstitialAd != null) {
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();

			}
		}
	}
	/**
	 * Turns a sharp sideways change in the accelerometer reading into next or previous, but only
	 * when shake control is turned on.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		float x = event.values[0];
		float y = event.values[1];
		float z = event.values[2];

			// The first reading only sets the baseline.
			if (!mInitialized) {
				mLastX = x;
				mLastY = y;
				mLastZ = z;
				mInitialized = true;
			} else {
				float deltaX = Math.abs(mLastX - x);
				float deltaY = Math.abs(mLastY - y);
				float deltaZ = Math.abs(mLastZ - z);
				// Changes under NOISE count as zero, so the sideways test needs real movement on
				// the X axis.
				if (deltaX < NOISE)
					deltaX = (float) 0.0;
				if (deltaY < NOISE)
					deltaY = (float) 0.0;
				if (PlayerUtils.getShakeOnOff(this)) {
					// Only a mainly sideways movement counts; the sign of the X change picks the
					// direction.
					if (deltaX > deltaY) {
						// For example, from 12 to -10 the change is 22, which is more than 20 and
						// plays the next song; from -10 to 12 the change is -22 and plays the
						// previous one.
						if ((mLastX - x) > 20f) {
                            playNext();
                            final Animation animationFadeIn10 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                            final Animation  animationFadeOut10= AnimationUtils.loadAnimation(this, R.anim.fadeout);

                            txtSwipText.setAnimation(animationFadeIn10);
                            txtSwipText.setVisibility(View.VISIBLE);
                            animationFadeIn10.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
                                    txtSwipText.setAnimation(animationFadeOut10);
                                    txtSwipText.setVisibility(View.GONE);
								}
							});
						} else if ((mLastX - x) < -20f) {
                            playPrevious();
                            final Animation animationFadeIn11 = AnimationUtils.loadAnimation(this, R.anim.fadein);
                            final Animation  animationFadeOut11= AnimationUtils.loadAnimation(this, R.anim.fadeout);
                            txtSwipText.setAnimation(animationFadeIn11);
                            txtSwipText.setVisibility(View.VISIBLE);
                            animationFadeIn11.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
                                    txtSwipText.setAnimation(animationFadeOut11);
                                    txtSwipText.setVisibility(View.GONE);
								}
							});
						}
					}
					// The baseline moves only while shake control is on; when it is off, the old
					// baseline is kept.
					mLastX = x;
					mLastY = y;
					mLastZ = z;
				}

			}

	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	@Override
	public void rippleComplete(int position) {

	}
	/**
	 * Shows the banner area only with a network connection and hides it otherwise.
	 */
	void addBannnerAds() {
		LinearLayout linearAdsBanner=(LinearLayout)findViewById(R.id.my_primsie);

		if(new ConnectionDetector(this).isConnectingToInternet()){
			linearAdsBanner.setVisibility(View.VISIBLE);
			// An AdView is added only to an empty container, so later calls do not add a second
			// banner.
			if (linearAdsBanner.getChildCount() <= 0) {
				AdView mAdView = new AdView(this);
				mAdView.setAdSize(AdSize.SMART_BANNER);
				mAdView.setAdUnitId(StringCipher.getInstance().decryptedstr(getResources().getString(R.string.str_swaggie)));
				AdRequest adRequest = new AdRequest.Builder().build();
				linearAdsBanner.addView(mAdView);
				mAdView.loadAd(adRequest);
			}
		}else{
			linearAdsBanner.setVisibility(View.GONE);	
		}
	}

}
