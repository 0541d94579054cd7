/*
 * Runs a fixed pool of particles inside a widget: rockets launched by spawnRocket, plus a
 * continuous emitter configured by setEmitter. setParticleCount must build the pool first, and
 * each spawn then claims a slot through drawBackground, which recycles the oldest live particle
 * when none is free. tick advances emission, motion, gravity, drag, spin and lifetimes, and turns
 * expiring rockets into bursts of shards. update draws each live particle according to its type.
 * Sounds go through a shared timer, so bursts are rate-limited by an interval chosen from the
 * logger level.
 */
package dk.torlatro.skeleton.gameplay;

import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.util.LcgRandom;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.quest.Logger;
import dk.torlatro.skeleton.sound.SoundPlayer;
import dk.torlatro.skeleton.widget.Widget;

public final class ParticleSystem extends Widget
{
   /**
    * Static, so the scan position is shared by every ParticleSystem instance; -1 makes the first
    * scan start at slot 0.
    */
   private static int lastSlot = -1;
   private Particle[] pool;
   private int poolCursor;
   /**
    * Number of active slots; tick and update skip the pool walk entirely while it is zero.
    */
   private int liveCount;
   public float speedScale;
   /**
    * Minimum seconds between throttled sounds, set in the constructor; being static, the most
    * recently constructed instance decides it for all.
    */
   public static float detailScale;
   /**
    * Seconds since the last throttled sound, advanced in tick and clamped at 100000.
    */
   public static float soundTimer;
   /**
    * Particles per second for the emitter; zero or less turns emission off.
    */
   private float emitRate;
   /**
    * Emitter time in seconds not yet turned into spawned particles.
    */
   private float emitCarry;
   private int emitType;
   private static final int TYPE_NONE  = 0;
   private static final int TYPE_ROCKET = 1;
   private static final int TYPE_FLAME = 2;
   private static final int TYPE_BOOM  = 3;
   private static final int TYPE_SPARK = 4;
   /**
    * Each pair holds the image drawn in a particle's first phase and the one drawn after it;
    * update picks between them by age.
    */
   public static final int[] smokeFrames = new int[] { 1427, 1428 };
   public static final int[] sparkFrames = new int[] { 1433, 1435 };
   public static final int[] dustFrames = new int[] { 1429, 1430 };
   public static final int[] blastFrames = new int[] { 1431, 1432 };
   public static final int[] ringFrames = new int[] { 1436, 1437 };
   public static final int[] glintFrames = new int[] { 1434, 1435 };

   /**
    * Centres a random draw on base: randomFloat(0, range) is shifted down by half the range, so
    * jitter(700, 100) is 650 plus that draw.
    */
   private static float jitter(float base, float range)
   {
      return base - range / 2.0F + GameUtils.randomFloat(0.0F, range);
   }

   // Claims a free slot, recycling the oldest particle when the pool is full.
   private int drawBackground()
   {
      // Scan starts after the last claimed slot and stops at the first inactive one. A non-empty
      // pool from setParticleCount is required.
      int slot = lastSlot + 1;
      int newId = -1;
      int count = 0;

      // Walks at most pool.length slots, wrapping from the end to 0; with four slots, lastSlot 2,
      // slot 3 active and slot 0 free, it returns 0.
      while(count < this.pool.length)
      {
         if(slot >= this.pool.length)
         {
            slot = 0;
         }

         Particle particle = this.pool[slot];

         if(!particle.active)
         {
            break;
         }

         // Among the active slots scanned, remembers the one with the largest age as the recycling
         // candidate.
         if(newId == -1 || particle.age > this.pool[newId].age)
         {
            newId = slot;
         }

         ++count;
         ++slot;
      }

      // The loop only reaches the full count when it met no inactive slot, so the oldest particle
      // is released and its slot reused; liveCount drops and rises again, staying at the pool
      // size.
      if(count >= this.pool.length)
      {
         this.releaseSlot(newId);
         slot = newId;
      }

      // Only active, age, type and angle are reset; every other field keeps the recycled
      // particle's old values, so callers set what they use.
      Particle particle = this.pool[slot];
      particle.active = true;
      particle.age = 0.0F;
      particle.type = TYPE_NONE;
      particle.angle = 0.0F;
      lastSlot = slot;
      ++this.liveCount;
      return slot;
   }

   private void releaseSlot(int index)
   {
      this.pool[index].active = false;
      --this.liveCount;
   }

   private static boolean playThrottled(int soundId)
   {
      // Plays only once detailScale seconds have passed since the last throttled sound, then
      // restarts the timer; with detailScale 0 every call plays.
      if(soundTimer >= detailScale)
      {
         soundTimer = 0.0F;
         SoundPlayer.play(soundId);
         return true;
      }
      else
      {
         return false;
      }
   }

