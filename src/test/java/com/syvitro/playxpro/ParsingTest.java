/*
 * Feeds JSON strings to the static parsers in DataOffline and HanetAdsJsonParsingUtils and checks
 * the fields they produce, the null returned when a required field is missing, and the exception
 * that escapes on malformed JSON. The ad parsers also fetch the descriptor at each adurl. A JDK
 * HttpServer on a free local port serves a VAST document, and the parsers must pull its MediaFile
 * link out with the surrounding spaces trimmed. The confirmation test round-trips a
 * ConfirmAdObject through toJsonObject and back.
 */
package com.syvitro.playxpro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonSyntaxException;
import com.sun.net.httpserver.HttpServer;
import com.syvitro.playxpro.dataHandler.offline.DataOffline;
import com.syvitro.playxpro.hanetads.HanetAdsJsonParsingUtils;
import com.syvitro.playxpro.hanetads.object.ConfirmAdObject;
import com.syvitro.playxpro.hanetads.object.HanetAdObject;
import com.syvitro.playxpro.hanetads.object.HanetPreRollAdObject;
import com.syvitro.playxpro.hanetads.object.TokenObject;
import com.syvitro.playxpro.object.OptionIndexObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ParsingTest {

    @Test
    public void offlineOptionsParseAndKeepTheirErrorRules() {
        // The JSON has no totalSong, so that field keeps its default of 0.
        OptionIndexObject option = DataOffline.parsingOptionIndexObject(
                "{\"lastUpdateTime\":1700000000,\"pageUpdate\":3,\"totalPage\":9,\"listIndex\":[{\"page\":2}]}");
        assertEquals(3, option.getPageUpdate());
        assertEquals(9, option.getTotalPage());
        assertEquals(0, option.getTotalSong());
        assertEquals(1, option.getListIndex().size());
        // A null input returns null, but malformed JSON is not caught: JsonSyntaxException reaches
        // the caller.
        assertNull(DataOffline.parsingOptionIndexObject(null));
        try {
            DataOffline.parsingOptionIndexObject("{\"pageUpdate\":");
            // An AssertionError is not a JsonSyntaxException, so it is not caught below and fails
            // the test.
            throw new AssertionError("malformed JSON was accepted");
        } catch (JsonSyntaxException expected) {
        }
    }

    @Test
    public void adsTokenAndConfirmations() throws Exception {
        // getToken returns the first element of the data array, "t1"; an error of 0 makes
        // isResultOk true.
        TokenObject token = HanetAdsJsonParsingUtils.parseTokenObject("{\"error\":0,\"message\":\"ok\",\"data\":[\"t1\",\"t2\"]}");
        assertEquals("t1", token.getToken());
        assertTrue(token.isResultOk());
        // "error" and "message" are required.
        assertNull(HanetAdsJsonParsingUtils.parseTokenObject("{\"message\":\"ok\"}"));

        // What HanetAdsManager saves to confirmads.dat reads back whole; one bad item drops all.
        ConfirmAdObject shown = new ConfirmAdObject("0042", "7", "9", 1234L);
        // The saved form is a JSON array of each object's toJsonObject output, which is the shape
        // this parser reads.
        ArrayList<ConfirmAdObject> back = HanetAdsJsonParsingUtils.parseListConfirmAdObjects("[" + shown.toJsonObject() + "]");
        assertEquals("0042", back.get(0).getSongId());
        assertEquals(1234L, back.get(0).getTimeClient());
        // The second item has only adid, so the whole list comes back null instead of keeping the
        // one good item.
        assertNull(HanetAdsJsonParsingUtils.parseListConfirmAdObjects("[" + shown.toJsonObject() + ",{\"adid\":1}]"));
    }

    @Test
    public void adsResolveTheMediaFileOfTheirDescriptor() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/vast", exchange -> {
            // The MediaFile URL is padded with spaces; the expected adUrl shows that the parser
            // trims them.
            byte[] body = "<VAST><Ad><InLine><Creatives><Creative><Linear><MediaFiles><MediaFile> http://127.0.0.1/ad.mp4 </MediaFile></MediaFiles></Linear></Creative></Creatives></InLine></Ad></VAST>"
                    .getBytes(StandardCharsets.UTF_8);
            // The length is given up front, so the body is sent with a fixed Content-Length.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String vast = "http://127.0.0.1:" + server.getAddress().getPort() + "/vast";
            // adformat 2 becomes getAdType and adid 6 becomes getAdId; adurl is fetched and
            // replaced by the media link inside it.
            HanetAdObject ad = HanetAdsJsonParsingUtils.parseHanetAdObject(RuntimeEnvironment.getApplication(),
                    "{\"error\":0,\"message\":\"\",\"data\":[{\"adformat\":2,\"deliveryId\":5,\"adid\":6,\"songcode\":\"0042\",\"adurl\":\"" + vast + "\"}]}");
            assertEquals("http://127.0.0.1/ad.mp4", ad.getAdUrl());
            assertEquals(2, ad.getAdType());
            assertEquals(6L, ad.getAdId());
            // the media list keeps secure links as well as plain ones
            assertEquals(2, HanetAdsJsonParsingUtils.parseListLinkMediaObject(RuntimeEnvironment.getApplication(),
                    "{\"error\":0,\"message\":\"\",\"data\":[\"" + vast + "\",\"https://127.0.0.1:1/vast\"]}")
                    .getListLinkMedias().size());
            // Once adformat is given, a missing field fails the whole parse.
            assertNull(HanetAdsJsonParsingUtils.parseHanetAdObject(RuntimeEnvironment.getApplication(),
                    "{\"error\":0,\"message\":\"\",\"data\":[{\"adformat\":2,\"adid\":6,\"songcode\":\"1\",\"adurl\":\"" + vast + "\"}]}"));

            // A pre-roll with an explicit null data is still a (blank) answer, not a failure.
            HanetPreRollAdObject empty = HanetAdsJsonParsingUtils.parseHanetPreRollAdObject(RuntimeEnvironment.getApplication(),
                    "{\"error\":1,\"message\":\"none\",\"data\":null}");
            assertNull(empty.getAdUrl());
            // No deliveryId is given, so it reads as 0; getEndTime takes timerange.end, which is
            // 18.
            HanetPreRollAdObject preRoll = HanetAdsJsonParsingUtils.parseHanetPreRollAdObject(RuntimeEnvironment.getApplication(),
                    "{\"error\":0,\"message\":\"\",\"data\":[{\"songcode\":\"0042\",\"adformat\":1,\"adurl\":\"" + vast + "\",\"timerange\":{\"start\":3,\"end\":18}}]}");
            assertEquals("http://127.0.0.1/ad.mp4", preRoll.getAdUrl());
            assertEquals(0L, preRoll.getDeliveryId());
            assertEquals(18, preRoll.getEndTime());
        } finally {
            // A delay of 0 stops the server at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }
}
