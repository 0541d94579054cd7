/*
 * Wraps one model instance as a scene-graph subtree: spawn or loadAnimation builds a GroupNode as
 * root, a TransformNode as the actor's own transform and MeshNodes below it, and the other methods
 * move, rotate, scale, link and animate that subtree. In the non-looping layout an AnimController
 * sits between the group and the root transform. In the looping layout the transform hangs
 * straight off the group, and a controller is inserted above the group only when a frame is first
 * played. updateBounds turns the group's gathered bounds, or a fixed square when a scale was
 * given, into a Hitbox in the renderer's hitbox tree.
 */
package dk.torlatro.engine.scene;

import dk.torlatro.engine.data.DataReader;
import dk.torlatro.engine.math.Vector3;

public class Actor extends BaseActor {

    /**
     * Ids of the 34 marker part names. They are resolved once when the class is initialised, and
     * loadAnimation scans them linearly for each kind-1 part.
     */
    public static int[] visLocIds = new int[] {
        DataReader.idOf("vis_loc01"),
        DataReader.idOf("vis_loc02"),
        DataReader.idOf("vis_loc03"),
        DataReader.idOf("vis_loc04"),
        DataReader.idOf("vis_loc05"),
        DataReader.idOf("vis_loc06"),
        DataReader.idOf("vis_loc07"),
        DataReader.idOf("vis_loc08"),
        DataReader.idOf("vis_loc09"),
        DataReader.idOf("vis_loc10"),
        DataReader.idOf("vis_loc11"),
        DataReader.idOf("vis_loc12"),
        DataReader.idOf("vis_loc13"),
        DataReader.idOf("vis_loc14"),
        DataReader.idOf("vis_loc15"),
        DataReader.idOf("vis_loc16"),
        DataReader.idOf("vis_loc17"),
        DataReader.idOf("vis_loc18"),
        DataReader.idOf("vis_loc19"),
        DataReader.idOf("vis_loc20"),
        DataReader.idOf("vis_loc21"),
        DataReader.idOf("vis_loc22"),
        DataReader.idOf("vis_loc23"),
        DataReader.idOf("vis_loc24"),
        DataReader.idOf("vis_loc25"),
        DataReader.idOf("vis_loc26"),
        DataReader.idOf("vis_loc27"),
        DataReader.idOf("vis_loc28"),
        DataReader.idOf("vis_loc29"),
        DataReader.idOf("vis_loc30"),
        DataReader.idOf("vis_loc31"),
        DataReader.idOf("vis_loc32"),
        DataReader.idOf("vis_loc33"),
        DataReader.idOf("vis_loc34")
    };
    
    /**
     * Ids of the 30 uv_anim names, resolved through DataReader.idOf when the class is initialised.
     */
    public static int[] uvAnimIds = new int[] {
        DataReader.idOf("uv_anim01"),
        DataReader.idOf("uv_anim02"),
        DataReader.idOf("uv_anim03"),
        DataReader.idOf("uv_anim04"),
        DataReader.idOf("uv_anim05"),
        DataReader.idOf("uv_anim06"),
        DataReader.idOf("uv_anim07"),
        DataReader.idOf("uv_anim08"),
        DataReader.idOf("uv_anim09"),
        DataReader.idOf("uv_anim10"),
        DataReader.idOf("uv_anim11"),
        DataReader.idOf("uv_anim12"),
        DataReader.idOf("uv_anim13"),
        DataReader.idOf("uv_anim14"),
        DataReader.idOf("uv_anim15"),
        DataReader.idOf("uv_anim16"),
        DataReader.idOf("uv_anim17"),
        DataReader.idOf("uv_anim18"),
        DataReader.idOf("uv_anim19"),
        DataReader.idOf("uv_anim20"),
        DataReader.idOf("uv_anim21"),
        DataReader.idOf("uv_anim22"),
        DataReader.idOf("uv_anim23"),
        DataReader.idOf("uv_anim24"),
        DataReader.idOf("uv_anim25"),
        DataReader.idOf("uv_anim26"),
        DataReader.idOf("uv_anim27"),
        DataReader.idOf("uv_anim28"),
        DataReader.idOf("uv_anim29"),
        DataReader.idOf("uv_anim30")
    };

    public Object tag;
	
    /**
     * Leaves the actor with no scene nodes. spawn or loadAnimation (through play, playAnim or
     * playAnimScaled) must run before any method that dereferences group or transform.
     */
    public Actor() {
    	tag = null;
    	group = null;
        transform = null;
        layer = null;
        looping = false;
        hitbox = null;
        linked = false;
        scaled = false;
        scale = 0.0F;
	}
    
    /**
     * Creates the controller lazily and splices it in above the group. While layer is set, further
     * calls do nothing, so repeated frame plays reuse one controller until finish drops it.
     */
    private void ensureLayer() {
        if(layer == null) {
            layer = new AnimController(null);
            layer.insertAbove(group);
        }
    }

