/*
 * Checks SuperDataMan's request path and its static preference helpers against the stub server,
 * which is started once for the class. Each request gets a Result listener that records the input,
 * the data or failure message, and whether the callback ran on the main looper. await() polls
 * until one of the two callbacks has fired. The tests cover slot configs cached by AdMgr, list and
 * detail parsing through RadioDataMan, three failure cases, decrypting text sealed by the stub's
 * Crypto, and preferences read back under the caller's type.
 */
package com.tormevex.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.tormevex.base.AdMgr;
import com.tormevex.base.util.EncryptUtil;
import com.tormevex.ebase.data.Radio;
import com.tormevex.ebase.data.RadioDataMan;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import server.Crypto;
import server.StubServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class SuperDataManTest {

    @BeforeClass
    public static void server() {
        StubServer.start();
    }

    /**
     * The callback writes these fields and the test thread reads them after await(). done is set
     * last, so the other fields are filled by the time polling sees it.
     */
    static class Result implements HttpModuleHandleListener {
        Object input, datas;
        String fail;
        boolean done, onMain;

        public void onComplete(Object input, Object datas) {
            this.input = input;
            this.datas = datas;
            // Records whether the callback was delivered on the main thread; the tests expect
            // results to be posted back there.
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        public void onFail(Object input, String msg) {
            this.input = input;
            fail = msg;
            onMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        Result await() {
            Wait.until(() -> done);
            return this;
        }
    }

    @Test
    public void adSlotsComeFromTheServerAndAreCached() {
        // AdMgr's cached positions start empty, so the values checked below can only come from
        // this load.
        assertEquals(0, AdMgr.getAdMgr().getRadioListPos().size());
        Result r = new Result();
        AdMgr.getAdMgr().loadAdConfigsFromServer(r);
        r.await();
        assertNull(r.fail);
        assertTrue(r.onMain);
        assertEquals(3, ((List<?>) r.datas).size());
        // Of the three slots returned, the radio list ones sit at positions 3 and 9 and the index
        // one at position 4.
        assertEquals(Arrays.asList(3, 9), AdMgr.getAdMgr().getRadioListPos());
        assertEquals(Arrays.asList(4), AdMgr.getAdMgr().getTataIndexPos());
    }

    @Test
    public void listAndOneRecordAreFilledFromTheServersJson() {
        Result list = new Result();
        RadioDataMan.getDataMan().listRadioByCategory("news", list);
        List<Radio> radios = (List<Radio>) list.await().datas;
        assertEquals(2, radios.size());
        assertEquals(Long.valueOf(301), radios.get(0).getId());
        assertEquals("VOA Special English", radios.get(1).getName());

        Result one = new Result();
        RadioDataMan.getDataMan().detailRadio(303L, one);
        Radio radio = (Radio) one.await().datas;
        assertEquals("Bedtime Stories", radio.getName());
        assertEquals("Classic tales read aloud", radio.getRemark());
    }

    @Test
    public void errorReplyAndUnreachableServerFail() {
        SuperDataMan dataMan = new SuperDataMan();
        // Passes the reply JSON through unchanged, so the first two failures come from the request
        // itself and not from parsing.
        IHttpJsonConvert asText = json -> json;
        Result unknown = new Result();
        HashMap<String, String> params = new HashMap<>();
        // An unknown handler name makes the server reply with an error. The failure still arrives
        // on the main thread and hands back the same params map as input.
        dataMan.handle("http://api.example/app/api.s?h=NoSuchHandler", params, unknown, asText);
        unknown.await();
        assertTrue(unknown.fail != null && unknown.onMain);
        assertTrue(unknown.input == params);

        Result unreachable = new Result();
        // Port 9 stands for a server that cannot be reached, so the request itself fails.
        dataMan.handle("http://api.example:9/app/api.s?h=QuerySlotConfigHandler", params, unreachable, asText);
        assertTrue(unreachable.await().fail != null);

        Result unparsed = new Result();
        // A converter that returns null counts as a failure even though the server replied.
        dataMan.handle("http://server.example/tataeraapi/api.s?h=QuerySlotConfigHandler", params, unparsed, json -> null);
        assertTrue(unparsed.await().fail != null);
    }

    @Test
    public void encryptedFieldDecrypts() throws Exception {
        String sealed = Crypto.encrypt("The quick brown fox 跳");
        // Crypto's output is Base64 text, so decodeBase64 must run before decrypt. The non-ASCII
        // character checks that multi-byte text survives the round trip.
        assertEquals("The quick brown fox 跳", EncryptUtil.decrypt(EncryptUtil.decodeBase64(sealed)));
    }

    @Test
    public void preferencesReadBackUnderTheCallersType() {
        // Each value is saved under its own type, and getPref picks the result type from its
        // default. The int 7 reads back as 7 or as "7", while text that is not a number falls back
        // to the int default 5.
        SuperDataMan.savePref("k_int", 7);
        SuperDataMan.savePref("k_bool", true);
        SuperDataMan.savePref("k_text", "[\"1\"]");
        assertEquals(Integer.valueOf(7), SuperDataMan.getPref("k_int", 0));
        assertEquals("7", SuperDataMan.getPref("k_int", ""));
        assertEquals(Boolean.TRUE, SuperDataMan.getPref("k_bool", false));
        assertEquals("[\"1\"]", SuperDataMan.getPref("k_text", "[]"));
        assertEquals(Integer.valueOf(5), SuperDataMan.getPref("k_text", 5));
        assertEquals("none", SuperDataMan.getPref("k_missing", "none"));
        SuperDataMan.removePref("k_int");
        // After removal the key reads as missing and gives back the default.
        assertEquals(Integer.valueOf(0), SuperDataMan.getPref("k_int", 0));
    }
}
