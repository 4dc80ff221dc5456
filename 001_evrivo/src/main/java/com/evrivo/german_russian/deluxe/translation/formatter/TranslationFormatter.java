/*
 * Turns a doubly linked list of styled text blocks into HTML, written through an HtmlBuilder.
 * prepareBlocks must run before rendering: it joins adjacent meta-data blocks and same-style text
 * blocks, flags link text, splits blocks where separator and non-separator characters meet, and
 * sets each block's clickable flag. renderBlocks then walks the list: clickable marked runs become
 * one <a onClick="g(...)">, other text becomes styled spans, and meta-data is fed through
 * MetaParser into MetaHandler, which writes links, anchors, tables, cells and images. MetaHandler
 * reads tableState and toggles inCell to suppress text inside collapsed tables and between cells.
 * Characters the builder cannot show as text are drawn to bitmaps by PhoneticRenderer and embedded
 * as base64 PNG images.
 */
package com.evrivo.german_russian.deluxe.translation.formatter;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.text.style.SubscriptSpan;
import android.text.style.SuperscriptSpan;
import android.text.style.UnderlineSpan;

import com.evrivo.german_russian.deluxe.ClientState;
import com.evrivo.german_russian.deluxe.Direction;
import com.evrivo.german_russian.deluxe.Language;
import com.evrivo.german_russian.deluxe.MetaParser;
import com.evrivo.german_russian.deluxe.PhoneticRenderer;
import com.evrivo.german_russian.deluxe.R;
import com.evrivo.german_russian.deluxe.ResourceServer;
import com.evrivo.german_russian.deluxe.TranslationUtils;
import com.evrivo.german_russian.deluxe.TranslationUtils.Table;
import com.evrivo.german_russian.deluxe.TranslationUtils.TableProvider;
import com.evrivo.german_russian.deluxe.translation.BlockContainer;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock.Style;
import com.evrivo.german_russian.deluxe.translation.TranslationStyledBlock.StyledBlockType;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder;
import com.evrivo.german_russian.deluxe.translation.builder.HtmlBuilder.FormattedMode;

import java.util.List;
import com.evrivo.german_russian.deluxe.IMetaHandler;
import com.evrivo.german_russian.deluxe.Start;
import java.util.HashMap;
import java.util.Locale;

/**
 * The block list comes from the container held by BaseFormatter; all rendering goes to
 * htmlBuilder.
 */
public class TranslationFormatter extends BaseFormatter {

	/**
	 * Output target, and also the source of the dictionary, word item, style class indices and the
	 * formatted mode.
	 */
	HtmlBuilder htmlBuilder;
	/**
	 * When false, renderBlocks skips text blocks. renderBlocks sets it true on entry. MetaHandler
	 * clears it when a collapsed (GONE) table opens or an inline cell closes, and sets it when an
	 * inline cell opens or a collapsed table closes.
	 */
	boolean inCell;

	/**
	 * Table display mode, also read by the meta-data handler
	 */
	TranslationFormatter.TableState tableState;

	/**
	 * Holds tables registered by makeTableUrl and the column and rowspan state of the table being
	 * rendered. Emptied in finish.
	 */
	TranslationUtils.TableProvider tableProvider = new TranslationUtils.TableProvider();

	//
	// Public interface
	//

	public TranslationFormatter(HtmlBuilder htmlBuilder, BlockContainer container) {
		super(container);
		this.htmlBuilder = htmlBuilder;
	}

	/**
	 * Renders all blocks of the container.
	 */
	@Override
	public final void format() {

		renderBlocks(container.getFirstBlock());
	}

