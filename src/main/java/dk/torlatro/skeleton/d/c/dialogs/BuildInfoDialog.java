/*
 * Builds alert dialogs whose message area is replaced by a MenuList of text lines. The no-argument
 * constructor fills it with two fixed lines, and the other constructor fills it with the caller's
 * lines.
 */
package dk.torlatro.skeleton.d.c.dialogs;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.skeleton.widget.AlertDialog2;
import dk.torlatro.skeleton.widget.MenuRenderer;
import dk.torlatro.skeleton.widget.MenuList;

public final class BuildInfoDialog extends AlertDialog2 {
	
	public BuildInfoDialog() {
		configure("message!", "Title!", null, -1, 0, false, -1, true);				
		
		MenuList list = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING*2, getMessageFont());
		list.addItem("BUILD 1 X BOUNCY CASTLE", false);
		list.addItem("Aliquam sed ante leo, at fringilla leo. Proin sagittis, nibh eget lobortis ultrices, enim erat sollicitudin neque, eu porta lacus diam in neque. Aliquam ac ante est. Duis sollicitudin tristique ante nec ultricies. Nulla facilisi.", false);
		
		// clearChildren drops whatever configure put into messageText, so only the list is left
		// there.
		messageText.clearChildren();
		messageText.addChild(list,false);
	}


	public BuildInfoDialog(String[] messageLines, String itemName, Object callback, int buttonID, int defaultAction, boolean isRemenCancellabel) {
		this.primaryButtonId = -1;
		configure("", itemName, null, -1, 0, false, 70, true);				
		
		MenuList list = new MenuList(0, 0, Canvas2.width, Canvas2.height, MenuRenderer.PADDING*2, getMessageFont());

		// Each line is added with true only for the last one, and its array slot is then set to
		// null, so the caller's array holds no strings afterwards.
		for(int i=0;i<messageLines.length;i++){
			list.addItem(messageLines[i], (i==messageLines.length-1));
			messageLines[i] = null;
		}
		
		messageText.clearChildren();
		messageText.addChild(list,true);
		
	}
	

}
