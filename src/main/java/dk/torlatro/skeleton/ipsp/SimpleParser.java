package dk.torlatro.skeleton.ipsp;

public class SimpleParser
{
    public SimpleParser()
    {
    }

    public static SimpleParseItem[] Parse(String stringTable)
    {
        String temp = stringTable;
        temp = stripComments(temp);
        temp = stripSpecialChars(temp);

        int num = 0;
        int index = -1;
        int timeout = 999;
        int timeoutcoung = 0;

        // The array length is the number of '=' signs, not of entries, so a segment holding two
        // '=' leaves a trailing null slot; lookups must skip nulls.
        while ((index = temp.indexOf('=', index + 1)) != -1 && timeoutcoung < timeout) {
            num++;
            timeoutcoung++;
        }

        SimpleParseItem[] stList = new SimpleParseItem[num];

        int ii = 0;
        int semicolen = temp.indexOf(';');
        while (semicolen != -1) {

            String lineStr = temp.substring(0, semicolen);
            temp = temp.substring(semicolen+1); // skip end char.

            SimpleParseItem item = parseItem(lineStr);
            if (item != null) {
                stList[ii] = item;
                ii++;
            }

            semicolen = temp.indexOf(';');
        }

       // The text after the last ';' is parsed as well, so "a=1;b=2" yields two items with no
       // closing semicolon.
       SimpleParseItem ll = parseItem(temp);
       if (ll != null) {
           stList[ii] = ll;
       }

       return stList;
    }

    public static String ParseAndFindResourceForKey(String stringTable, String key, int instance)
    {
        SimpleParseItem[] newStringTable = Parse(stringTable);
        int instanceCount = 0;
        for (int i=0; i < newStringTable.length; i++ )
        {
            if (newStringTable[i] != null && newStringTable[i].key.equals(key))
            {
                // instance is zero-based: 0 returns the first match and 1 the second.
                if ((instanceCount+1) == (instance + 1)) // instance is zero based
                {
                    return newStringTable[i].res;
                }
                instanceCount++;
            }
        }
        return null;
    }

    public static String Format(SimpleParseItem item)
    {
        String ret = "key = '"+item.key +"'";
        ret += " res = '"+item.res +"'";
        return ret;
    }

    /**
     * Splits at the first '=' only and trims nothing: "title = Hi" gives key "title " and res "
     * Hi", "a=b=c" gives key "a" and res "b=c", and in "a=1;\nb=2" the second key is "\nb". A
     * segment without '=' returns null and is dropped.
     */
    private static SimpleParseItem parseItem(String str)
    {
        int i = str.indexOf('=');
        SimpleParseItem ret = null;
        if (i != -1) {
            ret = new SimpleParseItem();
            ret.key = str.substring(0, i);
            ret.res = str.substring(i+1);
        }
        return ret;
    }

    public static boolean IsValueBoolean(String value)
    {
        boolean ret = false;
        if (value != null)
        {
            // Accepts "yes", "no", "true" or "false" after lower-casing and trimming; null is not
            // treated as boolean.
            String lowercaseStr = value.toLowerCase().trim();
            if (lowercaseStr.equals("yes") || lowercaseStr.equals("no") || lowercaseStr.equals("true") || lowercaseStr.equals("false"))
            {
                ret = true;
            }
        }
        return ret;
    }

    public static boolean GetValueAsBoolean(String string, boolean defaultValue)
    {
        // Any other value, including null, returns defaultValue.
        boolean ret = defaultValue;
        if (string != null)
        {
            String lowercaseStr = string.toLowerCase().trim();
            if (lowercaseStr.equals("yes") || lowercaseStr.equals("true"))
                ret = true;
            else if (lowercaseStr.equals("no") || lowercaseStr.equals("false"))
                ret = false;
        }
        return ret;
    }

    /**
     * Each pass rescans from the start, so "&amp;amp;" collapses to "&". The result is trimmed.
     */
    public static String stripSpecialChars(String stringTable) {
       int index = stringTable.indexOf("&amp;");
       String temp = stringTable;
       while (index != -1) {
           String sub = "";
           if (index > 0) {
               sub += temp.substring(0, index);
               sub += "&";
               sub += temp.substring(index+5); // cut out amp;
           } else {
               sub += "&";
               sub += temp.substring(5);  // cut out amp;
           }
           index = sub.indexOf("&amp;");
           temp = sub;
       }
       return temp.trim();
    }

    public static String stripComments(String stringTable)
    {
        int index = stringTable.indexOf("/*");
        String temp = stringTable;
        while (index != -1) {
            int index2 = temp.indexOf("*/", index + 2);
            if (index2 == -1) {
                temp = temp.substring(0, index);
                break;
            }
            String sub = "";
            if (index > 0) {
                sub += temp.substring(0, index);
                sub += temp.substring(index2+2);
            } else {
                sub = temp.substring(index2+2);
            }
            index = sub.indexOf("/*");
            temp = sub;
        }
        return temp.trim();
    }
}
