package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

/**
  * Sends the start-game request for the current theme user.
  *
  */

public final class StartGameAction implements AsyncJob
{
   private ThemeParkSoap api = null;

   public StartGameAction(ThemeParkSoap a)
   {
      api = a;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      //The actual call is sent.
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + "startgame" + "/" + "hc2810mc1009" + "/" + "themeuser/",
         "",
         HttpMethod.POST,
         api.params);
      m.execute();
      // A transport failure sets the task error and returns without calling complete(); only a
      // response that actually arrived reaches complete().
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         //If no error was found, the data is read.
         String data = m.result;

         if (!api.applyErrorWithIgnores(data, t, null)) //Stores the error on the task if the response holds one.
         {
            // The raw body is kept only when no error was found; otherwise result already holds
            // the "code: reason" text.
            t.result = data;
         }
         t.complete();
      }
   }
}
