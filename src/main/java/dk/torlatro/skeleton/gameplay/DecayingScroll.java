/*
 * Drives a wheel whose speed is raised by taps and bleeds away over time, turning that speed into
 * a growing angle. Each onUpdate runs the Wheel update, then adds any tap boost, caps and decays
 * speed and advances the angle. isActive wraps the angle into the track length and returns true
 * once speed is back at 1.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.building.Ride;

public final class DecayingScroll extends Wheel
{
   public DecayingScroll(Ride ride)
   {
      super(ride);
   }

   @Override
   public final void onUpdate(boolean index)
   {
      super.onUpdate(index);

      if(!GameConfig.paused && index && GestureTracker.isTap())
      {
         this.speed += 3.0F;
      }

      if(this.speed > 1.0F)
      {
         this.speed = Math.min(this.speed, 20.0F);
         // Speed decays 5 per second, and anything at or below 1 is reset to 1, which isActive
         // reports as stopped.
         this.speed -= (float)Main.effectiveDelta / 1000.0F * 5.0F;
         // The angle moves at least effectiveDelta per update, so at speed 2 with a delta of 16 it
         // advances 16, not 10.
         this.angle += Math.max(this.speed * 5.0F, (float)Main.effectiveDelta);
      }
      else
      {
         this.speed = 1.0F;
      }
   }

   @Override
   public final void reset()
   {
      super.reset();
   }

   @Override
   public final int getSteps()
   {
      return (int)this.angle;
   }

   @Override
   public final float getTilt()
   {
      // Maps speed 1..20 onto 0..1: speed 20 gives 1, speed 10.5 gives 0.5.
      return (1.0F - this.speed) / -19.0F;
   }

   @Override
   public final boolean isActive()
   {
      boolean finished;

      if(this.speed <= 1.0F)
      {
         finished = true;
      }
      else
      {
         // Keep the angle within one full turn of the track.
         if(this.angle >= (float)this.host.getModel().getLayer().getLength())
         {
            this.angle -= (float)this.host.getModel().getLayer().getLength();
         }
         else if(this.angle < 0.0F)
         {
            this.angle += (float)this.host.getModel().getLayer().getLength();
         }

         finished = false;
      }

      return finished;
   }
}
