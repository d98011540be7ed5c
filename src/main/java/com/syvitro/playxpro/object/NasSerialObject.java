package com.syvitro.playxpro.object;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.syvitro.playxpro.hanetnas.HanetNasNetUtils;
import com.syvitro.playxpro.settings.SettingManager;
import com.syvitro.utils.StringUtils;

/**
 * Answer of the NAS /serial route: {"data": {"serial": ..., "KTVId": ...}}. KTVId is the KTV the
 * NAS belongs to.
 */
public class NasSerialObject {
    // Action name of the mismatch report sent through HanetNasNetUtils.confirmFailKTVIdNasAndBox.
    public static final String ACTION_FAIL_KTV_NAS_BOX = "failKTVNasAndBox";

    @SerializedName("data")
    private Data data;

    public Data getData() {
        return data;
    }

    public static class Data {
        @SerializedName("serial")
        private String serial;
        @SerializedName("KTVId")
        private String ktvId;

        // Result of the last checkKTV call.
        private transient boolean isKtvMatched;

        public String getSerial() {
            return serial;
        }

        /**
         * Checks the NAS against the KTV id stored on the box and stores the result with
         * SettingManager.setCheckKTVBoxAndNas. Makes a network call on a mismatch.
         */
        public boolean checkKTV(Context context) {
            boolean isOk = checkKTV(context, SettingManager.getKtvId(context));
            SettingManager.setCheckKTVBoxAndNas(context, isOk);
            return isOk;
        }

        /**
         * True when the NAS belongs to boxKtvId (case ignored). A NAS without a KTV id never
         * matches. A mismatch is reported to the vendor (blocking call).
         */
        public boolean checkKTV(Context context, String boxKtvId) {
            isKtvMatched = !StringUtils.isEmptyString(ktvId) && ktvId.equalsIgnoreCase(boxKtvId);
            if (!isKtvMatched) {
                HanetNasNetUtils.confirmFailKTVIdNasAndBox(ACTION_FAIL_KTV_NAS_BOX, new SendServer(serial, ktvId, boxKtvId));
            }
            return isKtvMatched;
        }

        /**
         * The NAS session may start only for a NAS with a serial whose last checkKTV matched.
         */
        public boolean checkStartNasManager() {
            return isKtvMatched && !StringUtils.isEmptyString(serial);
        }
    }

    /**
     * Mismatch report. toString is the "data" query value: nasSerial_ktvIdNas_ktvIdBox, with an
     * empty part for a null value, so it stays URL-safe for alphanumeric ids.
     */
    public static class SendServer {
        private final String nasSerial;
        private final String ktvIdNas;
        private final String ktvIdBox;

        public SendServer(String nasSerial, String ktvIdNas, String ktvIdBox) {
            this.nasSerial = nasSerial;
            this.ktvIdNas = ktvIdNas;
            this.ktvIdBox = ktvIdBox;
        }

        @Override
        public String toString() {
            return part(nasSerial) + "_" + part(ktvIdNas) + "_" + part(ktvIdBox);
        }

        private static String part(String value) {
            return value == null ? "" : value;
        }
    }
}
