/*
 * Posts the unlock request for micro actions to a fixed path under the theme user. It then stores
 * either the server error text or the raw response on the task, and a transport failure fails the
 * task instead.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class UnlockMicroActionsAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String actionId = "";

   public UnlockMicroActionsAction(ThemeParkSoap a, String actionId_)
   {
      api = a;
      actionId = actionId_;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      String uid = "unlock/microactions" + "/themeuser/";
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         "",
         HttpMethod.POST,
         api.params);
      // The status and result are read right after execute, within this same run call.
      m.execute();
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         String data = m.result;
         // A stored error leaves t.result holding the padded code and reason, such as "042:
         // reason", in place of the response.
         if (!api.applyError(data, t))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
