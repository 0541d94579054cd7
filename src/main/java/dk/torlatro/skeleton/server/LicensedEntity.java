package dk.torlatro.skeleton.server;

/**
 * An entity the player holds a licence for: its entity id and instance type.
 */
public final class LicensedEntity {
    public String entityId;
    public int instanceType;
}
