/*
 * Replaces translation output with a registration and purchase notice. For content types 0 and 3
 * it writes an HTML page, in which message placeholders are turned into links, to the text
 * consumer, and a plain copy with labels only to the alt consumer. Any other content type writes
 * nothing, and every call returns true.
 */
package com.evrivo.german_russian.deluxe.translation.builder;

import android.content.Context;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;
import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.RegistrationHandler;
import com.evrivo.german_russian.deluxe.Start;
import com.evrivo.german_russian.deluxe.WindowBuy;
import com.evrivo.german_russian.deluxe.translation.StringBuilderTranslationConsumer;

public class WrongBuilder extends HtmlBuilder {

    public WrongBuilder(RegistrationHandler registrationHandler, Context context) {
        super(registrationHandler, context);
    }

    /**
     * Chooses the message: help_info_free when the primary feature is enabled, otherwise
     * help_info_multi when the secondary one is, otherwise help_info.
     */
    private static String getRegistrationMessage(Context ctx) {

        boolean commercial = Start.isPrimaryFeatureEnabled(ctx);
        boolean partial = Start.isSecondaryFeatureEnabled(ctx);

        return ctx.getString(
               commercial ? R.string.help_info_free
                        : (  partial ? R.string.help_info_multi
                                     : R.string.help_info));
    }

    /**
     * The url and label are inserted exactly as given, without escaping.
     */
    private static String makeLink(String url, String label) {
        StringBuilder builder = new StringBuilder();
        builder.append("<a href=\"").append(url).append("\">");
        builder.append(label).append("</a>");

        return builder.toString();
    }

    @Override
    public boolean translate(final sldInfo info, final sldTree tree,
                             final char[] text, int contentType, int blockKind) {

        if (0 == contentType || 3 == contentType) {
            Context ctx;
            String registrationCase;

            resetFormat();
            // Fresh consumers are set directly, since this path never calls initState; the style
            // cache and wordItem are left untouched.
            setTextConsumer(new StringBuilderTranslationConsumer());
            setAltConsumer(new StringBuilderTranslationConsumer());
            StringBuilder builder = new StringBuilder();
            builder.append("<html><body><font size=5>\n<div align=center>\n");
            ctx = getContext();
            registrationCase = getRegistrationMessage(ctx);
            boolean commercial = Start.isPrimaryFeatureEnabled(ctx);

            String registrationLink = makeLink("http://Registration/com.evrivo.german_russian.deluxe",
                    ctx.getString(R.string.help_register_link));

            // When the primary feature is enabled the buy link opens a market search; otherwise it
            // uses the purchase URL from WindowBuy.
            String buyLink = makeLink(
                    commercial ? Start.buildMarketSearchUri(ctx).toString()
                            : WindowBuy.getBuyUrl(ctx),
                    ctx.getString(R.string.help_buy_link));

            String supportLink = makeLink("http://www.support-site.example/support", "www.support-site.example/support");

            // Each $...$ token in the message resource is swapped for its HTML link; a token that
            // is absent leaves the text unchanged.
            registrationCase = registrationCase.replace("$Registration$", registrationLink);
            registrationCase = registrationCase.replace("$Buy$", buyLink);
            registrationCase = registrationCase.replace("$Support$", supportLink);

            builder.append(registrationCase);
            builder.append("</div>").append("</font></body></html>");

            appendText(builder.toString());

            // The alt text repeats the message, with the tokens replaced by the plain labels and
            // the support address instead of links.
            ctx = getContext();
            registrationCase = getRegistrationMessage(ctx);
            registrationCase = registrationCase.replace("$Registration$", ctx.getString(R.string.help_register_link));
            registrationCase = registrationCase.replace("$Buy$", ctx.getString(R.string.help_buy_link));
            registrationCase = registrationCase.replace("$Support$", "www.support-site.example/support");
            appendAlt(registrationCase);
            finishProgress();
        }

        return true;
    }
}
