package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

/**
  * Sends the request that starts the given quest.
  *
  */

public final class StartQuestAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String questId;

   public StartQuestAction(ThemeParkSoap a, String qid)
   {
      api = a;
      questId = qid;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      // questId is inserted as is, e.g. "q7" gives "start/q7/quest/"; a null id becomes the text
      // "null" in the path.
      String inst = "start/"+questId+"/quest/";
      //The actual call is sent.
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + inst,
         "",
         HttpMethod.POST,
         api.params);
      m.execute();
      // On a transport failure only the error is set and complete() is not called.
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
