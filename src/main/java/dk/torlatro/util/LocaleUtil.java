/*
 * Maps the default locale to a language index from 0 to 7 and loads the matching string table
 * through StringTable. The index is cached so that asking again for the current language skips the
 * reload.
 */
package dk.torlatro.util;

import java.util.Locale;

public final class LocaleUtil {
  private static int cachedLanguage = -1;

  public static int detectLanguage() {
    // A locale that matches nothing keeps this default of 0.
    int result = 0;
    Locale locale = Locale.getDefault();
    String country = locale.getCountry();
    String lang = locale.getLanguage();
    // For example, es_MX gives the key "es_mx", which misses es_co, so the bare-language test
    // gives 3; es_CO gives 5.
    String key = (lang + "_" + country).toLowerCase();
    // Full codes are tried first, then bare languages, then two-letter prefixes. Other "pt"
    // locales match by prefix ("pt_br" cut to "pt") and give 6.
    if (key.equals("es_co")) result =  5;
    else if (key.equals("pt_br")) result =  6;
    else if (lang.equals("en")) result = 0;
    else if (lang.equals("de")) result =  2;
    else if (lang.equals("es")) result =  3;
    else if (lang.equals("fr")) result =  1;
    else if (lang.equals("it")) result =  4;
    else if (lang.equals("nl")) result =  7;
    else if (lang.startsWith("en".substring(0, 2))) result =  0;
    else if (lang.startsWith("de".substring(0, 2))) result =  2;
    else if (lang.startsWith("es".substring(0, 2))) result =  3;
    else if (lang.startsWith("fr".substring(0, 2))) result =  1;
    else if (lang.startsWith("it".substring(0, 2))) result =  4;
    else if (lang.startsWith("es_co".substring(0, 2))) result =  5;
    else if (lang.startsWith("pt_br".substring(0, 2))) result =  6;
    else if (lang.startsWith("nl".substring(0, 2))) result =  7;

    if (result >= 0)
      return result;
    else
      return 0;
  }

  public static void setCachedLanguage(int lang) {
    // cachedLanguage starts at -1, so the first call with any index from 0 to 7 always loads.
    if (lang == cachedLanguage) return;
    switch (lang) {
      case 0: StringTable.load(-805424025); break;
      case 1: StringTable.load(-327533494); break;
      case 2: StringTable.load(1936905939); break;
      case 3: StringTable.load(1468950356); break;
      case 4: StringTable.load(-1838384321); break;
      case 5: StringTable.load(1949903414); break;
      case 6: StringTable.load(-880302969); break;
      case 7: StringTable.load(-537290812); break;
      // An index outside 0 to 7 leaves both the table and the cache unchanged.
      default:
        return;
    }
    // Set only after a load call, so the cache names the last index loaded.
    cachedLanguage = lang;
  }

  public static int getCachedLanguage() { return cachedLanguage; }
}
