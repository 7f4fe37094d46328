/*
 * Checks the two UmengUtil classes, the one in this package and the one in util.umeng, by reading
 * what they logged under the MobclickAgent tag. Each test calls the reporting methods in a fixed
 * order and compares the full list of log messages. Both the event names and their attribute maps
 * must therefore match exactly.
 */
package com.eltevel.bmb;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class UmengTest extends AppTestBase {
    /**
     * Collects the messages logged under the MobclickAgent tag, in the order they were written.
     */
    private static List<String> reported() {
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MobclickAgent")) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void rootUmengUtilReportsChannelProfileAndCounts() {
        // Both classes must report the channel as official.
        assertEquals("official", UmengUtil.getUmengChannel());
        UmengUtil.umengProfileSignIn("u42");
        UmengUtil.addRecordCount("story");
        UmengUtil.addPlayCount("song");
        UmengUtil.addCount("e_share", "wx");
        // The second e_record event carries only type=poem, so the story attribute from the first
        // call is not kept.
        UmengUtil.addRecordCount("poem");
        UmengUtil.umengprofileSignOff();
        assertEquals(Arrays.asList("profileSignIn u42", "event e_record {type=story}", "event e_play {type=song}",
                "event e_share {type=wx}", "event e_record {type=poem}", "profileSignOff"), reported());
    }

    @Test
    public void utilUmengUtilClearsEachMapBeforeItsEvent() {
        assertEquals("official", com.eltevel.bmb.util.umeng.UmengUtil.getUmengChannel());
        com.eltevel.bmb.util.umeng.UmengUtil.umengProfileSignIn("u42");
        com.eltevel.bmb.util.umeng.UmengUtil.addPlayCount("song");
        // A cartoon play sends the album id and a quantity of 1, and the earlier type=song is
        // absent, so the map holds only this event's attributes.
        com.eltevel.bmb.util.umeng.UmengUtil.addCartoonVideoPlayCount(42);
        com.eltevel.bmb.util.umeng.UmengUtil.addRecordCount("story");
        com.eltevel.bmb.util.umeng.UmengUtil.addCount("e_share", "qq");
        com.eltevel.bmb.util.umeng.UmengUtil.umengprofileSignOff();
        assertEquals(Arrays.asList("profileSignIn u42", "event e_play {type=song}", "event e_cartoon_videoplay {albumID=42, quantity=1}",
                "event e_record {type=story}", "event e_share {type=qq}", "profileSignOff"), reported());
    }
}