	/**
	 * Renders blocks to the html builder.
	 * @param block first block in the list to render
	 */
	public final void renderBlocks(TranslationStyledBlock block) {

		// Resets the flag so that text before any table metadata is emitted, even if a previous
		// render left it false.
		inCell = true;

		TranslationStyledBlock	current;
        // Joined range of blocks
        StringBuilder   rangeText;

		for (current = block; current != null; current = current.next) {

			switch (current.type) {

			case BlockTypeText:

				// Skips text while inside a table replaced by a link, or between an inline cell's
				// end and the next cell's start.
				if (!inCell) {
					continue;
				}

				if (current.isMarked) {

					boolean mergeStyledSpan;
					// If the previous block is marked clickable text, its <a> is still open, so
					// this block joins it instead of opening a second anchor.
					boolean mergeWithPrevious = current.previous != null && current.previous.type == TranslationStyledBlock.StyledBlockType.BlockTypeText &&
							current.previous.clickable && current.previous.isMarked;
					if (current.clickable && !mergeWithPrevious && !current.isUrl) {

						// blockKind is passed to g() as a language code. Code 5 is remapped unless
						// the source language is Chinese: it becomes 1 when the target is Chinese
						// and 4 otherwise. For example, blockKind 5 with a non-Chinese source and
						// a Chinese target gives 1.
						int language = current.blockKind;
						Direction direction = htmlBuilder.getDictionary().getDirection();
						if (language == 5 && !direction.getFrom().equals(Language.Chinese)) {
							if (direction.getTo().equals(Language.Chinese)) {
								language = 1;
							} else {
								language = 4;
							}
						}

						//
						// mergeStyledSpan spans identical styles in order to reduce number of spans
						//
						mergeStyledSpan = true;

						// Stays true only if every block of the run has the same style as the
						// first. In that case the style class goes on the <a> and the inner spans
						// are left out. For example, three same-style blocks give one <a
						// class="S7"> with bare text.
						for (TranslationStyledBlock s = current; s != null 
								&& s.type == TranslationStyledBlock.StyledBlockType.BlockTypeText && s.clickable && s.isMarked; s = s.next) {
							mergeStyledSpan &= s.isSameStyle(current);
						}

						String rangeInputText;
						if (current.clickable)
						{
							// Joins the whole run so that g() receives the complete word, not only
							// its first block.
							rangeText = new StringBuilder();
							// Join the text of all blocks of the word
							for (TranslationStyledBlock s = current; s != null 
									&& s.type == TranslationStyledBlock.StyledBlockType.BlockTypeText && s.clickable && s.isMarked; s = s.next) {
								rangeText.append(s.getText());
							}
							rangeInputText = rangeText.toString();
						}
						else	
							rangeInputText = null;

						if (rangeInputText != null) {

							// Builds g('<percent-encoded word>',<language>);. For example, "groß"
							// with language 4 gives g('gro%C3%9F',4);.
							StringBuffer script = new StringBuffer();
							script.append("g('")
							.append(Uri.encode(rangeInputText)).append("',")
							.append(language);

							script.append(");");

							//
							// Emulate an HTML link
							//
							htmlBuilder.appendText("<a onClick=\"");
							htmlBuilder.appendText(script.toString());
							htmlBuilder.appendText("\"");

							//
							// Merged text (which has the same style) is rendered within <a> tag
							//
							if (mergeStyledSpan) {
								htmlBuilder.appendText(" class=\"S");
								htmlBuilder.appendText(String.valueOf(htmlBuilder.getStyleIndex(current.style)));
								htmlBuilder.appendText("\"");
							}

							htmlBuilder.appendText("/>");

						}

					} else {
						mergeStyledSpan = false;
					}

					if (current.isUrl) {

						// Insert hyperlink

						htmlBuilder.appendText("<a onClick=\"javascript: window.location='");
						String	url = current.getText().trim();

						if (url.contains("@")) {
							htmlBuilder.appendText("mailto:");
						} else {
							htmlBuilder.appendText("http://");
						}

						htmlBuilder.appendText(Uri.encode(url));

						htmlBuilder.appendText("'\">");
					}

					//
					// Merged text (which has the same style) is rendered within <a> tag
					//
					if (!mergeStyledSpan) {
						htmlBuilder.appendText("<span class=\"S");
						htmlBuilder.appendText(String.valueOf(htmlBuilder.getStyleIndex(current.style)));
						htmlBuilder.appendText("\">");
					}

					// Marked text is not HTML-escaped; it may still be rendered as images.
					htmlBuilder.appendText(renderBlockText(current, false, false));

					if (!mergeStyledSpan) {
						htmlBuilder.appendText("</span>");
					}

					if (current.isUrl) {
						htmlBuilder.appendText("</a>");
					}

					// Keeps the anchor open while the next block continues the run; only the run's
					// last block closes it.
					boolean mergeWithNext = current.next != null && current.next.type == TranslationStyledBlock.StyledBlockType.BlockTypeText && 
							current.next.clickable && current.next.isMarked;

					// Non-clickable blocks never opened a g() anchor, so there is nothing to
					// close.
					if (!current.clickable || mergeWithNext) {
						continue;
					}

					htmlBuilder.appendText("</a>");


				} else {

					// Unmarked text is escaped and wrapped in its style span.
					writeStyledSpan(current);
				}

				break;

			case BlockTypePhonetic:

				// Unmarked phonetic text is rendered like plain text. Marked phonetic text is
				// always drawn as images because forceImages is true.
				if (!current.isMarked) {

					writeStyledSpan(current);

					continue;
				}

				htmlBuilder.appendText("<span class=\"S");
				htmlBuilder.appendText(String.valueOf(htmlBuilder.getStyleIndex(current.style)));
				htmlBuilder.appendText("\">");

				htmlBuilder.appendText(renderBlockText(current, false, true));

				htmlBuilder.appendText("</span>");

				break;

			case BlockTypeMetaData:

				// Insert meta-data
				writeMetaData(current);

				break;

			case BlockTypeMorphoNoPressed:

				writeStyledSpan(current);
				break;

			default:
				break;
			} // switch
		}

	}

