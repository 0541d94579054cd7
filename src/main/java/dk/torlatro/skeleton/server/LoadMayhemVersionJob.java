/*
 * Requests the sysstat page from PMiPSP's base URL, logging the request, the answer and any
 * failure at debug level. If the answer passes applyErrorWithIgnores, the last dot-separated part
 * of mayhemVersion becomes the job result as a string and GameConfig.score as an integer. The job
 * completes unless the request itself failed.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.dynamicimages.TextUtil;

public final class LoadMayhemVersionJob implements AsyncJob {
	private ThemeParkSoap client;

	public LoadMayhemVersionJob(ThemeParkSoap _client) {
		this.client = _client;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		String _url;
		// The base comes from PMiPSP rather than client.mayhemUrl; only client.params is taken
		// from the client.
		_url = PMiPSP.GetMayhemBaseURL() + "mh/sysstat/";
		AsyncTask2 _request = HttpClient.create(_url, client.params);
		Logger.debug("LoadMayhemVersionJob: GET " + _url);
		_request.execute();

		if (!_request.isSuccessful()) {
			Logger.debug("LoadMayhemVersionJob: failed " + _request.getErrorCode() + " : " + _request.getErrorMessage());
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			Logger.debug("LoadMayhemVersionJob: answer " + _response);
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				JsonParser _reader = JsonParser.find(new JsonParser(_response), "mayhemVersion");
				// For example, "1.2.345" yields "345" as the result and 345 as the score. The key
				// must be present and the last part numeric, or the find result or parseInt fails.
				String[] _split = TextUtil.split(_reader.getValue(), ".");
				_job.result = _split[_split.length - 1];
				GameConfig.score = Integer.parseInt(_split[_split.length - 1]);
			}
			_job.complete();
		}
	}
}
