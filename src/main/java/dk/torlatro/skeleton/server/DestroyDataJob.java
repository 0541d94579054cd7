package dk.torlatro.skeleton.server;

import dk.torlatro.engine.jobs.AsyncOperation;
import dk.torlatro.engine.jobs.Job;
import dk.torlatro.engine.jobs.Operation;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.quest.HandymanManager;

/**
 * Posts to the fixed destroydata path with an empty body, then stops the handyman session.
 */
public final class DestroyDataJob implements Job {
	private ThemeParkSoap client;

	public DestroyDataJob(ThemeParkSoap _client) {
		client = _client;
	}

	@Override
	public final void run(final Operation operation) {
		final AsyncOperation _job = (AsyncOperation) operation;
		// The numeric path segment is fixed, so the same URL is always sent.
		final String _url = "destroydata/" + "8008135/themeuser";
		String _post = "";
		final AsyncOperation _request = HttpClient.request(client.mayhemUrl + _url, _post, HttpMethod.POST, client.params);
		_request.start();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.response;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.response = _response;
			}
			_job.complete();
			// The session is stopped only after a successful HTTP exchange, and after complete().
			// A failed request leaves it running.
			HandymanManager.stopSession();
		}
	}
}
