/*
 * Builds the help page as HTML in the Translation render buffer and a plain-text copy in
 * plainText. A help string is chosen by feature state, then scanned character by character: $Name$
 * markers become links with a localized label, newlines become <BR>, and other characters are
 * written as numeric character references. Work happens only when flags is zero, between
 * beginRender and endRender, and the method returns true in every case.
 */
package com.evrivo.german_russian.deluxe;

import android.content.Context;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;

public final class HelpPageTranslation extends Translation {
    public HelpPageTranslation(Context context) {
        super(context);
    }

    @Override public final boolean translate(sldInfo info, sldTree tree, char[] s, int flags, int langFrom) {
        if (flags == 0) {
            beginRender();

            StringBuffer buf = getHtmlBuffer();
            Context context = getContext();

            appendHeader(buf, true);
            appendStylesheet(buf);
            buf.append("<FONT Size=5>\n");
            buf.append("<div align=center>\n");

            String info2 = null;
            boolean trial = Start.isPrimaryFeatureEnabled(context);
            boolean multi = Start.isSecondaryFeatureEnabled(context);
            // The primary feature takes precedence when both features are enabled.
            if (trial) {
                info2 = context.getString(R.string.help_info_free);
            } else if (multi) {
                info2 = context.getString(R.string.help_info_multi);
            } else {
                info2 = context.getString(R.string.help_info);
            }

            String data = info2;
            int registerCount = 0;
            // A trailing '\0' lets the scan below stop on it without a length check.
            char text[] = new char[data.length() + 1];
            data.getChars(0, data.length(), text, 0);
            text[data.length()] = '\0';
            char current = '\0';
            boolean opened = false;
            int pos = 0;
            String label = "";

            // $Name$ markers become links; registerCount skips the rest of the marker name
            while (text[pos] != '\0') {
                if (text[pos] == '$') {
                    if (opened) {
                        buf.append("</a>");
                        opened = false;
                        pos++;
                        continue;
                    }
                    pos++;
                    buf.append("<a href=\"");
                    current = text[pos];
                    String url = null;
                    // registerCount is the marker name's length (Info 4, Registration 12, Buy 3,
                    // Support 7), so the label replaces the whole name.
                    switch (current) {
                    case 'I':
                        url = "Info";
                        label = context.getString(R.string.help_info_link);
                        registerCount = 4;
                        break;
                    case 'R':
                        url = "http://Registration/com.evrivo.german_russian.deluxe";
                        label = context.getString(R.string.help_register_link);
                        registerCount = 12;
                        break;
                    case 'B':
                        // Trial builds link to a market search; other builds get the purchase URL.
                        url = trial ? Start.buildMarketSearchUri(context).toString() : WindowBuy.getBuyUrl(context);
                        label = context.getString(R.string.help_buy_link);
                        registerCount = 3;
                        break;
                    case 'S':
                        url = "http://www.vendor-support.example/support";
                        label = "www.vendor-support.example/support";
                        registerCount = 7;
                        break;
                    default:
                        continue;
                    }
                    buf.append(url);
                    buf.append("\">");
                    opened = true;
                }
                if (opened) {
                    buf.append(label);
                    // Skips the rest of the name: for "$Buy$", pos is at 'B', moves 2 to 'y', then
                    // the increment below lands on the closing '$', which closes the link.
                    pos += registerCount - 1;
                } else {
                    if (text[pos] == '\n')
                        buf.append("<BR>");
                    else
                        buf.append("&#" + (int) text[pos] + ";");
                }
                pos++;
            }

            buf.append("</FONT></BODY></HTML>");

            // The plain-text copy swaps the Registration, Buy and Support markers for their
            // labels, with no links.
            info2 = info2.replace("$Registration$", context.getString(R.string.help_register_link));
            info2 = info2.replace("$Buy$", context.getString(R.string.help_buy_link));
            info2 = info2.replace("$Support$", "www.vendor-support.example/support");
            plainText = new StringBuffer(info2);

            endRender();
        }

        return true;
    }
}
