/*
 * Posts an entity-license request for one award and instance type, with an empty body and the
 * shared request parameters. It then stores either the server error text or the raw response on
 * the task. A transport failure fails the task instead of completing it.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.task.AsyncJob;

public final class QAwardEntityLicenseAction implements AsyncJob
{
   private ThemeParkSoap api = null;
   public String awardId = "";
   public String instanceType = "";

   public QAwardEntityLicenseAction(ThemeParkSoap a, String awardId_, String instanceType_)
   {
      api = a;
      awardId = awardId_;
      instanceType = instanceType_;
   }

   @Override
   public final void run(EventHandler e)
   {
      AsyncTask2 t = (AsyncTask2)e;

      // For award "a1" and type "5", the path is qaward/a1/instancetypes/5/entitylicense/.
      String uid = "qaward/"+awardId+"/instancetypes/"+instanceType+"/entitylicense/";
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
         // applyError checks for an error object with no ignored codes, so any server error
         // replaces the result.
         if (!api.applyError(data, t))
         {
            t.result = data;
         }
         t.complete();
      }
   }
}
