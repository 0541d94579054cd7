package dk.torlatro.skeleton.gameplay;

/**
 * One slot of a ParticleSystem pool: position and velocity in pixels and pixels per second, its
 * kind, age and life in seconds, gravity and drag, angle and spin in degrees, and the frames it
 * draws with (null for none).
 */
public final class Particle
{
   public boolean active;
   public int type;
   public float age;
   public float life;
   public float x;
   public float y;
   public float vx;
   public float vy;
   public float gravity;
   public float drag;
   public float angle;
   public float spin;
   public float spinDecay;
   public int[] frames;
}
