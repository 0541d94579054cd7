/*
 * Simulates one short-lived particle. The constructor picks a texture for types 1 to 3, or builds
 * a scene Actor with a scaled material sprite for type 4. update() moves the particle under
 * gravity, gives it a damped bounce off a floor height and returns true once it is finished.
 * draw() paints the non-type-4 kinds as 2D images, and release() lets go of any sprite and actor
 * when the particle is dropped.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.graphics.Draw;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.Actor;
import dk.torlatro.engine.scene.MaterialNode;
import dk.torlatro.skeleton.Main;
import dk.torlatro.skeleton.dynamicimages.GameUtils;
import dk.torlatro.skeleton.dynamicimages.Vector2;
import dk.torlatro.skeleton.frontend.StateInGame;

public final class Particle
{

	private static int[] palette = new int[] { 0xff0000, 0x00ff00, 0x0000ff, 0xff00ff, 0xffff00, 0x00ffff };
	/**
	 * Equals 65536; callers pass it along as the fixed-point one.
	 */
	private static final int UNIT = 1 << 16;
	public static int getUnit() { return UNIT; }
	private Vector3 position;
	private Vector3 velocity;
	private float age;
	private int type;
	private int size;
	/**
	 * Counted down by Main.rawDelta only once the particle has come to rest horizontally.
	 */
	private int life = 10000;
	private int textureId = -1;

	private Actor node;
	private MaterialNode sprite;
	private int offset;
	private int color;

	public Particle( Vector3 vel, Vector3 pos, int t, int s, boolean ceiling )
	{
		age = 0;

		position = new Vector3( pos );
		// Unless ceiling is set, the start height is raised to at least 16, the same height
		// update() uses as the floor for types other than 4.
		if( !ceiling && position.z < 16.0f )
			position.z = 16.0f;

		velocity = new Vector3( vel );

		type = t;
		size = s;

		if( type != 4 )
		{
			if( type == 2 )
			{
				textureId = 1419;
			}
			else if( type == 1 )
			{
				textureId = 1420;
			}
			else if( type == 3 )
			{
				textureId = 1421;
			}
		}
		else
		{
			// Only type 4 reaches this branch, so the type 2 and type 1 tests fail and the slot
			// loaded is 760 plus the value from randomInt(0, 3).
			node = new Actor();
			if( type == 2 )
			{
				node.playAnim( 758, true );
			}
			else if( type == 1 )
			{
				node.playAnim( 759, true );
			}
			else
			{
				int sparkle;
				sparkle = GameUtils.randomInt( 0, 3 );
				int slot;
				slot = sparkle + 760;
				node.loadAnimation( slot, true, 0.1f, 1 );
			}

			node.group.markDirty( true );
			node.attachTo( StateInGame.renderer );
			node.setPositionVec( position );
		}

		if( type == 4 )
		{
			// Offset in -3..3 gives a scale of up to 0.15 on each axis.
			offset = GameUtils.randomInt( -3, 3 );
			color = 0xffffff;
			node.setScale( ( float )offset * 0.05f
			         , ( float )offset * 0.05f
			         , ( float )offset * 0.05f );
			sprite = new MaterialNode( null );
			sprite.setParent( node.group );
			sprite.setColorIndex( 0xff000000 | color );
			sprite.setFlag( false );
		}
	}

	public final void release()
	{
		if( sprite != null )
		{
			sprite.setParent( null );
			sprite.dispose();
		}
		sprite = null;
		if( node != null )
		{
			// Type 5 nodes are only dropped here, without being detached or disposed.
			if( type != 5 )
			{
				node.detach();
				node.dispose();
			}
			node = null;
		}
	}

	public final boolean update()
	{
		float restitution, gravity, lifetime;
		gravity = -9.8f;
		restitution = 0.1f;
		lifetime = 100.0f;

		int floor;
		floor = 16;

		// When both horizontal velocity parts are within 0.1 of zero the particle is at rest and
		// stops moving. Types 4 and 5 finish at once, while the others wait until life runs out.
		if( GameUtils.isWithin( velocity.x, 0.1f ) && GameUtils.isWithin( velocity.y, 0.1f ) )
		{
			// Velocity is roughly zero.

			life -= Main.rawDelta;

			velocity.set( 0, 0, 0 );

			if( ( life <= 0 ) || ( type == 4 ) || ( type == 5 ) )
			{
				// Dead.
				return true;
			}

			return false;
		}
		else
		{
			// The step is rawDelta divided by lifetime, so a rawDelta of 16 gives 0.16; age adds
			// up these steps.
			float time = Main.rawDelta / lifetime;
			age += time;

			if( type == 4 )
			{
				float a;
				// Alpha and RGB fade together from 255 to 0 as age goes from 0 to 50; at age 25
				// the lerp gives 127.5, so b is 127, packed into all four bytes.
				a = GameUtils.lerp( 255.0f, 0.0f, age / 50.0f );
				int b;
				b = ( int )GameUtils.clampInt( ( int )a, 0, 255 );
				sprite.setColorIndex( ( b << 24 ) | ( b << 16 ) | ( b << 8 ) | b );
				restitution = 0.25f;
				gravity = -3.5f;
				floor = 2;
			}

			float velZ;
			// Height follows constant-acceleration motion, z plus vz times t plus half of gravity
			// times t squared, and is computed before vz itself is updated.
			velZ = ( position.z + velocity.z * time ) + 0.5f * gravity * ( time * time );

			position.x += velocity.x * time;
			position.y += velocity.y * time;
			position.z = velZ;

			velocity.z += gravity * time;

			if( position.z <= floor )
			{
				position.z = floor;

				// Reflects velocity about the upward normal and damps it: for velocity (1, 2, -5)
				// and restitution 0.1, d is -5, vz becomes (-5 + 10) × 0.1 = 0.5, and vx and vy
				// become 0.1 and 0.2.
				Vector3 n = new Vector3( 0.0f, 0.0f, 1.0f );
				float d = velocity.dot( n );

				float vx, vy, vz;

				vx = ( velocity.x + ( -2.0f * d * n.x ) ) * restitution;
				vy = ( velocity.y + ( -2.0f * d * n.y ) ) * restitution;
				vz = ( velocity.z + ( -2.0f * d * n.z ) ) * restitution;
				velocity.set( vx, vy, vz );
			}

			if( node != null )
				node.setPositionVec( position );
		}

		return false;
	}

	public final void draw()
	{
		if( type != 4 )
		{
			// Type 4 particles are shown through their scene node, so only the image kinds are
			// drawn here.
			Vector2 screen = GameUtils.projectToScreen( position );
			Draw.drawImage( textureId, ( int )( screen.x ), ( int )( screen.y ) );
		}
	}

	// Getters
	public final Vector3 getPosition()
	{
		return position;
	}

	public final int getType()
	{
		return type;
	}

	public final int getSize()
	{
		return size;
	}

	public final Actor getNode()
	{
		return node;
	}

}