	// Make reference to data

	public final String makeTableUrl(String action, TranslationUtils.Table table) {

		// The table is registered with tableProvider. For example, action "table" and a register
		// result of 3 give "table:/3".
		return action + ":/" + tableProvider.register(table);
	}

	public final String buildImageUrl(String id, String text) {

		return ResourceServer.getServer(htmlBuilder.getDictionary().getResourceProvider())
				.registerResource(id, new SpannableStringBuilder(text)).toString().replaceFirst("http", "image");
	}

	/**
	 * MetaHandler reads this while meta-data is rendered, so it must be set before renderBlocks or
	 * format runs.
	 */
	public final void setTableState(TranslationFormatter.TableState tableState) {
		this.tableState = tableState;
	}

	@Override
	public final void finish() {
		// Registered tables are cleared here, after the base class finishes.
		super.finish();
		tableProvider.clear();
	}

	/**
	 * Joins neighbouring blocks, marks links and splits blocks into runs of word and non-word characters.
	 */
	public final void prepareBlocks() {

		// Each block with content takes one of three paths: it is merged with preceding meta-data,
		// merged with a same-style predecessor, or checked and split at its first boundary. A
		// split places the tail in block.next, which a later iteration processes. A block is
		// therefore split repeatedly until each piece is uniform.
		TranslationStyledBlock block = container.getFirstBlock();
		boolean linksEnabled = htmlBuilder.getWordItem().isLinkingEnabled();
		boolean mergeEnabled = htmlBuilder.getWordItem().isPlain();

		while (block != null) {

			// Zero-length blocks skip all processing and only get their clickable flag.
			if (block.length > 0) {

				if (block.type == TranslationStyledBlock.StyledBlockType.BlockTypeMetaData) {
					// Joins this block after its meta-data predecessor, so a run of meta-data
					// blocks collapses into one block. The loop continues from the merged block's
					// next.
					if (block.previous != null && block.previous.length > 0
							&& block.previous.type == TranslationStyledBlock.StyledBlockType.BlockTypeMetaData) {
						block = concat(block, block.previous);
					}
					block = block.next;
					continue;
				}

				if (linksEnabled && block.length > 4 && (block.chars[0] == 'w' && block.chars[1] == 'w' && block.chars[2] == 'w'
						&& block.chars[3] == '.' || block.getText().contains("@"))) {
					block.isUrl = true;
				}

				// Merges text with a same-style predecessor and marks the result unmarked. The
				// merged block is not split or re-flagged here. The next block then sees it as its
				// predecessor, so a whole same-style run collapses into one block.
				if ((linksEnabled || mergeEnabled) && block.type == TranslationStyledBlock.StyledBlockType.BlockTypeText && block.previous != null
						&& block.previous.length > 0 && block.isSameStyle(block.previous)) {
					TranslationStyledBlock mergedBlock = concat(block, block.previous);
					mergedBlock.isMarked = false;
					block = mergedBlock.next;
					continue;
				}

				// isWordCharacter returns the separator test for the character. A block is
				// therefore marked when its first character fails that test.
				boolean firstIsWordCharacter = isWordCharacter(block, block.chars[0]);
				block.isMarked = !firstIsWordCharacter;

				// Finds the first index where the test result changes and splits there. For
				// example, "ab--" splits at 2 into "ab" and "--" if '-' passes the test and the
				// letters fail it.
				for (int i = 0; i < block.length; i++) {
					// A link block is split only at a space. Splitting at 0 would leave an empty
					// block, so a leading space is cut at 1.
					if (linksEnabled && block.isUrl) {
						if (block.chars[i] != ' ') {
							continue;
						}
						// Links end at the first space, a leading space is split off
						split(block, i == 0 ? 1 : i);
						break;
					}
					if (firstIsWordCharacter != isWordCharacter(block, block.chars[i])) {
						split(block, i);
						break;
					}
				}
			}

			// Set for blocks that were checked or split, and for empty blocks. Merged blocks keep
			// the value copied in concat.
			block.clickable = htmlBuilder.shouldShowBlock(block);
			block = block.next;
		}
	}

