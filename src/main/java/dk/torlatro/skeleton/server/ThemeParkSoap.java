package dk.torlatro.skeleton.server;

import com.ea.nimble.Log.Helper;

import dk.torlatro.engine.json.JsonParser;
import dk.torlatro.engine.net.RequestParam;
import dk.torlatro.engine.task.AsyncRequest;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.util.StringTable;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.ErrorReport;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.ipsp.PMiPSP;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.building.Obstacle;

/**
  * ThemeParkSoap is the primary server network class.
  * Each request method wraps an action object in an @see AsyncTask2 and queues it through @see NetworkMessageManager.
  *
  */

public final class ThemeParkSoap
{  

   public String mayhemUrl = null; //The URL of the service used for Mayhem.
   public String themeUserId = ""; //Theme user id sent with every request.
   public RequestParam[] params = null; //Request parameters sent with every call. Contains various device-specific data.

   /**
     * Constructs a new ThemeParkSoap instance and applies the request parameters.
     * @see initParams
     *
     */
   public ThemeParkSoap()
   {
      // mayhemUrl and params are filled in only when the account state is not 2; otherwise both
      // stay null until initParams is called.
      if (PMiPSP.getAccountState() != 2)
      {
         initParams();
      }
   }
   
   /**
     * This method is used to parse and identify error messages received from the themepark server after a network action.
     * It looks for the "error" object in the buffer and reads its code and reason, logging the result.
     *     @param _connectedBuffer A string read from the themepark server.
     *
     */
   public static ErrorInfo parseError(String _connectedBuffer, boolean fromServer)
   {
      ErrorInfo result = null;
      String errorReason;
      JsonParser parser = new JsonParser(_connectedBuffer);
      parser = JsonParser.find(parser, "error"); //Strips the following result down to the error itself.
      if (parser != null)
      {
         result = new ErrorInfo();
         result.code = parser.getString("code");
         // Pads the code to at least three digits, e.g. "9" becomes "009"; longer codes are kept
         // as they are.
         while(result.code.length() < 3)
         {
            result.code = "0" + result.code;
         }
         result.description = parser.getString("field");
         // A missing or empty field name falls back to the error type as the description.
         if ((result.description == null)||result.description.equals(""))
         {
            result.description = parser.getString("type");
         }
      }
      // Only a found error is logged; a response without an "error" object returns null.
      if (result != null)
      {
         errorReason = "Error Code: "+result.code+"\nReason: "+result.description;
         GameLog.log(new LogEvent(4096L, errorReason));
      }
      return result;
   }

   /**
     * Creates an @see AsyncRequest whose job is a @see ThemeUserSyncTask.
     *
     */
   public final AsyncRequest newQueuedCall(String msg,boolean v,boolean onMainThread)
   {
      AsyncRequest call = new AsyncRequest();
      // The call is only built, not queued, and the last job argument is always false here.
      ThemeUserSyncTask sync = new ThemeUserSyncTask(this,msg,v,false);
      call.setJob(sync);
      return call;
   }

   public final AsyncTask2 modifyXP(int amount)
   {
      AsyncTask2 tm = new AsyncTask2();
      XpProgressJob o = new XpProgressJob(this,amount);
      tm.setJob(o);

      NetworkMessageManager.enqueue("ModifyXP",tm,o);
      return tm;
   }

   public final AsyncTask2 moveAttraction(int attractionId, int handymanId)
   {
      AsyncTask2 tm = new AsyncTask2();
      MoveToJob o = new MoveToJob(this,attractionId,handymanId);
      tm.setJob(o);

      NetworkMessageManager.enqueue("MoveAttraction",tm,o);
      return tm;
   }

   /**
      * A method for building a theme statue.
    *
      */
   public final AsyncTask2 buildThemeStatue(int t_, int p_, String s_)
   {
      AsyncTask2 tm = new AsyncTask2();
      ThemeStatueCreateRequest o = new ThemeStatueCreateRequest(this,t_,p_,s_);
      tm.setJob(o);

      NetworkMessageManager.enqueue("BuildThemeStatue",tm,o);
      return tm;
   }

