/*
 * POSTs a finish request for one world instance to the nurture path, optionally carrying a
 * forcethru value in the body. A transport failure fails the job. Otherwise the response is stored
 * unless applyErrorWithIgnores returns true, and the job completes.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class FinishNurtureJob implements AsyncJob {
	private ThemeParkSoap client;
	private String forceThru;
	public int worldInstanceId;

	public FinishNurtureJob(ThemeParkSoap client, final int _worldInstanceId, final String _forceThru) {
		this.client = client;
		this.worldInstanceId = _worldInstanceId;
		this.forceThru = _forceThru;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = client.mayhemUrl + "nurture" + "/finish/worldinstance/" + worldInstanceId;

		String _post = "";
		// forceThru must be non-null because equals is called on it. An empty string sends an
		// empty body, while a value such as "abc" sends "forcethru=abc".
		if (!forceThru.equals("")) {
			_post = "forcethru=" + forceThru;
		}

		final AsyncTask2 _request = HttpClient.create(_url, _post, HttpMethod.POST, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				// Only reached when applyErrorWithIgnores returns false; complete() runs in both
				// cases.
				_job.result = _response;
			}
			_job.complete();
		}
	}
}
