/*
 * Unit tests for three helpers: PWDEncryption keeps passwords apart for user names that share a
 * hash code, MapUtil renders alternating key and value arguments as "key=value;" pairs, and
 * NetUtil returns the text after the CRLF blank line of an HTTP message.
 */
package com.ge.predix.mobile.util;

import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class UtilTest {

    @Test
    public void usersWhoseNamesShareAHashCodeKeepTheirOwnPasswords() throws Exception {
        // The password file sits in a fresh temporary directory, so the test starts with no stored
        // users.
        PWDEncryption passwords = new PWDEncryption(new File(Files.createTempDirectory("pwd").toFile(), "offline.properties"));
        // Guards the premise: both strings hash to 2112 ('A'·31+'a' = 65·31+97, 'B'·31+'B' =
        // 66·31+66).
        assertEquals("Aa".hashCode(), "BB".hashCode());
        assertTrue(passwords.storePassword("Aa", "first"));
        assertFalse(passwords.contains("BB"));
        assertTrue(passwords.storePassword("BB", "second"));
        assertFalse(passwords.validatePassword("BB", "first"));
        assertTrue(passwords.validatePassword("Aa", "first"));
    }

    @Test
    public void mapBuiltFromTuplesIsShownAsAString() {
        assertEquals("a=1;b=2;", new MapUtil<String, Integer>("a", 1, "b", 2).asString());
    }

    @Test
    public void bodyStartsAfterABlankLineEndedByCarriageReturns() {
        String message = "HTTP/1.1 200 OK\r\nContent-Type: text/plain\r\n\r\nthe body";
        assertEquals("the body", new NetUtil().getBody(new ByteArrayInputStream(message.getBytes())));
    }
}
