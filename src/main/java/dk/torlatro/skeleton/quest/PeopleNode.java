/*
 * Scene node that renders the contents of a HandymanMeshNode. On each render it refreshes the
 * bounds when the group is selected, advances an active animation and rebuilds worldMatrix when
 * marked dirty. It then renders the transform's children from index 1 and applies worldMatrix to
 * the first mesh-layer child whose flag bit is set. setWorld must be called before render or
 * update, since both dereference world.
 */
package dk.torlatro.skeleton.quest;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.engine.scene.AnimController;
import dk.torlatro.engine.scene.MeshLayer;
import dk.torlatro.engine.scene.BaseNode;
import dk.torlatro.engine.scene.GroupNode;
import dk.torlatro.engine.scene.ParentNode;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.engine.scene.TransformNode;
import dk.torlatro.timing.FrameClock;

public final class PeopleNode extends BaseNode
{
	Vector3 color;
	boolean hasColor;
	HandymanMeshNode world;

	ParentNode activeNode;

	public PeopleNode( ParentNode parent )
	{
		super( null, DataReader.idOf( "PeopleNode" ) );
		DataReader.idOf( "PeopleNode" );
		setColor( new Vector3( 1.0f, 1.0f, 1.0f ) );
		// hasColor is cleared after setColor sets it, so the default white has no effect until
		// setColor(r, g, b) is called.
		hasColor = false;
	}

	private void setColor( Vector3 c )
	{
		color = c;
		hasColor = true;
	}

	public final void setColor( float r, float g, float b )
	{
		setColor( new Vector3( r, g, b ) );
	}

	public final void setWorld( HandymanMeshNode w )
	{
		world = w;
	}

	@Override
	public final void dispose()
	{
		super.dispose();
		// activeNode holds only the child chosen in the last render; it is disposed and cleared
		// here.
		if( activeNode != null )
		{
			activeNode.dispose();
			activeNode = null;
		}

		color = null;
		world = null;
	}

	@Override
	public final void render( boolean dirty )
	{
		TransformNode xform;
		xform = world.transform;
		GroupNode barn;
		barn = world.group;
		MeshLayer layer;
		layer = world.ensureLayer();
		boolean ready = false;
		// A selected group triggers a bounds update, and clearing the selection makes that run
		// once per selection.
		if( barn.isSelected() )
		{
			world.updateBounds();
			barn.setSelected( false );
		}
		AnimController anim;
		anim = world.getLayer();
		if( anim != null && anim.isActive() )
		{
			int dt;
			// Shifting by 16 keeps the part above the low 16 bits of the speed value, so 0x28000
			// gives 2.
			dt = FrameClock.getSpeed() >> 16;
			anim.advance( dt );
			ready = true;
		}

		// The matrices are rebuilt only when the parent or this transform changed; otherwise last
		// frame's worldMatrix is reused.
		if( dirty || xform.dirty )
		{
			Matrix inherited;
			inherited = Renderer.currentMatrix();
			int bothSlots;
			// Only bit 0 of the dirty flags decides whether the transform is written into
			// localMatrix.
			bothSlots = xform.getDirtyFlags() & 1;
			if( bothSlots == 1 )
				xform.applyTo( localMatrix );
			if( ready )
			{
				anim.evaluate( xform.getSlot(), worldMatrix );
				worldMatrix.set( localMatrix );
			}
			else
			{
				this.setWorldMatrix( localMatrix );
			}
			// The final worldMatrix is the renderer's current matrix, followed by a translation by
			// color when hasColor is set.
			worldMatrix.set( inherited );
			if( hasColor )
				worldMatrix.multiply( Matrix.translation( color ) );
		}

		// Child 0 is skipped; the rest render under worldMatrix, and the push and pop must stay
		// paired.
		if( xform.children.size() > 1 )
		{
			Renderer.pushMatrix( worldMatrix );
			for( int i = 1; i < xform.children.size(); ++i )
				xform.children.get( i ).render( true );
			Renderer.popMatrix();
		}

		int groups;
		groups = layer.children.size();
		int vis;
		activeNode = null;
		// pick the first visible child
		for( int i = 0; i < groups; ++i )
		{
			int bit;
			// Bit i of the layer flags marks child i; if no bit is set, activeNode stays null and
			// no transform is applied.
			bit = 1 << i;
			vis = layer.getFlags() & bit;
			if( vis == bit )
			{
				activeNode = layer.children.get( i );
				break;
			}
		}
		if( activeNode != null )
			activeNode.applyTransform( worldMatrix );
	}

	@Override
	public final void update()
	{
		// Updating is passed on to the world node's group.
		world.group.update();
	}
}