   public final AsyncTask2 finishNurture(int worldInstanceId, String parkId)
   {
      AsyncTask2 tm = new AsyncTask2();
      FinishNurtureJob o = new FinishNurtureJob(this,worldInstanceId,parkId);
      tm.setJob(o);

      NetworkMessageManager.enqueue("FinishNurture",tm,o);
      return tm;
   }

   public final AsyncTask2 lockAttraction(int instype, boolean active, int isShop)
   {
      AsyncTask2 tm = new AsyncTask2();
      UnlockRequest o = new UnlockRequest(this,instype,active,isShop);
      tm.setJob(o);

      NetworkMessageManager.enqueue("LockAttraction",tm,o);
      return tm;
   }

   public final AsyncTask2 redeemSuperticketVoucher(String code)
   {
      AsyncTask2 tm = new AsyncTask2();
      RedeemVoucherJob o = new RedeemVoucherJob(this,code);
      tm.setJob(o);

      NetworkMessageManager.enqueue("RedeemSuperticketVoucher",tm,o);
      return tm;
   }

   public final AsyncTask2 modifyCash(String label, int amount)
   {
      AsyncTask2 tm = new AsyncTask2();
      CashRequest o = new CashRequest(this,label,amount);
      tm.setJob(o);

      NetworkMessageManager.enqueue("ModifyCash",tm,o);
      return tm;
   }

   public final AsyncTask2 setBroken(String parkId, int entityId, boolean isBroken)
   {
      AsyncTask2 tm = new AsyncTask2();
      SetBrokeJob o = new SetBrokeJob(this,parkId,entityId,isBroken);
      tm.setJob(o);

      NetworkMessageManager.enqueue("SetBroken",tm,o);
      return tm;
   }

   /*
    *       Method that unlocks new slots in the theme park
    */
   public final AsyncTask2 unlockSlots(String parkId, String unlockId)
   {
      AsyncTask2 tm = new AsyncTask2();
      SlotLicenseAction o = new SlotLicenseAction(this,parkId,unlockId,false);
      tm.setJob(o);

      NetworkMessageManager.enqueue("UnlockSlots",tm,o);
      return tm;
   }

   /**
      * A method for removing resting handymen from the park.
    *
      */
   public final AsyncTask2 removeRestingHandyman(String parkId,String handymanSoulId,String localId)
   {
      AsyncTask2 tm = new AsyncTask2();
      RemoveHiredHandymanJob o = new RemoveHiredHandymanJob(this,parkId,handymanSoulId,localId);
      tm.setJob(o);

      NetworkMessageManager.enqueue("RemoveRestingHandyman",tm,o);
      return tm;
   }

   /**
      * A method for hiring handymen.
    *
      */
   public final AsyncTask2 hireHandyman(String parkId,String taskKey,String handymanId,boolean call,boolean rest)
   {
      AsyncTask2 tm = new AsyncTask2();
      HireHandymanJob o = new HireHandymanJob(this,parkId,taskKey,handymanId,rest);
      tm.setJob(o);

      NetworkMessageManager.enqueue("HireHandyman",tm,o);
      return tm;
   }

   /**
      * A method to pause or resume the park's timers.
    *
      */
   public final AsyncTask2 pauseTimers(boolean pause, String parkId)
   {
      AsyncTask2 tm = new AsyncTask2();
      TimersJob o = new TimersJob(this,(pause==true)?"pause":"resume",parkId);
      tm.setJob(o);

      NetworkMessageManager.enqueue("PauseTimers",tm,o);
      return tm;
   }

   /**
      * Creates a task running a LoadDynamicImageJob. The task is not queued.
    *
      */
   public final AsyncTask2 sendRequest(boolean a, String b,String c,String d)
   {
      AsyncTask2 tm = new AsyncTask2();
      //Sets the job for running the network action.
      LoadDynamicImageJob o = new LoadDynamicImageJob(this, a,b,c,d);
      tm.setJob(o);
      return tm;
   }