   @Override
   public final void dispose()
   {
      int i = 0;

      // Clears frame references and every slot before releasing the pool itself.
      while(i < this.pool.length)
      {
         if(this.pool[i] != null)
         {
            this.pool[i].frames = null;
            this.pool[i] = null;
         }

         ++i;
      }

      this.pool = null;
      super.dispose();
   }

   public final void spawnRocket(float x, float y, float angle, float scaleX, float scaleY, float drag)
   {
      int id = this.drawBackground();
      Particle particle = this.pool[id];
      // The launch angle is jittered by up to 7.5 degrees either way, converted to radians and
      // negated; 90 degrees gives vx = -speed and vy near 0, while 0 degrees gives vy = +speed.
      angle = jitter(angle, 15.0F);
      float launchAngle = -(float)(Math.PI * 2.0D * angle / 360.0D);
      // Launch speed lies between 650 and 750, and life between 1.0 and 1.5 seconds.
      float speed = jitter(700.0F, 100.0F);
      particle.type = TYPE_ROCKET;
      particle.x = x;
      particle.y = y;
      particle.vx = (float)Math.sin(launchAngle) * speed;
      particle.vy = (float)Math.cos(launchAngle) * speed;
      particle.life = jitter(1.25F, 0.5F);
      particle.gravity = 50.0F;
      particle.drag = GameUtils.randomFloat(1.25F, 0.1F);
      // The low bit of a random byte picks one of two launch sounds, subject to the sound
      // throttle.
      playThrottled((LcgRandom.nextByte() & 1) == 0 ? 106 : 105);
   }

   public final void setEmitter(float emitRate, float jitterRate, int type)
   {
      this.emitRate = jitter(emitRate, jitterRate);
      this.emitType = type;
      this.emitCarry = 0.0F;
   }

   public final void setParticleCount(int count)
   {
      // The constructor leaves the pool null, so this must run before any spawn, tick or update;
      // lastSlot is not reset, and the wrap check in the slot scan handles a value beyond the new
      // length.
      this.pool = new Particle[count];
      this.poolCursor = 0;
      this.liveCount = 0;

      for(int i = 0; i < count; ++i)
      {
         Particle particle = new Particle();
         this.pool[this.poolCursor++] = particle;
         particle.active = false;
      }
   }

