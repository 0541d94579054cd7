package dk.torlatro.skeleton.server;

import dk.torlatro.engine.jobs.AsyncOperation;
import dk.torlatro.engine.jobs.Job;
import dk.torlatro.engine.jobs.Operation;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.dynamicimages.TextUtil;

/**
 * Reads the server version from the system status endpoint. It uses PMiPSP's base URL rather than
 * client.mayhemUrl.
 */
public final class LoadMayhemVersionJob implements Job {
	private ThemeParkSoap client;

	public LoadMayhemVersionJob(ThemeParkSoap _client) {
		this.client = _client;
	}

	@Override
	public final void run(final Operation operation) {
		final AsyncOperation _job = (AsyncOperation) operation;
		String _url;
		_url = PMiPSP.GetMayhemBaseURL() + "mh/sysstat/";
		AsyncOperation _request = HttpClient.request(_url, client.params);
		_request.start();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.response;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				JsonParser _reader = JsonParser.find(new JsonParser(_response), "mayhemVersion");
				// Only the last dot-separated part is kept: "1.4.217" gives "217". That part must
				// be a plain integer, or parseInt throws NumberFormatException.
				String[] _split = TextUtil.split(_reader.getValue(), ".");
				// The job response is that last part, not the full body.
				_job.response = _split[_split.length - 1];
				GameConfig.score = Integer.parseInt(_split[_split.length - 1]);
			}
			_job.complete();
		}
	}
}
