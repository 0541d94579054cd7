/*
 * Sends an empty-bodied POST to the destroydata themeuser path under client.mayhemUrl and reports
 * the outcome on the AsyncTask2 that run receives. A transport failure fails the job. On success,
 * the response is stored unless applyErrorWithIgnores returns true, the job completes, and the
 * handyman session is stopped.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.quest.HandymanManager;

public final class DestroyDataJob implements AsyncJob {
	private ThemeParkSoap client;

	public DestroyDataJob(ThemeParkSoap _client) {
		client = _client;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = "destroydata/" + "8008135/themeuser";
		String _post = "";
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, _post, HttpMethod.POST, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
			}
			_job.complete();
			// Runs only on the success branch and after complete(), so a failed request leaves the
			// handyman session running.
			HandymanManager.stopSession();
		}
	}
}