   /** 
      * Unlocks the slots given by the stages of the obstacles, as a comma separated list.
    *
      */
   public final AsyncTask2 buildStringArrayRequest(Obstacle[] obstacles)
   {
      String buildId = "";
      // Joins the stages with commas and no trailing separator, e.g. stages 2, 5 and 7 give
      // "2,5,7"; an empty array gives "".
      for (int i=0; i < obstacles.length; i++)
      {
         if (i != 0)
         {
            buildId += ",";
         }
         buildId += obstacles[i].getStage();
      }
       // The session id goes in as the park id of unlockSlots, and the joined stages as the unlock
       // id.
       return this.unlockSlots(NetworkMessageManager.getSessionId(), buildId);
   }

   /**
      * Reads the Mayhem URL and builds the request parameters.
    *
      */
   public final void initParams()
   {
      mayhemUrl = PMiPSP.GetMayhemURL();
      Helper.LOGDS("ThemeParkSoap", "MayhemURL: "+mayhemUrl);
      // The array is filled in full and assigned to params in one step at the end, so a request
      // never reads a partly built list.
      RequestParam[] newParams = new RequestParam[6];
      newParams[0] = new RequestParam("mh_uid", PMiPSP.GetMayhemID());
      newParams[1] = new RequestParam("mh_session_key", PMiPSP.GetSessionID());
      newParams[2] = new RequestParam("deviceID", PMiPSP.GetDeviceID());
      // e.g. version {1, 4, 2} gives "<platform>_themepark_1.4.2".
      int[] version = Logger.getVersion();
      newParams[3] = new RequestParam("mh_client_version",Logger.getPlatformName()+"_themepark_"+version[0]+"."+version[1]+"."+version[2]);
      if (PMiPSP.getAccountState() == 4)
      {
         newParams[4] = new RequestParam("accounttype","origin");
      }
      else{
         newParams[4] = new RequestParam("accounttype","udid");
      }
      // themeUserId is read at this point; a later change to it is sent only after initParams runs
      // again.
      newParams[5] = new RequestParam("themeuserid",themeUserId);
      params = newParams;
   }

   public final boolean applyError(String data, AsyncTask2 t)
   {
      // Same as applyErrorWithIgnores with no ignore list, so every error found is stored.
      return applyErrorWithIgnores(data, t, null);
   }

   /**
      * Stores the server error found in data on the task, unless its code is listed as ignored.
      * Returns true if an error was stored.
    *
      */
   public final boolean applyErrorWithIgnores(String data, AsyncTask2 t, ObjectList ignore)
   {
      boolean ret = false;
      String tmp = null;
      int tmpIgn = 0;
      JsonParser p = new JsonParser(data);
      p = JsonParser.find(p, "error");
      if (p != null)
      {
         tmp = p.getString("code");
         // An empty code counts as 0 when matching against the ignore list; a non-numeric code
         // makes Integer.parseInt throw NumberFormatException.
         if (tmp.length() == 0)
         {
            tmpIgn = 0;
         }
         else{
            tmpIgn = Integer.parseInt(tmp);
         }
         
         // Padding happens after parsing, so matching uses the numeric value while the stored text
         // uses the padded form, e.g. "9" matches code 9 and reads "009".
         while (tmp.length() < 3)
         {
            tmp = "0"+tmp;
         }

         String tmpstr;
         tmpstr = p.getString("field");
         if ((tmpstr == null)||tmpstr.equals(""))
         {
            tmpstr = p.getString("type");
         }
         
         // The log holds the server's reason, before any replacement from the ignore list.
         String errorReason = "Error Code: "+tmp+"\nReason: "+tmpstr;
         GameLog.log(new LogEvent(4096L,errorReason));
         if (ignore != null)
         {
            for (int i = 0; i < ignore.size(); i++)
            {
               ErrorReport rep = (ErrorReport)ignore.get(i);
               // Only the first report with a matching code is used.
               if (rep.code == tmpIgn)
               {
                  // A sticky match drops the error: nothing is stored and the method returns
                  // false, so callers keep the body as a normal result.
                  if (rep.critical == true)
                  {
                     GameLog.log(new LogEvent(4096L,errorReason + " was ignored."));
                     tmp = null;
                     break;
                  }
                  else{
                     // A non-sticky match keeps the error but replaces the server's reason with
                     // the report's message.
                     tmpstr = rep.message;
                     break;
                  }
               }
            }
         }
         
         //An ignored error leaves the task without an error.
         if (tmp != null)
         {
            // A missing or empty reason is replaced by a string table text.
            if ((tmpstr == null)||(tmpstr.equals("")))
            {
               tmpstr = StringTable.lookup(786469);
            }
            // e.g. code "9" with reason "slot" ends up as "009: slot".
            tmp += ": " + tmpstr;
         }
      }
      if (tmp != null)
      {
         // The error text goes into result rather than through setError, so callers still call
         // complete() and the task carries the text as its result.
         t.result=tmp;
         ret = true;
      }
      return ret;
   }

