package com.lanleria.xquestbase.game;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.lanleria.xquestbase.R;
import com.lanleria.xquestbase.common.LogHelper;
import com.lanleria.xquestbase.common.MusicManager;
import com.lanleria.xquestbase.common.ScreenManager;
import com.lanleria.xquestbase.common.XQContext;
import com.lanleria.xquestbase.domain.game.GameContext;
import com.lanleria.xquestbase.engine.GameEngine;
import com.lanleria.xquestbase.engine.storage.StorageException;
import com.lanleria.xquestbase.engine.storage.StorageHelper;

/**
 * View for drawing game graphics.
 * 
 */
public class GameView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Codes sent from the game thread to handleThreadMessage. Both sides must use the same values.
	 */
	private final static int MSG_GAME_OVER = 1;
	private final static int MSG_LEVEL_COMPLETE = 2;
	private final static int MSG_GAME_ERROR = 3;
	private final static int MSG_GAME_LOAD_ERROR = 4;

	/** Thread running the game loop */
	class GameThread extends Thread {
		/* Handle to the surface manager object we interact with */
		private SurfaceHolder mSurfaceHolder;

		private GameEngine gameEngine;

		private Handler handler;

		private Context context;

		private String savedGameFileName;

		private volatile boolean running;

		private volatile boolean activityPaused;

		private volatile boolean paused;

		public GameThread(SurfaceHolder surfaceHolder, Context context,
				GameEngine gameEngine, Handler handler, String savedGameFileName) {
			mSurfaceHolder = surfaceHolder;
			this.handler = handler;
			this.context = context;
			this.gameEngine = gameEngine;
			this.savedGameFileName = savedGameFileName;
		}

		/**
		 * @return the running
		 */
		public boolean isRunning() {
			return running;
		}

		/**
		 * @param running
		 *            the running to set
		 */
		public void setRunning(boolean running) {
			this.running = running;
		}

		/**
		 * @return the activityPaused
		 */
		public boolean isActivityPaused() {
			return activityPaused;
		}

		/**
		 * @param activityPaused
		 *            the activityPaused to set
		 */
		public void setActivityPaused(boolean activityPaused) {
			// Clearing the flag also resumes music. Setting it only idles the loop, and the loop
			// pauses the music.
			this.activityPaused = activityPaused;
			if (!activityPaused) {
				MusicManager.resume(getContext());
			}
		}

		/**
		 * @return the paused
		 */
		public boolean isPaused() {
			return paused;
		}

		/**
		 * @param paused
		 *            the paused to set
		 */
		public void setPaused(boolean paused) {
			this.paused = paused;
		}

		@Override
		public void run() {

			int errorCount = 0;
			boolean needsToUnPause = false;
			boolean needsToPause = true;

			try {

				// The default of 25 fps also applies when limitFps is 0 or negative. For example,
				// 25 gives 40 ms per frame, and 30 gives 33 ms through integer division.
				int maxFramesPerSec = 25;

				if (XQContext.settings.gameOptions.limitFps > 0) {
					maxFramesPerSec = XQContext.settings.gameOptions.limitFps;
				}

				int maxMillisPerFrame = 1000 / maxFramesPerSec;

				// Loading runs on this thread before the loop, so the UI thread is not blocked. A
				// StorageException here ends the thread and posts a load error.
				if (savedGameFileName == null) {
					drawLoading(context.getString(R.string.gmInitializing));
					gameEngine.initNewGame();
				} else {
					drawLoading(context.getString(R.string.gmLoading));
					StorageHelper.loadInGameSavedGame(GameContext.ctx,
							savedGameFileName, gameEngine);
					gameEngine.initSavedGame();
				}

				while (running) {

					// While the surface is gone nothing is drawn. The thread polls every 2 seconds
					// until start() clears the flag or running turns false.
					if (activityPaused) {
						if (MusicManager.isPlaying()) {
							MusicManager.pause(false);
						}
						Thread.sleep(2000);
						continue;
					}

					// Leaving the loop on these statuses posts the matching message below, and the
					// activity then switches screens.
					if (gameEngine.status == GameEngine.Statuses.LevelComplete
							|| gameEngine.status == GameEngine.Statuses.LevelGameOver) {
						break;
					}

					long startLoopTime = System.currentTimeMillis();

					Canvas c = null;

					try {

						if (!paused) {
							c = mSurfaceHolder.lockCanvas(null);
							synchronized (mSurfaceHolder) {

								// The two flags make the engine pause and resume, and the dim
								// overlay, happen once per transition. While paused, the overlay
								// stays on screen and no new frame is drawn.
								if (needsToUnPause) {
									needsToPause = true;
									needsToUnPause = false;
									gameEngine.resume();
								}

								gameEngine.updateInput();
								gameEngine.updatePhysics();
								gameEngine.updateUI(c);
								gameEngine.updateSound();

								gameEngine.finalizeLoop();

							}

						} else {
							if (needsToPause) {
								needsToPause = false;
								needsToUnPause = true;
								gameEngine.pause();
								c = mSurfaceHolder.lockCanvas(null);
								synchronized (mSurfaceHolder) {
									// dim the screen while paused
									Paint paint = new Paint();
									paint.setStyle(Paint.Style.FILL);

									paint.setColor(Color.BLACK);
									paint.setAlpha(125);
									c.drawRect(0, 0,
											ScreenManager.gameScreenWidthPx,
											ScreenManager.gameScreenHeightPx,
											paint);
								}
							}
						}
						// The count tracks consecutive failures only. The sixth failure in a row
						// is reported, and the eleventh is rethrown, which ends the thread with a
						// game error.
						errorCount = 0;
					} catch (Exception e) {
						// tolerate a few consecutive errors before giving up
						if (errorCount < 10) {
							if (errorCount == 5) {
								LogHelper.sendException(e);
							}
							errorCount++;

						} else {
							running = false;
							throw e;
						}
					} finally {
						// The canvas is always posted back, even when the frame threw, so the
						// surface does not stay locked.
						if (c != null) {
							mSurfaceHolder.unlockCanvasAndPost(c);
						}
					}
					// calculate how long this loop took
					long lagTime = System.currentTimeMillis() - startLoopTime;
					// And calculate the remaining corrected thread sleep time
					// to maintain the designated maximum frames per second
					// if the time is negative, don't bother trying to sleep for
					// a negative amount, it wont work
					long threadSleep = maxMillisPerFrame - lagTime;
					// For example, a 15 ms frame with a 40 ms budget sleeps 25 ms. A frame over
					// budget does not sleep.
					if (threadSleep > 0) {
						try {
							Thread.sleep(threadSleep);
						} catch (InterruptedException ie) {
							// don't care
						}
					}

				}

				if (gameEngine.status == GameEngine.Statuses.LevelGameOver) {
					Message.obtain(handler, MSG_GAME_OVER).sendToTarget();
				} else if (gameEngine.status == GameEngine.Statuses.LevelComplete) {
					Message.obtain(handler, MSG_LEVEL_COMPLETE).sendToTarget();
				}
			} catch (StorageException e) {
				running = false;
				Log.e("GAME", "Loading game error.", e);
				LogHelper.sendException(e);
				Message.obtain(handler, MSG_GAME_LOAD_ERROR).sendToTarget();

			} catch (Exception e) {
				running = false;
				Log.e("GAME", "Error!", e);
				LogHelper.sendException(e);
				Message.obtain(handler, MSG_GAME_ERROR).sendToTarget();

			}

		}

		/**
		 * Draws a centred message on a black screen. Failures, such as having no canvas yet, are
		 * ignored because this is only a status hint.
		 */
		private void drawLoading(String text) {

			Canvas c = null;

			try {

				c = mSurfaceHolder.lockCanvas(null);
				Paint p = new Paint();
				p.setColor(Color.WHITE);
				p.setTextAlign(Paint.Align.CENTER);

				p.setTextSize(16);

				synchronized (mSurfaceHolder) {
					c.drawColor(Color.BLACK);
					c.drawText(text,
							(ScreenManager.totalScreenWidthPx / 2),
							(ScreenManager.totalScreenHeightPx / 2), p);

				}

			} catch (Exception e) {
				// ignore
			} finally {
				if (c != null) {
					mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}

		}

	}

	/** The thread that actually draws the animation */
	private GameThread thread;

	private GameEngine gameEngine;

	private String savedGameFileName;

	public GameView(Context context, AttributeSet attr) {
		super(context, attr);
		initView();
	}

	/**
	 * @return the gameEngine
	 */
	public GameEngine getGameEngine() {
		return gameEngine;
	}

	/**
	 * @param savedGameFileName
	 *            the savedGameFileName to set
	 */
	public void setSavedGameFileName(String savedGameFileName) {
		this.savedGameFileName = savedGameFileName;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		try {

			if (this.gameEngine != null) {
				return this.gameEngine.onTouchEvent(event);
			}

		} catch (Exception e) {
			// ignore
		}

		return false;
	}

	protected void initView() {

		try {
			// register for the surface lifecycle callbacks
			SurfaceHolder holder = getHolder();
			holder.addCallback(this);
		} catch (Exception e) {
			
				Toast.makeText(this.getContext(), R.string.std_error_message, Toast.LENGTH_LONG).show();
			LogHelper.sendException(e);
			throw new RuntimeException("Error initialising game view.", e);
		}
	}

	/*
	 * Callback invoked when the Surface has been created and is ready to be
	 * used.
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// A new engine and thread are built only when none is ready, so a recreated surface
		// continues the existing game.
		if (!isInEditMode()) {
			if (gameEngine == null || !gameEngine.isInitialised()
					|| !GameContext.isInitialised()) {
				initGame();
			}
		}
		start();
	}

	/*
	 * Callback invoked when the Surface has been destroyed.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The thread is kept alive and only idled, so start() can reuse it when the surface
		// returns.
		activityPaused();
	}

	protected void initGame() {

		try {
			gameEngine = new GameEngine((Activity) getContext(), this);
			gameEngine.initEngine();

			SurfaceHolder surfaceHolder = getHolder();

			// The Handler is created here on the UI thread, so messages posted by the game thread
			// are handled there.
			thread = new GameThread(surfaceHolder, getContext(), gameEngine,
					new Handler() {
						@Override
						public void handleMessage(Message m) {
							handleThreadMessage(m);
						}
					}, savedGameFileName);

			setFocusable(true); // make sure we get key events
			setFocusableInTouchMode(true);
		} catch (Exception e) {
			Toast.makeText(this.getContext(), R.string.std_error_message, Toast.LENGTH_LONG).show();
			LogHelper.sendException(e);
			throw new RuntimeException("Error initialising game view.", e);
		}

	}

	/* Callback invoked when the surface dimensions change. */
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * The hosting context must be a GameActivity.
	 */
	protected void handleThreadMessage(Message msg) {
		// Dispatch game thread results to the activity.
		if (msg.what == MSG_GAME_OVER) {
			((GameActivity) getContext()).showGameOver();
		} else if (msg.what == MSG_LEVEL_COMPLETE) {
			((GameActivity) getContext()).showLevelComplete();
		} else if (msg.what == MSG_GAME_ERROR) {
			((GameActivity) getContext()).handleGameError();
		} else if (msg.what == MSG_GAME_LOAD_ERROR) {
			((GameActivity) getContext()).handleGameLoadError();
		}

	}

	public void activityPaused() {
		thread.setActivityPaused(true);
	}

	/**
	 * The in-game pause differs from activityPaused: the loop keeps running and shows the dimmed
	 * screen.
	 */
	public void pause() {
		thread.setPaused(true);
	}

	public void resume() {
		thread.setPaused(false);
	}

	/* Starts the game thread or resumes it after the surface was recreated. */
	public void start() {

		try {

			/* start the gamethread */
			thread.setRunning(true);
			// A thread can be started only once. After a surface loss it is woken through the flag
			// instead.
			if (thread.isActivityPaused()) {
				thread.setActivityPaused(false);

			} else {
				thread.start();

			}
		} catch (Exception e) {
			// in case of strange error starting the game thread
			try {
				Toast.makeText(this.getContext(),
						"An error has occurred:" + e.getMessage(),
						Toast.LENGTH_LONG).show();
			} catch (Exception e2) {

			}

			((Activity) getContext()).finish();
		}
	}

	public void dispose() {

		stop();
	}

	/* Stops the game thread and disposes the engine. */
	public void stop() {

		// Exceptions here are swallowed so the engine is still disposed. Each join waits at most
		// 500 ms and is retried only when interrupted. Afterwards getGameEngine returns null.
		try {
			/*
			 * Tell the thread to shut down and wait for it to finish. This is a
			 * clean shutdown.
			 */
			thread.setRunning(false);
			boolean retry = true;
			while (retry) {
				try {
					thread.join(500);
					retry = false;
				} catch (InterruptedException e) {
				}
			}
		} catch (Exception e) {
		}

		if (gameEngine != null) {
			gameEngine.dispose();
			gameEngine = null;
		}

	}

}
