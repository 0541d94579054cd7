package dk.torlatro.skeleton.dynamicimages;

import dk.torlatro.engine.scene.BaseNode;
import dk.torlatro.engine.scene.RenderTarget;
import dk.torlatro.engine.scene.Renderer;
import dk.torlatro.engine.graphics.Canvas2;
import dk.torlatro.engine.math.Matrix;
import dk.torlatro.engine.math.Vector3;
import dk.torlatro.skeleton.GameLog;
import dk.torlatro.skeleton.LogEvent;
import dk.torlatro.skeleton.Main;
import dk.torlatro.util.FixedPoint;
import dk.torlatro.util.LcgRandom;
import dk.torlatro.util.LocaleUtil;
import dk.torlatro.util.StringTable;

/**
 * Utility methods used throughout the game.
 */
public final class GameUtils {

    /** Temporary matrix for projection calculations. */
    public static Matrix tempMatrix = new Matrix();
    /** Temporary vector for projection calculations. */
    public static Vector3 tempVector = new Vector3();

    /**
     * Clamps a double value to the given range.
     * @param value the value to clamp
     * @param min minimum bound
     * @param max maximum bound
     * @return clamped value
     */
    public static double clampDouble(double value, double min, double max) {
        // When min exceeds max the result is always max, because the upper bound is applied last.
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Rounds away from zero: 0.2 → 1, 3.9 → 4, -2.1 → -3.
     * @param value the value to round
     * @return rounded float
     */
    public static float roundAwayFromZero(float value) {
        // The int cast truncates toward zero, so fraction carries the sign of value: -2.1 gives
        // truncated -2, fraction -0.1 and result -3. Whole numbers come back unchanged.
        int truncated = (int) value;
        float fraction = value - truncated;
        float result = truncated;
        if (fraction > 0) {
            result += 1.0f;
        } else if (fraction < 0) {
            result -= 1.0f;
        }
        return result;
    }

    /**
     * Linear interpolation between two values.
     * @param a start value
     * @param b end value
     * @param t interpolation factor 0..1
     * @return interpolated value
     */
    public static float lerp(float a, float b, float t) {
        return a + (b - a) * t;
    }

    /**
     * Rounds a double to the nearest integer.
     * 3.2 → 3, 3.5 → 4, 3.7 → 4, -1.2 → -1, -1.5 → -2, -1.8 → -2
     * @param value the value to round
     * @return nearest integer
     */
    public static int roundToNearestInt(double value) {
        int truncated = (int) value;
        if (value < 0) {
            // Exact halves round away from zero: 3.5 leaves a difference of 0.5 and goes to 4, and
            // -1.5 leaves -0.5 and goes to -2.
            if (!(value - truncated > -0.5)) {
                truncated--;
            }
        } else if (!(value - truncated < 0.5)) {
            truncated++;
        }
        return truncated;
    }

    /**
     * Random integer in range [min, max] inclusive.
     * @param min minimum value
     * @param max maximum value
     * @return random value in range
     */
    public static int randomInt(int min, int max) {
        // The span counts both ends: min 3 and max 5 take the draw modulo 3. When max equals min -
        // 1 the span is 0 and the remainder throws ArithmeticException.
        return min + LcgRandom.nextShort() % (max - min + 1);
    }

    /**
     * Clamps an integer to the given range.
     * @param value the value to clamp
     * @param min minimum bound
     * @param max maximum bound
     * @return clamped value
     */
    public static int clampInt(int value, int min, int max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Reads a big-endian integer from a byte array at the given offset.
     * @param data the byte array
     * @param offset start offset
     * @return integer value
     */
    public static int readIntBigEndian(byte[] data, int offset) {
        // Masking with 0xFF stops each byte's sign extension, and the final int cast keeps the low
        // 32 bits. A first byte of 0x80 or more therefore gives a negative result. Four bytes must
        // exist from offset onward.
        return (int) (
            ((long) (data[offset + 0] & 0xFF) << 24) |
            ((long) (data[offset + 1] & 0xFF) << 16) |
            ((long) (data[offset + 2] & 0xFF) << 8) |
            (data[offset + 3] & 0xFF));
    }

    /**
     * Projects a 3D world point to 2D screen coordinates.
     * @param worldPoint 3D point in world space
     * @return 2D screen coordinates
     */
    public static Vector2 projectToScreen(Vector3 worldPoint) {
        return projectPoint(worldPoint.x, worldPoint.y, worldPoint.z);
    }

    /**
     * Formats a float as a string with the specified decimal places,
     * rounding half up and stripping trailing zeros.
     * @param value the float value
     * @param decimals number of decimal places
     * @param unused1 not used
     * @param unused2 not used
     * @return formatted string
     */
    public static String formatDecimal(float value, int decimals, int unused1, int unused2) {
        // One extra digit is kept for rounding, then the value is rounded half up and trimmed. For
        // example, 1.25 with one decimal gives scaled 125, exponent -2 and "1.3" (with '.' as
        // separator), and 9.96 gives "10". The int cast truncates the product before any rounding
        // happens.
        int scaled = (int) (value * (float) Math.pow(10, decimals + 1));
        return formatNumber(scaled, -(decimals + 1), decimals, 2, 1);
    }

    /**
     * Pads a two-digit integer to at least two characters, adding leading zeros.
     * Example: 1 → "01", 15 → "15"
     * @param value the integer to format
     * @return two-digit string
     */
    public static String twoDigits(int value) {
        String result = (value < 10) ? "0" + value : "" + value;
        return result;
    }

    /**
     * Formats a scaled number to a string with the given formatting options.
     * @param scaled the number to format, scaled by 10^exponent
     * @param exponent the base-10 exponent of the scale factor
     * @param decimals number of decimal places to display
     * @param rounding rounding mode (1=truncate, 2=round half up, 3=round up any fraction)
     * @param trimZeros whether to strip trailing zeros
     * @return formatted number string
     */
    private static String formatNumber(int scaled, int exponent, int decimals, int rounding, int trimZeros) {
        // Only language codes 0 and 5 use '.' as the decimal separator. Every other code, unknown
        // ones included, gets ','.
        String decimalSep = ",";
        switch (LocaleUtil.getCachedLanguage()) {
            case 0: decimalSep = "."; break;
            case 5: decimalSep = "."; break;
        }
        String result = "";
        // A non-negative exponent means a whole number: scaled 12 with exponent 2 gives "1200".
        // Zero decimals are appended only when trimZeros is 0.
        if (exponent >= 0) {
            result += (int) Math.pow(10, exponent) * scaled;
            if (decimals > 0 && trimZeros == 0) {
                result += decimalSep;
                int count = decimals;
                while (count-- > 0) {
                    result += "0";
                }
            }
        } else {
            boolean isNegative = scaled < 0;
            int absVal = isNegative ? -scaled : scaled;
            String digits = "";
            boolean leadingZeros = false;
            // Divisors 10^9 down to 1 cover every int magnitude. Leading zeros are skipped, so a
            // zero input leaves digits empty here and relies on the padding below.
            for (int i = 9; i >= 0; i--) {
                int divisor = (int) Math.pow(10, i);
                int digit = absVal / divisor;
                if (digit > 0 || leadingZeros) {
                    digits += digit;
                    absVal = absVal - digit * divisor;
                    leadingZeros = true;
                }
            }
            int originalLength = digits.length();
            // Right-pads so that the first dropped digit exists for the rounding check. For
            // example, 125 with exponent -2 and one decimal becomes "1250".
            int requiredLength = (decimals + 2) + exponent + originalLength;
            while (requiredLength - digits.length() > 0) {
                digits += "0";
            }
            String prefix = "";
            // decimalStart is the count of integer digits. When the value is below 1, zeros are
            // prepended until one integer digit exists: 5 with exponent -2 and one decimal turns
            // "50" into "0050", and the point falls after the first '0'.
            int decimalStart = originalLength + exponent;
            for (; decimalStart <= 0; decimalStart++) {
                prefix += "0";
            }
            digits = prefix + digits;
            int endPos = decimalStart;
            int decimalPlaces = decimals + 1;

            boolean roundUp = false;
            // checkPos is the first digit after the kept decimals, and every mode looks at this
            // one digit only. Mode 1 never rounds, mode 2 rounds on '5' or more, and mode 3 rounds
            // on anything above '0'.
            int checkPos = endPos + (-1 + decimalPlaces);
            if (checkPos >= 0) {
                char c = digits.charAt(checkPos);
                switch (rounding) {
                    case 1: roundUp = false; break;
                    case 2: if (c >= '5') { roundUp = true; } break;
                    case 3: if (c > '0') { roundUp = true; } break;
                }
            }

            // Digits are written back to front so that a carry can move leftward and spill into an
            // extra leading '1'.
            char[] output = new char[32];
            int outPos = 0;
            // A negative decimals count rounds into the integer part. The lowest -decimals digits
            // are written as zeros, and no separator is written.
            for (int i = decimals; i < 0; i++) {
                output[outPos++] = '0';
            }
            int i = endPos + decimals - 1;
            while (i >= 0) {
                char c = digits.charAt(i);
                if (roundUp) {
                    c++;
                    // A carry past '9' wraps to '0' and moves on to the next digit
                    if (c > '9') {
                        c = '0';
                    } else {
                        roundUp = false;
                    }
                }
                output[outPos++] = c;

                // endPos indexes the first fractional digit, so emitting the separator right after
                // it in reversed order puts the point before it. With decimals 0 this index is
                // never reached and no separator appears.
                if (i == endPos) {
                    output[outPos++] = decimalSep.charAt(0);
                }
                i--;
            }

            // A carry out of the leading digit adds a '1'. For example, 996 with exponent -2 and
            // one decimal gives "10.0" before trimming.
            if (roundUp) {
                output[outPos++] = '1';
            } else if (output[outPos] == decimalSep.charAt(0)) {
                output[outPos++] = '0';
            }
            // Rounding works on the magnitude and the sign is added afterwards, so halves round
            // away from zero for negative values too.
            if (isNegative) {
                result += "-";
            }
            for (int b = 1; b <= outPos; b++) {
                result += output[outPos - b];
            }
            if (trimZeros == 1) {
                result = stripTrailingZeros(result, decimalSep.charAt(0));
            }
        }
        return result;
    }

    /**
     * Formats an abbreviated value with a unit using locale-specific word order.
     * @param rounding rounding mode passed to the number formatting
     * @param value the numeric value to format
     * @param unit the unit text
     * @return localized string
     */
    public static String formatWithUnit(int rounding, int value, String unit) {
        String number = formatAbbreviated(rounding, value);
        String result = "";
        switch (LocaleUtil.getCachedLanguage()) {
            // Word order depends on the language code. Codes 0 and 5 put the unit first with no
            // space, 4, 6 and 7 put it first with a space, and 1 to 3 put it last after a space.
            // Any other code returns "".
            case 0: result = unit + number; break;
            case 1: result = number + " " + unit; break;
            case 2: result = number + " " + unit; break;
            case 3: result = number + " " + unit; break;
            case 4: result = unit + " " + number; break;
            case 5: result = unit + number; break;
            case 6: result = unit + " " + number; break;
            case 7: result = unit + " " + number; break;
        }
        return result;
    }

    /**
     * Formats a value with a label using locale-specific word order.
     * Depending on the cached language the label is put before or after the value.
     * @param value the numeric value to format
     * @param label the text to include
     * @return localized string
     */
    public static String formatWithLabel(int value, String label) {
        String formattedValue = formatThousands(value);
        String result = "";
        switch (LocaleUtil.getCachedLanguage()) {
            // Same ordering rule as formatWithUnit, with the value grouped by formatThousands.
            case 0: result = label + formattedValue; break;
            case 1: result = formattedValue + " " + label; break;
            case 2: result = formattedValue + " " + label; break;
            case 3: result = formattedValue + " " + label; break;
            case 4: result = label + " " + formattedValue; break;
            case 5: result = label + formattedValue; break;
            case 6: result = label + " " + formattedValue; break;
            case 7: result = label + " " + formattedValue; break;
        }
        return result;
    }

    /**
     * Formats a duration in milliseconds as colon-separated days, hours, minutes
     * and two-digit seconds. One second is added before formatting.
     * @param milliseconds the duration in milliseconds
     * @return formatted duration string
     */
    public static String formatDuration(long milliseconds) {
        String result = "";
        // The extra second is added before splitting: 0 ms shows "0:01" and 59,500 ms shows
        // "1:00". Every negative input fails the next test and gives "0".
        long remaining = 1000 + milliseconds;
        if (remaining >= 1000) {
            long days = remaining / 86400000;
            // Days and hours appear only when non-zero, and minutes always appear (at least "0").
            // Only seconds are padded to two digits.
            if (days > 0) {
                remaining -= 86400000 * days;
                result += (int) days;
                result += ":";
            }
            long hours = remaining / 3600000;
            if (hours > 0) {
                remaining -= 3600000 * hours;
                result = result + ((int) hours);
                result += ":";
            }
            long minutes = remaining / 60000;
            if (minutes > 0) {
                remaining -= 60000 * minutes;
                result = result + ((int) minutes);
                result += ":";
            } else {
                result += "0:";
            }
            long seconds = remaining / 1000;
            if (seconds >= 0) {
                if (seconds < 10) {
                    result += "0";
                }
                result += (int) seconds;
            }
        } else {
            result += "0";
        }
        return result;
    }

    /**
     * Formats a duration in milliseconds with unit labels on the 2 most significant non-zero components.
     * @param milliseconds the duration in milliseconds
     * @param unused not used
     * @return formatted string
     */
    public static String formatDurationUnits(long milliseconds, int unused) {
        int firstNonZero = -1;
        int[] components = new int[]{0, 0, 0, 0};
        // Below one second, negative input included, nothing is counted and the result is "0".
        // Leftover milliseconds are always dropped.
        if (milliseconds >= 1000) {
            long days = milliseconds / 86400000;
            if (days > 0) {
                milliseconds -= 86400000 * days;
                components[0] = (int) days;
                firstNonZero = 0;
            }
            long hours = milliseconds / 3600000;
            if (hours > 0) {
                milliseconds -= 3600000 * hours;
                components[1] = (int) hours;
                if (firstNonZero == -1) {
                    firstNonZero = 1;
                }
            }
            long minutes = milliseconds / 60000;
            if (minutes > 0) {
                milliseconds -= 60000 * minutes;
                components[2] = (int) minutes;
                if (firstNonZero == -1) {
                    firstNonZero = 2;
                }
            }
            long seconds = milliseconds / 1000;
            if (seconds > 0) {
                components[3] = (int) seconds;
                if (firstNonZero == -1) {
                    firstNonZero = 3;
                }
            }
        }
        String result;
        if (firstNonZero != -1) {
            result = "";
            int count = 0;
            int i = firstNonZero;
            // Shows at most two non-zero components, starting from the largest and skipping zero
            // ones between them. For example, 90,061,000 ms (1 day, 1 h, 1 min, 1 s) shows only
            // days and hours, while 1 day and 5 min with 0 h shows days and minutes.
            while (count < 2) {
                if (i >= 4) {
                    break;
                }
                if (components[i] > 0) {
                    if (count > 0) {
                        result += " ";
                    }
                    result += components[i];
                    switch (i) {
                        // Each suffix is a string-table entry, upper-cased and appended directly
                        // after the number.
                        case 0: result += StringTable.lookup(196608).toUpperCase(); break;
                        case 1: result += StringTable.lookup(196609).toUpperCase(); break;
                        case 2: result += StringTable.lookup(196610).toUpperCase(); break;
                        case 3: result += StringTable.lookup(196611).toUpperCase(); break;
                    }
                    count++;
                }
                i++;
            }
        } else {
            result = "0";
        }
        return result;
    }

    /**
     * Formats a long value with a unit string with locale-specific word order and thousands separators.
     * @param value the numeric value to format
     * @param unit the unit text
     * @return localized string
     */
    public static String formatLongWithLabel(long value, String unit) {
        String formattedValue = formatThousandsLong(value);
        String result = "";
        switch (LocaleUtil.getCachedLanguage()) {
            // Same ordering rule as formatWithUnit, with the value grouped by formatThousandsLong.
            case 0: result = unit + formattedValue; break;
            case 1: result = formattedValue + " " + unit; break;
            case 2: result = formattedValue + " " + unit; break;
            case 3: result = formattedValue + " " + unit; break;
            case 4: result = unit + " " + formattedValue; break;
            case 5: result = unit + formattedValue; break;
            case 6: result = unit + " " + formattedValue; break;
            case 7: result = unit + " " + formattedValue; break;
        }
        return result;
    }

    /**
     * Strips trailing zeros after the decimal separator, and the separator itself
     * if nothing remains after it.
     * @param str the string to process
     * @param decimalSeparator the decimal separator character
     * @return string with trailing zeros removed
     */
    private static String stripTrailingZeros(String str, char decimalSeparator) {
        // Without a separator the string is returned unchanged, so whole numbers like "100" keep
        // their zeros. "1.50" becomes "1.5", and "10.0" becomes "10" because the separator goes
        // with the last zeros.
        int sepIndex = str.indexOf(decimalSeparator);
        int i = str.length() - 1;
        int count = 0;
        while (sepIndex >= 0 && i >= sepIndex && i >= 0) {
            if (str.charAt(i) != '0' && str.charAt(i) != decimalSeparator) {
                break;
            }
            count++;
            i--;
        }
        return str.substring(0, str.length() - count);
    }

    /**
     * Replaces the first format specifier ("%" and two following chars) in a string.
     * @param str the string containing the format specifier
     * @param replacement the value to substitute
     * @return the modified string with replacement applied
     */
    public static String replaceFirstPlaceholder(String str, String replacement) {
        String result = str;
        // Always removes three characters, the '%' and the two after it: "a%xyb" with "Z" gives
        // "aZb". Fewer than two characters after the '%' throws StringIndexOutOfBoundsException.
        int pos = result.indexOf('%');
        if (pos != -1) {
            if (pos == 0) {
                result = replacement + result.substring(pos + 2 + 1);
            } else {
                result = result.substring(0, pos) + replacement + result.substring(pos + 2 + 1);
            }
        }
        return result;
    }

    /**
     * Replaces all format specifiers ("%" and two following chars, the second being the index 1 or 2) in a string.
     * @param str the string containing format specifiers
     * @param value1 replacement for index 1
     * @param value2 replacement for index 2
     * @return the modified string with replacements applied
     */
    public static String replacePlaceholders2(String str, String value1, String value2) {
        String result = str;
        int pos = result.indexOf('%');
        while (pos != -1) {
            // The index is the second character after '%'. Tokens may come in any order and
            // repeat, and the scan resumes just after the inserted text. A non-digit
            // in that position makes Integer.parseInt throw NumberFormatException.
            switch (Integer.parseInt(result.substring(pos + 2, pos + 3))) {
                case 1: result = result.substring(0, pos) + value1 + result.substring(pos + 2 + 1); pos += value1.length(); break;
                case 2: result = result.substring(0, pos) + value2 + result.substring(pos + 2 + 1); pos += value2.length(); break;
            }
            pos = result.indexOf('%', pos);
        }
        return result;
    }

    /**
     * Replaces all format specifiers ("%" and two following chars, the second being the index 1 to 3) in a string.
     * @param str the string containing format specifiers
     * @param value1 replacement for index 1
     * @param value2 replacement for index 2
     * @param value3 replacement for index 3
     * @return the modified string with replacements applied
     */
    public static String replacePlaceholders3(String str, String value1, String value2, String value3) {
        String result = str;
        int pos = result.indexOf('%');
        while (pos != -1) {
            // Same token rule as replacePlaceholders2, with indexes 1 to 3.
            switch (Integer.parseInt(result.substring(pos + 2, pos + 3))) {
                case 1: result = result.substring(0, pos) + value1 + result.substring(pos + 2 + 1); pos += value1.length(); break;
                case 2: result = result.substring(0, pos) + value2 + result.substring(pos + 2 + 1); pos += value2.length(); break;
                case 3: result = result.substring(0, pos) + value3 + result.substring(pos + 2 + 1); pos += value3.length(); break;
            }
            pos = result.indexOf('%', pos);
        }
        return result;
    }

    /**
     * Replaces all format specifiers ("%" and two following chars, the second being the index 1 to 4) in a string.
     * @param str the string containing format specifiers
     * @param value1 replacement for index 1
     * @param value2 replacement for index 2
     * @param value3 replacement for index 3
     * @param value4 replacement for index 4
     * @return the modified string with replacements applied
     */
    public static String replacePlaceholders4(String str, String value1, String value2, String value3, String value4) {
        String result = str;
        int pos = result.indexOf('%');
        while (pos != -1) {
            // Same token rule as replacePlaceholders2, with indexes 1 to 4.
            switch (Integer.parseInt(result.substring(pos + 2, pos + 3))) {
                case 1: result = result.substring(0, pos) + value1 + result.substring(pos + 2 + 1); pos += value1.length(); break;
                case 2: result = result.substring(0, pos) + value2 + result.substring(pos + 2 + 1); pos += value2.length(); break;
                case 3: result = result.substring(0, pos) + value3 + result.substring(pos + 2 + 1); pos += value3.length(); break;
                case 4: result = result.substring(0, pos) + value4 + result.substring(pos + 2 + 1); pos += value4.length(); break;
            }
            pos = result.indexOf('%', pos);
        }
        return result;
    }

    /**
     * Converts a byte array to a String.
     * @param data the byte array
     * @param offset start offset in the array
     * @param length number of bytes to convert
     * @return the string, or null if length is 0
     */
    public static String bytesToString(byte[] data, int offset, int length) {
        String result = null;
        if (length != 0) {
            // Copies exactly length bytes from offset and decodes them with the platform default
            // charset, as new String(byte[]) does.
            byte[] subset = new byte[length];
            for (int i = 0; i < length; i++) {
                subset[i] = data[offset + i];
            }
            result = new String(subset);
        }
        return result;
    }

    /**
     * Posts a log event of type 256 carrying the given text.
     *
     * @param string The event text to post
     */
    public static void postEvent(String string) {
        GameLog.log(new LogEvent(256L, string));
    }

    /**
     * Randomly shuffles an array in place.
     *
     * @param array the array to shuffle
     */
    public static void shuffle(Object[] array) {
        int i = array.length;
        while (i > 1) {
            i--;
            // For a non-negative draw, j ranges over 0 to i, so a slot may keep its element.
            // Arrays of length 0 or 1 are left untouched.
            int j = LcgRandom.nextShort() % (i + 1);
            Object temp = array[i];
            array[i] = array[j];
            array[j] = temp;
        }
    }

    /**
     * Returns whether {@code |a| < epsilon} for a signed float {@code a}.
     * @param a the value to check
     * @param epsilon the maximum absolute value
     * @return true if the value is within epsilon of zero
     */
    public static boolean isWithin(float a, float epsilon) {
        return Math.abs(a) < epsilon;
    }

    /**
     * Writes a 32-bit integer into a byte array in big-endian order.
     * @param value the integer value to write
     * @param buffer the destination byte array
     * @param offset the starting offset in the array
     * @return the modified byte array
     */
    public static byte[] writeIntBigEndian(int value, byte[] buffer, int offset) {
        // The byte cast keeps only the low 8 bits, so the sign copied in by >> on the top byte
        // does not matter: 0x12345678 is written as 12 34 56 78. The same buffer is returned.
        buffer[offset + 0] = (byte) ((0xff000000 & value) >> 24);
        buffer[offset + 1] = (byte) ((0xff0000 & value) >> 16);
        buffer[offset + 2] = (byte) ((0xff00 & value) >> 8);
        buffer[offset + 3] = (byte) (value & 0xff);
        return buffer;
    }

    /**
     * Scales the given float value by {@code Main.effectiveDelta * 0.02}.
     *
     * @param value The base value to scale
     * @return The scaled value
     */
    public static float scaleByTimeStep(float value) {
        // 0.02 is 1/50, so an effectiveDelta of 50 leaves value unchanged and 25 halves it.
        return Main.effectiveDelta * 0.02f * value;
    }

    /**
     * Returns a pseudo random float between min and max.
     * @param min the lower bound
     * @param max the upper bound
     * @return scaled random value
     */
    public static float randomFloat(float min, float max) {
        return (min + (LcgRandom.nextShort() / 65535.0f) * (max - min));
    }

    /**
     * Smoothly interpolates between a and b at percentage value t.
     * When {@code t == 0.0}, {@code a} is returned. When {@code t == 1.0}, {@code b} is returned.
     * Values of t are not clamped.
     * @param a the first value
     * @param b the second value
     * @param t the blend factor
     * @return the smoothly interpolated value
     */
    public static float smoothStep(float a, float b, float t) {
        // The cubic t²(3 − 2t) has zero slope at both ends. t 0.5 gives the midpoint and t 0.25
        // gives 15.625% of the way. Outside 0..1 it overshoots: t 2 gives a − 4(b − a).
        return ((b - a) * ((t * t) * (3 - (2 * t)))) + a;
    }

    /**
     * Keeps a value between 0 and max. Upon boundary overflow, the value
     * moves to the opposite side by steps of max.<br>
     *
     * @param a value to wrap
     * @param unused not used
     * @param max the maximum.
     * @return the wrapped value
     */
    public static int wrapToRange(int a, int unused, int max) {
        int result = a;
        // max itself is kept, so the result lies in 0..max inclusive. With max 10, -3 gives 7, 23
        // gives 3 and 20 gives 10. A max of 0 or less returns a unchanged.
        if (max > 0) {
            if (a < 0) {
                while (result < 0) {
                    result += max;
                }
            } else if (a > max) {
                while (result > max) {
                    result -= max;
                }
            }
        }
        return result;
    }

    /**
     * Formats an integer with thousands separators using the game's cached locale.
     * Examples (English): 1234 → "1,234", 1234567 → "1,234,567".
     * @param value the number to format
     * @return formatted string
     */
    public static String formatThousands(int value) {
        String s = "" + value;
        String separator = ",";
        int threshold = 1000;
        // Separators are ',' for codes 0, 5, 7 and unknown codes, ' ' for 1 and 3, and '.' for 2,
        // 4 and 6. Code 7 raises the threshold to 10000, so four-digit values stay ungrouped.
        switch (LocaleUtil.getCachedLanguage()) {
            case 1: separator = " "; break;
            case 2: separator = "."; break;
            case 3: separator = " "; break;
            case 4: separator = "."; break;
            case 5: separator = ","; break;
            case 6: separator = "."; break;
            case 7: separator = ","; threshold = 10000; break;
        }

        // Negative values never pass the threshold, so they are never grouped. Inserting from the
        // right keeps the lower indexes valid: "1234567" becomes "1234,567" and then "1,234,567".
        if (value >= threshold) {
            for (int i = s.length() - 3; i > 0; i -= 3) {
                s = s.substring(0, i) + separator + s.substring(i, s.length());
            }
        }
        return s;
    }

    /**
     * Formats a value using K and M suffixes when it exceeds 1 thousand/million.
     * Examples: 1500 → "1.5K", 2500000 → "2.5M", 500 → "500".
     * @param rounding rounding mode passed to the number formatting
     * @param a the number to format
     * @return formatted string (e.g. "1.5K", "2M", or "500")
     */
    public static String formatAbbreviated(int rounding, int a) {
        // Uses one decimal through formatNumber, trims a trailing zero and applies the locale
        // separator: 2,000,000 gives "2M", and 1,500 gives "1.5K" or "1,5K". Magnitudes under 1000
        // are printed raw, without grouping.
        long absVal = Math.abs(a);
        if (absVal >= Math.pow(10, 6)) {
            return formatNumber(a, -6, 1, rounding, 1) + "M";
        } else if (absVal >= Math.pow(10, 3)) {
            return formatNumber(a, -3, 1, rounding, 1) + "K";
        }
        return "" + a;
    }

    /**
     * Formats a long integer with thousands separators using the game's cached locale.
     * Examples (English): 1234 → "1,234", 1234567 → "1,234,567".
     * @param value the number to format
     * @return formatted string
     */
    public static String formatThousandsLong(long value) {
        String s = "" + value;
        String separator = ",";
        int threshold = 1000;
        switch (LocaleUtil.getCachedLanguage()) {
            case 1: separator = " "; break;
            case 2: separator = "."; break;
            case 3: separator = " "; break;
            case 4: separator = "."; break;
            case 5: separator = ","; break;
            case 6: separator = "."; break;
            case 7: separator = ","; threshold = 10000; break;
        }

        // Same grouping rule as formatThousands; negative values stay ungrouped.
        if (value >= (long) threshold) {
            for (int i = s.length() - 3; i > 0; i -= 3) {
                s = s.substring(0, i) + separator + s.substring(i, s.length());
            }
        }
        return s;
    }

    /**
     * Scales the given float value by {@code Main.clampedDelta * 0.02}.
     *
     * @param value The base value to scale
     * @return The scaled value
     */
    public static float scaleByFrameStep2(float value) {
        // Same factor as scaleByTimeStep, but taken from Main.clampedDelta.
        return Main.clampedDelta * 0.02f * value;
    }

    /**
     * Approaches a target integer value by a given delta, clamping so it never overshoots.
     *
     * @param value the current value
     * @param delta amount to step toward target each call
     * @param target target value to approach
     * @return the new value
     */
    public static int approachInt(int value, int delta, int target) {
        int newValue = value;
        // A zero delta returns value unchanged. Otherwise the step stops at target: value 3, delta
        // 5 and target 6 give 6, not 8.
        if (delta != 0) {
            if (value < target) {
                newValue = value + delta;
                if (newValue > target) {
                    newValue = target;
                }
            } else if (value > target) {
                newValue = value - delta;
                if (newValue < target) {
                    newValue = target;
                }
            }
        }
        return newValue;
    }

    /**
     * Multiplies an integer by a 16.16 fixed-point factor and returns the integer result.
     * @param a integer value
     * @param b 16.16 fixed-point factor (actual = b / 2^16)
     * @return integer result
     */
    public static int fixedMultiply(int a, int b) {
        // a << 16 turns a into 16.16, so a must stay within -32768..32767 to fit. The final >> 16
        // floors toward negative infinity.
        return FixedPoint.fixedMul(a << 16, b) >> 16;
    }

    /**
     * Keeps a value between 0 and max inclusive. Upon boundary overflow, the value moves
     * to the opposite side by steps of max + 1.
     *
     * @param a value to wrap
     * @param unused not used
     * @param max the inclusive maximum
     * @return the wrapped value
     */
    public static int wrapToRangeInclusive(int a, int unused, int max) {
        // Steps of max + 1 keep the result in 0..max. With max 9, -1 gives 9 and 12 gives 2; with
        // max 0 every input becomes 0. A negative max returns a unchanged.
        int modulo = max + 1;
        int result = a;
        if (max >= 0) {
            if (a < 0) {
                while (result < 0) {
                    result += modulo;
                }
            } else if (a >= max) {
                while (result > max) {
                    result -= modulo;
                }
            }
        }
        return result;
    }

    /**
     * Returns whether {@code |a - b| < 0.1} ("nearly equal").
     * @param a the first value
     * @param b the second value to compare against
     * @param epsilon not used; the tolerance is always 0.1
     * @return true if the difference between a and b is less than 0.1
     */
    public static boolean nearlyEqual(float a, float b, float epsilon) {
        return Math.abs(a - b) < 0.1f;
    }

    /**
     * Keeps a float value between given boundaries (min and max).
     *
     * @param value the value to clamp
     * @param min the minimum allowed value
     * @param max the maximum allowed value
     * @return the clamped value between min and max (inclusive)
     */
    public static float clampFloat(float value, float min, float max) {
        return Math.min(Math.max(value, min), max);
    }

    /**
     * Approaches a target float value by adding/subtracting delta,
     * clamping to target if it would overshoot.
     *
     * @param value current value
     * @param delta positive delta to approach by each step
     * @param target target value to approach
     * @return new value for the caller to store
     */
    public static float approachFloat(float value, float delta, float target) {
        float newValue = value;
        // Same rule as approachInt, in float.
        if (delta != 0.0f) {
            if (value < target) {
                newValue = value + delta;
                if (newValue > target) {
                    newValue = target;
                }
            } else if (value > target) {
                newValue = value - delta;
                if (newValue < target) {
                    newValue = target;
                }
            }
        }
        return newValue;
    }

    /**
     * Projects a 3D point to 2D screen coordinates.
     *
     * @param x The x coordinate of the 3D point
     * @param y The y coordinate of the 3D point
     * @param z The z coordinate of the 3D point
     * @return The 2D position (Vector2) on the screen
     */
    public static Vector2 projectPoint(float x, float y, float z) {
        BaseNode rootNode = Renderer.getRootNode();
        RenderTarget renderTarget = Renderer.getRenderTarget();
        Matrix nodeMatrix = rootNode.getMatrix();
        Matrix targetMatrix = renderTarget.getMatrix();
        // Order matters: the target matrix is loaded first and the root node's matrix is
        // multiplied onto it, and matrix products do not commute. The result leaves through a new
        // Vector2, so callers never hold the shared temporaries.
        tempMatrix.set(targetMatrix);
        tempMatrix.multiply(nodeMatrix);
        tempVector.set(x, y, z);
        tempVector.transform(tempMatrix);
        float screenX = tempVector.x;
        float screenY = tempVector.y;
        // Maps -1..1 to pixels: x -1 goes to 0 and x 1 to the full width, and y is flipped so that
        // 1 lands on row 0. Halving uses >> 1, so an odd width of 481 gives a half of 240.
        float finalX = (screenX + 1.0f) * (Canvas2.width >> 1);
        float finalY = (Canvas2.height - (screenY + 1.0f) * (Canvas2.height >> 1));
        return new Vector2(finalX, finalY);
    }

}
