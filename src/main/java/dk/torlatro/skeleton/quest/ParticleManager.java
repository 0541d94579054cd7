/*
 * Keeps a shared list of particles and advances it each frame. spawn() credits the XP or money
 * total as soon as reward particles are created, and also adds decorative type 4 particles.
 * update() lets the player tap a particle near the pinch point. Any non-decorative particle that
 * finishes or is tapped queues an effect and sets the game paused.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.skeleton.Dimens;
import dk.torlatro.skeleton.GameConfig;
import dk.torlatro.skeleton.GestureTracker;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.dailybonus.EffectQueue;

public final class ParticleManager
{

	/**
	 * Created on the first add and null until then, so clear and update both check for it.
	 */
	public static ObjectList particles;

	public static void clear()
	{
		Particle j;
		if( particles != null )
		{
			// Each particle is released before the list is emptied, so its sprite and node are
			// disposed.
			for( int i = 0; i < particles.size(); ++i ) {
				j = ( Particle )particles.get( i );
				j.release();
			}
			particles.clear();
		}
	}

	public static void spawn( Vector3 p, int num, int type, int val , int fromall, int span, boolean pred )
	{

		// Assign value to pools.
		if( type == 1 )
		{
			if( val > 0 )
				LevelManager.addXpTotal( val );
		}
		else if( type == 2 )
		{
			if( val > 0 )
				LevelManager.addMoneyTotal( val );
		}

		if( num > 0 )
		{
			int amount;
			int modulo;
			// val is split across num particles, with the remainder going to the first: val 10 and
			// num 3 give 4, 3, 3.
			amount = val / num;
			modulo = val % num;

			for( int i = 0; i < num; ++i )
			{
				int amt;
				amt = i == 0 ? amount + modulo : amount;

				int x, y, z;
				x = GameUtils.randomInt( 0, 110 );
				// When x is below 40, y comes from -110..-40, so after scaling its size is at
				// least 4, which keeps these particles out of the at-rest test in
				// Particle.update().
				y = x < 40 ? GameUtils.randomInt( -110, -40 ) : GameUtils.randomInt( -110, 0 );
				z = GameUtils.randomInt( fromall, span );

				add( new Particle( new Vector3( x * 0.1f, y * 0.1f, z ), p, type, amt, pred ) );
			}
		}

		int count;
		// The decorative count is 25 when the logger has no active entries. Otherwise it is 25
		// minus load times 20 when num is 0 (load 0.5 gives 15), and zero when reward particles
		// were spawned.
		if( Logger.countActive() > 0 )
		{
			if( num == 0 )
			{
				count = ( int )( 25.0f - Logger.getLoad() * 20.0f );
			}
			else
			{
				count = 0;
			}
		}
		else
		{
			count = 25;
		}

		// Particles
		for( int i = 0; i < count; ++i )
		{
			int x, y, z;
			x = GameUtils.randomInt( -80, 80 );
			y = GameUtils.randomInt( -80, 80 );
			z = GameUtils.randomInt( fromall, span );

			add( new Particle( new Vector3( x * 0.1f, y * 0.1f, z ), p, 4, 0, pred ) );
		}
	}

	public static void spawn( Vector3 p, int num, int type, int val )
	{
		// Uses a vertical speed range of 25..40 and ceiling false, so these particles start at
		// least 16 high.
		spawn( p, num, type, val, 25, 40, false );
	}

	private static void add( Particle p )
	{
		if( particles == null )
			particles = new ObjectList();
		particles.add( p );
	}

	public static void update()
	{
		if( particles != null )
		{
			Particle p;
			Particle tap = null;

			int i = 0;
			// Each removal is done at i-- so the element that slides into slot i is not skipped.
			for( i = 0; i < particles.size(); ++i )
			{
				p = ( Particle )particles.get( i );
				if( p.getType() != 5 )
				{
					Vector2 g;
					g = GestureTracker.getPinchPoint();
					if( g != null && p.getType() != 4 )
					{
						int unit = Particle.getUnit();
						Vector2 s = GameUtils.projectToScreen( p.getPosition() );
						int val;
						val = FixedPoint.fixedMul( unit, Dimens.screenScale * unit );
						float ff;
						// ff is val divided by UNIT; a particle counts as tapped when its screen
						// distance to the pinch point is below ff squared.
						ff = ( float )val / ( float )unit;
						s.subtract( g );
						float o;
						o = Math.abs( s.length() );
						if( ( o < ( ff * ff ) ) )
						{
							// Tapped!
							GameConfig.paused = true;
							// If several particles are in range, tap keeps the last one found.
							// That particle is not updated this pass and is removed after the
							// loop, so the loop's indices stay valid.
							tap = p;
						}
					}

					if( p != tap && p.update() )
					{
						// Particle done.
						if( p.getType() != 4 )
						{
							// Particle needs to be spawned.
							Vector3 pos;
							pos = p.getPosition();
							int unit = Particle.getUnit();

							EffectQueue.spawnEffect( pos.x, pos.y, pos.z, p.getType(), p.getSize(), unit, 500 );
							GameConfig.paused = true;
						}
						p.release();
						particles.removeAt( i-- );
					}
				}
				else
				{
					// Type 5 particles skip tap testing and effects; they are only updated, and
					// removed once finished.
					if( p.update() )
					{
						p.release();
						particles.removeAt( i-- );
					}
				}
			}
			if( tap != null )
			{
				// Delete.
				particles.removeAt( particles.indexOf( tap ) );

				if( tap.getType() != 4 )
				{
					// Particle needs to be spawned.
					Vector3 pos;
					pos = tap.getPosition();
					int unit = Particle.getUnit();

					EffectQueue.spawnEffect( pos.x, pos.y, pos.z, tap.getType(), tap.getSize(), unit, 500 );
					GameConfig.paused = true;
				}
				tap.release();
			}
		}
	}

}
