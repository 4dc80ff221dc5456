/*
 * Builds an HTML page for a dictionary entry and writes it into a TranslationConsumer. The page
 * has a header with a JavaScript link function, one CSS class per cached style, a fixed
 * stylesheet, then the body and a closing tag. renderWord produces a morphology-only page in one
 * call. beginTranslation prepares state and handleInfo then emits styles, morphology, title, sound
 * icon and the formatted translation, keeping its TranslationFormatter so renderTable can later
 * render a single table. The fields wordItem, cache, the two consumers and formatter are shared by
 * these steps, and release finishes the formatter and drops the rest.
 */
package com.evrivo.german_russian.deluxe.translation.builder;

import android.content.Context;
import android.os.Build;

import com.evrivo.engine.sldInfo;
import com.evrivo.german_russian.deluxe.Cache;
import com.evrivo.german_russian.deluxe.ClientState;
import com.evrivo.german_russian.deluxe.Dictionary;
import com.evrivo.german_russian.deluxe.ITranslationProgress;
import com.evrivo.german_russian.deluxe.Launcher;
import com.evrivo.german_russian.deluxe.MorphoState;
import com.evrivo.german_russian.deluxe.MorphologyTree;
import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.EvriVoApplication;
import com.evrivo.german_russian.deluxe.Start;
import com.evrivo.german_russian.deluxe.TranslationUtils;
import com.evrivo.german_russian.deluxe.TranslationUtils.Table;
import com.evrivo.german_russian.deluxe.TranslationUtils.TableProvider;
import com.evrivo.german_russian.deluxe.Utils;
import com.evrivo.german_russian.deluxe.WordItem;
import com.evrivo.german_russian.deluxe.translation.BlockContainer;
import com.evrivo.german_russian.deluxe.translation.StringBuilderTranslationConsumer;
import com.evrivo.german_russian.deluxe.translation.TranslationConsumer;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock.Style;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock.StyledBlockType;
import com.evrivo.german_russian.deluxe.translation.formatter.BaseFormatter;
import com.evrivo.german_russian.deluxe.translation.formatter.TranslationFormatter;
import com.evrivo.german_russian.deluxe.translation.formatter.TranslationFormatter.TableState;
import com.evrivo.morphology.WordForm;

import java.util.List;

/**
 * Renderer for translations as HTML
 *
 */

public class HtmlBuilder extends BaseBuilder {

    /**
     * Set by initState from ClientState's current word, not from the argument given to renderWord;
     * getDictionary, appendStyleSheet and shouldShowBlock all read this field.
     */
    private WordItem wordItem;

    /**
     * Style cache whose list position k becomes the CSS class ".S<k>"; recreated on every
     * initState, so indices restart per page.
     */
    Cache cache;

    protected Launcher launcher;

    /**
     * Receives the HTML markup; altConsumer below receives a parallel alternative text through
     * appendAlt.
     */
    private TranslationConsumer textConsumer;

    private TranslationConsumer altConsumer;

    protected ITranslationProgress progress;

    private BaseFormatter formatter;

    /**
     * Morphology kind captured in beginTranslation, 0 when there is no word or morpho state;
     * handleInfo acts only on kinds 1 and 5.
     */
    private int wordState;

    /**
     * Overwritten by every resetFormat, so this initial value only holds until the first render.
     */
    private HtmlBuilder.FormattedMode formattedMode = HtmlBuilder.FormattedMode.MODE_NORMAL;

    public HtmlBuilder(RegistrationHandler registrationHandler, Context context) {
        super(registrationHandler, context);
        launcher = ((EvriVoApplication) context.getApplicationContext()).getLauncher();
    }

    /**
     * For example ("Haus", false) gives " Haus," and ("Haus", true) gives " Haus.\n".
     */
    private static String wrapWithSuffix(final String string, final boolean last) {

        // leading " "
        return new StringBuilder(" ").append(string).append(last ? ".\n" : "," ).toString();
    }


