/*
 * Runs the game as an AndEngine activity. The engine calls onCreateEngineOptions,
 * onCreateResources, onCreateScene and onPopulateScene in turn. These build the camera, textures,
 * fonts and sounds, then the game, the tile manager and the scenes, and pick the first scene from
 * the saved session. They are all kept in static fields, with mThis pointing at the activity, so
 * other classes reach them directly; each field holds a value only after the step that creates it
 * has run. setScene changes scenes, while menus, back presses and resumes go to the current scene.
 * Dialogs and toasts are posted to the UI thread, so callers on the engine thread can use them.
 */
package com.selvarix.wordcraft;

import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.selvarix.texturehelper.TextureHelper;
import com.selvarix.util.RemoteJSON;
import com.selvarix.util.WSNet;
import com.selvarix.wordcraft.scene.AdScene;
import com.selvarix.wordcraft.scene.ChatScene;
import com.selvarix.wordcraft.scene.ChooseTileScene;
import com.selvarix.wordcraft.scene.DashScene;
import com.selvarix.wordcraft.scene.GameScene;
import com.selvarix.wordcraft.scene.LoginScene;
import com.selvarix.wordcraft.scene.NewGameScene;
import com.selvarix.wordcraft.scene.SpecialScene;
import com.selvarix.wordcraft.scene.SwapTilesScene;
import com.selvarix.wordcraft.scene.WordCraftScene;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.andengine.audio.sound.Sound;
import org.andengine.audio.sound.SoundFactory;
import org.andengine.engine.camera.ZoomCamera;
import org.andengine.engine.camera.hud.HUD;
import org.andengine.engine.options.EngineOptions;
import org.andengine.engine.options.ScreenOrientation;
import org.andengine.engine.options.resolutionpolicy.RatioResolutionPolicy;
import org.andengine.entity.scene.Scene;
import org.andengine.opengl.font.Font;
import org.andengine.opengl.font.FontFactory;
import org.andengine.opengl.texture.TextureOptions;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlas;
import org.andengine.opengl.texture.atlas.bitmap.BitmapTextureAtlasTextureRegionFactory;
import org.andengine.opengl.texture.region.ITextureRegion;
import org.andengine.opengl.texture.region.TiledTextureRegion;
import org.andengine.opengl.view.RenderSurfaceView;
import org.andengine.ui.activity.BaseGameActivity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * The main activity. It creates the camera, textures, fonts, sounds, the game and every scene,
 * switches between the scenes, and owns dialogs, toasts, menus and the Facebook session; the other
 * classes reach it through its static fields.
 */
public class WordCraft extends BaseGameActivity {
	/**
	 * The game is laid out for a 480 by 800 portrait camera, and RatioResolutionPolicy keeps that
	 * aspect ratio on any screen.
	 */
	public static final int CAMERA_WIDTH = 480;
	public static final int CAMERA_HEIGHT = 800;
	public static final int APP_VERSION = 1;
	private static final String C2DM_SENDER = "push@puzzle-server.example";

	/**
	 * Set in onCreate, so static helpers such as showToast can reach the activity from any class.
	 */
	public static WordCraft mThis;
	public static RemoteJSON mJson;
	/**
	 * Request parameters that carry the session id; onCreateScene creates a new list and adds the
	 * saved session to it, if there is one.
	 */
	public static ArrayList<NameValuePair> authInfo;

	/**
	 * The scene now shown; it is null until the first setScene, which is why setScene checks for
	 * null before calling onRemoved.
	 */
	public static WordCraftScene mScene;
	public static LoginScene loginScene;
	public static DashScene dashScene;
	public static NewGameScene newGameScene;
	public static GameScene mGameScene;
	public static ChatScene chatScene;
	public static AdScene adScene;
	public static HUD mGameHud;

	public static Game mGame;
	public static TileManager tileManager;
	public static ZoomCamera mZoomCamera;
	public static TextureHelper mTextureHelper;

	public static Font mGameBoxFont;
	public static Font mGameBoxSmallFont;
	public static Font mChatFont;
	public static Font mSmallFont;