    @Override
    public void dispose() {
        super.dispose();
    }
    
    /**
     * Besides moving the transform, this resumes the group so it renders again. For an unlinked
     * actor it also flags the group so the next GroupNode.render calls updateBounds. Unscaled
     * actors have their gathered bounds reset first; scaled ones keep them, because updateBounds
     * builds their box from scale alone.
     */
    public final void setPosition(float x, float y, float z) {
        transform.setPosition(x, y, z);
        group.resume();
        if(!linked) {
            group.setSelected(true);
            if(!scaled) {
                group.bounds.reset();
            }
        }
    }

    /**
     * Each call rebuilds the actor's nodes through loadAnimation, without looping and with no
     * fixed hitbox size.
     */
    public void play(int i) {
        playAnim(i, false);
    }

    /**
     * Builds group, transform and one mesh. The group must exist before MeshNode.init, which adds
     * bounds to group.bounds.
     */
    public final void spawn(int anim, int frame, boolean loop)
    {
        // Forces the looping layout, so no controller is created here; playFrame adds one on
        // demand.
        scaled = false;
        looping = true;
        group = new GroupNode(null);
        group.init(anim, this);
        transform = new TransformNode(null, 0);
        transform.setMode(1);
        transform.setParent(group);
        MeshNode m = new MeshNode(transform);
        // Part index 0, with frame used as the slot index and with looping true and scaled false
        // as set just above.
        m.init(anim, 0, frame, looping, scaled, group);
    }

    public void playAnim(int i, boolean loop) {
        // A scale of 0 means no fixed hitbox size, because loadAnimation treats only a nonzero
        // scale as scaled.
        playAnimScaled(i, loop, 0.0F);
    }

    public void playAnimScaled(int i, boolean loop, float scale) {
        // Action is always 0 on this path, so mesh slots are not activated.
        loadAnimation(i, loop, scale, 0);
    }

    public void attachTo(ParentNode parent) {
        group.setParent(parent);
        // Re-applies the current position after reparenting, so the group is resumed and, unless
        // linked, its hitbox is refreshed under the new parent.
        setPosition(transform.getX(), transform.getY(), transform.getZ());
    }

    public final void setPositionVec(Vector3 v) {
        setPosition(v.x, v.y, v.z);
    }

    public final void setRotation(Vector3 v) {
        transform.setRotation(v);
    }

    /**
     * A looping actor gets its controller on first use. A non-looping actor uses the controller
     * that loadAnimation placed under the group, so layer is already set in that case.
     */
    public final void playFrame(int i) {
        if(looping) {
            ensureLayer();
        }
        layer.start(i, 0, true);
    }

    public final void playFrameRange(int startFrame, int endFrame, boolean invert) {
        if(looping) {
            ensureLayer();
        }
        layer.start(startFrame, endFrame, invert);
    }

    /**
     * Needs an existing controller; unlike playFrame it does not create one.
     */
    public final void setLayerIndex(int i) {
        layer.wrapFrame(i);
    }

    /**
     * Keeps the old parent in linkedNode before unhooking the group. It also pulls the hitbox out
     * of its hitbox group, so a later updateBounds creates a fresh one.
     */
    public void detach() {
        if(group != null) {
            linkedNode = group.getParent();
            group.setParent(null);
        }
        if(hitbox != null) {
            hitbox.group.remove(hitbox);
            hitbox = null;
        }
    }

    /**
     * attachTo runs before linked is set, so this first attach still flags a bounds refresh; later
     * setPosition calls on the linked actor do not.
     */
    public final void linkTo(Actor a) {
        attachTo(a.transform);
        linked = true;
    }

    public ParentNode getParentNode() {
        return group.getParent();
    }

    public final void updateBounds() {
        // No parent means the actor is out of the tree, so no hitbox is built or moved.
        if(group.getParent() == null) {
            return;
        }
        Vector3 pos = transform.getPosition();
        int w = 0;
        int h = 0;
        float x = 0.0F;
        float y = 0.0F;
        if(scaled) {
            // A scaled actor gets a square of side 2*scale centred on the position; for example,
            // scale 1.5 at x 10 gives x 8.5 and width 3.
            x = pos.x - scale;
            y = pos.y - scale;
            w = (int)(2.0F * scale);
            h = w;
        } else {
            AffineMatrix am = group.bounds.getBounds();
            // Width and height come from the bounds matrix entries 3 minus 0 and 4 minus 1. They
            // are halved with integer division, so a width of 7 puts x at pos.x minus 3.
            w = (int)(am.values[3] - am.values[0]);
            h = (int)(am.values[4] - am.values[1]);
            x = pos.x - (float)(w / 2);
            y = pos.y - (float)(h / 2);
        }
        if(hitbox == null) {
            // A hitbox is created only while the renderer has a hitbox root; otherwise hitbox
            // stays null and the next refresh tries again.
            if(Renderer.getHitboxRoot() != null) {
                hitbox = new Hitbox(this, (int)x, (int)y, w, h);
                Renderer.getHitboxRoot().insert(hitbox);
            }
        } else {
            // An existing hitbox is resized in place, and the check below may then move it.
            hitbox.setBounds((int)x, (int)y, w, h);
            HitboxGroup group = hitbox.group;
            Hitbox hitbox = this.hitbox;
            // hand the hitbox up to the parent group once it no longer fits its own
            if(!group.contains(hitbox) && group.parent != null) {
                group.remove(hitbox);
                group.parent.insert(hitbox);
            }
        }
    }