    /**
     * Lays out the base-form line, then each word form followed by its inflection names, in a
     * private BlockContainer, and writes them through a local formatter. The base form and
     * inflection names use the two MorphologyTree styles that addDefaultStyles interns.
     */
    private void appendMorphology(final WordItem wordItem) {

        final MorphoState currentState = wordItem.getMorphoState();
        if(wordItem.isFullView()) {
            appendTitle(Utils.getDictionaryLabel(this.context, getDictionary().getMorphoInfo()));
        }
        StringBuffer baseForm = new StringBuffer(context.getString(R.string.word_morpholog, currentState.word));
        final MorphologyTree wordTree = new MorphologyTree(false);
        final MorphologyTree inflectionTree = new MorphologyTree(true);
        final BlockContainer container = new BlockContainer();
        container.appendBlock(wordTree, baseForm.toString().toCharArray(), Integer.valueOf(11));

        for (final WordForm form : currentState.forms) {

            // A form gets block kind 0 only when it is marked translate and the morpho kind is not
            // 5; otherwise it gets 11 like the surrounding lines.
            container.appendBlock(wordTree, wrapWithSuffix(form.word, false).toCharArray(),
                    Integer.valueOf((form.translate && (currentState.getKind() != 5)) ? 0 : 11));
            // Only a form's last inflection name ends with ".\n". For names [a, b] the output is "
            // a," then " b.\n".
            for (int i = 0; i < form.formNames.length; i++) {
                container.appendBlock(inflectionTree,
                        wrapWithSuffix(form.formNames[i], i == form.formNames.length - 1).toCharArray(),
                        Integer.valueOf(11));
            }
        }

        // This formatter is local and finished here; release only finishes the one stored by
        // handleInfo.
        TranslationFormatter formatter = new TranslationFormatter(this, container);

        formatter.prepareBlocks();
        formatter.format();
        formatter.finish();

    }

    private void appendTitle(final String title) {

        appendText("<div class='line title'>");
        appendText(title);
        appendText("</div>\n");
    }

    /**
     * Replaces any consumer set earlier through setTextConsumer or setAltConsumer, so a caller's
     * own consumer must be set after this runs.
     */
    private void initState() {

        wordItem = ClientState.getCurrentWord();
        cache = new Cache();
        textConsumer = new StringBuilderTranslationConsumer();
        altConsumer = new StringBuilderTranslationConsumer();
    }

     /**
      * Must run after appendHeader has opened the style element and before appendStyleSheet closes
      * it. The third cached style, for example, is written as ".S2 " followed by its text.
      */
     private void appendStyles() {

        List<TranslationStyledBlock.Style> items;

        items = cache.getItems();
        for (int k = 0; k < items.size(); k++) {

            TranslationStyledBlock.Style style = items.get(k);
            appendText(".S");
            appendText(String.valueOf(k));
            appendText(" ");
            final String styleString = style.toString();
            appendText(styleString);
            appendText("\n");
        }
    }

    /**
     * Defines g(w,l), which navigates to dict:/<dictId>?lang=<l>#<w>. For example, id 7 and
     * g('Haus','de') give dict:/7?lang=de#Haus. The style element is deliberately left open for
     * appendStyles.
     */
    private void appendHeader() {

        appendText("<HTML>\n");

        appendText("<script>function g(w,l){var d=");
        appendText(String.valueOf(getDictionary().getDictId()));
        appendText(";window.location='dict:/' + d +'?lang=' + l + '#' + w;}</script>");

        appendText("<style>\n");
        // no decorations for links
        appendText("a {\n color: #000000;\n text-decoration: none;\n}\n");

    }

