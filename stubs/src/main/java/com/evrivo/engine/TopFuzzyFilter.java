// Stands for the maker's dictionary engine: the max words of a list closest to a key, best first.
package com.evrivo.engine;

public class TopFuzzyFilter extends FuzzyFilter {
    public TopFuzzyFilter(IDictionary base, char[] key, int mode, int max) throws sldExceptionInternal, sldExceptionResource {
        super(base, key, mode, max);
    }
}
