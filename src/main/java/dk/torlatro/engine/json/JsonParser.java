package dk.torlatro.engine.json;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONTokener;

/**
 * A cursor over a JSON document read into a tree. The cursor walks a list of elements; each
 * element has a name (its key) and either a scalar value or children. Names may repeat: a key
 * given twice, or an array, gives one element per entry under the same name. Scalars read as
 * text, a JSON null as "null". Text that is not JSON reads as an empty document.
 */
public final class JsonParser {

    private static final class Element {
        String name;
        String value;
        ArrayList<Element> children;
    }

    private final ArrayList<Element> elements;
    private int index = -1;

    /** A cursor placed before the document's root. */
    public JsonParser(String text) {
        elements = new ArrayList<Element>();
        try {
            read(new JSONTokener(text), null, elements);
        } catch (JSONException e) {
            elements.clear();
        }
    }

    private JsonParser(ArrayList<Element> elements, int index) {
        this.elements = elements;
        this.index = index;
    }

    /** Reads one value named name into list: an object, each entry of an array, or a scalar. */
    private static void read(JSONTokener in, String name, ArrayList<Element> list) throws JSONException {
        char c = in.nextClean();
        if (c == 0) {
            throw in.syntaxError("End of input");
        }
        if (c == '[') {
            if (!closes(in, ']')) {
                do {
                    read(in, name, list);
                } while (separator(in, ']'));
            }
            return;
        }
        Element element = new Element();
        element.name = name;
        list.add(element);
        if (c == '{') {
            element.children = new ArrayList<Element>();
            if (!closes(in, '}')) {
                do {
                    String key = String.valueOf(in.nextValue());
                    if (in.nextClean() != ':') {
                        throw in.syntaxError("Expected ':'");
                    }
                    read(in, key, element.children);
                } while (separator(in, '}'));
            }
        } else {
            in.back();
            element.value = String.valueOf(in.nextValue());
        }
    }

    private static boolean closes(JSONTokener in, char close) throws JSONException {
        char c = in.nextClean();
        if (c == close) {
            return true;
        }
        if (c == 0) {
            throw in.syntaxError("End of input");
        }
        in.back();
        return false;
    }

    private static boolean separator(JSONTokener in, char close) throws JSONException {
        char c = in.nextClean();
        if (c == ',') {
            return true;
        }
        if (c != close) {
            throw in.syntaxError("Expected ',' or '" + close + "'");
        }
        return false;
    }

    /**
     * The first element named name, in document order, within the current element or, with no
     * current element, within every element of the list; a parser placed on it, or null.
     */
    public static JsonParser find(JsonParser parser, String name) {
        ArrayList<Element> list = parser.elements;
        if (parser.index >= 0 && parser.index < list.size()) {
            list = new ArrayList<Element>();
            list.add(parser.elements.get(parser.index));
        }
        Element found = find(list, name);
        if (found == null) {
            return null;
        }
        ArrayList<Element> one = new ArrayList<Element>();
        one.add(found);
        return new JsonParser(one, 0);
    }

    private static Element find(ArrayList<Element> list, String name) {
        for (Element element : list) {
            if (name.equals(element.name)) {
                return element;
            }
            if (element.children != null) {
                Element found = find(element.children, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Moves to the next element; false when there is none. */
    public boolean next() {
        if (index < elements.size()) {
            index++;
        }
        return index < elements.size();
    }

    public String getKey() {
        return elements.get(index).name;
    }

    /** The scalar text of the current element; null for an object. */
    public String getValue() {
        return elements.get(index).value;
    }

    /** The scalar text of the current element's child named name, or null. */
    public String getString(String name) {
        ArrayList<Element> children = elements.get(index).children;
        if (children != null) {
            for (Element child : children) {
                if (name.equals(child.name)) {
                    return child.value;
                }
            }
        }
        return null;
    }

    /** A cursor before the current element's first child; null when the element is a scalar. */
    public JsonParser children() {
        ArrayList<Element> children = elements.get(index).children;
        return children == null ? null : new JsonParser(children, -1);
    }

    /** The items of a list value, "a,b,c" or "[a,b,c]", untrimmed; null for null. */
    public static String[] splitList(String list) {
        if (list == null) {
            return null;
        }
        list = list.trim();
        if (list.startsWith("[") && list.endsWith("]")) {
            list = list.substring(1, list.length() - 1);
        }
        return list.length() == 0 ? new String[0] : list.split(",");
    }

    public static int parseIntValue(String value) {
        return Integer.parseInt(value.trim());
    }
}
