/*
 * Android GL surface that drives the game. It picks an EGL configuration by memory class and steps
 * a static state value across onDrawFrame calls: INITIALIZING, then LOGO, then RUNNING, and after
 * a pause PAUSED, RESIZED, RESUME and back to RUNNING. While running, one frame loops over touch
 * dispatch and game updates until the state machine signals exit or the surface is paused.
 * Low-memory devices render into a fixed-size buffer scaled to the logical canvas and rebuild the
 * view until it is laid out in landscape.
 */
package dk.torlatro.render;

import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;

import dk.torlatro.engine.audio.AudioManager;
import dk.torlatro.engine.audio.MusicPlayer;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.graphics.gl.GLContext;
import dk.torlatro.engine.graphics.gl.GLResources;
import dk.torlatro.engine.data.DataReader;
import dk.torlatro.input.KeyState;
import dk.torlatro.input.TouchDispatcher;
import dk.torlatro.profile.FacebookSession;
import dk.torlatro.profile.ProfileSource;
import dk.torlatro.profile.SessionHolder;
import dk.torlatro.timing.FrameClock;
import dk.torlatro.timing.FrameThrottle;
import dk.torlatro.timing.StateMachine;
import dk.torlatro.util.IntTables;
import dk.torlatro.android.PMActivity;
import dk.torlatro.android.PMGLSurface;
import dk.torlatro.android.PMOS;
import dk.torlatro.skeleton.Main;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public final class GameSurface extends PMGLSurface
{
  /**
   * States move one step per drawn frame. Key and touch handlers drop input while state is at most
   * LOGO, which also covers the negative RESUME and RESIZED.
   */
  private static final int INITIALIZING = 0;
  private static final int LOGO = 1;
  private static final int RUNNING = 3;
  private static final int RESUME = -1;
  private static final int RESIZED = -2;
  private static final int PAUSED = 4;
  /**
   * Static, so a newly built instance continues from the state the previous one left.
   */
  private static int state = INITIALIZING;

  /**
   * Once the low-memory relayout path sets this, every later frame of this instance only clears
   * the screen.
   */
  private boolean resizePending;
  /**
   * Requests one more low-memory relayout; it is set after a pause or a portrait surface change.
   */
  private boolean relayoutPending = false;
  /**
   * Makes the next frame after a surface change draw blank, then clears itself.
   */
  private boolean redrawPending;
  /**
   * True only while a layout call that changed bounds is running.
   */
  private boolean inLayout;
  private boolean paused;
  /**
   * Set by onPause and cleared by onResume; it blocks rendering and the move to RUNNING.
   */
  boolean stopped;
  private boolean lowMemory;

  /**
   * Serializes the shutdown in onPause with the RESUME frame's restart of clocks and audio.
   */
  private Object lock = new Object();

  /**
   * Buffer size for low-memory devices, computed while INITIALIZING and reused by later instances.
   */
  private static int surfaceWidth;
  private static int surfaceHeight;

  /**
   * Static, so canvas resources load once per process even when the surface is recreated.
   */
  private static boolean resourcesLoaded;

  public GameSurface(Context context)
  {
    super(context);
    // Above 64, asks for 8-bit RGBA with a 16-bit depth buffer and falls back to the default
    // chooser with depth if that throws.
    if (PMActivity.instance.getMemoryClass() > 64)
    {
      try
      {
        setEGLConfigChooser(8, 8, 8, 8, 16, 0);
        getHolder().setFormat(PixelFormat.RGBA_8888);
      } catch (Exception e)
      {
        setEGLConfigChooser(true);
        getHolder().setFormat(PixelFormat.OPAQUE);
      }
    }
    else
    {
      setEGLConfigChooser(true);
    }

    setRenderer(this);

    lowMemory = false;

    lowMemory = PMActivity.instance.getMemoryClass() <= 40;
    if (lowMemory)
    {
      if (state == INITIALIZING)
      {
        DisplayMetrics dm = new DisplayMetrics();
        PMActivity.instance.getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Example: an 800x480 display and a 480x320 canvas give ratios 1.667 and 1.5. Using 1.5
        // yields a 533x320 buffer, so the height fits exactly and the width grows.
        float ratioW = ((float)dm.widthPixels)/Canvas2.width;
        float ratioH = ((float)dm.heightPixels)/Canvas2.height;

        // the smaller ratio keeps the whole logical canvas on screen
        float ratio = (ratioW > ratioH)?ratioH:ratioW;

        surfaceWidth = Math.round(dm.widthPixels/ratio);
        surfaceHeight = Math.round(dm.heightPixels/ratio);

        Canvas2.width = surfaceWidth;
        Canvas2.height = surfaceHeight;

        // Stores the screen-to-buffer factor, which is 1/1.5 in the example.
        TouchDispatcher.scale = 1.0f/ratio;
      }

      // Applied on every construction, using the size from the first instance once state has left
      // INITIALIZING.
      getHolder().setFixedSize(surfaceWidth,surfaceHeight);
    }
  }

  private boolean canRender()
  {
    // Renders only when not stopped, the window is visible, and either the activity has focus or
    // the game is already running.
    return !stopped && getWindowVisibility() == VISIBLE && (PMActivity.instance.hasWindowFocus() || state == RUNNING);
  }

  private boolean isLandscape()
  {
    return getWidth() >= getHeight();
  }

  /**
   * Resumes the GL thread only from PAUSED or INITIALIZING and only when canRender holds; the
   * focus and visibility callbacks retry it.
   */
  private void tryResume()
  {
    if (canRender() && (state == PAUSED || state == INITIALIZING))
    {
      super.onResume();
    }
  }

  @Override
  public final boolean isPaused()
  {
    return paused;
  }
  
  @Override
  public final void onActivityDestroy()
  {
    AudioManager.destroy();
    DataReader.release();
  }
  
  
  @Override
  public final void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Forwards the result to the current source's Facebook client; that source's session must be a
    // FacebookSession or the cast throws.
    ProfileSource src = SessionHolder.current;
    if (src != null)
      ((FacebookSession)src.session).client.onActivityResult(requestCode, resultCode, data);
  }
  
  @Override
  public final void onDrawFrame(GL10 unused)
  {
    // beginFrame also runs on frames that then only clear the screen, unless paused.
    if (!paused)
      GLContext.beginFrame();
  
    // Draws a blank frame in any unrenderable moment: a portrait canvas, a pending redraw or
    // resize, a running layout, or a game state of -1.
    if (!canRender() || Canvas2.width < Canvas2.height || redrawPending || inLayout || StateMachine.currentState == -1 || resizePending)
    {
      Canvas2.setClearColor(0,0,0);
      Canvas2.clear();

      if (redrawPending)
      {
        redrawPending = false;
      }
      return;
    }

    // low-memory devices rebuild the GL view until it is laid out in landscape
    if (lowMemory && (!isLandscape() || relayoutPending))
    {
      // Rebuilds the view after 500 ms on the UI handler unless stopped by then; resizePending
      // keeps this instance blank in the meantime.
      PMActivity.instance.mHandler.postDelayed(new Runnable()
      {
        @Override
        public final void run()
        {
          if (!stopped)
            PMActivity.instance.makeGLView(true);
        }
      },500);

      resizePending = true;
      relayoutPending = false;
      return;
    }

    // Blank transition states advance once per frame, so after a pause it takes three cleared
    // frames before the game runs again.
    switch (state)
    {
      case PAUSED:
      case RESIZED:
      case INITIALIZING:
      {
        Canvas2.setClearColor(0,0,0);
        Canvas2.clear();
        // Leaving PAUSED shows the ticker on the UI thread; the first frame that reaches the end
        // of onDrawFrame hides it.
        if (state == PAUSED)
        {
          state = RESIZED;
          if (PMActivity.instance.isTickerShown() == false)
          {
            PMActivity.instance.runOnUiThread(new Runnable()
            {
              @Override
              public final void run()
              {
                PMActivity.instance.showTicker();
              }
            });
          }
        }
        else if (state == RESIZED)
        {
          state = RESUME;
        }
        else if (state == INITIALIZING)
        {
          state = LOGO;
        }
        return;
      }

      case RESUME:
      {
        Canvas2.setClearColor(0,0,0);
        Canvas2.clear();
        // Reloads GL resources, then restarts clocks and audio under the lock only if onPause has
        // not set stopped.
        Draw.reset();
        GLResources.reload();
        synchronized (lock)
        {
          if (!stopped)
          {
            state = RUNNING;
            FrameClock.resume();
            MusicPlayer.resumeAll();
            AudioManager.resumeAll();
          }
        }
        return;
      }

      case LOGO:
      {
        // Sets up audio, touch and the game state machine, then falls through to run the game in
        // this same frame if not stopped.
        AudioManager.init();
        TouchDispatcher.resetTouch();
        StateMachine.init();
       
        // Built once per process: sine holds 360 values scaled by 4, and negCosine is sine
        // shifted by 90 slots, so negCosine[90] = sine[0] and negCosine[0] = sine[270].
        if(IntTables.sine == null)
        {
          IntTables.negCosine = new int[360];
          IntTables.sine = new int[360];
          DataReader.open(1969878372);
          for(int i = 0;i < 360;i++)
          {
            // Example: a stored 5 at index 10 gives sine[10]=20 and negCosine[100]=20; index 300
            // wraps to negCosine[30].
            IntTables.sine[i] = DataReader.readInt()<<2;
            IntTables.negCosine[(i + 90)%360] = IntTables.sine[i];
          }
        }

        FrameThrottle.running = false;

        if (!stopped)
        {
          state = RUNNING;
        }
        break;
      }
    }

    if (state == RUNNING)
    {
      // Keeps updating within this one frame until update returns true, setPaused(true) is called,
      // or state -1 clears the screen and exits the activity.
      boolean Sig_EXIT = false;

      while (!Sig_EXIT && !paused)
      {
        TouchDispatcher.dispatch();
        Sig_EXIT = StateMachine.update();

        if (StateMachine.currentState == -1)
        {
          Canvas2.setClearColor(0,0,0);
          Canvas2.clear();
          PMActivity.exit();
          break;
        }
      }
    }

    // Hides the ticker on the UI thread once a frame reaches this point.
    if (PMActivity.instance.isTickerShown())
    {
      PMActivity.instance.runOnUiThread(new Runnable()
      {
        @Override
        public final void run()
        {
          PMActivity.instance.hideTicker();
        }
      });
    }
  }

  @Override
  public final boolean onKeyDown(int keyCode, KeyEvent keyEvent)
  {
    // Consumes keys before running, negative states included, and always consumes the search key.
    if(state <= LOGO || keyCode == KeyEvent.KEYCODE_SEARCH)
      return true;

    return KeyState.onKeyDown(keyEvent);
  }

  @Override
  public final boolean onKeyUp(int keyCode, KeyEvent keyEvent)
  {
    if(state <= LOGO)
      return true;

    return KeyState.onKeyUp(keyEvent);
  }

  @Override
  protected final void onLayout(boolean changed, int left, int top, int right, int bottom)
  {
    // Frames drawn during a layout that changed bounds are blanked.
    inLayout = changed;
    super.onLayout(changed, left, top, right, bottom);
    inLayout = false;
  }

  @Override
  public final void onPause()
  {
    // Only a started state pauses clocks and audio; a repeat pause or a pause before start just
    // marks stopped. relayoutPending asks low-memory devices to rebuild the view afterwards.
    if (state != PAUSED && state != INITIALIZING)
    {
      synchronized (lock)
      {
        Main.onFrameEnd();
        AudioManager.pauseAll();
        MusicPlayer.pauseAll();
        FrameClock.pause();
  
        state = PAUSED;
        
        relayoutPending = true;
      }
    }

    // Set even when already paused, so canRender and tryResume refuse until onResume runs.
    stopped = true;

    super.onPause();
  }

  @Override
  public final void onResume()
  {
    // If canRender is still false, the focus or visibility callbacks retry the resume later.
    stopped = false;
    if (state == PAUSED || state == INITIALIZING)
      tryResume();
  }

  @Override
  public final void onSurfaceChanged(GL10 a_gl, int w, int h)
  {
    // Takes the real surface size, then reattaches and resizes GL state; redrawPending blanks the
    // next frame.
    Canvas2.width = w;
    Canvas2.height = h;
    GLContext.attach();
    Canvas2.resize(-1, true);
    GLContext.refresh();
    redrawPending = true;
    
    // A portrait surface schedules a low-memory relayout.
    if (!isLandscape())
    {
      relayoutPending = true;
    }

    // The focus requests run on the UI thread because this callback runs on the GL thread.
    PMActivity.instance.runOnUiThread(new Runnable()
    {
      @Override
      public final void run()
      {
        setFocusable(true);
        setFocusableInTouchMode(true);
        requestFocus();
      }
    });
  }

  @Override
  public final void onSurfaceCreated(GL10 a_gl, EGLConfig a_config)
  {
    GLContext.attach();

    // Later surface creations only reattach the context and skip loading resources.
    if (!resourcesLoaded)
    {
      Canvas2.loadResources();
      resourcesLoaded = true;
    }
  }

  @Override
  public final boolean onTouchEvent(MotionEvent a_ev)
  {
    // Touches before running are consumed and dropped.
    if (state <= LOGO)
      return true;

    TouchDispatcher.onTouchEvent(a_ev);

    // Below API level 5, blocks the calling thread for 10 ms per touch event.
    if (PMOS.API_LEVEL < 5)
    {
      try
      {
        Thread.sleep(10);
      } catch (InterruptedException e)
      {}
    }

    return true;
  }

  @Override
  public final void onWindowFocusChanged(boolean hasWindowFocus)
  {
    if (hasWindowFocus)
      tryResume();
  }

  @Override
  public final void onWindowVisibilityChanged(int visibility)
  {
    super.onWindowVisibilityChanged(visibility);
    if (visibility == VISIBLE)
      tryResume();
  }

  @Override
  public final void setPaused(boolean _paused)
  {
    // Pausing ends the running loop in onDrawFrame and skips GLContext.beginFrame.
    paused = _paused;
  }
}