    /**
     * Completes the style element, closes it and opens the body tag, so nothing else may be
     * written into the stylesheet after this call.
     */
    private void appendStyleSheet() {

        int size;
        // title styles
        appendText("div.line {\n   border-width: 6px 6px 6px 6px;\n   max-width: 100%\n}\n\n");
        appendText("div.line.title {\n");

        // title decoration
        appendText("  border-width: ");
        appendText("6px 6px 6px 6px;\n");
        appendText("  -webkit-border-image: url('");
        appendText("data:image/png;base64,");
        appendText("iVBORw0KGgoAAAANSUhEUgAAABQAAAAnCAYAAAAPZ2gOAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHBSURBVHja7JdLLwNRFMfPfbRTivFINK0iyNhYiUjsSCQW1tZ2NpY+gq/hK/gEEgs7ImLBqp7R0pAI1U7MdHrvdc5UhUWlWss5d/7zODnnl/vY/Icdnd0BxvTTY3EDteC9e7ZStRi0EELIINGVKA2n0oeoHUzlJN4Gb64utqtBsDQx6Qwlk0kZi7XEgyAIwHXdWqGQd9xKZXRiytmUt9eX64nunlUnO9JLRQaltQETvjUPhkNICbZtS1QqX7hfJRZ/KZW2RjKZXm0MKAQppfGpQ+hvopp6LX5jLzGIJe3+gXQ4F0waA38O89XEgFhSciFNO6Qf0PpmEYvjhOG/glic9r7TGX4tHS8O/xwRMAJGwAgYASNgBOwEaD49V+e+gcQbbqoT90C9DQ4PajiqVTC6fY9DvcQgFi+Xy8ee70EVE7oNKPVQLzGIxc5zeZG7unPj8bhlJSyIxyzgnAPjLPR8zfbLhEtEWOCD7/kE9aenxpJyxsmq55fS+EPx6dT33tNCCOAoxnhTW0x22Bh0uUqhi1UIrRUz6eFZYrHvh7F3cDL/+lZZ01oto8O3flsq/in4nIv9/r6e3ZXFueNG/kOAAQCrsxKgdYqGXAAAAABJRU5ErkJggg==");
        appendText("') ");
        // top right bottom left
        appendText("6 6 6 6;\n");

        appendText("  font: bold 12pt Droid, sanserif, sans;\n");
        // title alignment
        appendText("  margin-left: auto;\n");
        appendText("  margin-right: auto;\n");
        appendText("  text-align: center;\n");
        appendText("  min-height: 22px;\n");
        appendText("  clear: both;\n");
        appendText("}\n\n");

        // The sound icon is 32 density-independent pixels converted to screen pixels; at density
        // 1.5 it is 48px square.
        size = (int) (this.context.getResources().getDisplayMetrics().density * 32.0F);
        appendText("img.sound { float: right; margin:0px 0px 0px 2px; width: ");
        appendText(String.valueOf(size));
        appendText("px; height: ");
        appendText(String.valueOf(size));
        appendText("px;}\n\n");

        // The bundled font is only declared in custom-font mode; the body rule below names it
        // first either way.
        if(formattedMode == HtmlBuilder.FormattedMode.MODE_CUSTOM_FONT) {
            appendText("@font-face {");
            appendText("\tfont-family: 'DejaVu Sans';");
            appendText("\tsrc: url('file:///android_asset/fonts/DejaVuSans.ttf');");
            appendText("\tfont-weight: normal;");
            appendText("\tfont-style: normal;");
            appendText("\tfont-variant: normal;");
            appendText("}");
        }

        appendText("body {\n  font-size: 12pt;\n  font-family: 'DejaVu Sans',Droid, sanserif, sans;\n}\n</style>\n\n");

        appendText("<body");

        // When the word carries a link id, the page scrolls to that anchor once it loads.
        final String morphoAnchor = wordItem.getLinkId();

        if (morphoAnchor != null) {
            appendText(" onload=\"location.href='#");
            appendText(morphoAnchor);
            appendText("';\"");
        }
        appendText(">\n\n");
    }

    /**
     * Interns both morphology tree styles so they are in the cache when appendStyles writes the
     * CSS classes.
     */
    private void addDefaultStyles() {

        cache.intern(new TranslationStyledBlock.Style(new MorphologyTree(false)));
        cache.intern(new TranslationStyledBlock.Style(new MorphologyTree(true)));
    }

    /**
     * The index matches a ".S<k>" rule only if the style was already cached when appendStyles ran.
     */
    final public int getStyleIndex(final TranslationStyledBlock.Style style) {

        return cache.indexOf(style);
    }

    public Dictionary getDictionary() {

        return launcher.getDictionaryFor(wordItem);
    }

    @Override
    final public void setProgress(ITranslationProgress progress) {
        this.progress = progress;
    }

