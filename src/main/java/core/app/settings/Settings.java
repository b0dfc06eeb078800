/*
 * Holds the app's display and hands-free reading preferences in one shared instance. init loads it
 * once from the private "cf" SharedPreferences file, and getInstance returns null until init has
 * run. Most setters change only the in-memory value, so saveSettings must be called to persist
 * them; setCategoryName, saveCategories, setClientId and regenerateClientId write their key at
 * once. Stored codes are turned into derived values here: a theme style, a font-size percent band,
 * label strings, and delays or durations for the reading and animation speeds.
 */
package core.app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.andatsoft.app.yougif.R;

import core.app.helper.FontManager;
import core.app.screen.BaseActivity;
import core.app.util.CoreUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class Settings {

    private int viewType 		= 0;
    private int sortType 		= 0;
    private int fontType 		= FontManager.FONT_DEFAULT;
    private float fontSize;
    private int readingSpeed    = 2;//1: slow, 2: normal, 3: fast
    private int animSpeed       = 2;//1 - slow, 2: normal, 3 - fast
    private int theme           = 0;
    /**
     * loadPreferences reads "client_id" with a null default, so this initial value is replaced on
     * every init.
     */
    private String clientId     = Build.SERIAL;
    private String categoryName;

    private static Settings instance;

    private Settings(){

    }

    /**
     * Returns null until init has been called once.
     */
    public static Settings getInstance(){
        return instance;
    }

    /**
     * Only the first call creates and loads the instance; later calls, even with another context,
     * leave the loaded values untouched.
     */
    public static void init(Context context){
        if(instance == null){
            instance = new Settings();
            instance.loadPreferences(context);
        }
    }

    private void loadPreferences(Context context){
        // These key names must match those written by saveSettings, setCategoryName and
        // setClientId, or saved values would not be read back.
        SharedPreferences sharedPrefs = context.getSharedPreferences("cf", Context.MODE_PRIVATE);
        this.viewType = sharedPrefs.getInt("vtype", 0);
        this.sortType = sharedPrefs.getInt("stype", 0);
        this.fontType = sharedPrefs.getInt("font_type", FontManager.FONT_DEFAULT);
        this.fontSize = sharedPrefs.getFloat("font_size", 1f);

        this.theme =  sharedPrefs.getInt("cur_theme", 0);
        this.readingSpeed = sharedPrefs.getInt("hf_reading_speed", 2);
        this.animSpeed =  sharedPrefs.getInt("hf_anim_speed", 2);

        this.categoryName = sharedPrefs.getString("cat_name", null);

        //CLIENT ID
        this.clientId = sharedPrefs.getString("client_id", null);
    }

    /**
     * Theme 0 selects the light styles and 1 the dark ones, with isPopup choosing the translucent
     * variant; any other theme code keeps the default light non-popup style.
     */
    public int getThemeRes(Context context, boolean isPopup){

        int resId = R.style.NewsAppThemeLight;


        switch (this.theme){
            case 0: //Light
                resId = isPopup ? R.style.NewsAppThemeLight_Trans : R.style.NewsAppThemeLight;
                break;
            case 1://Dark
                resId = isPopup ? R.style.NewsAppThemeDark_Trans : R.style.NewsAppThemeDark;
                break;
        }

        return resId;
    }

    public void setFontSize(float fontSize){
        this.fontSize = fontSize;
    }

    public void setViewType(int viewType){
        this.viewType = viewType;
    }

    /**
     * Maps a 0-100 slider percent onto one of five scale factors in quarter bands, e.g. 60 falls
     * in the 50-74 band and gives 1f, 100 or more gives 1.5f and negatives give 0.75f. The result
     * goes to the shared instance in memory only; getFontSizePercent maps it back.
     */
    public void setFontSizeFromPercent(int fontSizePercent, BaseActivity activity){
        float percentSize = 1f;

        if(fontSizePercent < 25){
            percentSize = 0.75f;
        }  else if(fontSizePercent < 50){
            percentSize = 0.9f;
        } else if(fontSizePercent < 75){
            percentSize = 1f;
        } else if(fontSizePercent < 100){
            percentSize = 1.25f;
        } else {
            percentSize = 1.5f;
        }

        Settings.getInstance().setFontSize(percentSize);
    }

    public void setCategoryName(Context context, String categoryName){
        this.categoryName = categoryName;

        SharedPreferences sharedPrefs = context.getSharedPreferences("cf", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString("cat_name", this.categoryName);
        edit.apply();
    }

    /**
     * Joins the list with commas and stores it as the category name, e.g. ["news", "tech"] becomes
     * "news,tech"; a null or empty list stores an empty string. getCategoryList splits it back.
     */
    public void saveCategories(Context context, List<String> newCats){
        StringBuilder sb = new StringBuilder();

        if(CoreUtils.isNotEmpty(newCats)){
            for (String s : newCats){
                sb.append(s);
                sb.append(",");
            }

            // Drops the comma appended after the last item.
            if(sb.length() > 1){
                sb.deleteCharAt(sb.length() - 1);
            }
        }

        setCategoryName(context, sb.toString());
    }

    public int getViewType(){
        return this.viewType;
    }

    public void setFontType(int fontType){
        this.fontType = fontType;
    }

    /**
     * Persists every preference except the client id, which only setClientId writes.
     */
    public void saveSettings(Context context){
        SharedPreferences sharedPrefs = context.getSharedPreferences("cf",Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefs.edit();

        edit.putInt("vtype", viewType);
        edit.putInt("stype", sortType);
        edit.putFloat("font_size", fontSize);
        edit.putInt("font_type", fontType);

        edit.putInt("cur_theme" , this.theme);
        edit.putInt("hf_reading_speed" , this.readingSpeed);
        edit.putInt("hf_anim_speed" , this.animSpeed);

        edit.putString("cat_name", this.categoryName);

        edit.apply();
    }

    public void setClientId(Context context, String clientId){
        this.clientId = clientId;

        SharedPreferences sharedPrefs = context.getSharedPreferences("cf", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sharedPrefs.edit();
        edit.putString("client_id", this.clientId);
        edit.apply();
    }

    public int getFontType(){
        return this.fontType;
    }

    /**
     * Returns null when the context is null or the stored speed is outside 1 to 3.
     */
    public String getReadingSpeedLabel(Context context){
        if(context == null){
            return null;
        }

        int res = 0;
        switch (this.readingSpeed){
            case 1:
                res = R.string.hand_free_mode_slow;
                break;
            case 2:
                res = R.string.hand_free_mode_normal;
                break;
            case 3:
                res = R.string.hand_free_mode_fast;
                break;
        }

        return res != 0 ? context.getString(res) : null;
    }

    public void applyFontType(int fontType){
        setFontType(fontType);
    }

    public float getFontSize(){
        return this.fontSize;
    }

    public String getAnimSpeedLabel(Context context){
        if(context == null){
            return null;
        }

        int res = 0;
        switch (this.animSpeed){
            case 1:
                res = R.string.hand_free_anim_slow;
                break;
            case 2:
                res = R.string.hand_free_anim_normal;
                break;
            case 3:
                res = R.string.hand_free_anim_fast;
                break;
        }

        return res != 0 ? context.getString(res) : null;
    }

    public void setTheme(int theme){
        this.theme = theme;
    }

    /**
     * Inverse of setFontSizeFromPercent, returning the lower bound of each band, e.g. 1.25f gives
     * 75. Exact float equality works because stored sizes come from the same literals; any other
     * size gives 50.
     */
    public int getFontSizePercent(){
        if(this.fontSize == 0.75f){
            return 0;
        }

        if(this.fontSize == 0.9f){
            return 25;
        }

        if(this.fontSize == 1f){
            return 50;
        }

        if(this.fontSize == 1.25f){
            return 75;
        }

        if(this.fontSize == 1.5f){
            return 100;
        }

        return 50;
    }

    /**
     * Builds a 32-character hex id from a random UUID with its four dashes removed, and persists
     * it through setClientId.
     */
    public void regenerateClientId(Context context){
        this.clientId = UUID.randomUUID().toString().replace("-", "");
        setClientId(context, this.clientId);
    }

    /**
     * A quarter of the base delay, truncated to int, e.g. 2500 at normal speed.
     */
    public int getQuarterDelay(){
        return (int)(getBaseDelay() * 0.25f);
    }

    /**
     * Normal speed gives 7500; getDelayForSpeedThreeQuarters returns the same value.
     */
    public int getThreeQuarterDelay(){
        return (int)(getBaseDelay() * 0.75f);
    }

    public int getDelayForSpeedThreeQuarters(){
        return (int)(getBaseDelay() * 0.75f);
    }

    /**
     * Slower reading waits longer: 12500 for speed 1, 10000 for 2 and 7500 for 3, with any unknown
     * speed falling back to the normal 10000.
     */
    public int getBaseDelay(){
        switch (this.readingSpeed){
            case 1: return 12500;
            case 2: return 10000;
            case 3: return 7500;
            default:return 10000;
        }
    }

    /**
     * Slower animation codes give longer durations; unknown codes use the normal 750.
     */
    public int getAnimDuration(){
        switch (this.animSpeed){
            case 1: return 1012;
            case 2: return 750;
            case 3: return 487;
            default:return 750;
        }
    }

    /**
     * Steps 1 to 2 to 3 and back to 1. An out-of-range value is pulled into range, e.g. 0 becomes
     * 1 and 5 becomes 3. The change stays in memory until saveSettings.
     */
    public void cycleReadingSpeed(){
        this.readingSpeed = this.readingSpeed % 3 + 1;
    }

    public void cycleAnimSpeed(){
        this.animSpeed = this.animSpeed % 3 + 1;
    }

    public int getTheme(){
        return this.theme;
    }

    /**
     * Flips 0 and 1; any other code maps to its parity, e.g. 2 gives 1.
     */
    public int getOppositeTheme(){
        return (this.theme + 1)%2;
    }

    public String getClientId(){return this.clientId;}

    /**
     * Splits the stored comma list and trims each entry, e.g. "a, b" gives [a, b]. String.split
     * drops trailing empty entries, so "a,b," also gives [a, b]. Returns null when no name is
     * stored or it is empty.
     */
    public List<String> getCategoryList(){
        if(this.categoryName != null && this.categoryName.length() >= 1){
            List<String> cats = new ArrayList<>();

            String[] splits = this.categoryName.split(",");
            if(splits.length > 0){
                for (String s : splits){
                    if(s != null)
                        cats.add(s.trim());
                }
            }
            return cats;
        }

        return null;
    }
}
