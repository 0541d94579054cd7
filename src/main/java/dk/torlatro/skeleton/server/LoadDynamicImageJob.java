/*
 * Fetches image data for one device, image and locale combination from a path under
 * client.mayhemUrl. The URL and any transport error are logged through log, which tags each
 * message with all three names. A transport failure fails the job; otherwise the raw response is
 * stored unless applyErrorWithIgnores returns true, and the job completes.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.quest.Logger;

public final class LoadDynamicImageJob implements AsyncJob {
	private ThemeParkSoap client;

	private boolean isLocal;
	private String localeName;
	private String deviceName;
	private String imageName;

	public LoadDynamicImageJob(ThemeParkSoap client, final boolean doLocal, final String _localeName, final String _imageName, final String _deviceName) {
		this.client = client;
		this.isLocal = doLocal;
		this.localeName = _localeName;
		this.deviceName = _deviceName;
		this.imageName = _imageName;
	}

	/**
	 * Prefixes each message with locale, device and image, so lines from several image jobs can be
	 * told apart.
	 */
	private void log(final String message) {
		Logger.log("DYNAMIC IMAGE JOB: " + localeName + " " + deviceName + " " + imageName + " : " + message);
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		// The segment order is device, image, then locale: deviceName "d", imageName "i" and
		// localeName "en" give "locale/d/device/i/imagedata/en".
		final String _url = "locale/" + deviceName + "/device/" + imageName + "/imagedata/" + localeName;
		// Uses the create overload without a body or HttpMethod, unlike the POST jobs.
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, client.params);
		_request.execute();

		// Logged after execute(), so the URL appears whether or not the request succeeded.
		log("Updating from: " + client.mayhemUrl + _url);
		if (!_request.isSuccessful()) {
			// The error code and message are logged before fail(), next to the URL line above.
			log("Error: (code:" + _request.getErrorCode() + ") " + _request.getErrorMessage());
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
		} else {
			final String _response = _request.result;
			if (!client.applyErrorWithIgnores(_response, _job, null)) {
				_job.result = _response;
			}
			_job.complete();
		}
	}
}
