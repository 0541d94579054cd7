/*
 * Draws a button that shows either a progress frame or a fixed icon, an optional count that
 * pulses, and optional wrapped text beneath it. On each update it picks the icon from fillRatio
 * and scale and lets Button2 update. It then draws the count when the count is at least 10 and
 * LevelManager.spareFlagB is false, scaling the button in a slow sine pulse while state is 3.
 * Last, it draws the description text below the button's bottom edge.
 */
package dk.torlatro.skeleton.widget;

import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.quest.LevelManager;

public final class PulsingLabel extends Button2
{

    /**
     * Divisor for fillRatio when the fill frame is chosen, so a larger scale gives an earlier
     * frame.
     */
    private float scale;
    private int value;
    private float fillRatio;
    private int count;
    /**
     * Optional description text rendered below the label. null when absent.
     */
    private String text;

    private int intBuffer[] = null;
    private float floatBuffer[] = null;
    private int index = 0;

    /**
     * Three button widths; update centres the text under the button.
     */
    private static int labelWidth = Dimens.buttonWidth * 300 / 100;
    private static int lineSpacing = 5;

    public PulsingLabel(String label, int buttonWidth, int buttonHeight)
    {
        super(false, -1, 0, 0);
        setWidth(Dimens.buttonWidth);
        setHeight(Dimens.buttonHeight);
        scale = 1f;
        fillRatio = 0.5f;
        text = label;
    }

    public float updateAnimation()
    {
        return scale;
    }

    public void dispose()
    {
        intBuffer = null;
        floatBuffer = null;
        super.dispose();
    }

    public void setScale(float newScale)
    {
        scale = newScale;
    }

    /**
     * Removes the description so update stops drawing it.
     */
    public void clearText(String label)
    {
        text = null;
    }

    private float phase;

    public void update()
    {
        // one of 34 fill frames, chosen from the fill ratio
        int index = GameUtils.clampInt((int) (fillRatio / scale * 33.0F), 0, 33);
        // Phase grows 0.005 per millisecond, so one pulse takes about 1257 ms.
        phase += Main.effectiveDelta * 0.005F;
        // A 16.16 scale that swings between about 0.9 and 1.1, that is 58983 to 72089.
        int pulseScale = (int) ((float) Math.sin(phase) * 0.1F * 65536.0F) + 65536;
        if (getIconId() == -1)
        {
            // A fillRatio of 0.5 at scale 1 gives frame 16 and icon 667; the range runs from 651
            // to 684.
            index += 651;
            setActiveIconId(index);
            setIdleIconId(index);
            setBaseIconId(index);
        }
        else
        {
            setActiveIconId(215);
            setIdleIconId(215);
            setBaseIconId(215);
        }
        // Button2 updates with the chosen frames before the count and text are drawn over it.
        super.update();
        if ((count >= 10) && !LevelManager.spareFlagB)
        {
            if (state == 3)
            {
                setCurrentScale(pulseScale);
            }
            MenuRenderer.drawText(GameUtils.formatDurationUnits((long) count, 2), 12, getCenterX(), getOriginY(), true, true);
        }
        if (text != null)
        {
            // Line spacing is five times the line height of font 12.
            MenuRenderer.drawWrappedText(text, 12, getCenterX() - (labelWidth >> 1), getBottom(), labelWidth, lineSpacing * DebugFont.lineHeights[12], 0, 1, false);
        }
    }

    public void setFillRatio(float steppedDuration)
    {
        fillRatio = steppedDuration;
    }

    /**
     * Switches to icon 221 and clears the count and label.
     */
    public void setState(int state)
    {
        setIconId(221);
        count = 0;
        setLabel("");
    }

    public void setCount(int count)
    {
        this.count = count;
    }

    /**
     * Shows the value as the label in font 9, pushed down by 18 pixels scaled by Dimens.textScale.
     */
    public void setValue(int value)
    {
        this.value = value;
        setLabel("" + this.value);
        setFontId(9);
        setLabelOffsetY((int) (18.0F * Dimens.textScale));
    }
}
