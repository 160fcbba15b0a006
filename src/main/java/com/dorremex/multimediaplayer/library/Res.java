package com.dorremex.multimediaplayer.library;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.format.Formatter;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.dorremex.multimediaplayer.ActivityMain;
import com.dorremex.multimediaplayer.R;
import com.dorremex.multimediaplayer.objects.ObjectAppInfo;
import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class Res {

    private static final String LOGGER_TAG = "LOGGER_TAG";

    private static final String LANGUAGE_EN = "en";
    private static final String LANGUAGE_RO = "ro";

    public static final String ENCODING_UTF_8 = "UTF-8";

    public static final String TEXT_EMPTY = "";
    public static final String TEXT_NEW_LINE = "\n";
    private static final String STRING_2_DIGITS = "%02d";
    public static final String CHAR_DOT = ".";
    public static final String CHAR_SLASH = "/";
    public static final int VALUE_NOT_SELECTED = -1;
    public static final int VALUE_DEFAULT = 0;

    public static final String INTENT_ARG_VALUE = "intent_arg_value";
    public static final String INTENT_ARG_PATH = "intent_arg_path";
    public static final String INTENT_ARG_TYPE = "intent_arg_type";
    public static final String INTENT_ARG_INTENT = "intent_arg_intent";

    /**
     * Only these six values are recognised by getFont.
     */
    public static final int FONT_PRIMARY_REGULAR = 10;
    public static final int FONT_PRIMARY_REGULAR_ITALIC = 11;
    public static final int FONT_PRIMARY_BOLD = 20;
    public static final int FONT_PRIMARY_BOLD_ITALIC = 22;
    public static final int FONT_PRIMARY_LIGHT = 30;
    public static final int FONT_PRIMARY_LIGHT_ITALIC = 31;

    /**
     * This is a method used to return the current app language. It supports: english & romanian.
     * @return language string
     */
    public static String getLanguage() {
        // Any default language other than English or Romanian falls back to "en", so callers only
        // ever see these two codes.
        String lang = Locale.getDefault().getLanguage().toLowerCase(Locale.US);
        if (!lang.equals(LANGUAGE_EN) && !lang.equals(LANGUAGE_RO))  lang = LANGUAGE_EN;
        return lang;
    }

    /**
     * This is a method used for where DateTime is required throughout the application.
     * @return current date time
     */
    public static String getDate() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so 1 is added to give 01 to 12. The result has the same
        // "yyyy-MM-dd HH:mm:ss" shape as formatDateSimple.
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DAY_OF_MONTH);

        int hrs = cal.get(Calendar.HOUR_OF_DAY);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);

        return year + "-" + Res.format2Digits(month) + "-" + Res.format2Digits(day) + " " + Res.format2Digits(hrs) + ":" + Res.format2Digits(min) + ":" + Res.format2Digits(sec);
    }

    /**
     * This is a method used to animate the transition between scenes
     * @param act current Activity
     * @param activity Activity to be opened
     */
    public static void startActivityAnim(Activity act, Class<?> activity) {
        act.startActivity(new Intent(act, activity));
        // overridePendingTransition only applies when called right after startActivity.
        act.overridePendingTransition(R.anim.slide_to_right, R.anim.slide_to_left);
    }

    /**
     * This is a method used to animate the transition between scenes, overloaded for cases where intents are required for intercommunication between activities
     * @param act current Activity
     * @param activity Activity to be opened
     * @param arg int argument to be sent as extra
     */
    public static void startActivityAnim(Activity act, Class<?> activity, int arg) {
        Intent intent = new Intent(act, activity);
        intent.putExtra(INTENT_ARG_VALUE, arg); // value argument
        act.startActivity(intent);
        act.overridePendingTransition(R.anim.slide_to_right, R.anim.slide_to_left);
    }

    /**
     * This is a method used to animate the exit between scenes, returning to the MainActivity.
     * @param act current Activity
     * @param value int argument to be sent as extra
     */
    public static void endActivityAnim(Activity act, Intent intent, int value) {

        if (intent==null) {
            intent = new Intent();
        }
        intent.putExtra(Res.INTENT_ARG_VALUE, value);
        intent.setClass(act, ActivityMain.class);
        // CLEAR_TOP brings an existing ActivityMain to the front and removes the activities above
        // it, so the value extra reaches that instance instead of stacking a second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        act.startActivity(intent);

        // The current activity finishes after the start call, and overridePendingTransition inside
        // endActivityAnimRaw has to follow finish directly to replace the default exit animation.
        endActivityAnimRaw(act);
    }

    /**
     * This is a method used to animate the exit between scenes, returning to the MainActivity. Simple version, just calls .finish() and overrides animation.
     * @param act current Activity
     */
    public static void endActivityAnimRaw(Activity act) {
        act.finish();
        act.overridePendingTransition(R.anim.slide_left, R.anim.slide_right);
    }

    /**
     * This is a method used to modify the dialog params to have a custom animation.
     * @param dialog dialog to be applied
     */
    public static void setDialogParams(Dialog dialog) {
        if (dialog.getWindow() != null) {
            WindowManager.LayoutParams wlmp = dialog.getWindow().getAttributes();
            if (wlmp != null) {
                wlmp.windowAnimations = R.style.DialogAnimation;
                // Changing the returned attributes alone is not enough; setAttributes is needed to
                // apply the animation style to the window.
                dialog.getWindow().setAttributes(wlmp);
            }
        }
    }

    /**
     * This is a method used to set the toolbar parameters for the flow scene.
     * @param act current activity
     * @param layout current layout file
     * @param titleID toolbar title id
     * @param result temp activity result
     */
    public static Toolbar setActivityHeader(final AppCompatActivity act, int layout, int titleID, final int result) {
        // set layout & toolbar params
        goFullscreen(act);

        // goFullscreen runs first because requestWindowFeature only takes effect before
        // setContentView; moving it after this call makes the window feature request fail.
        act.setContentView(layout);
        Toolbar toolbar = (Toolbar) act.findViewById(R.id.toolbar);
        act.setSupportActionBar(toolbar);

        // getSupportActionBar is non-null here only because setSupportActionBar was given the
        // toolbar. The layout must therefore contain a view with id toolbar.
        act.getSupportActionBar().setDisplayShowHomeEnabled(true);
        act.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        act.getSupportActionBar().setTitle(titleID);

        // set what happens when the user clicks on the custom toolbar home button
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The home button returns to ActivityMain carrying result as the value extra.
                endActivityAnim(act, null, result);
            }
        });

        return toolbar;
    }

    /**
     * This is a method called to format an int to a clean 2 digit number.
     * @param i int to be formatted, collected from calendar
     * @return formatted string
     */
    public static String format2Digits(int i) {
        // Pads to at least two digits with Locale.US digits. For example, 7 gives "07", 123 keeps
        // "123", and -1 gives "-1".
        return String.format(Locale.US, STRING_2_DIGITS, i);
    }

    /**
     * This is a method called to format a long timestamp to a simple human readable date time formatted string.
     * @param dateLong long date to be formatted
     * @return formatted string
     */
    public static String formatDateSimple(long dateLong) {
        // A new SimpleDateFormat is built per call, so no instance is shared between threads. It
        // uses the default locale and time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // format accepts the Long as a Number holding epoch milliseconds.
        return sdf.format(dateLong);
    }

    /**
     * This is an overloaded method. This method is used to replace more than 1 arguments in a string.
     * @param raw string to be appended
     * @param args array of arguments to be appended
     * @return string with appended arguments
     */
    public static String replaceArg(String raw, String[] args) {
        int i = 0;
        String replaceArg = "!s";
        while (raw.contains(replaceArg)) {
            // Each "!s" marker takes the next entry of args, so args must hold at least as many
            // entries as there are markers. An argument that itself contains "!s" is matched again
            // on the next pass and uses up a further entry. replaceFirst treats the argument as a
            // regex replacement, so "$" and "\" in it have special meaning.
            raw = raw.replaceFirst(replaceArg, args[i]);
            i++;
        }
        return raw;
    }

    /**
     * This is a method used to replace 1 argument in a string.
     * @param ctx application context
     * @param rawID id of string resource
     * @param repl argument
     * @return string with replaced argument
     */
    public static String replaceArg(Context ctx, int rawID, String repl) {
        String replaceArg = "!s";
        String raw = ctx.getResources().getString(rawID);
        // replaceFirst treats repl as a regex replacement, so "$" and "\" in it have special
        // meaning. Only the first "!s" is replaced and any later ones stay as they are.
        return raw.replaceFirst(replaceArg, repl);
    }

    /**
     * This is a method used to replace 1 argument in a string.
     * @param raw string with argument to be replaced
     * @param repl argument
     * @return string with replaced argument
     */
    public static String replaceArg(String raw, String repl) {
        String replaceArg = "!s";
        // Only the first "!s" is replaced. "$" and "\" in repl are read as regex replacement
        // syntax.
        return raw.replaceFirst(replaceArg, repl);
    }

    /**
     * This is a method used to replace 1 argument in a string.
     * @param raw string with argument to be replaced
     * @param repl argument
     * @return string with replaced argument
     */
    public static String replaceArg(String raw, int repl) {
        String replaceArg = "!s";
        return raw.replaceFirst(replaceArg, String.valueOf(repl));
    }

    /**
     * This is a method used to fetch a new typeface object by its code. The fonts are located in ../app/src/main/assets/. Currently using Roboto font family.
     * @param act current Activity
     * @param code int, font code
     * @return Typeface object or null
     */
    public static Typeface getFont(Context act, int code) {
        String font = null;
        switch (code) {
            case Res.FONT_PRIMARY_REGULAR:        font = "regular";     break;
            case Res.FONT_PRIMARY_REGULAR_ITALIC: font = "regular_italic";    break;
            case Res.FONT_PRIMARY_BOLD:           font = "bold";        break;
            case Res.FONT_PRIMARY_BOLD_ITALIC:    font = "bold_italic"; break;
            case Res.FONT_PRIMARY_LIGHT:          font = "light";       break;
            case Res.FONT_PRIMARY_LIGHT_ITALIC:   font = "light_italic";      break;
        }
        // Codes other than the six FONT_PRIMARY_* constants return null instead of a typeface.
        if (font == null) {
            return null;
        }
        // The asset name is built from the code. For example, FONT_PRIMARY_REGULAR_ITALIC loads
        // "font_roboto_regular_italic.otf".
        return Typeface.createFromAsset(act.getAssets(), "font_roboto_" + font + ".otf");
    }

    /**
     * This is a method that prepares the RecyclerView with the required options.
     * @param recyclerView Object to be modified
     */
    public static void setRecyclerViewOpts(RecyclerView recyclerView) {
        // Keeps up to 5 off-screen item views ready for reuse without rebinding.
        recyclerView.setItemViewCacheSize(5);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
        // Fixed size tells the RecyclerView that adapter changes do not alter its own dimensions,
        // so it can skip relayout of itself.
        recyclerView.setHasFixedSize(true);
    }

    public static Dialog getDialogSettingsOptions(Context ctx) {
        // Uses the platform Holo minimum-width dialog theme.
        Dialog dialog = new Dialog(ctx, android.R.style.Theme_Holo_Dialog_NoActionBar_MinWidth);
        // The animation style is applied before the content is set.
        setDialogParams(dialog);
        dialog.setContentView(R.layout.dialog_settings_options);
        return dialog;
    }

    /**
     * This is a method used to delay an operation for ~ x mills. Used for cases where user has to view a change on the views.
     * @param run process to be run, will run in UI thread
     * @param milliSecs integer btw when the process must be run
     */
    public static void delayExec(Runnable run, long milliSecs) {
        // The Handler binds to the Looper of the calling thread, so this must be called from a
        // thread with a Looper, and run executes on that same thread. It runs on the UI thread
        // only when called from there.
        Handler handler = new Handler();
        handler.postDelayed(run, milliSecs);
    }

    /**
     * This is a method used to delay an operation for ~ 1500 mills. Used for cases where user has to view a change on the views.
     * @param run process to be run, will run in UI thread
     */
    public static void delayExec(Runnable run) {
        delayExec(run, 1500);
    }

    /**
     * This is a method used to dismiss a dialog.
     * @param dialog dialog to be dismiss
     */
    public static void delayDialogDismiss(final Dialog dialog) {
        // Same Looper rule as delayExec: the dismiss runs about 200 ms later on the calling
        // thread, and a null dialog is ignored.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (dialog != null) dialog.dismiss();
            }
        };
        handler.postDelayed(r, 200);
    }


    /**
     * This is a method used to set a font typeface for a textview
     * @param _tf typeface object
     * @param objs objects to be modified
     */
    public static void fontSetTv(Typeface _tf, TextView... objs) {
        for (TextView obj : objs) obj.setTypeface(_tf);
    }

    /**
     * This is a method used to set a font typeface for a button
     * @param _tf typeface object
     * @param objs objects to be modified
     */
    public static void fontSetBtn(Typeface _tf, Button... objs) {
        for (Button obj : objs) obj.setTypeface(_tf);
    }

    /**
     * This is method used to modify the Activity view params.
     * @param act Activity to be updated
     */
    public static void goFullscreen(Activity act) {
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Must happen before the activity's setContentView.
        act.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * This is method used to hide the virtual keyboard
     * @param act Activity to be updated
     */
    public static void hideSoftKeyboard(Activity act) {
        // With no focused view there is no window token to pass, so nothing is done.
        if (act.getCurrentFocus() != null) {
            InputMethodManager imm = (InputMethodManager) act.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(act.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * Hours are shown only when non-zero and are not wrapped at 24. For example, 3,725,000 ms
     * gives "01:02:05" and 125,000 ms gives "02:05". The int parameter caps input at about 24.8
     * days.
     */
    public static String getDurationFormatted(int durationMillis) {
        String pattern = "%02d:%02d";
        long hours = TimeUnit.MILLISECONDS.toHours(durationMillis);
        long min = TimeUnit.MILLISECONDS.toMinutes(durationMillis) % 60;
        long sec = TimeUnit.MILLISECONDS.toSeconds(durationMillis) % 60;
        if (hours > 0) {
            pattern += ":%02d";
            return String.format(Locale.US, pattern, hours, min, sec);
        } else {
            return String.format(Locale.US, pattern, min, sec);
        }
    }

    /**
     * This function is responsible to generate a random int. The base value used is the current seconds given from date.
     * @return random int
     */
    public static int randomizeFromTime() {
        // Epoch seconds modulo Integer.MAX_VALUE keep the cast within int range and non-negative.
        // For example, 1,700,000,000 seconds is below 2,147,483,647 and passes through unchanged.
        return (int) ((new Date().getTime() / 1000) % Integer.MAX_VALUE);
    }

    /**
     * This is method used to fetch the preferences file for a specific tag. Used by the String, Int, Bool, Long getters and setters.
     * @param ctx Application context
     * @param tag string tag (column)
     * @return SharedPreferences object
     */
    private static SharedPreferences getSharedPrefs(Context ctx, String tag) {
        // Each tag gets its own preferences file named after the tag, and the value is stored
        // under that same tag as key. The getters and setters below therefore stay consistent only
        // while they all go through this method.
        return ctx.getSharedPreferences(tag, Context.MODE_PRIVATE);
    }

    /**
     * This is a method used to fetch an existing integer shared pref.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param defaultValue default value for not identified tag
     * @return fetched int value
     */
    public static int getPrefsInt(Context ctx, String tag, int defaultValue) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        return settings.getInt(tag, defaultValue);
    }

    /**
     * This is a method used to fetch an existing bool shared pref.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param defaultValue default value for not identified tag
     * @return fetched bool value
     */
    public static boolean getPrefsBoolean(Context ctx, String tag, boolean defaultValue) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        return settings.getBoolean(tag, defaultValue);
    }

    /**
     * This is a method used to fetch an existing string shared pref.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param defaultValue default value for not identified tag
     * @return fetched string value
     */
    public static String getPrefsString(Context ctx, String tag, String defaultValue) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        return settings.getString(tag, defaultValue);
    }

    /**
     * This is a method used to fetch an existing long pref.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param defaultValue default value for not identified tag
     * @return fetched long value
     */
    public static long getPrefsLong(Context ctx, String tag, long defaultValue) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        return settings.getLong(tag, defaultValue);
    }

    /**
     * This is a method used to set a new string pref or modify an existing one.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param data new string value
     */
    public static void setPrefsString(Context ctx, String tag, String data) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(tag, data);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after this call already sees the new value.
        editor.apply();
    }

    /**
     * This is a method used to set a new bool pref or modify an existing one.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param data new bool value
     */
    public static void setPrefsBoolean(Context ctx, String tag, boolean data) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(tag, data);
        editor.apply();
    }

    /**
     * This is a method used to set a new int pref or modify an existing one.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param data new int value
     */
    public static void setPrefsInt(Context ctx, String tag, int data) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(tag, data);
        editor.apply();
    }

    /**
     * This is a method used to set a new long pref or modify an existing one.
     * @param ctx Application context
     * @param tag string tag (column)
     * @param data new long value
     */
    public static void setPrefsLong(Context ctx, String tag, long data) {
        SharedPreferences settings = getSharedPrefs(ctx, tag);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(tag, data);
        editor.apply();
    }

    /**
     * This is a method used to start a link using default browsers.
     * @param act Activity
     * @param link String, website link
     */
    public static void startURL(Activity act, String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Uri.parse does not validate the link; an unhandled link fails at startActivity.
        intent.setData(Uri.parse(link));
        act.startActivity(intent);
    }

    /**
     * This is a method used to set visibility of the objects passed in args. The view will either become gone or visible.
     * @param visibility int of visibility. Example View.GONE.
     * @param objs array/collection of objects
     */
    public static void setObjVisibility(int visibility, View... objs) {
        for (View obj : objs) obj.setVisibility(visibility);
    }

    /**
     * This is a method used to retrieve the registered account authenticated to the device.
     * Returns the first account whose name is an email address.
     * @param ctx application context
     * @return String stored account email
     */
    public static String getDeviceEmailAccount(Context ctx) {
        String accountEmail = Res.TEXT_EMPTY;
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        try {
            // Without the accounts permission, getAccounts throws SecurityException and the method
            // returns the empty string. It also returns the empty string when no account name
            // matches the email pattern.
            Account[] accounts = AccountManager.get(ctx).getAccounts();
            for (Account account : accounts) {
                // The first matching account wins, in the order AccountManager returns them.
                if (emailPattern.matcher(account.name).matches()) {
                    accountEmail = account.name;
                    break;
                }
            }
        } catch (SecurityException ignored) {}
        return accountEmail;
    }

    /**
     * This is a method used to fetch app info.
     * @param ctx Activity context
     * @return ObjectAppInfo object
     */
    public static ObjectAppInfo getAppInfo(Context ctx) {
        ObjectAppInfo appInfo = new ObjectAppInfo();
        try {
            // On a missing package or a null package manager, the returned object keeps its
            // default version fields.
            if (ctx.getPackageManager() != null) {
                PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                appInfo.setVersionName(pInfo.versionName);
                appInfo.setVersionCode(pInfo.versionCode);
            }
        } catch (PackageManager.NameNotFoundException e) {
            Res.logger("package name ex " + e.toString());
        } catch (NullPointerException e) {
            Res.logger("package null ex " + e.toString());
        }
        return appInfo;
    }

    /**
     * This is a method used to generate a random number between 0 - arg.
     * @param arg number up to which should be random number
     * @return int generated rand value
     */
    public static int randomizeInt(int arg) {
        Random r = new Random();
        // arg must be positive, otherwise nextInt throws IllegalArgumentException. The result
        // ranges from 0 to arg - 1.
        return r.nextInt(arg);
    }

    /**
     * This is a method used to check if the string is empty.
     * @param string String to be checked
     * @return bool empty or not
     */
    public static boolean isEmpty(String string) {
        // Whitespace-only text counts as empty. A null string throws NullPointerException.
        return string.trim().length() == 0;
    }

    /**
     * This is a method used to fetch the string from an EditText view.
     * @param edit EditText object
     * @return string of the current text in the box or empty string
     */
    public static String getTextET(EditText edit) {
        // The returned text is trimmed, so leading and trailing spaces never reach callers.
        String result = edit.getText().toString().trim();
        if (result.length() <= 0) result = Res.TEXT_EMPTY;
        return result;
    }

    /**
     * Method to fetch a RadioButton object. It must be inserted in a LinearLayout
     * @param act Activity context
     * @param resId resource id of the text
     * @param selected if it's selected or not
     * @param id new id of the object
     * @param typeface font object
     * @return RadioButton object
     */
    public static RadioButton getRadioButton(Context act, int resId, boolean selected, int id, Typeface typeface) {
        RadioButton rb = new RadioButton(act);
        rb.setId(id);
        rb.setText(act.getResources().getString(resId));
        rb.setTextColor(act.getResources().getColor(R.color.smoke));
        rb.setTypeface(typeface);
        // Padding is given in pixels, not dp, so its visual size depends on screen density.
        rb.setPadding(15, 15, 15, 15);
        rb.setChecked(selected);
        // MATCH_PARENT width with LinearLayout params means the parent must be a LinearLayout,
        // such as a RadioGroup.
        rb.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        return rb;
    }



    /**
     * This is a method used to read text from a raw file in resources.
     * @param ctx application context
     * @param rawID raw file id
     * @return String text result
     */
    public static String getTextFromRaw(Context ctx, int rawID) {
        InputStream inputStream = ctx.getResources().openRawResource(rawID);
        InputStreamReader inputreader = new InputStreamReader(inputStream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            // Every line, including the last, is followed by "\n", so original line endings are
            // normalised. Text is decoded with the platform default charset.
            while ((line = buffreader.readLine()) != null) {
                text.append(line);
                text.append(Res.TEXT_NEW_LINE);
            }
        } catch (IOException e) {
            // On a read error, the text read so far is returned.
            Res.logger("getTextFromRaw e " + e.toString());
        } finally {
            try {
                // Closing the BufferedReader also closes the wrapped reader and the raw resource
                // stream.
                buffreader.close();
            } catch (IOException e) {
                Res.logger("getTextFromRaw buffreader e " + e.toString());
            }
        }
        return text.toString();
    }


    /**
     * This is a method used to check whether the Google Plus application is installed or not on the device.
     * @param ctx current context
     * @return boolean
     */
    public static boolean isGooglePlusInstalled(Context ctx) {
        boolean found = false;
        try {
            if (ctx.getPackageManager() != null) {
                // getApplicationInfo throws NameNotFoundException when the package is absent,
                // which leaves found false. A null package manager also gives false.
                ctx.getPackageManager().getApplicationInfo("com.google.android.apps.plus", 0);
                found = true;
            }
        } catch (PackageManager.NameNotFoundException ex) {
            found = false;
        }
        return found;
    }

    /**
     * This is a method used to generate a link to the app inside the market.
     * @param ctx current context
     */
    public static String marketLink(Context ctx) {
        return "https://play.google.com/store/apps/details?id=" + ctx.getPackageName();
    }

    /**
     * This is a method used to open the application in the Play Store.
     * @param act current Activity
     */
    public static void openMarket(Activity act) {
        try {
            // Tries the market scheme first; the catch falls back to the web store link when no
            // installed app handles it.
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName())));
        } catch (ActivityNotFoundException anfe) {
            act.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink(act))));
        }
    }

    /**
     * This is a method used to return the default LayoutManager required by a RecyclerView.
     * @param ctx application ctx
     * @return object LinearLayoutManager
     */
    public static LinearLayoutManager getLLMVertical(Context ctx) {
        return new LinearLayoutManager(ctx, LinearLayoutManager.VERTICAL, false);
    }

    /**
     * This is a method used to load a thumbnail for a video. The thumbnail must already be in the cache directory
     * @param ctx application ctx
     * @param path thumbnail path
     * @param imageView thumbnail holder
     */
    public static void loadVideoThumb(Context ctx, String path, ImageView imageView) {
        // path is appended directly to THUMB_CACHE_DIRECTORY, so any separator between them must
        // come from one of the two values.
        Picasso.with(ctx)
            .load(new File(Constants.THUMB_CACHE_DIRECTORY + path))
            .into(imageView);
    }

    /**
     * This is a method used to load an audio thumbnail for an MP3 file.
     * @param ctx application ctx
     * @param path thumbnail path
     * @param imageView thumbnail holder
     */
    public static void loadAudioThumb(Context ctx, String path, ImageView imageView) {
        // The image is resized to 128 by 128 px; centerInside keeps the aspect ratio inside that
        // box. The placeholder shows while loading and the error drawable shows if loading fails.
        int size = Constants.IMG_SIZE_SMALL;
        Picasso.with(ctx)
            .load(path)
            .resize(size, size)
            .error(R.drawable.ic_media_audio)
            .placeholder(R.drawable.ic_media_audio_unselected)
            .centerInside()
            .into(imageView);
    }

    /**
     * This is a method used to format the file size.
     * @param ctx Activity context
     * @param size long of file size
     * @return String formatted
     */
    public static String formatSize(Context ctx, long size) {
        // Formatting follows the context's locale and the platform's unit rules.
        return Formatter.formatFileSize(ctx, size);
    }

    /**
     * This is a method used for debug logger messages. It currently prints nothing.
     * @param msg String message
     */
    public static void logger(String msg) {
    }

    /**
     * This is a method used to print a debug logger label.
     */
    public static void loggerBreak() {
        Res.logger("============================");
    }

}
