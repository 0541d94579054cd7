package dk.torlatro.skeleton.server;

import dk.torlatro.engine.jobs.AsyncOperation;
import dk.torlatro.engine.jobs.Job;
import dk.torlatro.engine.jobs.Operation;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

/**
 * Sends a gesture for a world instance. Here the ID comes before the "worldinstance" segment,
 * unlike the finish jobs.
 */
public final class GestureJob implements Job {
	public String name;
	public int worldInstanceId;
	private ThemeParkSoap client;

	public GestureJob(ThemeParkSoap client, String _name, int _worldInstanceId) {
		this.client = client;
		this.name = _name;
		this.worldInstanceId = _worldInstanceId;
	}

	@Override
	public final void run(final Operation operation) {
		AsyncOperation _job = (AsyncOperation) operation;
		String _url = client.mayhemUrl + "gesture" + "/" + worldInstanceId + "/worldinstance/";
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
