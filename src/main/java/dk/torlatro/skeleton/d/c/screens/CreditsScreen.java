/*
 * Builds a scrolling credits screen. On each reset it sets the title and refills a static list of
 * labels in display order, then nests a framed panel and a text list inside the inherited scroll
 * area and copies every label's text and code into that list. A label's first argument becomes the
 * code handed to the list; group names are string-table lookups or literals, and empty-text labels
 * separate groups. release empties and drops the list, onAction leaves the screen and zeroes the
 * zoom, and update reapplies a zoom on each call while the panel is in state 2.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.Label;
import dk.torlatro.skeleton.widget.AnimatedWidget;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.TextListContainer;

public final class CreditsScreen extends SlidingPanel {

    /**
     * Static, so every instance shares it. It is recreated on each reset, read only while reset
     * builds the text list, and cleared and nulled in release.
     */
    private static ObjectList creditList;

    @Override
    public final void reset() {
        super.setTitle(StringTable.lookup(1900577));
        
        // Setup list
        creditList = new ObjectList();

        // Each group has the same shape: a code 6 label with the group name, then code 11 entries,
        // then an empty-text code 11 label as a spacer row.
        creditList.add(new Label(6, StringTable.lookup(2555904)));
        creditList.add(new Label(11, "Alan Turner"));
        creditList.add(new Label(11, ""));

        creditList.add(new Label(6, StringTable.lookup(2555905)));
        creditList.add(new Label(11, "Brian Hale"));
        creditList.add(new Label(11, "Carl Dunn"));
        creditList.add(new Label(11, "Derek Moss"));
        creditList.add(new Label(11, ""));

        creditList.add(new Label(6, StringTable.lookup(2555906)));
        creditList.add(new Label(11, "Evan Price"));
        creditList.add(new Label(11, ""));

        creditList.add(new Label(6, StringTable.lookup(2555907)));
        creditList.add(new Label(11, "Frank Webb"));
        creditList.add(new Label(11, ""));

        creditList.add(new Label(6, StringTable.lookup(2555908)));
        creditList.add(new Label(11, "Gary P Lowe"));
        creditList.add(new Label(11, "Henry Blake"));
        creditList.add(new Label(11, "Ivan Cole Reed"));
        creditList.add(new Label(11, ""));
        
        creditList.add(new Label(6, StringTable.lookup(2555909)));
        creditList.add(new Label(11, "Jason Ford"));
        creditList.add(new Label(11, ""));
        
        creditList.add(new Label(6, "Sample Studio"));
        creditList.add(new Label(11, "Kevin Grant"));
        creditList.add(new Label(11, "Liam Foster"));
        creditList.add(new Label(11, "Mark Ellis"));
		
        creditList.add(new Label(6, "Partner Studio"));
        
        // From this group on, the entries and spacers use code 12 instead of 11; the group names
        // still use code 6.
        creditList.add(new Label(6, StringTable.lookup(2555905)));
        creditList.add(new Label(12, "Neil B Harper"));
        creditList.add(new Label(12, "Oscar Lane"));
        creditList.add(new Label(12, "Peter Shaw"));
        creditList.add(new Label(12, "Quentin Miles Barrett"));
        creditList.add(new Label(12, "Ryan Walsh"));
        creditList.add(new Label(12, "Scott Hayes"));
        creditList.add(new Label(12, "Trevor Dean Knox"));
        creditList.add(new Label(12, "Victor Pope"));
        creditList.add(new Label(12, ""));
		
        creditList.add(new Label(6, StringTable.lookup(2555907)));
        creditList.add(new Label(12, "Walter Glenn Fox"));
        creditList.add(new Label(12, "Xavier Lee Morton"));
        creditList.add(new Label(12, "Adam Wells"));
        creditList.add(new Label(12, "Ben Porter"));
        creditList.add(new Label(12, "Chris Nash"));
        creditList.add(new Label(12, ""));
		
        creditList.add(new Label(6, StringTable.lookup(2555908)));
        creditList.add(new Label(12, "Dan Quinn"));
        creditList.add(new Label(12, "Eric Sutton"));
        creditList.add(new Label(12, "Fiona Hart"));
        creditList.add(new Label(12, "George Bell"));
        creditList.add(new Label(12, ""));
		
        creditList.add(new Label(6, "QA"));
        creditList.add(new Label(12, "Harry Stone"));
        creditList.add(new Label(12, "Isaac Burke"));
        creditList.add(new Label(12, "Jordan Pike"));
        creditList.add(new Label(12, "Kyle Ward"));
        creditList.add(new Label(12, "Leo Marsh"));
        creditList.add(new Label(12, "Maya R T"));
        creditList.add(new Label(12, "Nora Fields"));
        creditList.add(new Label(12, "Olivia Jane Brooks"));
        creditList.add(new Label(12, "Paula Grey"));
        // This entry uses a non-breaking space (U+00A0) between its words, unlike every other
        // entry.
        creditList.add(new Label(12, "Rachel\u00a0Hunt"));
        creditList.add(new Label(12, "Sean Doyle"));
        creditList.add(new Label(12, "Tom Reyes"));
        creditList.add(new Label(12, "Uma Kate Holloway"));
        creditList.add(new Label(12, "Vera Collins"));
        creditList.add(new Label(12, "Will Barton"));
        creditList.add(new Label(12, "Yusuf Ray Daly"));
        creditList.add(new Label(12, "Zoe Ann Mercer"));
        creditList.add(new Label(12, ""));
				
        // The panel is inset by PADDING on every side of scrollArea, so its size is the scroll
        // area minus twice PADDING. For example, a 400-wide area with PADDING 8 gives a 384-wide
        // panel at x = 8. scrollArea must already have its final size here.
        AnimatedWidget panel = new AnimatedWidget(false, MenuRenderer.pressedFrames, 255, MenuRenderer.PADDING, MenuRenderer.PADDING,
                scrollArea.getWidth() - (MenuRenderer.PADDING * 2), scrollArea.getHeight() - (MenuRenderer.PADDING * 2));
        scrollArea.addChild(panel);

        // The list is inset by PADDING again inside the panel, which puts it 2×PADDING in from the
        // scroll area on each side.
        TextListContainer list = new TextListContainer(MenuRenderer.PADDING, MenuRenderer.PADDING,
                panel.getWidth() - (MenuRenderer.PADDING * 2), panel.getHeight() - (MenuRenderer.PADDING * 2));
        list.setPaddingY(MenuRenderer.PADDING * 10);

        // The list receives the labels in creditList order, so the add calls above set the
        // on-screen order. The last flag is true only for index size−1; with 80 labels, only index
        // 79 passes true.
        for (int i = 0; i < creditList.size(); i++) {
            Label label = (Label) creditList.get(i);
            list.addText(label.text, label.code, true, i == creditList.size() - 1);
        }
        panel.addChild(list);
    }

    @Override
    public final void release() {
        // The null check covers a release before any reset, or a second release, when creditList
        // is already null.
        if (creditList != null) {
            creditList.clear();
            creditList = null;
        }
        super.release();
    }

    @Override
    public final void onAction() {
        ScreenManager.switchView(12, 2);
        ScreenManager.setZoom(0.0f, 0.0f);
    }

    @Override
    public final int update() {
        int retVal = super.update();
        // Only state 2 sets the zoom, and it does so on every update while in that state. Other
        // states leave it as it is, and the parent's return value passes through unchanged.
        switch (this.state) {
            case 2:
            	ScreenManager.setZoom(5.0F, 2.0F);
                break;
        }
        return retVal;
    }

}
