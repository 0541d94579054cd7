/*
 * Static pool of modifier records, each pairing a matrix and slot with the MaterialNodes attached
 * to it. create appends a record with a translation matrix and slot -1, and its id is its pool
 * index, which getFromPool takes. clearPool disposes every attached node and empties the pool, so
 * ids start again from 0.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;

public final class Mesh
{
    static ObjectList pool = new ObjectList();
    public int id;
    public Matrix matrix;
    public int slot;
    ObjectList modifiers;

    public Mesh()
    {
        matrix = new Matrix();
        matrix.setIdentity();
        slot = 0;
        modifiers = new ObjectList();
    }

    public static Mesh getFromPool(int i)
    {
        return (Mesh)pool.get(i);
    }

    public static Mesh create(int i, float f, float f1)
    {
        Mesh m = new Mesh();
        m.matrix = Matrix.translation(new Vector3(f, f1, 0.0F));
        m.slot = -1;
        pool.add(m);
        m.id = pool.size() - 1;
        return m;
    }

    public static void clearPool()
    {
        for(int i = 0; i < pool.size(); i++)
        {
            Mesh m = (Mesh)pool.get(i);
            m.matrix = null;
            for(int j = 0; j < m.modifiers.size(); j++)
            {
                ((MaterialNode)m.modifiers.get(j)).dispose();
            }

            m.modifiers.clear();
        }

        pool.clear();
    }

    /**
     * A node belongs to at most one mesh, so it is first taken out of its previous mesh's list.
     */
    public final void attachModifier(MaterialNode node)
    {
        if(node.modifier != null)
        {
            Mesh m = node.modifier;
            m.modifiers.removeAt(m.modifiers.indexOf(node));
            node.modifier = null;
        }
        node.modifier = this;
        modifiers.add(node);
    }
}
