/*
 * Plain record of a priority, visibility flag, event handler, async job, label and count; describe
 * prints "null" for a missing label, so label "Load" with count 3 gives "Load [3]".
 */
package dk.torlatro.skeleton;

import dk.torlatro.engine.task.AsyncJob;
import dk.torlatro.engine.task.EventHandler;

public final class Tagged {
    public int priority = 0;
    public boolean visible = false;
    public EventHandler primary;
    public AsyncJob secondary;
    public String label;
    public int count;

    public final String describe() {
    	String nameSafe;
    	
        if (label != null) {
            nameSafe = label;
        } else {
            nameSafe = "null";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(nameSafe);
        sb.append(" [");
        sb.append(count);
        sb.append("]");
        
        return sb.toString();
    }
}
