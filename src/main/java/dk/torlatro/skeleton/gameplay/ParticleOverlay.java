/*
 * Plays a fixed sound at the current position of the actor it follows each time draw is called;
 * the callback is registered under that actor's parent node.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.Callback;
import dk.torlatro.skeleton.sound.SoundPlayer;

public final class ParticleOverlay extends Callback
{
   private int soundId;
   Actor follower;

   public ParticleOverlay(int soundId, Actor follower)
   {
      super(follower.getParentNode());
      this.soundId = soundId;
      this.follower = follower;
   }

   @Override
   public final void draw()
   {
      Vector3 pos = this.follower.getPosition();
      SoundPlayer.playAt(true, this.soundId, pos.x, pos.y, pos.z);
   }
}
