/*
 * One keyed profile entry and its rank, written out by ProfileStore.
 */
package dk.torlatro.profile;

public final class ProfileEntry
{
  String key;
  int rank;
}
