package com.renmelor.themepark_row;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.io.FileStore;
import dk.torlatro.render.GameSurface;
import dk.torlatro.skeleton.dynamicimages.DynamicImage;
import dk.torlatro.skeleton.dynamicimages.ImageManager;
import dk.torlatro.skeleton.frontend.StateInGame;
import dk.torlatro.timing.StateMachine;
import gameserver.GameServer;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.Base64;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.LooperMode;

/** Images the server holds: the loading image a start cached, and the store's tiles fetched in the park. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.PAUSED)
@Config(qualifiers = "w800dp-h480dp-land-mdpi")
public class ServerImagesTest {
  @After
  public void stopServer() {
    GameServer.stop();
  }

  /** The PNG in the stand-in's answer on the image path. */
  private static byte[] served(int port, String path) throws Exception {
    try (InputStream in = new URL("http://127.0.0.1:" + port + "/" + path).openStream()) {
      return Base64.getDecoder().decode(new String(in.readAllBytes(), "UTF-8").replaceAll(".*\"imageData\":\"([^\"]*)\".*", "$1"));
    }
  }

  /** The colour of a placeholder image away from its name. */
  private static int colour(byte[] png) {
    return BitmapFactory.decodeByteArray(png, 0, png.length).getPixel(230, 5) & 0xFFFFFF;
  }

  @Test
  public void servedImagesShowAndAreKeptForTheNextStart() throws Exception {
    int port = GameServer.start(0);
    // an earlier start kept the loading image (the size class of a 480-high screen) at the
    // server's version
    byte[] loading = served(port, "locale/en/device/android_normal/imagedata/loading");
    Context app = RuntimeEnvironment.getApplication();
    try (OutputStream out = app.openFileOutput("loading_android_normal_en.png", Context.MODE_PRIVATE)) {
      out.write(loading);
    }
    try (OutputStream out = app.openFileOutput("loading_android_normal_en.png.timestamp", Context.MODE_PRIVATE)) {
      out.write("1".getBytes());
    }
    GameSurface surface = StartGame.launch(port);
    // the park loads behind the loading screen, which shows the kept image
    int shown = -1;
    while (!StateInGame.gameRunning) {
      StartGame.play(surface, 1, new String[0], null);
      if (StateMachine.currentState == 0 && !StateInGame.gameRunning) {
        shown = Canvas2.getLastFrame().getPixel(600, 150) & 0xFFFFFF;
      }
    }
    assertEquals(colour(loading), shown);
    // its check with the server finds it up to date
    StartGame.play(surface, 60, new String[0], null);
    assertEquals(DynamicImage.STATE_DONE_QUERY_NOUPDATE, ImageManager.findBySlot(1386).getState());

    // close the first quest, the tutorial's image and the advisor's line, open the store: its tiles
    // fetch their images, show them and keep them
    StartGame.play(surface, 420, new String[] { "756,266@60", "740,440@140", "511,60@220", "400,450@260" }, null);
    byte[] deal = served(port, "locale/en/device/iphone/imagedata/deal_cash");
    assertEquals(colour(deal), Canvas2.getLastFrame().getPixel(100, 270) & 0xFFFFFF);
    assertArrayEquals(deal, FileStore.read("deal_cash_iphone_en.png"));
    assertEquals("1", new String(FileStore.read("deal_cash_iphone_en.png.timestamp")));
  }
}
