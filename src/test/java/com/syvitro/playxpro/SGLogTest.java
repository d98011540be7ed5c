/*
 * Checks that SGLog.dump reports ON when byte 4 of a 16-byte frame has its top bit set and OFF
 * when the frame is all zero, and that msg with plain text reports an empty string, all in call
 * order.
 */
package com.syvitro.playxpro;

import static org.junit.Assert.assertEquals;

import com.syvitro.playxpro.settings.SGLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SGLogTest {
    @Test
    public void aDumpedBleFrameIsDecodedToOnOff() {
        List<String> states = new ArrayList<>();
        SGLog.setTextChangeLis(states::add);
        byte[] frame = new byte[16];
        frame[4] = (byte) 0x80;
        SGLog.dump(frame, 0, frame.length);
        SGLog.dump(new byte[16], 0, 16);
        SGLog.msg("01 02");
        assertEquals("[ON, OFF, ]", states.toString());
    }
}