   @Override
   public final int tick()
   {
      // rawDelta is in milliseconds; dt is the frame time in seconds used for all motion below.
      float dt = (float)Main.rawDelta / 1000.0F;
      soundTimer += dt;

      if(soundTimer > 100000.0F)
      {
         soundTimer = 100000.0F;
      }

      if(this.emitRate > 0.0F)
      {
         this.emitCarry += dt;
         // Whole particles owed so far: with a rate of 10 and 0.25 s carried this is 2, and
         // subtracting 2 / 10 leaves 0.05 s carried. A count of 1 spawns nothing, and the carry
         // keeps growing until it yields 2.
         int spawnCount = (int)(this.emitCarry * this.emitRate);

         if(spawnCount > 1)
         {
            this.emitCarry -= (float)spawnCount / this.emitRate;

            while(spawnCount > 0.0F)
            {
               int type = this.emitType;
               int id = this.drawBackground();
               Particle particle = this.pool[id];
               particle.type = type;
               particle.frames = null;
               // Positions spread across the widget: jitter(w / 2, w) spans roughly 0 to w.
               particle.x = jitter(this.getWidth() / 2, this.getWidth());
               particle.y = jitter(this.getHeight() / 2, this.getHeight());

               // Only sparks and type 0 get motion settings here; other emitter types set only
               // type, position and frames above.
               switch(type)
               {
               case TYPE_SPARK:
                  // A spark drifts in a random direction at 7.5 to 12.5, starts at 90 to 270
                  // degrees, and spins at 67.5 to 112.5 degrees per second with a random sign and
                  // slow decay.
                  float spawnAngle = GameUtils.randomFloat(0.0F, (float)(Math.PI * 2));
                  float speed = jitter(10.0F, 5.0F);
                  particle.frames = glintFrames;
                  particle.vx = (float)Math.sin(spawnAngle) * speed;
                  particle.vy = (float)Math.cos(spawnAngle) * speed;
                  particle.angle = jitter(180.0F, 180.0F);
                  float spin = jitter(90.0F, 45.0F);
                  particle.spin = ((LcgRandom.nextByte() & 1) == 0 ? -1 : 1) * spin;
                  particle.spinDecay = 0.001F;
                  particle.life = jitter(1.0F, 0.25F);
                  particle.gravity = 0.0F;
                  particle.drag = 2.0F;
                  break;
               case TYPE_NONE:
                  particle.vx = 0.0F;
                  particle.vy = 0.0F;
                  particle.angle = 0.0F;
                  // Type 0 particles stay still and last 1.75 to 3.25 seconds.
                  particle.life = jitter(2.5F, 1.5F);
                  particle.gravity = 0.0F;
                  particle.drag = 0.0F;
                  break;
               default:
                  break;
               }

               spawnCount -= (int)1.0F;
            }
         }
      }

      if(this.liveCount > 0)
      {
         // Particles claimed during this walk at a higher index are already active and get stepped
         // in the same tick.
         for(int index = 0; index < this.pool.length; ++index)
         {
            if(this.pool[index].active)
            {
               Particle particle = this.pool[index];
               particle.x += particle.vx * this.speedScale * dt;
               particle.y += particle.vy * this.speedScale * dt;
               particle.age += dt;
               // Subtracting -9.8 adds to vy, so gravity pushes vy toward positive values, scaled
               // by the particle's own gravity factor.
               particle.vy -= -9.8F * dt * particle.gravity;

               // Drag removes drag * dt of the velocity each tick and is clamped so it can only
               // bring a component to zero, never flip it; with vy 10, drag 2.5 and dt 0.5 the raw
               // step gives -2.5, so vy is set to 0.
               if(particle.vy != 0.0F)
               {
                  boolean wasUp = particle.vy < 0.0F;
                  particle.vy -= particle.vy * particle.drag * dt;

                  if(wasUp)
                  {
                     if(particle.vy > 0.0F)
                     {
                        particle.vy = 0.0F;
                     }
                  }
                  else if(particle.vy < 0.0F)
                  {
                     particle.vy = 0.0F;
                  }
               }

               if(particle.vx != 0.0F)
               {
                  boolean wasPos = particle.vx < 0.0F;
                  particle.vx -= particle.vx * particle.drag * dt;

                  if(wasPos)
                  {
                     if(particle.vx > 0.0F)
                     {
                        particle.vx = 0.0F;
                     }
                  }
                  else if(particle.vx < 0.0F)
                  {
                     particle.vx = 0.0F;
                  }
               }

               particle.angle += particle.spin * this.speedScale * dt;

               // Normalizes the angle into (0, 360]; an angle of exactly 0 ends up as 360.
               while(particle.angle >= 360.0F)
               {
                  particle.angle -= 360.0F;
               }

               while(particle.angle <= 0.0F)
               {
                  particle.angle += 360.0F;
               }

               // Spin decays the same way as velocity, by spinDecay per second, without changing
               // sign.
               if(particle.spin != 0.0F)
               {
                  boolean wasPos = particle.spin < 0.0F;
                  particle.spin -= particle.spin * particle.spinDecay * dt;

                  if(wasPos)
                  {
                     if(particle.spin > 0.0F)
                     {
                        particle.spin = 0.0F;
                     }
                  }
                  else if(particle.spin < 0.0F)
                  {
                     particle.spin = 0.0F;
                  }
               }

               // Each live rocket leaves one flame particle per tick at its position, with a
               // velocity of -v/2 times a factor between -0.25 and 0.25, living 0.2 seconds.
               if(particle.type == TYPE_ROCKET)
               {
                  int trailId = this.drawBackground();
                  Particle trail = this.pool[trailId];
                  trail.type = TYPE_FLAME;
                  trail.x = particle.x;
                  trail.y = particle.y;
                  trail.vx = -particle.vx / 2.0F * jitter(0.0F, 0.5F);
                  trail.vy = -particle.vy / 2.0F * jitter(0.0F, 0.5F);
                  trail.life = 0.2F;
                  trail.gravity = 1.0F;
                  trail.drag = 0.0F;
               }

               // From here on the particle has reached its life and is released below.
               if(particle.age < particle.life)
               {
                  continue;
               }

               // An expiring rocket bursts into 15 shards that share one frame pair, chosen from
               // the low two bits of a random byte. The shards fly out in random directions at 175
               // to 225 and live 1.75 to 3.25 s.
               if(particle.type == TYPE_ROCKET)
               {
                  float explodeX = particle.x;
                  float explodeY = particle.y;
                  int[] explodeFrames = null;

                  switch(LcgRandom.nextByte() & 3)
                  {
                  case 0:
                     explodeFrames = sparkFrames;
                     break;
                  case 1:
                     explodeFrames = dustFrames;
                     break;
                  case 2:
                     explodeFrames = blastFrames;
                     break;
                  case 3:
                  default:
                     explodeFrames = ringFrames;
                  }

                  for(int shard = 0; shard < 15; ++shard)
                  {
                     int shardId = this.drawBackground();
                     Particle shardParticle = this.pool[shardId];
                     float shardAngle = GameUtils.randomFloat(0.0F, (float)(Math.PI * 2));
                     float shardSpeed = jitter(200.0F, 50.0F);
                     shardParticle.type = TYPE_BOOM;
                     shardParticle.frames = explodeFrames;
                     shardParticle.x = explodeX;
                     shardParticle.y = explodeY;
                     shardParticle.vx = (float)Math.sin(shardAngle) * shardSpeed;
                     shardParticle.vy = (float)Math.cos(shardAngle) * shardSpeed;
                     shardParticle.angle = jitter(180.0F, 10.0F);
                     shardParticle.life = jitter(2.5F, 1.5F);
                     shardParticle.gravity = jitter(10.0F, 5.0F);
                     shardParticle.drag = jitter(2.5F, 1.0F);
                  }

                  playThrottled(116);
               }

               this.releaseSlot(index);
            }
         }
      }

      return super.tick();
   }