	public static TiledTextureRegion tilesTexture;
	public static TiledTextureRegion blankTilesTexture;
	public static TiledTextureRegion specialTilesTexture;
	public static BitmapTextureAtlas boardBlankTextureAtlas;
	/**
	 * The seven plain board squares take atlas slots 0 to 6; the special squares take slots 7 to
	 * 13.
	 */
	public static ITextureRegion[] boardBlankRegions = new ITextureRegion[7];
	public static ITextureRegion boardTwRegion;
	public static ITextureRegion boardDwRegion;
	public static ITextureRegion boardTlRegion;
	public static ITextureRegion boardDlRegion;
	public static ITextureRegion boardCenterRegion;
	public static ITextureRegion boardQlRegion;
	public static ITextureRegion boardRandRegion;

	/**
	 * The letters in the order of the tile sheets' frames; "-" is the blank.
	 */
	public static final String[] letters = { "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k", "l", "m", "n", "o", "p", "q", "r", "s", "t", "u", "v", "w", "x", "y", "z", "-" };
	/**
	 * A fixed-size list view over letters, used to look up a letter's frame: "c" gives 2 and the
	 * blank "-" gives 26.
	 */
	public static final List<String> tileArray = Arrays.asList(letters);
	public static Tile grabbedTile;

	public SharedPreferences sharedPreferences;
	public Sound playWordSound;
	public Sound tilePickupSound;
	public Sound tileDropSound;
	private ProgressDialog mLoadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both are set before super.onCreate, so any engine callback that it starts can already
		// use them.
		mThis = this;
		sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public EngineOptions onCreateEngineOptions() {
		// Kept in a static field because resetCamera and the scene switch in setScene reuse this
		// one camera.
		mZoomCamera = new ZoomCamera(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		return new EngineOptions(true, ScreenOrientation.PORTRAIT_FIXED, new RatioResolutionPolicy(CAMERA_WIDTH, CAMERA_HEIGHT), mZoomCamera);
	}

	@Override
	protected void onSetContentView() {
		// Uses the app's own layout instead of a view built by the engine, so the overridden
		// setContentView must connect its render view to the engine.
		setContentView(R.layout.main);
	}

	/**
	 * The render view of each inflated main layout hands its touches to the engine.
	 */
	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		mRenderSurfaceView = (RenderSurfaceView) findViewById(R.id.render_view);
		mRenderSurfaceView.setRenderer(mEngine);
	}

