/*
 * Sends a slot-license request for one theme slot and records the outcome on the calling task. run
 * blocks on a POST with an early flag in the body. A transport failure fails the task. Otherwise
 * the response goes to ThemeParkSoap.applyErrorWithIgnores, along with a list that
 * ErrorReport.post fills for code 409. The raw response becomes the task result only when no error
 * was stored.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.ErrorReport;

public final class CreateThemeSlotAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String userId = "";
   public String slotId = "";
   public boolean early = false;

   public CreateThemeSlotAction(ThemeParkSoap api2, String userId_, String slotId_, boolean isEarly)
   {
      api = api2;
      userId = userId_;
      slotId = slotId_;
      early = isEarly;
   }

   @Override
   public final void run(EventHandler e)
   {
      // The job runs only with an AsyncTask2 as its handler, and any other EventHandler makes this
      // cast throw.
      AsyncTask2 t = (AsyncTask2)e;

      // With slotId "7" and early true, the path is themeslot/7/slotlicense/ and the body is
      // early=true.
      String uid = "themeslot/"+slotId+"/slotlicense/";
      String params = "early="+(early?"true":"false");
      AsyncTask2 m = HttpClient.create(api.mayhemUrl + uid,
         params,
         HttpMethod.POST,
         api.params);
      m.execute();
      if (!m.isSuccessful())
      {
         t.fail(m.getErrorCode(), m.getErrorMessage());
      }
      else{
         String data = m.result;
         ObjectList ignores = new ObjectList();
         ErrorReport.post(ignores, 409, "A slot with this ID already exists for this user.", true);
         // A false return means no error string was stored, so the raw response is kept. complete
         // runs in both cases, so callers must inspect result to tell them apart.
         if (!api.applyErrorWithIgnores(data, t, ignores))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