    public final Vector3 getScale() {
        return transform.getScale();
    }

    public final Vector3 getRotationVec() {
        return transform.getRotation();
    }

    public void setScale(float x, float y, float z) {
        transform.setScale(x, y, z);
        group.resume();
    }

    public final void setRotation(float x, float y, float z) {
        transform.setRotationEuler(x, y, z);
        group.resume();
    }

    public final int getFrame() {
        // Returns 1 when there is no controller; otherwise returns the controller's remaining
        // count.
        return layer == null ? 1 : layer.getRemaining();
    }

    /**
     * Every controller is stopped, but only a looping actor's controller, the one ensureLayer
     * inserted, is detached and dropped. A non-looping actor's transform hangs below its
     * controller, so that controller stays.
     */
    public final void finish() {
        if(layer != null) {
            layer.stop();
            if(looping) {
                layer.detach();
                layer.dispose();
                layer = null;
            }
        }
    }

    @Override
    public void update()
    {
        group.update();
    }

    public final AnimController getLayer()
    {
        return layer;
    }

    /**
     * Builds a fresh tree from the cached model: one TransformNode per part, with part 0 as the
     * actor's transform. Each later part is linked to its parent part, or to part 0 when the
     * parent index is -1. Each kind-1 part that is not a marker gets a MeshNode. An action of 1
     * also activates each mesh's slot.
     */
    public final void loadAnimation(int i, boolean loop, float scale, int action) {
        ModelData data = ModelCache.load(i);
        scaled = false;
        // Only a nonzero scale switches to scaled mode; otherwise the previous scale value stays
        // but is ignored.
        if(scale != 0.0F) {
            scaled = true;
            this.scale = scale;
        }
        looping = loop;
        group = new GroupNode(null);
        group.init(data.groupType, this);
        // Non-looping: the controller goes under the group and the transform goes under the
        // controller. Looping: the transform goes directly under the group, which is marked
        // deferred.
        if(!looping) {
            layer = new AnimController(group);
        } else {
            group.setDeferred();
        }
        TransformNode skeleton[] = new TransformNode[data.partCount];
        // Every node is built before any linking, so a parent index that points at a later part
        // still finds its node.
        for(int x = 0; x < data.partCount; x++) {
            skeleton[x] = new TransformNode(null, data.ids[x]);
            if(!looping) {
                skeleton[x].attachMatrix(data.matrices[x], x);
            } else {
                skeleton[x].attachMatrix(data.matrices[x], x);
                skeleton[x].setMode(1);
            }
        }

        transform = skeleton[0];
        transform.setMode(1);
        if(!looping) {
            transform.setParent(layer);
        } else {
            transform.setParent(group);
        }
        for(int x = 0; x < data.partCount; x++) {
            if(skeleton[x] == null) {
                continue;
            }
            int parentId = data.parents[x];
            TransformNode parent = parentId == -1 ? this.transform : skeleton[parentId];
            // Part 0 is already parented to the controller or the group, so only later parts are
            // linked here.
            if(x > 0) {
            	skeleton[x].setParent(parent);
            }
            if(data.kinds[x] == 1) {

                // vis_loc parts are markers and get no mesh
                boolean isParent = false;
                for(int j = 0; j < visLocIds.length; j++) {
                    if(data.ids[x] == visLocIds[j]) {
                        isParent = true;
                        break;
                    }
                }
                
                if(isParent) {
                    // The node is already attached to its parent, so it stays in the tree without
                    // a mesh, and parts below it still find it.
                } else {
                    MeshNode mesh = new MeshNode(skeleton[x]);
                    // Each mesh adds its box to group.bounds as it is built. Passing scaled as the
                    // deferred flag makes a scaled actor's meshes skip bounds gathering in render.
                    mesh.init(data.groupType, x, data.slots[x], looping, scaled, group);
                    if(action == 1) {
                        mesh.activateSlot();
                    }
                }
            }
        }
    }
}
