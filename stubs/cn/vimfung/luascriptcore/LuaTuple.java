// Replacement for LuaScriptCore (not served) on LuaJ: several return values of a Java method called from Lua.
package cn.vimfung.luascriptcore;

import java.util.ArrayList;
import java.util.List;

public class LuaTuple {
    final List<Object> returnValues = new ArrayList<>();

    public void addReturnValue(Object value) {
        returnValues.add(value);
    }

    @Override
    public String toString() {
        return returnValues.toString();
    }
}
