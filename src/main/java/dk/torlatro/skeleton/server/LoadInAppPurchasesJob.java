/*
 * Fetches in-app purchase records and turns each InAppPurchase entry under Resources into a
 * RedeemProduct.parse result. The list of results then replaces GameConfig.eventQueue. A transport
 * failure fails the job; otherwise the response is stored and parsed only if applyErrorWithIgnores
 * returns false, and the job completes.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.gameplay.RedeemProduct;

public final class LoadInAppPurchasesJob implements AsyncJob {
	private ThemeParkSoap client;

	public LoadInAppPurchasesJob(ThemeParkSoap _client) {
		client = _client;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = "retreiveinapppurchases/" + "meep/adminapi/";
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
				// Every accepted response must contain Resources, because find's result is used
				// here without the null check that the free-purchases job makes.
				JsonParser _reader = (JsonParser.find(new JsonParser(_response), "Resources")).children();
				ObjectList _purchases = new ObjectList();
				while (_reader.next()) {
					if (_reader.getKey().equals("InAppPurchase")) {
						// Each InAppPurchase child object goes to RedeemProduct.parse; other keys
						// under Resources are skipped.
						_purchases.add(RedeemProduct.parse(_reader.children()));
					}
				}
				// Replaces the queue with a new list rather than adding to it, so an empty
				// Resources leaves an empty queue.
				GameConfig.eventQueue = _purchases;
			}
			_job.complete();
		}
	}
}