   @Override
   public final void update()
   {
      if(this.liveCount > 0)
      {
         // Particle coordinates are relative to the widget, so each draw adds its absolute screen
         // position.
         int absX = this.getAbsoluteX();
         int absY = this.getAbsoluteY();

         for(int index = 0; index < this.pool.length; ++index)
         {
            if(this.pool[index].active)
            {
               Particle particle = this.pool[index];
               int drawX;
               int drawY;
               float angle;

               switch(particle.type)
               {
               case TYPE_ROCKET:
                  // Rotates the image to follow the velocity, measured from atan2(-1, 0) = -pi/2:
                  // a velocity of (0, -1) draws at 0 degrees and (1, 0) at 90.
                  angle = (float)((float)(Math.atan2(particle.vy, particle.vx) - Math.atan2(-1.0D, 0.0D)) * (180.0D / Math.PI));
                  Draw.drawImage(1426, (int)particle.x + absX, (int)particle.y + absY, false, (int)angle, 255);
                  continue;
               case TYPE_FLAME:
                  Canvas2.setColor(16711680);
                  // Flames are drawn as a 2×2 square centred on the particle.
                  Canvas2.fillRect((int)particle.x + absX - 1, (int)particle.y + absY - 1, 2, 2);
                  continue;
               case TYPE_BOOM:
                  // A shard shows its first frame only for the first 5% of its life, and its
                  // opacity falls linearly from 255; at half its life it is 255 - 127 = 128.
                  boolean midLife = particle.age < particle.life * 0.05F;
                  Draw.drawImage(particle.frames[midLife ? 0 : 1], (int)particle.x + absX, (int)particle.y + absY, false, (int)particle.angle, 255 - (int)(255.0F * particle.age / particle.life));
                  continue;
               case TYPE_SPARK:
                  boolean midSpark = particle.age < particle.life * 0.5F;
                  int frame = particle.frames[midSpark ? 0 : 1];
                  drawX = (int)particle.x + absX;
                  drawY = (int)particle.y + absY;
                  boolean flipped = false;
                  int drawRotation = (int)particle.angle;
                  // Sparks switch frame at half life, fade the same way and shrink linearly: scale
                  // goes from 65536 at birth to 49152 at half life and toward 32768 at the end.
                  int opacity = 255 - (int)(255.0F * particle.age / particle.life);
                  float progress = particle.age / particle.life;
                  int scale = 65536 - (int)(32768.0F * progress);
                  Draw.drawImageScaled(frame, drawX, drawY, flipped, drawRotation, opacity, scale);
                  continue;
               case TYPE_NONE :
               default:
                  Canvas2.setColor(16711680);
                  // Type 0 and unknown types draw a 5×5 square whose corner sits one pixel up and
                  // left of the particle.
                  Canvas2.fillRect((int)particle.x + absX - 1, (int)particle.y + absY - 1, 5, 5);
               }
            }
         }
      }

      super.update();
   }

   static
   {
      // Reapplies the same starting values as the field declarations.
      lastSlot = -1;
      detailScale = 0.0F;
      soundTimer = 0.0F;
   }

   public ParticleSystem(int x, int y, int w, int h)
   {
      super(x, y, w, h);
      this.pool = null;
      // Higher logger levels space throttled sounds further apart: level 0 or below plays them
      // freely, level 1 allows one per 0.2 s, and anything higher one per 0.8 s.
      this.speedScale = Dimens.textScale * 2.0F;
      if(Logger.getLevel() <= 0)
      {
         detailScale = 0.0F;
      }
      else if(Logger.getLevel() <= 1)
      {
         detailScale = 0.2F;
      }
      else
      {
         detailScale = 0.8F;
      }
   }
}
