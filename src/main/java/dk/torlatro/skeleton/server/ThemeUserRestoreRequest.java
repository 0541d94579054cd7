/*
 * Requests a restore from the server and applies the daily bonus amounts in the reply locally. run
 * posts to a fixed path and checks the response with applyErrorWithIgnores. Only when that returns
 * false does it store the response and walk the keys of the ThemeUser object, granting cash, super
 * tickets or a voucher. After a successful HTTP exchange the handler completes whatever the check
 * said; otherwise it fails with the task's code and message.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.skeleton.attractions.Guest;
import dk.torlatro.skeleton.dailybonus.PartManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;

public final class ThemeUserRestoreRequest implements AsyncJob
{
	private ThemeParkSoap soap;
	
	public ThemeUserRestoreRequest(ThemeParkSoap connection)
	{
		soap = connection;
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 mh = (AsyncTask2) handler;
		
		AsyncTask2 request = HttpClient.create(soap.mayhemUrl + "purchasebuyback/themeparkisawesome/themeuser/", "", HttpMethod.POST, soap.params);
		request.execute();
		if (request.isSuccessful())
		{
			String resp = request.result;
			if (!soap.applyErrorWithIgnores(resp, mh, null))
			{
				mh.result = resp;
				
				JsonParser parser = new JsonParser(resp);
				parser = JsonParser.find(parser, "ThemeUser").children();
				while (parser.next())
				{
					String key = parser.getKey();
					// Keys are handled one at a time in the order they appear, and keys not
					// matched here are skipped.
					if (key.equals("dailyBonusCash"))
					{
						int dailyBonusCash = Integer.parseInt(parser.getValue());
						// Zero or negative amounts grant nothing. A positive amount is reported as
						// free credits, added as cash and added to the money total.
						if (dailyBonusCash > 0)
						{
							PMiPSP.EventEarnedFreeCredits(dailyBonusCash, "Restored Daily Bonus");
							LevelManager.addCashDefault(dailyBonusCash, false);
							if (dailyBonusCash > 0)
							{
								LevelManager.addMoneyTotal(dailyBonusCash);
							}
						}
					}
					else if (key.equals("dailyBonusSuperTickets"))
					{
						int dailyBonusSuperTickets = Integer.parseInt(parser.getValue());
						// A positive amount is reported as paid credits and added as tickets.
						if (dailyBonusSuperTickets > 0)
						{
							PMiPSP.EventEarnedPaidCredits(dailyBonusSuperTickets, "Restored Daily Bonus");
							LevelManager.addTicketsDefault(dailyBonusSuperTickets);
						}
					}
					else if (key.equals("dailyBonusVoucher"))
					{
						// The value is looked up as an id. If no guest is found nothing is
						// granted; otherwise that guest gets one voucher.
						Guest guest = PartManager.findById(Integer.parseInt(parser.getValue()));
						if (guest != null)
						{
							guest.addVoucher(1);
						}
					}
				}
			}
			mh.complete();
		}
    else
		{
			mh.fail(request.getErrorCode(), request.getErrorMessage());
		}
	}
}
