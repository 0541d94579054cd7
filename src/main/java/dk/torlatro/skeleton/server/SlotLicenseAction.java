/*
 * Posts a slot-license request for one slot id with an empty body and records the outcome on the
 * task. A transport failure fails the task. Otherwise, the server error string or the raw response
 * becomes its result.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class SlotLicenseAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String slotId = "";
   public String userId = "";
   public boolean early = false;

   public SlotLicenseAction(ThemeParkSoap api2, String userId_, String slotId_, boolean isEarly)
   {
      api = api2;
      userId = userId_;
      slotId = slotId_;
      early = isEarly;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      // ThemeParkSoap.unlockSlots passes its unlockId here as slotId, and this may be a
      // comma-separated list of stages, giving for example slotlicense/3,4/.
      String uid = "slotlicense/"+slotId+"/";
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         "",
         HttpMethod.POST,
         api.params);
      m.execute();
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         String data = m.result;
         if (!api.applyError(data, t))
         {
            t.result = data;
         }
         // complete is reached whether or not an error was stored; only the transport-failure
         // branch calls fail.
         t.complete();
      }
   }
}