	@Override
	public void onCreateResources(OnCreateResourcesCallback pOnCreateResourcesCallback) throws Exception {
		Tip.init();

		BitmapTextureAtlasTextureRegionFactory.setAssetBasePath("gfx/");
		mTextureHelper = new TextureHelper(this);
		addTexture("ui-background-login", 480, 800, 0, 0);
		addTexture("ui-background-dash", 480, 800, 0, 0);
		addTexture("ui-inputText", 390, 210, 1, 3);
		addTexture("ui-inputTextChat", 345, 210, 1, 3);
		addTexture("ui-registerButton", 180, 210, 1, 3);
		addTexture("ui-loginButton", 180, 210, 1, 3);
		addTexture("ui-facebookLogin", 300, 192, 1, 3);
		addTexture("ui-loader", 512, 64, 8, 1);
		addTexture("ui-gameBox", 470, 270, 1, 3);
		addTexture("ui-clock-green", 32, 32, 0, 0);
		addTexture("ui-clock-yellow", 32, 32, 0, 0);
		addTexture("ui-clock-red", 32, 32, 0, 0);
		addTexture("ui-chatIcon", 40, 32, 0, 0);
		addTexture("ui-newGameButton", 300, 210, 1, 3);
		addTexture("ui-label-myGames", 480, 50, 0, 0);
		addTexture("ui-label-opponentGames", 480, 50, 0, 0);
		addTexture("ui-label-finishedGames", 480, 50, 0, 0);
		addTexture("ui-bottom", 480, 150, 0, 0);
		addTexture("ui-top-myTurn", 48, 40, 0, 0);
		addTexture("ui-top-opponentTurn", 48, 40, 0, 0);
		addTexture("ui-button-chat", 64, 192, 1, 3);
		addTexture("ui-button-play", 105, 150, 1, 3);
		addTexture("ui-button-pass", 105, 150, 1, 3);
		addTexture("ui-button-shuffle", 105, 150, 1, 3);
		addTexture("ui-button-clear", 105, 150, 1, 3);
		addTexture("ui-button-swap", 105, 150, 1, 3);
		addTexture("ui-tilesLeft", 120, 60, 0, 0);
		addTexture("ui-tipBackground", 400, 150, 0, 0);
		addTexture("ui-chooseTile", 420, 520, 0, 0);
		addTexture("ui-specialBackground", 420, 520, 0, 0);
		addTexture("ui-specialItemBg", 410, 85, 0, 0);
		addTexture("special-double", 50, 50, 0, 0);
		addTexture("special-triple", 50, 50, 0, 0);
		addTexture("special-bomb", 50, 50, 0, 0);
		addTexture("ui-button-use", 80, 120, 1, 3);
		addTexture("ui-cancelButton-small", 110, 150, 1, 3);
		addTexture("ui-okButton-small", 110, 150, 1, 3);
		addTexture("ui-swapTiles", 460, 180, 0, 0);
		addTexture("ui-button-send", 105, 180, 1, 3);
		addTexture("ui-backButton", 200, 210, 1, 3);
		addTexture("ui-goProButton", 200, 210, 1, 3);
		addTexture("ui-inviteFacebookButton", 340, 210, 1, 3);
		addTexture("ui-randomGameButton", 340, 210, 1, 3);
		addTexture("ui-inviteFriendButton", 340, 210, 1, 3);
		addTexture("ui-inviteUsernameButton", 340, 210, 1, 3);
		// A 9 by 3 grid gives 27 frames, one for each entry of letters, in the same order.
		addTexture("tiles", 900, 300, 9, 3);
		addTexture("tiles-blank", 900, 300, 9, 3);
		addTexture("tiles-special", 900, 300, 9, 3);
		mTextureHelper.loadTextures();
		tilesTexture = mTextureHelper.getTiledTexture("tiles");
		blankTilesTexture = mTextureHelper.getTiledTexture("tiles-blank");
		specialTilesTexture = mTextureHelper.getTiledTexture("tiles-special");

		// The board squares share one atlas, since the board draws them all in one sprite batch.
		boardBlankTextureAtlas = new BitmapTextureAtlas(getTextureManager(), 512, 512, TextureOptions.BILINEAR_PREMULTIPLYALPHA);
		for (int i = 0; i < boardBlankRegions.length; i++) {
			boardBlankRegions[i] = addBoardSquare("board-blank" + i, i);
		}
		boardTwRegion = addBoardSquare("board-tw", 7);
		boardDwRegion = addBoardSquare("board-dw", 8);
		boardTlRegion = addBoardSquare("board-tl", 9);
		boardDlRegion = addBoardSquare("board-dl", 10);
		boardCenterRegion = addBoardSquare("board-center", 11);
		boardQlRegion = addBoardSquare("board-ql", 12);
		boardRandRegion = addBoardSquare("board-rand", 13);
		// Loaded only once every region has been placed on it.
		boardBlankTextureAtlas.load();

		mGameBoxFont = createFont(30, Typeface.BOLD);
		mGameBoxSmallFont = createFont(20, Typeface.NORMAL);
		mChatFont = createFont(24, Typeface.NORMAL);
		mSmallFont = createFont(26, Typeface.BOLD);

		// The three sound files are read from the sfx folder of the assets.
		SoundFactory.setAssetBasePath("sfx/");
		playWordSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "playword.wav");
		tilePickupSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "pickup.wav");
		tileDropSound = SoundFactory.createSoundFromAsset(getSoundManager(), this, "drop.wav");

		// Tells the engine the resources are ready; the engine then goes on to onCreateScene.
		pOnCreateResourcesCallback.onCreateResourcesFinished();
	}

	/**
	 * Registers gfx/NAME.png under NAME; a tiled texture has its columns and rows of tiles.
	 */
	private void addTexture(String name, int width, int height, int tileColumns, int tileRows) {
		mTextureHelper.addTexture(name, name + ".png", width, height, tileColumns, tileRows);
	}

	/**
	 * Places five squares per row, 102 pixels apart: index 12 gives column 2 and row 2, at (204,
	 * 204), and the last index, 13, gives (306, 204), so all 14 squares fit in three rows of the
	 * 512 by 512 atlas.
	 */
	private ITextureRegion addBoardSquare(String name, int index) {
		return BitmapTextureAtlasTextureRegionFactory.createFromAsset(boardBlankTextureAtlas, this, name + ".png", (index % 5) * 102, (index / 5) * 102);
	}

	private Font createFont(float size, int style) {
		// Each font gets its own 256 by 256 texture, with antialiasing, in white, and is loaded at
		// once so it can be used right away.
		Font font = FontFactory.create(getFontManager(), getTextureManager(), 256, 256, Typeface.create(Typeface.DEFAULT, style), size, true, Color.WHITE);
		font.load();
		return font;
	}

	@Override
	public void onCreateScene(OnCreateSceneCallback pOnCreateSceneCallback) throws Exception {
		// The static state is built again for each activity instance, and mScene is cleared so
		// that the first setScene does not call onRemoved on a scene left over from an earlier
		// instance.
		mJson = new RemoteJSON();
		authInfo = new ArrayList<NameValuePair>();
		mScene = null;

		// The game scene is built first and its HUD is kept in mGameHud before the Game, the
		// TileManager and the other scenes are constructed.
		mGameScene = new GameScene();
		mGameHud = mGameScene.mHud;
		mGame = new Game();
		tileManager = new TileManager();
		loginScene = new LoginScene();
		dashScene = new DashScene();
		newGameScene = new NewGameScene();
		chatScene = new ChatScene();
		adScene = new AdScene();

		// A session saved by an earlier login skips the login scene.
		String sessionId = sharedPreferences.getString("sessionId", "");
		// An empty string means no session was saved, and the login scene comes first; otherwise
		// the id is sent with each request as "sessionId", and the dashboard comes first.
		if ("".equals(sessionId)) {
			pOnCreateSceneCallback.onCreateSceneFinished(loginScene);
		} else {
			authInfo.add(new BasicNameValuePair("sessionId", sessionId));
			pOnCreateSceneCallback.onCreateSceneFinished(dashScene);
		}
	}

	@Override
	public void onPopulateScene(Scene pScene, OnPopulateSceneCallback pOnPopulateSceneCallback) throws Exception {
		// pScene is the scene chosen in onCreateScene, so the first scene also goes through
		// setScene and gets its HUD and its onSet call.
		setScene((WordCraftScene) pScene);
		pOnPopulateSceneCallback.onPopulateSceneFinished();
	}

	public void setScene(WordCraftScene scene) {
		// The scene that is leaving is told before it is replaced; on the very first call there is
		// none.
		if (mScene != null) {
			mScene.onRemoved();
		}
		mScene = scene;
		mEngine.setScene(scene);
		// Each scene brings its own HUD, so the camera's HUD is swapped together with the scene.
		mZoomCamera.setHUD(scene.mHud);
		scene.onSet();
	}

	/**
	 * Marks the game as loading and shows a loading dialog, then clears the old game state before
	 * setting the new id and asking for the state; nothing here hides the dialog.
	 */
	public void showGame(int gameId) {
		mGame.isLoading = true;
		showLoadingDialog("Loading game");
		mGame.reset();
		mGame.setGameId(gameId);
		mGame.requestGameState(true);
	}

	/**
	 * Shuffle and pass show while none of my tiles are on the board, clear and play once some are.
	 */
	public void onTileChange() {
		// Passes true when none of my tiles are on the board.
		mGameScene.toggleShuffleButton(tileManager.getMyBoardTiles().isEmpty());
	}

	public void showChooseTile(Tile tile) {
		// In AndEngine's setChildScene, false keeps the game scene drawn behind the overlay, and
		// true, true stop its updates and touches while the overlay is shown.
		mGameScene.setChildScene(new ChooseTileScene(tile), false, true, true);
	}

	public void showSwapTiles() {
		mGameScene.setChildScene(new SwapTilesScene(), false, true, true);
	}

	public void showSpecials() {
		mGameScene.setChildScene(new SpecialScene(), false, true, true);
	}

	public void hideChildScene() {
		mGameScene.clearChildScene();
	}

	public void playSound(Sound sound) {
		sound.play();
	}

	public void showLoadingDialog(final String message) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The dialog is indeterminate and has no title; it is kept in a field so
				// hideLoadingDialog can dismiss it.
				mLoadingDialog = ProgressDialog.show(WordCraft.this, "", message, true);
			}
		});
	}

	public void hideLoadingDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Because of the null check, hiding when no dialog is shown, or hiding twice, does
				// nothing.
				if (mLoadingDialog != null) {
					mLoadingDialog.dismiss();
					mLoadingDialog = null;
				}
			}
		});
	}

	/**
	 * Errors stay on screen longer (Toast.LENGTH_LONG) than status messages (Toast.LENGTH_SHORT).
	 */
	public static void errorMessage(String message) {
		showToast(message, Toast.LENGTH_LONG);
	}

	public static void statusMessage(String message) {
		showToast(message, Toast.LENGTH_SHORT);
	}

	private static void showToast(final String message, final int duration) {
		// Goes through mThis, so these toasts need onCreate to have run.
		mThis.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(mThis, message, duration).show();
			}
		});
	}

	/**
	 * The screens that don't scroll or zoom show the camera's first screen.
	 */
	public static void resetCamera() {
		// Sets the zoom back to 1 and places both the bounds and the view on the first 480 by 800
		// area.
		mZoomCamera.setZoomFactor(1);
		mZoomCamera.setBounds(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
		mZoomCamera.set(0, 0, CAMERA_WIDTH, CAMERA_HEIGHT);
	}

	/**
	 * Asks the C2DM service to register this app for push messages, unless a registration is saved.
	 */
	public void setNotification() {
		// A non-empty saved registration id counts as already registered: the dashboard is marked
		// and no request is sent.
		if (!"".equals(sharedPreferences.getString("c2dm_registration", ""))) {
			dashScene.C2DM_Registed = true;
			return;
		}
		Intent registrationIntent = new Intent("com.google.android.c2dm.intent.REGISTER");
		registrationIntent.setPackage("com.google.android.gsf");
		// The PendingIntent tells the push service which app is asking to register.
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(), 0));
		registrationIntent.putExtra("sender", C2DM_SENDER);
		startService(registrationIntent);
	}

	/**
	 * Runs onOpened once a Facebook session is open, opening one if needed, or onFailed if it can't
	 * be opened.
	 */
	public void ensureFacebookOpenSession(final Runnable onOpened, final Runnable onFailed) {
		Session session = Session.getActiveSession();
		// If a session is already open, onOpened runs at once on the calling thread; otherwise the
		// session is opened on the UI thread, and the login screen may be shown.
		if (session != null && session.isOpened()) {
			onOpened.run();
			return;
		}
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Session.openActiveSession(WordCraft.this, true, new Session.StatusCallback() {
					@Override
					public void call(Session session, SessionState state, Exception exception) {
						// States that are neither open nor carry an exception, such as one still
						// opening, run neither runnable.
						if (state.isOpened()) {
							onOpened.run();
						} else if (exception != null) {
							onFailed.run();
						}
					}
				});
			}
		});
	}

	/**
	 * Links the signed-in Facebook user to this account on the server, so friends can find it.
	 */
	public void updateFacebookId() {
		// Asks for the signed-in user; if the answer has no user, nothing is sent to the server.
		Request.executeBatchAsync(Request.newMeRequest(Session.getActiveSession(), new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				if (user != null) {
					ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
					params.add(new BasicNameValuePair("fbUserId", user.getId()));
					new WSNet().request(params, "user/updateFacebookId", true, false);
				}
			}
		}));
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared each time, so the current scene builds its own items, and its return
		// value decides whether a menu is shown.
		menu.clear();
		return mScene.showMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return mScene.onMenuClick(item);
	}

	@Override
	public void onBackPressed() {
		// The current scene handles back on its own; super is not called, so the activity is not
		// closed by default.
		mScene.onBackButton();
	}

	@Override
	public void onResumeGame() {
		// The engine resumes first, then the current scene is told.
		super.onResumeGame();
		mScene.onResume();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 3 is the Facebook friend picker; it sets RESULT_OK only for a pick.
		if (requestCode == 3 && resultCode == RESULT_OK) {
			newGameScene.OnFacebookFriendSelected();
		}
	}
}
