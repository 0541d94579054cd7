/*
 * Loads the user's theme-park data from the server, decides whether a park already exists, and
 * copies the login, level, cash and ticket values into the optional Countdown. gameMode chooses
 * both the request path and the check. Mode 1 must find no park and mode 2 must find one. Any
 * other mode completes with the full reply when a park exists and with "false" otherwise.
 * Transport errors, server errors, invalid replies and mismatches all fail the task.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.gameplay.Countdown;

public final class ThemeUserJob implements AsyncJob
{
	private ThemeParkSoap context;
	public String themeName;
	private int gameMode;
	private Countdown stats;

	public ThemeUserJob(ThemeParkSoap context, String themeName, int gameMode, Countdown stats)
	{
		this.context = context;
		this.themeName = themeName;
		this.gameMode = gameMode;
		this.stats = stats;
	}

	// Reads the integer value of a child tag, or -1 when it is missing or empty
	private int readIntTag(JsonParser parent, String tagName)
	{
		JsonParser tag = JsonParser.find(parent.children(), tagName);
		int value = -1;
		if(null != tag)
		{
			String text = tag.getValue();
			if(!text.equals("null"))

			{
				// Any text other than "null" must be an integer, or Integer.parseInt throws
				// NumberFormatException.
				value = Integer.parseInt(text);
			}
			else
			{
				log(tagName + " tag empty");
			}
		}
		else
		{
			log(tagName + " tag not found");
		}
		return value;
	}

	private static void log(String message)
	{
		Logger.debug("UserExistsJob: " + message);
	}

	@Override
	public final void run(EventHandler handler)
	{
		AsyncTask2 task = (AsyncTask2)handler;
		String path = "themeuser/";
		// Only mode 0 adds themeName to the path, and every other mode queries plain "themeuser/".
		if(this.gameMode == 0)
		{
			path = "themeuser/" + this.themeName;
		}
		AsyncTask2 request = HttpClient.create(this.context.mayhemUrl + path, this.context.params);
		request.execute();
		if(!request.isSuccessful())
		{
			log("ThemeUser Error: " + request.getErrorCode() + " : " + request.getErrorMessage());
			task.fail(request.getErrorCode(), request.getErrorMessage());
		}
		else
		{
			String response = request.result;
			// When parseError returns null, the reply is parsed as data; otherwise the task fails
			// with the error's code and description.
			ErrorInfo error = ThemeParkSoap.parseError(response, false);
			if(error == null)
			{
				boolean valid;
				boolean hasPark = false;
				String reason = "";
				JsonParser root = new JsonParser(response);
				JsonParser themeUser;
				// In mode 0 the ThemeUser tag is looked up inside Resources, and a missing
				// ThemeUser still counts as a valid reply with no park. Other modes look at the
				// root and start as invalid.
				if(this.gameMode == 0)
				{
					JsonParser resources = JsonParser.find(root, "Resources");
					if(null != resources)
					{
						themeUser = JsonParser.find(resources.children(), "ThemeUser");
						log("XML Valid. ThemeUser tag not found - No park exists");
						valid = true;
					}
					else
					{
						valid = false;
						themeUser = null;
						reason = "Resources tag not found";
					}
				}
				else
				{
					themeUser = JsonParser.find(root, "ThemeUser");
					valid = false;
				}
				// Once ThemeUser is found, validity depends on xpLevel alone, so a missing or
				// "null" xpLevel makes the reply invalid even in mode 0.
				if(null != themeUser)
				{
					JsonParser xpLevel = JsonParser.find(themeUser.children(), "xpLevel");
					if(null != xpLevel)
					{
						String xpText = xpLevel.getValue();
						if(!xpText.equals("null"))

						{
							// Any positive level means the user already has a park
							if(Integer.parseInt(xpText) > 0)
							{
								hasPark = true;
							}
							log("XML Valid. xpLevel tag found-" + (hasPark ? "Has park" : "No park"));
							valid = true;
						}
						else
						{
							valid = false;
							reason = "xpLevel tag empty";
						}
					}
					else
					{
						valid = false;
						reason = "xpLevel tag not found";
					}
					// Each stats field falls back to -1 when its tag is missing or "null". Cash is
					// read as a long, so amounts beyond int range fit.
					if(null != this.stats)
					{
						this.stats.seconds = this.readIntTag(themeUser, "userLastLogin");
						this.stats.hintA = this.readIntTag(themeUser, "xpLevel");
						JsonParser cashTag = JsonParser.find(themeUser.children(), "cash");
						long cash = -1L;
						if(null != cashTag)
						{
							String cashText = cashTag.getValue();
							if(!cashText.equals("null"))

							{
								cash = Long.parseLong(cashText);
							}
							else
							{
								log("cash tag empty");
							}
						}
						else
						{
							log("cash tag not found");
						}
						this.stats.timestamp = cash;
						this.stats.hintB = this.readIntTag(themeUser, "superTickets");
					}
				}
				if(valid)
				{
					// Example: in mode 2 an xpLevel of "0" means no park, so the task fails with
					// 406 and "Expected existing game".
					if(this.gameMode == 1 || this.gameMode == 2)
					{
						if(this.gameMode == 1 && !hasPark)
						{
							task.result = response;
							task.complete();
						}
						else if(this.gameMode == 2 && hasPark)
						{
							task.result = response;
							task.complete();
						}
						else
						{
							String expected;
							if(this.gameMode == 1)
							{
								expected = "Expected new game";
							}
							else
							{
								expected = "Expected existing game";
							}
							log("Server query inconsistent! " + expected);
							task.fail(406, "ThemeUser data from server invalid:" + expected);
						}
					}
					else if(hasPark)
					{
						task.result = response;
						task.complete();
					}
					else
					{
						task.result = "false";
						task.complete();
					}
				}
				else
				{
					log("ThemeUser XML invalid: " + reason + " XML:" + response);
					task.fail(406, "ThemeUser XML invalid: " + reason);
				}
			}
			else
			{
				log("ThemeUser Failed: " + error.getCode() + " : " + error.description);
				task.fail(error.getCode(), error.description);
			}
		}
	}
}