	public final void registerWords() {
		// Passes each text block's text, with excluded characters removed, to the builder's
		// alternate text.
		for (TranslationStyledBlock block = container.getFirstBlock(); block != null; block = block.next) {
			if (block.type == TranslationStyledBlock.StyledBlockType.BlockTypeText) {
				htmlBuilder.appendAlt(htmlBuilder.removeExcludedChars(block));
			}
		}
	}

	//
	// Private interface
	//

	// Creates a block joining two blocks

	private static TranslationStyledBlock concat(TranslationStyledBlock left, TranslationStyledBlock right) {

		// The result holds right's characters, then left's. Callers pass block.previous as right,
		// so text order is kept: "Ha" + "us" gives "Haus". Flags and a copy of the style come from
		// left.
		final TranslationStyledBlock	mergedBlock = new TranslationStyledBlock(right.length + left.length);

		//
		// Copy text
		//
		System.arraycopy(right.chars, 0, mergedBlock.chars, 0, right.length);
		System.arraycopy(left.chars, 0, mergedBlock.chars, right.length, left.length);

		mergedBlock.blockKind = left.blockKind;	
		mergedBlock.type = left.type;				

		mergedBlock.clickable = left.clickable;
		mergedBlock.isUrl = left.isUrl;				// True if block is a link (URL)

		mergedBlock.style = new TranslationStyledBlock.Style(left.style);

		//
		// Link the merged block in place of both parts
		//
		mergedBlock.previous = right.previous;
		mergedBlock.next = left.next;

		if (mergedBlock.previous != null) {
			mergedBlock.previous.next = mergedBlock;
		}

		if (mergedBlock.next != null) {
			mergedBlock.next.previous = mergedBlock;
		}

		return mergedBlock;
	}

	// Splits word to blocks

	private static void split(TranslationStyledBlock block, int pos) {

		// A position at or past the end leaves the block unchanged.
		if (pos >= block.length) {
			return;
		}

		// The remainder is built from the block and pos before the block is shortened; shortening
		// first would lose the tail.
		final TranslationStyledBlock	remainder = new TranslationStyledBlock(block, pos);

		block.length = pos;

		// Copies the first pos characters into a new array, so that chars.length equals length.
		final char[]	s = new char[pos];

		System.arraycopy(block.chars, 0, s, 0, pos);

		block.chars = s;

		// Inserts the remainder between the block and its old successor, keeping both directions
		// consistent.
		if (block.next != null) {
			block.next.previous = remainder;
		}
		remainder.next = block.next;

		block.next = remainder;

		remainder.previous = block;

		//
		// Recompute the flag from the first character of the remainder
		//
		if (remainder.length > 0) {
			remainder.isMarked = !isWordCharacter(remainder, remainder.chars[0]);
		}
	}

	// Escapes HTML special characters and line breaks

	private static void appendEscaped(StringBuffer body, char ch, boolean isMW) {

		// Without isMW, '/' is followed by <wbr> to allow a line break after it; with isMW, this
		// case appends nothing. '\n' and '\r' each give <br>, so "\r\n" gives two.
		switch (ch) {
		case '/':
			if (!isMW) {
				body.append("/<wbr>");
			}
			break;
		case '<':
			body.append("&lt;");
			break;
		case '>':
			body.append("&gt;");
			break;
		case '\n':
		case '\r':
			body.append("<br>");
			break;
		default:
			body.append(ch);
		}
	}

