/*
 * Drives ViFiUT over loopback: it creates a server, sends a message and a 401 reply, and compares
 * each received text exactly. The checks use assert, so they run only with -ea.
 */
package com.veldedor.util;

public class ViFiUTTest {
    public static void main(String[] args) {
        ViFiUT v = new ViFiUT();
        int id = v.createServer("127.0.0.1", 50600);
        // A second createServer call with "::1" and port 1 must fail with a negative id.
        assert id >= 0 && v.createServer("::1", 1) < 0;
        v.sendMsg("127.0.0.1", 50600, 0, 0, id, "hi", 7);
        String c = "\r\nCall-ID: " + id + "\r\nCSeq: 7 REGISTER\r\n";
        assert v.recvMsg(999).equals("REGISTER sip:127.0.0.1:50600 SIP/2.0" + c + "\r\nhi");
        v.sendRespMsg(id, 401, "a");
        // Once both messages are read, the test expects recvMsg(99) to return null.
        assert v.recvMsg(999).equals("SIP/2.0 401" + c + "Contact: <a>\r\n\r\n") && v.recvMsg(99) == null;
        assert v.sipCalcResp("u", "k", "r", "GET", "/", "n", "c", "auth", "1", null)
                .equals("fbcbc19b14b84f4652b13a12f96a15b6");
    }
}
