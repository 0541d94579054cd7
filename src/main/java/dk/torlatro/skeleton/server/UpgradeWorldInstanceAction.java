package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

/**
  * Sends the request that starts the upgrade of a world instance.
  *
  */

public final class UpgradeWorldInstanceAction implements AsyncJob
{
   private ThemeParkSoap api = null;

   public String label = "";
   public int worldInstanceId = 0;

   public UpgradeWorldInstanceAction(ThemeParkSoap a, String label_, int worldId)
   {
      api = a;
      label = label_;
      worldInstanceId = worldId;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      // e.g. id 42 gives "upgrade/start/worldinstance/42", with no trailing slash, unlike most
      // other paths here.
      String inst = "upgrade/start/worldinstance/"+worldInstanceId;
      //The actual call is sent.
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + inst,
         "",
         HttpMethod.POST,
         api.params);
      m.execute();
      // A failed request sets the task error and skips complete(); any response that arrives
      // always completes the task.
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         //If no error was found, the data is read.
         String data = m.result;

         if (!api.applyErrorWithIgnores(data, t, null)) //Stores the error on the task if the response holds one.
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