    /**
     * Order matters: the header opens the style element, styles and stylesheet close it and open
     * the body, and morphology fills the body.
     */
    final public void renderWord(final WordItem wordItem) {
        resetFormat();
        initState();
        appendHeader();
        addDefaultStyles();
        appendStyles();
        appendStyleSheet();
        appendMorphology(wordItem);
        appendText("</body></HTML>");
        finishProgress();
    }

    final public void setTextConsumer(final TranslationConsumer textConsumer) {
        this.textConsumer = textConsumer;
    }

    /**
     * After release the consumer is null, and this call would then throw a NullPointerException.
     */
    final public void appendText(final String text) {
        textConsumer.append(text);
    }

    /**
     * Styles are only interned here and written later in handleInfo, so styles the
     * CacheBlockListener adds in between also get CSS classes.
     */
    @Override
    protected final boolean beginTranslation(final int contentType) {
        super.beginTranslation(contentType);
        resetFormat();
        initState();
        wordState = wordItem != null && wordItem.getMorphoState() != null ?
                wordItem.getMorphoState().getKind() : 0;
        appendHeader();
        if(progress != null)
            progress.onProgress(contentType);

        // include morphology if supported
        if (!wordItem.isPlain() && !wordItem.isMorphologyHidden()) {
            switch (wordState) {

            // Both morphology kinds need the tree styles, whether the morphology is placed before
            // the translation (5) or after it (1).
            case 1:
            case 5:

                addDefaultStyles();
                break;
            }
        }
        setBlockListener(new CacheBlockListener(this));

        return true;
    }

    @Override
    protected final boolean handleInfo(final sldInfo info, final BlockContainer container) {

        super.handleInfo(info, container);
        appendStyles();
        appendStyleSheet();

        // include morphology if supported
        if (!wordItem.isPlain()) {

            if(!wordItem.isMorphologyHidden()) {
                switch (wordState) {

                // Kind 5 places the morphology before the title; kind 1 places it after the
                // translation body further down.
                case 5:

                    appendMorphology(wordItem);
                    break;
                }
            }

            if(wordItem.isFullView()) {
                // Title text 2 is read for the current language. In the else branch it is re-read
                // for the language id that Utils maps as base.
                String title = info.getText(ClientState.getLanguage().getCode(), 2);

                // For one particular app name, the headword (text 5 with spaces removed) is
                // wrapped in nobr inside the title so it does not break across lines.
                if(context.getString(R.string.app_name).equals("Van Dale")) {
                    String word = info.getText(ClientState.getLanguage().getCode(), 5).replace(" ", "");
                    title = title.replace(word, "<nobr>" + word + "</nobr>");
                } else {
                    title = info.getText(Utils.getLanguageIdForBase(context,
                            ClientState.getLanguage().getCode()), 2);
                }
                appendTitle(title);
            }

            // A soundId of -1 means no sound. Otherwise a placeholder image is shown whose click
            // opens a "sound" URI built from the dictionary and sound ids.
            final int soundId = wordItem == null ? -1 : wordItem.getSoundId();
            if (soundId != -1) {
                final int dictId = wordItem.getDictId();
                appendText("<img class='sound' src=\"data:image/png;base64,");
                appendText(TranslationUtils.encodeToBase64(TranslationUtils.loadPlaceholder(context.getResources())));
                appendText("\" onclick=\"javascript: window.location='");
                appendText(Start.buildUri("sound", dictId, soundId).toString());
                appendText("'\"/>");
            }
        }
        // Stored in a field so renderTable and release can reach it. Tables are set to GONE here
        // and switched to VISIBLE only in renderTable.
        this.formatter = new TranslationFormatter(this, container);
        ((TranslationFormatter) this.formatter).setTableState(TranslationFormatter.TableState.GONE);
        ((TranslationFormatter) this.formatter).prepareBlocks();
        this.formatter.format();

        if(this.wordState == 1 && !wordItem.isMorphologyHidden()) {
            appendMorphology(wordItem);
        }

        appendText("</body></HTML>");

        ((TranslationFormatter) this.formatter).registerWords();

        finishProgress();
        return true;
    }

