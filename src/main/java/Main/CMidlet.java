package Main;

import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.MainCanvas;

public class CMidlet extends MIDlet{

    private static CMidlet singleton = null;

    public static boolean upsellEnabled;

    public static String upsellUrl;

    public static String upsellEnabledProp = "";

    public static String appVersion;

    public static String appName;

    public static String moreGamesString;

    public static boolean logoEnabled;

    public static Vector locales = null;

    public Display display = null;

    private MainCanvas m_Screen;


    /**
     *
     * Default Constructor.
     *
     */
    public CMidlet() {
        singleton = this;
    }

    /**
     *
     * Get the current MIDlet application
     *
     * @return the running MIDlet
     */
    public static CMidlet getInstance() {
        return singleton;
    }

    public void destroyApp(boolean unconditional) throws MIDletStateChangeException {

        m_Screen.handleAction(3);

    }

    public void pauseApp() {

    }

    public void startApp() throws MIDletStateChangeException {

        // startApp also runs on every resume. Only the first call builds the canvas and reads the
        // descriptor properties; later calls just show the canvas again.
        if (m_Screen == null) {
            m_Screen = new MainCanvas(this);
            display = Display.getDisplay(this);

            display.setCurrent(m_Screen);

      if(getAppProperty("Glu-Logo-Enabled").equalsIgnoreCase("true")){
        logoEnabled = true;
      }

      moreGamesString= getAppProperty("More-Games-String");

      upsellEnabled = true;
      String s = getAppProperty("Glu-Upsell-Enabled");
      if(s == null || s.equals("")){
          upsellEnabled= false;
          // Keeps upsellEnabledProp non-null for the comparison below.
          s= "Invalid";
      }
      upsellEnabledProp= s;

      upsellUrl = getAppProperty("Glu-Upsell-URL");
      if(upsellUrl == null || upsellUrl.equals("")){
          upsellEnabled= false;
      }

      // Upsell stays enabled only when Glu-Upsell-Enabled is exactly "true" or "TRUE" and
      // Glu-Upsell-URL is non-empty.
      if(!upsellEnabledProp.equals("true") && !upsellEnabledProp.equals("TRUE"))
      {
          upsellEnabled= false;
      }


      appName = getAppProperty("MIDlet-Name");
      appVersion= getAppProperty("MIDlet-Version");


      locales = parseLocales();

        } else {
            display.setCurrent(m_Screen);
        }

    }

    /** Reads the locales from the descriptor again. */
    public static void loadLocales() {
        // Requires the MIDlet to have been constructed, because getInstance returns null before
        // that.
        locales = getInstance().parseLocales();
    }

    /**
     *
     * parse the locale jad setting
     * if the setting is missing or "multi",
     * we create all the allowable locales.
     *
     * @return the list of locale codes
     */
    public Vector parseLocales(){

      String localeString ="";
      Vector retval= new Vector();

      int i = 0;
      int j = 0;

      //Check if key is missing or multi;
      //if so use all locales
      localeString = getAppProperty("Glu-Locale");
      // A missing key and "multi" both give the same five defaults.
      if(localeString == null){
        retval.addElement("en");
        retval.addElement("fr");
        retval.addElement("it");
        retval.addElement("de");
        retval.addElement("es");

      }else if(localeString.equals("multi")){
        retval.addElement("en");
        retval.addElement("fr");
        retval.addElement("it");
        retval.addElement("de");
        retval.addElement("es");
      }else{
        //Key is not null and is not equal to multi,
        //so we will assume it is a comma seperated list of locales.

        while(true){

          // Each pass takes the text before the first comma and then drops that prefix, so j stays
          // 0. Entries are trimmed and blanks skipped: "en, fr,,de" gives en, fr, de, and an empty
          // value gives no locales.
          i = localeString.indexOf(",");

          String toAdd= null;

          if(i < 0){
            //no more commas, so assume the remainder of the string is
            //a locale
            toAdd = localeString.substring(j).trim();
          }else{
            toAdd = localeString.substring(j,i).trim();
          }

          if(toAdd.length() > 0){
            retval.addElement(toAdd);
          }

          if(i >= 0){
            localeString = localeString.substring(i+1);
          }else{
            break;
          }

        }
      }

      return retval;
    }
}
