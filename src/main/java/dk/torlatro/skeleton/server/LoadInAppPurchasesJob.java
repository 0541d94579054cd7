package dk.torlatro.skeleton.server;

import dk.torlatro.engine.jobs.AsyncOperation;
import dk.torlatro.engine.jobs.Job;
import dk.torlatro.engine.jobs.Operation;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.gameplay.RedeemProduct;

/**
 * Loads the in-app purchase list and replaces GameConfig.eventQueue with it.
 */
public final class LoadInAppPurchasesJob implements Job {
	private ThemeParkSoap client;

	public LoadInAppPurchasesJob(ThemeParkSoap _client) {
		client = _client;
	}

	@Override
	public final void run(final Operation operation) {
		final AsyncOperation _job = (AsyncOperation) operation;
		final String _url = "retreiveinapppurchases/" + "meep/adminapi/";
		final AsyncOperation _request = HttpClient.request(client.mayhemUrl + _url, client.params);
		_request.start();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.response;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.response = _response;
				// Expects a "Resources" node. Unlike the free-purchase loader, there is no null
				// check here.
				JsonParser _reader = (JsonParser.find(new JsonParser(_response), "Resources")).children();
				ObjectList _purchases = new ObjectList();
				while (_reader.next()) {
					// Only children named InAppPurchase are parsed. Other entries are skipped.
					if (_reader.getName().equals("InAppPurchase")) {
						_purchases.add(RedeemProduct.parse(_reader.children()));
					}
				}
				// The queue is replaced outright, even by an empty list. This happens only when no
				// error is applied.
				GameConfig.eventQueue = _purchases;
			}
			_job.complete();
		}
	}
}
