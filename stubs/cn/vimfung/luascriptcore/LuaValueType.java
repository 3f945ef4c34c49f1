// Replacement for LuaScriptCore (not served) on LuaJ: the kinds of value that cross between Java and Lua.
package cn.vimfung.luascriptcore;

public enum LuaValueType {
    Nil(0), Number(1), Boolean(2), String(3), Array(4), Map(5), Tuple(11);

    private final int code;

    LuaValueType(int code) {
        this.code = code;
    }

    public int value() {
        return code;
    }
}
