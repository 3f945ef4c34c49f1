// Replacement for LuaScriptCore (not served) on LuaJ: told the message of each Lua error.
package cn.vimfung.luascriptcore;

public interface LuaExceptionHandler {
    void onException(String message);
}
