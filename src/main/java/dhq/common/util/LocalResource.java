package dhq.common.util;

import android.content.res.Resources;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * Looks resources up by name: the app registers its R inner classes (SetupII) and the Resources
 * (Initlize); GetXxxID(name) gives the id of R.xxx.name, GetString(name) the string's text.
 */
public class LocalResource {
    private static final LocalResource instance = new LocalResource();

    private Resources resources;
    /** Registered R inner classes by type name ("id", "string", ...). */
    private final Map<String, Class<?>> rClasses = new HashMap<>();

    public static LocalResource getInstance() {
        return instance;
    }

    public void Initlize(Resources resources) {
        this.resources = resources;
    }

    /** Registers R inner classes (R.id.class, R.string.class, ...). */
    public void SetupII(Class[] classes) {
        for (Class c : classes) {
            rClasses.put(c.getSimpleName(), c);
        }
    }

    /** Id of R.type.name, or null when unknown. */
    private Integer getId(String type, String name) {
        Class<?> c = rClasses.get(type);
        if (c == null || name == null) return null;
        try {
            Field f = c.getField(name);
            return f.getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException e) {
            return null;
        }
    }

    public Integer GetIDID(String name) {
        return getId("id", name);
    }

    public Integer GetStringID(String name) {
        return getId("string", name);
    }

    public Integer GetDrawableID(String name) {
        return getId("drawable", name);
    }

    public Integer GetLayoutID(String name) {
        return getId("layout", name);
    }

    public Integer GetColorID(String name) {
        return getId("color", name);
    }

    public Integer GetMipmapID(String name) {
        return getId("mipmap", name);
    }

    public Integer GetStyleID(String name) {
        return getId("style", name);
    }

    /** Text of the string resource of that name, or null when unknown. */
    public String GetString(String name) {
        Integer id = GetStringID(name);
        if (id == null || resources == null) return null;
        return resources.getString(id);
    }
}
