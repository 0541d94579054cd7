/*
 * Lists the quests reported ready by the quest manager in a carousel, with verified quests placed
 * ahead of the rest. The carousel is built once in reset and refilled each time the panel opens.
 * On close, every row whose quest reports verified is marked selected, and the action button
 * switches to view 7.
 */
package dk.torlatro.skeleton.d.c.screens;

import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.StringTable;
import dk.torlatro.skeleton.quest.Quest;
import dk.torlatro.skeleton.quest.QuestManager;
import dk.torlatro.skeleton.dailybonus.ScreenManager;
import dk.torlatro.skeleton.social.ranking.RewardRow;
import dk.torlatro.skeleton.widget.Carousel;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class AdvisorListScreen extends SlidingPanel
{
	@Override
	public final void reset()
	{
		super.setTitle(StringTable.lookup(1900551));

		// Equip standard carousel
		selectedItem = new Carousel(0xFFFFFF, 0, 0, scrollArea.getWidth(), scrollArea.getHeight(), MenuRenderer.PADDING);
		{
			selectedItem.setSpread(524288);
			selectedItem.disableScaling(false);
		}
		scrollArea.addChild(selectedItem);
	}

	@Override
	public final void onAction()
	{
		ScreenManager.switchView(7, -1);
	}

	@Override
	public final int update()
	{
		return super.update();
	}

	@Override
	public final void refresh()
	{
		super.refresh();
	}

	public final void markSelectedItems()
	{
		// Each child is cast to RewardRow, so the carousel must hold only the rows that
		// rebuildList adds.
		for (int i = 0; i < selectedItem.getItemCount(); ++i)
		{
			RewardRow row = (RewardRow) selectedItem.getChild(i);
			if (row.drawForeground().isVerified())
			{
				row.markSelected(true);
			}
		}
	}

	@Override
	public final void onClosed()
	{
		// Rows are marked before the superclass close runs.
		markSelectedItems();
		super.onClosed();
	}

	@Override
	public final void onOpening()
	{
		super.onOpening();
		rebuildList();
	}

	public final void rebuildList()
	{
		{
			selectedItem.drawBackground();

			ObjectList list = QuestManager.getReadyQuests();

			// Verified quests are listed first, the others follow at the end
			ObjectList priorityList = new ObjectList();
			for (int i = 0; i < list.size(); ++i)
			{
				Quest q = (Quest) list.get(i);
				if (q.isVerified())
				{
					RewardRow row = new RewardRow(q, getItemHeight(), selectedItem.getHeight());
					selectedItem.addItem(row, false);
				}
				else
				{
					// Unverified quests are held back here and appended by the second loop, so
					// quests A (unverified), B and C (verified) end up in the order B, C, A.
					priorityList.add(q);
				}
			}

			for (int i = 0; i < priorityList.size(); ++i)
			{
				Quest q = (Quest) priorityList.get(i);
				RewardRow row = new RewardRow(q, getItemHeight(), selectedItem.getHeight());
				selectedItem.addItem(row, false);
			}

			selectedItem.drawForeground();

			// Scrolls to the first row only when there is one, so an empty quest list skips the
			// scroll.
			if (selectedItem.getItemCount() > 0)
			{
				selectedItem.scrollToItem(0, true, true);
			}
		}
	}
}
