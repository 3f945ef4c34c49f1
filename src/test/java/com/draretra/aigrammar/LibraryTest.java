/*
 * Checks three groups of shared helpers under Robolectric. The first is clipboard copying, which
 * labels the clip it writes. The second is a pair of layout manager subclasses that must return
 * normally from a layout that makes the base class throw. The third is two AES helpers, which must
 * produce the same bytes, decrypt each other's output and parse hex the same way.
 */
package com.draretra.aigrammar;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.draretra.base.util.CopyUtils;
import com.draretra.base.widget.recyleview.FixOOBGridLayoutManager;
import com.draretra.base.widget.recyleview.FixOOBLinearLayoutManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class LibraryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void copyLabelsTheClip() {
        // A fresh clipboard has no label, so the result is null before any copy.
        assertNull(CopyUtils.getPasteLabel(context));
        CopyUtils.copy(context, "hello");
        assertEquals(CopyUtils.COPY_TYPE_TEXT, CopyUtils.getPasteLabel(context));
    }

    /** A state that claims items the (missing) recycler cannot give, as after a stale adapter count. */
    private static RecyclerView.State staleState() throws Exception {
        RecyclerView.State state = new RecyclerView.State();
        // mItemCount is private, so it is set by reflection to 3, with no adapter or recycler
        // behind it.
        Field itemCount = RecyclerView.State.class.getDeclaredField("mItemCount");
        itemCount.setAccessible(true);
        itemCount.setInt(state, 3);
        return state;
    }

    @Test
    public void fixOobLayoutManagersSwallowLayoutFailures() throws Exception {
        try {
            // The plain LinearLayoutManager throws on this state with a null Recycler, which shows
            // that the input really does break layout.
            new LinearLayoutManager(context).onLayoutChildren(null, staleState());
            fail("the base layout manager should throw");
        } catch (RuntimeException expected) {
        }
        // Both subclasses must return normally on the same input.
        new FixOOBLinearLayoutManager(context).onLayoutChildren(null, staleState());
        new FixOOBGridLayoutManager(context, 2).onLayoutChildren(null, staleState());
    }

    @Test
    public void bothAesUtilsRoundTripAndReadHex() throws Exception {
        byte[] key = "0123456789abcdef".getBytes(StandardCharsets.UTF_8);
        byte[] plain = "grammar".getBytes(StandardCharsets.UTF_8);
        byte[] base = com.draretra.base.encrypt.AESUtil.INSTANCE.encryptToBytePKCS7(key, plain);
        byte[] lib = com.draretra.lib.crypt.aes.AESUtil.INSTANCE.encryptToBytePKCS7(key, plain);
        assertArrayEquals(base, lib);
        // Seven plaintext bytes pad under PKCS#7 to one 16-byte block, so the ciphertext is 16
        // bytes. The equal arrays above show that both helpers encrypt deterministically.
        assertEquals(16, base.length);
        // Each helper decrypts the other's output.
        assertArrayEquals(plain, com.draretra.base.encrypt.AESUtil.INSTANCE.decryptToBytePKCS7(key, lib));
        assertArrayEquals(plain, com.draretra.lib.crypt.aes.AESUtil.INSTANCE.decryptToBytePKCS7(key, base));
        byte[] hex = {0x00, 0x7f, (byte) 0xa5, (byte) 0xff};
        // Hex parsing ignores case: "007FA5ff" gives 0x00, 0x7f, 0xa5, 0xff.
        assertArrayEquals(hex, com.draretra.base.encrypt.AESUtil.INSTANCE.toByteArray("007FA5ff"));
        assertArrayEquals(hex, com.draretra.lib.crypt.aes.AESUtil.INSTANCE.toByteArray("007FA5ff"));
    }
}
