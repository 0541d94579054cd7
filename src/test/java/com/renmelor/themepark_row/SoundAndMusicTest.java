package com.renmelor.themepark_row;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.view.MotionEvent;

import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.quest.LevelManager;
import gameserver.GameServer;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * A returning player's saved volumes: the park's music plays at the music setting, stops while the
 * activity is away and goes on after; the sound panel's steps change the effects' level down to
 * silence and the playing track's volume.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class SoundAndMusicTest {
  private final List<ShadowMediaPlayer> tracks = new ArrayList<>();

  @After
  public void stopServer() {
    GameServer.stop();
  }

  private ShadowMediaPlayer playing() {
    for (ShadowMediaPlayer track : tracks) {
      if (track.getState() == ShadowMediaPlayer.State.STARTED) {
        return track;
      }
    }
    return null;
  }

  /**
   * Taps x,y and runs the frames; returns the loudest sample of the sounds that the tap starts. The
   * press and the release each wait until the sounds before them are written, so that no two sounds
   * overlap in the mix.
   */
  private static int tap(GameSurface surface, int frames, int x, int y) throws Exception {
    int peak = 0;
    for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
      PacedAudioTrack.quiet();
      PacedAudioTrack.peak = 0;
      StartGame.touch(surface, action, x, y);
      StartGame.play(surface, action == MotionEvent.ACTION_DOWN ? 3 : frames - 3, new String[0], null);
      PacedAudioTrack.quiet();
      peak = Math.max(peak, PacedAudioTrack.peak);
    }
    return peak;
  }

  @Test
  public void musicPlaysAndTheVolumesTakeEffect() throws Exception {
    int port = GameServer.start(0);
    // a returning player who saved music 153 and sound 102 (of 255)
    for (String path : new String[] { "startgame/", "setparkoffice/-1,-1,-1,-1,-1,/themeuser/", "musicvolume/153/sfxvolume/102/themeuser/" }) {
      HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/" + path).openConnection();
      assertEquals(200, c.getResponseCode());
      c.disconnect();
    }
    ShadowMediaPlayer.setCreateListener((player, shadow) -> tracks.add(shadow));
    GameSurface surface = StartGame.launch(port);
    // the park's music plays at the saved level; closing the first quest's dialog clicks at the
    // saved sound level (the placeholder tone's 8192 scaled by 102/256)
    StartGame.play(surface, 120, new String[0], null);
    assertEquals(102 * 32, tap(surface, 60, 756, 266));
    assertEquals(3, tracks.size());
    assertEquals(153 / 256f, playing().getLeftVolume(), 0.001f);

    // paused and in the background the music stops; it goes on after
    StartGame.controller.pause().stop();
    StartGame.play(surface, 10, new String[0], null);
    assertNull(playing());
    StartGame.controller.restart().resume();
    StartGame.play(surface, 10, new String[0], null);
    assertNotNull(playing());

    // close the tutorial's image and the advisor's line; menu, sound: each tap on the sound button
    // steps the effects by 51 and clicks at the new level
    StartGame.play(surface, 160, new String[] { "740,440@0", "511,60@80" }, null);
    StartGame.play(surface, 200, new String[] { "37,455@0", "359,412@80" }, null);
    assertEquals(153 * 32, tap(surface, 30, 220, 446));
    assertEquals(204 * 32, tap(surface, 30, 220, 446));
    StartGame.play(surface, 60, new String[] { "220,446@0", "220,446@30" }, null);
    assertEquals(0, LevelManager.soundVolume);
    // at sound 0 the music button's clicks write silence; its steps set the playing track's volume
    assertEquals(0, tap(surface, 30, 416, 446));
    assertEquals(204 / 256f, playing().getLeftVolume(), 0.001f);
    assertEquals(0, tap(surface, 30, 416, 446));
    assertEquals(255 / 256f, playing().getLeftVolume(), 0.001f);
  }
}
