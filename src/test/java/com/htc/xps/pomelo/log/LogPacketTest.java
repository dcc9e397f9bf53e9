package com.htc.xps.pomelo.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.htc.xps.pomelo.util.PacketUtil;
import com.squareup.wire.Wire;
import java.util.Arrays;
import okio.ByteString;
import org.junit.Test;

public class LogPacketTest {
    private static LogPayload payload(String data) {
        return new LogPayload.Builder().app_id("ime").category("typing").timestamp(42L).data(data)
                .attachment(ByteString.of((byte) 1, (byte) -2, (byte) 3)).build();
    }

    @Test
    public void stamped_packet_survives_the_wire_and_a_changed_one_fails_its_checksum() throws Exception {
        DeviceInfo device = new DeviceInfo("TW", "Taipei", 8, "m", "id-1", "sn-1", "cid", "1.0", "7", "2");
        HandsetLogPKT pkt = new HandsetLogPKT.Builder().version("1.0").device_info(device)
                .payload(Arrays.asList(payload("hello"), payload("world"))).lookup(1).build();
        HandsetLogPKT stamped = PacketUtil.calcLogPacketCheckSum(pkt);

        HandsetLogPKT read = new Wire().parseFrom(stamped.toByteArray(), HandsetLogPKT.class);
        assertEquals(stamped, read);
        assertEquals("sn-1", read.device_info.device_SN);
        assertEquals("world", read.payload.get(1).data);
        assertEquals(ByteString.of((byte) 1, (byte) -2, (byte) 3), read.payload.get(0).attachment);
        assertTrue(PacketUtil.validateLogPacketCheckSum(read));

        HandsetLogPKT changed = new HandsetLogPKT.Builder(read)
                .payload(Arrays.asList(payload("hello"), payload("woRld"))).build();
        assertFalse(PacketUtil.validateLogPacketCheckSum(changed));
    }
}
