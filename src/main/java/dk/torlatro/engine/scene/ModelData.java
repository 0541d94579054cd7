/*
 * Reads one model's part table from resource slotId between DataReader.open and close. After two
 * unsigned header values it reads, for each part, the parent index, kind, id and slot, then ten
 * floats that TransformData turns into the part's matrix. All arrays are parallel and indexed by
 * part, which is how Actor.loadAnimation walks them.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.graphics.mesh.TransformData;
import dk.torlatro.engine.math.Matrix;

public final class ModelData {
    public int groupType;
    public int partCount;
    public Matrix[] matrices;
    public int[] parents;
    public int[] kinds;
    public int[] ids;
    public int[] slots;

    public ModelData(int slotId) {
    	
        DataReader.open(slotId);
        
        groupType = DataReader.readUnsigned();
        partCount = DataReader.readUnsigned();
        matrices = new Matrix[partCount];
        parents = new int[partCount];
        kinds = new int[partCount];
        ids = new int[partCount];
        slots = new int[partCount];
        for (int i = 0; i < partCount; i++) {
            parents[i] = DataReader.readSigned();
            kinds[i] = DataReader.readSigned();
            ids[i] = DataReader.readInt();
            slots[i] = DataReader.readUnsigned();
            float[] f = new float[10];
            for (int j = 0; j < 10; j++) {
            	f[j] = DataReader.readFloat();
            }
            TransformData data = new TransformData(f);
            matrices[i] = data.toMatrix();
        }
        DataReader.close();
    }
}
