/*
 * Runs a full-screen MIDP canvas for a cannon-style game. The constructor builds a GameCanvas
 * controller around this object, then loads images, sprite objects, saved progress and three MIDI
 * players. Painting and pointer input are passed to the controller. Key presses and menu touches
 * change the shared screen code in GameConfig.state, and run requests a repaint about every 70 ms
 * so the controller draws the new state. resetLevel lays out the player and enemy sprites for the
 * current level. It reads the image and sprite arrays, so it can run only after loadSprites has
 * filled them.
 */
package Lanka;

import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas2 extends Canvas implements Runnable {
	private MIDlet midlet;
	/**
	 * The constructor sets a fixed 400 by 240 here rather than taking the canvas's reported size.
	 */
	float screenWidth;
	float screenHeight;
	GameCanvas controller;
	RecordStorage saveData;
	Random random = new Random();
	Image logo;
	Image splash;
	Image menuBg;
	Image[] newGameImgs;
	Image[] optionsImgs;
	Image[] quitImgs;
	Image[] highScoreImgs;
	Image[] aboutImgs;
	Image[] helpImgs;
	Image lockImg;
	Image unlockImg;
	Image[] soundImgs;
	Image pauseImg;
	Image backImg;
	Image backgroundImg;
	Image[] villainImgs;
	Image[] villainImgsAlt;
	Image[] playerImgs;
	Image userGunImg;
	Image dotImg;
	Image levelWinImg;
	Image congratsImg;
	Image gameOverImg;
	Image pausedImg;
	Image levelImg;
	Image scoreImg;
	Image score1Img;
	Image popupBarImg;
	Image playBtn;
	Image retryBtn;
	Image nextLevelBtn;
	Image menuBtn;
	Image aboutUsTxt;
	Image highScoreImg;
	Image fontStripScore;
	Image image0Img;
	Image image0AltImg;
	Image selectFontImg;
	Image button1Img;
	Image button2Img;
	Image unlockOneImg;
	Image unlockTwoImg;
	private Player bgMusic;
	private Player goMusic;
	private Player gwMusic;
	Image[] barImgs;
	Image[] missileImgs;
	Image[] fontDigits;
	Image helpText;
	Image[] scoreDigits;
	private Image fontStripW;
	float shotPower = 0.0F;
	int loadProgress = 0;
	int selectedItem = 0;
	int shotTicks = 0;
	int fallStep = -20;
	int followUpTimer = 0;
	int worldWidth = 0;
	int followUp = 0;
	int frameCount;
	int slowCount;
	int delay;
	int flightEndTimer = 10;
	/**
	 * resetLevel puts timeFrames back to 60 and timeLeft back to 19 at the start of every level.
	 */
	int timeFrames = 60;
	int timeLeft = 19;
	/**
	 * resetLevel sets these HUD coordinates: hudTextX 60, timeTextY 34, levelTextX 380 and
	 * hudTextY 8.
	 */
	int hudTextX;
	int timeTextY;
	int levelTextX;
	int hudTextY;
	/**
	 * Both start at 0 and are set only by the level 1 to 5 layouts in resetLevel.
	 */
	int playerCount = 0;
	int enemyCount = 0;
	int maxEnemyShotSpeed;
	int enemyShotSpeed;
	/**
	 * Starts at -1, and resetLevel puts it back to -1.
	 */
	int targetMoveTimer = -1;
	/**
	 * Read from record storage in loadSave. FIRE on the level-select screen refuses any level
	 * above it.
	 */
	int unlockedLevel;
	/**
	 * Starts at 0. Level select or the key in state 13 changes it, and resetLevel then uses it to
	 * choose a layout.
	 */
	int level = 0;
	int score = 0;
	int enemyTurn;
	int aimTimer;
	float hitX = 0.0F;
	float scrollX;
	float scrollVelocity;
	/**
	 * loadSprites allocates 200 slots in each array and fills them with -100, a point at negative
	 * coordinates.
	 */
	float[] trailX;
	float[] trailY;
	float enemyScale;
	float dyingScale;
	float aimStepX;
	float aimStepY;
	/**
	 * loadSprites creates two Birds. resetLevel sets the angle of both to 90 but positions only
	 * index 0.
	 */
	Bird[] playerSprites;
	/**
	 * loadSprites creates ten Birds. Level 5 sets hit points up to index 8, so any new layout must
	 * stay below index 10.
	 */
	Bird[] enemySprites;
	Ball[] balls;
	/**
	 * Five Ball objects, all created in loadSprites.
	 */
	private Ball[] debris;
	public Player shotSound = null;
	public Player hitSound = null;
	public Player explodeSound = null;
	public Player levelUpSound = null;
	public Player gameOverSound = null;
	public Player menuSound = null;
	/**
	 * resetLevel sets this to playerCount - 1, which is 0 for every laid-out level.
	 */
	int playerIndex;
	int shooterIndex;
	/**
	 * loadSave refills these five entries from record slots 1 to 5.
	 */
	int[] bestScores = new int[5];
	int scoreSlot = 0;
	int scoreBonus;
	int stage;
	boolean gameDone;
	boolean paused;
	boolean aimTaken;
	boolean releaseTaken;
	int animFrame;
	Image[] fontStripDigitsUnused;
	int villainCount;
	int level1Moves;
	int level2Moves;
	int level3Moves;
	int level4Moves;
	int level5Moves;
	int bonusTimer;
	int savedScore;
	int shotsFired;
	int trailLength;
	int aimDotCount;
	/**
	 * loadSprites allocates 80 entries for each array and leaves them at zero.
	 */
	float[] aimDotX;
	float[] aimDotY;
	/**
	 * While true, pointerDragged stops passing drags to the controller, but it still clears
	 * selectedItem.
	 */
	boolean pointerLocked;

	/**
	 * Called by the platform when the canvas leaves the screen. The pound key toggles between
	 * states 4 and 7. If the canvas is hidden in state 7, the scores are saved and the state goes
	 * back to 4, and then all three music players are stopped.
	 */
	protected final void hideNotify() {
		try {
			if (GameConfig.state == 7) {
				this.controller.saveScores();
				GameConfig.state = 4;
			}
			// Each stop method catches its own exceptions, so a failed stop does not keep the next
			// one from running. An exception from saveScores, however, jumps past all three stops.
			this.stopBgMusic();
			this.stopGoMusic();
			this.stopGwMusic();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Does nothing while GameConfig.soundOn is false. Otherwise it makes sure the background
	 * player is playing and does not restart it from the beginning if it is already running.
	 */
	public final void playBgMusic() {
		try {
			if (GameConfig.soundOn) {
				// a player left in the prefetched state is rebuilt before starting
				if (this.bgMusic != null && this.bgMusic.getState() == Player.PREFETCHED) {
					this.bgMusic.deallocate();
					this.bgMusic.close();
					this.bgMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
				}
				// A player that was just rebuilt is still unrealized. Player.start realizes and
				// prefetches it on its own. If bgMusic is null, getState throws and the catch
				// silently skips playback.
				if (this.bgMusic.getState() != Player.STARTED) {
					this.bgMusic.start();
				}
			}
		} catch (Exception e) {
			;
		}
	}

	/**
	 * A null player or a failed stop is swallowed, so this is harmless to call at any time.
	 */
	public final void stopBgMusic() {
		try {
			this.bgMusic.stop();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Follows the same rebuild-then-start sequence as playBgMusic, using the /go.mid player.
	 */
	public final void playGoMusic() {
		try {
			if (GameConfig.soundOn) {
				if (this.goMusic != null && this.goMusic.getState() == Player.PREFETCHED) {
					this.goMusic.deallocate();
					this.goMusic.close();
					this.goMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");
				}
				if (this.goMusic.getState() != Player.STARTED) {
					this.goMusic.start();
				}
			}
		} catch (Exception e) {
			;
		}
	}

	public final void stopGoMusic() {
		try {
			this.goMusic.stop();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Follows the same rebuild-then-start sequence as playBgMusic, using the /gw.mid player.
	 */
	public final void playGwMusic() {
		try {
			if (GameConfig.soundOn) {
				if (this.gwMusic != null && this.gwMusic.getState() == Player.PREFETCHED) {
					this.gwMusic.deallocate();
					this.gwMusic.close();
					this.gwMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/gw.mid"), "audio/midi");
				}
				if (this.gwMusic.getState() != Player.STARTED) {
					this.gwMusic.start();
				}
			}
		} catch (Exception e) {
			;
		}
	}

	public final void stopGwMusic() {
		try {
			this.gwMusic.stop();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Sets the screen code to 0 before anything is loaded. Any exception during loading is
	 * swallowed, so a missing resource leaves some fields null instead of failing construction.
	 */
	public GameCanvas2(MIDlet midlet) {
		this.midlet = midlet;
		this.setFullScreenMode(true);
		this.screenWidth = 400.0F;
		this.screenHeight = 240.0F;
		GameConfig.state = 0;

		try {
			// The controller must exist before loadSprites. loadSprites ends by calling
			// resetLevel, which writes controller.introWaitTimer, and a null controller there
			// would abort the layout through loadSprites' catch.
			this.controller = new GameCanvas(this);
			this.loadSprites();
			this.loadSave();

			// The music players are created after the images and the save. If an earlier step
			// throws, the outer catch skips this block and all three players stay null.
			try {
				this.bgMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/bg.mid"), "audio/midi");
				this.goMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/go.mid"), "audio/midi");
				this.gwMusic = Manager.createPlayer(this.getClass().getResourceAsStream("/gw.mid"), "audio/midi");
			} catch (MediaException e) {
				;
			} catch (IOException e) {
				;
			}

		} catch (Exception e) {
			;
		}
	}

	/**
	 * Opens the record store and loads the best scores and the highest unlocked level.
	 */
	private void loadSave() {
		this.saveData = new RecordStorage();
		// A readRavan result of 0 is treated as a first run. The store is seeded with "1" for both
		// records and six zero scores before anything is read back.
		if (this.saveData.readRavan() == 0) {
			this.saveData.appendRavan("1");
			this.saveData.appendLevel("1");
			int[] levels = new int[6];

			for (int i = 0; i < 6; ++i) {
				levels[i] = 0;
			}

			this.saveData.saveScores(levels);
		}

		this.bestScores = new int[5];

		for (int i = 0; i < this.bestScores.length; ++i) {
			// Score slots are numbered from 1, so array index i reads slot i + 1. For example,
			// bestScores[0] comes from slot 1.
			this.bestScores[i] = this.saveData.loadScore(i + 1);
		}

		this.unlockedLevel = this.saveData.readLevel();
	}

	/**
	 * Fills every image array, creates the sprite, ball and trail objects, and finally lays out
	 * the current level. The first exception ends the method, so every later array stays null.
	 */
	private void loadSprites() {
		this.loadProgress = 0;

		try {
			// These two images and missile0 use Image.createImage directly, so a missing file
			// throws and stops the rest of the loading. Files read through loadImage come back as
			// null instead.
			this.barImgs = new Image[2];
			this.barImgs[0] = Image.createImage("/bar.png");
			this.barImgs[1] = Image.createImage("/barfill.png");
			this.selectFontImg = loadImage("fontstripselect.png");
			this.button1Img = loadImage("Button1.png");
			this.button2Img = loadImage("Button2.png");
			this.unlockOneImg = loadImage("unlock.png");
			this.unlockTwoImg = loadImage("unlock.png");
			this.image0Img = loadImage("image0.png");
			this.image0AltImg = loadImage("image0.png");
			this.logo = loadImage("logo.jpg");
			this.backgroundImg = loadImage("background.jpg");
			this.userGunImg = loadImage("user_gun.png");
			this.missileImgs = new Image[1];
			this.missileImgs[0] = Image.createImage("/missile0.png");
			this.villainImgs = new Image[8];

			int i;
			for (i = 0; i < this.villainImgs.length; ++i) {
				this.villainImgs[i] = loadImage("villain" + i + ".png");
			}

			this.villainImgsAlt = new Image[8];

			// Loads the same eight villain files a second time, into separate Image objects.
			for (i = 0; i < this.villainImgsAlt.length; ++i) {
				this.villainImgsAlt[i] = loadImage("villain" + i + ".png");
			}

			this.playerImgs = new Image[2];
			this.playerImgs[0] = loadImage("Player0.png");
			this.playerImgs[1] = loadImage("Player1.png");
			this.dotImg = loadImage("dot.png");
			this.loadMenuImages();
			this.loadScoreDigits();
			this.playerSprites = new Bird[2];
			this.enemySprites = new Bird[10];

			for (i = 0; i < this.playerSprites.length; ++i) {
				// The Birds start at the origin with zero sizes. Only resetLevel gives them real
				// positions.
				this.playerSprites[i] = new Bird(0.0F, 0.0F, 0.0F, 0.0F);
			}

			for (i = 0; i < this.enemySprites.length; ++i) {
				this.enemySprites[i] = new Bird(0.0F, 0.0F, 0.0F, 0.0F);
			}

			this.balls = new Ball[1];
			this.balls[0] = new Ball();
			this.trailX = new float[200];
			this.trailY = new float[200];

			for (i = 0; i < this.trailX.length; ++i) {
				this.trailX[i] = -100.0F;
				this.trailY[i] = -100.0F;
			}

			this.aimDotX = new float[80];
			this.aimDotY = new float[80];
			this.debris = new Ball[5];
			for (i = 0; i < this.debris.length; ++i) {
				this.debris[i] = new Ball();
			}

			// This must come after the images, sprites and balls above, because resetLevel reads
			// missileImgs[0], playerImgs[0], villainImgs[0], balls[0] and every player sprite.
			this.resetLevel();
		} catch (Exception e) {
			;
		}
	}

	/**
	 * Cuts the white font strip into eleven glyph images and loads the menu, button and pop-up
	 * images. If fontstripw.png is missing, getWidth on the null image throws and loadSprites'
	 * catch ends the loading there.
	 */
	private void loadMenuImages() {
		// 字体
		this.fontStripW = loadImage("fontstripw.png");
		// Integer division gives each cell the same width. For example, a 220-pixel strip gives
		// 20-pixel cells starting at x 0, 20, and so on up to 200. Any remainder columns on the
		// right are never used.
		int charWidth = this.fontStripW.getWidth() / 11;
		int charHeight = this.fontStripW.getHeight();
		this.fontDigits = new Image[11];
		for (int i = 0; i < 11; ++i) {
			this.fontDigits[i] = Image.createImage(this.fontStripW, i * charWidth, 0, charWidth, charHeight, Sprite.TRANS_NONE);
		}
		this.aboutImgs = new Image[2];
		this.aboutImgs[0] = loadImage("aboutus.png");
		this.aboutImgs[1] = loadImage("aboutus.png");
		this.helpImgs = new Image[2];
		this.helpImgs[0] = loadImage("help.png");
		this.helpImgs[1] = loadImage("help.png");
		this.menuBg = loadImage("menu.jpg");
		this.splash = loadImage("splash.jpg");
		this.newGameImgs = new Image[2];
		this.optionsImgs = new Image[2];
		this.quitImgs = new Image[2];
		this.highScoreImgs = new Image[2];
		this.newGameImgs[0] = loadImage("newgame.png");
		this.newGameImgs[1] = loadImage("newgame.png");
		this.optionsImgs[0] = loadImage("options.png");
		this.optionsImgs[1] = loadImage("options.png");
		this.quitImgs[0] = loadImage("quit.png");
		this.quitImgs[1] = loadImage("quit.png");
		this.highScoreImgs[0] = loadImage("highscore.png");
		this.highScoreImgs[1] = loadImage("highscore.png");
		this.helpText = loadImage("helptext.png");
		this.lockImg = loadImage("lock.png");
		this.unlockImg = loadImage("unlock.png");
		this.backImg = loadImage("back.png");
		this.soundImgs = new Image[2];
		this.soundImgs[0] = loadImage("soundon.png");
		this.soundImgs[1] = loadImage("soundoff.png");
		this.pauseImg = loadImage("pause.png");
		this.popupBarImg = loadImage("Popupbar.png");
		this.levelWinImg = loadImage("levelwin.png");
		this.congratsImg = loadImage("congratulations.png");
		this.gameOverImg = loadImage("gameover.png");
		this.pausedImg = loadImage("pausetxt.png");
		this.levelImg = loadImage("level.png");
		this.scoreImg = loadImage("score.png");
		this.score1Img = loadImage("score1.png");
		this.playBtn = loadImage("playbtn.png");
		this.retryBtn = loadImage("retrybtn.png");
		this.nextLevelBtn = loadImage("nextlevelbtn.png");
		this.menuBtn = loadImage("menubtn.png");
		this.aboutUsTxt = loadImage("aboutustxt.png");
		this.highScoreImg = loadImage("high_score.png");
		this.fontStripScore = loadImage("fontstripscore.png");
	}

	/**
	 * Brings timers, HUD positions, the ball and the scroll back to their start values, then
	 * places the sprites for this.level. It is called from loadSprites, level select and the
	 * next-level key, each time after the level has been set.
	 */
	final void resetLevel() {
		this.level1Moves = 0;
		this.level2Moves = 0;
		this.level3Moves = 0;
		this.level4Moves = 0;
		this.level5Moves = 0;
		this.timeLeft = 19;
		this.timeFrames = 60;
		this.levelTextX = 380;
		this.hudTextY = 8;
		this.hudTextX = 60;
		this.timeTextY = 34;
		this.animFrame = 0;

		try {
			this.enemyScale = 0.02F;
		} catch (ArithmeticException e) {
			;
		}

		try {
			this.dyingScale = 1.0F;
		} catch (ArithmeticException e) {
			;
		}

		this.stage = 0;
		this.releaseTaken = false;
		this.aimTaken = false;
		this.paused = false;
		this.gameDone = false;
		// Reads missileImgs[0], so the images must already be loaded. A null image here throws out
		// of resetLevel before any sprite is placed.
		this.random.nextInt(missileImgs[0].getWidth());
		this.followUpTimer = 0;
		this.followUp = 0;
		this.scrollX = 0.0F;
		this.targetMoveTimer = -1;
		this.shotTicks = 0;
		this.hitX = -500.0F;
		this.flightEndTimer = 100;
		// The ball is parked at (-100, -100) with zero velocity until a shot moves it.
		this.balls[0].vy = 0.0F;
		this.balls[0].vx = 0.0F;
		this.balls[0].x = -100.0F;
		this.balls[0].y = -100.0F;
		// Level select later replaces this value with -30. The next-level key keeps the configured
		// speed.
		this.scrollVelocity = -GameConfig.introScrollSpeed;
		this.controller.introWaitTimer = 0;

		for (int i = 0; i < this.playerSprites.length; ++i) {
			this.playerSprites[i].angle = 90.0F;
		}

		System.gc();

		// posY is negative, so the player's y ends up below designHeight. For example, a
		// 50-pixel-high player image gives posY -20 and y = designHeight + 20. A 40-pixel-wide
		// image gives posX 20 and x 40.
		float posY = this.playerImgs[0].getHeight() * -0.4F;
		float posX = this.playerImgs[0].getWidth() * 0.5F;
		float villainY = this.villainImgs[0].getHeight() * 0.5F;
		// villainX is the villain width plus an 8-pixel gap. For a 32-pixel-wide villain, villainX
		// is 40 and enemySprites[0].x is 420 - 120 = 300 in every level.
		float villainX = this.villainImgs[0].getWidth() + 8;
		this.playerSprites[0].x = posX * 2;
		this.playerSprites[0].y = GameConfig.designHeight - posY;

		// Only levels 1 to 5 have a layout. For any other level the sprites keep their previous
		// positions, and enemyCount keeps its previous value.
		switch (this.level) {
			case 1:
				this.villainCount = 5;
				this.playerSprites[0].hitPoints = 1;

				this.enemySprites[0].hitPoints = 1;
				this.enemySprites[1].hitPoints = 1;
				this.enemySprites[2].hitPoints = 1;
				this.enemySprites[3].hitPoints = 1;
				this.enemySprites[4].hitPoints = 1;

				this.playerCount = 1;
				// All hit points tested here were set to 1 just above, so enemyCount always takes
				// the value below. It equals level + 4, and shooterIndex copies it.
				if (this.enemySprites[0].hitPoints <= 1 && this.enemySprites[1].hitPoints <= 1 && this.enemySprites[2].hitPoints <= 1
						&& this.enemySprites[3].hitPoints <= 1) {
					this.enemyCount = 5;
				}

				this.playerIndex = this.playerCount - 1;
				this.shooterIndex = this.enemyCount;
				this.enemyShotSpeed = 15;
				this.maxEnemyShotSpeed = 30;
				this.worldWidth = 420;
				this.enemySprites[0].x = this.worldWidth - 3 * villainX;
				this.enemySprites[0].y = GameConfig.designHeight - villainY;

				this.playerSprites[0].init(this.playerSprites[0].x, this.playerSprites[0].y, posX, posY, 1);
				// The later calls read enemySprites[0].x and y after this call has run, so they
				// must stay after it. In level 1, enemy 1 is placed at enemy 0's x minus villainX
				// plus 27.
				this.enemySprites[0].init(this.enemySprites[0].x + 1 * villainX, this.enemySprites[0].y + 0.4F * villainY,
						villainX, villainY, 2);
				this.enemySprites[1].init(this.enemySprites[0].x - 1 * villainX + 27, this.enemySprites[0].y + 1.1F * villainY,
						villainX, villainY, 2);
				this.enemySprites[2].init(this.enemySprites[0].x - 1.5F * villainX, this.enemySprites[0].y + 0.4F * villainY,
						villainX, villainY, 1);
				this.enemySprites[3].init(this.enemySprites[0].x + 2 * villainX, this.enemySprites[0].y + 1.3F * villainY,
						villainX, villainY, 0);
				break;
			case 2:
				this.villainCount = 7;
				this.playerSprites[0].hitPoints = 1;

				this.enemySprites[0].hitPoints = 1;
				this.enemySprites[1].hitPoints = 1;
				this.enemySprites[2].hitPoints = 1;
				this.enemySprites[3].hitPoints = 1;
				this.enemySprites[4].hitPoints = 1;
				this.enemySprites[5].hitPoints = 1;

				this.playerCount = 1;
				if (this.enemySprites[0].hitPoints <= 1 && this.enemySprites[1].hitPoints <= 1 && this.enemySprites[2].hitPoints <= 1
						&& this.enemySprites[3].hitPoints <= 1 && this.enemySprites[4].hitPoints <= 1) {
					this.enemyCount = 6;
				}

				this.playerIndex = this.playerCount - 1;
				this.shooterIndex = this.enemyCount;
				this.enemyShotSpeed = 15;
				this.maxEnemyShotSpeed = 30;
				this.worldWidth = 420;
				this.enemySprites[0].x = this.worldWidth - 3 * villainX;
				this.enemySprites[0].y = GameConfig.designHeight - villainY;

				this.playerSprites[0].init(this.playerSprites[0].x, this.playerSprites[0].y, posX, posY, 1);
				this.enemySprites[0].init(this.enemySprites[0].x + 1.8F * villainX, this.enemySprites[0].y + 0.3F * villainY,
						villainX, villainY, 2);
				this.enemySprites[1].init(this.enemySprites[0].x - 0.9F * villainX, this.enemySprites[0].y + 0.6F * villainY,
						villainX, villainY, 0);
				this.enemySprites[2].init(this.enemySprites[0].x + 0.6F * villainX, this.enemySprites[0].y + 1.3F * villainY,
						villainX, villainY, 1);
				this.enemySprites[3].init(this.enemySprites[0].x - 0.01F * villainX, this.enemySprites[0].y + 0.3F * villainY,
						villainX, villainY, 0);
				this.enemySprites[4].init(this.enemySprites[0].x + 2 * villainX, this.enemySprites[0].y + 1 * villainY,
						villainX, villainY, 0);
				break;
			case 3:
				this.villainCount = 9;
				// Level 3 is the only layout that gives the player 3 hit points; the others give
				// 1.
				this.playerSprites[0].hitPoints = 3;

				this.enemySprites[0].hitPoints = 1;
				this.enemySprites[1].hitPoints = 1;
				this.enemySprites[2].hitPoints = 1;
				this.enemySprites[3].hitPoints = 1;
				this.enemySprites[4].hitPoints = 1;
				this.enemySprites[5].hitPoints = 1;
				this.enemySprites[6].hitPoints = 1;

				this.playerCount = 1;
				if (this.enemySprites[0].hitPoints <= 1 && this.enemySprites[1].hitPoints <= 1 && this.enemySprites[2].hitPoints <= 1
						&& this.enemySprites[3].hitPoints <= 1 && this.enemySprites[4].hitPoints <= 1
						&& this.enemySprites[5].hitPoints <= 1) {
					this.enemyCount = 7;
				}

				this.playerIndex = this.playerCount - 1;
				this.shooterIndex = this.enemyCount;
				this.enemyShotSpeed = 15;
				this.maxEnemyShotSpeed = 30;
				this.worldWidth = 420;
				this.enemySprites[0].x = this.worldWidth - 3 * villainX;
				this.enemySprites[0].y = GameConfig.designHeight - villainY;

				this.playerSprites[0].init(this.playerSprites[0].x, this.playerSprites[0].y, posX, posY, 1);
				this.enemySprites[0].init(this.enemySprites[0].x + 1.7F * villainX, this.enemySprites[0].y + 0.4F * villainY,
						villainX, villainY, 1);
				this.enemySprites[1].init(this.enemySprites[0].x + 0.5F * villainX, this.enemySprites[0].y + 0.4F * villainY,
						villainX, villainY, 2);
				this.enemySprites[2].init(this.enemySprites[0].x + 0.01F * villainX, this.enemySprites[0].y + 1.7F * villainY,
						villainX, villainY, 1);
				this.enemySprites[3].init(this.enemySprites[0].x - 0.7F * villainX, this.enemySprites[0].y + 0.3F * villainY,
						villainX, villainY, 0);
				this.enemySprites[4].init(this.enemySprites[0].x + 2 * villainX, this.enemySprites[0].y + 1.8F * villainY,
						villainX, villainY, 0);
				this.enemySprites[5].init(this.enemySprites[0].x + 1 * villainX, this.enemySprites[0].y + 1.3F * villainY,
						villainX, villainY, 2);
				break;
			case 4:
				// villainCount grows by 2 per level (5, 7, 9, 11, 13), which is 2 × level + 3.
				this.villainCount = 11;
				this.playerSprites[0].hitPoints = 1;

				this.enemySprites[0].hitPoints = 1;
				this.enemySprites[1].hitPoints = 1;
				this.enemySprites[2].hitPoints = 1;
				this.enemySprites[3].hitPoints = 1;
				this.enemySprites[4].hitPoints = 1;
				this.enemySprites[5].hitPoints = 1;
				this.enemySprites[6].hitPoints = 1;
				this.enemySprites[7].hitPoints = 1;

				this.playerCount = 1;
				if (this.enemySprites[0].hitPoints <= 1 && this.enemySprites[1].hitPoints <= 1 && this.enemySprites[2].hitPoints <= 1
						&& this.enemySprites[3].hitPoints <= 1 && this.enemySprites[4].hitPoints <= 1
						&& this.enemySprites[5].hitPoints <= 1 && this.enemySprites[6].hitPoints <= 1) {
					this.enemyCount = 8;
				}

				this.playerIndex = this.playerCount - 1;
				this.shooterIndex = this.enemyCount;
				this.enemyShotSpeed = 15;
				this.maxEnemyShotSpeed = 30;
				this.worldWidth = 420;
				this.enemySprites[0].x = this.worldWidth - 3 * villainX;
				this.enemySprites[0].y = GameConfig.designHeight - villainY;

				this.playerSprites[0].init(this.playerSprites[0].x, this.playerSprites[0].y, posX, posY, 1);
				this.enemySprites[0].init(this.enemySprites[0].x + 1 * villainX, this.enemySprites[0].y + 0.3F * villainY, villainX, villainY, 0);
				this.enemySprites[1].init(this.enemySprites[0].x - 1 * villainX + 27, this.enemySprites[0].y + 0.5F * villainY, villainX, villainY, 2);
				this.enemySprites[2].init(this.enemySprites[0].x - 1.4F * villainX, this.enemySprites[0].y + 0.8F * villainY,	villainX, villainY, 1);
				this.enemySprites[3].init(this.enemySprites[0].x + 0.9F * villainX - 8, this.enemySprites[0].y + 2.8F * villainY - 13, villainX, villainY, 1);
				// Index 5 is placed before index 4, which is harmless because each call reads only
				// enemySprites[0].
				this.enemySprites[5].init(this.enemySprites[0].x + 0.1F * villainX, this.enemySprites[0].y + 1.2F * villainY, villainX, villainY, 0);
				this.enemySprites[4].init(this.enemySprites[0].x + 1.7F * villainX, this.enemySprites[0].y + 1.7F * villainY, villainX, villainY, 0);
				this.enemySprites[6].init(this.enemySprites[0].x - 1 * villainX, this.enemySprites[0].y + 1.8F * villainY, villainX, villainY, 0);
				break;
			case 5:
				this.villainCount = 13;
				this.playerSprites[0].hitPoints = 1;

				this.enemySprites[0].hitPoints = 1;
				this.enemySprites[1].hitPoints = 1;
				this.enemySprites[2].hitPoints = 1;
				this.enemySprites[3].hitPoints = 1;
				this.enemySprites[4].hitPoints = 1;
				this.enemySprites[5].hitPoints = 1;
				this.enemySprites[6].hitPoints = 1;
				this.enemySprites[7].hitPoints = 1;
				this.enemySprites[8].hitPoints = 1;

				this.playerCount = 1;
				if (this.enemySprites[0].hitPoints <= 1 && this.enemySprites[1].hitPoints <= 1 && this.enemySprites[2].hitPoints <= 1
						&& this.enemySprites[3].hitPoints <= 1 && this.enemySprites[4].hitPoints <= 1
						&& this.enemySprites[5].hitPoints <= 1 && this.enemySprites[6].hitPoints <= 1
						&& this.enemySprites[7].hitPoints <= 1) {
					this.enemyCount = 9;
				}

				this.playerIndex = this.playerCount - 1;
				this.shooterIndex = this.enemyCount;
				this.enemyShotSpeed = 15;
				this.maxEnemyShotSpeed = 30;
				this.worldWidth = 420;
				this.enemySprites[0].x = this.worldWidth - 3 * villainX;
				this.enemySprites[0].y = GameConfig.designHeight - villainY;

				this.playerSprites[0].init(this.playerSprites[0].x, this.playerSprites[0].y, posX, posY, 1);
				this.enemySprites[0].init(this.enemySprites[0].x + 0 * villainX, this.enemySprites[0].y + 0.3F * villainY, villainX, villainY, 1);
				this.enemySprites[1].init(this.enemySprites[0].x - 1.9F * villainX + 27, this.enemySprites[0].y + 1 * villainY, villainX, villainY, 2);
				this.enemySprites[2].init(this.enemySprites[0].x - 1.8F * villainX, this.enemySprites[0].y + 0.5F * villainY, villainX, villainY, 1);
				this.enemySprites[3].init(this.enemySprites[0].x + 1.9F * villainX - 8, this.enemySprites[0].y + 0.7F * villainY - 13, villainX, villainY, 2);
				this.enemySprites[5].init(this.enemySprites[0].x + 0.2F * villainX, this.enemySprites[0].y + 1.4F * villainY, villainX, villainY, 0);
				this.enemySprites[4].init(this.enemySprites[0].x + 1.5F * villainX, this.enemySprites[0].y + 1.2F * villainY, villainX, villainY, 2);
				this.enemySprites[6].init(this.enemySprites[0].x + 1 * villainX, this.enemySprites[0].y + 2.5F * villainY, villainX, villainY, 0);
				this.enemySprites[7].init(this.enemySprites[0].x - 0.6F * villainX - 10, this.enemySprites[0].y + 2.2F * villainY, villainX, villainY, 2);
				break;
			default:
				break;
		}

		System.gc();
	}

	/**
	 * Pointer events go to the controller with an action code: 1 for press, 2 for release and 3
	 * for drag. handleTouch uses the same codes.
	 */
	public final void pointerPressed(int x, int y) {
		this.controller.handlePointer(1, x, y);
	}

	protected final void pointerDragged(int x, int y) {
		if (!this.pointerLocked) {
			this.controller.handlePointer(3, x, y);
		}

		// Any drag clears the menu selection, so a press followed by a drag makes the release in
		// handleTouch do nothing.
		this.selectedItem = 0;
	}

	public final void pointerReleased(int x, int y) {
		this.controller.handlePointer(2, x, y);
	}

	/**
	 * Menu touch handling. A press records which of the four buttons is under the pointer, and the
	 * release acts on that choice. It always returns true.
	 */
	final boolean handleTouch(int action, int x, int y) {
		// The division is done in integers before the conversion to float, so an image 121 pixels
		// wide gives a half-width of 60.0.
		float halfWidth = this.newGameImgs[0].getWidth() / 2;
		float halfHeight = this.newGameImgs[0].getHeight() / 2;
		if (action == 1) {
			// All four buttons share the x position 0.4 and the size of newGameImgs[0]. Their y
			// values 0.5, 0.1, -0.3 and -0.7 are 0.4 apart. A press outside every button leaves
			// the earlier selection unchanged.
			if (GameCanvas.hitTest(this.controller.toPixelX(0.4F), this.controller.toPixelY(0.5F), halfWidth, halfHeight, x,
					y, 0.05F)) {
				this.selectedItem = 1;
			}

			if (GameCanvas.hitTest(this.controller.toPixelX(0.4F), this.controller.toPixelY(0.1F), halfWidth, halfHeight, x,
					y, 0.05F)) {
				this.selectedItem = 2;
			}

			if (GameCanvas.hitTest(this.controller.toPixelX(0.4F), this.controller.toPixelY(-0.3F), halfWidth, halfHeight, x,
					y, 0.05F)) {
				this.selectedItem = 3;
			}

			if (GameCanvas.hitTest(this.controller.toPixelX(0.4F), this.controller.toPixelY(-0.7F), halfWidth, halfHeight, x,
					y, 0.05F)) {
				this.selectedItem = 4;
			}
		}

		// On release, items 1, 2 and 3 switch to states 3, 17 and 11, and item 4 ends the MIDlet.
		// The selection is cleared afterward either way.
		if (action == 2) {
			switch (this.selectedItem) {
				case 1:
					GameConfig.state = 3;
					break;
				case 2:
					GameConfig.state = 17;
					break;
				case 3:
					GameConfig.state = 11;
					break;
				case 4:
					this.midlet.notifyDestroyed();
			}

			this.selectedItem = 0;
		}

		return true;
	}

	public final void paint(Graphics g) {
		this.controller.paint(g);
	}

	/**
	 * Loops forever. Every 70 ms, about 14 times a second, it asks for a repaint. Exceptions,
	 * including interruption, are swallowed, so the loop never ends.
	 */
	public final void run() {
		while (true) {
			try {
				Thread.sleep(70L);
				this.repaint();
			} catch (Exception e) {
				;
			}
		}
	}

	/**
	 * Prefixes "/" so the name is looked up from the root of the application's resources. Any
	 * failure returns null, and a caller that then uses the result throws.
	 */
	private static Image loadImage(String name) {
		try {
			return Image.createImage("/" + name);
		} catch (Exception e) {
			return null;
		}
	}

	/**
	 * Handles menu navigation, level selection and screen-change keys for the current
	 * GameConfig.state.
	 */
	protected final void keyPressed(int keyCode) {
		// The game action is read before any remapping, so the remapping below affects only the
		// raw keyCode tests further down.
		int gameAction = this.getGameAction(keyCode);
		boolean remapped = false;
		// keyboards without number keys: map letter keys onto the keypad codes
		if (this.getGameAction(Canvas.KEY_NUM0) == 0 && this.getGameAction(Canvas.KEY_NUM1) == 0 && this.getGameAction(Canvas.KEY_NUM2) == 0
				&& this.getGameAction(Canvas.KEY_NUM3) == 0 && this.getGameAction(Canvas.KEY_NUM4) == 0 && this.getGameAction(Canvas.KEY_NUM5) == 0
				&& this.getGameAction(Canvas.KEY_NUM6) == 0 && this.getGameAction(Canvas.KEY_NUM7) == 0 && this.getGameAction(Canvas.KEY_NUM8) == 0
				&& this.getGameAction(Canvas.KEY_NUM9) == 0) {
			if (keyCode == 106) {
				keyCode = Canvas.KEY_POUND;
				remapped = true;
			}

			if (keyCode == 117) {
				keyCode = Canvas.KEY_STAR;
				remapped = true;
			}

			if (keyCode == 109) {
				keyCode = Canvas.KEY_NUM0;
				remapped = true;
			}

			if (keyCode == 114) {
				keyCode = Canvas.KEY_NUM1;
				remapped = true;
			}

			if (keyCode == 116) {
				keyCode = Canvas.KEY_NUM2;
				remapped = true;
			}

			if (keyCode == 121 && !remapped) {
				keyCode = Canvas.KEY_NUM3;
				remapped = true;
			}

			if (keyCode == 102 && !remapped) {
				keyCode = Canvas.KEY_NUM4;
				remapped = true;
			}

			if (keyCode == 103 && !remapped) {
				keyCode = Canvas.KEY_NUM5;
				remapped = true;
			}

			if (keyCode == 104 && !remapped) {
				keyCode = Canvas.KEY_NUM6;
				remapped = true;
			}

			if (keyCode == 118 && !remapped) {
				keyCode = Canvas.KEY_NUM7;
				remapped = true;
			}

			if (keyCode == 98 && !remapped) {
				keyCode = Canvas.KEY_NUM8;
				remapped = true;
			}

			if (keyCode == 110 && !remapped) {
				keyCode = Canvas.KEY_NUM9;
			}
		}

		// Arrow and FIRE navigation works only in state 1 (main menu) and state 3 (level select).
		// In every other state only the raw key codes below apply.
		switch (GameConfig.state) {
			case 1:
				switch (gameAction) {
					case Canvas.UP:
						// The selection wraps: UP on item 1, or on no item, goes to 4, and DOWN on
						// item 4, or on no item, goes to 1. FIRE on item 4 has no case here, so the
						// keypad cannot quit from this menu.
						if (this.selectedItem > 1 && this.selectedItem <= 4) {
							this.selectedItem--;
						} else {
							this.selectedItem = 4;
						}
						break;
					case Canvas.DOWN:
						if (this.selectedItem < 4) {
							this.selectedItem++;
						} else {
							this.selectedItem = 1;
						}
						break;
					case Canvas.FIRE:
						switch (this.selectedItem) {
							case 1:
								GameConfig.state = 3;
								this.selectedItem = 0;
								break;
							case 2:
								GameConfig.state = 17;
								break;
							case 3:
								GameConfig.state = 11;
						}
				}
				break;
			case 3:
				switch (gameAction) {
					case Canvas.UP:
						// pageIndex never rises above 0 in this method. UP moves it toward 0, and
						// DOWN turns any value of 0 or below into 0.
						if (this.controller.pageIndex < 0) {
							this.controller.pageIndex++;
						} else {
							this.controller.pageIndex = 0;
						}
						break;
					case Canvas.LEFT:
						// LEFT and RIGHT keep selectedItem between pageIndex × 5 and that value
						// plus 9. With pageIndex 0, this gives items 0 to 9, which map to levels 1
						// to 10.
						if (this.selectedItem != 0 + this.controller.pageIndex * 5) {
							this.selectedItem--;
						}
						break;
					case Canvas.RIGHT:
						if (this.selectedItem != 9 + this.controller.pageIndex * 5) {
							this.selectedItem++;
						}
						break;
					case Canvas.DOWN:
						if (this.controller.pageIndex > 0) {
							this.controller.pageIndex--;
						} else {
							this.controller.pageIndex = 0;
						}
						break;
					case Canvas.FIRE:
						// A level can be chosen only up to the saved unlockedLevel. Example:
						// pageIndex 0 and selectedItem 2 give level 3, which needs
						// unlockedLevel >= 3.
						if (this.unlockedLevel >= this.selectedItem + 1 + this.controller.pageIndex * 5) {
							this.level = this.selectedItem + 1 + this.controller.pageIndex * 5;
							this.resetLevel();
							GameConfig.state = 14;
							// This runs after resetLevel, which sets scrollVelocity from
							// GameConfig.introScrollSpeed. Swapping the two would lose the -30
							// override.
							this.scrollVelocity = -30.0F;
							// A fresh run from level select clears both score values and points
							// scoreSlot at the last best-score entry, index 4.
							this.score = 0;
							this.savedScore = 0;
							this.scoreSlot = this.bestScores.length - 1;
						}
				}
		}

		// This code leads back to the main menu with item 1 highlighted from states 2, 3, 11 and
		// 17. From states 7 and 13 it leads to level select, and from state 12 it leads to level
		// select with aimTimer cleared.
		if (keyCode == -7) {
			switch (GameConfig.state) {
				case 2:
				case 3:
				case 11:
				case 17:
					GameConfig.state = 1;
					this.selectedItem = 1;
					break;
				case 7:
				case 13:
					GameConfig.state = 3;
					this.selectedItem = 0;
					break;
				case 12:
					GameConfig.state = 3;
					this.aimTimer = 0;
			}
		}

		// The pound key, or its remapped letter key on boards without number keys, toggles between
		// states 4 and 7.
		if (keyCode == Canvas.KEY_POUND) {
			switch (GameConfig.state) {
				case 4:
					GameConfig.state = 7;
					break;
				case 7:
					GameConfig.state = 4;
			}
		}

		if (keyCode == -6) {
			switch (GameConfig.state) {
				case 13:
					// Advancing stops at level 5. At level 5 the key does nothing and the state
					// stays 13.
					if (this.level < 5) {
						this.level++;
						this.resetLevel();
						GameConfig.state = 14;
					}
				default:
			}
		}

	}

	/**
	 * Cuts the score font strip into ten equal digit images, indexed by the digit they show.
	 */
	private void loadScoreDigits() {
		this.scoreDigits = new Image[10];
		Image strip = loadImage("fontstripscore.png");

		for (int i = 0; i < this.scoreDigits.length; ++i) {
			// The x offset is computed as (i × width) / 10 before truncation. For a 125-pixel
			// strip, each cell is 12 wide and digit 9 starts at 112, so the last cell still fits
			// inside the strip.
			this.scoreDigits[i] = Image.createImage(strip, i * strip.getWidth() / this.scoreDigits.length, 0,
					strip.getWidth() / this.scoreDigits.length, strip.getHeight(), Sprite.TRANS_NONE);
		}

	}
}
