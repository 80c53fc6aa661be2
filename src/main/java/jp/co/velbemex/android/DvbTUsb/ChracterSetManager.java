package jp.co.velbemex.android.DvbTUsb;

import android.content.Context;
import android.content.SharedPreferences;

import com.fenlavo.SLogger;
import com.fenlavo.util.StringConvert;

import java.util.Locale;

import jp.co.velbemex.android.DvbTUsb.ChannelScan.CountryChannelListInfo;

public class ChracterSetManager {
    /* ---------- common ----------  */
    private static final String TAG = "Logitec DVB-T";
    /**
     * Never assigned, so every call to getCharacterSetManager builds a new instance; all instances
     * share the static context, which the latest call replaces.
     */
    private static ChracterSetManager localeManager = null;
    private static Context context;

    private static final String CS_ISO_8859_1 = "ISO-8859-1";
    private static final String CS_UTF16_TAIWAN = "UTF-16-Taiwan";
    private static final String CS_ARIB = "ARIB";

    private ChracterSetManager(Context context) {
        ChracterSetManager.context = context.getApplicationContext();
    }

    /*
     * get instance
     */
    public static ChracterSetManager getCharacterSetManager(Context context) {
        if (localeManager != null) {
            return localeManager;
        } else {
            return new ChracterSetManager(context);
        }
    }

    /*
     * Get the locale of the device
     */
    private static Locale getDeviceLocale() {
    	
        Locale locale = null;
        if (ChracterSetManager.context != null) {
            locale = ChracterSetManager.context
                    .getResources().getConfiguration().locale;
        }
        return locale;
    }

    /*********************** about Character Set ************************/

    /*
     * Get initial CharacterSet that is set first time by device setting.
     */
    private static String getCharacterSetByLocale(Locale locale) {
        // An empty result means no character set is known, and callers skip applying it.
        String characterSet = "";

        if (locale == null) {
        	characterSet = "";
        } else {
            // Taiwan locale maps to UTF-16-Taiwan only for DVB-T units; the Japanese one-seg units
            // always use ARIB, other units return empty.
            switch (Constant.unitType) {
                case DVBT_FILE:
                case DVBT_USB_SIANO:
                case DVBT_WIFI_PORT9931:
                case DVBT_WIFI_PORT8081:
                case DVBT_WIFI_PORT9961: {
                    if (locale.equals(Locale.TAIWAN)) {
                        characterSet = CS_UTF16_TAIWAN;
                    } else {
                        characterSet = CS_ISO_8859_1;
                    }
                    break;
                }
                case ONESEG_WIFI_PORT8083: {
                    characterSet = CS_ISO_8859_1;
                    break;
                }
                case ONESEG_JPN_FILE:
                case ONESEG_JPN_USB_DONGLE: {
                    characterSet = CS_ARIB;
                    break;
                }
                default: {
                    characterSet = "";
                    break;
                }
            }
        }
        return characterSet;
    }

    /*
     * Get the former character set setting from shared preference.
     */
    private String getFormerCharacterSet() {
        SLogger.FUNCTION_CALL(TAG);

        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("CharacterSet", Context.MODE_PRIVATE);
        // An empty string means no setting has been saved yet.
        String strFormerCharacterSet = pref.getString("CharacterSet", "");

        return strFormerCharacterSet;
    }

    /*
     * Save the character set setting to shared preference.
     */
    public void saveCharacterSetToPref(String characterSet) {
        SLogger.FUNCTION_CALL(TAG);

        SharedPreferences pref = context.getApplicationContext()
                .getSharedPreferences("CharacterSet", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = pref.edit();
        ed.putString("CharacterSet", characterSet);
        // commit writes synchronously, so the value is stored before this returns.
        ed.commit();
    }

    /*
     * Bridge the interface of character set setting
     */
    public void setCharacterSet(String characterSet) {
        SLogger.i(TAG, "setCharacterSet: %s", characterSet);

        StringConvert.setCharacterSet(characterSet);

        // Save the character set setting
        saveCharacterSetToPref(characterSet);
    }

    /*
     * Get character set by the default setting. generally, function get
     * character set from user's shared preference first. If the preference is
     * empty, the getCharacterSetByLocale function will get character set by
     * device's locale.
     */
    public String getCharacterSetByDefault() {
        // get character set from shared preference
        String strCharacterSet = getFormerCharacterSet();
        SLogger.i(TAG, "getFormerCharacterSet: %s", strCharacterSet);

        // A saved setting always wins over the device locale, so the locale is used only on first
        // start or after the preference is cleared.
        if (!strCharacterSet.isEmpty()) {
            SLogger.i(TAG, "getFormerCharacterSet2: %s", strCharacterSet);
        } else {
            // get character set from system-default setting.
            strCharacterSet = getCharacterSetByLocale(getDeviceLocale());
            SLogger.i(TAG, "getCharacterSetByLocale: %s", strCharacterSet);
        }
        return strCharacterSet;
    }

    /*
     * Set character set by the default setting, and save it to shared
     * preference when it is not empty.
     */
    public void setCharacterSetByDefault() {
        // get character set from shared preference or device's locale
        String strCharacterSet = getCharacterSetByDefault();

        // An empty result is neither applied nor saved, leaving the converter's current setting in
        // place.
        if (!strCharacterSet.isEmpty()) {
            SLogger.i(TAG, "setCharacterSetByDefault: %s", strCharacterSet);
            StringConvert.setCharacterSet(strCharacterSet);
            saveCharacterSetToPref(strCharacterSet);
        }
    }

    /*********************** Country Name ************************/

    /*
     * Get character set by the Country name of channel.
     */
    public String getCharacterSetByCountry(String strCountryName) {
        String characterSet = "";
        String[] countryNameList = context.getResources().getStringArray(
                R.array.channel_country_name);

        // Taiwan's entry of the country-name array is the only name mapped to UTF-16-Taiwan; a
        // shorter array falls back to ISO-8859-1 for everything.
        if (countryNameList.length <= CountryChannelListInfo.TAIWAN) {
            characterSet = CS_ISO_8859_1;
        } else if (strCountryName.equals(countryNameList[CountryChannelListInfo.TAIWAN])) {
            characterSet = CS_UTF16_TAIWAN;
        } else {
            characterSet = CS_ISO_8859_1;
        }

        return characterSet;
    }

    /*
     * Set character set by the Country name of channel.
     */
    public void setCharacterSetByCountry(String strCountryName) {
        String strCharacterSet = getCharacterSetByCountry(strCountryName);

        if (!strCharacterSet.isEmpty()) {
            SLogger.i(TAG, "setCharacterSetByCountry: %s", strCharacterSet);
            StringConvert.setCharacterSet(strCharacterSet);
            saveCharacterSetToPref(strCharacterSet);
        }
    }

}
