package dk.torlatro.android;

import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;

/**
 * The game's GL view: a GLSurfaceView that is its own renderer and that PMActivity can pause,
 * destroy and hand activity results to.
 */
public abstract class PMGLSurface extends GLSurfaceView implements GLSurfaceView.Renderer
{
    public PMGLSurface(Context context)
    {
        super(context);
    }

    public abstract boolean isPaused();

    public abstract void setPaused(boolean paused);

    public abstract void onActivityDestroy();

    public abstract void onActivityResult(int requestCode, int resultCode, Intent data);
}
