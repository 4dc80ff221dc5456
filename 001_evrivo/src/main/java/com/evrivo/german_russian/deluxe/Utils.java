/*
 * Gathers static helpers used across the app's screens. They build the localized dictionary label,
 * strip one accent character and handle results from registration screens. Others start
 * TranslateActivity for a chosen word or a typed search, show custom toasts and read boolean
 * string resources. The rest decide whether a looked-up word has a single entry, map base names to
 * a language, pack four characters into an int and cache a bundled font. Several helpers branch on
 * the base_name string resource, so behaviour differs by configured base name.
 */
package com.evrivo.german_russian.deluxe;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.guard.Helper;

import java.util.List;
import java.util.Locale;

public class Utils {

    private static Typeface font;

    /**
     * The German label format is chosen only for three base names and only when the device locale
     * language is German. The language comes from the info's language code, or from its text entry
     * 7 when the code is -1. Five known languages get the app's own localized name; any other
     * language keeps the raw text.
     */
    public static String getDictionaryLabel(Context context, IDictionaryInfo info) {
        String name = context.getString(R.string.base_name);
        int fmtid = (name.equals("Langenscheidt") || name.equals("Mondadori") || name.equals("Berlitz"))
                && Locale.getDefault().getLanguage().equals("de") ? R.string.dictionary_label_7_de :
                R.string.dictionary_label_7;
        Object[] fmtArgs = new Object[1];
        String src = info.getText(ClientState.getLanguage().getCode(), 7);
        int code = info.getLanguageCode();
        switch (code == -1 ? Language.fromName(src) : Language.fromCode(code)) {
        case English:
            src = context.getString(R.string.language_english);
            break;
        case German:
            src = context.getString(R.string.language_german);
            break;
        case French:
            src = context.getString(R.string.language_french);
            break;
        case Spanish:
            src = context.getString(R.string.language_spanish);
            break;
        case Russian:
            src = context.getString(R.string.language_russian);
            break;
        default:
            break;
        }
        fmtArgs[0] = src;
        return context.getString(fmtid, fmtArgs);
    }

