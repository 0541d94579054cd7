/*
 * Posts the park-office unlock request to a fixed path with an empty body and the shared
 * parameters. It fails the task on a transport error, and otherwise completes it with either the
 * server error text or the raw response.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class UnlockParkOfficeAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String parkOfficeId = "";

   public UnlockParkOfficeAction(ThemeParkSoap a, String parkOfficeId_)
   {
      api = a;
      parkOfficeId = parkOfficeId_;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      String uid = "unlock/parkoffice" + "/themeuser/";
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         "",
         HttpMethod.POST,
         api.params);
      // Only the transport-level outcome is checked here. Errors reported inside a successful
      // response are handled by applyError below.
      m.execute();
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         String data = m.result;
         // When applyError returns true, the task result already holds the error text, so the
         // response is dropped.
         if (!api.applyError(data, t))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
