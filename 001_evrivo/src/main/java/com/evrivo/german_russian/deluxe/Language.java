/*
 * Defines the supported languages, each with an English name, a four-letter tag, a two-letter ISO
 * code, a native name and an optional key layout, and packs the tag into an int code when each
 * constant is built. The static lookups scan values() by code, ISO code, name or tag, and return
 * English when nothing matches, so they never return null. The getters expose these fields, a
 * capitalised two-letter label and a keyboard family chosen per language.
 */
package com.evrivo.german_russian.deluxe;

public enum Language {
    
    /**
     * The last argument is a key layout: groups split by '|', with a punctuation group first and
     * then letter groups in order. English has nine groups, starting ".,-" and "abc".
     */
    English("English", "engl", "en", "English", ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"),
    German("German", "germ", "de", "Deutsch", ".-*?|abcä|def|ghi|jkl|mnoö|pqrsß|tuvü|wxyz"),
    French("French", "fren", "fr", "Français", ".-*?|abcàâæ|defèéêë|ghiî ï|jkl|mnoñôœ|pqrs|tuvùûü|wxyzÿç"),
    Spanish("Spanish", "span", "es", "Español", ".-*?|abcá|defé|ghií|jkl|mnoñó|pqrs|tuvúü|wxyz"),
    Russian("Russian", "russ", "ru", "Русский", ".-*?|абвг|дежз|ийкл|мноп|рсту|фхцч|шщъы|ьэюя"),   // абвгдежзийклмнопрстуфхцчшщъыьэюя
    Italian("Italian", "ital", "it", "Italiano", ".-*?|abcà|defèé|ghiìíï|jkl|mnoòó|pqrs|tuvùú|wxyz"),
    Dutch("Dutch", "dutc", "nl", "", ".-*?|abcàáâä|defèéêë|ghiìíïî|jklòóôö|mno|pqrs|tuvùúûü|wxyz"),
    /**
     * A null layout marks a language with no key layout in this table. The same holds for Serbian,
     * Norwegian, Chinese, Slovak, Uzbek, Finnish and Basque.
     */
    Japanese("Japanese", "japa", "ja", "", null),
    Croatian("Croatian", "croa", "hr", "", ".-*?|abcčć|defđ|ghi|jkl|mno|pqrsš|tuv|wxyzž"),
    Czech("Czech", "czec", "cs", "Cestina", ".-*?|abcáč|defďéě|ghií|jkl|mnoňó|pqrsřš|tuvťúů|wxyzýž"),
    Estonian("Estonian", "esto", "et", "", ".-*?|abcä|def|ghi|jkl|mnoõö|pqrsš|tuvü|wxyzž"),
    Greek("Greek", "gree", "el", "", ".-*?|αβγ|δεζ|ηθι|κλμ|νξο|πρσς|τυφ|χψω"),
    Hungarian("Hungarian", "hung", "hu", "", ".-*?|abcá|defé|ghií|jkl|mnoóöő|pqrs|tuvúüű|wxyz"),
    Latin("Latin", "lati", "la", "", ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"),
    Lithuanian("Lithuanian", "lith", "lt", "", ".-*?|abcąç|defęė|ghiį|jkl|mno|pqrsš|tuvųū|wxyzž"),
    Polish("Polish", "poli", "pl", "Polski", ".-*?|aabcc|deef|ghi|jkll|mnnoo|pqrss|tuv|wxyzzz"),
    Portuguese("Portuguese", "port", "pt", "", ".-*?|abcàáâãç|deféê|ghií|jkl|mnoóôõ|pqrs|tuvúü|wxyz"),
    Romanian("Romanian", "roma", "ro", "", ".-*?|abcăâ|def|ghiî|jkl|mno|pqrsşţ|tuv|wxyz"),
    Serbian("Serbian", "serb", "sr", "", null),
    Slovenian("Slovenian", "slvn", "sl", "", ".-*?|abcćč|defđ|ghi|jkl|mno|pqrsš|tuv|wxyzž"),
    Swedish("Swedish", "swed", "sv", "", ".-*?|abcäå|def|ghi|jkl|mnoö|pqrs|tuv|wxyz"),
    Turkish("Turkish", "turk", "tr", "", ".-*?|abcc|def|gghi|jkl|mnoo|pqrss|tuuv|wxyz"),
    Ukrainian("Ukrainian", "ukra", "uk", "", ".-*?|абвгґ|деєж|зиії|йклм|нопр|стуф|хцчш|щюяь"),
    Bulgarian("Bulgarian", "bulg", "bg", "", ".-*?|абвг|дежз|ийкл|мноп|рсту|фхцч|шщъы|ьэюя"),
    Danish("Danish", "dani", "da", "", ".-*?|abcåæ|def|ghi|jkl|mnoø|pqrs|tuv|wxyz"),
    Norwegian("Norwegian", "norw", "no", "", null),
    Catalan("Catalan", "ctln", "ca", "", ".-*?|abcá|defé|ghií|jkl|mnoñó|pqrs|tuvúü|wxyz"),
    Hebrew("Hebrew", "hebr", "he", "", ".-*?|דהו|אבג|מנםן|יכלך|זחט|רשת|צקץ|סעפף"),
    Arabic("Arabic", "arab", "ar", "", ".-*?|ثةتب|ءئؤىآإأا|ضصشس|زرذد|خحج|ىوهن|ملكقف|غعظط"),
    Chinese("Chinese", "chin", "zh", "", null),
    Latvian("Latvian", "latv", "lv", "", ".-*?|abcāč|defē|ghiģī|jklķļ|mnoņ|pqrsš|tuvū|wxyzž"),
    Slovak("Slovak", "slvk", "sk", "", null),
    Uzbek("Uzbek", "uzbe", "uz", "", null),
    Finnish("Finnish", "finn", "fi", "", null),
    Basque("Basque", "basq", "eu", "", null);

    private int code;
    private String name;
    private String tag;
    private String isoCode;
    private String nativeName;
    private String keyLayout;

    Language(String name, String tag, String isoCode, String nativeName, String keys) {
       // The tag must have at least four characters, or getChars throws
       // StringIndexOutOfBoundsException. Every tag here has exactly four.
       final char c[] = new char[4];
       tag.getChars(0, 4, c, 0);
       // Packs the four chars big-endian, one per byte, so "engl" gives 0x656E676C. Distinct ASCII
       // tags give distinct codes, which lets fromCode find each one.
       code = (c[3] + (c[2] << 8) + (c[1] << 16) + (c[0] << 24));
      
       this.name = name;
       this.tag = tag;
       this.isoCode = isoCode;
       this.nativeName = nativeName;
       this.keyLayout = keys;
    }

    /**
     * A linear search over all constants. An unknown code, such as 0, falls back to English rather
     * than failing.
     */
    public static Language fromCode(int code) {
        for(Language l : values()) {
            if(l.code == code)
                return l;
        }
        return English;
    }
    
    public static Language fromIsoCode(final String languageCode) {
        for(Language l : values()) {
            // The argument is the receiver of equals, so a null languageCode throws
            // NullPointerException. The same holds in fromName and fromTag.
            if(languageCode.equals(l.isoCode))
                return l;
        }
        return English;    	
    }
    
    /**
     * Matches the English name exactly and case-sensitively, so "german" falls back to English,
     * not German.
     */
    public static Language fromName(final String languageName) {
        for(Language l : values()) {
            if(languageName.equals(l.name))
                return l;
        }
        return English;    	
    }

    public static Language fromTag(final String languageTag) {
        for(Language l : values()) {
            if(languageTag.equals(l.tag))
                return l;
        }
        return English;    	
    }

    public final String getLabel() {
    	// Uppercases only the first ISO letter, so "de" gives "De". Every ISO code here has at
    	// least two characters.
    	return "" + Character.toUpperCase(this.isoCode.charAt(0)) + this.isoCode.charAt(1);
    }
    
    public final String getIsoCode() {
    	return isoCode;
    }
    
    public final String getTag() {
    	return tag;
    }

    public final String getName() {
    	return name;
    }
    
    public final int getCode() {
    	return code;
    }    
    
    public final String getKeyboardType() {
		// Cyrillic and Greek languages get their own families, and the listed Latin-script
		// languages get "qwerty". Every other constant falls through to "default", Slovak included
		// even though it has a null layout.
		switch (this) {
			case Russian:
			case Bulgarian:
			case Ukrainian:
				return "cyrillic";
				
			case Greek:
				return "greek";
				
            case Hungarian:
            case Czech:
            case Croatian:
            case Polish:
            case Estonian:
            case Lithuanian:
            case Turkish:
            case Romanian:
            case Slovenian:
            case Slovak:
                return "qwerty";
		}
		
		return "default";
    }
}
