package com.evrivo.german_russian.deluxe;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.WordForm;
import com.evrivo.wrappers.morphology.IMorphologyCore;
import com.evrivo.wrappers.morphology.JNIMorphoData;

/**
 * The morphology bases of both directions.
 */
public class Morphology {
    private MorphoBase base;

    /**
     * Both bases share one folder; the second hangs off the first as nextBase.
     */
    public Morphology(String dir, String first, String second, sldTranslatorListener[] listeners) {
        base = new MorphoBase(dir, first, listeners);
        base.nextBase = new MorphoBase(dir, second, listeners);
    }

    public final MorphoBase getBase() {
        return base;
    }

    public final void release() {
        base.close();
        base.nextBase.close();
    }

    public static class MorphoBase {
        private IMorphologyCore core;
        private MorphoBase nextBase;

        MorphoBase(String dir, String name, sldTranslatorListener[] listeners) {
            // An empty name or a failed open leaves core null, which isReady reports.
            if (!name.equals("")) {
                try {
                    core = new JNIMorphoData();
                    core.open(dir, name, listeners, null);
                } catch (sldExceptionResource e) {
                    core = null;
                }
            }
        }

        final void close() {
            if (core != null)
                core.close();
        }

        public final MorphoBase getNextBase() {
            return nextBase;
        }

        public final boolean isReady() {
            return core != null;
        }

        public final IMorphologyCore getCore() {
            return core;
        }

        /**
         * Returns null when the word has no base forms. Call only when isReady, since core is used
         * directly.
         */
        public final MorphoState findMorphoState(String word, Dictionary dictionary)
                throws sldExceptionInternal, sldExceptionResource {
            WordForm[] forms = core.getBaseForms(word);
            if (forms == null || forms.length == 0)
                return null;
            MorphoState state = new MorphoState(word, forms);
            int index = dictionary.indexOfWord(word);
            state.hasEntry = index != -1;
            // lookupIndex is the word's own entry, or else the position getWordIndex gives for it.
            state.lookupIndex = state.hasEntry ? index : dictionary.getWordIndex(word);
            for (WordForm form : forms) {
                int formIndex = dictionary.indexOfWord(form.word);
                form.translate = formIndex != -1;
                // translationIndex takes the first form with an entry, unless the word itself has
                // one, which wins below.
                if (form.translate && state.translationIndex == -1)
                    state.translationIndex = formIndex;
            }
            if (state.hasEntry)
                state.translationIndex = index;
            return state;
        }
    }
}
