/*
 * Posts the sell-feature unlock request to a fixed path. The task is failed on a transport error,
 * and otherwise completed with either the server error text or the raw response.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class UnlockSellAction implements AsyncJob
{
   private ThemeParkSoap api = null;

   public UnlockSellAction(ThemeParkSoap a)
   {
      api = a;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      String uid = "unlock/sell" + "/themeuser/";
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         "",
         HttpMethod.POST,
         api.params);
      // execute runs here inside the job, so the request is sent only when the queued task runs.
      m.execute();
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         String data = m.result;
         // A missing error code is read as 0 and padded to 000 in the stored text.
         if (!api.applyError(data, t))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
