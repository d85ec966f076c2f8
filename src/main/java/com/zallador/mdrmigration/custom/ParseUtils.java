package com.zallador.mdrmigration.custom;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.lang.reflect.WildcardType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Turns XML documents into the model classes of the xml package.
 * <p/>
 * The XML is converted to a JSON tree in BadgerFish style and then read by Gson:
 * <ul>
 * <li>an element becomes a key with its name,</li>
 * <li>an attribute becomes the key "@name",</li>
 * <li>the text of an element that also has attributes or child elements becomes the key "$",</li>
 * <li>an element with text only becomes a string, an empty element without attributes null,</li>
 * <li>repeated sibling elements become an array; a single element where the target class
 * declares a List becomes a list with one item,</li>
 * <li>numbers and booleans stay text; Gson converts them for int and boolean fields.</li>
 * </ul>
 */
public class ParseUtils {

    /**
     * Only tags without attributes match, so empty elements that carry attributes are kept.
     */
    private static final Pattern SELF_CLOSING_EMPTY_TAG = Pattern.compile("<[A-Za-z_][\\w:.\\-]*\\s*/>");
    /**
     * The \1 backreference makes the closing tag repeat the opening name; the content may only be
     * whitespace.
     */
    private static final Pattern OPEN_CLOSE_EMPTY_TAG = Pattern.compile("<([A-Za-z_][\\w:.\\-]*)\\s*>\\s*</\\1\\s*>");

    /**
     * One shared instance is enough because Gson is thread safe once built; the factory lets lone
     * elements fill List fields.
     */
    private static final Gson GSON = new GsonBuilder()
            .registerTypeAdapterFactory(new SingleElementListTypeAdapterFactory())
            .create();

