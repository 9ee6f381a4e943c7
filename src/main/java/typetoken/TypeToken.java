package typetoken;

import com.google.gson.internal.$Gson$Preconditions;
import com.google.gson.internal.$Gson$Types;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Captures a generic type, either from the type argument of a direct subclass
 * or from a given type, together with its raw class.
 */
public class TypeToken<T> {

    /**
     * Always canonicalized, so equals and hashCode work on one form.
     */
    private final Type runtimeType;
    private final Class<? super T> rawType;
    private final int cachedHash;

    /**
     * Only usable as an anonymous direct subclass, e.g. new TypeToken<List<String>>() {}.
     */
    protected TypeToken() {
        this.runtimeType = resolveSuperclassType();
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        // Stored once, since runtimeType never changes after construction.
        this.cachedHash = runtimeType.hashCode();
    }

    private Type resolveSuperclassType() {
        Type superclass = getClass().getGenericSuperclass();

        if (superclass instanceof ParameterizedType) {
            ParameterizedType pt = (ParameterizedType) superclass;

            // Deeper subclasses see their parent here, not TypeToken, and fall through to the
            // throw below.
            if (pt.getRawType() == TypeToken.class) {
                return $Gson$Types.canonicalize(pt.getActualTypeArguments()[0]);
            }
        } else if (superclass == TypeToken.class) {
            throw new IllegalStateException("TypeToken must be created with a type argument: new TypeToken<...>() {}; When using code shrinkers (ProGuard, R8, ...) make sure that generic signatures are preserved.");
        }

        throw new IllegalStateException("Must only create direct subclasses of TypeToken");
    }

    @Override
    public final boolean equals(Object obj) {
        // Compares full types, so List<String> and List<Integer> differ despite the same raw
        // class.
        return obj instanceof TypeToken && $Gson$Types.equals(runtimeType, ((TypeToken<?>) obj).runtimeType);
    }

    private TypeToken(Type type) {
        // A null type is rejected before anything is derived from it.
        this.runtimeType = $Gson$Types.canonicalize($Gson$Preconditions.checkNotNull(type));
        this.rawType = (Class<? super T>) $Gson$Types.getRawType(runtimeType);
        this.cachedHash = runtimeType.hashCode();
    }

    public static <T> TypeToken<T> fromClass(final Class<T> clazz) {
        return new TypeToken<>(clazz);
    }

    /**
     * Creates a {@link TypeToken} for the given type.
     */
    public static TypeToken<?> fromType(Type type) {
        return new TypeToken<>(type);
    }

    /**
     * The raw type represented by this {@code TypeToken}.
     * For example, for {@code TypeToken<List<String>>}, this method will return {@code List.class}.
     */
    public final Class<? super T> getRawType() {
        return rawType;
    }

    /**
     * The canonical type represented by this {@code TypeToken}.
     */
    public final Type getType() {
        return runtimeType;
    }

    @Override
    public final int hashCode() {
        return cachedHash;
    }

    @Override
    public final String toString() {
        return $Gson$Types.typeToString(runtimeType);
    }

}
