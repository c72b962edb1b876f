package com.talvevik.util;

/**
 * Shared state of the phone: message password, microphone, login id,
 * location request and push message flags.
 */
public class DataStructure {

    public StructPC structPC = new StructPC();
    public StructLGC structLGC = new StructLGC();
    public StructGCM structGCM = new StructGCM();

    public static class StructPC {
        public String stPassword = "GBox set as";
        public boolean bMicroPhone;
        public String iStudId;
        public boolean bDateChanged;
    }

    public static class StructLGC {
        public int wRequestGPSLocn;
        public boolean bNetwork;
    }

    public static class StructGCM {
        public boolean bGCMPhoneRegisteredOnServer;
        public String stMessage;
        public String stMessageId;
        public boolean bAlreadyRunning;
        public boolean bCheckGCMACK;
    }
}
