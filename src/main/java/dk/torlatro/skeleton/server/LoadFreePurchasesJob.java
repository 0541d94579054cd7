/*
 * Fetches all free purchases for the theme user and reads each productId under
 * Resources/UserInAppPurchase. The last dot-separated part of each productId is parsed as an
 * integer. Distinct ids are written from index 0 of GameConfig.buffer, in the order they are first
 * seen. The raw response is stored whenever it passes applyErrorWithIgnores, and the job completes
 * unless the request itself failed.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.dynamicimages.TextUtil;

public final class LoadFreePurchasesJob implements AsyncJob {
	private ThemeParkSoap client;

	public LoadFreePurchasesJob(ThemeParkSoap _client) {
		this.client = _client;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = "getallfreepurchases/" + "x/themeuser";
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				// A null result means no Resources key; the buffer is then left untouched, but the
				// response is still stored.
				JsonParser _reader = JsonParser.find(new JsonParser(_response), "Resources");
				if (_reader != null) {
					_reader = _reader.children();
					// Counts the distinct ids written this run. Writing restarts at index 0, so
					// older entries past this count stay in the buffer.
					int _numFound = 0;
					while (_reader.next()) {
						if (_reader.getKey().equals("UserInAppPurchase")) {
							JsonParser _newReader = _reader.children();
							while (_newReader.next()) {
								if (_newReader.getKey().equals("productId")) {
									String[] _split = TextUtil.split(_newReader.getValue(), ".");
									// For example, "com.app.item.12" gives 12; a non-numeric last
									// part makes parseInt throw NumberFormatException.
									int _productId = Integer.parseInt(_split[_split.length - 1]);
									boolean _foundOther = false;
									int j = 0;
									// Linear scan over the ids already written. With ids 5, 7, 5,
									// the second 5 matches at j=0 and is skipped, leaving
									// buffer[0]=5 and buffer[1]=7.
									while (j < Math.min(GameConfig.buffer.length, _numFound) && !_foundOther) {
										if (GameConfig.buffer[j] == _productId) {
											_foundOther = true;
										}
										j++;
									}
									if (!_foundOther) {
										// The buffer must have room for every distinct id, because
										// _numFound is used as the index without a length check.
										GameConfig.buffer[_numFound++] = _productId;
									}
								}
							}
						}
					}
				}
				// Stored for any response that passes the error check, whether or not any ids were
				// found.
				_job.result = _response;
			}
			_job.complete();
		}
	}
}
