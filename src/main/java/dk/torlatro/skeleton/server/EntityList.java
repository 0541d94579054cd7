/*
 * Collects LicensedEntity records parsed from JSON into a static, growable array that all callers
 * share. reset must run before the first addEntity, because the array starts null. addEntity
 * doubles the capacity when the array is full, and getEntities trims the array to the filled
 * count.
 */
package dk.torlatro.skeleton.server;

import dk.torlatro.engine.json.JsonParser;

public final class EntityList
{
   static LicensedEntity[] entities = null;
   static int count = 0;

   public static void reset()
   {
      entities = new LicensedEntity[10];
      count = 0;
   }

   public static void addEntity(JsonParser p)
   {
      if (p == null) return;

      // When the array is full, its capacity doubles, so 10 slots become 20 when the eleventh
      // entity arrives.
      if (count == entities.length)
      {
         LicensedEntity[] temp = new LicensedEntity[entities.length * 2];
         for (int i = 0; i < entities.length; i++)
         {
            temp[i] = entities[i];
         }
         entities = temp;
      }
      entities[count++] = parse(p);
   }

   public static LicensedEntity[] getEntities()
   {
      // Trimming replaces the stored array. After three entities the length is 3, so the next
      // addEntity finds it full and grows it to 6.
      if (count < entities.length)
      {
         LicensedEntity[] temp = new LicensedEntity[count];
         for (int i = 0; i < count; i++)
         {
            temp[i] = entities[i];
         }
         entities = temp;
      }
      return entities;
   }

   private static LicensedEntity parse(JsonParser p)
   {
      LicensedEntity ret = null;
      if (p == null) return ret;
      ret = new LicensedEntity();
      // Only the entityId and instanceType keys are read and other keys are skipped. A non-numeric
      // instanceType throws NumberFormatException.
      while (p.next())
      {
         String s = p.getKey();
         if (s.equals("entityId"))
         {
            ret.entityId = p.getValue();
         }
         else if (s.equals("instanceType"))
         {
            ret.instanceType = Integer.parseInt(p.getValue());
         }
      }
      return ret;
   }
}
