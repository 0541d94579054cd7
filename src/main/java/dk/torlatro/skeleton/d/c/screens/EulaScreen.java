/*
 * Builds a near full-height sliding panel that lists six legal-menu buttons in a scroll container.
 * update maps each button's action code either to a screen switch or to opening a legal web page.
 * reset gives every button one shared width. On every update, after dispatching, one button is
 * relabelled according to whether telemetry is enabled. The close action switches to view 3 with
 * argument 2.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.Button2;
import dk.torlatro.skeleton.widget.ButtonWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.ScrollContainer;

public final class EulaScreen extends SlidingPanel {

    /**
     * This is the button with action code 6. update rewrites its label every frame, so reset must
     * run before the first update.
     */
    private Button2 acceptButton = null;

    @Override
    public final void reset() {
        // setTitle builds the near full-height panel, so scrollArea exists before the next lines
        // use it.
        super.setTitle(StringTable.lookup(1900578));

        AnimatedWidget subPanel = new AnimatedWidget(false, MenuRenderer.pressedFrames, 255, MenuRenderer.PADDING, MenuRenderer.PADDING, scrollArea.getWidth() - (MenuRenderer.PADDING * 2), scrollArea.getHeight() - (MenuRenderer.PADDING * 2));
        scrollArea.addChild(subPanel);

        ScrollContainer subItems = new ScrollContainer(MenuRenderer.PADDING, MenuRenderer.PADDING, subPanel.getWidth() - (MenuRenderer.PADDING * 2), subPanel.getHeight() - (MenuRenderer.PADDING * 2));
        subItems.setPaddingY( MenuRenderer.PADDING * 2);

        int bx = panel.getWidth() >> 1;
        int by = Dimens.listHeight >> 1;

        // pairs of label key and button action
        int[] keys = new int[]{1900579, 2, 1900580, 3, 1900581, 4, 1900582, 5, 1900584, 6, 1900577, 7};

        // All buttons share one width: the widest upper-cased label at font 12 plus two paddings,
        // and never less than minButtonWidth. For example, labels measuring 80 and 140 with
        // padding 8 need 96 and 156, so 156 is used if it exceeds the minimum.
        int w = Dimens.minButtonWidth;
        for( int r = 0; r < keys.length; r += 2 )
        {
            String s = StringTable.lookup( keys[ r ]).toUpperCase();
            int sw = DebugFont.stringWidth(s, 12);
            sw += MenuRenderer.PADDING * 2;
            if( sw > w ) w = sw;
        }

        // In keys, even indices hold string-table keys and odd indices hold the action codes that
        // update later receives.
        for (int i = 0; i < keys.length; i += 2) {
            ButtonWidget b = new ButtonWidget(MenuRenderer.arrowFrames, false, StringTable.lookup(keys[i]), bx, by, w);
            // The slot's second argument is the code that super.update returns when this button is
            // pressed.
            b.setSlot(1, keys[i + 1], 122);
            b.setFontId(12);
            subItems.addChild(b, false);

            if (keys[i + 1] == 6) acceptButton = b;
        }

        subPanel.addChild(subItems);
    }

    @Override
    public final void release() {
        super.release();
    }

    @Override
    public final void onAction() {
        ScreenManager.switchView( 3, 2);
    }

    @Override
    public final int update() {
        int b = super.update();

        // The regional codes pt_br and es_co are reduced to their base language before being put
        // into the page addresses.
        String lang =  GameConfig.getCurrentLanguage();
        if( lang.equals( "pt_br")) lang = "pt";
        if( lang.equals( "es_co")) lang = "es";

        // Unlike the other panels, these codes are dispatched in any transition state, including
        // while the panel is sliding.
        switch( b)
        {
            case 2:
                ScreenManager.switchView( 13, 2);
                break;

            case 3:
                // Codes 3 to 5 each open a separate page whose address includes the language code.
                PMiPSP.openURL("http://legal.publisher.example/legalapp/mobileeula/US/" + lang + "/GM/");
                break;

            case 4:
                PMiPSP.openURL("http://legal.publisher.example/legalapp/WEBPRIVACY/US/" + lang + "/PC/");
                break;

            case 5:
                PMiPSP.openURL("http://legal.publisher.example/legalapp/WEBTERMS/US/" + lang + "/PC/");
                break;

            case 6:
                ScreenManager.switchView( 14, 2);
                break;

            case 7:
                ScreenManager.switchView( 11, 2);
                break;

            default:
                break;
        }

        // This runs every frame, so the label follows telemetry changes made elsewhere.
        if( PMiPSP.telemetryEnabled()) acceptButton.setLabel( StringTable.lookup( 1900584));
        else acceptButton.setLabel( StringTable.lookup( 1900583));

        return b;
    }

    @Override
    public final void hide() {
        super.hide();
    }

    @Override
    public final void onOpening() {}

}