   /**
      * Requests the user's purchased items.
    *
      */
   public final AsyncTask2 getPurchasedItems()
   {
      //Creates the AsyncTask instance.
      AsyncTask2 tm = new AsyncTask2();
      //Sets the job for running the network action.
      LoadFreePurchasesJob o = new LoadFreePurchasesJob(this);
      tm.setJob(o);
      NetworkMessageManager.enqueue("GetPurchasedItems",tm,o);
      
      return tm;
   }

   /**
      * Reports an interaction with a friend.
    *
      */
   public final AsyncTask2 interactedWithFriend(String userFriendId, int points)
   {
      //Creates the AsyncTask instance.
      AsyncTask2 tm = new AsyncTask2();
      //Sets the job for running the network action.
      SetFriendInteractionJob o = new SetFriendInteractionJob(this,userFriendId,points);
      tm.setJob(o);
      NetworkMessageManager.enqueue("InteractedWithFriend",tm,o,true);
      return tm;
   }

   /**
      * A method to modify the player's park office.
    *
      */
   public final AsyncTask2 modifyParkOffice(String name, String venueId)
   {
      //Creates the AsyncTask instance.
      AsyncTask2 tm = new AsyncTask2();
      //Sets the job for running the network action.
      SetParkOfficeRequest o = new SetParkOfficeRequest(this,name,venueId);
      tm.setJob(o);
      NetworkMessageManager.enqueue("ModifyParkOffice",tm,o);
      return tm;
   }
   
   public final AsyncTask2 getVisibleMtxItems()
   {
      //Creates the AsyncTask instance.
      AsyncTask2 tm = new AsyncTask2();
      //Sets the job for running the network action.
      LoadMtxItemsJob o = new LoadMtxItemsJob(this);
      tm.setJob(o);
      NetworkMessageManager.enqueue("GetVisibleMtxItems",tm,o);
      return tm;
   }

   /**
      * Requests the available handymen.
    *
      */
   public final AsyncTask2 getAvailableHandyman(String userTributeId, String receiverId)
   {
      //Creates the AsyncTask instance.
      AsyncTask2 tm = new AsyncTask2();
      //Sets the job for running the network action.
      LoadHiredHandymansJob o = new LoadHiredHandymansJob(this,userTributeId,receiverId);
      tm.setJob(o);
      NetworkMessageManager.enqueue("GetAvailableHandyman",tm,o);
      return tm;
   }

   public final AsyncTask2 registerOfflineTimeStamp(String recordKey, String key)
   {
      AsyncTask2 task = new AsyncTask2();
      UserOfflineJob job = new UserOfflineJob(this,key,recordKey);
      task.setJob(job);

      NetworkMessageManager.enqueue("RegisterOfflineTimeStamp",task,job);
      
      return task;
   }

   /**
      * Deletes the user's park on the server (the "Reset Game" choice).
    *
      */
   public final AsyncTask2 destroyData()
   {
      AsyncTask2 task = new AsyncTask2();
      DestroyDataJob job = new DestroyDataJob(this);
      task.setJob(job);
      NetworkMessageManager.enqueue("DestroyData",task,job);
      return task;
   }
   

}