	private static void appendPhoneticImages(final StringBuffer body, final SpannableStringBuilder phoneticText,
			final boolean isPlainLine) {

		// Does nothing for empty text, so callers may flush at any point.
		if (phoneticText.length() > 0) {

			// The screen width minus 10 is the wrap width; a negative result falls back to 400.
			int lineWidth = ClientState.getScreenWidth() - 10;
			if (lineWidth < 0){
				lineWidth = 400; // set default
			}

			PhoneticRenderer phoneticRenderer = PhoneticRenderer.getInstance();

			float density = phoneticRenderer.getScale();
			// For example, font size 100 gives 16. The ratio is then (43 - 16) / 4.375 ≈ 6.17, and
			// non-plain lines get a bottom margin of about -3.83px.
			float fontScale = ClientState.getFontSize() * 16/100;

			float compessionRatio = (43f - fontScale) / 4.375f;

			List<Bitmap> list = phoneticRenderer.render(phoneticText, fontScale * density, lineWidth);
			for (Bitmap image : list) {

				// Dividing by density turns the bitmap's pixel width into the CSS width.
				int formatedImgWidth = (int)(image.getWidth()/density);
				String data = TranslationUtils.encodeToBase64(image);

				body.append("<img width='").append(formatedImgWidth).append("' src=\"data:image/png;base64,");

				if (isPlainLine) {
					body.append(data + "\" style=\"margin-bottom:0px;\"/>");
				} else {
					body.append(data + "\" style=\"margin-bottom:-").append(10f - compessionRatio).append("px;\"/>");
				}
				// Each bitmap is recycled once encoded, since it is not used afterwards.
				image.recycle();
			}
			// Cleared so that the same builder collects the next image run.
			phoneticText.clear();

		}
	}

	private static boolean isWordCharacter(TranslationStyledBlock block, char ch) {

		// Phonetic blocks use the simple separator set; all other blocks use the full separator
		// test.
		return block.type != TranslationStyledBlock.StyledBlockType.BlockTypePhonetic ? 
				TranslationUtils.isSeparator(ch) : 
					TranslationUtils.isSimpleSeparator(ch);
	}

	private void writeStyledSpan(TranslationStyledBlock block) {
		// Writes escaped text inside a span whose class is S followed by the style index.
		htmlBuilder.appendText("<span class=\"S");
		htmlBuilder.appendText(String.valueOf(htmlBuilder.getStyleIndex(block.style)));
		htmlBuilder.appendText("\">");
		htmlBuilder.appendText(renderBlockText(block, true, false));
		htmlBuilder.appendText("</span>");
	}

	private void writeMetaData(TranslationStyledBlock block) {

		String text = block.getText();

		StringBuffer buffer = new StringBuffer();

		MetaParser parser = new MetaParser();

		//
		// Handler appends HTML built from the meta-data tags
		//
		parser.setHandler(new TranslationFormatter.MetaHandler(this, buffer, block));

		//
		// Feed the parser
		//
		int pos = 0;
		// Sends each <...> segment to the parser and ignores text outside tags. An unmatched '<'
		// or '>' ends the scan. For example, "<row><cell width=50%>" gives two parse calls.
		while (pos < text.length()) {

			final int	tagStartPos = text.indexOf('<', pos);
			if (tagStartPos == -1) {
				break;
			}
			final int	tagEndPos = text.indexOf('>', tagStartPos);
			if (tagEndPos == -1) {
				break;
			}

			if (tagStartPos < tagEndPos) {

				parser.parse(text.substring(tagStartPos, tagEndPos + 1));
			}

			pos = tagEndPos + 1;
		}

		// The handler's HTML is appended once, after all tags are parsed.
		htmlBuilder.appendText(buffer.toString());
	}

	// Returns the block text, rendered with images where the text needs them
	private String renderBlockText(TranslationStyledBlock block, boolean escape, boolean forceImages) {

		String text;
		if (escape) {
			StringBuffer buffer = new StringBuffer();
			// Compares the first dictionary name resource to select the slash handling in
			// appendEscaped.
			final boolean isMW = htmlBuilder.getContext().getString(R.string.firstDicName).equals("Merriam-Webster");
			for (int i = 0; i < block.length; i++) {
				appendEscaped(buffer, block.chars[i], isMW);
			}
			text = buffer.toString();
		} else {
			text = block.getText();
		}

		// Images are used only in normal mode. A single character that needs one sends the whole
		// block through buildStyledText, which does its own escaping.
		if (htmlBuilder.getFormattedMode() == HtmlBuilder.FormattedMode.MODE_NORMAL) {
			boolean needsImages = false;
			for (int i = 0; i < block.length; i++) {
				if (!needsImages && htmlBuilder.needsImage(block.chars[i])) {
					needsImages = true;
				}
			}
			if (needsImages || forceImages) {
				text = buildStyledText(block);
			}
		}
		return text;
	}

