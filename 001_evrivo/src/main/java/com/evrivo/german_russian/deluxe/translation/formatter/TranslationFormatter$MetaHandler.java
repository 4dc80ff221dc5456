package com.evrivo.german_russian.deluxe.translation.formatter;

import android.net.Uri;

import com.evrivo.german_russian.deluxe.IMetaHandler;
import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.Start;
import com.evrivo.german_russian.deluxe.TranslationUtils$Table;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;

import java.util.HashMap;
import java.util.Locale;

public class TranslationFormatter$MetaHandler implements IMetaHandler {
	
	private StringBuffer output;
	private TranslationStyledBlock block;
	private HashMap tagNames;
	private int columnIndex; // total width of the cells of the current row
	final TranslationFormatter formatter;
	
	public TranslationFormatter$MetaHandler(TranslationFormatter formatter, StringBuffer output, TranslationStyledBlock block) {
		
		this.formatter = formatter;

		tagNames = new HashMap();
		
		tagNames.put("label", "a");
		tagNames.put("link", "a");			
		tagNames.put("table", "table");
		tagNames.put("img", "img");			
		tagNames.put("row", "tr");			
		tagNames.put("cell", "td");

		this.output = output;
		this.block = block;
	}
	
	private String mapTagName(String tagName) {
		String newTagName = (String) tagNames.get(tagName.toLowerCase(Locale.ENGLISH));
        if (newTagName != null) {
        	return newTagName;
        }
		return tagName;
	}

	// End tag processing
	
	@Override
	public final void onEndTag(String tagName) {
		if (formatter.tableState == TranslationFormatter$TableState.GONE) {
			if (tagName.equalsIgnoreCase("row") ||
				tagName.equalsIgnoreCase("cell")) {
				return;
			} else if (tagName.equalsIgnoreCase("table")) {
				formatter.tableProvider.getCurrentTable().close(block);
				formatter.inCell = true; // Re-enables text rendering after the table
			}
		} 
		
		if (formatter.tableProvider.skipNext) {
			formatter.tableProvider.skipNext = false;
		} else {
			if (formatter.tableState == TranslationFormatter$TableState.VISIBLE && mapTagName(tagName).equals("td")) {
				formatter.inCell = false; // Disable text rendering after cell closing
			}
			output.append("</").append(mapTagName(tagName)).append('>');
		}
	}
	
	// Start tag processing
	
	@Override
	public final void onStartTag(String tagName, HashMap attrs) {

		String url = (String) attrs.get("link");
		String label = (String) attrs.get("label");
		String type = (String) attrs.get("dir");

        if (tagName.equalsIgnoreCase("link")) {

        	if (url.equals(formatter.htmlBuilder.getArticle().getId())) {
        		output.append("<a href=\"#" + label + "\">");
        	} else {
                
                output.append("<a onClick=\"javascript: window.location='");
				int dictId;
				try
				{
					if ((type != null) && !type.equals("0") && !type.equals("2"))
						dictId = formatter.htmlBuilder.getDictionary().getSecondary().getId();
					else
						dictId = formatter.htmlBuilder.getArticle().getDictionaryId();
				} catch (NullPointerException ex)
				{
					dictId = formatter.htmlBuilder.getArticle().getDictionaryId();
				}
				
				boolean info = false;
				if (type != null && (type.equals("2") || type.equals("3")))
					info = true;

				android.net.Uri uri = Start.buildLabeledUri(info?"info":"link", dictId, label, url);
				output.append(uri);
				output.append("'\">");
        	}
        	
        } else if (tagName.equalsIgnoreCase("label")) {
        	
            output.append("<a name=\"" + label + "\">");

        } else if (tagName.equalsIgnoreCase("table")) {
        	
    		if (formatter.tableState == TranslationFormatter$TableState.GONE) {
    			
    			formatter.inCell = false; // Disable text rendering inside the table.
    			
                output.append("<a onClick=\"javascript: window.location='");
                output.append(formatter.makeTableUrl("table", new TranslationUtils$Table(block)));
                output.append("'\">");
                
                output.append("<U><font color=\"#00008B\">" + formatter.htmlBuilder.getContext().getString(R.string.tap_open_table) + "<BR><BR></font></U> ");
                output.append("</a>");
                
    		} else {
	            output.append("<table width=100% border=1 cellpadding=1 cellspacing=0 rules=all frame=box bordercolor=gray>"); 
    		}


        } else if (tagName.equalsIgnoreCase("row")) {
        	
        	columnIndex = 0;
        	formatter.tableProvider.getCurrentTable().currentColumn = 0;
        	if (formatter.tableState == TranslationFormatter$TableState.VISIBLE) {
        		output.append("<tr>");
        	}
        	
        } else if (tagName.equalsIgnoreCase("cell")) {
        	
            //
            // Cell properties
            //
            String width = (String) attrs.get("width");
            String rowSpan = (String) attrs.get("rowspan");

            //
            // Increase total column width
            //
            columnIndex += Integer.valueOf(width.replace("%", ""));
        	
        	//
            // Span cells over next column
            //
            int rowspan = formatter.tableProvider.countSpannedColumns(columnIndex);
            
            //
            // Check if the cell is already under rowspan
            //
            int prevRow = formatter.tableProvider.getCurrentTable().getRowSpan(columnIndex);
            if (prevRow > 0) {
                
            	//
            	// Decrement number of rows due to check for current row
            	//
            	formatter.tableProvider.getCurrentTable().setRowSpan(columnIndex, prevRow - 1);
            	
                //
                // Cell is already under rowspan, do not create new one
                //
                formatter.tableProvider.skipNext = true;
                
            } else {

                String cell = Integer.valueOf(width.replace("%", "")) == 100 ? "th" : "td";

        		if (formatter.tableState == TranslationFormatter$TableState.GONE) {
        			
        			formatter.tableProvider.getCurrentTable().addColumn(columnIndex);
        			
        		} else {

        			output.append("<" + cell + " width=\"" + width + "\" ");

        			if (rowSpan != null) {
        				// Increasing rowspan to decrement current in cell\row handling
        				output.append("rowspan=\"" + (Integer.parseInt(rowSpan)+1) + "\" ");
        				formatter.tableProvider.getCurrentTable().setRowSpan(columnIndex, Integer.parseInt(rowSpan));
        			}

        			if (rowspan > 1) {
        				output.append(" colspan=" + rowspan);
        			}

        			output.append(">");

        			formatter.inCell = true;
        		}
            }

        } else if (tagName.equalsIgnoreCase("img")) {

            String href = (String) attrs.get("url");
            String imgId = (String) attrs.get("id");
            
            String imgStyle = "";
            final String	imageUrlStr = formatter.buildImageUrl(href, imgId);
            final Uri		imageUri = Uri.parse(imageUrlStr);
            final Uri 		trimmedImageUri = new Uri.Builder()
            		.scheme("http")
            		.encodedAuthority(imageUri.getAuthority())
            		.encodedPath(imageUri.getPath())
            		.build();

            // Fixes layout for large images
            imgStyle = "max-width: 90%;";	
            
            output.append("<img style='" + imgStyle + "' src=\"").append(trimmedImageUri.toString());
            
            // Add event
            output.append("\" onClick=\"javascript: window.location='");
			output.append(imageUrlStr);
            output.append("'\">");
        }

	}
}