    /**
     * Parses an XML document into an instance of the given class.
     *
     * @param xml         the XML document
     * @param targetClass class whose fields (names or @SerializedName) match the converted keys
     * @param dropRoot    true: the root element is dropped and the class declares the root's
     *                    children (the root name is not read); false: the class declares the
     *                    root element
     * @param trimText    true: leading and trailing whitespace of text and attribute values is
     *                    removed; false: values are taken as they are
     * @return the parsed object, or null if the XML cannot be read or does not fit the class
     */
    public static <T> T parseXML(String xml, Class<T> targetClass, boolean dropRoot, boolean trimText) {
        try {
            // The factory is not namespace aware by default, so element and attribute names keep
            // their prefix, e.g. "x:item".
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            // errors end up in the exception below instead of being printed
            builder.setErrorHandler(new DefaultHandler());
            Document document = builder.parse(new InputSource(new StringReader(xml)));
            Element root = document.getDocumentElement();

            JsonElement json;
            if (dropRoot) {
                // With dropRoot, the root's attributes become top-level "@" keys beside its
                // children. A text-only root gives a plain value that fits no class, so the result
                // is null.
                json = convertElement(root, trimText);
            } else {
                JsonObject wrapper = new JsonObject();
                wrapper.add(root.getNodeName(), convertElement(root, trimText));
                json = wrapper;
            }
            // A JSON shape that does not fit the class throws here and ends in the null return.
            return GSON.fromJson(json, targetClass);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Removes elements without attributes and without content, like {@code <a/>},
     * {@code <a></a>} or {@code <a>  </a>}. Elements that become empty by this are removed too.
     */
    public static String removeEmptyXmlTags(String xml) {
        String previous;
        String result = xml;
        // Repeats until nothing changes. For example, <a><b></b></a> loses <b></b> in one pass and
        // the now empty <a></a> in the next. Each change shortens the text, so the loop ends.
        do {
            previous = result;
            result = SELF_CLOSING_EMPTY_TAG.matcher(result).replaceAll("");
            result = OPEN_CLOSE_EMPTY_TAG.matcher(result).replaceAll("");
        } while (!result.equals(previous));
        return result;
    }

    private static JsonElement convertElement(Element element, boolean trimText) {
        // Children are grouped by name in order of first appearance, even when not adjacent:
        // <a/><b/><a/> gives an array for "a", then "b".
        Map<String, List<JsonElement>> children = new LinkedHashMap<String, List<JsonElement>>();
        StringBuilder text = new StringBuilder();

        NodeList childNodes = element.getChildNodes();
        for (int i = 0; i < childNodes.getLength(); i++) {
            Node child = childNodes.item(i);
            if (child.getNodeType() == Node.ELEMENT_NODE) {
                List<JsonElement> sameName = children.get(child.getNodeName());
                if (sameName == null) {
                    sameName = new ArrayList<JsonElement>();
                    children.put(child.getNodeName(), sameName);
                }
                sameName.add(convertElement((Element) child, trimText));
            } else if (child.getNodeType() == Node.TEXT_NODE
                    || child.getNodeType() == Node.CDATA_SECTION_NODE) {
                // All text and CDATA pieces are joined, including text between child elements.
                // Comments and processing instructions are dropped.
                text.append(child.getNodeValue());
            }
        }

        NamedNodeMap attributes = element.getAttributes();
        String textValue = trimText ? text.toString().trim() : text.toString();

        // With trimText false, whitespace-only text stays a string here instead of becoming null.
        if (attributes.getLength() == 0 && children.isEmpty()) {
            // text-only element
            return textValue.length() == 0 ? JsonNull.INSTANCE : new JsonPrimitive(textValue);
        }

        JsonObject object = new JsonObject();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            String value = trimText ? attribute.getValue().trim() : attribute.getValue();
            object.addProperty("@" + attribute.getName(), value);
        }
        for (Map.Entry<String, List<JsonElement>> entry : children.entrySet()) {
            List<JsonElement> values = entry.getValue();
            if (values.size() == 1) {
                // A single child stays a lone value; SingleElementListTypeAdapterFactory turns it
                // into a list where one is declared.
                object.add(entry.getKey(), values.get(0));
            } else {
                JsonArray array = new JsonArray();
                for (JsonElement value : values) {
                    array.add(value);
                }
                object.add(entry.getKey(), array);
            }
        }
        // text beside child elements is only the indentation between them unless it has content
        if (children.isEmpty() ? textValue.length() > 0 : text.toString().trim().length() > 0) {
            // The test trims the raw text, so indentation is dropped even when trimText is false.
            object.addProperty("$", textValue);
        }
        return object;
    }

    /**
     * Reads a single value where a collection is declared as a collection with that one value,
     * because a lone XML element is not converted to an array.
     */
    private static class SingleElementListTypeAdapterFactory implements TypeAdapterFactory {

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
            // Returning null lets Gson use its next factory for every non-collection type.
            if (!Collection.class.isAssignableFrom(typeToken.getRawType())) {
                return null;
            }
            // getDelegateAdapter skips this factory, so the delegate is Gson's own collection
            // adapter and there is no recursion.
            final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, typeToken);
            final TypeAdapter<?> elementAdapter = gson.getAdapter(
                    TypeToken.get(getElementType(typeToken.getType())));

            return new TypeAdapter<T>() {
                @Override
                public void write(JsonWriter out, T value) throws IOException {
                    delegate.write(out, value);
                }

                @SuppressWarnings("unchecked")
                @Override
                public T read(JsonReader in) throws IOException {
                    JsonToken token = in.peek();
                    // A lone empty element arrives as NULL and gives a null collection, not a list
                    // holding null.
                    if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.NULL) {
                        return delegate.read(in);
                    }
                    Object single = elementAdapter.read(in);
                    // Building from an empty array yields an empty instance of the declared
                    // collection type.
                    T collection = delegate.fromJsonTree(new JsonArray());
                    ((Collection<Object>) collection).add(single);
                    return collection;
                }
            };
        }

        private static Type getElementType(Type collectionType) {
            if (collectionType instanceof ParameterizedType) {
                Type elementType = ((ParameterizedType) collectionType).getActualTypeArguments()[0];
                if (elementType instanceof WildcardType) {
                    // For example, List<? extends Item> reads its element as Item.
                    return ((WildcardType) elementType).getUpperBounds()[0];
                }
                return elementType;
            }
            // A raw collection reads its single element as Object.
            return Object.class;
        }
    }
}
