// Replacement for LuaScriptCore (not served): a Lua state on LuaJ. Scripts run, global functions are called
// and Java methods are registered as global functions; every Lua error goes to the onException handler and
// the call gives nil. One call at a time.
package cn.vimfung.luascriptcore;

import android.content.Context;

import org.luaj.vm2.Globals;
import org.luaj.vm2.LuaError;
import org.luaj.vm2.LuaTable;
import org.luaj.vm2.Varargs;
import org.luaj.vm2.lib.VarArgFunction;
import org.luaj.vm2.lib.jse.JsePlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A RuntimeException thrown by a registered Java method is turned into a LuaError, so when the
 * call came through evalScript or callMethod it reaches the handler as a message. Lua numbers
 * reach Java as Double, and a LuaTuple returned by a Java method spreads into several Lua return
 * values.
 */
public class LuaContext {
    private final Globals globals = JsePlatform.standardGlobals();
    private LuaExceptionHandler exceptionHandler;

    public static LuaContext create(Context context) {
        return new LuaContext();
    }

    public void onException(LuaExceptionHandler handler) {
        exceptionHandler = handler;
    }

    public synchronized LuaValue evalScript(String script) {
        try {
            return new LuaValue(toJava(globals.load(script).call()));
        } catch (LuaError e) {
            raise(e);
            return new LuaValue(null);
        }
    }

    public synchronized LuaValue callMethod(String methodName, LuaValue[] arguments) {
        try {
            org.luaj.vm2.LuaValue[] args = new org.luaj.vm2.LuaValue[arguments == null ? 0 : arguments.length];
            for (int i = 0; i < args.length; i++) args[i] = toLua(arguments[i]);
            return new LuaValue(toJava(globals.get(methodName).invoke(org.luaj.vm2.LuaValue.varargsOf(args)).arg1()));
        } catch (LuaError e) {
            raise(e);
            return new LuaValue(null);
        }
    }

    public synchronized void registerMethod(String methodName, final LuaMethodHandler handler) {
        globals.set(methodName, new VarArgFunction() {
            @Override
            public Varargs invoke(Varargs args) {
                LuaValue[] arguments = new LuaValue[args.narg()];
                for (int i = 0; i < arguments.length; i++) arguments[i] = new LuaValue(toJava(args.arg(i + 1)));
                LuaValue result;
                try {
                    result = handler.onExecute(arguments);
                } catch (RuntimeException e) {
                    throw new LuaError(e);
                }
                if (result != null && result.value instanceof LuaTuple) {
                    List<Object> values = ((LuaTuple) result.value).returnValues;
                    org.luaj.vm2.LuaValue[] returned = new org.luaj.vm2.LuaValue[values.size()];
                    for (int i = 0; i < returned.length; i++) returned[i] = toLua(values.get(i));
                    return org.luaj.vm2.LuaValue.varargsOf(returned);
                }
                return toLua(result);
            }
        });
    }

    public synchronized void setGlobal(String name, LuaValue value) {
        globals.set(name, toLua(value));
    }

    private void raise(LuaError e) {
        if (exceptionHandler != null) exceptionHandler.onException(e.getMessage());
    }

    static org.luaj.vm2.LuaValue toLua(Object value) {
        if (value instanceof LuaValue) value = ((LuaValue) value).value;
        if (value == null) return org.luaj.vm2.LuaValue.NIL;
        if (value instanceof Boolean) return org.luaj.vm2.LuaValue.valueOf((Boolean) value);
        if (value instanceof Integer || value instanceof Long) return org.luaj.vm2.LuaValue.valueOf(((Number) value).longValue());
        if (value instanceof Number) return org.luaj.vm2.LuaValue.valueOf(((Number) value).doubleValue());
        if (value instanceof byte[]) return org.luaj.vm2.LuaValue.valueOf((byte[]) value);
        LuaTable table = new LuaTable();
        if (value instanceof Map) {
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) table.set(toLua(entry.getKey()), toLua(entry.getValue()));
        } else if (value instanceof List || value instanceof Object[]) {
            List<?> list = value instanceof List ? (List<?>) value : java.util.Arrays.asList((Object[]) value);
            for (int i = 0; i < list.size(); i++) table.set(i + 1, toLua(list.get(i)));
        } else {
            return org.luaj.vm2.LuaValue.valueOf(value.toString());
        }
        return table;
    }

    static Object toJava(org.luaj.vm2.LuaValue value) {
        switch (value.type()) {
            case org.luaj.vm2.LuaValue.TBOOLEAN:
                return value.toboolean();
            case org.luaj.vm2.LuaValue.TNUMBER:
                return value.todouble();
            case org.luaj.vm2.LuaValue.TSTRING:
                return value.tojstring();
            case org.luaj.vm2.LuaValue.TTABLE:
                LuaTable table = value.checktable();
                int length = table.length();
                if (length > 0 && table.keyCount() == length) {
                    List<Object> list = new ArrayList<>();
                    for (int i = 1; i <= length; i++) list.add(toJava(table.get(i)));
                    return list;
                }
                HashMap<Object, Object> map = new HashMap<>();
                for (org.luaj.vm2.LuaValue key : table.keys()) map.put(toJava(key), toJava(table.get(key)));
                return map;
            default:
                return null;
        }
    }
}
