package com.veldedor.util;

/**
 *  This is the JNI Bridge Class for ViFiUT,which implements the
 *  native methods declared here
 */


public class ViFiUT {

    // Load the ViFi C Library
    static {
        // Runs once when the class is first initialized, before any native method can be called.
        // If the library is not on java.library.path, initialization fails with
        // UnsatisfiedLinkError and the class cannot be used.
        System.loadLibrary("vifieut");
    }

    // JNI's for ViFiUT

    /** 
     *  This method helps in creating a SIP Server which acts as 
     *  the platform dependent ip bind point. 
     *  The SIP Server can be used to send/recv SIP Requests/Response
     *  messages over it
     */
    public native int createServer(String serverIP,int serverPort);

    /**
     *  This method helps in destroying the ViFiUT SIP Server
     */
    public native void destroyServer();

    /** 
     *  This method helps in sending any SIP Msg through the ViFiUT
     *  SIP Server. It takes as an argument, the hostname/IP, port to 
     *  which the Msg has to be sent. The argument 'msgtype' tells if 
     *  it is SIP Request or SIP RESPONSE. The argument 'method' is the
     *  SIP Method Like 'REGISTER' etc.. The argument 'sessionId' is the
     *  identifier given by the SIP Server to the App. The argument 'sequence
     *  is set by the App to match the responses with the requests.
     */
    public native int sendMsg(String DestIP,int DestPort, 
                              int msgtype,int method,
                              int sessionId, String msgBody,
                              int sequence);
    
    /**
     *  This method helps in receiving the SIP Messages ( Both sip Request 
     *  and SIP Response). The received message is returned as a String.
     */
    public native String recvMsg(int timeout);
    

    /** 
     *  This Method is useful if we need to explicitly send SIP Response
     *  messages.
     */
    public native int sendRespMsg(int sessionId, int statusCode, 
                                  String contactAddr );

    /**
     * Takes the fields of a SIP digest authentication exchange. The native library computes the
     * response value and returns it as a String.
     */
    public native String sipCalcResp(String username, String secKey, 
                                     String realm, String method, 
                                     String uri, String nonce, 
                                     String cnonce, String qop, 
                                     String nc, String body);    

}
