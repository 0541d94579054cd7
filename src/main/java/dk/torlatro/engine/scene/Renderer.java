package dk.torlatro.engine.scene;

import dk.torlatro.engine.graphics.mesh.MeshRenderer;
import dk.torlatro.engine.math.Matrix;

/**
 * The state of a scene pass: matrix, group, material and controller stacks, the cameras and the
 * scene root. render() draws the scene once.
 */
public final class Renderer {

    public static boolean paused;
    public static boolean drawGroupBounds;
    public static boolean drawMeshBounds;
    public static final ObjectStack groupStack = new ObjectStack();
    public static final ObjectStack materialStack = new ObjectStack();
    /** Skinned models being drawn; the placeholder meshes have no skins, so none is pushed. */
    public static final ObjectStack nodeStack = new ObjectStack();
    /** The actors whose groups the render pass reached. */
    public static final ObjectList actorQueue = new ObjectList();
    private static final ObjectStack matrixStack = new ObjectStack();
    private static final ObjectStack animStack = new ObjectStack();
    private static final Matrix identity = new Matrix();
    private static final BaseNode root = new BaseNode(null);
    private static final HitboxGroup hitboxRoot = new HitboxGroup(null, Integer.MIN_VALUE / 2, Integer.MIN_VALUE / 2, Integer.MAX_VALUE, Integer.MAX_VALUE);
    private static final Renderer instance = new Renderer();
    private static Viewport viewport;
    private static int frame;

    /** A skinned model as the GL renderer kept it. */
    public static final class Model {
        public final Model skin = this;
        public boolean flags;

        public Model getOwner() {
            return this;
        }

        public boolean isBillboard() {
            return false;
        }

        public void prepare() {
        }

        public void finish() {
        }
    }

    /**
     * Draws the scene under the root: the render pass queues the actors that are not paused, then
     * each queued actor's group updates, which places and draws its meshes.
     */
    public static void render() {
        frame++;
        MeshRenderer.begin();
        actorQueue.clear();
        root.render(true);
        for (int i = 0; i < actorQueue.size(); i++) {
            Actor a = (Actor) actorQueue.get(i);
            if (a != null && a.group != null) {
                a.group.update();
            }
        }
        MeshRenderer.flush();
    }

    public static Renderer getInstance() {
        return instance;
    }

    public static BaseNode getRootNode() {
        return root;
    }

    public static int getFrame() {
        return frame;
    }

    public static void pushMatrix(Matrix m) {
        matrixStack.push(m);
    }

    public static void popMatrix() {
        matrixStack.pop();
    }

    public static Matrix currentMatrix() {
        return matrixStack.size() == 0 ? identity : (Matrix) matrixStack.peek();
    }

    public static void pushGroup(GroupNode g) {
        groupStack.push(g);
    }

    public static void popGroup() {
        groupStack.pop();
    }

    public static void pushMaterial(MaterialNode m) {
        materialStack.push(m);
    }

    public static void popMaterial() {
        materialStack.pop();
    }

    public static void pushAnimController(AnimController a) {
        animStack.push(a);
    }

    public static void popAnimController() {
        animStack.pop();
    }

    public static AnimController currentAnimController() {
        return animStack.size() == 0 ? null : (AnimController) animStack.peek();
    }

    public static Model currentModel() {
        return (Model) nodeStack.peek();
    }

    /** A paused actor leaves this frame's queue. */
    public static void pauseActor(Actor a) {
        int i = actorQueue.indexOf(a);
        if (i >= 0) {
            actorQueue.removeAt(i);
        }
    }

    /** It is queued again by the next render pass. */
    public static void resumeActor(Actor a) {
    }

    public static void setViewport(Viewport v) {
        viewport = v;
    }

    public static Viewport getDefault() {
        return viewport;
    }

    public static void addTarget(RenderTarget t) {
        viewport.targets.add(t);
    }

    /** The active camera: the last one added, or null. */
    public static RenderTarget getRenderTarget() {
        return viewport == null || viewport.targets.size() == 0 ? null : (RenderTarget) viewport.targets.get(viewport.targets.size() - 1);
    }

    /** The active camera's view-projection, or the identity without a camera. */
    public static Matrix getViewMatrix() {
        RenderTarget t = getRenderTarget();
        return t == null ? identity : t.getMatrix();
    }

    /** The camera's rotation undone, so a billboard faces the camera. */
    public static Matrix billboardMatrix() {
        Matrix m = new Matrix();
        RenderTarget t = getRenderTarget();
        if (t != null) {
            Matrix view = t.getView();
            for (int r = 0; r < 3; r++) {
                for (int c = 0; c < 3; c++) {
                    m.values[r * 4 + c] = view.get(c, r);
                }
            }
        }
        return m;
    }

    public static HitboxGroup getHitboxRoot() {
        return hitboxRoot;
    }

    /**
     * Whether the point x, y on the ground is on screen through the active camera: the result is
     * frame << 8, or'ed with 1 when it is.
     */
    public final int testVisibility(float x, float y, float w, float h, int frame) {
        dk.torlatro.engine.math.Vector3 p = new dk.torlatro.engine.math.Vector3(x, y, 0.0F);
        p.transform(getViewMatrix());
        boolean visible = Math.abs(p.x) <= 1.5F && Math.abs(p.y) <= 1.5F && p.z <= 1.0F;
        return frame << 8 | (visible ? 1 : 0);
    }
}
