/*
 * POSTs an empty-bodied request to a fixed sentinvite path under client.mayhemUrl. It fails the
 * job on a transport error, or stores the response unless applyErrorWithIgnores returns true and
 * then completes the job.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class SendInviteJob implements AsyncJob {
	private ThemeParkSoap client;

	public SendInviteJob(ThemeParkSoap _client) {
		this.client = _client;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = "sentinvite/" + "friendFaced/themeuser/";
		String _post = "";
		AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, _post, HttpMethod.POST, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			// A true return leaves result unset, but complete() still runs.
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
			}
			_job.complete();
		}
	}
}
