package dk.torlatro.skeleton.server;

import dk.torlatro.engine.jobs.AsyncOperation;
import dk.torlatro.engine.jobs.Job;
import dk.torlatro.engine.jobs.Operation;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

/**
 * Reports a sent invite with an empty POST body to a fixed path.
 */
public final class SendInviteJob implements Job {
	private ThemeParkSoap client;

	public SendInviteJob(ThemeParkSoap _client) {
		this.client = _client;
	}

	@Override
	public final void run(final Operation operation) {
		final AsyncOperation _job = (AsyncOperation) operation;
		final String _url = "sentinvite/" + "friendFaced/themeuser/";
		String _post = "";
		AsyncOperation _request = HttpClient.request(client.mayhemUrl + _url, _post, HttpMethod.POST, client.params);
		_request.start();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.response;
			// The response is stored only when no error is applied. complete() runs on both
			// branches.
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.response = _response;
			}
			_job.complete();
		}
	}
}
