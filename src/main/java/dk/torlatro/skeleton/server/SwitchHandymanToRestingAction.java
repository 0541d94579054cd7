/*
 * Posts a request that switches one hired handyman to resting, addressing it by entity id and
 * local id, and records the outcome on the task. A transport failure fails the task and also stops
 * the HandymanManager session.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.skeleton.quest.HandymanManager;

public final class SwitchHandymanToRestingAction implements AsyncJob
{
   private ThemeParkSoap api = null;

   public String parkId = "";
   public String handymanId = "";
   public String localId = "";

   public SwitchHandymanToRestingAction(ThemeParkSoap a, String parkId, String entityId, String localId)
   {
      api = a;

      this.parkId = parkId;
      this.handymanId = entityId;
      this.localId = localId;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      // Handyman "h1" with local id "2" gives
      // switchhandymantorestingstate/h1/localid/2/userhiredhandyman/.
      String uid = "switchhandymantorestingstate/"+handymanId+"/localid/"+localId+"/userhiredhandyman/";
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         "",
         HttpMethod.POST,
         api.params);
      m.execute();
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
         // Only transport failures end the session. An error object in a successful response is
         // stored as the result, and the task still completes.
         HandymanManager.stopSession();
      }
      else{
         String data = m.result;
         if (!api.applyErrorWithIgnores(data, t, null))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