    public static String stripAccents(String text) {
        StringBuffer changeText = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) != '\u0301') {
                changeText.append(text.charAt(i));
            }
        }
        return changeText.toString();
    }

    /**
     * Request 151 resets WindowRegister only when the "ui" extra is false, then shows a dialog.
     * Requests 251 and 351 both register the returned serial with the engine for the returned
     * type; only 251 also records the activation time and shows the thank-you toast. The serial is
     * saved and an IRegisterSucces activity notified only on successful registration. data must be
     * non-null for these codes.
     */
    public static void handleRegistrationResult(Activity activity, int requestCode, Intent data) {
        switch (requestCode) {
            case 151:
                if (!data.getBooleanExtra("ui", true))
                    WindowRegister.reset();
                DialogUtils.show(activity);
                break;

            case 251:
                // fall through
            case 351:
                Launcher launcher = ((EvriVoApplication) activity.getApplication()).launcherFor(activity);
                String serialNumber = data.getStringExtra("sn");
                int type = data.getIntExtra("type", 0);
                DictionaryLoader dictionaryLoader = launcher.getDictionaryLoader();
                if (dictionaryLoader != null && dictionaryLoader.getEngine(type).registerSerialNumber(serialNumber, "A1")) {
                    RegistrationHandler.getInstance(activity.getApplicationContext()).setRegistered(true);
                    if (requestCode == 251) {
                        Helper.saveLastActivation(activity, System.currentTimeMillis());
                        Utils.showMessageWithIcon(activity, activity.getString(R.string.registgration_thanks), R.drawable.appicon);
                    }
                    Helper.saveSerial(activity, serialNumber);
                    if (activity instanceof IRegisterSucces) {
                        IRegisterSucces registerSucces = (IRegisterSucces) activity;
                        registerSucces.onRegisterSuccess();
                    }
                }
                break;
        }
    }

    /**
     * Type 101 passes the WordItem itself, while openWordSearch uses type 100 with raw text, a
     * dictionary id and wordId -1. Both use request code 201 with CLEAR_TOP, which closes any
     * activities above an existing TranslateActivity in the task.
     */
    public static void openTranslation(Activity activity, WordItem word) {
        Intent intent = new Intent(activity, TranslateActivity.class);
        intent.putExtra("type", 101);
        intent.putExtra("item", word);
        intent.putExtra("fuzzy", activity instanceof FuzzySearch);
        // The chosen word is stored in ClientState before the launch.
        ClientState.setCurrentWord(word);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 201);
    }

    public static void openWordSearch(Activity activity, String text, int dictId) {
        Intent intent = new Intent(activity, TranslateActivity.class);
        intent.putExtra("type", 100);
        intent.putExtra("word", text);
        intent.putExtra("dictId", dictId);
        intent.putExtra("wordId", -1);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        activity.startActivityForResult(intent, 201);
    }

    /**
     * Both message helpers inflate R.layout.mytoast and show it through this short custom-view
     * toast; showMessageWithIcon also sets the icon image.
     */
    private static void showToast(Context context, View view) {
        final Toast toast = new Toast(context);
        toast.setView(view);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    public static void showMessage(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mytoast, null);
        ((TextView)view.findViewById(R.id.toast_text)).setText(message);
        showToast(context, view);
    }

    public static void showMessageWithIcon(Context context, String message, int resId) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.mytoast, null);
        ((TextView)view.findViewById(R.id.toast_text)).setText(message);
        ((ImageView)view.findViewById(R.id.toast_icon)).setImageResource(resId);
        showToast(context, view);
    }

    /**
     * True only when both resources parse as false; Boolean.parseBoolean treats anything but a
     * case-insensitive "true" as false.
     */
    public static boolean isFullVersion(Context context) {
        boolean isOriginal = !getBooleanResource(context, R.string.is_original);
        boolean isPremium = !getBooleanResource(context, R.string.is_premium);
        return isOriginal && isPremium;
    }

    public static boolean getBooleanResource(Context context, int id) {
        return Boolean.parseBoolean(context.getString(id));
    }

    /**
     * Returns false for null arguments, for an item with neither an index nor a morphology state,
     * and for a free-text item without a word. For one specific base name, it also returns false
     * for a free-text item that was not found. Otherwise the item is unique when the dictionary
     * reports at most one index for the same word, so zero also counts.
     */
    public static boolean isUniqueMatch(Context context, WordItem wordItem, Dictionary dictionary) {
        if ((context == null) || (wordItem == null) || (dictionary == null)) {
            return false;
        }
        // a lookup that found neither an entry nor word forms matches nothing
        if (wordItem.getIndex() == -1 && wordItem.getMorphoState() == null) {
            return false;
        }

        boolean consultingBase = context.getString(R.string.base_name).equals("Merriam-Webster");
        int dictId = wordItem.getDictId();
        if (dictId == -1) {
            if (wordItem.getWord() == null) {
                return false;
            }
            if (consultingBase) {
                if (!wordItem.isFound()) {
                    return false;
                }
            }
        }
        List<Integer> indices = dictionary.findSameWordIndices(wordItem);
        return indices.size() <= 1;
    }

    /**
     * Overrides the default only for three base names: one maps to Italian and one to German. The
     * third maps to Spanish or French depending on the first base file name, and an unlisted file
     * name falls through to defaultIndex.
     */
    public static int getLanguageIdForBase(Context context, int defaultIndex) {
        String base_name = context.getString(R.string.base_name);
        if (base_name.equals("Mondadori")) {
            return Language.Italian.getCode();
        } else if (base_name.equals("Berlitz")) {
            String base_low_id = context.getString(R.string.first_base_filename);
            if (base_low_id.equals("0332") || base_low_id.equals("0336")
                    || base_low_id.equals("0330")|| base_low_id.equals("0334")) {
                return Language.Spanish.getCode();
            } else {
                if (base_low_id.equals("032C") || base_low_id.equals("032E") || base_low_id.equals("0338") || base_low_id.equals("02E7")) {
                    return Language.French.getCode();
                }
            }
        } else if (base_name.equals("Langenscheidt")) {
            return Language.German.getCode();
        }
        return defaultIndex;
    }

    /**
     * Packs the low byte of each of the first four characters big-endian, so "ABCD" gives
     * 0x41424344. A shorter string throws StringIndexOutOfBoundsException.
     */
    public static int fourCharsToInt(String str) {
        return ((str.charAt(0) & 0xFF) << 24) + ((str.charAt(1) & 0xFF) << 16) + ((str.charAt(2) & 0xFF) << 8) + ((str.charAt(3) & 0xFF));
    }

    /**
     * Loaded from assets on the first call and reused afterwards.
     */
    public static Typeface getFont(Context context) {
        if (font == null) {
            font = Typeface.createFromAsset(context.getAssets(), "fonts/DejaVuSans.ttf");
        }
        return font;
    }
}
