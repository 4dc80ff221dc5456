// Stands for the maker's dictionary engine: the words of a list matching a wildcard pattern ('*', '?', case
// ignored) that the app's IRegex accepts, in list order.
package com.evrivo.engine;

import java.util.ArrayList;
import java.util.regex.Pattern;

public class RegexFilter extends FuzzyFilter {
    public RegexFilter(IDictionary base, char[] pattern, IRegex regex) throws sldExceptionInternal, sldExceptionResource {
        super(base);
        StringBuilder re = new StringBuilder();
        for (int i = 0; i < sldStr.strWLen(pattern); i++) {
            char c = pattern[i];
            re.append(c == '*' ? ".*" : c == '?' ? "." : Pattern.quote(String.valueOf(c)));
        }
        Pattern p = Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE);
        ArrayList<Integer> found = new ArrayList<Integer>();
        for (int i = 0; i < base.getInfo().getNumberOfWords(); i++) {
            String w = word(i);
            if (p.matcher(w).matches() && regex.wordFound(w.toCharArray(), w.length()))
                found.add(i);
        }
        ids = new int[found.size()];
        for (int i = 0; i < ids.length; i++)
            ids[i] = found.get(i);
    }
}
