/*
 * Starts construction in a world slot on the server, sending slot, instance type, entity and
 * voucher use as a form-style body. Once a reply arrives it may pause timers for the building
 * listener before completing the AsyncTask2 handler; a transport failure only fails the task.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.AsyncTask2;
import dk.torlatro.engine.task.EventHandler;
import dk.torlatro.engine.net.HttpClient;
import dk.torlatro.engine.net.HttpMethod;
import dk.torlatro.skeleton.NetworkMessageManager;
import dk.torlatro.skeleton.quest.LevelManager;
import dk.torlatro.skeleton.quest.building.Building;

public final class StartBuildJob implements AsyncJob {
    private ThemeParkSoap client = null;
    public String name = null;
    public int worldInstanceId;
    public int slotId;
    public int instanceType;
    public String entityId;
    public boolean usingVoucher;
    private Building listener = null;

    public StartBuildJob(ThemeParkSoap client, String name, int worldInstanceId, int slotId, int instanceType, String entityId, boolean usingVoucher, Building listener) {
        this.client = client;
        this.name = name;
        this.worldInstanceId = worldInstanceId;
        this.slotId = slotId;
        this.instanceType = instanceType;
        this.entityId = entityId;
        this.usingVoucher = usingVoucher;
        this.listener = listener;
    }

    @Override
    public final void run(EventHandler handler) {
        AsyncTask2 task = (AsyncTask2) handler;
        // The path carries only the world instance, e.g. "build/start/worldinstance/4" with no
        // trailing slash; everything else goes in the body.
        String path = "build/start/worldinstance/" + this.worldInstanceId;
        String body = "";
        // Values are joined as is, so slot 3, type 2, entity "e1" and no voucher build
        // "slotID=3&instanceType=2&entityID=e1&usingvoucher=false"; a null entityId becomes the
        // text "null".
        body = body + "slotID=" + this.slotId + "&";
        body = body + "instanceType=" + this.instanceType + "&";
        body = body + "entityID=" + this.entityId + "&";
        body = body + "usingvoucher=" + (this.usingVoucher ? "true" : "false");
        AsyncTask2 response;
        (response = HttpClient.create(this.client.mayhemUrl + path, body, HttpMethod.POST, this.client.params)).execute();
        if (!response.isSuccessful()) {
            task.fail(response.getErrorCode(), response.getErrorMessage());
        } else {
            String result = response.result;
            if (!this.client.applyErrorWithIgnores(result, task, null)) {
                task.result = result;
            }

            // Runs whether or not the error check flagged the reply, and all three conditions must
            // hold; the listener's id becomes a string through concatenation with "".
            if (this.listener != null && this.listener.acceptsType(Building.isUpgrading()) && LevelManager.spareFlagB) {
                NetworkMessageManager.getAuthState().pauseTimers(true, "" + this.listener.getId());
            }

            task.complete();
        }

    }
}
