/*
 * POSTs a hire request naming an entity and a user-hired-handyman id, with a usingvoucher flag in
 * the body. On a transport failure it fails the job and stops the handyman session. On success it
 * applies the hire to HandymanManager when the response passes applyErrorWithIgnores, then
 * completes the job. When no voucher was used, it also reports a paid-credit spend to PMiPSP with
 * a display name and the current level.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.HandymanManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.dailybonus.PartManager;

public final class HireHandymanJob implements AsyncJob {
	public String name;
	public String entityId;
	public String userHiredHandymanId;
	public boolean usingVoucher;
	public boolean resting;
	private ThemeParkSoap client;

	public HireHandymanJob(ThemeParkSoap client, final String _name, String _entityId, String _userHiredHandymanId, boolean _resting) {
		this.client = client;
		this.name = _name;
		this.entityId = _entityId;
		this.userHiredHandymanId = _userHiredHandymanId;
		// The constructor always starts this as false; because the field is public, it can be set
		// before run() to send "usingvoucher=true" and skip the spend report.
		this.usingVoucher = false;
		this.resting = _resting;
	}

	@Override
	public final void run(final EventHandler operation) {
		final AsyncTask2 _job = (AsyncTask2) operation;
		final String _url = "hireahandyman/" + entityId + "/entity/" + userHiredHandymanId + "/userhiredhandyman/";
		String _post = "usingvoucher=";
		_post += usingVoucher ? "true" : "false";
		final AsyncTask2 _request = HttpClient.create(client.mayhemUrl + _url, _post, HttpMethod.POST, client.params);
		_request.execute();

		if (!_request.isSuccessful()) {
			_job.fail(_request.getErrorCode(), _request.getErrorMessage());
			// The session is stopped only on transport failure; an error found inside a successful
			// response does not reach this line.
			HandymanManager.stopSession();
		} else {
			final String _res = _request.result;

			if (!client.applyErrorWithIgnores(_res, _job, null)) {
				_job.result = _res;

				// Applied only when the response passed the error check, together with the resting
				// flag given at construction.
				HandymanManager.applyHiredHandyman(_res, resting);
			}
			_job.complete();

			// The spend report depends only on usingVoucher, so it is sent even when
			// applyErrorWithIgnores flagged the response.
			if (!usingVoucher) {
				String handymanName = "";

				// The position of the id in name list 9 picks the display name: index 0 and index
				// 1 each get their own name, and any other index gets the third.
				int index = PartManager.indexOfName(9, userHiredHandymanId);
				if (index == 0) {
					handymanName = "Mona P.Moneybag";
				} else if (index == 1) {
					handymanName = "Marilyn Mon-Vogue";
				} else {
					handymanName = "Joe Stockwood";
				}

				// The event text differs only by resting state; the amount is always 1, and the
				// current level is attached.
				if (resting) {
					PMiPSP.EventSpentPaidCredits(1, handymanName + " hired - from resting state.", LevelManager.getLevel());
				} else {
					PMiPSP.EventSpentPaidCredits(1, handymanName + " hired- not resting", LevelManager.getLevel());
				}

			}
		}
	}
}
