/*
 * The constructor rewrites GameConfig.playerName, a ';'-separated list of "key,value" entries, so
 * that handymanKey maps to the given value. run then POSTs that whole list as the body. The shared
 * field is therefore changed at construction, before any request, and the change stays even if the
 * request later fails. The job completes unless the transport fails, with the response stored only
 * when applyErrorWithIgnores returns false.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.dynamicimages.TextUtil;

public final class SetFriendInteractionJob implements AsyncJob {
	private ThemeParkSoap client;
	private String handymanKey;
	private int value;

	public SetFriendInteractionJob(ThemeParkSoap _client, final String _handymanKey, final int _value) {
		this.client = _client;
		this.handymanKey = _handymanKey;
		this.value = _value;
		// Replaces or appends the "key,value" entry in the ';'-separated list
		String[] _friends = TextUtil.split(GameConfig.playerName, ";");
		String formatted = "";
		boolean _found = false;
		int i = 0;
		// For example, "a,1;b,2" with key "b" and value 5 becomes "a,1;b,5", and key "c" instead
		// gives "a,1;b,2;c,5".
		while (i < _friends.length) {
			if (i > 0) {
				formatted += ";";
			}
			// Only the text before the first comma is compared, so the old value is dropped; every
			// entry with a matching key is replaced, not just the first.
			if (handymanKey.equals(TextUtil.split(_friends[i], ",")[0])) {
				formatted += handymanKey + "," + value;
				_found = true;
			} else {
				formatted += _friends[i];
			}
			i++;
		}
		if (!_found) {
			// After the loop, i equals the entry count, so a separator is added only when the list
			// already had entries.
			if (i > 0) {
				formatted += ";";
			}
			formatted += handymanKey + "," + value;
		}
		GameConfig.playerName = formatted;
	}

	@Override
	public final void run(final EventHandler operation) {
		AsyncTask2 _job = (AsyncTask2) operation;
		String _url = "setfriendinteraction/";
		_url += "x/themeuser/";
		// Reads the shared field at run time, so any change made after construction is also sent.
		String _post = GameConfig.playerName;
		AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, _post, HttpMethod.POST, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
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
