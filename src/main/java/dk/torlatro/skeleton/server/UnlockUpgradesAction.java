/*
 * Posts the upgrades unlock request to a fixed path with an empty body. It fails the task on a
 * transport error, and otherwise completes it, storing the server error text if there is one and
 * the raw response if not.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class UnlockUpgradesAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String upgradeId = "";

   public UnlockUpgradesAction(ThemeParkSoap a, String upgradeId_)
   {
      api = a;
      upgradeId = upgradeId_;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      String uid = "unlock/upgrades" + "/themeuser/";
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         "",
         HttpMethod.POST,
         api.params);
      m.execute();
      if (!m.isSuccessful())
      {
         // The transport error code and message are passed on unchanged, and complete is not
         // called on this path.
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         String data = m.result;
         // An error whose field is empty falls back to its type, then to a string-table text,
         // before it is stored.
         if (!api.applyError(data, t))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
