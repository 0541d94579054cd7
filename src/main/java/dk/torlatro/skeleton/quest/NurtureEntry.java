/*
 * Holds one pending nurture event for NurtureBatch: entity id, points and name.
 */
package dk.torlatro.skeleton.quest;

public final class NurtureEntry {
    int entityId;
    float amount;
    String name;
}