    /**
     * Finishes the stored formatter and clears the cache. Afterwards getResultText and
     * getAltResultText fall back to the base class, and appendText would fail.
     */
    @Override
    public final void release() {
        if (null != formatter) {
            formatter.finish();
            formatter = null;
        }
        if (null != textConsumer) {
            textConsumer = new StringBuilderTranslationConsumer();
            textConsumer = null;
        }
        if (null != altConsumer) {
            altConsumer = new StringBuilderTranslationConsumer();
            altConsumer = null;
        }
        if (null != cache) {
            cache.clear();
            cache = null;
        }
    }

    final public void setAltConsumer(final TranslationConsumer altConsumer) {
        this.altConsumer = altConsumer;
    }

    final public void appendAlt(final String text) {
        altConsumer.append(text);
    }

    /**
     * A block is shown only if it is marked text, is not of kind 4 or 11, and is of kind 1 only
     * when the dictionary has a pair dictionary. The word must also be non-plain and in full view.
     */
    final public boolean shouldShowBlock(final TranslationStyledBlock block) {

        return block.isMarked
                && block.type == TranslationStyledBlock.StyledBlockType.BlockTypeText
                && block.blockKind != 4
                && block.blockKind != 11
                && (block.blockKind != 1 || getDictionary().hasPairDictionary())
                && !wordItem.isPlain()
                && wordItem.isFullView();
    }

    @Override
    public final String getResultText() {
        return (textConsumer != null) ? textConsumer.getContent().toString() : super.getResultText();
    }

    /**
     * Starts a fresh consumer, so the result afterwards holds only the table page. It returns null
     * unless handleInfo stored a TranslationFormatter first.
     */
    public final String renderTable(final String link) {
        textConsumer = new StringBuilderTranslationConsumer();
        if(this.formatter instanceof TranslationFormatter) {
            TranslationFormatter formatter = (TranslationFormatter) this.formatter;
            TranslationUtils.TableProvider provider = formatter.getTableProvider();

            formatter.setTableState(TranslationFormatter.TableState.VISIBLE);
            TranslationUtils.Table table = provider.getTable(link);
            provider.setCurrentTable(table);

            appendHeader();
            appendStyles();
            appendStyleSheet();
            final TranslationStyledBlock block = table.getBlock();
            final TranslationStyledBlock caption = table.getCaption();
            if(block != null && caption != null) {
                // Unlinks whatever followed the caption before rendering from the table's block.
                caption.next = null;
                formatter.renderBlocks(block);
            }
            appendText("</body></HTML>");

            return getResultText();
        }
        return null;
    }

    @Override
    public final String getAltResultText() {
        return (altConsumer != null) ? altConsumer.getContent().toString() : super.getAltResultText();
    }

    /**
     * Android API levels 5 to 7 (the Eclair range) get MODE_NORMAL; every other level gets
     * MODE_CUSTOM_FONT.
     */
    protected final void resetFormat() {
        if(progress != null) {
            progress.onStart();
            progress.setBuilder(this);
        }

        final int sdk = Integer.parseInt(Build.VERSION.SDK);
        if(sdk >= Build.VERSION_CODES.ECLAIR && sdk <= Build.VERSION_CODES.ECLAIR_MR1)
            formattedMode = HtmlBuilder.FormattedMode.MODE_NORMAL;
        else
            formattedMode = HtmlBuilder.FormattedMode.MODE_CUSTOM_FONT;
    }

    protected final void finishProgress() {
        if(progress != null)
            progress.onFinish();
    }

    public final Context getContext() {
        return context;
    }

    public final WordItem getWordItem() {
        return wordItem;
    }

    public final HtmlBuilder.FormattedMode getFormattedMode() {
        return formattedMode;
    }

    /**
     * Phonetic letters (IPA, modifier letters) the plain WebView font lacks: drawn as images
     */
    public final boolean needsImage(final char ch) {
        // For example, U+0259 returns true, while ASCII letters and Cyrillic return false.
        return ch >= '\u0250' && ch <= '\u02ff';
    }

    public enum FormattedMode {
        MODE_NORMAL,
        MODE_CUSTOM_FONT
    }
}