	// Renders the block text, characters that need images are drawn as images.
	private String buildStyledText(TranslationStyledBlock block) {

		StringBuffer body = new StringBuffer();
		SpannableStringBuilder phoneticText = new SpannableStringBuilder();
		boolean isPlainLine;

		boolean	isImageChar = false;
		char ch;


		boolean isPhoneticBlock = block.type == TranslationStyledBlock.StyledBlockType.BlockTypePhonetic;

		final boolean isMW = htmlBuilder.getContext().getString(R.string.firstDicName).equals("Merriam-Webster");

		// A phonetic block is a plain line when both neighbours contain a newline, or are missing.
		// Such lines get a zero image margin.
		if(isPhoneticBlock) {
			boolean lineBreakBefore = true;
			boolean lineBreakAfter = true;
			if ( block.previous != null){
				lineBreakBefore = block.previous.getText().contains("\n");
			}
			if (block.next != null ) {
				lineBreakAfter = block.next.getText().contains("\n");
			}
			isPlainLine = lineBreakBefore && lineBreakAfter;
		}else {
			isPlainLine =false;
		}

		final char chars[] = block.chars;

		boolean withCombiningMark = false;

		// True if the previous character went into the images
		boolean prevWasImage = false;

		int len = block.length;
		for (int pos = 0; pos < len; pos++) {

			ch = chars[pos];

			// '\0' stands in for the character after the last one.
			char nextChar = (len > pos + 1 ? chars[pos + 1] : '\0');

			if (!isPhoneticBlock) {

				isImageChar = htmlBuilder.needsImage(ch);
				// True when the next character is a combining mark and either it or the current
				// character needs an image. The pair is then drawn together.
				withCombiningMark = 
						(isImageChar && TranslationUtils.isCombiningMark(nextChar)) ||
						(TranslationUtils.isCombiningMark(nextChar) && htmlBuilder.needsImage(nextChar)); 

				// Flushes pending images when an image run ends so output keeps text order. For
				// example, in "aXb" with only X needing an image, the image is written before b.
				if (prevWasImage && !isImageChar && !withCombiningMark) {
					appendPhoneticImages(body, phoneticText, isPlainLine);
				}
			}

			// Transcription might contain \n\r sequences that should be replaced with BR
			if (ch == '\n') {
				// A newline flushes pending images before the break, so images stay on their own
				// line.
				appendPhoneticImages(body, phoneticText, isPlainLine);
				body.append("<BR>");

			} else if (isPhoneticBlock || isImageChar || withCombiningMark ) {

				boolean includeNextCharAsWell = withCombiningMark;

				// A U+0317 mark at the start gets a preceding space to combine with.
				if (ch == '\u0317' && pos == 0) {
					phoneticText.append(" ");
				}
				final TranslationStyledBlock.Style	s = block.style;

				phoneticText.append(ch);	
				if (includeNextCharAsWell) {
					phoneticText.append(nextChar);
					// Skips the combining mark that was just appended with its base character.
					pos++;       
				}

				// Every span below covers the one or two characters just appended.
				int charCount = includeNextCharAsWell ? 2 : 1;

				// Level 1 is subscript and level 2 superscript. Flag bit 1 is bold (not for
				// phonetic blocks), bit 2 italic. Font size 1 scales by 1.25 and font size 2 by
				// 0.8.
				if (s.getLevel() == 1) {
					phoneticText.setSpan(new SubscriptSpan(), phoneticText.length() - charCount,
							phoneticText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (s.getLevel() == 2) {
					phoneticText.setSpan(new SuperscriptSpan(), phoneticText.length() - charCount,
							phoneticText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if ((s.getStyleFlags() & 1) != 0 && !isPhoneticBlock) {
					phoneticText.setSpan(
							new StyleSpan(Typeface.BOLD), 
							phoneticText.length() - charCount, 
							phoneticText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if ((s.getStyleFlags() & 2) != 0) {
					phoneticText.setSpan(
							new StyleSpan(Typeface.ITALIC), 
							phoneticText.length() - charCount, 
							phoneticText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				
				// Underline style
                if (s.getUnderline()) {
                    phoneticText.setSpan(
                            new UnderlineSpan(), 
                            phoneticText.length() - charCount, 
                            phoneticText.length(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }                		
				
				if (s.getFontSize() == 1) {
					phoneticText.setSpan(
							new RelativeSizeSpan(1.25f), 
							phoneticText.length() - charCount, 
							phoneticText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				if (s.getFontSize() == 2) {
					phoneticText.setSpan(
							new RelativeSizeSpan(0.8f), 
							phoneticText.length() - charCount, 
							phoneticText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}

				// The alpha is forced to opaque: 0x336699 becomes 0xFF336699.
				switch (s.getColor() ) {
				default:
					phoneticText.setSpan(
							new ForegroundColorSpan(s.getColor() | 0xFF000000), 
							phoneticText.length() - charCount, 
							phoneticText.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					break;
				}
			} else {

				appendEscaped(body, ch, isMW); // print without style

			}

			// as for appendPhoneticImages
			prevWasImage = isImageChar || withCombiningMark;

		}

		// Flushes images still pending at the end of the block.
		appendPhoneticImages(body, phoneticText, isPlainLine);

		return body.toString();
	}

	public final TranslationUtils.TableProvider getTableProvider() {
		return tableProvider;
	}

	/**
	 * Receives parser callbacks for one meta-data block and appends HTML to the shared buffer. The
	 * block is the source and caption of collapsed tables.
	 */
	public static class MetaHandler implements IMetaHandler {
	
		private StringBuffer output;
		private TranslationStyledBlock block;
		/**
		 * Maps meta tag names to HTML: label and link become a, row becomes tr, cell becomes td.
		 * Other names pass through unchanged.
		 */
		private HashMap tagNames;
		/**
		 * For example, cells of 30% and 70% give 30 and then 100.
		 */
		private int columnIndex; // total width of the cells of the current row
		final TranslationFormatter formatter;
	
		public MetaHandler(TranslationFormatter formatter, StringBuffer output, TranslationStyledBlock block) {
		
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
			// Lower-cases with a fixed locale, so "ROW" maps regardless of the device language.
			String newTagName = (String) tagNames.get(tagName.toLowerCase(Locale.ENGLISH));
	        if (newTagName != null) {
	        	return newTagName;
	        }
			return tagName;
		}

		// End tag processing
	
		@Override
		public final void onEndTag(String tagName) {
			// In a collapsed table, row and cell ends write nothing. The table end sets the
			// caption and re-enables text.
			if (formatter.tableState == TranslationFormatter.TableState.GONE) {
				if (tagName.equalsIgnoreCase("row") ||
					tagName.equalsIgnoreCase("cell")) {
					return;
				} else if (tagName.equalsIgnoreCase("table")) {
					formatter.tableProvider.getCurrentTable().setCaption(block);
					formatter.inCell = true; // Re-enables text rendering after the table
				}
			} 
		
			// Set by a cell start that falls under a rowspan. It consumes that cell's end tag,
			// because no cell element was opened for it.
			if (formatter.tableProvider.skipNext) {
				formatter.tableProvider.skipNext = false;
			} else {
				// After an inline cell closes, text stays off until the next cell opens, so text
				// between cells is dropped.
				if (formatter.tableState == TranslationFormatter.TableState.VISIBLE && mapTagName(tagName).equals("td")) {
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
			String direction = (String) attrs.get("dir");

	        if (tagName.equalsIgnoreCase("link")) {

	        	// A link to the current entry becomes an in-page anchor to #label. Any other link
	        	// navigates to a URI built by Start.
	        	if (url.equals(formatter.htmlBuilder.getWordItem().getLinkId())) {
	        		output.append("<a href=\"#" + label + "\">");
	        	} else {
                
	                output.append("<a onClick=\"javascript: window.location='");
					int dictId;
					try
					{
						// A dir other than absent, "0" or "2" uses the pair dictionary's id;
						// otherwise the word item's id is used. A NullPointerException falls back
						// to the word item's id. For example, dir "3" gives the pair dictionary
						// with "info", dir "2" the own dictionary with "info", and no dir the own
						// dictionary with "link".
						if ((direction != null) && !direction.equals("0") && !direction.equals("2"))
							dictId = formatter.htmlBuilder.getDictionary().toPairDictionary().getDictId();
						else
							dictId = formatter.htmlBuilder.getWordItem().getDictId();
					} catch (NullPointerException ex)
					{
						dictId = formatter.htmlBuilder.getWordItem().getDictId();
					}
				
					boolean info = direction != null && (direction.equals("2") || direction.equals("3"));

					Uri uri = Start.buildLabeledUri(info?"info":"link", dictId, label, url);
					output.append(uri);
					output.append("'\">");
	        	}
        	
	        } else if (tagName.equalsIgnoreCase("label")) {
        	
	            output.append("<a name=\"" + label + "\">");

	        } else if (tagName.equalsIgnoreCase("table")) {
        	
	    		// A collapsed table becomes a tap-to-open link to a Table built from this meta
	    		// block. Text is suppressed until the table ends.
	    		if (formatter.tableState == TranslationFormatter.TableState.GONE) {
    			
	    			formatter.inCell = false; // Disable text rendering inside the table.
    			
	                output.append("<a onClick=\"javascript: window.location='");
	                output.append(formatter.makeTableUrl("table", new TranslationUtils.Table(block)));
	                output.append("'\">");
                
	                output.append("<U><font color=\"#00008B\">" + formatter.htmlBuilder.getContext().getString(R.string.tap_open_table) + "<BR><BR></font></U> ");
	                output.append("</a>");
                
	    		} else {
		            output.append("<table width=100% border=1 cellpadding=1 cellspacing=0 rules=all frame=box bordercolor=gray>"); 
	    		}


	        } else if (tagName.equalsIgnoreCase("row")) {
        	
	        	// Each row restarts the running column width and the table's row offset.
	        	columnIndex = 0;
	        	formatter.tableProvider.getCurrentTable().rowOffset = 0;
	        	if (formatter.tableState == TranslationFormatter.TableState.VISIBLE) {
	        		output.append("<tr>");
	        	}
        	
	        } else if (tagName.equalsIgnoreCase("cell")) {
        	
	            //
	            // Cell properties
	            //
	            String width = (String) attrs.get("width");
	            // The width is required; a trailing % is dropped, so "25%" adds 25.
	            String rowSpan = (String) attrs.get("rowspan");

	            //
	            // Increase total column width
	            //
	            columnIndex += Integer.valueOf(width.replace("%", ""));
        	
	        	//
	            // Span cells over next column
	            //
	            int colspan = formatter.tableProvider.countSpannedColumns(columnIndex);
            
	            //
	            // Check if the cell is already under rowspan
	            //
	            int prevRow = formatter.tableProvider.getCurrentTable().getSpan(columnIndex);
	            // A stored count above zero means an earlier cell's rowspan covers this slot. For
	            // example, rowspan="2" writes rowspan="3" and stores 2. The next row's cell at
	            // that column stores 1 and is skipped, the following one stores 0 and is skipped,
	            // and after that cells render again.
	            if (prevRow > 0) {
                
	            	//
	            	// Decrement number of rows due to check for current row
	            	//
	            	formatter.tableProvider.getCurrentTable().putSpan(columnIndex, prevRow - 1);
            	
	                //
	                // Cell is already under rowspan, do not create new one
	                //
	                formatter.tableProvider.skipNext = true;
                
	            } else {

	                // A full-width cell (100) becomes a header cell.
	                String cell = Integer.valueOf(width.replace("%", "")) == 100 ? "th" : "td";

	        		if (formatter.tableState == TranslationFormatter.TableState.GONE) {
        			
	        			// A collapsed table only records column stops and writes no HTML.
	        			formatter.tableProvider.getCurrentTable().addColumnStop(columnIndex);
        			
	        		} else {

	        			output.append("<" + cell + " width=\"" + width + "\" ");

	        			if (rowSpan != null) {
	        				// Increasing rowspan to decrement current in cell\row handling
	        				output.append("rowspan=\"" + (Integer.parseInt(rowSpan)+1) + "\" ");
	        				formatter.tableProvider.getCurrentTable().putSpan(columnIndex, Integer.parseInt(rowSpan));
	        			}

	        			if (colspan > 1) {
	        				output.append(" colspan=" + colspan);
	        			}

	        			output.append(">");

	        			// Re-enables text so the cell's content is rendered.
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

	/**
	 * Chosen through setTableState, and read by MetaHandler for table, row and cell tags.
	 */
	public enum TableState {
	
		/**
		 * Table is replaced by a link that opens it separately.
		 */
		GONE, 
	
		/**
		 * Table is rendered inline.
		 */
		VISIBLE
	}
}
