// Replacement for LuaScriptCore (not served) on LuaJ: a Java method registered as a Lua global function.
package cn.vimfung.luascriptcore;

public interface LuaMethodHandler {
    LuaValue onExecute(LuaValue[] arguments);
}
