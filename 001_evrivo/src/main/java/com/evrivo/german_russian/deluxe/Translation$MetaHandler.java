package com.evrivo.german_russian.deluxe;

import android.net.Uri;

import java.util.HashMap;
import java.util.Locale;

public class Translation$MetaHandler implements IMetaHandler {

    public Translation$MetaHandler(Translation translation, StringBuffer outputBuffer, int tableIndex) {
        this.translation = translation;
        tagAliases = new HashMap();
        tagAliases.put("label", "a");
        tagAliases.put("link", "a");
        tagAliases.put("table", "table");
        tagAliases.put("img", "img");
        tagAliases.put("row", "tr");
        tagAliases.put("cell", "td");
        output = outputBuffer;
        this.tableIndex = tableIndex;
    }

    private String mapTagName(String s) {
        String tagAlias = (String) tagAliases.get(s.toLowerCase(Locale.ENGLISH));
        if (tagAlias != null) {
            return tagAlias;
        } else {
            return s;
        }
    }

    @Override
    public final void onTagEnd(String tag) {
        translation.noLinks = false;
        // mode 1 replaces tables with links, mode 2 renders them as HTML tables
        if(translation.getMode() == 1){
            if(tag.equalsIgnoreCase("row")){
                return;
            } else if(tag.equalsIgnoreCase("cell")){
                return;
            } else if(tag.equalsIgnoreCase("table")){
                // alternate table rendering depends on current position in table
                Translation.tableProvider.getCurrentTable().rowIndex = tableIndex;
                translation.skipLinks = false;
            }
        }
        if (!Translation.tableProvider.skipNext) {
            if(translation.getMode() == 2){
                if(mapTagName(tag).equals("td")){
                    translation.showAll = false;
                }
            }
            output.append("</").append(mapTagName(tag)).append('>');
        } else {
            Translation.tableProvider.skipNext = false;
        }
    }

    @Override
    public final void onTagStart(String tag, HashMap attributes) {
        translation.noLinks = true;
        String url = (String) attributes.get("link");
        String anchor = (String) attributes.get("label");
        String direction = (String) attributes.get("dir");
        if (tag.equalsIgnoreCase("link")) {

            if (url.equals(ClientState.getCurrentWord().getLinkId())) {
                output.append((new StringBuilder("<a href=\"#")).append(anchor).append("\">").toString());
            } else {
                String s1;
                output.append("<a onClick=\"javascript: window.location='");
                boolean isTranslationLink;
                int direct;
                try{
                    if (direction != null && !direction.equals("0") && !direction.equals("2")) {
                        direct = translation.getDictionary().toPairDictionary().dictId;
                    } else
                        direct = ClientState.getCurrentWord().getSourceDictId();
                }catch(NullPointerException e){
                    direct = ClientState.getCurrentWord().getSourceDictId();
                }
                isTranslationLink = (direction != null && (direction.equals("2") || direction.equals("3")));
                if (isTranslationLink)
                    s1 = "info";
                else
                    s1 = "link";
                Uri uri = Start.buildLabeledUri(s1, direct, anchor, url);
                output.append(uri);
                output.append("'\">");
            }
        } else if (tag.equalsIgnoreCase("label")) {
            output.append((new StringBuilder("<a name=\"")).append(anchor).append("\">").toString());
        } else if (tag.equalsIgnoreCase("table")) {
            // begin of the table
            // do not render table, put link instead
            if(translation.getMode() == 1){
                translation.skipLinks = true;

                output.append("<a onClick=\"javascript: window.location='");
                output.append(Translation.tableUrl("table", new TranslationUtils$Table(tableIndex)));
                output.append("'\">");
                output.append((new StringBuilder("<U><font color=\"#00008B\">")).append(translation.getContext().getString(R.string.table_rrendering)).append("<BR><BR></font></U> ").toString());
                output.append("</a>");
            } else {
                output.append("<table width=100% border=1 cellpadding=1 cellspacing=0 rules=all frame=box bordercolor=gray>");
            }
        } else if (tag.equalsIgnoreCase("row")) {
            // begin of the row
            translation.position = 0;
            Translation.tableProvider.getCurrentTable().rowOffset = 0;
            if(translation.getMode() == 2){
                output.append("<tr>");
            }
        } else if (tag.equalsIgnoreCase("cell")) {
            // begin of the cell
            String width = (String) attributes.get("width");
            String rowspan = (String) attributes.get("rowspan");
            translation.position += Integer.valueOf(width.replace("%", ""));
            int colspan = Translation.tableProvider.countSpannedColumns(translation.position);
            int spanLevel = Translation.tableProvider.getCurrentTable().getSpan(translation.position);
            if (spanLevel > 0) {
                Translation.tableProvider.getCurrentTable()
                        .putSpan(translation.position, spanLevel - 1);
                Translation.tableProvider.skipNext = true;
            } else {

                // need draw cell
                String td = (Integer.valueOf(width.replace("%", "")) == 100 ? "th" : "td");
                if(translation.getMode() == 1){
                    Translation.tableProvider.getCurrentTable().addColumnStop(translation.position);
                } else {

                    output.append("<" + td +" width=\"" + width + "\" ");
                    if (rowspan != null) {
                        output.append("rowspan=\"" + (Integer.parseInt(rowspan) + 1) + "\" ");
                        Translation.tableProvider.getCurrentTable().putSpan(translation.position,
                                Integer.parseInt(rowspan));
                    }
                    if (colspan > 1) {
                        output.append(" colspan=" + colspan);
                    }
                    output.append(">");
                    translation.showAll = true;
                }
            }
        } else if (tag.equalsIgnoreCase("img")) {
            String path = (String) attributes.get("url");
            String id = (String) attributes.get("id");

            String imageWithPath = translation.renderPhonetic(path, id);

            Uri uri = Uri.parse(imageWithPath);
            uri = new Uri.Builder().scheme("http").encodedAuthority(uri.getAuthority()).encodedPath(uri.getPath()).build();

            output.append("<img style='max-width: 90%;' src=\"").append(uri.toString());
            output.append("\" onClick=\"javascript: window.location='");
            output.append(imageWithPath);
            output.append("'\">");
        }
    }

    final Translation translation;
    private HashMap tagAliases;
    private StringBuffer output;
    private int tableIndex;


}
