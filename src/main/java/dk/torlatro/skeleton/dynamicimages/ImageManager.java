/*
 * Keeps a static list of DynamicImage objects and drives their update cycles. init must run before
 * add, the lookups or updateAll. updateAll polls each image and starts a check only for images
 * still in STATE_IDLE, so an image that has reached an end state is not checked again here.
 */
package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.timing.StateMachine;
import dk.torlatro.engine.scene.ObjectList;
import dk.torlatro.skeleton.ipsp.PMiPSP;

public final class ImageManager {

    public static ObjectList images;

    public static DynamicImage getAt(int index) {
        return (DynamicImage) images.get(index);
    }

    public static void init() {
        images = new ObjectList();
    }

    public static void add(DynamicImage image, boolean autoUpdate) {
        images.add(image);

        // This only shows the cached or embedded image. The network check starts later, from
        // updateAll.
        if (autoUpdate) {
            image.loadCached();
        }
    }

    /**
     * It returns the index of the first image with the given slot, or -1 when none matches.
     */
    public static int indexOfSlot(int slotToFind) {
        for (int f = 0; f < images.size(); f++) {

            DynamicImage Dimage = getAt(f);
            if (Dimage.getSlot() == slotToFind) {
                return f;
            }
        }

        return -1;
    }

    public static void updateAll() {
        // process all images:
        if (StateMachine.currentState == 0
                && PMiPSP.IsLoggingIn() == false
                && (PMiPSP.getAccountState() == 4 || PMiPSP.getAccountState() == 3)) {

            for (int i = 0; i < images.size(); i++) {
                DynamicImage image = (DynamicImage) images.get(i);
                image.processState();
                int newState = image.getState();

                if (newState == DynamicImage.STATE_IDLE) {
                    image.checkForUpdate();
                }
            }
        }
    }

    public static DynamicImage findBySlot(int slot) {

        DynamicImage r = null;

        int i = indexOfSlot(slot);
        if (i != -1) {
            r = getAt(i);
        }

        return r;
    }
}
