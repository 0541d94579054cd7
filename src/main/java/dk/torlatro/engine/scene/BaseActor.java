/*
 * Holds the state shared by actors: the scene nodes, the optional controller and hitbox, and the
 * mode flags that Actor's methods read and set. dispose releases the group and clears every node
 * reference, so the actor must be rebuilt before further use.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Vector3;

public class BaseActor
{
    public GroupNode group;
    public TransformNode transform;
    AnimController layer;
    Hitbox hitbox;
    public int frame;
    public boolean looping;
    boolean linked;
    public boolean visible;
    public boolean scaled;
    public float scale;
    public ParentNode linkedNode;
    private boolean disposed;
	
    public BaseActor()
    {
        frame = 0;
        visible = true;
        linkedNode = null;
        disposed = false;
	}
    
    public void dispose()
    {
        if(group != null)
        {
            group.dispose();
            group = null;
        }
        transform = null;
        layer = null;
        hitbox = null;
        linkedNode = null;
    }

    /**
     * These read through transform, so they need a built actor.
     */
    public final Vector3 getPosition()
    {
        return transform.getPosition();
    }

    public final float getX()
    {
        return transform.getX();
    }

    public final float getY()
    {
        return transform.getY();
    }
    
    public void update()
    {
    }

}
