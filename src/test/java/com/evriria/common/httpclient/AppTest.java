package com.evriria.common.httpclient;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.evriria.common.Stubs;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Runs App in a child JVM with the README's class path.
 */
class AppTest {

    static String[] run(String... options) throws Exception {
        List<String> args = new ArrayList<>(List.of("com.evriria.common.httpclient.App"));
        args.addAll(List.of(options));
        return Stubs.java(args);
    }

    @Test
    void printsCodeHeadersAndBodyOfEachAnswer() throws Exception {
        try (TestServer server = new TestServer()) {
            String[] ok = run("-u", server.url("/file"), "-m", "GET", "-d", "", "-st", "2000", "-sr", "2000", "-sg", "5000");
            assertEquals("0", ok[0]);
            assertTrue(ok[1].startsWith("200\n"), ok[1]);
            assertTrue(ok[1].contains("X-test : [yes]") && ok[1].contains("file text"), ok[1]);

            String[] missing = run("-u", server.url("/missing"), "-m", "GET", "-d", "", "-st", "2000", "-sr", "2000", "-sg", "5000");
            assertTrue(missing[1].contains("\n404\n") && missing[1].contains("X-test : [yes]"), missing[1]);
            assertTrue(missing[1].contains("no such page"), missing[1]);

            for (String method : new String[]{"POST", "PUT", "DELETE"}) {
                run("-u", server.url("/file"), "-m", method, "-d", "a=1&b=2", "-st", "2000", "-sr", "2000", "-sg", "5000");
            }
            assertEquals(List.of("GET ", "GET ", "POST a=1&b=2", "PUT a=1&b=2", "DELETE a=1&b=2"), server.received);
        }
    }

    @Test
    void missingOptionPrintsHelpAndExits1() throws Exception {
        String[] result = run("-u", "http://127.0.0.1:1/", "-m", "GET", "-d", "", "-st", "2000", "-sr", "2000");
        assertEquals("1", result[0]);
        assertTrue(result[1].contains("usage: EvriRia HttpClient"), result[1]);
    }
}
