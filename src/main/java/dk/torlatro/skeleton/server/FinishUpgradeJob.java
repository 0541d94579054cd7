package dk.torlatro.skeleton.server;

import dk.torlatro.engine.jobs.AsyncOperation;
import dk.torlatro.engine.jobs.Job;
import dk.torlatro.engine.jobs.Operation;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

/**
 * Finishes an upgrade on a world instance with an empty POST body. The URL has no trailing slash,
 * matching the build and nurture finish calls.
 */
public final class FinishUpgradeJob implements Job {
	public String name;
	public int worldInstanceId;
	private ThemeParkSoap client;

	public FinishUpgradeJob(ThemeParkSoap client, String _name, int _worldInstanceId) {
		this.client = client;
		this.name = _name;
		this.worldInstanceId = _worldInstanceId;
	}

	@Override
	public final void run(final Operation operation) {
		AsyncOperation _job = (AsyncOperation) operation;
		String _url = client.mayhemUrl + "upgrade" + "/finish/worldinstance/" + worldInstanceId;
		String _post = "";
		AsyncOperation _request = HttpClient.request(_url, _post, HttpMethod.POST, client.params);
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
