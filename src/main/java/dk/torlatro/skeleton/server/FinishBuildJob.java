/*
 * POSTs a finish request for one world instance to the build path under client.mayhemUrl. The
 * instance id goes both into the URL and into an entityID body line. A transport failure fails the
 * AsyncTask2 passed to run; otherwise the response is stored unless applyErrorWithIgnores returns
 * true, and the job completes either way.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class FinishBuildJob implements AsyncJob {
	public String name;
	public int worldInstanceId;
	private ThemeParkSoap client;

	public FinishBuildJob(ThemeParkSoap client, String _name, int _worldInstanceId) {
		this.client = client;
		this.name = _name;
		this.worldInstanceId = _worldInstanceId;
	}

	@Override
	public final void run(final EventHandler operation) {
		AsyncTask2 _job = (AsyncTask2) operation;
		String _url = client.mayhemUrl + "build" + "/finish/worldinstance/" + worldInstanceId;
		String _post = "";
		// The body is one newline-terminated line; for example, id 42 gives "entityID=42\n".
		_post += "entityID=" + worldInstanceId + "\n";
		AsyncTask2 _request = HttpClient.create(_url, _post, HttpMethod.POST, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			// A true return leaves result unset, but complete() below still runs.
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
			}
			_job.complete();
		}
	}
}
