/*
 * Fetches the store items visible for a region-specific game id and the player's current level,
 * then passes an accepted response to StoreManager.parseVisibleItems. The region is read from
 * manifest metadata once, at construction. A transport failure fails the job; otherwise the job
 * completes whether or not applyErrorWithIgnores flagged the response.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.android.PMActivityHelper;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.dailybonus.StoreManager;

public final class LoadMtxItemsJob implements AsyncJob {
	private ThemeParkSoap client;
	private int regionGameId;

	public LoadMtxItemsJob(ThemeParkSoap client) {
		this.client = client;
		// "ROW" selects one id; every other value, including the "NA" default, selects the other.
		if (getRegionType().equals("ROW")) {
			regionGameId = 847078;
		} else {
			regionGameId = 846398;
		}
	}

	/**
	 * Any exception from reading the manifest metadata is discarded and leaves the "NA" default.
	 */
	private static String getRegionType() {
		String regionType = "NA";
		try {
			regionType = PMActivityHelper.getManifestMetaDataAsString("region_type", "NA");
		} catch (Exception e) {
		}

		return regionType;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		// The level is read when run starts, not at construction. For example, game id G and level
		// 5 give "allvisiblemtxitemsv2/G/level/5/inapppurchase".
		final String _url = "allvisiblemtxitemsv2/" + regionGameId + "/level/" + LevelManager.getLevel() + "/inapppurchase";
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
				// Parsing only happens after the response passes the error check.
				StoreManager.parseVisibleItems(_response);
			}
			_job.complete();
		}
	}
}
