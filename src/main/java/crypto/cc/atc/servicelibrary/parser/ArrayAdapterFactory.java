/*
 * Acts as a Gson factory for list-typed fields. JSON arrays and nulls are read by Gson's normal
 * list adapter. Any other JSON value is read as a single element and wrapped in a one-element
 * ArrayList. Writing is left entirely to the normal adapter.
 */
package crypto.cc.atc.servicelibrary.parser;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads a list field from a JSON array, and from a single JSON value where a list is declared
 * (as a one-element list): services send one item as an object rather than as an array.
 */
public class ArrayAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> typeToken) {
        Class<? super T> rawType = typeToken.getRawType();
        // Only types that are Lists and that can hold an ArrayList qualify, such as List or
        // ArrayList. LinkedList fails the second test because an ArrayList can't be returned as
        // one. Returning null lets Gson try its other factories.
        if (!List.class.isAssignableFrom(rawType) || !rawType.isAssignableFrom(ArrayList.class)) {
            return null;
        }
        Type type = typeToken.getType();
        // A raw List has no type argument, so its single elements are read as Object.
        Type elementType = type instanceof ParameterizedType
                ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        // getDelegateAdapter skips this factory, so the wrapped list adapter is Gson's own and
        // can't recurse back into ArrayAdapter.
        return new ArrayAdapter<>(gson.getDelegateAdapter(this, typeToken), gson.getAdapter(TypeToken.get(elementType)));
    }

    private static class ArrayAdapter<T> extends TypeAdapter<T> {

        private final TypeAdapter<T> listAdapter;
        private final TypeAdapter<?> elementAdapter;

        ArrayAdapter(TypeAdapter<T> listAdapter, TypeAdapter<?> elementAdapter) {
            this.listAdapter = listAdapter;
            this.elementAdapter = elementAdapter;
        }

        @Override
        public void write(JsonWriter out, T value) throws IOException {
            listAdapter.write(out, value);
        }

        @Override
        @SuppressWarnings("unchecked")
        public T read(JsonReader in) throws IOException {
            JsonToken token = in.peek();
            // For a List<Foo> field, [{...},{...}] and null go to the list adapter, while a lone
            // {...} is read as one Foo and returned as [Foo].
            if (token == JsonToken.BEGIN_ARRAY || token == JsonToken.NULL) {
                return listAdapter.read(in);
            }
            ArrayList<Object> list = new ArrayList<>();
            list.add(elementAdapter.read(in));
            return (T) list;
        }
    }
}
