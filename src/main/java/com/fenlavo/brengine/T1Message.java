/*
 * Integer message codes grouped by source into nested classes, each with its own range: receiver
 * 1000 and up, decoder 1200 and up, demux 2000 and up, engine 3000 and up, writer 4000 and up. The
 * engine range falls between demux and writer even though Engine is declared last. These codes
 * form their own space: BREngine's parameter ids also use 1000, 1001 and 2000 with different
 * meanings.
 */
package com.fenlavo.brengine;

public class T1Message {

    /**
     * Inner classes that only hold compile-time constants, so they can be read as
     * T1Message.Receiver.CONNECTION without any instance.
     */
    public class Receiver {
        public static final int CONNECTION = 1000;
        public static final int TUNE = 1001;
        public static final int RECEIVE_DATA = 1002;
        public static final int SETPIDLIST_RESULT = 1003;
        public static final int SETPARAM_RESULT = 1004;
        public static final int DEVICE_EVENT = 1005;
        public static final int FIRMWARE_UPGRADE = 1006;
        public static final int FIRMWARE_UPGRADE_PROGRESS = 1007;
    }

    public class Decoder {
        public static final int VIDEO_RES_CHANGED = 1200;
        public static final int AUDIO_STARTED = 1201;
        public static final int AUDIO_STOPPED = 1202;
        public static final int VIDEO_STARTED = 1203;
        public static final int VIDEO_STOPPED = 1204;
    }

    public class Demux {
        public static final int START = 2000;
        public static final int STOP = 2001;
        public static final int PROGRAM_CHANGED = 2002;
        public static final int PAT_COMPLETED = 2003;
        public static final int PMT_COMPLETED = 2004;
        public static final int SDT_COMPLETED = 2005;
        public static final int NIT_COMPLETED = 2006;
        public static final int PMT_UPDATED = 2007;
        public static final int EIT_UPDATED = 2008;
    }

    public class Writer {
        public static final int STORAGE_LACK = 4000;
        public static final int FILE_TOO_LARGE = 4001;
    }

    public class Engine {
        public static final int SCAN_PROGRESS = 3000;
        public static final int SCAN_DONE = 3001;
        public static final int SCAN_PROBE = 3002;
        public static final int SCAN_PAUSE = 3003;
    }
}
