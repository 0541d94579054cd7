/*
 * POSTs an empty-bodied request to hire a staff member for a handyman id. It fails the job on a
 * transport error, or stores the response unless applyErrorWithIgnores returns true and completes
 * the job.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;

public final class HireStaffMemberJob implements AsyncJob {
	private ThemeParkSoap client;
	public String name;
	public int handymanId;
	public String staffMemberId;

	public HireStaffMemberJob(ThemeParkSoap client, final String _name, final int _handymanId, final String _staffMemberId) {
		this.client = client;
		this.name = _name;
		this.handymanId = _handymanId;
		this.staffMemberId = _staffMemberId;
	}

	@Override
	public final void run(final EventHandler operation) {
		AsyncTask2 _job = (AsyncTask2) operation;
		// For example, handymanId 3 and staffMemberId "s1" give "hire/3/staffmember/s1/", with a
		// trailing slash.
		final String _url = client.mayhemUrl + "hire/" + handymanId + "/staffmember/" + staffMemberId + "/";
		// The empty string is the POST body, so the request carries no payload.
		AsyncTask2 _request = HttpClient.create(_url, "", HttpMethod.POST, client.params);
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
