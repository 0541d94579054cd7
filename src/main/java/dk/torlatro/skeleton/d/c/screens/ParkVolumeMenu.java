/*
 * A sliding panel with three buttons; on close it saves the volumes to the server. reset spreads
 * the buttons evenly across the scroll area. update maps action 3 and action 4 to steps of the
 * sound and music volumes held in LevelManager, and action 6 to a dialog chosen by score. It also
 * keeps the music button's pointer state in line with whether music is playing. onAction switches
 * view and queues a network job carrying the current music and sound volumes.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.MusicManager;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.dailybonus.DialogManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.server.SetVolumeJob;
import dk.torlatro.skeleton.server.ThemeParkSoap;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.widget.Button2;

public final class ParkVolumeMenu extends SlidingPanel {

    private Button2 soundButton = null;
    private Button2 musicButton = null;

    /**
     * There is one icon per volume step, and volume / 51 maps 0 to 255 onto indices 0 to 5. For
     * example, a volume of 153 gives index 3 and icon 1416.
     */
    private int iconIds[] = {
        1413, 1414, 1415, 1416, 1417, 1418
    };

    private void refreshIcons() {
        // The null checks let this run before reset has built the buttons.
        if (soundButton != null) {
            soundButton.setOverlayId(iconIds[LevelManager.soundVolume / 51]);
        }

        if (musicButton != null) {
            musicButton.setOverlayId(iconIds[LevelManager.musicVolume / 51]);
        }
    }

    @Override
    public final void reset() {
        super.build("", Dimens.rowHeight);

        ObjectList items = new ObjectList();

        soundButton = new Button2(false, null, 1409, -1, 301, 301, 0, 0);
        soundButton.setColor(1, 3);
        soundButton.setFontId(0);
        items.add(soundButton);

        musicButton = new Button2(false, null, 1410, -1, 301, 301, 0, 0);
        musicButton.setSlot(1, 4, 122);
        musicButton.setFontId(0);
        items.add(musicButton);

        Button2 voiceButton = new Button2(false, null, 1412, -1, 301, 301, 0, 0);
        voiceButton.setSlot(1, 6, 122);
        items.add(voiceButton);


        // The buttons sit at equal gaps. A 400 wide area with three items gives a gap of 100 and x
        // of 100, 200 and 300.
        int sepX = scrollArea.getWidth() / (items.size() + 1);

        for (int i = 0; i < items.size(); i++) {
            Button2 b = (Button2) items.get(i);
            scrollArea.addChild(b);
            b.setLocalX(sepX * (i + 1));
        }

        // Sets the icons from the stored volumes straight away.
        refreshIcons();
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onOpening() {
        // Nothing to do
    }

    @Override
    public final void onAction() {
        ScreenManager.switchView(3, 2);

        // The volumes are read at this moment. The same SetVolumeJob is set on the task and also
        // passed to enqueue as its response, under the key SaveVolume.
        ThemeParkSoap tps = NetworkMessageManager.getAuthState();
        short gameMusic = LevelManager.musicVolume;
        short gameSound = LevelManager.soundVolume;
        AsyncTask2 request = new AsyncTask2();
        SetVolumeJob response = new SetVolumeJob(tps, gameMusic, gameSound);
        request.setJob(response);
        NetworkMessageManager.enqueue("SaveVolume", request, response);
    }

    @Override
    public final int update() {
        // Icons are refreshed before this frame's action is handled, so a volume step below shows
        // up on the next update.
        refreshIcons();

        int actionId = super.update();

        // musicButton is used without a null check, so reset must already have run. Its pointer
        // state changes only when it disagrees with MusicManager.
        if (MusicManager.isPlaying() && !musicButton.isVisibleState()) {
            musicButton.setPointerState(true, true);
        } else if (!MusicManager.isPlaying() && musicButton.isVisibleState()) {
            musicButton.setPointerState(false, true);
        }

        switch (actionId) {
            case 3:
                // Step the sound volume, wrapping back to zero
                LevelManager.soundVolume += 51;
                // Steps of 51 run 0, 51, 102, 153, 204, 255, then 306 wraps to 0, which keeps the
                // icon index within 0 to 5.
                if (LevelManager.soundVolume > 255) {
                    LevelManager.soundVolume = 0;
                }
                SoundPlayer.play(122);
                break;

            case 4:
                // Step the music volume, wrapping back to zero
                LevelManager.musicVolume += 51;
                if (LevelManager.musicVolume > 255) {
                    LevelManager.musicVolume = 0;
                }
                break;

            case 6:
                // Scores above 800 get one message and all others another; both dialogs share the
                // same title string and settings.
                if (GameConfig.score > 800) {
                    DialogManager.createDefaultDialog(
                            StringTable.lookup(786540),
                            StringTable.lookup(786539),
                            null, 31, 0, true, false);
                } else {
                    DialogManager.createDefaultDialog(
                            StringTable.lookup(786541),
                            StringTable.lookup(786539),
                            null, 31, 0, true, false);
                }
                break;
        }

        return actionId;
    }

    @Override
    public final void hide() {
        super.hide();
    }
}
