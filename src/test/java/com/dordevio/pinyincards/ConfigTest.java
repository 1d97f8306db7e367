/*
 * Checks that Share.getData fills Share's static fields from the config rows served by StubServer,
 * and that Share.parsePing and parseInfos reject input they do not take. The fields are static and
 * outlive a single test, so setUp clears them after starting the server and tearDown clears them
 * again. getData finishes on another thread, so its test waits on PACKAGENAME before asserting.
 */
package com.dordevio.pinyincards;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dordevio.pinyincards.share.Share;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The app config fetched from the config server and parsed into Share's fields. */
@RunWith(RobolectricTestRunner.class)
public class ConfigTest {

    @Before
    public void setUp() {
        StubServer.start();
        clear(null);
    }

    @After
    public void tearDown() {
        clear(Share.SCOREIP);
    }

    /**
     * Resets every Share field the tests read, so a value left by an earlier test cannot make an
     * assertion pass. setUp passes null so that PACKAGENAME can signal completion; tearDown leaves
     * PACKAGENAME holding Share.SCOREIP.
     */
    private static void clear(String packageName) {
        Share.UPDATE = Share.TIPS = Share.PUSH = Share.PUSHAPP = Share.PING = Share.MURL = null;
        Share.MSG1 = Share.MSG2 = Share.MSG3 = Share.MSG4 = Share.MSG5 = null;
        Share.PAY = Share.NUMBER = Share.OPEN = 0;
        Share.PLIST.clear();
        Share.APPLIST.clear();
        Share.PACKAGENAME = packageName;
    }

    @Test
    public void getDataFillsTheFieldsFromTheConfigRows() throws Exception {
        // The call returns before the fields are written, so the assertions may only run after
        // settle sees the last field set.
        Share.getData(RuntimeEnvironment.getApplication());
        // PACKAGENAME is the last field the worker thread writes (PING is the last row).
        TestSupport.settle(() -> Share.PACKAGENAME != null);
        assertEquals("1.0.0", Share.UPDATE);
        assertEquals("欢迎使用，更多功能敬请期待", Share.TIPS);
        assertEquals(1, Share.PAY);
        assertEquals(1, Share.NUMBER);
        assertEquals(1, Share.PLIST.size());
        assertEquals(1, Share.APPLIST.size());
        assertEquals(1, Share.OPEN);
        assertEquals("温馨提示|给我们一个好评，免费解锁全部功能！|去好评|开通会员|以后再说",
                String.join("|", Share.MSG1, Share.MSG2, Share.MSG3, Share.MSG4, Share.MSG5));
        assertEquals("http://www.appconfig.example/app/pinyincards.apk", Share.MURL);
        assertEquals("com.sanmao.newstudypstwo", Share.PACKAGENAME);
    }

    @Test
    public void pingRowsOfOtherMarketsAndEmptyTextAreIgnored() {
        // The single row's id is one parsePing does not take. OPEN therefore stays 0, and the
        // message, URL and package fields stay null, as the asserts below show.
        Share.parsePing("{\"data\":[{\"id\":3,\"open\":1,\"msg1\":\"a\",\"msg2\":\"b\",\"msg3\":\"c\","
                + "\"msg4\":\"d\",\"msg5\":\"e\",\"url\":\"u\",\"pakegename\":\"p\"}]}");
        assertEquals(0, Share.OPEN);
        assertNull(Share.MSG1);
        assertNull(Share.MURL);
        assertNull(Share.PACKAGENAME);
        // An empty string yields null from parseInfos.
        assertNull(Share.parseInfos(""));
    }
}
