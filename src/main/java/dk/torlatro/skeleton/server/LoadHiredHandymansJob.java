/*
 * Fetches every hired handyman for a user under client.mayhemUrl. It starts the request without
 * waiting and, until the request finishes, repeatedly draws a centred nine-slice popup with an
 * eight-frame spinner advanced by elapsed time. On transport failure it fails the job and stops
 * the handyman session. Otherwise, if applyErrorWithIgnores returns false, it stores the response,
 * loads it into HandymanManager and rebuilds PartManager's job menu when that menu is open. The
 * job completes in both success cases.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.DebugFont;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.widget.MenuRenderer;

public final class LoadHiredHandymansJob implements AsyncJob {
	/**
	 * Spinner state is kept in fields, so the frame and leftover time carry over if run is called
	 * again on the same instance.
	 */
	private int animationFrame = 0;
	private int frameTimer = 0;
	private ThemeParkSoap client;

	public String name;
	public String userId;

	public LoadHiredHandymansJob(ThemeParkSoap client, final String _name, final String _userId) {
		this.client = client;
		this.name = _name;
		this.userId = _userId;
		animationFrame = 0;
		frameTimer = 0;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = "alluserhiredhandymans/" + userId + "/userhiredhandyman/";
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, client.params);
		// Uses start() instead of execute(), so this thread can keep drawing while polling
		// isFinished(); the other jobs call execute() and read the result immediately afterwards.
		_request.start();

		// Busy-waits on the request while drawing a loading spinner
		boolean _done = false;
		while (!_done) {
			if (_request.isFinished()) {
				_done = true;
			}
			if (!_done) {
				// The frame advances each time the accumulated delta passes 100, and subtracting
				// 100 keeps the remainder. For example, a delta of 30 per loop reaches 120 on the
				// fourth loop, which gives frame +1 and a timer of 20.
				frameTimer += Main.clampedDelta;
				if (frameTimer > 100) {
					animationFrame++;
					if (animationFrame >= 8) {
						animationFrame = 0;
					}
					frameTimer -= 100;
				}

				final String loadingMsg = "";
				final int msgWidth = DebugFont.stringWidth(loadingMsg, 11);
				// The popup is the message width plus PADDING on each side, with its left edge
				// half that width left of centre. Its top sits spinnerOffset above the vertical
				// centre.
				final int popupX = (Canvas2.width >> 1) - (msgWidth >> 1) - MenuRenderer.PADDING;
				final int popupY = (Canvas2.height >> 1) - Dimens.spinnerOffset;
				final int popupW = msgWidth + MenuRenderer.PADDING * 2;
				// The height covers spinnerOffset above and below centre, one line of size-11 text
				// and PADDING at top and bottom.
				final int popupH = (Dimens.spinnerOffset * 2) + DebugFont.lineHeights[11] + MenuRenderer.PADDING * 2;

				MenuRenderer.drawNineSlice(MenuRenderer.normalFrames, 255, popupX, popupY, popupW, popupH);
				// The image id is 1376 plus the frame, so frames 0 to 7 draw ids 1376 to 1383 at
				// the screen centre.
				Draw.drawImage(1376 + animationFrame, (Canvas2.width >> 1), (Canvas2.height >> 1));

				Canvas2.drawText(0, (Canvas2.height >> 1) + Dimens.spinnerOffset, Canvas2.width, DebugFont.lineHeights[11],
						"", 12, 0, 255, true);
			}
		}

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
			HandymanManager.stopSession();
		} else {
			final String _response = _request.result;

			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
				// Runs only after the response passes the error check, so a flagged response
				// leaves HandymanManager as it was.
				HandymanManager.loadFromResources(_response);
				// The job menu is rebuilt only while it is open, so it shows the handymen just
				// loaded.
				if (PartManager.isMenuOpen()) {
					PartManager.rebuildJobMenu();
				}

			}
			_job.complete();
		}
	}
}
