// Replacement for LuaScriptCore (not served) on LuaJ: a value on its way between Java and Lua. Values that
// come from Lua hold Java forms: null, Boolean, Double, String, ArrayList (a table with keys 1..n) or HashMap.
package cn.vimfung.luascriptcore;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LuaValue {
    final Object value;

    public LuaValue(Object value) {
        this.value = value instanceof LuaValue ? ((LuaValue) value).value : value;
    }

    public LuaValueType valueType() {
        if (value == null) return LuaValueType.Nil;
        if (value instanceof Boolean) return LuaValueType.Boolean;
        if (value instanceof Number) return LuaValueType.Number;
        if (value instanceof Map) return LuaValueType.Map;
        if (value instanceof List || value instanceof Object[]) return LuaValueType.Array;
        if (value instanceof LuaTuple) return LuaValueType.Tuple;
        return LuaValueType.String;
    }

    /** The table as a map, or null when this is no map. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public HashMap toMap() {
        return value instanceof Map ? new HashMap((Map) value) : null;
    }

    public long toInteger() {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
